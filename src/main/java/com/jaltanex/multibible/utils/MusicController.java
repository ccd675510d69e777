/*
 * Subclasses MediaController with just the context constructor and adds no behavior of its own.
 */
package com.jaltanex.multibible.utils;

import android.content.Context;
import android.widget.MediaController;

public class MusicController extends MediaController {

    public MusicController(Context context) {
        super(context);
    }

}

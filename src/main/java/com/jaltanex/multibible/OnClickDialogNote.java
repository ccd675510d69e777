/*
 * Callbacks a note dialog invokes to add a note, edit one, or close.
 */
package com.jaltanex.multibible;

import com.jaltanex.multibible.data.entity.BookMarkEntity;

public interface OnClickDialogNote {
    void onClickAdd(BookMarkEntity entity);

    void onClickEdit(BookMarkEntity entity);

    void onClickClose();
}

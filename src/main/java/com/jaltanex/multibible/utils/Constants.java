/*
 * Holds app-wide mutable static flags and defaults that other code reads and writes.
 */
package com.jaltanex.multibible.utils;

public class Constants {

    public static boolean DEVMODE = false;
    public static boolean inBackground = true;
    public static int NIGHT_MODE = 0;
    public static int NOTE_DEFAULT = 0xFFC3C3C3;

}

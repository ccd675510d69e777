/*
 * Static helpers for several jobs: they turn DataNameEntity lists into JSON text and back, build
 * local and remote paths for verse sound files, build the ad request, join string arrays and
 * convert dp to pixels. The helpers share no state, so any of them can be called on its own.
 */
package com.jaltanex.multibible.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jaltanex.multibible.data.entity.DataNameEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppUtils {

    /**
     * The list is serialized with an explicit generic type, so each element is written as a
     * DataNameEntity. Any Date fields use the same pattern that StringToList parses, so the two
     * methods must change together.
     */
    public static String ListToString(ArrayList<DataNameEntity> list) {
        Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy HH:mm:ss").create();
        Type type = new TypeToken<ArrayList<DataNameEntity>>() {
        }.getType();
        return gson.toJson(list, type);
    }

    /**
     * Rebuilds the list from JSON written by ListToString. For null input, Gson returns null
     * rather than an empty list.
     */
    public static ArrayList<DataNameEntity> StringToList(String list) {
        Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy HH:mm:ss").create();
        Type type = new TypeToken<ArrayList<DataNameEntity>>() {
        }.getType();
        return gson.fromJson(list, type);
    }


    /**
     * Example: bookType "ot", version "kjv" and localName "1_1" give
     * <filesDir>/soundfd/ot/kjv/1_1.mp3.
     */
    public static String SoundPath(Context context, String bookType, String version,
                                   String localName) {
        return SoundDir(context, bookType, version) + localName + ".mp3";
    }


    public static String SoundDir(Context context, String bookType,
                                  String version) {
        String path = context.getFilesDir().getAbsolutePath() + "/soundfd/"
                + bookType + "/" + version + "/";
        return path;
    }

    /**
     * No separator is added before version, so server must end with a slash.
     */
    public static String getSoundUrl(String server, String version, String localName) {

        return server + version + "/" + localName + ".mp3";
    }

    public static AdRequest getAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("DC1F9AEE965CACB9150B27877B6DC777")
                .addTestDevice("2BA819D4F8D028308390BC2B5B41A32F")
                .build();
        return adRequest;
    }

    public static String[] concat(String[] first, String[] second) {
        int firstLength = first.length;
        int secondLength = second.length;
        String[] result = new String[firstLength + secondLength];
        System.arraycopy(first, 0, result, 0, firstLength);
        System.arraycopy(second, 0, result, firstLength, secondLength);

        return result;
    }

    /**
     * DENSITY_DEFAULT is 160, so 10 dp on a 480 dpi screen gives 10 * 3 = 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

}

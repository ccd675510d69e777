/*
 * Wraps the "saveMultibible" SharedPreferences file behind typed getters and setters, and each
 * setter writes synchronously. The preferences handle is static, so everyone who calls getInstant
 * shares one instance.
 */
package com.jaltanex.multibible.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CSP {

    private static SharedPreferences mSharedPreferences;
    private static CSP customSharePreferences;

    private Context mContext;
    private SharedPreferences.Editor edit;

    /**
     * The first call builds the instance, and its constructor fills mSharedPreferences. Later
     * calls return that same instance and ignore the context passed in.
     */
    public static CSP getInstant(Context context) {
        if(mSharedPreferences == null) {
            customSharePreferences = new CSP(context);
        }
        return customSharePreferences;
    }

    public CSP(Context contexts) {
        mContext = contexts;
        mSharedPreferences = mContext.getSharedPreferences("saveMultibible", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as an empty string.
     */
    public String getString(String skey) {
        return getString(skey, "");
    }

    public String getString(String skey, String defaultStr) {
        return mSharedPreferences.getString(skey, defaultStr);
    }

    /**
     * A missing key reads as 0.
     */
    public int getInt(String skey) {
        return mSharedPreferences.getInt(skey, 0);
    }

    public int getInt(String skey, int defaultInt) {
        return mSharedPreferences.getInt(skey, defaultInt);
    }

    /**
     * Each setter opens a fresh editor. commit writes before it returns, so a read that follows
     * sees the new value.
     */
    public void setString(String skey,String value){
        edit = mSharedPreferences.edit();
        edit.putString(skey, value);
        edit.commit();
    }


    public void setInt(String skey, int value) {
        edit = mSharedPreferences.edit();
        edit.putInt(skey, value);
        edit.commit();
    }

    public boolean getBoolean(String skey, boolean defaultBoolean) {
        return mSharedPreferences.getBoolean(skey, defaultBoolean);
    }

    public void setBoolean(String skey, boolean value) {
        edit = mSharedPreferences.edit();
        edit.putBoolean(skey, value);
        edit.commit();
    }

}

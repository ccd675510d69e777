/*
 * Fetches JSON from a URL and turns it into app entities through one shared Gson, which is also
 * exposed for converting any object to and from JSON. Both fetch methods read the body through
 * convertStreamToString, which decodes UTF-8 line by line and closes the stream, then hand the
 * text to Gson. Each fetch method catches its own failures and returns a fallback value instead of
 * throwing.
 */
package com.jaltanex.multibible.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jaltanex.multibible.data.entity.DataListEntity;
import com.jaltanex.multibible.data.entity.WhatNewEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class Api {

    /**
     * Built once in the constructor; every parse and serialise here uses its "dd-MM-yyyy HH:mm:ss"
     * pattern for Date fields.
     */
    private Gson gson;

    public Api() {
        // This is a JVM-wide system property, so it turns off HTTP keep-alive for every URL
        // connection in the process, not only for this class.
        System.setProperty("http.keepAlive", "false");
        gson = new GsonBuilder().setDateFormat("dd-MM-yyyy HH:mm:ss").create();
    }

    ///region DATA LIST
    /** Lấy danh sách Version**/
    public ArrayList<DataListEntity> getDatalist(String path) {
        // Returned unchanged when opening, reading or parsing throws, so callers get an empty list
        // on failure.
        ArrayList<DataListEntity> datalistEntity = new ArrayList<>();
        try {
            URL url = new URL(path);
            URLConnection conn = url.openConnection();
            // Both limits are in milliseconds: three seconds to connect, and three seconds of
            // waiting for data while reading.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            String response = convertStreamToString(conn.getInputStream());
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // DataListEntity items rather than plain maps.
            Type listType = new TypeToken<ArrayList<DataListEntity>>() {}.getType();
            datalistEntity = gson.fromJson(response, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datalistEntity;
    }
    //endregion

    public WhatNewEntity getWhatNew(String path) {

        URL url = null;
        try {
            url = new URL(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null when the URL cannot be built, fetched or parsed, so callers must check for
        // null.
        WhatNewEntity whatNewEntity = null;
        try {
            // openStream uses the connection's default timeouts, not the three-second limits set
            // in getDatalist.
            String response = convertStreamToString(url.openStream());

            Type listType = new TypeToken<WhatNewEntity>() {}.getType();
            whatNewEntity = gson.fromJson(response, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return whatNewEntity;

    }

    public String toJson(Object src, Type typeOfSrc){
        return gson.toJson(src,typeOfSrc);
    }
    public Object toObject(String src, Type typeOfSrc){
        return gson.fromJson(src,typeOfSrc);
    }

    private static String convertStreamToString(InputStream inputStream) throws IOException {
        // readLine drops each line terminator and "\n" is appended instead, so CRLF bodies come
        // back with LF endings and a non-empty body always ends in "\n".
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder responseStrBuilder = new StringBuilder();
        String inputStr;
        try {
            while ((inputStr = reader.readLine()) != null) {
                responseStrBuilder.append(inputStr + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // a response cut short is no response
            throw e;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseStrBuilder.toString();
    }

}

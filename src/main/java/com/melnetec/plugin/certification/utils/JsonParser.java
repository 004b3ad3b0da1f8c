/*
 * Maps JSON text onto a new instance of the given class using one shared Gson.
 */
package com.melnetec.plugin.certification.utils;

import com.google.gson.Gson;

public class JsonParser {

    private static final Gson gson = new Gson();

    public static <T> T parse(String json, Class<T> c) {
        return gson.fromJson(json, c);
    }
}

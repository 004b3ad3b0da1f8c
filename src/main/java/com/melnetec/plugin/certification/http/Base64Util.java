package com.melnetec.plugin.certification.http;

import android.util.Base64;

public class Base64Util {

    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }
}

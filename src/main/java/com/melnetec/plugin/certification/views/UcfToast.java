/*
 * Thin wrappers over Toast.makeText; the two-argument form uses LENGTH_SHORT, and callers must
 * still call show.
 */
package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.widget.Toast;

public class UcfToast {

    public static Toast makeText(Context context, String text) {
        return makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}

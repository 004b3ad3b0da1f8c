/*
 * Collects, in arrival order, each result code and the respMsg string a plug-in screen sends
 * through this receiver. Tests read the latest entry or count the entries.
 */
package com.melnetec.plugin.certification;

import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

/** The host's ResultReceiver: records each code and respMsg the plug-in reports. */
public class Results extends ResultReceiver {

    public final List<Integer> codes = new ArrayList<>();
    public final List<String> messages = new ArrayList<>();

    public Results() {
        // With a null Handler, ResultReceiver runs onReceiveResult directly inside an in-process
        // send, so a test sees the entry as soon as the screen reports.
        super(null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        codes.add(resultCode);
        messages.add(resultData.getString("respMsg"));
    }
}

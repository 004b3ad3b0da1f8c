/*
 * Forwards each click to the listener given at construction; onClick calls it without a null
 * check.
 */
package com.melnetec.plugin.certification.views;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text that calls its listener.
 */
public class ClickSpan extends ClickableSpan {

    public interface onSpanClickListener {
        void onSpanClick();
    }

    private final onSpanClickListener mListener;

    public ClickSpan(onSpanClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        mListener.onSpanClick();
    }
}

/*
 * Wraps the single button's callback so a click first dismisses the given UcfDialog and then
 * passes the view to the wrapped listener, which must be non-null.
 */
package com.melnetec.plugin.certification.utils;

import android.view.View;

import com.melnetec.plugin.certification.views.UcfDialog;

final class SingleButtonClickListener implements View.OnClickListener {
    final UcfDialog dialog;
    final View.OnClickListener listener;

    SingleButtonClickListener(UcfDialog dialog, View.OnClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        listener.onClick(v);
    }
}

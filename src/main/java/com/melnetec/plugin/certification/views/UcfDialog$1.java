package com.melnetec.plugin.certification.views;

import android.view.View;

class UcfDialog$1 implements View.OnClickListener {
    final UcfDialog dialog;

    UcfDialog$1(UcfDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Installed only when buttonVisible is true; confirm then just closes the dialog.
        dialog.dismiss();
    }
}

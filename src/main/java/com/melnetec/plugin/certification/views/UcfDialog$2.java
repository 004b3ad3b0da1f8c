package com.melnetec.plugin.certification.views;

import android.content.DialogInterface;
import android.view.KeyEvent;

class UcfDialog$2 implements DialogInterface.OnKeyListener {
    final UcfDialog dialog;

    UcfDialog$2(UcfDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Consumes the first Search press; repeats and other keys return false and get default
        // handling.
        if (i == KeyEvent.KEYCODE_SEARCH && 0 == keyEvent.getRepeatCount())//屏蔽search键
        {
            return true;
        }
        return false;
    }
}

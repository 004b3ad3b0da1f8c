package com.melnetec.plugin.certification.views;

import android.text.Editable;
import android.text.TextWatcher;

class MelnetecEditText$2 implements TextWatcher {
    final MelnetecEditText editText;

    MelnetecEditText$2(MelnetecEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any change, typed or set in code, restores the normal text color.
        this.editText.clearError();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}

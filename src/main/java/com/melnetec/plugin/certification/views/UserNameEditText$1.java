package com.melnetec.plugin.certification.views;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Every callback is empty; registering it leaves the text unchanged.
 */
class UserNameEditText$1 implements TextWatcher {
    final UserNameEditText editText;

    UserNameEditText$1(UserNameEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}

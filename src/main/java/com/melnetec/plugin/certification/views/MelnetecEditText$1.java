package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class MelnetecEditText$1 implements TextView.OnEditorActionListener {
    final MelnetecEditText editText;

    MelnetecEditText$1(MelnetecEditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // A hardware Enter is treated as Done, so both close the keyboard.
        if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            i = EditorInfo.IME_ACTION_DONE;
        }
        if (i == EditorInfo.IME_ACTION_DONE) {
                         InputMethodManager imm = (InputMethodManager)
                         editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // Returning false leaves the action unconsumed, so the default IME handling still runs.
        return false;
    }
}

/*
 * Applies keypad commands to one EditText. The message's what selects append, delete-last or
 * clear-all, and an appended character is read from the bundle key "char". The need_X flag passed
 * at construction sets the length cap.
 */
package com.melnetec.plugin.certification.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

public class NumKeyBoardHandler extends Handler {

    private EditText mEt;
    private Context  ctx;
    private boolean  isIdNum = true;
    public static final int APPEND     = 0;
    public static final int DELETE     = 1;
    public static final int DELETE_ALL = 2;

    public NumKeyBoardHandler(EditText mEt, Context ctx, boolean need_X) {
        this.mEt = mEt;
        this.ctx = ctx;
        this.isIdNum = need_X;
    }

    @Override
    public void handleMessage(Message msg) {
        int opt = msg.what;
        switch (opt) {
        case APPEND:
            // With need_X, appending is allowed while the length is below 23, so at 22 it appends
            // and at 23 it does not. Without need_X, the field stops at 6 characters.
            if ((!isIdNum && mEt.length() < 6)
                    || (isIdNum && mEt.length() < 23)) {
                mEt.getText().append(msg.getData().getChar("char"));
            }
            break;
        case DELETE:
            if (mEt.length() != 0) {
                mEt.getText().delete(mEt.length() - 1, mEt.length());
            }
            break;
        // After clearing, this case falls into default, which only breaks.
        case DELETE_ALL:
            if (mEt.length() != 0) {
                mEt.getText().delete(0, mEt.length());
            }
        default:
            break;
        }
    }
}

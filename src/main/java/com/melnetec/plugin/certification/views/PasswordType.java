/*
 * Pairs each entry with a masked InputType flag combination, which GridPasswordView applies to its
 * hidden field.
 */
package com.melnetec.plugin.certification.views;

import android.text.InputType;

/**
 * 密码类型：数字或文本
 */
public enum PasswordType {
    NUMBER(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD),
    TEXT(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    final int inputType;

    PasswordType(int inputType) {
        this.inputType = inputType;
    }
}

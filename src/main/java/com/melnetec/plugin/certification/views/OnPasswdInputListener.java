/*
 * Callback with no arguments, signalling that the entered text changed.
 */
package com.melnetec.plugin.certification.views;

public interface OnPasswdInputListener {
    void onTextChange();
}

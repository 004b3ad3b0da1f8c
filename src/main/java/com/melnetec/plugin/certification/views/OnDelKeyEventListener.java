/*
 * Callback for a delete key press, which GridPasswordView uses to remove the last character.
 */
package com.melnetec.plugin.certification.views;

public interface OnDelKeyEventListener {
    void onDeleteClick();
}

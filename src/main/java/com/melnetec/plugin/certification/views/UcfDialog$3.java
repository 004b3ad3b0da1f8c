package com.melnetec.plugin.certification.views;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.melnetec.plugin.certification.activity.WebAppActivity;

/**
 * Click target for the text appended by setStyleText; phone holds that appended text.
 */
class UcfDialog$3
extends ClickableSpan
{
    final boolean dial;
    final String phone;
    final String title;
    final String url;
    final UcfDialog dialog;

    UcfDialog$3(UcfDialog ucfDialog, boolean dial, String phone, String title, String url) {
        this.dialog = ucfDialog;
        this.dial = dial;
        this.phone = phone;
        this.title = title;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        if (this.dial) {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            Uri uri = Uri.parse("tel:" + this.phone);
            Intent intent = new Intent("android.intent.action.DIAL", uri);
            this.dialog.mContext.startActivity(intent);
            return;
        }
        // Otherwise shows the url in WebAppActivity, passing title and url as extras.
        Intent intent = new Intent(this.dialog.mContext, WebAppActivity.class);
        intent.putExtra("title", this.title);
        intent.putExtra("url", this.url);
        this.dialog.mContext.startActivity(intent);
    }
}

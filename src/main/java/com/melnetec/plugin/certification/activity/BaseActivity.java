package com.melnetec.plugin.certification.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.melnetec.plugin.certification.request.HttpCallback;
import com.melnetec.plugin.certification.request.HttpUtil;

/**
 * Base of the plug-in's screens: gateway requests through HttpUtil, the progress dialog, the next
 * button's flag, and the exit broadcast (CertUtils.sendExitBroadcast) that closes every screen.
 */
public class BaseActivity extends Activity {

    private ProgressDialog mProgressDialog;
    private boolean mNextBtnClickable = true;

    private final BroadcastReceiver mExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(mExitReceiver, new IntentFilter("com.melnetec.plugin.EXIT"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mExitReceiver);
        closeProgressDialog();
        super.onDestroy();
    }

    /** Posts with the device fingerprint and shows the progress dialog until the callback closes it. */
    protected <T> void post(String url, boolean encode, HttpCallback callback, Class<T> c) {
        if (HttpUtil.getInstance().postWithFingerprint(this, url, encode, callback, c, false, false)) {
            showProgressDialog();
        }
    }

    protected <T> void postWithoutLoading(String url, boolean encode, HttpCallback callback, Class<T> c) {
        HttpUtil.getInstance().postWithoutFingerprint(this, url, encode, callback, c, false, false);
    }

    /**
     * With raw the answer is parsed whatever its status, for the caller to read. The next button's
     * flag stays off until the callback turns it back on.
     */
    protected <T> void postIgnorStatus(String url, boolean encode, HttpCallback callback, Class<T> c, boolean raw) {
        if (HttpUtil.getInstance().postWithFingerprint(this, url, encode, callback, c, false, raw)) {
            setNextBtnClickable(false);
            showProgressDialog();
        }
    }

    protected void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    protected void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void setNextBtnClickable(boolean clickable) {
        mNextBtnClickable = clickable;
    }

    protected boolean getNextBtnClickable() {
        return mNextBtnClickable;
    }
}

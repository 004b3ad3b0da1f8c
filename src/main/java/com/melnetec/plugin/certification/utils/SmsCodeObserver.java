/*
 * On each content change, reads the newest SMS inbox message. If its body contains the word 验证码,
 * it extracts the first six-digit run through CertUtils.extractVerifyCode and posts it to the
 * handler as message 0, with the code as obj.
 */
package com.melnetec.plugin.certification.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

/**
 * 短信读取者
 */
public class SmsCodeObserver extends ContentObserver {

    protected android.os.Handler handler;
    protected Context context;

    public SmsCodeObserver(final Handler handler, Context context) {
        super(handler);
        this.handler = handler;
        // Only the application context is kept, so the observer holds no reference to the context
        // that was passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (null == context || null == handler) return;
        Uri uri = Uri.parse("content://sms/inbox");
        Cursor cursor = null;
        String[] projection = new String[]{"_id", "body"};
        try {
            // Sorting by date descending makes the first row the latest message; only that row is
            // examined, so an older message with a code is ignored.
            cursor = context.getContentResolver().query(uri, projection, null, null, "date desc");
            if (cursor != null && cursor.moveToNext()) {
                String body = cursor.getString(cursor.getColumnIndex("body"));

                if (!TextUtils.isEmpty(body) && body.contains("验证码")) {
                    // 从短信中匹配出 6 位数字
                    String smsCode = CertUtils.extractVerifyCode(body);
                    // 向 handler 发送从短信中提取的验证码
                    if (!TextUtils.isEmpty(smsCode)) {
                        handler.obtainMessage(0, smsCode).sendToTarget();
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
    }
}

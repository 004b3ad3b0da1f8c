/*
 * An AlertDialog that shows a success layout, looked up by name, and closes itself shortly after
 * it appears. show() posts a delayed FLAG_DISMISS message to the dialog's own handler, and the
 * handler calls dismiss(). Detaching from the window removes that message so it cannot run after
 * the dialog is gone.
 */
package com.melnetec.plugin.certification.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melnetec.plugin.certification.utils.ResourceHelper;

public class PaySuccessDialog extends AlertDialog
{
    /**
     * Kept so onCreate can resolve the layout id by name at runtime.
     */
    Context context;
    static final int FLAG_DISMISS = 1;
    public PaySuccessDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public PaySuccessDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(context,"vp_certification_pay_result_success_dialog"));
    }

    /**
     * Created with no Looper argument, so it binds to the thread that builds the dialog; that
     * thread must have a Looper for the delayed dismiss to be delivered.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                // Only FLAG_DISMISS is handled; any other what value is ignored.
                case FLAG_DISMISS:
                    dismiss();//消失
                    break;
            }
        }
    };

    @Override
    public void show() {
        super.show();
        // obtainMessage reuses a pooled Message already targeted at mHandler, so
        // sendMessageDelayed needs no extra setup.
        Message message = mHandler.obtainMessage();
        message.what = FLAG_DISMISS;
        // The dialog closes itself one second after it is shown.
        mHandler.sendMessageDelayed(message,1000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissed early, or its activity finished: the pending self-dismiss is dropped.
        mHandler.removeMessages(FLAG_DISMISS);
    }
}

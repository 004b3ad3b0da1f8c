/*
 * STAND-IN for UnionPay's payment control (UPPayAssistEx of the UnionPay SDK), which can't be had
 * here. It only starts UnionPay's payment screen for a result with the transaction number (tn);
 * nothing answers it. The host, or a test, delivers UnionPay's answer back to the calling screen's
 * onActivityResult as UnionPay would: "pay_result" (success, fail or cancel) and, on success,
 * "result_data".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    public static final String ACTION_PAY = "com.unionpay.uppay.PAY";
    public static final int REQUEST_CODE = 10;

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(ACTION_PAY);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}

/*
 * Static helpers for the certification flow: hex conversion, a device-description query string,
 * amount formatting, a network check, dialog construction and SMS code extraction. The dialog
 * helpers wrap caller callbacks in ConfirmClickListener, CancelClickListener or
 * SingleButtonClickListener, so each button dismisses its dialog before the callback runs. All
 * dialog text comes from ResourceHelper lookups by name. buildLocationParams draws on
 * getWifiMacAddress and isRooted, formatAmount(String, int) delegates to formatAmount(double,
 * int), and notifyUserGiveUp sends the exit broadcast before it reports to the caller's
 * ResultReceiver. The class has no fields, so no state carries over between calls.
 */
package com.melnetec.plugin.certification.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melnetec.plugin.certification.views.UcfDialog;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CertUtils {

    /**
     * Only null and the empty string count as empty; a string of spaces does not.
     */
    public static boolean isEmptyString(String str) {
        return null == str || "".equals(str);
    }

    /**
     * 字节转换成16进制表示的字符
     *
     */
    public static String bytesToHex(byte[] b) {
        // Each byte becomes exactly two uppercase hex digits, so the output is twice the input
        // length; for example {0x0A, (byte) 0xFF} gives "0AFF".
        StringBuffer buf = new StringBuffer();
        int i;
        for (i = 0; i < b.length; i++) {
            // Masking with 0xFF stops sign extension: (byte) 0xFF is -1, which would otherwise
            // print as ffffffff.
            String tempStr = Integer.toHexString(b[i] & 0xFF);
            if (tempStr.length() == 1) {
                tempStr = '0' + tempStr;
            }
            buf.append(tempStr.toUpperCase());
        }
        return buf.toString();
    }

    /**
     * 十六进制转换字节
     *
     */
    public static byte[] hexToBytes(String sHex) {
        // An empty string yields null rather than an empty array, and a null string throws. Two
        // characters make one byte, so "0A1F" gives {10, 31}; with an odd length the last
        // character is not read, and a non-hex character throws NumberFormatException.
        if (sHex.length() < 1) {
            return null;
        } else {
            byte[] result = new byte[sHex.length() / 2];
            for (int i = 0; i < sHex.length() / 2; i++) {
                int high = Integer.parseInt(
                        sHex.substring(i * 2, i * 2 + 1), 16);
                int low = Integer.parseInt(
                        sHex.substring(i * 2 + 1, i * 2 + 2), 16);
                result[i] = (byte) (high * 16 + low);
            }
            return result;
        }
    }


    /**
     * 组装设备信息参数
     */
    public static String buildLocationParams(Context ctx) {

        // Result shape is
        // t_platform=android&t_edition=4&t_location=<encoded>&t_channel=CertPay&t_exten= where the
        // location part holds, in order: device id, an empty field, model, release plus ",sdk,"
        // plus SDK level, Wi-Fi MAC, subscriber id and root flag, each followed by a pipe.
        StringBuilder sb = new StringBuilder();
        sb.append("t_platform=android");
        sb.append("&t_edition=4");
        sb.append("&t_location=");
        StringBuilder loc = new StringBuilder();
        // getDeviceId sits outside any try, so an exception from it, such as a SecurityException
        // for a missing phone-state permission, reaches the caller, while a failing
        // getSubscriberId below only leaves its field blank.
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId(); // 设备唯一标识
        // A missing id still leaves its separators in place, so every later field keeps its
        // position when the string is split on pipes.
        if (deviceId != null && deviceId.length() > 0) {
            loc.append(deviceId);
        }
        loc.append("||");
        loc.append(Build.MODEL);// 设备品牌型号
        loc.append("|");
        loc.append(Build.VERSION.RELEASE);// 操作系统版本
        loc.append(",sdk,");
        loc.append(Build.VERSION.SDK_INT);// 操作系统版本
        loc.append("|");

        String macAddress = getWifiMacAddress(ctx);//wifi硬件地址
        if (macAddress != null && macAddress.length() > 0) {
            loc.append(macAddress);
        }
        loc.append("|");
        try {
            String imsi = telephonyManager.getSubscriberId();
            if (imsi != null) {
                loc.append(imsi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loc.append("|");
        // 比特值，标识手机是否被root，0表示手机没有被root，1表示手机被root
        loc.append(isRooted(ctx) ? "1" : "0");
        loc.append("|");
        // Uri.encode escapes the pipes, commas and any spaces in the model name, so the whole
        // location travels as a single query value.
        sb.append(Uri.encode(loc.toString()));
        sb.append("&t_channel=CertPay");
        sb.append("&t_exten=");
        Logger.log("avin", "location-->" + sb.toString());
        return sb.toString();
    }


    public static boolean isRooted(Context ctx) {

        // Only the presence of an su file in these five directories is checked; an exception while
        // probing counts as not rooted.
        String path[] = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (String pathName : path) {
                File f = new File(pathName + "su");
                if (f.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;

    }


    public static String getWifiMacAddress(Context ctx) {
        try {
            // Any exception on this path returns null; only a null MAC from an existing connection
            // info leads to the retry loop below.
            WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo wInfo = wm.getConnectionInfo();
                if (wInfo != null) {
                    String mac = wInfo.getMacAddress();// 获取mac地址
                    if (mac == null) {// 手机MAC地址为空
                        // 如果wifi没开，则需要先打开，获取MAC地址后再关闭wifi
                        boolean wifiState = wm.isWifiEnabled();
                        try {
                            String retryMac = null;
                            int i = 0;
                            // At most three attempts, with a 200 ms sleep after each failed one,
                            // so the calling thread can block for about 600 ms.
                            while (i < 3) {
                                try {
                                    wm.setWifiEnabled(true);
                                    mac = wm.getConnectionInfo().getMacAddress();
                                    if (mac != null) {
                                        retryMac = mac;
                                        break;
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                }
                                i++;
                            }
                            // Returns null when all three attempts fail; the finally block still
                            // runs before the value is handed back.
                            return retryMac;
                        } catch (Exception e) {
                            return null;
                        } finally {
                            try {
                                if (!wifiState) {
                                    wm.setWifiEnabled(false);
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }
                    return mac;
                }
                return null;
            }
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * 单位：0 为分，1 为元
     *
     */

    public static String formatAmount(String amount, int unit) {
        // Parses the text, converts fen (unit 0) to yuan, then formats it as yuan: "12345" with
        // unit 0 becomes 123.45 and then "123.45". Any other unit formats 0, and null or
        // unparsable text returns null.
        try {
            double amt = 0.0d;
            if (unit == 0) {
                amt = Double.parseDouble(amount) / 100;
            } else if (unit == 1) {
                amt = Double.parseDouble(amount);
            }
            return formatAmount(amt, 1);
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * 单位：0 为分，1 为元
     *
     */

    public static String formatAmount(double d, int unit) {
        double amt = 0.0d;
        if (unit == 0) {
            amt = d / 100;
        } else if (unit == 1) {
            amt = d;
        }
        // Locale.CHINA groups thousands with commas, and exactly two decimals are forced, so
        // 1234567 with unit 0 gives "12,345.67" and 5 with unit 1 gives "5.00".
        NumberFormat number = NumberFormat.getNumberInstance(Locale.CHINA);
        number.setMaximumFractionDigits(2);
        number.setMinimumFractionDigits(2);
        return number.format(amt);
    }

    /**
     * 发送退出广播
     */
    public static void sendExitBroadcast(Context mContext) {

        Intent intent = new Intent(
                "com.melnetec.plugin.EXIT");
        // sendBroadcastSync runs the matching receivers registered with this process's
        // LocalBroadcastManager before it returns, so they have finished by the time this method
        // ends.
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
    }

    /**
     * 检查网络连接
     */
    public static boolean checkNetwork(Context mContext) {
        boolean bFlag = false;
        // The manager comes from the application context, but each toast uses the passed context.
        // A missing manager and an unavailable network show the same vp_no_connection message and
        // both return false.
        ConnectivityManager manager = (ConnectivityManager)
                mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            Toast.makeText(mContext, mContext.getString(ResourceHelper.getStringId(mContext, "vp_no_connection")),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            bFlag = true;
        } else {
            Toast.makeText(mContext, mContext.getString(ResourceHelper.getStringId(mContext, "vp_no_connection")),
                    Toast.LENGTH_SHORT).show();
        }
        return bFlag;
    }

    /**
     * 显示dialog
     *
     * @param mContext
     * @param msg            提示内容
     * @param cancelBtnText  取消按钮文本
     * @param confirmBtnText 确认按钮文本
     * @param confirmClick   确认按钮监听
     * @param cancelClick    取消按钮监听
     */
    public static void showConfirmDialog(Context mContext, String msg, String cancelBtnText, String confirmBtnText, View.OnClickListener confirmClick, View.OnClickListener cancelClick) {
        // Both listeners must be non-null, because the wrappers call them unconditionally after
        // dismissing. Blank button texts fall back to the vp_dialog_confirm and vp_dialog_cancel
        // strings.
        UcfDialog dialog = new UcfDialog(mContext, ResourceHelper.getStyleId(mContext, "vp_loading_dialog"), false);
        dialog.setContent(msg);
        dialog.setTitleVisible(false);
        dialog.setConfirmBtn(isEmptyString(confirmBtnText) ? ResourceHelper.getString(mContext, "vp_dialog_confirm") : confirmBtnText, new ConfirmClickListener(dialog, confirmClick));
        dialog.setCancelBtn(isEmptyString(cancelBtnText) ? ResourceHelper.getString(mContext, "vp_dialog_cancel") : cancelBtnText, new CancelClickListener(dialog, cancelClick));
        dialog.show();
    }

    /**
     * 显示单按钮dialog
     *
     * @param mContext
     * @param msg       提示内容
     * @param click     按钮监听
     * @param showText  是否显示附加文本
     * @param styleText 附加文本
     */
    public static void showSingleButtonDialog(Context mContext, String msg, View.OnClickListener click, boolean showText, String styleText) {
        // The single button always shows vp_btn_i_know. When showText is set, a blank styleText is
        // replaced by Constants.getMessage with key "1".
        UcfDialog dialog = new UcfDialog(mContext, ResourceHelper.getStyleId(mContext, "vp_loading_dialog"), true);
        dialog.setContent(msg);
        dialog.setTitleVisible(false);
        dialog.setConfirmBtn(ResourceHelper.getString(mContext, "vp_btn_i_know"), new SingleButtonClickListener(dialog, click));
        if(showText){
            if(isEmptyString(styleText)){
                dialog.setStyleText(Constants.getMessage(mContext, "1"),true, null, null);
            }else{
                dialog.setStyleText(styleText, true, null, null);
            }
        }
        dialog.show();
    }

    /**
     * 从短信中提取6位数的验证码
     *
     * @param body 短信内容
     */
    public static String extractVerifyCode(String body) {

        // Takes the first six consecutive digits anywhere in the body, with no word boundary, so
        // "code 1234567" yields "123456". No match or an empty body gives "" rather than null.
        final String regex = "\\d{6}";
        String verifyCode = "";

        if (!TextUtils.isEmpty(body)) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(body);
            if (matcher.find()) {
                verifyCode = matcher.group(0);
            }
        }
        return verifyCode;
    }

    /**
     * 通知用户放弃支付
     *
     * @param ctx
     */
    public static void notifyUserGiveUp(ResultReceiver mCallback, Context ctx) {

        // The exit broadcast is delivered synchronously first. Then the caller's receiver gets
        // RESULT_OK with a respMsg string for a user who gave up payment; without a receiver, only
        // a log line is written.
        sendExitBroadcast(ctx);
        // 回调通知
        if (mCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putString("respMsg", ResourceHelper.getString(ctx, "vp_callback_user_giveup_pay"));
            mCallback.send(Activity.RESULT_OK, bundle);
        } else {
            Logger.log("avin", "mCallback is  null");

        }
    }
    
    
    public static int getBankIconId(Context context, String bankCode){
        int icoId = 0;
       
        // An empty code returns 0, not the fallback icon.
        if(isEmptyString(bankCode))return icoId;
        
        // The code is normalised to "vp_" plus lowercase, so "ICBC" and "vp_ICBC" both give
        // "vp_icbc". An unknown bank gets vp_bank_branch_icon.
        if (bankCode.startsWith("vp_"))
            bankCode = bankCode.substring("vp_".length());
        try {
            icoId = ResourceHelper.getDrawableId(context, "vp_"+bankCode.toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
            icoId = ResourceHelper.getDrawableId(context, "vp_bank_branch_icon");
        }
        // getIdentifier reports a missing name as 0 rather than throwing, so in the usual case of
        // an unknown code it is this check that applies the fallback.
        if(icoId == 0){
            icoId =  ResourceHelper.getDrawableId(context, "vp_bank_branch_icon");
        }
        return icoId;
    }
    
    
    /**
     * dp转换px
     */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5 + 0.5, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

}

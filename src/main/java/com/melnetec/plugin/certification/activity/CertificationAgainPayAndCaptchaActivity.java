/*
 * Runs a repeat card payment that the user confirms with a six-digit SMS code. The launching
 * intent supplies a PayGateModel under "data" and a ResultReceiver under "key_receiver". initData
 * copies the model into string fields and initView fills the screen. Entering the sixth digit
 * fires standardImmediatePay, which signs the fields, posts them and routes on the returned status
 * to a success dialog, the result activity or an error dialog. A Handler-driven countdown on the
 * resend label ticks once a second, is frozen in onStop and catches up in onResume from the
 * recorded stop time.
 */
package com.melnetec.plugin.certification.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetec.plugin.certification.model.BaseModel;
import com.melnetec.plugin.certification.model.PayGateModel;
import com.melnetec.plugin.certification.request.HttpCallback;
import com.melnetec.plugin.certification.utils.CertUtils;
import com.melnetec.plugin.certification.utils.Constants;
import com.melnetec.plugin.certification.utils.Logger;
import com.melnetec.plugin.certification.utils.ResourceHelper;
import com.melnetec.plugin.certification.utils.SignUtils;
import com.melnetec.plugin.certification.views.GridPasswordView;
import com.melnetec.plugin.certification.views.MyKeyboardWindow;
import com.melnetec.plugin.certification.views.PaySuccessDialog;

public class CertificationAgainPayAndCaptchaActivity extends BaseActivity
        implements View.OnClickListener {
    private static final String LTAG = CertificationAgainPayAndCaptchaActivity.class
            .getSimpleName();
    Context mContext;
    /**
     * Receiver supplied by the caller. It is passed on to the result activity and is sent code 0
     * on success or -2 when no payment data arrives.
     */
    ResultReceiver mCallback;
    private LinearLayout footerView;
    private View scrollView;
    private TextView mMoney, mPhone, mBankInfo;
    TextView mAgain;
    GridPasswordView mPassWD;
    private ImageButton mCloseBtn;
    private MyKeyboardWindow mKeyboard;
    boolean mAllowUIOpt = true;
    /**
     * Source of every payment field. When it is null, initData finishes the activity before any
     * view is bound.
     */
    PayGateModel mPayGate;
    private String mReserveMobileNo;
    private String mMerchantId;
    private String mMemberUserId;
    private String mAmount;
    private String mBankCardNo;
    private String mBankCardType;
    private String mOutOrderId;
    private String mBankCode;
    private String mPaymentId;
    private String mTradeNo;
    private String mRealName;
    private String mCardType;
    private String mCardNo;
    private String mBankName;
    private String mPayChannel;
    /**
     * Counter mixed into the checkNo signature. Each payment attempt raises it by one, so repeated
     * attempts with the same fields and code sign different text.
     */
    private int mSequence = 0;
    /**
     * Seconds left before the resend label becomes clickable again. STOP_UPDATE puts it back to 60
     * when a countdown ends.
     */
    int countDownSecond = 60;
    /**
     * UPDATE_BUTTON runs one tick, STOP_UPDATE ends the countdown and re-enables the label, and
     * STOP_TIME only redraws the current count without scheduling anything.
     */
    private static final int UPDATE_BUTTON = 0;
    private static final int STOP_UPDATE = 1;
    private static final int STOP_TIME = 2;
    /**
     * True while a countdown is live. It starts true, so the first onResume starts a countdown as
     * soon as the screen appears, before any resend click.
     */
    boolean isTime = true;
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_BUTTON:
                    isTime = true;
                    // A nonzero arg1 comes from onResume and carries the whole seconds spent
                    // stopped, while a plain tick has arg1 0 and removes one second. For example,
                    // stopping at 45 and resuming 20 seconds later shows 25.
                    if (msg.arg1 != 0) {
                        countDownSecond -= msg.arg1;
                    } else {
                        countDownSecond--;
                    }
                    // A long absence can overshoot. For example, 45 minus 70 gives -25, which is
                    // clamped to 0 and marks the countdown as no longer live.
                    if (countDownSecond < 0) {
                        countDownSecond = 0;
                        isTime = false;
                    }
                    Logger.log("tao", "countDownSecond:" + countDownSecond);
                    mAgain.setText("(" + countDownSecond + ResourceHelper.getString(CertificationAgainPayAndCaptchaActivity.this, "vp_btn_second") + ")");
                    // Each tick schedules the next one a second later, so one message keeps the
                    // whole chain going. At zero the scheduled message is STOP_UPDATE instead, so
                    // the label shows 0 for one second before it is restored and enabled.
                    this.sendEmptyMessageDelayed(countDownSecond > 0 ? UPDATE_BUTTON : STOP_UPDATE, 1000);
                    break;
                case STOP_UPDATE:
                    isTime = false;
                    // Reset here so that the next resend click counts down from 60 again.
                    countDownSecond = 60;
                    mAgain.setText(ResourceHelper.getString(CertificationAgainPayAndCaptchaActivity.this, "vp_btn_get_msg_code"));
                    mAgain.setEnabled(true);
                    break;
                case STOP_TIME:
                    mAgain.setText("(" + countDownSecond + ResourceHelper.getString(CertificationAgainPayAndCaptchaActivity.this, "vp_btn_second") + ")");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Whole seconds between the last onStop and the following onResume, as sent in arg1.
     */
    int elapsedSeconds;
    /**
     * Clock time of the last onStop taken while counting. A value of 0 means there is no stop to
     * catch up on.
     */
    long stopTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(ResourceHelper.getLayoutId(mContext, "vp_certification_againpay_and_captcha_activity"));
        initData();
        // initData already finished the activity when no payment data was passed
        if (mPayGate == null) {
            return;
        }
        initView();
    }

    /**
     * Each non-empty model field is copied to its own member. An empty or missing one only logs
     * and leaves that member null. When the model itself is absent, the caller is notified and the
     * activity finishes.
     */
    private void initData() {
        final Intent mIntent = getIntent();
        if (mIntent != null) {
            mPayGate = (PayGateModel) mIntent.getSerializableExtra("data");
            mCallback = mIntent.getParcelableExtra("key_receiver");
        } else {
            Logger.log("tao", LTAG + "--" + "intent is null!");
        }
        if (mPayGate != null) {
            Logger.log("tao", "bankName:" + mPayGate.bankName);
            Logger.log("tao", "bankCardType:" + mPayGate.bankCardType);
            Logger.log("tao", "cardType:" + mPayGate.cardType);
            if (!CertUtils.isEmptyString(mPayGate.reserveMobileNo)) {
                mReserveMobileNo = mPayGate.reserveMobileNo;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.reserveMobileNo is null or empty!");
            }
            if (!CertUtils.isEmptyString(mPayGate.merchantId)) {
                mMerchantId = mPayGate.merchantId;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.merchantId is null or empty!");
            }
            if (!CertUtils.isEmptyString(mPayGate.amount)) {
                mAmount = mPayGate.amount;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.amount is null or empty!");
            }
            if (!CertUtils.isEmptyString(mPayGate.memberUserId)) {
                mMemberUserId = mPayGate.memberUserId;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.memberUserId is null or empty!");
            }
            if (!CertUtils.isEmptyString(mPayGate.bankCardNo)) {
                mBankCardNo = mPayGate.bankCardNo;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.bankCardNo is null or empty!");
            }
            if (!CertUtils.isEmptyString(mPayGate.bankCardType)) {
                mBankCardType = mPayGate.bankCardType;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.bankCardType is null or empty!");
            }
            Logger.log("tao", "mBankCardType:" + mBankCardType);
            if (!CertUtils.isEmptyString(mPayGate.outOrderId)) {
                mOutOrderId = mPayGate.outOrderId;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.outOrderId is null or empty!");
            }
            Logger.log("tao", "mOutOrderId:" + mOutOrderId);
            if (!CertUtils.isEmptyString(mPayGate.bankCode)) {
                mBankCode = mPayGate.bankCode;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.bankCode is null or empty!");
            }
            if (!CertUtils.isEmptyString(mPayGate.paymentId)) {
                mPaymentId = mPayGate.paymentId;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.paymentId is null or empty!");
            }
            if (!CertUtils.isEmptyString(mPayGate.tradeNo)) {
                mTradeNo = mPayGate.tradeNo;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.tradeNo is null or empty!");
            }
            if (!CertUtils.isEmptyString(mPayGate.realName)) {
                mRealName = mPayGate.realName;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.realName is null or empty!");
            }
            if (!CertUtils.isEmptyString(mPayGate.cardType)) {
                mCardType = mPayGate.cardType;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.cardType is null or empty!");
            }
            if (!CertUtils.isEmptyString(mPayGate.cardNo)) {
                mCardNo = mPayGate.cardNo;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.cardNo is null or empty!");
            }
            if (!CertUtils.isEmptyString(mPayGate.bankName)) {
                mBankName = mPayGate.bankName;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.bankName is null or empty!");
            }
            if (!CertUtils.isEmptyString(mPayGate.payChannel)) {
                mPayChannel = mPayGate.payChannel;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.payChannel is null or empty!");
            }
        } else {
            Logger.log("tao", LTAG + "--" + "payGateModel is null!");
            // Without payment data the caller is told the user gave up, with result code -2 and a
            // give-up message, and onCreate stops right after this method returns.
            if (mCallback != null) {
                Bundle resultData = new Bundle();
                resultData.putString("respMsg", ResourceHelper.getString(this, "vp_callback_user_giveup_pay"));
                mCallback.send(-2, resultData);
            }
            finish();
        }
    }

    private void initView() {
        scrollView = findViewById(ResourceHelper.getViewId(mContext, "root_layout"));
        footerView = (LinearLayout) findViewById(ResourceHelper.getViewId(mContext, "vp_footer"));
        mMoney = (TextView) findViewById(ResourceHelper.getViewId(mContext, "vp_againpay_money"));
        mPhone = (TextView) findViewById(ResourceHelper.getViewId(mContext, "vp_againpay_phone"));
        mAgain = (TextView) findViewById(ResourceHelper.getViewId(mContext, "vp_againpay_again"));
        mBankInfo = (TextView) findViewById(ResourceHelper.getViewId(mContext, "vp_againpay_bank_info"));
        mPassWD = (GridPasswordView) findViewById(ResourceHelper.getViewId(mContext, "vp_againpay_passwordType"));
        mCloseBtn = (ImageButton) findViewById(ResourceHelper.getViewId(mContext, "vp_againpay_close_btn"));
        mKeyboard = (MyKeyboardWindow) findViewById(ResourceHelper.getViewId(mContext, "custom_keyboard"));
        // Only "1" and "2" are handled. Any other value keeps the footer visibility set in the
        // layout.
        if (Constants.IS_FOOTERVIEW_AVAILABLE.equals("1")) {
            footerView.setVisibility(View.VISIBLE);
        } else if (Constants.IS_FOOTERVIEW_AVAILABLE.equals("2")) {
            footerView.setVisibility(View.GONE);
        }
        // The amount is formatted by CertUtils with argument 0 and shown after a fixed prefix
        // character.
        String money = CertUtils.formatAmount(mAmount, 0);
        mMoney.setText("\uffe5" + money);
        String mobileNo = mReserveMobileNo;
        // Keeps the first three and last four digits. For example, "13812345678" becomes
        // "138****5678". Numbers of 10 characters or fewer leave the layout text unchanged.
        if (mobileNo.length() > 10) {
            mPhone.setText("\u77ed\u4fe1\u5df2\u53d1\u9001\u81f3" + mobileNo.substring(0, 3) + "****" + mobileNo.substring(mobileNo.length() - 4));
        }
        // Shows the bank name and, in parentheses, the last four characters of the stored card
        // number after fixed label text.
        mBankInfo.setText("\u652f\u4ed8\u65b9\u5f0f\uff1a" + mBankName + "\uff08" + mBankCardNo.substring(mBankCardNo.length() - 4, mBankCardNo.length()) + "\uff09");
        mPassWD.togglePasswordVisibility();
        mPassWD.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {
                // A complete six-digit code pays at once.
                if (psw.length() == 6) {
                    standardImmediatePay();
                }
            }
        });
        // The keyboard is handed the root layout, and tapping the code field brings it up through
        // onClick.
        mKeyboard.setView(scrollView);
        mPassWD.setKeyboard(mKeyboard);
        mCloseBtn.setOnClickListener(this);
        mPassWD.setOnClickListener(this);
        mAgain.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Only acts while a countdown is live. After a stop it jumps ahead by the time spent
        // stopped. On the first resume, when stopTime is still 0, it starts the ticking.
        if (isTime) {
            if (stopTime != 0) {
                // Whole seconds since onStop, with the fraction dropped. For example, 20500 ms
                // stopped gives 20.
                elapsedSeconds = (int) (System.currentTimeMillis() - stopTime) / 1000;
                Logger.log("tao", "locktime:" + elapsedSeconds);
                Message msg = new Message();
                msg.what = UPDATE_BUTTON;
                msg.arg1 = elapsedSeconds;
                updateHandler.sendMessage(msg);
            } else {
                elapsedSeconds = 0;
                // After a pause without a stop the ticks still run, so no second chain starts.
                if (!updateHandler.hasMessages(UPDATE_BUTTON)) {
                    updateHandler.sendEmptyMessage(UPDATE_BUTTON);
                }
            }
            // Cleared so that a later resume without a preceding stop subtracts no time.
            stopTime = 0;
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // While counting, and unless the resend label is in the selected state, the pending tick
        // is removed so nothing counts while stopped. The current value is then redrawn and the
        // stop time kept for onResume to subtract.
        if (isTime) {
            if (!mAgain.isSelected()) {
                stopTime = System.currentTimeMillis();
                updateHandler.removeMessages(UPDATE_BUTTON);
                updateHandler.sendEmptyMessage(STOP_TIME);
            }
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Closing goes through the give-up confirmation rather than leaving at once.
        if (id == ResourceHelper.getViewId(this, "vp_againpay_close_btn")) {// 关闭
            giveupPay();
        } else if (id == ResourceHelper.getViewId(this, "vp_againpay_passwordType")) {
            // The custom keyboard is only shown here, never hidden, and only when it is fully
            // gone.
            if (mKeyboard.getVisibility() == View.GONE) {
                mKeyboard.setVisibility(View.VISIBLE);
            }
        } else if (id == ResourceHelper.getViewId(this, "vp_againpay_again")) {
            // The typed code is cleared and the label disabled before the request, and the
            // countdown starts at once. Both request outcomes only close the progress dialog, so
            // the label comes back only through STOP_UPDATE at the end of the countdown.
            mPassWD.clearPassword();
            mAgain.setEnabled(false);
            updateHandler.sendEmptyMessage(UPDATE_BUTTON);
            StringBuffer params = new StringBuffer();
            // The SMS request carries only the merchant id and the reserved mobile number as query
            // parameters.
            params.append(Constants.getBaseUrl()).append("/certpay/sms/standardSendSmsCode");
            params.append("?merchantId=").append(mMerchantId);
            params.append("&reserveMobileNo=").append(mReserveMobileNo);
            post(params.toString(), true, new HttpCallback() {
                @Override
                public <T> void onModel(T t) {
                    closeProgressDialog();
                }

                @Override
                public void onFailure(BaseModel baseModel) {
                    closeProgressDialog();
                }
            }, BaseModel.class);
        }
    }

    /**
     * Builds the pay request URL from the stored fields and the typed code, adds two signatures
     * and posts it. The callback restores the UI and then branches on the status in the returned
     * model.
     */
    final void standardImmediatePay() {
        mSequence++;
        StringBuffer params = new StringBuffer();
        params.append(Constants.getBaseUrl()).append("/certpay/pay/standardImmediatePay").append("?");
        params.append("merchantId=").append(mMerchantId);
        params.append("&memberUserId=").append(mMemberUserId);
        params.append("&outOrderId=").append(mOutOrderId);
        params.append("&bankCardType=").append(mBankCardType);
        params.append("&bankCardNo=").append(mBankCardNo);
        params.append("&bankName=").append(mBankName);
        params.append("&bankCode=").append(mBankCode);
        params.append("&reserveMobileNo=").append(mReserveMobileNo);
        params.append("&realName=").append(mRealName);
        params.append("&cardNo=").append(mCardNo);
        params.append("&paymentId=").append(mPaymentId);
        params.append("&tradeNo=").append(mTradeNo);
        params.append("&amount=").append(mAmount);
        params.append("&smsCode=").append(mPassWD.getPassWord());
        params.append("&payChannel=").append(mPayChannel);
        String signtext = params.toString();
        // checkNo signs the whole URL built so far, including base address and SMS code, plus
        // "&seq=" and the sequence number. The seq part is only in the signed text and is never
        // appended to the request itself.
        String checkNo = SignUtils.sign(signtext + "&seq=" + mSequence);
        params.append("&checkNo=").append(checkNo);
        // The second signature covers only six fields, keyed in alphabetical order from amount to
        // tradeNo, which differs from their order in the URL.
        StringBuffer s_buff = new StringBuffer();
        s_buff.append("amount=").append(mAmount);
        s_buff.append("&memberUserId=").append(mMemberUserId);
        s_buff.append("&merchantId=").append(mMerchantId);
        s_buff.append("&outOrderId=").append(mOutOrderId);
        s_buff.append("&paymentId=").append(mPaymentId);
        s_buff.append("&tradeNo=").append(mTradeNo);
        String sign_data = s_buff.toString();
        String sign = SignUtils.sign(sign_data);
        params.append("&sign=").append(sign);
        String url = params.toString();
        HttpCallback resCallback = new HttpCallback() {
            @Override
            public <T> void onModel(T t) {
                // Both outcomes re-enable the next button and close the progress dialog before
                // anything else.
                setNextBtnClickable(true);
                closeProgressDialog();
                BaseModel model = (BaseModel) t;
                String respMsg = model.getRespMsg();
                String status = model.getStatus();
                // Status "00" shows the success dialog. Dismissing it, including by a touch
                // outside, reports success to the caller and closes this screen.
                if ("00".equals(status)) {// 成功
                    PaySuccessDialog paySuccessDialog = new PaySuccessDialog(mContext, ResourceHelper.getStyleId(CertificationAgainPayAndCaptchaActivity.this, "vp_transparent_dialog"));
                    paySuccessDialog.setCanceledOnTouchOutside(true);
                    paySuccessDialog
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                    sendCallBackSucess();
                                    finish();
                                }
                            });
                    paySuccessDialog.show();
                } else if ("01".equals(status)) {// 失败
                    Intent intent = new Intent(mContext,
                            CertificationPayResultActivity.class);
                    intent.putExtra("data", mPayGate);
                    intent.putExtra("key_receiver", mCallback);
                    intent.putExtra("from", "00");
                    intent.putExtra("msg", respMsg);
                    startActivity(intent);
                    finish();
                } else if ("02".equals(status)) {// 处理中
                    Intent intent = new Intent(mContext, CertificationPayResultActivity.class);
                    intent.putExtra("data", mPayGate);
                    intent.putExtra("key_receiver", mCallback);
                    intent.putExtra("from", "02");
                    startActivity(intent);
                    finish();
                } else {
                    // Status 30003 only clears the typed code. Status 30030 also ends the
                    // countdown so that resend is clickable at once. Any other status shows the
                    // message with a button that does nothing.
                    if ("30003".equals(status)) {
                        CertUtils.showSingleButtonDialog(mContext, respMsg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPassWD.clearPassword();
                            }
                        }, false, null);
                    } else if ("30030".equals(status)) {
                        CertUtils.showSingleButtonDialog(mContext, respMsg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPassWD.clearPassword();
                                // The pending tick is removed first, so no tick runs after
                                // STOP_UPDATE has reset the count to 60.
                                updateHandler.removeMessages(UPDATE_BUTTON);
                                updateHandler.sendEmptyMessage(STOP_UPDATE);
                            }
                        }, false, null);
                    } else {// 其他错误
                        CertUtils.showSingleButtonDialog(mContext, respMsg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }, false, null);
                    }
                }
            }

            @Override
            public void onFailure(BaseModel baseModel) {
                setNextBtnClickable(true);
                closeProgressDialog();
            }
        };
        postIgnorStatus(url, true, resCallback, BaseModel.class, true);
    }

    /**
     * Sends the exit broadcast first, then result code 0 with a success message. With no receiver
     * it only logs.
     */
    final void sendCallBackSucess() {
        CertUtils.sendExitBroadcast(mContext);
        if (mCallback != null) {
            Bundle resultData = new Bundle();
            resultData.putString("respMsg", ResourceHelper.getString(CertificationAgainPayAndCaptchaActivity.this, "vp_callback_succeed"));
            mCallback.send(0, resultData);
        } else {
            Logger.log("tao", LTAG + "mCallback is  null");
        }
    }

    /**
     * Back press goes through the same give-up confirmation as the close button instead of leaving
     * at once.
     */
    @Override
    public void onBackPressed() {
        giveupPay();
    }

    /**
     * Shows a confirmation dialog with two listeners. One reports the give-up through CertUtils
     * and finishes the activity. The other does nothing, so the screen stays and the entered code
     * is kept.
     */
    private void giveupPay() {
        CertUtils.showConfirmDialog(mContext, ResourceHelper.getString(mContext, "vp_cancel_withdrawal"), null, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        CertUtils.notifyUserGiveUp(mCallback, mContext);
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                });
    }
}

/*
 * Shows the outcome of a certification payment and reports it to the caller through a
 * ResultReceiver passed as "key_receiver". initData reads the PayGateModel, the "from" state code
 * and an optional message from the intent, and finishes at once when there is no model. initView
 * then binds the views and calls refresh to draw the page for that state. The state codes are "00"
 * for failure, "01" or "02" for processing and "03" for success. The finish button turns the
 * starting state into a callback code through sendCallBack, sends the exit broadcast and closes.
 */
package com.melnetec.plugin.certification.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetec.plugin.certification.model.BaseModel;
import com.melnetec.plugin.certification.model.PayGateModel;
import com.melnetec.plugin.certification.request.HttpCallback;
import com.melnetec.plugin.certification.utils.CertUtils;
import com.melnetec.plugin.certification.utils.Constants;
import com.melnetec.plugin.certification.utils.Logger;
import com.melnetec.plugin.certification.utils.ResourceHelper;
import com.melnetec.plugin.certification.views.ClickSpan;
import com.melnetec.plugin.certification.views.UcfTitleView;

public class CertificationPayResultActivity extends BaseActivity {
    private static final String LTAG = CertificationPayResultActivity.class.getSimpleName();
    Context mContext;
    String mMerchantId;
    String mOutOrderId;
    /**
     * refresh takes its own state parameter, so redraws after a status query leave this field
     * unchanged, and the finish button keeps acting on the state from the intent.
     */
    String state;

    private UcfTitleView titleView;
    private LinearLayout footerView;
    private TextView mMessage;
    private TextView mSubMessage;
    private ImageView mStateImg;
    private Button button;

    private String msg;

    private PayGateModel mPayGate;
    /**
     * This receiver is the only channel back to the caller; when it is null, sendCallBack just
     * logs.
     */
    private ResultReceiver mCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(ResourceHelper.getLayoutId(mContext, "vp_certification_pay_result_activity"));
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mPayGate = (PayGateModel) intent.getSerializableExtra("data");
            mCallback = intent.getParcelableExtra("key_receiver");
            state = intent.getStringExtra("from");
            // msg stays null unless the extra is non-empty.
            if (!CertUtils.isEmptyString(intent.getStringExtra("msg"))) {
                msg = intent.getStringExtra("msg");
            }

        } else {
            Logger.log("tao", LTAG + "--" + "intent is null!");
        }

        if (mPayGate != null) {
            if (!CertUtils.isEmptyString(mPayGate.merchantId)) {
                mMerchantId = mPayGate.merchantId;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.merchantId is null or empty!");
            }
            if (!CertUtils.isEmptyString(mPayGate.outOrderId)) {
                mOutOrderId = mPayGate.outOrderId;
            } else {
                Logger.log("tao", LTAG + "--" + "mPayGate.outOrderId is null or empty!");
            }

            if (state == null) {
                Logger.log("tao", LTAG + "--" + "from is null!");
            }
        } else {
            // With no model the caller gets -2 and the give-up message. finish() only schedules
            // the close, so onCreate still goes on to run initView.
            Logger.log("tao", LTAG + "--" + "payGateModel is null!");
            if (mCallback != null) {
                Bundle bundle = new Bundle();
                bundle.putString("respMsg", ResourceHelper.getString(this, "vp_callback_user_giveup_pay"));
                mCallback.send(-2, bundle);
            }
            finish();
        }
    }

    private void initView() {
        titleView = (UcfTitleView) findViewById(ResourceHelper.getViewId(CertificationPayResultActivity.this, "title"));
        footerView = (LinearLayout) findViewById(ResourceHelper.getViewId(CertificationPayResultActivity.this, "vp_footer"));
        mMessage = (TextView) findViewById(ResourceHelper.getViewId(mContext, "message"));
        mSubMessage = (TextView) findViewById(ResourceHelper.getViewId(mContext, "sub_message"));
        mStateImg = (ImageView) findViewById(ResourceHelper.getViewId(mContext, "image"));
        button = (Button) findViewById(ResourceHelper.getViewId(mContext, "finish_button"));
        // "1" shows the footer and "2" hides it; any other value leaves the layout's own
        // visibility.
        if (Constants.IS_FOOTERVIEW_AVAILABLE.equals("1")) {
            footerView.setVisibility(View.VISIBLE);
        } else if (Constants.IS_FOOTERVIEW_AVAILABLE.equals("2")) {
            footerView.setVisibility(View.GONE);
        }

        titleView.setTitle(ResourceHelper.getString(CertificationPayResultActivity.this, "vp_title_verify_result"));
        // The refresh button starts hidden and disabled, and nothing in this class shows it again.
        titleView.setLeftButtonVisible(false);
        titleView.setRightButtonVisible(false);
        titleView.setRightButtonEnable(false);
        titleView.setRightButtonText(ResourceHelper.getString(CertificationPayResultActivity.this, "vp_refresh"));
        titleView.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-queries the order, e.g. merchantId=M1 and outOrderId=O9 give
                // ...standardTradeQuery?merchantId=M1&outOrderId=O9.
                StringBuffer sb = new StringBuffer();
                sb.append(Constants.getBaseUrl()).append("/certpay/order/standardTradeQuery").append("?");
                sb.append("merchantId=").append(mMerchantId);
                sb.append("&outOrderId=").append(mOutOrderId);
                postIgnorStatus(sb.toString(), true, new HttpCallback() {
                    @Override
                    public <T> void onModel(T model) {
                        setNextBtnClickable(true);
                        closeProgressDialog();
                        BaseModel baseModel = (BaseModel) model;
                        String status = baseModel.getStatus();
                        String respMsg = baseModel.getRespMsg();
                        // Server status maps to a display state: "00" to success "03", "01" to
                        // failure "00" with the server text, and "02" to processing "01". Status
                        // "01" with an empty respMsg, or any other status, leaves the page as it
                        // is.
                        if ("00".equals(status)) {
                            refresh("03", null);
                        } else if ("01".equals(status)) {
                            if (!CertUtils.isEmptyString(respMsg)) {
                                refresh("00", respMsg);
                            }
                        } else if ("02".equals(status)) {
                            refresh("01", null);
                        }
                    }

                    @Override
                    public void onFailure(BaseModel baseModel) {
                        setNextBtnClickable(true);
                        closeProgressDialog();
                    }
                }, BaseModel.class, true);
            }
        });

        if (!CertUtils.isEmptyString(msg)) {
            refresh(state, msg);
        } else {
            refresh(state, null);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State to callback code: "00" gives -4, "01" gives -3, "02" gives -5 and "03"
                // gives 0. A null or unknown state makes the button do nothing.
                if ("00".equals(state)) {
                    sendCallBack(-4);
                    CertUtils.sendExitBroadcast(mContext);
                    finish();
                } else if ("01".equals(state)) {
                    sendCallBack(-3);
                    CertUtils.sendExitBroadcast(mContext);
                    finish();
                } else if ("02".equals(state)) {
                    sendCallBack(-5);
                    CertUtils.sendExitBroadcast(mContext);
                    finish();
                } else if ("03".equals(state)) {
                    sendCallBack(0);
                    CertUtils.sendExitBroadcast(mContext);
                    finish();
                }
            }
        });
    }

    /**
     * Redraws the image, title and body for one state code without touching the state field. For a
     * null or unknown code the title and body are set to null and the image is left unchanged.
     */
    final void refresh(String state, String msg) {
        Logger.log("tao", "states:" + state + "    " + msg);
        String msgTitle = null;
        String msgBody = null;
        SpannableStringBuilder sSb = null;
        if ("00".equals(state)) {
            mStateImg.setImageResource(ResourceHelper.getDrawableId(mContext, "vp_failure"));
            msgTitle = ResourceHelper.getString(mContext, "vp_verify_pay_failed");
            // A real message gets a full-width comma so it reads as a prefix, e.g. "X" becomes
            // "X，" before the tip. A null, empty or literal "null" message is dropped.
            if (!CertUtils.isEmptyString(msg) && !msg.equals("null")) {
                msg += "，";
            } else {
                msg = "";
            }
            // The service phone text is appended last, which the clickable span below depends on.
            msgBody = msg + ResourceHelper.getString(mContext, "vp_verify_pay_failed_tip") + Constants.getServiceText(mContext, "1") + ResourceHelper
                    .getString(mContext, "vp_verify_pay_failed_tip2") + Constants.getServicePhone(mContext, "1");
            sSb = new SpannableStringBuilder(msgBody);
            Logger.log("tao", "msg:" + msgTitle + "    \n" + sSb);
            // The link covers the final 10 characters of the body, the tail where the service
            // phone text sits.
            sSb.setSpan(new ClickSpan(new ClickSpan.onSpanClickListener() {
                @Override
                public void onSpanClick() {
                    Uri uri = Uri.parse("tel:" + Constants.getServicePhone(mContext, "1"));
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent i = new Intent(Intent.ACTION_DIAL, uri);
                    mContext.startActivity(i);
                }
            }), sSb.length() - 10, sSb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if ("01".equals(state) || "02".equals(state)) {
            // The processing states hide and disable the refresh button again.
            titleView.setRightButtonVisible(false);
            titleView.setRightButtonEnable(false);
            mStateImg.setImageResource(ResourceHelper.getDrawableId(mContext, "vp_success"));
            msgTitle = ResourceHelper.getString(mContext, "vp_verify_pay_process");
            msgBody = ResourceHelper.getString(mContext, "vp_verify_pay_process_tip") + Constants.getServiceText(mContext, "1") + ResourceHelper
                    .getString(mContext, "vp_verify_pay_process_tip2") + Constants.getServicePhone(mContext, "1");
            sSb = new SpannableStringBuilder(msgBody);
            sSb.setSpan(new ClickSpan(new ClickSpan.onSpanClickListener() {
                @Override
                public void onSpanClick() {
                    Uri uri = Uri.parse("tel:" + Constants.getServicePhone(mContext, "1"));
                    Intent i = new Intent(Intent.ACTION_DIAL, uri);
                    mContext.startActivity(i);
                }
            }), sSb.length() - 10, sSb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if ("03".equals(state)) {
            mStateImg.setImageResource(ResourceHelper.getDrawableId(mContext, "vp_success"));
            msgTitle = ResourceHelper.getString(mContext, "vp_verify_pay_success");
            // The format's single argument is filled with an empty string.
            msgBody = String.format(ResourceHelper.getString(mContext, "vp_first_verify_pay_success"), "");
            sSb = new SpannableStringBuilder(msgBody);
        }
        mMessage.setText(msgTitle);
        // Without LinkMovementMethod, taps on the ClickSpan would not reach its listener.
        mSubMessage.setMovementMethod(LinkMovementMethod.getInstance());
        mSubMessage.setText(sSb);
    }

    /**
     * Back does nothing, so the user can leave only through the finish button, and the caller
     * always gets a code first.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Each code sends a fixed message string. -1 is reported to the receiver as -2 with the
     * give-up text, and codes outside the switch send nothing.
     */
    final void sendCallBack(int resultCode) {
        if (mCallback != null) {
            Bundle bundle = new Bundle();
            switch (resultCode) {
                case -5:
                    bundle.putString("respMsg", ResourceHelper.getString(CertificationPayResultActivity.this, "vp_callback_recharge_processing"));
                    mCallback.send(-5, bundle);
                    break;
                case -4:
                    bundle.putString("respMsg", ResourceHelper.getString(CertificationPayResultActivity.this, "vp_callback_verify_result_failure"));
                    mCallback.send(-4, bundle);
                    break;
                case -3:
                    bundle.putString("respMsg", ResourceHelper.getString(CertificationPayResultActivity.this, "vp_callback_verify_processing"));
                    mCallback.send(-3, bundle);
                    break;
                case -2:
                    bundle.putString("respMsg", ResourceHelper.getString(CertificationPayResultActivity.this, "vp_callback_error"));
                    mCallback.send(-2, bundle);
                    break;
                case -1:
                    bundle.putString("respMsg", ResourceHelper.getString(CertificationPayResultActivity.this, "vp_callback_user_giveup_pay"));
                    mCallback.send(-2, bundle);
                    break;
                case 0:
                    bundle.putString("respMsg", ResourceHelper.getString(CertificationPayResultActivity.this, "vp_callback_succeed"));
                    mCallback.send(0, bundle);
                    break;
                default:
                    break;
            }

        } else {
            Logger.log("tao", LTAG + "mCallback is  null");
        }
    }
}

/*
 * Collects the payer's bank card, reserved phone number and, when allowed, real name and ID
 * number, then asks the server to pre-certify the payment. It is launched with a PayGateModel
 * under "data", a ResultReceiver under "key_receiver" and a "key_is_cardnum" flag that picks
 * between a fixed-card layout and a choose-your-bank layout. Text watchers and onResume keep the
 * Next button enabled only while the required inputs look complete, and they copy typed values
 * into the shared payGateModel, which the request reads. The server reply either opens
 * CertificationAgainPayAndCaptchaActivity with the same model and receiver, or starts
 * UPPayAssistEx.startPay. The outcome of that payment comes back through onActivityResult, is
 * checked with the order-query endpoint, and is reported to the receiver as a result code plus a
 * "respMsg" string before the screen finishes.
 */
package com.melnetec.plugin.certification.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetec.plugin.certification.model.BankModel;
import com.melnetec.plugin.certification.model.BaseModel;
import com.melnetec.plugin.certification.model.PayGateModel;
import com.melnetec.plugin.certification.request.HttpCallback;
import com.melnetec.plugin.certification.utils.BinJsonHolder;
import com.melnetec.plugin.certification.utils.CertUtils;
import com.melnetec.plugin.certification.utils.Constants;
import com.melnetec.plugin.certification.utils.Logger;
import com.melnetec.plugin.certification.utils.ResourceHelper;
import com.melnetec.plugin.certification.views.IDCardEditText;
import com.melnetec.plugin.certification.views.NumberEditText;
import com.melnetec.plugin.certification.views.PhoneEditText;
import com.melnetec.plugin.certification.views.UcfTitleView;
import com.melnetec.plugin.certification.views.UcfToast;
import com.melnetec.plugin.certification.views.UserNameEditText;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Shared state is the single payGateModel taken from the launching intent: watchers write
 * bankCardNo and reserveMobileNo into it, the bank chooser result writes bankName and bankCode,
 * and the pre-certification callback writes realName and cardNo back into it before it is passed
 * on.
 */
public class CertificationFirstPayActivity extends BaseActivity {
    /**
     * Tag prefix for log lines. Every log here goes under the fixed "ucfcert" tag with this simple
     * class name in front.
     */
    private static final String LTAG = CertificationFirstPayActivity.class.getSimpleName();
    /**
     * 标题头
     */
    private UcfTitleView mTitleView;
    /**
     * 底部
     */
    private View footerView;
    /**
     * 姓名，不可编辑时
     */
    private TextView mUserNname;
    /**
     * 身份证号，不可编辑时
     */
    private TextView mIDNumber;
    /**
     * 姓名，可编辑时
     */
    UserNameEditText mEDUserNname;
    /**
     * 身份证号，可编辑时
     */
    IDCardEditText mEDIdNumber;
    /**
     * 有卡的时候显示的布局
     */
    private LinearLayout mHasCardLayout;
    /**
     * 不含卡时候的布局
     */
    private LinearLayout mNoCardLayout;
    /**
     * 含卡的时候银行名称
     */
    private TextView mTv_bank_name;
    /**
     * 含卡的时候的卡号
     */
    private TextView mTv_card_number;
    /**
     * 含卡的时候银行图标
     */
    private TextView mHas_card_tv_bank_icon;
    /**
     * 不含卡的时候选择银行名称
     */
    private TextView mTv_select_bank;
    /**
     * 不含卡的时候选择银行图标
     */
    private TextView mTv_bank_icon;
    /**
     * 不含卡选择银行整个控件
     */
    private LinearLayout mly_select_bank;
    /**
     * 所支持的银行列表
     */
    protected JSONArray mBinJson;
    /**
     * 卡号
     */
    NumberEditText mCard_number_edittext;
    /**
     * 手机号
     */
    PhoneEditText mPhone_number_edittext;
    /**
     * 下一步按钮
     */
    private Button mNextButton;
    /**
     * 中间的横线
     */
    private View mDividingLine;
    /**
     * Kept from getIntent() in initData; it is only read there.
     */
    private Intent mIntent;

    //Model
    PayGateModel payGateModel;

    /**
     * Receiver taken from the "key_receiver" extra. It is forwarded to CertificationAgainPayAndCaptchaActivity so the
     * final result reaches the same caller.
     */
    ResultReceiver mCallback;

    //-----界面需要的字段-------
    private String userName;// 真实姓名
    /**
     * Display text for the read-only ID row built in notEditNameAndId, not a bank card number;
     * bankCardNo holds the card.
     */
    private String cardNo;// 身份证号
    //---需要上传的字段开始---
    String userNameUp;// 真实姓名,上传的时候放到此
    /**
     * ID number sent as the cardNo request parameter. In read-only mode it is copied from
     * payGateModel.cardNo; in editable mode the ID watcher sets it, and only from non-empty text,
     * so clearing the field keeps the previous value.
     */
    String cardNoUp;// 身份证号
    /**
     * Card number used by the has-card readiness checks. initData first copies payGateModel.cardNo
     * here, and initView replaces it with payGateModel.bankCardNo when mIsCardNum is "1".
     */
    String bankCardNo;// 银行卡
    /**
     * Bank name required by every readiness check. It comes from the model, from the has-card
     * TextView, or from the bank chooser result.
     */
    String bankName;// 银行名称
    /**
     * Bank code from the model or the chooser result. The request sends payGateModel.bankCode,
     * which onActivityResult keeps in step with this field.
     */
    private String bankCode;// 银行code
    //---需要上传的字段结束---

    Context mContext;

    /**
     * Value of the "key_is_cardnum" extra. "1" selects the fixed-card layout and the has-card
     * readiness rules; any other value selects the bank chooser layout.
     */
    String mIsCardNum;

    /**
     * Request code for CertificationChooseBankActivity. onActivityResult reads bank extras only
     * when this code arrives together with resultCode_selectBank.
     */
    private final int SELECT_BANK = 0x2726;

    /**
     * Result code that onActivityResult requires, together with SELECT_BANK, before it reads the
     * chosen bank's name, code and list.
     */
    public static final int resultCode_selectBank = 0x461;

    // 我们应该得到的银行列表，这个银行列表会传到选择银行卡界面
    ArrayList<BankModel> bankList;

    /**
     * If initData finds no model it calls finish(), but finish() does not end onCreate by itself.
     * That is why the null check must stay before initView, which reads payGateModel throughout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = CertificationFirstPayActivity.this;
        // The layout is looked up by name through ResourceHelper, like every view and string in
        // this class, instead of through R constants.
        setContentView(ResourceHelper.getLayoutId(this, "vp_certification_firstpay_activity"));
        // initData must run before initView: it fills payGateModel, mCallback and mIsCardNum,
        // which initView and all the watchers read.
        initData();
        if (payGateModel == null) {
            return;
        }
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Reads the three extras, then copies non-empty bank fields from the model into the local
        // fields. Empty fields are only logged and leave the local field null. A missing model is
        // reported to the receiver and the activity is closed.
        mIntent = getIntent();
        if (mIntent != null) {
            // The same "data" and "key_receiver" keys are reused when starting CertificationAgainPayAndCaptchaActivity.
            payGateModel = (PayGateModel) mIntent.getSerializableExtra("data");
            // Receiver that gets every final result code. It is also forwarded to the captcha
            // activity.
            mCallback = mIntent.getParcelableExtra("key_receiver");
            // Compared with "1" in initView, onResume and the watchers to choose the has-card or
            // no-card behaviour.
            mIsCardNum = mIntent.getStringExtra("key_is_cardnum");
        } else {
            Logger.log("ucfcert", LTAG + "--" + "intent is null!");
        }
        if (payGateModel != null) {
            // These first two checks only log; nothing is assigned in them.
            if (CertUtils.isEmptyString(payGateModel.realName)) {
                Logger.log("ucfcert", LTAG + "--" + "mPayGate.realName is null or empty!");
            }

            if (CertUtils.isEmptyString(payGateModel.cardNo)) {
                Logger.log("ucfcert", LTAG + "--" + "mPayGate.cardNo is null or empty!");
            }

            if (!CertUtils.isEmptyString(payGateModel.cardNo)) {
                // Seeds bankCardNo from the model's cardNo. In the has-card case initView
                // overwrites it with the model's bankCardNo.
                bankCardNo = payGateModel.cardNo;
            } else {
                Logger.log("ucfcert", LTAG + "--" + "mPayGate.cardNo is null or empty!");
            }

            if (!CertUtils.isEmptyString(payGateModel.bankName)) {
                bankName = payGateModel.bankName;
            } else {
                Logger.log("ucfcert", LTAG + "--" + "mPayGate.bankName is null or empty!");
            }

            if (!CertUtils.isEmptyString(payGateModel.bankCode)) {
                bankCode = payGateModel.bankCode;
            } else {
                Logger.log("ucfcert", LTAG + "--" + "mPayGate.bankCode is null or empty!");
            }

        } else {
            // Without a model nothing can be shown or sent, so the caller is told the pay was
            // given up and the screen closes.
            Logger.log("ucfcert", LTAG + "--" + "payGateModel is null!");
            // When no receiver was passed, the activity just finishes and the caller gets no
            // result.
            if (mCallback != null) {
                Bundle b = new Bundle();
                b.putString("respMsg", ResourceHelper.getString(CertificationFirstPayActivity.this, "vp_callback_user_giveup_pay"));
                // Result code -2, with the respMsg text taken from the
                // "vp_callback_user_giveup_pay" string resource.
                mCallback.send(-2, b);
            }

            // Leaves payGateModel null; onCreate checks for that and skips initView.
            finish();
        }
    }

    /**
     * 初始化View
     */
    private void initView() {

        // Finds all views by resource name. It then sets up the title bar, the name/ID mode, the
        // has-card or no-card layout, the watchers and the Next button, and finally disables the
        // button.
        mTitleView = (UcfTitleView) findViewById(ResourceHelper.getViewId(this, "title"));

        footerView = findViewById(ResourceHelper.getViewId(this, "vp_footer"));

        mNextButton = (Button) findViewById(ResourceHelper.getViewId(this, "next"));

        mCard_number_edittext = (NumberEditText) findViewById(ResourceHelper.getViewId(this, "card_number_edittext"));

        mPhone_number_edittext = (PhoneEditText) findViewById(ResourceHelper.getViewId(this, "phone_number_edittext"));

        mUserNname = (TextView) findViewById(ResourceHelper.getViewId(this, "user_name"));

        mIDNumber = (TextView) findViewById(ResourceHelper.getViewId(this, "user_id_number"));

        mEDUserNname = (UserNameEditText) findViewById(ResourceHelper.getViewId(this, "user_name_edittext"));

        mEDIdNumber = (IDCardEditText) findViewById(ResourceHelper.getViewId(this, "id_card_no_edittext"));

        mDividingLine = findViewById(ResourceHelper.getViewId(this, "dividing_line"));

        /** 当footerview可用时显示,否则隐藏 */
        if (Constants.IS_FOOTERVIEW_AVAILABLE.equals("1")) {
            // With "1" the footer is shown and with "2" it is hidden. Any other value leaves the
            // visibility set by the layout.
            footerView.setVisibility(View.VISIBLE);
        } else if (Constants.IS_FOOTERVIEW_AVAILABLE.equals("2")) {
            footerView.setVisibility(View.GONE);
        }


        // Only one of the two card layouts is made visible below. Neither is hidden here, so their
        // starting visibility comes from the layout.
        mHasCardLayout = (LinearLayout) findViewById(ResourceHelper.getViewId(this, "has_card_layout"));

        mNoCardLayout = (LinearLayout) findViewById(ResourceHelper.getViewId(this, "no_card_layout"));

        // 所支持的银行卡
        mBinJson = new BinJsonHolder().binJson;



        // The title's left button runs the same give-up confirmation as the system back key.
        mTitleView.setLeftButtonVisible(true);

        mTitleView.setTitle(ResourceHelper.getString(this, "vp_certificationpay_title"));

        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for confirmation before leaving instead of closing at once.
                giveupPay();
            }
        });

        // 姓名和身份证号是否可编辑
        if (!CertUtils.isEmptyString(payGateModel.isUcfGetName)) {
            // Only the exact value "1" makes name and ID editable. Any other value, or a missing
            // one, shows them read-only from the model.
            if ("1".equals(payGateModel.isUcfGetName)) {
                editNameAndId();

            } else {
                notEditNameAndId();
            }
        } else {
            // 未传可编辑字段，默认就为禁止编辑
            notEditNameAndId();
        }
        // Has-card mode shows the model's card as fixed text. The card-number field gets no
        // watcher in this mode, so bankCardNo never changes afterwards.
        if (mIsCardNum.equals("1")) {
            mHasCardLayout.setVisibility(View.VISIBLE);
            mHas_card_tv_bank_icon = (TextView) findViewById(ResourceHelper.getViewId(this, "has_card_tv_bank_icon"));
            mTv_bank_name = (TextView) findViewById(ResourceHelper.getViewId(this, "has_card_tv_bank_name"));
            // The fixed card number comes from payGateModel.bankCardNo, which overrides the value
            // initData took from cardNo.
            bankCardNo = payGateModel.bankCardNo;
            mTv_card_number = (TextView) findViewById(ResourceHelper.getViewId(this, "tv_card_number"));

            // 图标和文字之间的距离
            mTv_card_number.setCompoundDrawablePadding(38);

            if (!CertUtils.isEmptyString(bankCardNo) && bankCardNo.length() > 4) {
                // Masks all but the first and last four digits. Example: "6222021234567890" shows
                // as "6222" + vp_hide text + "7890". Cards of 4 or fewer characters leave the text
                // as the layout set it.
                mTv_card_number.setText(bankCardNo.substring(0, 4) + ResourceHelper.getString(this, "vp_hide") + bankCardNo.substring(bankCardNo.length() - 4));
            }

            // A result of 0 is treated as "no icon", and the icon view keeps its layout
            // background.
            int drawableid = CertUtils.getBankIconId(mContext, payGateModel.bankCode);
            Logger.log("ucfcert", LTAG + "drawableid:" + drawableid);
            if (drawableid != 0) {
                Drawable bankLogoDrawable = mContext.getResources()
                        .getDrawable(drawableid);

                Logger.log("ucfcert", LTAG + "bankLogoDrawable:" + bankLogoDrawable);
                mHas_card_tv_bank_icon.setBackgroundDrawable(bankLogoDrawable);
            }

            mTv_bank_name.setText(payGateModel.bankName);

            // bankName is read back from the view. TextView.setText(null) shows empty text, so a
            // missing model bankName becomes "" and the readiness checks then keep Next disabled.
            bankName = mTv_bank_name.getText().toString();
        } else {
            // No-card mode: the user picks a bank in CertificationChooseBankActivity and types the
            // card number.
            mNoCardLayout.setVisibility(View.VISIBLE);
            mly_select_bank = (LinearLayout) findViewById(ResourceHelper.getViewId(this, "ly_select_bank"));
            mTv_select_bank = (TextView) findViewById(ResourceHelper.getViewId(this, "tv_select_bank"));
            mTv_bank_icon = (TextView) findViewById(ResourceHelper.getViewId(this, "tv_bank_icon"));
            mly_select_bank.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The chooser gets the merchant id, plus the bank list from its previous
                    // result when there is one, so the list is passed back on the next visit.
                    Intent intent = new Intent(mContext, CertificationChooseBankActivity.class);
                    intent.putExtra("merchantId", payGateModel.merchantId);
                    if (bankList != null && bankList.size() > 0) {
                        intent.putParcelableArrayListExtra("bankList", bankList);
                    }
                    // The result is handled in onActivityResult under SELECT_BANK.
                    startActivityForResult(intent, SELECT_BANK);
                }
            });

            mCard_number_edittext.setCompoundDrawablePadding(32);
            // Re-evaluates Next on every card edit. The rule is a phone of at least 11 characters,
            // a card longer than 11, and a non-empty bank name. In editable mode it also needs a
            // name and an ID of at least 18 characters (length > 17).
            mCard_number_edittext.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    String cardNumber = mCard_number_edittext.getData().toString();
                    String phoneNumber = mPhone_number_edittext.getData().toString();
                    // The name and ID are read with spaces removed by getData(EditText).
                    String userNameAbsolute = getData(mEDUserNname);
                    String idCardNo = getData(mEDIdNumber);

                    if (!CertUtils.isEmptyString(payGateModel.isUcfGetName)) {
                        if ("1".equals(payGateModel.isUcfGetName)) {
                            // Example: phone "13800000000" (11), card of 16 digits, bank chosen,
                            // name set, and an 18-character ID enables Next. The same inputs with
                            // a 17-character ID disable it.
                            if (phoneNumber.length() > 0 && cardNumber.length() > 0
                                    && bankName != null && bankName.length() > 0 && phoneNumber.length() >= 11
                                    && cardNumber.length() > 11
                                    && !CertUtils.isEmptyString(userNameAbsolute)
                                    && !CertUtils.isEmptyString(idCardNo)
                                    && userNameAbsolute.length() > 0 && idCardNo.length() > 17) {
                                setNextBtnState(true);
                            } else {
                                setNextBtnState(false);
                            }

                        } else {
                            if (phoneNumber.length() > 0 && cardNumber.length() > 0
                                    && bankName != null && bankName.length() > 0 && phoneNumber.length() >= 11
                                    && cardNumber.length() > 11) {
                                setNextBtnState(true);
                            } else {
                                setNextBtnState(false);
                            }
                        }
                    } else {
                        if (phoneNumber.length() > 0 && cardNumber.length() > 0
                                && bankName != null && bankName.length() > 0 && phoneNumber.length() >= 11
                                && cardNumber.length() > 11) {
                            setNextBtnState(true);
                        } else {
                            setNextBtnState(false);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Copies the card number into the model, which the request sends as
                    // bankCardNo. Empty text is not copied, so clearing the field leaves the last
                    // non-empty number in the model.
                    String cardNumber = mCard_number_edittext.getData();
                    if (!CertUtils.isEmptyString(cardNumber)) {
                        payGateModel.bankCardNo = cardNumber;
                    }
                }
            });


        }
        // Same phone icon and padding in both card modes.
        mPhone_number_edittext.setLogoDrawable(ResourceHelper.getDrawableId(this, "vp_phone_icon"));
        // 图标和文字之间的距离
        mPhone_number_edittext.setCompoundDrawablePadding(45);


        // Phone watcher. It enforces a leading "1" and re-evaluates Next with the rules for the
        // current card mode and name/ID mode.
        mPhone_number_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String cardNumber = mCard_number_edittext.getData();
                String phoneNumber = mPhone_number_edittext.getData();
                String userNameAbsolute = getData(mEDUserNname);
                String idCardNo = getData(mEDIdNumber);
                // Any non-empty text whose first character is not "1" is wiped. For example,
                // typing "2" clears the field. setText("") fires this watcher again with empty
                // text, which skips this branch and runs the checks below, so Next ends up
                // disabled.
                if (!phoneNumber.startsWith("1") && !CertUtils.isEmptyString(s + "")) {
                    mPhone_number_edittext.setText("");
                    return;
                }
                if (!CertUtils.isEmptyString(payGateModel.isUcfGetName)) {
                    if ("1".equals(payGateModel.isUcfGetName)) {
                        if (mIsCardNum.equals("1")) {
                            // Has-card mode checks the fixed bankCardNo field instead of the card
                            // edit text. Phone length > 10 means at least 11 characters, and the
                            // ID must be at least 18.
                            if (phoneNumber.length() > 10
                                    && bankName != null
                                    && bankName.length() > 0
                                    && bankCardNo != null
                                    && bankCardNo.length() > 0
                                    && !CertUtils.isEmptyString(userNameAbsolute)
                                    && !CertUtils.isEmptyString(idCardNo)
                                    && userNameAbsolute.length() > 0
                                    && idCardNo.length() > 17) {
                                setNextBtnState(true);
                            } else {
                                setNextBtnState(false);
                            }
                        }
                        // 无卡号的情况
                        else {
                            // No-card mode only needs some typed card text here, while the card
                            // watcher asks for more than 11 characters. Which rule applies last
                            // depends on which field was edited last.
                            if (phoneNumber.length() > 10
                                    && cardNumber.length() > 0
                                    && bankName != null
                                    && bankName.length() > 0
                                    && !CertUtils.isEmptyString(userNameAbsolute)
                                    && !CertUtils.isEmptyString(idCardNo)
                                    && userNameAbsolute.length() > 0
                                    && idCardNo.length() > 17) {
                                setNextBtnState(true);
                            } else {
                                setNextBtnState(false);
                            }
                        }
                    } else {
                        if (mIsCardNum.equals("1")) {
                            // Read-only name/ID: only the phone, bank name and fixed card matter.
                            if (phoneNumber.length() > 10
                                    && bankName != null
                                    && bankName.length() > 0
                                    && bankCardNo != null
                                    && bankCardNo.length() > 0) {
                                setNextBtnState(true);
                            } else {
                                setNextBtnState(false);
                            }
                        }
                        // 无卡号的情况
                        else {
                            // Read-only name/ID without a fixed card: phone, typed card and chosen
                            // bank.
                            if (phoneNumber.length() > 10
                                    && cardNumber.length() > 0
                                    && bankName != null
                                    && bankName.length() > 0) {
                                setNextBtnState(true);
                            } else {
                                setNextBtnState(false);
                            }
                        }
                    }

                } else {
                    if (mIsCardNum.equals("1")) {
                        if (phoneNumber.length() > 10 && bankName != null
                                && bankName.length() > 0
                                && bankCardNo != null
                                && bankCardNo.length() > 0) {
                            setNextBtnState(true);
                        } else {
                            setNextBtnState(false);
                        }
                    }
                    // 无卡号的情况
                    else {
                        if (phoneNumber.length() > 10 && cardNumber.length() > 0
                                && bankName != null && bankName.length() > 0) {
                            setNextBtnState(true);
                        } else {
                            setNextBtnState(false);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the phone into payGateModel.reserveMobileNo, which the request sends.
                // Empty text is not copied, so the model keeps the last non-empty phone.
                String phone = mPhone_number_edittext.getData();
                if (!CertUtils.isEmptyString(phone)) {
                    payGateModel.reserveMobileNo = phone;
                }
            }
        });
        // 下一步
        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores the click unless getNextBtnClickable() reports the button as clickable.
                if (!getNextBtnClickable()) {
                    return;
                }
                String phoneNumber = mPhone_number_edittext.getData();
                // The watchers enable Next from 11 characters upward, but only exactly 11
                // characters starting with "1" are sent. A 12-character phone enables the button,
                // and the click then shows the invalid-phone toast.
                if (phoneNumber.length() == 11 && phoneNumber.startsWith("1")) {
                    StringBuffer sb = new StringBuffer();
                    // Builds the pre-certification URL with query parameters. Bank, phone and card
                    // come from payGateModel, while name and ID come from userNameUp and cardNoUp.
                    // Each value is appended as it is, and StringBuffer writes a null String as
                    // the text "null".
                    sb.append(Constants.getBaseUrl())
                            .append("/certpay/pay/standardPreCertificationPay");

                    // 商户号
                    sb.append("?merchantId=").append(payGateModel.merchantId);

                    // 银行卡号
                    sb.append("&bankCardNo=").append(payGateModel.bankCardNo);

                    // 银行名称
                    sb.append("&selectBankName=").append(payGateModel.bankName);

                    // 银行code
                    sb.append("&selectBankCode=").append(payGateModel.bankCode);

                    // 用户预留手机号
                    sb.append("&reserveMobileNo=").append(payGateModel.reserveMobileNo);

                    // 用户号
                    sb.append("&memberUserId=").append(payGateModel.memberUserId);

                    // 用户真实姓名
                    sb.append("&realName=").append(userNameUp);

                    // 用户身份证号
                    sb.append("&cardNo=").append(cardNoUp);

                    // 商户订单号
                    sb.append("&outOrderId=").append(payGateModel.outOrderId);

                    // 支付金额
                    sb.append("&amount=").append(payGateModel.amount);

                    // paymentId is always sent, as an empty value when the model has none.
                    if (!CertUtils.isEmptyString(payGateModel.paymentId)) {
                        sb.append("&paymentId=").append(payGateModel.paymentId);
                    } else {
                        sb.append("&paymentId=").append("");
                    }
                    // The response is parsed into a PayGateModel. Both callbacks close the
                    // progress dialog first.
                    post(sb.toString(), true, new HttpCallback() {

                        @Override
                        public <T> void onModel(T response) {
                            closeProgressDialog();
                            // A null response does nothing more, and the screen stays as it is.
                            PayGateModel preCertification = (PayGateModel) response;
                            if (preCertification != null) {
                                // 将返回的预留的手机号，姓名，身份证号保存下来
                                if (!CertUtils.isEmptyString(preCertification.reserveMobileNo)) {
                                    // Only non-empty values overwrite the model, so an empty reply
                                    // keeps the number the user typed.
                                    payGateModel.reserveMobileNo = preCertification.reserveMobileNo;
                                }
                                // Store what was uploaded in the model, because the same model
                                // object is passed on to CertificationAgainPayAndCaptchaActivity.
                                if (!CertUtils.isEmptyString(userNameUp)) {
                                    // userNameUp and cardNoUp go back into the model because the
                                    // captcha screen receives this same model object.
                                    payGateModel.realName = userNameUp;
                                }
                                if (!CertUtils.isEmptyString(cardNoUp)) {
                                    payGateModel.cardNo = cardNoUp;
                                }
                                // 0是短信验证
                                if ("0".equals(preCertification.channelWay)) {

                                    // channelWay "0" continues on the captcha screen with the same
                                    // model and receiver, marked with from = "0". This activity is
                                    // not finished here.
                                    Intent intent = new Intent(mContext, CertificationAgainPayAndCaptchaActivity.class);
                                    intent.putExtra("data", payGateModel);
                                    intent.putExtra("key_receiver", mCallback);
                                    intent.putExtra("from", "0");
                                    startActivity(intent);
                                }
                                // 1是银联用户验证
                                else if ("1".equals(preCertification.channelWay)) {
                                    // channelWay "1" hands the server's bankTn to
                                    // UPPayAssistEx.startPay. Its outcome returns to
                                    // onActivityResult as "pay_result" extras. Any other
                                    // channelWay value does nothing.
                                    UPPayAssistEx.startPay(CertificationFirstPayActivity.this, null, null, preCertification.bankTn, "00");
                                }
                            }

                        }

                        @Override
                        public void onFailure(BaseModel baseModel) {
                            // Failure only closes the dialog. The button stays enabled, so the
                            // user can try again.
                            closeProgressDialog();
                        }
                    }, PayGateModel.class);

                } else {
                    // Shown when the phone is not exactly 11 characters starting with "1".
                    UcfToast.makeText(mContext, ResourceHelper.getString(mContext, "vp_validate_valid_phone")).show();
                }
            }
        });

        // Next starts disabled. Watchers, onResume and the bank chooser result enable it.
        setNextBtnState(false);
    }

    @Override
    protected void onResume() {
        // Re-checks Next whenever the screen comes back, including after the bank chooser. On
        // Android onResume runs after onActivityResult, so this result replaces the one
        // onActivityResult just set. Name and ID are checked through userNameUp and cardNoUp (the
        // last non-empty values), not the current field text. The has-card branch does not check
        // bankCardNo.
        super.onResume();

        // 有银行卡号
        if (mIsCardNum.equals("1")) {
            if (!CertUtils.isEmptyString(payGateModel.isUcfGetName)) {
                if ("1".equals(payGateModel.isUcfGetName)) {
                    // Editable name/ID with a fixed card: phone of at least 11 characters, bank
                    // name, a name, and an ID of at least 18 characters.
                    if (mPhone_number_edittext.getData().toString().length() > 10
                            && bankName != null
                            && bankName.length() > 0
                            && userNameUp != null
                            && userNameUp.length() > 0
                            && cardNoUp != null
                            && cardNoUp.length() > 17) {
                        setNextBtnState(true);
                    } else {
                        setNextBtnState(false);
                    }
                } else {
                    // Read-only name/ID with a fixed card: only the phone and bank name are
                    // checked.
                    if (mPhone_number_edittext.getData().toString().length() > 10
                            && bankName != null
                            && bankName.length() > 0) {
                        setNextBtnState(true);
                    } else {
                        setNextBtnState(false);
                    }
                }
            } else {
                if (mPhone_number_edittext.getData().toString().length() > 10
                        && bankName != null
                        && bankName.length() > 0) {
                    setNextBtnState(true);
                } else {
                    setNextBtnState(false);
                }
            }

        }
        // 无卡号的情况
        else {

            if (!CertUtils.isEmptyString(payGateModel.isUcfGetName)) {
                if ("1".equals(payGateModel.isUcfGetName)) {
                    // No fixed card and editable name/ID: the typed card must also be non-empty.
                    if (mPhone_number_edittext.getData().toString().length() > 10
                            && mCard_number_edittext.getData().toString().length() > 0
                            && bankName != null
                            && bankName.length() > 0
                            && userNameUp != null
                            && userNameUp.length() > 0
                            && cardNoUp != null
                            && cardNoUp.length() > 17) {
                        setNextBtnState(true);
                    } else {
                        setNextBtnState(false);
                    }
                } else {
                    if (mPhone_number_edittext.getData().toString().length() > 10
                            && mCard_number_edittext.getData().toString().length() > 0
                            && bankName != null && bankName.length() > 0) {
                        setNextBtnState(true);
                    } else {
                        setNextBtnState(false);
                    }
                }
            } else {
                if (mPhone_number_edittext.getData().toString().length() > 10
                        && mCard_number_edittext.getData().toString().length() > 0
                        && bankName != null && bankName.length() > 0) {
                    setNextBtnState(true);
                } else {
                    setNextBtnState(false);
                }
            }
        }
    }

    /**
     * Returns quietly while the button has not been found. Enabled and clickable are always set
     * together, so a disabled button also ignores clicks.
     */
    final void setNextBtnState(boolean isSetEnabled) {
        if (mNextButton == null) {
            return;
        }

        mNextButton.setEnabled(isSetEnabled);
        mNextButton.setClickable(isSetEnabled);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called. The activity only closes when the give-up dialog is
        // confirmed.
        giveupPay();
    }

    /**
     * Handles two kinds of results. Bank chooser results update the bank fields. Payment results
     * carry "pay_result" and are reported to the receiver.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        // 选择银行返回
        if (requestCode == SELECT_BANK && resultCode == resultCode_selectBank) {

            // Name and code change only when the extras are non-empty, so an empty result keeps
            // the earlier choice.
            if (intent != null) {
                if (!CertUtils.isEmptyString(intent.getStringExtra("bankName"))) {
                    bankName = intent.getStringExtra("bankName");
                }
                if (!CertUtils.isEmptyString(intent.getStringExtra("bankCode"))) {
                    bankCode = intent.getStringExtra("bankCode");
                }
                // Replaced even when the extra is missing, in which case the next chooser launch
                // sends no list.
                bankList = intent.getParcelableArrayListExtra("bankList");
                if (!CertUtils.isEmptyString(bankName)) {
                    // The chosen name replaces the placeholder text and is shown in the "vp_black"
                    // colour.
                    mTv_select_bank.setText(bankName);
                    mTv_select_bank.setTextColor(getResources().
                            getColor(ResourceHelper.getColorId(this, "vp_black")));
                    // Keeps the request's selectBankName in step with the choice.
                    payGateModel.bankName = bankName;
                }
                if (!CertUtils.isEmptyString(bankCode)) {
                    // Keeps the request's selectBankCode in step. The icon is set only for a
                    // non-zero drawable id.
                    payGateModel.bankCode = bankCode;
                    int drawableid = CertUtils.getBankIconId(mContext, bankCode);
                    Logger.log("ucfcert", LTAG + "drawableid:" + drawableid);
                    if (drawableid != 0) {
                        Drawable bankLogoDrawable = mContext.getResources()
                                .getDrawable(drawableid);
                        Logger.log("ucfcert", LTAG + "bankLogoDrawable:" + bankLogoDrawable);
                        mTv_bank_icon.setBackgroundDrawable(bankLogoDrawable);
                    }
                }

                // Checks only phone, card and bank, without name or ID. onResume then runs with
                // the full rules and sets the final state.
                if (mPhone_number_edittext.getData().toString().length() > 10
                        && mCard_number_edittext.getData().toString().length() > 0
                        && bankName != null && bankName.length() > 0) {
                    setNextBtnState(true);
                } else {
                    setNextBtnState(false);
                }

            }
        }
        // A null intent returns early, which also skips super.onActivityResult.
        if (intent == null) {
            return;
        }
        // Chooser results also reach this point. Without a "pay_result" extra nothing else happens
        // here.
        String result = intent.getExtras().getString("pay_result");
        if (!CertUtils.isEmptyString(intent.getExtras().getString("pay_result"))) {
            // The match is case-insensitive. "success" goes to a server-side check. Any value
            // other than success, fail or cancel is ignored.
            if (result.equalsIgnoreCase("success")) {
                // 结果result_data为成功时，去商户后台查询一下
                if (intent.hasExtra("result_data")) {
                    String resultJsonStr = intent.getExtras()
                            .getString("result_data");

                    StringBuffer sb = new StringBuffer();
                    sb.append(Constants.getBaseUrl()).append("/certpay/order/standardOrderQueryTn").append("?");
                    // The raw result_data string is sent to the order-query endpoint as the
                    // jsonData parameter, as it is.
                    sb.append("jsonData=").append(resultJsonStr);
                    postWithoutLoading(sb.toString(),
                            true, new HttpCallback() {

                        @Override
                        public <T> void onModel(T response) {
                            // A null reply or an empty status reports nothing, and the screen
                            // stays open.
                            BaseModel baseModel = (BaseModel) response;
                            if (baseModel != null && !CertUtils.isEmptyString(baseModel.getStatus())) {
                                // Status "00" sends code 0 with respMsg "成功". Status "01" and
                                // every other non-empty status send -4 with "充值失败". The activity
                                // then finishes.
                                if ("00".equals(baseModel.getStatus())) {
                                    Bundle b = new Bundle();
                                    b.putString("respMsg", "成功");
                                    mCallback.send(0, b);
                                    finish();
                                } else if ("01".equals(baseModel.getStatus())) {
                                    Logger.log("ucfcert", "mCallback is not null");
                                    Bundle b = new Bundle();
                                    b.putString("respMsg", "充值失败");
                                    mCallback.send(-4, b);
                                    finish();
                                } else {
                                    Logger.log("ucfcert", "mCallback is not null");
                                    Bundle b = new Bundle();
                                    b.putString("respMsg", "充值失败");
                                    mCallback.send(-4, b);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(BaseModel baseModel) {
                            // A failed query is reported like a failed payment: code -4 with
                            // "充值失败", then finish.
                            Logger.log("ucfcert", "mCallback is not null");
                            Bundle b = new Bundle();
                            b.putString("respMsg", "充值失败");
                            mCallback.send(-4, b);
                            finish();
                        }
                    }, BaseModel.class);
                }

            } else if (result.equalsIgnoreCase("fail")) {
                // "fail" sends code -4 with "认证结果失败", then finishes.
                Logger.log("ucfcert", "mCallback is not null");
                Bundle b = new Bundle();
                b.putString("respMsg", "认证结果失败");
                mCallback.send(-4, b);
                finish();
            } else if (result.equalsIgnoreCase("cancel")) {
                // "cancel" sends code -1 with "用户退出", then finishes.
                Logger.log("ucfcert", "mCallback is not null");
                Bundle b = new Bundle();
                b.putString("respMsg", "用户退出");
                mCallback.send(-1, b);
                finish();
            }
        }
        // Runs for every result that has an intent, including the chooser result handled above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 放弃支付弹窗
     */
    final void giveupPay() {
        // Shows the "vp_cancel_withdrawal" confirmation. The first listener reports the give-up
        // through CertUtils.notifyUserGiveUp with the receiver, then closes the screen. The second
        // listener does nothing here.
        CertUtils.showConfirmDialog(mContext, ResourceHelper.getString(mContext, "vp_cancel_withdrawal"), null, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The receiver must be reported to before finish(), so the caller hears the
                // give-up.
                CertUtils.notifyUserGiveUp(mCallback, mContext);
                finish();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    // 姓名和身份证可编辑
    private void editNameAndId() {
        // Shows the editable name and ID fields and the divider between them, and hides the
        // read-only rows.
        mEDIdNumber.setVisibility(View.VISIBLE);
        mEDUserNname.setVisibility(View.VISIBLE);
        mUserNname.setVisibility(View.GONE);
        mIDNumber.setVisibility(View.GONE);
        mDividingLine.setVisibility(View.VISIBLE);

        // 姓名
        mEDUserNname.setVisibility(View.VISIBLE);
        // 图标和文字之间的距离
        mEDUserNname.setCompoundDrawablePadding(30);
        // Icon and 30px padding for the name field.
        mEDUserNname.setLogoDrawable(ResourceHelper.getDrawableId(this, "vp_name_icon"));

        // Name watcher. It applies the same editable-mode rules as the phone watcher: phone of at
        // least 11, bank name, card (the fixed bankCardNo or typed text), a name, and an ID of at
        // least 18 characters.
        mEDUserNname.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String userNameAbsolute = getData(mEDUserNname);
                String idCardNo = getData(mEDIdNumber);
                String cardNumber = mCard_number_edittext.getData();
                String phoneNumber = mPhone_number_edittext.getData();
                if (mIsCardNum.equals("1")) {
                    if (phoneNumber.length() > 10
                            && bankName != null
                            && bankName.length() > 0
                            && bankCardNo != null
                            && bankCardNo.length() > 0
                            && !CertUtils.isEmptyString(userNameAbsolute)
                            && !CertUtils.isEmptyString(idCardNo)
                            && userNameAbsolute.length() > 0
                            && idCardNo.length() > 17) {
                        setNextBtnState(true);
                    } else {
                        setNextBtnState(false);
                    }
                } else {
                    if (phoneNumber.length() > 10
                            && cardNumber.length() > 0
                            && bankName != null
                            && bankName.length() > 0
                            && !CertUtils.isEmptyString(userNameAbsolute)
                            && !CertUtils.isEmptyString(idCardNo)
                            && userNameAbsolute.length() > 0
                            && idCardNo.length() > 17) {
                        setNextBtnState(true);
                    } else {
                        setNextBtnState(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is read with getText(), so inner spaces are kept in userNameUp. The
                // readiness checks strip them.
                String name = mEDUserNname.getText().toString();
                if (!CertUtils.isEmptyString(name)) {
                    // Set only from non-empty text, so deleting the whole name keeps the previous
                    // value for onResume and the request.
                    userNameUp = name;
                }
            }
        });

        // 身份证号
        mEDIdNumber.setVisibility(View.VISIBLE);
        // 图标和文字之间的距离
        mEDIdNumber.setCompoundDrawablePadding(30);
        // Icon and 30px padding for the ID field.
        mEDIdNumber.setLogoDrawable(ResourceHelper.getDrawableId(this, "vp_id_number_icon"));
        // ID watcher. It uses the same readiness rules as the name watcher.
        mEDIdNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String userNameAbsolute = getData(mEDUserNname);
                String idCardNo = getData(mEDIdNumber);
                String cardNumber = mCard_number_edittext.getData();
                String phoneNumber = mPhone_number_edittext.getData();
                if (mIsCardNum.equals("1")) {
                    if (phoneNumber.length() > 10
                            && bankName != null
                            && bankName.length() > 0
                            && bankCardNo != null
                            && bankCardNo.length() > 0
                            && !CertUtils.isEmptyString(userNameAbsolute)
                            && !CertUtils.isEmptyString(idCardNo)
                            && userNameAbsolute.length() > 0
                            && idCardNo.length() > 17) {
                        setNextBtnState(true);
                    } else {
                        setNextBtnState(false);
                    }
                } else {
                    if (phoneNumber.length() > 10
                            && cardNumber.length() > 0
                            && bankName != null
                            && bankName.length() > 0
                            && !CertUtils.isEmptyString(userNameAbsolute)
                            && !CertUtils.isEmptyString(idCardNo)
                            && userNameAbsolute.length() > 0
                            && idCardNo.length() > 17) {
                        setNextBtnState(true);
                    } else {
                        setNextBtnState(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Set only from non-empty text. The cardNoUp value is sent as the cardNo
                // parameter.
                String cardNo = mEDIdNumber.getData();
                if (!CertUtils.isEmptyString(cardNo)) {
                    cardNoUp = cardNo;
                }
            }
        });

    }

    // 姓名和身份证不可编辑
    private void notEditNameAndId() {
        // 禁止编辑姓名和身份证号的情况，我们需要把可编辑的姓名和身份证号给隐藏
        mEDIdNumber.setVisibility(View.GONE);
        // Read-only mode: hides the edit fields and the divider, and shows the model's values as
        // text.
        mEDUserNname.setVisibility(View.GONE);

        mUserNname.setVisibility(View.VISIBLE);
        mIDNumber.setVisibility(View.VISIBLE);
        mDividingLine.setVisibility(View.GONE);

        // The "vp_card_user_name" string is used as a format template, and the real name fills its
        // placeholder.
        userName = ResourceHelper.getString(this, "vp_card_user_name");
        // 上一个界面的真实姓名不是空
        if (!CertUtils.isEmptyString(payGateModel.realName)) {
            // The model's real name becomes the uploaded name.
            userNameUp = payGateModel.realName;
            userName = String.format(userName, payGateModel.realName);
            mUserNname.setText(userName);
        } else {
            // With no real name only the template's first four characters are shown, so the
            // resource must be at least four characters long.
            mUserNname.setText(userName.subSequence(0, 4));
        }

        // Same template approach for the ID row, using "vp_id_card_number".
        cardNo = ResourceHelper.getString(this, "vp_id_card_number");
        // 上一个界面的身份证号不是空
        if (!CertUtils.isEmptyString(payGateModel.cardNo)) {
            String idcardnum = payGateModel.cardNo;
            // The unmasked ID is uploaded. Only the displayed copy is masked.
            cardNoUp = payGateModel.cardNo;
            if (idcardnum.length() > 10) {
                // IDs longer than 10 characters keep their first 3 and last 2 characters, and the
                // middle becomes 13 asterisks. Example: "110101199001011234" shows as
                // "110*************34". String.replace swaps every occurrence of that middle text.
                idcardnum = idcardnum.replace(
                        idcardnum.subSequence(3, idcardnum.length() - 2),
                        "*************");
            }
            cardNo = String.format(cardNo, idcardnum);
            mIDNumber.setText(cardNo);
        } else {
            // With no ID only the template's first four characters are shown.
            mIDNumber.setText(cardNo.subSequence(0, 4));
        }
    }

    /**
     * Returns the field text with every space removed, for example "6222 0212" becomes "62220212".
     * The name and ID checks use this, so spaces alone do not count as input.
     */
    public String getData(EditText edt) {
        String string = edt.getText().toString();
        String result = string.replaceAll(" ", "");
        return result;
    }

    private boolean verify(String result) {

        final boolean[] isSuccess = {false};
        StringBuffer sb = new StringBuffer();
        sb.append(Constants.getBaseUrl()).append("/certpay/order/standardOrderQueryTn").append("?");
        sb.append("jsonData=").append(result);
        postWithoutLoading(sb.toString(),
                true, new HttpCallback() {

            @Override
            public <T> void onModel(T response) {
                BaseModel baseModel = (BaseModel) response;
                if (baseModel != null && !CertUtils.isEmptyString(baseModel.getStatus())) {
                    if ("00".equals(baseModel.getStatus())) {
                        isSuccess[0] = true;
                    } else if ("01".equals(baseModel.getStatus())) {
                        isSuccess[0] = false;
                    } else {
                        isSuccess[0] = false;
                    }
                }
            }

            @Override
            public void onFailure(BaseModel baseModel) {

            }
        }, BaseModel.class);
        return isSuccess[0];
    }
}

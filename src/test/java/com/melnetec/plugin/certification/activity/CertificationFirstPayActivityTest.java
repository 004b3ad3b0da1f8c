/*
 * Exercises the first-payment form in both of its layouts. With key_is_cardnum "1", the host gave
 * the card and only the phone is entered. With "0", the user picks a bank in
 * CertificationChooseBankActivity and types a card number. The order built by order and cardOrder
 * is shared with the other screen tests. Depending on the bank, the form either requests an SMS
 * code and opens the code screen, or starts a UnionPay transaction whose answer is checked against
 * the gateway before a code goes to the host. Further cases cover input rules, giving up, and a
 * start without data.
 */
package com.melnetec.plugin.certification.activity;

import static com.melnetec.plugin.certification.PluginTestSupport.await;
import static com.melnetec.plugin.certification.PluginTestSupport.awaitDialog;
import static com.melnetec.plugin.certification.PluginTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetec.plugin.certification.PluginTestSupport;
import com.melnetec.plugin.certification.Results;
import com.melnetec.plugin.certification.model.BankModel;
import com.melnetec.plugin.certification.model.PayGateModel;
import com.melnetec.plugin.certification.utils.ResourceHelper;
import com.melnetec.plugin.certification.views.UcfDialog;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.PaymentGateway;

@RunWith(RobolectricTestRunner.class)
public class CertificationFirstPayActivityTest {

    private PaymentGateway gateway;
    private final Results results = new Results();

    @Before
    public void setUp() throws Exception {
        gateway = PluginTestSupport.startGateway();
    }

    @After
    public void tearDown() {
        gateway.close();
    }

    /**
     * Package-private so the other screen tests build the same order. Every order uses merchant
     * M1, which the gateway's setOutcome calls match.
     */
    static PayGateModel order(String outOrderId) {
        PayGateModel model = new PayGateModel();
        model.merchantId = "M1";
        model.memberUserId = "U1";
        model.outOrderId = outOrderId;
        // The amount is in hundredths: "123456" is shown as 1,234.56.
        model.amount = "123456";
        model.realName = "张三";
        // cardNo holds the identity number shown as 身份证. The bank card goes in bankCardNo.
        model.cardNo = "110101199003071234";
        return model;
    }

    /** An order whose host gives the card. */
    static PayGateModel cardOrder(String outOrderId) {
        PayGateModel model = order(outOrderId);
        model.bankCardNo = "6222021234567890";
        model.bankName = "中国工商银行";
        // bankCode selects the icon: the code "icbc" is shown with drawable "vp_icbc".
        model.bankCode = "icbc";
        return model;
    }

    /**
     * The same receiver is passed to every screen started here, so all reports land in results.
     */
    private CertificationFirstPayActivity start(PayGateModel model, String isCardNum) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertificationFirstPayActivity.class);
        intent.putExtra("data", model);
        intent.putExtra("key_receiver", results);
        intent.putExtra("key_is_cardnum", isCardNum);
        return Robolectric.buildActivity(CertificationFirstPayActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static Button next(Activity activity) {
        return view(activity, "next");
    }

    private static int drawableId(Activity activity, String name) {
        return ResourceHelper.getDrawableId(activity, name);
    }

    /**
     * Reads the resource id a bitmap background was decoded from. A background that is not a
     * BitmapDrawable would throw ClassCastException.
     */
    private static int shownDrawable(View view) {
        return shadowOf(((BitmapDrawable) view.getBackground()).getBitmap()).getCreatedFromResId();
    }

    /** Picks a bank in the chooser the form opens, and brings the answer back to the form. */
    private void pickBank(CertificationFirstPayActivity form, int row) throws Exception {
        view(form, "ly_select_bank").performClick();
        // getNextStartedActivityForResult removes the started Intent from the queue, so each pick
        // consumes exactly one open.
        Intent open = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("M1", open.getStringExtra("merchantId"));
        CertificationChooseBankActivity chooser = Robolectric.buildActivity(CertificationChooseBankActivity.class, open).setup().get();
        ListView list = view(chooser, "listview");
        // The chooser loads its banks from the gateway asynchronously. The gateway lists three, so
        // the test waits for all three rows.
        await(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(row);
        assertTrue(chooser.isFinishing());
        assertEquals(CertificationFirstPayActivity.resultCode_selectBank, shadowOf(chooser).getResultCode());
        // Hands the chooser's result code and Intent back to the form as onActivityResult would,
        // since Robolectric does not deliver them between separately built activities.
        shadowOf(form).receiveResult(open, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void firstPaymentBySmsOpensTheCodeScreen() throws Exception {
        PayGateModel model = cardOrder("O-SMS");
        CertificationFirstPayActivity form = start(model, "1");

        assertEquals("认证支付", text(form, "title_text"));
        assertEquals("持卡人：张三", text(form, "user_name"));
        // The 18-character identity number keeps its first 3 and last 2 characters around 13
        // asterisks.
        assertEquals("身份证：110*************34", text(form, "user_id_number"));
        // The 16-digit card keeps its first 4 and last 4 digits around 8 asterisks.
        assertEquals("6222********7890", text(form, "tv_card_number"));
        assertEquals("中国工商银行", text(form, "has_card_tv_bank_name"));
        assertEquals(drawableId(form, "vp_icbc"), shownDrawable(view(form, "has_card_tv_bank_icon")));
        assertEquals(View.GONE, view(form, "no_card_layout").getVisibility());
        // Next stays disabled until a phone number is entered.
        assertFalse(next(form).isEnabled());

        ((EditText) view(form, "phone_number_edittext")).setText("13812345678");
        // The field reformats the digits into 3-4-4 groups as they are typed.
        assertEquals("138 1234 5678", text(form, "phone_number_edittext"));
        assertTrue(next(form).isEnabled());
        next(form).performClick();

        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent captcha = shadowOf(form).getNextStartedActivity();
        assertEquals(CertificationAgainPayAndCaptchaActivity.class.getName(), captcha.getComponent().getClassName());
        PayGateModel sent = (PayGateModel) captcha.getSerializableExtra("data");
        // The model passed on carries the phone without the display spaces.
        assertEquals("13812345678", sent.reserveMobileNo);
        assertEquals("张三", sent.realName);
        assertEquals("110101199003071234", sent.cardNo);
        assertEquals("6222021234567890", sent.bankCardNo);
        assertTrue(captcha.getParcelableExtra("key_receiver") instanceof Results);
        // The code screen opens only after the gateway has issued a six-digit SMS code for the
        // phone.
        assertEquals(6, gateway.smsCode("13812345678").length());
    }

    @Test
    public void bankChooserListsTheGatewaysBanksAndReturnsThePick() throws Exception {
        CertificationFirstPayActivity form = start(order("O-BANK"), "0");
        assertEquals(View.VISIBLE, view(form, "no_card_layout").getVisibility());
        // Row 1 of the gateway's three banks is the one shown as 中国建设银行 with icon vp_ccb.
        pickBank(form, 1);

        TextView bank = view(form, "tv_select_bank");
        assertEquals("中国建设银行", bank.getText().toString());
        // The picked name is drawn in vp_black.
        assertEquals(form.getResources().getColor(ResourceHelper.getColorId(form, "vp_black")), bank.getCurrentTextColor());
        assertEquals(drawableId(form, "vp_ccb"), shownDrawable(view(form, "tv_bank_icon")));

        // The next open reuses the list: it shows without the gateway, and Back returns only it.
        gateway.close();
        view(form, "ly_select_bank").performClick();
        Intent open = shadowOf(form).getNextStartedActivityForResult().intent;
        ArrayList<BankModel> passed = open.getParcelableArrayListExtra("bankList");
        assertEquals(3, passed.size());
        CertificationChooseBankActivity chooser = Robolectric.buildActivity(CertificationChooseBankActivity.class, open).setup().get();
        ListView list = view(chooser, "listview");
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("中国邮政储蓄银行", ((TextView) row.findViewById(ResourceHelper.getViewId(chooser, "tv_bank"))).getText().toString());
        assertEquals(drawableId(chooser, "vp_psbc"), shownDrawable(row.findViewById(ResourceHelper.getViewId(chooser, "im_bank_icon"))));
        // Back picks nothing: the result has no bankName but still carries the full list, so the
        // form keeps it.
        chooser.onBackPressed();
        assertNull(shadowOf(chooser).getResultIntent().getStringExtra("bankName"));
        assertEquals(3, shadowOf(chooser).getResultIntent().getParcelableArrayListExtra("bankList").size());

        // With no list and no gateway, the failure is shown and no progress dialog is left open.
        open.removeExtra("bankList");
        Robolectric.buildActivity(CertificationChooseBankActivity.class, open).setup();
        await(() -> ShadowDialog.getLatestDialog() instanceof UcfDialog);
        view(ShadowDialog.getLatestDialog(), "confirm").performClick();
        // Every dialog shown during the test must be closed by now, including any progress dialog
        // from the failed request.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    /** No-card form paying by UnionPay (psbc); returns the transaction the stand-in started. */
    private Intent payByUnionPay(CertificationFirstPayActivity form) throws Exception {
        // Row 2 is the psbc bank, which pays through UnionPay instead of an SMS code.
        pickBank(form, 2);
        ((EditText) view(form, "card_number_edittext")).setText("6217000011112222333");
        ((EditText) view(form, "phone_number_edittext")).setText("13900001111");
        next(form).performClick();
        // The UnionPay transaction is started for a result, so the test waits on the for-result
        // queue.
        await(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        return shadowOf(form).getNextStartedActivityForResult().intent;
    }

    @Test
    public void unionPayAnswersReachTheHost() throws Exception {
        String[][] cases = {
                // pay_result, order outcome at the gateway, code the host gets
                {"success", "00", "0"},
                {"success", "01", "-4"},
                {"fail", "01", "-4"},
                {"cancel", "01", "-1"}};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            // Each case uses its own order id, so outcomes set for one case cannot affect another.
            // Results are shared, so codes accumulate, one per case.
            CertificationFirstPayActivity form = start(order("O-UP" + i), "0");
            Intent pay = payByUnionPay(form);
            assertEquals(UPPayAssistEx.ACTION_PAY, pay.getAction());
            String tn = pay.getStringExtra("tn");
            // The transaction number passed to UnionPay is 21 characters long.
            assertEquals(21, tn.length());
            gateway.setOutcome("M1", "O-UP" + i, c[1]);

            // The answer has the shape UnionPay returns: pay_result plus result_data JSON that
            // repeats the tn.
            Intent answer = new Intent().putExtra("pay_result", c[0]).putExtra("result_data", "{\"tn\":\"" + tn + "\"}");
            // The latest dialog is remembered so that awaitDialog waits for a newer one rather
            // than accepting one left from an earlier step.
            Dialog before = ShadowDialog.getLatestDialog();
            shadowOf(form).receiveResult(pay, Activity.RESULT_OK, answer);
            // Only a "success" answer for an order the gateway still holds as unpaid ("01") shows
            // the unpaid dialog before reporting. For example, the row {"success","01","-4"} shows
            // 订单未支付, and confirming it sends -4. The "fail" and "cancel" answers report directly.
            if (c[1].equals("01") && c[0].equals("success")) {
                Dialog dialog = awaitDialog(before);
                assertEquals("订单未支付", PluginTestSupport.view(dialog, "content_text").getText().toString());
                PluginTestSupport.view(dialog, "confirm").performClick();
            }
            await(form::isFinishing);
            // In the table, cancel gives -1, fail or unpaid gives -4, and a paid order gives 0.
            assertEquals(Integer.valueOf(c[2]), results.codes.get(results.codes.size() - 1));
        }
        assertEquals(4, results.codes.size());
    }

    @Test
    public void nextFollowsThePhoneAndNameRules() throws Exception {
        PayGateModel model = cardOrder("O-RULES");
        // With isUcfGetName set to "1", the name becomes an editable field in place of the fixed
        // label, and an identity number must be typed too.
        model.isUcfGetName = "1";
        CertificationFirstPayActivity form = start(model, "1");
        EditText phone = view(form, "phone_number_edittext");
        EditText name = view(form, "user_name_edittext");
        EditText id = view(form, "id_card_no_edittext");
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.GONE, view(form, "user_name").getVisibility());

        phone.setText("23812345678");
        // A number that does not start with 1 is rejected and the field is left empty.
        assertEquals("", phone.getText().toString());

        phone.setText("13812345678");
        assertFalse(next(form).isEnabled());
        name.setText("李四");
        // A 17-character identity number keeps Next disabled. The 18-character form ending in X
        // enables it.
        id.setText("11010119900307123");
        assertFalse(next(form).isEnabled());
        id.setText("11010119900307123X");
        assertTrue(next(form).isEnabled());

        // A 12-digit phone still enables Next. Its length is only checked on click, which shows
        // the toast.
        phone.setText("138123456789");
        assertTrue(next(form).isEnabled());
        next(form).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Waiting and then idling gives any asynchronous work the chance to show up, so the null
        // checks prove that no screen opened and no SMS code was requested.
        Thread.sleep(100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(gateway.smsCode("13812345678"));
    }

    @Test
    public void giveUpAsksFirstThenClosesEveryScreen() throws Exception {
        PayGateModel model = cardOrder("O-GIVEUP");
        CertificationFirstPayActivity form = start(model, "1");
        // A second plug-in screen is open to check that giving up closes it as well.
        CertificationPayResultActivity other = Robolectric.buildActivity(CertificationPayResultActivity.class,
                new Intent().putExtra("data", model).putExtra("from", "03")).setup().get();

        view(form, "arrow").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要放弃本次支付吗？", PluginTestSupport.view(dialog, "content_text").getText().toString());
        PluginTestSupport.view(dialog, "cancel").performClick();
        assertFalse(dialog.isShowing());
        assertFalse(form.isFinishing());
        assertTrue(results.codes.isEmpty());

        form.onBackPressed();
        PluginTestSupport.view(ShadowDialog.getLatestDialog(), "confirm").performClick();
        // Confirming sends RESULT_OK (-1) with the give-up message, then closes both screens.
        assertEquals(Integer.valueOf(Activity.RESULT_OK), results.codes.get(0));
        assertEquals("用户放弃支付", results.messages.get(0));
        assertTrue(form.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void withoutDataTheHostGetsMinus2() {
        Intent intent = new Intent().putExtra("key_receiver", results);
        // Only create() is run because the form reports -2 and finishes while it is being created,
        // when the data extra is missing.
        CertificationFirstPayActivity form = Robolectric.buildActivity(CertificationFirstPayActivity.class, intent).create().get();
        assertEquals(Integer.valueOf(-2), results.codes.get(0));
        assertTrue(form.isFinishing());
    }
}

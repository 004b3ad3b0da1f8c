/*
 * Drives the SMS-code payment screen, reached in one of two ways: through the first-payment form
 * (firstPayToCodeScreen) or started directly by a host paying again with a bound card (payAgain).
 * Each test gets a fresh gateway from setUp, and tearDown closes it. The test sets an order's
 * outcome with setOutcome before the code is checked, and reads the code the gateway issued for
 * PHONE with smsCode. Both screens report into the same Results instance, so assertions read what
 * the host would receive. The cases are success, wrong and expired codes, the resend countdown,
 * and confirming before giving up.
 */
package com.melnetec.plugin.certification.activity;

import static com.melnetec.plugin.certification.PluginTestSupport.await;
import static com.melnetec.plugin.certification.PluginTestSupport.awaitDialog;
import static com.melnetec.plugin.certification.PluginTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetec.plugin.certification.PluginTestSupport;
import com.melnetec.plugin.certification.Results;
import com.melnetec.plugin.certification.model.PayGateModel;
import com.melnetec.plugin.certification.views.GridPasswordView;
import com.melnetec.plugin.certification.views.PaySuccessDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.PaymentGateway;

@RunWith(RobolectricTestRunner.class)
public class CertificationAgainPayAndCaptchaActivityTest {

    /**
     * The phone is used both to fill the form and to look up the SMS code the gateway issued for
     * it.
     */
    private static final String PHONE = "13812345678";
    private PaymentGateway gateway;
    /**
     * JUnit builds a new test instance for each test, so the recorded codes start empty every
     * time.
     */
    private final Results results = new Results();

    @Before
    public void setUp() throws Exception {
        gateway = PluginTestSupport.startGateway();
    }

    @After
    public void tearDown() {
        gateway.close();
    }

    /** The first payment form, filled and sent; returns the code screen it opened. */
    private Activity[] firstPayToCodeScreen(String outOrderId) throws Exception {
        // With key_is_cardnum set to "1", the form shows the layout for a card the host already
        // gave, so only the phone needs typing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertificationFirstPayActivity.class)
                .putExtra("data", CertificationFirstPayActivityTest.cardOrder(outOrderId)).putExtra("key_receiver", results).putExtra("key_is_cardnum", "1");
        CertificationFirstPayActivity form = Robolectric.buildActivity(CertificationFirstPayActivity.class, intent).setup().get();
        ((EditText) view(form, "phone_number_edittext")).setText(PHONE);
        view(form, "next").performClick();
        // The form sends its request asynchronously, so the test polls until the form has started
        // the next screen.
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        // The code screen is built from the exact Intent the form started, so it receives the same
        // model and the same receiver.
        Activity codeScreen = Robolectric.buildActivity(CertificationAgainPayAndCaptchaActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        // The form is returned as well, so a test can check that it finishes along with the code
        // screen.
        return new Activity[]{form, codeScreen};
    }

    /** A host starts the code screen directly to pay again with a bound card. */
    private Activity payAgain(String outOrderId) {
        PayGateModel model = CertificationFirstPayActivityTest.cardOrder(outOrderId);
        // A direct start skips the form where the phone is typed, so the model must already carry
        // the reserved number.
        model.reserveMobileNo = PHONE;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertificationAgainPayAndCaptchaActivity.class)
                .putExtra("data", model).putExtra("key_receiver", results);
        return Robolectric.buildActivity(CertificationAgainPayAndCaptchaActivity.class, intent).setup().get();
    }

    /** Types the code on the screen's own keypad. */
    private static void type(Activity screen, String code) {
        // Each digit maps to a keypad button whose id is "vp_keyboard_" plus that digit. A
        // non-digit character would look up an id that has no view.
        for (char c : code.toCharArray()) {
            view(screen, "vp_keyboard_" + c).performClick();
        }
    }

    private static String code(Activity screen) {
        return ((GridPasswordView) view(screen, "vp_againpay_passwordType")).getPassWord();
    }

    /**
     * Advances the main looper one second at a time so that each per-second countdown tick runs.
     * For example, seconds(59) takes the resend label from "(59秒)" to "(0秒)".
     */
    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    @Test
    public void paidSmsPaymentReportsSuccessAndClosesEveryScreen() throws Exception {
        Activity[] screens = firstPayToCodeScreen("O-PAID");
        Activity codeScreen = screens[1];
        // The order amount "123456" is shown as 1,234.56 after the currency sign: the value is
        // divided by 100 and grouped in thousands.
        assertEquals("\uffe51,234.56", text(codeScreen, "vp_againpay_money"));
        // The phone is masked to its first three and last four digits.
        assertEquals("短信已发送至138****5678", text(codeScreen, "vp_againpay_phone"));
        // The bank name is followed by the last four digits of bankCardNo 6222021234567890, which
        // are 7890.
        assertEquals("支付方式：中国工商银行（7890）", text(codeScreen, "vp_againpay_bank_info"));

        // The order is marked paid ("00") before the code is typed, so the check that follows a
        // correct code finds it paid.
        gateway.setOutcome("M1", "O-PAID", "00");
        // No submit button is clicked: filling the last digit of the six-digit code sends it.
        type(codeScreen, gateway.smsCode(PHONE));
        await(() -> ShadowDialog.getLatestDialog() instanceof PaySuccessDialog);
        // Nothing reaches the host while the success dialog is showing. The report follows the
        // dialog's close.
        assertTrue(results.codes.isEmpty());
        // One second of looper time lets the success dialog close itself, report code 0 and finish
        // both screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Integer.valueOf(0), results.codes.get(0));
        assertEquals("支付成功", results.messages.get(0));
        assertTrue(codeScreen.isFinishing());
        assertTrue(screens[0].isFinishing());
    }

    @Test
    public void gatewayAnswersToTheCode() throws Exception {
        Activity screen = firstPayToCodeScreen("O-ANSWERS")[1];
        String right = gateway.smsCode(PHONE);
        // This picks a code that is guaranteed to differ from the right one, even if the right
        // code happens to be all zeros.
        String wrong = right.equals("000000") ? "111111" : "000000";

        // The first two wrong codes get the retry message. The third gets the expiry message
        // instead.
        for (int attempt = 1; attempt <= 3; attempt++) {
            type(screen, wrong);
            Dialog dialog = awaitDialog(ShadowDialog.getLatestDialog());
            assertEquals(attempt < 3 ? "验证码错误，请重新输入" : "验证码已失效，请重新获取", PluginTestSupport.view(dialog, "content_text").getText().toString());
            // The wrong code stays in the grid while the dialog is up. Confirming the dialog
            // clears it.
            assertEquals(wrong, code(screen));
            PluginTestSupport.view(dialog, "confirm").performClick();
            assertEquals("", code(screen));
        }
        // 30030 also ends the countdown, so a new code can be asked for at once.
        shadowOf(Looper.getMainLooper()).idle();
        TextView again = view(screen, "vp_againpay_again");
        assertTrue(again.isEnabled());
        assertEquals("重新获取", again.getText().toString());

        // The right code of an unpaid order opens the result screen in failure, with the message.
        again.performClick();
        // The test waits until the gateway holds a new, non-null code for the phone that differs
        // from the earlier one, so the old code cannot be typed by mistake.
        await(() -> !right.equals(gateway.smsCode(PHONE)) && gateway.smsCode(PHONE) != null);
        // The code is right, but no outcome was set for this order, so the check finds it unpaid
        // and the result screen opens with "00", the failure state.
        type(screen, gateway.smsCode(PHONE));
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(CertificationPayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("00", result.getStringExtra("from"));
        assertEquals("订单未支付", result.getStringExtra("msg"));
        assertTrue(screen.isFinishing());

        // An order still processing opens it processing.
        Activity processing = payAgain("O-ANSWERS");
        // With the outcome set to "02", the same code path opens the result screen with from "02",
        // which that screen shows as processing.
        gateway.setOutcome("M1", "O-ANSWERS", "02");
        // Resend stays disabled until the 60-second countdown ends, so the click only works after
        // this.
        seconds(60);
        view(processing, "vp_againpay_again").performClick();
        await(() -> gateway.smsCode(PHONE) != null);
        type(processing, gateway.smsCode(PHONE));
        await(() -> shadowOf(processing).peekNextStartedActivity() != null);
        assertEquals("02", shadowOf(processing).getNextStartedActivity().getStringExtra("from"));
    }

    @Test
    public void resendWaitsForTheCountdownThenAsksForANewCode() throws Exception {
        Activity screen = payAgain("O-RESEND");
        TextView again = view(screen, "vp_againpay_again");
        // The countdown starts as soon as the screen opens and shows 59 first.
        assertEquals("(59秒)", again.getText().toString());
        assertFalse(again.isEnabled());
        seconds(59);
        assertEquals("(0秒)", again.getText().toString());
        // The tick after "(0秒)" re-enables resend, so the wait is 60 seconds in all.
        seconds(1);
        assertEquals("重新获取", again.getText().toString());
        assertTrue(again.isEnabled());

        // A partial code is entered so the test can check that resend clears the grid.
        type(screen, "12");
        again.performClick();
        // Runs the UI updates queued by the click before the test checks the grid and the label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", code(screen));
        assertFalse(again.isEnabled());
        assertEquals("(59秒)", again.getText().toString());
        // Resend really asks the gateway, which then holds a code for the phone.
        await(() -> gateway.smsCode(PHONE) != null);
    }

    @Test
    public void closeAndBackAskBeforeGivingUp() throws Exception {
        Activity screen = payAgain("O-CLOSE");
        // Closing does not finish the screen directly; it asks for confirmation first, and cancel
        // leaves the screen open.
        view(screen, "vp_againpay_close_btn").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要放弃本次支付吗？", PluginTestSupport.view(dialog, "content_text").getText().toString());
        PluginTestSupport.view(dialog, "cancel").performClick();
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        // Confirming reports Activity.RESULT_OK, which is -1, before the screen finishes.
        PluginTestSupport.view(ShadowDialog.getLatestDialog(), "confirm").performClick();
        assertEquals(Integer.valueOf(Activity.RESULT_OK), results.codes.get(0));
        assertTrue(screen.isFinishing());
        // Back opens its own confirmation dialog rather than showing the earlier one again.
        assertNotEquals(dialog, ShadowDialog.getLatestDialog());
    }
}

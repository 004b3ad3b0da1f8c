/*
 * Checks the payment result screen. The "from" extra selects the title, image, result code and
 * respMsg the host gets on finish, and finishing also closes other plug-in screens. In the failure
 * state, the message is followed by a service phone that opens the dialer, and Back is ignored.
 * The refresh button queries the gateway for the order and redraws the state from the outcome the
 * gateway reports.
 */
package com.melnetec.plugin.certification.activity;

import static com.melnetec.plugin.certification.PluginTestSupport.await;
import static com.melnetec.plugin.certification.PluginTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetec.plugin.certification.PluginTestSupport;
import com.melnetec.plugin.certification.Results;
import com.melnetec.plugin.certification.model.PayGateModel;
import com.melnetec.plugin.certification.utils.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PaymentGateway;

@RunWith(RobolectricTestRunner.class)
public class CertificationPayResultActivityTest {

    private final Results results = new Results();

    /**
     * The msg extra becomes the body text in the failure state.
     */
    private Activity start(String from, String msg) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertificationPayResultActivity.class)
                .putExtra("data", CertificationFirstPayActivityTest.order("O-RESULT"))
                .putExtra("key_receiver", results).putExtra("from", from).putExtra("msg", msg);
        return Robolectric.buildActivity(CertificationPayResultActivity.class, intent).setup().get();
    }

    private static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private static int image(Activity screen) {
        return shadowOf(((ImageView) view(screen, "image")).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void finishReportsTheStateAndClosesEveryScreen() {
        // For example, from "02" shows 支付处理中 with vp_success, and finishing reports -5 with 充值处理中,
        // while "01" shares that title but reports -3.
        String[][] states = {
                // from, title, image, code, respMsg
                {"00", "支付失败", "vp_failure", "-4", "认证支付失败"},
                {"01", "支付处理中", "vp_success", "-3", "认证支付处理中"},
                {"02", "支付处理中", "vp_success", "-5", "充值处理中"},
                {"03", "支付成功", "vp_success", "0", "支付成功"}};
        for (String[] s : states) {
            // Another plug-in screen is opened first so the test can check that finishing closes
            // it too.
            Activity other = Robolectric.buildActivity(WebAppActivity.class).setup().get();
            Activity screen = start(s[0], "余额不足");
            assertEquals(s[1], text(screen, "message"));
            assertEquals(ResourceHelper.getDrawableId(screen, s[2]), image(screen));
            // The refresh button is invisible when each of these four states opens.
            assertEquals(View.INVISIBLE, view(screen, "right_button").getVisibility());
            view(screen, "finish_button").performClick();
            // Codes accumulate across the loop, so only the last entry belongs to this state.
            assertEquals(Integer.valueOf(s[3]), results.codes.get(results.codes.size() - 1));
            assertEquals(s[4], results.messages.get(results.messages.size() - 1));
            assertTrue(screen.isFinishing());
            assertTrue(other.isFinishing());
        }
    }

    @Test
    public void failureTextEndsWithTheServicePhoneThatDials() {
        Activity screen = start("00", "余额不足");
        TextView body = view(screen, "sub_message");
        // The msg text is followed by a fixed sentence ending in the service phone.
        assertEquals("余额不足，如有疑问请联系客服，电话：4000000000", body.getText().toString());
        Spanned spanned = (Spanned) body.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Exactly one clickable span exists, and it covers only the phone digits.
        assertEquals(1, links.length);
        assertEquals("4000000000", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        // Clicking the link opens the dialer with a tel: URI and does not place a call.
        links[0].onClick(body);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // Back is ignored here: the screen stays open and nothing is reported.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(results.codes.isEmpty());
    }

    @Test
    public void refreshAsksTheGatewayAndRedraws() throws Exception {
        // This class has no setUp, so only this test starts a gateway, and try-with-resources
        // closes it.
        try (PaymentGateway gateway = PluginTestSupport.startGateway()) {
            Activity screen = start("02", null);
            // Gateway outcome codes differ from the screen's from codes: outcome "00" means paid
            // and is drawn as 支付成功, while from "00" means failure.
            String[][] outcomes = {{"01", "支付失败"}, {"02", "支付处理中"}, {"00", "支付成功"}};
            for (String[] o : outcomes) {
                gateway.setOutcome("M1", "O-RESULT", o[0]);
                view(screen, "right_button").performClick();
                // The query answers asynchronously, so the test polls until the title matches the
                // expected state.
                await(() -> o[1].equals(text(screen, "message")));
            }
        }
    }
}

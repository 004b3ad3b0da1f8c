/*
 * Drives the plug-in's dialogs, and the web page they open, inside a bare Robolectric Activity and
 * checks their text, buttons, links and timing. Shown dialogs are fetched with ShadowDialog, and
 * child views are looked up by name through view. Each callback appends a tag to clicks so that
 * order can be asserted. Links are ClickableSpans found by link and clicked directly; the Intents
 * they start are read from the activity's shadow and, for the web page, fed into a WebAppActivity.
 * The notify dialog's timer is advanced by idling the main looper for set durations.
 */
package com.melnetec.plugin.certification.views;

import static com.melnetec.plugin.certification.PluginTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.melnetec.plugin.certification.activity.WebAppActivity;
import com.melnetec.plugin.certification.utils.CertUtils;
import com.melnetec.plugin.certification.utils.Constants;
import com.melnetec.plugin.certification.utils.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Hosts every dialog and records the Intents they start; JUnit builds a new test instance per
     * method, so each test gets a fresh one.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Callbacks append a tag here, so a test can check both that a click fired and in which order.
     */
    private final List<String> clicks = new ArrayList<>();

    /**
     * Returns the single link in a TextView's text. The cast needs the text to be a Spanned, and
     * the count check fails the test when the link is missing or repeated.
     */
    private static ClickableSpan link(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        return links[0];
    }

    @Test
    public void confirmDialogButtonsDismissThenCallBack() {
        // Runs twice, each time on a freshly shown dialog, pressing confirm the first time and
        // cancel the second, so afterwards clicks holds [confirm, cancel].
        for (String button : new String[]{"confirm", "cancel"}) {
            CertUtils.showConfirmDialog(activity, "放弃吗？", null, null, v -> clicks.add("confirm"), v -> clicks.add("cancel"));
            // The dialog is read back from the shadow rather than from the showConfirmDialog call.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("确定", view(dialog, "confirm").getText().toString());
            assertEquals("取消", view(dialog, "cancel").getText().toString());
            // Each button must both dismiss the dialog and then run its own listener.
            view(dialog, button).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(button, clicks.get(clicks.size() - 1));
        }
        // This UcfDialog is never shown; its buttons are clicked directly. Confirm runs the first
        // listener and cancel the second, appending positive then negative after the loop's two
        // entries.
        UcfDialog dialog = new UcfDialog(activity, false, "提示", "放弃吗？", v -> clicks.add("positive"), v -> clicks.add("negative"));
        assertEquals("提示", view(dialog, "title_text").getText().toString());
        assertEquals("放弃吗？", view(dialog, "content_text").getText().toString());
        view(dialog, "confirm").performClick();
        view(dialog, "cancel").performClick();
        assertEquals("[confirm, cancel, positive, negative]", clicks.toString());
    }

    @Test
    public void singleButtonDialogAppendsTheServicePhoneThatDials() {
        // With the flag true and no cancel listener, the service phone number is expected to be
        // appended to the content as a link, and the cancel button to be hidden.
        CertUtils.showSingleButtonDialog(activity, "请联系客服：", v -> clicks.add("ok"), true, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = view(dialog, "content_text");
        assertEquals("请联系客服：4000000000", content.getText().toString());
        assertEquals(android.view.View.GONE, view(dialog, "cancel").getVisibility());
        // Clicking the number's span must start an ACTION_DIAL Intent for it, which opens the
        // dialer rather than placing a call.
        link(content).onClick(content);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        // The single button still dismisses the dialog and calls back, making ok the first entry.
        view(dialog, "confirm").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("ok", clicks.get(0));
    }

    @Test
    public void linksOpenTheWebPage() {
        // Built from a style id and a flag, with content supplied by setters; the dialog is never
        // shown.
        UcfDialog dialog = new UcfDialog(activity, ResourceHelper.getStyleId(activity, "vp_loading_dialog"), true);
        dialog.setContent("详见");
        // The link's URL and page title travel in the started Intent, which is then fed straight
        // to WebAppActivity to check its title bar and the URL its WebView loads.
        dialog.setStyleText("服务协议", false, "http://127.0.0.1/agreement", "协议");
        TextView content = view(dialog, "content_text");
        link(content).onClick(content);
        Intent page = shadowOf(activity).getNextStartedActivity();
        WebAppActivity web = Robolectric.buildActivity(WebAppActivity.class, page).setup().get();
        assertEquals("协议", ((TextView) view(web, "title_text")).getText().toString());
        assertEquals("http://127.0.0.1/agreement", shadowOf((WebView) view(web, "webview")).getLastLoadedUrl());
        // The arrow view closes the page by finishing the activity.
        view(web, "arrow").performClick();
        assertTrue(web.isFinishing());

        TipsDialog tips = new TipsDialog(activity);
        tips.show();
        // The tips dialog's link text starts a page Intent with title and url extras, where url is
        // Constants.getBaseUrl() followed by the bank-list path.
        view(tips, "link_txt").performClick();
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals("支持的银行", page.getStringExtra("title"));
        assertEquals(Constants.getBaseUrl() + "/certpay/bank/standardQueryBankList", page.getStringExtra("url"));
    }

    @Test
    public void tipsDialogPhoneDialsAndConfirmCloses() {
        TipsDialog tips = new TipsDialog(activity);
        tips.show();
        TextView phone = view(tips, "phone_num");
        // The tips dialog's phone number is its own link and dials the same number as the
        // single-button dialog.
        link(phone).onClick(phone);
        assertEquals("tel:4000000000", shadowOf(activity).getNextStartedActivity().getDataString());
        view(tips, "confirm").performClick();
        assertFalse(tips.isShowing());
    }

    @Test
    public void notifyDialogClosesItselfAfterTwoSecondsThenCallsBack() {
        UcfNotifyDialog dialog = new UcfNotifyDialog(activity, () -> clicks.add("dismissed"));
        dialog.setText("已发送");
        dialog.show();
        // Idling 1900 ms leaves the dialog up, and 100 ms more closes it, so the auto-dismiss
        // fires after 1900 ms and no later than 2000 ms from show().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(dialog.isShowing());
        // The callback passed to the constructor runs once the dialog has closed itself.
        assertEquals("dismissed", clicks.get(0));
    }
}

/*
 * Tests HttpUtil's two post methods against the gateway from PluginTestSupport and against a small
 * local HttpServer that always answers "busy". The shared callback stores the parsed model or the
 * JSON in answer and the failure model in failure, and the tests read those fields. Depending on
 * the jsonOnly flag, a success either parses into a model or passes on the JSON. A failure shows a
 * dialog, and its respCode reaches onFailure only after the dialog is confirmed. The failure codes
 * are the gateway's own respCode for a non-success answer, the HTTP status for 404, -200 for 503
 * or an unreadable body, and -100 for a timeout. Without a network, nothing is sent and only a
 * toast appears.
 */
package com.melnetec.plugin.certification.request;

import static com.melnetec.plugin.certification.PluginTestSupport.await;
import static com.melnetec.plugin.certification.PluginTestSupport.awaitDialog;
import static com.melnetec.plugin.certification.PluginTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.melnetec.plugin.certification.PluginTestSupport;
import com.melnetec.plugin.certification.model.BankListModel;
import com.melnetec.plugin.certification.model.BaseModel;
import com.melnetec.plugin.certification.utils.Constants;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import standin.PaymentGateway;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private PaymentGateway gateway;
    private Activity activity;
    private HttpServer failing;
    private Object answer;
    private BaseModel failure;

    /**
     * onModel and onJson both write answer, so a test reads whichever path the jsonOnly flag
     * chose.
     */
    private final HttpCallback callback = new HttpCallback() {
        @Override
        public <T> void onModel(T model) {
            answer = model;
        }

        @Override
        public void onJson(JSONObject json) {
            answer = json;
        }

        @Override
        public void onFailure(BaseModel model) {
            failure = model;
        }
    };

    @Before
    public void setUp() throws Exception {
        gateway = PluginTestSupport.startGateway();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        gateway.close();
        // The busy server exists only in tests that called failingGateway.
        if (failing != null) {
            failing.stop(0);
        }
        // The client timeout is static and shared across tests, so it is reset to 30 seconds to
        // stop the 300 ms value from the timeout test carrying over.
        HttpUtil.client.setTimeout(30 * 1000);
    }

    /**
     * Passes the same arguments to either post method. It returns false when the request is not
     * sent, as with no network.
     */
    private boolean post(boolean fingerprint, String url, boolean jsonOnly) {
        return fingerprint
                ? HttpUtil.getInstance().postWithFingerprint(activity, url, true, callback, BankListModel.class, jsonOnly, false)
                : HttpUtil.getInstance().postWithoutFingerprint(activity, url, true, callback, BankListModel.class, jsonOnly, false);
    }

    /** A test-only server that plays a failing gateway: it answers "busy" with the given status. */
    private String failingGateway(int status, long delayMillis) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            try {
                // The delay lets the timeout test answer after the client has given up.
                Thread.sleep(delayMillis);
            } catch (InterruptedException ignored) {
            }
            // The content length of 4 matches the four bytes of "busy".
            exchange.sendResponseHeaders(status, 4);
            exchange.getResponseBody().write("busy".getBytes());
            exchange.close();
        });
        failing.start();
        return "http://127.0.0.1:" + failing.getAddress().getPort() + "/certpay/x?a=1";
    }

    private void clickDialogButton() throws InterruptedException {
        // Passing null accepts any dialog.
        Dialog dialog = awaitDialog(null);
        view(dialog, "confirm").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void roundTripDecryptsAndParsesTheModel() throws Exception {
        // Both post methods must produce the same parsed three-bank list.
        for (boolean fingerprint : new boolean[]{true, false}) {
            answer = null;
            assertTrue(post(fingerprint, Constants.getBaseUrl() + "/certpay/bank/standardQueryBankList?merchantId=M1", false));
            await(() -> answer != null);
            BankListModel banks = (BankListModel) answer;
            assertEquals("00", banks.getStatus());
            assertEquals(3, banks.bankList.size());
            assertEquals("icbc", banks.bankList.get(0).bankCode);
        }
    }

    @Test
    public void jsonOnlyHandsOnTheJson() throws Exception {
        post(true, Constants.getBaseUrl() + "/certpay/sms/standardSendSmsCode?merchantId=M1&reserveMobileNo=13812345678", true);
        await(() -> answer != null);
        assertEquals("00", ((JSONObject) answer).getString("status"));
        // The call really reaches the gateway, which then holds a six-digit code for the phone.
        assertEquals(6, gateway.smsCode("13812345678").length());
    }

    @Test
    public void nonSuccessAnswerShowsItsMessageThenFails() throws Exception {
        // An empty jsonData names no order, so the gateway answers with status 10003 and 订单不存在.
        post(false, Constants.getBaseUrl() + "/certpay/order/standardOrderQueryTn?jsonData={}", false);
        Dialog dialog = awaitDialog(null);
        assertEquals("订单不存在", view(dialog, "content_text").getText().toString());
        clickDialogButton();
        assertEquals("10003", failure.getRespCode());
        assertEquals("订单不存在", failure.getRespMsg());
        // No success callback follows a failure, so answer stays null.
        assertEquals(null, answer);
    }

    @Test
    public void httpFailureShowsServerBusyThenFailsWithTheStatus() throws Exception {
        // A 404 shows the busy message and fails with the status itself as respCode.
        post(true, failingGateway(404, 0), false);
        assertEquals("服务器繁忙，请稍后重试", view(awaitDialog(null), "content_text").getText().toString());
        clickDialogButton();
        assertEquals("404", failure.getRespCode());
    }

    @Test
    public void serverErrorFailsWithMinus200() throws Exception {
        // A 503 takes a different path from 404: it shows the connection-error message and fails
        // with -200.
        post(false, failingGateway(503, 0), false);
        assertEquals("服务器连接错误，请稍后重试", view(awaitDialog(null), "content_text").getText().toString());
        clickDialogButton();
        assertEquals("-200", failure.getRespCode());
    }

    @Test
    public void unreadableAnswerFailsWithMinus200() throws Exception {
        String url = failingGateway(200, 0);
        // The 200 answer with body "busy" cannot be parsed in either mode, and each mode fails
        // with -200. Each pass waits for a dialog newer than the last one shown.
        for (boolean raw : new boolean[]{false, true}) {
            HttpUtil.getInstance().postWithoutFingerprint(activity, url, !raw, callback, BankListModel.class, false, raw);
            assertEquals("服务器连接错误，请稍后重试", view(awaitDialog(ShadowDialog.getLatestDialog()), "content_text").getText().toString());
            clickDialogButton();
            assertEquals("-200", failure.getRespCode());
        }
    }

    @Test
    public void timeOutFailsWithMinus100() throws Exception {
        // The 300 ms timeout is far shorter than the server's 3000 ms delay, so the request times
        // out.
        HttpUtil.client.setTimeout(300);
        post(true, failingGateway(200, 3000), false);
        assertEquals("网络连接超时，请稍后重试", view(awaitDialog(null), "content_text").getText().toString());
        clickDialogButton();
        assertEquals("-100", failure.getRespCode());
    }

    @Test
    public void noNetworkShowsAToastAndSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is treated as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(post(true, Constants.getBaseUrl() + "/certpay/bank/standardQueryBankList?merchantId=M1", false));
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // Going offline shows only the toast: no dialog opens at all.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}

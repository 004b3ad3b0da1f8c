package com.melnetec.plugin.certification;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melnetec.plugin.certification.utils.Constants;
import com.melnetec.plugin.certification.utils.ResourceHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.PaymentGateway;

/** What the tests share: the gateway stand-in the plug-in is pointed at, and waiting for answers. */
public final class PluginTestSupport {

    private PluginTestSupport() {
    }

    /** Starts the gateway stand-in and points the plug-in's settings at it, as a host would. */
    public static PaymentGateway startGateway() throws Exception {
        PaymentGateway gateway = new PaymentGateway();
        Constants.baseUrl = gateway.baseUrl;
        Constants.gatewayPublicKey = gateway.publicKey;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return gateway;
    }

    /** Runs the main looper until the condition holds (answers arrive from the client's thread). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Waits for a new dialog to show, and returns it. */
    public static Dialog awaitDialog(Dialog previous) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static TextView view(Dialog dialog, String id) {
        return (TextView) dialog.findViewById(ResourceHelper.getViewId(dialog.getContext(), id));
    }

    public static <T extends View> T view(android.app.Activity activity, String id) {
        return activity.findViewById(ResourceHelper.getViewId(activity, id));
    }
}

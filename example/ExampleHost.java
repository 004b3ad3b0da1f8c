/*
 * Reads an order from example/order.properties, starts a PaymentGateway and points Constants at
 * its URL and public key, then launches one of two plug-in activities under Robolectric. The order
 * goes in as the "data" extra, together with the card flag and a ResultReceiver that prints each
 * result the plug-in sends. After the main looper has run its queued work, the window's view tree
 * is walked and its visible buttons, fields and texts are printed. Constants are set before the
 * activity is built.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetec.plugin.certification.activity.CertificationAgainPayAndCaptchaActivity;
import com.melnetec.plugin.certification.activity.CertificationFirstPayActivity;
import com.melnetec.plugin.certification.model.PayGateModel;
import com.melnetec.plugin.certification.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import standin.PaymentGateway;

/**
 * Example host: starts a plug-in screen the way a host app does, with the gateway stand-in
 * running, and prints what the screen shows and each result the plug-in reports.
 * Input: example/order.properties. Screen: -Dscreen=first (default) or -Dscreen=captcha.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        Properties order = new Properties();
        order.load(new InputStreamReader(new FileInputStream("example/order.properties"), StandardCharsets.UTF_8));
        PayGateModel model = new PayGateModel();
        // Every property except key_is_cardnum must name a public field of PayGateModel, or
        // getField throws NoSuchFieldException and the run fails; key_is_cardnum travels as its
        // own extra instead.
        for (String name : order.stringPropertyNames()) {
            if (!name.equals("key_is_cardnum")) {
                PayGateModel.class.getField(name).set(model, order.getProperty(name));
            }
        }

        // try-with-resources closes the gateway once the screen has been printed.
        try (PaymentGateway gateway = new PaymentGateway()) {
            Constants.baseUrl = gateway.baseUrl;
            Constants.gatewayPublicKey = gateway.publicKey;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

            // Any value other than "captcha", including no -Dscreen at all, selects
            // CertificationFirstPayActivity.
            boolean captcha = "captcha".equals(System.getProperty("screen"));
            Class<? extends Activity> screen = captcha ? CertificationAgainPayAndCaptchaActivity.class : CertificationFirstPayActivity.class;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
            intent.putExtra("data", model);
            intent.putExtra("key_is_cardnum", order.getProperty("key_is_cardnum"));
            // With a null handler, onReceiveResult runs directly on whichever thread sends the
            // result.
            intent.putExtra("key_receiver", new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    System.out.println("[host] result " + resultCode + ": " + resultData.getString("respMsg"));
                }
            });
            // setup() drives the activity through create, start, resume and becoming visible.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Runs the tasks already posted to the main looper, so the printed tree reflects them.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("[host] " + screen.getSimpleName() + " shows:");
            print(activity.getWindow().getDecorView());
        }
    }

    /**
     * Recursive walk: a view that is not shown is skipped with all its children. Button and
     * EditText are tested before TextView because both extend it. An empty EditText prints its
     * hint in parentheses, and a TextView with no text prints nothing.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof Button) {
            System.out.println("  [button] " + ((Button) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("  [field] " + (field.length() > 0 ? field.getText() : "(" + field.getHint() + ")"));
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Checks that CertUtils.sendExitBroadcast, sent once from the application context, makes every
 * open certification screen finish. Each of the five screens is built and taken through setup()
 * with the extras its start-up reads. The broadcast is then sent, and every activity must report
 * isFinishing().
 */
package com.melnetec.plugin.certification.utils;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.melnetec.plugin.certification.activity.CertificationAgainPayAndCaptchaActivity;
import com.melnetec.plugin.certification.activity.CertificationChooseBankActivity;
import com.melnetec.plugin.certification.activity.CertificationFirstPayActivity;
import com.melnetec.plugin.certification.activity.CertificationPayResultActivity;
import com.melnetec.plugin.certification.activity.WebAppActivity;
import com.melnetec.plugin.certification.model.BankModel;
import com.melnetec.plugin.certification.model.PayGateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CertUtilsTest {

    @Test
    public void exitBroadcastClosesEveryOpenScreen() {
        PayGateModel model = new PayGateModel();
        model.reserveMobileNo = "13812345678";
        model.bankCardNo = "6222021234567890";
        Intent data = new Intent().putExtra("data", model).putExtra("key_is_cardnum", "1").putExtra("from", "02");
        ArrayList<BankModel> banks = new ArrayList<>();
        banks.add(new BankModel());
        // setup() takes each screen through create, start and resume before the broadcast is sent.
        // The bank screen gets a one-item list holding an empty BankModel, and WebAppActivity gets
        // no extras at all.
        Activity[] screens = {
                Robolectric.buildActivity(CertificationFirstPayActivity.class, data).setup().get(),
                Robolectric.buildActivity(CertificationAgainPayAndCaptchaActivity.class, data).setup().get(),
                Robolectric.buildActivity(CertificationChooseBankActivity.class, new Intent().putParcelableArrayListExtra("bankList", banks)).setup().get(),
                Robolectric.buildActivity(CertificationPayResultActivity.class, data).setup().get(),
                Robolectric.buildActivity(WebAppActivity.class).setup().get()};
        CertUtils.sendExitBroadcast(RuntimeEnvironment.getApplication());
        for (Activity screen : screens) {
            // The class name is the failure message, so a failing run names the screen that stayed
            // open.
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }
}

package com.melnetec.plugin.certification.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.TextView;



import com.melnetec.plugin.certification.model.PayGateModel;
import com.melnetec.plugin.certification.utils.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CertificationFirstPayActivityTest {

    @Test
    public void startsWithMaskedCard() {
        PayGateModel model = new PayGateModel();
        model.realName = "张三";
        model.cardNo = "110101199003071234";
        model.bankCardNo = "6222021234567890";
        model.bankName = "中国工商银行";
        model.bankCode = "icbc";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertificationFirstPayActivity.class);
        intent.putExtra("data", model);
        intent.putExtra("key_receiver", new ResultReceiver(null));
        intent.putExtra("key_is_cardnum", "1");
        CertificationFirstPayActivity activity = Robolectric.buildActivity(CertificationFirstPayActivity.class, intent).setup().get();
        TextView title = activity.findViewById(ResourceHelper.getViewId(activity, "title_text"));
        assertEquals("认证支付", title.getText().toString());
        TextView card = activity.findViewById(ResourceHelper.getViewId(activity, "tv_card_number"));
        assertEquals("6222********7890", card.getText().toString());
    }
}

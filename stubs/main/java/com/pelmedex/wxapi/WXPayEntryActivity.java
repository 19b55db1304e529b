/*
 * Billing stand-in: the app's WeChat pay screen. Billing is not rebuilt here, so every payment answers
 * unpaid: nothing is bought, no_ads_purchased stays as it is and onNoAdsPayd is not called.
 */
package com.pelmedex.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class WXPayEntryActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String payType = getIntent().getStringExtra("pay_type");
        Log.d("WXPayEntryActivity", "pay_type=" + payType + ": unpaid");
        Toast.makeText(this, "支付未完成，未购买（" + payType + "）", Toast.LENGTH_LONG).show();
        finish();
    }
}

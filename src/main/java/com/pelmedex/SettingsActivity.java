/*
 * Only shows the settings layout; the promote corner opens it when no promoted app and no no-ads
 * offer are set.
 */
package com.pelmedex;

import android.app.Activity;
import android.os.Bundle;

public class SettingsActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}

/*
 * Hands every ad job on this screen to AdInstanceImpl. onCreate shows the privacy dialog, starts a
 * splash ad in its own container and fills the promote corner. The resume, pause and destroy
 * callbacks pass the lifecycle on, so banners and timed ads follow the activity. The splash
 * container is hidden when the ad is dismissed or fails, or when showSplashAd reports that nothing
 * was started.
 */
package com.pelmedex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class MainActivity extends Activity
{
    /**
     * Kept as a field because onResume, not onCreate, hands it to AdInstanceImpl, and does so
     * again on every resume.
     */
    private ViewGroup bannerContainer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bannerContainer = findViewById(R.id.banner_container);
        final ViewGroup splashContainer = findViewById(R.id.splash_container);

        AdInstanceImpl.showPrivacyDialog(this);
        boolean splashShown = AdInstanceImpl.showSplashAd(this, splashContainer, new AdInstanceImpl.AdCallback() {
            @Override
            public void onAdShow()
            {
            }

            @Override
            public void onAdClicked()
            {
            }

            @Override
            public void onAdDismissed()
            {
                splashContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailed()
            {
                splashContainer.setVisibility(View.GONE);
            }
        });
        // A false result means no callback will come to hide the container, so it is hidden here.
        if (!splashShown)
            splashContainer.setVisibility(View.GONE);
        AdInstanceImpl.addPromoteView(this, (ViewGroup) findViewById(R.id.promote_container));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AdInstanceImpl.activityResume(this, bannerContainer);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AdInstanceImpl.activityPause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AdInstanceImpl.activityDestroy(this);
    }
}

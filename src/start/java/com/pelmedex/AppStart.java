/*
 * Drives three launches of MainActivity in turn over one shared prefs file, so each launch sees
 * what the earlier ones stored. The first launch waits for the fetched config and the promote
 * images. The second taps a promoted app and sits through six interstitial cycles. The third taps
 * the no-ads offer and opens the pay screen from the intent that tap produced. Helpers print
 * marked lines, close whatever interstitial is up and draw the window into a PNG.
 */
package com.pelmedex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.pelmedex.wxapi.WXPayEntryActivity;

import stubs.ConfigServer;

import static com.pelmedex.AdTestSupport.findText;
import static com.pelmedex.AdTestSupport.requests;
import static com.pelmedex.AdTestSupport.run;
import static com.pelmedex.AdTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: no test (`mvn test` leaves it out), run alone with
 * `mvn test -Dtest=AppStart`. It starts MainActivity from its launcher intent against the config server
 * replacement, lets simulated time run as a user would use the app, prints the app's log and saves
 * a picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
    /**
     * Same action, category and component the system launcher uses, so the activity starts as it
     * would from the home screen.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.pelmedex", "com.pelmedex.MainActivity");

    @Test
    public void start() throws Exception
    {
        // Sends the app's Log output to stdout, where it appears between the marked lines.
        ShadowLog.stream = System.out;
        // Started before the first activity so that the config request made at launch finds it.
        ConfigServer.start();

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup();
        SharedPreferences sp = first.get().getSharedPreferences("com.pelmedex", 0);
        // The config arrives from a background request, so the main looper is spun in real time
        // until the ad_type key is stored.
        waitFor(() -> sp.contains("ad_type"));
        say("config stored: " + sp.getAll());
        say("splash container shown: " + first.get().findViewById(R.id.splash_container).isShown());
        // Six simulated seconds is the span within which the jobs test expects the splash to be
        // gone, so the second line shows whether it was hidden.
        run(Duration.ofSeconds(6));
        say("splash container shown: " + first.get().findViewById(R.id.splash_container).isShown());
        // Three simulated minutes is the delay after which the jobs test expects the first
        // interstitial.
        run(Duration.ofMinutes(3));
        closeInterstitial();

        // A pause and resume makes activityResume start the promote image downloads, which run on
        // real time, hence waitFor.
        first.pause().resume();
        File prompt = new File(first.get().getFilesDir(), "prompt");
        waitFor(() -> new File(prompt, "app1.png").exists() && new File(prompt, "app2.png").exists());
        say("promote images downloaded: " + String.join(", ", prompt.list()));
        first.pause().stop().destroy();

        // The second launch reads the stored config and downloaded images, so the corner can now
        // show a promoted app.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup();
        run(Duration.ofSeconds(6));
        saveScreen(second.get(), new File("target/screen.png"));
        ViewGroup corner = second.get().findViewById(R.id.promote_container);
        // The tap starts a market intent and also a report to /market.php that is sent off the
        // main thread, hence the wait below.
        corner.getChildAt(0).performClick();
        say("promote tap opened: " + shadowOf(second.get()).getNextStartedActivity().getDataString());
        waitFor(() -> !requests("/market.php").isEmpty());
        say("market report: " + requests("/market.php"));
        // Six rounds of three minutes, each closing the interstitial that came up, to watch
        // repeated timed ads over a longer session.
        for (int i = 0; i < 6; ++i)
        {
            run(Duration.ofMinutes(3));
            closeInterstitial();
        }
        second.pause().stop().destroy();

        // By this launch the corner is expected to hold the no-ads offer, whose tap starts
        // WXPayEntryActivity with a pay_type extra.
        ActivityController<MainActivity> third = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup();
        ViewGroup noAds = third.get().findViewById(R.id.promote_container);
        noAds.getChildAt(0).performClick();
        Intent pay = shadowOf(third.get()).getNextStartedActivity();
        say("no-ads tap opened: " + pay + " pay_type=" + pay.getStringExtra("pay_type"));
        // Started from the very intent the tap produced, so it gets the same extras. Its toast and
        // the flag read afterwards tell whether anything was unlocked.
        Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup();
        say("pay screen says: " + ShadowToast.getTextOfLatestToast());
        say("no_ads_purchased after the pay screen: " + sp.getBoolean(AdInstanceImpl.NO_ADS_PURCHASED, false));
        third.pause().stop().destroy();
    }

    private static void say(String line)
    {
        System.out.println("==> " + line);
    }

    /**
     * Looks only at the latest dialog and only while it is showing, so a dialog closed earlier is
     * not counted again. The one second of idle after the click lets the dismissal finish.
     */
    private static void closeInterstitial()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View close = dialog == null || !dialog.isShowing() ? null : findText(dialog.getWindow().getDecorView(), "关闭");
        say("interstitial shown: " + (close != null));
        if (close != null)
            close.performClick();
        run(Duration.ofSeconds(1));
    }

    /**
     * Draws the decor view into an ARGB bitmap the size of the laid-out window. The class's native
     * graphics mode is what lets draw put real pixels into it.
     */
    private static void saveScreen(Activity activity, File file) throws Exception
    {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("screen saved to " + file);
    }
}

/*
 * Runs each user-facing job end to end against the config server replacement, mostly through a
 * real MainActivity so its layout containers and lifecycle calls are used. startApp waits until
 * the fetched config is stored, because the fetch finishes on another thread. Other tests use
 * AdTestSupport's plain activity, whose fetch is marked done today, so the prefs hold only what
 * the test writes. Results are read from prefs, the server's request log, visible label text,
 * dialogs, toasts and started intents.
 */
package com.pelmedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelmedex.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static com.pelmedex.AdTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One test for each thing the app does, through MainActivity or AdInstanceImpl's public calls. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest
{
    @Before
    public void setUp() throws Exception
    {
        reset();
    }

    /**
     * Returns only once qq_app2_key is stored, the sign that the launch's config answer has been
     * saved.
     */
    private static MainActivity startApp() throws InterruptedException
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> prefs(activity).contains("qq_app2_key"));
        return activity;
    }

    @Test
    public void remoteConfigIsFetchedOnceADayAndStored() throws Exception
    {
        MainActivity activity = startApp();
        SharedPreferences sp = prefs(activity);
        // These three values come from the config server replacement's answer, so they show that
        // the fetched config was stored key by key.
        assertEquals(1, sp.getInt("ad_type_int", 0));
        assertEquals("5000011", sp.getString("tt_key", ""));
        assertEquals("app2.png", sp.getString("img1", ""));
        // Exactly one check request is expected, carrying product name, market type, sdk, active
        // flag and the device id in that order.
        assertEquals(List.of("http://service.example/download/check.php?pr=pelmedex&mt=0&sdk=19&active=0&sd="
                             + AdInstanceImpl.getUniqueId(activity)), requests("/download/check.php"));
        // A second fetch on the same day sends nothing: the request count stays at one.
        AdInstanceImpl.getAdConfig(activity);
        run(Duration.ofSeconds(1));
        assertEquals(1, requests("/download/check.php").size());
    }

    @Test
    public void splashShowsThenDismisses() throws Exception
    {
        // Not startApp: the splash is shown from onCreate, so it is checked straight after setup,
        // before any waiting.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = activity.findViewById(R.id.splash_container);
        assertNotNull(findText(splash, "TT 开屏广告"));
        run(Duration.ofSeconds(6));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void ttBannerCloseMarkEmptiesAndReAdds() throws Exception
    {
        MainActivity activity = startApp();
        ViewGroup banner = activity.findViewById(R.id.banner_container);
        assertNotNull(findText(banner, "TT 横幅广告"));
        // The close mark is the banner's last child. Tapping it empties the banner at once and
        // moves show_purchase_dialog to 2.
        View closeMark = banner.getChildAt(banner.getChildCount() - 1);
        assertTrue(closeMark instanceof ImageView);
        assertNotNull(((ImageView) closeMark).getDrawable());
        closeMark.performClick();
        assertEquals(0, banner.getChildCount());
        assertEquals(2, prefs(activity).getInt("show_purchase_dialog", 0));
        // The next banner comes from QQ only after 41 simulated seconds; the real-time wait covers
        // QQ's own setup thread.
        run(Duration.ofSeconds(41));
        waitFor(() -> findText(banner, "QQ 横幅广告") != null);
    }

    @Test
    public void interstitialShowsAfterDelayAndPauseCancelsIt() throws Exception
    {
        MainActivity activity = startApp();
        // Three simulated minutes bring the first interstitial, here QQ's, and its close also
        // advances show_purchase_dialog.
        run(Duration.ofMinutes(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "QQ 插屏广告"));
        findText(dialog.getWindow().getDecorView(), "关闭").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, prefs(activity).getInt("show_purchase_dialog", 0));
        // After a pause, four more minutes go by with the same latest dialog, so pausing cancelled
        // the next interstitial.
        AdInstanceImpl.activityPause(activity);
        run(Duration.ofMinutes(4));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void promoteCornerPicksNoAdsThenPromoteThenSettings() throws Exception
    {
        Activity activity = activity();
        SharedPreferences sp = prefs(activity);
        FrameLayout corner = container(activity);
        // With no promote entries and no no-ads flag, the corner's tap opens SettingsActivity.
        AdInstanceImpl.addPromoteView(activity, corner);
        corner.getChildAt(0).performClick();
        assertEquals(SettingsActivity.class.getName(),
                     shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A promoted app needs both its image file under files/prompt and the promote_count, img0
        // and url0 prefs. Its tap then opens the market link for url0.
        File prompt = new File(activity.getFilesDir(), "prompt");
        prompt.mkdir();
        Files.copy(getClass().getResourceAsStream("/stubs/promote/app1.png"), new File(prompt, "app1.png").toPath());
        sp.edit().putInt("promote_count", 1).putString("img0", "app1.png").putString("url0", "com.example.gameone").commit();
        corner.removeAllViews();
        AdInstanceImpl.addPromoteView(activity, corner);
        corner.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.gameone", shadowOf(activity).getNextStartedActivity().getDataString());
        // Empties the container that the last addPromoteView call filled.
        AdInstanceImpl.removePromtView();
        assertEquals(0, corner.getChildCount());

        // can_show_noads wins over the promoted app that is still set: the tap now starts
        // WXPayEntryActivity with pay_type noads.
        sp.edit().putBoolean("can_show_noads", true).commit();
        AdInstanceImpl.addPromoteView(activity, corner);
        corner.getChildAt(0).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.pelmedex.wxapi.WXPayEntryActivity", pay.getComponent().getClassName());
        assertEquals("noads", pay.getStringExtra("pay_type"));
    }

    @Test
    public void promoteImagesAreDownloadedOnNextResume() throws Exception
    {
        MainActivity activity = startApp();
        // The first resume after the config is stored starts the image downloads; the wait is real
        // time, and each image is requested once.
        AdInstanceImpl.activityResume(activity, new FrameLayout(activity));
        File prompt = new File(activity.getFilesDir(), "prompt");
        waitFor(() -> new File(prompt, "app1.png").exists() && new File(prompt, "app2.png").exists());
        assertEquals(1, requests("/promote/app1.png").size());
    }

    @Test
    public void marketVisitAndInstallAreReportedUntilDestroy() throws Exception
    {
        Activity activity = activity();
        // Visiting the market reports action=0 for the package, and a later PACKAGE_ADDED
        // broadcast for it reports action=1.
        call("openMarket", new Class<?>[] {Activity.class, String.class, boolean.class},
             activity, "com.example.gameone", false);
        waitFor(() -> requests("/market.php").size() == 1);
        assertTrue(requests("/market.php").get(0).contains("pr=com.example.gameone&mt=0&action=0"));
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gameone"));
        activity.sendBroadcast(added);
        waitFor(() -> requests("/market.php").size() == 2);
        assertTrue(requests("/market.php").get(1).contains("action=1"));
        // After activityDestroy the same broadcast must send no third report. This is checked
        // after a looper run and a real-time pause for any background request.
        AdInstanceImpl.activityDestroy(activity);
        activity.sendBroadcast(added);
        run(Duration.ofSeconds(1));
        Thread.sleep(300);
        assertEquals(2, requests("/market.php").size());
    }

    @Test
    public void updateDialogCannotBeCancelledAndOpensMarket() throws Exception
    {
        Activity activity = activity();
        // A stored newsdk_version of 20 makes resume show an update dialog that cannot be
        // cancelled; its positive button opens this app's own market page.
        prefs(activity).edit().putInt("newsdk_version", 20).commit();
        AdInstanceImpl.activityResume(activity, container(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending tasks so the click's work is done before the started
        // intent is read.
        run(Duration.ZERO);
        assertEquals("market://details?id=com.pelmedex", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void purchaseDialogOpensPayScreenEveryThirdCall() throws Exception
    {
        Activity activity = activity();
        // With the switch on and no interval stored, the first two calls start nothing and the
        // third opens the pay screen.
        prefs(activity).edit().putInt(AdInstanceImpl.PURCHASE_SWITCH, 1).commit();
        AdInstanceImpl.showPurchaseDialog(activity, false);
        AdInstanceImpl.showPurchaseDialog(activity, false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AdInstanceImpl.showPurchaseDialog(activity, false);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals("noads", pay.getStringExtra("pay_type"));
        // With nothing paid, the pay screen shows a toast containing 未购买 and leaves
        // no_ads_purchased false.
        Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未购买"));
        assertFalse(prefs(activity).getBoolean(AdInstanceImpl.NO_ADS_PURCHASED, false));
    }

    @Test
    public void noAdsPaidEmptiesBannerAndCorner() throws Exception
    {
        MainActivity activity = startApp();
        ViewGroup banner = activity.findViewById(R.id.banner_container);
        ViewGroup corner = activity.findViewById(R.id.promote_container);
        // Registers the corner so onNoAdsPayd can empty it together with the banner.
        AdInstanceImpl.showNoAds(activity, corner);
        assertNotNull(findText(banner, "TT 横幅广告"));
        AdInstanceImpl.onNoAdsPayd();
        assertEquals(0, banner.getChildCount());
        assertEquals(0, corner.getChildCount());
        // After payment a new banner may still load (its onADReceive is logged), but it must not
        // be added to the container.
        AdInstanceImpl.addBannerView(activity, banner);
        waitFor(() -> ShadowLog.getLogsForTag("AdInstanceImpl").stream().anyMatch(l -> l.msg.contains("onADReceive")));
        assertEquals(0, banner.getChildCount());
        // Once no_ads_purchased is stored, showSplashAd returns false, and the null callback is
        // accepted here.
        prefs(activity).edit().putBoolean(AdInstanceImpl.NO_ADS_PURCHASED, true).commit();
        assertFalse(AdInstanceImpl.showSplashAd(activity, new FrameLayout(activity), null));
    }

    @Test
    public void privacyDialogShowsOnceWhileAdsAreOff() throws Exception
    {
        Activity activity = activity();
        // Ads are off here. The dialog's positive button opens the privacy page, and a second call
        // shows no new dialog.
        prefs(activity).edit().putInt("ad_switch", -1).commit();
        AdInstanceImpl.showPrivacyDialog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(Duration.ZERO);
        assertEquals("http://service.example/privacy.html", shadowOf(activity).getNextStartedActivity().getDataString());
        AdInstanceImpl.showPrivacyDialog(activity);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adGateFollowsSwitchAndPurchase() throws Exception
    {
        Activity activity = activity();
        SharedPreferences sp = prefs(activity);
        // With no stored switch, okToShowAd answers true and stores ad_switch 1. A switch of -1,
        // or a stored purchase with the switch at 1, makes it false.
        assertTrue(AdInstanceImpl.okToShowAd(activity));
        assertEquals(1, sp.getInt("ad_switch", 0));
        sp.edit().putInt("ad_switch", -1).commit();
        assertFalse(AdInstanceImpl.okToShowAd(activity));
        sp.edit().putInt("ad_switch", 1).putBoolean(AdInstanceImpl.NO_ADS_PURCHASED, true).commit();
        assertFalse(AdInstanceImpl.okToShowAd(activity));
    }

    @Test
    public void lifecycleResumeShowsAdsAndPauseStopsThem() throws Exception
    {
        MainActivity activity = startApp();
        // Pause then resume brings the banner back from QQ and sets immersive sticky on the
        // window. The next pause removes the banner, and no interstitial appears in four minutes.
        AdInstanceImpl.activityPause(activity);
        AdInstanceImpl.activityResume(activity, activity.findViewById(R.id.banner_container));
        ViewGroup banner = activity.findViewById(R.id.banner_container);
        waitFor(() -> findText(banner, "QQ 横幅广告") != null);
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility()
                    & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        AdInstanceImpl.activityPause(activity);
        assertNull(findText(banner, "QQ 横幅广告"));
        run(Duration.ofMinutes(4));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deviceAndMarketFacts() throws Exception
    {
        Activity activity = activity();
        // The expected id is hex digits 8 to 23 of the MD5 of ANDROID_ID plus Build.SERIAL,
        // zero-padded to 32 digits. That gives 16 characters, also cached under uid.
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] md5 = MessageDigest.getInstance("MD5").digest((androidId + Build.SERIAL).getBytes());
        String id = String.format("%032x", new BigInteger(1, md5)).substring(8, 24);
        assertEquals(id, AdInstanceImpl.getUniqueId(activity));
        assertEquals(id, prefs(activity).getString("uid", ""));
        // Market type is 0 with no store package installed and 4 once that store package is
        // present.
        assertEquals(0, AdInstanceImpl.getMarketType(activity));
        install(activity, "com.xiaomi.market");
        assertEquals(4, AdInstanceImpl.getMarketType(activity));
        // pelmedex is the same value the check request sends as pr.
        assertEquals("pelmedex", AdInstanceImpl.getProductName(activity));
    }
}

/*
 * Checks the ad rules by calling AdInstanceImpl directly on a bare activity, with a FrameLayout
 * set as its content. The shared prefs are edited before each call to steer the choice. Every test
 * starts from reset(), so static state and the server's request log begin empty. The activity's
 * fetch timestamp is already set to today, so no fetched config overwrites the edits. Outcomes are
 * read from visible label text, from log lines under AdInstanceImpl's tag, from the latest dialog
 * and from started activities.
 */
package com.pelmedex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.pelmedex.AdTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the app's ads rest on: which network each ad picks, the purchase dialog's counters, bad config, the market's choice. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest
{
    private Activity activity;
    private SharedPreferences sp;
    private FrameLayout container;
    /**
     * Filled by the callback below in the order the events arrive, so a test can assert the exact
     * sequence, not just that an event happened.
     */
    private final List<String> splashEvents = new ArrayList<>();
    private final AdInstanceImpl.AdCallback callback = new AdInstanceImpl.AdCallback() {
        public void onAdShow() { splashEvents.add("show"); }
        public void onAdClicked() { splashEvents.add("clicked"); }
        public void onAdDismissed() { splashEvents.add("dismissed"); }
        public void onAdFailed() { splashEvents.add("failed"); }
    };

    @Before
    public void setUp() throws Exception
    {
        // Must come first: AdInstanceImpl's static fields survive from one test to the next, and a
        // stale flag such as splashRetrying would change the outcome.
        reset();
        activity = activity();
        sp = prefs(activity);
        container = container(activity);
    }

    /**
     * With these QQ key and unit ids, QQ loads fail (the banner test expects onNoAD logged for
     * them), which drives the fallback to TT.
     */
    private void badQqKey()
    {
        sp.edit().putString("qq_app2_key", "qq-key").putString("qq_splash2_id", "1").putString("qq_banner2_id", "1")
                .putString("qq_int2_id", "1").commit();
    }

    /**
     * Substring match on each message under the AdInstanceImpl tag, so a test can count how often
     * one event happened however the rest of the line reads.
     */
    private static long logCount(String text)
    {
        return ShadowLog.getLogsForTag("AdInstanceImpl").stream().filter(l -> l.msg.contains(text)).count();
    }

    /**
     * Any showing dialog without the QQ label counts as TT. So this answers which network's
     * interstitial is up, or null when no dialog is showing.
     */
    private static String intText()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        return findText(dialog.getWindow().getDecorView(), "QQ 插屏广告") != null ? "QQ" : "TT";
    }

    @Test
    public void splashPicksConfiguredTypeThenSwitches()
    {
        // With only the type set, the splash uses QQ; the QQ label must appear after a short idle.
        sp.edit().putInt(AdInstanceImpl.ADTYPE_SPLASH, AdInstanceImpl.QQ_ADTYPE).commit();
        assertTrue(AdInstanceImpl.showSplashAd(activity, container, callback));
        run(Duration.ofMillis(10));
        assertNotNull(findText(container, "QQ 开屏广告"));
        // AD_MODE_SWITCH makes the next splash take the network other than the one used last, here
        // TT after QQ.
        sp.edit().putInt(AdInstanceImpl.ADMODE_SPLASH, AdInstanceImpl.AD_MODE_SWITCH).commit();
        AdInstanceImpl.showSplashAd(activity, container, callback);
        run(Duration.ofMillis(10));
        assertNotNull(findText(container, "TT 开屏广告"));
        // An ad_switch of -1 turns ads off, so showSplashAd returns false and starts nothing.
        sp.edit().putInt("ad_switch", -1).commit();
        assertFalse(AdInstanceImpl.showSplashAd(activity, container, callback));
    }

    @Test
    public void splashFailureRetriesOtherNetworkOnceThenFails() throws Exception
    {
        // Both networks are made to fail: QQ through bad ids and TT through a tt_key it cannot
        // use.
        sp.edit().putInt(AdInstanceImpl.ADTYPE_SPLASH, AdInstanceImpl.QQ_ADTYPE).putString("tt_key", "tt-key").commit();
        badQqKey();
        AdInstanceImpl.showSplashAd(activity, container, callback);
        run(Duration.ofSeconds(1));
        // A single failed event: QQ fails, the one retry on TT also fails, and no further retry
        // follows.
        assertEquals(List.of("failed"), splashEvents);

        // reset clears splashRetrying, so the second half starts a fresh retry chain.
        reset();
        splashEvents.clear();
        // Without tt_key, getTTKey falls back to its built-in default. The TT retry then succeeds,
        // shows its label and dismisses itself within six seconds, leaving only dismissed in the
        // list.
        sp.edit().remove("tt_key").commit();
        AdInstanceImpl.showSplashAd(activity, container, callback);
        run(Duration.ofSeconds(6));
        assertNotNull(findText(container, "TT 开屏广告"));
        assertEquals(List.of("dismissed"), splashEvents);
    }

    @Test
    public void bannerSwitchModeTakesTheOtherNetwork() throws Exception
    {
        // In switch mode the banner takes the network not stored in last_banner_type; TT was last,
        // so QQ is expected.
        sp.edit().putInt(AdInstanceImpl.ADMODE_BANNER, AdInstanceImpl.AD_MODE_SWITCH)
                .putInt("last_banner_type", AdInstanceImpl.TT_ADTYPE).commit();
        AdInstanceImpl.addBannerView(activity, container);
        // QQ's banner setup runs on another thread, so the looper is driven in real time rather
        // than advanced in simulated time.
        waitFor(() -> findText(container, "QQ 横幅广告") != null);
    }

    @Test
    public void bannerFailureFallsBackOnceThenStops() throws Exception
    {
        sp.edit().putInt(AdInstanceImpl.ADTYPE, AdInstanceImpl.QQ_ADTYPE).putString("tt_key", "tt-key").commit();
        badQqKey();
        AdInstanceImpl.addBannerView(activity, container);
        waitFor(() -> logCount("TT Banner load error") == 1);
        // Two more simulated minutes, after which each error must still have been logged only
        // once: one fallback, then no more attempts.
        run(Duration.ofMinutes(2));
        assertEquals(1, logCount("getQQBannerView onNoAD"));
        assertEquals(1, logCount("TT Banner load error"));

        reset();
        // The bad QQ ids and QQ type remain in prefs; with the default TT key back, the fallback
        // from QQ now shows TT's banner.
        sp.edit().remove("tt_key").commit();
        AdInstanceImpl.addBannerView(activity, container);
        waitFor(() -> findText(container, "TT 横幅广告") != null);
    }

    @Test
    public void ttBannerNotShownIsLoadedAgainOnceThenFallsBack() throws Exception
    {
        // A container never attached to the window, so the TT banner loads but is never shown. The
        // test expects exactly one reload (two loaded lines), no more over the next six seconds,
        // then a QQ banner instead.
        AdInstanceImpl.addBannerView(activity, new FrameLayout(activity));
        run(Duration.ofSeconds(6));
        assertEquals(2, logCount("TT Bannere loaded"));
        run(Duration.ofSeconds(6));
        assertEquals(2, logCount("TT Bannere loaded"));
        waitFor(() -> logCount("getQQBannerView onADReceive") == 1);
    }

    @Test
    public void ttBannerDislikeReAddsAfterAMinute() throws Exception
    {
        // The banner is TT's by default. Its dislike control empties the container at once, and
        // the banner comes back only after about a minute: nothing at 59 s, the TT label by 61 s.
        AdInstanceImpl.addBannerView(activity, container);
        run(Duration.ofMillis(10));
        findText(container, "不喜欢").performClick();
        assertEquals(0, container.getChildCount());
        run(Duration.ofSeconds(59));
        assertEquals(0, container.getChildCount());
        run(Duration.ofSeconds(2));
        assertNotNull(findText(container, "TT 横幅广告"));
    }

    @Test
    public void interstitialSwitchesAndFallsBackOnceThenStops() throws Exception
    {
        // The same switch rule as the banner: TT was the last interstitial, so QQ is chosen.
        sp.edit().putInt(AdInstanceImpl.ADMODE_INT, AdInstanceImpl.AD_MODE_SWITCH)
                .putInt("last_int_type", AdInstanceImpl.TT_ADTYPE).commit();
        AdInstanceImpl.doShowIntAd(activity);
        run(Duration.ofMillis(10));
        assertEquals("QQ", intText());
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "关闭").performClick();

        badQqKey();
        // Only mode with type QQ and bad QQ ids: the interstitial falls back to TT, whose dialog
        // shows.
        sp.edit().putInt(AdInstanceImpl.ADMODE_INT, AdInstanceImpl.AD_MODE_ONLY)
                .putInt(AdInstanceImpl.ADTYPE_INT, AdInstanceImpl.QQ_ADTYPE).commit();
        AdInstanceImpl.doShowIntAd(activity);
        run(Duration.ofMillis(10));
        assertEquals("TT", intText());
        run(Duration.ofSeconds(6));

        reset();
        // Now TT fails too. ShadowDialog.reset drops the earlier dialog so intText sees only new
        // ones. After ten seconds nothing is shown and TT's load error is logged once, so there is
        // no second fallback.
        sp.edit().putString("tt_key", "tt-key").commit();
        ShadowDialog.reset();
        AdInstanceImpl.doShowIntAd(activity);
        run(Duration.ofSeconds(10));
        assertNull(intText());
        assertEquals(1, logCount("TT Int load error"));
    }

    @Test
    public void purchaseDialogIsLimitedUnlessForcedAndUnlocksNoAds()
    {
        // With the interval at 1, three unforced calls start only two pay screens. The test then
        // expects the no-ads offer enabled, a forced call to get through, and a switch of 0 to
        // block even forced calls.
        sp.edit().putInt(AdInstanceImpl.PURCHASE_SWITCH, 1).putInt(AdInstanceImpl.PURCHASE_DIALOG_INT, 1).commit();
        AdInstanceImpl.showNoAds(activity, new FrameLayout(activity));
        for (int i = 0; i < 3; ++i)
            AdInstanceImpl.showPurchaseDialog(activity, false);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(sp.getBoolean("can_show_noads", false));
        AdInstanceImpl.showPurchaseDialog(activity, true);
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        sp.edit().putInt(AdInstanceImpl.PURCHASE_SWITCH, 0).commit();
        AdInstanceImpl.showPurchaseDialog(activity, true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void badConfigAnswerStoresNothing() throws Exception
    {
        // An empty answer and an HTML page both fail JSON parsing. The pref count must stay the
        // same, with one parse error logged for each.
        int before = sp.getAll().size();
        for (String answer : new String[] {"", "<html>busy</html>"})
            call("saveAdConfig", new Class<?>[] {Activity.class, String.class}, activity, answer);
        assertEquals(before, sp.getAll().size());
        assertEquals(2, logCount("Json parse error"));
    }

    /**
     * Calls the private openMarket with false as its last argument and returns the intent it
     * started, or null if none.
     */
    private Intent openMarket(String packageName) throws Exception
    {
        call("openMarket", new Class<?>[] {Activity.class, String.class, boolean.class}, activity, packageName, false);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void marketIsChosenByInstalledStore() throws Exception
    {
        // With no store package installed, the intent is a plain market details link with no
        // target package.
        Intent plain = openMarket("com.example.gameone");
        assertNull(plain.getPackage());
        assertEquals("market://details?id=com.example.gameone", plain.getDataString());

        // With the first store package installed, the intent is aimed at it and the link carries a
        // caller parameter naming this app.
        install(activity, "com.huawei.appmarket");
        Intent huawei = openMarket("com.example.gameone");
        assertEquals("com.huawei.appmarket", huawei.getPackage());
        assertEquals("market://details?id=com.example.gameone&caller=com.pelmedex", huawei.getDataString());

        shadowOf(activity.getPackageManager()).removePackage("com.huawei.appmarket");
        // With the other store package instead, the link gets a th_name parameter.
        install(activity, "com.bbk.appstore");
        assertEquals("market://details?id=com.example.gameone&th_name=need_comment",
                     openMarket("com.example.gameone").getDataString());

        // Once the promoted app itself is installed with a launcher activity, openMarket starts
        // that activity rather than a store.
        install(activity, "com.example.gameone");
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.gameone";
        launcher.activityInfo.name = "com.example.gameone.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.gameone"),
                launcher);
        Intent app = openMarket("com.example.gameone");
        assertEquals("com.example.gameone.Main", app.getComponent().getClassName());
    }
}

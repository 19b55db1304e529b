/*
 * Runs ad display for one Android activity, using only static state shared by every call. Once per
 * calendar day it fetches a JSON config from a server and copies it into the app's
 * SharedPreferences file, which is named after the package. Later splash, banner and interstitial
 * requests read those stored values to choose between the com.qq.e SDK (QQ) and TTAdSdk (TT), and
 * fall back to the other network when a load fails. The host must call activityResume,
 * activityPause and activityDestroy, because they schedule and cancel interstitials and gate
 * delayed reloads through adsActive. The same class also handles promoted-app images, a
 * self-update dialog, no-ads purchase prompts, and install tracking for store links.
 */
package com.pelmedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInstanceImpl
{
    /**
     * Ad network codes, stored under the "last_*_type" keys and read from the server config, where
     * 0 means "not configured". On a first pick, callers test only for QQ_ADTYPE, so every other
     * non-negative code, including OPPO_ADTYPE, goes to the TT path.
     */
    public final static int QQ_ADTYPE = 1;
    public final static int OPPO_ADTYPE = 2;
    public final static int TT_ADTYPE = 3;
    private static String logTag = "AdInstanceImpl";
    private static String videoLogTag = "AdInstanceImpl";
    /**
     * Delivers the delayed interstitial message (what = 0, obj = Activity) that showIntAd posts.
     * It is bound to the main looper, so doShowIntAd and all ad UI work run on the UI thread
     * whatever thread schedules the message.
     */
    private static Handler closeIntHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            doShowIntAd((Activity)msg.obj);
        }
    };
    /**
     * Kept in memory only and set by onNoAdsPayd. Banner render callbacks check it before adding
     * an ad view, so a purchase also stops banners that are already loading.
     */
    private static boolean noAdsPaid = false;
    /**
     * When true, the type-selection methods turn an unset secondary type into OPPO_ADTYPE and
     * allow one extra fallback round for banners and interstitials.
     */
    private static boolean secondaryAdEnabled = false;
    /**
     * False from activityPause until the banner step of activityResume. Delayed reload runnables
     * and doShowIntAd check it so they do not start ads while the activity is in the background.
     */
    private static boolean adsActive = true;
    /**
     * The container most recently passed to addBannerView, remembered so onNoAdsPayd can empty it.
     */
    private static ViewGroup bannerContainer = null;

    public static void activityDestroy(Activity activity)
    {
        // The receiver is registered on the application context by reportMarketAction, so it has
        // to be unregistered there. Nulling it lets the next store visit register a new one.
        if (installReceiver != null)
        {
            Log.d(logTag, "activityDestroy");
            activity.getApplicationContext().unregisterReceiver(installReceiver);
            installReceiver = null;
        }
    }

    /**
     * Only the QQ banner is destroyed here. Cancelling message 0 drops a pending interstitial, and
     * clearing adsActive makes the delayed TT banner watchdog and reload runnables do nothing.
     */
    public static void activityPause(Activity activity)
    {
        if (qqBannerView != null)
        {
            qqBannerView.destroy();
            qqBannerView = null;
        }
        adsActive = false;
        closeIntHandler.removeMessages(0);
    }

    /**
     * getAdConfig is asynchronous, so a fetch started here affects later calls, not this resume.
     * downloadPromoteImages uses URLs queued by an earlier parse. showIntAd only posts a delayed
     * message, so it is fine that adsActive is set after it: doShowIntAd checks the flag when the
     * message fires.
     */
    public static void activityResume(Activity activity, ViewGroup container)
    {
        getAdConfig(activity);
        downloadPromoteImages(activity);
        showUpdateDialog(activity);
        showIntAd(activity);

        adsActive = true;
        addBannerView(activity, container);
        hideSystemUi(activity);
    }

    /**
     * Starts a fresh banner request. Calling getBannerAdType with isRetry false resets
     * bannerFailCount, so each visible banner slot gets its own fallback budget.
     */
    public static void addBannerView(Activity activity, ViewGroup container)
    {
        if (!okToShowAd(activity))
            return;
        bannerContainer = container;
        Log.d(logTag, "addBannerView");
        int bannerType = getBannerAdType(activity, false);
        if (bannerType == QQ_ADTYPE)
            addQqBannerView(activity, container);
        else if (bannerType >= 0)
            addTtBannerAd(activity, container);
    }

    /**
     * Example: ads on, "can_show_noads" true, not purchased gives the no-ads button. Ads on and
     * the offer not unlocked gives a promoted app, or the settings image if none can be shown. If
     * the purchase flag is set, okToShowAd is false but the block still runs, skips the no-ads
     * branch and tries a promotion. Ads off and not purchased goes straight to the settings image.
     */
    public static void addPromoteView(Activity activity, ViewGroup container)
    {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean noAdsAvailable = sp.getBoolean("can_show_noads", false);
        boolean adsPurchased = sp.getBoolean(NO_ADS_PURCHASED, false);

        if (okToShowAd(activity) || adsPurchased)
        {
            if (noAdsAvailable && !adsPurchased)
            {
                showNoAds(activity, container);
                return;
            }
            if (showPromoteView(activity, container))
                return;
        }
        showSettingsImage(activity, container);
    }

    /**
     * ONLY keeps serving the configured primary type. SWITCH moves away from the network that
     * served last time, so successive requests alternate.
     */
    public final static     int           AD_MODE_ONLY =1;
    public final static     int           AD_MODE_SWITCH =2;
    /**
     * These strings are SharedPreferences keys and also the matching JSON field names in the
     * server config, which saveAdConfig copies across unchanged.
     */
    public final static String ADMODE_BANNER = "ad_mode_banner";
    public final static String ADMODE_INT = "ad_mode_int";
    public final static String ADMODE_SPLASH = "ad_mode_splash";
    public final static String ADTYPE_INT = "ad_type_int";
    public final static String ADTYPE_INT_1 = "ad_type_int_1";
    public final static String ADTYPE_SPLASH = "ad_type_splash";
    public final static String ADTYPE_SPLASH_1 = "ad_type_splash_1";
    public final static String INT_CLOSE_DELAY = "int_close_delay";
    public final static String PURCHASE_DIALOG_INT = "pur_cl_int";
    public final static String UNLOCK_ALL_PURCHASED = "unlock_all_purchased";

    public final static     String        UPDATE_APK = "up_ak";

    /**
     * Used by the splash flow. onAdFailed is reported only after the single fallback attempt is
     * also refused or fails.
     */
    public interface AdCallback
    {
        void    onAdShow();
        void    onAdClicked();
        void    onAdDismissed();
        void    onAdFailed();
    }

    /**
     * Picks the splash network. Example with nothing configured, a fresh install and
     * secondaryAdEnabled false: the primary becomes TT, lastType is 0, mode is ONLY, so TT is
     * returned. If TT fails, addTtSplashAd has already stored last = TT, so the retry sees primary
     * == last and an unset secondary, and returns QQ.
     */
    private static int getSplashAdType(Activity activity, boolean isRetry)
    {       
        // A fresh call sets splashRetrying to false. The first retry sets it to true and computes
        // a fallback, and any further retry returns -1. Each splash request therefore gets exactly
        // one fallback before the caller reports failure.
        if (isRetry && splashRetrying)
            return -1;
        splashRetrying = isRetry;
        
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        
        int     lastType = sp.getInt("last_splash_type", 0);
        int     adMode = sp.getInt(ADMODE_SPLASH, AD_MODE_ONLY);
        int     adTypeSplash = sp.getInt(ADTYPE_SPLASH, 0);
        int     adTypeSplash1 = sp.getInt(ADTYPE_SPLASH_1, 0);
        if (secondaryAdEnabled && adTypeSplash == 0)
            adTypeSplash = OPPO_ADTYPE;
        else if (adTypeSplash == 0)
            adTypeSplash = TT_ADTYPE;
        
        // Rotation happens only when the primary equals the network that served or failed last. On
        // a retry whose primary differs from the failed network, such as when SWITCH mode already
        // chose the secondary, the primary is returned as the fallback.
        if ((adMode == AD_MODE_SWITCH || isRetry) && adTypeSplash == lastType)
        {
            if (lastType == QQ_ADTYPE)
            {
                if (secondaryAdEnabled && adTypeSplash1 == 0)
                    return OPPO_ADTYPE;
                if (adTypeSplash1 == 0)
                    return TT_ADTYPE;
            }
            else if (lastType == TT_ADTYPE)
            {
                if (secondaryAdEnabled && adTypeSplash1 == 0)
                    return OPPO_ADTYPE;
                if (adTypeSplash1 == 0)
                    return QQ_ADTYPE;
            }
            else if (adTypeSplash1 == 0)
                return TT_ADTYPE;
            
            // Reached only when a secondary splash type is configured. The configured value is
            // used as it stands, even if it names the network that just failed.
            adTypeSplash = adTypeSplash1;
        }
        
        return adTypeSplash;
    }

    /**
     * Returns true once a load has started; the result arrives later through callback. Returns
     * false when ads are gated or the configured primary is negative, because a non-retry
     * selection never returns -1 by itself.
     */
    public static boolean showSplashAd(Activity activity, ViewGroup container, AdCallback callback)
    {
        getAdConfig(activity);

        if (!okToShowAd(activity))
            return false;

        initTtSdk(activity);
        Log.d(logTag, "add Splash");
        int splashType = getSplashAdType(activity, false);       
        if (splashType == QQ_ADTYPE)
            addQqSplashAd(activity, container, callback);
        else if (splashType >= 0)
            addTtSplashAd(activity, container, callback);
        else
            return false;

        return true;
    }

    /**
     * Shared by both splash fallback paths and reset by each non-retry getSplashAdType call. Two
     * splash chains running at the same time would use the same flag.
     */
    static boolean splashRetrying = false;

    private static boolean addQqSplashAd(Activity activity, ViewGroup container, AdCallback callback)
    {
        Log.d(logTag, "addQQSplashAd");
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // The last type is stored before the load, so a retry selection in onNoAD knows QQ was the
        // network that failed.
        sp.edit().putInt("last_splash_type", QQ_ADTYPE).commit();
        String appKey = sp.getString("qq_app2_key", "");
        String splashAdPos = sp.getString("qq_splash2_id", "");

        // Server-provided QQ ids are used only when both the app key and the placement id are
        // present. Otherwise both come from AdInstanceID, so a stored key is never paired with a
        // default placement.
        if (splashAdPos.isEmpty() || appKey.isEmpty())
        {
            appKey = AdInstanceID.getQQKey();
            splashAdPos = AdInstanceID.getQQSplash();
            Log.d(logTag, "addQQSplashAd key not set");
        }

        new SplashAD(activity,
                     container,
                     appKey,
                     splashAdPos,
                     new SplashADListener() {
                         @Override
                         public void onADDismissed()
                         {
                             Log.i(logTag, "qq SplashADDismissed");
                             callback.onAdDismissed();
                         }

                         @Override
                         public void onNoAD(AdError adError)
                         {
                             Log.i(logTag,
                                   "qq LoadSplashADFail, eCode=" +
                                           adError.getErrorMsg());
                             // Any non-negative retry choice is served by the TT path. A result of
                             // -1 means the one fallback is used up.
                             if (getSplashAdType(activity, true) == -1)
                                 callback.onAdFailed();
                             else
                                 addTtSplashAd(activity, container, callback);
                         }

                         @Override
                         public void onADPresent()
                         {
                             Log.i(logTag, "qq SplashADPresent");
                         }

                         @Override
                         public void onADClicked()
                         {
                             Log.i(logTag, "qq SplashADClicked");
                             callback.onAdClicked();
                         }

                         @Override
                         public void onADTick(long millisUntilFinished)
                         {
                             Log.i(logTag,
                                   "SplashADTick " + millisUntilFinished +
                                           "ms");
                         }

                         @Override
                         public void onADExposure()
                         {

                         }

                         @Override
                         public void onADLoaded(long expireTimestamp)
                         {
                             Log.i(logTag, "qq splash onADLoaded");
                         }
                     },
                     0).fetchAndShowIn(container);

        return true;
    }

    private static boolean addTtSplashAd(Activity activity, ViewGroup container, AdCallback callback)
    {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        Log.d(logTag, "add TT splash");
        // Records TT as the last splash type before loading, which lets the retry selection rotate
        // away from TT. initTtSdk returns early after the first call in the process.
        sp.edit().putInt("last_splash_type", TT_ADTYPE).commit();
        initTtSdk(activity);

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(AdInstanceID.getTTSplash())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        // The 5000 argument limits the load time; when it runs out, onTimeout follows the same
        // fallback path as onError.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message)
            {
                Log.d(logTag, message + code);
                if (getSplashAdType(activity, true) == -1)
                    callback.onAdFailed();
                else
                    addQqSplashAd(activity, container, callback);
            }

            @MainThread
            @Override
            public void onTimeout()
            {
                if (getSplashAdType(activity, true) == -1)
                    callback.onAdFailed();
                else
                    addQqSplashAd(activity, container, callback);
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad)
            {
                Log.d(logTag, "TT 开屏广告请求成功");
                // A null ad returns here without calling any AdCallback method.
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // On a null splash view the caller is told the ad failed, but the interaction
                // listener below is still attached to the ad.
                if (view != null)
                {
                    container.removeAllViews();
                    container.addView(view);
                } else
                {
                    callback.onAdFailed();
                }
                final boolean isDirectDownload = ad.getInteractionType() == 4;
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type)
                    {
                        Log.d(logTag, "TT onAdClicked");
                        // A click is forwarded to the caller only when the ad's interaction type
                        // equals 4. Other clicks are only logged.
                        if (isDirectDownload)
                            callback.onAdClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type)
                    {
                        Log.d(logTag, "TT onAdShow");
                    }

                    // A skip and the natural end of the countdown both count as a dismissal, so
                    // the caller can continue either way.
                    @Override
                    public void onAdSkip()
                    {
                        Log.d(logTag, "TT onAdSkip");
                        callback.onAdDismissed();
                    }

                    @Override
                    public void onAdTimeOver()
                    {
                        Log.d(logTag, "TT onAdTimeOver");
                        callback.onAdDismissed();
                    }
                });
            }
        }, 5000);

        return true;
    }

    /**
     * Clears the banner and no-ads views at once. Later banner loads still run but do not attach
     * because noAdsPaid is set. The persisted NO_ADS_PURCHASED flag is not written here.
     */
    public static void onNoAdsPayd()
    {
        noAdsPaid = true;
        Log.d(logTag, "HH onPurchaseFinished");
        if (bannerContainer != null)
            bannerContainer.removeAllViews();
        if (noAdsContainer != null)
            noAdsContainer.removeAllViews();
    }

    /**
     * The single live QQ banner. addQqBannerView replaces it and activityPause destroys it.
     */
    private static UnifiedBannerView qqBannerView = null;

    private static View addQqBannerView(Activity activity, ViewGroup container)
    {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        sp.edit().putInt("last_banner_type", QQ_ADTYPE).commit();
        String appKey = sp.getString("qq_app2_key", "");
        String bannerAdPos = sp.getString("qq_banner2_id", "");

        // Uses the same rule as the splash path: both stored ids or neither.
        if (bannerAdPos.isEmpty() || appKey.isEmpty())
        {
            appKey = AdInstanceID.getQQKey();
            bannerAdPos = AdInstanceID.getQQBanner();
            Log.d(logTag, "getQQBannerView key not set");
        }

        qqBannerView = new UnifiedBannerView(activity, appKey, bannerAdPos,
                                             new UnifiedBannerADListener() {

                                                 @Override
                                                 public void onADExposure() {
                                                     Log.d(logTag,
                                                           "getQQBannerView onADExposure");
                                                 }

                                                 @Override
                                                 public void onADClosed() {
                                                     // Closing the QQ banner counts toward the
                                                     // purchase-prompt cadence in showPurchaseDialog.
                                                     showPurchaseDialog(activity, false);
                                                 }


                                                 @Override
                                                 public void onADClicked() {

                                                 }

                                                 @Override
                                                 public void onADLeftApplication() {

                                                 }

                                                 @Override
                                                 public void onADCloseOverlay() {

                                                 }

                                                 @Override
                                                 public void onADOpenOverlay() {

                                                 }

                                                 @Override
                                                 public void onADReceive() {
                                                     Log.d(logTag,
                                                           "getQQBannerView onADReceive");
                                                     // The banner is first detached from any earlier
                                                     // parent. A view with a parent cannot be added
                                                     // again, and parent.removeAllViews also clears that
                                                     // parent's other children. It is then attached full
                                                     // width and wrapped in height, unless no-ads has
                                                     // been paid.
                                                     if (qqBannerView != null) {
                                                         Point point = new Point();
                                                         activity.getWindowManager().getDefaultDisplay().getSize(point);
                                                         FrameLayout.LayoutParams bottomCenterParams = new FrameLayout.LayoutParams(
                                                                 FrameLayout.
                                                                         LayoutParams.
                                                                         MATCH_PARENT,
                                                                 FrameLayout.
                                                                         LayoutParams.
                                                                         WRAP_CONTENT);
                                                         container.removeAllViews();
                                                         ViewGroup parent = (ViewGroup) qqBannerView.getParent();
                                                         if (parent != null)
                                                             parent.removeAllViews();
                                                         if (!noAdsPaid)
                                                            container.addView(qqBannerView, bottomCenterParams);
                                                     }
                                                 }

                                                 @Override
                                                 public void onNoAD(AdError adError) {
                                                     Log.d(logTag,
                                                           "getQQBannerView onNoAD" +
                                                                   adError.getErrorMsg());
                                                     // Counts a failure. Only a TT pick is acted on, so
                                                     // an OPPO or -1 result leaves the slot empty.
                                                     int bannerType = getBannerAdType(activity, true);
                                                     if (bannerType == TT_ADTYPE)
                                                         addTtBannerAd(activity, container);
                                                 }
                                             });

        qqBannerView.loadAD();

        return qqBannerView;
    }

    /**
     * The one live QQ interstitial. Listener callbacks call methods on this static field, so they
     * always act on the current instance.
     */
    static UnifiedInterstitialAD qqInterstitialAd = null;

    /**
     * Handles both load events and video events for the QQ interstitial. setActivity must be
     * called before loading, because the fallback, rescheduling and purchase calls all use the
     * stored activity.
     */
    static class QQInterstitialADListener
            implements UnifiedInterstitialADListener,
                       UnifiedInterstitialMediaListener
    {
        Activity activity = null;

        QQInterstitialADListener()
        {
        }

        @Override
        public void onADReceive()
        {
            // Shown as soon as it arrives, so loadAD in showQqInterstitial is the whole show
            // request.
            qqInterstitialAd.showAsPopupWindow(activity);
        }

        @Override
        public void onVideoCached()
        {

        }

        @Override
        public void onNoAD(AdError adError)
        {
            Log.i(logTag,
                  "qq LoadInterstitialAd Fail:" + adError.getErrorMsg());
            // Falls back to TT only when the retry selection picks TT. Any other result ends the
            // attempt.
            if (getIntAdType(activity, true) == TT_ADTYPE)
                showTtInterstitial(activity);
        }

        @Override
        public void onADOpened()
        {

        }

        @Override
        public void onADExposure()
        {

        }

        @Override
        public void onADClicked()
        {
            // A click closes the interstitial straight away.
            qqInterstitialAd.close();
        }

        @Override
        public void onADLeftApplication()
        {

        }

        /**
         * Closing re-arms the interstitial timer, which creates the recurring cycle, restores
         * immersive mode, and counts toward the purchase prompt.
         */
        @Override
        public void onADClosed()
        {
            showIntAd(activity);
            hideSystemUi(activity);
            showPurchaseDialog(activity, false);
        }

        @Override
        public void onVideoInit()
        {
            Log.i(videoLogTag, "onVideoInit");
        }

        @Override
        public void onVideoLoading()
        {
            Log.i(videoLogTag, "onVideoLoading");
        }

        @Override
        public void onVideoReady(long duration)
        {
            Log.i(videoLogTag, "onVideoReady, duration = " + duration);
        }

        @Override
        public void onVideoStart()
        {
            Log.i(videoLogTag, "onVideoStart");
        }

        @Override
        public void onVideoPause()
        {
            Log.i(videoLogTag, "onVideoPause");
        }

        @Override
        public void onVideoComplete()
        {
            Log.i(videoLogTag, "onVideoComplete");
        }

        @Override
        public void onVideoError(AdError adError)
        {
            Log.i(videoLogTag, "onVideoError, code = " +
                    adError.getErrorCode() + ", msg = " + adError.getErrorMsg());
        }

        @Override
        public void onVideoPageOpen()
        {
            Log.i(videoLogTag, "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose()
        {
            Log.i(videoLogTag, "onVideoPageClose");
        }

        public void setActivity(Activity activity)
        {
            this.activity = activity;
        }
    }

    public final static String NO_ADS_PURCHASED = "no_ads_purchased";

    /**
     * Picks the banner network. Unlike splash, an unset primary always becomes TT, and the retry
     * budget comes from bannerFailCount. Example with nothing configured and secondaryAdEnabled
     * false: TT serves and fails, so count = 1, and next equals last (TT) with no secondary,
     * giving QQ. QQ then fails, so count = 2 and the method returns -1, which ends the chain.
     */
    private static int getBannerAdType(Activity activity, boolean isRetry)
    {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        if (isRetry)
            ++bannerFailCount;
        else
            bannerFailCount = 0;
        // The QQ default matters only in the second-failure branch below, where it remains when no
        // other rule assigns a type.
        int     type = QQ_ADTYPE;
        int     lastType = sp.getInt("last_banner_type", 0);
        int     adMode = sp.getInt(ADMODE_BANNER, AD_MODE_ONLY);
        int     adType = sp.getInt(ADTYPE, 0);
        int     adType1 = sp.getInt(ADTYPE_1, 0);
        int     nextType = adType;
        if (nextType == 0)
            nextType = TT_ADTYPE;

        if ((adMode == AD_MODE_SWITCH || isRetry) && nextType == lastType)
        {
            if (lastType == QQ_ADTYPE)
            {
                if (secondaryAdEnabled && adType1 == 0)
                    nextType = OPPO_ADTYPE;
                else if (adType1 == 0)
                    nextType = TT_ADTYPE;
                else
                    nextType = adType1;
            }
            else if (lastType == TT_ADTYPE)
            {
                if (secondaryAdEnabled && adType1 == 0)
                    nextType = OPPO_ADTYPE;
                else if (adType1 != 0)
                    nextType = adType1;
                else
                    nextType = QQ_ADTYPE;
            }
            else if (adType1 != 0)
                nextType = adType1;
            else
                nextType = QQ_ADTYPE;
        }
        
        // On the second consecutive failure with secondaryAdEnabled, a configured secondary gives
        // OPPO, a QQ primary with no secondary gives TT, and anything else keeps QQ. From the
        // third failure on, or on the second without secondaryAdEnabled, -1 stops the retries.
        if (isRetry && bannerFailCount > 1)
        {
            if (secondaryAdEnabled && bannerFailCount == 2)
            {
                if (adType != 0)
                {
                    if (adType1 != 0)
                        type = OPPO_ADTYPE;
                    else if (adType == QQ_ADTYPE)
                        type = TT_ADTYPE;
                }
            }
            else
                type = -1;
        }
        else
            type = nextType;
        
        return type;
    }

    /**
     * Interstitial version of getBannerAdType, with the same rules, its own keys and its own
     * failure counter intFailCount.
     */
    private static int getIntAdType(Activity activity, boolean isRetry)
    {
        if (isRetry)
            ++intFailCount;
        else
            intFailCount = 0;

        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        int     type = QQ_ADTYPE;
        int     lastType = sp.getInt("last_int_type", 0);
        int     adMode = sp.getInt(ADMODE_INT, AD_MODE_ONLY);
        int     adType = sp.getInt(ADTYPE_INT, 0);
        int     adType1 = sp.getInt(ADTYPE_INT_1, 0);
        int     nextType = adType;
        if (nextType == 0)
            nextType = TT_ADTYPE;

        if ((adMode == AD_MODE_SWITCH || isRetry) && nextType == lastType)
        {
            if (lastType == QQ_ADTYPE)
            {
                if (secondaryAdEnabled && adType1 == 0)
                    nextType = OPPO_ADTYPE;
                else if (adType1 == 0)
                    nextType = TT_ADTYPE;
                else
                    nextType = adType1;
            }
            else if (lastType == TT_ADTYPE)
            {
                if (secondaryAdEnabled && adType1 == 0)
                    nextType = OPPO_ADTYPE;
                else if (adType1 != 0)
                    nextType = adType1;
                else
                    nextType = QQ_ADTYPE;
            }
            else if (adType1 != 0)
                nextType = adType1;
            else
                nextType = QQ_ADTYPE;
        }
        
        Log.d(logTag, "getIntType : " + nextType);
        
        if (isRetry && intFailCount > 1)
        {
            if (secondaryAdEnabled && intFailCount == 2)
            {
                if (adType != 0)
                {
                    if (adType1 != 0)
                        type = OPPO_ADTYPE;
                    else if (adType == QQ_ADTYPE)
                        type = TT_ADTYPE;
                }
            }
            else
                type = -1;
        }
        else
            type = nextType;
        
        Log.d(logTag, "getIntType FINAL : " + type);
        return type;
    }

    private static void showQqInterstitial(Activity activity)
    {
        // The QQ path checks the ad gate itself; the TT interstitial path does not.
        if (!okToShowAd(activity))
            return;

        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // Stored before loading so a failure retry rotates away from QQ.
        sp.edit().putInt("last_int_type", QQ_ADTYPE).commit();
        String appKey = sp.getString("qq_app2_key", "");
        String interstitialAdPos = sp.getString("qq_int2_id", "");
        if (interstitialAdPos.isEmpty() || appKey.isEmpty())
        {
            appKey = AdInstanceID.getQQKey();
            interstitialAdPos = AdInstanceID.getQQInt();
            Log.d(logTag, "addQQInthAd key not set");
        }
        Log.d(logTag, "do show QQ int key not set");      

        QQInterstitialADListener listener = new QQInterstitialADListener();
        listener.setActivity(activity);
        // The previous interstitial is closed and destroyed before the static field is
        // overwritten, so at most one QQ interstitial is active.
        if (qqInterstitialAd != null)
        {
            qqInterstitialAd.close();
            qqInterstitialAd.destroy();
        }
        qqInterstitialAd = new UnifiedInterstitialAD(activity, appKey, interstitialAdPos, listener);
        // Must come after the assignment above, because configureQqVideo configures whatever
        // qqInterstitialAd currently points to.
        configureQqVideo();
        qqInterstitialAd.loadAD();
    }

    /**
     * Process-wide guard: it is set before TTAdSdk.init runs, so init is attempted at most once
     * per process.
     */
    private static boolean ttInitialized = false;
    /**
     * Passed into the TT SDK config at first init. Changing it after initTtSdk has run has no
     * effect.
     */
    public static boolean sTTDebug = false;

    private static void initTtSdk(Activity activity)
    {
        if (ttInitialized)
            return;
        ttInitialized = true;
        TTAdSdk.init(activity,
            new TTAdConfig.Builder()
                    .appId(AdInstanceID.getTTKey(activity))
                    .useTextureView(true)
                    .appName(activity.getPackageName())
                    .titleBarTheme(1)
                    .allowShowNotify(false)
                    .allowShowPageWhenScreenLock(false)
                    .debug(sTTDebug)
                    .directDownloadNetworkType(4, 3, 5)
                    .supportMultiProcess(false)//是否支持多进程
                    .build());
    }

    /**
     * Banner watchdog flags. Shown is set by onAdShow. Reshowed marks that one TT reload has
     * already been tried for the current banner request.
     */
    private static boolean ttBannerShown = false;
    private static boolean ttBannerReshowed = false;

    private static void addTtBannerAd(Activity activity, ViewGroup container)
    {
        // Both flags are reset on every load, including the watchdog's own reload. The watchdog
        // therefore sets reshowed only after calling back in, and the async load lets that
        // assignment stick before the next watchdog runs.
        ttBannerShown = false;
        ttBannerReshowed = false;
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        sp.edit().putInt("last_banner_type", TT_ADTYPE).commit();
        // The stored value is used as milliseconds by postDelayed; the default 40000 is 40 s.
        final int closeDelay = sp.getInt(BANNER_CLOSE_DELAY, BANNER_CLOSE_DELAY_SEC);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdInstanceID.getTTBanner())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(330, 0)
                .setImageAcceptedSize(640, 100)
                .build();

        initTtSdk(activity);
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(logTag, "TT Banner load error : " + code + ", " + message);
                // A load error counts as a banner failure. Only a QQ pick gets a fallback.
                int bannerType = getBannerAdType(activity, true);
                if (bannerType == QQ_ADTYPE)
                    addQqBannerView(activity, container);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result returns silently: no watchdog is set and no fallback happens.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                Log.d(logTag, "TT Bannere loaded");
                TTNativeExpressAd mTTAd = ads.get(0);
                // Retry once if the banner has not been shown after 5 seconds
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (!ttBannerShown && adsActive)
                        {
                            Log.d(logTag, "TT Banner No Render Reshow ");
                            if (!ttBannerReshowed)
                            {
                                addTtBannerAd(activity, container);
                                ttBannerReshowed = true;
                            }
                            else
                            {
                                int bannerType = getBannerAdType(activity, true);
                                if (bannerType == QQ_ADTYPE)
                                    addQqBannerView(activity, container);
                            }
                        }
                    }
                }, 5000);

                // The loaded banner rotates every 30,000 ms (30 s).
                mTTAd.setSlideIntervalTime(30 * 1000);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type)
                    {
                        Log.d(logTag, "TT Bannere click");
                    }

                    @Override
                    public void onAdShow(View view, int type)
                    {
                        Log.d(logTag, "TT Bannere show");
                        ttBannerShown = true;
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code)
                    {
                        Log.e(logTag, "TT Bannere render failed" + msg + " code:" + code);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height)
                    {
                        Log.d(logTag, "TT Bannere onRenderSuccess");
                        // The close button below is still added when no-ads is paid, because only
                        // the ad view is skipped.
                        if (!noAdsPaid)
                        {
                            container.removeAllViews();
                            container.addView(view);
                        }
                        ImageView closeView = new ImageView(activity);
                        // The close icon is looked up by resource name at runtime. If no drawable
                        // has that name, the id is 0 and the ImageView shows nothing.
                        int closeViewId = activity.getResources().getIdentifier("tt_titlebar_close_drawable", "drawable", activity.getPackageName());
                        closeView.setImageResource(closeViewId);
                        float density = activity.getResources().getDisplayMetrics().density;
                        // 20 dp converted to pixels. At density 3.0 the button is 60 px square,
                        // pinned to the top-right of the container.
                        int size = (int)(20 * density);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
                        lp.gravity = Gravity.TOP | Gravity.RIGHT;
                        closeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                // The reload runs a full addBannerView after closeDelay, so
                                // gating, network selection and counter reset all happen again.
                                // The runnable is dropped while paused because adsActive is false
                                // then.
                                container.removeAllViews();

                                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        if (adsActive)
                                            addBannerView(activity, container);
                                    }
                                }, closeDelay);
                                showPurchaseDialog(activity, false);
                            }
                        });
                        container.addView(closeView, lp);
                    }
                });
                mTTAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value)
                    {
                        // After a dislike selection the banner comes back only after a fixed
                        // 60,000 ms, not the configured close delay.
                        container.removeAllViews();
                        Log.d(logTag, "TT Close");

                        activity.getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                if (adsActive)
                                    addBannerView(activity, container);
                            }
                        }, 60000);
                    }

                    @Override
                    public void onCancel()
                    {

                    }

                    @Override
                    public void onRefuse()
                    {

                    }
                });
                mTTAd.render();
            }
        });
    }
    /**
     * Interstitial watchdog flags. Unlike the banner flags, ttIntReshowed is not reset when a load
     * starts. After the first TT reload in a process, later stalled interstitials go straight to
     * getIntAdType fallback.
     */
    private static boolean ttIntShown = false;
    private static boolean ttIntReshowed = false;
    private static void showTtInterstitial(Activity activity)
    {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // Last type is recorded as TT before loading, so a failure retry rotates to QQ.
        sp.edit().putInt("last_int_type", TT_ADTYPE).commit();
        ttIntShown = false;
        initTtSdk(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdInstanceID.getTTInt())//广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(320, 0)
                .setImageAcceptedSize(640, 320)
                .build();

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(logTag, "TT Int load error : " + code + ", " + message);
                // A load error counts as an interstitial failure. Only a QQ pick gets a fallback.
                if (getIntAdType(activity, true) == QQ_ADTYPE)
                    showQqInterstitial(activity);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                Log.d(logTag, "TT Int loaded");
                final TTNativeExpressAd expressAd = ads.get(0);

                // If onAdShow has not fired within 5000 ms while resumed, the first stall reloads
                // TT and later stalls ask for a fallback network.
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (!ttIntShown && adsActive)
                        {
                            Log.d(logTag, "TT Int No Render Reshow ");
                            if (!ttIntReshowed)
                            {
                                showTtInterstitial(activity);
                                ttIntReshowed = true;
                            }
                            else
                            {
                                if (getIntAdType(activity, true) == QQ_ADTYPE)
                                    showQqInterstitial(activity);
                            }
                        }
                    }
                }, 5000);

                expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        Log.d(logTag, "TT Int dismiss");
                        showIntAd(activity);
                        hideSystemUi(activity);
                        showPurchaseDialog(activity, false);
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        // A click destroys the express ad at once.
                        expressAd.destroy();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(logTag, "TT Int show");
                        if (!ttIntShown)
                            ttIntShown = true;
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.d(logTag, "TT Int render error : " + code + ", " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height)
                    {
                        Log.d(logTag, "TT Int render success ");
                        // Display waits for a successful render; a render failure is only logged,
                        // and the 5-second watchdog is what recovers from it.
                        expressAd.showInteractionExpressAd(activity);
                    }
                });
                expressAd.render();
                Log.d(logTag, "TT Int to render");
            }
        });
    }

    public static void showIntAd(Activity activity)
    {
        // Removing first keeps at most one pending interstitial. Each call restarts the countdown,
        // so an interstitial appears only after a full quiet delay of 180000 ms (3 min) by
        // default, or INT_CLOSE_DELAY from config.
        closeIntHandler.removeMessages(0);
        Message msg = closeIntHandler.obtainMessage(0, activity);
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        int closeDelay = sp.getInt(INT_CLOSE_DELAY, INT_CLOSE_DELAY_SEC);
        closeIntHandler.sendMessageDelayed(msg, closeDelay);
    }

    public static void doShowIntAd(Activity activity)
    {
        if (!okToShowAd(activity))
            return;
        // Checked when the delayed message fires, not when it was scheduled, so a pause in between
        // cancels the show.
        if (!adsActive)
            return;

        Log.d(logTag, "Show int ad");

        // A fresh selection resets intFailCount, giving each scheduled interstitial its own retry
        // budget.
        int intType = getIntAdType(activity, false);
        if (intType == QQ_ADTYPE)
            showQqInterstitial(activity);
        else if (intType >= 0)
            showTtInterstitial(activity);
    }

    public static void removePromtView()
    {
        // The view is cleared and the reference dropped, so showPromoteView must be called again
        // to bring back a promotion.
        if (promoteContainer != null)
        {
            promoteContainer.removeAllViews();
            promoteContainer = null;
        }
    }

    /**
     * Banner primary and secondary type keys, also copied from the server config by saveAdConfig.
     */
    public final static String ADTYPE = "ad_type";
    public final static String ADTYPE_1 = "ad_type_1";

    /**
     * Shown at most once, and only while ads are off and not purchased. The first-time flag is
     * cleared only on the path that actually shows the dialog, so an early return for enabled ads
     * does not use it up.
     */
    public static void showPrivacyDialog(final Activity activity)
    {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        if (!sp.getBoolean("first_time_show_privacy", true))
            return;

        if (okToShowAd(activity) || sp.getBoolean(NO_ADS_PURCHASED, false))
            return;

        sp.edit().putBoolean("first_time_show_privacy", false).commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("隐私申明");
        builder.setMessage("我们非常注重用户隐私，遵循隐私政策和用户协议，在使用本软件时，除第三方广告服务，我们不收集任何用户信息");
        // The yes button only closes the dialog; the other button opens the privacy policy page in
        // a browser.
        builder.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        builder.setPositiveButton("查看隐私政策", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://service.example/privacy.html"));
                activity.startActivity(intent);
            }
        });
        builder.show();
    }

    public final static String BANNER_CLOSE_DELAY = "banner_close_delay";
    /**
     * In milliseconds despite the name: 40000 ms is 40 s, the wait before a closed banner comes
     * back.
     */
    public final static int BANNER_CLOSE_DELAY_SEC = 40000;
    public final static String PURCHASE_NO_ADS_MONEY = "pur_mny1";
    public final static String PURCHASE_UNLOCK_ALL_MONEY = "pur_mny2";
    /**
     * Consecutive banner failures since the last fresh request; getBannerAdType resets and
     * increments it.
     */
    private static int bannerFailCount = 0;

    public static void getAdConfig(final Activity activity)
    {
        Log.d(logTag, "getAdConfig ");
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // Runs at most once per local calendar day. Example: a stored timestamp from 23:50
        // yesterday and a call at 00:10 today give different yyyy-MM-dd strings, so the fetch
        // runs. A timestamp of 0 never matches today's date, so the first launch always fetches.
        long last = sp.getLong("LastCheckTimestamp", 0);
        String lastDay = getDateToString(last);
        String currentDay = getDateToString(System.currentTimeMillis());
        if (lastDay.equals(currentDay))
            return;

        int activeDay = sp.getInt("active_day", 0);       
        SharedPreferences.Editor editor = sp.edit();
        // The timestamp and day counter are written before the request, so a failed fetch is not
        // retried until the next day.
        editor.putLong("LastCheckTimestamp", System.currentTimeMillis()).commit();
        editor.putInt("active_day", activeDay + 1).commit();
        // The active value sent is the count before the increment: 0 on the first fetch day, while
        // 1 is stored. A null product name is formatted as the text "null". The same constant 19
        // is the threshold showUpdateDialog compares newsdk_version with.
        String url = String.format("http://service.example/download/check.php?pr=%s&mt=%d&sdk=%d&active=%d&sd=%s",
                                   getProductName(activity),
                                   getMarketType(activity),
                                   19,
                                   activeDay,
                                   getUniqueId(activity));

        UrlTask task = new UrlTask();
        task.mCallback = new Callback() {
            @Override
            public void onResponse(String response) {
                // UrlTask calls this from onPostExecute, so the config is saved on the main
                // thread. A failed fetch delivers "".
                saveAdConfig(activity, response);
            }
        };
        task.execute(url);
    }

    /**
     * Only the listed keys are copied from the config. An empty or malformed response throws at
     * parse time and nothing is stored. A type error in a later field stops the copy there, but
     * earlier puts are still committed by the final commit after the catch.
     */
    private static void saveAdConfig(Activity activity, String jsonStr)
    {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        try
        {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Log.d(logTag, "processConfig");

            if (jsonObject.has("ad_switch"))
            {
                int     adSwitchValue = jsonObject.getInt("ad_switch");
                editor.putInt("ad_switch", adSwitchValue).commit();
                Log.d(logTag, "getSwitch:" + adSwitchValue);
            }

            if (jsonObject.has("newsdk_version"))
            {
                int sdkVersion = jsonObject.getInt("newsdk_version");
                editor.putInt("newsdk_version", sdkVersion).commit();
                Log.d(logTag, "new sdk:" + sdkVersion);
            }

            if (jsonObject.has(ADTYPE))
            {
                int     value = jsonObject.getInt(ADTYPE);
                editor.putInt(ADTYPE, value).commit();
            }
            
            if (jsonObject.has(ADTYPE_1))
            {
                int     value = jsonObject.getInt(ADTYPE_1);
                editor.putInt(ADTYPE_1, value).commit();                
            }

            if (jsonObject.has(INT_CLOSE_DELAY))
            {
                int value = jsonObject.getInt(INT_CLOSE_DELAY);
                editor.putInt(INT_CLOSE_DELAY, value);
            }

            if (jsonObject.has(BANNER_CLOSE_DELAY))
            {
                int     value = jsonObject.getInt(BANNER_CLOSE_DELAY);
                editor.putInt(BANNER_CLOSE_DELAY, value);
            }

            if (jsonObject.has(ADTYPE_INT))
                editor.putInt(ADTYPE_INT, jsonObject.getInt(ADTYPE_INT));
            
            if (jsonObject.has(ADTYPE_SPLASH))
                editor.putInt(ADTYPE_SPLASH, jsonObject.getInt(ADTYPE_SPLASH));
            
            if (jsonObject.has(ADTYPE_INT_1))
                editor.putInt(ADTYPE_INT_1, jsonObject.getInt(ADTYPE_INT_1));
            
            if (jsonObject.has(ADTYPE_SPLASH_1))
                editor.putInt(ADTYPE_SPLASH_1, jsonObject.getInt(ADTYPE_SPLASH_1));
            
            if (jsonObject.has(ADMODE_SPLASH))
                editor.putInt(ADMODE_SPLASH, jsonObject.getInt(ADMODE_SPLASH));
            
            if (jsonObject.has(ADMODE_INT))
                editor.putInt(ADMODE_INT, jsonObject.getInt(ADMODE_INT));
            
            if (jsonObject.has(ADMODE_BANNER))
                editor.putInt(ADMODE_BANNER, jsonObject.getInt(ADMODE_BANNER));
            
            if (jsonObject.has(PURCHASE_SWITCH))
                editor.putInt(PURCHASE_SWITCH, jsonObject.getInt(PURCHASE_SWITCH));

            if (jsonObject.has(PURCHASE_NO_ADS_MONEY))
                editor.putString(PURCHASE_NO_ADS_MONEY, jsonObject.getString(PURCHASE_NO_ADS_MONEY));

            if (jsonObject.has(PURCHASE_UNLOCK_ALL_MONEY))
                editor.putString(PURCHASE_UNLOCK_ALL_MONEY, jsonObject.getString(PURCHASE_UNLOCK_ALL_MONEY));

            if (jsonObject.has(UNLOCK_ALL_PURCHASED))
                editor.putInt(UNLOCK_ALL_PURCHASED, jsonObject.getInt(UNLOCK_ALL_PURCHASED));

            if (jsonObject.has(NO_ADS_PURCHASED))
                editor.putBoolean(NO_ADS_PURCHASED, jsonObject.getBoolean(NO_ADS_PURCHASED));

            if (jsonObject.has("wxid"))
            {
                editor.putString("wxid", jsonObject.getString("wxid"));
            }

            if (jsonObject.has("pay_dialog_show_time"))
                editor.putInt("pay_dialog_show_time", jsonObject.getInt("pay_dialog_show_time"));

            if (jsonObject.has(PURCHASE_DIALOG_INT))
                editor.putInt(PURCHASE_DIALOG_INT, jsonObject.getInt(PURCHASE_DIALOG_INT));

            // QQ placement ids are stored only together with a new QQ app key. Ids without a key
            // are ignored, which keeps the pairing that the add methods require.
            if (jsonObject.has("qq_app2_key"))
            {
                editor.putString("qq_app2_key",
                                 jsonObject.getString("qq_app2_key"));
                if (jsonObject.has("qq_int2_id"))
                {
                    editor.putString("qq_int2_id",
                                     jsonObject.getString("qq_int2_id"));
                }
                if (jsonObject.has("qq_splash2_id"))
                {
                    editor.putString("qq_splash2_id",
                                     jsonObject.getString("qq_splash2_id"));
                }
                if (jsonObject.has("qq_banner2_id")) {
                    editor.putString("qq_banner2_id",
                                     jsonObject.getString("qq_banner2_id"));
                }
            }

            // Same rule for TT: ids are stored only alongside tt_key.
            if (jsonObject.has("tt_key"))
            {
                editor.putString("tt_key",
                                 jsonObject.getString("tt_key"));
                if (jsonObject.has("tt_int_id"))
                {
                    editor.putString("tt_int_id",
                                     jsonObject.getString("tt_int_id"));
                }
                if (jsonObject.has("tt_splash_id"))
                {
                    editor.putString("tt_splash_id",
                                     jsonObject.getString("tt_splash_id"));
                }
                if (jsonObject.has("tt_banner_id")) {
                    editor.putString("tt_banner_id",
                                     jsonObject.getString("tt_banner_id"));
                }
            }

            // Each entry keeps the text after the last "/" of its image URL (for example
            // "a/b/p1.png" gives "p1.png") and its "url" value, which later code treats as a
            // package name. Image URLs are queued for the next downloadPromoteImages call. Entries
            // from an older, longer array remain under higher indexes, but promote_count limits
            // reading to the new length.
            if (jsonObject.has("promote"))
            {
                JSONArray promoteArray = jsonObject.getJSONArray("promote");
                editor.putInt("promote_count", promoteArray.length());
                for (int i = 0; i < promoteArray.length(); ++i)
                {
                    JSONObject jObj = promoteArray.getJSONObject(i);
                    String url = jObj.getString("url");
                    String imgUrl = jObj.getString("img");
                    String imgFileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
                    editor.putString("img" + i, imgFileName);
                    editor.putString("url" + i, url);
                    promoteImageUrls.add(imgUrl);
                }
            }
        }
        catch (JSONException exception)
        {
            Log.d(logTag, "Json parse error");
        }

        editor.commit();
    }

    public static String getDateToString(long milSecond)
    {
        // Uses the default time zone and locale, so "same day" means the same local date.
        Date date = new Date(milSecond);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Returns the code of the first installed app store found in a fixed order, or 0 if none of
     * them is installed. The two packages checked first both map to 1, and the later ones map to 2
     * through 5.
     */
    public static int getMarketType(Context context)
    {
        PackageManager manager = context.getPackageManager();
        int    marketType = 0;

        try
        {
            manager.getApplicationInfo("com.oppo.market", 0);
            marketType = 1;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            try
            {
                manager.getApplicationInfo("com.heytap.market", 0);
                marketType = 1;
            }
            catch (PackageManager.NameNotFoundException ex2)
            {
                try
                {
                    manager.getApplicationInfo("com.huawei.appmarket", 0);
                    marketType = 2;
                }
                catch (PackageManager.NameNotFoundException e2)
                {
                    try
                    {
                        manager.getApplicationInfo("com.bbk.appstore", 0);
                        marketType = 3;
                    }
                    catch (PackageManager.NameNotFoundException e3)
                    {
                        try
                        {
                            manager.getApplicationInfo("com.xiaomi.market", 0);
                            marketType = 4;
                        }
                        catch (PackageManager.NameNotFoundException e4)
                        {
                            try
                            {
                                manager.getApplicationInfo("com.tencent.android.qqdownloader", 0);
                                marketType = 5;
                            } catch (PackageManager.NameNotFoundException e5)
                            {
                            }
                        }
                    }
                }
            }
        }

        return marketType;
    }

    public static String getProductName(Context context)
    {
        String productName = null;
        try
        {
            PackageManager packageManager = context.getPackageManager();
            // Any failure, including a null metaData bundle when the manifest has no meta-data, is
            // caught, and the method returns null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            productName = applicationInfo.metaData.getString("PRODUCT");
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        return productName;
    }

    /**
     * Resolved in three steps: the static cache, the persisted "uid", and finally a new hash of
     * ANDROID_ID plus Build.SERIAL. The result is persisted, so it stays the same across launches.
     * If MD5 is missing, the raw ANDROID_ID is stored instead.
     */
    public static String getUniqueId(Context context)
    {
        if (uniqueId != null)
            return uniqueId;

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        uniqueId = sp.getString("uid", "");
        if (uniqueId.isEmpty())
        {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                                                         Settings.Secure.ANDROID_ID);
            String key = androidId + Build.SERIAL;
            try
            {
                uniqueId = toMD5(key);
            }
            catch (NoSuchAlgorithmException e)
            {
                uniqueId = androidId;
            }
            sp.edit().putString("uid", uniqueId).commit();
        }

        return uniqueId;
    }

    private static String uniqueId = null;

    public static String toMD5(String source) throws NoSuchAlgorithmException
    {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        // Hashes the platform's default-charset bytes of the input.
        byte[] digest = messageDigest.digest(source.getBytes());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; ++i)
        {
            int c = digest[i] & 0xff;
            String hexString = Integer.toHexString(c);
            // Pads single-digit bytes: 0x0a gives "a", which becomes "0a". The full digest is
            // therefore 32 hex characters.
            if (hexString.length() < 2)
                sb.append(0);
            sb.append(hexString);
        }

        // Keeps hex characters 8 to 23, a 16-character id taken from the middle of the
        // 32-character MD5 string.
        return sb.toString().substring(8, 24);
    }

    /**
     * In milliseconds: 3 × 60 × 1000 = 180000 ms, the default gap between interstitials.
     */
    public final static int INT_CLOSE_DELAY_SEC = 3 * 60 * 1000;
    /**
     * At most one install receiver per process. Only the package from the latest store visit is
     * tracked.
     */
    static AppInstallReceiver installReceiver = null;
    private static void openMarket(Activity activity, String packName, boolean selfUpdate)
    {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        PackageManager manager = activity.getPackageManager();
        boolean useMarket = true;

        // A self update always goes to the store, since the app's own package is always installed.
        // For other targets, an installed app is launched directly.
        if (!selfUpdate)
        {
            try
            {
                manager.getApplicationInfo(packName, 0);
                useMarket = false;
            } catch (PackageManager.NameNotFoundException e)
            {
            }
        }

        String url = "";
        if (useMarket)
        {
            // The store is pinned to the first one installed, in the same order as getMarketType,
            // and each store gets its own extra query parameter. If none is installed, the intent
            // has no package and the system picks a handler.
            url = "market://details?id="+packName;
            try
            {
                manager.getApplicationInfo("com.oppo.market", 0);
                marketIntent.setPackage("com.oppo.market");
                url += "&caller=" + activity.getPackageName();
            } catch (PackageManager.NameNotFoundException e)
            {
                try
                {
                    manager.getApplicationInfo("com.heytap.market", 0);
                    marketIntent.setPackage("com.heytap.market");
                    url += "&caller=" + activity.getPackageName();
                }
                catch (PackageManager.NameNotFoundException e1)
                {
                    // This trim runs only after the first two stores are missing. It cuts the id
                    // at that suffix: "id=com.foo.nearme.gamecenter" becomes "id=com.foo".
                    int index = url.indexOf(".nearme.gamecenter");
                    if (index > 1)
                        url = url.substring(0, index);
                    try
                {
                    manager.getApplicationInfo("com.huawei.appmarket", 0);
                    marketIntent.setPackage("com.huawei.appmarket");
                    url += "&caller=" + activity.getPackageName();
                }
                catch (PackageManager.NameNotFoundException e2)
                {
                    try
                    {
                        manager.getApplicationInfo("com.bbk.appstore", 0);
                        marketIntent.setPackage("com.bbk.appstore");
                        url += "&th_name=" + (selfUpdate ? "self_update" : "need_comment");
                    } catch (PackageManager.NameNotFoundException e3)
                    {
                        try
                        {
                            manager.getApplicationInfo("com.xiaomi.market", 0);
                            marketIntent.setPackage("com.xiaomi.market");
                        } catch (PackageManager.NameNotFoundException e4)
                        {
                            try
                            {
                                manager.getApplicationInfo("com.tencent.android.qqdownloader", 0);
                                marketIntent.setPackage("com.tencent.android.qqdownloader");
                            } catch (PackageManager.NameNotFoundException e5)
                            {
                            }
                        }
                    }
                }
                }
            }
        }

        Intent intent;
        if (useMarket)
        {
            marketIntent.setData(Uri.parse(url));
            reportMarketAction(activity, packName, 0);
            intent = marketIntent;
        } else
        {
            // getLaunchIntentForPackage can return null for a package without a launcher entry.
            // The call below then throws inside the try, and the error is only logged.
            intent = manager.getLaunchIntentForPackage(packName);
        }

        try
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget report: the GET response is not read. Action 0 means "sent to the store" and
     * also arms the install receiver; action 1 comes from that receiver once the same package is
     * installed.
     */
    private static void reportMarketAction(Context context, String packageName, int action)
    {
        //-报告
        String url = String.format("http://service.example/market.php?fr=%s&pr=%s&mt=%d&action=%d&sd=%s",
                                   getProductName(context),
                                   packageName,
                                   getMarketType(context),
                                   action,
                                   getUniqueId(context));
        UrlTask t = new UrlTask();
        t.execute(url);

        if (action == 0)
        {
            if (installReceiver == null)
            {
                installReceiver = new AppInstallReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                intentFilter.addDataScheme("package");
                // The application context keeps the registration alive after the activity is gone
                // until activityDestroy removes it. Later store visits only change the tracked
                // package.
                context.getApplicationContext().registerReceiver(installReceiver, intentFilter);
            }
            installReceiver.setPackageName(packageName);
        }
    }

    private static class AppInstallReceiver extends BroadcastReceiver
    {
        private String packageName = "";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED))
            {
                // The package name is the scheme-specific part of the package: URI. Installs of
                // any other package are ignored.
                String installedPackageName = intent.getData().getSchemeSpecificPart();
                if (installedPackageName != null && installedPackageName.equals(packageName))
                    reportMarketAction(context, packageName, 1);
            }
        }

        public void setPackageName(String packageName)
        {
            this.packageName = packageName;
        }
    }

    /**
     * Returns null when the asset is missing or cannot be decoded, so callers must check the
     * result before using it.
     */
    private static Bitmap loadAssetBitmap(Activity activity, String assetName)
    {
        AssetManager assetManager = activity.getResources().getAssets();

        Bitmap bm = null;
        try
        {
            InputStream is = assetManager.open(assetName);
            bm = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return bm;
    }

    public final static String PURCHASE_SWITCH = "pur_swt";
    private static void showUpdateDialog(final Activity activity)
    {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        int sdkVersion = sp.getInt("newsdk_version", 0);
        // The dialog appears on every resume while the stored server value exceeds 19. It cannot
        // be cancelled, and its only button opens the store page for this app.
        if (sdkVersion <= 19)
            return;

        new AlertDialog.Builder(activity)
            .setCancelable(false)
            .setMessage("检测到您的版本过低，可以升级体验最新稳定版本")
            .setPositiveButton("确定",
                               new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       openMarket(activity, activity.getPackageName(), true);
                                       dialog.dismiss();
                                   }
                               })
            .create()
            .show();
    }

    /**
     * Downloads run one after another on a worker thread. The activity field must be set before
     * execute because it supplies the files directory.
     */
    public static class DownloadImgTask extends AsyncTask<ArrayList<String>, Void, String>
    {
        Activity activity = null;

        @Override
        protected String doInBackground(ArrayList<String>... msgList)
        {
            Log.d(logTag, "DownTask doInbackground");

            for (String url : msgList[0])
                downloadPromptImg(activity, url);

            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
        }
    }

    public static void downloadPromptImg(Activity activity, String url)
    {
        try
        {
            // Images are cached under files/prompt. Here the file name keeps its leading "/", but
            // File(dir, "/p1.png") resolves to the same dir/p1.png that showPromoteView opens by
            // the stripped name.
            File dir = new File(activity.getFilesDir(), "prompt");
            if (!dir.exists())
                dir.mkdir();

            String fileName = url.substring(url.lastIndexOf("/"));
            File file = new File(dir, fileName);
            // An existing file counts as cached, so new content with the same file name is never
            // downloaded again.
            if (file.exists())
                return;

            URL imgUrl = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is = conn.getInputStream();

            // The image is decoded and saved again as PNG whatever the source format, under its
            // original name. Anything that does not decode is skipped.
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();
            if (bmp == null)
                return;

            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Log.d(logTag, "downloadImg sucess ");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void showPurchaseDialog(final Activity activity, boolean forceShow)
    {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // The persisted call counter starts at 1 and goes up on every call, whether or not a
        // prompt appears.
        int showTime = sp.getInt("show_purchase_dialog", 1);
        sp.edit().putInt("show_purchase_dialog", showTime + 1).commit();

        int showTimeLimited = sp.getInt("pay_dialog_show_time", 2);

        //显示多次关闭广告，允许后期购买
        if (purchaseDialogCount > 1)
            sp.edit().putBoolean("can_show_noads", true).commit();

        // purchaseDialogCount lives in memory and counts prompts launched in this process. After
        // two launches, the no-ads button is unlocked in the persisted "can_show_noads" flag.
        if (purchaseDialogCount < showTimeLimited || noAdsContainer == null || forceShow)
        {
            int purSwitch = sp.getInt(PURCHASE_SWITCH, 0);
            int showCount = sp.getInt(PURCHASE_DIALOG_INT, 3);
            // Example with the defaults (every 3rd call, switch on): calls with counter 3, 6, 9
            // launch the pay screen, subject to the per-process limit above. A purchase switch of
            // 0 disables the prompt entirely.
            if ((showTime % showCount == 0) && purSwitch > 0)
            {
                ++purchaseDialogCount;
                try
                {
                    Intent intent = new Intent();
                    // The pay screen is addressed by class name inside this package. If it does
                    // not exist, the exception is swallowed.
                    ComponentName cn = new ComponentName(activity.getPackageName(), activity.getPackageName() + ".wxapi.WXPayEntryActivity");
                    intent.setComponent(cn);
                    intent.putExtra("pay_type", "noads");
                    activity.startActivity(intent);
                } catch (Exception e)
                {

                }
            }
        }
    }

    private static void showSettingsImage(Activity activity, ViewGroup container)
    {
        Bitmap bm = loadAssetBitmap(activity, "set.png");
        if (bm != null && bm.getWidth() > 0)
        {
            ImageView iv = new ImageView(activity);
            iv.setImageBitmap(bm);
            float density = activity.getResources().getDisplayMetrics().density;
            int padding = (int)(6 * density);
            // 6 dp of left and bottom padding, 18 px at density 3.0. The promote and no-ads views
            // use the same layout.
            container.setPadding(padding, 0, 0, padding);
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception e1)
                    {

                    }
                }
            });
        }
    }

    /**
     * Filled by saveAdConfig and emptied by downloadPromoteImages.
     */
    private static ArrayList<String> promoteImageUrls = new ArrayList<>();
    /**
     * doInBackground runs the fetch off the main thread, and onPostExecute hands the result to the
     * optional callback on the main thread.
     */
    public static class UrlTask extends AsyncTask<String, Void, String> {
        public Callback mCallback = null;
        @Override
        protected String doInBackground(String... urls) {
            return fetchUrl(urls[0]);
        }

        @Override
        protected void onPostExecute(String msg) {

            if (mCallback != null)
            {
                mCallback.onResponse(msg);
            }
        }
    }

    public interface Callback
    {
        void onResponse(String msg);
    }

    /**
     * Returns "" on a non-200 status or any exception. Lines are joined without separators.
     * Connect and read timeouts are 60 s each.
     */
    private static String fetchUrl(String url)
    {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String result = "";
        try
        {
            URL getUrl = new URL(url);
            conn = (HttpURLConnection) getUrl.openConnection();
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while((line = reader.readLine()) != null)
                    response.append(line);
                result = response.toString();
            }
        }
        catch (Exception e)
        {
            Log.d(logTag, "urlRequest Exception : " + e);
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * promoteContainer is set by showPromoteView and cleared by removePromtView; noAdsContainer is
     * set by showNoAds. The null check on noAdsContainer in showPurchaseDialog tells whether the
     * no-ads button has been shown yet.
     */
    private static ViewGroup promoteContainer = null;
    private static ViewGroup noAdsContainer = null;

    private static boolean showPromoteView(Activity activity, ViewGroup container)
    {
        // The container is recorded even when the method returns false, so removePromtView also
        // clears the settings image that addPromoteView then adds.
        promoteContainer = container;
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        int index = pickPromoteIndex(activity);
        if (index == -1)
            return false;
        String image = sp.getString("img" + index, "");
        final String url = sp.getString("url" + index, "");
        if (image.isEmpty() || url.isEmpty())
            return false;

        File dir = new File(activity.getFilesDir(), "prompt");
        // Returns false until the images have been downloaded, so addPromoteView shows the
        // settings image instead.
        if (!dir.exists())
            return false;

        File file = new File(dir, image);

        Bitmap bm = null;
        try
        {
            InputStream is = activity.getContentResolver().openInputStream(Uri.fromFile(file));
            bm = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (bm == null || bm.getWidth() <= 0)
            return false;
        ImageView iv = new ImageView(activity);
        iv.setImageBitmap(bm);
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int)(6 * density);        
        container.setPadding(padding, 0, 0, padding);
        container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The stored url value is passed as a package name: the app opens if installed,
                // otherwise its store page opens.
                openMarket(activity, url, false);
            }
        });

        return true;
    }

    // Prefers a promoted app that is not installed yet
    private static int pickPromoteIndex(Activity activity)
    {
        // Entries are visited in random order and the first valid one that is not installed wins.
        // If every entry is installed or empty, indexes[0] is returned anyway, and
        // showPromoteView's own empty checks reject it when it is invalid.
        PackageManager pm = activity.getPackageManager();
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        int count =sp.getInt("promote_count", 0);
        if (count == 0)
            return -1;

        Integer indexes[] = new Integer[count];
        for (int i = 0; i < indexes.length; ++i)
            indexes[i] = i;
        shuffle(indexes);

        for (int index : indexes)
        {
            String image = sp.getString("img" + index, "");
            String url = sp.getString("url" + index, "");
            if (image.isEmpty() || url.isEmpty())
                continue;
            boolean installed = false;
            try
            {
                pm.getApplicationInfo(url, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e)
            {
            }
            if (!installed)
            {
                return index;
            }
        }

        return indexes[0];
    }

    private static Random random = new Random();
    public static <T> void shuffle(T[] arr)
    {
        // Fisher–Yates shuffle. With 3 items, i = 3 swaps a random slot from 0 to 2 into slot 2,
        // then i = 2 into slot 1, and i = 1 swaps slot 0 with itself.
        for (int i = arr.length; i > 0; i--)
            swap(arr, random.nextInt(i), i - 1);
    }

    static public <T> void swap(T[] arr, int i, int j) {
        T tmp = arr[i];
        arr[i] = arr[j];
        arr[j] = tmp;
    }

    private static void downloadPromoteImages(Activity activity)
    {
        if (promoteImageUrls.isEmpty())
            return;

        // The copy goes to the background task, so clearing the shared list right after cannot
        // change what is downloaded. Clearing stops the same URLs from being queued again on the
        // next resume.
        ArrayList urls = (ArrayList)promoteImageUrls.clone();
        DownloadImgTask t = new DownloadImgTask();
        t.activity = activity;
        t.execute(urls);
        promoteImageUrls.clear();
    }

    private static int purchaseDialogCount = 0;
    public static void showNoAds(final Activity activity, ViewGroup container)
    {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // Recorded so onNoAdsPayd can remove the button, and so showPurchaseDialog knows the
        // no-ads button is showing.
        noAdsContainer = container;
        ImageView iv = new ImageView(activity);
        iv.setImageBitmap(loadAssetBitmap(activity, "ads.png"));
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int)(6 * density);
        container.setPadding(padding, 0, 0, padding);
        container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                ComponentName cn = new ComponentName(activity.getPackageName(), activity.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.setComponent(cn);
                intent.putExtra("pay_type", "noads");
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Consecutive interstitial failures since the last fresh request; getIntAdType resets and
     * increments it.
     */
    static int intFailCount = 0;

    public static boolean okToShowAd(Context context)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date stopDate = null;
        try
        {
            // The cutoff is parsed in the default time zone. If parsing fails, stopDate stays null
            // and the server switch is used as is.
            stopDate = dateFormat.parse("2020-11-19 16:31:11");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        int switchValue = sp.getInt("ad_switch", 0);
        boolean adsPurchased = sp.getBoolean(NO_ADS_PURCHASED, false);
        // A persisted purchase always turns ads off, whatever the switch says.
        if (adsPurchased)
            return false;
        Date currentDate = new Date();
        if (stopDate != null)
        {
            // After the cutoff, a switch of 0 is raised to 1 and saved. A later server value of 0
            // is raised again on the next check, so after the cutoff only a negative switch keeps
            // ads off.
            if (stopDate.before(currentDate))
            {
                if (switchValue == 0)
                {
                    sp.edit().putInt("ad_switch", 1).commit();
                    switchValue = 1;
                }
            }
        }
        return switchValue > 0;
    }

    private static void configureQqVideo()
    {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.build();
        VideoOption videoOption = builder
                .setAutoPlayMuted(true)
                .setAutoPlayPolicy(1)
                .setDetailPageMuted(true)
                .build();
        // Applies to the current qqInterstitialAd, which must be non-null. The bounds 5 and 30
        // limit the video length the SDK accepts.
        qqInterstitialAd.setVideoOption(videoOption);
        qqInterstitialAd.setMinVideoDuration(5);
        qqInterstitialAd.setMaxVideoDuration(30);
        qqInterstitialAd.setVideoPlayPolicy(1);
    }
    
    private static void hideSystemUi(Activity activity)
    {
        View decorView = activity.getWindow().getDecorView();
        // Sticky immersive fullscreen with stable layout. The flags are applied to the decor view
        // once per call, so callers apply them again on resume and after each interstitial closes.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        decorView.setSystemUiVisibility(uiOptions);
    }

    static class PurchaseMsgStruct
    {
        Activity activity = null;
        String msg = "";
    }
}

package com.pelmedex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubs.ConfigServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: AdInstanceImpl's static state put back, the looper driven, views found. */
public final class AdTestSupport
{
    private AdTestSupport()
    {
    }

    /**
     * AdInstanceImpl keeps static state from one test to the next: put it back as at the app's start,
     * once the requests that an earlier test left running have reached the server.
     */
    public static void reset() throws Exception
    {
        // Values are those at the app's start. A name that AdInstanceImpl lacks throws
        // NoSuchFieldException and fails every test.
        Object[][] fields = {{"noAdsPaid", false}, {"adsActive", true}, {"bannerContainer", null},
                {"qqBannerView", null}, {"qqInterstitialAd", null}, {"ttInitialized", false},
                {"splashRetrying", false}, {"uniqueId", null}, {"installReceiver", null},
                {"promoteContainer", null}, {"noAdsContainer", null}, {"purchaseDialogCount", 0}};
        for (Object[] field : fields)
            field((String) field[0]).set(null, field[1]);
        ((List<?>) field("promoteImageUrls").get(null)).clear();
        // Waits at most 200 × 50 ms = 10 s for the AsyncTask pool to idle. Requests are cleared
        // only afterwards, so an earlier test's late ones are dropped.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); ++i)
            Thread.sleep(50);
        ConfigServer.start();
        ConfigServer.requests.clear();
    }

    private static Field field(String name) throws NoSuchFieldException
    {
        Field field = AdInstanceImpl.class.getDeclaredField(name);
        // The fields are private.
        field.setAccessible(true);
        return field;
    }

    /** Calls one of AdInstanceImpl's private static methods. */
    static Object call(String name, Class<?>[] types, Object... args) throws Exception
    {
        Method method = AdInstanceImpl.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    /** A plain activity whose config was already fetched today, so that no fetch changes the prefs. */
    static Activity activity()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The once-a-day fetch sees today's timestamp and skips.
        prefs(activity).edit().putLong("LastCheckTimestamp", System.currentTimeMillis()).commit();
        return activity;
    }

    static FrameLayout container(Activity activity)
    {
        FrameLayout container = new FrameLayout(activity);
        // Set as content so its views are attached; findText only returns shown views.
        activity.setContentView(container);
        return container;
    }

    static SharedPreferences prefs(Context context)
    {
        // Mode 0 is MODE_PRIVATE; this is the file AdInstanceImpl and AdInstanceID read.
        return context.getSharedPreferences("com.pelmedex", 0);
    }

    static void install(Context context, String packageName)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Seen through the package manager by the market type and openMarket.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    static void run(Duration duration)
    {
        // Advances simulated time and runs what falls due on the main looper only; other threads
        // are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper until the condition holds; work on other threads (AsyncTask, the QQ banner's init) takes real time. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // At most 200 × 50 ms = 10 s of real time, then the assertion fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); ++i)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The requests that reached the config server replacement at that path. */
    static List<String> requests(String path)
    {
        String prefix = "http://service.example" + path;
        // The list is filled from other threads, so it is locked while copied.
        synchronized (ConfigServer.requests)
        {
            return ConfigServer.requests.stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
        }
    }

    /** The shown view whose text is the given word, or null. */
    static View findText(View view, String text)
    {
        // getText gives a CharSequence, hence contentEquals. isShown skips hidden views such as a
        // GONE splash. The search is depth-first and returns the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown())
            return view;
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i)
            {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}

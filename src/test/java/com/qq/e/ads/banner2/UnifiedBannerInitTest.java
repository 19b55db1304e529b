/*
 * Drives the QQ banner's delegate init two ways. The first goes through the app's own banner path,
 * which builds the view off the main thread and adds it later. The second runs
 * UnifiedBannerView$1$1 directly with a chosen factory. The first shows the delegate's view
 * reaching the screen; the second shows that a null or throwing factory still ends the queuing
 * phase, seen from pendingLoadCount not growing.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Point;
import android.widget.FrameLayout;

import com.pelmedex.AdInstanceImpl;
import com.pelmedex.AdTestSupport;
import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.pi.UnifiedBannerDelegate;
import com.qq.e.comm.util.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

/** The QQ banner's delegate init, UnifiedBannerView$1$1, as the app's banner runs it and when its factory fails. */
@RunWith(RobolectricTestRunner.class)
public class UnifiedBannerInitTest
{
    private static final UnifiedBannerADListener LISTENER = new UnifiedBannerADListener() {
        public void onADExposure() {}
        public void onADClosed() {}
        public void onADClicked() {}
        public void onADLeftApplication() {}
        public void onADCloseOverlay() {}
        public void onADOpenOverlay() {}
        public void onADReceive() {}
        public void onNoAD(AdError adError) {}
    };

    @Test
    public void appBannerLoadQueuedBeforeInitIsReplayed() throws Exception
    {
        AdTestSupport.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commit() writes at once, so addBannerView below reads the QQ ad type from the
        // com.pelmedex preferences.
        activity.getSharedPreferences("com.pelmedex", 0).edit().putInt(AdInstanceImpl.ADTYPE, AdInstanceImpl.QQ_ADTYPE).commit();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AdInstanceImpl.addBannerView(activity, container);
        assertEquals(0, container.getChildCount());
        // The banner arrives asynchronously, so the test polls until the container has a child.
        AdTestSupport.waitFor(() -> container.getChildCount() > 0);
        UnifiedBannerView view = (UnifiedBannerView) container.getChildAt(0);
        assertNotNull(view.delegate);
        assertEquals(-1, view.pendingLoadCount.get());
        // isShown holds only if the delegate's view was added into the banner, and the banner into
        // the attached content view.
        assertTrue(view.delegate.getAdView().isShown());
    }

    @Test
    public void nullOrFailingFactoryStillMarksReady()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnifiedBannerView withoutFactory = banner(activity, null);
        assertNull(withoutFactory.delegate);
        withoutFactory.loadAD();
        // banner() already queued one load, so the count is 1; a ready view with no delegate
        // ignores this second loadAD, while a view still waiting would make it 2.
        assertEquals(1, withoutFactory.pendingLoadCount.get());

        UnifiedBannerView failing = banner(activity, new POFactory() {
            @Override
            public UnifiedBannerDelegate getUnifiedBannerViewDelegate(UnifiedBannerView view, String appId, String posId,
                                                                      Point adSize, UnifiedBannerADListener listener)
            {
                throw new IllegalStateException("no core");
            }
        });
        failing.loadAD();
        assertEquals(1, failing.pendingLoadCount.get());
        // Init logs the factory's exception under this message, and Robolectric's ShadowLog keeps
        // it for the check.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
                l -> l.msg.equals("Exception while init UnifiedBannerView Core") && l.throwable instanceof IllegalStateException));
    }

    /** A banner view with one load queued, whose init then runs with the given factory. */
    private static UnifiedBannerView banner(Activity activity, POFactory factory)
    {
        UnifiedBannerView view = new UnifiedBannerView(activity, "1", "2", LISTENER);
        view.loadAD();
        // Runs the main-thread init directly on the test thread with the given factory, skipping
        // the background thread and the handler post; the width -1 is MATCH_PARENT.
        new UnifiedBannerView$1$1(new UnifiedBannerView$1(view, "1", "2", new Point(-1, 50), LISTENER,
                                                          new FrameLayout.LayoutParams(-1, -2)), factory).run();
        return view;
    }
}

/*
 * Runnable that, when a factory is given, builds the banner's delegate from the captured app id,
 * position id, size and listener, reapplies settings already stored on the view, then replays
 * loads requested before the delegate existed; any failure is logged rather than thrown.
 */
package com.qq.e.ads.banner2;

import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class UnifiedBannerView$1$1
implements Runnable {
    private UnifiedBannerView$1 this$1;
    private POFactory val$factory;

    UnifiedBannerView$1$1(UnifiedBannerView$1 outer, POFactory factory) {
        this.this$1 = outer;
        this.val$factory = factory;
    }

    @Override
    public void run() {
        try {
            if (this.val$factory != null) {
                this.this$1.this$0.delegate = this.val$factory.getUnifiedBannerViewDelegate(this.this$1.this$0, this.this$1.val$appId, this.this$1.val$posId, this.this$1.val$adSize, this.this$1.val$listener);
                UnifiedBannerView.access$2500(this.this$1.this$0, true);
                UnifiedBannerView.access$2400(this.this$1.this$0, this.this$1.val$containerParams, this.this$1.val$adSize);
                // A stored policy is only reapplied when one was set.
                if (this.this$1.this$0.downConfirmPolicy != null) {
                    this.this$1.this$0.setDownConfirmPolicy(this.this$1.this$0.downConfirmPolicy);
                }
                this.this$1.this$0.setRefresh(this.this$1.this$0.refreshInterval);
                this.this$1.this$0.setLoadAdParams(this.this$1.this$0.loadAdParams);
                // getAndDecrement returns the prior count, so a count of 2 triggers two loadAD
                // calls and leaves the counter at -1.
                while (this.this$1.this$0.pendingLoadCount.getAndDecrement() > 0) {
                    this.this$1.this$0.loadAD();
                }
            }
        }
        catch (Throwable throwable) {
            GDTLogger.e("Exception while init UnifiedBannerView Core", throwable);
        }
        finally {
            // Runs even when the factory is null or setup throws.
            UnifiedBannerView.access$2500(this.this$1.this$0, true);
        }
    }
}

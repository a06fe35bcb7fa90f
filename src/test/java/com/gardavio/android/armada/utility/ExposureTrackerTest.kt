/*
 * Binds an ExposureTracker to a 100 by 100 view in a foreground activity. It then feeds the
 * tracker three copies of the view's own bounds as covering views, which together cover the view
 * whole. The only check is the one host.reports makes around that update, and the tracker is
 * stopped afterwards.
 */
package com.gardavio.android.armada.utility

import android.view.View
import android.widget.FrameLayout
import com.gardavio.android.armada.impl.NetworkHost
import com.gardavio.android.armada.impl.StrLDTP
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The exposure tracker that a shown strip binds to its view. */
@RunWith(RobolectricTestRunner::class)
class ExposureTrackerTest {
    @Test
    fun viewCoveredWholeByThreeOverlappingViewsIsReportedHidden() {
        val host = NetworkHost(7701, StrLDTP.irs, "irs-exposure")
        host.manager.createStripSource(7701)
        val activity = host.foregroundActivity()
        val material = host.load()
        val view = View(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(view, 100, 100) })
        // The looper is idled before the bounds are read so the view has been laid out.
        host.idle()
        val tracker = ExposureTracker.createTracker(material)
        tracker.start(view)
        val cover = ViewBounds.fromView(view)

        host.reports { tracker.update(view, true, arrayListOf(cover, cover, cover)) }
        tracker.stop()
    }
}

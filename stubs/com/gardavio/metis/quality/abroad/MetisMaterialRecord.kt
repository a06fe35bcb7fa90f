// Stand-in for the maker's ad-quality library (com.gardavio.metis.quality): it follows one
// loaded material from its fill through exposure and clicks to its end. This one keeps the
// times and counts on the record.
package com.gardavio.metis.quality.abroad

import android.view.View
import com.gardavio.metis.quality.model.AdRequestStateMessage
import java.lang.ref.WeakReference

class MetisMaterialRecord(val space: Int, val requestState: AdRequestStateMessage?) {

    private var adView: WeakReference<View>? = null
    var sdkExposeTime: Long = 0
        private set
    var exposeTime: Long = 0
        private set
    var clickCount: Int = 0
        private set
    var destroyed: Boolean = false
        private set

    fun setAdView(view: View?) {
        adView = view?.let { WeakReference(it) }
    }

    fun onSDKExpose() {
        if (sdkExposeTime == 0L) sdkExposeTime = System.currentTimeMillis()
    }

    fun onExpose() {
        if (exposeTime == 0L) exposeTime = System.currentTimeMillis()
    }

    fun onClicked() {
        clickCount++
    }

    fun onDestory() {
        destroyed = true
        adView = null
    }
}

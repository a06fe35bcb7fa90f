/*
 * Fetches a Flurry native ad for each request and hands it to the LoadImpl base as a
 * FlurryEmbeddedMaterial. requestMaterial stores the context and ad, opens a Flurry session and
 * starts the fetch. The listener then reports success through createMaterial, or reports failure,
 * destroys the ad and ends the session. Timeouts are off, so the base learns the outcome only from
 * these callbacks or from a caught IllegalStateException. notMetCondition adds screen and lock
 * checks ahead of the base class's own conditions.
 */
package com.gardavio.android.armada.impl.embedded

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import com.flurry.android.FlurryAgent
import com.flurry.android.ads.FlurryAdErrorType
import com.flurry.android.ads.FlurryAdNative
import com.flurry.android.ads.FlurryAdNativeListener
import com.flurry.android.ads.FlurryAdTargeting
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gardavio.android.armada.impl.EbLDTP
import com.gardavio.android.armada.impl.LoadImpl
import com.gold.miner.mania.StringFog
import java.lang.IllegalStateException

class FlurryNativeLoader(id: Int, placement: String) : LoadImpl(id, placement) {

    private fun createListener() = object : FlurryAdNativeListener {
        override fun onFetched(adNative: FlurryAdNative?) {
            // createMaterial returns null only when Flurry passes a null ad, and that case becomes
            // a load failure.
            createMaterial(adNative)?.let {
                onLoadSucceed(it)
            } ?: let {
                onLoadFailed(StringFog.decrypt(""))
            }
        }

        // Records the code and reports the failure, then releases the ad and closes the session
        // opened in requestMaterial.
        override fun onError(adNative: FlurryAdNative?, errorType: FlurryAdErrorType?, errorCode: Int) {
            recordErrorCode(StringFog.decrypt(""), errorCode)
            onLoadFailed(errorCode)
            nativeAd?.destroy()
            FlurryAgent.onEndSession(context);
        }

        override fun onImpressionLogged(adNative: FlurryAdNative?) {

        }

        override fun onAppExit(adNative: FlurryAdNative?) {

        }

        override fun onExpanded(adNative: FlurryAdNative?) {

        }

        override fun onClicked(adNative: FlurryAdNative?) {

        }

        override fun onShowFullscreen(adNative: FlurryAdNative?) {
        }

        override fun onCollapsed(adNative: FlurryAdNative?) {
        }

        override fun onCloseFullscreen(adNative: FlurryAdNative?) {
        }
    }

    /**
     * Set on every request and read later by callbacks and createMaterial, so they always use the
     * context from the latest request.
     */
    private var context: Context? = null
    private var nativeAd: FlurryAdNative? = null

    override fun requestMaterial(context: Context, count: Int) {
        this.context = context
        try {
            FlurryAgent.onStartSession(context);
            val flurryAdNative = FlurryAdNative(context, mPlacement)
            nativeAd = flurryAdNative
            val adTargeting = FlurryAdTargeting()
            adTargeting.setEnableTestAds(ArmadaInitializer.flurryTestAdEnabled)
            flurryAdNative.setListener(createListener())
            flurryAdNative.setTargeting(adTargeting)
            // Results arrive asynchronously through the listener set above, which is why the
            // listener and targeting are attached before fetching.
            flurryAdNative.fetchAd()
        } catch (e: IllegalStateException) {
            // Only IllegalStateException is caught. Any ad already stored in nativeAd is destroyed
            // after the failure is reported.
            onLoadFailed(e)
            nativeAd?.destroy()
        }
    }

    override fun getMaxTimeOutTime(): Long = 0

    /**
     * Timeouts are disabled for this loader, so onTimeOut has nothing to release.
     */
    override fun supportTimeOut(): Boolean = false

    override fun onTimeOut() {

    }

    override fun getLoaderType(): IMaterialLoaderType = EbLDTP.flr

    private fun createMaterial(adNative: FlurryAdNative?): FlurryEmbeddedMaterial? {
        adNative?.let {
            val flurryEmbeddedMaterial = FlurryEmbeddedMaterial(context, it)
            // Replaces the loading listener, so after a successful fetch later ad events go to
            // FlurryEmbeddedListener.
            adNative.setListener(FlurryEmbeddedListener(flurryEmbeddedMaterial))
            return flurryEmbeddedMaterial
        }
        return null
    }

    /**
     * Screen-off is checked first. The lock string is returned only when the keyguard is both
     * secure and locked, such as a PIN-protected lock screen that is showing. Otherwise the base
     * class decides.
     */
    override fun notMetCondition(): String? {
        if (!isScreenOn()) {
            return StringFog.decrypt("")
        } else if (isDeviceSecure() && isKeyguardLocked()) {
            return StringFog.decrypt("")
        }

        return super.notMetCondition()
    }

    /**
     * A missing host context or an exception from PowerManager both count as screen on, so neither
     * case blocks loading.
     */
    private fun isScreenOn(): Boolean {
        return ArmadaInitializer.hostContext?.run {
            val pm = getSystemService(StringFog.decrypt("")) as PowerManager
            try {
                return pm.isScreenOn
            } catch (e: Exception) {
            }

            true
        } ?: true
    }


    /**
     * Without a host context, or below Jelly Bean, the device counts as secure, which leaves
     * isKeyguardLocked to decide.
     */
    private fun isDeviceSecure(): Boolean {
        return ArmadaInitializer.hostContext?.run {
            val keyguardManager = getSystemService(StringFog.decrypt("")) as KeyguardManager
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                keyguardManager.isKeyguardSecure
            } else {
                true
            }
        } ?: true
    }


    /**
     * Returns false without a host context or below Jelly Bean, so on those paths the lock
     * condition never triggers.
     */
    private fun isKeyguardLocked(): Boolean {
        return ArmadaInitializer.hostContext?.run {
            val keyguardManager = getSystemService(StringFog.decrypt("")) as KeyguardManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                keyguardManager.isKeyguardLocked
            } else {
                false
            }
        } ?: false
    }

    override fun getSspId(): Int = 3

}

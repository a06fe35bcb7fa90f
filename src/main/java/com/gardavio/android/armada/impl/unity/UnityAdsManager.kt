/*
 * Routes Unity Ads interstitial, rewarded and banner callbacks to the loaders and materials
 * waiting on each placement. A single instance initializes the SDK once at construction and
 * registers itself as both the ads and the banner listener. Requests park in placement-keyed maps
 * until the SDK reports ready, finished, loaded or failed. Each callback then removes or looks up
 * the matching entry. If that first initialization failed, every later request fails at once.
 */
package com.gardavio.android.armada.impl.unity

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.View
import com.gardavio.android.armada.impl.ArmadaInitializer
import com.gold.miner.mania.StringFog
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.IUnityBannerListener
import com.unity3d.services.banners.UnityBanners

class UnityAdsManager private constructor() :
    IUnityAdsListener,
    IUnityBannerListener {

    companion object {
        val instance: UnityAdsManager by lazy { UnityAdsManager() }
    }

    private var activity: Activity? = null

    private val pendingInterstitials = HashMap<String, UnityBaseLoader>()
    private val rewardedAds = HashMap<String, UnityAdsListener>()

    private val pendingBanners = HashMap<String, UnityBannerLoader>()
    private val bannerListeners = HashMap<String, UnityBannerMaterial>()

    /**
     * Evaluated once, when the lazy instance is first created; a false result is never retried.
     */
    private val initialized = initializeAds(ArmadaInitializer.hostContext)

    // Builds a stand-in Activity whose base context is the application context
    private fun findActivity(context: Context?): Activity? {
        if (context == null) return null
        // The built activity is cached, so later calls return it directly; if the reflective setup
        // throws, null is returned and the next call tries again.
        if (activity == null) {
            val activity = TriggerActivity()
            activity.hostContext = context.applicationContext
            try {
                // Sets a declared field on TriggerActivity's superclass to the application
                // context.
                val field = activity.javaClass.superclass.getDeclaredField(StringFog.decrypt(""))
                field.isAccessible = true
                field.set(activity, context.applicationContext)
                this.activity = activity
                return activity
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
            return null
        }
        return activity
    }

    private fun initializeAds(context: Context?): Boolean {
        if (context == null) return false

        // Prefers the current foreground activity and falls back to the activity built by
        // findActivity; without either, the SDK is not initialized.
        val hostActivity = ArmadaInitializer.mForegroundActivity?.get() ?: findActivity(context)
            ?: return false

        // Consent metadata is applied before initialize is called, and the banner listener is set
        // before it too.
        UnityConsent.applyPersonalization(context)

        UnityBanners.setBannerListener(this)
        UnityAds.initialize(
            hostActivity, ArmadaInitializer.unityGameId,
            this, ArmadaInitializer.unityTestAdEnabled
        )
        return true
    }

    fun loadInterstitial(loader: UnityBaseLoader) {
        val placement = loader.getPlacementName()
        if (!initialized) {
            loader.failLoad(StringFog.decrypt(""))
        } else if (UnityAds.isReady(placement)) {
            loader.finishRequest()
        } else {
            // A later request for the same placement replaces this loader, and the replaced loader
            // then gets no ready or error call.
            pendingInterstitials[placement] = loader
        }
    }

    fun cancelInterstitial(loader: UnityBaseLoader) {
        pendingInterstitials.remove(loader.getPlacementName())
    }


    /**
     * Listeners without a placement are skipped. One registration receives one finish result,
     * because onUnityAdsFinish removes the entry.
     */
    fun registerRewardedAd(listener: UnityAdsListener) {
        val placement = listener.placement ?: return
        rewardedAds[placement] = listener
    }

    /**
     * Callback
     */
    override fun onUnityAdsReady(placement: String?) {
        if (placement == null) return

        if (pendingInterstitials.containsKey(placement)) {
            pendingInterstitials.remove(placement)?.finishRequest()
        }
    }

    override fun onUnityAdsStart(placement: String?) {
        if (placement == null) return

        // The listener stays registered after start, so the later finish callback still finds it.
        if (rewardedAds.containsKey(placement)) {
            rewardedAds[placement]?.onSSPShown()
        }
    }

    override fun onUnityAdsFinish(placement: String?, result: UnityAds.FinishState?) {
        if (placement == null || result == null) return

        if (rewardedAds.containsKey(placement)) {
            rewardedAds.remove(placement)?.onAdFinished(result)
        }
    }

    /**
     * Only pending interstitials are failed here. The reason is the error's name, or a blank
     * message when none is given.
     */
    override fun onUnityAdsError(error: UnityAds.UnityAdsError?, placement: String?) {
        if (placement == null) return

        if (pendingInterstitials.containsKey(placement)) {
            pendingInterstitials.remove(placement).run {
                if (error != null) {
                    this?.failLoad(error.name)
                } else {
                    this?.failLoad("")
                }
            }
        }
    }

    fun requestBanner(loader: UnityBannerLoader) {
        val placement = loader.getPlacementName()
        if (!initialized) {
            loader.failLoad(StringFog.decrypt(""))
        } else {
            pendingBanners[placement] = loader
            // Starts with retry 0. The loader stays in pendingBanners until a banner callback or a
            // failure removes it.
            loadBannerAd(placement, loader, 0)
        }
    }

    private fun loadBannerAd(placement: String, loader: UnityBannerLoader, retry: Int) {
        if (UnityAds.isInitialized()) {
            val activity = ArmadaInitializer.mForegroundActivity?.get()
            if (activity != null) {
                UnityBanners.loadBanner(activity, placement)
            } else {
                // Two-argument remove drops the entry only if it still maps to this loader, so a
                // newer request for the same placement survives.
                pendingBanners.remove(placement, loader)
                loader.failLoad(StringFog.decrypt(""))
            }
        } else {
            scheduleBannerRetry(loader, placement, retry)
        }
    }

    private fun scheduleBannerRetry(loader: UnityBannerLoader, placement: String, retry: Int) {
        // Example: if the SDK never initializes, calls run for retry 0 through 10 with one-second
        // waits between them. At retry 10 the request fails, about 10 seconds after it was made.
        if (retry >= 10) {
            pendingBanners.remove(placement, loader)
            loader.failLoad(StringFog.decrypt(""))
        } else {
            // The no-argument Handler posts to the calling thread's Looper, so the retry runs on
            // that thread.
            Handler().postDelayed({
                loadBannerAd(placement, loader, retry + 1)
            }, 1000)
        }
    }

    fun registerBannerListener(bannerMaterial: UnityBannerMaterial) {
        val placement = bannerMaterial.placement ?: return
        bannerListeners[placement] = bannerMaterial
    }

    /**
     * Banner
     */
    override fun onUnityBannerLoaded(placement: String?, view: View?) {
        if (placement == null) return
        // The pending loader is removed whether the view arrived or not; an unknown placement
        // gives a null loader and nothing happens.
        val loader = pendingBanners.remove(placement)
        if (view != null) {
            loader?.loadBannerView(view)
        } else {
            loader?.failLoad(StringFog.decrypt(""))
        }
    }

    override fun onUnityBannerUnloaded(placement: String?) {
        //ignore
    }

    override fun onUnityBannerShow(placement: String?) {
        if (placement == null) return
        bannerListeners[placement]?.notifyShown()
    }

    override fun onUnityBannerClick(placement: String?) {
        if (placement == null) return
        bannerListeners[placement]?.notifyClick()
    }

    override fun onUnityBannerHide(placement: String?) {
        if (placement == null) return
        // After hide, show and click events for this placement reach no material until it
        // registers again.
        bannerListeners.remove(placement)
    }

    /**
     * This callback carries no placement, so every pending banner request is failed and the map is
     * cleared.
     */
    override fun onUnityBannerError(message: String?) {
        for (loader in pendingBanners.values) {
            loader.run { if (message != null) this.failLoad(message) else this.failLoad("") }
        }
        pendingBanners.clear()
    }
}

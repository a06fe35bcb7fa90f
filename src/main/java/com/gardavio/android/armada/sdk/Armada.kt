/*
 * Armada implements IArmada as a thin front over the ArmadaManager singleton and its static
 * fields: the setters write those fields, the init calls forward to the singleton, and the view
 * factories read sPluginContext. Every create call returns null until the plugin context is set,
 * so the manager must be initialized first. registerCustomMaterialView binds an embedded material
 * to a layout the caller supplies, through CustomMaterialAdapter. The allowPersonalizedMaterial
 * pair records a consent choice with the data collector, stores it in settings and reads it back.
 */
package com.gardavio.android.armada.sdk

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IMaterialImageView
import com.gardavio.android.armada.api.IMaterialMediaView
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.api.IMaterialView
import com.gardavio.android.armada.api.IMaterialViewStyle
import com.gardavio.android.armada.api.ITestArmadaConfig
import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.armada.core.ArmadaMdView
import com.gardavio.android.armada.core.ArmadaView
import com.gardavio.android.armada.core.EmbeddedMaterialAd
import com.gardavio.android.armada.core.MaterialWrapper
import com.gardavio.android.armada.core.ResourceMaterialViewStyle
import com.gardavio.android.armada.core.StripMaterial
import com.gardavio.android.armada.impl.IFacebookEventLogger
import com.gardavio.android.armada.impl.IPlatform
import com.gardavio.android.armada.impl.IPopupDisplay
import com.gardavio.android.armada.utility.TestArmadaConfigImpl
import com.gold.miner.mania.StringFog

class Armada : IArmada {

    override fun getArmadaManager(): IArmadaManager = ArmadaManager.getInstance()

    override fun getTestArmadaConfig(): ITestArmadaConfig = TestArmadaConfigImpl()

    /**
     * Writes a static flag on ArmadaManager, so it applies across all Armada instances.
     */
    override fun setDebugMode(sDebugMode: Boolean) {
        ArmadaManager.sDebugMode = sDebugMode
    }

    /**
     * Overload without IMaterialSettings; it forwards to the initialize overload that takes the
     * same arguments.
     */
    override fun initArmadaManager(
        hostContext: Context,
        pluginContext: Context,
        platforms: List<IPlatform>,
        dataCollector: IArmadaDataCollector,
        utility: IUtility
    ) {
        ArmadaManager.getInstance()
            .initialize(hostContext, pluginContext, platforms, dataCollector, utility)
    }

    override fun initArmadaManager(
        hostContext: Context,
        pluginContext: Context,
        platforms: List<IPlatform>,
        settings: IMaterialSettings,
        dataCollector: IArmadaDataCollector,
        utility: IUtility
    ) {
        ArmadaManager.getInstance()
            .initialize(hostContext, pluginContext, platforms, settings, dataCollector, utility)
    }

    /**
     * Stored statically on ArmadaManager, so a later call replaces the earlier display; the logger
     * setter below works the same way.
     */
    override fun setPopupDisplay(sPopupDisplay: IPopupDisplay) {
        ArmadaManager.sPopupDisplay = sPopupDisplay
    }

    override fun setFBEventLogger(logger: IFacebookEventLogger) {
        ArmadaManager.sFBEventLogger = logger
    }

    /**
     * Returns null while ArmadaManager has no plugin context; otherwise a new ArmadaMdView on that
     * context.
     */
    override fun createMaterialMediaView(): IMaterialMediaView? {
        val context = ArmadaManager.sPluginContext ?: return null
        return ArmadaMdView(context)
    }

    override fun createMaterialView(style: IMaterialViewStyle?): IMaterialView? {
        val context = ArmadaManager.sPluginContext ?: return null
        val armadaView = ArmadaView(context)
        // A null style falls back to ResourceMaterialViewStyle built on the plugin context.
        if (style == null) {
            armadaView.materialViewStyle = ResourceMaterialViewStyle(context)
        } else {
            armadaView.materialViewStyle = style
        }
        return armadaView
    }

    override fun createMaterialImageView(): IMaterialImageView? {
        val context = ArmadaManager.sPluginContext ?: return null
        return ArmadaImgView(context)
    }

    override fun registerCustomMaterialView(
        customView: ICustomMaterialView,
        material: IEmbeddedMaterial
    ): View? {
        // Passes a default width-to-height ratio of 1.91.
        return registerCustomMaterialView(customView, material, 1.91f)
    }

    override fun registerCustomMaterialView(
        customView: ICustomMaterialView,
        material: IEmbeddedMaterial,
        ratioWidth2Height: Float
    ): View? {
        val rootView = customView.rootView
        // StripMaterial takes its own path: the root must be a ViewGroup, whose children are all
        // removed before the strip is added, and any other root gives null; no banner listener or
        // ad tag check runs here.
        if (material is StripMaterial) {
            if (rootView is ViewGroup) {
                rootView.removeAllViews()
                material.addStrip(rootView)
                return rootView
            }
            return null
        }
        // Unwraps the material: EmbeddedMaterialAd is used as is, MaterialWrapper yields its inner
        // embedded material, and anything else gives null.
        val pureMaterial = if (material is EmbeddedMaterialAd) {
            material
        } else if (material != null && material is MaterialWrapper) {
            material.getEmbeddedMaterial()
        } else {
            null
        }
        val bannerView = customView.bannerView
        // The listener is attached before the ad tag check, so it stays on the banner even if that
        // check throws.
        bannerView?.addOnLayoutChangeListener(BannerLayoutListener(bannerView, ratioWidth2Height, rootView))
        val adapter = CustomMaterialAdapter(customView)
        val check = adapter.getAdTagView(rootView)
        // The custom view must supply an ad tag view; otherwise this throws, even when there is no
        // material to register.
        if (check == null) {
            throw IllegalStateException(StringFog.decrypt(""))
        }
        // Order: register clicks on the root, wrap it, then set the logo only on a non-null
        // wrapped view; onShown is called even when wrapView returns null, and that null is
        // returned.
        if (pureMaterial != null) {
            pureMaterial.registerClickView(rootView.context, rootView, adapter)
            val optView = pureMaterial.wrapView(rootView, adapter)
            if (optView != null) {
                optView.forceLayout()
                pureMaterial.setExtraLogo(optView)
            }
            pureMaterial.onShown()
            return optView
        }
        return null
    }

    /**
     * Returns without recording or storing anything if utility, settings or data collector is
     * missing.
     */
    override fun allowPersonalizedMaterial(allowed: Boolean) {
        val utility = ArmadaManager.sUtility ?: return
        val settings = ArmadaManager.sSettings ?: return
        val dataCollector = ArmadaManager.sDataCollect ?: return

        val region = utility.getServerRegion()

        val data = hashMapOf<String, Any>(
            StringFog.decrypt("") to allowed, StringFog.decrypt("") to region
        )
        dataCollector.recordGdprData(StringFog.decrypt(""), data)
        // The choice is stored as 1 for allowed and 0 for not allowed.
        if (allowed) {
            settings.setAllowPersonalizedMaterial(1)
        } else {
            settings.setAllowPersonalizedMaterial(0)
        }
    }

    /**
     * Gives 1 when the utility forces personalized material for the host context; otherwise the
     * stored setting, or -1 without settings. For example, with no host context and a stored 0,
     * the result is 0.
     */
    override fun allowPersonalizedMaterial(): Int {
        val context = ArmadaManager.sHostContext
        val utility = ArmadaManager.sUtility
        val settings = ArmadaManager.sSettings
        return if (context != null && utility != null && utility.forcePersonalizedMaterial(
                context
            )
        ) {
            1
        } else {
            settings?.getAllowPersonalizedMaterial() ?: -1
        }
    }
}

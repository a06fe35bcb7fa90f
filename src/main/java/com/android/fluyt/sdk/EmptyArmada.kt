/*
 * Lets Fluyt call IArmada before the plugin is loaded. Init, setter and debug calls do nothing,
 * and every view factory returns null. The one piece of state it handles, the
 * personalised-material consent, is stored in Fluyt.mAllowPersonalizedMaterial and not in this
 * object. Callers must cope with null views while this is the active Armada.
 */
package com.android.fluyt.sdk

import android.content.Context
import android.view.View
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
import com.gardavio.android.armada.impl.IFacebookEventLogger
import com.gardavio.android.armada.impl.IPlatform
import com.gardavio.android.armada.impl.IPopupDisplay

/**
 * Fluyt's Armada until the real one is plugged in (Fluyt.pluginArmada): its manager queues what it is
 * given in Fluyt, the consent is kept for the real Armada, and it makes no views.
 */
class EmptyArmada : IArmada {

    /**
     * Created once per EmptyArmada, so getArmadaManager returns the same instance every time.
     * getTestArmadaConfig, by contrast, builds a new object on each call.
     */
    private val manager = EmptyArmadaManager()

    override fun getArmadaManager(): IArmadaManager = manager

    override fun getTestArmadaConfig(): ITestArmadaConfig = EmptyTestArmadaConfig()

    override fun setDebugMode(debugMode: Boolean) {}

    /**
     * Both initArmadaManager overloads ignore all their arguments, so the collector and utility
     * passed here are not kept.
     */
    override fun initArmadaManager(
        hostContext: Context,
        pluginContext: Context,
        platforms: List<IPlatform>,
        dataCollector: IArmadaDataCollector,
        utility: IUtility
    ) {
    }

    override fun initArmadaManager(
        hostContext: Context,
        pluginContext: Context,
        platforms: List<IPlatform>,
        settings: IMaterialSettings,
        dataCollector: IArmadaDataCollector,
        utility: IUtility
    ) {
    }

    override fun setPopupDisplay(popupDisplay: IPopupDisplay) {}

    override fun setFBEventLogger(logger: IFacebookEventLogger) {}

    /**
     * The create and register methods all return null, so a caller asking for a material view now
     * gets none.
     */
    override fun createMaterialMediaView(): IMaterialMediaView? = null

    override fun createMaterialView(style: IMaterialViewStyle?): IMaterialView? = null

    override fun createMaterialImageView(): IMaterialImageView? = null

    override fun registerCustomMaterialView(customView: ICustomMaterialView, material: IEmbeddedMaterial): View? =
        null

    override fun registerCustomMaterialView(
        customView: ICustomMaterialView,
        material: IEmbeddedMaterial,
        ratioWidth2Height: Float
    ): View? = null

    override fun allowPersonalizedMaterial(allowed: Boolean) {
        // The Boolean becomes Fluyt's consent code. The getter below returns whatever code Fluyt
        // holds, including one set outside this class.
        Fluyt.mAllowPersonalizedMaterial = if (allowed) Fluyt.CONSENT_ALLOWED else Fluyt.CONSENT_NOT_ALLOWED
    }

    override fun allowPersonalizedMaterial(): Int = Fluyt.mAllowPersonalizedMaterial
}

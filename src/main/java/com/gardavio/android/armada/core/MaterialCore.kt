package com.gardavio.android.armada.core

import android.app.KeyguardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.MtrRqTp
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.impl.PopupMaterialImpl
import com.gardavio.android.armada.sdk.AdContext
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.EventDispatcher

/**
 * A material shown as a popup: a network's own full-screen ad ([PopupMaterialImpl]), or, for the
 * wrappers that convert other kinds into popups, the host's popup display.
 */
open class MaterialCore(
    ad: AdContext,
    impl: MaterialImpl,
    validDuration: Long,
    index: Int
) : BaseMaterial(ad, impl, validDuration, index), IPopupMaterial {

    /** Whether the keyguard was locked when the popup was asked for, so it must show above the lock screen. */
    private var shownTopOnLS = false

    override fun isShownTopOnLS(): Boolean = shownTopOnLS

    /** Takes over the request time of the material this one was made from. */
    fun init(requestTime: Long) {
        setRequestTime(requestTime)
    }

    fun init(requestKind: MtrRqTp) {
        this.requestKind = requestKind
    }

    fun init(loaderType: IMaterialLoaderType?) {
        this.loaderType = loaderType
    }

    override fun showAsPopup() {
        showAsPopup(0)
    }

    override fun showAsPopup(type: Int) {
        showAsPopup(type, 0)
    }

    override fun showAsPopup(type: Int, delay: Long) {
        showAsPopup(type, delay, 0)
    }

    override fun showAsPopup(type: Int, delay: Long, duration: Long) {
        val context = ArmadaManager.sHostContext
        val keyguard = context?.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        shownTopOnLS = keyguard != null && keyguard.isKeyguardLocked
        if (delay > 0) {
            Handler(Looper.getMainLooper()).postDelayed({ display() }, delay)
        } else {
            display()
        }
    }

    /**
     * Shows the network's full-screen ad when the impl is a popup; otherwise hands this material to
     * the host's popup display. Returns whether anything was shown.
     */
    protected open fun display(): Boolean {
        val popupImpl = materialImpl as? PopupMaterialImpl
        if (popupImpl != null) {
            // the ad's own activity is about to open: let the activity tracker pair it with this material
            EventDispatcher.notifyInit(this)
            val shown = popupImpl.showAsPopup()
            if (shown) {
                onShown()
            }
            return shown
        }
        val popupDisplay = ArmadaManager.sPopupDisplay ?: return false
        popupDisplay.showAsPopup(this, null)
        return true
    }
}

/*
 * Passes material events to registered listeners: init, exposure and click each have their own
 * list. Each notify call builds one `ArmadaInfo` from the material and gives every listener its
 * own copy, so a listener that changes its copy does not affect the others. Dispatch loops over a
 * snapshot of the list, so a listener may add or remove listeners during a callback without
 * breaking the loop; such changes apply from the next notify.
 */
package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.core.BaseMaterial

object EventDispatcher {

    private val initListeners = mutableListOf<InitListener>()
    private val exposureListeners = mutableListOf<ExposureListener>()
    private val clickListeners = mutableListOf<ClickListener>()

    fun notifyInit(material: BaseMaterial) {
        val info = InfoFactory.createInfo(material)
        for (listener in initListeners.toList()) {
            listener.onInit(material, info.copy())
        }
    }

    /**
     * Does not check for duplicates, so a listener added twice is called twice per event.
     */
    fun addInitListener(listener: InitListener) {
        initListeners.add(listener)
    }

    /**
     * Removes one occurrence and returns false if the listener was not registered.
     */
    fun removeInitListener(listener: InitListener): Boolean =
        initListeners.remove(listener)

    fun notifyExposure(material: BaseMaterial) {
        val info = InfoFactory.createInfo(material)
        for (listener in exposureListeners.toList()) {
            listener.onExposure(material, info.copy())
        }
    }

    fun addExposureListener(listener: ExposureListener) {
        exposureListeners.add(listener)
    }

    fun removeExposureListener(listener: ExposureListener): Boolean =
        exposureListeners.remove(listener)

    fun notifyClick(material: BaseMaterial) {
        val info = InfoFactory.createInfo(material)
        for (listener in clickListeners.toList()) {
            listener.onClick(material, info.copy())
        }
    }

    fun addClickListener(listener: ClickListener) {
        clickListeners.add(listener)
    }

    fun removeClickListener(listener: ClickListener): Boolean =
        clickListeners.remove(listener)

    object InfoFactory {

        // Takes the text from the placement and the code from the material's ad wrapper; no other
        // fields are set here.
        fun createInfo(material: BaseMaterial): ArmadaInfo {
            val info = ArmadaInfo()
            info.text = material.placement
            info.code = material.adWrapper.code
            return info
        }
    }

    interface InitListener {
        /**
         * Called with non-null arguments by `notifyInit`, though the types are nullable.
         */
        fun onInit(material: BaseMaterial?, info: ArmadaInfo?)
    }

    interface ExposureListener {
        fun onExposure(material: BaseMaterial?, info: ArmadaInfo?)
    }

    interface ClickListener {
        fun onClick(material: BaseMaterial?, info: ArmadaInfo?)
    }
}

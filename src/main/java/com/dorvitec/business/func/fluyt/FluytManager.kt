package com.dorvitec.business.func.fluyt

import android.content.Context
import android.view.ViewGroup
import com.gardavio.android.armada.api.IArmada
import com.gardavio.android.armada.api.IArmadaManager
import com.gardavio.android.armada.api.ICustomMaterialView
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.IIncentiveMaterial
import com.gardavio.android.armada.api.IIncentiveMaterialListener
import com.gardavio.android.armada.api.IMaterial
import com.gardavio.android.armada.api.IMaterialLoaderType
import com.gardavio.android.armada.api.IPopupMaterial
import com.gardavio.android.armada.api.IStripMaterial
import com.gardavio.android.armada.api.LoadMaterialCallBack
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.gardavio.android.armada.compat.ArmadaViewCompat
import com.dorvitec.business.base.AccountConfig.MaterialBean

/**
 * The business library's face of Fluyt and Armada: creates the sources of the account's ad
 * slots, requests, fetches and shows their materials and records what is shown.
 */
interface FluytManager {

    companion object {
        const val CHECK_SHOW_STATUS_SUCCESS = "success"
        const val CHECK_SHOW_STATUS_NETWORK_UNAVAILABLE = "network_unavailable"
        const val CHECK_SHOW_STATUS_WKBASE_INITIALIZING = "wkbase_initializing"
        const val CHECK_SHOW_STATUS_NO_TOKEN = "no_token"
    }

    /** The callback of a fetch that may go to the network. */
    interface IFetchCallBack {
        fun onFailed()
    }

    interface OnEmbeddedMaterialFetchCallback : IFetchCallBack {
        fun onSuccess(material: IEmbeddedMaterial)
    }

    interface OnPopupMaterialFetchCallback : IFetchCallBack {
        fun onSuccess(material: IPopupMaterial)
    }

    interface OnStripMaterialFetchCallback : IFetchCallBack {
        fun onSuccess(material: IStripMaterial)
    }

    interface OnIncentiveMaterialFetchCallback : IFetchCallBack {
        fun onSuccess(material: IIncentiveMaterial)
    }

    interface OnCheckCanLoadCallBack {
        fun OnSuccess()
        fun OnError()
        fun OnTokenFail()
    }

    val armada: IArmada
    val armadaManager: IArmadaManager
    var userSwitches: WKBaseUserSwitches

    fun init()
    fun fluytShown(): Boolean
    fun findMaterialById(materialId: Int?): MaterialBean?
    fun findMaterialConfigById(materialId: Int): MaterialConfig?
    fun destroy(material: IMaterial)
    fun requestMaterialBySourceName(materialId: Int)
    fun requestMaterialBySourceName(materialId: Int, back: LoadMaterialCallBack?)
    fun finishRequest(materialId: Int)
    fun updateIcon()
    fun finish(materialId: Int)

    fun fetchEmbeddedMaterials(materialId: Int): MutableList<IEmbeddedMaterial>
    fun fetchEmbeddedMaterial(materialId: Int): IEmbeddedMaterial?
    fun fetchEmbeddedMaterialByNet(materialId: Int, callback: OnEmbeddedMaterialFetchCallback)
    fun fetchPopupMaterial(materialId: Int): IPopupMaterial?
    fun fetchPopupMaterialByNet(materialId: Int, callback: OnPopupMaterialFetchCallback)
    fun fetchStripMaterial(materialId: Int): IStripMaterial?
    fun fetchStripMaterialByNet(materialId: Int, callback: OnStripMaterialFetchCallback)
    fun fetchIncentiveMaterial(materialId: Int): IIncentiveMaterial?
    fun fetchIncentiveMaterialByNet(materialId: Int, callback: OnIncentiveMaterialFetchCallback)

    fun showMaterialByPopup(materialId: Int)
    fun showMaterialByPopup(materialId: Int, callback: OnPopupMaterialFetchCallback?)
    fun showMaterialByPopup(
        materialId: Int, listener: OnMaterialClickListener?, closeListener: OnMaterialCloseListener,
        callback: OnPopupMaterialFetchCallback?
    )
    fun showMaterialByPopup(
        materialId: Int, listener: OnMaterialClickListener?, closeListener: OnMaterialCloseListener,
        callback: OnPopupMaterialFetchCallback?, useRecord: Boolean
    )

    fun showEmbeddedUseTemplate(materialId: Int, compat: ArmadaViewCompat, template: ITemplate)
    fun showEmbeddedUseTemplate(
        materialId: Int, compat: ArmadaViewCompat, template: ITemplate, callback: OnEmbeddedMaterialFetchCallback?
    )
    fun showEmbeddedUseTemplate(
        materialId: Int, compat: ArmadaViewCompat, template: ITemplate, listener: OnMaterialClickListener?,
        callback: OnEmbeddedMaterialFetchCallback?
    )
    fun showEmbeddedUseTemplate(
        materialId: Int, compat: ArmadaViewCompat, adTemplate: ITemplate, listener: OnMaterialClickListener?,
        callback: OnEmbeddedMaterialFetchCallback?, useRecord: Boolean
    )
    fun showEmbeddedUseTemplate(material: IEmbeddedMaterial, compat: ArmadaViewCompat, template: ITemplate)
    fun showEmbeddedUseTemplate(
        material: IEmbeddedMaterial, compat: ArmadaViewCompat, template: ITemplate, listener: OnMaterialClickListener?
    )

    fun showEmbeddedUseWKBase(material: IEmbeddedMaterial, compat: WKBaseMaterialViewCompat, view: ICustomMaterialView)
    fun showEmbeddedUseWKBase(
        material: IEmbeddedMaterial, compat: WKBaseMaterialViewCompat, view: ICustomMaterialView,
        listener: OnMaterialClickListener?
    )
    fun showEmbeddedUseWKBase(materialId: Int, compat: WKBaseMaterialViewCompat, view: ICustomMaterialView)
    fun showEmbeddedUseWKBase(
        materialId: Int, compat: WKBaseMaterialViewCompat, view: ICustomMaterialView,
        callback: OnEmbeddedMaterialFetchCallback?
    )
    fun showEmbeddedUseWKBase(
        materialId: Int, compat: WKBaseMaterialViewCompat, view: ICustomMaterialView,
        listener: OnMaterialClickListener?, callback: OnEmbeddedMaterialFetchCallback?
    )
    fun showEmbeddedUseWKBase(
        materialId: Int, compat: WKBaseMaterialViewCompat, view: ICustomMaterialView, adHeight: Float,
        listener: OnMaterialClickListener?, callback: OnEmbeddedMaterialFetchCallback?
    )
    fun showEmbeddedUseWKBase(
        materialId: Int, compat: WKBaseMaterialViewCompat, view: ICustomMaterialView, adHeight: Float,
        listener: OnMaterialClickListener?, callback: OnEmbeddedMaterialFetchCallback?, useRecord: Boolean
    )

    fun showStrip(materialId: Int, group: ViewGroup)
    fun showStrip(materialId: Int, group: ViewGroup, callback: OnStripMaterialFetchCallback?)
    fun showStrip(
        materialId: Int, group: ViewGroup, listener: OnMaterialClickListener?, callback: OnStripMaterialFetchCallback?
    )
    fun showStrip(
        materialId: Int, group: ViewGroup, listener: OnMaterialClickListener?, callback: OnStripMaterialFetchCallback?,
        useRecord: Boolean
    )

    fun showIncentive(
        context: Context, materialId: Int, incentiveListener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?, closeListener: OnMaterialCloseListener?,
        callback: OnIncentiveMaterialFetchCallback?, useRecord: Boolean
    )
    fun showIncentive(
        context: Context, materialId: Int, incentiveListener: IIncentiveMaterialListener?,
        clickListener: OnMaterialClickListener?, closeListener: OnMaterialCloseListener?,
        callback: OnIncentiveMaterialFetchCallback?
    )
    fun showIncentive(
        context: Context, materialId: Int, incentiveListener: IIncentiveMaterialListener?,
        callback: OnIncentiveMaterialFetchCallback?
    )
    fun showIncentive(context: Context, materialId: Int, incentiveListener: IIncentiveMaterialListener?)
    fun showIncentive(context: Context, materialId: Int)
    fun showIncentive(
        materialId: Int, incentiveListener: IIncentiveMaterialListener?, clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?, callback: OnIncentiveMaterialFetchCallback?, useRecord: Boolean
    )
    fun showIncentive(
        materialId: Int, incentiveListener: IIncentiveMaterialListener?, clickListener: OnMaterialClickListener?,
        closeListener: OnMaterialCloseListener?, callback: OnIncentiveMaterialFetchCallback?
    )
    fun showIncentive(
        materialId: Int, incentiveListener: IIncentiveMaterialListener?, callback: OnIncentiveMaterialFetchCallback?
    )
    fun showIncentive(materialId: Int, incentiveListener: IIncentiveMaterialListener?)
    fun showIncentive(materialId: Int)

    fun checkCanLoad(back: OnCheckCanLoadCallBack)
    fun checkCanLoad(): Boolean
    fun checkCanLoadWithReason(): String

    fun hasCache(materialId: Int): Boolean
    fun setClickableView(materialId: Int, type: IMaterialLoaderType, list: List<MtrVElm>, clickWholeView: Boolean)
    fun setClickableView(materialId: Int, list: List<MtrVElm>, clickWholeView: Boolean)
    fun startAutoCache(materialId: Int)
    fun stopAutoCache(materialId: Int)
    fun isShowable(materialId: Int): Boolean
    fun appendBlockUsage(map: Map<String, Any>)
}

package com.dorvitec.business.func.fluyt

import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk

// The listeners FluytManagerImpl uses where its caller gives none.

/** Records the click of a shown material under the event id its should-show and shown carry. */
private fun recordClickListener(materialId: Int, eventId: String) =
    OnMaterialClickListener { wwkk.dp().recordADClick(materialId, eventId) }

internal fun showMaterialByPopupActualClickListener(materialId: Int, eventId: String) =
    recordClickListener(materialId, eventId)

internal fun showEmbeddedUseTemplateActualClickListener(materialId: Int, eventId: String) =
    recordClickListener(materialId, eventId)

internal fun showEmbeddedUseWKBaseActualClickListener(materialId: Int, eventId: String) =
    recordClickListener(materialId, eventId)

internal fun showStripActualClickListener(materialId: Int, eventId: String) =
    recordClickListener(materialId, eventId)

internal fun showIncentiveActualClickListener(materialId: Int, eventId: String) =
    recordClickListener(materialId, eventId)

/** A popup's close needs no more than the material's own handling. */
internal fun showMaterialByPopupCloseListener() = OnMaterialCloseListener { }

internal fun showIncentiveCloseListener(): OnMaterialCloseListener? = null

/** What checkCanLoad tells its caller when it could not check and the start has completed. */
internal fun checkCanLoadInitCallBack(back: FluytManager.OnCheckCanLoadCallBack) = Runnable { back.OnError() }

/** What checkCanLoad tells its caller once the start it waited for has completed. */
internal fun checkCanLoadInitCompleteCallBack(back: FluytManager.OnCheckCanLoadCallBack) = Runnable {
    val app = wwkk.app()
    if (Utils.isNetworkAvailable(app) && TokenProvider.checkToken(app)) back.OnSuccess() else back.OnTokenFail()
}

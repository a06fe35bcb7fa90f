package com.dorvitec.business.func.fluyt

import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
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

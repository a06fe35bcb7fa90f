/*
 * The only constant ties the CMS network to a factory that builds a NotificationLoadImpl from a
 * space id and a placement, ignoring the StrS argument.
 */
package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StrS
import com.gardavio.android.armada.impl.cms.NotificationLoadImpl

/** The loader types of notification materials (source type 5). */
enum class NotificationMaterialLoaderType(
    override val plf: PLF,
    override val loaderFactory: (space: Int, placement: String, extras: StrS?) -> LoadImpl
) : ConfiguredLoaderType {
    cms_notification(PLF.cms, { space, placement, _ -> NotificationLoadImpl(space, placement) }),
    ;

    override fun getSourceType(): Int = 5
}

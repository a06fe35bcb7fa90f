/*
 * Answers Armada's questions about the host app by forwarding them to the IFluytAssist. The two
 * version codes are worked out here instead: the host's package version is read through
 * Fluyt.hostContext, and the Fluyt version is fixed.
 */
package com.android.fluyt.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.android.fluyt.api.IFluytAssist
import com.gardavio.android.armada.api.IUtility

/** What Armada asks about the host app: the assist's answers, and the app's own version code. */
class ArmadaUtility(private val assist: IFluytAssist) : IUtility {

    companion object {
        /** This Fluyt's version, sent with Armada's config requests. */
        const val FLUYT_VERSION_CODE = 1
    }

    override fun getToken(): String? = assist.getToken()

    override fun getAppId(): String? = assist.getAppId()

    override fun getVersionCode(): Int {
        // With no host context yet the version is 0, the same result as a failed package lookup.
        val context = Fluyt.hostContext ?: return 0
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // longVersionCode carries versionCodeMajor in its upper 32 bits, and toInt keeps
                // the lower 32, which hold the plain versionCode.
                info.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                info.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }

    /**
     * Returns the constant in the companion above, never the host's code.
     */
    override fun getFluytVersionCode(): Int = FLUYT_VERSION_CODE

    override fun getChannelCode(): String? = assist.getChannelCode()

    override fun getRecommendChannelCode(): String? = assist.getRecommendChannelCode()

    override fun getServerRegion(): String = assist.getServerRegion()

    override fun forcePersonalizedMaterial(context: Context): Boolean = assist.forcePersonalizedMaterial(context)

    override fun optionalUsageEnabled(): Boolean = assist.optionalUsageEnabled()
}

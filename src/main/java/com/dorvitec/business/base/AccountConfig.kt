/*
 * Gson model of an account configuration in which each property maps to a JSON key through
 * @SerializedName and nested classes hold the sub-objects. Every class has a no-arg constructor,
 * so keys missing from the JSON keep the Kotlin defaults shown here. The companion's
 * isMaterialCanUse is the one check over this data, and it looks only at a MaterialBean's
 * davinciId.
 */
package com.dorvitec.business.base

import com.gold.miner.mania.StringFog
import com.google.gson.annotations.SerializedName

class AccountConfig {
    @SerializedName("init")
    var init: InitBean? = null
    @SerializedName("dp")
    var dp: DpBean? = null
    @SerializedName("appsflyer")
    var appsflyer: AppsflyerBean? = null
    @SerializedName("pkg")
    var pkg: String? = null
    @SerializedName("material")
    var material: MaterialDataBean? = null
    @SerializedName("abtest")
    var abtest: ABTestBean?= null
    @SerializedName("manifestPkg")
    var manifestPkg: String? = null
    @SerializedName("davinci")
    var davinci: DavinciBean? = null
    @SerializedName("trust")
    var trust: TrustBean? = null
    /**
     * opa starts as defaultOpaBean, so its pull switch is true when the JSON has no opa key. An
     * opa object without opa_pull_switch gives false instead, because a plain OpaBean defaults to
     * false.
     */
    @SerializedName("opa")
    var opa: OpaBean = OpaBean.defaultOpaBean()
    class InitBean {
        @SerializedName("abtest")
        var isABTest: Boolean = false
        @SerializedName("anticheat")
        var isAnticheat: Boolean = false
        @SerializedName("switches")
        var isSwitches: Boolean = false
        @SerializedName("applink")
        var isApplink = false
        // Defaults to true, unlike the other init switches, so WKBaseActivity keeps OPA handling
        // on when the key is absent.
        @SerializedName("opa")
        var isOpa = true
    }

    class DpBean {
        @SerializedName("dp_type")
        var dp_type: String? = null
    }

    class AppsflyerBean {
        @SerializedName("devKey")
        var devKey: String? = null
        @SerializedName("gcmId")
        var gcmId: String? = null
    }

    class MaterialBean {
        @SerializedName("loadCount")
        var loadCount: String? = null
        @SerializedName("bannerSize")
        var bannerSize: String? = null
        /**
         * A value of 0, including the default when the key is missing, makes isMaterialCanUse
         * return false.
         */
        @SerializedName("davinciId")
        var davinciId = 0
        @SerializedName("type")
        var type: String? = null
    }

    class MaterialDataBean {
        @SerializedName("enterskip")
        var enterskip: MaterialBean? = null
        @SerializedName("enter")
        var enter: MaterialBean? = null
        @SerializedName("resume")
        var resume: MaterialBean? = null
        @SerializedName("exit")
        var exit: MaterialBean? = null
        /**
         * Extra material entries beyond the four named slots above.
         */
        @SerializedName("others")
        var others: List<MaterialBean>? = null
    }

    class DavinciBean {
        @SerializedName("sspstatUrl")
        var sspstatUrl: String? = null
        @SerializedName("domain")
        var domain: String? = null
    }

    class TrustBean {
        @SerializedName("password")
        var password: String? = null
        @SerializedName("file_path")
        var filePath: String = StringFog.decrypt("")
        @SerializedName("disable_for_debug")
        var disableForDebug = false
        @SerializedName("path_type")
        var pathType: String? = null
    }

    class OpaBean {
        @SerializedName("opa_pull_switch")
        var isOpaPullSwitch = false

        companion object {
            /**
             * Supplies the initial value of AccountConfig.opa, with the pull switch turned on.
             */
            internal fun defaultOpaBean(): OpaBean {
                return OpaBean().apply {
                    isOpaPullSwitch = true
                }
            }
        }
    }
    class ABTestBean{
        @SerializedName("auto_trigger_divs")
        var autoTriggerDivs:ArrayList<String> ?= null
    }

    companion object {
        /**
         * Returns false for a null bean or a davinciId of 0, and true otherwise; for example,
         * davinciId 5 gives true. Any exception is printed and also yields false.
         */
        fun isMaterialCanUse(bean: MaterialBean?): Boolean {
            return if (bean == null) {
                false
            } else try {
                bean.davinciId != 0
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }
}

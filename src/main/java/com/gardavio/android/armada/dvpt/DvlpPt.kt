/*
 * Each constant pairs a report key with a lambda over DeviceInfoUtils; key() gives the key and
 * value(context) runs the lambda. The Boolean results of isEmulator, isWifiConnected and
 * isOpAllowed are turned into 1 or 0, and the other readers' results are passed on as returned.
 */
package com.gardavio.android.armada.dvpt

import android.content.Context
import com.gardavio.android.armada.utility.DeviceInfoUtils

/**
 * The device-state points that go with every report ([DeviceInfoUtils.fillReportParams]):
 * each entry names its report key and reads its value from the device. A value that cannot
 * be read (no permission, no service) is left out.
 */
enum class DvlpPt(private val reportKey: String, private val reader: (Context) -> Any?) {
    EMULATOR_BUILD("emulator_build", { DeviceInfoUtils.getDeviceKind() }),
    EMULATOR_SIM("emulator_sim", { if (DeviceInfoUtils.isEmulator(it)) 1 else 0 }),
    ROOTED("rooted", { DeviceInfoUtils.getRootedState(it) }),
    GLOBAL_SETTING_ONE("global_setting_one", { DeviceInfoUtils.getGlobalSettingOne(it) }),
    GLOBAL_SETTING_TWO("global_setting_two", { DeviceInfoUtils.getGlobalSettingTwo(it) }),
    SECURE_SETTING_ONE("secure_setting_one", { DeviceInfoUtils.getGlobalOrSecureSetting(it) }),
    SECURE_SETTING_TWO("secure_setting_two", { DeviceInfoUtils.getGlobalOrSecureSettingAlt(it) }),
    VPN("vpn", { DeviceInfoUtils.getVpnState(it) }),
    WIFI("wifi", { if (DeviceInfoUtils.isWifiConnected(it)) 1 else 0 }),
    CHARGING("charging", { DeviceInfoUtils.getChargingState(it) }),
    PHONE_COUNT("phone_count", { DeviceInfoUtils.getPhoneCount(it) }),
    SIM_STATE("sim_state", { DeviceInfoUtils.getSimOperatorOrState(it) }),
    NETWORK_OPERATOR("network_operator", { DeviceInfoUtils.getNetworkOperator(it) }),
    PACKAGE_ONE("package_one", { DeviceInfoUtils.isPackageInstalledOne(it) }),
    PACKAGE_TWO("package_two", { DeviceInfoUtils.isPackageInstalledTwo(it) }),
    OP_ALLOWED("op_allowed", { if (DeviceInfoUtils.isOpAllowed(it)) 1 else 0 }),
    /**
     * An empty hash is turned into null, so it is treated like a value that could not be read.
     */
    SIGNATURE("signature", { DeviceInfoUtils.getSignatureHash(it).takeIf { hash -> hash.isNotEmpty() } });

    fun key(): String = reportKey

    /**
     * Any Exception from a reader becomes null, the same result as a reader that returns null, so
     * a caller cannot tell a failed read from an absent value; Errors are not caught.
     */
    fun value(context: Context): Any? {
        return try {
            reader(context)
        } catch (e: Exception) {
            null
        }
    }
}

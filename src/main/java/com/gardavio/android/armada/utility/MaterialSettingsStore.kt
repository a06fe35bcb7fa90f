/*
 * Persists the SDK's material, function and switch configuration, request bookkeeping and policy
 * data as separate key/value entries. Every read and write except clearArmadaConfig is delegated
 * to a SettingsResolver, which reaches the values through a content provider. Each
 * IMaterialSettings getter/setter pair shares one companion key, and the indexed or string-keyed
 * variants derive one entry per index or key so that several configurations can sit side by side.
 * Getters return a fixed default when an entry is absent or the read fails, so no exception
 * escapes this class. clearArmadaConfig instead edits a SharedPreferences file directly, through
 * the host context held by ArmadaManager.
 */
package com.gardavio.android.armada.utility

import android.content.Context
import android.content.SharedPreferences
import com.gardavio.android.armada.api.IMaterialSettings
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gold.miner.mania.StringFog

class MaterialSettingsStore(context: Context) : IMaterialSettings {

    companion object {

        /**
         * Base keys for the per-index material entries. materialConfigKey is also the prefix that
         * clearArmadaConfig matches when it deletes entries.
         */
        private val materialConfigKey = StringFog.decrypt("")
        private val backupMaterialConfigKey = StringFog.decrypt("")
        /**
         * The function-config bases are joined to the index by plain concatenation, not by
         * buildKey.
         */
        private val functionConfigKey = StringFog.decrypt("")
        private val backupFunctionConfigKey = StringFog.decrypt("")
        private val commonResConfigKey = StringFog.decrypt("")
        /**
         * Base for the per-index switch flags; getSwitch reads an unset index as SWITCH_OFF.
         */
        private val switchKey = StringFog.decrypt("")
        /**
         * The switch configuration's request bookkeeping is stored once, unindexed. The
         * function-config counterparts below are expanded per index through buildKey.
         */
        private val lastSwitchConfigUpdateTimeKey = StringFog.decrypt("")
        private val switchConfigLastRequestTimeKey = StringFog.decrypt("")
        private val switchConfigRequestTimesKey = StringFog.decrypt("")
        private val switchConfigErrorCodeKey = StringFog.decrypt("")
        private val functionConfigUpdateTimeKey = StringFog.decrypt("")
        private val functionConfigLastRequestTimeKey = StringFog.decrypt("")
        private val functionConfigRequestTimesKey = StringFog.decrypt("")
        private val functionConfigErrorCodeKey = StringFog.decrypt("")
        /**
         * Version codes are kept as strings and read back as null when never written.
         */
        private val lastVersionCodeKey = StringFog.decrypt("")
        private val currentVersionCodeKey = StringFog.decrypt("")
        /**
         * Server, version and config timestamps come in three families. Only the switch family is
         * unindexed; the function and material families are keyed per index.
         */
        private val switchConfigUpdateServerTimestampKey = StringFog.decrypt("")
        private val switchConfigVersionTimestampKey = StringFog.decrypt("")
        private val switchConfigConfigTimestampKey = StringFog.decrypt("")
        private val functionConfigUpdateServerTimestampKey = StringFog.decrypt("")
        private val functionConfigVersionTimestampKey = StringFog.decrypt("")
        private val functionConfigConfigTimestampKey = StringFog.decrypt("")
        private val materialConfigUpdateServerTimestampKey = StringFog.decrypt("")
        private val materialConfigVersionTimestampKey = StringFog.decrypt("")
        private val materialConfigConfigTimestampKey = StringFog.decrypt("")

        /**
         * Concatenated directly with the index in setAutoCacheRecord and getAutoCacheRecord.
         */
        private val autoCacheRecordKey = StringFog.decrypt("")
        /**
         * Reads as -1 when never written, so an unset value can be told apart from a stored 0.
         */
        private val allowPersonalizedMaterialKey = StringFog.decrypt("")


        private val switchReferrerKey = StringFog.decrypt("")
        /**
         * Unlike its neighbours, this key is a plain literal rather than a StringFog.decrypt
         * result.
         */
        private const val switchTransBackKey = "switch_trans_back"

        /**
         * Shared by getLastArmadaVersionCode and setArmadaVersionCode. The two methods have
         * different names but read and write the same entry.
         */
        private val lastArmadaVersionCodeKey = StringFog.decrypt("")

        private val materialLifeKey = StringFog.decrypt("")
        /**
         * Written by setAliveTime and read back by getLastAliveTime.
         */
        private val aliveTimeKey = StringFog.decrypt("")

        /**
         * Combined with a caller-supplied string through buildKey, so each request key gets its
         * own entry.
         */
        private val lastRequestTimeKey = StringFog.decrypt("")

        private val platformRequestsKey = StringFog.decrypt("")

        private val policyKey = StringFog.decrypt("")

        private val policyUpdateTimeKey = StringFog.decrypt("")

        /**
         * Load-state codes offered to callers; no method in this class reads or writes them.
         */
        const val STATE_INIT = 0
        const val STATE_LOADING = 1
        const val STATE_LOADED = 2
        const val STATE_FAILED = 3
        const val STATE_UNKNOWN = -1

        /**
         * SWITCH_OFF doubles as the default that getSwitch returns for an index that was never
         * set.
         */
        const val SWITCH_OFF = 0
        const val SWITCH_ON = 1
    }

    /**
     * A single resolver instance is reused for every typed read and write, and it holds the
     * context passed to this store.
     */
    private val store = SettingsResolver(context)

    override fun getCommonResConfig(): String? {
        return store.getString(commonResConfigKey, null)
    }

    override fun setCommonResConfig(config: String?) {
        store.putString(commonResConfigKey, config)
    }

    override fun getSwitchReferrer(): String? {
        return store.getString(switchReferrerKey, null)
    }

    override fun setSwitchReferrer(referrer: String?) {
        store.putString(switchReferrerKey, referrer)
    }

    override fun getSwitchTransBack(): String? {
        return store.getString(switchTransBackKey, null)
    }

    override fun setSwitchTransBack(value: String?) {
        store.putString(switchTransBackKey, value)
    }

    /**
     * An unset time reads as 0L here and in every other Long getter of this class.
     */
    override fun getLastSwitchConfigUpdateTime(): Long {
        return store.getLong(lastSwitchConfigUpdateTimeKey, 0L)
    }

    override fun setLastSwitchConfigUpdateTime(time: Long) {
        store.putLong(lastSwitchConfigUpdateTimeKey, time)
    }

    override fun getSwitchConfigLastRequestTime(): Long {
        return store.getLong(switchConfigLastRequestTimeKey, 0L)
    }

    override fun setSwitchConfigLastRequestTime(time: Long) {
        store.putLong(switchConfigLastRequestTimeKey, time)
    }

    /**
     * Counts and error codes read as 0 when unset.
     */
    override fun getSwitchConfigRequestTimes(): Int {
        return store.getInt(switchConfigRequestTimesKey, 0)
    }

    override fun setSwitchConfigRequestTimes(times: Int) {
        store.putInt(switchConfigRequestTimesKey, times)
    }

    override fun getSwitchConfigErrorCode(): Int {
        return store.getInt(switchConfigErrorCodeKey, 0)
    }

    override fun setSwitchConfigErrorCode(code: Int) {
        store.putInt(switchConfigErrorCodeKey, code)
    }

    override fun getCurrentVersionCode(): String? {
        return store.getString(currentVersionCodeKey, null)
    }

    override fun setCurrentVersionCode(version: String?) {
        store.putString(currentVersionCodeKey, version)
    }

    override fun getLastVersionCode(): String? {
        return store.getString(lastVersionCodeKey, null)
    }

    override fun setLastVersionCode(version: String?) {
        store.putString(lastVersionCodeKey, version)
    }

    override fun getSwitchConfigUpdateServerTimestamp(): Long {
        return store.getLong(switchConfigUpdateServerTimestampKey, 0L)
    }

    override fun setSwitchConfigUpdateServerTimestamp(time: Long) {
        store.putLong(switchConfigUpdateServerTimestampKey, time)
    }

    override fun getSwitchConfigVersionTimestamp(): Long {
        return store.getLong(switchConfigVersionTimestampKey, 0L)
    }

    override fun setSwitchConfigVersionTimestamp(time: Long) {
        store.putLong(switchConfigVersionTimestampKey, time)
    }

    override fun getSwitchConfigConfigTimestamp(): Long {
        return store.getLong(switchConfigConfigTimestampKey, 0L)
    }

    override fun setSwitchConfigConfigTimestamp(time: Long) {
        store.putLong(switchConfigConfigTimestampKey, time)
    }

    override fun getAllowPersonalizedMaterial(): Int {
        return store.getInt(allowPersonalizedMaterialKey, -1)
    }

    override fun setAllowPersonalizedMaterial(value: Int) {
        store.putInt(allowPersonalizedMaterialKey, value)
    }

    /**
     * Reads the entry written by setArmadaVersionCode; it is 0 before the first write.
     */
    override fun getLastArmadaVersionCode(): Int {
        return store.getInt(lastArmadaVersionCodeKey, 0)
    }

    /**
     * Material entries are keyed by buildKey. Index 2 is stored under materialConfigKey, then the
     * separator, then "2". The backup entries use the same scheme under their own base key.
     */
    override fun setMaterialConfig(index: Int, config: String) {
        store.putString(buildKey(materialConfigKey, index), config)
    }

    override fun getMaterialConfig(index: Int): String? {
        return store.getString(buildKey(materialConfigKey, index), null)
    }

    override fun setBackupMaterialConfig(index: Int, config: String) {
        store.putString(buildKey(backupMaterialConfigKey, index), config)
    }

    override fun getBackupMaterialConfig(index: Int): String? {
        return store.getString(buildKey(backupMaterialConfigKey, index), null)
    }

    /**
     * The index is appended with no separator, so index 12 becomes functionConfigKey followed by
     * "12". These names follow a different scheme from the buildKey-derived function timestamps
     * and counters for the same index.
     */
    override fun setFunctionConfig(index: Int, config: String) {
        store.putString(functionConfigKey + index, config)
    }

    override fun getFunctionConfig(index: Int): String? {
        return store.getString(functionConfigKey + index, null)
    }

    override fun setBackupFunctionConfig(index: Int, config: String) {
        store.putString(backupFunctionConfigKey + index, config)
    }

    override fun getBackupFunctionConfig(index: Int): String? {
        return store.getString(backupFunctionConfigKey + index, null)
    }

    /**
     * The value is stored as given. SWITCH_ON and SWITCH_OFF are the named values, but other
     * integers are not rejected.
     */
    override fun setSwitch(index: Int, value: Int) {
        store.putInt(buildKey(switchKey, index), value)
    }

    override fun getSwitch(index: Int): Int {
        return store.getInt(buildKey(switchKey, index), SWITCH_OFF)
    }

    /**
     * Per-index request bookkeeping for function configs. Each index has its own update time,
     * request time, request count and error code.
     */
    override fun setFunctionConfigUpdateTime(index: Int, time: Long) {
        store.putLong(buildKey(functionConfigUpdateTimeKey, index), time)
    }

    override fun getFunctionConfigUpdateTime(index: Int): Long {
        return store.getLong(buildKey(functionConfigUpdateTimeKey, index), 0L)
    }

    override fun setFunctionConfigLastRequestTime(index: Int, time: Long) {
        store.putLong(buildKey(functionConfigLastRequestTimeKey, index), time)
    }

    override fun getFunctionConfigLastRequestTime(index: Int): Long {
        return store.getLong(buildKey(functionConfigLastRequestTimeKey, index), 0L)
    }

    override fun setFunctionConfigRequestTimes(index: Int, times: Int) {
        store.putInt(buildKey(functionConfigRequestTimesKey, index), times)
    }

    override fun getFunctionConfigRequestTimes(index: Int): Int {
        return store.getInt(buildKey(functionConfigRequestTimesKey, index), 0)
    }

    override fun setFunctionConfigErrorCode(index: Int, code: Int) {
        store.putInt(buildKey(functionConfigErrorCodeKey, index), code)
    }

    override fun getFunctionConfigErrorCode(index: Int): Int {
        return store.getInt(buildKey(functionConfigErrorCodeKey, index), 0)
    }

    override fun setFunctionConfigUpdateServerTimestamp(index: Int, time: Long) {
        store.putLong(buildKey(functionConfigUpdateServerTimestampKey, index), time)
    }

    override fun getFunctionConfigUpdateServerTimestamp(index: Int): Long {
        return store.getLong(buildKey(functionConfigUpdateServerTimestampKey, index), 0L)
    }

    override fun setFunctionConfigVersionTimestamp(index: Int, time: Long) {
        store.putLong(buildKey(functionConfigVersionTimestampKey, index), time)
    }

    override fun getFunctionConfigVersionTimestamp(index: Int): Long {
        return store.getLong(buildKey(functionConfigVersionTimestampKey, index), 0L)
    }

    override fun setFunctionConfigConfigTimestamp(index: Int, time: Long) {
        store.putLong(buildKey(functionConfigConfigTimestampKey, index), time)
    }

    override fun getFunctionConfigConfigTimestamp(index: Int): Long {
        return store.getLong(buildKey(functionConfigConfigTimestampKey, index), 0L)
    }

    override fun setMaterialConfigUpdateServerTimestamp(index: Int, time: Long) {
        store.putLong(buildKey(materialConfigUpdateServerTimestampKey, index), time)
    }

    override fun getMaterialConfigUpdateServerTimestamp(index: Int): Long {
        return store.getLong(buildKey(materialConfigUpdateServerTimestampKey, index), 0L)
    }

    override fun setMaterialConfigVersionTimestamp(index: Int, time: Long) {
        store.putLong(buildKey(materialConfigVersionTimestampKey, index), time)
    }

    override fun getMaterialConfigVersionTimestamp(index: Int): Long {
        return store.getLong(buildKey(materialConfigVersionTimestampKey, index), 0L)
    }

    override fun setMaterialConfigConfigTimestamp(index: Int, time: Long) {
        store.putLong(buildKey(materialConfigConfigTimestampKey, index), time)
    }

    override fun getMaterialConfigConfigTimestamp(index: Int): Long {
        return store.getLong(buildKey(materialConfigConfigTimestampKey, index), 0L)
    }

    /**
     * Uses the same direct-concatenation scheme as the function configs, with no separator.
     */
    override fun setAutoCacheRecord(index: Int, record: String) {
        store.putString(autoCacheRecordKey + index, record)
    }

    override fun getAutoCacheRecord(index: Int): String? {
        return store.getString(autoCacheRecordKey + index, null)
    }

    override fun setArmadaVersionCode(version: Int) {
        store.putInt(lastArmadaVersionCodeKey, version)
    }

    /**
     * Removes every entry whose name starts with materialConfigKey from a SharedPreferences file
     * opened through ArmadaManager.sHostContext, bypassing the resolver. If that context is null,
     * nothing is removed.
     */
    override fun clearArmadaConfig() {
        val sp: SharedPreferences? = ArmadaManager.sHostContext?.getSharedPreferences(
            StringFog.decrypt(""),
            Context.MODE_PRIVATE
        )
        sp?.let {
            try {
                // Matching keys are gathered into a set first, then removed together through a
                // single editor.
                val keys = it.all.keys
                val set = HashSet<String>()

                keys.forEach {
                    if (it.startsWith(materialConfigKey)) {
                        set.add(it)
                    }
                }
                val editor = it.edit()
                set.forEach {
                    editor.remove(it)
                }
                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously, so a failed disk write is not reported here.
                editor.apply()
            } catch (e: Exception) {
                // Any exception while reading or editing is printed and swallowed, so the caller
                // gets no signal of failure.
                e.printStackTrace()
            }
        }
    }

    /**
     * The material life is held as one opaque string and reads as null when unset;
     * saveMaterialLife returns Unit.
     */
    override fun readMaterialLife() = store.getString(materialLifeKey, null)

    override fun saveMaterialLife(life: String) = store.putString(materialLifeKey, life)

    override fun setAliveTime(time: Long) {
        store.putLong(aliveTimeKey, time)
    }

    override fun getLastAliveTime(): Long {
        return store.getLong(aliveTimeKey, 0L)
    }

    /**
     * The string key is appended through buildKey. setLastRequestTime("a", t) writes under
     * lastRequestTimeKey, then the separator, then "a".
     */
    override fun setLastRequestTime(key: String, time: Long) {
        store.putLong(buildKey(lastRequestTimeKey, key), time)
    }

    override fun getLastRequestTime(key: String): Long {
        return store.getLong(buildKey(lastRequestTimeKey, key), 0L)
    }

    override fun setPlatformRequests(key: String, value: String) {
        store.putString(buildKey(platformRequestsKey, key), value)
    }

    override fun getPlatformRequests(key: String): String? {
        // Falls back to an empty string rather than null when the entry is missing; getPolicy does
        // the same.
        return store.getString(buildKey(platformRequestsKey, key), "")
    }

    override fun setPolicy(policy: String) {
        store.putString(policyKey, policy)
    }

    override fun getPolicy(): String? {
        return store.getString(policyKey, "")
    }

    override fun setPolicyUpdateTime(time: Long) {
        store.putLong(policyUpdateTimeKey, time)
    }

    override fun getPolicyUpdateTime(): Long {
        return store.getLong(policyUpdateTimeKey, 0L)
    }

    // Appends each argument to the base key, each after a separator.
    private fun buildKey(key: String, vararg args: Any): String {
        // With no arguments, the base key is returned unchanged.
        var outKey = key
        for (arg in args) {
            // The separator is fetched once per argument, and each argument is rendered with
            // toString. So the Int 5 and the String "5" yield the same key.
            outKey += StringFog.decrypt("") + arg.toString()
        }
        return outKey
    }

}

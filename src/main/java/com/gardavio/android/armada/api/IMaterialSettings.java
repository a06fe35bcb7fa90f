/*
 * Declares mostly getter and setter pairs for stored values. The per-slot values take an int
 * index, the request-time and platform-request values a String key, and the rest take none.
 * Switch, function and material configs each keep their own bookkeeping, with the switch and
 * function configs laid out the same way.
 */
package com.gardavio.android.armada.api;

/**
 * Armada's persistent settings: material, function and switch configs with their time stamps
 * and request counters, consent, policy and bookkeeping values. Java, because callers use both
 * the property form ({@code settings.lastVersionCode}) and the getter form.
 */
public interface IMaterialSettings {
    String getCommonResConfig();
    void setCommonResConfig(String config);
    String getSwitchReferrer();
    void setSwitchReferrer(String referrer);
    String getSwitchTransBack();
    void setSwitchTransBack(String value);
    /**
     * The switch config tracks its last update, its last request, a request count and an error
     * code, plus server, version and config time stamps; the function config keeps the same set
     * per index.
     */
    long getLastSwitchConfigUpdateTime();
    void setLastSwitchConfigUpdateTime(long time);
    long getSwitchConfigLastRequestTime();
    void setSwitchConfigLastRequestTime(long time);
    int getSwitchConfigRequestTimes();
    void setSwitchConfigRequestTimes(int times);
    int getSwitchConfigErrorCode();
    void setSwitchConfigErrorCode(int code);
    /**
     * Current and last version codes are strings, unlike the int Armada version code below.
     */
    String getCurrentVersionCode();
    void setCurrentVersionCode(String version);
    String getLastVersionCode();
    void setLastVersionCode(String version);
    long getSwitchConfigUpdateServerTimestamp();
    void setSwitchConfigUpdateServerTimestamp(long time);
    long getSwitchConfigVersionTimestamp();
    void setSwitchConfigVersionTimestamp(long time);
    long getSwitchConfigConfigTimestamp();
    void setSwitchConfigConfigTimestamp(long time);
    int getAllowPersonalizedMaterial();
    void setAllowPersonalizedMaterial(int value);
    /**
     * Has no setter of its own; setArmadaVersionCode is the only int version writer here.
     */
    int getLastArmadaVersionCode();
    /**
     * Each config kind has a live copy and a backup copy under the same index.
     */
    void setMaterialConfig(int index, String config);
    String getMaterialConfig(int index);
    void setBackupMaterialConfig(int index, String config);
    String getBackupMaterialConfig(int index);
    void setFunctionConfig(int index, String config);
    String getFunctionConfig(int index);
    void setBackupFunctionConfig(int index, String config);
    String getBackupFunctionConfig(int index);
    void setSwitch(int index, int value);
    int getSwitch(int index);
    void setFunctionConfigUpdateTime(int index, long time);
    long getFunctionConfigUpdateTime(int index);
    void setFunctionConfigLastRequestTime(int index, long time);
    long getFunctionConfigLastRequestTime(int index);
    void setFunctionConfigRequestTimes(int index, int times);
    int getFunctionConfigRequestTimes(int index);
    void setFunctionConfigErrorCode(int index, int code);
    int getFunctionConfigErrorCode(int index);
    void setFunctionConfigUpdateServerTimestamp(int index, long time);
    long getFunctionConfigUpdateServerTimestamp(int index);
    void setFunctionConfigVersionTimestamp(int index, long time);
    long getFunctionConfigVersionTimestamp(int index);
    void setFunctionConfigConfigTimestamp(int index, long time);
    long getFunctionConfigConfigTimestamp(int index);
    /**
     * Material configs keep only the three time stamps, without the update time, request count or
     * error code the switch and function configs have.
     */
    void setMaterialConfigUpdateServerTimestamp(int index, long time);
    long getMaterialConfigUpdateServerTimestamp(int index);
    void setMaterialConfigVersionTimestamp(int index, long time);
    long getMaterialConfigVersionTimestamp(int index);
    void setMaterialConfigConfigTimestamp(int index, long time);
    long getMaterialConfigConfigTimestamp(int index);
    void setAutoCacheRecord(int index, String record);
    String getAutoCacheRecord(int index);
    void setArmadaVersionCode(int version);
    void clearArmadaConfig();
    String readMaterialLife();
    void saveMaterialLife(String life);
    /**
     * The alive time is written by setAliveTime and read back as getLastAliveTime.
     */
    void setAliveTime(long time);
    long getLastAliveTime();
    /**
     * Keyed by a String rather than an index, so these values are not tied to the per-index slots.
     */
    void setLastRequestTime(String key, long time);
    long getLastRequestTime(String key);
    void setPlatformRequests(String key, String value);
    String getPlatformRequests(String key);
    void setPolicy(String policy);
    String getPolicy();
    void setPolicyUpdateTime(long time);
    long getPolicyUpdateTime();
}

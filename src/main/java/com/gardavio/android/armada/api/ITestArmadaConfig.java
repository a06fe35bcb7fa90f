package com.gardavio.android.armada.api;

import java.util.List;

/**
 * Local settings that override the server's material config, for tests and debugging. Java,
 * because its implementers override {@code addGroup} with {@code Array<String>} and
 * {@code Array<out String?>}, and the element list as {@code List} and {@code MutableList}.
 */
public interface ITestArmadaConfig {

    void skipConfigUpdating(boolean skip);

    void enableAutoCache(int space, boolean enable);

    void supportMultiClickRegion();

    void supportMultiClickRegion(List<MtrVElm> elements);

    void enableImagePreload(int space, boolean enable);

    void addGroup(int space, String[] ids, double[] weights, int priority, boolean auto, boolean preload,
                  boolean serial);

    void setDefaultPlacement(String adapter, String placementId);

    void enableHeadBidding(boolean enable);

    void setAutoCacheConfig(int space, TestAutoCacheConfig config);

    void setSerialLoad(int space, boolean serial);
}

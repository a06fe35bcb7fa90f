/*
 * Most methods take an int space as their first argument, so sources, requests, caches, configs
 * and switches are kept per space. The rest are app-wide settings, switch updates, referrer
 * listeners and the time-stamped deposit. The methods group into creating a source of a kind,
 * requesting and caching, fetching a material of that kind, function configs and switches, SSP
 * reporting, and global settings.
 */
package com.gardavio.android.armada.api;

import java.util.List;
import java.util.Map;

/**
 * The material (ad) manager: creates a source per space, requests, caches and hands out its
 * materials, and serves the function configs and switches. Java, because its implementers
 * override the list results both as {@code List} and as {@code MutableList}.
 */
public interface IArmadaManager {

    /**
     * Only embedded sources take a priority, and only the embedded and popup create methods have a
     * size overload.
     */
    void createEmbeddedSource(int space, int priority);

    void createEmbeddedSource(int space, int priority, StrS size);

    void createPopupSource(int space);

    void createPopupSource(int space, StrS size);

    void createStripSource(int space);

    void createIncentiveSource(int space);

    void createNotificationSource(int space);

    void setInternalSpace(int space, boolean internal);

    boolean isInternalSpace(int space);

    /**
     * The overloads differ only in which of interruptTime, request type and extra params they
     * pass; none returns a result, so the outcome reaches the caller through the callback.
     */
    void requestMaterial(int space, LoadMaterialCallBack callBack);

    void requestMaterial(int space, LoadMaterialCallBack callBack, long interruptTime);

    void requestMaterial(int space, LoadMaterialCallBack callBack, MtrRqTp type, Map<String, Object> params);

    void requestMaterial(int space, LoadMaterialCallBack callBack, long interruptTime, MtrRqTp type,
                         Map<String, Object> params);

    void addRequestParam(int space, Map<String, String> params);

    void startAutoCache(int space);

    void stopAutoCache(int space);

    boolean hasCache(int space);

    boolean isFunctionEnabled(int space, boolean module);

    IFunctionConfig updateFunctionConfig(int space);

    IFunctionConfig getCurrentFunctionConfig(int space);

    void setBackupFunctionConfig(int space, String config);

    void setClickableView(int space, List<MtrVElm> elements, boolean clickWholeView);

    void setClickableView(int space, String loaderType, List<MtrVElm> elements, boolean clickWholeView);

    void recordShouldShow(int space);

    /**
     * Unregistering takes only the space, so it cannot single out one of several listeners of a
     * space.
     */
    void registerSwitchListener(int space, ISwitchListener listener);

    void unregisterSwitchListener(int space);

    void addSwitchReferrerListener(ISwitchReferrerListener listener);

    void removeSwitchReferrerListener(ISwitchReferrerListener listener);

    void setPopUpTemplate(int space, String template);

    boolean isShowable(int space);

    MtrErCd getMaterialErrorCode(int space);

    IIncentiveMaterial fetchIncentiveMaterial(int space);

    /**
     * Embedded is the only kind fetched as a list; every other fetch gives a single material of
     * its kind.
     */
    List<IEmbeddedMaterial> fetchEmbeddedMaterial(int space);

    List<IEmbeddedMaterial> fetchEmbeddedMaterial(int space, int count);

    IPopupMaterial fetchPopupMaterial(int space);

    IStripMaterial fetchStripMaterial(int space);

    INotificationMaterial fetchNotificationMaterial(int space);

    /**
     * The four SSP reports share one signature: space, request number, adapter and placement id.
     */
    void sendSSPRequest(int space, int requestNumber, String adapter, String placementId);

    void sendSSPClick(int space, int requestNumber, String adapter, String placementId);

    void sendSSPEd(int space, int requestNumber, String adapter, String placementId);

    void sendSSPFill(int space, int requestNumber, String adapter, String placementId);

    void finishRequest(int space);

    /** Keeps a material under a time stamp until {@link #withDrawMaterial} takes it (popup screens). */
    void depositMaterial(long timestamp, IMaterial material);

    IMaterial withDrawMaterial(long timestamp);

    boolean forbidFunctionForMemory();

    boolean needPendStartPopupActivity(int space);

    void pendStartPopupActivity(int space, boolean pend);

    boolean isPopupShowing();

    void updateSwitches();

    void onSwitchUpdateEvent();

    void setLauncherActivity(String launcherActivity);

    void setAppsConfig(String config);

    void setBackupMaterialConfig(int space, String config);

    boolean hasBackupMaterialConfig(int space);

    void appendBlockData(Map<String, Object> data);

    /**
     * Function and Armada config time stamps are per space; the switch config has one app-wide
     * time stamp.
     */
    long getFunctionConfigVersionTimestamp(int space);

    long getArmadaConfigVersionTimestamp(int space);

    void setLauncherSessionOrigin(String origin);

    void forceUpdateSwitches();

    String getSearchId(int space);

    long getSwitchConfigVersionTimestamp();

    /**
     * Takes an id, and getAppsConfig a group, rather than a space.
     */
    int getSwitchConfigErrorCode(int id);

    String getAppsConfig(int group);

    int getMaterialConfigErrorCode(int space);

    void setAppConfigSpaces(List<Integer> spaces);

    void setChoicePlacement(int space, ChPlm placement);
}

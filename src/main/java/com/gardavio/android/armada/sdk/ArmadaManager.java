/*
 * Per-space state sits in two layers. Maps and sets keyed by space id remember the app's choices
 * (internal flag, choice placement, auto-cache, clickable elements, extra params), and sources
 * holds the live controller of each space. A controller gets those choices when it is created and
 * again whenever a choice changes. Requests and fetches need both a controller and sHostContext,
 * which initialize sets; without them a request reports failure and a fetch returns null. A
 * request registers the space's loader types again, builds a MaterialRequest and starts a
 * controller session. A fetch applies the clickable elements and then takes materials in the way
 * the controller's concrete class provides.
 */
package com.gardavio.android.armada.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gardavio.android.armada.api.ChPlm;
import com.gardavio.android.armada.api.IArmadaDataCollector;
import com.gardavio.android.armada.api.IArmadaManager;
import com.gardavio.android.armada.api.IEmbeddedMaterial;
import com.gardavio.android.armada.api.IFunctionConfig;
import com.gardavio.android.armada.api.IIncentiveMaterial;
import com.gardavio.android.armada.api.IMaterial;
import com.gardavio.android.armada.api.IMaterialLoaderType;
import com.gardavio.android.armada.api.IMaterialSettings;
import com.gardavio.android.armada.api.INotificationMaterial;
import com.gardavio.android.armada.api.IPopupMaterial;
import com.gardavio.android.armada.api.IStripMaterial;
import com.gardavio.android.armada.api.ISwitchListener;
import com.gardavio.android.armada.api.ISwitchReferrerListener;
import com.gardavio.android.armada.api.IUtility;
import com.gardavio.android.armada.api.LoadMaterialCallBack;
import com.gardavio.android.armada.api.MtrErCd;
import com.gardavio.android.armada.api.MtrRqTp;
import com.gardavio.android.armada.api.MtrVElm;
import com.gardavio.android.armada.api.StrS;
import com.gardavio.android.armada.core.EmbeddedMaterialAd;
import com.gardavio.android.armada.http.AdConfig2;
import com.gardavio.android.armada.impl.EbLDTP;
import com.gardavio.android.armada.impl.IFacebookEventLogger;
import com.gardavio.android.armada.impl.IPlatform;
import com.gardavio.android.armada.impl.IPopupDisplay;
import com.gardavio.android.armada.impl.IcLDTP;
import com.gardavio.android.armada.impl.NotificationMaterialLoaderType;
import com.gardavio.android.armada.impl.PpLDTP;
import com.gardavio.android.armada.impl.StrLDTP;
import com.gardavio.android.armada.loader.BaseMaterialLoader;
import com.gardavio.android.armada.sdk.config.FunctionConfig;
import com.gardavio.android.armada.sdk.config.FunctionConfigFetcher;
import com.gardavio.android.armada.sdk.impression.ImpressionMonitor;
import com.gardavio.android.armada.sdk.policy.FrequencyPolicy;
import com.gardavio.android.armada.sdk.priority.PriorityConfigParser;
import com.gardavio.android.armada.sdk.switches.SwitchConfigManager;
import com.gardavio.android.armada.utility.MaterialSettingsStore;
import com.gardavio.android.armada.utility.SSPInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Armada core: holds the SDK's global state (host and plugin contexts, settings, data
 * collector, utility, policy control, function-config fetcher), creates one MaterialController per
 * space and hands every IArmadaManager call on to it. Java, because callers use both
 * {@code ArmadaManager.instance} and {@code ArmadaManager.getInstance()}.
 */
public class ArmadaManager implements IArmadaManager {

    public static boolean sDebugMode;
    /**
     * Written last in initialize. Because the field is volatile, a thread that reads true also
     * sees the static fields assigned before it.
     */
    public static volatile boolean sInitialized;
    /** Auto-cache loads wait a random 0-299 s (AutoCacheHandler). */
    public static boolean randomAutoCache;
    public static Context sHostContext;
    public static Context sPluginContext;
    public static IUtility sUtility;
    /**
     * Null until initialize; the settings-backed methods below return a default or zero while it
     * is null.
     */
    public static IMaterialSettings sSettings;
    public static IArmadaDataCollector sDataCollect;
    public static IPopupDisplay sPopupDisplay;
    public static IFacebookEventLogger sFBEventLogger;
    public static FunctionConfigFetcher sFunctionConfigUpdater;
    public static FrequencyPolicy sPolicyControl;

    /**
     * Created when the class loads, so instance and getInstance() return the same object.
     */
    public static final ArmadaManager instance = new ArmadaManager();

    public static ArmadaManager getInstance() {
        return instance;
    }

    /**
     * Source type codes. Each one indexes SOURCE_NAMES and is stored on the AdContext by
     * newContext; index 0 belongs to no create method.
     */
    static final int SOURCE_EMBEDDED = 1;
    static final int SOURCE_POPUP = 2;
    static final int SOURCE_STRIP = 3;
    static final int SOURCE_INCENTIVE = 4;
    static final int SOURCE_NOTIFICATION = 5;
    private static final String[] SOURCE_NAMES = {"", "embedded", "popup", "strip", "incentive", "notification"};

    /**
     * One controller per space id. addSource replaces an existing one and detaches the replaced
     * controller's session.
     */
    private final Map<Integer, MaterialController> sources = new ConcurrentHashMap<>();
    /**
     * Loader types per space, kept so they can be registered again on each request and on a later
     * initialize.
     */
    private final Map<Integer, Set<IMaterialLoaderType>> sourceTypes = new ConcurrentHashMap<>();
    /**
     * Kept apart from the controllers so that a space marked internal before its source exists
     * still gets the flag in newContext.
     */
    private final Set<Integer> internalSpaces = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Spaces in auto-cache. addSource pauses a source created later for such a space straight
     * away.
     */
    private final Set<Integer> autoCacheSpaces = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Set<Integer> pendPopupSpaces = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Map<Integer, Map<String, Object>> extraParams = new ConcurrentHashMap<>();
    private final Map<Integer, ChPlm> choicePlacements = new ConcurrentHashMap<>();
    private final Map<Integer, ISwitchListener> switchListeners = new ConcurrentHashMap<>();
    private final List<ISwitchReferrerListener> referrerListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, String> popUpTemplates = new ConcurrentHashMap<>();
    /**
     * Materials the app parked under a timestamp key. A second deposit with the same key replaces
     * the first, and a withdrawal removes the entry.
     */
    private final Map<Long, IMaterial> deposited = new ConcurrentHashMap<>();
    /**
     * Keys are "space|loaderType" for one loader type and "space|" for the space-wide default; for
     * space 7 and type "x" they are "7|x" and "7|".
     */
    private final Map<String, ClickableSetting> clickableViews = new ConcurrentHashMap<>();
    private final ActivityVisibilityTracker visibilityTracker = new ActivityVisibilityTracker();
    /**
     * Replaced in initialize. When it is empty, loaderTypes lets every platform through.
     */
    private final List<IPlatform> platforms = new ArrayList<>();
    /**
     * Posts request failures to the main thread and moves auto-cache set-up there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created the first time triggerAutoCache runs on the main thread; volatile so other threads
     * see it once it is set.
     */
    private volatile AutoCacheHandler autoCacheHandler;
    private MaterialLifeRecorder corpseCollector;
    private String launcherActivity;
    private String launcherSessionOrigin;
    private String appsConfig;
    private final List<Integer> appConfigSpaces = new CopyOnWriteArrayList<>();

    /**
     * One clickable-view choice of the app: the element list, copied in the constructor so later
     * edits to the caller's list do not reach it, and whether the whole view takes clicks.
     */
    private static final class ClickableSetting {
        final ArrayList<MtrVElm> elements;
        final boolean wholeView;

        ClickableSetting(List<MtrVElm> elements, boolean wholeView) {
            this.elements = new ArrayList<>(elements);
            this.wholeView = wholeView;
        }
    }

    /**
     * Protected: outside the package and subclasses, the manager is reached only through instance
     * or getInstance().
     */
    protected ArmadaManager() {
    }

    // ---------------------------------------------------------------- set-up

    public void initialize(Context host, Context plugin, List<IPlatform> platforms,
                           IArmadaDataCollector dataCollector, IUtility utility) {
        // Builds a MaterialSettingsStore on the host context to serve as the settings.
        initialize(host, plugin, platforms, new MaterialSettingsStore(host), dataCollector, utility);
    }

    /**
     * Synchronized, so two initializations cannot interleave the clearing and refilling of the
     * shared state below.
     */
    public synchronized void initialize(Context host, Context plugin, List<IPlatform> platforms,
                                        IMaterialSettings settings, IArmadaDataCollector dataCollector,
                                        IUtility utility) {
        // A repeat call with the same host context returns at once and keeps the existing spaces
        // and their caches.
        if (sInitialized && host == sHostContext) {
            return;
        }
        if (sInitialized) {
            // started again for another host (a new application instance): drop the old spaces
            for (MaterialController controller : sources.values()) {
                controller.detachSession();
            }
            sources.clear();
            sourceTypes.clear();
        }
        sHostContext = host;
        sPluginContext = plugin;
        sSettings = settings;
        sDataCollect = dataCollector;
        sUtility = utility;
        // The platform list is replaced, not merged. A null list leaves it empty, which
        // loaderTypes treats as every platform allowed.
        this.platforms.clear();
        if (platforms != null) {
            this.platforms.addAll(platforms);
        }
        recordVersionCode(settings, utility);
        // starts the impression monitor and the store, which opens its database with the host context
        ImpressionMonitor.init(host);
        // Policy, fetcher and recorder are built again on each initialize that gets this far, so
        // they use the current host and settings.
        sPolicyControl = new FrequencyPolicy(host, settings);
        sFunctionConfigUpdater = new FunctionConfigFetcher(settings);
        corpseCollector = new MaterialLifeRecorder(settings, dataCollector);
        corpseCollector.flushAll();
        Context app = host.getApplicationContext();
        // Activity lifecycle callbacks can only be registered on an Application. With any other
        // application context the three trackers get no callbacks.
        if (app instanceof Application) {
            Application application = (Application) app;
            ActivityTracker.getInstance().registerCallbacks(application);
            ActivityTrackerHolder.Companion.getInstance().register(application);
            application.registerActivityLifecycleCallbacks(visibilityTracker);
        }
        sInitialized = true;
        // Sources created before the first initialize get their loader types registered again now
        // that the contexts and settings exist. After a restart for a new host the map was cleared
        // above, so the loop finds nothing.
        for (MaterialController controller : sources.values()) {
            Set<IMaterialLoaderType> types = sourceTypes.get(controller.getAdSpec().unitId());
            if (types != null) {
                controller.registerLoaderTypes(types);
            }
        }
    }

    /** Keeps the app version of the previous run next to the current one (reported with config requests). */
    private void recordVersionCode(IMaterialSettings settings, IUtility utility) {
        if (settings == null || utility == null) {
            return;
        }
        String current = String.valueOf(utility.getVersionCode());
        String stored = settings.getCurrentVersionCode();
        // Changes only when the version differs. For example, stored "41" and current "42" set
        // last to "41" and current to "42"; a later start at 42 changes nothing, so last keeps the
        // version before the most recent change.
        if (!current.equals(stored)) {
            settings.setLastVersionCode(stored);
            settings.setCurrentVersionCode(current);
        }
    }

    public MaterialLifeRecorder getCorpseCollector() {
        return corpseCollector;
    }

    /**
     * Null when no source was created for the space.
     */
    public MaterialController findAdsSource(int space) {
        return sources.get(space);
    }

    public Map<String, Object> getExtraParams(int space) {
        Map<String, Object> params = extraParams.get(space);
        // Returns a copy, so callers can change it without touching the stored params. It is null
        // when addRequestParam was never called for the space.
        return params == null ? null : new HashMap<>(params);
    }

    /** Adds the number of cached materials of each kind, over all spaces, to a report. */
    public void recordCacheCount(HashMap<String, Object> params) {
        // Every controller writes into the same array, which is then read in the order embedded,
        // strip, popup, incentive.
        int[] counts = new int[4];
        for (MaterialController controller : sources.values()) {
            controller.countByType(counts);
        }
        params.put("cached_embedded", counts[0]);
        params.put("cached_strip", counts[1]);
        params.put("cached_popup", counts[2]);
        params.put("cached_incentive", counts[3]);
    }

    /** Called by AutoCacheManager when an auto-cache load of the space is due. */
    public void triggerAutoCache(Context context, int space) {
        // The volatile field is read once into a local, so the null check and the use see the same
        // handler.
        AutoCacheHandler handler = autoCacheHandler;
        if (handler == null) {
            // The handler is only built on the main thread. A call from another thread posts
            // itself there and returns, and the posted call then creates the handler and schedules
            // the load.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(() -> triggerAutoCache(context, space));
                return;
            }
            handler = new AutoCacheHandler();
            autoCacheHandler = handler;
        }
        handler.scheduleLoad(space);
    }

    // ---------------------------------------------------------------- sources

    @Override
    public void createEmbeddedSource(int space, int priority) {
        createEmbeddedSource(space, priority, null);
    }

    @Override
    public void createEmbeddedSource(int space, int priority, StrS size) {
        // The priority becomes the number of materials a request wants (AdContext.adCount), which
        // is at least 1.
        AdContext context = newContext(space, SOURCE_EMBEDDED, size);
        context.setPriority(priority);
        addSource(new EmbeddedMaterialSource(context), loaderTypes(EbLDTP.values()));
    }

    @Override
    public void createPopupSource(int space) {
        createPopupSource(space, null);
    }

    @Override
    public void createPopupSource(int space, StrS size) {
        // Popup and strip spaces share ConvertingMaterialSource and differ in source code and
        // loader family. Only popup passes a size through.
        addSource(new ConvertingMaterialSource(newContext(space, SOURCE_POPUP, size)), loaderTypes(PpLDTP.values()));
    }

    @Override
    public void createStripSource(int space) {
        addSource(new ConvertingMaterialSource(newContext(space, SOURCE_STRIP, null)), loaderTypes(StrLDTP.values()));
    }

    @Override
    public void createIncentiveSource(int space) {
        // fetchOne takes incentive materials through FirstAdLoader.scheduleShow.
        addSource(new FirstAdLoader(newContext(space, SOURCE_INCENTIVE, null)), loaderTypes(IcLDTP.values()));
    }

    @Override
    public void createNotificationSource(int space) {
        addSource(new SingleMaterialSource(newContext(space, SOURCE_NOTIFICATION, null)),
                loaderTypes(NotificationMaterialLoaderType.values()));
    }

    /**
     * Copies the choices recorded so far (internal flag, choice placement) onto the new context.
     * Later changes reach it through setInternalSpace and setChoicePlacement.
     */
    private AdContext newContext(int space, int sourceType, StrS size) {
        AdContext context = new AdContext(space);
        context.setSize(size);
        context.setCode(sourceType);
        // sourceType indexes SOURCE_NAMES, so it must be one of the SOURCE_ constants.
        context.setSource(SOURCE_NAMES[sourceType]);
        context.setInternal(internalSpaces.contains(space));
        context.setPlacementId(choicePlacements.get(space));
        return context;
    }

    /** The loader types of one family whose platform the app enabled (all of them when it named none). */
    private Set<IMaterialLoaderType> loaderTypes(IMaterialLoaderType[] family) {
        Set<IMaterialLoaderType> types = new LinkedHashSet<>();
        for (IMaterialLoaderType type : family) {
            // With platforms [A], only the family's types whose getPlatform() is A are kept; with
            // no platforms, all are kept. LinkedHashSet keeps the family's order and drops
            // duplicates.
            if (platforms.isEmpty() || platforms.contains(type.getPlatform())) {
                types.add(type);
            }
        }
        return types;
    }

    private void addSource(MaterialController controller, Set<IMaterialLoaderType> types) {
        int space = controller.getAdSpec().unitId();
        // A second create for the same space replaces the controller, and the replaced one's
        // session is detached.
        MaterialController old = sources.put(space, controller);
        if (old != null) {
            old.detachSession();
        }
        sourceTypes.put(space, types);
        controller.registerLoaderTypes(types);
        // Auto-cache started before the source existed takes effect here.
        if (autoCacheSpaces.contains(space)) {
            controller.pause();
        }
    }

    @Override
    public void setInternalSpace(int space, boolean internal) {
        if (internal) {
            internalSpaces.add(space);
        } else {
            internalSpaces.remove(space);
        }
        // The flag is recorded even when the space has no source yet, so newContext can apply it
        // later. An existing source's AdContext is updated in place.
        MaterialController controller = sources.get(space);
        if (controller != null) {
            controller.getAdSpec().setInternal(internal);
        }
    }

    @Override
    public boolean isInternalSpace(int space) {
        return internalSpaces.contains(space);
    }

    @Override
    public void setChoicePlacement(int space, ChPlm placement) {
        // As in setInternalSpace, the placement is stored for later sources and pushed onto the
        // current one.
        choicePlacements.put(space, placement);
        MaterialController controller = sources.get(space);
        if (controller != null) {
            controller.getAdSpec().setPlacementId(placement);
        }
    }

    // ---------------------------------------------------------------- requests

    @Override
    public void requestMaterial(int space, LoadMaterialCallBack callBack) {
        // Defaults to timeout 0, request type RT and no params.
        requestMaterial(space, callBack, 0L, MtrRqTp.RT, null);
    }

    @Override
    public void requestMaterial(int space, LoadMaterialCallBack callBack, long timeout) {
        requestMaterial(space, callBack, timeout, MtrRqTp.RT, null);
    }

    @Override
    public void requestMaterial(int space, LoadMaterialCallBack callBack, MtrRqTp type, Map<String, Object> params) {
        requestMaterial(space, callBack, 0L, type, params);
    }

    @Override
    public void requestMaterial(int space, LoadMaterialCallBack callBack, long timeout, MtrRqTp type,
                                Map<String, Object> params) {
        // A request needs both a source for the space and a host context, which initialize sets.
        MaterialController controller = sources.get(space);
        Context context = sHostContext;
        if (controller == null || context == null) {
            // no source for the space, or not started: a config error, as MaterialController reports it
            ErrorCodeRegistry.INSTANCE.putConfig(space, 8001);
            if (callBack != null) {
                // The failure is posted to the main thread, so the callback never runs inside this
                // call.
                mainHandler.post(callBack::onFailed);
            }
            return;
        }
        // Loader types are registered again on each request, from the set the create call stored.
        Set<IMaterialLoaderType> types = sourceTypes.get(space);
        if (types != null) {
            controller.registerLoaderTypes(types);
        }
        MaterialRequest request = new MaterialRequest(space);
        request.setCallback(callBack);
        // A null type falls back to RT.
        request.setRequestType(type == null ? MtrRqTp.RT : type);
        if (params != null) {
            request.getParams().putAll(params);
        }
        // The session gets the host context, not one from the caller.
        controller.startSession(context, request, timeout);
    }

    @Override
    public void addRequestParam(int space, Map<String, String> params) {
        // Params build up across calls: a later value replaces an earlier one for the same key,
        // and other keys stay. A null key or value throws NullPointerException, since
        // ConcurrentHashMap rejects nulls.
        Map<String, Object> stored = extraParams.get(space);
        if (stored == null) {
            stored = new ConcurrentHashMap<>();
            extraParams.put(space, stored);
        }
        stored.putAll(params);
    }

    @Override
    public void finishRequest(int space) {
        // Ends the space's current session. The controller stays in sources, so later requests
        // reuse it.
        MaterialController controller = sources.get(space);
        if (controller != null) {
            controller.detachSession();
        }
    }

    @Override
    public boolean hasCache(int space) {
        MaterialController controller = sources.get(space);
        // hasCache asks findFirstSource and isShowable asks hasPendingSource; both are false for a
        // space with no source.
        return controller != null && controller.findFirstSource() != null;
    }

    @Override
    public boolean isShowable(int space) {
        MaterialController controller = sources.get(space);
        return controller != null && controller.hasPendingSource();
    }

    @Override
    public MtrErCd getMaterialErrorCode(int space) {
        return ErrorCodeRegistry.INSTANCE.getErrorCode(space);
    }

    @Override
    public int getMaterialConfigErrorCode(int space) {
        return ErrorCodeRegistry.INSTANCE.getConfigErrorCode(space);
    }

    @Override
    public String getSearchId(int space) {
        // Returns the experiment tag from the space's material config and tries the backup config
        // when the main one is empty. The result is empty when settings, config or tag is missing,
        // or when the JSON cannot be parsed.
        IMaterialSettings settings = sSettings;
        if (settings == null) {
            return "";
        }
        String config = settings.getMaterialConfig(space);
        if (TextUtils.isEmpty(config)) {
            config = settings.getBackupMaterialConfig(space);
        }
        if (!TextUtils.isEmpty(config)) {
            try {
                // Any parse failure is caught and printed, and the method falls through to the
                // empty result.
                AdConfig2 adConfig = new Gson().fromJson(config, AdConfig2.class);
                if (adConfig != null && adConfig.getExpTag() != null) {
                    return adConfig.getExpTag();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- fetching

    @Override
    public List<IEmbeddedMaterial> fetchEmbeddedMaterial(int space) {
        MaterialController controller = sources.get(space);
        // Only embedded spaces serve lists. Any other kind of source, or none at all, gives null
        // rather than an empty list.
        if (!(controller instanceof EmbeddedMaterialSource)) {
            return null;
        }
        // Without a count, the space's priority (at least 1) is used.
        return fetchEmbeddedMaterial(space, controller.getAdSpec().getPriority());
    }

    @Override
    public List<IEmbeddedMaterial> fetchEmbeddedMaterial(int space, int priority) {
        MaterialController controller = sources.get(space);
        Context context = sHostContext;
        if (!(controller instanceof EmbeddedMaterialSource) || context == null) {
            return null;
        }
        // Clickable elements are applied before each fetch, so a change made since the last fetch
        // reaches the loaders first.
        applyClickableViews(controller);
        List<IEmbeddedMaterial> result = new ArrayList<>();
        // Copied into a list typed as IEmbeddedMaterial; the list may be empty.
        for (EmbeddedMaterialAd material : ((EmbeddedMaterialSource) controller).loadAds(context, priority)) {
            result.add(material);
        }
        return result;
    }

    @Override
    public IPopupMaterial fetchPopupMaterial(int space) {
        // fetchOne returns whatever the space's source serves. A kind mismatch, such as asking a
        // strip space for a popup, gives null.
        Object material = fetchOne(space);
        return material instanceof IPopupMaterial ? (IPopupMaterial) material : null;
    }

    @Override
    public IStripMaterial fetchStripMaterial(int space) {
        Object material = fetchOne(space);
        return material instanceof IStripMaterial ? (IStripMaterial) material : null;
    }

    @Override
    public IIncentiveMaterial fetchIncentiveMaterial(int space) {
        Object material = fetchOne(space);
        return material instanceof IIncentiveMaterial ? (IIncentiveMaterial) material : null;
    }

    @Override
    public INotificationMaterial fetchNotificationMaterial(int space) {
        Object material = fetchOne(space);
        return material instanceof INotificationMaterial ? (INotificationMaterial) material : null;
    }

    /** Takes the first material a single-material source serves. */
    private Object fetchOne(int space) {
        MaterialController controller = sources.get(space);
        Context context = sHostContext;
        if (controller == null || context == null) {
            return null;
        }
        applyClickableViews(controller);
        try {
            // Each controller class takes a material in its own way. An embedded space gives the
            // first material of a load for one.
            if (controller instanceof ConvertingMaterialSource) {
                return ((ConvertingMaterialSource) controller).scheduleShow(context);
            } else if (controller instanceof FirstAdLoader) {
                return ((FirstAdLoader) controller).scheduleShow(context);
            } else if (controller instanceof SingleMaterialSource) {
                return ((SingleMaterialSource) controller).scheduleShow(context);
            } else if (controller instanceof EmbeddedMaterialSource) {
                List<EmbeddedMaterialAd> ads = ((EmbeddedMaterialSource) controller).loadAds(context, 1);
                return ads.isEmpty() ? null : ads.get(0);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void depositMaterial(long timestamp, IMaterial material) {
        deposited.put(timestamp, material);
    }

    @Override
    public IMaterial withDrawMaterial(long timestamp) {
        return deposited.remove(timestamp);
    }

    // ---------------------------------------------------------------- clickable views

    @Override
    public void setClickableView(int space, List<MtrVElm> elements, boolean clickWholeView) {
        // The space-wide default key. applyClickableViews prefers a loader-specific setting over
        // it.
        clickableViews.put(space + "|", new ClickableSetting(elements, clickWholeView));
        MaterialController controller = sources.get(space);
        if (controller != null) {
            // Applied at once when the space has a source, and again on each fetch.
            applyClickableViews(controller);
        }
    }

    @Override
    public void setClickableView(int space, String loaderType, List<MtrVElm> elements, boolean clickWholeView) {
        clickableViews.put(space + "|" + loaderType, new ClickableSetting(elements, clickWholeView));
        MaterialController controller = sources.get(space);
        if (controller != null) {
            applyClickableViews(controller);
        }
    }

    /** Gives each loader of the space the clickable elements the app set (per loader type, else per space). */
    private void applyClickableViews(MaterialController controller) {
        int space = controller.getAdSpec().unitId();
        for (BaseMaterialLoader loader : controller.getLoaders()) {
            // Lookup for space 5 and loader type "x": "5|x" first, then "5|". A loader with
            // neither key gets nothing from this call.
            ClickableSetting setting = clickableViews.get(space + "|" + loader.getLoaderType().getTypeName());
            if (setting == null) {
                setting = clickableViews.get(space + "|");
            }
            if (setting != null) {
                // Each loader gets its own copy of the element list.
                controller.getEventHub().putElements(loader, new ArrayList<>(setting.elements), setting.wholeView);
            }
        }
    }

    @Override
    public void recordShouldShow(int space) {
        IArmadaDataCollector collector = sDataCollect;
        if (collector == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("space", space);
        // Showability and the error code are read at this moment. Internal spaces are reported
        // through the internal record.
        data.put("showable", isShowable(space));
        data.put("error_code", getMaterialErrorCode(space).getErrorCode());
        if (isInternalSpace(space)) {
            collector.recordInternalData("should_show", data);
        } else {
            collector.recordData("should_show", data);
        }
    }

    // ---------------------------------------------------------------- auto cache

    /**
     * Auto caching runs while a space's controller is "paused" (MaterialController.pause
     * passes its suspended flag to AutoCacheManager.setPolicy as the autoCache switch).
     */
    @Override
    public void startAutoCache(int space) {
        autoCacheSpaces.add(space);
        MaterialController controller = sources.get(space);
        if (controller != null) {
            controller.pause();
        }
    }

    @Override
    public void stopAutoCache(int space) {
        autoCacheSpaces.remove(space);
        MaterialController controller = sources.get(space);
        if (controller != null) {
            // Resuming the controller switches auto caching off for the space.
            controller.resume();
        }
    }

    // ---------------------------------------------------------------- function config

    @Override
    public boolean isFunctionEnabled(int space, boolean defaultValue) {
        IMaterialSettings settings = sSettings;
        if (settings == null) {
            return defaultValue;
        }
        // switch states as SwitchConfigManager stores them: 3 on, 2 off, anything else unknown
        int state = settings.getSwitch(space);
        if (state == 3) {
            return true;
        } else if (state == 2) {
            return false;
        }
        return defaultValue;
    }

    @Override
    public IFunctionConfig updateFunctionConfig(int space) {
        FunctionConfigFetcher fetcher = sFunctionConfigUpdater;
        // Before initialize there is no fetcher, and a new FunctionConfig is returned instead of
        // null.
        return fetcher == null ? new FunctionConfig() : fetcher.fetchConfig(space);
    }

    @Override
    public IFunctionConfig getCurrentFunctionConfig(int space) {
        FunctionConfigFetcher fetcher = sFunctionConfigUpdater;
        return fetcher == null ? new FunctionConfig() : fetcher.getCachedConfig(space);
    }

    @Override
    public void setBackupFunctionConfig(int space, String config) {
        IMaterialSettings settings = sSettings;
        if (settings != null) {
            settings.setBackupFunctionConfig(space, config);
        }
    }

    @Override
    public long getFunctionConfigVersionTimestamp(int space) {
        IMaterialSettings settings = sSettings;
        // Zero before initialize, as for the other timestamps below.
        return settings == null ? 0L : settings.getFunctionConfigVersionTimestamp(space);
    }

    @Override
    public long getArmadaConfigVersionTimestamp(int space) {
        IMaterialSettings settings = sSettings;
        return settings == null ? 0L : settings.getMaterialConfigVersionTimestamp(space);
    }

    @Override
    public void setBackupMaterialConfig(int space, String config) {
        IMaterialSettings settings = sSettings;
        if (settings != null) {
            settings.setBackupMaterialConfig(space, config);
        }
    }

    @Override
    public boolean hasBackupMaterialConfig(int space) {
        IMaterialSettings settings = sSettings;
        // False when settings are missing or when the backup config is null or empty.
        return settings != null && !TextUtils.isEmpty(settings.getBackupMaterialConfig(space));
    }

    // ---------------------------------------------------------------- switches

    @Override
    public void registerSwitchListener(int space, ISwitchListener listener) {
        // One listener per switch id; registering again replaces the earlier listener.
        switchListeners.put(space, listener);
    }

    @Override
    public void unregisterSwitchListener(int space) {
        switchListeners.remove(space);
    }

    @Override
    public void addSwitchReferrerListener(ISwitchReferrerListener listener) {
        // A listener already in the list is not added twice, so it is called once per update.
        if (!referrerListeners.contains(listener)) {
            referrerListeners.add(listener);
        }
    }

    @Override
    public void removeSwitchReferrerListener(ISwitchReferrerListener listener) {
        referrerListeners.remove(listener);
    }

    /** The switch ids the app listens to (asked from the switch server). */
    public List<Integer> getSwitchIds() {
        // A copy of the keys of the registered switch listeners.
        return new ArrayList<>(switchListeners.keySet());
    }

    public void onSwitchOn(int id) {
        ISwitchListener listener = switchListeners.get(id);
        if (listener != null) {
            listener.onSwitchOn(id);
        }
    }

    public void onSwitchOff(int id) {
        ISwitchListener listener = switchListeners.get(id);
        if (listener != null) {
            listener.onSwitchOff(id);
        }
    }

    public void onSwitchReferrerUpdated(String oldReferrer, String newReferrer) {
        // A CopyOnWriteArrayList is iterated over a snapshot, so listeners may add or remove
        // listeners during the loop.
        for (ISwitchReferrerListener listener : referrerListeners) {
            listener.onSwitchReferrerUpdated(oldReferrer, newReferrer);
        }
    }

    @Override
    public void updateSwitches() {
        SwitchConfigManager.INSTANCE.requestIfEnabled();
    }

    @Override
    public void forceUpdateSwitches() {
        SwitchConfigManager.INSTANCE.forceRequest();
    }

    @Override
    public void onSwitchUpdateEvent() {
        SwitchConfigManager.INSTANCE.forceRequestIfEnabled();
    }

    @Override
    public long getSwitchConfigVersionTimestamp() {
        IMaterialSettings settings = sSettings;
        return settings == null ? 0L : settings.getSwitchConfigVersionTimestamp();
    }

    @Override
    public int getSwitchConfigErrorCode(int id) {
        IMaterialSettings settings = sSettings;
        return settings == null ? 0 : settings.getSwitchConfigErrorCode();
    }

    // ---------------------------------------------------------------- popups

    @Override
    public void setPopUpTemplate(int space, String template) {
        popUpTemplates.put(space, template);
    }

    public String getPopUpTemplate(int space) {
        return popUpTemplates.get(space);
    }

    @Override
    public boolean needPendStartPopupActivity(int space) {
        return pendPopupSpaces.contains(space);
    }

    @Override
    public void pendStartPopupActivity(int space, boolean pend) {
        if (pend) {
            pendPopupSpaces.add(space);
        } else {
            pendPopupSpaces.remove(space);
        }
    }

    @Override
    public boolean isPopupShowing() {
        return visibilityTracker.isAnyActive();
    }

    /** True while the device is low on memory: optional functions are then left out. */
    @Override
    public boolean forbidFunctionForMemory() {
        Context context = sHostContext;
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // lowMemory is the system's own low-memory flag in ActivityManager.MemoryInfo.
        manager.getMemoryInfo(info);
        return info.lowMemory;
    }

    // ---------------------------------------------------------------- SSP beacons for the app's own materials

    @Override
    public void sendSSPRequest(int space, int requestNumber, String adapter, String placementId) {
        sendSSP(SSPInfo.SSP_STAT_TYPE_REQUEST, space, requestNumber, adapter, placementId);
    }

    @Override
    public void sendSSPClick(int space, int requestNumber, String adapter, String placementId) {
        sendSSP(SSPInfo.SSP_STAT_TYPE_CLICK, space, requestNumber, adapter, placementId);
    }

    @Override
    public void sendSSPEd(int space, int requestNumber, String adapter, String placementId) {
        sendSSP(SSPInfo.SSP_STAT_TYPE_ED, space, requestNumber, adapter, placementId);
    }

    @Override
    public void sendSSPFill(int space, int requestNumber, String adapter, String placementId) {
        sendSSP(SSPInfo.SSP_STAT_TYPE_FILLED, space, requestNumber, adapter, placementId);
    }

    private void sendSSP(int type, int space, int requestNumber, String adapter, String placementId) {
        // Each beacon carries the space's search id from getSearchId, and the caller's request
        // number is set as adn.
        SSPInfo info = new SSPInfo(type, space, 0, getSearchId(space), placementId, adapter, null);
        info.setAdn(requestNumber);
        info.sendSSP();
    }

    // ---------------------------------------------------------------- app information

    @Override
    public void setLauncherActivity(String launcherActivity) {
        this.launcherActivity = launcherActivity;
    }

    @Override
    public void setLauncherSessionOrigin(String origin) {
        this.launcherSessionOrigin = origin;
    }

    @Override
    public void setAppsConfig(String config) {
        this.appsConfig = config;
    }

    /** The apps listed for one group in the apps config (a JSON object of group -> apps). */
    @Override
    public String getAppsConfig(int group) {
        String config = appsConfig;
        // The whole config is parsed on each call. The result is null when no config was set or
        // the group is not in it.
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        return PriorityConfigParser.INSTANCE.parseConfig(config).get(group);
    }

    @Override
    public void setAppConfigSpaces(List<Integer> spaces) {
        // The list is replaced, and null entries are dropped.
        appConfigSpaces.clear();
        for (Integer space : spaces) {
            if (space != null) {
                appConfigSpaces.add(space);
            }
        }
    }

    /** Adds what the manager knows of the app's launch to a report. */
    @Override
    public void appendBlockData(Map<String, Object> data) {
        // The launch fields appear only once they are set. Popup state and the space list are
        // always added, the list in the form "[3, 7]" or "[]".
        if (launcherActivity != null) {
            data.put("launcher_activity", launcherActivity);
        }
        if (launcherSessionOrigin != null) {
            data.put("launcher_origin", launcherSessionOrigin);
        }
        data.put("popup_showing", isPopupShowing());
        data.put("app_config_spaces", Arrays.toString(appConfigSpaces.toArray()));
    }
}

package com.gardavio.android.armada.api;

import android.content.Context;
import android.view.View;

import com.gardavio.android.armada.impl.IFacebookEventLogger;
import com.gardavio.android.armada.impl.IPlatform;
import com.gardavio.android.armada.impl.IPopupDisplay;

import java.util.List;

/**
 * The Armada facade the host holds: it sets the SDK up and hands out the manager, the test
 * configuration and the views that show materials. Java, because callers read
 * {@code armada.armadaManager} as well as {@code getArmadaManager()}.
 */
public interface IArmada {

    IArmadaManager getArmadaManager();

    ITestArmadaConfig getTestArmadaConfig();

    void setDebugMode(boolean debugMode);

    void initArmadaManager(Context hostContext, Context pluginContext, List<IPlatform> platforms,
                           IArmadaDataCollector dataCollector, IUtility utility);

    void initArmadaManager(Context hostContext, Context pluginContext, List<IPlatform> platforms,
                           IMaterialSettings settings, IArmadaDataCollector dataCollector, IUtility utility);

    void setPopupDisplay(IPopupDisplay popupDisplay);

    void setFBEventLogger(IFacebookEventLogger logger);

    IMaterialMediaView createMaterialMediaView();

    IMaterialView createMaterialView(IMaterialViewStyle style);

    IMaterialImageView createMaterialImageView();

    View registerCustomMaterialView(ICustomMaterialView customView, IEmbeddedMaterial material);

    View registerCustomMaterialView(ICustomMaterialView customView, IEmbeddedMaterial material,
                                    float ratioWidth2Height);

    /** Records the user's consent to personalised materials. */
    void allowPersonalizedMaterial(boolean allowed);

    /** 1 allowed, 0 not allowed, -1 unknown. */
    int allowPersonalizedMaterial();
}

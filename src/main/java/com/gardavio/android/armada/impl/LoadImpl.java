package com.gardavio.android.armada.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gardavio.android.armada.api.ChPlm;
import com.gardavio.android.armada.api.IMaterialLoaderType;
import com.gardavio.metis.quality.model.AdRequestStateMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One ad network's loader for one placement. BaseMaterialLoader drives it: it asks for materials
 * with {@link #requestMaterial(Context, int, boolean, Map)} and hears the answer through its
 * {@link ILoadImplListener}. A network's loader calls the protected onLoadSucceed / onLoadFailed /
 * onEcpmUpdated callbacks, which stamp the request's search id and the SSP id on each material and
 * hand everything on to the listener.
 * Java, because BaseMaterialLoader reads getLooper()/getLoaderType()/getSspId()/getMaxTimeOutTime()
 * as properties while the loaders override them as functions.
 */
public abstract class LoadImpl {

    protected final int mId;
    protected final String mPlacement;
    protected ChPlm choicePlacement;

    private ILoadImplListener loadImplListener;
    private String searchId;
    private AdRequestStateMessage requestMsg;

    public LoadImpl(int id, String placement) {
        this.mId = id;
        this.mPlacement = placement;
    }

    public abstract IMaterialLoaderType getLoaderType();

    public abstract int getSspId();

    /** Starts a request for {@code count} materials. */
    public abstract void requestMaterial(Context context, int count);

    /**
     * Starts a request with the space's extra request parameters; {@code requestHigh} is set for a
     * refill. Loaders that can pass these on to their network override it.
     */
    public void requestMaterial(Context context, int count, boolean requestHigh, Map<String, String> extras) {
        requestMaterial(context, count);
    }

    /** Longest time a request may take, in milliseconds; 0 when the loader has no time-out. */
    public long getMaxTimeOutTime() {
        return 0L;
    }

    public boolean supportTimeOut() {
        return false;
    }

    public void onTimeOut() {
    }

    public boolean supportEcpmUpdate() {
        return false;
    }

    /** The looper the loader must be driven on, or null for the loader type's own thread. */
    public Looper getLooper() {
        return null;
    }

    /** Why the loader cannot request now, or null when it can. */
    public String notMetCondition() {
        return null;
    }

    /** Starts the activity a material's call-to-action opens. */
    public void startCTAActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void destroy() {
    }

    public void setLoadImplListener(ILoadImplListener listener) {
        this.loadImplListener = listener;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public String getSearchId() {
        return searchId;
    }

    public void setChoicePlacement(ChPlm choicePlacement) {
        this.choicePlacement = choicePlacement;
    }

    public AdRequestStateMessage getRequestMsg() {
        return requestMsg;
    }

    public void setRequestMsg(AdRequestStateMessage requestMsg) {
        this.requestMsg = requestMsg;
    }

    protected void onLoadSucceed(MaterialImpl material) {
        stamp(material);
        ILoadImplListener listener = loadImplListener;
        if (listener != null) {
            listener.onLoadSucceed(material);
        }
    }

    protected void onLoadSucceed(List<? extends MaterialImpl> materials) {
        List<MaterialImpl> list = new ArrayList<>(materials);
        for (MaterialImpl material : list) {
            stamp(material);
        }
        ILoadImplListener listener = loadImplListener;
        if (listener != null) {
            listener.onLoadSucceed(list);
        }
    }

    protected void onLoadFailed(int errorCode) {
        ILoadImplListener listener = loadImplListener;
        if (listener != null) {
            listener.onLoadFailed(errorCode);
        }
    }

    protected void onLoadFailed(String reason) {
        ILoadImplListener listener = loadImplListener;
        if (listener != null) {
            listener.onLoadFailed(reason);
        }
    }

    protected void onLoadFailed(Throwable throwable) {
        ILoadImplListener listener = loadImplListener;
        if (listener != null) {
            listener.onLoadFailed(throwable);
        }
    }

    protected void onLoadFailed(int errorCode, String reason) {
        ILoadImplListener listener = loadImplListener;
        if (listener != null) {
            listener.onLoadFailed(errorCode, reason);
        }
    }

    protected void recordErrorCode(String eventName, int code) {
        ILoadImplListener listener = loadImplListener;
        if (listener != null) {
            listener.recordErrorCode(eventName, code);
        }
    }

    protected void onEcpmUpdated(double ecpm) {
        ILoadImplListener listener = loadImplListener;
        if (listener != null) {
            listener.onEcpmUpdated(ecpm);
        }
    }

    protected void onEcpmUpdateFailed() {
        ILoadImplListener listener = loadImplListener;
        if (listener != null) {
            listener.onEcpmUpdateFailed();
        }
    }

    private void stamp(MaterialImpl material) {
        material.setSspId(getSspId());
        material.setSearchId(searchId);
    }
}

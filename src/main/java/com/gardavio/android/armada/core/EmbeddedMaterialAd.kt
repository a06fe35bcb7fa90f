/*
 * Wraps a loaded material as an embedded (native) ad that can be inflated into an app layout,
 * filled with title, icon, description, call-to-action and media, and tracked for impressions and
 * clicks. Content getters read from the embedded implementation, so when the supplied impl is not
 * an EmbeddedMaterialImpl every getter yields null or a default. A typical flow is inflateView,
 * then bindView, then registerClickView, which attaches an attach-state listener, binds click
 * targets through a lazily created renderer and starts the impression observer. When the view
 * attaches, the owning Activity's hash is resolved and later compared with impression events.
 * destroy releases image targets and the renderer.
 */
package com.gardavio.android.armada.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.gardavio.android.armada.R
import com.gardavio.android.armada.api.IArmadaDataCollector
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.MaterialType
import com.gardavio.android.armada.api.MediaStyle
import com.gardavio.android.armada.api.MtrErCd
import com.gardavio.android.armada.api.MtrVElm
import com.gardavio.android.armada.cache.CacheManager
import com.gardavio.android.armada.cache.ImageTargetRegistry
import com.gardavio.android.armada.cache.MtrImT
import com.gardavio.android.armada.impl.EmbeddedMaterialImpl
import com.gardavio.android.armada.impl.ISSPMedia
import com.gardavio.android.armada.impl.MaterialImpl
import com.gardavio.android.armada.sdk.AdContext
import com.gardavio.android.armada.sdk.ArmadaManager
import com.gardavio.android.armada.sdk.impression.ImpressionStore
import com.gardavio.android.armada.sdk.impression.ImpressionMonitor.ImpressionEvent
import com.gardavio.android.armada.utility.ArmadaConfigStore
import com.gardavio.android.armada.utility.DeviceInfoUtils
import com.gardavio.android.armada.utility.SSPInfo
import com.gardavio.metis.quality.abroad.MetisMaterialRecord
import com.gold.miner.mania.StringFog

open class EmbeddedMaterialAd(adContext: AdContext, impl: MaterialImpl, requestTime: Long, index: Int) : BaseMaterial(adContext, impl, requestTime, index),
    IEmbeddedMaterial {
    /**
     * Set together with clickViews by onMaterialsLoaded; reported through isCanClickAllView.
     */
    private var canClickAllView = false
    /**
     * Hash of the Activity hosting the ad view, or 0 until the attach listener resolves one;
     * exposed as getPriority and matched against impression events.
     */
    private var activityHash = 0
    /**
     * Null when the constructor's impl is not an embedded implementation; every content getter
     * checks it before use.
     */
    private val impl: EmbeddedMaterialImpl?
    private var clickViews: List<MtrVElm> = ArrayList()
    /**
     * Cache behind embeddedRenderer; cleared in destroy.
     */
    private var renderer: EmbeddedRenderer? = null

    companion object {
        /**
         * Upper bound on call-to-action characters in bindView; for example, "Install Now Free!"
         * (17 characters) is cut to "Install Now F".
         */
        private val maxActionTitleLength = 13
    }

    init {
        if (impl is EmbeddedMaterialImpl) {
            this.impl = impl
        } else {
            this.impl = null
        }
    }

    override fun getPriority(): Int {
        return activityHash
    }

    override fun isCanClickAllView(): Boolean {
        return canClickAllView
    }

    override val iconUrl: String?
        get() = impl?.iconUrl

    override val bannerUrl: String?
        get() = impl?.bannerUrl

    override val actionTitle: String?
        get() = impl?.actionTitle

    override val title: String?
        get() = impl?.title

    override val description: String?
        get() = impl?.description

    /**
     * Falls back to 0.0 when there is no embedded implementation, since the property is non-null.
     */
    override val rating: Double
        get() = if (impl == null) {
            0.0
        } else impl.rating

    /**
     * Builds the renderer on first access and reuses it afterwards; after destroy clears the
     * cache, the next access builds a new one.
     */
    private val embeddedRenderer: EmbeddedRenderer?
        private get() = if (impl == null) null
        else renderer ?: EmbeddedRenderer(impl!!).also { renderer = it }

    val heightWidthRatio: Float
        get() = if (impl == null) 0.8333333f else impl.heightWidthRatio

    /**
     * Digest of title and banner URL; a missing value is passed as an empty string so the digest
     * is always computed.
     */
    override val extraInfo: String
        get() = DeviceInfoUtils.digestOfPair(
            title ?: "",
            bannerUrl ?: ""
        )

    fun getImageCache():CacheManager{
        return CacheManager.instance
    }

    /**
     * The global config flag, when on, replaces the per-material click elements supplied through
     * onMaterialsLoaded with the configured shared set.
     */
    fun getClickElements(): List<MtrVElm> {
        return if (ArmadaConfigStore.multiClickRegion) ArmadaConfigStore.multiClickElements
        else clickViews
    }

    /**
     * Starts cache fetches for the banner and icon before any view exists; each URL is skipped
     * when empty.
     */
    fun preloadImages() {
        val bannerUrl = bannerUrl
        if (!TextUtils.isEmpty(bannerUrl)) {
            getImageCache().fetch(bannerUrl!!, MtrImT.Bn);
        }
        val iconUrl = iconUrl
        if (!TextUtils.isEmpty(iconUrl)) {
            getImageCache().fetch(iconUrl!!, MtrImT.Ic);
        }
    }

    fun mediaRatioOf(binder: ViewBinder): Float {
        return binder.mediaWidthHeightRatio;
    }

    private fun isBitmapValid(bitmap: Bitmap?): Boolean {
        return null != bitmap && !bitmap.isRecycled
    }

    override fun hasIcon(): Boolean {
        return !TextUtils.isEmpty(iconUrl);
    }

    /**
     * The icon view is hidden when there is no URL, and shown and registered for asynchronous
     * loading otherwise.
     */
    override fun loadIcon(view: ImageView) {
        val url = iconUrl
        if (TextUtils.isEmpty(url) || url == null) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            ImageTargetRegistry.register(this, view, url, MtrImT.Ic)
        }
    }

    /**
     * Unlike loadIcon, an empty banner URL leaves the view's visibility as it is.
     */
    override fun loadBanner(view: ImageView) {
        val url = bannerUrl
        if (null != url && !TextUtils.isEmpty(url)) {
            ImageTargetRegistry.register(this, view, url, MtrImT.Bn)
        }
    }

    override fun registerClickView(context: Context, parentView: View) {
        registerClickView(context, parentView, null);
    }

    private fun isAdmobMaterial(): Boolean {
        return materialType == MaterialType.TYPE_ADMOB_EMBEDDED;
    }

    /**
     * The attach listener is added first so the host Activity is resolved once the view reaches a
     * window; the renderer binds clicks only for non-AdMob types, and the impression observer is
     * started last.
     */
    open fun registerClickView(context: Context, parentView: View, viewFinder: ViewFinder?) {
        addAttachStateListener(parentView);
        if (!isAdmobMaterial()) {
            embeddedRenderer?.bindView(context, parentView, viewFinder, getClickElements())
        }
        initImpressionObserver();
    }

    private fun addAttachStateListener(view: View) {
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                // Reset so the loop below searches again each time the view attaches.
                activityHash = 0;
                var temp: View = view;

                // Walk up the view hierarchy until a view's context resolves to an Activity
                while (getPriority() == 0) {
                    val context = temp.context;
                    if (context != null) {
                        val result = activityHashOf(context);
                        // activityHashOf returns 0 when no Activity is found, so activityHash
                        // stays 0 and the walk continues to the parent.
                        if (result != -1) activityHash = result;
                    }

                    val parent = temp.parent;
                    // Stops at the root, or when the parent is not a View (for example a
                    // ViewRootImpl), leaving activityHash at 0.
                    if (parent == null || (temp.parent !is View)) break;
                    temp = parent as View;
                }

                // Removed after the first attach, so the Activity is resolved only once per
                // registration.
                view.removeOnAttachStateChangeListener(this);
                // Impression stats are reported only when an Activity was found and the observer
                // already exists.
                if (getPriority() != 0 && null != getImpressionObserver()) {
                    reportImpressionStats();
                }
            }

            override fun onViewDetachedFromWindow(view: View) {}

            private fun activityHashOf(context: Context): Int {
                if (context is Activity) {
                    return context.hashCode();
                }
                // Unwraps ContextWrapper layers (such as themed wrappers) until an Activity or a
                // non-wrapper context is reached.
                var tempContext = context;
                while (tempContext is ContextWrapper && tempContext !is Activity) {
                    tempContext = tempContext.baseContext;
                }
                return if (tempContext is Activity) tempContext.hashCode() else 0;
            }
        })
    }

    /**
     * A matching record Activity hash marks the impression record as Activity-matched and persists
     * it; the return value depends only on the target Activity hash. Both checks require a nonzero
     * hash equal to getPriority, so nothing matches before the Activity is resolved.
     */
    override fun filterImpressionEvent(impressionEvent: ImpressionEvent): Boolean {
        val observer = getImpressionObserver();

        if (0 != impressionEvent.getRecordActivityHash() && impressionEvent.getRecordActivityHash() == getPriority() && null != observer) {
            observer.impressionRecord.setActivityMatched(true);
            ImpressionStore.instance.save(observer.impressionRecord);
        }

        if (0 != impressionEvent.getTargetActivityHash() && impressionEvent.getTargetActivityHash() == getPriority()) {
            return true;
        }
        return false;
    }

    // Every required view that is missing is reported to the data collector before throwing
    open fun wrapView(view: View, viewFinder: ViewFinder): View? {
        val record: MetisMaterialRecord? = materialRecord;
        // Links the analytics record to the raw ad view before any required view check can throw.
        record?.setAdView(view);

        // AdChoices, opt icon and brand logo views are checked in that order; the first one
        // missing is reported to the data collector and aborts with IllegalStateException.
        val adChoiceView = viewFinder.getAdChoiceView(view);
        if (adChoiceView == null) {
            val params = HashMap<String, Any>();
            params[StringFog.decrypt("")] = sourceName ?: "";
            params[StringFog.decrypt("")] = MtrErCd.IT.errorCode;
            params[StringFog.decrypt("")] = StringFog.decrypt("");
            params[StringFog.decrypt("")] = getSspTag() ?: "";
            val dataCollector: IArmadaDataCollector? = ArmadaManager.sDataCollect;
            dataCollector?.recordData(StringFog.decrypt(""), params);
            throw IllegalStateException(StringFog.decrypt(""));
        }
        // Only the network that owns this slot shows it and has its logo set up by the
        // implementation; every other type hides it.
        if (materialType == MaterialType.TYPE_FACEBOOK_EMBEDDED) {
            adChoiceView.visibility = View.VISIBLE;
            impl?.setUpExtraLogo(adChoiceView);
        } else {
            adChoiceView.visibility = View.GONE;
        }

        val optIconView = viewFinder.getOptIconView(view);
        if (optIconView == null) {
            val params = HashMap<String, Any>();
            params[StringFog.decrypt("")] = sourceName ?: "";
            params[StringFog.decrypt("")] = MtrErCd.IT.errorCode;
            params[StringFog.decrypt("")] = StringFog.decrypt("");
            params[StringFog.decrypt("")] = getSspTag() ?: "";
            val dataCollector: IArmadaDataCollector? = ArmadaManager.sDataCollect;
            dataCollector?.recordData(StringFog.decrypt(""), params);
            throw IllegalStateException(StringFog.decrypt(""));
        }
        if (materialType == MaterialType.TYPE_MOPUB_EMBEDDED) {
            optIconView.visibility = View.VISIBLE;
            impl?.setUpExtraLogo(optIconView);
        } else {
            optIconView.visibility = View.GONE;
        }

        val flurryBrandLogo = viewFinder.getFlurryBrandLogo(view);
        if (flurryBrandLogo == null) {
            val params = HashMap<String, Any>();
            params[StringFog.decrypt("")] = sourceName ?: "";
            params[StringFog.decrypt("")] = MtrErCd.IT.errorCode;
            params[StringFog.decrypt("")] = StringFog.decrypt("");
            params[StringFog.decrypt("")] = getSspTag() ?: "";
            val dataCollector: IArmadaDataCollector? = ArmadaManager.sDataCollect;
            dataCollector?.recordData(StringFog.decrypt(""), params);
            throw IllegalStateException(StringFog.decrypt(""));
        }
        if (materialType == MaterialType.TYPE_FLURRY_EMBEDDED) {
            flurryBrandLogo.visibility = View.VISIBLE;
            impl?.setUpExtraLogo(flurryBrandLogo);
        } else {
            flurryBrandLogo.visibility = View.GONE;
        }

        // The implementation receives the located title, icon, media, description and CTA views;
        // the result is null when there is no embedded implementation or it returns null.
        val wrappedView = impl?.wrapMaterialView(
            view,
            viewFinder.getTitleView(view),
            viewFinder.getIconView(view),
            viewFinder.getMediaView(view),
            viewFinder.getDescriptionView(view),
            viewFinder.getCTAView(view)
        );
        if (wrappedView != null) {
            return wrappedView;
        }
        return null;
    }

    /**
     * Media supplied by the implementation wins; otherwise the album style gets AlbumMedia and
     * every other style falls back to a plain banner image.
     */
    open fun createMedia(context: Context, mediaStyle: Int): ISSPMedia? {
        var media = if (null == impl) null else impl.getMedia(context);
        if (media == null) {
            media = if (mediaStyle == MediaStyle.MEDIA_STYLE_ALBUM) AlbumMedia(
                context,
                this
            ) else createBannerMedia(context);
        }
        return media;
    }
    protected fun createBannerMedia(context: Context): ISSPMedia {
        return BannerMedia(context, this);
    }

    open fun getLayoutId(binder: ViewBinder): Int {
        return binder.layoutId;
    }

    /**
     * A non-null convertView is reused without inflating; a new view is inflated with attachToRoot
     * false, so the caller adds it to the parent.
     */
    fun inflateView(context: Context, binder: ViewBinder, convertView: View?, parent: ViewGroup): View {
        var nativeView = convertView;
        if (nativeView == null) {
            nativeView =
                 LayoutInflater.from(context).inflate(getLayoutId(binder), parent, false);
        }
        bindView(context, binder, nativeView!!);
        return nativeView;
    }

    protected open fun bindView(context: Context, binder: ViewBinder, nativeView: View) {
        // The binder is passed as the ViewFinder for click binding, so click registration and the
        // attach listener run before any content is filled.
        registerClickView(context, nativeView, binder);
        val titleView = binder.getTitleView(nativeView);
        if(null != titleView){
            if (!TextUtils.isEmpty(title)) {
                // Titles are rendered as HTML, and if parsing throws the raw title is used; an
                // empty title clears the text.
                try {
                    titleView.text = Html.fromHtml(title);
                }catch (e: Exception){
                    titleView.text = title;
                }
            } else {
                titleView.text = null;
            }
        }

        val iconView = binder.getIconView(nativeView);
        if (null != iconView) {
            loadIcon(iconView);
        }
         // The tag view in the layout follows hasIcon, so it hides together with a missing icon.
         val iconTagView = nativeView.findViewById<View>(R.id.keyboard_banner_ad_tag)
         if (null != iconTagView) {
             if (hasIcon()) {
                iconTagView.visibility = View.VISIBLE
             } else {
                iconTagView.visibility = View.GONE
             }
         }
        val descTextView = binder.getDescriptionView(nativeView);
        val desc = description;
        if (null != descTextView) {
            // An empty description hides the view instead of showing blank space.
            if (TextUtils.isEmpty(desc)) {
                descTextView.visibility = View.GONE;
            } else {
                descTextView.visibility = View.VISIBLE
                descTextView.text = Html.fromHtml(desc);
             }
        }

        val ctaView = binder.getCTAView(nativeView);
        val ctaTextView = binder.getCTATextView(nativeView);
        var ctaTitle = actionTitle;
        // When the action title is empty neither CTA view is written, so they keep whatever text
        // they already hold.
        if (!TextUtils.isEmpty(ctaTitle)) {
            if (ctaTitle!!.length > maxActionTitleLength) ctaTitle = ctaTitle.substring(0, maxActionTitleLength);
            // A dedicated CTA text view takes precedence; otherwise the CTA view itself receives
            // the text.
            if (null == ctaTextView) {
                ctaView?.text = ctaTitle;
            } else {
                ctaTextView.text = ctaTitle;
            }
        }
    }

    override fun createSSPInfo(statType: Int): SSPInfo {
        val info = super.createSSPInfo(statType);
        // Title and description are copied into the stat info for every type except Facebook.
        if (materialType != MaterialType.TYPE_FACEBOOK_EMBEDDED) {
            info.title = title;
            info.description = description;
        }
        return info;
    }

    override fun destroy() {
        // Registry removal is posted to the main looper, so it runs after destroy returns when
        // called from the main thread.
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            ImageTargetRegistry.removeByMaterial(this)
        }
        val boundRenderer = renderer
        // The field is cleared before destroying, so a throwing renderer is still dropped, and the
        // exception is printed and swallowed so super.destroy always runs.
        renderer = null
        try {
            boundRenderer?.destroy();
        } catch (e: Exception) {
            e.printStackTrace();
        }
        super.destroy();
    }

    /**
     * Stores the click elements that getClickElements returns when the multi-click config flag is
     * off.
     */
    override fun onMaterialsLoaded(materials: List<MtrVElm>, canClickAll: Boolean) {
        clickViews = materials;
        canClickAllView = canClickAll;
    }

    fun setExtraLogo(logoView: View) {
        if (null == impl) {
            return;
        }

        impl.setUpExtraLogo(logoView);
    }

    /**
     * Fallback media showing only the banner image in a center-cropped ImageView created at
     * construction.
     */
    private inner class BannerMedia(context: Context,
        private val material: EmbeddedMaterialAd
    ) : ISSPMedia {
        private val bannerView: ImageView

        init {
            bannerView = ImageView(context)
            bannerView.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        override fun getMediaView(): View? {
            return bannerView
        }

        override fun loadMedia() {
            // Delegates to loadBanner, so an empty banner URL leaves the image view empty.
            material.loadBanner(bannerView);
        }

        override fun supportCut(): Boolean {
            return true;
        }

        override fun recycle() {
        }
    }
}

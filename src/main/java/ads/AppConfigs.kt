/*
 * Reads the app's settings from Firebase Remote Config on every call, so each getter returns the
 * most recently activated value and nothing is cached in this object. initRemoteConfig, which
 * onAppForeground also runs, starts a fetch and activates the result asynchronously, and getters
 * called before it completes keep returning the previous set. Many getters are aliases that
 * delegate to one keyed getter, so several names read the same remote key and cannot disagree.
 * Whether ads show comes from the default shared preferences instead, and the user agent comes
 * from the platform WebView settings.
 */
package ads

import android.content.Context
import android.webkit.WebSettings
import androidx.preference.PreferenceManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** The app's settings: remote-config values under their keys, and the app's own constants. */
object AppConfigs {
    /**
     * Pattern for String.format, where %s is replaced by a video id to build a privacy-enhanced
     * embed address.
     */
    const val youtubeEmbedNoCookieUrl = "https://www.youtube-nocookie.com/embed/%s"
    /**
     * Here %s takes a channel id, and the embed page plays that channel's current live stream.
     */
    const val youtubeEmbedNoCookieUrlLive = "https://www.youtube-nocookie.com/embed/live_stream?channel=%s"

    /**
     * These helpers look up the Remote Config singleton on each call. If a key has neither a
     * fetched nor a default value, the library returns an empty string, false or 0.
     */
    private fun s(key: String) = FirebaseRemoteConfig.getInstance().getString(key)
    private fun b(key: String) = FirebaseRemoteConfig.getInstance().getBoolean(key)
    /**
     * Narrowing with toInt keeps the low 32 bits, so a remote value of 2147483648 comes back as
     * -2147483648.
     */
    private fun i(key: String) = FirebaseRemoteConfig.getInstance().getLong(key).toInt()

    /** Fetches the remote values and makes them current; until then the last ones stay. */
    @JvmStatic fun initRemoteConfig(context: Context) = FirebaseRemoteConfig.getInstance().fetchAndActivate()

    /**
     * Starts a new fetch each time it runs. The returned task is not kept, so the caller neither
     * waits for nor sees the outcome.
     */
    @JvmStatic fun onAppForeground(context: Context) {
        initRemoteConfig(context)
    }

    /** Ads show to users without premium access or a subscription. */
    @JvmStatic fun isAdsEnabled(context: Context): Boolean {
        // Both flags default to false when unset, so a fresh install with neither written shows
        // ads, and either flag being true turns them off.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return !prefs.getBoolean("has_subscription", false) && !prefs.getBoolean("has_premium", false)
    }

    /**
     * A fixed string, not read from the Context; getPlayStoreId returns the same value.
     */
    @JvmStatic fun getAppPackageName() = "com.jalnenex.app"
    @JvmStatic fun getPlayStoreId() = getAppPackageName()
    @JvmStatic fun getFeedbackAddress() = s("feedback_email")
    @JvmStatic fun getContactEmail() = s("contact_email")
    @JvmStatic fun getImdbUrl() = s("imdb_url")
    /**
     * Same channel pattern as youtubeEmbedNoCookieUrlLive but on the standard embed host;
     * getLiveUrlTemplate returns this string unchanged.
     */
    @JvmStatic fun getLiveStreamUrlFormat() = "https://www.youtube.com/embed/live_stream?channel=%s"
    @JvmStatic fun getLiveUrlTemplate() = getLiveStreamUrlFormat()
    /**
     * Declared as properties with a custom getter, so each access queries Remote Config again
     * rather than reading a value fixed when the object was created.
     */
    @JvmStatic val imageSrcContainsJson get() = s("image_src_contains_json")
    @JvmStatic val isShowFeedTitle get() = b("is_show_feed_title")

    /** The device's WebView user agent, or "" where there is none. */
    @JvmStatic fun getDefaultUserAgent(context: Context): String =
        try { WebSettings.getDefaultUserAgent(context) } catch (e: Exception) { "" }
    @JvmStatic fun getUserAgent(context: Context) = getDefaultUserAgent(context)

    // The app's own link hosts, and the URLs no WebView loads
    @JvmStatic fun getAppDynamicLinksDomainJson() = s("app_dynamic_links_domain_json")
    /**
     * getAppHost and getDeepLinkHosts both return this raw JSON text, and parsing it is left to
     * callers.
     */
    @JvmStatic fun getAppHost() = getAppDynamicLinksDomainJson()
    @JvmStatic fun getDeepLinkHosts() = getAppDynamicLinksDomainJson()
    @JvmStatic fun getWebviewDisallowUrlsJson() = s("webview_disallow_urls_json")
    /**
     * These three aliases all return the unparsed text of webview_disallow_urls_json, so the
     * blocked URLs and the blocked hosts come from the same value.
     */
    @JvmStatic fun getBlockedUrlsJson() = getWebviewDisallowUrlsJson()
    @JvmStatic fun getBlockedUrls() = getWebviewDisallowUrlsJson()
    @JvmStatic fun getBlockedHosts() = getWebviewDisallowUrlsJson()
    /**
     * ModuleUtils passes this JSON text to ActivityUtils.containsUnsafeWord when it decides
     * whether a post is country-blocked.
     */
    @JvmStatic fun getAppUnsafeWordsJson() = s("app_unsafe_words_json")

    // API keys
    @JvmStatic fun getApiAndroidDeveloperKey() = s("api_android_developer_key")
    @JvmStatic fun getBloggerApiKey() = s("blogger_api_key")
    @JvmStatic fun getBloggerMavApiKey() = s("blogger_mav_api_key")
    @JvmStatic fun getBloggerMicApiKey() = s("blogger_mic_api_key")
    @JvmStatic fun getBloggerMubApiKey() = s("blogger_mub_api_key")
    @JvmStatic fun getBloggerMuvApiKey() = s("blogger_muv_api_key")
    /**
     * The eight aliases below map pairwise onto the four module keys above; for example,
     * getMavApiKey and getMavBloggerKey both read blogger_mav_api_key.
     */
    @JvmStatic fun getMavApiKey() = getBloggerMavApiKey()
    @JvmStatic fun getMicApiKey() = getBloggerMicApiKey()
    @JvmStatic fun getMubApiKey() = getBloggerMubApiKey()
    @JvmStatic fun getMuvApiKey() = getBloggerMuvApiKey()
    @JvmStatic fun getMavBloggerKey() = getBloggerMavApiKey()
    @JvmStatic fun getMicBloggerKey() = getBloggerMicApiKey()
    @JvmStatic fun getMubBloggerKey() = getBloggerMubApiKey()
    @JvmStatic fun getMuvBloggerKey() = getBloggerMuvApiKey()

    // Switches
    @JvmStatic fun isCountryBlockEnabled() = b("is_check_country_restriction")
    /**
     * Alias of isCountryBlockEnabled, so both names always agree.
     */
    @JvmStatic fun shouldCheckCountryRestrictionSearch() = isCountryBlockEnabled()
    @JvmStatic fun isReduceVpDragSensitivity() = b("is_reduce_vp_drag_sensitivity")
    @JvmStatic fun isSearchMuvAndTamWeb() = b("is_search_muv_and_tam_web")
    /**
     * isTamEnabled reads the same is_search_muv_and_tam_web switch, so it always matches
     * isSearchMuvAndTamWeb.
     */
    @JvmStatic fun isTamEnabled() = isSearchMuvAndTamWeb()
    @JvmStatic fun isShowMuvTitle() = b("is_show_muv_title")
    @JvmStatic fun isSingleLayout() = b("is_single_layout_entry_detail")
    /**
     * isUseDetailsActivity follows the same is_single_layout_entry_detail switch.
     */
    @JvmStatic fun isUseDetailsActivity() = isSingleLayout()
    @JvmStatic fun useInAppBrowser() = b("is_use_in_app_browser")
    @JvmStatic fun isInAppBrowserEnabled() = useInAppBrowser()
    /**
     * isInAppBrowserEnabled and isUseCustomWebview both follow is_use_in_app_browser.
     */
    @JvmStatic fun isUseCustomWebview() = useInAppBrowser()

    // Interstitials: the network names are "admob", "facebook", "ironSource" or "startIO"
    @JvmStatic fun getDefaultInterstitialAdsEntryDetail() = s("default_interstitial_ads_entry_detail")
    /**
     * getAdNetwork and getInterstitialNetwork return this network name as stored remotely, and
     * nothing here checks it against the four listed names.
     */
    @JvmStatic fun getAdNetwork() = getDefaultInterstitialAdsEntryDetail()
    @JvmStatic fun getInterstitialNetwork() = getDefaultInterstitialAdsEntryDetail()
    @JvmStatic fun getAdmobInterstitialId() = s("admob_interstitial_id")
    @JvmStatic fun getFacebookInterstitialId() = s("facebook_interstitial_id")
    /**
     * The ironSource unit id and its placement name are read from separate remote keys.
     */
    @JvmStatic fun getIronSourceInterstitialId() = s("ironSource_interstitial_id")
    @JvmStatic fun getIronSourcePlacement() = s("ironSource_placement")
    @JvmStatic fun shouldShowInterstitialOnBackPressed() = b("show_interstitial_ad_on_back_pressed")
    /**
     * isBackInterstitialEnabled and isExitAdEnabled share show_interstitial_ad_on_back_pressed, so
     * one remote change switches both.
     */
    @JvmStatic fun isBackInterstitialEnabled() = shouldShowInterstitialOnBackPressed()
    @JvmStatic fun isExitAdEnabled() = shouldShowInterstitialOnBackPressed()
    @JvmStatic fun shouldShowInterstitialOnRestart() = b("show_interstitial_ad_on_restart")
    @JvmStatic fun isRestartInterstitialEnabled() = shouldShowInterstitialOnRestart()
    /** Whether a screen counts an interstitial loaded or shown just before it opened. */
    @JvmStatic fun shouldCheckInterstitialJustShown() = b("is_check_interstitial_just_shown")
    /**
     * All three aliases below read is_check_interstitial_just_shown, so they always return the
     * same value.
     */
    @JvmStatic fun isWaitForInterstitial() = shouldCheckInterstitialJustShown()
    @JvmStatic fun isAlwaysAutoShow() = shouldCheckInterstitialJustShown()
    @JvmStatic fun isInterstitialEnabled() = shouldCheckInterstitialJustShown()

    // Banners
    @JvmStatic fun getOnShowBannerDelayMillis() = FirebaseRemoteConfig.getInstance().getLong("on_show_banner_delay_millis")
    @JvmStatic fun getAdmobBannerId() = s("admob_banner_id")
    @JvmStatic fun getAdMobBannerId() = getAdmobBannerId()
    @JvmStatic fun getFacebookBannerId() = s("facebook_banner_id")
    @JvmStatic fun getIronSourceBannerId() = s("ironSource_banner_id")
    /**
     * getIronSourceBannerPlacement reads the same key as getIronSourceBannerId and returns that
     * unit id.
     */
    @JvmStatic fun getIronSourceBannerPlacement() = getIronSourceBannerId()
    @JvmStatic fun getAdmobBannerRectangleId() = s("admob_banner_rectangle_id")
    @JvmStatic fun getAdmobRectangleBannerId() = getAdmobBannerRectangleId()
    @JvmStatic fun getAdmobNativeId() = s("admob_native_id")
    @JvmStatic fun getFacebookNativeId() = s("facebook_native_id")
    @JvmStatic fun getDefaultBannerAdsModule() = s("default_banner_ads_module")
    /**
     * getPlan and getConfig both return the default_banner_ads_module value.
     */
    @JvmStatic fun getPlan() = getDefaultBannerAdsModule()
    @JvmStatic fun getConfig() = getDefaultBannerAdsModule()

    // The ad slot under a module post: "native" or "rectangle", its network and unit ids
    @JvmStatic fun getDefaultAdTypeModuleDetail() = s("default_ad_type_module_detail")
    /**
     * getBannerStyle and getListAdFormat return this same slot type.
     */
    @JvmStatic fun getBannerStyle() = getDefaultAdTypeModuleDetail()
    @JvmStatic fun getListAdFormat() = getDefaultAdTypeModuleDetail()
    @JvmStatic fun getDefaultNativeAdsModuleDetail() = s("default_native_ads_module_detail")
    /**
     * getPlayerNativeNetwork, getRelatedNativeNetwork and getNativeAdNetwork all read
     * default_native_ads_module_detail.
     */
    @JvmStatic fun getPlayerNativeNetwork() = getDefaultNativeAdsModuleDetail()
    @JvmStatic fun getRelatedNativeNetwork() = getDefaultNativeAdsModuleDetail()
    @JvmStatic fun getNativeAdNetwork() = getDefaultNativeAdsModuleDetail()
    /**
     * The _yt keys are read separately and have no aliases.
     */
    @JvmStatic fun getDefaultNativeAdsModuleDetailYt() = s("default_native_ads_module_detail_yt")
    @JvmStatic fun getDefaultBannerAdsRectangleModuleDetail() = s("default_banner_ads_rectangle_module_detail")
    /**
     * Three aliases for the rectangle network name, all reading one key.
     */
    @JvmStatic fun getPlayerBannerNetwork() = getDefaultBannerAdsRectangleModuleDetail()
    @JvmStatic fun getRelatedBannerNetwork() = getDefaultBannerAdsRectangleModuleDetail()
    @JvmStatic fun getRectangleAdNetwork() = getDefaultBannerAdsRectangleModuleDetail()
    @JvmStatic fun getDefaultBannerAdsRectangleModuleDetailYt() = s("default_banner_ads_rectangle_module_detail_yt")
    @JvmStatic fun getAdmobBannerIdRectangleModuleDetail() = s("admob_banner_id_rectangle_module_detail")
    /**
     * getAdmobRectId and getAdmobRectangleUnitId both return this unit id.
     */
    @JvmStatic fun getAdmobRectId() = getAdmobBannerIdRectangleModuleDetail()
    @JvmStatic fun getAdmobRectangleUnitId() = getAdmobBannerIdRectangleModuleDetail()
    @JvmStatic fun getFacebookBannerIdRectangleModuleDetail() = s("facebook_banner_id_rectangle_module_detail")
    @JvmStatic fun getFacebookRectId() = getFacebookBannerIdRectangleModuleDetail()
    @JvmStatic fun getFacebookRectangleUnitId() = getFacebookBannerIdRectangleModuleDetail()
    @JvmStatic fun getIronSourceBannerIdRectangleModuleDetail() = s("ironSource_banner_id_rectangle_module_detail")
    @JvmStatic fun getIronSourceRectPlacement() = getIronSourceBannerIdRectangleModuleDetail()
    @JvmStatic fun getAdmobNativeIdModuleDetail() = s("admob_native_id_module_detail")
    @JvmStatic fun getAdmobNativeUnitId() = getAdmobNativeIdModuleDetail()
    @JvmStatic fun getFacebookNativeIdModuleDetail() = s("facebook_native_id_module_detail")
    @JvmStatic fun getFacebookNativeUnitId() = getFacebookNativeIdModuleDetail()

    // The ads in a module's post list: "native" or "rectangle", unit ids, and where they sit
    @JvmStatic fun getDefaultAdmobAdTypeModuleList() = s("default_admob_ad_type_module_list")
    @JvmStatic fun getListAdType() = getDefaultAdmobAdTypeModuleList()
    @JvmStatic fun getAdmobBannerIdRectangleModuleList() = s("admob_banner_id_rectangle_module_list")
    @JvmStatic fun getBannerAdUnitId() = getAdmobBannerIdRectangleModuleList()
    @JvmStatic fun getAdmobNativeIdModuleList() = s("admob_native_id_module_list")
    @JvmStatic fun getNativeAdUnitId() = getAdmobNativeIdModuleList()
    /**
     * Read through i(), so the remote Long is narrowed to an Int. It is 0 when the key has no
     * value and no default.
     */
    @JvmStatic fun getFirstAdIndexModuleList() = i("first_ad_index_module_list")
    @JvmStatic fun getAdFirstPositionModuleList() = getFirstAdIndexModuleList()
    @JvmStatic fun getFirstAdIndex() = getFirstAdIndexModuleList()
    @JvmStatic fun getNumOfDataBetweenAdsModuleList() = i("num_of_data_between_ads_module_list")
    /**
     * Three aliases return this same spacing count.
     */
    @JvmStatic fun getAdIntervalModuleList() = getNumOfDataBetweenAdsModuleList()
    @JvmStatic fun getItemsBetweenAds() = getNumOfDataBetweenAdsModuleList()
    @JvmStatic fun getAdInterval() = getNumOfDataBetweenAdsModuleList()
    /**
     * The maximum ad count for the list, shared by three aliases.
     */
    @JvmStatic fun getAdsLimitModuleList() = i("ads_limit_module_list")
    @JvmStatic fun getAdMaxCountModuleList() = getAdsLimitModuleList()
    @JvmStatic fun getAdsLimit() = getAdsLimitModuleList()
    @JvmStatic fun getAdLimit() = getAdsLimitModuleList()
}

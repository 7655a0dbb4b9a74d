/*
 * Keeps the app's settings and cross-screen state in Android SharedPreferences, as static getters
 * and setters that each build a key and read or write one value. Most values go through the
 * NullCheck helpers or the default preferences file; Drive and OneDrive token data goes to their
 * own private files. Pagination state is kept per source, with an int index appended to the key so
 * each tab or list keeps its own cursor, page number and scroll position. Several methods write a
 * fresh random UUID so that preference listeners registered through registerPreferenceListener
 * fire on each call, which lets screens signal one another through storage. The class holds no
 * fields, so the stored preferences are the only shared state.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.storage.NullCheck;

import java.util.UUID;

/**
 * Cannot be subclassed; every member is static, so callers pass a Context on each call and no
 * instance is needed.
 */
public final class AppPrefs {

	/**
	 * Returns true as soon as hasSubscription is true; because of the short-circuit OR, the
	 * has_premium flag is only read when there is no subscription. Both keys default to false, so
	 * a fresh install reports no access.
	 */
	public static boolean hasPremiumAccess(Context context) {
		return hasSubscription(context) || NullCheck.getBoolean(context, 0, "has_premium", false);
	}

	public static boolean hasSubscription(Context context) {
		return NullCheck.getBoolean(context, 0, "has_subscription", false);
	}

	/**
	 * The default SharedPreferences keeps no strong reference to the listener, so the caller must
	 * hold the listener in a field for as long as it should keep firing. Any exception is
	 * swallowed, so a failed registration gives no signal.
	 */
	public static void registerPreferenceListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		try {
			PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(listener);
		} catch (Exception ignored) {}
	}

	/**
	 * Pass the same listener instance that was registered; a different object, even an equal one,
	 * is not removed. Exceptions are swallowed here as well.
	 */
	public static void unregisterPreferenceListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
		try {
			PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(listener);
		} catch (Exception ignored) {}
	}

	/**
	 * An empty string means no base URL has been stored, so callers must check for it before
	 * building a request.
	 */
	public static String getBloggerMavApiBaseUrl(Context context) {
		return NullCheck.getString(context, 0, "blogger_mav_api_base_url", "");
	}

	/**
	 * The int index is appended to the key, so index 3 reads blogger_mav_next_page_token3; the
	 * default empty string means no token is stored for that index.
	 */
	public static String getBloggerMavNextPageToken(Context context, int index) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("blogger_mav_next_page_token" + index, "");
	}

	/**
	 * apply updates the in-memory value at once and writes it to disk in the background, so a get
	 * on the next line already sees the new token.
	 */
	public static void setBloggerMavNextPageToken(Context context, String nextPageToken, int index) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blogger_mav_next_page_token" + index, nextPageToken).apply();
	}

	/**
	 * The related and search tokens use the suffixes _related and _search. An int index only adds
	 * digits or a leading minus sign, so these keys never collide with the indexed ones.
	 */
	public static void setBloggerMavRelatedNextPageToken(Context context, String nextPageToken) {
		NullCheck.setString(context, 0, "blogger_mav_next_page_token_related", nextPageToken);
	}

	public static void setBloggerMavSearchNextPageToken(Context context, String nextPageToken) {
		NullCheck.setString(context, 0, "blogger_mav_next_page_token_search", nextPageToken);
	}

	public static String getBloggerMicApiBaseUrl(Context context) {
		return NullCheck.getString(context, 0, "blogger_mic_api_base_url", "");
	}

	/**
	 * Same indexing scheme as the other sources: index 0 maps to blogger_mic_next_page_token0.
	 */
	public static String getBloggerMicNextPageToken(Context context, int index) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("blogger_mic_next_page_token" + index, "");
	}

	public static void setBloggerMicNextPageToken(Context context, String nextPageToken, int index) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blogger_mic_next_page_token" + index, nextPageToken).apply();
	}

	public static void setBloggerMicRelatedNextPageToken(Context context, String nextPageToken) {
		NullCheck.setString(context, 0, "blogger_mic_next_page_token_related", nextPageToken);
	}

	public static void setBloggerMicSearchNextPageToken(Context context, String nextPageToken) {
		NullCheck.setString(context, 0, "blogger_mic_next_page_token_search", nextPageToken);
	}

	public static String getBloggerMubApiBaseUrl(Context context) {
		return NullCheck.getString(context, 0, "blogger_mub_api_base_url", "");
	}

	/**
	 * Returns an empty string when no token is stored for this index.
	 */
	public static String getBloggerMubNextPageToken(Context context, int index) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("blogger_mub_next_page_token" + index, "");
	}

	public static void setBloggerMubNextPageToken(Context context, String nextPageToken, int index) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blogger_mub_next_page_token" + index, nextPageToken).apply();
	}

	public static void setBloggerMubRelatedNextPageToken(Context context, String nextPageToken) {
		NullCheck.setString(context, 0, "blogger_mub_next_page_token_related", nextPageToken);
	}

	public static void setBloggerMubSearchNextPageToken(Context context, String nextPageToken) {
		NullCheck.setString(context, 0, "blogger_mub_next_page_token_search", nextPageToken);
	}

	public static String getBloggerMuvApiBaseUrl(Context context) {
		return NullCheck.getString(context, 0, "blogger_muv_api_base_url", "");
	}

	/**
	 * Returns an empty string when no token is stored for this index.
	 */
	public static String getBloggerMuvNextPageToken(Context context, int index) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("blogger_muv_next_page_token" + index, "");
	}

	public static void setBloggerMuvNextPageToken(Context context, String nextPageToken, int index) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blogger_muv_next_page_token" + index, nextPageToken).apply();
	}

	public static void setBloggerMuvRelatedNextPageToken(Context context, String nextPageToken) {
		NullCheck.setString(context, 0, "blogger_muv_next_page_token_related", nextPageToken);
	}

	public static void setBloggerMuvSearchNextPageToken(Context context, String nextPageToken) {
		NullCheck.setString(context, 0, "blogger_muv_next_page_token_search", nextPageToken);
	}

	/**
	 * Unlike the per-source setters, this key has no source segment, so it is one value for all
	 * sources.
	 */
	public static void setBloggerRelatedNextPageToken(Context context, String nextPageToken) {
		NullCheck.setString(context, 0, "blogger_next_page_token_related", nextPageToken);
	}

	/**
	 * Drive token data lives in its own private file drive_tokenizer, not the default preferences.
	 * Each key gets the id appended, so the token, expiry and start time for one id sit side by
	 * side.
	 */
	public static void setDriveAccessToken(Context context, String id, String accessToken) {
		context.getSharedPreferences("drive_tokenizer", Activity.MODE_PRIVATE).edit().putString("drive_access_token" + id, accessToken).apply();
	}

	/**
	 * Stored as an int under drive_token_expires_in plus the id; the setter does no unit
	 * conversion, so it stores the caller's value unchanged.
	 */
	public static void setDriveTokenExpiresIn(Context context, String id, int expiresIn) {
		context.getSharedPreferences("drive_tokenizer", Activity.MODE_PRIVATE).edit().putInt("drive_token_expires_in" + id, expiresIn).apply();
	}

	/**
	 * Stored as a long under drive_token_start_time plus the id, kept separate from the expiry so
	 * that readers can combine the two.
	 */
	public static void setDriveTokenStartTime(Context context, String id, long startTime) {
		context.getSharedPreferences("drive_tokenizer", Activity.MODE_PRIVATE).edit().putLong("drive_token_start_time" + id, startTime).apply();
	}

	/**
	 * The font size is kept as a string; the default is "2", so callers that need a number must
	 * parse it.
	 */
	public static String getEntryDetailFontSize(Context context) {
		return NullCheck.getString(context, 0, "entry_detail_font_size", "2");
	}

	/**
	 * Defaults to layout_type_compact when nothing has been stored.
	 */
	public static String getEntryLayoutType(Context context) {
		return NullCheck.getString(context, 0, "entry_layout_type", "layout_type_compact");
	}

	public static void setEntryLayoutType(Context context, String layoutType) {
		NullCheck.setString(context, 0, "entry_layout_type", layoutType);
	}

	/**
	 * An empty string means no module JSON version has been recorded yet.
	 */
	public static String getModuleMavJsonVersion(Context context) {
		return NullCheck.getString(context, 0, "module_mav_json_version", "");
	}

	public static String getModuleMicJsonVersion(Context context) {
		return NullCheck.getString(context, 0, "module_mic_json_version", "");
	}

	public static String getModuleMubJsonVersion(Context context) {
		return NullCheck.getString(context, 0, "module_mub_json_version", "");
	}

	public static String getModuleMuvJsonVersion(Context context) {
		return NullCheck.getString(context, 0, "module_muv_json_version", "");
	}

	public static String getWpMavApiBaseUrl(Context context) {
		return NullCheck.getString(context, 0, "wp_mav_api_base_url", "");
	}

	/**
	 * Page numbers default to 1, so the first request for an unseen index asks for page 1, while
	 * list positions below default to 0.
	 */
	public static int getWpMavPageNumber(Context context, int index) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("wp_mav_page_number" + index, 1);
	}

	/**
	 * static synchronized makes every synchronized setter in this class share the AppPrefs class
	 * lock, so only one of them runs at a time; the getters take no lock.
	 */
	public static synchronized void setWpMavPageNumber(Context context, int index, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wp_mav_page_number" + index, value).apply();
	}

	/**
	 * The key has no source segment, so this one related page number is shared across sources,
	 * apart from the per-source related keys.
	 */
	public static synchronized void setWordpressPageNumberRelated(Context context, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wordpress_page_number_related", value).apply();
	}

	public static synchronized void setWpMavPageNumberRelated(Context context, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wp_mav_page_number_related", value).apply();
	}

	public static synchronized void setWpMavPageNumberSearch(Context context, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wp_mav_page_number_search", value).apply();
	}

	public static String getWpMicApiBaseUrl(Context context) {
		return NullCheck.getString(context, 0, "wp_mic_api_base_url", "");
	}

	/**
	 * Defaults to 1 for an index with no stored page, as for the other sources.
	 */
	public static int getWpMicPageNumber(Context context, int index) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("wp_mic_page_number" + index, 1);
	}

	public static synchronized void setWpMicPageNumber(Context context, int index, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wp_mic_page_number" + index, value).apply();
	}

	public static synchronized void setWpMicPageNumberRelated(Context context, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wp_mic_page_number_related", value).apply();
	}

	public static synchronized void setWpMicPageNumberSearch(Context context, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wp_mic_page_number_search", value).apply();
	}

	public static String getWpMubApiBaseUrl(Context context) {
		return NullCheck.getString(context, 0, "wp_mub_api_base_url", "");
	}

	/**
	 * Defaults to 1 for an index with no stored page.
	 */
	public static int getWpMubPageNumber(Context context, int index) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("wp_mub_page_number" + index, 1);
	}

	public static synchronized void setWpMubPageNumber(Context context, int index, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wp_mub_page_number" + index, value).apply();
	}

	public static synchronized void setWpMubPageNumberRelated(Context context, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wp_mub_page_number_related", value).apply();
	}

	public static synchronized void setWpMubPageNumberSearch(Context context, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wp_mub_page_number_search", value).apply();
	}

	public static String getWpMuvApiBaseUrl(Context context) {
		return NullCheck.getString(context, 0, "wp_muv_api_base_url", "");
	}

	/**
	 * Defaults to 1 for an index with no stored page.
	 */
	public static int getWpMuvPageNumber(Context context, int index) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("wp_muv_page_number" + index, 1);
	}

	public static synchronized void setWpMuvPageNumber(Context context, int index, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wp_muv_page_number" + index, value).apply();
	}

	public static synchronized void setWpMuvPageNumberRelated(Context context, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wp_muv_page_number_related", value).apply();
	}

	public static synchronized void setWpMuvPageNumberSearch(Context context, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wp_muv_page_number_search", value).apply();
	}

	public static void setRemoteConfigFetchComplete(Context context, boolean isComplete) {
		NullCheck.setBoolean(context, 0, "is_remote_config_fetch_complete", isComplete);
	}

	/**
	 * Reads the current flag, defaulting to false, and writes its negation, so the first call
	 * stores true. Because the value always changes, listeners on global_refresh are notified on
	 * every call.
	 */
	public static void toggleGlobalRefresh(Context context) {
		NullCheck.setBoolean(context, 0, "global_refresh", !NullCheck.getBoolean(context, 0, "global_refresh", false));
	}

	/**
	 * The app-private "onedrive_tokenizer" file is the same file whichever context of the app
	 * opens it. Keys carry the file id as a suffix.
	 */
	public static void setOnedriveAccessToken(Context pa, String fileId, String accessToken) {
		pa.getSharedPreferences("onedrive_tokenizer", Activity.MODE_PRIVATE).edit().putString("onedrive_access_token" + fileId, accessToken).apply();
	}

	public static void setOnedriveTokenExpiresIn(Context pa, String fileId, int expiresIn) {
		pa.getSharedPreferences("onedrive_tokenizer", Activity.MODE_PRIVATE).edit().putInt("onedrive_token_expires_in" + fileId, expiresIn).apply();
	}

	public static void setOnedriveTokenStartTime(Context pa, String fileId, long startTime) {
		pa.getSharedPreferences("onedrive_tokenizer", Activity.MODE_PRIVATE).edit().putLong("onedrive_token_start_time" + fileId, startTime).apply();
	}

	/**
	 * Feeds the second half of hasPremiumAccess; a true value grants access even without a
	 * subscription.
	 */
	public static void setHasPremium(Context context, boolean hasPremium) {
		NullCheck.setBoolean(context, 0, "has_premium", hasPremium);
	}

	public static void setServerCount(Context context, int serverCount) {
		// Written through the default preferences directly rather than NullCheck, like the other
		// counts below.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("server_count", serverCount).apply();
	}

	public static void setDynamicServerCount(Context context, int DynamicServerCount) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("dynamic_server_count", DynamicServerCount).apply();
	}

	/**
	 * The key is has_season_episode_count although the value is an int count.
	 */
	public static void setSeasonEpisodeCount(Context context, int seasonEpisodeCount) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("has_season_episode_count", seasonEpisodeCount).apply();
	}

	public static void setModuleApiBaseUrl(Context context, String url) {
		NullCheck.setString(context, 0, "module_api_base_url", url);
	}

	/**
	 * Empty string when no module base URL has been stored.
	 */
	public static String getModuleApiBaseUrl(Context context) {
		return NullCheck.getString(context, 0, "module_api_base_url", "");
	}

	public static void setYoutubeSearching(Context context, boolean isSearching) {
		NullCheck.setBoolean(context, 0, "is_youtube_searching", isSearching);
	}

	/**
	 * This key has no index; the indexed variant appends the index, so index 0 reads
	 * youtube_next_page_token0 and never the plain key.
	 */
	public static String getYoutubeNextPageToken(Context context) {
		return NullCheck.getString(context, 0, "youtube_next_page_token", "");
	}

	public static void setYoutubeNextPageToken(Context context, String nextPageToken) {
		NullCheck.setString(context, 0, "youtube_next_page_token", nextPageToken);
	}

	public static String getYoutubeNextPageTokenForIndex(Context context, int index) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("youtube_next_page_token" + index, "");
	}

	public static void setYoutubeNextPageTokenForIndex(Context context, String nextPageToken, int index) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("youtube_next_page_token" + index, nextPageToken).apply();
	}

	/**
	 * Indexed like the page token, so is_youtube_searching2 is separate from the unindexed
	 * is_youtube_searching flag.
	 */
	public static void setYoutubeSearchingForIndex(Context context, int index, boolean isSearching) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_youtube_searching" + index, isSearching).apply();
	}

	public static void setRecentMavRefreshed(Context context, boolean isRecentMavRefreshed) {
		NullCheck.setBoolean(context, 0, "is_recent_mav_refreshed", isRecentMavRefreshed);
	}

	public static void setRecentMicRefreshed(Context context, boolean isRecentMicRefreshed) {
		NullCheck.setBoolean(context, 0, "is_recent_mic_refreshed", isRecentMicRefreshed);
	}

	public static void setRecentMubRefreshed(Context context, boolean isRecentMubRefreshed) {
		NullCheck.setBoolean(context, 0, "is_recent_mub_refreshed", isRecentMubRefreshed);
	}

	public static void setRecentMuvRefreshed(Context context, boolean isRecentMuvRefreshed) {
		NullCheck.setBoolean(context, 0, "is_recent_muv_refreshed", isRecentMuvRefreshed);
	}

	public static void setSavedMavRefreshed(Context context, boolean isSavedMavRefreshed) {
		NullCheck.setBoolean(context, 0, "is_saved_mav_refreshed", isSavedMavRefreshed);
	}

	public static void setSavedMicRefreshed(Context context, boolean isSavedMicRefreshed) {
		NullCheck.setBoolean(context, 0, "is_saved_mic_refreshed", isSavedMicRefreshed);
	}

	public static void setSavedMubRefreshed(Context context, boolean isSavedMubRefreshed) {
		NullCheck.setBoolean(context, 0, "is_saved_mub_refreshed", isSavedMubRefreshed);
	}

	public static void setSavedMuvRefreshed(Context context, boolean isSavedMuvRefreshed) {
		NullCheck.setBoolean(context, 0, "is_saved_muv_refreshed", isSavedMuvRefreshed);
	}

	public static void setNavigationSelectedItem(Context context, int navigationSelectedItem) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("navigation_selected_item", navigationSelectedItem).apply();
	}

	/**
	 * An underscore comes before the index here, so index 2 reads is_category_refreshed_2; the
	 * default false treats an unseen category as not yet refreshed.
	 */
	public static boolean isCategoryRefreshed(Context context, int index) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_category_refreshed_" + index, false);
	}

	public static void setCategoryRefreshed(Context context, int index, boolean isCategoryRefreshed) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_category_refreshed_" + index, isCategoryRefreshed).apply();
	}

	/**
	 * Same scheme as categories: index 4 maps to is_feed_refreshed_4, and the default is false.
	 */
	public static boolean isFeedRefreshed(Context context, int index) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_feed_refreshed_" + index, false);
	}

	public static void setFeedRefreshed(Context context, int index, boolean isFeedRefreshed) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_feed_refreshed_" + index, isFeedRefreshed).apply();
	}

	/**
	 * No underscore before the index, so index 2 reads current_list_position_cat2; the default 0
	 * is the top of the list.
	 */
	public static int getCurrentListPositionCat(Context context, int index) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("current_list_position_cat" + index, 0);
	}

	/**
	 * Shares the AppPrefs class lock with the other synchronized setters.
	 */
	public static synchronized void setCurrentListPositionCat(Context context, int index, int currentListPositionCat) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("current_list_position_cat" + index, currentListPositionCat).apply();
	}

	/**
	 * Defaults to 0, the top of the list, for an unseen feed index.
	 */
	public static int getCurrentListPositionFeed(Context context, int index) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("current_list_position_feed" + index, 0);
	}

	public static synchronized void setCurrentListPositionFeed(Context context, int index, int currentListPositionFeed) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("current_list_position_feed" + index, currentListPositionFeed).apply();
	}

	/**
	 * Each source and index gets its own loading flag, so one tab's in-flight page does not block
	 * another.
	 */
	public static void setCurrentMavPageLoading(Context context, int index, boolean isCurrentPageLoading) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("current_mav_page_loading" + index, isCurrentPageLoading).apply();
	}

	public static void setCurrentMicPageLoading(Context context, int index, boolean isCurrentPageLoading) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("current_mic_page_loading" + index, isCurrentPageLoading).apply();
	}

	public static void setCurrentMubPageLoading(Context context, int index, boolean isCurrentPageLoading) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("current_mub_page_loading" + index, isCurrentPageLoading).apply();
	}

	public static void setCurrentMuvPageLoading(Context context, int index, boolean isCurrentPageLoading) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("current_muv_page_loading" + index, isCurrentPageLoading).apply();
	}

	public static void setTemporaryHideAd(Context context, boolean isTemporaryHideAd) {
		NullCheck.setBoolean(context, 0, "is_temporary_hide_ad", isTemporaryHideAd);
	}

	/**
	 * Defaults to false, so ads are shown until setTemporaryHideAd(true) is called.
	 */
	public static boolean isTemporaryHideAd(Context context) {
		return NullCheck.getBoolean(context, 0, "is_temporary_hide_ad", false);
	}

	// Each event writes a fresh random value so that listeners on the key are notified.
	public static void markInterstitialAdLoaded(Context context) {
		NullCheck.setString(context, 0, "on_interstitial_ad_loaded", UUID.randomUUID().toString());
	}

	/**
	 * A new UUID differs from the stored one, so every closed event reaches listeners even if the
	 * last one was never cleared.
	 */
	public static void markInterstitialAdClosed(Context context) {
		NullCheck.setString(context, 0, "on_interstitial_ad_closed", UUID.randomUUID().toString());
	}

	public static void markInterstitialAdFailed(Context context) {
		NullCheck.setString(context, 0, "on_interstitial_ad_failed", UUID.randomUUID().toString());
	}

	public static void markInterstitialAdOpened(Context context) {
		NullCheck.setString(context, 0, "on_interstitial_ad_opened", UUID.randomUUID().toString());
	}

	/**
	 * Rewarded ad events use the same random-value signal as the interstitial events.
	 */
	public static void markRewardedAdOpened(Context context) {
		NullCheck.setString(context, 0, "on_rewarded_ad_opened", UUID.randomUUID().toString());
	}

	public static void markRewardedAdClosed(Context context) {
		NullCheck.setString(context, 0, "on_rewarded_ad_closed", UUID.randomUUID().toString());
	}

	/**
	 * Takes an Activity and writes to the default preferences directly instead of through
	 * NullCheck, but uses the same random-value signal.
	 */
	public static void markNativeAdClicked(Activity activity) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("on_native_ad_clicked", java.util.UUID.randomUUID().toString()).apply();

	}

	public static void markNativeAdFailed(Activity activity) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("on_native_ad_failed", java.util.UUID.randomUUID().toString()).apply();

	}

	public static void markNativeAdLoaded(Activity activity) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("on_native_ad_loaded", java.util.UUID.randomUUID().toString()).apply();
	}

	/**
	 * Defaults to true, so notifications are on until the user turns them off.
	 */
	public static boolean areAppNotificationsEnabled(Context context) {
		return NullCheck.getBoolean(context, 0, "app_notifications", true);
	}

	/**
	 * Defaults to true when the key has never been written.
	 */
	public static boolean isSafeCountry(Context context) {
		return NullCheck.getBoolean(context, 0, "is_safe_country", true);
	}

	public static boolean isShowMuvTitle(Context context) {
		// The default comes from AppConfigs and is evaluated on every call, even when the key
		// already holds a stored value.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_show_muv_title", AppConfigs.isShowMuvTitle());
	}

	/**
	 * A random value on each call makes each cancel request a distinct change that observers of
	 * the key will see.
	 */
	public static void requestCancelWorkerTrigger(Context context) {
		NullCheck.setString(context, 0, "cancel_worker_trigger", UUID.randomUUID().toString());
	}

	public static void requestModuleDetailContentRefresh(Context context) {
		NullCheck.setString(context, 0, "module_detail_content_refresh", UUID.randomUUID().toString());
	}

	public static void requestPrefToolbarClicked(Context context) {
		NullCheck.setString(context, 0, "pref_toolbar_clicked", UUID.randomUUID().toString());
	}

	/**
	 * Listeners on scroll_entry_list_to_top react to the change itself; the UUID's content carries
	 * no meaning.
	 */
	public static void requestScrollEntryListToTop(Context context) {
		NullCheck.setString(context, 0, "scroll_entry_list_to_top", UUID.randomUUID().toString());
	}

	/**
	 * Returns TEAL when no theme has been chosen; the stored string is returned unchecked, so
	 * callers must handle names they do not recognize.
	 */
	public static String getAppTheme(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString("theme_app", "TEAL");
	}
}

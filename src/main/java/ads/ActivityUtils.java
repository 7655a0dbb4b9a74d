package ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalnenex.app.R;
import com.jalnenex.app.model.streaming.Server;
import com.jalnenex.app.model.streaming.replace.ReplaceUrl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okio.BufferedSource;
import okio.Okio;

public final class ActivityUtils {

    /** Returns the text of a bundled asset file. */
    public static String loadJsonFile(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            return Okio.buffer(Okio.source(in)).readUtf8();
        }
    }

    public static String readString(BufferedSource source) throws IOException {
        return source.readUtf8();
    }

    /** The strings of a {"items":[...]} list; empty when the text is empty or not such a list. */
    public static List<String> jsonItems(String itemsJson) {
        List<String> items = new ArrayList<>();
        if (TextUtils.isEmpty(itemsJson)) return items;
        try {
            JsonArray array = JsonParser.parseString(itemsJson).getAsJsonObject().getAsJsonArray("items");
            if (array != null) for (JsonElement e : array) items.add(e.getAsString());
        } catch (RuntimeException ignored) {
        }
        return items;
    }

    /** True when the text holds one of the words of the {"items":[...]} list, ignoring case. */
    public static boolean containsUnsafeWord(String text, String wordsJson) {
        if (TextUtils.isEmpty(text)) return false;
        String lower = text.toLowerCase(Locale.US);
        for (String word : jsonItems(wordsJson)) {
            if (!word.isEmpty() && lower.contains(word.toLowerCase(Locale.US))) return true;
        }
        return false;
    }

    /** True when the text holds one item of the {"items":[...]} list. */
    public static boolean containsAnyJson(String text, String itemsJson) {
        return containsAny(text, jsonItems(itemsJson).toArray(new String[0]));
    }

    /** The device's country (network, then SIM, then locale), upper case; empty when none is known. */
    public static String getRegionCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(code) && tm != null) code = tm.getSimCountryIso();
        if (TextUtils.isEmpty(code)) code = Locale.getDefault().getCountry();
        return code == null ? "" : code.toUpperCase(Locale.US);
    }

    public static String formatNumber(DecimalFormat format, String number) {
        return format.format(Long.parseLong(number.trim()));
    }

    public static boolean isNougatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isDarkTheme(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Colour resource of a SwipeRefreshLayout: its spinner (true) or the disc behind it (false). */
    public static int getRefreshColorRes(Context context, boolean spinner) {
        return spinner ? R.color.colorAccent : isDarkTheme(context) ? R.color.night_100 : android.R.color.white;
    }

    /** Tints a menu icon with the theme's text colour. */
    public static void tintMenuItem(Context context, MenuItem item) {
        if (item == null || item.getIcon() == null) return;
        android.util.TypedValue value = new android.util.TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true);
        int color = value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
        item.setIcon(DrawableCompat.wrap(item.getIcon().mutate()));
        DrawableCompat.setTint(item.getIcon(), color);
    }

    /** Lets the search field of the menu item take the whole toolbar width. */
    public static void setupSearchView(Activity activity, MenuItem item) {
        if (item != null && item.getActionView() instanceof SearchView) {
            ((SearchView) item.getActionView()).setMaxWidth(Integer.MAX_VALUE);
        }
    }

    /**
     * Sets the theme chosen in pref theme_app ("LIGHT", else "TEAL"); called before super.onCreate. Screens that
     * draw behind the status bar (drawer, backdrop) pass transparentStatusBar.
     */
    public static void applyTheme(Activity activity, boolean transparentStatusBar) {
        activity.setTheme("LIGHT".equals(AppPrefs.getAppTheme(activity)) ? R.style.AppTheme_LIGHT : R.style.AppTheme_TEAL);
        if (transparentStatusBar) activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /** The dark theme of the player screens, whatever theme_app is; called before super.onCreate. */
    public static void applyPlayerTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme_Player);
    }

    /** The screen's closing animation, called right after finish or super.onBackPressed. */
    public static void applyExitTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the link in whichever app takes it. */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void sendEmail(Context context, String subject, String body, String to) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)))
                .putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null) intent.putExtra(Intent.EXTRA_TEXT, body);
        if (canHandleIntent(context, intent)) context.startActivity(intent);
    }

    /** English name of a two-letter country code. */
    public static String getCountryName(String code) {
        return new Locale("", code).getDisplayCountry(Locale.US);
    }

    /** The share bundle ShareDialogFragment reads. */
    public static android.os.Bundle createShareBundle(String postId, String title, String url, String thumbUrl, String link, String scheme) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("post_id", postId);
        bundle.putString("title", title);
        bundle.putString("b_url", url);
        bundle.putString("thumb_url", thumbUrl);
        bundle.putString("link", link);
        bundle.putString("scheme", scheme);
        return bundle;
    }

    /** True when the regular expression is found in the text; an empty or broken one finds nothing. */
    public static boolean matches(String text, String regex) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(regex)) return false;
        try {
            return Pattern.compile(regex).matcher(text).find();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /** True when the text holds, or matches, one item of the {"items":[...]} list. */
    public static boolean matchesAny(String text, String itemsJson) {
        return matchesAny(text, jsonItems(itemsJson));
    }

    public static boolean matchesAny(String text, List<String> patterns) {
        if (TextUtils.isEmpty(text) || patterns == null) return false;
        for (String p : patterns) {
            if (!TextUtils.isEmpty(p) && (text.contains(p) || matches(text, p))) return true;
        }
        return false;
    }

    public static boolean containsAny(String text, String[] parts) {
        if (text == null || parts == null) return false;
        for (String part : parts) if (!TextUtils.isEmpty(part) && text.contains(part)) return true;
        return false;
    }

    private static final Pattern VIDEO_ID = Pattern.compile("(?:youtu\\.be/|v=|/embed/|/shorts/|/live/|vnd\\.youtube:)([A-Za-z0-9_-]{11})");

    /** The 11-character YouTube video id of a link (or the text itself when it is one); null when none. */
    public static String extractVideoId(String url) {
        if (url == null) return null;
        if (url.matches("[A-Za-z0-9_-]{11}")) return url;
        Matcher m = VIDEO_ID.matcher(url);
        return m.find() ? m.group(1) : null;
    }

    /** The embed address the full-screen player loads: embed links kept, others converted; script API and autoplay on. */
    public static String normalizeUrl(String url) {
        String embed = url == null ? "" : url.contains("/embed/") ? url : toIFrameUrl(url);
        return embed + (embed.contains("?") ? "&" : "?") + "enablejsapi=1&autoplay=1";
    }

    /** Plays a video (bundle: b_url, is_interstitial_loaded) in the full-screen YouTube player. */
    public static void openVideo(Activity activity, android.os.Bundle bundle) {
        activity.startActivity(new Intent().setClassName(activity, "com.jalnenex.app.ui.activities.youtube.YoutubePlayerFsActivity")
                .putExtra("i_bundle", bundle));
    }

    /** Opens a module page (bundle: b_url, m_module, title) in the module web view. */
    public static void openModule(Activity activity, android.os.Bundle bundle) {
        activity.startActivity(new Intent().setClassName(activity, "com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity")
                .putExtra("i_bundle", bundle));
    }

    /** True when the link is on one of the app's own hosts (remote config app_dynamic_links_domain_json). */
    public static boolean isModuleUrl(String url) {
        return matchesAny(url == null ? null : Uri.parse(url).getHost(), AppConfigs.getAppHost());
    }

    /** Opens a link (bundle: b_url, ...) in the in-app browser. */
    public static void openInAppBrowser(Activity activity, android.os.Bundle bundle) {
        activity.startActivity(new Intent().setClassName(activity, "com.jalnenex.app.ui.activities.MyWebViewActivity")
                .putExtra("i_bundle", bundle));
    }

    /** The embed address of a YouTube link; other links stay as they are. */
    public static String toIFrameUrl(String url) {
        String id = extractVideoId(url);
        return id == null ? url : "https://www.youtube.com/embed/" + id;
    }

    /** The address with the server's replace_urls applied, made absolute against its base_url. */
    public static String resolveUrl(Server server, String url) {
        if (url == null || server == null) return url;
        String resolved = url.trim();
        if (server.replaceUrls != null) {
            for (ReplaceUrl r : server.replaceUrls) {
                if (r != null && !TextUtils.isEmpty(r.target)) resolved = resolved.replace(r.target, r.replacement == null ? "" : r.replacement);
            }
        }
        if (!TextUtils.isEmpty(server.baseUrl) && !resolved.contains("://")) {
            try {
                resolved = new URL(new URL(server.baseUrl), resolved).toString();
            } catch (MalformedURLException ignored) {
            }
        }
        return resolved;
    }

    /** A dialog title in bold with a smaller message line under it; the title alone when there is no message. */
    public static SpannableStringBuilder buildDialogHeader(Context context, String title, String message) {
        SpannableStringBuilder header = new SpannableStringBuilder(title == null ? "" : title);
        header.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, header.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(message)) {
            int start = header.length();
            header.append('\n').append(message);
            header.setSpan(new RelativeSizeSpan(0.8f), start, header.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return header;
    }

    /**
     * A search query for a search URL template: each word URL-encoded, the words joined by
     * replaceSpace, or by %20 when it is empty.
     */
    public static String encodeSearchQuery(String query, String replaceSpace) throws UnsupportedEncodingException {
        String[] words = query.split(" ", -1);
        for (int i = 0; i < words.length; i++) words[i] = URLEncoder.encode(words[i], "UTF-8").replace("+", "%20");
        return TextUtils.join(TextUtils.isEmpty(replaceSpace) ? "%20" : replaceSpace, words);
    }
}

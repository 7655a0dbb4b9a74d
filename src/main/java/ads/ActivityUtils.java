package ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okio.BufferedSource;

public final class ActivityUtils {

    /** Returns the text of a bundled asset file. */
    public static String loadJsonFile(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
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
}

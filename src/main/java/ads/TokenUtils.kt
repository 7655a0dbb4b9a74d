/*
 * Obtains an access token for one of two storage services from a tokenizer JSON read from Firebase
 * Remote Config under a key for each service. Each getter first finds the module matching the
 * given id, then picks one of that module's client ids at random and resolves it to a client
 * entry. It then tries three sources in order: a cached SharedPreferences token if the client asks
 * for an expiry check and the token is still fresh, a token read from a JSON URL if the client is
 * set up that way, and otherwise a multipart form POST to the tokenizer's endpoint. Fresh tokens
 * are saved per client id through AppPrefs with an elapsedRealtime start time and an expiry in
 * seconds. Failures after the tokenizer JSON is parsed return null.
 */
package ads

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import com.jalnenex.app.model.auth.Client
import com.jalnenex.app.model.auth.FormBodyParam
import com.jalnenex.app.model.auth.Module
import com.jalnenex.app.model.auth.TokenResponse
import com.jalnenex.app.model.auth.Tokenizer
import com.google.gson.Gson
import okhttp3.MultipartBody
import okhttp3.Request
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** Centralized token acquisition for Drive and OneDrive. */
object TokenUtils {

    // ─── fetchTokenFromJson ───────────────────────────────────────────────────

    /**
     * Fetches a JSON from the given URL and extracts the access token from it.
     * Returns null on any failure.
     */
    fun fetchTokenFromJson(url: String?): String? {
        try {
            // Each call builds its own client with 30 second timeouts and its own cookie jar, then
            // makes one synchronous GET.
            val client = HttpHelper.createHttpClient(30, 30, true)
            client.dispatcher.maxRequests = 1
            val reqBuilder = Request.Builder()
            reqBuilder.url(url!!)
            reqBuilder.method("GET", null)
            val req = reqBuilder.build()
            val resp = client.newCall(req).execute()
            val json = resp.body!!.string()
            // The body is read before resp.isSuccessful is checked, and when that check fails the result is
            // null whatever the body holds.
            if (!resp.isSuccessful) return null
            if (!TextUtils.isEmpty(json)) {
                // If the parsed object has an empty accessToken, the result is null. Malformed
                // JSON throws inside the try and is turned into null.
                val tokenizer = Gson().fromJson(json, Tokenizer::class.java)
                if (tokenizer != null && !TextUtils.isEmpty(tokenizer.accessToken)) {
                    return tokenizer.accessToken
                }
            }
            return null
        } catch (e: Exception) {
            return null
        }
    }

    // ─── Drive Token ──────────────────────────────────────────────────────────

    @JvmStatic
    fun getDriveAccessToken(context: Context, tokenModuleId: String?): String? {
        // This parse runs before the try, so a config string that Gson rejects throws to the
        // caller instead of returning null.
        val tokenizerJson = FirebaseRemoteConfig.getInstance().getString("drive_tokenizer_json")
        val tokenizer = Gson().fromJson(tokenizerJson, Tokenizer::class.java)
        return try {
            // A return inside the try exits the whole function with null when no module or client
            // matches.
            val module = findModule(tokenizer, tokenModuleId) ?: return null
            val client = pickClient(tokenizer, module) ?: return null
            val clientId = client.id
            if (TextUtils.isEmpty(clientId)) return null
            val prefs = context.getSharedPreferences("drive_tokenizer", Context.MODE_PRIVATE)
            // The client id is appended to each key, so every client keeps its own cached token,
            // start time and expiry.
            val cachedToken = prefs.getString("drive_access_token$clientId", "") ?: ""

            if (client.isCheckExpiration && !TextUtils.isEmpty(cachedToken)) {
                val prefs2 = context.getSharedPreferences("drive_tokenizer", Context.MODE_PRIVATE)
                // expiresIn is stored as an Int of seconds. A missing entry reads 0, which makes
                // elapsed < expiresIn false, so the cached token is skipped.
                val expiresIn = prefs2.getInt("drive_token_expires_in$clientId", 0).toLong()
                val startTime = prefs2.getLong("drive_token_start_time$clientId", 0L)
                val elapsed = TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - startTime)
                // elapsedRealtime restarts at boot, so a start time later than now means the token
                // was saved before a reboot, and it is ignored. For example, a token saved at
                // 1,000,000 ms with expiresIn 3600 is reused at 4,000,000 ms (3000 s elapsed) but
                // refreshed at 5,000,000 ms (4000 s elapsed).
                if (startTime <= SystemClock.elapsedRealtime() && elapsed < expiresIn) return cachedToken
            }

            // A JSON-URL client returns whatever fetchTokenFromJson gave, null included, and never
            // falls through to the POST. Its expiry comes from the tokenizer-level expiresIn,
            // because that JSON is read only for its token.
            if (client.isGetTokenFromJson) {
                val token = fetchTokenFromJson(client.tokenJsonUrl)
                if (!TextUtils.isEmpty(token)) {
                    AppPrefs.setDriveAccessToken(context, clientId, token)
                    AppPrefs.setDriveTokenStartTime(context, clientId, SystemClock.elapsedRealtime())
                    AppPrefs.setDriveTokenExpiresIn(context, clientId, tokenizer.expiresIn)
                }
                return token
            }

            val client2 = HttpHelper.createHttpClient(30, 30, true)
            client2.dispatcher.maxRequests = 1
            val endpoint = tokenizer.tokenEndpoint
            // buildFormBody may pick random values on each call, so two refreshes for the same
            // client can send different parameters.
            val okFormBody = buildFormBody(client.formBodyParams)
            val reqBuilder = Request.Builder()
            reqBuilder.url(endpoint)
            reqBuilder.method("POST", okFormBody)
            val req = reqBuilder.build()
            val resp = client2.newCall(req).execute()
            val body = resp.body!!.string()
            if (!resp.isSuccessful) return null
            val tr = Gson().fromJson(body, TokenResponse::class.java)
            // The response's token type takes priority over the tokenizer default. The type is
            // prefixed with one space unless the token already starts with it: type "Bearer" with
            // token "abc" gives "Bearer abc", while "Bearer abc" is kept as is. When the type is
            // non-empty, a missing token throws at !! and is caught as null.
            val tType = if (!TextUtils.isEmpty(tr.tokenType)) tr.tokenType else tokenizer.tokenType
            val result = if (!TextUtils.isEmpty(tType) && !tr.accessToken!!.startsWith(tType)) {
                String.format(Locale.US, "%s %s", tType, tr.accessToken)
            } else tr.accessToken

            // Only non-empty results are cached, and here the expiry comes from the token response
            // rather than the tokenizer.
            if (!TextUtils.isEmpty(result)) {
                AppPrefs.setDriveAccessToken(context, clientId, result)
                AppPrefs.setDriveTokenStartTime(context, clientId, SystemClock.elapsedRealtime())
                AppPrefs.setDriveTokenExpiresIn(context, clientId, tr.expiresIn)
            }
            result
        } catch (e: Exception) {
            null
        }
    }

    // ─── OneDrive Token ───────────────────────────────────────────────────────

    @JvmStatic
    fun getOnedriveAccessToken(activity: Context, tokenModuleId: String?): String? {
        // Follows getDriveAccessToken step by step, with its own remote config key,
        // SharedPreferences file, key prefixes and AppPrefs setters, so the caching, fallback and
        // prefixing rules described there hold here too.
        val tokenizerJson = FirebaseRemoteConfig.getInstance().getString("onedrive_tokenizer_json")
        val tokenizer = Gson().fromJson(tokenizerJson, Tokenizer::class.java)
        return try {
            val module = findModule(tokenizer, tokenModuleId) ?: return null
            val client = pickClient(tokenizer, module) ?: return null
            val clientId = client.id
            if (TextUtils.isEmpty(clientId)) return null
            val prefs = activity.getSharedPreferences("onedrive_tokenizer", Context.MODE_PRIVATE)
            val cachedToken = prefs.getString("onedrive_access_token$clientId", "") ?: ""

            if (client.isCheckExpiration && !TextUtils.isEmpty(cachedToken)) {
                val prefs2 = activity.getSharedPreferences("onedrive_tokenizer", Context.MODE_PRIVATE)
                val expiresIn = prefs2.getInt("onedrive_token_expires_in$clientId", 0).toLong()
                val startTime = prefs2.getLong("onedrive_token_start_time$clientId", 0L)
                val elapsed = TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - startTime)
                // The same reboot guard and seconds comparison as the Drive flow decide whether
                // the cached token is returned.
                if (startTime <= SystemClock.elapsedRealtime() && elapsed < expiresIn) return cachedToken
            }

            if (client.isGetTokenFromJson) {
                val token = fetchTokenFromJson(client.tokenJsonUrl)
                if (!TextUtils.isEmpty(token)) {
                    AppPrefs.setOnedriveAccessToken(activity, clientId, token)
                    AppPrefs.setOnedriveTokenStartTime(activity, clientId, SystemClock.elapsedRealtime())
                    AppPrefs.setOnedriveTokenExpiresIn(activity, clientId, tokenizer.expiresIn)
                }
                return token
            }

            val client2 = HttpHelper.createHttpClient(30, 30, true)
            client2.dispatcher.maxRequests = 1
            val endpoint = tokenizer.tokenEndpoint
            val okFormBody = buildFormBody(client.formBodyParams)
            val reqBuilder = Request.Builder()
            reqBuilder.url(endpoint)
            reqBuilder.method("POST", okFormBody)
            val req = reqBuilder.build()
            val resp = client2.newCall(req).execute()
            val body = resp.body!!.string()
            if (!resp.isSuccessful) return null
            val tr = Gson().fromJson(body, TokenResponse::class.java)
            val tType = if (!TextUtils.isEmpty(tr.tokenType)) tr.tokenType else tokenizer.tokenType
            val result = if (!TextUtils.isEmpty(tType) && !tr.accessToken!!.startsWith(tType)) {
                String.format(Locale.US, "%s %s", tType, tr.accessToken)
            } else tr.accessToken

            if (!TextUtils.isEmpty(result)) {
                AppPrefs.setOnedriveAccessToken(activity, clientId, result)
                AppPrefs.setOnedriveTokenStartTime(activity, clientId, SystemClock.elapsedRealtime())
                AppPrefs.setOnedriveTokenExpiresIn(activity, clientId, tr.expiresIn)
            }
            result
        } catch (e: Exception) {
            null
        }
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    fun findModule(tokenizer: Tokenizer, tokenModuleId: String?): Module? {
        // Returns the first module whose id equals tokenModuleId, ignoring case. A null or empty
        // tokenModuleId never matches, so the result is null.
        val modules = tokenizer.modules
        if (modules != null && modules.isNotEmpty()) {
            for (m in modules) {
                if (!TextUtils.isEmpty(m.id) && !TextUtils.isEmpty(tokenModuleId)
                    && m.id.equals(tokenModuleId, ignoreCase = true)
                ) return m
            }
        }
        return null
    }

    fun pickClient(tokenizer: Tokenizer, module: Module): Client? {
        var selectedClientId: String? = null
        val clientIds = module.clients
        if (clientIds != null && clientIds.isNotEmpty()) {
            // The pick is uniform over the module's client ids, so repeated calls spread across
            // clients, each with its own cache. An empty pick, or an id with no client entry,
            // gives null instead of trying another id.
            selectedClientId = clientIds[Random().nextInt(clientIds.size)]
        }
        if (TextUtils.isEmpty(selectedClientId)) selectedClientId = null
        if (TextUtils.isEmpty(selectedClientId)) return null
        val clients = tokenizer.clients
        if (clients != null && clients.isNotEmpty()) {
            for (c in clients) {
                // Unlike findModule, this match is exact and case-sensitive.
                if (!TextUtils.isEmpty(c.id) && c.id == selectedClientId) return c
            }
        }
        return null
    }

    /**
     * Parameters are sent as multipart/form-data, not URL-encoded. A param with a non-empty values
     * list gets one entry chosen at random, and falls back to value if that entry is empty. Params
     * whose name or final value is empty are skipped.
     */
    fun buildFormBody(list: List<FormBodyParam>?): MultipartBody {
        val formBuilder = MultipartBody.Builder()
        formBuilder.setType(MultipartBody.FORM)
        if (list != null && list.isNotEmpty()) {
            for (param in list) {
                val name = param.name
                var value = param.value
                val pValues = param.values
                if (pValues != null && pValues.size > 0) {
                    val pick = pValues[Random().nextInt(pValues.size)]
                    if (!TextUtils.isEmpty(pick)) value = pick
                }
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                    formBuilder.addFormDataPart(name, value!!)
                }
            }
        }
        // OkHttp's build throws IllegalStateException when no part was added, for example on a
        // null or empty list, and the token getters catch this and return null.
        return formBuilder.build()
    }
}

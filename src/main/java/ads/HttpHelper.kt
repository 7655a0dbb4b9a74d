/*
 * Builds OkHttp clients from one shared base client held by OkHttpProvider, checks connectivity
 * and VPN state through ConnectivityManager, and rewrites a response so its body sits decompressed
 * in memory. Both client factories call newBuilder on the shared client, so each result keeps the
 * base configuration but gets its own cookie jar and timeouts, plus an interceptor in the Bundle
 * variant. The base client itself is never modified. The two network checks catch any Exception
 * and report false, so a caller cannot tell "not connected" from a failed lookup.
 */
package ads

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.text.TextUtils
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import okhttp3.Headers
import okhttp3.JavaNetCookieJar
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.Buffer
import okio.GzipSource

object HttpHelper {
    /**
     * Creates a client derived from the shared one, with the given timeouts in seconds
     * and optional cookie support.
     */
    @JvmStatic
    fun createHttpClient(connectTimeout: Long, readTimeout: Long, useCookies: Boolean): OkHttpClient {
        // newBuilder shares the base client's connection pool and dispatcher, so a change to
        // either reaches every client derived from the same base.
        val builder = OkHttpProvider.getInstance().client.newBuilder()
        if (useCookies) {
            // A new CookieManager per client keeps cookies in memory and separate for that client,
            // and ACCEPT_ALL stores cookies from any domain.
            val cookieManager = CookieManager().apply { setCookiePolicy(CookiePolicy.ACCEPT_ALL) }
            builder.cookieJar(JavaNetCookieJar(cookieManager))
        }
        val unit = TimeUnit.SECONDS
        builder.connectTimeout(connectTimeout, unit)
        builder.readTimeout(readTimeout, unit)
        return builder.build()
    }

    /**
     * Creates a client with cookie support whose timeouts and default headers come from a Bundle.
     */
    @JvmStatic
    fun createClientFromBundle(bundle: Bundle?): OkHttpClient {
        val builder = OkHttpProvider.getInstance().client.newBuilder().apply {
            val cookieManager = CookieManager().apply { setCookiePolicy(CookiePolicy.ACCEPT_ALL) }
            cookieJar(JavaNetCookieJar(cookieManager))
        }
        // The !! makes a null bundle throw NullPointerException. Missing keys read as 0 or null,
        // which the checks below treat as "keep the base timeout" and "no header list".
        val connectionTimeout = bundle!!.getLong("connection_timeout")
        val readTimeout = bundle.getLong("read_timeout")
        val headerList = bundle.getStringArrayList("headers")
        val defaultHeaders = if (!headerList.isNullOrEmpty()) {
            Headers.Builder().apply {
                for (line in headerList) {
                    if (TextUtils.isEmpty(line) || !line.contains(":")) continue
                    // With limit = 2 the split happens only at the first colon, so "X-Time: 12:30"
                    // gives key "X-Time" and value "12:30". A line whose key or value is empty
                    // after trimming, such as "Accept:", is dropped.
                    val colonParts = line.split(":", limit = 2).toTypedArray()
                    if (colonParts.size >= 2) {
                        val key = colonParts[0].trim { it <= ' ' }
                        val value = colonParts[1].trim { it <= ' ' }
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            add(key, value)
                        }
                    }
                }
            }.build()
        } else null
        // The interceptor is added in every case. It gets null when the list is missing or empty,
        // and an empty Headers object when the list has lines but every one was dropped.
        builder.addInterceptor(TrackNameProvider(defaultHeaders))

        // A zero or negative value leaves the timeout inherited from the shared client.
        if (connectionTimeout > 0) builder.connectTimeout(connectionTimeout, TimeUnit.SECONDS)
        if (readTimeout > 0) builder.readTimeout(readTimeout, TimeUnit.SECONDS)
        return builder.build()
    }

    /**
     * Checks whether the device has an active internet connection.
     */
    @JvmStatic
    fun isInternetConnected(context: Context?): Boolean {
        return try {
            // as? turns an unexpected service type into null instead of throwing. A null context
            // still throws at !!, which is caught below and gives false.
            val cm = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (cm != null) {
                val net = cm.activeNetwork
                if (net != null) {
                    val caps = cm.getNetworkCapabilities(net)
                    // VALIDATED is set only when the system has confirmed working internet on the
                    // network, so a captive portal reports false even though it has INTERNET.
                    caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                } else false
            } else false
        } catch (ignored: Exception) {
            false
        }
    }

    /**
     * Returns true if a VPN is active and VPN detection is enabled.
     */
    @JvmStatic
    fun isVpnActive(context: Context?): Boolean {
        return try {
            // When the is_check_vpn remote config flag reads false, the method returns false
            // without checking the network.
            if (FirebaseRemoteConfig.getInstance().getBoolean("is_check_vpn")) {
                val cm = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                if (cm != null) {
                    // A null capabilities result gives false through the elvis operator, and any
                    // exception from these calls is caught below.
                    val caps = cm.getNetworkCapabilities(cm.activeNetwork)
                    caps?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
                } else false
            } else false
        } catch (ignored: Exception) {
            false
        }
    }

    /**
     * Reads the response body through a wrapping source into memory, re-encodes it with the
     * body's charset and returns a copy of the response without the Content-Encoding and
     * Content-Length headers.
     */
    @Throws(Exception::class)
    fun bufferResponseBody(originalResponse: Response?): Response? {
        // The !! throws on a null response. A response without a body is returned unchanged.
        val originalBody = originalResponse!!.body
        if (originalBody == null) return originalResponse

        // The body is gunzipped and drained fully into memory, which consumes the original source
        // so it cannot be read again.
        val wrappedSource = GzipSource(originalBody.source())
        val resolvedBody = Buffer()
        resolvedBody.writeAll(wrappedSource)

        // The body is decoded with the declared charset, or UTF-8 when none is declared. The write
        // below uses the same charset, so the text round-trips to the same encoding.
        val cachedString = resolvedBody.readString(originalBody.contentType()?.charset(null) ?: Charsets.UTF_8)
        var mediaType = originalBody.contentType()
        var charset = Charsets.UTF_8
        mediaType?.let {
            val parsedCharset = it.charset(null)
            // A media type without a charset gets one appended, so "application/json" becomes
            // "application/json; charset=utf-8". If that string fails to parse, the new body has
            // no media type.
            if (parsedCharset == null) {
                mediaType = try {
                    (it.toString() + "; charset=utf-8").toMediaType()
                } catch (ignored: IllegalArgumentException) {
                    null
                }
            } else {
                charset = parsedCharset
            }
        }

        val newBuffer = Buffer()
        newBuffer.writeString(cachedString, 0, cachedString.length, charset)

        // Passing newBuffer.size gives the new body an exact length. The old Content-Length and
        // Content-Encoding headers still describe the compressed bytes, which is why they are
        // removed below.
        val strippedBody = newBuffer.asResponseBody(mediaType, newBuffer.size)

        val headerBuilder = originalResponse.headers.newBuilder()
        headerBuilder.removeAll("Content-Encoding")
        headerBuilder.removeAll("Content-Length")
        val mergedHeaders = headerBuilder.build()

        val rebuilt = originalResponse.newBuilder()
        rebuilt.headers(mergedHeaders)
        rebuilt.body(strippedBody)
        rebuilt.message(originalResponse.message)
        return rebuilt.build()
    }
}

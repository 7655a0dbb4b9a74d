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

object HttpHelper {
    /**
     * Creates a client derived from the shared one, with the given timeouts in seconds
     * and optional cookie support.
     */
    fun createHttpClient(connectTimeout: Long, readTimeout: Long, useCookies: Boolean): pg.w_2 {
        // Each call builds a new client, and with useCookies a new CookieManager, so cookies are
        // not shared between clients.
        val builder = pg.w_2.a_2(OkHttpProvider.getInstance().client)
        if (useCookies) {
            val cookieManager = CookieManager().apply { setCookiePolicy(CookiePolicy.ACCEPT_ALL) }
            builder.j = pg.t_2(cookieManager)
        }
        val unit = TimeUnit.SECONDS
        // Both timeouts are in seconds; e.g. 30 gives a 30-second limit.
        builder.x = qg.b_2.b(connectTimeout, unit)
        builder.y = qg.b_2.b(readTimeout, unit)
        return pg.w_2(builder)
    }

    /**
     * Creates a client with cookie support whose timeouts and default headers come from a Bundle.
     */
    fun createClientFromBundle(bundle: Bundle?): pg.w_2 {
        val builder = pg.w_2.a_2(OkHttpProvider.getInstance().client).apply {
            val cookieManager = CookieManager().apply { setCookiePolicy(CookiePolicy.ACCEPT_ALL) }
            j = pg.t_2(cookieManager)
        }
        // A null bundle throws. Missing timeout keys read as 0, which keeps the timeouts of the
        // shared client.
        val connectionTimeout = bundle!!.getLong("connection_timeout")
        val readTimeout = bundle.getLong("read_timeout")
        val headerList = bundle.getStringArrayList("headers")
        val defaultHeaders = if (!headerList.isNullOrEmpty()) {
            pg.q_2.a_2().apply {
                for (line in headerList) {
                    if (TextUtils.isEmpty(line) || !line.contains(":")) continue
                    // The line is split at the first colon only, so "Authorization: a:b" gives key
                    // "Authorization" and value "a:b".
                    val colonParts = line.split(":", limit = 2).toTypedArray()
                    if (colonParts.size >= 2) {
                        // Trimming removes spaces and control characters, and a header is added
                        // only when both key and value are non-empty.
                        val key = colonParts[0].trim { it <= ' ' }
                        val value = colonParts[1].trim { it <= ' ' }
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            a(key, value)
                        }
                    }
                }
            }.c()
        } else null
        // defaultHeaders is null only when the list is missing or empty. If every line is skipped,
        // the headers are built empty.
        builder.c.add(TrackNameProvider(defaultHeaders))

        if (connectionTimeout > 0) builder.x = qg.b_2.b(connectionTimeout, TimeUnit.SECONDS)
        if (readTimeout > 0) builder.y = qg.b_2.b(readTimeout, TimeUnit.SECONDS)
        return pg.w_2(builder)
    }

    /**
     * Checks whether the device has an active internet connection.
     */
    fun isInternetConnected(context: Context?): Boolean {
        return try {
            // Both INTERNET and VALIDATED must hold, so a network with unconfirmed access reports
            // false. A null context is caught and gives false.
            val cm = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (cm != null) {
                val net = cm.activeNetwork
                if (net != null) {
                    val caps = cm.getNetworkCapabilities(net)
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
    fun isVpnActive(context: Context?): Boolean {
        return try {
            // The check runs only when the "is_check_vpn" lookup returns true; otherwise the
            // result is false.
            if (FirebaseRemoteConfig.getInstance().getBoolean("is_check_vpn")) {
                val cm = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                if (cm != null) {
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
    fun bufferResponseBody(originalResponse: pg.c0_2?): pg.c0_2? {
        val originalBody = originalResponse!!.g
        if (originalBody == null) return originalResponse

        val wrappedSource = bh.l_2(originalBody.j())
        val resolvedBody = bh.d_2()
        resolvedBody.Y(wrappedSource)

        // The whole body is read into memory as one string before it is re-encoded.
        val cachedString = resolvedBody.N()
        var mediaType = originalResponse.g.c()
        var charset = jg.a_2.b
        mediaType?.let {
            val parsedCharset = it.a(null)
            // When the media type names no charset, "; charset=utf-8" is appended, and a type that
            // then fails to parse is dropped.
            if (parsedCharset == null) {
                mediaType = try {
                    pg.u_2.a_2.a(it.toString() + "; charset=utf-8")
                } catch (ignored: IllegalArgumentException) {
                    null
                }
            } else {
                charset = parsedCharset
            }
        }

        val newBuffer = bh.d_2()
        newBuffer.g0(cachedString, 0, cachedString.length, charset)

        // The length is taken from the re-encoded buffer, not from the original body.
        val strippedBody = pg.e0_2(mediaType, newBuffer.b, newBuffer)

        val headerBuilder = originalResponse.f.f()
        // Both headers are dropped because they describe the original bytes, which the re-encoded
        // body may not match.
        headerBuilder.d("Content-Encoding")
        headerBuilder.d("Content-Length")
        val mergedHeaders = headerBuilder.c()

        val rebuilt = pg.c0_2.a_2(originalResponse)
        rebuilt.f = mergedHeaders.f()
        rebuilt.g = strippedBody
        rebuilt.d = originalResponse.c
        return rebuilt.a()
    }
}

/*
 * Holds one shared OkHttp media type for UTF-8 JSON request bodies, built once at class load.
 */
package ads;

import okhttp3.MediaType;

public final class JsonMedia {
    public static final MediaType jsonMediaType;

    static {
        jsonMediaType = MediaType.get("application/json; charset=utf-8");
    }
}

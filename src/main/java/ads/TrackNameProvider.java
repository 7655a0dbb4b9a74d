/*
 * OkHttp interceptor that fills in default headers. For each default name the outgoing request
 * lacks, the default value is added; names the request already sets keep their own value.
 */
package ads;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Interceptor adding default headers to each request that does not set them itself. */
public final class TrackNameProvider implements Interceptor {
    private final Headers headers;

    public TrackNameProvider(Headers headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // With no defaults, the request goes on untouched.
        if (headers == null) return chain.proceed(request);
        Request.Builder builder = request.newBuilder();
        for (int i = 0; i < headers.size(); i++) {
            // The check looks at the original request, not the builder. A name repeated in the
            // defaults is therefore added once per entry, while a request-set value blocks all of
            // them.
            if (request.header(headers.name(i)) == null) builder.addHeader(headers.name(i), headers.value(i));
        }
        return chain.proceed(builder.build());
    }
}

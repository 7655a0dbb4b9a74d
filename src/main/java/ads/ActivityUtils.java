package ads;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ActivityUtils {

    /** Returns the text of a bundled asset file. */
    public static String loadJsonFile(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

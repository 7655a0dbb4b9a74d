/*
 * Wraps a shared image's URI string under the "url" key of a new JSON object, for use as
 * OpenGraphJson's image processor. A URI that fails the check below throws instead, and a
 * JSONException from put is rethrown wrapped with its cause.
 */
package share.og;

import android.net.Uri;

import com.facebook.internal.k0_2;

import org.json.JSONException;
import org.json.JSONObject;

import sharemodel.SharedImage;

public final class ShareImageSerializer implements OpenGraphJson.ImageProcessor {

    @Override
    public final JSONObject buildJson(SharedImage shareContent) {
        Uri imageUri = shareContent.imageUri;
        if (!k0_2.s(imageUri)) {
            throw new com.facebook.k_2("Only web images may be used in OG objects shared via the web dialog");
        }
        JSONObject json = new JSONObject();
        try {
            json.put("url", imageUri.toString());
            return json;
        } catch (JSONException e) {
            throw new com.facebook.k_2("Unable to attach images", e);
        }
    }
}

package embed;

import android.text.TextUtils;

/** The page that shows one URL in a full-window iframe inside a div. */
public final class IframeHtml {
    public static String fromUrl(String url) {
        return "<!doctype html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"></head>"
                + "<body style=\"margin:0;\"><div><iframe id=\"player\" src=\"" + TextUtils.htmlEncode(String.valueOf(url))
                + "\" style=\"display:block;border:none;width:100vw;height:100vh;\" allowfullscreen></iframe></div></body></html>";
    }
}

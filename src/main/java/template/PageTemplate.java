package template;

import android.text.TextUtils;

/**
 * The HTML page an entry is shown in: title (header_x), meta line (subheader_x), content
 * (content_x) and the "visit website" button (#visitWeb), styled by the given CSS.
 */
public final class PageTemplate {
    private PageTemplate() {
    }

    public static String render(String title, String meta, String url, String content, String css, String visitLabel) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>"
                + css + "</style></head><body><div class=\"bodywrap_x\"><h2 class=\"header_x\">" + TextUtils.htmlEncode(title)
                + "</h2><div class=\"subheader_x\">" + meta + "</div><div class=\"content_x\">" + (content == null ? "" : content)
                + "</div><div id=\"visitWeb\"><a class=\"buttonVisitWeb\" href=\"" + TextUtils.htmlEncode(url == null ? "" : url)
                + "\">" + TextUtils.htmlEncode(visitLabel) + "</a></div></div></body></html>";
    }
}

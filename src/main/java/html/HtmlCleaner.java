package html;

import android.text.TextUtils;

import org.jsoup.nodes.Element;

import java.net.URL;

/** Cleans a feed entry's scraped page part before its text is kept, and resolves its image. */
public final class HtmlCleaner {

    /** Drops scripts and styles from the element; with all, also embedded frames and forms. */
    public static void removeElement(Element element, boolean all) {
        element.select(all ? "script, style, noscript, iframe, form" : "script, style").remove();
    }

    /** The image URL resolved against the page URL; "" when there is none or it does not resolve. */
    public static String resolveUrl(String img, String pageUrl) {
        if (TextUtils.isEmpty(img)) return "";
        try {
            return new URL(new URL(pageUrl), img).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The image as an HTML tag, put before an entry's content. */
    public static String urlPrefix(String imageUrl) {
        return "<img src=\"" + imageUrl + "\"/>";
    }
}

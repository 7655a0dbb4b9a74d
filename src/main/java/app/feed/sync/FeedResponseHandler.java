/*
 * Turns the HTTP response for one feed entry into at most one stored item. If the call succeeds
 * and the args bundle holds a non-empty css_query, the page HTML is parsed with jsoup and elements
 * matching remove_css_query are dropped. The text and first image of the css_query matches then
 * become the content of a new SortedItem. That item takes its settings from the Preferences and
 * its descriptive fields from the source entry, may be dropped by the word check, and is passed to
 * the worker's saveEntries. Errors are swallowed, and closing the body is attempted in a finally
 * block.
 */
package app.feed.sync;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnenex.app.service.feed.FeedSyncWorker;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;

import html.HtmlCleaner;

import data.AppContainer;

import app.config.EntrySummary;
import app.config.Preferences;
import app.config.SortedItem;

public final class FeedResponseHandler implements Callback {

  public final Bundle args;
  public final FeedSyncWorker worker;
  public final Preferences config;
  /**
   * Source entry whose description, author, category, source, tag, limits, sort mode and fallback
   * image are copied into the new item.
   */
  public final SortedItem entry;
  public final AppContainer databaseHolder;

  public FeedResponseHandler(FeedSyncWorker worker,
                             AppContainer databaseHolder,
                             SortedItem entry,
                             Preferences config,
                             Bundle args) {
    this.worker = worker;
    this.databaseHolder = databaseHolder;
    this.entry = entry;
    this.config = config;
    this.args = args;
  }

  @Override
  public void onResponse(Call call, Response response) {
    ResponseBody body = response.body();
    AppContainer databaseHolder = this.databaseHolder;
    Preferences config = this.config;
    BaseBundle bundle = this.args;
    FeedSyncWorker worker = this.worker;
    SortedItem sortedItemEntry = this.entry;

    // Set before the try so it exists in every path; later used as the base for image resolution
    // and as the saved link.
    String url = "";

    ArrayList<EntrySummary> items = new ArrayList<>();

    try {
      url = response.request().url().toString();

      // A non-success status leaves items empty, and saveEntries is not called.
      if (response.isSuccessful()) {
        final String cssQuery = bundle.getString("css_query", "");
        final boolean hasSelector = !TextUtils.isEmpty(cssQuery);

        if (hasSelector) {
          String str = ActivityUtils.readString(body.source());
          final String removeCssQuery = bundle.getString("remove_css_query", "");
          // Parsed with an empty base URI, so relative image paths are resolved separately below
          // against the request URL.
          Element doc = Jsoup.parse(str, "");

          // Any failure in the removal step is ignored, so extraction still runs on the unmodified
          // document.
          try {
            Elements remove = doc.select(removeCssQuery);
            remove.remove();
          } catch (Exception ignored) {
          }

          Elements docEl = doc.select(cssQuery);

          // With no match, nothing is saved for this entry.
          if (!docEl.isEmpty()) {
            if (!docEl.isEmpty()) {
              for (Element element : docEl) {
                HtmlCleaner.removeElement(element, true);
              }
            }

            String desc = docEl.text();
            // jsoup returns the src of the first matched img that has one, or an empty string.
            String img = docEl.select("img").attr("src");
            String imageUrl = HtmlCleaner.resolveUrl(img, url);

            String videoUrl = url;
            // Example: the page has no img but the entry has an imageUrl, so that URL is used and
            // HtmlCleaner.urlPrefix of it is put before the text.
            if (TextUtils.isEmpty(imageUrl)) {
              if (!TextUtils.isEmpty(sortedItemEntry.imageUrl)) {
                imageUrl = sortedItemEntry.imageUrl;
                String imgPrefix = HtmlCleaner.urlPrefix(imageUrl);
                desc = imgPrefix + desc;
              }
            }

            EntrySummary stream = new SortedItem();

            stream.pageSize = config.pageSize;
            stream.sortMode = sortedItemEntry.sortMode;
            stream.title = config.title;
            stream.active = config.active;
            stream.retries = config.retries;
            stream.ready = config.ready;
            stream.cached = config.cached;

            stream.description = sortedItemEntry.description;
            stream.author = sortedItemEntry.author;
            stream.category = sortedItemEntry.category;
            stream.source = sortedItemEntry.source;
            // The saved link is the request URL rather than the entry's own link.
            stream.link = videoUrl;
            stream.content = desc;
            stream.tag = sortedItemEntry.tag;
            stream.maxItems = sortedItemEntry.maxItems;
            stream.limit = sortedItemEntry.limit;
            stream.imageUrl = imageUrl;

            // Otherwise the entry description plus the extracted text is checked against the word
            // list from AppConfigs, and the item is dropped on a hit.
            if (AppPrefs.isSafeCountry(worker.context)) {
              items.add(stream);
            } else {
              String entryContent = !TextUtils.isEmpty(sortedItemEntry.description) ? sortedItemEntry.description : "";
              if (!TextUtils.isEmpty(desc)) {
                entryContent = entryContent + desc;
              }
              final String appWords = AppConfigs.getAppUnsafeWordsJson();
              if (!ActivityUtils.containsUnsafeWord(entryContent, appWords)) {
                items.add(stream);
              }
            }

            // Receives one item, or an empty list if the word check dropped it.
            worker.saveEntries(databaseHolder, items);
          }
        }
      }
    } catch (final Exception ignored) {
    } finally {
      // Source and body are closed in separate try blocks, so a failure on one does not skip the
      // other; a null body throws and is ignored.
      try {
        Objects.requireNonNull(body).source().close();
      } catch (final Exception ignored) {
      }
      try {
        Objects.requireNonNull(body).close();
      } catch (final Exception ignored) {
      }
    }
  }

  /**
   * A failed call is ignored; nothing is saved.
   */
  @Override
  public void onFailure(Call call, IOException exc) {
  }
}

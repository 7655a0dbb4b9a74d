/*
 * Runs one sync pass over a list of stored entries. If the list is longer than the num_entries
 * bundle value, it is sorted and cut to that many, and entries whose links fall outside the kept
 * range are deleted from the database. Each kept entry's link is encoded, optionally rewritten,
 * fetched with a new client and, when a css_query is set, scraped into a new SortedItem. That item
 * passes through the same word check used for single responses. The collected items go to
 * saveStreams, and the links it returns are read back from the database and passed to
 * notifyNewFeeds.
 */
package app.feed.sync;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.service.feed.FeedPeriodicSyncWorker;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.config.EntrySummary;
import app.config.Preferences;
import app.config.SortedItem;

import comparator.EntryComparator;

import html.HtmlCleaner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.Response;
import okhttp3.ResponseBody;

import ads.AppConfigs;
import ads.ActivityUtils;
import ads.AppPrefs;
import ads.HttpHelper;

import data.AppContainer;

/**
 * entries is a raw List that is cast to SortedItem elements wherever it is used.
 */
public final class FeedSyncTask implements Runnable {

  public final Bundle args;
  public final FeedPeriodicSyncWorker worker;
  public final List entries;
  public final Preferences config;
  public final AppContainer databaseHolder;

  public FeedSyncTask(FeedPeriodicSyncWorker worker,
                      ArrayList entries,
                      Bundle args,
                      AppContainer databaseHolder,
                      Preferences config) {
    this.worker = worker;
    this.entries = entries;
    this.args = args;
    this.databaseHolder = databaseHolder;
    this.config = config;
  }

  @Override
  public void run() {
    Bundle mArgs = args;
    Preferences config = this.config;
    FeedPeriodicSyncWorker worker = this.worker;
    final List<EntrySummary> streams;

    // A null list does nothing, and an empty one returns before any deletion or fetch.
    if (entries != null) {
      try {
        if (entries.isEmpty()) {
          return;
        }

        final ArrayList<EntrySummary> sitems = new ArrayList<>();
        final int size = entries.size();
        List<SortedItem> items = entries;
        // Bundle.getInt gives 0 when num_entries is absent, so every entry is then cut off and
        // deleted.
        final int limit = mArgs.getInt("num_entries");

        // items aliases entries, so the sort reorders the caller's list in place and subList is a
        // view of it. Example: 30 entries with num_entries 20 keep the first 20 after sorting, and
        // the other 10 are deleted below.
        if (size > limit) {
          Collections.sort(items, new EntryComparator(4));
          items = items.subList(0, limit);
        }

        ArrayList<String> streamOnline = new ArrayList<>();

        for (SortedItem dEntry : items) {
          streamOnline.add(dEntry.link);
        }

        // Entries that fall outside the kept range are removed from the database
        final List<String> deletes = new ArrayList<>();

        // The comparison is by link, so an entry past the limit that shares its link with a kept
        // entry is not deleted.
        for (SortedItem entry : (List<SortedItem>) entries) {
          if (!streamOnline.contains(entry.link)) {
            deletes.add(entry.link);
          }
        }

        if (!deletes.isEmpty()) {
          ((AppDatabase) databaseHolder.database).logDao().removeByLinks(deletes);
        }

        for (SortedItem post : items) {
          Response response = null;
          ResponseBody body = null;

          try {

            // Characters outside the allowed set are percent-encoded; '%' is allowed, so existing
            // escapes stay as they are.
            final String link = Uri.encode(post.link, "@=&*+-_.,:!?()/~'%");
            final String baseUrl = link;
            String url = baseUrl;

            // If the encoded link is not a valid URL, the rewrite is skipped and the encoded link
            // is fetched as it is.
            try {
              final String urlProtocol = mArgs.getString("url_protocol");
              ArrayList<String> urlRemove = mArgs.getStringArrayList("url_remove");
              URL pUrl = new URL(baseUrl);

              if (!TextUtils.isEmpty(urlProtocol) && !Objects.equals(urlProtocol, pUrl.getProtocol())) {
                url = urlProtocol + "://"
                    + baseUrl.substring((pUrl.getProtocol() + "://").length());
              }
              // Each url_remove string is deleted wherever it occurs, in list order.
              if (urlRemove != null && !urlRemove.isEmpty()) {
                for (String rem : urlRemove) {
                  url = url.replace(rem, "");
                }
              }
            } catch (Exception ignored) {
            }

            String strUa = AppConfigs.getUserAgent(worker.context);
            ArrayList<String> http_headers = new ArrayList<>();
            http_headers.add(String.format(Locale.US, "User-Agent: %s", strUa));
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("headers", http_headers);
            bundle.putLong("connection_timeout", 0x000f);
            bundle.putLong("read_timeout", 0x0014);

            // Any exception from here on skips only this post, and the loop goes on with the next
            // one.
            response = worker.fetchResponse(HttpHelper.createClientFromBundle(bundle), url);
            body = response.body();

            if (response.isSuccessful()) {
              final String cssQuery = mArgs.getString("css_query", "");
              final boolean hasCssQueryRule = !TextUtils.isEmpty(cssQuery);

              if (hasCssQueryRule) {
                final String removeCssQuery = mArgs.getString("remove_css_query", "");
                Element doc = Jsoup.parse(ActivityUtils.readString(body.source()), "");

                try {
                  Elements rmv = doc.select(removeCssQuery);
                  rmv.remove();
                } catch (Exception ignored) {
                }

                Elements elements = doc.select(cssQuery);

                if (!elements.isEmpty()) {
                  if (!elements.isEmpty()) {
                    for (Element element : elements) {
                      HtmlCleaner.removeElement(element, true);
                    }
                  }

                  final String desc = elements.text();
                  final String img = elements.select("img").attr("src");
                  String imgResolve = HtmlCleaner.resolveUrl(img, url);
                  String description = desc;
                  String imageUrl = imgResolve;
                  String originUrl = url;

                  // Falls back to the stored image only when the page gives none, and then
                  // prefixes the text with HtmlCleaner.urlPrefix of that image.
                  if (TextUtils.isEmpty(imageUrl)) {
                    if (!TextUtils.isEmpty(post.imageUrl)) {
                      imageUrl = post.imageUrl;
                      String imgPrefix = HtmlCleaner.urlPrefix(imageUrl);
                      description = imgPrefix + description;
                    }
                  }

                  EntrySummary stream = new SortedItem();

                  stream.pageSize = config.pageSize;
                  stream.sortMode = post.sortMode;
                  stream.title = config.title;
                  stream.active = config.active;
                  stream.retries = config.retries;
                  stream.ready = config.ready;
                  stream.cached = config.cached;

                  stream.description = post.description;
                  stream.author = post.author;
                  stream.category = post.category;
                  stream.source = post.source;
                  // The saved link is the rewritten URL, which can differ from post.link in
                  // encoding, protocol and removed parts.
                  stream.link = originUrl;
                  stream.content = description;
                  stream.tag = post.tag;
                  stream.maxItems = post.maxItems;
                  stream.limit = post.limit;
                  stream.imageUrl = imageUrl;

                  // Outside the countries that AppPrefs.isSafeCountry accepts, the stored
                  // description plus the scraped text must contain no listed word.
                  if (AppPrefs.isSafeCountry(worker.context)) {
                    sitems.add(stream);
                  } else {
                    String entryContent = !TextUtils.isEmpty(post.description) ? post.description : "";
                    if (!TextUtils.isEmpty(description)) {
                      entryContent = entryContent + description;
                    }
                    final String appWords = AppConfigs.getAppUnsafeWordsJson();
                    if (!ActivityUtils.containsUnsafeWord(entryContent, appWords)) {
                      sitems.add(stream);
                    }
                  }
                }
              }
            }
          } catch (Exception ignored) {
          } finally {
            // A failed fetch leaves body null, and the resulting exception is ignored; because
            // both closes share one try, a failure closing the source also skips body.close().
            try {
              //noinspection ConstantConditions
              body.source().close();
              //noinspection ConstantConditions
              body.close();
            } catch (final Exception ignored) {
            }
          }
        }

        // saveStreams returns a list of links, and only those are loaded back for notification.
        ArrayList<String> onlineStreams = worker.saveStreams(databaseHolder, sitems);

        if (!onlineStreams.isEmpty()) {
          final List<EntrySummary> dbStreams = ((AppDatabase) databaseHolder.database).logDao().findByLinks(onlineStreams);

          // A null result from findByLinks ends the run without notifying.
          if (dbStreams == null) {
            return;
          }

          streams = dbStreams;
          // notifyNewFeeds is always called with false here.
          final boolean notify = false;

          if (!streams.isEmpty()) {
            worker.notifyNewFeeds(streams, notify);
          }
        }
      } catch (final Exception e) {
        // Errors outside the per-post handling, such as a failing delete or save, are rethrown
        // unchecked to whatever runs this task.
        throw new RuntimeException(e);
      }
    }
  }
}

/*
 * Routes observed values, fullscreen toggles and earned ad rewards to a fragment held in target.
 * Observed values are dispatched by kind: PagedList results go to a fragment's adapter, while
 * WorkInfo lists drive a loading indicator from the first entry's state. Some kinds also post a
 * delayed follow-up task or start a web search. setFullscreen always casts target to
 * EntryDetailFragment and onUserEarnedReward always casts it to PremiumPromptFragment, whatever
 * kind holds. Both fields are final and set only in the constructor, so each instance serves one
 * fragment with one behaviour.
 */
package app.dispatch2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.z1_2;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.WorkInfo;

import app.ads.RecentMavFragment;
import app.ads.AdListFragment;
import app.ads.rewarded.BaseAdFragment;
import app.ads.rewarded.PremiumPromptFragment;
import app.ads.rewarded.RelatedPostsExoFragment;
import app.rallanor.ArticleFragment;
import app.rallanor.MubPostSearchFragment2;
import app.rallanor.RelatedPostsAdFragment;
import app.runner.DispatchRunnable;
import app.ui.entries.EntryDetailFragment;
import app.ui.muv.MuvGridFragment;
import app.ui.muv.IxraRenSearchFragment;
import ads.ActivityUtils;
import ads.AppPrefs;
import mic.ui.RelatedPostsFragment;
import mic.ui.PrefsListFragment;
import mic.ui.RelatedPostsFragment2;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import web.AdLoadState;

import com.jalnenex.app.model.modules.web.Source;
import com.jalnenex.app.model.modules.web.WebSearch;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Shared callback whose behaviour is selected by {@code kind}. */
public final class CallbackHandler implements Observer, AdLoadState.Listener, OnUserEarnedRewardListener {
    /**
     * Selects the onChanged branch; setFullscreen and onUserEarnedReward never read it. Pairing a
     * kind with a target of another type fails with ClassCastException on the first callback.
     */
    public final int kind;
    /**
     * The fragment that receives every callback; each branch casts it to the type that branch
     * expects.
     */
    public final Object target;

    /**
     * Kinds 7, 8, 12 and 15 expect a PagedList. Kinds 5, 9, 10, 14 and every unlisted kind expect a
     * List of WorkInfo. A null or empty result does nothing in every branch.
     */
    @Override public final void onChanged(Object result) {
        // Every WorkInfo branch reads only the first list element and ignores any further entries.
        switch (this.kind) {
            case 5: {
                BaseAdFragment relatedPostsExoFragment = (RelatedPostsExoFragment) this.target;
                List list = (List) result;

                if (list != null && !list.isEmpty()) {
                    WorkInfo feedListItem = (WorkInfo) list.get(0);

                    // isFinished() is true for succeeded, failed and cancelled work alike, so this
                    // flag means finished, not successful. Failure is read separately from the
                    // output data.
                    boolean isWorkSuccessful = feedListItem.getState().isFinished();

                    // Output data lacking the is_has_failed key counts as not failed, because the
                    // default is false.
                    boolean hasFailed = feedListItem.getOutputData().getBoolean("is_has_failed", false);

                    // While work is enqueued, running or blocked, the loader is shown again on
                    // each emission.
                    if (!isWorkSuccessful) {
                        relatedPostsExoFragment.showLoading();
                    } else {

                        relatedPostsExoFragment.hideLoading();

                        if (hasFailed) {
                            // After the loader is hidden, a failed run schedules DispatchRunnable
                            // with code 14 on the main thread 500 ms later. A finished run without
                            // failure schedules nothing.
                            new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(relatedPostsExoFragment, 14), TimeUnit.MILLISECONDS.toMillis(500L));
                        }
                    }

                }
                break;
            }

            case 7: {
                RecentMavFragment recentMavFragment = (RecentMavFragment) this.target;
                PagedList pagedListConfig = ((PagedList) result);

                if (pagedListConfig != null) {
                    app.adapters.PostAdapter pagingController = recentMavFragment.adapter;

                    if (pagingController != null) {
                        // A null adapter drops this page list rather than holding on to it, so
                        // data emitted before the adapter exists appears only when a later list
                        // arrives.
                        pagingController.differ.submitList(pagedListConfig);
                    }

                }
                break;
            }

            case 8: {
                AdListFragment adListFragment = (AdListFragment) this.target;
                PagedList pagedListConfig = ((PagedList) result);
                if (pagedListConfig != null) {
                    app.adapters.PostAdapter holder = adListFragment.adapter;

                    // Same rule as kind 7: with a null adapter this emission is discarded.
                    if (holder != null) {
                        holder.differ.submitList(pagedListConfig);
                    }

                }

                break;
            }

            case 9: {
                RelatedPostsFragment relatedPostsFragment = (RelatedPostsFragment) this.target;
                List list = ((List) result);

                if (list != null && !list.isEmpty()) {
                    WorkInfo feedListItem = (WorkInfo) list.get(0);

                    boolean isWorkSuccessful = feedListItem.getState().isFinished();

                    boolean hasFailed = feedListItem.getOutputData().getBoolean("is_has_failed", false);

                    if (!isWorkSuccessful) {
                        relatedPostsFragment.showLoading();
                    } else {

                        relatedPostsFragment.hideLoading();
                        // Once the work has finished, the delayed task is posted if the work
                        // failed, or if it did not fail and the adapter exists but holds no items.
                        // Example: no failure with 3 items returns early; no failure with 0 items
                        // posts; failure posts whatever the adapter state; no failure with a null
                        // adapter posts nothing.
                        if (!hasFailed) {
                            if (relatedPostsFragment.adapter == null || relatedPostsFragment.adapter.getItemCount() != 0) {
                                return;
                            }
                        }

                        // The task runs on the main looper 500 ms later. The early return above
                        // and the break below both end the callback, since nothing follows the
                        // switch.
                        new Handler(Looper.getMainLooper()).postDelayed(new z1_2(relatedPostsFragment, 11),
                                TimeUnit.MILLISECONDS.toMillis(500L));
                    }
                }
                break;
            }

            case 10: {
                RelatedPostsFragment2 relatedPostsFragment2 = (RelatedPostsFragment2) this.target;
                List list_2 = ((List) result);

                if (list_2 != null && !list_2.isEmpty()) {
                    WorkInfo feedListItem_2 = (WorkInfo) list_2.get(0);

                    boolean isWorkSuccessful = feedListItem_2.getState().isFinished();

                    boolean hasFailed = feedListItem_2.getOutputData().getBoolean("is_has_failed", false);

                    if (!isWorkSuccessful) {
                        relatedPostsFragment2.showLoading();
                    } else {

                        relatedPostsFragment2.hideLoading();
                        // Same posting rule as kind 9, applied to RelatedPostsFragment2 with task
                        // code 12.
                        if (!hasFailed) {
                            if (relatedPostsFragment2.adapter == null || relatedPostsFragment2.adapter.getItemCount() != 0) {
                                return;
                            }
                        }

                        new Handler(Looper.getMainLooper()).postDelayed(new z1_2(relatedPostsFragment2, 12),
                                TimeUnit.MILLISECONDS.toMillis(500L));
                    }
                }
                break;
            }

            case 11: {
                PrefsListFragment prefsListFragment = (PrefsListFragment) this.target;
                List list_3 = ((List) result);

                if (list_3 != null && !list_3.isEmpty()) {
                    androidx.work.WorkInfo feedListItem_3 = (androidx.work.WorkInfo) list_3.get(0);
                    boolean isWorkSuccessful_3 = feedListItem_3.getState().isFinished();

                    // This kind ignores the failure flag. It shows the footer progress view while
                    // work runs and hides it once finished, and skips a null view.
                    if (!isWorkSuccessful_3) {
                        View view = prefsListFragment.loadMoreProgress;
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        View view_2 = prefsListFragment.loadMoreProgress;
                        if (view_2 != null) {
                            view_2.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            case 12: {
                RelatedPostsAdFragment gridFragment = (RelatedPostsAdFragment) this.target;
                PagedList pagedListConfig = (PagedList) result;
                if (pagedListConfig != null) {
                    if (gridFragment.adapter != null) {
                        gridFragment.adapter.differ.submitList(pagedListConfig);
                    }

                }
                break;
            }

            case 13: {
                ArticleFragment articleFragment = (ArticleFragment) this.target;
                List list_4 = ((List) result);

                if (list_4 != null && !list_4.isEmpty()) {
                    WorkInfo feedListItem_4 = (WorkInfo) list_4.get(0);

                    boolean isWorkSuccessful = feedListItem_4.getState().isFinished();

                    // Same running-versus-finished toggle as kind 11, applied to the article
                    // progress bar.
                    if (!isWorkSuccessful) {
                        View view_3 = articleFragment.progressBar;
                        if (view_3 != null) {
                            view_3.setVisibility(View.VISIBLE);
                        }
                    } else {
                        View view = articleFragment.progressBar;
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            case 14: {
                MubPostSearchFragment2 mubPostSearchFragment2 = (MubPostSearchFragment2) this.target;
                List list_5 = ((List) result);
                if (list_5 != null && !list_5.isEmpty()) {
                    WorkInfo feedListItem_5 = (WorkInfo) list_5.get(0);

                    boolean isWorkSuccessful_5 = feedListItem_5.getState().isFinished();

                    // hasNetworkError is refreshed on every non-empty emission, even while the
                    // work is still running.
                    mubPostSearchFragment2.hasNetworkError = feedListItem_5.getOutputData().getBoolean("is_has_failed", false);
                    if (!isWorkSuccessful_5) {
                        View progressBar = mubPostSearchFragment2.progressBar;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The search uses searchQuery as it stands when the finished state
                        // arrives.
                        String query = mubPostSearchFragment2.searchQuery;
                        try {

                            String string = FirebaseRemoteConfig.getInstance().getString("mub_web_search_json");
                            // A blank config makes Gson return a null WebSearch. A null webSearch
                            // or a null sources list then throws in the loop below, and the outer
                            // catch turns that into the empty state.
                            WebSearch webSearch = new Gson().fromJson(string, WebSearch.class);
                            Source searchWebView = null;

                            // First usable source that searches through the web view
                            for (Source source : webSearch.sources) {
                                // Null sources are skipped. A source qualifies only with a
                                // non-empty searchUrl and isSearchWithWebView set, and the
                                // earliest qualifying source wins.
                                if (source != null) {
                                    if (!TextUtils.isEmpty(source.searchUrl) && source.isSearchWithWebView) {
                                        searchWebView = source;
                                        break;
                                    }
                                }
                            }

                            // With no qualifying source nothing is loaded and the empty state is
                            // shown instead.
                            if (searchWebView == null) {
                                mubPostSearchFragment2.updateEmptyState();
                                return;
                            }

                            // Each removeChars entry is deleted everywhere in the query, in list
                            // order; with entries ' and !, the query rock'n roll! becomes rockn
                            // roll. Null or empty entries are skipped, and any exception here is
                            // swallowed so the search continues with the query as cleaned so far.
                            if (searchWebView.removeChars != null) {
                                try {
                                    if (!searchWebView.removeChars.isEmpty()) {
                                        for (String s : searchWebView.removeChars) {
                                            if (!TextUtils.isEmpty(s)) {
                                                if (query.contains(s))
                                                    query = query.replace(s, "");
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            // With replaceSpace "+", the query "new song" becomes "new+song". An
                            // empty replaceSpace leaves spaces as %20; each word is URL-encoded.
                            query = ActivityUtils.encodeSearchQuery(query, searchWebView.replaceSpace);

                            String searchUrl = searchWebView.searchUrl;
                            // searchUrl is the format string, and the encoded query fills its
                            // first %s. A URL with no % sequences loads unchanged, while an
                            // invalid % sequence throws into the outer catch.
                            String formattedUrl = String.format(searchUrl, query);

                            // parseKeyValuePairs turns the source's headers string into a map,
                            // which is passed as the extra headers argument of loadUrl.
                            mubPostSearchFragment2.webView.loadUrl(formattedUrl,
                                    mubPostSearchFragment2.parseKeyValuePairs(searchWebView.headers));
                            return;
                        } catch (Exception ex) {
                            // Any exception from config parsing, formatting or loading ends here
                            // and shows the empty state instead of a result.
                            mubPostSearchFragment2.updateEmptyState();
                        }
                    }

                }
                break;
            }

            case 15: {
                MuvGridFragment muvGridFragment = (MuvGridFragment) this.target;
                PagedList pagedListConfig = (PagedList) result;
                if (pagedListConfig != null) {
                    // Unlike kinds 7, 8 and 12, the list goes straight to the adapter's submitList
                    // rather than through a differ field.
                    muvGridFragment.adapter.submitList(pagedListConfig);

                }
                break;
            }

            default: {
                // Any kind value not listed above casts target to IxraRenSearchFragment.
                IxraRenSearchFragment ixraRenSearchFragment = (IxraRenSearchFragment) this.target;
                List list_6 = ((List) result);
                if (list_6 != null && !list_6.isEmpty()) {
                    WorkInfo feedListItem_6 = (WorkInfo) list_6.get(0);

                    boolean isWorkSuccessful_6 = feedListItem_6.getState().isFinished();

                    if (!isWorkSuccessful_6) {
                        View view_4 = ixraRenSearchFragment.loadMoreBar;
                        if (view_4 != null) {
                            view_4.setVisibility(View.VISIBLE);
                        }
                    } else {
                        View view_5 = ixraRenSearchFragment.loadMoreBar;
                        if (view_5 != null) {
                            view_5.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void setFullscreen(boolean state) {
        // Entering fullscreen (state true) saves the window's UI visibility, navigation colour and
        // requested orientation into the fragment before changing them. Leaving restores those
        // saved values, so calls are expected to alternate starting with true; otherwise the
        // restore applies whatever the fields held before.
        EntryDetailFragment fragment = ((EntryDetailFragment) this.target);
        Activity activity = fragment.requireActivity();

        if (state) {

            int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            fragment.savedSystemUiVisibility = systemUiVisibility;

            int navigationBarColor = activity.getWindow().getNavigationBarColor();
            fragment.savedNavigationBarColor = navigationBarColor;

            int requestedOrientation = activity.getRequestedOrientation();
            fragment.savedOrientation = requestedOrientation;

            WindowManager.LayoutParams attributes;
            attributes = activity.getWindow().getAttributes();

            // OR-ing adds the fullscreen and keep-screen-on flags and keeps every other window
            // flag. The change takes effect only through setAttributes below.
            attributes.flags = attributes.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

            activity.getWindow().setAttributes(attributes);

            // Hides the status and navigation bars with immersive behaviour. This replaces the
            // whole visibility value, which is why the old value was saved first.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            activity.getWindow().setNavigationBarColor(Color.BLACK);

            // FULL_SENSOR lets the device rotate to any of the four orientations while fullscreen.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

            // Banners are paused on entry. The exit branch resumes the BaseAdView banner and shows
            // the standard banner again, each only if it is non-null.
            fragment.pauseBannerAds();
        } else {

            WindowManager.LayoutParams layoutParams;
            layoutParams = activity.getWindow().getAttributes();

            // Clears only those two flags and leaves the other flags as they are now, not as they
            // were saved.
            layoutParams.flags = layoutParams.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN & ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

            activity.getWindow().setAttributes(layoutParams);

            activity.getWindow().getDecorView().setSystemUiVisibility(fragment.savedSystemUiVisibility);

            activity.getWindow().setNavigationBarColor(fragment.savedNavigationBarColor);

            activity.setRequestedOrientation(fragment.savedOrientation);

            BaseAdView adMobBanner = fragment.adMobBanner;

            if (adMobBanner != null) {
                adMobBanner.resume();
            }
            BannerStandard mrecBanner = fragment.mrecBanner;

            if (mrecBanner != null) {
                mrecBanner.showBanner();
            }

            // A banner is loaded only when all three conditions hold: the remote default ad type
            // is rectangle, the network is available, and the rectangle banner provider setting
            // equals the exact string checked here. Otherwise only the resumed banners remain.
            if ("rectangle".equals(FirebaseRemoteConfig.getInstance().getString("default_ad_type_entry_detail"))
                    && ActivityUtils.isNetworkAvailable(fragment.requireContext())
                    && "ironSource".equals(FirebaseRemoteConfig.getInstance().getString("default_banner_ads_rectangle_entry_detail"))) {
                fragment.loadBannerAd();
            }
        }

        // Runs after either branch, so the stored temporary-hide flag matches the last state
        // passed in.
        AppPrefs.setTemporaryHideAd(activity, state);
    }

    /**
     * The reward amount and type are not read; any earned reward counts.
     */
    @Override public final void onUserEarnedReward(RewardItem rewardItem) {
        androidx.fragment.app.Fragment premiumPromptFragment = ((PremiumPromptFragment) this.target);

        // Premium is granted only while the fragment is added and not removing; otherwise the
        // earned reward changes nothing.
        if (premiumPromptFragment.isAdded() && !premiumPromptFragment.isRemoving()) {
            AppPrefs.setHasPremium(premiumPromptFragment.requireContext(), true);
        }
    }

    /**
     * Arguments come as target, then kind, the reverse of the field order.
     */
    public CallbackHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}

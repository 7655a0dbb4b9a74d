/*
 * Shows one post. It takes the post bundle and a go-home flag from the launching intent, or from
 * saved state after recreation. It hosts a FeedFragment under the tag "frag_post_detail", loads a
 * backdrop image with Glide and handles the share buttons. itemBundle and goHome are the only
 * state this class carries across recreation, through onSaveInstanceState. A back press goes first
 * to the fragment's AdLoadState, then to goHome or to the normal back navigation with an exit
 * transition.
 */
package com.jalnenex.app.ui.activities.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalnenex.app.R;

import analytics.Analytics;
import app.listeners.BannerDetailActivity;
import app.ui.base.ShareDialogFragment;
import app.ads.rewarded.FeedFragment;
import share.ShareTarget;
import ads.ActivityUtils;
import web.AdLoadState;

public class PostDetailActivity extends BannerDetailActivity {

    /**
     * Post data from the "i_bundle" extra. The same object becomes the fragment's arguments and
     * the source of share and analytics fields. It stays null when the intent had no extras or no
     * such bundle.
     */
    public Bundle itemBundle;
    /**
     * When true, back calls goHome instead of finishing through super.onBackPressed.
     */
    public boolean goHome;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_entry_detail;
    }

    @Override
    public final void onBackPressed() {

        // Finds the fragment added in onCreate by its tag; the result can be null, for example
        // before the transaction has run.
        final FeedFragment fragment = (FeedFragment) getSupportFragmentManager().findFragmentByTag("frag_post_detail");
        if (fragment != null) {
            AdLoadState state = fragment.adLoadState;
            // The fragment's ad state gets the first chance to consume the press. A null state
            // counts as not handled, so the press falls through.
            final boolean handled = state != null && state.handleBackPressed();
            if (handled) {
                return;
            }
        }
        if (goHome) {
            goHome(this);
        } else {
            super.onBackPressed();
            // The exit transition runs only on the normal path, after super has started finishing
            // the activity.
            ActivityUtils.applyExitTransition(this);
        }
    }

    public void onClickButton(View view) {
        // A share bundle is built on every click from the post fields. "b_url" fills two argument
        // slots, and "post_id" defaults to null when absent.
        Bundle contentInfo = ActivityUtils.createShareBundle(itemBundle.getString("post_id", null), itemBundle.getString("title"), itemBundle.getString("b_url"), itemBundle.getString("thumbFull"), itemBundle.getString("b_url"), getString(R.string.scheme_my_app));
        if (view.getId() == R.id.share_whatsapp) {
            // Converting the constant to its name and back through valueOf yields the same
            // constant.
            ShareTarget target = ShareTarget.valueOf(ShareTarget.WHATSAPP.name());
            new ShareDialogFragment().shareTo(this, contentInfo, target);
        } else if (view.getId() == R.id.share_facebook) {
            ShareTarget target = ShareTarget.valueOf(ShareTarget.FACEBOOK.name());
            new ShareDialogFragment().shareTo(this, contentInfo, target);
        } else if (view.getId() == R.id.share_telegram) {
            ShareTarget target = ShareTarget.valueOf(ShareTarget.TELEGRAM.name());
            new ShareDialogFragment().shareTo(this, contentInfo, target);
        } else if (view.getId() == R.id.share_twitter) {
            ShareTarget target = ShareTarget.valueOf(ShareTarget.TWITTER.name());
            new ShareDialogFragment().shareTo(this, contentInfo, target);
        } else if (view.getId() == R.id.social_more) {
            // The "more" button opens a share dialog with the whole bundle instead of sharing to
            // one fixed target.
            final ShareDialogFragment fragment = ShareDialogFragment.newInstance(contentInfo);
            fragment.show(getSupportFragmentManager(), fragment.getTag());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place when the layout is set up.
        ActivityUtils.applyTheme(this, true);
        super.onCreate(savedInstanceState);

        // Only a fresh start reads the intent, adds the fragment and logs analytics. After
        // recreation the FragmentManager restores the tagged fragment, so adding it again would
        // give two copies.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                itemBundle = intent.getBundleExtra("i_bundle");
                goHome = intent.getBooleanExtra("is_go_home", false);
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trx = fm.beginTransaction();
            Bundle bundle = itemBundle;
            Fragment mFrag = new FeedFragment();
            // The fragment's arguments are null if the intent carried no "i_bundle".
            mFrag.setArguments(bundle);
            trx.disallowAddToBackStack();
            trx.add(R.id.detail_fragment, mFrag, "frag_post_detail");
            trx.commit();
            if (itemBundle != null) {
                Analytics.logEvent(this, itemBundle.getString("title"), itemBundle.getString("b_url"), "PostDetailActivity");
            }
        } else {
            itemBundle = savedInstanceState.getBundle("key_bundle");
            goHome = savedInstanceState.getBoolean("is_go_home", false);
        }
        // Runs on both paths. A missing bundle or missing "thumb" gives null or an empty string,
        // and both make TextUtils.isEmpty pick the fixed fallback address below.
        String thumbUrl = itemBundle != null ?  itemBundle.getString("thumb") : "";
        ImageView backdrop = findViewById(R.id.backdrop);
        if (backdrop != null) {
            // If the Glide call throws, the backdrop is hidden instead of left empty.
            try {
                com.bumptech.glide.Glide.with(this)
                        .load(TextUtils.isEmpty(thumbUrl) ? "https://dummy.lM9OSQ9ttBQ.w3bs1t3/file-f4k3.jpg" : thumbUrl)
                        .into(backdrop);
            } catch (Exception e) {
                backdrop.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones the else branch of onCreate reads back.
        outState.putBundle("key_bundle", itemBundle);
        outState.putBoolean("is_go_home", goHome);
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return PostDetailActivity.class;
    }
}

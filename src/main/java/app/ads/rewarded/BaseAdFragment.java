/*
 * Base for a related-posts screen under a player or post, holding the layout, the view lookups and
 * the helpers that subclasses call. onViewCreated must run before any helper, because it finds the
 * views; it also registers a preference listener that onDestroyView removes. refreshContent reads
 * the description from the host activity's extras, so the host must be a BaseActivity.
 */
package app.ads.rewarded;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AppPrefs;
import app.listeners.ClickDispatcher;
import app.listeners2.PreferenceDispatchListener;
import app.player.BaseActivity;
import app.ui.base.BasePremiumActivity;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.view.ExpandableTextView;

/**
 * Related-posts list shown under a player or post: the list, its refresh action, the load-more
 * button and the ad slots. Opening a post and the premium gate come from BasePremiumActivity.
 */
public abstract class BaseAdFragment extends BasePremiumActivity {
    public static final int DEFAULT_CODE = 0;

    public NestedScrollView scrollView;
    public RecyclerView recyclerView;
    public View actionView;
    public View progressView;
    public RelativeLayout loadMoreButton;
    public ExpandableTextView descriptionView;
    public View expandIcon;
    public boolean nativeAdRefreshPending;
    public final PreferenceDispatchListener contentListener = new PreferenceDispatchListener(this, 3);

    /** Whether the base shows ads of its own; the related lists load theirs, so none does. */
    public boolean shouldShowAds() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_related_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.scrollView);
        recyclerView = view.findViewById(R.id.relatedList);
        actionView = view.findViewById(R.id.actionView);
        progressView = view.findViewById(R.id.relatedProgress);
        loadMoreButton = view.findViewById(R.id.loadMoreButton);
        descriptionView = view.findViewById(R.id.descriptionView);
        expandIcon = view.findViewById(R.id.expandIcon);
        expandIcon.setOnClickListener(new ClickDispatcher(this, 3));
        // Registered with the view and removed in onDestroyView, so it stays active while the view
        // exists, including while the fragment is paused.
        AppPrefs.registerPreferenceListener(requireContext(), contentListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Nested scrolling is off, so the list scrolls with the outer NestedScrollView instead of
        // on its own.
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onDestroyView() {
        AppPrefs.unregisterPreferenceListener(requireContext(), contentListener);
        super.onDestroyView();
    }

    /** Shows the post's description, which the web player scrapes into its bundle (bundle_description). */
    public void refreshContent() {
        // A missing key gives an empty string, which hides both the description and its expand
        // icon.
        String description = ((BaseActivity) requireActivity()).extras.getString("bundle_description", "");
        // Legacy mode parses the stored HTML into styled text; an empty description becomes empty
        // text.
        descriptionView.setText(HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY));
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        // The icon copies the description's visibility, so it shows only when there is text to
        // expand.
        expandIcon.setVisibility(descriptionView.getVisibility());
    }

    public final void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * The spinner and the action view show one at a time: the spinner replaces the action view
     * here, and hideLoading swaps them back.
     */
    public final void showLoading() {
        progressView.setVisibility(View.VISIBLE);
        actionView.setVisibility(View.GONE);
    }

    public final void hideLoading() {
        progressView.setVisibility(View.GONE);
        actionView.setVisibility(View.VISIBLE);
    }
}

/*
 * Dialog fragment that lets the user choose video and text tracks of a Media3 Player.
 * createForPlayer groups the player's current tracks by type and builds one page fragment for each
 * type that has groups, copying in the matching overrides and disabled state. It passes the
 * parameters, the dialog and player::setTrackSelectionParameters to a FilterDialogClickListener.
 * onCreateView shows the pages in a ViewPager, with tabs only when there is more than one page.
 * Each page keeps its disabled flag and overrides current as the user changes its
 * TrackSelectionView. Instances should come from createForPlayer, since onDismiss calls the
 * dismiss listener set there.
 */
package app.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.ui.TrackSelectionView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TrackSelectionDialogFragment extends DialogFragment {
    /**
     * The order here fixes the page order, so video comes before text when both are present.
     */
    public static final ImmutableList<Integer> SELECTABLE_TRACK_TYPES = ImmutableList.of(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_TEXT);
    /**
     * Page fragments keyed by track type; createForPlayer fills this and trackTypeIndexes
     * together.
     */
    public final SparseArray<TrackSelectionPageFragment> tabFragments = new SparseArray<>();
    /**
     * Track types in page order, so pager position i maps to trackTypeIndexes.get(i).
     */
    public final ArrayList<Integer> trackTypeIndexes = new ArrayList<>();
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnClickListener onClickListener;
    /**
     * String resource for the dialog title, applied in onCreateDialog.
     */
    public int titleResId;

    public final class TrackSelectionPagerAdapter extends FragmentPagerAdapter {
        public TrackSelectionPagerAdapter(FragmentManager fragmentManager) {
            // Only the visible page is resumed; the others stay at most started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        // Number of pages, one per track type
        @Override
        public final int getCount() {
            // The page count comes from trackTypeIndexes, but tab visibility in onCreateView comes from
            // tabFragments. Fill both together so the pages and tabs stay in agreement.
            return trackTypeIndexes.size();
        }

        @Override
        public final Fragment getItem(int position) {
            // position maps to a track type and then to its page; with only text tracks, position
            // 0 gives the text page.
            return tabFragments.get(trackTypeIndexes.get(position));
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Any type other than video is titled as text, which holds because only video and text
            // pages are ever created.
            return getString(trackTypeIndexes.get(position) == C.TRACK_TYPE_VIDEO
                    ? com.jalnenex.app.R.string.track_type_video : com.jalnenex.app.R.string.track_type_text);
        }
    }

    public TrackSelectionDialogFragment() {
        // Retained across configuration changes, so the pages and listeners set by createForPlayer
        // survive without being saved to a bundle.
        setRetainInstance(true);
    }

    /** One page per selectable track type that the player's current tracks hold. */
    public static TrackSelectionDialogFragment createForPlayer(Player player, DialogInterface.OnDismissListener dismissListener) {
        TrackSelectionDialogFragment dialog = new TrackSelectionDialogFragment();
        Tracks tracks = player.getCurrentTracks();
        TrackSelectionParameters parameters = player.getTrackSelectionParameters();
        for (int trackType : SELECTABLE_TRACK_TYPES) {
            // Collects every group of this type; a type with no groups gets no page and no tab.
            ArrayList<Tracks.Group> trackGroups = new ArrayList<>();
            for (Tracks.Group group : tracks.getGroups()) {
                if (group.getType() == trackType) {
                    trackGroups.add(group);
                }
            }
            if (!trackGroups.isEmpty()) {
                TrackSelectionPageFragment page = new TrackSelectionPageFragment();
                page.tracks = trackGroups;
                // Whether the player's parameters currently disable this type; the page passes it
                // to TrackSelectionView.init as the starting disabled state.
                page.disableOptionShown = parameters.disabledTrackTypes.contains(trackType);
                page.allowAdaptiveSelections = true;
                page.allowMultipleOverrides = false;
                // filterOverrides keeps only overrides whose group is among these groups, and at
                // most one because multiple overrides are off; the result is copied into a mutable
                // HashMap.
                page.overrides = new HashMap<>(TrackSelectionView.filterOverrides(parameters.overrides, trackGroups, false));
                dialog.tabFragments.put(trackType, page);
                dialog.trackTypeIndexes.add(trackType);
            }
        }
        dialog.titleResId = com.jalnenex.app.R.string.track_selection_title;
        // parameters is captured as it was at creation, along with the dialog and the player's
        // setter.
        dialog.onClickListener = new FilterDialogClickListener(parameters, dialog, player::setTrackSelectionParameters);
        dialog.dismissListener = dismissListener;
        return dialog;
    }

    /**
     * Returns at the first group whose type is 2 or 3, and returns false when there are no groups.
     */
    public static boolean willHaveContent(Player player) {
        ImmutableList<Tracks.Group> trackGroups = player.getCurrentTracks().getGroups();
        for (int i = 0; i < trackGroups.size(); i++) {
            int trackType = trackGroups.get(i).getType();
            if (SELECTABLE_TRACK_TYPES.contains(trackType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(com.jalnenex.app.R.layout.track_selection_dialog, container, false);
        TabLayout tabLayout = root.findViewById(com.jalnenex.app.R.id.track_selection_dialog_tab_layout);
        ViewPager viewPager = root.findViewById(com.jalnenex.app.R.id.track_selection_dialog_view_pager);
        Button cancelButton = root.findViewById(com.jalnenex.app.R.id.track_selection_dialog_cancel_button);
        Button okButton = root.findViewById(com.jalnenex.app.R.id.track_selection_dialog_ok_button);
        viewPager.setAdapter(new TrackSelectionPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // Tabs are hidden for a single page, for example video tracks only, and also when there
        // are no pages.
        tabLayout.setVisibility(tabFragments.size() > 1 ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(new app.ui.listeners.RetryClickListener(this, 1));
        okButton.setOnClickListener(new app.listeners.ClickDispatcher(this, 1));
        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(requireContext(), com.jalnenex.app.R.style.TrackSelectionDialogThemeOverlay);
        dialog.setTitle(titleResId);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Called after the fragment's own dismissal handling; dismissListener is null unless
        // createForPlayer set it.
        dismissListener.onDismiss(dialogInterface);
    }

    public interface TrackSelectionListener {
        void onTracksSelected(TrackSelectionParameters parameters);
    }

    /**
     * One page of the dialog. tracks and overrides must be set before onCreateView runs, because addAll on a
     * null tracks list throws.
     */
    public static final class TrackSelectionPageFragment extends Fragment implements TrackSelectionView.TrackSelectionListener {
        public boolean allowAdaptiveSelections;
        public boolean allowMultipleOverrides;
        /**
         * Passed to init as the disabled state and overwritten from the view's callback.
         */
        public boolean disableOptionShown;
        /**
         * Current override for each track group; replaced with the view's map on every change.
         */
        public Map<TrackGroup, TrackSelectionOverride> overrides;
        public List<Tracks.Group> tracks;

        public TrackSelectionPageFragment() {
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(com.jalnenex.app.R.layout.dialog_exo_track_selection, container, false);
            TrackSelectionView selectionView = root.findViewById(com.jalnenex.app.R.id.exo_track_selection_view);
            // The disable option is always shown; disableOptionShown only decides whether it
            // starts selected.
            selectionView.setShowDisableOption(true);
            selectionView.setAllowMultipleOverrides(allowMultipleOverrides);
            selectionView.setAllowAdaptiveSelections(allowAdaptiveSelections);
            // A null comparator keeps the tracks in their given order, and this fragment receives
            // the change callbacks.
            selectionView.init(tracks, disableOptionShown, overrides, null, this);
            return root;
        }

        /**
         * The view calls this on each change, so the fields always hold the user's latest choices
         * for this page.
         */
        @Override
        public void onTrackSelectionChanged(boolean isDisabled, Map<TrackGroup, TrackSelectionOverride> overrides) {
            this.disableOptionShown = isDisabled;
            this.overrides = overrides;
        }
    }
}

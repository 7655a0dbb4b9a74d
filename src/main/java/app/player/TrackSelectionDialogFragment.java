package app.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.l0_2;
import androidx.media3.ui.TrackSelectionView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import l1.p0_2;
import l1.q0_2;
import l1.s0_2;

/**
 * Dialog with one page per entry in trackTypeIndexes. The tab strip appears only when tabFragments
 * holds more than one page.
 */
public final class TrackSelectionDialogFragment extends androidx.fragment.app.p_2 {
    /**
     * Only track types 2 and 3 make hasSelectableTrack return true.
     */
    public static final com.google.common.collect.h0_2 SELECTABLE_TRACK_TYPES = com.google.common.collect.s_2.s(2, 3);
    public final SparseArray<TrackSelectionPageFragment> tabFragments = new SparseArray<>();
    public final ArrayList<Integer> trackTypeIndexes = new ArrayList<>();
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnClickListener callback;
    public int titleResId;

    public final class TrackSelectionPagerAdapter extends l0_2 {
        public TrackSelectionPagerAdapter(androidx.fragment.app.g0_2 fragmentManager) {
            super(fragmentManager);
        }

        // Number of pages, one per track type
        @Override
        public final int b() {
            // The page count comes from trackTypeIndexes, but tab visibility in N comes from
            // tabFragments. Fill both together so the pages and tabs stay in agreement.
            return trackTypeIndexes.size();
        }
    }

    public TrackSelectionDialogFragment() {
        j0();
    }

    /**
     * Returns at the first group whose type is 2 or 3, and returns false when there are no groups.
     * The player must be an s1.h0_2, or the cast throws ClassCastException.
     */
    public static boolean hasSelectableTrack(s1.l_2 player) {
        com.google.common.collect.s_2<s0_2.a_2> trackGroups = ((s1.h0_2) player).C().a;
        for (int i = 0; i < trackGroups.size(); i++) {
            int trackType = trackGroups.get(i).b.c;
            if (SELECTABLE_TRACK_TYPES.contains(trackType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View N(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(com.jalnenex.app.R.layout.track_selection_dialog, container, false);
        TabLayout tabLayout = root.findViewById(com.jalnenex.app.R.id.track_selection_dialog_tab_layout);
        ViewPager viewPager = root.findViewById(com.jalnenex.app.R.id.track_selection_dialog_view_pager);
        Button cancelButton = root.findViewById(com.jalnenex.app.R.id.track_selection_dialog_cancel_button);
        Button okButton = root.findViewById(com.jalnenex.app.R.id.track_selection_dialog_ok_button);
        viewPager.setAdapter(new TrackSelectionPagerAdapter(u()));
        tabLayout.setupWithViewPager(viewPager);
        // With one page or none, the tabs are hidden and the pager shows the single page alone.
        tabLayout.setVisibility(tabFragments.size() > 1 ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(new app.ui.listeners.RetryClickListener(this, 1));
        okButton.setOnClickListener(new app.listeners.ClickDispatcher(this, 1));
        return root;
    }

    @Override
    public Dialog o0() {
        h.l_2 dialog = new h.l_2(e0(), com.jalnenex.app.R.style.TrackSelectionDialogThemeOverlay);
        dialog.setTitle(titleResId);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // super runs first, then the listener. dismissListener must be set before the dialog
        // closes, or this line throws NullPointerException.
        dismissListener.onDismiss(dialogInterface);
    }

    public interface TrackSelectionListener {
    }

    /**
     * One page of the dialog. tracks and overrides must be set before N runs, because addAll on a
     * null tracks list throws.
     */
    public static final class TrackSelectionPageFragment extends androidx.fragment.app.q_2 implements TrackSelectionView.c_2 {
        public boolean allowAdaptiveSelections;
        public boolean allowMultipleOverrides;
        public boolean disableOptionShown;
        public Map<p0_2, q0_2> overrides;
        public List<s0_2.a_2> tracks;

        public TrackSelectionPageFragment() {
            j0();
        }

        @Override
        public View N(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(com.jalnenex.app.R.layout.dialog_exo_track_selection, container, false);
            TrackSelectionView selectionView = root.findViewById(com.jalnenex.app.R.id.exo_track_selection_view);
            selectionView.setShowDisableOption(true);
            selectionView.setAllowMultipleOverrides(allowMultipleOverrides);
            selectionView.setAllowAdaptiveSelections(allowAdaptiveSelections);
            // Hand the current tracks, overrides and this listener to the view, then refresh it
            selectionView.l = disableOptionShown;
            selectionView.m = this;
            ArrayList viewTracks = selectionView.f;
            // Cleared before refilling, so recreating the view does not duplicate tracks.
            viewTracks.clear();
            viewTracks.addAll(tracks);
            HashMap viewOverrides = selectionView.g;
            // Overrides are rebuilt from the page's own map each time the view is created.
            viewOverrides.clear();
            viewOverrides.putAll(TrackSelectionView.a(tracks, overrides, selectionView.i));
            selectionView.c();
            return root;
        }
    }
}

package app.player;

import android.content.DialogInterface;

import java.util.Collections;

import tracks.TrackOverride;
import tracks.TrackParameters;
import tracks.TrackPlayer;
import work.RefreshWorkObserver;

public final class FilterDialogClickListener implements DialogInterface.OnClickListener {
    public final TrackParameters builder;
    public final TrackSelectionDialogFragment owner;
    public final TrackSelectionDialogFragment.Callback callback;

    public FilterDialogClickListener(TrackParameters parameters, TrackSelectionDialogFragment trackSelectionDialogFragment, RefreshWorkObserver refreshWorkObserver) {
        this.builder = parameters;
        this.owner = trackSelectionDialogFragment;
        this.callback = refreshWorkObserver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        com.google.common.collect.h0_2 trackTypes = TrackSelectionDialogFragment.SELECTABLE_TRACK_TYPES;
        TrackParameters.Builder paramsBuilder = this.builder.toBuilder();
        for (int index = 0; index < TrackSelectionDialogFragment.SELECTABLE_TRACK_TYPES.d; ++index) {
            int intValue = (Integer) TrackSelectionDialogFragment.SELECTABLE_TRACK_TYPES.get(index);
            TrackSelectionDialogFragment.TrackSelectionPageFragment page = this.owner.tabFragments.get(intValue);
            paramsBuilder.setTypeDisabled(intValue, page != null && page.disableOptionShown);
            paramsBuilder.clearTypeOverrides(intValue);
            TrackSelectionDialogFragment.TrackSelectionPageFragment overridePage = this.owner.tabFragments.get(intValue);
            for (TrackOverride override : (overridePage == null ? Collections.<Object, TrackOverride>emptyMap() : overridePage.overrides).values()) {
                paramsBuilder.addOverride(override);
            }
        }
        TrackParameters updated = (TrackParameters) paramsBuilder.build();
        TrackPlayer player = (TrackPlayer) ((RefreshWorkObserver) this.callback).target;
        player.setTrackParameters(updated);
    }
}

/*
 * Positive-button handler of the track selection dialog. It rebuilds the player's
 * TrackSelectionParameters from the per-type tab pages and hands the result to the callback. For
 * each selectable track type it sets the disabled flag from the page, clears the old overrides of
 * that type and adds the page's overrides. Types without a page therefore end up enabled and with
 * no overrides.
 */
package app.player;

import android.content.DialogInterface;

import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;

import java.util.Collections;

public final class FilterDialogClickListener implements DialogInterface.OnClickListener {
    public final TrackSelectionParameters builder;
    public final TrackSelectionDialogFragment owner;
    public final TrackSelectionDialogFragment.TrackSelectionListener callback;

    public FilterDialogClickListener(TrackSelectionParameters parameters, TrackSelectionDialogFragment trackSelectionDialogFragment, TrackSelectionDialogFragment.TrackSelectionListener listener) {
        this.builder = parameters;
        this.owner = trackSelectionDialogFragment;
        this.callback = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Starts from the parameters captured when the dialog was built, so any setting not
        // touched in the loop carries over unchanged.
        TrackSelectionParameters.Builder paramsBuilder = this.builder.buildUpon();
        for (int index = 0; index < TrackSelectionDialogFragment.SELECTABLE_TRACK_TYPES.size(); ++index) {
            int intValue = (Integer) TrackSelectionDialogFragment.SELECTABLE_TRACK_TYPES.get(index);
            TrackSelectionDialogFragment.TrackSelectionPageFragment page = this.owner.tabFragments.get(intValue);
            // A missing page counts as not disabled.
            paramsBuilder.setTrackTypeDisabled(intValue, page != null && page.disableOptionShown);
            // Clearing first makes the page's overrides replace the earlier ones of this type
            // rather than add to them.
            paramsBuilder.clearOverridesOfType(intValue);
            TrackSelectionDialogFragment.TrackSelectionPageFragment overridePage = this.owner.tabFragments.get(intValue);
            // A null page is treated as an empty override map, so nothing is added for that type.
            for (TrackSelectionOverride override : (overridePage == null ? Collections.<Object, TrackSelectionOverride>emptyMap() : overridePage.overrides).values()) {
                paramsBuilder.addOverride(override);
            }
        }
        this.callback.onTracksSelected(paramsBuilder.build());
    }
}

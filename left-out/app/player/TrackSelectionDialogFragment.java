// Library-copy parts of app/player/TrackSelectionDialogFragment.java (first commit), left out of the build: no app code reaches them.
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

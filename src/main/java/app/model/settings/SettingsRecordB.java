package app.model.settings;

import model.StreamPlayerFragment;

public final class SettingsRecordB extends StreamPlayerFragment {

    /**
     * Starts as an empty string, so readers get "" rather than null until it is set.
     */
    public String text = "";
}

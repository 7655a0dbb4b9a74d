package app.model.settings;

import model.StreamPlayerFragment;

/**
 * Plain public fields with no checks. label has no initializer, so it starts null.
 */
public final class SettingsRecordA extends StreamPlayerFragment {

    public int position;
    public int size;
    public String label;
}

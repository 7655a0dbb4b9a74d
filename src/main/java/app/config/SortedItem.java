package app.config;

/**
 * Adds only a public int sequence to the fields of EntrySummary.
 */
public final class SortedItem extends EntrySummary {
    public int sequence;
}

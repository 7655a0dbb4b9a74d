/*
 * EntrySummary with a sequence number and a long timestamp added, with no Room annotations.
 */
package app.config;

public final class TimedItem extends EntrySummary {
    public int sequence;
    public long timestamp;
}

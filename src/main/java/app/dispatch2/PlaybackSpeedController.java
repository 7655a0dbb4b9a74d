package app.dispatch2;

/**
 * {@link LiveSpeedControl} implementation that keeps a target live offset, clamped to optional
 * lower and upper bounds.
 */
public final class PlaybackSpeedController implements LiveSpeedControl {

    /**
     * Long.MIN_VALUE + 1, used as the "unset" marker for every time field. The bound checks
     * compare against it explicitly, so an unset bound never clamps.
     */
    private static final long TIME_UNSET = -9223372036854775807L;

    public final float proportionalControlFactor;

    public final long minPossibleLiveOffsetUs;

    public final long targetLiveOffsetUs;

    /** Override for the target offset, used instead of the media value when set. */
    public long targetLiveOffsetOverrideUs;

    /** Lower bound for the target offset, or {@code TIME_UNSET}. */
    public long minTargetOffsetUs;

    /** Upper bound for the target offset, or {@code TIME_UNSET}. */
    public long maxTargetOffsetUs;

    public float minUpdateInterval;
    public float maxUpdateInterval;

    public long mediaConfigurationFactorOffsetUs;
    public float liveTargetOffsetUs;

    public long lastTargetOffsetStartUs;
    public long targetOffsetLastUpdateUs;
    public long MethodParamName;
    public long speedStartUs;
    public long adjustedTargetOffsetUs;

    /**
     * targetLiveOffsetUs is stored here but is not read by updateTargetOffset.
     */
    public PlaybackSpeedController(long targetLiveOffsetUs, long minPossibleLiveOffsetUs, float proportionalControlFactor) {
        this.targetLiveOffsetUs = targetLiveOffsetUs;
        this.minPossibleLiveOffsetUs = minPossibleLiveOffsetUs;
        this.proportionalControlFactor = proportionalControlFactor;
        mediaConfigurationFactorOffsetUs = TIME_UNSET;
        targetLiveOffsetOverrideUs = TIME_UNSET;
        targetOffsetLastUpdateUs = TIME_UNSET;
        lastTargetOffsetStartUs = TIME_UNSET;
        minTargetOffsetUs = TIME_UNSET;
        maxTargetOffsetUs = TIME_UNSET;
        minUpdateInterval = 0.97f;
        maxUpdateInterval = 1.03f;
        liveTargetOffsetUs = 1.0f;
        MethodParamName = TIME_UNSET;
        adjustedTargetOffsetUs = TIME_UNSET;
        speedStartUs = TIME_UNSET;
    }

    /**
     * Example: media value 5,000,000 µs, no override, minimum 6,000,000 µs and no maximum gives
     * 6,000,000. With no media value the result is unset even if an override exists. The minimum
     * is applied before the maximum, so if the minimum exceeds the maximum, the maximum wins.
     */
    public void updateTargetOffset() {
        long targetOffsetUs;

        if (mediaConfigurationFactorOffsetUs == TIME_UNSET) {
            // There is no media value to drive the target offset.
            targetOffsetUs = TIME_UNSET;
        } else {
            if (targetLiveOffsetOverrideUs != TIME_UNSET) {
                // The override value has priority.
                targetOffsetUs = targetLiveOffsetOverrideUs;
            } else {
                targetOffsetUs = mediaConfigurationFactorOffsetUs;
            }

            if (minTargetOffsetUs != TIME_UNSET && targetOffsetUs < minTargetOffsetUs) {
                // Respect the minimum target offset.
                targetOffsetUs = minTargetOffsetUs;
            }

            if (maxTargetOffsetUs != TIME_UNSET && targetOffsetUs > maxTargetOffsetUs) {
                // Respect the maximum target offset.
                targetOffsetUs = maxTargetOffsetUs;
            }
        }

        // An unchanged target keeps the current adjusted offset and timing. Only a real change
        // resets them below.
        if (targetOffsetLastUpdateUs == targetOffsetUs) {
            return; // Target offset hasn't changed, nothing to do.
        }

        targetOffsetLastUpdateUs = targetOffsetUs;
        lastTargetOffsetStartUs = targetOffsetUs;

        // Reset the internal values.
        adjustedTargetOffsetUs = TIME_UNSET;
        speedStartUs = TIME_UNSET;
        MethodParamName = TIME_UNSET;
    }
}

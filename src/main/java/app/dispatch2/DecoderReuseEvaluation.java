/*
 * Holds the immutable outcome of deciding whether a decoder can be kept across a format change:
 * the decoder name, the old and new formats, a reuse result and discard reasons. The constructor
 * rejects an empty name or null formats. equals and hashCode both use all five fields, so equal
 * evaluations hash alike.
 */
package app.dispatch2;

import android.text.TextUtils;

import mediacommon.Format;

/**
 * Represents the result of an evaluation to determine whether a decoder can be reused for a new
 * {@link Format}.
 */
public final class DecoderReuseEvaluation {
    public final String decoderName;
    public final Format oldFormat;
    public final Format newFormat;
    public final int discardReasons;
    public final int reuseResult;

    public DecoderReuseEvaluation(
            String decoderName,
            Format oldFormat,
            Format newFormat,
            int reuseResult,
            int discardReasons
    ) {
        // The condition holds only when at least one of the two values is zero; e.g. (1, 0) and
        // (0, 4) satisfy it, but (1, 4) does not.
        util.DbUtil.checkArgument(reuseResult == 0 || discardReasons == 0);

        if (TextUtils.isEmpty(decoderName)) {
            throw new IllegalArgumentException();
        }
        this.decoderName = decoderName;
        // Calling getClass on a null format throws NullPointerException before any field is
        // assigned.
        oldFormat.getClass();
        this.oldFormat = oldFormat;
        newFormat.getClass();
        this.newFormat = newFormat;
        this.reuseResult = reuseResult;
        this.discardReasons = discardReasons;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DecoderReuseEvaluation other = (DecoderReuseEvaluation) obj;
        return reuseResult == other.reuseResult
                && discardReasons == other.discardReasons
                && decoderName.equals(other.decoderName)
                && oldFormat.equals(other.oldFormat)
                && newFormat.equals(other.newFormat);
    }

    @Override
    public final int hashCode() {
        // Combines the fields in the same order equals compares them, multiplying the running
        // value by 31 before adding each one.
        int result = 17;
        result = 31 * result + reuseResult;
        result = 31 * result + discardReasons;
        result = 31 * result + decoderName.hashCode();
        result = 31 * result + oldFormat.hashCode();
        result = 31 * result + newFormat.hashCode();
        return result;
    }
}

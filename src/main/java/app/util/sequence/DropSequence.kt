package app.util.sequence

/**
 * A sequence that returns the values from the underlying [sequence], skipping the initial [count] values.
 *
 * @param sequence The sequence to drop items from.
 * @param count The number of items to drop from the beginning of the sequence. Should be non-negative.
 */
internal class DropSequence<T>(
    @JvmField val sequence: Sequence<T>,
    @JvmField val count: Int,
) : Sequence<T>, DropTakeSequence<T> {

    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    /**
     * Returns a sequence which contains all elements of this sequence except the first [n] elements.
     */
    override fun drop(n: Int): DropSequence<T> {
        // Consecutive drops merge: DropSequence(s, 2).drop(3) skips 5 of s. A sum past
        // Int.MAX_VALUE wraps negative, so this sequence is wrapped instead.
        val newCount = count + n
        return if (newCount < 0)
            DropSequence(this, n)
        else
            DropSequence(sequence, newCount)
    }

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = sequence.iterator()
        var remaining = count

        private fun drop() {
            while (remaining > 0 && iterator.hasNext()) {
                iterator.next()
                remaining--
            }
        }

        override fun next(): T {
            drop()
            return iterator.next()
        }

        // hasNext skips as well; otherwise it would report elements still to be dropped.
        override fun hasNext(): Boolean {
            drop()
            return iterator.hasNext()
        }
    }
}

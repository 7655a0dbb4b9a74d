package q0

import android.view.View
import android.view.ViewGroup
import kotlin.sequences.SequenceScope

// Yields [view] itself, followed by all of its descendants.
suspend fun SequenceScope<View>.g0_2(view: View) {
    yield(view)
    // A plain view has no descendants, so the sequence holds only it.
    if (view !is ViewGroup) {
        return
    } else {
        yieldAll(iterator { f0_2(view) })
        return
    }
}

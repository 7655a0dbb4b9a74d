package q0

import android.view.View
import android.view.ViewGroup
import kotlin.sequences.SequenceScope

// Yields every descendant of [viewgroup], depth first, each child before its own children.
suspend fun SequenceScope<View>.f0_2(viewgroup: ViewGroup) {
    // Count is read once, so children added during the walk are not visited.
    var i = 0
    val j = viewgroup.childCount
    while (i < j) {
        val view = viewgroup.getChildAt(i)
        // Yielding before descending puts each parent ahead of its subtree.
        yield(view)
        if (view is ViewGroup) {
            yieldAll(iterator { f0_2(view) })
        }
        i++
    }
}

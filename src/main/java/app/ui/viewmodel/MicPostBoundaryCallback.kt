package app.ui.viewmodel

import android.os.Bundle
import androidx.paging.PagedList
import model.MicEntry

/** Fetches the first page when the module's table is empty and the next one at its end. */
class MicPostBoundaryCallback(val viewModel: MicPostViewModel, val args: Bundle) : PagedList.BoundaryCallback<MicEntry>() {
    override fun onZeroItemsLoaded() = viewModel.refreshMicPosts(args)

    override fun onItemAtEndLoaded(itemAtEnd: MicEntry) = viewModel.loadMoreMicPosts(args)
}

package app.ui.viewmodel

import androidx.paging.PagedList
import entities.MicPost

/** Fetches the related posts when none are stored and the next page at the list's end. */
class RelatedPostBoundaryCallback(val viewModel: RelatedPostViewModel) : PagedList.BoundaryCallback<MicPost>() {
    override fun onZeroItemsLoaded() = viewModel.refreshRelated()

    override fun onItemAtEndLoaded(itemAtEnd: MicPost) = viewModel.loadMoreRelated()
}

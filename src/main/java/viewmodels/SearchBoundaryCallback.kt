package viewmodels

import androidx.paging.PagedList
import app.viewmodel2.MubPostSearchViewModel
import entity.MubPostItem

/** Asks for the next MUB search page when the stored results run out at their end. */
class SearchBoundaryCallback(val viewModel: MubPostSearchViewModel) : PagedList.BoundaryCallback<MubPostItem>() {
    override fun onItemAtEndLoaded(itemAtEnd: MubPostItem) = viewModel.loadPage(viewModel.currentPage)
}

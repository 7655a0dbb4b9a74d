package app.ui.viewmodel

import androidx.paging.PagedList
import model.PostSearchEntity

/** Asks for the next page of search results at the list's end. */
class MicBoundaryCallback(val viewModel: MicSearchViewModel) : PagedList.BoundaryCallback<PostSearchEntity>() {
    override fun onItemAtEndLoaded(itemAtEnd: PostSearchEntity) = viewModel.loadPage(viewModel.page)
}

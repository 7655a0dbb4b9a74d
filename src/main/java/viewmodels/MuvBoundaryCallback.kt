package viewmodels

import android.os.Bundle
import androidx.paging.PagedList
import app.ixraren.model.IxraRen

/** Fetches the category's first page when its table is empty and the next one at its end. */
class MuvBoundaryCallback(val viewModel: FavoritesRepository, val args: Bundle) : PagedList.BoundaryCallback<IxraRen>() {
    override fun onZeroItemsLoaded() = viewModel.refreshPosts(args)

    override fun onItemAtEndLoaded(itemAtEnd: IxraRen) = viewModel.loadMore(args)
}

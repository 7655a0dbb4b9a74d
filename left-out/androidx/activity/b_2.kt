// App parts of androidx/activity/b_2.kt (first commit) left out of the build: PostsFragment, PostsFeedFragment and MavFeedFragment exist nowhere and no creator posts these ids.
import posts.PostsFragment
import mav.PostsFeedFragment
import mav.MavFeedFragment
            15 -> {
                val x = target as PostsFragment.SavePostTask;
                try {
                    // fragmentRef may already be cleared. The load is then skipped, and any
                    // exception while starting it is swallowed.
                    val container =
                        x.fragmentRef.get()
                    if (container == null) return
                    if (!container.G() || container.m) return
                    PostsFragment.PostsLoader(
                        container,
                        container.loaderArgs
                    ).execute()
                } catch (e: Exception) {
                }
            }
            20 -> {
                val swipeLayout = (target as PostsFeedFragment).swipeRefresh
                if (swipeLayout != null) swipeLayout.setRefreshing(true)
            }
            22 -> {
                val muvFragment = (target as MavFeedFragment).swipeRefresh
                if (muvFragment != null) muvFragment.setRefreshing(true)
            }

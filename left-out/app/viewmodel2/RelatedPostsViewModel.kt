// Library-copy parts of app/viewmodel2/RelatedPostsViewModel.kt (first commit), left out of the build: no app code reaches them.
        val config = r3.f0_2.c_2.a_2().run {
            d = true
            b = postPerPage
            b(postPerPage)
            a()
        }
        val coroutineScope = kg.q0_2.a
        // Result is not used
        x9.a_2.m(o.c_2.e)
        val liveData = r3.v_2(
            coroutineScope,
            config,
            boundaryCallback,
            r3.t0_2(contextBgThread2, r3.g(contextBgThread2, pagingSourceFactory)),
            x9.a_2.m(o.c_2.d),
            contextBgThread2
        )

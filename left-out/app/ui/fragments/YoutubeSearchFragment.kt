// Library-copy parts of app/ui/fragments/YoutubeSearchFragment.kt (first commit), left out of the build: no app code reaches them.
            val builder = r3.f0_2.c_2.a_2()
            /**
             * Field b is 5 while b(20) is passed 20; d is true and c is 20 before a() builds the
             * config.
             */
            builder.d = true
            builder.b = 5
            builder.c = 20
            builder.b(20)
            val config = builder.a()
            val scope = kg.q0_2.a
            /**
             * The value this call returns is discarded.
             */
            x9.a_2.m(o.c_2.e)
            /**
             * viewModel!! throws a NullPointerException here if the view model is still null.
             */
            val boundaryCallback = VideoDataSourceFactory(viewModel!!)
            /**
             * The same fetchDispatcher feeds r3.t0_2, r3.g and r3.v_2.
             */
            val pagingSourceFactory = r3.t0_2(
                fetchDispatcher,
                r3.g(fetchDispatcher, dataSourceFactory)
            )
            val livePagedList = r3.v_2(
                scope,
                config,
                boundaryCallback,
                pagingSourceFactory,
                x9.a_2.m(o.c_2.d),
                fetchDispatcher
            )
                val requestBuilder = y_2.a_2()
                requestBuilder.a = pg.r.f(url)
                val req = requestBuilder.a()
                val clientBuilder = w_2.a_2(httpClient)
                val unit = TimeUnit.SECONDS
                /**
                 * x and y get the same 2-second value, and req is then handed to tg.e_2 with the
                 * new w_2 client built from this builder, not with httpClient itself.
                 */
                clientBuilder.x = qg.b_2.b(2L, unit)
                clientBuilder.y = qg.b_2.b(2L, unit)
                val client = w_2(clientBuilder)
                val resp = tg.e_2(client, req, false).f()
                    val requestBuilder = s4.i_2.a_2(YoutubeSearchWorker::class.java)
                    requestBuilder.b.e = inputData
                    val req = requestBuilder
                        .a(
                            "tag_video_search_work"
                        )
                        .b()
                    /**
                     * Work goes under the fixed name video_search_work with s4.c_2.REPLACE, while
                     * the request itself carries the tag tag_video_search_work.
                     */
                    t4.a0_2.g(
                        context
                    )
                        .a(
                            "video_search_work",
                            s4.c_2.REPLACE,
                            req
                        )
                        .q()

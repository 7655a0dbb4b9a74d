// Library-copy parts of app/dispatch2/SwitchCallback.java (first commit), left out of the build: no app code reaches them.
import com.google.android.gms.tasks.Tasks;
    /**
     * Turns a time in microseconds into a sample index and clamps it to the range 0 to
     * totalSamples - 1. Example: 2,000,000 us at 44,100 Hz gives 88,200; with 50,000 samples the
     * result is clamped to 49,999.
     */
    @Override
    public final long toClampedTimeUs(long mediaTimeUs) {
        m2.StreamMetadata metadata = (m2.StreamMetadata) this.target;
        return o1.Util.constrainValue(mediaTimeUs * metadata.sampleRate / 1000000L, 0L, metadata.totalSamples - 1L);
    }

    /**
     * Collects only the text of text, data and CDATA nodes; other nodes add nothing, so tags
     * vanish and neighbouring texts are joined with no separator. depth is not used.
     */
    @Override
    public final void appendNode(gh.HtmlNode node, int depth) {
        StringBuilder builder = (StringBuilder) this.target;
        if (node instanceof gh.TextNode) {
            builder.append(((gh.TextNode) node).getWholeText());
        } else if (node instanceof gh.DataNode) {
            builder.append(((gh.DataNode) node).getWholeText());
        } else if (node instanceof gh.CDataNode) {
            builder.append(((gh.CDataNode) node).getWholeText());
        }
    }

    /**
     * Wraps the flag set in an Events object and passes it to the listener's onEvents.
     */
    @Override
    public final void attachListener(Object target, l1.FlagSet flags) {
        l1.Player.Listener listener = (l1.Player.Listener) target;
        listener.onEvents(new l1.Player.Events(flags));
    }

    /**
     * Derives the vsync period from the display's refresh rate and sets the offset to 80 percent
     * of it. Example: at 60 Hz the long cast truncates the period to 16,666,666 ns, and the offset
     * is 16,666,666 * 80 / 100 = 13,333,332 ns.
     */
    public final void updateRefreshRate(Display display) {
        k2.FrameReleaseHelper helper = (k2.FrameReleaseHelper) this.target;
        if (display != null) {
            helper.vsyncOffsetNs = (helper.vsyncDurationNs = (long) (1E09 / display.getRefreshRate())) * 80L / 100L;
        } else {
            // Without a display, both fields get Long.MIN_VALUE + 1 instead of a computed value.
            LogUtil.w("VideoFrameReleaseHelper", "Unable to query display refresh rate");
            helper.vsyncDurationNs = -9223372036854775807L;
            helper.vsyncOffsetNs = -9223372036854775807L;
        }
    }
    /**
     * type selects which listener callback gets the target: 0 for playback parameters, 1 for the
     * suppression reason of the period info, and anything else for a video size.
     */
    @Override
    public final void invoke(Object obj) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 0:
                {
                    l1.PlaybackParameters parameters = (l1.PlaybackParameters) target;
                    ((l1.Player.Listener) obj).onPlaybackParametersChanged(parameters);
                    return;
                }
            case 1:
                {
                    PeriodInfo info = (PeriodInfo) target;
                    ((l1.Player.Listener) obj).onSuppressionReasonChanged(info.suppressionReason);
                    return;
                }
            default:
                {
                    l1.VideoSize videoSize = (l1.VideoSize) target;
                    ((l1.Player.Listener) obj).onVideoSizeChanged(videoSize);
                    return;
                }
        }
    }

    /**
     * Type 20 runs a follow-up on a new single-thread executor only when the task succeeded, and a
     * failed task is dropped without logging; every other type passes the intent to the
     * notification handler.
     */
    @Override
    public final void onComplete(Task task) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 20:
                {
                    Context context = (Context) target;
                    if (task.isSuccessful()) {
                        Executor executor = Executors.newSingleThreadExecutor();
                        Executors.newFixedThreadPool(3);
                        new Handler(Looper.getMainLooper());
                        // The context, the number 12 and the finished task are handed to a
                        // TaskRunnable, which runs off the calling thread.
                        executor.execute(new app.dispatch2.TaskRunnable(context, 12, task));
                    }
                    return;
                }
            default:
                nd.NotificationHandler.handleIntent((Intent) target);
                return;
        }
    }

            yc.LinkData data = link.data;
            String deepLink;
            Uri uri;
            /**
             * uri is null when either the link data or its deep link is null; otherwise the deep
             * link string is parsed.
             */
            if (data != null && (deepLink = data.deepLink) != null) {
                uri = Uri.parse(deepLink);
            } else {
                uri = null;
            }
    /**
     * Adds the installation token as the X-Goog-Firebase-Installations-Auth header on the
     * connection, then returns an already completed task with a null result so the chain can
     * continue.
     */
    @Override
    public final Task then(Object result) {
        URLConnection connection = (HttpURLConnection) this.target;
        id.InstallationToken token = (id.InstallationToken) result;
        connection.setRequestProperty("X-Goog-Firebase-Installations-Auth", token.getToken());
        return Tasks.forResult(null);
    }

    /**
     * Returns true once the report is enqueued, whether or not its file can then be deleted; a
     * failed task is logged with its exception and returns false.
     */
    @Override
    public final Object then(Task task) {
        boolean enqueued;
        if (task.isSuccessful()) {
            oc.ReportWithSessionId result = (oc.ReportWithSessionId) task.getResult();
            bh.Logger logger = bh.Logger.DEFAULT_LOGGER;
            logger.debug("Crashlytics report successfully enqueued to DataTransport: " + result.getSessionId());
            File file = result.getReportFile();
            // The report file is deleted only after enqueueing has succeeded, so a failed enqueue
            // leaves the file on disk.
            if (file.delete()) {
                logger.debug("Deleted report file: " + file.getPath());
            } else {
                logger.warn("Crashlytics could not delete report file: " + file.getPath(), null);
            }
            enqueued = true;
        } else {
            Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport",
                    task.getException());
            enqueued = false;
        }
        return enqueued;
    }


    /**
     * Nothing is needed on leaving a node, because appendNode already took the text when the node
     * was entered.
     */
    @Override
    public final void leaveNode(gh.HtmlNode node, int depth) {}

    @Override
    public final Object execute() {
        // Returns whatever cleanUp returns.
        return ((h9.WorkInitializer) this.target).cleanUp();
    }

    @Override
    public final boolean test(Object adMarkup) {
        return UbCache.b((UbId) this.target, (AdMarkup) adMarkup);
    }

    @Override
    public final void writeTo(OutputStream stream) {
        LoggingInterceptor.a((byte[]) this.target, stream);
    }
// App parts of app/dispatch2/SwitchCallback.java (first commit) left out: entries.PostsFragment, EntrySyncTask, ChartsFragment,
// ArtistsFragment, AlbumsFragment and their adapters exist nowhere; no creator posts 9, 12 or 18 (17 now serves RecentMuvFragment).
import m8.EntrySyncTask;
            /**
             * Only the first list item's state is checked: unfinished shows the progress view,
             * while finished hides it and starts a background step. A null or empty list changes
             * nothing.
             */
            case 9:
                {
                    app.ui.entries.PostsFragment fragment = (app.ui.entries.PostsFragment) target;
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        if (!((FeedListItem) list.get(0)).state.isFinished()) {
                            View progressView = fragment.progressView;
                            if (progressView != null) {
                                // 0 is View.VISIBLE.
                                progressView.setVisibility(0);
                            }
                        } else {
                            View progressView = fragment.progressView;
                            if (progressView != null) {
                                // 4 is View.INVISIBLE, which keeps the view's layout space, unlike
                                // the View.GONE used in case 12.
                                progressView.setVisibility(4);
                            }
                            EntrySyncTask repository = fragment.postRepository;
                            String category = fragment.category;
                            // Hands the repository, the number 12 and the category to the
                            // repository's background executor, so the work runs off the calling
                            // thread.
                            repository.executors.background.execute(new w_2(repository, 12, category));
                        }
                    }
                    return;
                }
            /**
             * Same progress logic as case 9, but a finished list hides the view with 8, View.GONE,
             * and starts no further work.
             */
            case 12:
                {
                    app.ads.ChartsFragment fragment = (app.ads.ChartsFragment) target;
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        if (!((FeedListItem) list.get(0)).state.isFinished()) {
                            View progressView = fragment.progressView;
                            if (progressView != null) {
                                progressView.setVisibility(0);
                            }
                        } else {
                            View progressView = fragment.progressView;
                            if (progressView != null) {
                                progressView.setVisibility(8);
                            }
                        }
                    }
                    return;
                }
            /**
             * A null paged list or a fragment without an adapter is ignored; otherwise the list
             * goes to the adapter's differ.
             */
            case 17:
                {
                    app.ui.muv.ArtistsFragment fragment = (app.ui.muv.ArtistsFragment) target;
                    PagedListConfig pagedList = (PagedListConfig) value;
                    if (pagedList != null) {
                        a8.ArtistAdapter adapter = fragment.adapter;
                        if (adapter != null) {
                            adapter.differ.submitList(pagedList);
                        }
                    }
                    return;
                }
            /**
             * Same as case 17, but the list goes to the albums adapter.
             */
            case 18:
                {
                    app.ui.muv.AlbumsFragment fragment = (app.ui.muv.AlbumsFragment) target;
                    PagedListConfig pagedList = (PagedListConfig) value;
                    if (pagedList != null) {
                        a8.AlbumAdapter adapter = fragment.adapter;
                        if (adapter != null) {
                            adapter.differ.submitList(pagedList);
                        }
                    }
                    return;
                }

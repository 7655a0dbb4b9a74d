// Library-copy parts of app/player/PlayerActivity.java (first commit), left out of the build: no app code reaches them.
            final r0_2.a_2 trackParametersBuilder = new r0_2.a_2(this);
            trackParametersBuilder.i();
            trackParametersBuilder.j();
            trackParametersBuilder.h(this);
            this.trackSelectionParameters = trackParametersBuilder.b();
                if (this.playerView.d instanceof GLSurfaceView) {
                    ((GLSurfaceView) this.playerView.d).onResume();
                }
                if (this.playerView.d instanceof GLSurfaceView) {
                    ((GLSurfaceView) this.playerView.d).onResume();
                }
                if (this.playerView.d instanceof GLSurfaceView) {
                    ((GLSurfaceView) this.playerView.d).onPause();
                }
                if (this.playerView.d instanceof GLSurfaceView) {
                    ((GLSurfaceView) this.playerView.d).onPause();
                }
                    new androidx.activity.k_2(
                            this,
                            11
                    ),
            // Player builder
            final s1.l_2.b_2 playerBuilder = new s1.l_2.b_2(
                    this
            );

            final s1.j_2 renderersFactory = new s1.j_2(
                    this
            );
            // RenderersFactory
            a0.e_2.x(!playerBuilder.u);
            playerBuilder.c = new s1.o_2(
                    renderersFactory,
                    0
            );

            // MediaSource Factory
            final d2.l_2 mediaSourceFactory = new d2.l_2(
                    this.dataSourceFactory,
                    new m2.j_2()
            );

            a0.e_2.x(!playerBuilder.u);
            playerBuilder.d = new s1.p_2(
                    mediaSourceFactory
            );

            // Seek back and forward increments
            a0.e_2.x(!playerBuilder.u);
            playerBuilder.o = 15000L;

            a0.e_2.x(!playerBuilder.u);
            playerBuilder.p = 15000L;

            a0.e_2.x(!playerBuilder.u);
            playerBuilder.k = true;

            a0.e_2.x(!playerBuilder.u);
            playerBuilder.u = true;

            this.player = new s1.h0_2(playerBuilder);

            final s1.h0_2 exoPlayer = this.player;
            final l1.f_2 audioAttributes = l1.f_2.g;
            exoPlayer.A0();
            if (!exoPlayer.e0) {
                final boolean isUnchanged = o1.b0.a(exoPlayer.Y, audioAttributes);
                final o1.l_2 listeners = exoPlayer.l;
                if (!isUnchanged) {
                    exoPlayer.Y = audioAttributes;
                    exoPlayer.r0(1, 3, audioAttributes);
                    listeners.c(20, new t0.d_2(audioAttributes, 1));
                }
                final s1.c_2 audioFocusManager = exoPlayer.A;
                audioFocusManager.c(audioAttributes);
                exoPlayer.h.f(audioAttributes);
                final boolean currentPlayWhenReady = exoPlayer.j();
                final int focusCommand = audioFocusManager.e(exoPlayer.B(), currentPlayWhenReady);
                exoPlayer.x0(
                        focusCommand,
                        currentPlayWhenReady && focusCommand != 1 ? 2 : 1,
                        currentPlayWhenReady
                );
                listeners.b();
            }
        final s1.h0_2 exoPlayer = this.player;
        final StringBuilder builder = new StringBuilder("Release ")
                .append(Integer.toHexString(System.identityHashCode(exoPlayer)))
                .append(" [AndroidXMedia3/1.1.0] [")
                .append(o1.b0.e)
                .append("] [");
        final String registeredModules;
        synchronized (l1.a0_2.class) {
            registeredModules = l1.a0_2.b;
        }
        o1.m_2.f("ExoPlayerImpl", builder.append(registeredModules).append("]").toString());
        exoPlayer.A0();
        if (o1.b0.a < 21) {
            final AudioTrack track = exoPlayer.O;
            if (track != null) {
                track.release();
                exoPlayer.O = null;
            }
        }
        exoPlayer.z.a(false);
        final s1.c_2 audioFocusManager = exoPlayer.A;
        audioFocusManager.c = null;
        audioFocusManager.a();
        if (!exoPlayer.k.y()) {
            exoPlayer.l.e(10, new jc.n_2(4));
        }
        exoPlayer.l.d();
        exoPlayer.i.e();
        exoPlayer.t.h(exoPlayer.r);
        final s1.b1_2 playbackInfo = exoPlayer.h0;
        if (playbackInfo.o) {
            exoPlayer.h0 = playbackInfo.a();
        }
        final s1.b1_2 idleInfo = exoPlayer.h0.g(1);
        exoPlayer.h0 = idleInfo;
        final s1.b1_2 releasedInfo = idleInfo.b(idleInfo.b);
        exoPlayer.h0 = releasedInfo;
        releasedInfo.p = releasedInfo.r;
        exoPlayer.h0.q = 0L;
        exoPlayer.r.a();
        exoPlayer.h.d();
        exoPlayer.q0();
        final Surface surface = exoPlayer.Q;
        if (surface != null) {
            surface.release();
            exoPlayer.Q = null;
        }
        exoPlayer.b0_2 = n1.b_2.c;
        exoPlayer.e0 = true;
            boolean isCleartextPermitted = true;

            if (o1.b0.a >= 24) {
                final l1.z_2.g playbackProperties = mediaItem.b;
                if (playbackProperties != null) {
                    if (o1.b0.K(playbackProperties.a)) {
                        isCleartextPermitted = false;
                    } else {
                        for (int j = 0; j < playbackProperties.g.size(); j++) {
                            if (o1.b0.K(
                                    playbackProperties.g.get(j).a
                            )) {
                                isCleartextPermitted = false;
                                break;
                            }
                        }
                    }
                }
                        final androidx.appcompat.view.menu.i_2 popupHelper = menu.c;
                        boolean isShown = false;
                        if (!popupHelper.b()) {
                            if (popupHelper.f != null) {
                                popupHelper.d(0, 0, false, false);
                                isShown = true;
                            }
                        } else {
                            isShown = true;
                        }
                        if (!isShown) {
                            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                        }
                final s1.h0_2 exoPlayer = this.player;
                final DialogDismissResetListener dismissListener = new DialogDismissResetListener(this);
                final s0_2 tracks = exoPlayer.C();
                final r0_2 parameters = exoPlayer.R();
                final kc.c_2 parametersSetter = new kc.c_2(exoPlayer, 4);
                final TrackSelectionDialog dialog = new TrackSelectionDialog();
                final TrackSelectionApplier applier = new TrackSelectionApplier(parameters, dialog, parametersSetter);
                dialog.titleResId = R.string.track_selection_title;
                dialog.onClickListener = applier;
                dialog.onDismissListener = dismissListener;

                // One tab per supported track type that has track groups
                for (int i = 0; i < TrackSelectionDialog.TRACK_TYPES.d; i++) {
                    final int trackType = (Integer) TrackSelectionDialog.TRACK_TYPES.get(i);
                    final ArrayList<s0_2.a_2> trackGroups = new ArrayList<>();
                    final com.google.common.collect.a_2 groupIterator = tracks.a.listIterator(0);
                    while (groupIterator.hasNext()) {
                        final s0_2.a_2 group = (s0_2.a_2) groupIterator.next();
                        if (group.b.c == trackType) {
                            trackGroups.add(group);
                        }
                    }
                    if (!trackGroups.isEmpty()) {
                        final TrackSelectionDialog.TrackTabFragment tab = new TrackSelectionDialog.TrackTabFragment();
                        final boolean isDisabled = parameters.z.contains(trackType);
                        tab.trackGroups = trackGroups;
                        tab.isDisabled = isDisabled;
                        tab.allowAdaptiveSelections = true;
                        tab.allowMultipleOverrides = false;
                        tab.overrides = new HashMap<>(TrackSelectionView.a(trackGroups, parameters.y, false));
                        dialog.tabFragments.put(trackType, tab);
                        dialog.tabTrackTypes.add(Integer.valueOf(trackType));
                    }
                }
                dialog.s0(H(), null);
        final q1.j_2.a_2 dsFactory = new q1.j_2.a_2();

        final TimeUnit unit = TimeUnit.SECONDS;

        dsFactory.c = (int) unit.toMillis(10L);
        dsFactory.d = (int) unit.toMillis(16L);
        dsFactory.e = true;
            final q1.r requestProperties = dsFactory.a;
            synchronized (requestProperties) {
                requestProperties.c = null;
                ((Map) requestProperties.b).clear();
                ((Map) requestProperties.b).putAll(headers);
            }
            final eh.d_2 connection = dh.d_2.b(url);
            connection.b(headers);
            connection.a.h = true;
            connection.c((int) TimeUnit.SECONDS.toMillis(120L));
            return connection.a();
        final eh.d_2 connection = dh.d_2.b(url);
        connection.a.h = true;
        connection.c((int) TimeUnit.SECONDS.toMillis(120L));
        return connection.a();
            final pg.q_2 responseHeaders = response.f;
            String contentType = "";
            for (int i = 0; i < responseHeaders.a.length / 2; i++) {
                final String name = responseHeaders.d(i);
                final String value = responseHeaders.h(i).toLowerCase(Locale.US);
                if (name.equalsIgnoreCase("content-type")) {
                    contentType = value;
                    break;
                }
            }
                    final l1.z_2.e_2 drmConfiguration
                                = new l1.z_2.e_2(
                                        drmConfigurationBuilder
                                );

                    mediaItemBuilder.e = new l1.z_2.e_2.a_2(
                            drmConfiguration
        /**
         * Maps a DRM scheme name or UUID string to its UUID, or null when it cannot be parsed.
         */
        static UUID getDrmUuid(
                @NonNull
                String drmScheme
        ) {
            switch (com.bumptech.glide.manager.b_2.T(
                    drmScheme
            )) {
                case "playready":
                    return l1.l_2.e;
                case "widevine":
                    return l1.l_2.d;
                case "clearkey":
                    return l1.l_2.c;
                default:
                    try {
                        return UUID.fromString(
                                drmScheme
                        );
                    } catch (RuntimeException exc) {
                        return null;
                    }
            }
        }

            final pg.y_2.a_2 builder = new pg.y_2.a_2();

            final pg.r newURL = pg.r.f(
                    pageURL
            );

            Objects.requireNonNull(newURL);
            builder.a = newURL;

            final pg.y_2 request = builder.a();

            return new tg.e_2(client, request, false).f();

        @Override
        public final void B(r0_2 params) {
        }

        @Override
        public final void G(int instance, boolean isRepeat) {
        }

        @Override
        public final void J(l1.b0 volume) {
        }

        @Override
        public final void L(int reason, j0_2.d_2 previousPosition, j0_2.d_2 currentPosition) {
        }

        @Override
        public final void P(boolean isPlaying) {
        }

        @Override
        public final void R(l1.f_2 audioAttributes) {
        }

        @Override
        public final void T(
                int repeatMode
        ) {
        }

        @Override
        public final void W(
                l1.i0_2 videoSize
        ) {
        }

        @Override
        public final void X(l1.q_2 mediaMetadata) {
        }

        @Override
        public final void Y(int reason) {
        }

        @Override
        public final void Z(s1.k_2 error) {
        }

        @Override
        public final void b0(
                List cues
        ) {
        }

        @Override
        public final void c0(int state, boolean playWhenReady) {
        }

        @Override
        public final void e(
                l1.d0 deviceInfo
        ) {
        }

        @Override
        public final void f(n1.b_2 cueGroup) {
        }

        @Override
        public final void g(
                v0_2 cues
        ) {
        }

        @Override
        public final void g0(j0_2.b_2 commands) {
        }

        @Override
        public final void h0(l1.z_2 item, int reason) {
        }

        @Override
        public final void j0(
                j0_2.a_2 events
        ) {
        }

        @Override
        public final void k0(s0_2 tracks) {
        }

        @Override
        public final void l() {
        }

        @Override
        public final void m0(int width, int height) {
        }

        @Override
        public final void n(boolean isEnabled) {
        }

        @Override
        public final void r() {
        }

        @Override
        public final void w(int reason) {
        }

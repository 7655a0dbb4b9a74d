// Library-copy parts of app/ui/listeners/OptionClickListener.java (first commit), left out of the build: no app code reaches them.
            case 0 -> {
                androidx.media3.ui.c_2 playerView = ((androidx.media3.ui.c_2.a_2) target).this$0$;
                // Nothing changes when h0_3 is missing or H(29) is false.
                if (playerView.h0_3 == null || !playerView.h0_3.H(29)) {
                    return;
                }
                var parametersBuilder = com.jalnenex.app.R().b();
                playerView.h0_3.r(parametersBuilder.c(1).k(1, false).b());
                String resName = playerView.getResources().getString(R.string.exo_track_selection_auto);
                // After the parameters are applied, slot 1 of f.e shows the auto-selection text
                // and popup k closes.
                playerView.f.e[1] = resName;
                playerView.k.dismiss();
            }

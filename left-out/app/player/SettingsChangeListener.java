// App part of app/player/SettingsChangeListener.java (first commit) left out: MubPostListFragment exists nowhere and no creator registers kind 7.
import app.rallanor.MubPostListFragment;
            case 7: {
                MubPostListFragment mubPostListFragment = (MubPostListFragment) this.target;
                int defaultFlag = MubPostListFragment.DEFAULT_FLAG;
                // The handler acts only when G() returns true, A and m are both false, and the key
                // is one of the two listed strings; any other key or state returns without doing
                // anything.
                if (mubPostListFragment.G() && !mubPostListFragment.A && !mubPostListFragment.m && Arrays.asList(new String[]{"pref_toolbar_clicked", "on_interstitial_ad_closed"}).contains(str)) {
                    str.getClass();
                    if (!str.equals("pref_toolbar_clicked")) {
                        if (str.equals("on_interstitial_ad_closed")) {
                            BaseBundle pendingBundle = mubPostListFragment.pendingBundle;
                            // A null or empty pendingBundle means the closed-interstitial key
                            // changes nothing: no preference is written and nothing is posted.
                            if (pendingBundle != null && !pendingBundle.isEmpty()) {
                                AppPrefs.setHasPremium(mubPostListFragment.e0(), true);
                                // Even with zero delay, the kind 20 runnable is queued on the main
                                // looper, so it runs after the current message instead of inline.
                                new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(mubPostListFragment, 20), TimeUnit.MILLISECONDS.toMillis(0));
                                return;
                            }
                        }
                        return;
                    }
                    RecyclerView recyclerView = mubPostListFragment.recyclerView;
                    // Without a recyclerView, the toolbar key is ignored.
                    if (recyclerView != null) {
                        recyclerView.f0(0);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }

// Library-copy parts of com/jalnenex/app/ui/activities/SettingsActivity.java (first commit), left out of the build: no app code reaches them.
            PreferenceScreen preferenceScreen = Z.e(e0());

            /**
             * With no rootKey the whole inflated screen is used; otherwise the keyed preference
             * must itself be a PreferenceScreen, or an IllegalArgumentException is thrown.
             */
            Preference root = preferenceScreen;
            if (rootKey != null) {
                Preference preference1 = preferenceScreen.findPreference(rootKey);
                if (preference1 instanceof PreferenceScreen) {
                    root = preference1;
                } else {
                    throw new IllegalArgumentException(l_2.p("Preference object with key ", rootKey, " is not a PreferenceScreen"));
                }
            }
            PreferenceScreen prefScreen = (PreferenceScreen) root;

            PreferenceManager preferenceManager = Z;

            PreferenceGroup preferenceScreen2 = preferenceManager.h;

            final boolean newScreen;

            /**
             * The swap happens only when the screen differs, so setting the same screen again
             * leaves newScreen false and nothing below runs.
             */
            if (prefScreen != preferenceScreen2) {
                if (preferenceScreen2 != null) {
                    preferenceScreen2.m();
                }
                preferenceManager.h = prefScreen;
                newScreen = true;
            } else {
                newScreen = false;
            }

            if (newScreen && prefScreen != null) {
                b0 = true;
                if (c0) {
                    Handler handler = e0;
                    // The hasMessages check keeps at most one message 1 queued, so several screen
                    // changes before it is handled yield a single message.
                    if (!handler.hasMessages(1)) {
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
            }


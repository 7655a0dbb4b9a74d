// Library-copy parts of app/rallanor/TabConfigurator.java (first commit), left out of the build: no app code reaches them.
                    tab.a();
                    tab.c = title;
                    final TabLayout.i_2 tabView = tab.h;
                    if (tabView != null) {
                        tabView.e();
                    }
                    tab.a();
                    tab.c = title;
                    final TabLayout.i_2 tabView = tab.h;
                    if (tabView != null) {
                        tabView.e();
                    }

// Library-copy parts of com/jalnenex/app/ui/activities/MyMainActivity.java (first commit), left out of the build: no app code reaches them.
        if (drawer.t == null) {
            // The list is created on the first add; toggle is appended without a check, so adding
            // it twice keeps two entries.
            drawer.t = new ArrayList<>();
        }
        drawer.t.add(toggle);
        DrawerLayout drawerLayout = toggle.b;
        View navigationDrawer = drawerLayout.e(GravityCompat.START);
        boolean isDrawerOpen = navigationDrawer != null && DrawerLayout.n(navigationDrawer);
        /**
         * The toggle gets 1.0 when the start drawer is open and 0.0 when it is closed or missing.
         */
        if (isDrawerOpen) {
            toggle.e(1.0f);
        } else {
            toggle.e(0.0f);
        }
        View drawerView = drawerLayout.e(GravityCompat.START);
        boolean isOpen = drawerView != null && DrawerLayout.n(drawerView);
        int mArrowRes = isOpen ? toggle.e : toggle.d;
        /**
         * Setting f after the warning logs it at most once per toggle; a.a() returning true skips
         * it.
         */
        if (!toggle.f && !toggle.a.a()) {
            Log.w("ActionBarDrawerToggle",
                    "DrawerToggle may not show up because NavigationIcon" +
                            " is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
            toggle.f = true;
        }

        toggle.a.d(toggle.c, mArrowRes);

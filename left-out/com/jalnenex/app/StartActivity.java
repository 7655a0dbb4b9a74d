// Library-copy parts of com/jalnenex/app/StartActivity.java (first commit), left out of the build: no app code reaches them.
        String prefsName = e_2.a(this);
        String keyForSetDefaults = "_has_set_default_values";
        SharedPreferences defaultValues = getSharedPreferences(keyForSetDefaults, MODE_PRIVATE);
        // The same string is both the file name and the key, so defaults are applied once per
        // install.
        if (!defaultValues.getBoolean(keyForSetDefaults, false)) {
            e_2 manager = new e_2(this);
            manager.f = prefsName;
            manager.g = DEFAULT_VALUE;
            manager.c = null;
            manager.e(this);
            // The flag is written only after e(this) returns, so if that call throws, the defaults
            // are tried again on the next launch.
            defaultValues.edit().putBoolean(keyForSetDefaults, true).apply();
        }

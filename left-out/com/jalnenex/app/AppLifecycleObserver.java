// Library-copy parts of com/jalnenex/app/AppLifecycleObserver.java (first commit), left out of the build: no app code reaches them.
        LinkedHashSet triggers = new LinkedHashSet<>();
        // The trigger set is always empty here. Below API 24 the shared empty set is used instead
        // of a converted copy.
        Set triggerSet = Build.VERSION.SDK_INT >= 24 ? SetConversions.toSet(triggers) : EmptySetHolder.EMPTY;
        WorkConstraints constraints = new WorkConstraints(2, false, false, false, false, -1L, -1L, triggerSet);
        builder.spec.constraints = constraints;

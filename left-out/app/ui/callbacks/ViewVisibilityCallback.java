// Library-copy parts of app/ui/callbacks/ViewVisibilityCallback.java (first commit), left out of the build: no app code reaches them.
    /**
     * Fetches every stored entry for the key through the fetcher's store.
     */
    @Override
    public Object execute() {
        EventFetcher fetcher = ((EventFetcher) target);
        EventKey k = ((EventKey) argument);
        return fetcher.store.fetchAll(k);
    }
    /**
     * Forwards to target first, then argument; if the first listener throws, the second never
     * runs.
     */
    @Override
    public void onEvent(Event event) {
        Events.Listener listener = (Events.Listener) target;
        Events.Listener lsn = (Events.Listener) argument;
        listener.onEvent(event);
        lsn.onEvent(event);
    }

    /**
     * Kind 0 requests the stored name, kind 1 prepares, and any other kind completes.
     */
    @Override
    public void invoke(Object object) {
        PageActions.PageAction pageAction;
        PageActions actions;
        String name;
        switch (kind) {
            case 0:
                pageAction = ((PageActions.PageAction) target);
                name = ((String) argument);
                actions = ((PageActions) object);
                actions.request(pageAction, name);
                break;
            case 1:
                actions = ((PageActions) object);
                actions.prepare();
                break;
            default:
                actions = ((PageActions) object);
                actions.complete();
                break;
        }


// Library-copy parts of app/ui/callbacks/ConfigFetchCallback.java (first commit), left out of the build: no app code reaches them.
import media.ConfigValues;
import media.TrackGroup;
import request.Request;
import selection.Selector;
import worker.EventFetcher;
    /**
     * One TrackInfo per format in group order, all sharing the preferred string; nothing is
     * filtered. formatSupports needs at least trackGroup.length entries.
     */
    @Override
    public com.google.common.collect.h0_2 createTracks(int index, TrackGroup trackGroup, int[] formatSupports) {
        Selector.Params params = (Selector.Params) target;
        String preferredValue = ((String) argument);
        com.google.common.collect.g0_2<Integer> orders = Selector.ORDER;
        com.google.common.collect.s_2.b_2 emptyList = com.google.common.collect.s_2.b;

        com.google.common.collect.s_2.a_2 dataBuilder = new com.google.common.collect.s_2.a_2<>();

            for (int i = 0; i < trackGroup.length; i++) {
            dataBuilder.c(
                    new Selector.TrackInfo(
                            index,
                            trackGroup,
                            i,
                            params,
                            formatSupports[i],
                            preferredValue));
        }

            return dataBuilder.f();

    }

    /**
     * Fetches pending entries for the key through the fetcher's store.
     */
    @Override
    public Object execute() {
        EventFetcher fetcher = ((EventFetcher) target);
        EventKey k = ((EventKey) argument);
        return fetcher.store.fetchPending(k);
    }

    /**
     * Hands the task and stored values map to handler.b with 0L as first argument; the task is
     * passed on whether it succeeded or failed.
     */
    @Override
    public Object then(Task task) {
        com.google.firebase.remoteconfig.internal.b_2 handler = ((com.google.firebase.remoteconfig.internal.b_2) target);
        Map values = ((Map) argument);
        int[] j = com.google.firebase.remoteconfig.internal.b_2.j;
        return handler.b(0L, task, values);
    }

    /**
     * Kind 0 fetches config for the request; any other kind applies the stored ConfigValues.
     */
    @Override
    public void invoke(Object object) {
        Request request;
        PageActions action;
        switch (kind) {
            case 0:
                PageActions.PageAction pageAction = ((PageActions.PageAction) target);
                request = ((Request) argument);
                action = ((PageActions) object);
                action.fetchConfig(pageAction, request);
                break;
            default:
                pageAction = ((PageActions.PageAction) target);
                ConfigValues values = ((ConfigValues) argument);
                action = ((PageActions) object);
                action.applyConfig(pageAction, values);
                break;
        }



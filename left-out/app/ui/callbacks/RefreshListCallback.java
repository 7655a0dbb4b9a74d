// Library-copy parts of app/ui/callbacks/RefreshListCallback.java (first commit), left out of the build: no app code reaches them.
    @Override
    public void invoke(Object object) {
        PageActions.PageAction a = ((PageActions.PageAction) target);
        int s = index;
        PageActions actions = ((PageActions) object);
        actions.refreshList(a, s);
    }

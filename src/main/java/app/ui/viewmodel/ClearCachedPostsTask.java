package app.ui.viewmodel;

/** Background step of the MIC list, picked by kind. Kind 0 drops a MIC category's stored posts before a refresh. */
public final class ClearCachedPostsTask implements Runnable {
    public final int moduleId;
    public final int kind;
    public final Object target;

    public ClearCachedPostsTask(int moduleId, int kind, Object target) {
        this.moduleId = moduleId;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        ((MicPostViewModel) target).getAppContainer().database.downloadDao().deleteByModule(moduleId);
    }
}

package app.dispatch;

import app.viewmodel.ModulePostsViewModel;

/** Background step of a module list, picked by kind. Kind 2 drops a MAV or MUB category's stored posts before a refresh. */
public final class ModuleTaskRunnable implements Runnable {
    public final int moduleId;
    public final int kind;
    public final Object target;

    public ModuleTaskRunnable(int moduleId, int kind, Object target) {
        this.moduleId = moduleId;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (target instanceof app.viewmodel2.ModulePostsViewModel mub) {
            mub.getContainer().database.trackDao().deleteByModule(moduleId);
        } else {
            ((ModulePostsViewModel) target).container.database.mavPostDao().deleteByModule(moduleId);
        }
    }
}

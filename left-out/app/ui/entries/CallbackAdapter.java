// Library-copy parts of app/ui/entries/CallbackAdapter.java (first commit), left out of the build: no app code reaches them.
import app.ui.viewmodel.LoadPostsTask;
import app.view.coroutines.PropertyAnimator;
import app.view.coroutines.ViewUtils;
import com.google.android.material.sidesheet.SideSheetBehavior;
    @Override
    public boolean perform(View v) {
        SideSheetBehavior behavior = (SideSheetBehavior) target;
        int newState = state;
        // Dragging and settling are rejected with an IllegalArgumentException naming the state.
        // Every other state proceeds.
        if (newState == SideSheetBehavior.STATE_DRAGGING || newState == SideSheetBehavior.STATE_SETTLING) {
            throw new IllegalArgumentException(
                    "STATE_" +
                            (newState == SideSheetBehavior.STATE_DRAGGING ? "DRAGGING" : "SETTLING")
                            + " should not be set externally.");
        }
        Reference viewRef = behavior.o;
        // When the reference holds a view, the change runs through a LoadPostsTask carrying
        // newState. Without a view, s(newState) is called directly.
        if (viewRef != null && viewRef.get() != null) {
            View child = (View) behavior.o.get();
            Runnable r = new LoadPostsTask(newState, 1, behavior);
            ViewParent parent = child.getParent();
            boolean postLater;
            // defer while a layout pass is pending on an attached, laid-out view
            if (parent != null && parent.isLayoutRequested()) {
                WeakHashMap<View, PropertyAnimator> animators = ViewUtils.animatorMap;
                postLater = ViewUtils.LayoutChecks.isLaidOut(child);
            } else {
                postLater = false;
            }
            // Posting defers the task until the child's queued layout has run. Otherwise the task
            // runs immediately on the calling thread.
            if (postLater) {
                child.post(r);
            } else {
                r.run();
            }
        } else {
            behavior.s(newState);
        }
        // Returns true on both paths. The method only fails for the two rejected states.
        return true;
    }


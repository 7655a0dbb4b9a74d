// Library-copy parts of app/ui/callbacks/TaskResultCallback.java (first commit), left out of the build: no app code reaches them.
import media.Format;
import media.TrackGroup;
import routing.IntentRouter;
import selection.Selector;
    @Override
    public com.google.common.collect.h0_2 createTracks(int index, TrackGroup trackGroup, int[] formatSupports) {
        Selector.Params params = (Selector.Params) target;
        int[] maxSplits = (int[]) argument;
        com.google.common.collect.g0_2<Integer> order = Selector.ORDER;
        // Takes the split for this group, so index must be within maxSplits.
        int split = maxSplits[index];
        int viewportWidth = params.viewportWidth;
        int viewportHeight;
        // Smallest pixel count among formats that still fill about 98% of the viewport
        int maxPixelCount;
        // If either viewport dimension is Integer.MAX_VALUE, maxPixelCount stays Integer.MAX_VALUE
        // and every track passes the size check below.
        if (viewportWidth != Integer.MAX_VALUE && (viewportHeight = params.viewportHeight) != Integer.MAX_VALUE) {
            maxPixelCount = Integer.MAX_VALUE;
            for (int j = 0; j < trackGroup.length; j++) {
                Format format = trackGroup.formats[j];
                int formatWidth = format.width;
                // Formats with a non-positive width or height are left out of the limit
                // calculation.
                if (formatWidth > 0) {
                    int formatHeight = format.height;
                    if (formatHeight > 0) {
                        int width;
                        int height;
                        // When orientation swap is allowed and the format's landscape or portrait
                        // shape differs from the viewport's, the viewport width and height are
                        // exchanged.
                        if (params.allowOrientationSwap &&
                                (formatWidth > formatHeight) != (viewportWidth > viewportHeight)) {
                            width = viewportHeight;
                            height = viewportWidth;
                        } else {
                            width = viewportWidth;
                            height = viewportHeight;
                        }
                        // Cross-multiplies to compare aspect ratios, then ceiling-divides to get
                        // the largest size with the format's aspect that fits the viewport. For
                        // example, a 1920x1080 format in a 1280x720 viewport gives 1382400 for
                        // both products, so k becomes (1280, 720).
                        int currentArea = formatWidth * height;
                        int rightArea = formatHeight * width;
                        Point k;
                        if (currentArea >= rightArea) {
                            int sdk = BuildInfo.sdk;
                            int in = ((rightArea + formatWidth) - 1) / formatWidth;
                            k = new Point(width, in);
                        } else {
                            int sdk = BuildInfo.sdk;
                            int in = ((currentArea + formatHeight) - 1) / formatHeight;
                            k = new Point(in, height);
                        }
                        int tk = formatWidth * formatHeight;
                        // A format qualifies if it covers at least the truncated 98% of k in both
                        // dimensions, and the smallest qualifying pixel count wins. In the
                        // example, 1280x720 (921600) beats 1920x1080 (2073600).
                        if (formatWidth >= (int) (k.x * 0.98F) && formatHeight >= (int) (k.y * 0.98F)
                                && tk < maxPixelCount) {
                            maxPixelCount = tk;
                        }
                    }
                }
            }
        } else {
            maxPixelCount = Integer.MAX_VALUE;
        }


        com.google.common.collect.s_2.b_2 bl = com.google.common.collect.s_2.b;
        com.google.common.collect.s_2.a_2 myList = new com.google.common.collect.s_2.a_2<>();
        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
            Format format = trackGroup.formats[trackIndex];

            int formatWidth = format.width;
            int formatHeight;
            int pixelCount;
            // A width or height of -1 gives a pixel count of -1. Such a track passes only when
            // there is no limit.
            if (formatWidth != -1 && (formatHeight = format.height) != -1) {
                pixelCount = formatWidth * formatHeight;
            } else {
                pixelCount = -1;
            }
            // With maxPixelCount at 921600, a 1920x1080 track is flagged false and a 640x360 track
            // true.
            boolean isWithinConstraints = maxPixelCount == Integer.MAX_VALUE || (pixelCount != -1 && pixelCount <= maxPixelCount);
            int formatSupport = formatSupports[trackIndex];
            Selector.Data trackInfo = new Selector.Data(index, trackGroup, trackIndex, params, formatSupport, split, isWithinConstraints);
            myList.c(trackInfo);
        }
        return myList.f();
    }

    @Override
    public void invoke(Object object) {
        PageActions.PageAction action;
        PageActions actions;
        Exception e;
        // Kind 0 calls fail with the target and the exception. Kind 1 calls onSuccess, kind 2
        // calls onCancel, and every other kind calls onDone.
        switch (kind) {
            case 0:
                action = ((PageActions.PageAction) target);
                e = ((Exception) argument);
                actions = ((PageActions) object);
                actions.fail(action, e);
                break;
            case 1:
                actions = ((PageActions) object);
                actions.onSuccess();
                break;
            case 2:
                actions = ((PageActions) object);
                actions.onCancel();
                break;
            default:
                actions = ((PageActions) object);
                actions.onDone();
                break;
        }


    }

    @Override
    public void onComplete(Task task) {
        IntentRouter router = (IntentRouter) target;
        Intent intent = (Intent) argument;
        int flags = IntentRouter.FLAGS;
        router.route(intent);
    }

/*
 * Checks that AdLoadState hides the page and shows the custom view in the video container, undoes
 * that on back, and reports each switch through callback.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdLoadStateTest {
    @Test
    public void backLeavesFullscreenVideoBeforeTheScreen() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout page = new FrameLayout(context);
        FrameLayout videoLayout = new FrameLayout(context);
        List<Boolean> fullscreen = new ArrayList<>();
        AdLoadState client = new AdLoadState(page, videoLayout);
        client.callback = fullscreen::add;

        client.onShowCustomView(new View(context), () -> { });
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertEquals(1, videoLayout.getChildCount());
        // The first back leaves the video and is consumed; the second returns false, since no
        // video is shown.
        assertTrue(client.handleBackPressed());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(0, videoLayout.getChildCount());
        assertFalse(client.handleBackPressed());
        // Entering and leaving full screen are each reported once, in that order.
        assertEquals(Arrays.asList(true, false), fullscreen);
    }
}

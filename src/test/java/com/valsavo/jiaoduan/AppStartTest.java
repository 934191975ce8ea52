/*
 * Starts the app with no patch installed and brings MainActivity to resume. It then checks that
 * nothing was injected, that the window draws edge to edge into short-edge cutouts, and how the
 * channel answers unknown, null and version calls.
 */
package com.valsavo.jiaoduan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.valsavo.jiaoduan.hotfix.HotfixApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its host does: the manifest's application, then MainActivity to resume. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsWithoutPatchAndAnswersOnTheChannel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        HotfixApplication app = (HotfixApplication) RuntimeEnvironment.getApplication();
        assertFalse(app.patchInjected);
        // setup() runs the activity through resume, so the decor view must be attached by now.
        assertTrue(activity.getWindow().getDecorView().isAttachedToWindow());
        assertFalse(activity.getWindow().decorFitsSystemWindows());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertSame(DartSide.NOT_IMPLEMENTED, DartSide.call(activity, "noSuchMethod"));
        // A null method name must also come back as notImplemented rather than throw.
        assertSame(DartSide.NOT_IMPLEMENTED, DartSide.call(activity, null));
        // null here means the handler called success(null); had it not answered, DartSide would
        // return "no answer".
        assertNull(DartSide.call(activity, "getCurrentPatchVersion"));
    }
}

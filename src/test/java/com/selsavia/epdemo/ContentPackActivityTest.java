/*
 * Tests drive the activity through Robolectric: each launch builds it, joins a renderer on a GL10
 * proxy, sizes the surface 480 by 800 and draws frames by hand. Touches go to the content view's
 * first child, and their effects (a started intent, finishing) are checked only after a later
 * frame is drawn. The copied pack files are compared with their assets after two frames, and a
 * touch made after only one frame is dropped.
 */
package com.selsavia.epdemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.*;
import android.view.*;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/**
 * The app's jobs through the launched activity, its surface view and a renderer joined to it,
 * on a 480 by 800 surface
 */
@RunWith(RobolectricTestRunner.class)
public class ContentPackActivityTest
{
    private ContentPackActivity activity;
    private ContentPackRenderer renderer;

    /** Launches the activity, joins a renderer and draws the given frames */
    private void launch(boolean mounted, int frames)
    {
        // Only the mounted case sets the storage state; otherwise the shadow's default stays,
        // which the no-SD-card test relies on.
        if (mounted)
        {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        }
        activity = Robolectric.buildActivity(ContentPackActivity.class).setup().get();
        // Every call on this proxy returns null, so the renderer can make GL calls without a real
        // context.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> null);
        renderer = new ContentPackRenderer(activity);
        // Created comes before changed, the order a GL thread would call them in.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 480, 800);
        frames(frames);
    }

    private void frames(int n)
    {
        // Draws exactly n frames; zero draws none.
        while (n-- > 0)
        {
            renderer.onDrawFrame(null);
        }
    }

    /** Sends the surface view a touch, a finger at x 240 and each y */
    private void touch(int action, int... ys)
    {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys.length];
        for (int i = 0; i < ys.length; i++)
        {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 240;
            coords[i].y = ys[i];
        }
        // The ids array holds two entries, so at most two ys fit; the finger count is ys.length.
        view().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ys.length, new int[] {0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    private View view()
    {
        // The first child of the content frame is the view the activity set.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launchOpensFullScreenGlView()
    {
        launch(true, 0);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(view() instanceof ContentPackSurfaceView);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noSdCardAlertExits()
    {
        launch(false, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.nosdcard), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the button's click work finish before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoFramesCopyStoredAndDeflatedEntries() throws Exception
    {
        launch(true, 2);
        for (String name : new String[] {"short.txt", "long.txt"})
        {
            // Each asset must match the copy under external storage byte for byte.
            assertArrayEquals(Files.readAllBytes(new File("src/main/assets/pack", name).toPath()),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "pack/" + name).toPath()));
        }
    }

    @Test
    public void topTouchOpensWebPageOnce()
    {
        launch(true, 2);
        touch(MotionEvent.ACTION_DOWN, 100);
        // The touch acts only when a frame is drawn, so no intent exists before this.
        frames(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.studio.example/caustic.htm", intent.getDataString());
        // A further frame must not open the page again.
        frames(1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bottomTouchExits()
    {
        launch(true, 2);
        touch(MotionEvent.ACTION_DOWN, 700);
        frames(1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchBeforeCopyEndsIsIgnored()
    {
        launch(true, 1);
        touch(MotionEvent.ACTION_DOWN, 700);
        // Even after two more frames the early touch still has no effect.
        frames(2);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void secondFingerCountsAtItsOwnPlace()
    {
        launch(true, 2);
        // Pointer index 1 is the acting finger, so y 100 counts; the first finger at 700 would
        // exit instead.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 700, 100);
        frames(1);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}

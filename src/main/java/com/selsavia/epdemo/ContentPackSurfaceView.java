package com.selsavia.epdemo;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * OpenGL ES based SurfaceView class
 */
final class ContentPackSurfaceView extends GLSurfaceView 
{
    private ContentPackRenderer renderer;

    /**
     * Public constructor
     * @param activity Parent activity of this view
     */
    public ContentPackSurfaceView(ContentPackActivity activity)
    {
        super(activity);
        this.renderer = new ContentPackRenderer(activity);
        this.setRenderer(this.renderer);
    }

    /**
     * Dispatch touch events
     * @param event Motion event
     * @return Always true
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) 
    {
        // handle it now
        ContentPackRenderer.handleTouch(event);

        // sleep here
        try
        {
          // Blocks the dispatching thread for about one 60 Hz frame per event, and an interrupt
          // only cuts that wait short.
          Thread.sleep(16);
        }
        catch(InterruptedException e)
        {
        }

        // Every event is consumed, so no other touch handling runs.
        return true;
    }
}

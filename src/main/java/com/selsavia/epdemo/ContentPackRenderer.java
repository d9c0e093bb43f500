package com.selsavia.epdemo;

import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer class
 */
class ContentPackRenderer implements GLSurfaceView.Renderer 
{
    // private functions implemented in native code
    private static native void nativeInitGraphics();
    private static native void nativeResize(int w, int h);
    private static native int nativeRender();
    private static native void nativeTouchBegin(int pid, int x, int y);

    /** Instance of OpenGL ES */
    private GL10 gl;

    /** Parent activity */
    private ContentPackActivity activity;
    
    /**
     * Public constructor
     * @param activity Current activity
     */
    public ContentPackRenderer(ContentPackActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Handle touch
     * @param event Motion event to handle
     */
    public static void handleTouch(MotionEvent event)
    {
      try
      {
        // The mask strips the pointer index bits, so a second finger's down matches
        // ACTION_POINTER_DOWN whichever pointer it is.
        switch(event.getAction()&MotionEvent.ACTION_MASK) 
        {
          case MotionEvent.ACTION_POINTER_DOWN:
              {
                // The index sits in the high bits, e.g. action 0x0105 masks to 5 (pointer down)
                // and shifts to index 1.
                final int pointerIndex = event.getAction()>>MotionEvent.ACTION_POINTER_ID_SHIFT;
                nativeTouchBegin(event.getPointerId(pointerIndex),(int) event.getX(pointerIndex),(int) event.getY(pointerIndex));
              }
              break;
              
          case MotionEvent.ACTION_DOWN:
              // Only down events reach native code. Moves and ups are dropped, and coordinates are
              // truncated to whole pixels.
              nativeTouchBegin(event.getPointerId(0),(int) event.getX(0),(int) event.getY(0));
        }
      }
      catch(Exception e)
      {
        // touch errors are ignored
      }
    }

    @Override
    public void onDrawFrame(GL10 gl) 
    {
        // Runs on the GL thread once per frame. 1 finishes, 2 opens the page, and any other value
        // keeps rendering.
        int end = nativeRender();

        if (end == 1)
        {
            activity.finish();
        }
        else if (end == 2)
        {
            // render result 2 opens the web page
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/caustic.htm")));
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) 
    { 
        nativeResize(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    {
        // the surface may be created more than once,
        // so graphics resources are initialized only when
        // the GL instance changes
        if (gl != this.gl)
        {
            this.gl = gl;
            nativeInitGraphics();
        }
    }
}

package com.selsavia.epdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

/**
 * Activity that hands paths to the native content pack copier and shows its GL view
 */
public class ContentPackActivity extends Activity
{
    /**
     * Both setters pass paths to the native copier and must run before the GL view exists;
     * onCreate calls them first.
     */
    private static native void nativeSetAPKPath(String apkPath);
    private static native void nativeSetRootPath(String rootPath);

    /** Surface view to handle OpenGL ES */
    private GLSurfaceView surfaceView;

    /**
     * Called when the activity is created
     * @param savedInstanceState Previous instance saved state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window flags are applied before the content view is attached, so the GL surface opens
        // full screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // retrieve the path where apk is located
        PackageManager packageManager = this.getPackageManager();
        ApplicationInfo info = null;
        try
        {
            info = packageManager.getApplicationInfo
                ("com.selsavia.epdemo", 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            // Creation stops here: without the APK path the native copier cannot reach the assets.
            // This also keeps info non-null below.
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        nativeSetAPKPath(info.sourceDir);

        // retrieve the path where to write content pack
        nativeSetRootPath(Environment.getExternalStorageDirectory().getPath() + "/");

        // check SD card is available
        if (!(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())))
        {
            // The alert does not block. The GL view is still created, and the activity only closes
            // when the button is pressed.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle(R.string.nosdcard);
            dialog.setPositiveButton(R.string.exit, new ExitDialogListener(this));
            dialog.show();
        }

        // put a surface view for GLES on screen
        super.onCreate(savedInstanceState);
        this.surfaceView = new ContentPackSurfaceView(this);
        setContentView(this.surfaceView);
    }

    // this will force library to be loaded
    static
    {
        // Runs when the class is first loaded, before any native method here or in the renderer
        // can be called.
        System.loadLibrary("contentpackcopier");
    }
}

package com.selsavia.epdemo;

import android.content.DialogInterface;

/**
 * Dialog handler to finish activity
 */
final class ExitDialogListener implements DialogInterface.OnClickListener
{
    private ContentPackActivity activity;

    /**
     * Public constructor
     * @param activity Activity to finish
     */
    ExitDialogListener(ContentPackActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        // Any button closes the activity, since whichButton is not checked.
        this.activity.finish();
    }
}

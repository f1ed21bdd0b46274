package com.mellevex.smrt.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

/**
 * Runs a progress spinner on its own looper thread. It is a daemon, so it never keeps the process
 * alive.
 */
public class WaitDialog extends Thread implements DialogInterface.OnCancelListener
{
    private Context context;
    private ProgressDialog progressDialog;
    private String message;

    public WaitDialog( Context context, int messageResId )
    {
        this.context = context;
        this.message = context.getResources().getString( messageResId );
        setDaemon( true );
    }

    @Override
    public void run()
    {
        try {
            // A looper must be prepared on this thread before it can create and show a dialog.
            Looper.prepare();
            this.progressDialog = new ProgressDialog( this.context );
            this.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
            this.progressDialog.setMessage( this.message );
            this.progressDialog.setCancelable( true );
            this.progressDialog.setOnCancelListener( this );
            this.progressDialog.show();
            // Blocks while running the message loop until the thread ends.
            Looper.loop();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Calling this before run creates the dialog throws a NullPointerException, which is caught
     * and logged.
     */
    public void dismissAndStop()
    {
        try {
            this.progressDialog.dismiss();
            interrupt();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * When the user cancels, only the thread is interrupted; dismissal is left to the dialog.
     */
    @Override
    public void onCancel( DialogInterface dialog )
    {
        interrupt();
    }
}

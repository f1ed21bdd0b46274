package com.mellevex.smrt.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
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
    private Looper looper;
    private boolean dismissed;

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
            synchronized( this ) {
                // Dismissed before it was shown: nothing to show.
                if( this.dismissed ) {
                    return;
                }
                // A looper must be prepared on this thread before it can create and show a dialog.
                Looper.prepare();
                this.looper = Looper.myLooper();
                this.progressDialog = new ProgressDialog( this.context );
                this.progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
                this.progressDialog.setMessage( this.message );
                this.progressDialog.setCancelable( true );
                this.progressDialog.setOnCancelListener( this );
                this.progressDialog.show();
            }
            // Blocks while running the message loop until dismissAndStop or a cancel ends it.
            Looper.loop();
        } catch( Exception e ) {
            e.printStackTrace();
            if( this.looper != null ) {
                this.looper.quit();
            }
        }
    }

    /**
     * Closes the dialog on its own thread and ends that thread's loop; called before run has shown
     * the dialog, it keeps it from showing.
     */
    public synchronized void dismissAndStop()
    {
        this.dismissed = true;
        if( this.looper != null ) {
            new Handler( this.looper ).post( new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    looper.quit();
                }
            } );
        }
    }

    /**
     * When the user cancels, the dialog is already closed; only the loop is ended.
     */
    @Override
    public void onCancel( DialogInterface dialog )
    {
        this.looper.quit();
    }
}

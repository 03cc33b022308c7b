package com.briravex.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;

import com.briravex.cpustatsreader.R;
import com.briravex.utilities.LogUtilities;

/**
 * @class ProgressDialogViewer
 * 
 * An app dialog that allows to show progress messages of app's lengthy tasks
 * 
 */
public class ProgressDialogViewer {
    /**
     * A single progress dialog is shared across the app. Every method synchronizes on the class,
     * so calls from different threads are serialized.
     */
    private static ProgressDialog iDialog = null;
    /**
     * Remembers which activity showed the dialog so that hide from another activity leaves it
     * alone.
     */
    private static Activity iOwner = null;
    
    /**
     * Show progress window
     * 
     * @param owner Source activity which wants to show the dialog
     * @param message Message to be displayed in the progress dialog
     * @param cancelable true to user could cancel progress window closing it, false otherwise
     * @return void
     */
    public static synchronized void show(Activity owner, String message, boolean cancelable) {
        try {
            // Nothing is shown for a null or finishing activity, because a dialog cannot be
            // attached to a window that is going away.
            if ((owner != null) && (!owner.isFinishing())) {
                try {
                    // If a dialog is still showing, only its message changes. The cancelable flag of
                    // a later call has no effect. One the user cancelled, or one whose activity was
                    // destroyed, is replaced.
                    if ((iDialog == null) || (!iDialog.isShowing()) || ((iOwner != null) && iOwner.isDestroyed())) {
                        // On newer platforms the dialog uses the app dialog theme.
                        iDialog = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? new ProgressDialog(owner) : new ProgressDialog(owner, R.style.AppThemeDialog));
                        iDialog.setIndeterminate(true);
                        iDialog.setMessage(message);
                        iDialog.setCancelable(cancelable);
                        // The owner is recorded in finally, so it is set even when creating or
                        // showing the dialog threw.
                        iDialog.show();
                    } else iDialog.setMessage(message);
                } catch (Exception e) { LogUtilities.show(ProgressDialogViewer.class, e);
                } finally { iOwner = owner; }
            }
        } catch (Exception e) { LogUtilities.show(ProgressDialogViewer.class, e); }
    }
    
    /**
     * Show progress window
     * The dialog will not be cancelable
     * 
     * @param owner Source activity which wants to show the dialog
     * @param message Message to be displayed in the progress dialog
     * @return void
     */
    public static synchronized void show(Activity owner, String message) {
        show(owner, message, false); 
    }
    
    /**
     * Show progress window
     * 
     * @param owner Source activity which wants to show the dialog
     * @param message_id Message id from application resources to be displayed in the progress dialog
     * @param cancelable true to user could cancel progress window closing it, false otherwise
     * @return void
     */
    public static synchronized void show(Activity owner, int message_id, boolean cancelable) {
        // owner is dereferenced before the null check in the String overload, so it must be
        // non-null here.
        show(owner, owner.getString(message_id), cancelable); 
    }
    
    /**
     * Show progress window
     * The dialog will not be cancelable
     * 
     * @param owner Source activity which wants to show the dialog
     * @param message_id Message id from application resources to be displayed in the progress dialog
     * @return void
     */
    public static synchronized void show(Activity owner, int message_id) {
        show(owner, message_id, false); 
    }

    /**
     * Show progress window
     * The dialog will use as message the default loading one
     * 
     * @param owner Source activity which wants to show the dialog
     * @param cancelable true to user could cancel progress window closing it, false otherwise
     * @return void
     */
    public static synchronized void show(Activity owner, boolean cancelable) {
        show(owner, R.string.loading, cancelable);
    }
    
    /**
     * Show progress window
     * The dialog will use as message the default loading one and will not be cancelable
     * 
     * @param owner Source activity which wants to show the dialog
     * @return void
     */
    public static synchronized void show(Activity owner) {
        show(owner, false);
    }
    
    /**
     * Hide progress window
     * 
     * @param owner Source activity which wants to hide the dialog
     * @return void
     */
    public static synchronized void hide(Activity owner) {
        try {
            // Dismisses only for the activity that showed the dialog, or when no owner was
            // recorded. A dialog that is no longer showing is not touched.
            if ((iDialog != null) && (iDialog.isShowing()) && ((iOwner == owner) || (iOwner == null))) {
                try { iDialog.dismiss();
                } catch (Exception e) { LogUtilities.show(ProgressDialogViewer.class, e);
                } finally {
                    // Cleared in finally so that even a failed dismiss lets the next show create a
                    // new dialog.
                    iDialog = null;
                    iOwner = null;
                }
            }
        } catch (Exception e) { LogUtilities.show(ProgressDialogViewer.class, e); }
    }
}

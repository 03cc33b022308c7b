package com.briravex.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briravex.cpustatsreader.R;

/**
 * @class ShowMessageDialog
 * 
 * An app dialog that allows to show information to final user.
 * Additionally, it allows to add a checkbox which it can be used to don't show again the mentioned information.
 * 
 */
public class ShowMessageDialog extends AlertDialog {
    /**
     * Assigned in init. Every checkbox method below depends on a constructor having called it.
     */
    private CheckBox iCheckBox;

    /**
     * Free value that callers can use to tag the dialog
     */
    public int tag = 0;
    
    /**
     * Class constructor
     * 
     * @param context Context
     * @return void
     */
    private ShowMessageDialog(Context context) {
        // Older platforms get the light Holo dialog theme, newer ones the app dialog theme.
        super(context, (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Holo_Light_Dialog : R.style.AppThemeDialog));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Pre-Lollipop Holo themes get a transparent window background.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
    
    /**
     * Class constructor
     * 
     * @param context Context
     * @param message Text to be displayed in the dialog
     * @param not_show_again_checked true to show the checkbox dialog already checked, false otherwise
     * @return void
     */
    public ShowMessageDialog(Context context, String message, boolean not_show_again_checked) {
        this(context);
        // Shows the "don't show again" checkbox in the given state, using the normal layout.
        init(message, true, not_show_again_checked, false);
    }
    
    /**
     * Class constructor
     * 
     * @param context Context
     * @param message Text to be displayed in the dialog
     * @return void
     */
    public ShowMessageDialog(Context context, String message) {
        this(context);
        // No checkbox is shown, and isCheckChecked always returns false.
        init(message, false, false, false);
    }
    
    /**
     * Class constructor
     * 
     * @param context Context
     * @param message Text to be displayed in the dialog
     * @param show_not_show_again_checkbox true to show the checkbox dialog, false otherwise
     * @param not_show_again_checked true to show the checkbox dialog already checked, false otherwise
     * @param big_layout true to use big layout, false otherwise
     * @return void
     */
    public ShowMessageDialog(Context context, String message, boolean show_not_show_again_checkbox, boolean not_show_again_checked, boolean big_layout) {
        this(context);
        init(message, show_not_show_again_checkbox, not_show_again_checked, big_layout);
    }
    
    /**
     * Initialize the dialog content
     * 
     * @param message Text to be displayed in the dialog
     * @param show_not_show_again_checkbox true to show the checkbox dialog, false otherwise
     * @param not_show_again_checked true to show the checkbox dialog already checked, false otherwise
     * @param big_layout true to use big layout, false otherwise
     * @return void
     */
    @SuppressLint("InflateParams")
    public void init(String message, boolean show_not_show_again_checkbox, boolean not_show_again_checked, boolean big_layout) {
        // init is public, and calling it again replaces the content view and the checkbox
        // reference.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The large and normal layouts must both contain the description and checkbox ids.
        int id = (big_layout ? R.layout.show_message_dialog_large : R.layout.show_message_dialog);
        @SuppressLint("InflateParams") View view = inflater.inflate(id, null, false);
        ((TextView) view.findViewById(R.id.description)).setText(message);
        iCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
        // A hidden checkbox still receives the checked state, but isCheckChecked reports false
        // while it is hidden.
        iCheckBox.setVisibility(show_not_show_again_checkbox ? View.VISIBLE : View.GONE);
        iCheckBox.setChecked(not_show_again_checked);
        setView(view);
    }
    
    /**
     * Check if dialog checkbox is checked
     * 
     * @return true if checkbox is visible and checked, false otherwise
     */
    public boolean isCheckChecked() { return(iCheckBox.getVisibility() == View.VISIBLE ? iCheckBox.isChecked() : false); }
    
    /**
     * Check if dialog checkbox is checked
     * 
     * @return true if checkbox is checked, false otherwise
     * @see #isCheckChecked
     */
    public boolean isNotShowAnymoreChecked() { return(isCheckChecked()); }
    
    /**
     * Set dialog checkbox description text
     * 
     * @param text Text to be set as checkbox description text
     * @return void
     */
    public void setCheckText(String text) { iCheckBox.setText(text); }
    
    /**
     * Set dialog checkbox description text
     * 
     * @param text Application string resource ID to be set as checkbox description text
     * @return void
     */
    public void setCheckText(int text) { iCheckBox.setText(text); }
    
    /**
     * Static method to be used to create dialog and show it with descriptive title and text, and button for closing it
     * 
     * @param owner Activity that shows the dialog
     * @param title Dialog title text
     * @param content Dialog content text
     * @return void
     */
    public static void show(Activity owner, String title, String content) {
        ShowMessageDialog messagedialog = new ShowMessageDialog(owner, content);
        messagedialog.setTitle(title);
        // A null listener means the button only closes the dialog.
        messagedialog.setButton(DialogInterface.BUTTON_POSITIVE, owner.getString(R.string.accept_button), (DialogInterface.OnClickListener) null);
        messagedialog.show();
    }
    
    /**
     * Static method to be used to create dialog and show it with descriptive title and text, and button for closing it
     * 
     * @param owner Activity that shows the dialog
     * @param title_id Application string resource ID to be set as dialog title text
     * @param content_id Application string resource ID to be set as dialog content text
     * @return void
     */
    public static void show(Activity owner, int title_id, int content_id) {
        // Both resource ids are resolved through owner, so owner must be non-null.
        show(owner, owner.getString(title_id), owner.getString(content_id));
    }
}

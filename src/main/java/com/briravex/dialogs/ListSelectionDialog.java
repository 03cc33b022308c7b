package com.briravex.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briravex.cpustatsreader.R;
import com.briravex.utilities.LogUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @class ListSelectionDialog
 * 
 * An app dialog that allows to select some items or exactly one item on a checkable entries custom list
 * 
 */
public class ListSelectionDialog extends AlertDialog {
    /**
     * Set once by init and never changed afterwards. It must match the mode of iAdapter.
     */
    private boolean iMultiSelect;
    /**
     * Honoured only in multi-select mode (see setAcceptEmptySelection). When false, the positive
     * button needs at least one enabled checked item.
     */
    private boolean iAcceptEmptySelection = false;
    private ListViewAdapter iAdapter;
    
    /**
     * Class constructor (single selection)
     * 
     * @param context Context
     * @param title Title text for dialog
     * @param entries Entries names list
     * @param values Values ids list
     * @param checked_value Selected value id
     * @param disabled_values Disabled values ids list
     * @return void
     */
    public ListSelectionDialog(Context context, String title, List<String> entries, List<String> values, String checked_value, List<String> disabled_values) {
        super(context);
        // Wraps the single value so both modes share init. A null checked_value becomes a null
        // element, which matches only a null entry in values.
        List<String> checked_values = new ArrayList<String>();
        checked_values.add(checked_value);
        // A null disabled list is replaced by an empty one because init calls contains on it for
        // every value.
        init(title, entries, values, false, checked_values, disabled_values != null ? disabled_values : new ArrayList<String>());
        LogUtilities.show(this, "Class created");
    }
    
    /**
     * Class constructor
     * 
     * @param context Context
     * @param title Title text for dialog
     * @param entries Entries names list
     * @param values Values ids list
     * @param checked_values Selected values ids list
     * @param disabled_values Disabled values ids list
     * @return void
     */
    public ListSelectionDialog(Context context, String title, List<String> entries, List<String>values, List<String> checked_values, List<String> disabled_values) {
        super(context);
        init(title, entries, values, true, checked_values, disabled_values != null ? disabled_values : new ArrayList<String>());
        LogUtilities.show(this, "Class created");
    }

    /**
     * Class constructor
     * 
     * @param context Context
     * @param title Title text for dialog
     * @param entries Entries names list
     * @param values Values ids list
     * @param checked_values Selected values ids list
     * @param disabled_values Disabled values ids list
     * @return void
     */
    public ListSelectionDialog(Context context, String title, List<String> entries, List<String> values, List<String> checked_values, String[] disabled_values) {
        // The array becomes a fixed-size list view, which is enough because the list is only read.
        this(context, title, entries, values, checked_values, disabled_values == null ? null : Arrays.asList(disabled_values));
    }

    /**
     * Class constructor
     * 
     * @param context Context
     * @param title Title text for dialog
     * @param entries Entries names list
     * @param values Values ids list
     * @param checked_values Selected values ids list
     * @param disabled_values Disabled values ids list
     * @return void
     */
    public ListSelectionDialog(Context context, String title, List<String> entries, List<String> values, String[] checked_values, String[] disabled_values) {
        this(context, title, entries, values, checked_values == null ? null : Arrays.asList(checked_values), disabled_values);
    }

    /**
     * Class constructor
     * 
     * @param context Context
     * @param title Title text for dialog
     * @param entries Entries names list
     * @param values Values ids list
     * @param checked_values Selected values ids list
     * @param disabled_values Disabled values ids list
     * @return void
     */
    public ListSelectionDialog(Context context, String title, String[] entries, String[] values, String[] checked_values, String[] disabled_values) {
        // entries and values must be non-null here, since Arrays.asList is called on them without
        // a null check.
        this(context, title, Arrays.asList(entries), Arrays.asList(values), checked_values == null ? null : Arrays.asList(checked_values), disabled_values);
    }

    /**
     * Class constructor
     * 
     * @param context Context
     * @param title Title text for dialog
     * @param entries Entries names list
     * @param values Values ids list
     * @param checked_values Selected values ids list
     * @return void
     */
    public ListSelectionDialog(Context context, String title, List<String> entries, List<String> values, List<String> checked_values) {
        // The cast selects the List overload. A bare null would be ambiguous with the String[]
        // overload.
        this(context, title, entries, values, checked_values, (List<String>) null);
    }
    
    /**
     * Class constructor
     * 
     * @param context Context
     * @param title Title text for dialog
     * @param entries Entries names list
     * @param values Values ids list
     * @param checked_value Selected value id
     * @param disabled_values Disabled values ids list
     * @return void
     */
    public ListSelectionDialog(Context context, String title, List<String> entries, List<String> values, String checked_value, String[] disabled_values) {
        this(context, title, entries, values, checked_value, disabled_values == null ? null : Arrays.asList(disabled_values));
    }

    /**
     * Class constructor
     * 
     * @param context Context
     * @param title Title text for dialog
     * @param entries Entries names list
     * @param values Values ids list
     * @param checked_value Selected value id
     * @param disabled_values Disabled values ids list
     * @return void
     */
    public ListSelectionDialog(Context context, String title, String[] entries, String[] values, String checked_value, String[] disabled_values) {
        this(context, title, Arrays.asList(entries), Arrays.asList(values), checked_value, disabled_values);
    }
    
    /**
     * Class constructor
     * 
     * @param context Context
     * @param title Title text for dialog
     * @param entries Entries names list
     * @param values Values ids list
     * @param checked_value Selected value id
     * @return void
     */
    public ListSelectionDialog(Context context, String title, List<String> entries, List<String> values, String checked_value) {
        // The cast selects the List overload of the single-selection constructor. A bare null
        // would be ambiguous.
        this(context, title, entries, values, checked_value, (List<String>) null);
    }
    
    /**
     * Class constructor
     * 
     * @param context Context
     * @param title Title text for dialog
     * @param entries Entries names list
     * @param values Values ids list
     * @param multiple_selection true can select multiple values, false only single value
     * @param checked_values Selected values ids list
     * @param disabled_values Disabled values ids list
     * @return void
     */
    @SuppressLint("InflateParams")
    private void init(String title, List<String> entries, List<String> values, boolean multiple_selection, List<String> checked_values, List<String> disabled_values) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent because setView attaches it to the dialog.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.list_selection_dialog, null);
        setTitle(title);
        Context context = getContext();
        iMultiSelect = multiple_selection;
        iAdapter = new ListViewAdapter(context, multiple_selection);
        // Items follow the order of values, and entries is read at the same index. entries must be
        // at least as long as values, and extra entries are ignored. A disabled value can still
        // start out checked.
        for (int i=0; i<values.size(); i++)
            iAdapter.add(new ListViewItem(entries.get(i), values.get(i), (checked_values != null) && checked_values.contains(values.get(i)), !disabled_values.contains(values.get(i))));
        ((ListView) view.findViewById(R.id.list)).setAdapter(iAdapter);
        setView(view);
    }
    
    /**
     * Update dialog when values selection changes
     * 
     * @return void
     */
    private void onSelectionChange() {
        // This expects a positive button to have been added before the user changes the selection.
        // The button state is only recomputed here, on a change, and not when the dialog is first
        // shown.
        Button button = getButton(BUTTON_POSITIVE);
        if ((iMultiSelect) && (iAcceptEmptySelection)) button.setEnabled(true);
        else button.setEnabled(iAdapter.checkExists());
    }
    
    /**
     * Retrieve ids list of checked items
     * 
     * @return List Selected items ids list
     */
    public List<String> getSelection() { return iAdapter.getSelection(); }

    /**
     * Returns the first checked value in list order. With nothing checked it falls back to the
     * first item's value, so the list must not be empty.
     */
    public String getSelected() {
        List<String> list = getSelection();
        if (list.isEmpty()) return iAdapter.getItem(0).getValue();
        else return list.get(0);
    }

    /**
     * Set if empty selection is accepted (only makes sense with list with multiselect enabled)
     * 
     * @param accept_empty_selection true to accept empty selection, false otherwise
     * @return void
     */
    public void setAcceptEmptySelection(boolean accept_empty_selection) {
        // Ignored for single-selection dialogs. Since init runs in every constructor, iMultiSelect
        // is already known here.
        if (iMultiSelect) iAcceptEmptySelection = accept_empty_selection;
    }
    
    /**
     * The adapter listens both to row clicks and to the check controls inside rows. Each view's
     * tag holds its adapter position, which is used to find the item.
     */
    private class ListViewAdapter extends ArrayAdapter<ListViewItem> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        /**
         * Shadows the dialog's field with the same value, fixed at construction.
         */
        private final boolean iMultiSelect;
        
        ListViewAdapter(Context context, boolean multiselect) {
            super(context, 0, new ArrayList<ListViewItem>());
            iMultiSelect = multiselect;
        }

        @SuppressLint("InflateParams")
        private View getMultiSelectView(int position, View view, ViewGroup parent) {
            ListViewItem item = getItem(position); 
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_selection_dialog_item, null);
            }
            ((TextView) view.findViewById(R.id.description)).setText(item.getDescription());
            ((TextView) view.findViewById(R.id.description)).setEnabled(item.isEnabled());
            // One row layout holds both controls, and the one not used by this mode is hidden.
            view.findViewById(R.id.radio).setVisibility(View.GONE);
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.check);
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setEnabled(item.isEnabled());
            // The listener is detached before setChecked so that rebinding a recycled row does not
            // fire onCheckedChanged. Otherwise the previous item's state could be written into
            // this item.
            checkbox.setOnCheckedChangeListener(null);
            checkbox.setChecked(item.isChecked());
            checkbox.setOnCheckedChangeListener(this);
            // The tag must be refreshed on every bind because recycled views move between
            // positions.
            checkbox.setTag(position);
            view.setTag(position);
            view.setOnClickListener(this);
            return(view);
        }
        
        @SuppressLint("InflateParams")
        private View getSingleSelectView(int position, View view, ViewGroup parent) {
            ListViewItem item = getItem(position); 
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_selection_dialog_item, null);
            }
            ((TextView) view.findViewById(R.id.description)).setText(item.getDescription());
            ((TextView) view.findViewById(R.id.description)).setEnabled(item.isEnabled());
            // One row layout holds both controls, and the checkbox is hidden in single-selection
            // mode.
            view.findViewById(R.id.check).setVisibility(View.GONE);
            RadioButton radiobutton = (RadioButton) view.findViewById(R.id.radio);
            radiobutton.setVisibility(View.VISIBLE);
            radiobutton.setEnabled(item.isEnabled());
            // The listener is detached so that restoring the radio state while rebinding does not
            // act as a user click.
            radiobutton.setOnCheckedChangeListener(null);
            radiobutton.setChecked(item.isChecked());
            radiobutton.setOnCheckedChangeListener(this);
            radiobutton.setTag(position);
            view.setTag(position);
            view.setOnClickListener(this);
            return(view);
        }
        
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            return(iMultiSelect ? getMultiSelectView(position, view, parent) : getSingleSelectView(position, view, parent));
        }
        
        @Override
        public void onCheckedChanged(CompoundButton button_view, boolean is_checked) {
            // In single mode, checking a radio is routed through onClick so that the previously
            // checked item gets cleared. Any other change stores the new state on the item and
            // updates the positive button.
            if ((!iMultiSelect) && (is_checked)) onClick(button_view);
            else {
                getItem((Integer) button_view.getTag()).setChecked(is_checked);
                onSelectionChange();
            }
        }
        
        @Override
        public void onClick(View view) {
            ListViewItem item = getItem((Integer) view.getTag());
            // A disabled item keeps its state, as its check control does.
            if (!item.isEnabled()) return;
            // In single mode, clicking the already checked item does nothing, so the user cannot
            // clear the selection.
            if ((!iMultiSelect) && (!item.isChecked())) {
                // Single mode keeps at most one item checked, so the search stops at the first
                // checked one it finds.
                for (int i=0; i<getCount(); i++) {
                    ListViewItem my_item = getItem(i);
                    if (my_item.isChecked()) {
                        my_item.swapChecked();
                        break;
                    }
                }
                item.swapChecked();
                onSelectionChange();
                // Redraws all rows so the radio that was cleared updates on screen.
                notifyDataSetChanged();
            } else if (iMultiSelect) {
                // In multi mode, every click toggles the item.
                item.swapChecked();
                onSelectionChange();
                notifyDataSetChanged();
            }
        }

        /**
         * Retrieve ids list of checked items
         * 
         * @return List Checked items ids list
         */
        public List<String> getSelection() {
            // Values are returned in list order. The list is empty when nothing is checked.
            List<String> list = new ArrayList<String>();
            for (int i=0; i<getCount(); i++) {
                ListViewItem item = getItem(i);
                if (item.isChecked()) list.add(item.getValue());
            }
            return(list);
        }

        /**
         * Retrieve if at least one enabled item of the list is checked
         * 
         * @return true if at least one enabled item of the list is checked, false otherwise
         */
        public boolean checkExists() {
            // A checked but disabled item does not count. The loop stops at the first match.
            boolean exists = false;
            for (int i=0; ((i<getCount()) && (!exists)); i++) exists = getItem(i).isEnabled() && (getItem(i).isChecked());
            return(exists);
        }
    }
    
    /**
     * Description, value and enabled flag are fixed at construction. Only the checked state
     * changes.
     */
    private class ListViewItem {
        private final String iDescription;
        private final String iValue;
        private boolean iChecked;
        private final boolean iEnabled;
        
        ListViewItem(String description, String value, boolean checked, boolean enabled) {
            iDescription = description;
            iValue = value;
            iChecked = checked;
            iEnabled = enabled;
        }
        
        public String getDescription() { return(iDescription); }
        public String getValue() { return(iValue); }
        public boolean isChecked() { return(iChecked); }
        
        public void setChecked(boolean checked) { iChecked = checked; }
        public void swapChecked() { iChecked = !iChecked; }
        public boolean isEnabled() { return(iEnabled); }
    }
}

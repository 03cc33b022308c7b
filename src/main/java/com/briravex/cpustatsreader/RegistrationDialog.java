/*
 * Dialog that lets the user pick an account from a spinner, filled from Main's registration
 * accounts, and type a key. The positive button is enabled only while the key text is non-empty,
 * and it is rechecked on each text change or spinner selection. On show, the positive button gets
 * this dialog as its click listener, so the listener stored by setButton runs without
 * AlertDialog's automatic dismissal. With no stored listener, the dialog simply dismisses. The
 * soft keyboard is forced open on show and hidden on dismiss.
 */
package com.briravex.cpustatsreader;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.briravex.utilities.EnhancedSpinnerAdapter;
import com.briravex.utilities.LogUtilities;

public class RegistrationDialog extends AlertDialog implements TextWatcher, AdapterView.OnItemSelectedListener, android.view.View.OnClickListener {
	private String[] iAccounts;
	private Spinner iSpinner;
	private EditText iEditText;
	private OnClickListener iButtonPositiveListener = null;

	public RegistrationDialog(Context context) {
		// Before Lollipop the Holo light dialog theme is used, and its window background is made
		// transparent.
		super(context, Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Holo_Light_Dialog : R.style.AppThemeDialog);
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		init();
		LogUtilities.show(this, "Class created");
	}
	
	@SuppressLint("InflateParams")
	public void init() {
		View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.registration_dialog, null, false);
		iAccounts = Main.getInstance().getRegistrationAvailableAccounts();
		iSpinner = (Spinner) view.findViewById(R.id.spinner);
		iSpinner.setAdapter(new EnhancedSpinnerAdapter(getContext(), iAccounts));
		iSpinner.setOnItemSelectedListener(this);
		iEditText = (EditText) view.findViewById(R.id.text);
		iEditText.addTextChangedListener(this);
		setView(view);
	}
	
	/**
	 * Returns null when there are no accounts; otherwise indexes by the spinner position, so
	 * position 1 of two accounts gives the second.
	 */
	public String getAccount() { return iAccounts.length > 0 ? iAccounts[iSpinner.getSelectedItemPosition()] : null; }
	
	public String getKey() { return iEditText.getText().toString(); }
	
	public void show() {
		super.show();
		// Buttons exist only after super.show(); replacing the listener here keeps the dialog open
		// until the stored listener dismisses it.
		getButton(BUTTON_POSITIVE).setOnClickListener(this);
		// Sets the initial state, so an empty key starts with the positive button disabled.
		onIntroducedDataChanged();
		iEditText.requestFocus();
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	public void dismiss() {
		// The finally block still dismisses if hiding the keyboard throws, for example when
		// getCurrentFocus() returns null.
		try { ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); }
		finally { super.dismiss(); }
	}
	
	public void setButton(int which, String text, OnClickListener listener) {
		// Kept because show() replaces the listener AlertDialog installs for the positive button.
		if (which == BUTTON_POSITIVE) iButtonPositiveListener = listener;
		super.setButton(which, text, listener);
	}
	
	@Override
	public void onClick(View v) {
		if (iButtonPositiveListener != null) iButtonPositiveListener.onClick(this, BUTTON_POSITIVE);
		else dismiss();
	}
	
	private void onIntroducedDataChanged() {
		// Only the key length decides; the account choice never disables the button.
		boolean enabled = iEditText.getText().toString().length() != 0;
		getButton(BUTTON_POSITIVE).setEnabled(enabled);
	}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { onIntroducedDataChanged(); }
	
    @Override
    public void afterTextChanged(Editable s) {}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { onIntroducedDataChanged(); }

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}

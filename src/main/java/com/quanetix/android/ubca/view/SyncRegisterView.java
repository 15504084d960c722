package com.quanetix.android.ubca.view;

import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.ProfessionListModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is a view object where the user can register with the site by providing a name, an e-mail
 * address and a profession.  This is a relative layout with a scroll view holding the fields,
 * and an inverse progress bar that can be shown or hidden over the whole view.
 */
public final class SyncRegisterView extends RelativeLayout {
	ScrollView scrollView;
	EditText firstNameField;
	EditText lastNameField;
	EditText emailField;
	Spinner professionSpinner;
	Spinner specialtySpinner;
	LinearLayout specialtyLayout;
	TextView specialtyLabel;
	private Button registerButton;
	private TextView errorView;
	LinearLayout progressLayout;
	private boolean registerOptional; 
	
	// Characters that are not allowed in the name fields.
	private Pattern invalidCharPattern = Pattern.compile("[^0-9A-Za-z_.@*!#()-]");
	
	/**
	 * The watcher is built with this view during field initialisation, before the constructor body
	 * runs, so it must not call back until the fields are set up.
	 */
	private TextWatcher textWatcher = new RegisterTextWatcher(this); 

	public SyncRegisterView(UBActivity activity, final String serverBaseUrl, final Handler callback) {
		super(activity);
		setBackgroundColor(Color.WHITE);
		
		// This inflates the whole layout, then we just add it to the the Relative layout.
		this.scrollView = (ScrollView)activity.getLayoutInflater().inflate(R.layout.sync_register_sv, null);
		
		// Decides whether registering may be skipped.
		this.registerOptional = UBActivity.usesRegoLogin(activity);
		// These are pointers to the UI elements in the scroll view.
		this.errorView = (TextView)scrollView.findViewById(R.id.login_error_tv);
		this.firstNameField = (EditText)scrollView.findViewById(R.id.first_name_et);
		this.lastNameField = (EditText)scrollView.findViewById(R.id.last_name_et);
		this.emailField = (EditText)scrollView.findViewById(R.id.email_et);
		// All three fields share one watcher, so any keystroke revalidates the whole form rather
		// than just the edited field.
		this.firstNameField.addTextChangedListener(textWatcher);
		this.lastNameField.addTextChangedListener(textWatcher);
		this.emailField.addTextChangedListener(textWatcher);

		// Adapt the profession list resourse to the "profession" spinner.
		this.professionSpinner = (Spinner)scrollView.findViewById(R.id.profession_sp);
		// Position 0 of the profession list is treated as "nothing chosen" by refresh and by the
		// click listener, so the list resource must keep a placeholder first entry.
		this.professionSpinner.setAdapter(new ProfessionListModel(activity, R.xml.profession));
		this.professionSpinner.setOnItemSelectedListener(new ProfessionSelectListener(this, activity));
		this.specialtyLayout = (LinearLayout)scrollView.findViewById(R.id.specialty_ll);
		this.specialtyLabel = (TextView)scrollView.findViewById(R.id.specialty_tv);
		this.specialtySpinner = (Spinner)scrollView.findViewById(R.id.specialty_sp);
		
		// The register button.
		this.registerButton = (Button)scrollView.findViewById(R.id.register_b);
		this.registerButton.setOnClickListener(new RegisterClickListener(this, callback, activity, serverBaseUrl));
		
		// Add the scroll view with the fields to the whole relative layout.
		addView(scrollView, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// This inflates the progress bar, hidden for now, and with layout params centers it over the
		// whole relative layout.
		this.progressLayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.inverse_prog_bar, null);
		// Added after the scroll view so it draws on top of the fields when shown.
		this.progressLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(progressLayout, progressParams);
		
		// Sets the initial button state and label before any text or selection event arrives.
		refresh(null);
	}
	
	// Checks a name field: it must be non-empty and hold only allowed characters. The first
	// problem found is written to the message.
	private boolean checkField(String value, StringBuilder message) {
		// An empty or null value is invalid but adds no message, so blank fields only keep the
		// button disabled.
		boolean valid = false;
		if (value != null && value.length() > 0) {
			Matcher m = invalidCharPattern.matcher(value);
			if (m.find()) {
				// Only the first problem is reported; a server message passed to refresh takes
				// precedence over character errors.
				if (message.length() == 0) {
					// The offending character is shown first, e.g. "$ " followed by the message
					// text.
					message.append(m.group()+ " " + getContext().getString(R.string.invalid_name_character_message));
				}
			} else {
				valid = true;
			}
		}
		return valid;
	}
	
	/**
	 * This is called when a field or a spinner changes, or when the server answers.  It validates
	 * the user data, shows any warning and enables or relabels the register button.
	 * @param message is an optional warning from the server.
	 */
	final void refresh(String message) {
		Editable editable = firstNameField.getText();
		String firstNameStr = editable.toString();
		editable = lastNameField.getText();
		String lastNameStr = editable.toString();
		editable = emailField.getText();
		String emailStr = editable.toString();
		// The specialty choice is required only while its layout is visible; an invisible layout
		// counts as satisfied.
		boolean validPane2 = (professionSpinner != null && specialtySpinner != null &&
				professionSpinner.getSelectedItemPosition() > 0 &&
				((specialtySpinner.getSelectedItemPosition() > 0) || (specialtyLayout.getVisibility() != View.VISIBLE)));
		// Character warnings are appended after any server message, so both can show at once only
		// when the server message is empty.
		StringBuilder sb = new StringBuilder(message != null ? message : "");

		boolean validFirst = checkField(firstNameStr, sb);
		boolean validLast = checkField(lastNameStr, sb);

		boolean validEmail = emailStr != null && emailStr.length() != 0;
		if (validEmail) {
			int at = emailStr.indexOf('@');
			if (at != -1) {
				int dot = emailStr.lastIndexOf('.');
				validEmail = dot != -1 && at > 0 && dot < emailStr.length()-1 && (dot - at) > 1;
			} else
				validEmail = false;
		}
		
		if (sb.length() > 0) {
			errorView.setVisibility(VISIBLE);
			errorView.setText(sb.toString());
		} else {
			errorView.setVisibility(GONE);
			errorView.setText("");
		}
		
		boolean enabled = validFirst && validLast && validEmail && validPane2;
		
		// When registering is optional the button stays enabled and only its label tells the user
		// whether the form is complete.
		if (registerOptional) {
			// Keep the button enabled at all times and adjust its label based on the fields.
			this.registerButton.setText(enabled ? R.string.register : R.string.register_optional);
			this.registerButton.setEnabled(true);
		} else {
			// Enable the button based on the state of the fields.
			this.registerButton.setText(R.string.register);
			this.registerButton.setEnabled(enabled);
		}
	}

}

package com.quanetix.android.ubca.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;

/**
 * A username and password dialog with a centered progress overlay and an optional learn-more
 * button.
 */
public final class LoginView extends RelativeLayout {
	
	EditText usernameField;
	EditText passwordField;
	private Button okButton;
	private Button learnMoreButton;
	private TextView errorView;
	LinearLayout progressLayout;
	LinearLayout dialogLayout;
	
	/**
	 * Created during field initialisation, before the fields it revalidates exist.
	 */
	private TextWatcher textWatcher = new LoginTextWatcher(this); 

	public LoginView(UBActivity activity, String serverBaseUrl, Handler authHandler, Handler actionHandler, boolean workflowOnly, String title) {
		super(activity);

		// This inflates the whole layout, then we just add it to the the Relative layout.
		dialogLayout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.user_pass_dialog_ll, null);
		((TextView)dialogLayout.findViewById(R.id.title_tv)).setText(title+":");
		this.errorView = (TextView)dialogLayout.findViewById(R.id.error_tv);
		this.usernameField = (EditText)dialogLayout.findViewById(R.id.username_et);
		this.usernameField.addTextChangedListener(textWatcher);
		this.passwordField = (EditText)dialogLayout.findViewById(R.id.password_et);
		this.passwordField.addTextChangedListener(textWatcher);
		// This is the OK button.
		this.okButton = (Button)dialogLayout.findViewById(R.id.ok_b);
		// The title doubles as the OK button label and, with a colon, as the heading.
		this.okButton.setText(title);
		this.okButton.setOnClickListener(new LoginClickListener(this, authHandler, activity, serverBaseUrl, workflowOnly));
		// This is the LEARN_MORE button.
		this.learnMoreButton = (Button)dialogLayout.findViewById(R.id.learn_more_b);
		String learnUrl = activity.getString(R.string.learn_more_url);
		// Learn more is enabled only with a handler to receive the link and a url longer than 15
		// characters; otherwise the button is disabled.
		if (actionHandler != null && learnUrl != null && learnUrl.length() > 15) {
			this.learnMoreButton.setOnClickListener(new LearnMoreClickListener(this, learnUrl, actionHandler));
		} else {
			this.learnMoreButton.setEnabled(false);
		}
		
		// Add the linear layout with the fields to the whole relative layout.
		addView(dialogLayout, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// This inflates the progress bar, hidden for now, and with layout params centers it over the
		// whole relative layout.
		XmlResourceParser xml = activity.getResources().getLayout(R.layout.inverse_prog_bar);
		// Inflated from a parser on the same inverse_prog_bar layout that the registration view
		// uses.
		this.progressLayout = (LinearLayout)activity.getLayoutInflater().inflate(xml, null);
		// Hidden until a login request is started.
		this.progressLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Added last so it draws above the dialog.
		addView(progressLayout, progressParams);
		
		// Leaves OK disabled at first while both fields are empty.
		refresh(null);
	}
	
	/**
	 * This is called when a field changes or when the server answers.  It validates the user data,
	 * shows any warning and enables the "OK" button only when both fields are filled in.
	 * @param msg is an optional warning from the server.
	 */
	final void refresh(String msg) {
		Editable editable = usernameField.getText();
		// A null Editable is read as empty.
		String usernameStr = editable == null ? "" : editable.toString();
		editable = passwordField.getText();
		String passattr = editable == null ? "" : editable.toString();
		StringBuilder sb = new StringBuilder(msg != null ? msg : "");

		Context context = getContext();
		String usernameLabel = context.getString(R.string.username_lc);
		boolean validFirst = usernameStr != null && usernameStr.length() > 0;
		String passwordLabel = context.getString(R.string.password_lc);
		boolean validLast = passattr != null && passattr.length() > 0;
		
		// Only a server message can make the error view visible; the fields themselves add no
		// warnings.
		if (sb.length() > 0) {
			errorView.setVisibility(VISIBLE);
			errorView.setText(sb.toString());
		} else {
			errorView.setVisibility(GONE);
			errorView.setText("");
		}
		
		// Both fields just need to be non-empty; their content is not checked.
		boolean enabled = validFirst && validLast;
		this.okButton.setEnabled(enabled);
	}
}

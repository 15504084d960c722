/*
 * Shows an inflated key-entry layout inside a RelativeLayout and enables its OK button only while
 * the typed text is non-empty and contains no character outside letters, digits, underscore and
 * hyphen. The constructor wires up an OK listener and a text watcher. The watcher calls
 * updateValidation(null) on each edit, and the login result callback calls it with an error
 * string, so this one method sets both the error text and the button state.
 */
package com.quanetix.android.ubca.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CustomerKeyDialog extends RelativeLayout
{
	LinearLayout dialogLayout;
	EditText keyEditText;
	private TextView errorText;
	private Button okButton;
	/**
	 * Matches any single disallowed character, so a successful find() means the text is invalid;
	 * for example "ab c" fails at the space.
	 */
	private Pattern keyPattern = Pattern.compile("[^0-9A-Za-z_\\-]");
	private TextWatcher textWatcher = new CustomerKeyTextWatcher(this);

    public CustomerKeyDialog (UBActivity activity, String bookName, Handler callbackHandler)
    {
    	super(activity);
    	
    	dialogLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.customer_key_dialog_ll, null);
    	errorText = (TextView) dialogLayout.findViewById(R.id.error_tv);
    	keyEditText = (EditText) dialogLayout.findViewById(R.id.cust_key_et);
    	okButton = (Button) dialogLayout.findViewById(R.id.ok_b);
    	okButton.setOnClickListener(new CustomerKeyOkListener(this, callbackHandler, activity, bookName));
    	
    	this.addView(dialogLayout, new RelativeLayout.LayoutParams(
    			RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    	// Runs once before the watcher is attached, so the OK button starts disabled while the
    	// field is empty.
    	updateValidation(null);
    	keyEditText.addTextChangedListener(textWatcher);
    }

    final void updateValidation(String error)
    {
    	String text = keyEditText.getText().toString();
    	// A passed-in error takes priority: the invalid-character message is added only when no
    	// error was given.
    	StringBuilder errorMessage = new StringBuilder(error == null ? "" : error);
        String key = getContext().getString(R.string.customer_key);
        boolean valid = false;
    	// Empty text leaves valid false, so OK stays disabled, but no error is shown unless one
    	// was passed in.
    	if (text != null && text.length() > 0)
    	{
            // Check for invalid key characters.
            Matcher m = keyPattern.matcher(text);
            if (m.find())
            {
                if (errorMessage.length() == 0)
                {
                    Context ctx = this.getContext();
                    // m.group() is the first offending character, which is placed at the front of
                    // the message; for "ab#c" that is "#".
                    errorMessage.append(m.group() + " " + ctx.getString(R.string.invalid_character_message_1) + " " + key + " " + ctx.getString(R.string.invalid_character_message_2));
                }
            }
            else
            	valid = true;
    	}
        
        if (errorMessage.length() > 0)
        {
        	errorText.setVisibility(TextView.VISIBLE);
        	errorText.setText(errorMessage.toString());
        }
        else
        {
        	errorText.setVisibility(TextView.GONE);
        	errorText.setText("");
        }
    	
        okButton.setEnabled(valid);
    }    
}

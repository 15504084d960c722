/*
 * A form field wrapping an EditText, with a mic button shown only when an activity can handle
 * speech recognition. Each accessor looks the EditText up again from the inflated view. Input and
 * filled state both mean the text is non-empty.
 */
package com.quanetix.android.ubca.medline;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;

import java.util.List;

public final class TextSearchField extends FormField {
	
	public TextSearchField( Activity activity, String hint, String name, boolean required) {
		super( name, required);
		// inflate the search edit text view
		LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
		RelativeLayout searchRl = (RelativeLayout)inflater.inflate( R.layout.medl_search_edit_text_rl, null);
		EditText et = (EditText) searchRl.findViewById( R.id.et);
		et.setHint( hint);
		Button mic = (Button) searchRl.findViewById( R.id.mic_b);
		PackageManager pm = activity.getPackageManager();
		// The mic is shown and wired only if at least one activity resolves
		// ACTION_RECOGNIZE_SPEECH.
		List<ResolveInfo> activities = pm.queryIntentActivities( new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if ( activities.size() > 0) {
			mic.setVisibility( View.VISIBLE);
			mic.setOnClickListener( new SpeechClickListener( this, activity));
		}
		else {
			mic.setVisibility( View.GONE);
		} 
		setView( searchRl);
	}
	
	@Override
	final public boolean hasInput() {
		EditText et = (EditText) getView().findViewById( R.id.et);
		// Any non-empty text counts, whitespace included.
		return ( ! et.getText().toString().equals(""));
	}

	@Override
	final public boolean isFilled() {
		EditText et = (EditText) getView().findViewById( R.id.et);
		// Same test as hasInput, so a required field is satisfied by any character.
		return ( ! et.getText().toString().equals(""));
	}

	@Override
	final public void clear() {
		EditText et = (EditText) getView().findViewById( R.id.et);
		et.setText( "");
	}
	
	@Override
	final public String getValue() {
		return ((EditText) getView().findViewById( R.id.et)).getText().toString();
	}

	@Override
	final public void setValue( String value) {
		((EditText) getView().findViewById( R.id.et)).setText( value);
	}
}

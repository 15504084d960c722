/*
 * Keeps only the activity; the TextSearchField argument is dropped, so the spoken text reaches the
 * form only through onActivityResult.
 */
package com.quanetix.android.ubca.medline;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

// Starts voice input for the mic button of a text field. The spoken text comes back to the
// activity's onActivityResult under request code 15589, which fills the query of the active form.
final class SpeechClickListener implements View.OnClickListener
{
	private Activity activity;

	SpeechClickListener(TextSearchField field, Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		// The free-form model asks for open dictation rather than web-search terms; if no app
		// handles the intent, startActivityForResult throws ActivityNotFoundException.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		activity.startActivityForResult(intent, 15589);
	}
}

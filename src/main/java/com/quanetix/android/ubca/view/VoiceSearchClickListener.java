/*
 * Holds only the activity; the SearchView argument is not kept.
 */
package com.quanetix.android.ubca.view;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

import com.quanetix.android.ubca.UBActivity;

/**
 * Starts voice input for the search view's voice button. The spoken text comes back to the
 * activity's onActivityResult under request code 15589, which puts it in the search box (from the
 * widget, opens its first match).
 */
final class VoiceSearchClickListener implements View.OnClickListener {
	private UBActivity activity;

	VoiceSearchClickListener(SearchView searchView, UBActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Asks the platform recognizer for free-form speech; with no recognizer installed,
		// startActivityForResult throws ActivityNotFoundException.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		activity.startActivityForResult(intent, 15589);
	}
}

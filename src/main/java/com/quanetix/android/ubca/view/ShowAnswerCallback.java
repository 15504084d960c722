/*
 * Handles the answer page's loading-finished message by flipping the flashcard from the question
 * side to the answer side. For a linked-record answer it flips only while the controller holds a
 * pending answerUrl, then schedules a LoadAnswerTask that loads that URL 400 ms later and clears
 * it. Other answer types flip every time the message arrives.
 */
package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.utility.FlipAnimation;

import java.util.Timer;

final class ShowAnswerCallback implements Handler.Callback
{
	final GraspStudyController controller;

	ShowAnswerCallback( GraspStudyController controller )
	{
		this.controller = controller;
	}

	@Override
	public final boolean handleMessage( Message msg )
	{
		if ( controller.card.getAnswerType().equals(
			"application/ub-link" ) )
		{
			// answerUrl is set in updateCardView before the linked page loads and cleared by
			// LoadAnswerTask. Once the delayed load has run, a later finished message skips the
			// flip.
			if ( controller.answerUrl != null )
			{
				// Flip the card to the answer side.
				RelativeLayout answerRl = ( RelativeLayout )
					controller.flashcardLayout.findViewById( R.id.flash_card_answer_layout );
				RelativeLayout questionRl = ( RelativeLayout )
					controller.flashcardLayout.findViewById( R.id.flash_card_question_layout );
				FlipAnimation flipAnimation =
					new FlipAnimation( controller.flashcardLayout, questionRl, answerRl,
						null, null, null, null );
				flipAnimation.startFlip();
				controller.flashcardLayout.startAnimation( flipAnimation );

				// Load the answer url after a short delay.
				WebView answerWebView =
					( WebView ) controller.flashcardLayout.findViewById( R.id.flash_card_answer_web_view );
				Timer timer = new Timer();
				// Each message creates its own Timer; the task runs on the timer thread and posts
				// the load back to the web view.
				timer.schedule( new LoadAnswerTask( this, answerWebView ), 400 );
			}
		}
		else
		{
			RelativeLayout answerRl = ( RelativeLayout ) controller.flashcardLayout
				.findViewById( R.id.flash_card_answer_layout );
			RelativeLayout questionRl = ( RelativeLayout ) controller.flashcardLayout
				.findViewById( R.id.flash_card_question_layout );
			FlipAnimation flipAnimation =
				new FlipAnimation( controller.flashcardLayout, questionRl, answerRl, null, null,
					null, null );
			flipAnimation.startFlip();
			controller.flashcardLayout.startAnimation( flipAnimation );
		}
		return false;
	}
}

/*
 * Runs a flashcard study screen for one category. setDeck shows a deck's title and score and loads
 * its first card, and updateCardView then either brings in the next card's question or flips to
 * its answer. When a new question is shown, run() starts on a background thread to prepare the
 * answer HTML, and for linked-record answers the UI thread blocks on this object's monitor until
 * answerReady is set. Flings and double taps reach the controller through the GestureDetector
 * callbacks and the small listener classes, which press the right or wrong button or call
 * updateCardView. setupLayout builds the card and button views once and must run before setDeck;
 * it is called from the constructor. Later calls move those views into a new container and copy
 * visibility, text and listeners onto that container's widgets.
 */
package com.quanetix.android.ubca.view;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.flashcard.Card;
import com.quanetix.android.ubca.flashcard.CardBox;
import com.quanetix.android.ubca.flashcard.Deck;
import com.quanetix.android.ubca.image.IconCache;
import com.quanetix.android.ubca.record.IndexRecord;
import com.quanetix.android.ubca.record.PageId;
import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.record.RecordMessage;
import com.quanetix.android.ubca.record.RecordViewClient;
import com.quanetix.android.ubca.utility.FlipAnimation;

import java.util.HashMap;

public final class GraspStudyController implements GestureDetector.OnGestureListener, Runnable
{
	private UBActivity activity = null;

	private GraspCategory category = null;

	/**
	 * Package-visible because WrongAnswerClickListener null-checks it and looks up the gradient
	 * view in it.
	 */
	ViewGroup container = null;

	private RelativeLayout deckStudyView = null;
	private RelativeLayout buttonsContainer = null;
	private RelativeLayout buttonsLayout = null;
	private RelativeLayout flashcardContainer = null;
	/**
	 * Inflated once by setupLayout and then moved between containers. A null value is how
	 * setupLayout tells a first build from a rebuild.
	 */
	RelativeLayout flashcardLayout = null;
	private LinearLayout doneStudyingLayout = null;

	Deck deck = null;
	/**
	 * Created by setDeck only for a deck with cards. The next-card path of updateCardView
	 * dereferences it, so that path needs such a setDeck call first.
	 */
	CardBox cardLoader;

	/**
	 * Current card. It is also read by run() on the worker thread and by ShowAnswerCallback.
	 */
	Card card = null;

	private String questionHtml = "";
	private String answerHtml = "";
	private String recordTitle = "";
	private Category recordCategory = null;
	private String notesHtml = null;
	/**
	 * Guarded by this object's monitor. It is cleared before each worker thread starts, set in
	 * run() once a linked answer is prepared, and waited on in updateCardView before that answer
	 * is shown.
	 */
	private boolean answerReady = false;

	private TextView categoryTv = null;
	private RelativeLayout deckTitleRl = null;
	private TextView deckTitleTv = null;
	private TextView deckProgressTv = null;

	private ImageButton wrongButton = null;
	private ImageButton rotateButton = null;
	private ImageButton rightButton = null;
	private Button resetButton = null;

	Handler navigationHandler;
	/**
	 * May be null. When set, it receives a message whose arg1 is the deck id each time a new card
	 * is shown.
	 */
	private Handler progressHandler;
	/**
	 * updateCardView swaps its double-tap listener: DoubleTapFlipListener on the question side and
	 * DoubleTapListener on the answer side.
	 */
	GestureDetector gestureDetector;

	private View.OnClickListener wrongClickListener =
		new WrongAnswerClickListener( this );
	private View.OnClickListener rightClickListener =
		new AnimatedHideClickListener( this );
	private final View.OnClickListener questionClickListener =
		new ShowClickListener( this );
	private final View.OnClickListener answerClickListener =
		new HideClickListener( this );
	/**
	 * Current action of the rotate button, switched between questionClickListener and
	 * answerClickListener as the card turns. setupLayout re-attaches it after a rebuild.
	 */
	private View.OnClickListener rotateClickListener =
		questionClickListener;
	private final View.OnClickListener resetClickListener =
		new SaveAndHideClickListener( this );

	public GraspStudyController( UBActivity activity, GraspCategory category, ViewGroup container,
		Handler navigationHandler, Handler progressHandler )
	{
		this.activity = activity;
		this.category = category;
		this.navigationHandler = navigationHandler;
		this.progressHandler = progressHandler;

		gestureDetector = new GestureDetector( this );

		// Builds the views now, so the widget fields are set before setDeck or updateCardView use
		// them.
		setupLayout( container, RecordView.getLayoutMode( activity ) );
	}

	/**
	 * Base URL of a linked answer page. It is set in updateCardView, tested by ShowAnswerCallback,
	 * and loaded and then cleared by LoadAnswerTask.
	 */
	String answerUrl = null;

	// When there are notes, adds blank lines before the closing body tag, or before the
	// closing html tag if there is no body tag.
	private String addBottomPadding(String html) {
		// Example: with notes present, five line breaks are inserted just before the last closing
		// body tag. Because lastIndexOf is used, only the final tag is affected, and HTML with
		// neither closing tag is returned unchanged.
		if (notesHtml != null) {
			int index = html.lastIndexOf("</body>");
			if (index != -1) {
				html = html.substring(0, index) + "<br><br><br><br><br>" +
					html.substring(index);
			} else {
				index = html.lastIndexOf("</html>");
				if (index != -1) {
					html = html.substring(0, index) + "<br><br><br><br><br>" +
						html.substring(index);
				}
			}
		}
		return html;
	}

	/**
	 * Worker body started by updateCardView for each new card. It prepares the notes page and the
	 * answer HTML while the question is on screen.
	 */
	@Override
	public final void run()
	{
		// Default answer page, replaced once a linked record has been processed.
		answerHtml = "<html><table height=\"100%\" width=\"100%\"><tr><td align=\"center\"><h3>Error processing HTML</h3></td></tr></table></html>";
		// Reset first, so a failed load leaves no title or category from the previous card. A null
		// recordCategory makes updateCardView hide the record title bar.
		recordCategory = null;
		recordTitle = "";
		
		// Read before any addBottomPadding call below, because padding is only added when notes
		// exist.
		notesHtml = card.getNotes();
		if ( notesHtml != null ) {
			notesHtml = "<html>" + notesHtml + "</html>";
		}

		String answerType = card.getAnswerType();
		if ( answerType.equals( "application/ub-link" ) )
		{
			// The whole load holds the monitor, so updateCardView either sees answerReady already
			// true or is waiting and gets woken by notify.
			synchronized ( this )
			{
				try
				{
					Record link = Record.createFromString( activity,
						card.getAnswer(), null, null );
					// Index records are loaded with loadSection and other records with loadContent
					// before their category, title and HTML are read.
					if ( link instanceof IndexRecord )
					{
						IndexRecord idxRecord = ( IndexRecord ) link;
						idxRecord.loadSection( activity, null );
					}
					else
					{
						link.loadContent( activity );
					}
					recordCategory = link.getCategory( activity );
					recordTitle = link.getTitle( activity );
					answerHtml = addBottomPadding(link.getHtml());
				}
				finally
				{
					// In finally, so the waiting UI thread is woken even when loading throws. In
					// that case answerHtml keeps the error page assigned above.
					answerReady = true;
					notify();
				}
			}
		}
		else if ( answerType.equals( "image/jpeg" ) )
		{
			// Non-link answers are wrapped and stored back on the card, and updateCardView loads
			// them from there.
			card.setAnswer( addBottomPadding("<html>" + card.getAnswer() + "</html>") );
		}
		else if ( answerType.equals( "text/html" ) )
		{
			card.setAnswer( addBottomPadding("<html>" + card.getAnswer() + "</html>") );
		}
		else if ( answerType.equals( "text/plain" ) )
		{
			// Plain text is centred in a full-size table.
			card.setAnswer( addBottomPadding("<html><table height=\"100%\" width=\"100%\"><tr><td align=\"center\"><font style=\"font-family:sans-serif;\" size=4>"
				+ card.getAnswer() + "</td></tr></table></html>" ) );
		}
	}

	@Override
	public final void onLongPress( MotionEvent e )
	{
	}

	@Override
	public final boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
	{
		return false;
	}

	@Override
	public final void onShowPress( MotionEvent e )
	{
	}

	@Override
	public final boolean onSingleTapUp( MotionEvent e )
	{
		return false;
	}

	@Override
	public final boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
	{
		// A fling counts only when it moves more than 200 pixels horizontally and its horizontal
		// speed passes 1000 pixels per second. For example, a 250-pixel swipe at velocity -1500
		// presses the wrong button and one at 1500 presses the right button, while a 150-pixel
		// swipe does nothing.
		float xDiff = Math.abs( e1.getX() - e2.getX() );
		if ( xDiff > 200 )
		{
			if ( velocityX < -1000.0f )
			{
				// Looked up in the current container so the click goes through whatever listener
				// that button now has.
				ImageButton wrongButton = ( ImageButton )
					container.findViewById( R.id.grasp_got_it_wrong_b );
				wrongButton.performClick();
			}
			else if ( velocityX > 1000.0f )
			{
				ImageButton rightButton = ( ImageButton )
					container.findViewById( R.id.grasp_got_it_right_b );
				rightButton.performClick();
			}
		}
		// Returns false even after a click, so the fling is not reported as consumed.
		return false;
	}

	@Override
	public final boolean onDown( MotionEvent e )
	{
		return false;
	}

	/**
	 * flipRecord true shows the current card's answer side. flipRecord false shows the question
	 * side: with animateOnly true it first fetches the next card and slides it in, and with
	 * animateOnly false it flips the same card back. nextRecord is only passed to getNextCard.
	 */
	final void updateCardView( boolean flipRecord, boolean nextRecord, boolean animateOnly )
	{
		if ( !flipRecord )
		{
			// On the question side, the rotate button and a double tap both lead to the answer.
			rotateClickListener = questionClickListener;
			rotateButton.setOnClickListener( rotateClickListener );
			gestureDetector.setOnDoubleTapListener( new DoubleTapFlipListener( this ) );

			if ( animateOnly )
			{
				// Zero is passed when no card has been shown yet.
				int oldCardId = 0;
				if ( card != null )
				{
					oldCardId = card.getId();
				}
				card = cardLoader.getNextCard( deck, oldCardId, nextRecord );

				// No card available.
				if ( card == null ) return;

				// Update the progress score.
				SQLiteDatabase db = CardBox.openCardBox( activity );
				// The database is opened per update and closed in finally, even if formatting the
				// score fails.
				try
				{
					// The score is formatted with the pattern ###.# and shown in parentheses with
					// a percent sign.
					deckProgressTv.setText( "(" + cardLoader.formatScore( db, deck.getId(), "###.#" )
						+ "%)" );
				}
				finally
				{
					db.close();
				}

				// Notify the progress handler of the deck.
				if ( progressHandler != null )
				{
					Message lockMsg = new Message();
					lockMsg.arg1 = deck.getId();
					progressHandler.sendMessage( lockMsg );
				}

				// When the fetched card reports isFinished, the study view is swapped for the
				// done-studying layout. The method then returns before any question is loaded or
				// worker thread is started.
				if ( card.isFinished() )
				{
					deckStudyView.setVisibility( View.GONE );
					doneStudyingLayout.setVisibility( View.VISIBLE );
					return;
				}
				else
				{
					deckStudyView.setVisibility( View.VISIBLE );
					doneStudyingLayout.setVisibility( View.GONE );
				}

				String contentType = card.getQuestionType();
				// Linked questions are left as they are; the web view below shows questionHtml for
				// them instead.
				if ( contentType.equals( "application/ub-link" ) )
				{
				}
				else if ( contentType.equals( "image/jpeg" ) )
				{
					card.setQuestion( "<html>" + card.getQuestion() + "</html>" );
				}
				else if ( contentType.equals( "text/html" ) )
				{
					// A question not starting with an html tag is wrapped whole in a centred
					// table. Otherwise the table is spliced in just inside the body tags of the
					// existing document.
					if ( !card.getQuestion().startsWith( "<html>" ) )
					{
						card.setQuestion( "<html><table height=\"100%\" width=\"100%\"><tr><td align=\"center\"><font style=\"font-family:san-serif;\" size=4>"
							+ card.getQuestion() + "</td></tr></table></html>" );
					}
					else
					{
						String html = card.getQuestion().replace( "<body>",
							"<body><table height=\"100%\" width=\"100%\"><tr><td align=\"center\"><font style=\"font-family:san-serif;\" size=4>" );
						html = html.replace( "</body>", "</font></td></tr></table></body>" );
						card.setQuestion( html );
					}
				}
				else if ( contentType.equals( "text/plain" ) )
				{
					card.setQuestion( "<html><table height=\"100%\" width=\"100%\"><tr><td align=\"center\"><font style=\"font-family:san-serif;\" size=4>"
						+ card.getQuestion() + "</td></tr></table></html>" );
				}
				// Cleared before the worker starts, so a true left from the previous card cannot
				// let the answer side skip its wait.
				answerReady = false;
				new Thread( this ).start();
	
				WebView wv = ( WebView ) flashcardLayout.findViewById( R.id.flash_card_question_web_view );
				String htmlData = card.getQuestionType().equals(
					"application/ub-link" ) ? questionHtml : card.getQuestion();
				wv.loadDataWithBaseURL( "ap:question", htmlData, "text/html", "utf-8", "" );
				wv.setOnTouchListener( new GestureTouchListener( this ) );
				// Transparent background so the card layout behind shows through.
				wv.setBackgroundColor( Color.argb( 0, 0, 0, 0 ) );
	
				// Both parts last 300 ms and run together with a shared interpolator.
				AnimationSet questionInFront = new AnimationSet( true );
				Animation alphaCard = new AlphaAnimation( 0.0f, 1.0f );
				alphaCard.setDuration( 300 );
				questionInFront.addAnimation( alphaCard );
	
				// Slide the card up from below while it fades in.
				Animation translate = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.00f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f );
				translate.setDuration( 300 );
				questionInFront.addAnimation( translate );
				flashcardLayout.startAnimation( questionInFront );
			}
				
			RelativeLayout frontRl = ( RelativeLayout ) flashcardLayout.findViewById( R.id.flash_card_question_layout );
			RelativeLayout backRl = ( RelativeLayout ) flashcardLayout.findViewById( R.id.flash_card_answer_layout );
			// After a new card, the answer side is hidden at once. When returning to the same
			// card's question, the flip animates from the answer back to the question.
			if ( animateOnly )
			{
				backRl.setVisibility( View.GONE );
				frontRl.setVisibility( View.VISIBLE );
				frontRl.requestFocus();
			}
			else
			{
				FlipAnimation flip = new FlipAnimation(
					flashcardLayout, backRl, frontRl, null, null, null, null );
				flip.startFlip();
				flashcardLayout.startAnimation( flip );
			}
		}
		else
		{
			// Answer side. Nothing happens if no card has been loaded.
			if ( card != null )
			{
				rotateClickListener = answerClickListener;
				rotateButton.setOnClickListener( rotateClickListener );
				// From here on, a double tap and the rotate button lead back to the question.
				gestureDetector.setOnDoubleTapListener( new DoubleTapListener( this ) );

				WebView wv = ( WebView ) flashcardLayout.findViewById( R.id.flash_card_answer_web_view );
				wv.setOnTouchListener( new DetectorTouchListener( this ) );
				wv.setBackgroundColor( Color.argb( 0, 0, 0, 0 ) );
				if ( card.getAnswerType().equals(
					"application/ub-link" ) )
				{
					synchronized ( this )
					{
						// The check and the wait share the monitor with run(), so its notify
						// cannot fall between them, and wait releases the lock so run() can
						// finish. An interruption or any view error is only logged.
						try
						{
							// Wait until the html is ready.
							if ( !answerReady ) wait();

							// Set the record category image and name.
							RelativeLayout bottomRl = ( RelativeLayout )
								flashcardLayout.findViewById( R.id.record_title_rl );
							// recordCategory stays null when the linked record failed to load, so
							// the title bar is hidden.
							if ( recordCategory != null )
							{
								bottomRl.setVisibility( View.VISIBLE );
								TopTitleView titleTv = ( TopTitleView ) bottomRl.findViewById( R.id.record_title_tv );
								titleTv.setTitle( recordTitle );
								ImageView categoryIv = ( ImageView ) bottomRl.findViewById( R.id.flashcard_category_iv );
								IconCache.getInstance().showCategoryIcon( activity, recordCategory, categoryIv, false );
							}
							else
							{
								bottomRl.setVisibility( View.GONE );
							}

							// Kept in the answerUrl field so that ShowAnswerCallback performs the
							// flip and LoadAnswerTask reloads this URL after it.
							answerUrl = PageId.buildAnchor( card.getAnswer(), answerHtml );
							wv.loadDataWithBaseURL( answerUrl, answerHtml, "text/html", "utf-8", "" );
						}
						catch ( Exception e )
						{
							Log.e( "ub", e.toString() );
						}
					}
				}
				else
				{
					// Other answer types load the HTML that run() stored on the card, under a base
					// URL built from the answer id.
					wv.loadDataWithBaseURL( "ap:answer" + card.getAnswerId(), card.getAnswer(), "text/html", "utf-8", "" );
				}
				
				// Display the notes field, if there is one.
				FrameLayout notesFl = ( FrameLayout ) flashcardLayout.findViewById( R.id.flash_card_notes_layout );
				// The notes panel is hidden for cards without notes.
				notesFl.setVisibility( notesHtml == null ? View.GONE : View.VISIBLE );
				if ( notesHtml != null )
				{
					WebView notesWv = ( WebView ) flashcardLayout.findViewById( R.id.flash_card_notes_web_view );
					notesWv.loadDataWithBaseURL( "app:notes", notesHtml, "text/html", "utf-8", "" );
					// Zero is a fully transparent colour.
					notesWv.setBackgroundColor( 0 );
				}

				// Handlers for the messages sent by the answer page.
				HashMap<RecordMessage, Handler> handlers = new HashMap<RecordMessage, Handler>();
				handlers.put( RecordMessage.new_rec, new Handler( new RecordMessageCallback( this ) ) );
				handlers.put( RecordMessage.navigation, navigationHandler );
				// ShowAnswerCallback flips the card once the answer page reports it has finished
				// loading, so the answer side appears with its content ready.
				handlers.put( RecordMessage.loading_finished, new Handler( new ShowAnswerCallback( this ) ) );

				RecordViewClient client = new RecordViewClient( activity, handlers );
				wv.setWebViewClient( client );
			}
		}
	}

	/**
	 * A null deck hides the title area and loads nothing. An empty deck shows a notice dialog and
	 * leaves cardLoader unchanged. Any other deck gets a new CardBox and its first card is shown.
	 */
	public final void setDeck( Deck deck_ )
	{
		deck = deck_;
		if ( deck != null )
		{
			// categoryTv may be missing from the layout, so it is null-checked; the other title
			// views are used without a check.
			if ( categoryTv != null )
			{
				categoryTv.setVisibility( View.VISIBLE );
				categoryTv.setText( category.getName() );
			}
			String deckTitle = deck.getName();
			deckTitleRl.setVisibility( View.VISIBLE );
			// TopTitleView takes its text through setTitle; other text views take plain text.
			if ( deckTitleTv instanceof TopTitleView )
			{
				TopTitleView titleTv = ( TopTitleView ) deckTitleTv;
				titleTv.setTitle( deckTitle );
			}
			else deckTitleTv.setText( deckTitle );
			// The initial score comes from the deck itself; each later card refreshes it through
			// CardBox.formatScore.
			deckProgressTv.setText( "(" + deck.getPercentCorrect() + "%)" );
		}
		else
		{
			if ( categoryTv != null ) categoryTv.setVisibility( View.GONE );
			deckTitleRl.setVisibility( View.GONE );
		}

		// Load the first record and display it on the screen.
		if ( deck != null )
		{
			if ( deck.getCardCount() == 0 )
			{
				// Show an alert.
				AlertDialog.Builder alert = new AlertDialog.Builder( activity );

				alert.setTitle( R.string.notice );
				alert.setMessage( R.string.no_cards_message );
				alert.setNeutralButton( "OK", new DismissClickListener(this) );
				alert.create().show();
			}
			else
			{
				cardLoader = new CardBox( activity, category );

				// Show the study view.
				deckStudyView.setVisibility( View.VISIBLE );

				updateCardView( false, false, true );
			}
		}
	}

	// Loads the next card of the deck and shows its question.
	public final void reloadCard()
	{
		updateCardView( false, false, true );
	}

	/**
	 * The first call, while flashcardLayout is null, finds the container's widgets, inflates the
	 * button and card layouts and wires the click listeners. Later calls detach the existing views
	 * from the old containers, attach them to the new container and carry their state over. Both
	 * paths then size the card and buttons from the display metrics.
	 */
	public final void setupLayout( ViewGroup container_, LayoutMode layoutMode )
	{
		container = container_;

		boolean rebuildLayout = false;

		// Pick the study buttons layout for the device and orientation.
		int studyButtonsLayoutId = 0;
		// Tablets use the tablet buttons layout in either orientation.
		if ( activity.isTabletFlag() )
		{
			studyButtonsLayoutId = R.layout.grasp_study_buttons_rl_tab;
		}
		else if ( layoutMode == LayoutMode.non_tablet_land )
		{
			studyButtonsLayoutId = R.layout.grasp_study_buttons_rl_land;
		}
		else studyButtonsLayoutId = R.layout.grasp_study_buttons_rl;

		if ( flashcardLayout == null )
		{
			deckStudyView = ( RelativeLayout ) container_.findViewById( R.id.deck_study_view_rl );
			// Inflated without a parent so it can be added below with computed layout params.
			buttonsLayout = ( RelativeLayout ) activity.getLayoutInflater().inflate( studyButtonsLayoutId, null );
			buttonsContainer = ( RelativeLayout ) container_.findViewById(
				R.id.grasp_study_buttons_container_rl );
			flashcardContainer = ( RelativeLayout ) container_.findViewById(
				R.id.flashcard_container_rl );
			flashcardLayout =
				( RelativeLayout ) activity.getLayoutInflater().inflate( R.layout.grasp_flashcard_rl, null );
			doneStudyingLayout = ( LinearLayout ) container_.findViewById( R.id.grasp_done_studying_ll );
			categoryTv = ( TextView ) container_.findViewById( R.id.category_tv );
			deckTitleRl = ( RelativeLayout ) container_.findViewById( R.id.deck_title_rl );
			deckTitleTv = ( TextView ) container_.findViewById( R.id.deck_title_tv );
			deckProgressTv = ( TextView ) container_.findViewById( R.id.deck_progress_tv );

			// Setup listeners (only need to do this once).
			wrongButton = ( ImageButton ) buttonsLayout.findViewById( R.id.grasp_got_it_wrong_b );
			wrongButton.setOnClickListener( wrongClickListener );
			rotateButton = ( ImageButton ) buttonsLayout.findViewById( R.id.grasp_rotate_b );
			rightButton = ( ImageButton ) buttonsLayout.findViewById( R.id.grasp_got_it_right_b );
			rightButton.setOnClickListener( rightClickListener );
			resetButton = ( Button ) doneStudyingLayout.findViewById( R.id.reset_b );
			resetButton.setOnClickListener( resetClickListener );
		}
		else
		{
			rebuildLayout = true;

			// Layout already built; move it into the new container.
			buttonsContainer.removeAllViews();
			buttonsContainer = ( RelativeLayout ) container_.findViewById(
				R.id.grasp_study_buttons_container_rl );
			flashcardContainer.removeAllViews();
			flashcardContainer = ( RelativeLayout ) container_.findViewById(
				R.id.flashcard_container_rl );
			// A fresh buttons layout is inflated for the current mode. Its buttons get their
			// listeners in the rebuild step below, where they are found through the container
			// after this layout is added.
			buttonsLayout = ( RelativeLayout ) activity.getLayoutInflater().inflate( studyButtonsLayoutId, null );
		}

		DisplayMetrics dm = UBActivity.getDisplayMetrics( activity );
		// Taking the long and short sides makes tablet sizing the same in either orientation.
		int width = Math.max( dm.widthPixels, dm.heightPixels );
		int height = Math.min( dm.widthPixels, dm.heightPixels );
		
		RelativeLayout.LayoutParams buttonLayout;
		RelativeLayout.LayoutParams l;
		if ( activity.isTabletFlag() ) {
			// Example: on a 1280x800 tablet, the card is 576x440 and the buttons are 345 wide. The
			// card's top margin is 44 in tablet landscape or 286 otherwise, and the buttons sit at
			// card height plus that margin (484 in landscape). Integer division truncates each
			// step.
			int cardWidth = 45 * width / 100;
			int cardHeight = 55 * height / 100;
			int buttonWidth = 60 * cardWidth / 100;
			
			l = new RelativeLayout.LayoutParams( cardWidth, cardHeight );
			l.addRule( RelativeLayout.CENTER_HORIZONTAL );
			// Push studycard layout down from top of screen, buttons will appear below flash
			// card.
			int buttonFromTop = layoutMode == LayoutMode.tablet_land ? 10 : 65;
			l.topMargin = buttonFromTop * cardHeight / 100;

			buttonLayout = new RelativeLayout.LayoutParams( buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT );
			buttonLayout.addRule( RelativeLayout.CENTER_HORIZONTAL );
			
			int topMargin = cardHeight + l.topMargin;
			buttonLayout.topMargin = topMargin;
		}
		else if ( layoutMode == LayoutMode.non_tablet_land )
		{
			// Example: on an 800x480 phone in landscape, the card is 640x336 with a 24-pixel left
			// margin, and the 302-pixel-high buttons start at 664, to the right of the card.
			int cardWidth = 80 * dm.widthPixels / 100;
			int cardHeight = 70 * dm.heightPixels / 100;
			int buttonHeight = 90 * cardHeight / 100;
			
			l = new RelativeLayout.LayoutParams( cardWidth, cardHeight );
			int leftMargin = 3 * dm.widthPixels / 100;
			l.leftMargin = leftMargin;
			l.addRule( RelativeLayout.CENTER_VERTICAL );

			buttonLayout = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
				buttonHeight );
			buttonLayout.addRule( RelativeLayout.CENTER_VERTICAL );
			
			int labelLeft = cardWidth + l.leftMargin;
			buttonLayout.leftMargin = labelLeft;
		}
		else
		{
			// Example: on a 480x800 portrait phone, the card is 451x480 with a 56-pixel top
			// margin, and the 360-wide buttons start 536 from the top, just below the card.
			int cardWidth = 94 * dm.widthPixels / 100;
			int cardHeight = 60 * dm.heightPixels / 100;
			int buttonWidth = 80 * cardWidth / 100;
			
			l = new RelativeLayout.LayoutParams( cardWidth, cardHeight );
			int topMargin = 7 * dm.heightPixels / 100;
			l.topMargin = topMargin;
			l.addRule( RelativeLayout.CENTER_HORIZONTAL );

			buttonLayout = new RelativeLayout.LayoutParams( buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT );
			buttonLayout.addRule( RelativeLayout.CENTER_HORIZONTAL );
			
			int labelTop = l.topMargin + cardHeight;
			buttonLayout.topMargin = labelTop;
		}
		buttonsContainer.addView( buttonsLayout, buttonLayout );
		flashcardContainer.addView( flashcardLayout, l );
		
		// The widgets are now looked up in the new container, take over the old widgets'
		// visibility, text, enabled state and listeners, and then replace the fields so later
		// updates reach the visible views.
		if ( rebuildLayout )
		{
			RelativeLayout deckStudyView_ = ( RelativeLayout ) container.findViewById( R.id.deck_study_view_rl );
			RelativeLayout buttonsContainer_ = ( RelativeLayout )
				container.findViewById( R.id.grasp_study_buttons_container_rl );
			RelativeLayout flashcardContainer_ = ( RelativeLayout )
				container.findViewById( R.id.flashcard_container_rl );
			LinearLayout doneStudyingLayout_ = ( LinearLayout )
				container.findViewById( R.id.grasp_done_studying_ll );
			TextView categoryTv_ = ( TextView ) container.findViewById( R.id.category_tv );
			RelativeLayout deckTitleRl_ =
				( RelativeLayout ) container.findViewById( R.id.deck_title_rl );
			TextView deckTitleTv_ = ( TextView ) container.findViewById( R.id.deck_title_tv );
			TextView deckProgressTv_ =
				( TextView ) container.findViewById( R.id.deck_progress_tv );
			ImageButton wrongButton_ =
				( ImageButton ) container.findViewById( R.id.grasp_got_it_wrong_b );
			ImageButton rotateButton_ =
				( ImageButton ) container.findViewById( R.id.grasp_rotate_b );
			ImageButton rightButton_ =
				( ImageButton ) container.findViewById( R.id.grasp_got_it_right_b );
			Button resetButton_ = ( Button ) container.findViewById( R.id.reset_b );

			deckStudyView_.setVisibility( deckStudyView.getVisibility() );
			buttonsContainer_.setVisibility( buttonsContainer.getVisibility() );
			flashcardContainer_.setVisibility( flashcardContainer.getVisibility() );
			doneStudyingLayout_.setVisibility( doneStudyingLayout.getVisibility() );

			if ( categoryTv_ != null ) copyTextView( categoryTv_, categoryTv );
			copyTextView( deckTitleTv_, deckTitleTv );
			copyTextView( deckProgressTv_, deckProgressTv );
			copyImageButton( wrongButton_, wrongButton, wrongClickListener );
			// Carries over whether the rotate button currently shows or hides the answer.
			copyImageButton( rotateButton_, rotateButton, rotateClickListener );
			copyImageButton( rightButton_, rightButton, rightClickListener );
			copyButton( resetButton_, resetButton, resetClickListener );

			deckStudyView = deckStudyView_;
			buttonsContainer = buttonsContainer_;
			flashcardContainer = flashcardContainer_;
			doneStudyingLayout = doneStudyingLayout_;
			categoryTv = categoryTv_;
			deckTitleRl = deckTitleRl_;
			deckTitleTv = deckTitleTv_;
			deckProgressTv = deckProgressTv_;
			wrongButton = wrongButton_;
			rotateButton = rotateButton_;
			rightButton = rightButton_;
			resetButton = resetButton_;
		}
	}
	
	/**
	 * Copies visibility and text; a TopTitleView receives the text through setTitle.
	 */
	private static void copyTextView( TextView to, TextView from )
	{
		to.setVisibility( from.getVisibility() );
		if ( to instanceof TopTitleView )
		{
			TopTitleView titleTv = ( TopTitleView ) to;
			titleTv.setTitle( ( String ) from.getText() );
		}
		else to.setText( from.getText() );
	}
	
	private static void copyImageButton( ImageButton to, ImageButton from,
		View.OnClickListener onClickListener )
	{
		to.setVisibility( from.getVisibility() );
		to.setEnabled( from.isEnabled() );
		to.setOnClickListener( onClickListener );
	}

	/**
	 * Only the click listener is applied to the new button.
	 */
	private static void copyButton( Button to, Button from, View.OnClickListener onClickListener )
	{
		to.setOnClickListener( onClickListener );
	}

	public final GraspCategory getCategory()
	{
		return category;
	}

	/**
	 * Requires setDeck to have been given a non-null deck.
	 */
	public final int getDeckId()
	{
		return deck.getId();
	}
}

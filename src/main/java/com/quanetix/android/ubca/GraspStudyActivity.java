/*
 * Flashcard study screen for one deck of a GraspCategory. onCreate reads the deck id and category,
 * calls init to inflate a portrait or landscape layout and create the GraspStudyController, and
 * then loads the deck into it. Configuration changes re-run init, which keeps the same controller
 * and rebinds it to the newly inflated layout. The controller reports back through deckHandler and
 * categoryHandler. The dialog helpers show deck info, text popups and audio playback.
 */
package com.quanetix.android.ubca;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.flashcard.Deck;
import com.quanetix.android.ubca.view.DeckInfoLayout;
import com.quanetix.android.ubca.view.GraspStudyController;
import com.quanetix.android.ubca.view.MediaPlayerHelper;
import com.quanetix.android.ubca.view.PopupContent;
import com.quanetix.android.ubca.view.RecordView;

public class GraspStudyActivity extends UBActivity {
    private GraspCategory category;

    GraspStudyController view = null;
    /**
     * Created during field initialisation, so both handlers exist before init hands them to the
     * controller.
     */
    private Handler deckHandler = new Handler(
            new StudyMessageHandler(this));
    private Handler categoryHandler = new Handler(new DeckResultHandler(this));

    // shows a dialog with information on the deck being studied
    void showDeckInfo() {
        // Takes category and deck id from the controller rather than from the activity, so the
        // controller must already exist.
        GraspCategory deckCategory = view.getCategory();
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new DeckInfoLayout(this, deckCategory,
                Deck.getDeck(this, deckCategory, view.getDeckId()),
                new Handler(new StudyRefreshHandler(this))));
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.dimAmount = 0.5F;
        attributes.flags = 2050;
        dialog.getWindow().setAttributes(attributes);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // shows the given text in a popup dialog
    void showTextPopup(String text) {
        PopupContent popupView = new PopupContent(this, text);
        Dialog dialog = new Dialog(this, R.style.no_heading_dialog_style);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(popupView.getView());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(frame);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.dimAmount = 0.5F;
        attributes.flags = 514;
        dialog.getWindow().setAttributes(attributes);
        // The listener receives popupView, so it can act on the popup's content when the dialog
        // closes.
        dialog.setOnDismissListener(new PopupDismissListener(this, popupView));
        dialog.show();
    }

    // plays the audio at the given url in a dialog; playback stops when it closes
    void playAudio(String url) {
        MediaPlayerHelper helper = new MediaPlayerHelper(this, url);
        Dialog dialog = new Dialog(this, R.style.no_heading_dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(helper.getLayout());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new MediaStopOnDismissListener(this, helper));
        dialog.show();
    }

    @Override
    protected final void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();
        LinearLayout layout;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Landscape only when the width strictly exceeds the height. For example, 1280x800 is
        // landscape, while a square display counts as portrait.
        boolean landscape = dm.heightPixels < dm.widthPixels;

        layout = (LinearLayout) layoutInflater.inflate(
                (landscape ? R.layout.grasp_study_view_ll_land
                        : R.layout.grasp_study_view_ll), null);

        setContentView(layout);

        // The first call creates the controller. Later calls reuse it and only attach it to the
        // new layout with the current layout mode, so study state survives rotation.
        if (view == null) {
            view = new GraspStudyController(this, category, layout,
                    deckHandler, categoryHandler);
        } else {
            view.setupLayout(layout, RecordView.getLayoutMode(this));
        }

        Button helpButtons = (Button) findViewById(R.id.deck_info_b);

        // The listener is attached on every init because each call inflates a new button.
        helpButtons.setOnClickListener(new StudyClickListener(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-inflating here picks the layout that matches the new orientation.
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle extras = getIntent().getExtras();

        // Without extras no content view is set and category stays null.
        if (extras != null) {
            int flashId = extras.getInt(ExtraKey.deck_id.name());
            category = (GraspCategory) extras.get(ExtraKey.category.name());

            // init must run before setDeck because it creates the controller that setDeck is
            // called on.
            init();

            Deck card = Deck.getDeck(this, category, flashId);

            view.setDeck(card);
        }
    }
}

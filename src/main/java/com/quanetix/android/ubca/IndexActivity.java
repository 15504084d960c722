/*
 * Opens the category passed in the intent and shows a view chosen by its class. Journals get
 * IndexNodeView, drug interactions get DrugInteractionsView, grasp categories get DeckListLayout,
 * and any other category is treated as a ContentCategory and shown in an IndexView. A WebCategory
 * is opened on the web and the activity finishes. The handler fields route clicks from these views
 * to the matching handler callbacks. onActivityResult reacts to go-home, deck and sync requests
 * returned by child activities. The back key lets the view step back before the default handling.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.quanetix.android.ubca.billing.InAppBilling;
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.category.DrugInteractionsCategory;
import com.quanetix.android.ubca.category.GraspCategory;
import com.quanetix.android.ubca.category.JournalCategory;
import com.quanetix.android.ubca.category.WebCategory;
import com.quanetix.android.ubca.view.DeckListLayout;
import com.quanetix.android.ubca.view.DrugInteractionsView;
import com.quanetix.android.ubca.view.IndexNodeView;
import com.quanetix.android.ubca.view.IndexView;

public class IndexActivity extends UBActivity {
    Category category = null;
    private ViewGroup contentView = null;

    /*
     * handlers for different types of click
     */
    private Handler drugHandler = new Handler(new IndexRecordOpenHandler(this));
    private Handler linkHandler = new Handler(new RecordOpenHandler3(this));
    private Handler searchHandler = new Handler(new MedlineOpenHandler2(this));
    private Handler journalHandler = new Handler(new JournalOpenHandler(this));
    private Handler graspHandler = new Handler(new GraspStudyHandler(this));
    private Handler closeHandler = new Handler(new GoHomeHandler(this));

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            final Intent intent) {

        Bundle extras = (intent != null) ? intent.getExtras() : null;

        if (extras != null) {
            String goHome = extras.getString(ExtraKey.go_home.name());

            // With go_home set and the category allowed, a drug view steps back once and an index
            // view returns to its root. Other views do nothing, and the method returns without
            // calling super.
            if ((goHome != null) && UBActivity.isCategoryAllowedCtx(this)) {
                if (contentView != null) {
                    if (contentView instanceof DrugInteractionsView) {
                        ((DrugInteractionsView) contentView).goBack();
                    } else if (contentView instanceof IndexView) {
                        ((IndexView) contentView).goBackToRoot();
                    }
                }
                return;
            } else if (category instanceof GraspCategory) {
                // -1 means no deck id was returned. Otherwise that deck is reloaded in the list.
                // The cast holds because onCreate builds a DeckListLayout for every GraspCategory.
                int flashUid = extras.getInt(ExtraKey.deck_id.name(), -1);

                if (flashUid != -1) {
                    DeckListLayout tmp = (DeckListLayout) contentView;
                    tmp.loadDeck(flashUid);
                } else {
                    boolean update_decks = extras.getBoolean(
                            ExtraKey.update_decks_from_web.name(), false);
                    // With no deck id, the deck list is synced from the web only when
                    // update_decks_from_web is true.
                    if (update_decks) {
                        DeckListLayout decksView = (DeckListLayout) contentView;
                        decksView.startDeckSync(IndexActivity.this,
                                (GraspCategory) category);
                    }
                }
                // Grasp results always return here without calling super.
                return;
            } else if (category instanceof JournalCategory) {

                boolean update_journals = extras.getBoolean(
                        ExtraKey.update_journals_from_web.name(), false);

                if (update_journals) {
                    IndexNodeView nodeView = (IndexNodeView) contentView;

                    // Journal results do not return, so execution falls through to super below.
                    IndexNodeView.finishWithSyncStart(this);
                }
            }
        }

        // Reached when there are no extras, for journal results, and for results not handled
        // above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each cast relies on onCreate having built the matching view type for that category.
        // Grasp categories need no header update.
        if (category instanceof JournalCategory) {
            IndexNodeView tmp = (IndexNodeView) contentView;
            tmp.updateHeaderVisibility(this);
        } else if (category instanceof DrugInteractionsCategory) {
            DrugInteractionsView tmp = (DrugInteractionsView) contentView;
            tmp.updateCategoryIconVisibility();
        } else {
            if (category instanceof GraspCategory) {
            } else {
                IndexView tmp = (IndexView) contentView;
                tmp.updateCategoryHeader();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            category = (Category) extras.get(ExtraKey.category.name());

            if (category != null) {
                // One search click listener is shared by every view type that takes it.
                SearchOpenClickListener searchClick = new SearchOpenClickListener(this);

                if (category instanceof JournalCategory) {
                    contentView = new IndexNodeView(this,
                            (JournalCategory) category, journalHandler,
                            searchClick, closeHandler);
                } else if (category instanceof WebCategory) {
                    WebCategory wc = (WebCategory) category;
                    String url = wc.getUrl();

                    InAppBilling.launchWeb(url, this);
                    finish();
                    // Returns before setContentView, so the finishing activity never shows a view.
                    return;
                } else if (category instanceof DrugInteractionsCategory) {
                    DrugInteractionsCategory dic = (DrugInteractionsCategory) category;

                    contentView = new DrugInteractionsView(this, dic,
                            drugHandler, closeHandler);
                } else if (category instanceof GraspCategory) {
                    Log.i("ub", "new GraspDecksView");

                    contentView = new DeckListLayout(this,
                            (GraspCategory) category, graspHandler, searchClick);
                } else {
                    // Any category not matched above is cast to ContentCategory.
                    IndexView iv = new IndexView(this,
                            (ContentCategory) category, drugHandler,
                            linkHandler, searchHandler, searchClick, null,
                            closeHandler);

                    contentView = iv;
                }

                // requestWindowFeature must come before setContentView.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(contentView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (contentView != null)) {
            if (contentView instanceof IndexView) {
                IndexView iview = (IndexView) contentView;

                // The key is consumed only when the view can step back. Otherwise the default
                // handling runs.
                if (iview.canGoBack()) {
                    iview.goBack();

                    return true;
                }
            } else if (contentView instanceof DrugInteractionsView) {
                DrugInteractionsView diview = (DrugInteractionsView) contentView;

                if (diview.canGoBack()) {
                    diview.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so an IndexView is notified each time the activity becomes visible
        // again.
        if (contentView instanceof IndexView) {
            ((IndexView) contentView).notifyCallback();
        }
    }
}

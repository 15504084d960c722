package com.quanetix.android.ubca.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.record.IndexRecord;
import com.quanetix.android.ubca.record.Journal;
import com.quanetix.android.ubca.record.Record;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * RecordView shows a record in a web view (or the table of contents of a journal) together with
 * its title, category and record buttons, and keeps the browse history of the shown records.
 */
public final class RecordView
    {
    //the browse history
    com.quanetix.android.ubca.adapter.RecordBrowseModel history = null;
    //the recently viewed records
    com.quanetix.android.ubca.adapter.PersistentRecordListModel recentRecords = null;
    com.quanetix.android.ubca.adapter.PersistentRecordListModel favorites = null;
    WebView webView = null;
    Record currentRecord = null;
    /**
     * Holds the web view
     */
    FrameLayout webContainer = null;
    /**
     * displays the TOC of a journal if currentRecord is an instance of Journal.
     */
    FrameLayout tocContainer = null;
    JournalListView tocView = null;
    UBActivity activity;
    //TextView holding the category text
    private TextView categoryText = null;
    //ImageView holding the category icon
    private ImageView categoryIcon = null;
    //RelativeLayout holding the record title
    private RelativeLayout titleLayout = null;
    //TextView holding the record title text
    private TextView titleText = null;
    //LinearLayout holding the buttons that will appear for non-tablet version
    private LinearLayout buttonsLayout = null;
    //the "Crosslinks" button view
    Button crosslinksButton = null;
    //The click listener for crosslinksButton
    View.OnClickListener crosslinksListener = null;
    //the "Favorite" button view
    Button favoriteButton = null;
    //The click listener for favoriteButton
    View.OnClickListener favoriteListener = null;
    //the "Sections" button view
    Button sectionsButton = null;
    //The click listener for sectionsButton
    View.OnClickListener sectionsListener = null;
    //a URL that is loaded shortly after the web view finished loading the record
    String pendingUrl = null;
    //handler that receives navigation messages
    Handler navigationHandler;
    //handler that receives result data messages
    Handler resultHandler;

    ViewGroup rootView;

    /**
     * Built on the thread that constructs the RecordView, so RecordLoadTask's message runs
     * RecordUpdateCallback on that thread, not on the loader thread.
     */
    final Handler uiHandler = new Handler(new RecordUpdateCallback(this));

    private com.quanetix.android.ubca.record.RecordViewClient recordViewClient;

    /**
     * @param activity          - the launching activity
     * @param rootLayout        - the top level layout that gets the display views added to it
     * @param navigationHandler - where to send navigation messages
     * @param resultHandler     - where to send result data messages
     */
    public RecordView(UBActivity activity, ViewGroup rootLayout, Handler navigationHandler, Handler resultHandler)
        {
        this.activity = activity;
        this.navigationHandler = navigationHandler;
        this.resultHandler = resultHandler;
        // All three models are created once here and kept across attachLayout calls, so history
        // and lists survive a layout change.
        history = new com.quanetix.android.ubca.adapter.RecordBrowseModel(activity);
        recentRecords = new com.quanetix.android.ubca.adapter.PersistentRecordListModel(activity, new com.quanetix.android.ubca.record.HistoryRecordStore(activity));
        favorites = new com.quanetix.android.ubca.adapter.PersistentRecordListModel(activity, new com.quanetix.android.ubca.record.FavoriteRecords(activity));
        // Routes each RecordMessage the web view client raises to a handler; navigation messages
        // go straight to the caller's navigation handler.
        HashMap<com.quanetix.android.ubca.record.RecordMessage, Handler> handlerMap = new HashMap<com.quanetix.android.ubca.record.RecordMessage, Handler>();
        handlerMap.put(com.quanetix.android.ubca.record.RecordMessage.new_rec, new Handler(new ShowRecordCallback(this)));
        handlerMap.put(com.quanetix.android.ubca.record.RecordMessage.new_section, new Handler(new ScrollToPageCallback(this)));
        handlerMap.put(com.quanetix.android.ubca.record.RecordMessage.navigation, navigationHandler);
        handlerMap.put(com.quanetix.android.ubca.record.RecordMessage.loading_finished, new Handler(new LoadingFinishedCallback(this)));
        recordViewClient = new com.quanetix.android.ubca.record.RecordViewClient(activity, handlerMap);
        // Must run after recordViewClient exists, because attachLayout hands it to the newly
        // created web view.
        attachLayout(rootLayout);
        }

    /**
     * Attaches the views to a (new) root layout. The web view is kept, the state of the title, category
     * and button views is copied over to the views of the new layout.
     *
     * @param rootLayout - the root layout of the current activity
     */
    public final void attachLayout(ViewGroup rootLayout)
        {
        rootView = rootLayout;
        // Empties the old container first so tocView's list view has no parent when it is added to
        // the new container.
        if (tocContainer != null)
            tocContainer.removeAllViews();
        tocContainer = (FrameLayout) rootLayout.findViewById(R.id.journal_toc_lv_fl);
        tocContainer.removeAllViews();
        if (tocView == null)
            tocView = new JournalListView(activity);
        // tocView is created once and reused, so a journal TOC keeps its state across layouts.
        tocContainer.addView(tocView.getListView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The web view is detached from the old container before re-adding, since a view can have
        // only one parent.
        if (webContainer != null)
            {
            webContainer.removeAllViews();
            }
        webContainer = (FrameLayout) rootLayout.findViewById(R.id.record_wv_fl);
        webContainer.removeAllViews();
        boolean addedAlready = true;
        // Only on the first call are the view references taken directly; later calls copy the old
        // views' state into the new layout's views.
        if (webView == null)
            {
            //create new
            webView = new WebView(activity);
            webView.setWebViewClient(recordViewClient);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            categoryText = (TextView) rootLayout.findViewById(R.id.category_tv);
            categoryIcon = (ImageView) rootLayout.findViewById(R.id.category_iv);
            titleLayout = (RelativeLayout) rootLayout.findViewById(R.id.record_title_rl);
            titleText = (TextView) rootLayout.findViewById(R.id.record_title_tv);
            buttonsLayout = (LinearLayout) rootLayout.findViewById(R.id.rec_buttons_ll);
            crosslinksButton = (Button) rootLayout.findViewById(R.id.crosslinks_b);
            favoriteButton = (Button) rootLayout.findViewById(R.id.favorite_b);
            sectionsButton = (Button) rootLayout.findViewById(R.id.sections_b);
            addedAlready = false;
            }
        // Both the first and every later call add the same web view instance, so the loaded page
        // is kept.
        webContainer.addView(webView);
        if (addedAlready)
            {
            if (currentRecord != null)
                {
                // Restores whichever container was visible for the current record in the new
                // layout.
                if (currentRecord instanceof Journal)
                    tocContainer.setVisibility(View.VISIBLE);
                else
                    webContainer.setVisibility(View.VISIBLE);
                }
            //make new references
            TextView newCategory = (TextView) rootLayout.findViewById(R.id.category_tv);
            ImageView newIcon = (ImageView) rootLayout.findViewById(R.id.category_iv);
            RelativeLayout newRl = (RelativeLayout) rootLayout.findViewById(R.id.record_title_rl);
            TextView newTitle = (TextView) rootLayout.findViewById(R.id.record_title_tv);
            LinearLayout newButtonsLayout =
                    (LinearLayout) rootLayout.findViewById(R.id.rec_buttons_ll);
            Button newCrosslinks = (Button) rootLayout.findViewById(R.id.crosslinks_b);
            Button newFavorite = (Button) rootLayout.findViewById(R.id.favorite_b);
            Button newSections = (Button) rootLayout.findViewById(R.id.sections_b);
            //transfer the data from the old views
            if (newCategory != null)
                copyTextView(newCategory, categoryText);
            if (newIcon != null)
                {
                newIcon.setVisibility(categoryIcon.getVisibility());
                newIcon.setImageDrawable(categoryIcon.getDrawable());
                }
            newRl.setVisibility(titleLayout.getVisibility());
            copyTextView(newTitle, titleText);
            if (newButtonsLayout != null)
                newButtonsLayout.setVisibility(buttonsLayout.getVisibility());
            if (newCrosslinks != null)
                {
                newCrosslinks.setVisibility(crosslinksButton.getVisibility());
                newCrosslinks.setEnabled(crosslinksButton.isEnabled());
                // The listeners are kept in fields because the new buttons have none; reusing them
                // keeps clicks bound to the current record.
                newCrosslinks.setOnClickListener(crosslinksListener);
                }
            newFavorite.setVisibility(favoriteButton.getVisibility());
            newFavorite.setEnabled(favoriteButton.isEnabled());
            newFavorite.setOnClickListener(favoriteListener);
            newSections.setVisibility(sectionsButton.getVisibility());
            newSections.setEnabled(sectionsButton.isEnabled());
            newSections.setOnClickListener(sectionsListener);
            //finally, swap the references
            categoryText = newCategory;
            categoryIcon = newIcon;
            titleLayout = newRl;
            titleText = newTitle;
            buttonsLayout = newButtonsLayout;
            crosslinksButton = newCrosslinks;
            favoriteButton = newFavorite;
            sectionsButton = newSections;
            }
        }

    /**
     * @param dest   - the view to copy to
     * @param origin - the view to copy from
     */
    private static void copyTextView(TextView dest, TextView origin)
        {
        dest.setVisibility(origin.getVisibility());
        // The text is cast to String, so a TopTitleView expects plain string text in the origin
        // view.
        if (dest instanceof TopTitleView)
            {
            TopTitleView target = (TopTitleView) dest;
            target.setTitle((String) origin.getText());
            }
        else
            dest.setText(origin.getText());
        }

    /**
     * Picks one of four modes from the tablet flag and orientation; none is never returned here.
     */
    public static LayoutMode getLayoutMode(UBActivity activity)
        {
        return activity.isTabletFlag() ?
                (UBActivity.isLandscape(activity) ? LayoutMode.tablet_land : LayoutMode.tablet_port) :
                (UBActivity.isLandscape(activity) ? LayoutMode.non_tablet_land : LayoutMode.non_tablet_port);
        }

    /**
     * @param tabIndex not used
     * @return the favorite button of the current layout
     */
    public final View findFavoriteButton(int tabIndex)
        {
        return rootView.findViewById(R.id.favorite_b);
        }

    /**
     * Only non-journal records get a page anchor; for example url "x.html" and page "3" loads
     * "x.html#page3".
     */
    public final void scrollToPage(String pageNumber)
        {
        boolean valid = false;
        if (currentRecord != null)
            {
            if (!(currentRecord instanceof Journal))
                {
                valid = true;
                }
            }
        if (valid)
            {
            String target = currentRecord.getUrl() + "#page" + pageNumber;
            webView.loadUrl(target);
            }
        }

    /**
     * @param record display this record and add it to the history
     */
    public final void showRecord(Record record)
        {
        displayRecord(record, true);
        }

    /**
     * Updates the header views at once, then loads the content on a background thread; addHistory
     * decides whether RecordUpdateCallback adds the record to history and recent records.
     */
    public final void displayRecord(Record record, boolean addHistory)
        {
        currentRecord = record;
        Category cat = null;
        String catName = null;
        String title = null;
        if (currentRecord != null)
            {
            cat = currentRecord.getCategory(activity);
            catName = cat == null ? null : cat.getName();
            if (categoryText != null)
                {
                categoryText.setVisibility(View.VISIBLE);
                categoryText.setText(catName);
                }
            if (categoryIcon != null)
                {
                categoryIcon.setVisibility(View.VISIBLE);
                com.quanetix.android.ubca.image.IconCache.getInstance().showCategoryIcon(activity, cat, categoryIcon, false);
                }
            // On non-tablets the record buttons are shown only for an IndexRecord.
            if (!activity.isTabletFlag())
                if (buttonsLayout != null)
                    buttonsLayout.setVisibility(currentRecord instanceof IndexRecord ? View.VISIBLE : View.GONE);
            title = currentRecord.getTitle(activity);
            titleLayout.setVisibility(View.VISIBLE);
            if (titleText instanceof TopTitleView)
                {
                TopTitleView tv = (TopTitleView) titleText;
                tv.setTitle(title);
                }
            else
                titleText.setText(title);
            }
        else
            {
            if (categoryText != null)
                categoryText.setVisibility(View.GONE);
            if (categoryIcon != null)
                categoryIcon.setVisibility(View.GONE);
            // With a null record nothing is loaded and the previous content stays in the web view.
            titleLayout.setVisibility(View.GONE);
            }
        if (currentRecord != null)
            {
            if (!(currentRecord instanceof Journal))
                {
                //show wheel, while loading for record display
                RelativeLayout links = (RelativeLayout) rootView.findViewById(R.id.progress_wheel_rl);
                links.setVisibility(View.VISIBLE);
                webContainer.setVisibility(View.GONE);
                }
            // The client must know the record before loading starts, as the web view loads it
            // right after.
            recordViewClient.setRecord(currentRecord);
            Runnable loader = new RecordLoadTask(this, addHistory);
            new Thread(loader).start();
            }
        }

    /**
     * Shows the browse history in the list view if it holds more than one record
     *
     * @return <b>true</b> if the history was bound to the list view
     */
    public final boolean bindHistoryList(ListView listView, Handler handler)
        {
        boolean bound = true;
        // A history of one record is not offered, since there is nothing to go to.
        if (history.getCount() > 1)
            {
            listView.setAdapter(history);
            listView.setOnItemClickListener(new HistoryItemClickListener2(this, handler));
            }
        else
            bound = false;
        return bound;
        }

    /**
     * Registers the web view for a context menu (except in case of a journal)
     */
    public final void registerContextMenu(Activity activity)
        {
        // A journal shows its TOC instead of the web view, so no context menu is registered then.
        if ((currentRecord == null) || (!(currentRecord instanceof Journal)))
            activity.registerForContextMenu(webView);
        }

    public final Record getCurrentRecord()
        {
        return currentRecord;
        }

    public final boolean canGoBack()
        {
        if (history != null)
            return history.canGoBack();
        else
            return false;
        }

    public final boolean canGoForward()
        {
        if (history != null)
            return history.canGoForward();
        else
            return false;
        }

    /**
     * @param record - the record to take off the favorites list
     */
    public final void removeFavorite(Record record)
        {
        favorites.removeRecord(record);
        }

    /**
     * Scoot the favorites out of existence
     */
    public final void clearFavorites()
        {
        favorites.removeAll();
        }

    /**
     * Reflectively calls showFindDialog on the web view; failures are ignored.
     */
    public final void findInPage()
        {
        final String SHOW_FIND_METHOD_NAME = "showFindDialog";
        try
            {
            Class<?> webViewCls = Class.forName("android.webkit.WebView");
            Method showFind = webViewCls.getMethod(SHOW_FIND_METHOD_NAME, String.class, boolean.class);
            // An empty search string with true opens the dialog; any missing method or invocation
            // failure is caught.
            showFind.invoke(webView, "", true);
            }
        catch (Exception e)
            {
            //find dialog not available
            }
        }

    public final void goBack()
        {
        if (history != null)
            {
            // history.goBack returns null when there is nothing to go back to; then nothing
            // happens.
            Record target = history.goBack();
            if (target != null)
                {
                // Passes false so going back does not push the record onto the history again.
                displayRecord(target, false);
                Message msg = new Message();
                msg.obj = target;
                // The navigation handler is told at once; RecordUpdateCallback sends the record to
                // it again when loading ends.
                navigationHandler.sendMessage(msg);
                }
            }
        }

    public final void goForward()
        {
        if (history != null)
            {
            Record target = history.goForward();
            if (target != null)
                {
                displayRecord(target, false);
                Message msg = new Message();
                msg.obj = target;
                navigationHandler.sendMessage(msg);
                }
            }
        }
    }

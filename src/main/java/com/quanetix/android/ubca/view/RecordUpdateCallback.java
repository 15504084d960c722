/*
 * Updates the RecordView on the UI thread after a record's content has loaded. Message arg1 says
 * whether this is a new navigation to add to history and recents, and arg2 says whether the web or
 * table-of-contents view should actually be loaded. Containers and record buttons are switched by
 * record type: Journal, other non-index records, or IndexRecord. For index records it then wires
 * the crosslinks, favorite and sections buttons with new listeners stored on the RecordView, so
 * attachLayout can carry them to a new layout. Last, it reports the shown record to the navigation
 * handler.
 */
package com.quanetix.android.ubca.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.record.IndexRecord;
import com.quanetix.android.ubca.record.Journal;
import com.quanetix.android.ubca.record.WebRecord;

import java.util.ArrayList;

final class RecordUpdateCallback implements Handler.Callback
    {
    final RecordView owner;

    RecordUpdateCallback(RecordView v)
        {
        owner = v;
        }

    @Override
    public final boolean handleMessage(Message message)
        {
        // RecordLoadTask always sets arg2 to 1, so LOAD_WEB_VIEW is true for its messages.
        final boolean IS_NAVIGATION = message.arg1 == 1;
        final boolean LOAD_WEB_VIEW = message.arg2 == 1;
        final Context rootContext = owner.rootView.getContext();
        if (IS_NAVIGATION)
            {
            //add the record to history
            owner.history.addRecord(owner.currentRecord);
            // Journals go into the browse history but not into the recently viewed list.
            if (!(owner.currentRecord instanceof Journal))
                //add to the recently viewed records list
                owner.recentRecords.addRecord(owner.currentRecord);
            }
        boolean tocFlag = owner.currentRecord instanceof Journal;
        // Journals show only the TOC container, with all three record buttons hidden;
        // crosslinksButton can be null in layouts that lack it.
        if (tocFlag)
            {
            owner.tocContainer.setVisibility(View.VISIBLE);
            owner.webContainer.setVisibility(View.GONE);
            if (owner.crosslinksButton != null)
                owner.crosslinksButton.setVisibility(View.GONE);
            owner.favoriteButton.setVisibility(View.GONE);
            owner.sectionsButton.setVisibility(View.GONE);
            }
        else
            {
            owner.tocContainer.setVisibility(View.GONE);
            // Records that are neither journals nor index records show the web view with every
            // record button hidden.
            if (!(owner.currentRecord instanceof IndexRecord))
                {
                owner.webContainer.setVisibility(View.VISIBLE);
                if (owner.crosslinksButton != null)
                    owner.crosslinksButton.setVisibility(View.GONE);
                owner.favoriteButton.setVisibility(View.GONE);
                owner.sectionsButton.setVisibility(View.GONE);
                }
            else
                {
                boolean singleSection = false;
                if (owner.currentRecord instanceof IndexRecord)
                    {
                    IndexRecord ir = (IndexRecord) owner.currentRecord;
                    // On a non-tablet, a sectioned IndexRecord makes singleSection true, so the
                    // sections button becomes INVISIBLE and keeps its space; on tablets
                    // singleSection stays false.
                    singleSection = singleSection || !owner.activity.isTabletFlag() && ir.isSectioned(owner.activity);
                    }
                owner.webContainer.setVisibility(View.VISIBLE);
                // hasResources is true when singleSection is true or when the "NCL" lookup returns
                // non-null; the lookup is skipped in the first case.
                boolean hasResources = singleSection || com.quanetix.android.ubca.resources.ResourceDB.getInstance(owner.activity).findByType(owner.activity, "NCL") != null;
                if (owner.crosslinksButton != null)
                    owner.crosslinksButton.setVisibility(hasResources ? View.INVISIBLE : View.VISIBLE);
                owner.favoriteButton.setVisibility(View.VISIBLE);
                owner.sectionsButton.setVisibility(singleSection ? View.INVISIBLE : View.VISIBLE);
                }
            }
        // When arg2 is not 1, nothing is loaded and only visibility and buttons are refreshed.
        if (owner.currentRecord instanceof Journal)
            {
            // The journal TOC gets a new Handler whose callback shows the record picked from the
            // list.
            if (LOAD_WEB_VIEW)
                owner.tocView.bindJournal(owner.activity.getLayoutInflater(), new Handler(new JournalReadyCallback(this)),
                        (Journal) owner.currentRecord);
            }
        else if (owner.currentRecord instanceof WebRecord)
            {
            if (LOAD_WEB_VIEW)
                owner.webView.loadUrl(owner.currentRecord.getUrl());
            }
        else if (owner.currentRecord instanceof IndexRecord)
            {
            //apply the saved zoom preference on page load
            String pref = com.quanetix.android.ubca.utility.AppSettings.getInstance(owner.activity).getProperty("zoompref", "");
            // An empty zoompref setting leaves the web view's initial scale unchanged.
            if (pref.length() > 0)
                owner.webView.setInitialScale(Integer.valueOf(pref));
            IndexRecord rec = (IndexRecord) owner.currentRecord;
            if (LOAD_WEB_VIEW)
                {
                // For page index 0 and url "a.html", pendingUrl becomes "a.html#page0". For an
                // index above 0, the anchor URL is used as it is. A null or empty URL is kept
                // without the suffix.
                String lastPage = rec.getPageIndex() > 0 ? rec.getAnchorUrl() : rec.getUrl();
                if ((rec.getPageIndex() > 0) || ((lastPage == null) || (lastPage.length() == 0)))
                    owner.pendingUrl = lastPage;
                else
                    owner.pendingUrl = lastPage + "#page0";
                // The HTML is loaded directly, using the record URL as base; when that load
                // finishes, LoadingFinishedCallback loads pendingUrl to jump to the anchor.
                owner.webView.loadDataWithBaseURL(rec.getUrl(), rec.getHtml(), "text/html", "utf-8", null);
                }
            //whether the record has crosslinks
            final boolean HAS_RELATED = rec.hasRelated(rootContext);
            //establish cross-links
            if (owner.crosslinksButton != null)
                owner.crosslinksButton.setEnabled(HAS_RELATED);
            // Without related records the button is only disabled; any listener set earlier stays
            // attached.
            if (HAS_RELATED)
                {
                final ArrayList CROSSLINKS = rec.getRelatedList();
                owner.crosslinksListener = new CrosslinksClickListener(this, CROSSLINKS);
                if (owner.crosslinksButton != null)
                    owner.crosslinksButton.setOnClickListener(owner.crosslinksListener);
                }
            //enables/disables the favorite button
            final boolean ENABLE_FAVES = owner.favorites != null;
            // A RecordView without a favorites list disables the favorite button and makes it
            // unfocusable.
            owner.favoriteButton.setEnabled(ENABLE_FAVES);
            owner.favoriteButton.setFocusable(ENABLE_FAVES);
            if (ENABLE_FAVES)
                {
                //set the button state depending on whether the record is a favorite
                boolean isFave = owner.favorites.saveRecord(rec);
                // The saveRecord result picks the on or off drawable, the same test
                // FavoriteClickListener uses when toggling.
                owner.favoriteButton.setBackgroundResource(isFave ? owner.activity.isTabletFlag() ? R.drawable.btn_states_favorite_tab_on : R.drawable.btn_states_favorite_on
                        : owner.activity.isTabletFlag() ? R.drawable.btn_states_favorite_tab_off : R.drawable.btn_states_favorite_off);
                owner.favoriteListener = new FavoriteClickListener(this, rec, rootContext);
                owner.favoriteButton.setOnClickListener(owner.favoriteListener);
                }
            String[] sections = rec.getPageNames(rootContext);
            //enable/disable the sections button
            boolean multiSectionEnabled = sections != null && sections.length > 1;
            // The sections button is enabled only with two or more page names; null or a single
            // name disables it.
            owner.sectionsButton.setEnabled(multiSectionEnabled);
            owner.sectionsButton.setFocusable(multiSectionEnabled);
            if (multiSectionEnabled)
                {
                owner.sectionsListener = new SectionsClickListener(this, sections);
                owner.sectionsButton.setOnClickListener(owner.sectionsListener);
                }
            }
        //Send the shown record to the navigation handler
        if (LOAD_WEB_VIEW)
            {
            // Only messages that loaded the view notify the navigation handler, with the record
            // itself in obj.
            Message msg = new Message();
            msg.obj = owner.currentRecord;
            owner.navigationHandler.sendMessage(msg);
            }
        return false;
        }
    }

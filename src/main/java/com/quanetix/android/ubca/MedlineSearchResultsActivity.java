/*
 * Reads a category and either search data or a citation from the intent extras, builds a
 * MedlineResultsView from them and shows it as the whole screen. With search data the view is
 * built directly; with only a citation, an empty results view gets a full-citation page pushed
 * onto it. URLs returned by activities started from here are passed to the view's handler as
 * messages. The back key steps back through the view's pages before the default handling runs.
 */
package com.quanetix.android.ubca;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.Window;

import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.medline.Citation;
import com.quanetix.android.ubca.medline.FullCitationView;
import com.quanetix.android.ubca.medline.MedlineResultsView;
import com.quanetix.android.ubca.medline.SearchData;

public class MedlineSearchResultsActivity extends UBActivity {
    /**
     * Stays null when the intent has neither search data nor a citation; every method below checks
     * for that before using it.
     */
    private MedlineResultsView resultsView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        MedlineCategory mCat = null;
        SearchData sd = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Parcelable mCatPar = extras.getParcelable(ExtraKey.category.name());
            if (mCatPar != null)
                mCat = (MedlineCategory)mCatPar;

            /* see if we have search data */
            Parcelable sdPar = extras.getParcelable(ExtraKey.search_data.name());
            // Search data wins: when it is present, any citation extra is ignored.
            if (sdPar != null) {
                sd = (SearchData)sdPar;
                resultsView = new MedlineResultsView(this, mCat, sd, null);
            }
            else {
                /* see if we have a citation */
                Parcelable cPar = extras.getParcelable(ExtraKey.medline_citation.name());
                if (cPar != null) {
                    Citation cit = (Citation)cPar;

                    resultsView = new MedlineResultsView(this, mCat, null, null);

                    FullCitationView fcv = new FullCitationView(this, resultsView, mCat,
                            cit);
                    // The citation's PMID string labels the pushed page, so the view opens
                    // straight on that citation.
                    resultsView.pushPage(fcv, cit.getPmidString(), false);
                }
            }
        }

        if(resultsView != null)
            setContentView(resultsView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = null;

        if (data != null)
            extras = data.getExtras();

        if (extras != null) {
            String url = extras.getString(ExtraKey.url.name());
            if (url != null && resultsView != null) {
                // The URL travels as the message's obj; what is left at its default of 0.
                Message msg = new Message();
                msg.obj = url;
                resultsView.getHandler().sendMessage(msg);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean isHandled = false;

        // Back moves within the results view while it has pages to return to; only then does the
        // activity's default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && resultsView != null &&
                resultsView.canGoBack()) {
            resultsView.goBack();
            isHandled = true;
        }
        else
            isHandled = super.onKeyDown(keyCode, event);

        return isHandled;
    }
}

/*
 * Builds the detail screen for one citation. It picks a tablet or phone layout, embeds a WebPanel
 * that loads the citation page from the category's API base URL plus the activation key, and wires
 * the share and favorite buttons. refresh redraws the favorite button from the saved state and is
 * called again by FavoriteClickListener2 after each toggle.
 */
package com.quanetix.android.ubca.medline;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.utility.AppSettings;

public final class FullCitationView implements ListContainer {
	
	private LinearLayout layout;
	private Citation citation = null;
	/**
	 * Package-visible: ShareClickListener reads activity and category, and FavoriteClickListener2
	 * uses database.
	 */
	Activity activity;
	MedlineDatabase database;
	MedlineCategory category;

	public FullCitationView( final UBActivity 				activity, 
							 final MedlineResultsView 		results, 
							 final MedlineCategory			medlCat, 
							 final Citation 				citation) {
		LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
		layout = (LinearLayout)inflater.inflate( activity.isTabletFlag() ? R.layout.full_citation_view_layout_tab : R.layout.full_citation_view_layout, null);
		this.citation = citation;
		this.activity = activity;
		category =  medlCat;
		database = MedlineDatabase.getInstance( activity);
		// No separator is added before "capi/". Base B, pmid 123 and key K give B +
		// "capi/123?ck=K".
		String contentUrl = category.getApiBaseUrl() + "capi/" + citation.getPmid() + "?ck=" + 
				AppSettings.getInstance( activity).getActivationKey();
		RelativeLayout rl = (RelativeLayout) layout.findViewById( R.id.citation_wvrl);
		// The "&viewdb=t" parameter follows the ck query parameter.
		String link = contentUrl + "&viewdb=t";
		rl.addView( new WebPanel( activity, category, link, results.getHandler(), R.layout.web_rl, null).getLayout());

		Button shareB = (Button) layout.findViewById( R.id.share_b);
		shareB.setOnClickListener( new ShareClickListener( this, (UBActivity)activity, citation, medlCat));

		Button favoriteB = (Button) layout.findViewById( R.id.favorite_b);
		favoriteB.setOnClickListener( new FavoriteClickListener2( this, citation, (UBActivity)activity, results));
		// refresh runs before the save call below, so the button shows the saved state as it was
		// before that call.
		refresh();
		MedlineDatabase.getInstance( activity).save( citation, false);
	}

	@Override
	final public void refresh() {
		Button fav = (Button) layout.findViewById( R.id.favorite_b);
		if ( citation.isSaved( activity)) {
			fav.setBackgroundResource( R.drawable.btn_states_medl_favorite_on);
		}
		else {
			fav.setBackgroundResource( R.drawable.btn_states_medl_favorite_off);
		}
	}
		
	@Override
	final public ViewGroup getContainer() {
		return layout;
	}
}

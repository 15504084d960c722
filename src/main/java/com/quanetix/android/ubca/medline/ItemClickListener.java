/*
 * Opens a tapped citation as a full citation page, pushed onto the owner's stack with a slide. The
 * page is labelled by the citation's PMID, so revisiting that citation unwinds to the existing
 * page.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;
import android.widget.AdapterView;

// Taps on a list item appearing in a search result.
@SuppressWarnings({ "deprecation", "RedundantSuppression" })
final class ItemClickListener implements AdapterView.OnItemClickListener
{
	private PageUpdateCallback parent;

	ItemClickListener(PageUpdateCallback parent)
	{
		this.parent = parent;
	}

	@Override
	public void onItemClick(AdapterView parentView, View childView, int position, long id)
	{
		// A null item is skipped.
		Citation citation = (Citation) parent.page.adapter.getItem(position);
		if (citation != null)
		{
			FullCitationView fullCitationView = new FullCitationView(parent.page.activity, parent.page.owner, parent.page.category, citation);
			parent.page.owner.pushPage(fullCitationView, citation.getPmidString(), true);
			CitationAdapter.noop();
		}
	}
}

/*
 * Routes a link string arriving at a results view's handler. A citation URL becomes a full
 * citation page, and a searchdb link becomes a new results page built from its query. A
 * grapherence link opens the web activity or the tablet dialog, and any other link is launched on
 * the web. Pages pushed here use the fade animation.
 */
package com.quanetix.android.ubca.medline;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.billing.InAppBilling;

import java.text.ParseException;

final class LinkHandlerCallback implements Handler.Callback
{
	private MedlineResultsView owner;

	LinkHandlerCallback(MedlineResultsView owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean handleMessage(Message message)
	{
		String link = (String)message.obj;
		Log.i("ub", "medline link: " + link);
		if (link != null)
		{
			// Full citation
			if (Citation.isViewCitationUrl(link))
			{
				try
				{
					// A parse failure is only logged, and the stack stays unchanged.
					Citation citation = new Citation(link, (byte) 0);
					FullCitationView fullCitationView = new FullCitationView(owner.activity, owner, owner.category, citation);
					owner.pushPage(fullCitationView, citation.getPmidString(), false);
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			else if (link.startsWith("searchdb://"))
			{
				SearchData searchData = null;
				// Still encoded, so that an encoded '&' or '=' in a value does not split the pairs.
				String params = Uri.parse(link).getEncodedQuery();
				try
				{
					searchData = new SearchData(params);
				} catch (ParseException ignore){}
				// An unparsable query leaves searchData null, so no page is pushed.
				if (searchData != null)
				{
					LayoutInflater inflater = owner.activity.getLayoutInflater();
					@SuppressWarnings({ "deprecation", "RedundantSuppression" })
					LinearLayout layout = (LinearLayout)inflater.inflate(
							(owner.activity.isTabletFlag()?R.layout.medline_results_ll_tab:R.layout.medline_results_ll),null);
					SearchResultsPage searchResultsPage = new SearchResultsPage(owner.activity, owner, layout, owner.category, searchData);
					// The page is labelled with getLabelOrParams, so following a link to a search
					// already on the stack unwinds back to that page instead of adding a
					// duplicate.
					owner.pushPage(searchResultsPage, searchData.getLabelOrParams(), false);
				}
			}
			else if (link.startsWith("viewdb://grapherence"))
			{
				MedlineResultsView.openLinkOrDialog(link, owner.activity, owner.category, owner.handler);
			}
			else
			{
				InAppBilling.launchWeb(link, owner.activity);
			}

		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}

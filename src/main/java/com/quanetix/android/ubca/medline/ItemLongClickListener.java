/*
 * Flips a citation's saved state straight from the result list and shows a toast. It then marks
 * the row in the adapter and refreshes all stacked pages, so every favorite indicator matches.
 */
package com.quanetix.android.ubca.medline;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

// Long tap toggles the citation as a favorite.
@SuppressWarnings({ "deprecation", "RedundantSuppression" })
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	private PageUpdateCallback parent;

	ItemLongClickListener(PageUpdateCallback parent)
	{
		this.parent = parent;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
	{
		Citation citation = (Citation) this.parent.page.adapter.getItem(position);
		if (citation != null)
		{
			MedlineDatabase db = MedlineDatabase.getInstance(this.parent.page.activity);
			boolean favorited;
			// isSaved decides which way the toggle goes, and the adapter row is then set to the
			// opposite state.
			if (citation.isSaved(this.parent.page.activity))
			{
				db.delete(SavableType.citation, citation.getKey(), true);
				Toast.makeText(this.parent.page.activity, "Citation removed.", Toast.LENGTH_SHORT).show();
				favorited = false;
			}
			else
			{
				db.save(citation, true);
				String title = citation.getTitle();
				int max = 50;
				// The toast title is cut to 50 characters, with "..." only when something was cut:
				// a 72-character title shows its first 50 plus "...", while a 30-character title
				// shows unchanged.
				String shortTitle = title.substring(0, Math.min(max, title.length()));
				if (shortTitle.length() < title.length()) shortTitle = shortTitle + "...";
				Toast.makeText(this.parent.page.activity, "\""+shortTitle+"\" added to favorites.", Toast.LENGTH_SHORT).show();
				favorited = true;
			}
			this.parent.page.adapter.setFavorited(position, favorited);
			this.parent.page.adapter.notifyDataSetChanged();
			this.parent.page.owner.refreshPages();
		}
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}
}

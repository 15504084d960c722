/*
 * Backs a list of index entries for one content category by walking an IndexChain that is loaded
 * at construction. setSection, openEntry and goBack swap the current EntryIndex through setList,
 * which also refreshes the fast-scroll section markers for leaf lists. A stack keeps one
 * highlighted row per level: openEntry pushes, goBack pops, setSelected replaces the top, and
 * getView highlights the row on top.
 */
package com.quanetix.android.ubca.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.category.DrugInteractionsCategory;
import com.quanetix.android.ubca.catalog.EntryIndex;
import com.quanetix.android.ubca.catalog.IndexChain;
import com.quanetix.android.ubca.catalog.Suggestion;
import com.quanetix.android.ubca.catalog.WordEntry;
import com.quanetix.android.ubca.image.ImageFile;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceSet;
import com.quanetix.android.ubca.utility.AppSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Stack;
import java.util.Vector;

public final class IndexAdapter
extends ListAdapterBase
implements SectionIndexer
{
	private	ArrayList	sections;
	private	ContentCategory		category;
	private	UBActivity	activity;
	private	IndexChain	contentIndex;
	private	EntryIndex	currentList;
	private	int			sectionIndex;
	private	Stack		selectionStack = null;
	private	boolean		showChecks = false;
	/**
	 * Opened on the first icon lookup and reused after that; if opening fails it stays null and is
	 * tried again on the next lookup.
	 */
	private	ResourceSet	iconStore = null;


	public IndexAdapter(UBActivity activity, ContentCategory category)
	{
		init(activity, category, false);
	}

	/**
	 * Passes true to init, so rows without a custom icon show check icons unless the entry is
	 * long-form.
	 */
	public IndexAdapter(UBActivity activity, ContentCategory category, boolean showChecks)
	{
		init(activity, category, true);
	}

	private void init(UBActivity activity, ContentCategory category, boolean checkBox)
	{
		sections = new ArrayList();
		selectionStack = new Stack();
		this.showChecks = false;

		this.category = category;
		this.showChecks = checkBox;
		this.activity = activity;

		contentIndex = new IndexChain();
		String creatorId = AppSettings.getCreatorId(activity);
		// Loads the chain for this category with the stored creator id, flagged when the category
		// is a drug-interaction one.
		contentIndex.load(activity, category.getName(), (category instanceof DrugInteractionsCategory), creatorId);
		// sectionIndex has to be set before setList, because leaf lists load their section markers
		// with it.
		sectionIndex = 0;
		setList(contentIndex.getIndexAt(0));
	}

	/**
	 * A null list is ignored, so the current list and sections stay as they were. A list that is
	 * not a leaf has no sections.
	 */
	private void setList(EntryIndex list)
	{
		if (list != null)
		{
			currentList = list;
			if (currentList.isLeaf())
			{
				SectionsDatabaseHelper dbh = new SectionsDatabaseHelper(activity, null);
				dbh.loadSections(sections, category.getCategoryId(), sectionIndex, category.getVersion(), currentList);
			}
			else
			{
				sections.clear();
			}
		}
	}

	private BitmapDrawable loadIcon(String section, String name)
	{
		BitmapDrawable		rDrawable = null;

		if (iconStore == null)
		{
			String		caption = category.getName();

			// The icon set's id is the leading number of the resource entry matched by category
			// name and extra "TIB"; with no match, set 0 is used.
			ResourceEntry re = ResourceDB.getInstance(activity).findByExtra(activity, caption, "TIB");

			if (re != null)
			{
				int id = re.getLeadingNumber();
				iconStore = ResourceSet.openById(activity, id);
			}
			else
			{
				iconStore = ResourceSet.openById(activity, 0);
			}
		}

		if (iconStore != null)
		{
			ImageFile		iFile;

			iFile = iconStore.getImage(activity, "cat", section, name, null);

			// If the category has no image for this section, falls back to the app-wide ".bmp"
			// image with the same name.
			if (iFile == null)
			{
				iFile = iconStore.getImage(activity, "app", null, name + ".bmp", null);
			}

			if (iFile != null)
			{
				try
				{
					rDrawable = iFile.loadBitmap(activity);
				}

				catch(NullPointerException e)
				{
					e.printStackTrace();
				}

				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return(rDrawable);
	}


	public final boolean hasContent()
	{
		return((currentList == null) ? false : currentList.isLeaf());
	}

	public final Vector searchEntries(HashSet searchSet)
	{
		Vector		vector = null;

		if (currentList != null)
		{
			// Related-entry search only runs for drug-interaction categories; other categories, or
			// no current list, return null.
			if (category instanceof DrugInteractionsCategory)
			{
				vector = currentList.findRelated(searchSet);
			}

		}

		return(vector);
	}

	public final void openEntry(WordEntry entry)
	{
		setList(currentList.descend(entry, 0));
		// Pushes -1 so the new level starts with no highlighted row; the push happens even when
		// descend returns null and setList keeps the old list.
		selectionStack.push(-1);
	}

	public final void goBack()
	{
		setList(currentList.getParent());
		if (selectionStack.size() > 0)
		{
			selectionStack.pop();
		}
	}


	@Override
	public final int getCount()
	{
		return((currentList == null) ? 0 : currentList.getSize());
	}

	@Override
	public final Object getItem(int position)
	{
		WordEntry wordEntry;

		if(currentList == null)
		{
			// Returns placeholders instead of null so getView always has an entry to render.
			wordEntry = new WordEntry("null index");
		}
		else
		{
			wordEntry = currentList.getEntry(position);
			if (wordEntry == null)
			{
				wordEntry = new WordEntry("null entry");
			}
		}

		return wordEntry;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final int getPositionForSection(int sectionIndex)
	{
		int		position = 0;

		try
		{
			position = ((Suggestion)sections.get(sectionIndex)).position;
		}

		catch(IndexOutOfBoundsException e)
		{
			// An out-of-range section maps to the start of the last section, or to 0 when there
			// are none; with sections starting at 0, 12 and 30, section 5 gives 30.
			position = (sections.size() == 0) ? 0 : ((Suggestion)sections.get(sections.size() - 1)).position;
		}

		return(position);
	}

	@Override
	public final int getSectionForPosition(int position)
	{
		int		index = 0;

		// Scans for the last section that starts at or before position; with starts 0, 12 and 30,
		// position 15 stops at index 1. If no section starts at or before position, the loop ends
		// at sections.size().
		while(index < sections.size())
		{
			if (((Suggestion)sections.get(index)).position <= position)
			{
				if ((index >= sections.size() - 1) || (((Suggestion)sections.get(index + 1)).position > position))
				{
					break;
				}
			}

			index++;
		}

		return(index);
	}

	@Override
	public final Object[] getSections()
	{
		return(sections.toArray());
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		BitmapDrawable		bDrawable;

		RelativeLayout rl = inflateRelative(activity, convertView, R.layout.index_list_item_rl);

		WordEntry		entry = (WordEntry)getItem(position);

		if (entry.hasAlias())
		{
			// Only aliased entries try a custom icon, keyed by dictionary id and label.
			bDrawable = loadIcon("" + entry.getDictionaryId(), entry.getLabel());
		}

		else
		{
			bDrawable = null;
		}

		int		iconId = -1;

		if (bDrawable == null)
		{
			// Picks a fixed icon: expand for long-form entries; when checks are on, check on or
			// off from the ListView's checked state; otherwise the file icon.
			iconId = (entry.isLongForm()) ? R.drawable.index_expand : ((showChecks)?(((parent instanceof ListView) && ((ListView)parent).isItemChecked(position)) ? R.drawable.check_on : R.drawable.check_off) : R.drawable.index_file);
		}

		// The top of the selection stack is the highlighted row for this level; -1 or an empty
		// stack highlights nothing.
		int		selPosition = (selectionStack.size() > 0) ? ((Integer)selectionStack.peek()).intValue() : -1;

		LinearLayout ll = (LinearLayout)rl.findViewById(R.id.index_list_item_ll);
		ll.setBackgroundResource((position == selPosition) ? R.drawable.list_selector_selected_grad : R.drawable.list_selector_normal_grad);

		TextView tv = (TextView)rl.findViewById(R.id.index_list_item_tv);
		tv.setTextColor((position == selPosition) ? 0xffffffff : 0xff000000);
		tv.setText((entry == null) ? "" : entry.getName());

		ImageView iv = (ImageView)rl.findViewById(R.id.index_list_item_iv);
		// One of the two branches always sets an image, so a recycled row never keeps the previous
		// row's icon.
		if (bDrawable != null)
		{
			iv.setImageDrawable(bDrawable);
		}

		else if (iconId != -1)
		{
			iv.setImageResource(iconId);
		}

		return(rl);
	}

	public final int indexOfName(String name)
	{
		return((currentList == null) ? -1 : currentList.findPosition(name));
	}

	public final void setSelected(int position)
	{
		if (selectionStack.size() > 0)
		{
			selectionStack.pop();
		}

		// Passing -1 only pops, which leaves the stack one entry shorter.
		if (position != -1)
		{
			selectionStack.push(position);
		}
	}

	public final void setSection(int section)
	{
		// Sections at or beyond the chain's total count are ignored; negative values are not
		// checked.
		if (section < contentIndex.getTotalCount())
		{
			sectionIndex = section;
			setList(contentIndex.getIndexAt(section));
		}
	}
}

package com.quanetix.android.ubca.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.quanetix.android.ubca.adapter.CategoryListAdapter;
import com.quanetix.android.ubca.category.Category;

/**
 * OnItemClickListener used to monitor clicking on each item
 * contained in the CategoryListView.  Once a click is received, the
 * Category is passed to the client via the Handler.
 */
final class CategoryListClickListener implements AdapterView.OnItemClickListener {
	
	private Handler handler;
	private CategoryListAdapter adapter;
	
	/**
	 * The listView argument is ignored.
	 */
	CategoryListClickListener(CategoryListView listView, Handler handler,
		CategoryListAdapter adapter)
	{
		this.handler = handler;
		this.adapter = adapter;
	}
	
	/**
	 * Event handler that is passed a reference to the clicked item,
	 * and sends its Category to the Handler.
	 * 
	 * @param parent the ListView containing the items
	 * @param v the item that was clicked
	 * @param position the position in the ListView of the Category that
	 * was clicked
	 * @param row the row id of the item that was clicked
	 */
	public void onItemClick(AdapterView parent, View v, int position, long row)
	{
		// With a null handler, clicks are ignored.
		if(handler != null)
		{
			// The cast throws ClassCastException if the adapter returns something other than a
			// Category at this position.
			Category category = (Category) adapter.getItem(position);
			Message message = new Message();
			message.obj = category;
			handler.sendMessage(message);
		}
	}
}

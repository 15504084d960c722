/*
 * A form field that shows a title and the current pick, and opens a list dialog through
 * SpinnerOpenListener when tapped. SpinnerItemClickListener handles a tap in that dialog by
 * writing selectedValue, name and selectedIndex straight into this object. displays, values and
 * the optional names are parallel lists that share one index. The two constructors differ only in
 * where the name comes from after a pick.
 */
package com.quanetix.android.ubca.medline;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;

import java.util.ArrayList;

public final class DropdownSpinnerField extends FormField {
	/**
	 * Package-visible so SpinnerItemClickListener and SpinnerItemAdapter can read and write the
	 * current pick directly.
	 */
	String name, selectedValue;
	/**
	 * -1 means nothing has been picked since construction or clear.
	 */
	int selectedIndex;
	/**
	 * names stays null with the emptyName constructor, and SpinnerItemClickListener then uses
	 * emptyName instead.
	 */
	ArrayList values, names = null;
	String emptyName = "";
	private ArrayList displayTexts;
	
	// Selecting an item takes its name from the list parallel to the values
	public DropdownSpinnerField( UBActivity activity, ArrayList	displays, String title, ArrayList names, ArrayList values, Handler handler, boolean min, boolean topSpinner, boolean bottomSpinner) {
		super( title, false);
		this.names = names;
		initView( activity, displays, title, values, handler, topSpinner, bottomSpinner);
	}
	
	// Selecting an item sets the name to the fixed emptyName
	public DropdownSpinnerField( UBActivity activity, ArrayList	displays, String title, String emptyName, ArrayList values, Handler handler, boolean min, boolean topSpinner, boolean bottomSpinner) {
		super( title, false);
		this.emptyName = emptyName;
		initView( activity, displays, title, values, handler, topSpinner, bottomSpinner);
	}
	
	/**
	 * Shows the first display text without setting selectedIndex, so the field starts with no
	 * input. displays must not be empty.
	 */
	private void initView( final UBActivity				activity, 
						   final ArrayList				displays, 
						   final String					title, 
						   ArrayList					values,
						   Handler						handler,
						   boolean						topSpinner,
						   boolean						bottomSpinner) {
		displayTexts = displays;
		final LayoutInflater inflater = activity.getLayoutInflater();
		RelativeLayout spinnerRl = (RelativeLayout)inflater.inflate( R.layout.medline_search_spinner_rl, null);
		spinnerRl.setClickable( true);
		// The listener gets displays as its labels, so labels and values must have the same length
		// and order.
		spinnerRl.setOnClickListener( new SpinnerOpenListener( this, activity, inflater, title, displays, handler));
		((TextView)spinnerRl.findViewById( R.id.title_tv)).setText( title);
		((TextView)spinnerRl.findViewById( R.id.selection_tv)).setText((CharSequence) displays.get( 0));
		setView( spinnerRl);
		// bottomSpinner wins when both flags are set; only the top style hides the border.
		if ( bottomSpinner) {
			spinnerRl.setBackgroundResource( R.drawable.btn_states_medl_bottom_spinner);
		}
		else if ( topSpinner) {
			spinnerRl.setBackgroundResource( R.drawable.btn_states_medl_top_spinner);
			((LinearLayout)spinnerRl.findViewById( R.id.border_ll)).setVisibility( View.GONE);
		}
		else {
			spinnerRl.setBackgroundResource( R.drawable.btn_states_medl_spinner);
		}
		name = ( emptyName.length() > 0) ? emptyName : "";
		// With emptyName "Any" and values ["a","b"], the value starts as "a"; with the names
		// constructor it starts as "".
		selectedValue = ( emptyName.length() > 0) ? (String) values.get( 0) : "";
		selectedIndex = -1;
		this.values = values;
	}
	
	@Override
	public final boolean hasInput() {
		// Index 0 does not count as input, so picking the first entry reads the same as nothing
		// picked.
		return ( selectedIndex > 0);
	}

	@Override
	final public boolean isFilled() {
		// Always reports filled, whatever is selected.
		return true;
	}
	
	@Override
	public final void clear() {
		selectedValue = ( emptyName.length() > 0) ? (String) values.get( 0) : "";
		// After clearing, the name is emptyName again, as it was after construction.
		name = ( emptyName.length() > 0) ? emptyName : "";
		selectedIndex = -1;
		((TextView) getView().findViewById( R.id.selection_tv)).setText( (CharSequence) displayTexts.get( 0));
	}
	
	@Override
	final public String getName() {
		return name;
	}
	
	@Override
	public final String getValue() {
		return selectedValue;
	}
	
	@Override
	public final void setValue( String value) {
		// The value is stored even if no entry matches. The index and shown text then keep their
		// old state, and name is never updated here.
		selectedValue = value;
		int i = 0;
		// values must hold Strings. For duplicate values the first match wins.
		for ( String val : (ArrayList<String>) values) {
			if ( val.equals(value)) {
				((TextView) getView().findViewById( R.id.selection_tv)).setText( (CharSequence) displayTexts.get(i));
				selectedIndex = i;
				break;
			}
			i ++;
		}
	}
}

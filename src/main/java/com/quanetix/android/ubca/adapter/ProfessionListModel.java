/*
 * Supplies a list view with entries read from one of several XML resources. A constructor picks
 * the resource, loadItems parses it into ListEntry objects held in items, and getCount, getItem
 * and getView serve those entries by position. Each start tag with at least one attribute begins a
 * new entry whose attribute values are copied in order, and the text that follows it becomes the
 * row's label. Only the text is drawn; the attributes stay reachable through getItem.
 */
package com.quanetix.android.ubca.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetix.android.ubca.R;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

//----------------------------------------------------------------------
public final class ProfessionListModel extends ListAdapterBase
{
    /**
     * Parsed ListEntry objects in document order, filled once by a constructor and never changed
     * afterwards in this class.
     */
    private Vector items;
    /**
     * Kept only for its layout inflater in getView.
     */
    private Activity activity;

    //----------------------------------------------------------------------
    public ProfessionListModel( Activity inActivity, int inResourceSetID )
    {
        // The resource set ID is not used; this constructor always loads the general profession
        // list.
        items = new Vector();
        activity = inActivity;
        loadItems( items, inActivity, R.xml.profession );
    }
    
    /**
     * Maps a category key to the matching specialty XML resource by exact, case-sensitive
     * comparison; every branch does the same three steps with a different resource ID. Any key not
     * listed, including an empty string, falls through to the general profession list at the end.
     * A null key throws NullPointerException at the first equals call.
     */
    public ProfessionListModel(Activity inActivity, String inProfCategory) {
    	if(inProfCategory.equals("specialty_np")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_np );	
    	}
    	else if(inProfCategory.equals("specialty_nurse")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_nurse );
    	}
    	else if(inProfCategory.equals("specialty_physician")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_physician );
    	}
    	else if(inProfCategory.equals("specialty_academic")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_academic );
    	}
    	else if(inProfCategory.equals("specialty_administration")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_administration );
    	}
    	else if(inProfCategory.equals("specialty_allied_health")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_allied_health );
    	}
    	else if(inProfCategory.equals("specialty_basic_science")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_basic_science );
    	}
    	else if(inProfCategory.equals("specialty_clinical_nurse_specialist")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_clinical_nurse_specialist );
    	}
    	else if(inProfCategory.equals("specialty_clinical_professional")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_clinical_professional );
    	}
    	else if(inProfCategory.equals("specialty_comp_alt_medicine")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_comp_alt_medicine );
    	}
    	else if(inProfCategory.equals("specialty_dental")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_dental );
    	}
    	else if(inProfCategory.equals("specialty_higher_education")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_higher_education );
    	}
    	else if(inProfCategory.equals("specialty_neurology")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_neurology );
    	}
    	else if(inProfCategory.equals("specialty_neurosurgery")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_neurosurgery );
    	}
    	else if(inProfCategory.equals("specialty_nurse_practitioner")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_nurse_practitioner );
    	}
    	else if(inProfCategory.equals("specialty_nursing__lpn")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_nursing__lpn );
    	}
    	else if(inProfCategory.equals("specialty_nursing__rn")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_nursing__rn );
    	}
    	else if(inProfCategory.equals("specialty_oncology")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_oncology );
    	}
    	else if(inProfCategory.equals("specialty_pharmacology")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_pharmacology );
    	}
    	else if(inProfCategory.equals("specialty_pharmacy")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_pharmacy );
    	}
    	else if(inProfCategory.equals("specialty_physician__anesthesiology")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_physician__anesthesiology );
    	}
    	else if(inProfCategory.equals("specialty_physician__cardiology")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_physician__cardiology );
    	}
    	else if(inProfCategory.equals("specialty_physician__emergency")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_physician__emergency );
    	}
    	else if(inProfCategory.equals("specialty_physician__medical_sub_specialties")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_physician__medical_sub_specialties );
    	}
    	else if(inProfCategory.equals("specialty_physician__medical_toxicology")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_physician__medical_toxicology );
    	}
    	else if(inProfCategory.equals("specialty_physician__misc")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_physician__misc );
    	}
    	else if(inProfCategory.equals("specialty_physician__ob_gyn")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_physician__ob_gyn );
    	}
    	else if(inProfCategory.equals("specialty_physician__pathology")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_physician__pathology );
    	}
    	else if(inProfCategory.equals("specialty_physician__pediatrics")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_physician__pediatrics );
    	}
    	else if(inProfCategory.equals("specialty_physician__primary_care")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_physician__primary_care );
    	}
    	else if(inProfCategory.equals("specialty_physician__psychiatry")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_physician__psychiatry );
    	}
    	else if(inProfCategory.equals("specialty_physician__radiology")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_physician__radiology );
    	}
    	else if(inProfCategory.equals("specialty_physiciansurgical_sub_specialties")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_physiciansurgical_sub_specialties );
    	}
    	else if(inProfCategory.equals("specialty_public_health")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_public_health );
    	}
    	else if(inProfCategory.equals("specialty_sales__marketing")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_sales__marketing );
    	}
    	else if(inProfCategory.equals("specialty_scientific_research")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_scientific_research );
    	}
    	else if(inProfCategory.equals("specialty_visioncare")) {
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.specialty_visioncare );
    	}
    	else 
    	{
    		// Fallback for unrecognised keys: the same list the other constructor loads.
    		items = new Vector();
            activity = inActivity;
            loadItems( items, inActivity, R.xml.profession );
    	}
    }

    //----------------------------------------------------------------------
    private void loadItems( Vector outVector, Context inContext, int inXmlID )
    {
        // The compiled XML resource is walked event by event until END_DOCUMENT.
        XmlResourceParser thisParser = inContext.getResources().getXml( inXmlID );
        // The entry being built is added to the vector only when the next start tag or the end of
        // the document arrives, so text events in between can still set its label.
        ListEntry thisEntry = null;
        try
        {
            for( int thisEvent = thisParser.getEventType(); thisEvent != XmlResourceParser.END_DOCUMENT; thisEvent = thisParser.next() )
            {
                if( thisEvent == XmlResourceParser.START_TAG )
                {
                    // Flushes the previous entry before starting on this tag. A tag without
                    // attributes leaves thisEntry null, so it makes no entry and its text is
                    // dropped. Example: an attributed tag with text A followed by one with text B
                    // gives two entries, A and B, each holding its own tag's attribute values. A
                    // nested attributed tag also closes its parent's entry.
                    if( thisEntry != null ) outVector.add( thisEntry );
                    thisEntry = null;
                    for( int index = 0; index < thisParser.getAttributeCount(); index++ )
                    {
                        // The entry is created lazily inside the loop, so only tags with at least
                        // one attribute produce one.
                        if( thisEntry == null ) thisEntry = new ListEntry( this );
                        thisEntry.addAttribute( thisParser.getAttributeValue( index ) );
                    }
                }
                else if( thisEvent == XmlResourceParser.TEXT )
                {
                    // Each text event replaces the entry's text, so the last text seen before the
                    // next start tag wins; text arriving while no entry is open is ignored.
                    if( thisEntry != null ) thisEntry.setText( thisParser.getText() );
                }
            }
            // Adds the final entry, which no later start tag flushed.
            if( thisEntry != null ) outVector.add( thisEntry );
        }
        catch( XmlPullParserException e ) { Log.e( "ub", e.toString() );
        }
        catch( IOException e ) { Log.e( "ub", e.toString() );
        }
    }

    //----------------------------------------------------------------------
    @Override
    public final int getCount()
    {
        return items.size();
    }

    //----------------------------------------------------------------------
    @Override
    public final Object getItem( int position )
    {
        // No bounds check here: an out-of-range position throws from Vector.get, unlike
        // RecordListModel.getItem, which returns null.
        return items.get( position );
    }
    
    //----------------------------------------------------------------------
    @Override
    public final long getItemId( int position )
    {
        // The position doubles as the row ID; it stays stable because items does not change after
        // construction.
        return position;
    }

    //----------------------------------------------------------------------
    @Override
    public final View getView( int position, View convertView, ViewGroup parent )
    {
        // Recycled rows are reused as they are; only new rows are inflated, with no parent given.
        if( convertView == null )
        {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            View thisView = layoutInflater.inflate( R.layout.prof_list_item, null );
            convertView = thisView;
        }
        // The cast needs the root of prof_list_item to be a TextView, and any recycled view to
        // come from the same layout.
        TextView sectionTV = (TextView)convertView;
        ListEntry thisEntry = (ListEntry)items.get( position );
        // Only the entry's text is shown; an entry whose tag had no text keeps a null label, which
        // a TextView displays as empty.
        sectionTV.setText( thisEntry.getText() );
        return convertView;
    }
}

/*
 * Holds one item read from a list XML resource: a display text plus string attribute values kept
 * in the order they were added and read back by index. The constructor takes an owning model but
 * does not keep it, and the text stays null until setText is called.
 */
package com.quanetix.android.ubca.adapter;

import java.util.Vector;

//----------------------------------------------------------------------
public final class ListEntry
{
    private String text;
    private Vector attributes;

    //----------------------------------------------------------------------
    public ListEntry( ProfessionListModel inOwner )
    {
        text = null;
        attributes = new Vector();
    }

    //----------------------------------------------------------------------
    public final void addAttribute( String inAttrValue )
    {
        attributes.add( inAttrValue );
    }

    //----------------------------------------------------------------------
    public final int getAttributeCount()
    {
        return attributes.size();
    }

    //----------------------------------------------------------------------
    public final String getText()
    {
        return text;
    }

    //----------------------------------------------------------------------
    public final void setText( String inText )
    {
        text = inText;
    }

    //----------------------------------------------------------------------
    public final String getAttribute( int inIndex )
    {
        // An index at or past the end gives an empty string instead of an exception, but a
        // negative index still reaches elementAt and throws.
        if( inIndex >= attributes.size() ) return "";
        return (String)attributes.elementAt( inIndex );
    }
}

package com.quanetix.android.ubca.record;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.category.CategoriesDatabase;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.utility.CompressedText;
import com.quanetix.android.ubca.utility.DecompressStatus;
import com.quanetix.android.ubca.utility.HttpUtil;
import com.quanetix.android.ubca.billing.InAppBilling;

import java.util.ArrayList;
import java.util.Iterator;

/* ***************** class IndexRecord *********************** */
/**
 * A Record made of compressed pages; a sectioned IndexRecord
 * refers to a single section of its record.
 */
public class IndexRecord extends Record {
  //---------------------member data --------------------------------------

  // public, serialized and included in equals():
  /** section in the record referred to by a link */
  public String section = "";

  // private, not serialized, not included in equals():

  /** 
  Header for this record.  
  A 4-byte count, followed by 4-byte page offsets and the compressed header text
 */
  private byte[] header = null;

  /** the compressed data portion of the record */
  private byte[] body = null;

  /** Source string for this record */
  private String sourceInfo = null;

  /** Page names (section headings) for this record */
  private String[] pageNames = null;

  /** true if this is a sectioned record */
  private boolean sectioned = false;

  /** html source string for this page of this record */
  private String html = null;

  /** see hasRelated() */
  private ArrayList relatedList = null;

  /** keep track of whether this section of the record has been viewed */
  private boolean viewed = false;

  /** size of header & body. Note that these values are not serialized */
  private int headerSize, bodySize;

  //---------------------static members --------------------------------------

  /** Constant used by Parcelable.Creator */
  public static final Parcelable.Creator CREATOR = new IndexRecordCreator();

  //---------------------methods --------------------------------------

  /** Constructs an IndexRecord from the given serialized data */
  public IndexRecord( Parcel s ) {
    // The field order must match writeToParcel: section first, then viewed as an int (1 means
    // true).
    super( s );
    section = s.readString();
    viewed = (s.readInt() == 1);
  } // constructor(Parcel)


  /**
   * Creates a new IndexRecord
   * @param pageId the record id and page label
   * @param category the ContentCategory this record belongs to
   */
  public IndexRecord( PageId pageId, ContentCategory category ) {
    // The page label becomes the section; an empty label means the record is not tied to one
    // section.
    super( pageId.getMajor(), category );
    section =  pageId.getPageLabel() ;
  } // constructor(PageId, ContentCategory)


  /**
   * Creates a new IndexRecord
   * @param pageId the record id and page label
   * @param category the ContentCategory this record belongs to
   * @param title the record title
   * @param parentId the parent id
   */
  public IndexRecord( PageId pageId,
		      ContentCategory category,
		      String title,
		      long parentId ) {
    // As the constructor above, but it also takes a title and parent id, which the Record
    // constructor stores.
    super( pageId.getMajor(), category, title, parentId );
    section =  pageId.getPageLabel() ;
  } // constructor( PageId, ContentCategory, String, long )




  /**
   * Decompresses the header of this record and uses it to set the
   * sourceInfo and pageNames members.
   * @param context the Context passed to the decompressor
   * @return SUCCESS, NOT_ENOUGH_PIPES or the decompressor's status
   */
  private DecompressStatus decompressHeader( Context context ) { 
    // Stays SUCCESS unless decoding fails or the header has too few fields.
    DecompressStatus status = DecompressStatus.SUCCESS;

    // header format = count of 4-byte page offsets, the offsets,
    // then compressed pipe-delimited fields:
    //   [1]: source information
    //   [4]: the page headers, starting with $$ for a sectioned record

    int hlen = (HttpUtil.bytesToInt( header[ 0 ], header[ 1 ],
			       header[ 2 ], header[ 3 ] ) << 2) + 4;
    // hlen skips the count word and the offset table. For example, a count of 3 gives (3 << 2) + 4
    // = 16, so text starts at byte 16.
    CompressedText ctext = CompressedText.getInstance( context, header, hlen, 
						       true );
    // A decoded string beginning with "$Error$" marks failure; the decompressor's own status is
    // then returned.
    String temp = ctext.decode( header, hlen, 5 );
    if ( temp.startsWith( "$Error$" ) ) {
      // something bad happened
      Log.e( "ub", "Decompressor error: " + ctext.getStatus() );
      status = ctext.getStatus();
    }
    else {
      // ok, we have a properly decompressed header
      // split it apart
      String [] parts = InAppBilling.splitString( temp.replace( '\n', '|' ), "|" );
      // Newlines are first turned into pipes, so fields split on either. parts[1] is read before
      // the length check below.
      sourceInfo = parts[1];
      // Page names need at least five fields, so parts[4] is present.
      if ( parts.length > 4 ) {
	String names = parts[4];
	// A leading "$$" marks a sectioned record and is removed before splitting.
	if ( names.startsWith( "$$" ) ) {
	  sectioned = true;
	  names = names.substring( 2 );
	}
	// Names are split on newline, pipe or dash. This is why a real dash inside a name is stored as
	// '^' and put back below.
	pageNames = names.split( "[\n|-]" );
	
	// handle dashes in section names
	for (int i = 0, len = pageNames.length; i < len; i++){
	  // translate the '^' char into a '-', 
	  // because '-' chars are used to indicate title separators
	  pageNames[i] = pageNames[i].replace( '^', '-' );
	    
	  // and remove any leading dashes
	  if (pageNames[i].startsWith( "---" ))
	    pageNames[i] = pageNames[i].replaceFirst( "-*", "" );
	}//for
	
	// if this is a section record, set the title, except when
	// section is ""
	if ( sectioned && section.length() > 0 ) title = pageNames[ (new PageId(id, section)).getPageNumber() ];
      }//if 5 or more parts
      else {
	status = DecompressStatus.NOT_ENOUGH_PIPES;
      }
    }//else temp doesn't start with $Error$
    return status;
  } // decompressHeader()


  //------------------------------------------------------------
  // lookupLccClass
  //------------------------------------------------------------
  /** 
   * If our id is in the range of an LCC resource entry, 
   * return the text of that entry, otherwise return null.
   * @param context the Context to be used to find the Resource
   */
  private String lookupLccClass( Context context ) {
    // Entries whose extra has no dash in its first range, or whose numbers fail to parse, are
    // skipped, and the next entry is tried.
    String rangeString[] = null;
    ArrayList entries = new ArrayList();
    ResourceDB db = ResourceDB.getInstance( context );
    db.hasEntries( context, "LCC", null, entries );
    Iterator iter = entries.iterator();
    while ( iter.hasNext() ) {
      ResourceEntry re = (ResourceEntry)iter.next();
      String r = re.getExtra();
      if ( ( r != null ) && ( r.length() > 1 )) {
	String range [] = r.split(",");
	// use the first range in case of multiple ranges
	int dashIndex = -1;
	if ( range.length > 0 ) dashIndex = range[ 0 ].indexOf( "-" );
	if ( dashIndex == -1 ) continue;
	// "100-200" gives min 100 and max 200; both ends are inclusive for id.
	rangeString = range[ 0 ].trim().split( "-" );
	try {
	  int min = Integer.parseInt( rangeString[ 0 ] );
	  int max = Integer.parseInt( rangeString[ 1 ] );
	  if ( (min <= id) && (id <= max) ) {
	    return re.getText();
	  }
	}
	catch ( NumberFormatException e ) {
	}
      }
    }
    // No LCC entry covers this id.
    return null;
  } // lookupLccClass();



  //------------------------------------------------------------
  // forCategory
  //------------------------------------------------------------
  /** Returns a default IndexRecord for the given category.
      The value comes from the category's "default" property if it exists,
      otherwise from the category's CDR resource entry.
  */
  public static IndexRecord forCategory( Context context,
					 ContentCategory category ) {
    IndexRecord theDefaultRecord = null;
    // The category's "default" property wins over the CDR resource entry. If neither exists, the
    // result is null.
    String defId = category.getPropertyValue( context, "default" );
    if ( defId != null ) {
      theDefaultRecord = new IndexRecord( new PageId(defId), category );
    }
    else {
      String catName = category.getName();
      ResourceEntry entry =
	ResourceDB.getInstance( context ).findByExtra( context, catName, "CDR" );
      if ( entry != null ) {
	String index = entry.getText();
	theDefaultRecord =
	  new IndexRecord( new PageId( index ), category );
      }
    }//else
    return theDefaultRecord;
  } // forCategory


  //------------------------------------------------------------
  // makeUrl
  //------------------------------------------------------------
  /** 
   * Returns a URL that will retrieve an Article given an id and a section.
   */
  public static String makeUrl( int id, String section ) {
    // An empty section gives "ap:<id>"; otherwise the result is "ap:<id>-<section>". section must
    // not be null.
    if ( section.length() == 0 ) {
      return "ap:" + id;
    }
    else {
      return "ap:" + id + "-" + section;
    }
  } // makeUrl(int, String)


  //------------------------------------------------------------
  // loadData
  //------------------------------------------------------------
  /**
   * Loads the record data, splits it into header & body
   * and decompresses the header.
   * @param context the Context to be used to load the record
   * @return the data, or null on failure
   */
  @Override
  protected final byte[] loadData( Context context ) {
    byte[] data = super.loadData( context );
    if ( data != null ) {
      try {
	// Header and body are only split when there is exactly one article and the record length after
	// pos is 10 to 64000 bytes. Otherwise data is returned with header and body unset.
	int len = data.length;
	Log.i( "ub", "IndexRecord.initialize, len: " + len );
	int[] position = new int[ 2 ];
	parseRecordData( data, null, null, null, null, position );
	int pos = position[ 0 ];
	int count = position[ 1 ];
	Log.i( "ub", "IndexRecord.initialize, pos: " + pos );
	Log.i( "ub", "IndexRecord.initialize, numArticles: " + count );

	if ( (count == 1) && ((len - pos) > 9) && ((len - pos) < 64001) ) {
	  int recLength = len - pos;
	  Log.i( "ub", "IndexRecord.initialize, totalSize: " + recLength );
	  // The header size is the second 4-byte word after pos, so the header's own bytes include
	  // that word.
	  headerSize = HttpUtil.bytesToInt( data[ pos + 4 ], data[ pos + 5 ], 
				       data[ pos + 6 ], data[ pos + 7 ] );
	  Log.i( "ub", "IndexRecord.initialize, recHeaderSize: " + headerSize );

	  // A header longer than the record is rejected: header and body are cleared and loadState is
	  // marked as failed.
	  if ( headerSize <= recLength ) {
	    // yes, this is our record
	    header = new byte[ headerSize ];
	    Log.i( "ub", "IndexRecord.initialize, copy1" );
	    System.arraycopy( data, pos, header, 0, headerSize );
	    Log.i( "ub", "IndexRecord.initialize, copy1 done" );
	    bodySize = recLength - headerSize;
	    body = new byte[ bodySize ]; 
	    Log.i( "ub", "IndexRecord.initialize, copy2" );
	    System.arraycopy( data, pos + headerSize, body, 0, bodySize );
	    Log.i( "ub", "IndexRecord.initialize, copy2 done" );
	    DecompressStatus decompressStatus = decompressHeader( context );

	    // A header that fails to decompress marks the load as failed and returns null, so callers
	    // see the same result as a bad index.
	    if (decompressStatus != DecompressStatus.SUCCESS) {
	      body = null;
	      header = null;
	      loadState = LoadState.load_failure;
	      data = null;
	    }
	  }
	  else {
	    body = null;
	    header = null;
	    loadState = LoadState.load_failure;
	    data = null;
	  }
	}
      }
      catch ( ArrayIndexOutOfBoundsException e ) {
	// Out-of-range offsets or a negative size inside the record data are treated as a load
	// failure, not thrown.
	Log.e( "ub", "IndexRecord:initialize(): " + e );
	body = null;
	header = null;
	loadState = LoadState.load_failure;
	data = null;
      }
      catch ( NegativeArraySizeException e ) {
	Log.e( "ub", "IndexRecord:initialize(): " + e );
	body = null;
	header = null;
	loadState = LoadState.load_failure;
	data = null;
      }
    } // if data != null
    return data;
  } // loadData(Context)


  //------------------------------------------------------------
  // getPageNames
  //------------------------------------------------------------
  /** Returns an array of Strings that contains the names of the pages
      in this record. returns null for sectioned records */
  public final String[] getPageNames( Context context ) {
    // Loads on first use; afterwards the cached state decides.
    if ( loadState == LoadState.not_loaded ) {
      loadData( context );
    }
    if ( loadState == LoadState.load_failure ) return null;
    String [] rval = null;
    if ( delegate != null ) {
      rval = delegate.getHeadings();
    } 
    else {
      // Sectioned records report null here even when pageNames were parsed.
      if ( !sectioned ) rval = pageNames;
    }
    return rval;
  } // getPageNames


  //------------------------------------------------------------
  // hasRelated
  //------------------------------------------------------------
  /** Returns true if this record has "related" records  
      @param context the Context to be used to load the record and links
   */
  public final boolean hasRelated( Context context ) {
    if ( loadState == LoadState.not_loaded ) {
      loadData( context );
    }
    if ( loadState == LoadState.load_failure ) return false;
    boolean rval = false;
    if ( !(sectioned) ) {
      if ( relatedList == null ) {
	// see if we have links for this record
	ArrayList list = new ArrayList();
        String cn = category.getName();
	// The first lookup only checks whether links exist; the list is filled only when it returns
	// true. An empty result is stored as null, so the lookup runs again on the next call.
	boolean has_links = LinkIndex.getInstance( context ).findRecords( id, list, true, context, cn );
	if ( has_links ) {
	  relatedList = new ArrayList();
	  LinkIndex.getInstance( context ).findRecords( id, relatedList, false, context, cn );
	  if ( relatedList.size() == 0 ) {
	    relatedList = null;
	  }
	}
      }//if relatedList == null
      rval = relatedList != null;
    }//if the record isn't sectioned
    return rval;
  } // hasRelated

  //------------------------------------------------------------
  // isSectioned
  //------------------------------------------------------------
  /** Returns true if this record is "sectioned" - that is it is one
      of several IndexRecords which share the same id. */
  public final boolean isSectioned( Context context ) {
    if ( loadState == LoadState.not_loaded ) {
      loadData( context );
    }
    if ( loadState == LoadState.load_failure ) return false;
    return sectioned;
  } // isSectioned

  //------------------------------------------------------------
  // loadContent
  //------------------------------------------------------------
  /**
   * sets up the html for the record, with all of its pages.
   * @param context the Context to be used to load the record
   */
  @Override
  public final LoadState loadContent( Context context ) {
    // -1 means all pages, with no extra css and no headings per page.
    return loadHtml( context, -1, null, false );
  } // loadContent()


  /**
   * Similar to loadContent, but can load a single page.
   * @param context the Context to be used to load the record
   *
   * @param pageIndex which section of the Record to load, or -1 to load them all.
   * Ignored if isSectioned() is true.
   * @param css a css stylesheet
   * @param withHeading if pageIndex is not -1 and withHeading is true,
   * the html for the page will start with the page name
   */
  public final LoadState loadHtml( Context context, int pageIndex, String css, 
			     boolean withHeading ) {
    if ( loadState == LoadState.not_loaded ) {
      loadData( context );
    }
    LoadState rval = LoadState.not_loaded;
    if ( delegate != null ) {
      rval = delegate.loadContent( context );
    }
    else if ( loadState == LoadState.load_failure ) {
      // first check for an LCC entry
      html = lookupLccClass( context );
      if ( html == null ) {
	html = "<html>" + context.getString( R.string.no_info_msg_1 ) + "<br>"
	  + "id: " + id + "<br>" + context.getString( R.string.section ) + ": " + section
	  + ((category==null) ? "" : "<br>" + context.getString(R.string.category) + ": " + category)
	  + ((title==null) ? "" : "<br>" + context.getString(R.string.title) + ": "
	     + title)
	  + "<br><br>"
	  + context.getString( R.string.no_info_msg_2 ) + "</html>";
        // clear the category's version
        CategoriesDatabase catDb = CategoriesDatabase.getInstance(context);
        // Clearing the category version happens only when no LCC text was found.
        catDb.nullOutVersion(this.category);
      }
      rval = LoadState.load_failure;
    }
    else {  
      StringBuffer buff = new StringBuffer( 2048 );

      // add the title
      buff.append("<div class=\"title\"><div>"+title+"</div></div>");
      
      int pn = (new PageId(id, section)).getPageNumber();
      if ( sectioned ){
	// with no section, use the first index
	int index = (this.section.length() == 0) ? 4 : (pn << 2) + 4;
	// Offsets in the header count from the start of the whole record, so subtracting headerSize
	// makes them relative to body.
	int start = HttpUtil.bytesToInt( header[ index ], header[ index + 1 ],
				    header[ index + 2 ], header[ index + 3 ] ) - headerSize;
	buff.append( "<div class=\"pb\"><p>" );
	buff.append((new RecordPage( context, start, body, true )).getText());
	buff.append("</p></div>");
      }
      else {
	// For sectioned records, pageIndex is ignored, because the branch above handles them.
	if ( pageIndex != -1 ) {
	  // only one page
	  int index = (pageIndex << 2) + 4;
	  int start = HttpUtil.bytesToInt( header[ index ], header[ index + 1 ], 
				      header[ index + 2 ], header[ index + 3 ] ) - headerSize;
	  if ( withHeading ) {
	    buff.append( "<div class=\"p\"><h2 class=\"h\"><div class=\"d\">" );
	    buff.append( pageNames[ pageIndex ] );
	    buff.append( "</div></h2><div class=\"pb\"><p>" );
	    buff.append((new RecordPage( context, start, body, true )).getText());
	    buff.append( "</p></div></div>" );
	    
	  }//if we need a heading
	  else {
	    buff.append( "<div class=\"pb\"><p>" );
	    buff.append( (new RecordPage( context, start, body, true )).getText());
	      
	    buff.append( "</p></div>" );
	  }//record doesn't need a heading
	}//if we only need one page
	else if ( pageNames != null ) {
	  // show all the pages
	  for ( int i=0, len=pageNames.length; i<len; i++ ) {
	    int index = (i << 2) + 4;
	    int start = HttpUtil.bytesToInt( header[ index ], header[ index + 1 ], 
				   header[ index + 2 ], header[ index + 3 ] ) - headerSize;
	    // The "page<i>" anchors let a URL fragment jump to one page.
	    buff.append( "<div class=\"p\"><a name=\"page" + i 
			 + "\" id=\"page" + i + "\"></a>" );
	    buff.append( "<h2 class=\"h\"><div class=\"d\">" );
	    buff.append( pageNames[ i ] );
	    buff.append( "</div></h2><div class=\"pb\"><p>" );
	    buff.append( (new RecordPage( context, start, body, true )).getText());
	    buff.append( "</p></div></div>" );
	  }//for all page names
	}//if we have page names
      }//else not sectioned
      
      // A null css is added as the text "null" inside the style tag.
      html = "<html><head><link REL=StyleSheet href=\"file:///android_asset/rec_style.css\" type=\"text/css\"><style>" + css + "</style></head>"
	+ "<body>" + "<div class=\"s\">" + buff + "</div></body>" + "</html>";
      rval = LoadState.load_success;
    }//else not a failure
    return rval;
  }//loadHtml(Context, int, String, boolean)


  //------------------------------------------------------------
  // getAnchorUrl
  //------------------------------------------------------------
  /** return the URL of this Record, with an anchor to its section if it has one */
  public final String getAnchorUrl() {
    // The anchor uses the raw section label after "#page", matching the "page<i>" anchors only
    // when the label is a plain page number.
    return makeUrl( id, section ) + ((section.length() > 0 ) ?  "#page" + section : "" );
  } // getAnchorUrl

  // provides the integer section/page of the Record
  public final int getPageIndex( ) {
    return (new PageId(id, section)).getPageNumber();
  } // getPageIndex()

  //------------------------------------------------------------
  // getRelatedList
  //------------------------------------------------------------
  /** Returns a list of entries that contain related Records  */
  public final ArrayList getRelatedList() {
    return relatedList;
  } // getRelatedList

  //------------------------------------------------------------
  // getHtml
  //------------------------------------------------------------
  /** return the html created for this record */
  @Override
  public final String getHtml( ) {
    return (delegate == null) ? html : delegate.getHtml();
  }

  /**
   * @return true if this record represents the same article,
   * and for a sectioned record the same section
   */
  @Override
  public final boolean isSameAs( Record rec ) {
    boolean rval = false;
    
    if ( rec instanceof IndexRecord ) {
      IndexRecord ixr = (IndexRecord)rec;
      if ( sectioned ) {
	// Sections are compared only for sectioned records; otherwise the base comparison decides.
	rval = super.isSameAs( rec ) && ( section == ixr.section
	  || ( section != null && section.equals( ixr.section ) ) );
      }
      else {
	rval = super.isSameAs( rec );
      }
    }	
    return rval;
  } // isSameAs(Record)

  //------------------------------------------------------------
  // loadSection
  //------------------------------------------------------------
  /** Loads or re-loads the html for one section of this record. */  
  public final LoadState loadSection( Context context, String css ) {
    // The css argument is not passed on; null is used instead.
    return loadHtml( context, (new PageId(id, section)).getPageNumber(), null, true );
  } // loadSection()

  //------------------------------------------------------------
  // getUrl
  //------------------------------------------------------------
  /** Returns the url for this record. */
  @Override
  public final String getUrl() {
    return makeUrl( id, section );
  } // getUrl

  //------------------------------------------------------------
  // markViewed
  //------------------------------------------------------------
  /** marks this section as viewed */
  public final void markViewed( boolean isViewing ) {
    // Marks the section as viewed whatever isViewing holds.
    viewed = true;
  } // markViewed

  //------------------------------------------------------------
  // toString
  //------------------------------------------------------------
  /** Returns a String representation of this IndexRecord. */
  @Override
  public String toString() {
    StringBuffer buff = new StringBuffer();
    buff.append( super.toString() );
    buff.append( " section:" );
    buff.append( section );
    return buff.toString();
  } // toString

  /************************* Parcelable methods ******************************/

  // writeToParcel
  // Flatten this object in to a Parcel
  @Override
  public void writeToParcel( Parcel dest, int flags ) {
    super.writeToParcel( dest, flags );
    // Must stay in the same order as the Parcel constructor reads.
    dest.writeString( section );
    dest.writeInt( viewed ? 1 : 0 );
  } // writeToParcel

} // class IndexRecord

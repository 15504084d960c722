package com.quanetix.android.ubca.record;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.resources.ResourceSet;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.IndexEntry;
import com.quanetix.android.ubca.utility.PdbDatabase;

import java.util.Vector;

/** 
 * a subclass of Record that represents an entire Journal
 */

public class Journal extends Record {

  //---------------------member data --------------------------------------

  // not serialized, not included in equals():
  /** an array to hold articles in this Journal */
  Vector articles = new Vector();

  /** current article index in the collection */
  int currentIndex = -1;

  /** table of contents link */
  String tocLink = null;

  /** html source string for this page of this record */
  private String html = null;

  //---------------------static members --------------------------------------

  /** Constant used by Parcelable.Creator */
  public static final Parcelable.Creator CREATOR = new JournalCreator();

  //---------------------methods --------------------------------------

  /** Constructs a Journal from the given serialized data */
  public Journal( Parcel s ) {
    // Only the base Record fields are read; articles and tocLink are rebuilt by loadData.
    super( s );
    // Don't deserialize stuff in this Record type.
  } // constructor(Parcel)


  /**
   * Creates a new Journal.
   * @param id the int id
   * @param category the ContentCategory this record belongs to.
   * @param title the title of this record
   * @param parentdocId id of parent doc
   */
  public Journal( int id,
		  ContentCategory category,
		  String title,
		  long   parentdocId ) {
    super( id, category, title, parentdocId );
  } // constructor(int, ContentCategory, String, long)


  /** 
   * This method checks to see if any portion of this journal has been
   * downloaded to the local device.
   * We check to see whether the associated .pdb file exists in the
   * part of the filesystem where downloaded databases live.
   * @param context needed by two methods
   * @param id the journal id
   * @return true if the .pdb file of the Journal identified by id exists
   */
  public static boolean hasStoredJournal( Context context, int id ) {
    boolean rval = false;
    String basePath = context.getString( R.string.base_data_dir );
    String userId = AppSettings.getCreatorId( context );
    String base = "" + id;
    // Must build the same name as journalFileName and loadData, "J<id>_<userId>", or the lookup
    // checks the wrong file.
    String jname = "J" + base + "_" + userId;
    String ddir = UBActivity.getDataDirPath( basePath, userId );
    // returns true if the .pdb file exists
    rval = PdbDatabase.fileExists( ddir, jname );
    return rval;
  } // hasStoredJournal( Context, int )


  //------------------------------------------------------------
  // journalFileName
  //------------------------------------------------------------
  /** 
   * Builds and returns the filename for a downloaded journal.
   *
   * @param base the journal id part of the name
   * @param userId the user id 
   * @return the filename */
  public static String journalFileName( String base, String userId ) {
    return "J" + base + "_" + userId;
  } // journalFileName()

  /************************   loadData    *************************/
  /**
   * This routine fetches the Journal-level record and parses it so the 
   * individual articles can be accessed as needed in getArticle()
   * @param context the Context to be used to load the record
   */
  @Override
  protected final byte[] loadData( Context context ) {
    byte[] data = super.loadData( context );
    if ( data != null ) {
      StringBuilder jrnName = new StringBuilder();
      StringBuilder jrnTitle = new StringBuilder();
      StringBuilder keyline = new StringBuilder();
      parseRecordData( data, null, jrnName, jrnTitle, keyline, null );

      jrnName.toString();
      jrnTitle.toString();
      keyline.toString();

      // get the data dir path so we can load the journal PDB
      String userId = AppSettings.getCreatorId( context );
      String packageName = context.getPackageName();
      String basePath = context.getString( R.string.base_data_dir );
      String ddir = UBActivity.getDataDirPath( basePath, userId );

      String base = "" + id;

      String jname = "J" + base + "_" + userId;

      // create the PdbDatabase for this journal
      PdbDatabase issuedb = new PdbDatabase( jname, ddir, userId, false, 0, 
					     packageName );
      // Each PDB record becomes one article, in record order; PDB record i is article number
      // i + 1, as getArticle and the ap:<id>-<n> links count them.
      int count = issuedb.getRecordCount();
      for ( int i = 0; i < count; ++i ) {
	IndexEntry entry = issuedb.getRecord( i );
	// add the article to the Vector
	articles.add( new JournalArticle( context, id, i + 1,
					  entry.getData(), 
					  entry.getSize(), category ) );
      }
      
      ResourceSet rs = ResourceSet.open( context, category.getName(), "BRD" );
      String toc = rs.getString("toct.html");
      // Without a "toct.html" resource, a built-in template with no link is used, so tocLink ends
      // up null.
      tocLink = ( toc == null ) ? "<li class=\"even\">$TITLE$ $NOAB$$HASAB$</li>" : toc;
      
      // extract the link from the TOC template
      int linkIndx = tocLink.indexOf( "http" );
      if ( linkIndx >= 0 ) {
	// The link runs from "http" up to the first closing quote-and-bracket, single quote tried
	// first. If neither is found, tocLink is null.
	int endIndx = tocLink.indexOf( "\'>" , linkIndx );
	if ( endIndx == -1 )
	  endIndx = tocLink.indexOf( "\">" , linkIndx );
	if ( endIndx != -1 ) {
	  tocLink = tocLink.substring( linkIndx, endIndx );
	}
	else {
	  tocLink = null;
	}
      }
      else {
	tocLink = null;
      }
      
    }
    return data;
  } // loadData(Context)


  //------------------------------------------------------------
  // loadContent
  //------------------------------------------------------------
  /**
   * sets up the html for the record.
   * @param context the Context to be used to load the record
   */
  @Override
  public final LoadState loadContent( Context context ) {
    LoadState rval = LoadState.not_loaded;
    if ( delegate != null ) {
      // With a delegate, placeholder html is used and loadData is skipped.
      html = SQLStyleRecord.placeholderHtml();
      rval = LoadState.load_success;
    }
    else {
      if ( loadState == LoadState.not_loaded ) {
	loadData( context );
      }
      // The html is only a marker; the TOC view shows the articles from the adapter.
      html = "using JournalTOCView";
      rval = LoadState.load_success;
    }
    return rval;
  }


  //------------------------------------------------------------
  // createAdapter
  //------------------------------------------------------------
  /** create a BaseAdapter for use with the TOC */
  public final BaseAdapter createAdapter( LayoutInflater inflater, Handler handler ) {
    BaseAdapter adapter = new TocAdapter( this, inflater, handler );
    return adapter;
  } // createAdapter

  //------------------------------------------------------------
  // getHtml
  //------------------------------------------------------------
  /** return the html created for this record */
  @Override
  public final String getHtml( ) {
    return (delegate == null) ? html : delegate.getHtml();
  }

  //------------------------------------------------------------
  // isSameAs
  //------------------------------------------------------------
  /**
   * @return true if this Journal represents the same journal
   */
  @Override
  public final boolean isSameAs( Record rec ) {
    boolean rval = false;
    if ( rec instanceof Journal ) {
      Journal journal = (Journal)rec;
      rval = super.isSameAs( journal );
    }
    return rval;
  } // isSameAs(Record)


  //------------------------------------------------------------
  // getUrl
  //------------------------------------------------------------
  /** Returns the url for this record */
  @Override
  public final String getUrl() {
    // Unlike IndexRecord, a journal URL never has a section part.
    return "ap:" + id;
  } // getUrl


  //------------------------------------------------------------
  // getArticle
  //------------------------------------------------------------
  /** Returns the article with the given 1-based number and makes it current */
  public final JournalArticle getArticle( int articleNumber ) {
    // articleNumber is 1-based. Out of range throws from Vector.get, but currentIndex has already
    // been changed.
    currentIndex = articleNumber - 1;
    return (JournalArticle) articles.get( currentIndex );
  } // getArticle


} // class Journal

/*
 * Holds one Medline citation as a map from each CitationField to its string value, plus the
 * saved-time stamp inherited from MedlineDBSavable. Instances come from a viewcit or searchdb url,
 * a '^'-joined stored string, a JSON object, a Parcel, or a PMID and title. serialize and
 * writeToParcel write the fields back out in CitationField.values() order, and the stored-string
 * and Parcel constructors read them in that same order. The PMID serves as the database key, and
 * most accessors just read the map.
 */
package com.quanetix.android.ubca.medline;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class Citation extends MedlineDBSavable implements Parcelable {
	private static final String 	VIEWCIT_PREFIX = "viewcit://";
	/**
	 * True only for instances made by the no-argument constructor; every other constructor leaves
	 * it false.
	 */
	private boolean loaded = false;
	/**
	 * Set only by the single-String constructor; hasUrl reports whether it was given.
	 */
	private String url = null;
	private HashMap fields;		// maps fields to field data
	
	public Citation() {
		super();
		fields = new HashMap();
		loaded = true;
	}
	
	public Citation(int intPmid, String title) {
		this.fields = new HashMap();
		fields.put(CitationField.PMID, "" + intPmid);
		fields.put(CitationField.TITLE, title);
	}
	
	/**
	 * Reads one string per field in enum order and then the timestamp, mirroring writeToParcel;
	 * url and loaded are not restored.
	 */
	public Citation(Parcel in) {
		super();
		fields = new HashMap();
		CitationField[] values = CitationField.values();
		for (int e = 0, len = values.length; e < len; e++)
			fields.put(values[e], in.readString());
		timestamp = in.readLong();
	}
	
	public Citation(String citUrl) {
		super();
		fields = new HashMap();
		url = citUrl;
	}
	
	public Citation(String citUrl, byte c) throws ParseException {	// for parsing of url
		super();
		fields = new HashMap();
		boolean parsed = false;
		
		if (citUrl.matches("searchdb://medline" + ".*") || citUrl.startsWith(VIEWCIT_PREFIX)) {	
			// getQuery returns the decoded query, or null when there is none, which becomes an
			// empty string here.
			String query = Uri.parse(citUrl).getQuery();
			StringTokenizer st = new StringTokenizer(query == null ? "" : query, "&");
			while (st.hasMoreTokens()) {
				String next = st.nextToken();
				StringTokenizer st1 = new StringTokenizer(next, "=");
				if (st1.countTokens() != 2)
					continue;
				String label = st1.nextToken();
				String param = null;
				if (label.equalsIgnoreCase("id") || label.equalsIgnoreCase("pmid")) {
					param = st1.nextToken();
					fields.put(CitationField.PMID, param);
					parsed = true;
				} else if (label.equalsIgnoreCase(CitationField.TITLE.name())) {
					param = st1.nextToken();
					fields.put(CitationField.TITLE, param);
					parsed = true;
				}
			}
		}
		
		if (!parsed) {
			// fall back to the last path segment (or the whole url) as the PMID
			int idx = citUrl.lastIndexOf('/') + 1;
			// idx is at least 0 after the +1, so this branch always runs and no url reaches the
			// ParseException; "a/b/123?x=y" gives PMID "123", a url with no slash is used whole.
			if (idx != -1) {
				String id = citUrl.substring(idx).split("\\?")[0];
				fields.put(CitationField.PMID, id);
				parsed = true;
			}
		}
		
		if (!parsed)
			throw new ParseException("could not construct Citation from url: " + citUrl, 0);
	}
	
	/**
	 * Restores from the '^'-joined form produced by serialize, then replaces the construction-time
	 * timestamp with the stored one.
	 */
	public Citation(String citationString, long ts) {
		super();
		fields = new HashMap();
		parseParamString(citationString);
		timestamp = ts;
	}
	
	public Citation(JSONObject json) {
		super();
		fields = new HashMap();
		CitationField[] values = CitationField.values();
		// Fields missing from the object, or whose getString call throws, are left out of the map,
		// so their getters return null.
		for (CitationField field : values) {
			try {
				String fieldStr = json.getString(field.toString());
				fields.put(field, fieldStr);
			} catch (JSONException fieldFail) {}
		}
	}
	
	/**
	 * Assigns tokens to fields by position in CitationField.values(). The token count must equal
	 * the number of fields or IllegalArgumentException is thrown, and the text "null", which
	 * serialize writes for an absent field, maps back to null.
	 */
	private void parseParamString(String citationString) {
		StringTokenizer st = new StringTokenizer(citationString, "^");
		int idx = 0;
		int len = CitationField.values().length;
		if (len != st.countTokens())
			throw new IllegalArgumentException("Citation.parseParamString(): wrong number of parameters: " 
					+ st.countTokens() + ", should be: " + len);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			fields.put(CitationField.values()[idx++], "null".equals(token) ? null : token);
		}
	}
	
	public static boolean isViewCitationUrl(String url) {
		return url.startsWith(VIEWCIT_PREFIX) || url.contains("/capi/");
	}
	
	/**
	 * Asks the MedlineDatabase singleton's isFavorite about this citation's PMID.
	 */
	public final boolean isSaved(Context context) {
		return MedlineDatabase.getInstance(context).isFavorite((String) fields.get(CitationField.PMID), true);
	}
	
	@Override
	public final String serialize() {
		String retVal = "";
		CitationField[] values = CitationField.values();
		// String concatenation turns a null field into the text "null", which parseParamString
		// reads back as null. Each value is followed by '^' and the last one is trimmed, e.g.
		// three fields holding 123, Foo and null give 123^Foo^null.
		for (int e = 0, len = values.length; e < len; e++)
			retVal += (String) fields.get(values[e]) + "^";
		retVal = retVal.substring(0, retVal.length() - 1);
		
		return retVal;
	}
	@Override
	public final int getPosition() { return -1; }
	@Override
	public final String getDisplayName() { 
		// Falls back to the PMID when the title is null or empty, e.g. "PMID: 123".
		String retVal = (String) fields.get(CitationField.TITLE);
		if (retVal == null || retVal.length() == 0)
			retVal = "PMID: " + (String) fields.get(CitationField.PMID);
		return retVal; 
	}
	
	public final String getPmidString() { return (String) fields.get(CitationField.PMID); }
	
	public final boolean isLoaded() { return loaded; }
	public final boolean hasUrl() { return url != null; }
	public final String getUrl() { return url; }
	public final String getPmid() { return (String) fields.get(CitationField.PMID); }
	public final String getAuthors() { return (String) fields.get(CitationField.AUTHORS); } 
	public final boolean hasAbstract() { return (String) fields.get(CitationField.ABSTRACT) != null; }
	public final boolean hasFullText() { return (String) fields.get(CitationField.FULLTEXT) != null; }
	public final String getPubType() { return (String) fields.get(CitationField.PUBTYPE); }
	@Override
	public final SavableType getType() { return SavableType.citation; }
	@Override
	public final String getKey() { return (String) fields.get(CitationField.PMID); }
	@Override
	public int describeContents() {
		return 0;
	}
	
	public final String getSource() {
		return (String) fields.get(CitationField.SOURCE);
	}
	public final String getTitle() {
		return (String) fields.get(CitationField.TITLE);
	}
	
	/**
	 * Field order and the trailing timestamp must stay in step with the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		CitationField[] values = CitationField.values();
		for (int e = 0, len = values.length; e < len; e++)
			dest.writeString((String) fields.get(values[e]));
		dest.writeLong(timestamp);
	}
	
	/**
	 * Required by the Parcelable contract; CitationCreator rebuilds instances through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new CitationCreator();

}

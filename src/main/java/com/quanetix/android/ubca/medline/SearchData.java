/*
 * Holds a Medline search as a map of parameter names to values, with an optional user label, a
 * page index and the saved-time stamp. It parses either a url-encoded '&' query or the '^'-joined
 * stored form, serializes back to the '^' form, and builds the mapi request url with values
 * encoded again. The label is the database key and, when non-empty, the display name. Parcel
 * writing and reading share one field order.
 */
package com.quanetix.android.ubca.medline;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class SearchData extends MedlineDBSavable implements Parcelable {
	private HashMap params;
	private String label;				// user-defined label for search
	private int pageIndex;
	
	/**
	 * Reads the count, the key array, the value array, then the label, page index and timestamp,
	 * in the order writeToParcel writes them. Both arrays are pre-sized so readStringArray accepts
	 * them.
	 */
	public SearchData(Parcel in) {
		super();
		params = new HashMap();
		int numSrchParams = in.readInt();
		String[] keyArray = new String[numSrchParams];
		in.readStringArray(keyArray);
		String[] valArray = new String[numSrchParams];
		in.readStringArray(valArray);
		
		for (int e = 0; e < numSrchParams; e++) {
			String key = keyArray[e];
			String val = valArray[e];
			this.params.put(key, val);
		}
		label = in.readString();
		this.pageIndex = in.readInt();
		timestamp = in.readLong();
	}
	
	/**
	 * Parses '&'-separated key=value pairs of an encoded query, decoding each value; any pair
	 * without exactly one '=' value throws ParseException. Page index -1 means unset.
	 */
	public SearchData(String buttonUrl) throws ParseException {
		super();
		params = new HashMap();
		pageIndex = -1;
		parseParams(buttonUrl, "&");
		timestamp = System.currentTimeMillis();
	}
	
	/**
	 * The stored form is split on '^' and its values kept as written, since buildParamString does
	 * not encode them, e.g. term=cancer^page=2 gives two entries. The label is not part of the
	 * stored form and stays null.
	 */
	public SearchData(String stored, long ts, int pg) throws ParseException {
		super();
		this.params = new HashMap();
		parseParams(stored, "^");
		this.timestamp = ts;
		this.pageIndex = pg;
	}
	
	// Build search data from key/value pairs
	public SearchData(String[] keys, String[] vals, int page) {
		super();
		params = new HashMap();
		if (keys == null)
			throw new IllegalArgumentException("SearchData() cannot accept null params array");
		if (vals != null && keys.length != vals.length)
			throw new IllegalArgumentException("SearchData() number of values doesn't match the number of params");
		
		int e = 0;
		for (String key : keys) {
			// With no value array, every key maps to an empty string, which buildParamString and
			// buildUrl both skip.
			String val = (vals == null ? "" : vals[e++]);
			this.params.put(key, val);
		}
		pageIndex = page;
		timestamp = System.currentTimeMillis();
	}
	
	/**
	 * Only non-empty values are written, in HashMap iteration order rather than insertion order,
	 * e.g. {term=cancer, db=} gives term=cancer.
	 */
	private String buildParamString() {
		StringBuilder retVal = new StringBuilder();
		Iterator keyIt = params.keySet().iterator();
		while (keyIt.hasNext()) {
			String next = (String) keyIt.next();
			String val = (String) params.get(next);
			if (val != null && val.length() > 0)
				retVal.append(next + "=" + val + "^");
		}
		if (retVal.length() == 0)
			retVal.append("no search parameters");
		else
			retVal = retVal.delete(retVal.length() - 1, retVal.length());
		
		return retVal.toString();
	}
	
	/**
	 * Returns the UTF-8 decoded string, with '+' turned into a space, or the input unchanged if
	 * decoding throws; a null input returns null.
	 */
	public static String decode(String str) {
		String retVal = str;
		try {
			retVal = URLDecoder.decode(retVal, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
		} catch (NullPointerException ex) {}
		
		return retVal;
	}
	
	private void parseParams(String in, String delimiters) throws ParseException {
		StringTokenizer st = new StringTokenizer(in, delimiters);
		while (st.hasMoreTokens()) {
			String val = st.nextToken();
			StringTokenizer st1 = new StringTokenizer(val, "=");
			if (st1.countTokens() != 2)
				throw new ParseException("SearchData.parseQuery(): could not determine parameter/value pair, query: " 
						+ in + ", delimiters: " + delimiters, 0);
			String key = st1.nextToken();
			String mapVal = st1.nextToken();
			// Only the '&' form is percent-decoded, e.g. heart%20attack becomes heart attack.
			params.put(key, delimiters.equals("&") ? Uri.decode(mapVal) : mapVal);
		}
	}
	
	/**
	 * Form-encodes a value as UTF-8, e.g. heart attack becomes heart+attack; a null input is
	 * returned as null.
	 */
	private static String encode(String in) {
		String retVal = in;
		try {
			retVal = URLEncoder.encode(retVal, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
		} catch (NullPointerException ex) {}
		
		return retVal;
	}
	
	public final void setLabel(String newLabel) {
		label = newLabel;
	}
	
	@Override
	public final String serialize() {
		return buildParamString();
	}
	@Override
	public final int getPosition() { return pageIndex; }
	
	@Override
	public final String getDisplayName() {
		// An empty label counts as absent here, whereas getLabelOrParams returns an empty label as
		// is.
		String retVal = label;
		if (retVal == null || retVal.length() == 0)
			retVal = buildParamString();
		
		return retVal;
	}
	
	public final String getLabelOrParams() { 
		return label == null ? buildParamString() : label;
	}
	
	@Override
	public final SavableType getType() { return SavableType.search; }
	@Override
	public final String getKey() { return label; }
	@Override
	public int describeContents() {
		return 0;
	}
	
	public final String buildUrl(String baseUrl, String ck) {
		// E.g. base X/ with ck abc and term "heart attack" gives X/mapi?ck=abc&term=heart+attack;
		// empty or null values are left out.
		StringBuilder retVal = new StringBuilder(baseUrl + "mapi?");
		retVal.append(ck != null ? "ck=" + ck : "");
		Iterator keyIt = params.keySet().iterator();
		while (keyIt.hasNext()) {
			String key = (String) keyIt.next();
			String val = (String) params.get(key);
			if (val != null && val.length() > 0)
				retVal.append("&" + key + "=" + encode(val));
		}
		
		return retVal.toString();
	}
	
	public final void putParam(String key, String val) {
		params.put(key, val);
		
		// Clearing the label makes getDisplayName fall back to the new parameter string and getKey
		// return null.
		label = null;
	}
	public final String getValue(String key) {
		return (String) params.get(key);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// keySet and values of the same unchanged HashMap iterate in matching order, so
		// keyArray[i] pairs with valArray[i].
		Set key = params.keySet();
		String[] keyArray = new String[key.size()];
		Iterator it = key.iterator();
		int keyIdx = 0;
		while (it.hasNext())
			keyArray[keyIdx++] = (String) it.next();
		Collection val = params.values();
		int vIdx = 0;
		String[] valArray = new String[val.size()];
		it = val.iterator();
		while (it.hasNext())
			valArray[vIdx++] = (String) it.next();
		dest.writeInt(keyArray.length);
		dest.writeStringArray(keyArray);
		dest.writeStringArray(valArray);
		dest.writeString(label);
		dest.writeInt(pageIndex);
		dest.writeLong(timestamp);
	}
	
	/**
	 * Required by the Parcelable contract.
	 */
	public static final Parcelable.Creator CREATOR = new SearchDataCreator();
}

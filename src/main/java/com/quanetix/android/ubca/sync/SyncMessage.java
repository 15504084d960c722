/*
 * Turns a request URL into a one-line keep entry with '|'-separated fields: a timestamp, the
 * counter i, the device id, the letter l, and an XML element built from the query parameters. It
 * then escapes characters that would break a URL query.
 */
package com.quanetix.android.ubca.sync;

import java.util.StringTokenizer;

public final class SyncMessage  {

    private String entry = "";

    public SyncMessage(String url, int i, String did, String type) {

		// The URL must contain '?' and each parameter must contain '=', or substring throws. E.g.
		// "x:save?a=1&message=hi" with type t gives <save id="t"><a>1</a></save>, since the
		// message parameter is skipped.
		int qptr = url.indexOf('?');
		String base = url.substring(0, qptr);
		String params = url.substring(qptr+1);
		int nptr = base.indexOf(':');
		String xn_name = base.substring(nptr+1);

		//BUILD OUR PARSABLE ENTRY
		String entry = "<" + xn_name + " id=\"" + type + "\">";
		StringTokenizer pt = new StringTokenizer(params, "&");
		while (pt.hasMoreTokens()) {
			String token = pt.nextToken();
			int eptr = token.indexOf('=');
			String pname = token.substring(0, eptr);
			String pvalue = token.substring(eptr+1);
			if (pname.compareTo("message") == 0) continue;
			pvalue = pvalue.replace("&", "&amp;");
			pvalue = pvalue.replace("<", "&lt;");
			entry += "<"+pname+">"+pvalue+"</"+pname+">";
		}
		entry += "</"+xn_name+">";
		// Pipes become spaces so they cannot clash with the field separators added next.
		entry = entry.replace("|", " ");

		this.entry = System.currentTimeMillis() + "|" + i + "|" + did + "|l|" + entry;

		// % is replaced first so the % signs added by the later replacements are not escaped
		// again.
		this.entry = this.entry.replace("%", "%25");
		this.entry = this.entry.replace("&", "%26");
		this.entry = this.entry.replace("#", "%23");
		this.entry = this.entry.replace("*", "%2a");
		this.entry = this.entry.replace("$", "%24");
		this.entry = this.entry.replace(" ", "+");
		this.entry = this.entry.replace("\n", "%0a");
		this.entry = this.entry.replace("\r", "%0d");

    }

    public final String getEntry() {
		return this.entry;
    }
}

package com.quanetix.android.ubca.record;

/**
 * Parses page references of the form major[-minor]-pageLabel, after removing
 * a leading prefix of letters and colons. The page label may hold
 * dot-separated outline levels (e.g., 12.1.3).
 */
public final class PageId {

	/**
	 * After parsing, major and minor hold -1 where their token was not an integer.
	 */
	private int major = 0;
	private int minor = 0;
	// start with a default viewable page in case parsing fails
	private String pageLabel = "0";

	public PageId(int major, int minor, String pageLabel) {
		// All constructors build a text reference and parse it, so they follow the same rules as
		// the String form.
		parse(major + "-" + minor + "-" + pageLabel);
	}

	public PageId(int major, String pageLabel) {
		parse(major + "-" + pageLabel);
	}

	public PageId(int major) {
		parse("" + major);
	}

	public PageId(String pageLabel) {
		parse(pageLabel);
	}

	public PageId(int major, int minor) {
		parse(major + "-" + minor);
	}

	private void parse(String pageText) {

		// Strips a scheme-like prefix, e.g. "ap:12-3-4.1" becomes "12-3-4.1". Digits and '-' stop
		// the stripping.
		while ((pageText.length() > 0)
				&& (Character.isLetter(pageText.charAt(0)) || (pageText
						.charAt(0) == ':'))) {
			pageText = pageText.substring(1);
		}

		// Any count of tokens other than 1 to 3 leaves the defaults major 0, minor 0 and label
		// "0".
		this.major = 0;
		this.minor = 0;
		this.pageLabel = "0";

		pageText = pageText.trim();
		// The label may not contain '-'; "1-2-3-4" has four tokens and falls back to the defaults.
		String[] tokens = pageText.split("-");
		if (tokens.length == 1) {
			this.major = parseIntOrNegative(tokens[0]);
			this.minor = 0;
			this.pageLabel = "0";
		} else if (tokens.length == 2) {
			this.major = parseIntOrNegative(tokens[0]);
			this.minor = 0;
			this.pageLabel = tokens[1];
		} else if (tokens.length == 3) {
			this.major = parseIntOrNegative(tokens[0]);
			this.minor = parseIntOrNegative(tokens[1]);
			this.pageLabel = tokens[2];
		}
	}

	private static int parseIntOrNegative(String intText) {
		int i = -1;
		try {
			i = Integer.parseInt(intText);
		} catch (NumberFormatException e) {
		}
		return i;
	}

	/**
	 * Returns the name of the anchor (if present in html) associated with the
	 * label of pageId. If the anchor is not present, returns the longest prefix
	 * of the pageId's label for which there is an anchor.
	 * 
	 * @param r
	 *            the page reference to parse
	 * @param html
	 *            the html content to examine
	 * @return the reference followed by the name of the anchor present within
	 *         html closest to pageId
	 */
	public static String buildAnchor(final String r, final String html) {

		final PageId pageId = new PageId(r);
		String anchor = "page" + pageId.pageLabel;

		// html may be null
		if (html != null) {
			// Shortens the label one level at a time, e.g. "page12.1.3", then "page12.1", then
			// "page12", and stops at the last form even if it has no match.
			while (!html.contains("id=\"" + anchor)) {
				int endIndex = anchor.lastIndexOf('.');
				if (endIndex != -1) {
					// find the longest prefix for which
					// there is an anchor...
					anchor = anchor.substring(0, endIndex);
				} else {
					break;
				}
			}
		}

		return r + "#" + anchor;
	}

	/* Public Methods */

	public final int getMajor() {
		return major;
	}

	public final int getMinor() {
		return minor;
	}

	public final String getPageLabel() {
		return pageLabel;
	}

	/**
	 * "12.1.3" gives 12, and "abc" gives -1.
	 */
	public final int getPageNumber() {
		// if format is NNNNN.mmm, returns NNNNN, else the whole label
		// if no integer, return -1
		int i = this.pageLabel.indexOf('.');
		if (i != -1) {
			return parseIntOrNegative(this.pageLabel.substring(0, i));
		} else {
			return parseIntOrNegative(this.pageLabel);
		}
	}

	@Override
	public final String toString() {
		return this.major + "-" + this.minor + "-" + this.pageLabel;
	}

}

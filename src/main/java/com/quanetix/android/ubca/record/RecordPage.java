package com.quanetix.android.ubca.record;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.ubca.image.ImageFile;
import com.quanetix.android.ubca.image.StoredImage;
import com.quanetix.android.ubca.resources.ResourceSet;
import com.quanetix.android.ubca.utility.CompressedText;

/**
 * Builds the display HTML of one record page from its encoded bytes; the result is read through
 * getText and is never null.
 */
public final class RecordPage {

	private String text = "";

	public RecordPage(Context context, int begin, byte[] record,
			boolean isCompressed) {

		// A null record yields a fixed message instead of throwing, so callers always get
		// displayable text.
		if (record == null) {
			this.text = "Problem with data";
		} else {

			CompressedText dict = CompressedText.getInstance(context, record,
					begin, true);
			// Decoding starts at begin with 6 as the third argument; the isCompressed flag is not
			// consulted here.
			String pageText = dict.decode(record, begin, 6);

			// escape "<" that are not part of HTML tags
			pageText = escapeBareAngles(pageText);

			// drop the </palm> closing tags and the <ppc> tags
			pageText = removePalmBlocks(pageText);

			// replace newlines with HTML break tags
			pageText = pageText.replace("\n", "<br/>");
			// replace symbol codes with Unicode character
			pageText = dict.expandSymbols(pageText);

			int ti = pageText.indexOf("<table");
			// convert <t> items to lists
			pageText = convertTableItems(pageText);

			// update the HTML to display
			// replace the record's short tags with standard HTML tags
			pageText = pageText.replace("<s>", "<sub>").replace("<I>", "<b><i>")
					.replace("</I>", "</i></b>").replace("</s>", "</sub>")
					.replace("<S>", "<sup>").replace("</S>", "</sup>")
					.replace("<a l=\"app:", "<a href=\"img:")
					.replace("<a l=\"", "<a href=\"ap:")
					.replace("<col c=", "<font color=")
					.replace("</col>", "</font>");

			// Inline images are resolved before image links, because convertImageLinks emits new
			// <img> tags holding file URIs that loadInlineImages would otherwise try to parse
			// again.
			pageText = loadInlineImages(context, pageText);

			pageText = convertImageLinks(context, pageText);

			this.text = pageText;
		}
	}

	/** Converts <t> table items to html list items. */
	private static String convertTableItems(String pageText) {
		// For each "<t>", opens a list item whose class depends on the first character after it,
		// and later turns every "</t>" into "</li></ul>".
		int textLen = pageText.length();
		int start = pageText.indexOf("<t>");
		int begin = 0;
		int end;
		int pos;
		String ch;
		StringBuffer sb;
		sb = new StringBuffer(pageText.length());
		while (start != -1) {
			sb.append(pageText.substring(begin, start));
			start += 3;
			// A "<t>" within two characters of the end is copied unchanged and ends the scan, so
			// the charAt checks below never run past the text.
			if ((start + 2) >= textLen) {
				begin = start - 3;
				break;
			}
			if (pageText.charAt(start) == '&') {
				end = pageText.indexOf(';', start);
				// An entity such as "&bull;" counts as a hanging marker only if its ';' comes
				// within 7 characters of its start; otherwise the item is plain content.
				if ((end != -1) && (end <= start + 7)) {
					sb.append("<ul><li class=\"hang\">");
					sb.append(pageText.substring(start, end + 1));
					start = end + 1;
				} else {
					sb.append("<ul><li class=\"rescontent\">");
				}
			} else if ((pageText.charAt(start) == '\u2022')
					|| (pageText.charAt(start) == '\u2013')) {
				sb.append("<ul><li class=\"hang\">");
				sb.append(pageText.substring(start, start + 1));
				start++;
			} else if (pageText.charAt(start) == '<') {
				ch = "<img src=";
				pos = pageText.indexOf(ch, start);
				if (pos == start) {
					// If the image tag has no "/>", indexOf gives -1 and end becomes 1, so
					// substring throws; the tag is assumed to be self-closed.
					end = pageText.indexOf("/>", start) + 2;
					sb.append("<ul><li class=\"rescontent\">");
					sb.append(pageText.substring(start, end));
					// The character right after "/>" is skipped as well as the tag itself.
					start = end + 1;
				} else {
					sb.append("<ul><li class=\"rescontent\">");
				}
			} else {
				sb.append("<ul><li class=\"rescontent\">");
			}
			begin = start;
			start = pageText.indexOf("<t>", begin);
		}
		sb.append(pageText.substring(begin));
		pageText = sb.toString();
		pageText = pageText.replace("</t>", "</li></ul>");
		return pageText;
	}

	/**
	 * Keeps the text between <palm> and </palm> but drops the closing tag; the opening "<palm>" is
	 * copied with the text. A <palm> with no </palm> makes substring throw.
	 */
	private static String removePalmBlocks(String pageText) {
		int start = pageText.indexOf("<palm>");
		int begin = 0;
		int end;
		StringBuffer sb = new StringBuffer(pageText.length());
		while (start != -1) {
			sb.append(pageText.substring(begin, start));
			end = pageText.indexOf("</palm>", start);
			String text = pageText.substring(start, end);
			sb.append(text);
			begin = end + "</palm>".length();
			start = pageText.indexOf("<palm>", begin);
		}
		sb.append(pageText.substring(begin));
		// Only the <ppc> markers are removed; their content stays.
		pageText = sb.toString().replace("<ppc>", "").replace("</ppc>", "");
		return pageText;
	}

	/**
	 * Replaces "<" if it is not part of an HTML tag with "&lt;".
	 */
	private static String escapeBareAngles(String s) {

		// find any "<" that is not part of a tag and replace with "&lt;"
		int firstLt = s.indexOf('<');
		// A StringBuffer is used because escaping inserts characters in place, which shifts every
		// later index by 3.
		StringBuffer buffer = new StringBuffer(s);
		int curLt = firstLt;
		while (curLt != -1) {
			int nextGt = buffer.indexOf(">", curLt + 1);
			int nextLt = buffer.indexOf("<", curLt + 1);

			// With neither '<' nor '>' after it, this '<' cannot open a tag.
			if ((nextGt == -1) && (nextLt == -1)) {
				// no tags means this is a bare "<"
				buffer.setCharAt(curLt, '&');
				buffer.insert(curLt + 1, "lt;");
				// The search restarts at curLt, which now holds '&', so it finds the next real
				// '<'.
				curLt = buffer.indexOf("<", curLt);
			} else if ((nextLt != -1) && ((nextGt == -1) || (nextLt < nextGt))) {
				// another "<" found before next ">" means that we
				// have a bare "<"
				buffer.setCharAt(curLt, '&');
				buffer.insert(curLt + 1, "lt;");
				curLt = buffer.indexOf("<", curLt);
			} else {
				// A '<' counts as a tag start only when it is followed by '/' or a character at or
				// above 'A' in code order; so "< 5" and "<3" are escaped, while "<b>" and "</b>"
				// are kept.
				if ((buffer.charAt(curLt + 1) >= 'A')
						|| (buffer.charAt(curLt + 1) == '/')) {
					// take the next "<" after the ">"
					curLt = buffer.indexOf("<", nextGt);
				} else {
					// must be a bare "<"
					buffer.setCharAt(curLt, '&');
					buffer.insert(curLt + 1, "lt;");
					curLt = buffer.indexOf("<", curLt);
				}
			}

		}

		return buffer.toString();
	}

	/**
	 * Replaces the content of image link tags of the form<br/>
	 * <code> &lt;a href="img:(dbId):(resId):(imgId)"&gt;(text)&lt;/a&gt;</code>
	 * <br/>
	 * with an inline image of the stored file, or with a message if the image
	 * is missing.
	 *
	 * @return converted html
	 */
	private static String convertImageLinks(Context context, String html) {

		// Any index failure while scanning leaves the whole HTML unchanged.
		try {
			int start, pos = 0;
			StringBuilder buffer = new StringBuilder();
			String imageTag = "<a href=\"img:", endTag = "</a>";

			do {
				start = html.indexOf(imageTag, pos);
				if (start != -1) {
					buffer.append(html.substring(pos, start));
					// A link with no closing "</a>" makes this substring throw, which the outer
					// catch handles by returning the input unchanged.
					String wholeImageTag = html.substring(start,
							html.indexOf(endTag, start + imageTag.length())
									+ endTag.length()).replace('\'', '"');
					try {
						// The first quote in the tag begins the href value, so "img:" stays in the
						// value passed to splitAuthority.
						int imageStart = wholeImageTag.indexOf('"') + 1;
						int imageEnd = wholeImageTag.indexOf('"', imageStart);
						String strippedTag = wholeImageTag.substring(
								imageStart, imageEnd);

						String[] imageIds = StoredImage
								.splitAuthority(strippedTag);
						if (imageIds == null || imageIds.length != 3) {
							buffer.append(wholeImageTag);
						} else {
							// local file
							ImageFile imageFile = null;
							final StringBuilder errorMessageBuffer = new StringBuilder();
							// imageIds[1] is the resource id; a non-numeric one gives
							// NumberFormatException, which keeps the original tag.
							imageFile = ResourceSet.openById(context,
									Integer.parseInt(imageIds[1]))
									.getImage(context, imageIds[0],
											imageIds[1], imageIds[2],
											errorMessageBuffer);
							if (imageFile != null) {
								final String linkText = wholeImageTag.substring(
										0, wholeImageTag.indexOf('>') + 1);
								// The link text is replaced by the image itself; the opening <a>
								// is kept so the image stays clickable.
								buffer.append(linkText + "<img src=\""
										+ imageFile.fileUri(context) + "\">"
										+ endTag);

							} else {
								// error returned; use alternate text if
								// available
								buffer.append(ResourceSet.missingImageMessage(
										imageIds, errorMessageBuffer));
							}
						}
					} catch (IndexOutOfBoundsException e) {
						// SHOULD NEVER OCCUR
						Log.e("ub", "RecordPage.convertImageLinks: " + e);
						buffer.append(wholeImageTag);
					} catch (NumberFormatException e) {
						// SHOULD NEVER OCCUR
						Log.e("ub", "RecordPage.convertImageLinks: " + e);
						buffer.append(wholeImageTag);
					}
					// The position moves past the original tag, not past what was written, so
					// output length does not matter.
					pos = start + wholeImageTag.length();
				}
			} while (start != -1);
			buffer.append(html.substring(pos));
			html = buffer.toString();

		} catch (IndexOutOfBoundsException e) {
			// SHOULD NEVER OCCUR
			Log.e("ub", "RecordPage.convertImageLinks: " + e);
		}

		return html;
	}

	/**
	 * Replaces the src of img tags of the form<br/>
	 * <code> &lt;img src="(dbId):(resId):(imgId)"&gt;</code> <br/>
	 * with the uri of the stored image file, or the whole tag with a message
	 * if the image is missing.
	 *
	 * @return converted html
	 */
	public static String loadInlineImages(Context context, String html) {
		// in some cases there is more than one image
		try {
			// Rewrites only src values that split into three ids; other images, such as http ones,
			// are copied as they are.
			int start, pos = 0;
			StringBuilder buffer = new StringBuilder();
			String imageTag = "<img";

			do {
				start = html.indexOf(imageTag, pos);
				if (start != -1) {
					buffer.append(html.substring(pos, start));
					String needful = ">";
					// The tag runs to its first '>', so a '>' inside an attribute value ends it
					// early.
					String wholeImageTag = html.substring(start,
							html.indexOf(needful, start + imageTag.length()) + 1)
							.replace('\'', '"');

					try {

						// The src value starts at the first quote after "src"; a tag without "src"
						// searches from -1, which means the first quote in the tag.
						int imageStart = wholeImageTag.indexOf('"',
								wholeImageTag.indexOf("src")) + 1;

						int imageEnd = wholeImageTag.indexOf('"', imageStart);

						String strippedTag = wholeImageTag.substring(
								imageStart, imageEnd);

						String[] imageIds = StoredImage
								.splitAuthority(strippedTag);
						// if not palm link, do not process!!
						// (this condition may not catch all HTTP URLs)
						if (imageIds == null || imageIds.length != 3) {
							buffer.append(wholeImageTag);

						} else {
							// local file
							ImageFile imageFile = null;
							final StringBuilder errorMessageBuffer = new StringBuilder();
							imageFile = ResourceSet.openById(context,
									Integer.parseInt(imageIds[1]))
									.getImage(context, imageIds[0],
											imageIds[1], imageIds[2],
											errorMessageBuffer);
							if (imageFile != null) {
								// Only the value between the quotes is replaced, so the other
								// attributes and the closing quote are kept.
								buffer.append(wholeImageTag.substring(0,
										imageStart));
								buffer.append(imageFile.fileUri(context));
								buffer.append(wholeImageTag.substring(imageEnd));
							} else {
								buffer.append(ResourceSet.missingImageMessage(
										imageIds, errorMessageBuffer));
							}
						}
					} catch (IndexOutOfBoundsException e) {
						// SHOULD NEVER OCCUR
						buffer.append(wholeImageTag);
						Log.e("ub", "RecordPage.loadInlineImages: " + e);
					} catch (NumberFormatException e) {
						// SHOULD NEVER OCCUR
						Log.e("ub", "RecordPage.loadInlineImages: " + e);
					}
					// If parsing the resource id fails, nothing is appended for this tag and it
					// disappears from the output.
					pos = start + wholeImageTag.length();
				}
			} while (start != -1);

			buffer.append(html.substring(pos));
			html = buffer.toString();

		} catch (IndexOutOfBoundsException e) {
			// SHOULD NEVER OCCUR
			Log.e("ub", "RecordPage.loadInlineImages: " + e);
		}

		return html;
	}

	/* Public Methods */

	public final String getText() {
		return text;
	}

}

/*
 * Builds the HTML for a record kept in a category's SQLite file. The constructor does all the
 * loading. It writes a head with either the category CSS or a bundled stylesheet. It reads the row
 * named by the record id from table ct, XORs its data blob with codesData and inflates the result
 * into the body. It also inflates the optional heading blob into a pipe-separated list. Any caught
 * failure leaves loadState at load_failure. loadContent turns head and body into a full page with
 * inline images, and getHtml returns that page.
 */
package com.quanetix.android.ubca.record;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.ubca.billing.InAppBilling;
import com.quanetix.android.ubca.category.ContentCategory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Represents a sqlite-style record. */
public class SQLStyleRecord extends Record {

    // properties
    private String head, body, headings;
    
    public SQLStyleRecord(final Context context, final int id,
                          final ContentCategory category, final String css,
                          final byte[] codesData) {
        super(id, category, null);

        // Without codesData nothing is read, and head, body and headings stay null.
        if (codesData == null || codesData.length == 0) {
            loadState = LoadState.load_failure;
        } else {
            // head
            StringBuilder headBuffer = new StringBuilder();
            headBuffer.append("<head>");
            // An empty or missing CSS string falls back to the stylesheet in the app assets.
            if (css == null || css.length() == 0) {
                headBuffer.append("<link REL=StyleSheet href=\"file:///android_asset/rec_style.css\" type=\"text/css\">");
            } else {
                headBuffer.append("<style>" + css + "</style>");
            }
            headBuffer.append("</head>");
            head = headBuffer.toString();

            // body
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                String dbPath = category.getDbPath(context);
                db = SQLiteDatabase.openDatabase(dbPath, null,
                        SQLiteDatabase.NO_LOCALIZED_COLLATORS |
                        SQLiteDatabase.OPEN_READONLY);
                cursor = db.query("ct", new String[] {"*"}, "name='" + id + "'",
                        null, null, null, null);
                // Only the first matching row is used.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    byte data[] = cursor.getBlob(cursor.getColumnIndexOrThrow("data"));
                    // Only the overlapping prefix is combined: with 4 bytes of codesData and a
                    // 10-byte blob, bytes 0 to 3 are XORed and 4 to 9 are left as stored.
                    for (int i = 0; i < Math.min(codesData.length, data.length); i++) {
                        data[i] ^= codesData[i];
                     }
                    title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    Inflater decompresser = new Inflater();
                    decompresser.setInput(data, 0, data.length);
                    ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
                    byte[] buf = new byte[1024];
                    // Corrupt or truncated data ends the loop with what was inflated so far.
                    while (!decompresser.finished()) {
                         try {
                             int n = decompresser.inflate(buf);
                             // Zero output while the inflater wants more input or a dictionary
                             // would otherwise loop forever, so the read stops there.
                             if (n == 0 && (decompresser.needsInput()
                                     || decompresser.needsDictionary())) {
                                 break;
                             }
                             o.write(buf, 0, n);
                         } catch (DataFormatException dfe) {
                             break;
                         }
                    }
                    o.close();
                    byte[] rdata = o.toByteArray();
                    body = new String(rdata, 0, rdata.length, "UTF-8");

                    // headings
                    byte[] headingsData =
                        cursor.getBlob(cursor.getColumnIndexOrThrow("heading"));
                    // A null heading blob leaves headings null, so getHeadings returns null.
                    headings = null;
                    if (headingsData != null) {
                        Inflater h_decompresser = new Inflater();
                        h_decompresser.setInput(headingsData, 0, headingsData.length);
                        ByteArrayOutputStream h_o =
                            new ByteArrayOutputStream(headingsData.length);
                        // Same inflate loop as for the body, reusing the 1 KB buffer.
                        while (!h_decompresser.finished()) {
                            try {
                                int n = h_decompresser.inflate(buf);
                                if (n == 0 && (h_decompresser.needsInput()
                                        || h_decompresser.needsDictionary())) {
                                    break;
                                }
                                h_o.write(buf, 0, n);
                            } catch (DataFormatException dfe) {
                                break;
                            }
                        }
                        h_o.close();
                        byte[] hrdata = h_o.toByteArray();
                        headings = new String(hrdata, 0, hrdata.length, "UTF-8");
                    }

                    loadState = LoadState.load_success;
                } else {
                    loadState = LoadState.load_failure;
                }
            } catch (UnsupportedEncodingException uee) {
                loadState = LoadState.load_failure;
            } catch (SQLiteException sqe) {
                Log.e("ub", "SQLStyleRecord(): " + sqe);
                loadState = LoadState.load_failure;
            } catch (IOException ie) {
                loadState = LoadState.load_failure;
            }
            // Cursor and database are closed after the try, both on success and after a caught
            // failure.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns fixed sample HTML and touches no record.
     */
    public static String placeholderHtml() {
        return "<html><body>hello world</body></html>";
    }

    /** Construct html representation. */
    @Override
    public final LoadState loadContent(final Context context) {
        // body is replaced by the full page, so getHtml returns the rendered document only after
        // this runs.
        String viewHtml = "<html>" + head + body + "</html>";
        body =  RecordPage.loadInlineImages(context, viewHtml);
        return LoadState.load_success;
    }

    @Override
    public final String getHtml() {
        return body;
    }
 
    public final String[] getHeadings() {
        String[] result = null;
        if (headings != null) {
             // Headings are pipe-separated, so a|b gives two entries.
             result = InAppBilling.splitString(headings, "|");
        }
        return result;
    }

    @Override
    public final String getUrl() {
        // For example, id 42 gives ap:42.
        return "ap:" + id;
    }
}

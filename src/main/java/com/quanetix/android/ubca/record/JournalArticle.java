/*
 * Models one article inside a stored journal, addressed by the journal's main id and a 1-based sub
 * id. Its raw record is split into a header and a body. The header is decoded to read the authors
 * and title, and loadContent renders the body into an HTML page. When the base load creates a
 * SQL-style delegate, content and HTML come from that delegate instead. Title and authors are
 * filled in only after the data constructor or loadData has parsed the article bytes.
 */
package com.quanetix.android.ubca.record;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.billing.InAppBilling;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.CompressedText;
import com.quanetix.android.ubca.utility.DecompressStatus;
import com.quanetix.android.ubca.utility.HttpUtil;
import com.quanetix.android.ubca.utility.IndexEntry;
import com.quanetix.android.ubca.utility.PdbDatabase;

/**
 * Represents a journal article record.<br>
 * <br>
 * JournalArticle may contain a delegate SQL-style record, or may contain
 * pdb-style journal data.
 */
public class JournalArticle extends Record {
    /**
     * Zero until a constructor sets it; it takes part in both isSameAs and getUrl.
     */
    private int subId = 0;

    // properties
    private String authors;
    
    /**
     * The header starts at offset 0 of the raw record and runs for headerLength bytes; the body is
     * everything after it.
     */
    private byte[] headerData = null;
    private byte[] bodyData = null;
    private int headerLength = 0;
    private int bodyLength = 0;

    private String html = null; 
    
    /**
     * Construct a new standard archive journal article.
     * 
     * @param mainId the main id of the containing pdb
     * @param subId the sub id of the article
     * @param cat the category
     * @param t the title
     * @param timestamp the timestamp
     */
    public JournalArticle(final int mainId, final int subId,
                          final ContentCategory cat, final String t,
                          final long timestamp) {
        super(mainId, cat, t, timestamp);
        this.subId = subId;
    }

    /** Construct a journal article from a delegate data record. */
    public JournalArticle(final Context context, final int mainId,
                          final int subId, final byte[] d, final int size,
                          final ContentCategory cat) {
        super(mainId, cat, null);
        this.subId = subId;
        // Parses at once, so title, authors and loadState are set when construction returns.
        loadFromBytes(context, d, size);
    }
        
    private void loadFromBytes(Context c, byte[] d, int size) {
        // header
        headerLength = HttpUtil.bytesToInt(d[4], d[5], d[6], d[7]);
        // headerLength comes from bytes 4 to 7 of the record, so d must hold at least 8 bytes and
        // at least headerLength bytes.
        headerData = new byte[headerLength];
        System.arraycopy(d, 0, headerData, 0, headerLength);

        // body
        bodyLength = size - headerLength;
        // size counts the whole record, so the body is what remains after the header; for example,
        // size 500 with a 120-byte header gives a 380-byte body.
        bodyData = new byte[bodyLength];
        System.arraycopy(d, headerLength, bodyData, 0, bodyLength);
        
        // decompress to get authors and title
        int compOffset =
            HttpUtil.bytesToInt(headerData[0], headerData[1],
                                headerData[2], headerData[3]) * 4 + 4;
        // The compressed text starts after a table whose entry count is the header's first int;
        // with a count of 3, the offset is 3 * 4 + 4 = 16.
        CompressedText text =
            CompressedText.getInstance(c, headerData, compOffset, true);
        String s = text.decode(headerData, compOffset, 5);

        DecompressStatus status;
        // The decoder reports failure in its returned text rather than by throwing, so this prefix
        // is checked before any field is read.
        if (s.startsWith("$Error$")) {
            Log.e("ub", "Decompressor error: " + text.getStatus());
            status = text.getStatus();
        } else {
            // Newlines become pipes so both separators split alike; field 0 holds option letters,
            // field 1 the authors and field 2 the title.
            s = s.replace('\n', '|');
            String[] creds = InAppBilling.splitString(s, "|");
            String options = creds[0];
            boolean article = false;       
            boolean free = false;
            if (options.length() > 0 && options.startsWith("A")) {
                article = true;
            }
            if (options.length() > 1 && options.startsWith("F", 1)) {
                free = true;
            }
            this.authors = creds[1];
            this.title = creds[2];

            status = DecompressStatus.SUCCESS;
        }
        loadState = status == DecompressStatus.SUCCESS ? LoadState.load_success : LoadState.load_failure;
    }
    
    @Override
    protected final byte[] loadData(final Context context) {
        byte[] data = super.loadData(context);

        if (data != null) {
            // sub record
            String creatorId = AppSettings.getCreatorId(context);
            String pkg = context.getPackageName();
            String dbPath = UBActivity.getDataDirPath(
                    context.getString(R.string.base_data_dir), creatorId);
            // The journal file is named from the main id; subId (1-based) selects the record inside it.
            String name = Journal.journalFileName("" + id, creatorId);
            PdbDatabase pdb = new PdbDatabase(name, dbPath, creatorId, false, 0 , pkg);

            // Pdb records are 0-based, so sub id 1 reads record 0.
            IndexEntry ie = pdb.getRecord(subId - 1);
            byte[] subData = ie.getData();
            int size = ie.getSize();
            ContentCategory c = category;
            // Re-parses the article bytes taken from the journal file, overwriting the title that
            // the base load may have set.
            loadFromBytes(context, subData, size);
        }

        return data;
    }

    @Override
    public final LoadState loadContent(Context context) {
        LoadState result;
        if (delegate != null) {
            result = delegate.loadContent(context);
        } else {
            int mainId = id;
            String authority = authors;
            String ttl = title;
            byte[] d = bodyData;

            // The body bytes are rendered as one page and wrapped in a div so the fsmall style
            // rules below apply to it.
            RecordPage recPage = new RecordPage(context, 0, d, true);
            String pageHtml = "<div id=\"fsmall\">" + recPage.getText() +  "</div>";
            html = "<html><head>$STYLE$<body leftMargin='5' topMargin='2' rightMargin='5'>$PAGE$</body></html>"
                    .replace("$STYLE$",
                    "<style type=\"text/css\">div#fsmall{font-size: 14px; color: #434343; text-shadow: rgba(255, 255, 255, 0.5) 0px 1px 0px;line-height: 18px;}h4{margin:0;padding:0;}.page-content{padding:0.5em;}.hang{text-indent:-0.8em; margin-left:-1.5em;list-style-type:none;}.rescontent{text-indent:-0.8em;margin-left:-1.5em;margin-top:-0.1em;margin-bottom:-0.1em;list-style-type:none;} ul li table{text-indent:0;}</style>");
            html = html.replace("$PAGE$", pageHtml);

            result = LoadState.load_success;
        }
        return result;
    }
 
    @Override
    public final String getHtml() {
        return delegate != null ? delegate.getHtml() : html;
    }
    
    public final String getAuthors() {
        return authors;
    }
    
    @Override
    public final boolean isSameAs(final Record r) {
        boolean result = false;
        if (r instanceof JournalArticle) {
            JournalArticle ja = (JournalArticle) r;
            result = super.isSameAs(ja) && subId == ja.subId;
        }
        return result;
    }

    @Override
    public final String getUrl() {
        // For example, id 12 with sub id 3 gives ap:12-3-0.
        return "ap:" + id + "-" + subId + "-0";
    }

}

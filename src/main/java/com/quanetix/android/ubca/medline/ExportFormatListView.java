/*
 * Shows a list of export formats for one PMID. Constructing the view asks the server once whether
 * full text exists, and if so a PDF option heads the list. Picking a row downloads that format
 * into a tmp file under the app data directory and attaches the file to the caller's share intent.
 * It then dismisses the dialog given through setDialog and starts the intent. setDialog must be
 * called after construction for the dialog to close.
 */
package com.quanetix.android.ubca.medline;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.sync.ProgressReporter;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of formats for exporting references. User selects the format to send off in
 * an email
 */
public final class ExportFormatListView extends ListView implements AdapterView.OnItemClickListener {
    
    private MedlineCategory category;
    
    private Context context;
    private ArrayList formats;
    private String pmid;
    private Intent shareIntent;
    private String sessionKey;
    private Dialog dialog;
    
    /**
     * Constructor
     */
    public ExportFormatListView(Context context, String pmid, Intent shareIntent, MedlineCategory category) {
        super(context);
        
        this.context = context;
        // sessionKey must be set before hasFullText runs, because that method reads it to build
        // its query URL.
        this.sessionKey = AppSettings.getInstance(context).getActivationKey();
        formats = new ArrayList();
        
        // The PDF option goes first when present, so list positions shift by one between PMIDs
        // with and without full text; onItemClick still resolves correctly because it indexes the
        // same list the adapter shows.
        if (hasFullText(pmid)) {
            formats.add(new ExportOption("Fulltext (PDF)", "PDF", "pdf"));
        }
        
        // Each option carries a format name, sent as the format query parameter, and a value used
        // as the downloaded file's extension.
        formats.add(new ExportOption("ASN.1", "ASN1", "asn1"));
        formats.add(new ExportOption("ABSTRACT (text)", "Abstract", "txt"));
        formats.add(new ExportOption("XML", "XML", "xml"));
        formats.add(new ExportOption("MEDLINE (for EndNote, etc)", "MEDLINE", "txt"));
        
        setOnItemClickListener(this);
        setAdapter(new ExportOptionAdapter(context, formats));
        this.shareIntent = shareIntent;
        this.pmid = pmid;
        
        this.setBackgroundColor(Color.WHITE);
        this.setCacheColorHint(Color.WHITE);
        this.category = category;
    }
    
    /**
     * Is full text available for the PMID?
     * @return whether full text is available for the specified PMID
     */
    private boolean hasFullText(String in_pmid) {
        // Uses the app-wide base URL and asks for pdfinfo in JSON mode; a reply such as
        // {"pmcids":{"status":true}} makes the result true.
        String filterInfoUrl = AppSettings.getInstance(context).getBaseUrl(context)
                + "apis/ecittext?ck="
                + sessionKey + "&mode=json&format=pdfinfo&pmid=" + in_pmid;
        String filterInfo = HttpUtil.readUrl((ProgressReporter) null, filterInfoUrl);
        boolean hasFullText = false;
        // Any JSON error, including a missing pmcids object or status key, leaves the result
        // false, so the PDF option is simply not offered.
        try {
            JSONObject filterInfoJson = new JSONObject(filterInfo);
            hasFullText = filterInfoJson.getJSONObject("pmcids").getBoolean("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return hasFullText;
    }
    
    /**
     * Set the dialog containing this post display (so we can dismiss it later)
     */
    public final void setDialog(Dialog in_dialog) {
        dialog = in_dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        ExportOption format = (ExportOption) formats.get(position);
        
        String appDataDirPath = UBActivity.getDataDirPath(
            context.getString(R.string.base_data_dir), AppSettings.getCreatorId(context));
        File tmpdir = new File(appDataDirPath + "/tmp/");
        // Runs on every click; mkdirs just returns false when the folder already exists.
        tmpdir.mkdirs();
        
        AppSettings settings = AppSettings.getInstance(context);
        Context c = context;
        String sess_key = settings.getActivationKey();
        // The download uses the category's API base instead of the base URL used in hasFullText,
        // and reads the session key from settings again.
        String url = category.getApiBaseUrl() + "ecittext?" + "ck="
                + sess_key + "&pmid="
                + pmid + "&format=" + format.getFormat();
        
        Log.i("ub", "pdf: pmid=" + pmid + " format=" + format.getFormat());
        
        String filetype = format.getUrl();
        
        // Share text/document
        File file;
        try {
            // The name depends only on PMID and extension, so a repeat export of the same format
            // reuses the file; createNewFile does nothing if it exists, and the stream then
            // overwrites its contents.
            file = new File(tmpdir, "Acme Medline PMID " + pmid + "." + filetype);
            // Built from the absolute path so the receiving app gets a file URI to the downloaded
            // copy.
            Uri u = Uri.parse("file://" + file.getAbsolutePath());
            file.createNewFile();
            
            FileOutputStream outstream = new FileOutputStream(file);
            HttpUtil.downloadFile(outstream, url);
            outstream.close();
            
            // Only PDF changes the MIME type; other formats keep whatever type the caller already
            // set on the intent.
            if (filetype.equalsIgnoreCase("pdf")) {
                shareIntent.setType("application/pdf");
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, u);
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        if (dialog != null) {
            dialog.dismiss();
        }
        getContext().startActivity(shareIntent);
    }

}

package com.quanetix.android.ubca.record;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.R;

/**
 * Lists a journal's articles; only the row at journal.currentIndex is expanded, and -1 means none
 * is.
 */
final class TocAdapter extends BaseAdapter {
    
    final Journal journal;
    private LayoutInflater inflater;
    final Handler handler;
    
    TocAdapter(Journal j, LayoutInflater inf, Handler h) {
        super();
        this.journal = j;
        this.inflater = inf;
        this.handler = h;
    }

    @Override
    public final int getCount() {
        return this.journal.articles.size();
    }
    @Override
    public final Object getItem(int position) {
        return this.journal.articles.get(position);
    }
    @Override
    public final long getItemId(int position) {
        return position;
    }
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        JournalArticle entry = (JournalArticle)this.getItem(position);
        RelativeLayout rl = null;
        
        //Get the relative layout for this entry
        if(convertView == null) {
            rl = (RelativeLayout) this.inflater.inflate(R.layout.toc_entry_rl, null); 
        }
        else {
            rl = (RelativeLayout) convertView;
        }
        
        ImageView btn_image = (ImageView) rl.findViewById(R.id.toc_citation_iv);
        // The listener learns whether this row is expanded so a second click collapses it.
        TocEntryClickListener clickListener = new TocEntryClickListener(this, this.journal.currentIndex == position, position);
        
        //Clicking on the header row also triggers the entry click listener
        RelativeLayout entry_header = (RelativeLayout) rl.findViewById(R.id.header_rl);
        entry_header.setOnClickListener(clickListener);
        
        //"Show Citation" button here although it's actually an image
        btn_image.setImageResource((this.journal.currentIndex == position) ? R.drawable.btn_toc_data_showing : R.drawable.btn_toc_data_hiding);
        btn_image.setOnClickListener(clickListener);
        
        //show/hide the data triangle
        RelativeLayout tri = (RelativeLayout) rl.findViewById(R.id.toc_citation_triangle_rl); 
        tri.setVisibility((this.journal.currentIndex == position) ? View.VISIBLE : View.GONE);
        
        //The textview with the entry.
        TextView tv = (TextView) rl.findViewById(R.id.toc_entry_tv);
        tv.setText(entry.title);
        
        //Set up the optional online link.
        Button online_b = (Button) rl.findViewById(R.id.toc_online_b);
        boolean vs = (this.journal.tocLink != null); //only show button if there is a TOC link.
        online_b.setVisibility(vs ? View.VISIBLE : View.GONE);
        // The online button keeps an old listener when hidden, but hidden buttons cannot be
        // clicked.
        if (vs) {
            //only add an OnClickListener if there is a TOC link.
            online_b.setOnClickListener(new OnlineLinkClickListener(this, position, entry));
        }
        
        //body containing the actual citation data and expanded out.
        RelativeLayout body = (RelativeLayout) rl.findViewById(R.id.body_rl);
        body.setVisibility((this.journal.currentIndex == position) ? View.VISIBLE : View.GONE);
        
        WebView wv = (WebView) rl.findViewById(R.id.toc_entry_wv);
        //Load in the current entry html if this is the currently selected entry.
        if(this.journal.currentIndex == position) {
            // HTML is generated lazily the first time the row is expanded and then reused.
            String entry_html = entry.getHtml();
            
            if(entry_html == null) { //generate the html data
                entry.loadContent(body.getContext());
                entry_html = entry.getHtml();
            }
            //Set and load the subject text
            wv.loadDataWithBaseURL(entry.getUrl(), entry_html, "text/html", "utf-8", null);
            wv.setBackgroundColor(Color.TRANSPARENT);
        }
        else { //Clear out any other entry loaded.
            // Blanks the web view so a recycled row does not show another article's citation.
            wv.loadDataWithBaseURL("ap:blank", "", "text/html", "utf-8", null);
        }
        
        return rl;
    } //end getView()
    
}

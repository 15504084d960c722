/*
 * Click handler for a TOC entry's online button: it fills in the journal's tocLink template and
 * sends the resulting web record through the adapter's handler.
 */
package com.quanetix.android.ubca.record;

import android.os.Message;
import android.view.View;

final class OnlineLinkClickListener implements View.OnClickListener {
    
    private TocAdapter adapter;
    
    private int recordNum;
    private JournalArticle article;
    
    OnlineLinkClickListener(TocAdapter a, int num, JournalArticle entry) {
        this.adapter = a;
        this.recordNum = num;
        this.article = entry;
    }
    
    @Override
    public final void onClick(View v) {      
        // Placeholders are replaced literally: $RECNUM$ becomes the row position (3 gives "3"),
        // $TITLE$ the article title, and $UI$ the authors as text.
        String url = this.adapter.journal.tocLink
        .replace("$RECNUM$", this.recordNum + "")
        .replace("$TITLE$", this.article.title)
        .replace("$UI$", this.article.getAuthors() + "");
        
        WebRecord r = new WebRecord(url, this.article.category, this.article.title); 
        Message msg = new Message();
        msg.obj = r;
        this.adapter.handler.sendMessage(msg);
    }

}

package com.quanetix.android.ubca.medline;

import android.os.Message;
import android.view.View;

final class ViewCitationClickListener implements View.OnClickListener {
	private ArticleJsonHandler owner;
	private String pmid;
	private String title;
	
	ViewCitationClickListener(ArticleJsonHandler owner, String id, String title) {
		super();
		this.owner = owner;
		this.pmid = id;
		this.title = title;
	}
	@Override
	public final void onClick(View v) {
		Message msg = new Message();
		// title is appended without encoding; Citation(String, byte) reads this id/title pair form
		// back.
		msg.obj = "viewcit://" + "?id=" + pmid + "&title=" + title;
		owner.owner.handler.sendMessage(msg);
	}
}

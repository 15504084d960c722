/*
 * Adapter that fetches pages of literature citations as JSON over HTTP and shows them as list
 * rows. The constructor loads the first page on the calling thread and parses it into Citation
 * rows. On phones it also puts a header row first, carrying the search string or the error text.
 * When the server reports more results than it has sent, parseResults appends an extra row. A row
 * reporting isLoaded, once drawn, starts a LoadMoreTask thread whose results come back through
 * AppendResultsCallback. startIndex and the result fields (searchString, totalCount,
 * spellingSuggestion, errorText) are shared state that each parse overwrites.
 */
package com.quanetix.android.ubca.medline;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetix.android.ubca.DialogId;
import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.adapter.ListAdapterBase;
import com.quanetix.android.ubca.category.MedlineCategory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CitationAdapter extends ListAdapterBase
{
	private static CookieStore sharedCookies = null;
	
	/**
	 * Rows backing the list, in display order: an optional header at index 0, the parsed
	 * citations, then possibly the extra row added when more results remain.
	 */
	Vector citations = new Vector();
	private LayoutInflater inflater;
	Handler handler;
	
	/**
	 * Set true in getView just before a load-more thread starts; while it is true, redrawing the
	 * loading row starts no second thread.
	 */
	boolean fetching = false;
	/**
	 * Offset sent as start= in the request; each parse overwrites it with the server's START, and
	 * setBatchSize advances it.
	 */
	int startIndex = 0;
	
	private UBActivity activity;

	private int totalCount = 0;
	/**
	 * Row whose favorite icon animates on its next bind; -1 means none. getView puts it back to -1
	 * once the animation starts, so it plays only once.
	 */
	private int favoritedPosition = -1;
	private boolean animateFavorited = false;
	
	private String baseUrl;
	private String searchUrl;
	private String searchString = "";
	private String errorText = "";
	
	/**
	 * With no network this only shows the no-connection dialog, leaving searchData unset and the
	 * list empty. A null searchData gives a null searchUrl, so fetchResponse returns its zero-row
	 * stub and the list stays empty.
	 */
	public CitationAdapter(UBActivity activity, MedlineCategory category, String urlPath, LayoutInflater inflater, SearchData searchData, Handler handler) {
		this.activity = activity;

		this.baseUrl = category.getApiBaseUrl();
		this.inflater = inflater;
		this.handler = handler;

		int networkType = UBActivity.getNetworkType(this.activity);
		if (networkType == -1)
			activity.showDialog(DialogId.no_connection.ordinal());
		else {
			this.searchData = searchData;
			this.searchUrl = searchData != null ? searchData.buildUrl(baseUrl, urlPath) : null;
			// fetchCitations performs the HTTP request synchronously, so the constructor blocks
			// until the response or its retries finish.
			this.citations.addAll(fetchCitations());
			if (searchData != null) {
				// Must come after fetchCitations, because searchString is only set by
				// parseResults.
				searchData.setLabel(this.searchString);
				// Tablets get no header row, so there the first citation sits at index 0.
				if (!activity.isTabletFlag()) {
					// header row shows the error text if there is one, else the search string
					this.citations.add(0, new Citation((errorText != null && errorText.length() > 0) ? errorText : searchString));
				}
			}
		}
	}

	/**
	 * Retries up to 5 times while the response is shorter than 5 characters, then parses whatever
	 * the last try returned. Example: responses "", "", then a full body stop after the third try.
	 * Exception text is longer than 5 characters, so a failed request is not retried; it just
	 * fails to parse.
	 */
	final Vector fetchCitations() {
		String json = "";
		int n = 0;
		while ((json.length() < 5) && (n < 5)) {
			json = fetchResponse();
			n++;
		}
		
		return parseResults(json);
	}
	
	/**
	 * Each call uses a fresh DefaultHttpClient. The result is the body as text; without a search
	 * URL it is a stub JSON with zero rows. On a protocol or I/O failure it is the exception text,
	 * which parseResults cannot read as JSON and so yields an empty list.
	 */
	private String fetchResponse() {
		String json = "{RESULTS:{START:0, RETURNED:0, COUNT: 0, SEARCH: \"null url\", ROWS: {}}}";
		if (this.searchUrl != null) {
			// The start offset is the last parsed START, moved on by setBatchSize before a
			// load-more fetch.
			String urlString = searchUrl + "&maxAmount=20&start=" + startIndex;
			
			Log.i("ub", "url: " + urlString);
			
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet request = new HttpGet(urlString);
				Log.i("ub", "executing request " + request.getURI());

				try {
					client.getParams().setParameter("http.useragent", UBActivity.buildUserAgent(this.activity));

					HttpResponse response = client.execute(request, UBActivity.getHttpContext());
					
					HttpEntity entity = response.getEntity();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] bytes = new byte[2048];
					InputStream is = entity.getContent();
	
					// Copies the body in 2048-byte chunks and stops at the first read that returns
					// 0 or -1.
					int nRead;
					do {
						nRead = is.read(bytes, 0, 2048);
						if (nRead > 0)
							body.write(bytes, 0, nRead);
					} while (nRead > 0);
					entity.consumeContent();
	
					// ByteArrayOutputStream.toString() decodes the bytes with the platform default
					// charset.
					json = body.toString();
				}
				catch (ClientProtocolException e) {
					json = e.toString();
				}
				catch (IOException e) {
					json = e.toString();
				}
			} finally {
				// Runs in finally, so connections are released even when execute or reading
				// throws.
				client.getConnectionManager().shutdown();
			}
		}
		
		return json;
	}
	
	public static void noop() {
	}
	
	/**
	 * Moves the start offset past the page last parsed, so the next fetchCitations asks for the
	 * following batch.
	 */
	final void setBatchSize(int n) {
		startIndex += n;
	}
	
	
	/**
	 * RETURNED from the last parsed page; parseResults weighs startIndex plus this against
	 * totalCount to decide on the extra row.
	 */
	private int returnedCount;
	
	/**
	 * Stays null when the constructor found no network; the spelling link in getView needs it
	 * non-null.
	 */
	SearchData searchData = null;
	private String spellingSuggestion = "";
	
	public final String getSearchString() {
		return this.searchString;
	}
	
	public final int getTotalCount() {
		return this.totalCount;
	}
	
	public final String getSpellingSuggestion() {
		return this.spellingSuggestion;
	}
	
	public final String getErrorText() {
		return this.errorText;
	}
	
	/**
	 * Resets every result field first, so a failed parse leaves empty strings and a zero count
	 * rather than values from the previous page; startIndex is not reset. Any JSON error is logged
	 * and stops parsing, and the citations collected up to that point are returned.
	 */
	private Vector parseResults(String json) {
		this.searchString = "";
		totalCount = 0;
		this.spellingSuggestion = "";
		this.errorText = "";
		
		Vector citations = new Vector();
		try {
			JSONObject obj = new JSONObject(json);
			String results = obj.getString("RESULTS");
			if (results != null) {
				obj = new JSONObject(results);
				
				// SEARCH is required: if it is missing the exception skips rows, spelling and
				// error alike.
				searchString = SearchData.decode(obj.getString("SEARCH"));
				
				if (obj.has("START")) {
					startIndex = obj.getInt("START");
					returnedCount = obj.getInt("RETURNED");
					totalCount = obj.getInt("COUNT");
					String rows = obj.getString("ROWS");
					if (rows != null) {
						JSONObject rowsObj = new JSONObject(rows);
						String medCit = rowsObj.getString("MEDCIT");
						if (medCit != null) {
							JSONArray cits = new JSONArray(medCit);
							int numCitations = cits.length();
							Log.i("ub", "numCitations: " + numCitations);
							for ( int i = 0 ; i < numCitations ; i++ ) {
								Object retrieved = cits.get(i);
	
								Citation citation = null;
								// Entries of MEDCIT that are not JSON objects are skipped.
								if (retrieved instanceof JSONObject)
									citation = new Citation((JSONObject) retrieved);
								
								if (citation != null) {
									citations.add(citation);
								}
							}
						}
					}
					
					// Example: START 0, RETURNED 20, COUNT 45 gives 20 < 45, so the extra row is
					// added. START 40, RETURNED 5 gives 45, which is not less than 45, so none is
					// added. A missing MEDCIT throws before this test, so no extra row follows.
					if ((startIndex + returnedCount) < totalCount) {
						citations.add(new Citation());
					}
				}
				
				// SPELLING and ERROR are read even when START is absent, e.g. for a search that
				// failed on the server.
				if (obj.has("SPELLING")) {
					String spellingString = obj.getString("SPELLING");
					spellingString = (String) new JSONObject(spellingString).getString("SEARCH");
					this.spellingSuggestion = spellingString;
				}

				if (obj.has("ERROR")) {
					String errorString = obj.getString("ERROR");
					errorString = (String) new JSONObject(errorString).getString("TEXT");
					this.errorText = errorString;
				}
			}
		} catch (Exception e) {
			Log.e("ub", "processJSONFile: " + e.toString());
		}

		return citations;
	}

	/**
	 * Takes effect only when the list next binds that row: it fades the icon in if animateIn is
	 * true, out otherwise.
	 */
	public final void setFavorited(int position, boolean animateIn) {
		this.favoritedPosition = position;
		this.animateFavorited = animateIn;
	}

	/**
	 * False because header and loading rows are disabled through isEnabled.
	 */
	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public final int getCount() {
		return this.citations.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.citations.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	private int selectedPosition = -1;

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		final Citation citation = (Citation) getItem(position);
		
		LinearLayout row;
		
		if (convertView == null)
			row = (LinearLayout)this.inflater.inflate(R.layout.citation_list_item, null);
		else
			row = (LinearLayout)convertView;
		
		LinearLayout searchStringLayout = (LinearLayout) row.findViewById(R.id.search_string_ll);
		LinearLayout loadingLayout = (LinearLayout) row.findViewById(R.id.loading_layout);
		RelativeLayout listItemLayout = (RelativeLayout) row.findViewById(R.id.list_item_layout);
		
		if (citation.hasUrl()) {
			searchStringLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			listItemLayout.setVisibility(View.GONE);
			
			TextView tv = (TextView) row.findViewById(R.id.results_for_tv);
			// The "results for" label is hidden when the header carries error text instead of a
			// search string.
			tv.setVisibility((errorText == null || errorText.length() == 0) ? View.VISIBLE : View.GONE);
			
			tv = (TextView) row.findViewById(R.id.search_string_text_view);
			tv.setText(citation.getUrl());
			
			// show spelling suggestion
			LinearLayout ll = (LinearLayout) row.findViewById(R.id.spelling_layout);
			
			final String s = this.spellingSuggestion;
			if (s != null && s.length() > 0 && handler != null && searchData != null) {
				ll.setVisibility(View.VISIBLE);
				tv = (TextView) row.findViewById(R.id.spelling_suggestion_tv);
				tv.setText(s);
				
				tv.setOnClickListener(new SendClickListener(this, s));
			} else {
				ll.setVisibility(View.GONE);
			}
		} else if (citation.isLoaded()) {
			searchStringLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			listItemLayout.setVisibility(View.GONE);

			// Drawing the loading row is what starts the next batch fetch, so the fetch begins
			// when the user scrolls to it.
			if (UBActivity.getNetworkType(this.activity) == -1) {
				this.activity.showDialog(DialogId.no_connection.ordinal());
			} else if (this.fetching) {
				Log.i("ub", "thread already running");
			} else {
				Log.i("ub", "thread not running");
				
				// start thread to download and parse citations
				this.fetching = true;
				
				// results is shared between the worker and AppendResultsCallback. A Handler built
				// with only a callback binds to the current thread's Looper, so the callback runs
				// on the thread calling getView.
				Vector results = new Vector();
				Handler fetchHandler = new Handler(new AppendResultsCallback(this, results));
				
				// run this in a thread
				LoadMoreTask loadMoreRunnable = new LoadMoreTask(this, results, fetchHandler);
				new Thread(loadMoreRunnable).start();
			}
		} else {
			// citation
			searchStringLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			listItemLayout.setVisibility(View.VISIBLE);

			TextView authorsTv = (TextView) row.findViewById(R.id.authors_tv);
			TextView titleTv = (TextView) row.findViewById(R.id.title_tv);
			TextView sourceTv = (TextView) row.findViewById(R.id.source_tv);
			TextView absFtTv = (TextView) row.findViewById(R.id.abs_ft_tv);
			
			String authors = citation.getAuthors();
			String title = citation.getTitle();
			String source = citation.getSource();
			String abstractText = activity.getString(R.string.abstract_text);
			String ftText = activity.getString(R.string.full_text);
			String pubType = citation.getPubType();
			boolean hasAbstract = citation.hasAbstract();
			boolean hasFullText = citation.hasFullText();
			String absFtText = "";
			// Example: with both flags set the text is the abstract string, " | ", then the
			// full-text string; with only full text it is the full-text string alone, with no
			// delimiter.
			absFtText += hasAbstract ? abstractText : "";
			if (hasFullText) {
                // delimiter only when both abstract and full text are shown
                absFtText += (absFtText.length() > 0) ? " | " + ftText : ftText;
            }
			
			// Set text fields
			if (authors != null) {
				authorsTv.setVisibility(View.VISIBLE);
				authorsTv.setText(authors);
			} else {
				authorsTv.setVisibility(View.GONE);
			}
			
			if (title != null) {
				titleTv.setVisibility(View.VISIBLE);
				// Only the title is bold; the " [pubType]" suffix after title.length() stays
				// plain.
				SpannableString s = new SpannableString(title + ((pubType != null) ? " [" + pubType + "]" : ""));
				s.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
				titleTv.setText(s);
			} else {
				titleTv.setVisibility(View.GONE);
			}

			if (source != null) {
				sourceTv.setVisibility(View.VISIBLE);
				SpannableString s = new SpannableString(source);
				s.setSpan(new StyleSpan(Typeface.ITALIC), 0, source.length(), 0);
				sourceTv.setText(s);
			} else {
				sourceTv.setVisibility(View.GONE);
			}
			
			if (absFtText.length() > 0) {
				absFtTv.setVisibility(View.VISIBLE);
				absFtTv.setText(absFtText);
			} else {
				absFtTv.setVisibility(View.GONE);
			}

			if (position == selectedPosition)
				listItemLayout.setBackgroundResource(R.drawable.list_selector_selected_grad);
			else
				listItemLayout.setBackgroundResource(R.drawable.list_selector_normal_grad);

			ImageView favoritedIv = (ImageView) row.findViewById(R.id.favorited_iv);
			
			// After the one-time animation this row, like all others, falls back to
			// citation.isSaved on later binds.
			if (favoritedPosition == position) {
				if (animateFavorited) {
					Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
					fadeIn.setAnimationListener(new ShowOnStartListener(this, favoritedIv));
					favoritedIv.startAnimation(fadeIn);
				} else {
					Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
					fadeOut.setAnimationListener(new HideOnEndListener(this, favoritedIv));
					favoritedIv.startAnimation(fadeOut);
				}
				favoritedPosition = -1;
			} else {
				// Rows that are not animating read their favorite state from citation.isSaved
				// on each bind.
				favoritedIv.setVisibility(citation.isSaved(activity) ? View.VISIBLE : View.GONE);
			}
		}
		
		return row;
	}
	
	@Override
	public final boolean isEnabled(int position)
	{
		Citation citation = (Citation) this.getItem(position);
		
		// Only ordinary citation rows are clickable, so neither the header nor the loading row can
		// be selected.
		return !citation.isLoaded() && !citation.hasUrl();
	}
	
}

/*
 * Exchanges favorites with the server in both directions. syncFavorites gathers local changes
 * since the stored last-sync time: unfavorited ids, MEDLINE citations and article records. It
 * posts them as one query string through postSync, which applies the server's unfavorites and then
 * its favorites to the local stores. Only a reply with status 1 clears the unfavorited store and
 * records a new sync time. A single instance is shared, and its UTC date format is used both to
 * encode local times and to parse server dates.
 */
package com.quanetix.android.ubca.sync;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.medline.Citation;
import com.quanetix.android.ubca.medline.MedlineDBSavable;
import com.quanetix.android.ubca.medline.MedlineDatabase;
import com.quanetix.android.ubca.medline.SavableType;
import com.quanetix.android.ubca.record.FavoriteRecords;
import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.record.UnfavoritedStore;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class FavoritesSync
{
	/**
	 * Set in the constructor from UBActivity.isFlag6Empty. When false, syncFavorites does nothing
	 * and syncAsync never starts its thread.
	 */
	private boolean enabled = true;

	private MedlineDatabase medlineDb;
	private FavoriteRecords recordDb;
	private UnfavoritedStore favoriteStore;
	private LastSyncStore syncPrefs;
	private String baseUrl;
	private String checkKey;
	private SimpleDateFormat dateFormat;

	private String encodedClientId;

	/**
	 * Created on the first getInstance call with that call's context. Later contexts are ignored.
	 */
	private static FavoritesSync instance = null;
	private Context context;

	private FavoritesSync(Context context)
	{
		this.context = context;

		medlineDb = MedlineDatabase.getInstance(context);
		recordDb = new FavoriteRecords(context);
		favoriteStore = UnfavoritedStore.getInstance(context);
		syncPrefs = LastSyncStore.getInstance(context);
		// The server endpoint is the configured base URL with "apis" appended. Query parameters
		// are added in postSync.
		this.baseUrl = AppSettings.getInstance(context).getBaseUrl(context)+"apis";

		this.checkKey = AppSettings.getInstance(context).getActivationKey();

		// Pinned to UTC so that times sent in encodeSavable and encodeRecord and times parsed in
		// applyFavorites agree whatever the device time zone is.
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		encodedClientId = "";

		enabled = UBActivity.isFlag6Empty(context);

		try {
			// If encoding fails, encodedClientId keeps the empty string assigned above, and the
			// request goes out with an empty client id.
			encodedClientId = URLEncoder.encode(UBActivity.getDeviceId2(context), "UTF-8");
		} catch (UnsupportedEncodingException e) { }
	}

	public static FavoritesSync getInstance(Context context)
	{
		if(instance == null)
			instance = new FavoritesSync(context);

		return instance;
	}

	/**
	 * The query string is built from three sources, each limited to changes since lastSync. It is
	 * sent once, and local state is reset only when the server reports success.
	 */
	public void syncFavorites()
	{
		if(enabled)
		{
			long lastSync = syncPrefs.getLastSync();
			String qs = "";
			boolean initial = false;
			// A stored value of 0 means no sync has ever succeeded, so the server is told this is
			// an initial sync.
			if(lastSync == 0)
				initial = true;
			long newLastSync = System.currentTimeMillis();

			ArrayList<String> unfavIds = this.favoriteStore.getIdsSince(lastSync);
			for(int i = 0; i < unfavIds.size(); i++)
				qs += "&unfav="+unfavIds.get(i);

			Vector<MedlineDBSavable> savables = new Vector<MedlineDBSavable>();
			// Fills savables from the MEDLINE store using lastSync as the cutoff. Only the
			// citation entries are sent below; entries of other types are skipped.
			this.medlineDb.removeOlderThan(savables, true, lastSync);
			for(MedlineDBSavable savable : savables)
			{
				if(savable.getType() == SavableType.citation)
					qs += "&fav="+encodeSavable(savable);
			}

			Vector<Record> records = this.recordDb.getSince(context, lastSync);
			for(Record record : records)
				qs += "&fav="+encodeRecord(record);

			// postSync returns 0 for an empty reply, a missing status, or a JSON error, so any of
			// these takes the failure branch.
			int errc = this.postSync(qs, initial);
			if(errc == 1)
			{
				//success
				this.favoriteStore.removeAll();
				// The pending unfavorites are cleared and the time advanced only here. After a
				// failure the same changes are sent again on the next call.
				this.syncPrefs.recordLastSync();

				Log.i("ub", "Synced Favorites Success");
			}
			else
			{
				Log.i("ub", "Synced Favorites FAILURE!!!");
			}
		}
	}

	/**
	 * The thread object is created either way but started only when sync is enabled. If it is not
	 * started, the handler receives no message.
	 */
	public void syncAsync(Handler handler)
	{
		Thread t = new Thread(new FavoritesSyncTask(this, handler));
		if(enabled)
			t.start();

	}

	/**
	 * On a status-1 reply, server unfavorites are applied before server favorites. An item that
	 * appears in both lists therefore ends up favorited.
	 */
	private int postSync(String qs, boolean initial)
	{
		String urlStr = this.baseUrl+"?cmd=favapi&clid="+encodedClientId+"&ck="+this.checkKey+"&subcmd=sync"+qs;
		if(initial)
			urlStr += "&initial=true";
		int status = 0;
		try
		{
			String result = HttpUtil.readUrl((ProgressReporter)null, urlStr);
			// An empty response leaves status at 0.
			if(!result.equals(""))
			{
				JSONObject top = new JSONObject(result);

				if(top.has("status"))
					status = top.getInt("status");
				else
					status = 0;
				if(status == 1)
				{
					if(top.has("favorites_sync") && !top.isNull("favorites_sync"))
					{
						JSONObject sync = top.getJSONObject("favorites_sync");
						this.applyUnfavorites(sync);

						this.applyFavorites(sync);
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * The server sends "favorite" either as one object or as an array, so it is turned into an
	 * array first. Any other value leaves the array empty and nothing is removed.
	 */
	private void applyUnfavorites(JSONObject top) throws JSONException
	{
		if(top.has("unfavorites"))
		{
			JSONObject unfavorites = top.getJSONObject("unfavorites");

			JSONArray favorites = new JSONArray();
			Object favoriteObject = unfavorites.get("favorite");
			if(favoriteObject instanceof JSONObject) 
				favorites.put((JSONObject)favoriteObject);
			else if(favoriteObject instanceof JSONArray)
				favorites = (JSONArray)favoriteObject;
			
			JSONTokener jtoks = new JSONTokener(unfavorites.toString());
			
			
			for(int i = 0; i < favorites.length(); i++)
			{
				JSONObject fav = favorites.getJSONObject(i);
				String type = fav.getString("type");
				// FTD codes remove an article record by code. MLU codes are turned into strings
				// and used as PubMed ids to remove a citation.
				if(type.equals("FTD"))
				{
					int code = fav.getInt("code");
					this.recordDb.removeByCode(code);
				}
				else if(type.equals("MLU"))
				{
					String pmid = ""+fav.getInt("code");
					this.medlineDb.remove(SavableType.citation, pmid, true, false);
				}
				else if(type.equals("MLS"))
				{
				}
				else if(type.equals("MLC"))
				{
				}
			}
		}
	}

	/**
	 * Uses the same object-or-array handling as applyUnfavorites. It adds FTD article records and
	 * MLU citations, dating each from the server's "date" field.
	 */
	private void applyFavorites(JSONObject top) throws JSONException
	{
		if(top.has("favorites"))
		{
			JSONObject favorites = top.getJSONObject("favorites");

			JSONArray favs = new JSONArray();
			Object favoriteObject = favorites.get("favorite");
			if(favoriteObject instanceof JSONObject) 
				favs.put((JSONObject)favoriteObject);
			else if(favoriteObject instanceof JSONArray)
				favs = (JSONArray)favoriteObject;

			for(int i = 0; i < favs.length(); i++)
			{
				JSONObject fav = favs.getJSONObject(i);
				String type = fav.getString("type");
				if(type.equals("FTD"))
				{
					int code = fav.getInt("code");
					String title = fav.getString("title");
					String catname = fav.getString("catname");
					String time = fav.getString("date");
					// If the date cannot be parsed, the stack trace is printed and the timestamp
					// stays 0, so the item is still saved.
					long timestamp = 0;
					try
					{
						java.util.Date date = this.dateFormat.parse(time);
						timestamp = date.getTime();
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
					String idStr = ""+code;
					Record r = Record.createFromStringWithTime(context, idStr, null, title, timestamp);
					// Inserts only when the record is not already stored, so a repeated favorite
					// from the server does not create a duplicate.
					if(!this.recordDb.containsRecord(context, r))
						this.recordDb.insertRecord(r, title, catname);
				}
				else if(type.equals("MLU"))
				{
					int code = fav.getInt("code");
					String title = fav.getString("title");
					String time = fav.getString("date");
					long timestamp = 0;
					try
					{
						java.util.Date date = this.dateFormat.parse(time);
						timestamp = date.getTime();
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}

					Citation c = new Citation(code, title);
					// saveEntry takes the time as a string of epoch milliseconds, so 0 is passed
					// when parsing failed.
					String sTime = ""+timestamp;
					this.medlineDb.saveEntry(c, true, sTime, false);
				}
				else if(type.equals("MLS"))
				{
				}
				else if(type.equals("MLC"))
				{
				}
			}
		}
	}

	/**
	 * Builds "TYPE-364-subq|time" and URL-encodes it. For example, a citation with pmid 123 gives
	 * MLU-364-123|<UTC time>. For a search, the type comes from the serialized form: "st=M" gives
	 * MLS and "st=C" gives MLC. Otherwise the type is left empty.
	 */
	public String encodeSavable(MedlineDBSavable savable)
	{
		String sType = "";
		String subq = "";
		if(savable.getType() == SavableType.citation)
		{
			sType = "MLU";
			Citation c = (Citation)savable;
			subq = c.getPmid();
		}
		else if(savable.getType() == SavableType.search)
		{
			subq = savable.serialize();
			if(subq.contains("st=M"))
				sType = "MLS";
			else if(subq.contains("st=C"))
				sType = "MLC";
		}

		java.util.Date date = new java.util.Date(savable.getTimestamp());

		String sTime = this.dateFormat.format(date);

		String mlid = sType+"-364-"+subq+"|"+sTime;

		String enc = URLEncoder.encode(mlid);
		return enc;
	}

	/**
	 * Only records whose category is a ContentCategory are encoded, as
	 * "FTD-category-article-0-all|time|title". For example, category 5 and article 42 give
	 * FTD-5-42-0-all|<UTC time>|<title>. Any other record yields an empty string, which
	 * syncFavorites sends as an empty fav value.
	 */
	public String encodeRecord(Record rec)
	{
		String sType = "";
		String mlid = "";

		Category cat = rec.getCategory(context);
		if(cat instanceof ContentCategory)
		{
			sType = "FTD";
			ContentCategory ccat = (ContentCategory)cat;
			int articleId = rec.id;
			int pathId = 0;

			String mode = "all";
			mlid = sType+"-"+ccat.getCategoryId()+"-"+articleId+"-"+pathId+"-"+mode+"|";

			java.util.Date date = new java.util.Date(rec.getTime());

			String sTime = this.dateFormat.format(date);
			mlid += sTime+"|"+rec.getTitle(context);
		}

		String enc = URLEncoder.encode(mlid);
		return enc;
	}
}

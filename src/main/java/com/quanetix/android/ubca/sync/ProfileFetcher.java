package com.quanetix.android.ubca.sync;

import android.content.Context;
import android.util.Log;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Fetches user/profile information from the sync server.
 */
public final class ProfileFetcher {
	private String profileId = null;
	private String product = null;
	private String platform = null;
	private int screenMode = 0;
	private boolean tablet = false;
	private String profileData = null;
	private ProfileStatus status = ProfileStatus.NULL;
	private String response;
	private String redirectUrl = null;
	
	/** Fetch profile data using the specified activation Id.
	 * @param launchingActivity the activity that initiated synchronization, used to read device and app properties.
	 * @param serverName base URL of the sync server.
	 * @param profileId the activation Id with which to retrieve profile data.
	 * @param inventory if true, inventory will be included in the response.
	 * @param redirectUrl if not null, no request is made and this URL is kept as the redirect.
	 */
	public ProfileFetcher(UBActivity launchingActivity, String serverName, String profileId, boolean inventory, String redirectUrl) {
		// A non-null redirect skips the request entirely, so the profile id, product, platform,
		// screen mode and tablet fields stay at their defaults.
		if (redirectUrl != null) {
			this.redirectUrl = redirectUrl;
			status = ProfileStatus.REDIRECT;
		} else {
			this.profileId = profileId;					
			product = AppSettings.getCreatorId(launchingActivity);
			platform = UBActivity.getPartnerId(launchingActivity);
			// This reads and also resets the stored value, so every construction that gets past
			// the redirect check consumes it, including the ones made by needsSync.
			screenMode = UBActivity.readAndResetStats(launchingActivity);
			tablet = launchingActivity.isTabletFlag();
	
			String deviceId = UBActivity.getDeviceId2(launchingActivity);
			// The device id is URL-encoded before it goes into the query. If UTF-8 is unsupported,
			// the raw id is used unchanged.
			try { deviceId = URLEncoder.encode(deviceId, "UTF-8"); } catch (UnsupportedEncodingException e) {}
			
			StringBuilder builder = new StringBuilder(serverName+"cogniq");
			builder.append("/update/profile?su=");
			builder.append(UBActivity.getUserName());
			builder.append("|");
			builder.append(deviceId);
			builder.append("&id=");
			builder.append(profileId);
			builder.append("&d=t");
			builder.append("&dt=");
			builder.append(UBActivity.getEncodedSystemInfo(launchingActivity));
			builder.append("&p=");
			builder.append(platform);
			builder.append("&pl="+UBActivity.getAntabTag(launchingActivity.isTabletFlag()));
			builder.append("&ver=6.4");
			builder.append("&pv=");
			builder.append(UBActivity.getVersionName(launchingActivity));
			builder.append("&u=");
			builder.append(UBActivity.getLaunchCount(launchingActivity));
			builder.append("&nrr=");
			builder.append(UBActivity.getStoredZeroInt(launchingActivity));
			builder.append("&pr=");
			builder.append(product);
			if (inventory) builder.append("&in=t");
			
			// The "|" separator in su and any spaces are escaped once the whole URL is built. The
			// other parameters are appended without encoding.
			String url = builder.toString().replace("|", "%7C").replace(" ", "%20");
			Log.i("sync","profile url: "+url);
	
			response = HttpUtil.readUrl(null, url);
			// Any response that is not empty and contains no "badkey", but starts with neither
			// "redirect" nor "OK"/"ok", leaves status at NULL.
			if (response.length() == 0) {
				status = ProfileStatus.ZERO_LENGTH_RESPONSE;
			} else if (response.contains("badkey")) {
				status = ProfileStatus.BAD_KEY;
			} else {
				if (response.startsWith("redirect")) {
					// For a "redirect" response, the redirect URL is the whole second line. If
					// that line has no trailing newline, the rest of the response is taken.
					this.redirectUrl = response.substring(response.indexOf("\n")+1);
					int lineEnd = this.redirectUrl.indexOf("\n");
					if (lineEnd >= 0) this.redirectUrl = this.redirectUrl.substring(0,lineEnd);
					status = ProfileStatus.REDIRECT;
				}
				try {
					if (response.startsWith("OK") || response.startsWith("ok")) {
						// A response of exactly "OK" has no redirect and no version line, so it
						// ends as BAD_PROFILE_DATA. "OK:/path\n..." takes "/path" as the redirect.
						if (response.length() > 2 && response.charAt(2) == ':') {
							this.redirectUrl = response.substring(3);
							int lineEnd = this.redirectUrl.indexOf("\n");
							if (lineEnd >= 0) this.redirectUrl = this.redirectUrl.substring(0,lineEnd);
						}
						status = ProfileStatus.OK;
						StringTokenizer tokenizer = new StringTokenizer(response,"\n");
						tokenizer.nextToken(); // "OK"
						// The second line is the web version, for example "OK\n0\n0" gives
						// webVersion 0 and profVersion 0, so the status becomes NO_PROFILE_DATA. A
						// non-numeric line falls through to BAD_PROFILE_DATA.
						int webVersion = Integer.parseInt(tokenizer.nextToken());
						// When webVersion is 0, a redirect takes priority over any profile data in
						// the body.
						if (webVersion == 0 && this.redirectUrl != null) {
							// redirection may carry data, it is ignored
							status = ProfileStatus.REDIRECT;
						} else if (webVersion == 0) {
							if (tokenizer.hasMoreTokens()) {
								int profVersion = Integer.parseInt(tokenizer.nextToken());
								if (profVersion == 0) status = ProfileStatus.NO_PROFILE_DATA;
							} else status = ProfileStatus.NO_PROFILE_DATA;
						}
						// profileData is set only when the status is still OK, so getProfileData
						// returns null for every other outcome.
						if (status == ProfileStatus.OK) profileData = response;
					}
				} catch (NumberFormatException e) {
					status = ProfileStatus.BAD_PROFILE_DATA;
				} catch (NoSuchElementException e) {
					status = ProfileStatus.BAD_PROFILE_DATA;
				} finally {
					// complete baseurl if only path and query string were given
					if (this.redirectUrl != null && !this.redirectUrl.startsWith("http"))
						this.redirectUrl = AppSettings.getInstance(launchingActivity).getBaseUrl(launchingActivity) + "cogniq" + this.redirectUrl;
					
					Log.i("sync","redirecURL: "+this.redirectUrl);
				}
			}
		}
	}

	/**
	 * Convert a ProfileStatus value to a printable error message.
	 * @param context used to convert resources to printable strings
	 * @param status returned result of retrieving profile data
	 * @param response response from server, only used in default unknown error message
	 * @return a printable result string describing error condition(s)
	 */
	public static String getErrorMessage(Context context, ProfileStatus status, String response) {
		String message;
		switch (status) {
			case ZERO_LENGTH_RESPONSE: {
				message = context.getString(R.string.error_zero_length_msg);
				break;
			} case BAD_KEY: {
				message = context.getString(R.string.error_bad_key_msg);
				break;
			} case BAD_PROFILE_DATA: {
				message = context.getString(R.string.error_bad_profile_msg);
				break;
			} case NO_PROFILE_DATA: {
				message = context.getString(R.string.error_no_profile_msg);
				break;
			} default: {
				// The unknown-status message appends at most the first 100 characters of the
				// response. This case also covers OK, REDIRECT and NULL, and throws if response is
				// null.
				message = context.getString(R.string.error_profile_unknown_msg) + " " + response.substring(0, Math.min(response.length(), 100));
			}
		}
		return message;
	}
	
	/**
	 * Load the category and journal entries stored in server profile response.
	 * @param response full profile data, stored to file and sent as response from profile server
	 * @param cDb CategoryDatabase for storing category values 
	 * @param profileId activation Id associated with this response
	 * @param dataDir application data directory
	 */
	public static void loadCatsAndJournals(String response, CategoryDatabase cDb, String profileId, String dataDir) {
		// The expected layout is "OK", then a category count, then that many "desc|id|x[|p|n]"
		// lines, then one skipped line, then journal lines of seven "|" fields each.
		StringTokenizer tokenizer = new StringTokenizer(response,"\n");
		String c;
		c = tokenizer.nextToken(); // OK
		c = tokenizer.nextToken(); // category count
		int numCats = Integer.parseInt(c);
		String l,s,f1,f2,f3,f4,f5,f6,f7;
		for (int i = 0; i < numCats; i++) {
			try {
				l = tokenizer.nextToken();
				// A malformed category line is logged and skipped but still counts toward numCats,
				// so the journal section starts where the count says it does.
				StringTokenizer tok = new StringTokenizer(l,"\n|");
				f1 = tok.nextToken(); // desc
				f2 = tok.nextToken(); // id
				tok.nextToken();
				int p=0,n=0;
				// The p and n fields are optional and default to 0. If p is present without n,
				// NoSuchElementException drops the whole category.
				if (tok.hasMoreTokens()) {
					f4 = tok.nextToken(); // p
					f5 = tok.nextToken(); // n
					p = Integer.parseInt(f4);
					n = Integer.parseInt(f5);
				}
				cDb.addCategoryValues(f1, Integer.parseInt(f2),p,n);
			} catch (NoSuchElementException e) {
				Log.e("sync","Profile.setCatsAndJournals: "+e);
			} catch (NumberFormatException e) {
				Log.e("sync","Profile.setCatsAndJournals: "+e);
			}
		}
		// now load in journals
		tokenizer.nextToken();
		while (tokenizer.hasMoreTokens()) {
			s = tokenizer.nextToken();
			StringTokenizer tok = new StringTokenizer(s,"\n|");
			// Journal lines are not guarded: a line with fewer than seven fields throws and aborts
			// loading before pruneStaleCategories runs.
			f1 = tok.nextToken();
			f2 = tok.nextToken();
			f3 = tok.nextToken();
			f4 = tok.nextToken();
			f5 = tok.nextToken();
			f6 = tok.nextToken();
			f7 = tok.nextToken();
			// The second and third fields are passed in swapped order to DeckEntry.
			cDb.addCategory(new DeckEntry(profileId,f1,f3,f2,f4,f5,f6,f7,dataDir));
		}
		// This runs only after every journal is added, and only when parsing reaches the end
		// without throwing.
		cDb.pruneStaleCategories();
	}
	
	/** @return activation Id that this fetcher retrieved. */
	public final String getProfileId() { return profileId; }

	/** Get the "product" property, which indicates the product the owner of activation code belongs to.
	 * @see AppSettings#getCreatorId
	 * @return product Id used with current key.
	 */ 
	public final String getProduct() { return product; }

	/** Get the "platform" property, which indicates the platform in use with this device.
	 * @see UBActivity#getPartnerId
	 * @return platform Id used with current key.
	 */ 
	public final String getPlatform() { return platform; }

	/**
	 * @return the screen mode value read when the profile was fetched.
	 */
	public final int getScreenMode() { return screenMode; }

	/**
	 * @return true if the activity's tablet flag was set when the profile was fetched.
	 */
	public final boolean isTablet() { return tablet; }

	/**
	 * @return status after attempting to retrieve profile.
	 */
	public final ProfileStatus getStatus() { return status; }

	/**
	 * @return complete (raw) response from profile server.
	 */
	public final String getResponse() { return response; }
	
	/** @return profile response if it is OK, or null otherwise */
	public final String getProfileData() { return profileData; }
	
	/** 
	 * @return the redirect url given at construction or found in the response, or null.
	 */
	public final String getRedirectUrl() { return redirectUrl; }
	
	/**
	 * Determine whether or not profile synchronization is required.
	 * If more than 30 days have passed since the last synchronization, sync is needed when the
	 * profile data returned from the current ProfileService does not equal what has been stored internally.
	 * Otherwise sync is needed if the app versionName differs from the one of the last sync and the
	 * fetched profile data does not equal the local profile data.
	 * @param launchingActivity context used to access AppSettings including key properties
	 * @return true if key properties have changed and the fetched ProfileService data does not equal the local profile data.
	 * @see AppSettings
	 */
	public static boolean needsSync(UBActivity launchingActivity) {
		// With no stored profile file, or one of 10 characters or fewer, sync is never reported as
		// needed.
		String storedProfileData = readProfileFile(launchingActivity);
		boolean syncNeeded = false;
		if (storedProfileData != null) {
			AppSettings settings = AppSettings.getInstance(launchingActivity);
			String lastSync = settings.getProperty("lastsync", "");
			String baseUrl = settings.getBaseUrl(launchingActivity);
			String activationKey = settings.getActivationKey();
			if (lastSync.length() > 0) {
				long lastSyncDate = 0;
				// An unparseable timestamp counts as 0, so the diff is huge and the 30-day branch
				// is taken.
				try { lastSyncDate = Long.parseLong(lastSync); } catch (NumberFormatException e) {}
				long diff = System.currentTimeMillis() - lastSyncDate;
				// 30L keeps the multiplication in long: 30*24*60*60*1000 = 2,592,000,000, which
				// overflows int.
				if (diff > (30L * 24 * 60 * 60 * 1000)) {  // 30 days
					ProfileFetcher profileDownload = new ProfileFetcher(launchingActivity, baseUrl, activationKey, false, null);
					// If the fetch fails, profileData is null and equals returns false, so any
					// failed request reports that sync is needed.
					return !storedProfileData.equals(profileDownload.profileData);
				}
			}
			String storedVersionName = settings.getProperty("buildstring", "");
			String currentVersionName = UBActivity.getVersionName(launchingActivity); 
			if (!currentVersionName.equals(storedVersionName)) {
				ProfileFetcher profileDownload = new ProfileFetcher(launchingActivity, baseUrl, activationKey, false, null);
				if (!storedProfileData.equals(profileDownload.profileData)) syncNeeded = true;
			}
		}
		return syncNeeded;
	}
	
	/**
	 * @param launchingActivity context used to access profile file
	 * @return text data of ProfileService data previously stored to phone.
	 */
	private static String readProfileFile(UBActivity launchingActivity) {
		String storedProfileData = null;
		File profileFile = new File(UBActivity.getAppDataPath(launchingActivity) + "profilefile");
		if (profileFile.exists()) {
			try {
				FileInputStream in = new FileInputStream(profileFile);
				// A single read call is assumed to fill the buffer. The file length is cast to
				// int, and bytes are decoded with the platform default charset.
				byte[] buf = new byte[(int)profileFile.length()];
				in.read(buf);
				storedProfileData = new String(buf);
				// 10 characters is the smallest content accepted as a stored profile.
				if (storedProfileData.length() <= 10) storedProfileData = null; // not likely to be valid
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		return storedProfileData;
	}
}

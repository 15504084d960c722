package com.quanetix.android.ubca.record;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.billing.InAppBilling;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.DialogId;
import com.quanetix.android.ubca.image.StoredImage;
import com.quanetix.android.ubca.medline.WebPanel;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.HttpUtil;
import com.quanetix.android.ubca.view.BundleKey;

import java.util.HashMap;

public class RecordViewClient extends WebViewClient {

	/**
	 * A missing entry means that kind of message is silently dropped; the constructor replaces
	 * this initial map with the caller's.
	 */
	HashMap handlers = new HashMap();
	UBActivity activity;
	private MedlineCategory medlineCategory;
	/**
	 * While null, shouldOverrideUrlLoading parses any unrecognised url as a new standalone record.
	 */
	private Record currentRecord = null;

	public RecordViewClient(UBActivity activity, HashMap handlers) {
		this.activity = activity;
		this.handlers = handlers;
		this.medlineCategory = new MedlineCategory(activity);
	}

	public static boolean isAudioUrl(String palmLink) {
		final int len = palmLink.length();
		// Only the last eight characters are lowercased, which is enough for the listed
		// extensions; for example, clip.MP3 yields true.
		final String lower = palmLink.substring(len > 8 ? len - 8 : 0)
				.toLowerCase();
		return lower.endsWith(".mp3") || lower.endsWith(".ogg")
				|| lower.endsWith(".wav");
	}

	public static boolean isVideoUrl(String palmLink) {
		final int len = palmLink.length();
		final String lower = palmLink.substring(len > 8 ? len - 8 : 0)
				.toLowerCase();
		return lower.endsWith(".avi") || lower.endsWith(".flv")
				|| lower.endsWith(".mov") || lower.endsWith(".mpeg")
				|| lower.endsWith(".mpg") || lower.endsWith(".mpe")
				|| lower.endsWith(".mp4");
	}

	public static String getFileExtension(String string) {
		String extension = "";
		// A null string or one without a dot throws here, and the catch leaves the empty string;
		// a.b.mp4 gives .mp4.
		try {
			extension = string.substring(string.lastIndexOf("."));
		} catch (Exception e) {
			// string may not have an extension, so just return the ""
		}
		return extension;
	}

	/**
	 * Handles web, media, mail and phone links, putting the link target into
	 * the bundle.
	 * 
	 * @return true if the url was handled
	 */
	public static boolean handleSpecialUrl(final UBActivity activity,
			WebView webView, String url, Bundle bundle, boolean checkContent,
			boolean checkNetwork) {
		boolean han = false, networkAvailable = true;

		String palmLink = null;
		final WebView.HitTestResult hitTestResult = webView.getHitTestResult();

		// Without a network nothing is stored and false is returned, after the no-connection
		// dialog is shown.
		if (UBActivity.getNetworkType(activity) == -1) {
			activity.showDialog(DialogId.no_connection.ordinal());
			networkAvailable = false;
		}

		if (networkAvailable) {
			// Handle a "viewdb" url.
			if (checkNetwork && url.startsWith("viewdb://")) {
				// viewdb links are rewritten to a full citation URL on the configured base URL
				// before the http test.
				url = MedlineCategory.toFullCitationUrl(
						AppSettings.getInstance(activity).getBaseUrl(activity),
						url);
			}

			// Handle an "http" url.
			// This may be media to be launched in a player or an external
			// browser.
			if (url.startsWith("http")) {

				final StringBuilder mediaType = new StringBuilder();
				// For these URLs the page is fetched and the real media link is read from its
				// reply; mediaType records a or v.
				if (url.contains("cmd=audio") || url.contains("cmd=video")) {
					if (mediaType != null) {
						mediaType
								.append(url.contains("cmd=audio") ? "a" : "v");
					}
					// read the page from the server and extract the
					// embedded media link
					String contentUrl = HttpUtil.readUrlOnWorkerThread(url);

					// The reply is read without a size check, on a worker thread that the calling
					// thread waits for. Only short replies with exactly one href are used; the
					// media URL runs to the first "\">".
					if (contentUrl.length() < 400) {
						int i = contentUrl.indexOf("href=\"");
						if ((i != -1) && (i >= contentUrl.lastIndexOf("href=\""))) {
							// Example: the reply <a href="s/x.mp3">go</a> gives s/x.mp3.
							final String mediaUrl = contentUrl.substring(i
									+ "href=\"".length(),
									contentUrl.indexOf("\">", i + 6));
							palmLink = mediaUrl;
						}
					}

				} else if (isAudioUrl(url) || isVideoUrl(url)) {
					if (mediaType != null) {
						mediaType
								.append(isAudioUrl(url) ? "a" : "v");
					}
					palmLink = url;
				}

				// A media link is stored under VIDEO_MEDIA_URL for mediaType v and under
				// AUDIO_MEDIA_URL otherwise. Without one, or when checkContent is false, the url
				// is stored as an internal or external web link, depending on isTrustedUrl.
				if ((bundle != null) && checkContent && (palmLink != null)) {
					// OK to reference file directly
					bundle.putString((mediaType.toString().equals("v") ? BundleKey.VIDEO_MEDIA_URL
							: BundleKey.AUDIO_MEDIA_URL).name(), palmLink);
				} else if (bundle != null) {
					bundle.putString((InAppBilling.isTrustedUrl(activity, url) ? BundleKey.INTERNAL_WEB_LINK
							: BundleKey.WEB_LINK).name(), url);
				}

				han = true;
			} else {
				// An email hit or a mailto url returns true as soon as the url is stored; if the
				// network recheck fails, control falls through to the phone test.
				if (hitTestResult.getType() == WebView.HitTestResult.EMAIL_TYPE
						|| url.startsWith("mailto:")) {

					networkAvailable = UBActivity.getNetworkType(activity) != -1;
					if (!networkAvailable) {
						activity.showDialog(DialogId.no_connection.ordinal());
					}
					if (networkAvailable) {
						if (bundle != null) {
							bundle.putString(BundleKey.MAILTO.name(), url);
						}
						return true;
					}
				}

				if (hitTestResult.getType() == WebView.HitTestResult.PHONE_TYPE) {

					networkAvailable = UBActivity.getNetworkType(activity) != -1;
					if (!networkAvailable) {
						activity.showDialog(DialogId.no_connection.ordinal());
					}
					if (networkAvailable) {
						han = true;
						if (bundle != null) {
							bundle.putString(BundleKey.PHONE.name(), url);
						}
					}
				}
			}

		}

		return han;
	}

	private void sendRecord(Record record) {
		Handler h = (Handler) handlers.get(RecordMessage.new_rec);
		Message msg;
		if (h != null) {
			msg = new Message();
			msg.obj = record;
			h.sendMessage(msg);
		}
	}

	/**
	 * Page references are resolved against this record, so it must match the page being shown.
	 */
	public final void setRecord(Record record) {
		currentRecord = record;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Handler h = (Handler) handlers.get(RecordMessage.loading_finished);
		if (h != null) {
			h.sendMessage(new Message());
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		final AppSettings settings = AppSettings.getInstance(activity);
		// Saves the zoom from view.getScale() as an integer percentage, for example 1.5 becomes
		// 150.
		settings.setProperty("zoompref","" + (int) (view.getScale() * 100));
		settings.save(activity);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// han is returned, and true tells the WebView not to load the url itself. send_message
		// marks the branches whose bundle goes to the navigation handler at the end.
		boolean send_message = false;
		boolean han = true;
		Bundle bundle = new Bundle();

		Log.i("ub", "url: " + url);

		if ((medlineCategory.getCode() != -1)
				&& MedlineCategory.isMedlineUrl(url)) {

			String pmid = MedlineCategory.extractPmid(url);
			if (pmid != null) {
				// The link is posted later by MedlineLinkHandler once it receives the title; with
				// no pmid, the WebView loads the url.
				WebPanel.fetchTitle(activity, medlineCategory, pmid, new Handler(
						new MedlineLinkHandler(this, bundle, pmid)));
			} else {
				han = false;
			}
		} else if (url.startsWith("iap://")) {

			if (UBActivity.isCategoryAllowedCtx(activity)) {
				InAppBilling.fetchInAppActions(activity, new Handler(
						new PurchaseActionHandler(this, bundle)));
			} else {
				han = false;
			}

		} else if (handleSpecialUrl(activity, view, url, bundle, true, true)) {
			send_message = true;
		} else if (url.startsWith("img:") || url.startsWith("cat:")
		// check if url is a valid internal image link
		// (see StoredImage.splitAuthority)
				|| url.split(":").length == 3) {
			// handle image link: either "img:(authority)" where authority
			// is in the form db_id:res_id:img_name or
			// (authority) = db_id:res_id:img_name
			final String[] imageIds = StoredImage.splitAuthority(url);
			// Besides img: and cat:, any url with exactly two colons, such as 3:12:fig1, arrives
			// here. The navigation message is still sent when splitAuthority rejects the url, only
			// without IMAGE_LINK_INFO.
			if (imageIds != null && imageIds.length == 3) {
				bundle.putStringArray(BundleKey.IMAGE_LINK_INFO.name(),
						imageIds);
			}
			send_message = true;
		} else {

			if (currentRecord == null) {

				Record rec = Record.createFromString(activity, url, null, null);
				if (rec != null) {
					sendRecord(rec);
				} else {
					han = false;
				}

			} else if (currentRecord instanceof IndexRecord) {
				IndexRecord curIndexRecord = (IndexRecord) currentRecord;

				// construct a PageId from the url
				IndexRecord argRecord = new IndexRecord(new PageId(url), null);
				// A reference to a different record replaces it via new_rec; one within the same
				// record posts only its section title.
				if (!curIndexRecord.isSameAs(argRecord)) {
					sendRecord(argRecord);
				} else {

					// same parent, send new section only
					String sectionTitle = argRecord.section;

					Handler h = (Handler) handlers
							.get(RecordMessage.new_section);
					Message msg;
					if (h != null) {
						msg = new Message();
						msg.obj = sectionTitle;
						h.sendMessage(msg);
					}
				}

			} else if (currentRecord instanceof Journal) {
				Journal j = (Journal) currentRecord;
				// Only the minor number selects the article: 2-5-10 passes 5 to getArticle.
				PageId pid = new PageId(url);

				sendRecord(j.getArticle(pid.getMinor()));

			} else {
				han = false;
			}
		}

		if (send_message) {
			Handler h = (Handler) handlers.get(RecordMessage.navigation);
			Message msg;
			if (h != null) {
				msg = new Message();
				msg.setData(bundle);
				h.sendMessage(msg);
			}
		}

		return han;
	}

}

/*
 * Runs on a worker thread to obtain a customer key, then fetches the profile for that key. The key
 * comes either from registering device details with a fixed registration endpoint or from logging
 * in with a user name and password. The constructor used decides the path: registration fields set
 * firstName, credentials set userName, and the key-only constructor goes straight to the profile
 * fetch. The outcome reaches the handler as a Message whose arg1 is 0 with the ProfileFetcher in
 * obj, or 1 with a user-facing error string.
 */
package com.quanetix.android.ubca.sync;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.billing.InAppBilling;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.utility.BlockCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.crypto.Cipher;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class LoginTask
	implements Runnable {

	private String		firstName	= null;
	private String		password;
	private String		lastName;
	private String		userName	= null;
	private boolean		inAppPurchase	= false;
	private String		email;
	private String		profession;
	private String		specialty;
	/**
	 * Set by the key constructor, by registration or by a successful login, and passed to
	 * ProfileFetcher in run.
	 */
	private String		key			= null;
	private String		baseUrl;
	/**
	 * Holds the text after an r: prefix in the login reply; it is handed to ProfileFetcher along
	 * with the key.
	 */
	private String		resultText	= null;
	private Handler		handler		= null;
	private UBActivity	activity;

	/**
	 * Ctor passing the key
	 */
	public LoginTask( UBActivity a, String baseUrl, String k, Handler h ) {

		activity = a;
		this.baseUrl = baseUrl;
		key = k;
		handler = h;
	}

	/**
	 * Ctor passing the registration fields
	 */
	public LoginTask( UBActivity a, String baseUrl, String f, String l,
					String e, String p, String s, Handler h ) {

		activity = a;
		this.baseUrl = baseUrl;
		firstName = f;
		lastName = l;
		email = e;
		profession = p;
		specialty = s;
		handler = h;
	}

	/**
	 * Ctor passing user name and password
	 */
	public LoginTask( UBActivity a, String baseUrl, String u, String p, boolean iap, Handler h ) {

		activity = a;
		this.baseUrl = baseUrl;
		userName = u;
		password = p;
		inAppPurchase = iap;
		handler = h;
	}

	/**
	 * Decrypt the result of an http get or post.
	 * The cipher is built from the two ids, padded or cut to 56 characters.
	 */
	private static void cipherPass( byte[] in, byte[] out, String id1, String id2 ) {

		String raw = "KEY_HERE";
		byte[] keyData = new String( raw ).getBytes();

		// The joined ids are cut, or padded with the leading characters of a fixed text, to
		// exactly 56 characters. Example: ids of 20 and 16 characters give 36, so cipherPad is 20
		// and the first 20 characters of the text are appended.
		String cipher = id1 + id2;
		// make the cipher exactly the right size
		int cipherPad = 56 - cipher.length();
		if( cipherPad <= 0 ) {
			cipher = cipher.substring( 0, 56 );
		}
		else if( cipherPad > 0 ) {
			String needMore =
							"Northwind Labs develops next-generation knowledge management "
										+ "systems for healthcare. The company's handheld and Web-based "
										+ "technology platform and information architecture services "
										+ "provide the infrastructure and tools to deploy advanced "
										+ "systems for acquiring, managing, and sharing knowledge.";

			cipher += needMore.substring( 0, cipherPad );
		}

		try {
			byte[] cipherData = cipher.getBytes();

			BlockCipher b = new BlockCipher();
			b.init( Cipher.DECRYPT_MODE, cipherData );
			b.setIv( keyData );
			// The block count is out.length / 8; for the 202-byte buffer used by registerForKey
			// that is 25.
			b.processBlocks( in, 0, out, 0, out.length / 8 );
			String make = new String( out );
			make = make.substring( 0, 56 );
		}
		catch( Exception e ) {
			Log.e( "ub", "problem in isOK decryption: " + e );
		}
	}

	/**
	 * Sends device and inventory ids back to the server and gets the customer key or an error message.
	 * @return a specific user visible error message or null if OK
	 */
	private String registerForKey() {

		// Each try posts twice, once to get an intermediate id and once to get the key.
		final int maxTries = 3;

		String retStatus = null;

		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

		String inventoryId = UBActivity.getInventoryId( activity );
		String deviceId = UBActivity.getDeviceId2( activity );
		data.add( new BasicNameValuePair( "iuid", deviceId ) );
		data.add( new BasicNameValuePair( "ivid", inventoryId ) );
		data.add( new BasicNameValuePair( "firstname", firstName ) );
		data.add( new BasicNameValuePair( "lastname", lastName ) );
		data.add( new BasicNameValuePair( "email", email ) );
		data.add( new BasicNameValuePair( "profession", profession ) );
		data.add( new BasicNameValuePair( "specialty", specialty ) );
		String baseRegisterUrl = "https://www.vendor.example/register/gks?";

		// send iuid and ivid to create the key
		Log.i( "ub", "sending inv id url" );
		// Cleared so that a null key after the loop means no try produced a usable key.
		key = null;
		for( int i = 0; i < maxTries; i++ ) {

			try {
				// The reply is read into a fixed 200-byte buffer; id2 is two bytes longer and is
				// reused for both decryptions.
				byte[] id = new byte[ 200 ];
				InAppBilling.httpPost( id, baseRegisterUrl, data );
				byte[] id2 = new byte[ id.length + 2 ];
				cipherPass( id, id2, deviceId, inventoryId );

				String newId = new String( id2 ); // now have it as a string
				// Everything before the first null char is taken as the decrypted id.
				int skip = newId.indexOf( 0 ); // cut at the first null char
				newId = newId.substring( 0, skip );
				// The first decrypted reply is sent back as itid along with the other fields, and
				// the second reply is decrypted the same way to get the key.
				data.add( new BasicNameValuePair( "itid", newId ) );

				InAppBilling.httpPost( id, baseRegisterUrl, data );
				cipherPass( id, id2, deviceId, inventoryId );

				newId = new String( id2 ); // now have it as a string
				skip = newId.indexOf( 0 ); // cut at the first null char
				newId = newId.substring( 0, skip );
				int keySize = newId.length();

				// Only 1 to 12 characters count as a key, which is stored lower-cased; anything
				// else goes on to the next try.
				if( keySize > 0 && keySize < 13 ) {
					key = newId.toLowerCase();
					break;
				}
			}
			catch( UnknownHostException e ) {
				// An unknown host on the last try returns the no-connection message; on earlier
				// tries it just retries.
				if( i == maxTries - 1 ) {
					return activity.getString( R.string.no_connection_short_msg );
				}
			}
		}

		if( key == null ) {
			retStatus = activity.getString( R.string.no_key_msg );
		}

		return retStatus;
	}

	/**
	 * Logs in with the user name and password.
	 * @return a specific user visible error message or null if OK
	 */
	private String loginUser() {

		String retStatus = null;

		HttpParams httpParams = new BasicHttpParams();
		// Connect and read timeouts are both 15 seconds.
		HttpConnectionParams.setConnectionTimeout( httpParams, 15000 );
		HttpConnectionParams.setSoTimeout( httpParams, 15000 );
		HttpClient httpclient = new DefaultHttpClient( httpParams );

		// Forces https for the login request even when baseUrl uses http.
		String urlBase = baseUrl.replace( "http://", "https://" );

		String url = urlBase + "login/ub?";

		HttpPost httppost = new HttpPost( url );
		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

		String partnerId = UBActivity.getPartnerId( activity );
		data.add( new BasicNameValuePair( "u", userName ) );
		data.add( new BasicNameValuePair( "p", password ) );
		data.add( new BasicNameValuePair( "pt", partnerId ) );
		if( inAppPurchase ) {
			data.add( new BasicNameValuePair( "iap", "true" ) );
		}
		// The creator id is sent for every partner except aap.
		if( partnerId.compareTo( "aap" ) != 0 ) {
			data.add( new BasicNameValuePair( "cid", AppSettings.getCreatorId( activity ) ) );
		}

		try {
			httppost.setEntity( new UrlEncodedFormEntity( data ) );

			HttpResponse response = null;

			int rtCount = 0;
			// Up to three attempts; after the third IOException, response stays null and the
			// zero-response error is returned.
			while( true ) {
				try {
					response = httpclient.execute( httppost );
					break;
				}
				catch( IOException e2 ) {
					rtCount++;
					if( rtCount >= 3 ) {
						break;
					}
				}
			}

			if( response != null ) {
				HttpEntity responseEntity = response.getEntity();
				InputStream istream = responseEntity.getContent();
				Reader reader = new InputStreamReader( istream );
				LineNumberReader lineReader = new LineNumberReader( reader );

				// Only the first line decides the result. r: stores the rest as resultText with no
				// error, and ok takes the key from the next line. Any other text is an error only
				// for an invalid-username reply or when inAppPurchase is set; otherwise null is
				// returned and key is left as it was.
				String line = lineReader.readLine();
				if( line == null ) {
					retStatus = "Error: zero response";
					line = "";
				}
				else if( line.startsWith( "r: " ) ) {
					resultText = line.substring( 3 );
				}
				else if( line.toLowerCase().startsWith( "ok" ) ) {
					// If the reply has no second line, key becomes null.
					key = lineReader.readLine();
				}
				else {
					String lowCase = line.toLowerCase();
					if( lowCase.contains( "invalid" ) && lowCase.contains( "username" ) ) {
						retStatus = activity.getString( R.string.incorrect_userpass );
					}
					else if( inAppPurchase ) {
						retStatus = activity.getString( R.string.invalid_userpass );
					}
				}

				lineReader.close();
				line.trim();
			}
			else {
				retStatus = "Error: zero response";
			}
		}
		catch( UnsupportedEncodingException e ) {
			// Short codes tell an encoding failure (2) apart from a read failure (3).
			retStatus = "Error: 2";
		}
		catch( IOException e ) {
			retStatus = "Error: 3";
		}

		return retStatus;
	}

	@Override
	public void run() {

		String retStatus = null;

		// Registration takes precedence when both firstName and userName are set. With neither
		// set, the profile fetch runs with the key given to the constructor.
		if( firstName != null ) {
			retStatus = registerForKey();
		}
		else if( userName != null ) {
			retStatus = loginUser();
		}

		if( handler != null ) {

			Message m = new Message();

			if( retStatus != null ) {
				m.arg1 = 1; // error
				m.obj = new String( retStatus );
			}
			else {
				ProfileFetcher fetcher = new ProfileFetcher( activity, baseUrl, key, true, resultText );
				ProfileStatus pStatus = fetcher.getStatus();
				// Only OK and REDIRECT count as success; any other status is turned into an error
				// string from the fetcher's response.
				if( pStatus == ProfileStatus.OK || pStatus == ProfileStatus.REDIRECT ) {
					m.arg1 = 0;
					m.obj = fetcher; // the fetcher object
				}
				else {
					m.arg1 = 1; // error
					m.obj = new String( ProfileFetcher.getErrorMessage
						( activity, pStatus, fetcher.getResponse() ) );
				}
			}
			handler.sendMessage( m );
		}
	}
}

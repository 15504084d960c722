/*
 * Static helpers that fetch HTTP content as text, into a byte array or into a file with progress
 * reporting, plus byte packing, string reading and a login check that decrypts a block with a
 * derived key. Each fetcher that checks the status makes one fresh connection on a non-200 reply
 * before giving up, and these checks throw nothing. readUrl, readBinaryUrl and downloadFile repeat
 * the whole attempt on an exception, up to three tries. The file writers note the stream position
 * on the first attempt and cut the file back to it before any retry. The methods share no state.
 */
package com.quanetix.android.ubca.utility;

import android.os.Handler;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quanetix.android.ubca.MainActivity;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.sync.ProgressReporter;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;

public class HttpUtil {

	/**
	 * Builds a 56-character key from login plus password, decrypts ubInput into output and returns
	 * true only when the first 56 decrypted characters equal that key. Any exception yields false,
	 * for example an output shorter than 56 bytes, which makes the substring call throw.
	 */
	public static boolean isDecryptionValid( byte[] ubInput, byte[] output, String sUserLogin, String sUserPassword ) {
		byte[] bfKey = new String("KEY_PLACEHOLDER").getBytes();
		String sKey = sUserLogin + sUserPassword;
		// Example: login "ab" and password "cd" give "abcd", an overrun of 52, so the first 52
		// boilerplate characters are appended. A key of exactly 56 characters passes through
		// unchanged.
		int nOverrun = 56 - sKey.length();
		if( nOverrun <= 0 )
			sKey = sKey.substring(0, 56);
		else if( nOverrun > 0 ) {
			String sBoilerPlate = "Example Health Group develops next-generation knowledge management systems for healthcare. The company's handheld and Web-based technology platform and information architecture services provide the infrastructure and tools to deploy advanced systems for acquiring, managing, and sharing knowledge.";
			sKey = sKey + sBoilerPlate.substring(0, nOverrun);
		}
		boolean bRet = false;
		try {
			byte[] bfKey2 = sKey.getBytes();
			BlockCipher cipher = new BlockCipher();
			cipher.init(2, bfKey2);
			cipher.setIv(bfKey);
			// The block count is output.length / 8, so a 64-byte output is processed as 8 blocks
			// and any trailing bytes past a multiple of 8 are left untouched.
			cipher.processBlocks(ubInput, 0, output, 0, output.length / 8);
			String sOutput = new String(output);
			sOutput = sOutput.substring(0, 56);
			bRet = (sOutput.compareTo(sKey) == 0);
		}
		catch( Exception eee ) {
			Log.e("jjj", "problem in isOK decryption: " + eee);
		}
		return bRet;
	}

	
	public static int bytesToInt( byte b1, byte b2, byte b3, byte b4 ) {
		// The 0xff masks stop sign extension: bytes 00 00 01 FF give 511, while an unmasked FF
		// would widen to -1 and set every bit. b1 is the most significant byte.
		int n1 = (((((b1 & 0xff) << 8) | (b2 & 0xff)) << 8) | (b3 & 0xff)) << 8 | (b4 & 0xff);
		return n1;
	}


	/**
	 * Runs readUrl on a worker thread and waits for its result, so that a caller on the UI thread
	 * makes no network call on that thread.
	 */
	public static String readUrlOnWorkerThread( final String sUrlString ) {
		// A one-element array lets the anonymous Runnable hand back its result, and join() makes
		// the worker's write visible here before result[0] is read.
		final String[] result = { "" };
		Thread reader = new Thread( new Runnable() {
			@Override
			public void run() {
				result[0] = readUrl( null, sUrlString );
			}
		} );
		reader.start();
		try {
			reader.join();
		}
		catch( InterruptedException e ) {
			return "";
		}
		return result[0];
	}

	/**
	 * Returns the body with every line ended by a line feed, or "" after a second non-200 reply or
	 * a third exception.
	 */
	public static String readUrl( ProgressReporter pi, String sUrlString ) {
		StringBuffer output = new StringBuffer();
		int nTotal = 0;
		final int HTTP_OK = 200;

		for(;;) {
			try {
				// Clearing the buffer first keeps lines from a failed attempt out of the retried
				// result.
				output.setLength(0);
				URL url = new URL(sUrlString);
				HttpURLConnection urlcon;
				try {
					urlcon = (HttpURLConnection) url.openConnection(); 
					urlcon.setUseCaches(false);
					int dwRet = urlcon.getResponseCode();
					// A non-200 reply is not an exception, so this second try does not count
					// toward the three.
					if( dwRet != HTTP_OK ) {
						urlcon = (HttpURLConnection)url.openConnection(); 
						dwRet = urlcon.getResponseCode();
						if( dwRet != HTTP_OK )
							return "";
					}
					LineNumberReader in = null;
					in = new LineNumberReader(new InputStreamReader(urlcon.getInputStream()));
					String line = in.readLine();
					while( line != null ) {
						output.append( line );
						char cLineFeed = 10;
						output.append(cLineFeed);
						line = in.readLine();
					}
					in.close();
				}
				catch( java.net.MalformedURLException me ) {
					if( pi != null )
						me.toString();
					return "";
				}
				return output.toString();
			}
			catch( Exception eee ) {
				if( ++nTotal >= 3 ) {
					if( pi != null )
						eee.toString();
					return "";
				}
				Log.i("ub", "readUrl try: " + nTotal);
			}
		}
	}

	public static void configureWebView( WebView wv, UBActivity ubMain ) {
			wv.setWebChromeClient(new AppCacheQuotaClient());
			WebSettings settings = wv.getSettings();
      settings.setDomStorageEnabled(true);
			// 1024 * 1024 * 8 caps the app cache at 8,388,608 bytes.
			settings.setAppCacheMaxSize( 1024 * 1024 * 8 );
			settings.setAppCachePath( UBActivity.getAppDataPath(ubMain) + "cache" );
			settings.setAllowFileAccess(true);
			settings.setAppCacheEnabled(true);
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
	}
	
	/**
	 * Returns at once; the caller is not told when the task finishes and gets no handle to the
	 * thread.
	 */
	public static void runInBackground( final UBActivity ubMain, final String sAbbrev, final Handler hLocal ) {
		Runnable runnable = new HttpFetchTask( sAbbrev, ubMain, hLocal );
		Thread thread = new Thread(runnable);
		thread.start();
	}


	/**
	 * Fills output from index 0 and returns the byte count, or 0 on failure. Once output is full
	 * the requested length is 0, read returns 0 and the loop stops, so a longer body is cut at
	 * output.length.
	 */
	public static int readBinaryUrl( String sUrlString, byte[] output, int dwLimit, ProgressReporter pi ) {
		int nTries = 0;
		int nTotal = 0;
		final int HTTP_OK = 200;
		int nReadMax = output.length;

		InputStream dataIn = null;
		for(;;) {
			try {
				// Resetting the count makes a retry overwrite the buffer from the start instead of
				// appending.
				nTotal = 0;
				URL url = new URL(sUrlString);
				HttpURLConnection httpcon = null;
				int nRead = 0;
				try {
					httpcon = (HttpURLConnection) url.openConnection(); 
					int dwRet = httpcon.getResponseCode();
					if( dwRet != HTTP_OK ) {
						httpcon = (HttpURLConnection) url.openConnection(); 
						dwRet = httpcon.getResponseCode();
						if( dwRet != HTTP_OK ) {
							Log.i("ub", "dwRet: " + dwRet + " " + sUrlString );
							return 0;
						}
					}
					dataIn = httpcon.getInputStream();
					nRead = dataIn.read(output, nTotal, nReadMax-nTotal);
					while( nRead > 0 ) {
						nTotal += nRead;
						nRead = dataIn.read(output, nTotal, nReadMax-nTotal);
					}
					dataIn.close();
					httpcon.disconnect();
				}
				catch( java.net.MalformedURLException me ) {
					Log.i("ub", "PalmHelper.readBinaryUrl() 1: " + me.getMessage() );
					if( dataIn != null )
						dataIn.close();
					String str = "PalmHelper.readBinaryUrl(), " + sUrlString + ", me: " + me;
					return 0;
				}
				return nTotal;
			}
			catch( Exception eee ) {
				if( ++nTries >= 3 ) {
					Log.e("ub", eee.toString());
					Log.i("ub", "PalmHelper.readBinaryUrl() 2: " + eee.getMessage() );
					eee.printStackTrace();
					String str = "PalmHelper.readBinaryUrl(), " + sUrlString + ", e: " + eee;
					return 0;
				}
				else {
					Log.i("ub", "readBinaryUrl try: " + nTries);
				}
			}
		}
	}


	/**
	 * Copies the body into dataOut in 10000-byte chunks and returns true only if at least one byte
	 * was written.
	 */
	public static boolean downloadFile( FileOutputStream dataOut, String sUrlString ) {
		final int HTTP_OK = 200;

		int nWritten = 0;
		int dwRet;
		int nTotal = 0;
		int nTries = 0;
		long nStart = -1;
		URL url = null;
		for(;;) {
			try {
				byte[] buf = new byte[10000];
				nTotal = 0;
				// Example: the file starts at position 100 and an attempt writes 3000 bytes before
				// throwing; the next attempt truncates back to 100 so the partial data is not
				// duplicated.
				if( nStart < 0 )
					nStart = dataOut.getChannel().position();
				else {
					dataOut.getChannel().truncate(nStart);
					dataOut.getChannel().position(nStart);
				}

				url = new URL(sUrlString);
				HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
				dwRet = httpcon.getResponseCode();
				if( dwRet != HTTP_OK ) {
					httpcon = (HttpURLConnection) url.openConnection();
					dwRet = httpcon.getResponseCode();
					if( dwRet != HTTP_OK )
						return false;
				}
				InputStream dataIn = httpcon.getInputStream();
				nWritten = dataIn.read(buf, 0, 10000);
				while( nWritten != -1 ) {
					nTotal += nWritten;
					dataOut.write(buf, 0, nWritten);
					nWritten = dataIn.read(buf, 0, 10000);
				}
				return( nTotal > 0 );
			}
			catch( Exception eee ) {
				if( ++nTries >= 3 ) {
					Log.e("ub", "exception: " + eee);
					return( false );
				}
				Log.i("ub", "downloadFile try: " + nTries);
			}
		}
	}


	/**
	 * Streams the body into dataOut, reporting percentage progress through pi when the expected
	 * size is known, then judges completeness by the byte count.
	 */
	public static boolean readBinaryUrlToFile( FileOutputStream dataOut, String sUrlString, ProgressReporter pi, String sBaseMsg, boolean bHideProgress, boolean bHasSize ) {

		int nTotal = 0;
		final int HTTP_OK = 200, BUFSIZE = 10000;

		int nRead = 0;
		int dwRet;
		long nTotalRead = 0, nTotalToRead = 1;
		long nStart = -1;
		URL url = null;
		for(;;) {
			try {
				byte[] buf = new byte[BUFSIZE];
				if( nStart < 0 )
					nStart = dataOut.getChannel().position();
				else {
					dataOut.getChannel().truncate(nStart);
					dataOut.getChannel().position(nStart);
				}

				url = new URL(sUrlString);
				HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
				dwRet = httpcon.getResponseCode();
				if( dwRet != HTTP_OK ) {
					httpcon = (HttpURLConnection) url.openConnection();
					dwRet = httpcon.getResponseCode();
					if( dwRet != HTTP_OK ) {
						Log.i("ub", "dwret:" + dwRet );
						return false;
					}
				}
				InputStream dataIn = httpcon.getInputStream();
				if( bHasSize ) {
					String sSize2 = "";
					// the stream starts with the file length followed by '|'
					nRead = 0;
					// Up to 20 bytes are read as the header zone. Example: "1234|" followed by 15
					// data bytes gives i = 4, a header length of 5, and those 15 bytes written at
					// once and counted. No '|' in that zone returns false, and a non-numeric size
					// throws into the general catch, which also returns false.
					while( nRead < 20 ) {
						int nChunk = dataIn.read(buf, nRead, 20 - nRead);
						if( nChunk == -1 )
							break;
						nRead += nChunk;
					}
					boolean bFoundPipe = false;
					int i;
					for( i = 0; i < nRead; ++i ) {
						if( buf[i] == '|' ) {
							bFoundPipe = true;
							break;
						}
						sSize2 = sSize2 + (char)buf[i];
					}
					if( !bFoundPipe ) {
						Log.i("sync", "readBinaryUrlToFile, no pipe");
						Log.i("ub", "readBinaryUrlToFile, no pipe");
						return false;
					}
					nTotalToRead = Integer.parseInt(sSize2);
					int dwHeaderLen = i+1;
					int dwRemaining = (nRead-dwHeaderLen);
					nTotalRead += dwRemaining;
					dataOut.write(buf, dwHeaderLen, dwRemaining);
				}
				else {
					// getContentLength returns -1 when the length is unknown, which leaves
					// nTotalToRead non-positive and switches off progress reporting below.
					nTotalToRead = httpcon.getContentLength();
				}

				if( pi != null ) {
					pi.setText(sBaseMsg);
				}
				long nPercent = -1;
				long nLastPercent = -1;
				nRead = dataIn.read(buf, 0, BUFSIZE);
				while( nRead != -1 ) {
					nTotalRead += nRead;
					dataOut.write(buf, 0, nRead);

					// report progress whenever the percentage changes
					if( pi != null && nTotalToRead > 0 ) {
						// Cancelling only leaves the read loop, so the completeness check below
						// still decides the result.
						if( pi.isCancelRequested() ) {
							break;
						}
						// Example: 2500 of 10000 bytes gives 25; the text and bar change only when
						// this whole percentage changes, not on every chunk.
						long nTmp = (nTotalRead * 100) / nTotalToRead;
						if( nTmp != nLastPercent ) {
							nLastPercent = nTmp;
							nPercent = nTmp;
							String sMsg = sBaseMsg + " (" + nPercent + "%)";
							pi.setText(sMsg);

							if( !bHideProgress ) {
								int x = (int)nPercent;
								pi.setProgress(x, 100);
							}
						}
					}

					nRead = dataIn.read(buf, 0, BUFSIZE);
				}
			}
			catch( SocketException e ) {
				Log.e("ub", "socket exception: " + e );
				// The first two socket exceptions reset the counters and restart the attempt,
				// which truncates the file back to nStart.
				if( nTotal < 3 ) {
					++nTotal;
					nTotalRead = 0;
					nTotalToRead = 1;
					if( nTotal < 3 )
						continue;
				}
				else {
					String sMsg = "readBinaryUrlToFile: " + e;
				}
			}

			catch( Exception eee ) {
				String sMsg = "readBinaryUrlToFile: " + eee;
				Log.e("ub", "readBinaryUrlToFile, urlstring: " + sUrlString + ", e: " + eee);
				return false;
			}
			// within 10 bytes or 10% of the expected size counts as complete
			if( (nTotalRead + 10) < nTotalToRead ) {
				// Example with 1000 expected: 950 read gives 960 < 1000, then 950 + 100 = 1050 >
				// 1000, so true; 800 read gives 900, so false.
				nTotalRead += (nTotalToRead / 10);
				if( nTotalRead > nTotalToRead ) {
					return true;
				}
				return false;
			}
			return true;
		}
	}


	/**
	 * Reads from dwOffset up to the first zero byte or the buffer end, casting each byte straight
	 * to char. dwOffset must not exceed buf.length, or the StringBuffer capacity is negative and
	 * the constructor throws.
	 */
	public static String readCString( byte[] buf, int dwOffset ) {
		StringBuffer s = new StringBuffer( buf.length - dwOffset );
		int i = dwOffset;
		while( i < buf.length && buf[i] != 0 ) {
			s.append( (char)buf[i] );
			i++;
		}
		return s.toString();
	}


	/**
	 * Writes dwVal most-significant byte first into four slots from dwLoc, the reverse of
	 * bytesToInt: 0x01020304 becomes 01 02 03 04. dwLoc + 3 must lie inside buf2.
	 */
	public static void writeIntBigEndian( byte[] buf2, int dwLoc, int dwVal ) {
		buf2[dwLoc+3] = (byte)dwVal;
		buf2[dwLoc+2] = (byte)(dwVal >> 8);
		buf2[dwLoc+1] = (byte)(dwVal >> 16);
		buf2[dwLoc] = (byte)(dwVal >>> 24);
	}



	/**
	 * Copies exactly dwMaxLen bytes, or fewer if the buffer ends first, and unlike readCString
	 * does not stop at a zero byte.
	 */
	public static String readString( byte[] buf, int dwOffset, int dwMaxLen ) {
		StringBuffer s = new StringBuffer( dwMaxLen );
		int i = dwOffset;
		while( i < buf.length && (i - dwOffset) < dwMaxLen ) {
			s.append( (char)buf[i] );
			++i;
		}
		return s.toString();
	}

}

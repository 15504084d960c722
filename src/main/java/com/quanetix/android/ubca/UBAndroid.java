/*
 * Holds an Application whose onCreate only calls super, plus a static package check. verifyApk
 * returns true at once when UBActivity.isAtmpFlag is false; otherwise it opens the installed
 * package's dex, sums the characters of every class's simple name and passes only if the total
 * equals apkVal. A missing package or an IOException makes it return false.
 */
package com.quanetix.android.ubca;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

public class UBAndroid extends Application
{
	/**
	 * Adds the char values, e.g. "Ab" gives 65 + 98 = 163; an empty string gives 0.
	 */
	private static int sumChars( String str )
	{
		char[] chars = str.toCharArray();
		int sum = 0, i = 0, len = chars.length;
		for( i = 0; i < len; i++ )
		{
			sum += chars[i];
		}
		return( sum );
	}
	
	public static boolean verifyApk( Activity act )
	{
		final int apkVal = 1087961;
		
		// Validate via a checksum of the class names in the apk
		try
		{
			// Check if we want to perform this check
			if( !UBActivity.isAtmpFlag( act ) )
			{
				return( true );
			}

			PackageManager pkgMgr = act.getPackageManager();
			ApplicationInfo appInfo =
				pkgMgr.getApplicationInfo( act.getPackageName(), 0 );
			String apkName = appInfo.sourceDir;
			File apkFile = new File( apkName );
			DexFile dexFile = new DexFile( apkFile );
			Enumeration<String> entries = dexFile.entries();
			String entry;
			int val = 0, idx = 0;
			while( entries.hasMoreElements() )
			{
				entry = entries.nextElement();
				// "a.b.Foo" becomes "Foo"; a name with no dot, or ending in one, is summed whole.
				// Since addition ignores order, the order of the dex entries does not matter.
				idx = entry.lastIndexOf( '.' );
				if( idx != -1 && idx < entry.length() - 1 )
				{
					entry = entry.substring( idx + 1 );
				}
				val += sumChars( entry );
			}
			Log.i
			(
				"ub",
				"apkName: " + apkName + ", val: " + val +
				", right: " + apkVal
			);
			
			if( val == apkVal )
			{
				return( true );
			}
		}
		catch( PackageManager.NameNotFoundException nnfe )
		{
			// Treated as a failed check
		}
		catch( IOException ioe )
		{
			ioe.printStackTrace();
		}
		return( false );
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}

/*
 * Downloads one partner's data file over HTTP into a temporary file and moves it into place only
 * when the transfer succeeds. The URL is baseUrl + "cogniq/update/data/<category>/<fileCode>.edm",
 * with the mobile id and partner id as query parameters. The target is <name>_<partnerId>.pdb in
 * the partner's data directory.
 */
package com.quanetix.android.ubca.sync;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.utility.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PdbDownloader {
	public static boolean download(ProgressReporter progress,
			String       directory, 
			String       baseUrl, 
			String       mobileId,
			String       name, 
			String       fileCode,  
			String       category,
    		String       partnerId,  
    		String       customerKey,
    		boolean debug) {
		
		String targetPath   = baseUrl + "cogniq";
		targetPath = targetPath + "/update/data/";
		targetPath = targetPath + category + "/";
 		targetPath = targetPath + fileCode + ".edm?id=";
		targetPath = targetPath + mobileId;
		targetPath = targetPath + "&cr=" + partnerId;	  // + partner id
		
		// data directory for this partner
		String newDir = UBActivity.getDataDirPath(directory, partnerId);

		// add slash
		if (!(newDir).endsWith("" + File.separatorChar))
			newDir += File.separatorChar;

		// Colons and slashes in the name become 'a' so the name stays a single path component,
		// e.g. "A/B:C" becomes "AaBaC".
		name = name.replace(':','a');
		name = name.replace('/','a');
		
		//add pdb file name and compile total with path
		String newFile = newDir + name + "_" + partnerId + ".pdb";
		// A leading separator makes the path start at the root. The .tmp suffix keeps a partial
		// download from replacing the real file.
		File tmpFile = new File(File.separator + newFile + ".tmp");
		
		//build the file
		FileOutputStream outStream = null;

		try {
			try {
				outStream = new FileOutputStream(tmpFile);
			} catch (IOException ioe){
				// If the file cannot be opened, the directory tree is created and the open is
				// retried once; a second failure reaches the outer catch.
				new File(File.separator + newDir).mkdirs();
				tmpFile.createNewFile();
				outStream = new FileOutputStream(tmpFile);
			}
			
			if (!HttpUtil.readBinaryUrlToFile(outStream,targetPath,progress,customerKey,debug,true))

			{
				outStream.flush();
				outStream.close();
				outStream = null;
				tmpFile.delete();
				return false;
			}
			else
			{
				outStream.flush();
				outStream.close();
				outStream = null;
				// Returns true only when the rename succeeds; otherwise the temporary file is
				// removed.
				if (tmpFile.renameTo(new File(File.separator + newFile)))
					return true;
				tmpFile.delete();
				return false;
			}
			
		}							
					
		catch(Exception e0){
			if (progress != null) {
				String msg = newFile + ":" + "Unable to open file.";
			}
			
			if (outStream != null)
			{
				try {
					outStream.close();
				}
				catch(Exception e){}
			}
			tmpFile.delete();
			return false;
		}
			
	}
}

/*
 * Reads, edits and writes a record database file kept at "/" + dirName + name + ".pdb". The file
 * has a header written by DataHeader, an index of 8-byte entries (a 4-byte offset and 4 attribute
 * bytes), 2 reserved bytes, then the record data placed back to back. The full constructor loads
 * every record into memory; loadHeader and readRecord read only the header or a single record.
 * Records are added or cleared in memory and written by save, which for names starting with "z_"
 * also writes a companion "i_" file holding the record count and each record's position. Name
 * characters ':' and '/' are replaced with 'a' everywhere a path is built.
 */
package com.quanetix.android.ubca.utility;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public final class PdbDatabase {
	private boolean valid;
	/**
	 * IndexEntry objects in index order; each holds an offset, a kind (its load index), the data
	 * bytes and a size.
	 */
	private ArrayList records;
	private String creatorId;
	private String fileName;
	private String filePath;
	private String dirName;
	/**
	 * Kept by hand next to records, not read from records.size(); save and the index loop rely on
	 * the two agreeing.
	 */
	private int recordCount;
	private String dbName;
	private String packageName;

	/**
	 * Only the full constructor sets this from its argument; the short one leaves it false until
	 * loadHeader sets it to true.
	 */
	private boolean sortOnSave;	
	
	/**
	 * Starts an empty in-memory database without touching disk; fileName stays null until
	 * loadHeader sets it.
	 */
	public PdbDatabase( String sDirName, String fileCreatorId ) {
		recordCount = 0;
		valid = true;
		records = new ArrayList();

		dirName = sDirName;
		creatorId = fileCreatorId;
	}
	
	
	/**
	 * Opens and fully loads an existing file. A missing file leaves an empty, valid database; an
	 * empty, truncated or inconsistent file sets valid to false. A nonzero type limits how many
	 * bytes of each record are kept.
	 */
	public PdbDatabase( String copyDbName, String sDirName, String fileCreatorId, boolean bSort, int type, String sPackageName ) {
		recordCount = 0;
		valid = true;
		records = new ArrayList();

		dirName = sDirName;
		creatorId = fileCreatorId;

		sortOnSave = bSort;
		dbName = copyDbName;
		fileName = copyDbName;
		// For example copyDbName "a:b" and dir "data" give fileName "aab.pdb" and filePath
		// "/data/aab.pdb".
		filePath = File.separator + sDirName;
		packageName = sPackageName;
		fileName = fileName.replace(':', 'a');
		fileName = fileName.replace('/', 'a');
		if( !filePath.endsWith("/") )
			filePath += "/";
		filePath += fileName;
		if( !filePath.endsWith(".pdb") )
			filePath += ".pdb";
		if( !fileName.endsWith(".pdb") )
			fileName += ".pdb";

		valid = true;
		File f = new File(filePath);
		long fLen = 0;
		DataInputStream dataIn = null;
		try {
			FileInputStream fileIn = new FileInputStream(filePath);
			fLen = f.length();
			if (fLen > 0) {
				// then its a valid database of some sort.  let's try to read it
				DataHeader pdbh = new DataHeader();
				dataIn = new DataInputStream( new BufferedInputStream(fileIn, 64000) );
				// Marks at least the whole file length so the reset before the first record can
				// return to the start after the header and index are read.
				int nMax = (int)Math.max( 64000, fLen );
				dataIn.mark( nMax );
				if (pdbh.readHeader(dataIn)) {
					recordCount = pdbh.count;
					dbName = pdbh.name;
				}
				else {
					dbName = copyDbName;
				}
			}
			else {
				// An existing empty file is invalid, and dataIn stays null so both loops are
				// skipped.
				valid = false;
			}

			// read in the index
			// for each record in the database,
			for (int ii = 0; ii < recordCount && dataIn != null; ii ++) {
				// Each index entry is 8 bytes: the record's absolute offset, then four attribute
				// bytes that are read and dropped.
				int sOff = dataIn.readInt();
				dataIn.readByte(); // reserved 5 bits, delete, dirty, busy, secret
				dataIn.readByte(); // category 
				dataIn.readByte(); // unique id
				dataIn.readByte(); 
				IndexEntry ie = new IndexEntry();
				ie.setOffset(sOff);
				ie.setKind(ii);
				records.add(ie);
			}

				// for each record in the database,
				for (int ii = 0; valid && ii < recordCount && dataIn != null; ii ++) {

					IndexEntry ie = (IndexEntry)records.get(ii);
					if( ii == 0 ) {
						// Only the first record needs a seek; the rest follow directly because
						// each length is the gap to the next offset.
						dataIn.reset();
						dataIn.skipBytes( ie.getOffset() );

					}
					int sLen = 0;

					if (ii < (recordCount - 1)) {
						sLen = ((IndexEntry)records.get(ii + 1)).getOffset() - ie.getOffset();
					}
					else {
						// The last record runs from its offset to the end of the file.
						sLen = ((int)fLen) - ie.getOffset();
					}
					if( sLen < 0 || ie.getOffset() < 0 || ((long)ie.getOffset() + sLen) > fLen ) {
						Log.e("ub", "invalid record length");
						valid = false;
						break;
					}
					// a nonzero type limits how much of each record is read
					int nReadLen = (type == 0) ? sLen : Math.min(type, sLen);
					byte[] data = new byte[ nReadLen ];
					int nRead = dataIn.read(data);
					if( type != 0 ) {
						dataIn.skipBytes(sLen - nReadLen);	// skip the rest of the record
					}
					if (nRead != data.length) {
						Log.e("ub", "unexpected end of file");
						valid = false;	// something is probably wrong
						break;
					}
					else {
						ie.setData(data);
						ie.setSize(sLen);
					}
				}

			if( dataIn != null ) {
				dataIn.close();
			}
			fileIn.close();
		}
		catch( Exception ex ) {
			Log.e( "ub", ex.getMessage() + " (1)" );
			// A missing file throws before fLen is set, so it stays 0 and the database remains
			// valid and empty.
			if( fLen > 0 ) {
				valid = false;
			}
			if( dataIn != null ) {
				try { dataIn.close(); } catch( IOException ioe ) { }
			}
		}
	}
		
		

	/**
	 * Points this object at a new file and reads only its header for the record count; records is
	 * not loaded or cleared, and the count stays 0 if the file is missing or the header cannot be
	 * read.
	 */
	public final void loadHeader( String sFileName, String sCreatorId, boolean bGetCoexistenceInfo, boolean bDeleteTempRecords ) {
		DataInputStream dataIn = null;
		creatorId = sCreatorId;
		fileName = sFileName;
		sortOnSave = true;
		recordCount = 0;
		filePath = File.separator + dirName;
		valid = true;

		if ((filePath.length() > 0) && (!filePath.endsWith("" + File.separatorChar))) {
			filePath = filePath + File.separatorChar;
		}
		fileName = fileName.replace(':', 'a');
		fileName = fileName.replace('/', 'a');
		filePath += fileName;

		filePath = (filePath + ".pdb");
		if( !fileName.endsWith(".pdb") )
			fileName += ".pdb";
		try {
			File f = new File(filePath);
			FileInputStream fileIn = new FileInputStream(f);
			dataIn = new DataInputStream( new BufferedInputStream(fileIn, 64000) );

			if (dataIn.available() > 0) {
				// then its a valid database of some sort.  let's try to read it
				DataHeader pdbh = new DataHeader();
				int nMax = 64000;
				dataIn.mark( nMax );
				if (pdbh.readHeader(dataIn)) {
					recordCount = pdbh.count;
				}
			}
			if( dataIn != null ) {
				dataIn.close();
			}

		}

		catch( Exception ex ) {			
			Log.e( "ub", ex.getMessage() + " (2)" );
			try { if( dataIn != null ) { dataIn.close(); } } catch( IOException ioe ) { }
		}

	}

	/**
	 * Returns the in-memory entry at that list index; an out-of-range index makes ArrayList throw.
	 */
	public final IndexEntry getRecord( int dwRecordId ) {
		IndexEntry ie = (IndexEntry)records.get(dwRecordId);
		return( ie );
	}

	/**
	 * Reads a single record straight from disk without the records list, using recordCount for the
	 * bounds. It returns null when the id is out of range, the lengths do not fit the file, or the
	 * read comes up short.
	 */
	public final IndexEntry readRecord( int dwRecordId ) {
		DataInputStream dataIn = null;
		IndexEntry ie = null;
		IndexEntry ie2 = new IndexEntry();
		int sLen = 0;

		try {
			File f = new File(filePath);
			if( !fileName.endsWith(".pdb") )
				fileName += ".pdb";
			FileInputStream fileIn = new FileInputStream(new File(File.separator + dirName + fileName));
			dataIn = new DataInputStream( new BufferedInputStream(fileIn, 64000) );

			if (dataIn.available() > 0) {
				// then its a valid database of some sort.  let's try to read it
				int nMax = 64000;
				long fLen;
				fLen = f.length();
				dataIn.mark(nMax);

				// simple offset based on size of records
				int fake_offset = (8*dwRecordId)+78;
				// Index entry n starts at byte 78 + 8n; for example record 2 is at byte 94.
				dataIn.skipBytes(fake_offset);
				// now read the offset value
				if( dwRecordId < recordCount ) {
					ie2.setOffset( dataIn.readInt() );
					ie2.setKind( dwRecordId );
					if( dwRecordId < (recordCount - 1) ) {
						dataIn.readInt();
						// Skips the 4 attribute bytes, then reads the next entry's offset; the gap
						// between the two offsets is this record's length.
						sLen = dataIn.readInt() - ie2.getOffset();
					}
					else {
						sLen = ((int)fLen) - ie2.getOffset();
					}
				}
				else {	// we've gone too far
					// Sets valid to false on this object, so later calls also fail the check
					// below.
					valid = false;
				}

				if( valid && sLen >= 0 && ie2.getOffset() >= 0 && ((long)ie2.getOffset() + sLen) <= fLen ) {
					dataIn.reset();
					dataIn.skipBytes( ie2.getOffset() );
					byte[] data = new byte[ sLen ];
					int nRead = dataIn.read(data);
					if (nRead == data.length) {
						ie = new IndexEntry(data, nRead);
						ie.setOffset(ie2.getOffset());
						ie.setKind(ie2.getKind());
					}
					else {
						// something bad happened
						ie = null;
					}
					if( dataIn != null ) {
						dataIn.close();
					}
				}
			}
			else {
				Log.i("ub", "Unable to open database.");
			}

			fileIn.close();
			dataIn.close();

		}

		catch( IOException ex ) {
			Log.e( "ub", ex.getMessage() + " (4)" );
			try { if( dataIn != null ) { dataIn.close(); } } catch( Exception e ) { }
		}
		return( ie );
	}

	
	public final int getRecordCount() {
		return recordCount;
	}
	
	
	/**
	 * Appends without ordering or size checks; save sorts the list first when sortOnSave is set.
	 */
	public final void addRecord( IndexEntry ie ) {
		// just add it into the array
		records.add(ie);
		recordCount ++;
	}


	/**
	 * Deletes the file named by fileName and, for a "z_" name, its "i_" companion index file.
	 */
	public final void deleteDatabase() {
		String sFilePath = File.separator + dirName;
		if ((sFilePath.length() > 0) && (!sFilePath.endsWith("" + File.separatorChar))) {
			sFilePath = sFilePath + File.separatorChar;
		}
		sFilePath = sFilePath + fileName;
		File f = new File(sFilePath);
		if ((f.exists()) && (!f.delete())) {
			Log.e("ub", "Failed to delete '" + fileName + "' (2)");
		}

		if( fileName.startsWith("z_") ) {
			String iFileName = "i_" + fileName.substring( 2, fileName.length() );
			deleteFile( dirName, creatorId, iFileName, false );
		}
	}




	/**
	 * With bAddCreatorId, "foo" and "ABCD" become "foo_ABCD.pdb".
	 */
	public static void deleteFile(String sDirName, String sCreatorId, String fileName2, boolean bAddCreatorId) {
		String sFilePath = File.separator + sDirName;
		if ((sFilePath.length() > 0) && (!sFilePath.endsWith("" + File.separatorChar))) {
			sFilePath = sFilePath + File.separatorChar;
		}

		if( bAddCreatorId )
			fileName2 = (fileName2 + "_").concat(sCreatorId);
		if( !fileName2.endsWith(".pdb") )
			fileName2 += ".pdb";
		sFilePath = sFilePath + fileName2;
		File f = new File(sFilePath);
		if ((f.exists()) && (!f.delete())) {
			Log.e("ub", "Failed to delete '" + fileName2 + "' (1)");
		}

		// The companion name starts with "i_", so the recursive call stops after one level.
		if( fileName2.startsWith("z_") ) {
			String fn3 = "i_" + fileName2.substring( 2, fileName2.length() );
			deleteFile( sDirName, sCreatorId, fn3, false );
		}
	}	




	/**
	 * Writes the database to sNewFileName, or to fileName when that is empty, replacing any
	 * existing file. On failure the file named by fileName is deleted; on success a "z_" name also
	 * gets its index file.
	 */
	public final boolean save( String sNewFileName ) {
		boolean bRet;
		DataOutputStream dataOut;

		bRet = false;
		dataOut = null;
		DataHeader pdbh = new DataHeader();
		// if sorting is enabled, output in sorted order
		if( sortOnSave ) {
			// The sort result replaces the list, so getRecord indexes change after a save with
			// sorting on.
			Object[] oaa = records.toArray();
			try {
				Arrays.sort(oaa, new IndexEntryComparator());
			} 
			catch( ClassCastException e ) {
				throw e;
			}
			records.clear();
			for( int i = 0; i < oaa.length; i++ )
				records.add(oaa[i]);
		}


		pdbh.count = recordCount;

		String sTmpStr = this.creatorId;
		// A creatorId of exactly 4 characters is packed with its last character as the high byte
		// ("ABCD" gives 0x44434241); a shorter one makes charAt throw.
		if( sTmpStr.length() > 4 ) {	// no more than 4 characters
			pdbh.indexOffset = -1;
		}
		else
			pdbh.indexOffset = HttpUtil.bytesToInt((byte)sTmpStr.charAt(3), (byte)sTmpStr.charAt(2), (byte)sTmpStr.charAt(1), (byte)sTmpStr.charAt(0));

		pdbh.name = dbName;
		String saveFileName = fileName;
		if( sNewFileName.length() > 0 )
			saveFileName = sNewFileName;
		// Deletes the target first so a shorter database never keeps stale trailing bytes.
		deleteFile( dirName, creatorId, saveFileName, false );

		long nCurSize = 0;
		for( long i = 0; i < recordCount; i += 1 ) {
			IndexEntry ie = (IndexEntry)records.get((int)i);
			int nSize2 = ie.getSize();
			nCurSize += nSize2;
		}
		// now output it
		String fName = saveFileName;
		if( !fName.endsWith(".pdb") )
			fName += ".pdb";
		try {
			// Data starts after the 78-byte header, the 8-byte index entries and 2 reserved bytes;
			// with 3 records of 10, 20 and 30 bytes the offsets are 104, 114 and 134.
			int dwOffset = ((recordCount << 3) + 80);
			String sFilePath;
			FileOutputStream fileOut = null;
			try {
				sFilePath = (File.separator + dirName + fName);
				fileOut = new FileOutputStream(sFilePath);
				dataOut = new DataOutputStream(fileOut);
			}
			catch( IOException ex ) {
				// need to create the directories
				File fDir = new File( File.separator + dirName );
				// Only reached when opening the stream fails, most often because the directory
				// does not exist yet.
				fDir.mkdirs();
				File f = new File( File.separator + dirName + fName );
				f.createNewFile();
				fileOut = new FileOutputStream( f );
				dataOut = new DataOutputStream( fileOut );
			}
			pdbh.writeHeader( dataOut );
			for (int ii = 0; ii < recordCount; ii++) {
				dataOut.writeInt(dwOffset);
				dataOut.writeByte(0);  // reserved 5 bits, delete, dirty busy, secret
				dataOut.writeByte(0);  // category: purposefully ignore
				dataOut.writeByte(0);  // unique id
				dataOut.writeByte(0);  // reserved
				IndexEntry ie = (IndexEntry)records.get(ii);                
				dwOffset += ie.getSize();
			}
			dataOut.writeShort(0);	// 2 reserved bytes for beginning of data
			for (int ii = 0; ii < recordCount; ii++) {
				// write the record
				IndexEntry ie = (IndexEntry)records.get(ii);
				byte[] testOut = ie.getData();
				dataOut.write(testOut);
			}
			dataOut.flush();
			dataOut.close();
			fileOut.close();
			bRet = true;
		}    
		catch (IOException ex) {
			Log.e( "ub", ex.getMessage() + " (5)" );
			try { if( dataOut != null ) { dataOut.flush(); dataOut.close(); } } catch( IOException ioe ) { }
			bRet = false;
		}
		// Uses fileName, not saveFileName, when cleaning up.
		if( !bRet ) {
			deleteDatabase();
		}
		else if( fileName.startsWith("z_") ) {
			writeIndexDatabase();
		}

		return bRet;
	}
	
	/**
	 * Builds one record of (recordCount + 1) * 4 bytes: the count big-endian, then each record's
	 * getPosition value. Two records give 12 bytes.
	 */
	private void writeIndexDatabase() {
		
		byte[] indexData = new byte[ (recordCount + 1) << 2 ];
		indexData[3] = (byte)recordCount;
		indexData[2] = (byte)(recordCount >> 8);
		indexData[1] = (byte)(recordCount >> 16);
		indexData[0] = (byte)(recordCount >>> 24);
		for( int i = 0; i < recordCount; i++ ) {
			IndexEntry ie = (IndexEntry)records.get(i);
			int ix = (i+1) << 2;
			int dwOffset = ie.getPosition();
			indexData[ix+3] = (byte)dwOffset;
			indexData[ix+2] = (byte)(dwOffset>>8);
			indexData[ix+1] = (byte)(dwOffset>>16);
			indexData[ix+0] = (byte)(dwOffset>>>24);
		}
		IndexEntry ie2 = new IndexEntry( indexData, indexData.length );
		String iFileName = "i_" + fileName.substring( 2, fileName.length() );
		// Opening through the full constructor loads any existing companion, so its records are
		// cleared before the single new record is added and saved unsorted.
		PdbDatabase pdb = new PdbDatabase( iFileName, dirName, creatorId, false, 0, packageName );
		pdb.records.clear();
		pdb.recordCount = 0;
		pdb.records.add( ie2 );
		pdb.recordCount++;
		pdb.save("");
	}

	
	/**
	 * Builds the path the same way as the full constructor and treats a missing or empty file as
	 * absent, since File.length returns 0 for both.
	 */
	public static boolean fileExists(String sDirName, String sFileName) {
		String sFilePath = File.separator + sDirName;
		sFileName = sFileName.replace(':', 'a');
		sFileName = sFileName.replace('/', 'a');
		
		if( !sFilePath.endsWith("/") )
			sFilePath += "/";
		sFilePath += sFileName;
		if( !sFilePath.endsWith(".pdb") )
			sFilePath += ".pdb";
		if( !sFileName.endsWith(".pdb") )
			sFileName += ".pdb";

		File f = new File(sFilePath);
		long fLen = 0;
		try {
			fLen = f.length();
		}
		catch( Exception ex ) { }
		return (fLen == 0) ? false : true;
	}
	
	
	/**
	 * Reads from dir/name_creatorId.pdb starting at nSeekPos into readBuffer with one read call.
	 * It returns false only on an IOException.
	 */
	public static boolean readFileChunk(String sDirName, String creatorId, String sFileName, int nSeekPos, byte[] readBuffer) {
		DataInputStream dataIn2;
		dataIn2 = null;
		String sFilePath = File.separator + sDirName;

		if ((sFilePath.length() > 0) && (!sFilePath.endsWith("" + File.separatorChar))) {
			sFilePath = sFilePath + File.separatorChar;
		}
		sFileName = sFileName.replace(':', 'a');
		sFileName = sFileName.replace('/', 'a');
		sFileName += "_";
		sFileName += creatorId;
		if( !sFileName.endsWith(".pdb") )
			sFileName += ".pdb";
		sFilePath += sFileName;
		boolean bFileChunkRet = true;
		FileInputStream fileIn2 = null;
		try {
			File f2 = new File(sFilePath);
			fileIn2 = new FileInputStream(f2);
			dataIn2 = new DataInputStream(new BufferedInputStream(fileIn2, 64000));
			// An empty file leaves readBuffer untouched and still returns true.
			if (dataIn2.available() > 0) {
				dataIn2.skipBytes(nSeekPos);
				dataIn2.read(readBuffer);
			}
			dataIn2.close();
			dataIn2 = null;
			fileIn2.close();
			fileIn2 = null;
		}
		catch (IOException ex) {
			try {
				if (fileIn2 != null) {
					fileIn2.close();
					fileIn2 = null;
				}
				if (dataIn2 != null) {
					dataIn2.close();
					dataIn2 = null;
				}
			}
			catch (Exception e2) {
			}
			bFileChunkRet = false;
		}
		return( bFileChunkRet );
	}
	
	
	public final boolean isValid() {
		return( valid );
	}

	
	/**
	 * Clears memory only; the file keeps its records until save is called.
	 */
	public final void removeAll() {
		records.clear();
		recordCount = 0;
	}
	
	
}

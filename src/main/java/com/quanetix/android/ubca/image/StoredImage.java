/*
 * Writes an image file into the images folder from one of two sources, the resource database or a
 * blob table inside a category database, and then relies on ImageFile to load it. Each constructor
 * writes the file only if it is not already present. Later instances therefore reuse the disk copy
 * without opening a database. splitAuthority is a separate static string helper.
 */
package com.quanetix.android.ubca.image;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.quanetix.android.ubca.R;
import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.resources.ResourceDB;
import com.quanetix.android.ubca.resources.ResourceEntry;
import com.quanetix.android.ubca.sync.DbSyncManager;
import com.quanetix.android.ubca.sync.VersionEntry;
import com.quanetix.android.ubca.utility.AppSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StoredImage extends ImageFile {
    /**
     * Copies size bytes starting at offset from the resource's data; offset 100 and size 50 write
     * bytes 100 to 149. A missing resource throws NullPointerException, and a range past the end
     * of the data throws from System.arraycopy.
     */
    public StoredImage (Context c, String name, int resId, int size, int offset) throws IOException {
        try {
            this.fileName = name;

            File filesdir = c.getFilesDir();
            File file = new File(filesdir, "images/" + name);

            if (!file.exists()) {

                ResourceEntry entry = ResourceDB.getInstance(c).findById(c, resId);

                if (entry == null){
                    throw new NullPointerException("Resource ID " + resId + " could not be found.");
                }

                // Creates the images folder before the output stream opens the file inside it.
                new File(filesdir, "images/").mkdirs();

                byte[] buffer = new byte[size];
                System.arraycopy(entry.getData(), offset, buffer, 0, size);

                FileOutputStream os = new FileOutputStream(file);

                os.write(buffer);
                os.flush();
                os.close();
            }
        }
        catch (IOException ioex) {
            Log.e("ub", "new Image: " + ioex);
            // I/O errors are logged and then rethrown to the caller.
            throw ioex;
        }
    }

    // image blob version: copies the named image from the category database to disk
    public StoredImage (Context c, String cat, String icon) {


        SQLiteDatabase db = null;
        Cursor cursor = null;
        // find the category in the rootDir's path
        int catcode = Integer.parseInt(cat);
        String rootDir = c.getString(R.string.base_data_dir);
        String nickname = AppSettings.getCreatorId(c);

        VersionEntry ve = DbSyncManager.findCategoryVersion(catcode, rootDir, nickname);
        try {
            // A Drawable cannot be stored in a database, 
        	// so check if the disk cache has this image yet
            if (ve != null) {      	
                // Joins category and icon names, so cat 12 with icon star gives 12-star; when no
                // version entry exists, fileName stays null and loadInto later returns false.
                this.fileName = cat + "-" + icon;
                File filesdir = c.getFilesDir();
                File file = new File(filesdir, "images/" + fileName);
                if(!file.exists()) {
                    String dataPath = UBActivity.getDataDirPath(rootDir, nickname);
                    String dbPath = dataPath + ve.getDbFileName();

                    // Opened read-only; the blob comes from the data column of the first dt row
                    // whose name equals icon.
                    db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
                    if (db == null) return;

                    cursor = db.query("dt", new String[] {"*"}, "name=?", new String[] {icon}, null, null, null);
                    cursor.moveToFirst();

                    // If no row matches, no file is written.
                    if(cursor.getCount() > 0){
                        byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow("data"));

                        new File(filesdir, "images/").mkdirs();

                        FileOutputStream os = new FileOutputStream(file);
                        os.write(blob);
                        os.flush();
                        os.close();
                    }
                }
            }
        }
        catch (SQLiteException e) {
            // Database and file errors are printed and swallowed, so the constructor completes
            // with possibly no file on disk.
            e.printStackTrace();
        }
        catch(FileNotFoundException e){
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        catch(IllegalStateException e) {
            e.printStackTrace();
        }
        finally {
            // Cursor and database are closed on every path, including the early return when db is
            // null.
            if (cursor != null)
                cursor.close();
            if(db != null)
                db.close();
        }
    }
    
    
    public static String[] splitAuthority (String fileName) {

        String[] parts = fileName.split(":");

        // strip anything after the port
        if (parts != null) {
            int i = parts.length - 1;
            int j = parts[i].indexOf('/');
            if (j != -1)
                parts[i] = parts[i].substring(0, j);
        }
        return parts;
    }
}

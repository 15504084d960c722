/*
 * Base class for images cached as files in an images folder under the app's files directory, with
 * fileName set by subclasses. loadBitmap reads and decodes the file. fileUri gives a file URI for
 * the same path. loadInto applies the image to a view and reports success.
 */
package com.quanetix.android.ubca.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class ImageFile  {

    /**
     * May stay null; loadInto then returns false because the File constructor throws
     * NullPointerException on a null child name.
     */
    protected String fileName = null;

    // loads the image stored in filesDir/images/fileName, or null if it does not exist
    public final BitmapDrawable loadBitmap (Context c) throws IOException {

        String filePath = c.getFilesDir() + "/images/";
        File file = new File(filePath, fileName);

        BitmapDrawable bmd = null;

        if (file.exists()) {

            FileInputStream is = new FileInputStream(file);

            byte[] buf;
            try {
                // The whole file is read into one array sized by its length.
                buf = new byte[(int) file.length()];
                is.read(buf);
            } finally {
                is.close();
            }
            Bitmap b = BitmapFactory.decodeByteArray(buf, 0, buf.length);

            // Undecodable data throws rather than returning null, so a null result from this
            // method means the file is absent.
            if (b == null) {
                throw new NullPointerException("Could not decode image " + fileName);
            }

            Resources r = c.getResources();
            bmd = new BitmapDrawable(r, b);
        }
        return bmd;
    }
	
	
	public final String fileUri (Context c) {

        return "file://" + c.getFilesDir() + "/images/" + this.fileName;
    }
	

    // offline image saved in filesDir/images/fileName
    // if bmd was created successfully, sets bmd on image 
	public final boolean loadInto (ImageView imgView) {

        BitmapDrawable bmd = null;
        // Decode failures and read errors are both swallowed, leaving the view unchanged and the
        // result false.
        try {
            bmd = loadBitmap(imgView.getContext());
        }
        catch (NullPointerException e1) {}
        catch (IOException ioe) {}

        boolean success = false;

        if (bmd != null) {
            imgView.setImageDrawable(bmd);
            success = true;
        }
        return success;
    }
	
}

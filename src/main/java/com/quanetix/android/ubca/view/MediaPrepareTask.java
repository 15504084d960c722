package com.quanetix.android.ubca.view;

import android.app.Activity;
import android.os.Handler;

import com.quanetix.android.ubca.UBActivity;
import com.quanetix.android.ubca.record.RecordViewClient;
import com.quanetix.android.ubca.utility.HttpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**Writes the media at the given path to a file in the app's data directory.
 * <p>On completion, {@link MediaPlayerHelper#mediaPath} or {@link MediaPlayerHelper#error} is set, and
 * {@link MediaSetupCallback} is messaged to handle completion.*/
final class MediaPrepareTask implements Runnable {

    private Handler handler;
    private MediaPlayerHelper owner;
    private Activity activity;
    private String path;

    MediaPrepareTask(MediaPlayerHelper owner, Activity activity, String path, Handler handler) {
        this.owner = owner;
        this.activity = activity;
        this.path = path;
        this.handler = handler;
    }

    /**
     * Runs on a background thread; the labeled block lets each failure skip to the final message
     * with error set.
     */
    public final void run() {

        prepare: {
            if (RecordViewClient.isAudioUrl(path)) {
                // The file name is fixed per media type, so each new download replaces the
                // previous file of that type.
                owner.mediaPath = "ubAudio" + RecordViewClient.getFileExtension(path);
            }
            
            else if (RecordViewClient.isVideoUrl(path)) {
                owner.mediaPath = "ubVideo" + RecordViewClient.getFileExtension(path);
                owner.isVideo = true;
            }
            
            else {
                // Neither audio nor video: no file is created, and setup shows the error view.
                owner.error = "Incompatible file type: " + path;
                break prepare;
            }
            
            //create the path to the target file in the app's home directory
            final File file = new File(UBActivity.getBaseDataDir(activity), owner.mediaPath);
            
            try {
                // Deleting first makes the download start from an empty file.
                if (file.exists()) file.delete();
                file.createNewFile();
            } catch (IOException e) {
                owner.error = "Could not create file: " + file.toString() + ", " + e.toString();
                break prepare;
            }

            final FileOutputStream out;
            
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                owner.error = "Could not create output stream to file: " + file.toString() + ", " + e.toString();
                break prepare;
            }
            
            // A failed download sets error, so setup shows the error view.
            if (!HttpUtil.downloadFile(out, path)) owner.error = "Could not download: " + path;
            
            try {
                out.close();
            } catch (@SuppressWarnings("unused") IOException e) {
                //fail silently
            }
            
            // mediaPath changes from the bare file name to the absolute path only after a
            // download.
            owner.mediaPath = file.getAbsolutePath();
        }
        
        //tell the owner that preparation has finished
        handler.sendEmptyMessage(0);
    }
}

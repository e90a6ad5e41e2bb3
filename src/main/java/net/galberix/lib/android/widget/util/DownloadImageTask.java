/*
 * Downloads a remote image over HTTP on a background thread and writes it into the app's private
 * files directory, returning the written file. The caller gives the target file to the constructor
 * and the source Uri to the task, and the progress-dialog base class receives the context and a
 * loading string resource.
 */
package net.galberix.lib.android.widget.util;

import android.content.Context;
import android.net.Uri;

import com.valritix.kiwi.android.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.galberix.lib.android.os.ProgressDialogTask;

public class DownloadImageTask extends ProgressDialogTask<Uri, File> {

    private final File destFile;

    public DownloadImageTask(Context context, File destFile) {
        super(context, R.string.generic_loading);
        this.destFile = destFile;
    }

    @Override
    protected File doInBackgroundThread(Uri... params) throws Exception {
        Thread.currentThread().setName("Download Image Task");
        Uri remoteImage = params[0];
        // Only the name of destFile is used, so the file always lands directly in getFilesDir()
        // wherever destFile points; for example /sdcard/pics/a.png becomes <filesDir>/a.png.
        File destination = new File(getContext().getFilesDir(), destFile.getName());

        HttpURLConnection c = (HttpURLConnection) new URL(remoteImage.toString()).openConnection();
        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(destination), 4096);
        try {
            InputStream input = c.getInputStream();
            int oneByte;
            // Each read returns a single byte, and the 4096-byte output buffer groups the file
            // writes.
            while ((oneByte = input.read()) != -1) {
                output.write(oneByte);
            }
            input.close();
        } finally {
            output.close();
            c.disconnect();
        }

        return destination;
    }
}

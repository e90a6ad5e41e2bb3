/*
 * Uploads the user's picture and, unless built for the picture only, the whole profile as JSON, on
 * a background thread behind a progress dialog. doInBackgroundThread always tries the picture
 * first and then the profile, and onFinalize closes the parent activity after a full-profile
 * update. The picture goes as a raw JPEG PUT streamed by writeImage. The profile goes as the JSON
 * that JSONMarshaller loads for the current session's user id. Each connection is disconnected in
 * a finally block, so a failed request still releases it.
 */
package com.valritix.kiwi.android.task;

import android.app.Activity;
import android.content.Context;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.Config;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.common.core.KiwiRetrieveTask;
import com.valritix.kiwi.android.data.JSONMarshaller;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import net.galberix.lib.android.os.ProgressDialogTask;

import org.json.JSONException;

/**
 * Progress dialog to upload the user's picture.
 */
public class UpdateProfileTask extends ProgressDialogTask<Void, Void> {

    /**
     * Uploads just the picture, otherwise uploads the whole profile
     */
    private final boolean pictureOnly;

    /**
     * Used both as the context for the connections and as the activity that is finished after a
     * full upload.
     */
    private final Activity mParent;

    /**
     * Build a new dialog
     *
     * @param parent activity opening the dialog
     * @param pictureOnly whether to upload just the picture
     */
    public UpdateProfileTask(final Activity parent, final boolean pictureOnly) {
        super(parent, R.string.generic_working);
        this.pictureOnly = pictureOnly;
        mParent = parent;
    }

    @Override
    protected Void doInBackgroundThread(final Void... params)
            throws Exception {

    	// This does nothing when there is no non-empty cropped picture, so a profile-only change
    	// still reaches the profile upload.
    	uploadPicture(mParent);
    	
        if (!this.pictureOnly) {
        	
            uploadProfile(mParent);
        }
        return null;
    }

    @Override
    protected void onFinalize() {
        super.onFinalize();
        if (!this.pictureOnly) {

            // Only the full-profile flow closes the screen; a picture-only update leaves the
            // parent open.
            mParent.finish();
        }
    }
    
    /**
     * Uploads the local picture to the server.
     *
     * If the user has taken no picture yet, takes no action.
     */
    private static void uploadPicture(final Context context)
            throws IOException, JSONException {

    	File httpImage = Config.PICTURE_SELF; 
    	
        //Doesn't upload if the user hasn't cropped any picture
        if (httpImage.exists() && (httpImage.length()!=0)) {

        	// Before the new picture is sent, the session's stored image URL is overwritten with
        	// an empty string.
        	Application.getInstance().getUserSession().getSession().setUserProfileImageUrl("");

            UpdateProfileTask.uploadPicture(context, httpImage);
        }
    }

    public static void uploadPicture(final Context context, final File privateImage)
            throws IOException, JSONException {

        // A missing file means no request is made and no error is raised.
        if (privateImage.exists()) {

            HttpURLConnection conn = createConnection(
                    context, Path.USER_PROFILE_IMAGE_NEW, "image/jpeg", "PUT");
            conn.connect();
            try {

                // writeImage takes ownership of this stream and closes it.
                UpdateProfileTask.writeImage(conn, new FileInputStream(privateImage));

            } finally {

                conn.disconnect();
            }
        }
    }
    
    /**
     * Uploads whole profile of the logged user.
     */
    private static void uploadProfile(final Context context)
            throws IOException, JSONException {
        
    	JSONMarshaller marshaller = new JSONMarshaller(Application.getInstance(),Application.getInstance().getUserSession().getSession().getUserId());

        String uri = Path.USER_PROFILE_V1;

        // The body is the marshalled profile JSON for the session's user id, sent with PUT.
        HttpURLConnection conn = createConnection(context, uri, "application/json", "PUT");
        conn.connect();
        try {

            UpdateProfileTask.doRequest(conn, marshaller.load().toString());

        } finally {

            conn.disconnect();
        }
    }

    private static void writeImage(final HttpURLConnection conn, final FileInputStream fileToUpload)
            throws IOException {

        // send the file
        try {
            final DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // The chunk size is what the stream reports as available, capped at 1024. For a
            // 3000-byte file the buffer is 1024 bytes and the later reads take the rest. An empty
            // file gives a zero-length buffer, a first read of 0 and no loop passes.
            int bytesToSend = Math.min(fileToUpload.available(), 1024);
            byte[] buf = new byte[bytesToSend];

            // get the first bytes
            int bytesRead = fileToUpload.read(buf, 0, bytesToSend);

            while (bytesRead > 0) {

                dos.write(buf, 0, bytesToSend);

                bytesToSend = Math.min(fileToUpload.available(), 1024);

                bytesRead = fileToUpload.read(buf, 0, bytesToSend);
            }

            KiwiRetrieveTask.checkResponseCode(conn);

            dos.flush();
        } finally {
            // Closing in finally releases the file even when writing or the status check fails.
            fileToUpload.close();
        }
    }
}

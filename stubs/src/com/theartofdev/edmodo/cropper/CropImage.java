// Stand-in for the image cropper's entry point: hands the image to the system editor for request 203.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /** The crop result carried by the returned intent. */
    public static ActivityResult getActivityResult(Intent data) {
        // Reads the data uri, not the library's result extra; an editor that returns no data gives
        // null.
        return new ActivityResult(data == null ? null : data.getData());
    }

    /** Starts building a crop of the given image. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** The cropped image. */
        public Uri getUri() {
            return uri;
        }
    }

    public static class ActivityBuilder {
        private final Uri uri;

        ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        /** Sets the guidelines; the system editor has its own. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** Opens the editor; the result comes back to the activity with CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
        public void start(Activity activity) {
            // Opens an ACTION_EDIT app, not the library's crop screen; with none, only a warning
            // is logged and no result arrives.
            Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(uri, "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                Log.w("cropper", "no image editor", e);
            }
        }
    }
}

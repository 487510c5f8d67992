// Stand-in for the image cropper's entry point: hands the image to the system editor for request 203.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class d {
    public static final int REQUEST_CODE = 203;

    /** The crop result carried by the returned intent. */
    public static b_2 a(Intent data) {
        return new b_2(data == null ? null : data.getData());
    }

    /** Starts building a crop of the given image. */
    public static Builder a(Uri uri) {
        return new Builder(uri);
    }

    public static class b_2 {
        private final Uri uri;

        b_2(Uri uri) {
            this.uri = uri;
        }

        /** The cropped image. */
        public Uri b() {
            return uri;
        }
    }

    public static class Builder {
        private final Uri uri;

        Builder(Uri uri) {
            this.uri = uri;
        }

        /** Sets the guidelines; the system editor has its own. */
        public Builder a(CropImageView.c guidelines) {
            return this;
        }

        /** Opens the editor; the result comes back to the activity with REQUEST_CODE. */
        public void a(Activity activity) {
            Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(uri, "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                activity.startActivityForResult(intent, REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                Log.w("cropper", "no image editor", e);
            }
        }
    }
}

// Stand-in for the image cropper's view: only its guideline setting is used.
package com.theartofdev.edmodo.cropper;

/**
 * Not a View here, unlike the library's.
 */
public class CropImageView {

    /** When to show the crop guidelines. */
    public enum Guidelines { ON, OFF }
}

/*
 * Stand-in (stubs/) for the image-crop library's view: only its guidelines setting is used.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    /** When the crop frame's guidelines show. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}

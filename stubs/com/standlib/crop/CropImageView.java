/*
 * Stand-in (stubs/) for the image-crop library's view: only its guidelines setting is used.
 */
package com.standlib.crop;

public class CropImageView {
    /** When the crop frame's guidelines show. */
    public enum f {
        OFF, ON_TOUCH, ON
    }
}

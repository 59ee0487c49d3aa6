// Stand-in for the maker's com.ox.gpuimage.Rotation (not served by any registry): the four
// right-angle rotations of the rendered image.
package com.ox.gpuimage;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /** 0, 90, 180 or 270 degrees; any other value is refused. */
    public static Rotation fromInt(int degrees) {
        switch (degrees) {
            case 0:
                return NORMAL;
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                throw new IllegalArgumentException(degrees + " is not a rotation");
        }
    }
}

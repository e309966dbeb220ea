package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader: loads the desktop OpenCV natives that the openpnp
 * package ships.
 */
public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}

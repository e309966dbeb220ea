package com.player.calibration;

/**
 * Result of CalibrationManager.getCirCleStruct, delivered on the main looper.
 */
public interface CalibrationListener {

    /**
     * @param calibration 10-field string such as 5_dr_cx_cy_w_h_236.0_0.0_0.0_0.0
     */
    void onGetCircleStructSuccess(int device, String filePath, String calibration);

    /**
     * Called when no circle was found for that device and file; no calibration string comes with
     * it.
     */
    void onGetCircleStructFailure(int device, String filePath);
}

package com.player.data.panoramas.deviceparse;

import com.player.data.panoramas.Image;

import java.text.ParseException;

/**
 * Parses a device calibration string into the image's lens parameters.
 */
public interface IDeviceParse {
    /**
     * Fills imgdata's lenParam and lens fields. Image.Parser ignores the result and checks only
     * whether lenses were added.
     */
    boolean parse(Image imgdata, String info_data) throws ParseException;
}

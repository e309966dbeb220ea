/*
 * Parses a two-lens calibration string whose first character is "2" into lens positions and image
 * geometry, then applies fixed coefficients. The string must split on "_" into at least 19 fields:
 * the label, six values per lens, origin size, panorama size, degree and mask degree. Integer
 * fields are parsed as floats and truncated. Unlike the other parsers, number errors are caught
 * here, so the method returns false instead of throwing. Success appends two lenses without
 * clearing the list.
 */
package com.player.data.panoramas.deviceparse;

import android.util.Log;

import com.player.data.panoramas.Image;
import com.player.data.panoramas.LenParam;
import com.player.util.PLMath;

import java.text.ParseException;

public class Real3DParse implements IDeviceParse {
    @Override
    public boolean parse(Image imgdata, String info_data) {
        boolean result = false;
        String[] temps = null;

        if (info_data == null) {
            result = false;

        } else if (!info_data.startsWith("2")) {
            result = false;

        } else {
            // A string with no underscore leaves temps null and fails the length check.
            if (info_data.contains("_")) {
                temps = info_data.split("_");
            }

            if (temps == null || temps.length < 19) {
                Log.i("Real3DParse", "Real3D infodata length smaller than 19");
                result = false;

            } else {
                LenParam leftLenParam = new LenParam();
                LenParam rightLenParam = new LenParam();

                // A field that is no number fails the whole string: no lenses are added.
                try{
                    // Truncating through float lets values such as "1920.0" become 1920. "3.7"
                    // becomes 3 without an error.
                    imgdata.label = (int)PLMath.string2Float(temps[0]);

                    leftLenParam.dr = (int)PLMath.string2Float(temps[1]);
                    leftLenParam.centerx = (int)PLMath.string2Float(temps[2]);
                    leftLenParam.centery = (int)PLMath.string2Float(temps[3]);
                    leftLenParam.yaw = PLMath.string2Float(temps[4]);
                    leftLenParam.pitch = PLMath.string2Float(temps[5]);
                    leftLenParam.roll = PLMath.string2Float(temps[6]);

                    rightLenParam.dr = (int)PLMath.string2Float(temps[7]);
                    rightLenParam.centerx = (int)PLMath.string2Float(temps[8]);
                    rightLenParam.centery = (int)PLMath.string2Float(temps[9]);
                    rightLenParam.yaw = PLMath.string2Float(temps[10]);
                    rightLenParam.pitch = PLMath.string2Float(temps[11]);
                    rightLenParam.roll = PLMath.string2Float(temps[12]);

                    imgdata.originwidth = (int)PLMath.string2Float(temps[13]);
                    imgdata.originheight = (int)PLMath.string2Float(temps[14]);
                    imgdata.panow = (int)PLMath.string2Float(temps[15]);
                    imgdata.panoh = (int)PLMath.string2Float(temps[16]);
                    imgdata.degree = PLMath.string2Float(temps[17]);
                    imgdata.maskdegree = PLMath.string2Float(temps[18]);

                }catch (ParseException e){
                    Log.e("Real3DParse", "Real3D infodata field is no number");
                    return false;
                }

                // These fixed a to e values match the tag-2 set in DetuTwinsParse and are applied
                // to both lenses.
                leftLenParam.a = 1.014f;
                rightLenParam.a = 1.014f;
                leftLenParam.b = -7.455f;
                rightLenParam.b = -7.455f;
                leftLenParam.c = 8.474f;
                rightLenParam.c = 8.474f;
                leftLenParam.d = 0.0183f;
                rightLenParam.d = 0.0183f;
                leftLenParam.e = 0.0007f;
                rightLenParam.e = 0.0007f;

                imgdata.lenParam.add(leftLenParam);
                imgdata.lenParam.add(rightLenParam);

                Log.i("Real3DParse", "Real3DParse info_data parse success");
                result = true;
            }
        }
        return result;
    }

}

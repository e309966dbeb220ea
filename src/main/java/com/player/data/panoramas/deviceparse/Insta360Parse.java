/*
 * Parses a two-lens calibration string whose first character is "2" and sets fixed optics for both
 * lenses. The string must contain "_" and split into at least 15 fields. Field 0 is the image
 * label, fields 1 to 12 hold six values per lens, and 13 to 14 hold the origin size. Degree, mask
 * degree, the a to e coefficients and rz are constants rather than read from the string. Failures
 * return false without logging, and success appends to imgdata.lenParam without clearing it.
 */
package com.player.data.panoramas.deviceparse;

import android.util.Log;

import com.player.data.panoramas.Image;
import com.player.data.panoramas.LenParam;
import com.player.util.PLMath;

import java.text.ParseException;

public class Insta360Parse implements IDeviceParse {

    @Override
    public boolean parse(Image imgdata, String info_data) throws ParseException {
        boolean result = false;
        String[] temps=null;
        if (info_data == null){
            result = false;

        } else if (!info_data.startsWith("2")) {
            result = false;

        }else  {
            // Without an underscore, temps stays null and the null check below rejects the string.
            if(info_data.contains("_")){
                temps=info_data.split("_");
            }

            if (temps == null || temps.length < 15) {
                result = false;
            }
            else {
                Log.i("Insta360Parse", "Insta360 infodata length smaller than 14");
                LenParam leftLenParam = new LenParam();
                LenParam rightLenParam = new LenParam();

                imgdata.label = PLMath.string2Int(temps[0]);

                leftLenParam.dr = PLMath.string2Int(temps[1]);
                leftLenParam.centerx = PLMath.string2Int(temps[2]);
                leftLenParam.centery = PLMath.string2Int(temps[3]);
                leftLenParam.yaw = PLMath.string2Float(temps[4]);
                leftLenParam.pitch = PLMath.string2Float(temps[5]);
                leftLenParam.roll = PLMath.string2Float(temps[6]);

                rightLenParam.dr = PLMath.string2Int(temps[7]);
                rightLenParam.centerx = PLMath.string2Int(temps[8]);
                rightLenParam.centery = PLMath.string2Int(temps[9]);
                rightLenParam.yaw = PLMath.string2Float(temps[10]);
                rightLenParam.pitch = PLMath.string2Float(temps[11]);
                rightLenParam.roll = PLMath.string2Float(temps[12]);

                imgdata.originwidth = PLMath.string2Int(temps[13]);
                imgdata.originheight = PLMath.string2Int(temps[14]);
                //视场角和掩膜角度都是角度
                imgdata.degree = 236 ;
                imgdata.maskdegree =192 ;


                // The coefficients are the same for both lenses. b here is −5.955, while the fixed
                // sets in DetuTwinsParse and Real3DParse use −7.455.
                leftLenParam.a = 1.014f;
                rightLenParam.a = 1.014f;
                leftLenParam.b = -5.955f;
                rightLenParam.b = -5.955f;
                leftLenParam.c = 8.474f;
                rightLenParam.c = 8.474f;
                leftLenParam.d = 0.0183f;
                rightLenParam.d = 0.0183f;
                leftLenParam.e = 0.0007f;
                rightLenParam.e = 0.0007f;


                imgdata.lenParam.add(leftLenParam);
                imgdata.lenParam.add(rightLenParam);

                // rz is set for every string this parser accepts.
                imgdata.rz = -90; //insta360 const value

                result = true;
            }
        }
        return result;
    }
}

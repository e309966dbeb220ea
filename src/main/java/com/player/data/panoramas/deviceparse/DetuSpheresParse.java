/*
 * Reads a single-lens calibration string that starts with "5_" into one lens record and the
 * image's size and degree. The string must split on "_" into at least 10 fields. Field 0 is the
 * tag, fields 1 to 3 go to the lens centre and dr, 4 to 6 go to the image, and 7 to 9 are the lens
 * coefficients. Rejected input returns false and adds nothing. Success appends without clearing
 * earlier lenses.
 */
package com.player.data.panoramas.deviceparse;

import android.util.Log;

import com.player.data.panoramas.Image;
import com.player.data.panoramas.LenParam;
import com.player.util.PLMath;

import java.text.ParseException;

public class DetuSpheresParse implements IDeviceParse{
    @Override
    public boolean parse(Image imgdata, String info_data) throws ParseException {
        boolean result=false;
        // The lens is built up front but only added to imgdata on the success path.
        LenParam lenParam=new LenParam();
        if(info_data==null){
            Log.e("DetuSpheresParse","Sphere800s infodata is null");
        }
        else if(!info_data.startsWith("5_")){
            Log.e("DetuSpheresParse","Sphere800s infodata is error");
        }
        else{
            String[] temps=info_data.split("_");
            if(temps.length<10){
                Log.i("DetuSpheresParse","Sphere800s infodata length smaller than 10");
            }
            else{
                lenParam.dr= PLMath.string2Int(temps[1]);
                lenParam.centerx= PLMath.string2Int(temps[2]);
                lenParam.centery= PLMath.string2Int(temps[3]);
                // Origin width, height and degree belong to the image, not the lens.
                imgdata.originwidth= PLMath.string2Int(temps[4]);
                imgdata.originheight= PLMath.string2Int(temps[5]);
                imgdata.degree= PLMath.string2Float(temps[6]);
                lenParam.a= PLMath.string2Float(temps[7]);
                lenParam.b= PLMath.string2Float(temps[8]);
                lenParam.c= PLMath.string2Float(temps[9]);

                imgdata.lenParam.add(lenParam);
                result=true;
                Log.i("DetuSpheresParse","Sphere800 info_data parse success,LenParam: "+lenParam.toString());

            }
        }
        return result;
    }
}

/*
 * Turns an underscore-separated calibration string that starts with "F4_" into four lens records
 * appended to the image. The single parse method checks for null and the prefix, splits on "_" and
 * requires at least 29 fields. It then reads six values per lens from fields 1 to 24, the image
 * degree from field 25, and three coefficients a, b and c from fields 26 to 28, which all lenses
 * share. Null, wrong-prefix and short input return false without touching imgdata. Existing
 * entries in imgdata.lenParam are kept, so a second successful call appends four more.
 */
package com.player.data.panoramas.deviceparse;

import android.util.Log;

import com.player.data.panoramas.Image;
import com.player.data.panoramas.LenParam;
import com.player.util.PLMath;

import java.text.ParseException;

public class DetuF4Parse implements IDeviceParse{
    @Override
    public boolean parse(Image imgdata, String info_data) throws ParseException {
        boolean result=false;
        if(null==info_data){
            Log.e("DetuF4Parse", "detuF4 infodata is null");
        }
        else if(!info_data.startsWith("F4_")){
            Log.e("DetuF4Parse", "detuF4 infodata is error");
        }
        else{
            // String.split drops trailing empty strings, so a string ending in "__" yields fewer
            // fields and can fail the length check below.
            String[] temps=info_data.split("_");
            // 29 fields means the "F4" tag at index 0 plus 28 numeric values, which is the count
            // the log message refers to.
            if(temps.length<29){
                Log.e("DetuF4Parse", "detuF4 infodata length smaller than 28");
            }
            else{
                // Each lens uses six consecutive fields starting at 1 + 6 × (n − 1): dr, centerx
                // and centery as integers, then yaw, pitch and roll as floats. For example, lens 3
                // starts at field 13.
                LenParam lenParam1=new LenParam();
                lenParam1.dr= PLMath.string2Int(temps[1]);
                lenParam1.centerx= PLMath.string2Int(temps[2]);
                lenParam1.centery= PLMath.string2Int(temps[3]);
                lenParam1.yaw= PLMath.string2Float(temps[4]);
                lenParam1.pitch= PLMath.string2Float(temps[5]);
                lenParam1.roll= PLMath.string2Float(temps[6]);

                LenParam lenParam2=new LenParam();
                lenParam2.dr=PLMath.string2Int(temps[7]);
                lenParam2.centerx=PLMath.string2Int(temps[8]);
                lenParam2.centery= PLMath.string2Int(temps[9]);
                lenParam2.yaw= PLMath.string2Float(temps[10]);
                lenParam2.pitch= PLMath.string2Float(temps[11]);
                lenParam2.roll= PLMath.string2Float(temps[12]);

                LenParam lenParam3=new LenParam();
                lenParam3.dr=PLMath.string2Int(temps[13]);
                lenParam3.centerx=PLMath.string2Int(temps[14]);
                lenParam3.centery=PLMath.string2Int(temps[15]);
                lenParam3.yaw= PLMath.string2Float(temps[16]);
                lenParam3.pitch= PLMath.string2Float(temps[17]);
                lenParam3.roll= PLMath.string2Float(temps[18]);

                LenParam lenParam4=new LenParam();
                lenParam4.dr=PLMath.string2Int(temps[19]);
                lenParam4.centerx=PLMath.string2Int(temps[20]);
                lenParam4.centery=PLMath.string2Int(temps[21]);
                lenParam4.yaw= PLMath.string2Float(temps[22]);
                lenParam4.pitch= PLMath.string2Float(temps[23]);
                lenParam4.roll= PLMath.string2Float(temps[24]);

                // One degree value covers the whole image, so it sits between the lens blocks and
                // the shared coefficients.
                imgdata.degree= PLMath.string2Float(temps[25]);

                // a, b and c are read once and copied into every lens. d and e are never set here
                // and keep their LenParam defaults.
                lenParam1.a= PLMath.string2Float(temps[26]);
                lenParam2.a=lenParam1.a;
                lenParam3.a=lenParam1.a;
                lenParam4.a=lenParam1.a;
                lenParam1.b= PLMath.string2Float(temps[27]);
                lenParam2.b=lenParam1.b;
                lenParam3.b=lenParam1.b;
                lenParam4.b=lenParam1.b;
                lenParam1.c= PLMath.string2Float(temps[28]);
                lenParam2.c=lenParam1.c;
                lenParam3.c=lenParam1.c;
                lenParam4.c=lenParam1.c;

                // The append order fixes each lens's index in the list: field block 1 becomes the
                // first new entry.
                imgdata.lenParam.add(lenParam1);
                imgdata.lenParam.add(lenParam2);
                imgdata.lenParam.add(lenParam3);
                imgdata.lenParam.add(lenParam4);
                Log.i("DetuF4Parse", "detuF4 info_data parse success");
                result=true;
            }
        }

        return result;
    }
}

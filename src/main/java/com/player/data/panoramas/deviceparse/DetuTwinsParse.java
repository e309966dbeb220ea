/*
 * Parses two-lens calibration strings whose tag, field 0, is 2, 3, 4 or 6, and replaces the
 * image's lens list with two new lenses. Fields 1 to 14 share one layout for all tags: six values
 * per lens, then origin width and height. Fields 15 onward, and where the lens coefficients come
 * from, depend on the tag. After the branches, sg and st are normalised by the origin height and
 * width. Failed checks return false before the lens list is cleared, so earlier lenses survive
 * rejected input.
 */
package com.player.data.panoramas.deviceparse;

import android.util.Log;

import com.player.data.panoramas.Image;
import com.player.data.panoramas.LenParam;
import com.player.util.PLMath;

import java.text.ParseException;

public class DetuTwinsParse implements IDeviceParse {

    @Override
    public boolean parse(Image imgdata, String info_data) throws ParseException {
        boolean result=false;
        if(info_data == null){
            Log.e("DetuTwinsParse", "detutwins infodata is null");
        }
        else if(!(info_data.startsWith("2_")
                ||info_data.startsWith("3_")
                ||info_data.startsWith("4_")
                ||info_data.startsWith("6_"))){
            Log.e("DetuTwinsParse", "detutwins infodata is error");
        }
        else{
            String[] temps=info_data.split("_");
            int ts=temps.length;
            // 18 is the smallest length any tag accepts, used for tag 4. The tag-specific check
            // below raises it for the other tags.
            if(ts<18){
                Log.i("DetuTwinsParse", "detutwins infodata length smaller than 18");
            }
            else{
                if((int) PLMath.string2Float(temps[0])>=2){
                    int label=PLMath.string2Int(temps[0]);
                    // The minimum covers the highest index each branch reads: tag 6 reads up to
                    // field 26, so it needs 27. Tag 4 reads up to 17, so it needs 18. Tags 2 and 3
                    // read up to 18, so they need 19.
                    int minLength=(label==6)?27:((label==4)?18:19);
                    if(ts<minLength){
                        Log.i("DetuTwinsParse", "detutwins infodata length smaller than "+minLength);
                        return result;
                    }
                    //清空已有的镜头参数
                    imgdata.lenParam.removeAll(imgdata.lenParam);
                    LenParam lenParam1, lenParam2;
                    lenParam1 = new LenParam();
                    lenParam2 = new LenParam();
                    imgdata.label=PLMath.string2Int(temps[0]);
                    lenParam1.dr= PLMath.string2Int(temps[1]);
                    lenParam1.centerx= PLMath.string2Int(temps[2]);
                    lenParam1.centery= PLMath.string2Int(temps[3]);
                    lenParam1.yaw= PLMath.string2Float(temps[4]);
                    lenParam1.pitch= PLMath.string2Float(temps[5]);
                    lenParam1.roll= PLMath.string2Float(temps[6]);

                    lenParam2.dr= PLMath.string2Int(temps[7]);
                    lenParam2.centerx= PLMath.string2Int(temps[8]);
                    lenParam2.centery= PLMath.string2Int(temps[9]);
                    lenParam2.yaw= PLMath.string2Float(temps[10]);
                    lenParam2.pitch= PLMath.string2Float(temps[11]);
                    lenParam2.roll= PLMath.string2Float(temps[12]);

                    imgdata.originwidth=PLMath.string2Int(temps[13]);
                    imgdata.originheight=PLMath.string2Int(temps[14]);
                    // Fields 15 onward mean different things per tag. Tag 4 gives degree and mask
                    // degree. Tag 6 gives hd, ve, sg, st, per-lens a/b/c, then degree and mask
                    // degree. Tags 2 and 3 give panorama width and height, then degree and mask
                    // degree.
                    if(imgdata.label==4){
                        imgdata.degree=PLMath.string2Float(temps[15]);
                        imgdata.maskdegree=PLMath.string2Float(temps[16]);
                    }else if(imgdata.label==6){
                        imgdata.hd=PLMath.string2Float(temps[15]);
                        imgdata.ve=PLMath.string2Float(temps[16]);
                        imgdata.sg=PLMath.string2Float(temps[17]);
                        imgdata.st=PLMath.string2Float(temps[18]);

                        lenParam1.a=PLMath.string2Float(temps[19]);
                        lenParam1.b=PLMath.string2Float(temps[20]);
                        lenParam1.c=PLMath.string2Float(temps[21]);
                        lenParam2.a=PLMath.string2Float(temps[22]);
                        lenParam2.b=PLMath.string2Float(temps[23]);
                        lenParam2.c=PLMath.string2Float(temps[24]);

                        imgdata.degree=PLMath.string2Float(temps[25]);
                        imgdata.maskdegree=PLMath.string2Float(temps[26]);
                    }
                    else{//普通twins
                        imgdata.panow=PLMath.string2Int(temps[15]);
                        imgdata.panoh=PLMath.string2Int(temps[16]);
                        imgdata.degree=PLMath.string2Float(temps[17]);
                        imgdata.maskdegree=PLMath.string2Float(temps[18]);
                    }
                    // Tag 2 overwrites a to e with fixed values shared by both lenses. Tag 3 keeps
                    // the LenParam defaults. Tag 4 reads only c, from field 17, and shares it.
                    if(imgdata.label==2){//使用固定的标定值
                        lenParam1.a=1.014f;
                        lenParam2.a= 1.014f;
                        lenParam1.b=-7.455f;
                        lenParam2.b=-7.455f;
                        lenParam1.c=8.474f;
                        lenParam2.c=8.474f;
                        lenParam1.d=0.0183f;
                        lenParam2.d=0.0183f;
                        lenParam1.e=0.0007f;
                        lenParam2.e=0.0007f;
                    } else if(imgdata.label==4){//a,b保持默认值
                        lenParam1.c=PLMath.string2Float(temps[17]);
                        lenParam2.c=lenParam1.c;
                    }
                    // These are floating-point divisions, so an origin height or width of 0 gives
                    // infinity or NaN rather than an exception. For tags other than 6, sg and st
                    // are not read from the string, so whatever imgdata already held is divided.
                    // For example, st 960 over width 3840 becomes 0.25.
                    imgdata.sg=imgdata.sg/imgdata.originheight;
                    imgdata.st=imgdata.st/imgdata.originwidth;

                    imgdata.lenParam.add(lenParam1);
                    imgdata.lenParam.add(lenParam2);

                    result=true;
                    Log.i("DetuTwinsParse","detutwins info_data parse success");
                }
            }
        }
        return result;
    }
}

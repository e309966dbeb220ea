/*
 * Lens-distortion mappings for panoramic images. Three methods move points between distorted and
 * corrected positions: WidegetUV and getRealXY use a radial polynomial built from the first
 * LenParam of the held Image, while WidegetXY applies fixed camera intrinsics with radial and
 * tangential coefficients. The GetDistortValue overloads evaluate a per-device radial function,
 * chosen by a numeric device type. Results that fall outside the valid range come back as (0, 0).
 */
package com.player.util;

import android.graphics.PointF;

import com.player.data.panoramas.Image;
import com.player.data.panoramas.LenParam;

public class DistortiondataStruct {
    Image imgdata ;
    float f;
    float max_dr;
    float maxangle;

    public DistortiondataStruct(Image imagedata){
        imgdata = imagedata ;
    }

    /**
     * x and y are offsets from the image centre, scaled so that radius 1 is the edge. Each point
     * keeps its direction, its radius r is replaced by a·r⁴ + b·r³ + c·r² + (1−a−b−c)·r, and the
     * result is mapped into 0..1 texture space.
     */
    public PointF WidegetUV(float x, float y) {
        PointF uv = new PointF();

        // Only the first lens entry is used, so the image must have at least one.
        LenParam lendata = imgdata.lenParam.get(0);
        double r2 = Math.sqrt((double) x * x + (double) y * y);
        double r1 = lendata.a * Math.pow(r2, 4) + lendata.b * Math.pow(r2, 3)
                + lendata.c * Math.pow(r2, 2);
        // The linear coefficient makes the four terms sum to 1, so radius 1 always maps to radius
        // 1.
        r1 = r1 + (1 - lendata.a - lendata.b - lendata.c) * r2;

        double dstx ;
        double dsty ;
        // r1 is zero at the centre, and this branch avoids dividing by a zero length there; for
        // example, (0, 0) gives (0.5, 0.5).
        if(r1 == 0)
        {
            dstx = 0.5 + x*0.5;
            dsty = 0.5 + y*0.5;
        }
        else {
            dstx = (x/Math.sqrt(x*x+y*y))* r1  ;
            dsty = r1*(y/Math.sqrt(x*x+y*y));
            // For example, with a = b = c = 0, the point (0.2, 0) keeps its radius and maps to
            // (0.6, 0.5).
            dstx = dstx*0.5 + 0.5;
            dsty = dsty*0.5 + 0.5;
        }

        if(dstx < 0 || dsty < 0 || dstx > 1 || dsty >1)
        {
            uv.x=0;
            uv.y=0;
        }
        else {
            uv.x = (float) dstx;
            uv.y = (float) dsty;
        }

        return uv;
    }

    /**
     * Maps a pixel through fixed intrinsics (focal lengths fx and fy, centre (959.5, 539.5)) using
     * radial terms k1, k2, k3 and tangential terms p1, p2, then converts back to pixels. The
     * centre pixel maps to itself.
     */
    public PointF WidegetXY(float x, float y) {
    /*
    鱼眼镜头校正参数
    Intrinsic matrix:
    [ 1092.8187767925504 ,  0.                , 959.5              ]
    [ 0.                 ,  1098.041582753248 , 539.5              ]
    [ 0.                 ,  0.                , 1.                 ]
    Distortion:
    [[-0.39621526286889164 , 0.1722668142498849 , -0.00015746626014076842 , 9.28883645086378e-05 , 0.03767705866388858]]*/
        double k1 = -0.39621526286889164;
        double k2 =  0.1722668142498849;
        double p1 = -0.00015746626014076842;
        double p2 = 9.28883645086378e-05;
        double k3 = 0.03767705866388858;
        double mcx = 959.5;
        double mcy = 539.5;
        double fx = 1092.8187767925504;
        double fy = 1098.041582753248;

        // Converts pixels to normalized camera coordinates; r2 below is the squared radius, not
        // the radius.
        double x1 = (x-mcx)/fx;
        double y1 = (y-mcy)/fy;
        double r2 = x1*x1 + y1*y1;
        double dstx = (1 + k1*r2 + k2*r2*r2 + k3*r2*r2*r2)*x1 + 2*p1*x1*y1 + p2*(r2+2*x1*x1) ;
        double dsty = (1 + k1*r2 + k2*r2*r2+ k3*r2*r2*r2)*y1 + p1*(r2+2*y1*y1) + 2*p2*x1*y1;

        PointF xy =new PointF();
        xy.x = (float)(fx*dstx+mcx);
        xy.y = (float)(fy*dsty+mcy);
        return xy;
    }

    public PointF getRealXY(float x, float y){
        PointF xy;

        LenParam lendata = imgdata.lenParam.get(0);
        float centerx = lendata.centerx;
        float centery = lendata.centery;
        // The radius is truncated to an int before it is used as the divisor.
        int radius = (int)lendata.dr;
        double dx = (x - (double) centerx) / radius;
        double dy = (y - (double) centery) / radius;
        double r2 = Math.sqrt(dx*dx + dy*dy);
        double r1 = lendata.a * r2*r2*r2 + lendata.b * r2*r2 + lendata.c *r2;
        // Expands to the same quartic as in WidegetUV, applied to the pixel radius scaled by dr.
        r1 = (1 - lendata.a - lendata.b - lendata.c + r1) * r2;

        if(r1 == 0)
        {
            xy = new PointF(x, y);
        }
        else {
            // The point moves along its ray from the lens centre by the ratio r2/r1. With a = b =
            // c = 0 the ratio is 1, and (x, y) comes back unchanged.
            double detau = Math.abs(r2/r1);

            double dstx = centerx + detau*dx * radius;
            double dsty = centery + detau*dy * radius;
            // The upper bounds exclude the last row and column.
            if(dstx < 0 || dsty < 0 || dstx >= imgdata.width -1 || dsty >=imgdata.height -1)
            {
                xy = new PointF(0, 0);
            }
            else {
                xy =new PointF((float)dstx, (float)dsty);
            }
        }
        return xy ;
    }


    /**
     * These two device types return the input value unchanged.
     */
    public float GetThetasDistortValue(float x){
        return x;
    }

    public float GetReal3DDistortValue(float x){
        return x;
    }

    /**
     * Same quartic as WidegetUV, mapping 0 to 0 and 1 to 1.
     */
    public float GetDetuTwinsDistortValue(float x, LenParam lendata){
        return lendata.a * x*x*x*x + lendata.b * x*x*x + lendata.c *x*x + (1-lendata.a-lendata.b-lendata.c) * x ;
    }

    public float GetDetuF4DistortValue(float x, LenParam lendata){
        return lendata.a * x*x*x*x + lendata.b * x*x*x + lendata.c *x*x + (1-lendata.a-lendata.b-lendata.c) * x ;
    }

    public float GetInstaDistortValue(float x, LenParam lendata){
        // The coefficients a, b and c are scaled by fixed powers of ten, d is used as a plain
        // linear term, and a constant is added.
        return (float)(lendata.a * Math.pow(10, -9) * Math.pow(x, 4) + lendata.b * Math.pow(10, -7) * Math.pow(x, 3)
                + lendata.c * Math.pow(10, -6) * Math.pow(x, 2) + lendata.d * x + 0.0007  );
    }
    public float GetDistortValue(float x, LenParam lendata){
        // This overload uses the polynomial for device type 2002 for every input.
        return GetDetuTwinsDistortValue(x, lendata);
    }

    public float GetDistortValue(float x, int deviceType, LenParam lendata){
        float y = 0;
        // A device type not listed here returns 0.
        switch(deviceType)
        {
            case 2004: // Insta
                y = GetInstaDistortValue(x, lendata);
                break;
            case 2002: // DetuTwins
                y = GetDetuTwinsDistortValue(x, lendata);
                break;
            case 4001: // DetuF4
                y = GetDetuF4DistortValue(x, lendata);
                break;
            case 2005: // Real3D
                y = GetReal3DDistortValue(x);
                break;
            case 2003: // ThetaS
                y = GetThetasDistortValue(x);
                break;

        }
        return y;
    }


}

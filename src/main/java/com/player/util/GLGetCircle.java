/*
 * Locates a circular lens outline in a photo. Each find method shrinks the image to 640 pixels
 * wide, turns it into blurred Canny edges, and traces contours. It keeps the contour near the
 * initial center whose least-squares circle radius is nearest the expected one, refits a circle on
 * that contour's convex hull, and scales the result back to original pixels. The Bitmap overloads
 * choose the 360 search or the plain search from a device code of 360. Circles below a size bar
 * are checked against the initial circle and partly or wholly replaced by it. Helpers draw circles
 * or points on bitmaps and save a bitmap as a JPEG.
 */
package com.player.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;

import com.player.data.panoramas.Image;
import com.player.util.structs.CircleStruct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Keeps the working contours and the scaled image height in fields that every find call
 * overwrites, so one instance serves one detection at a time.
 */
public class GLGetCircle {

	 
	/**
	 * Height in pixels of the current 640-wide working image; the size tests after each search
	 * loop compare fitted radii in that scaled space against it.
	 */
	private int height;

	
	/**
	 * All contours traced in the current call, indexed by the nMinIndex values; the list is
	 * emptied before a find method returns a detected circle.
	 */
	private List<MatOfPoint> contours;

	
	List<Point> points = new ArrayList<Point>();		
	
	/**
	 * Fits a circle to the points of a contour with the least squares method.
	 * */
	private CircleStruct fitCircleFromContour(int contourIndex,MatOfPoint data)
	{
		// The contour index is only passed through; the fit depends on the points alone.
		Point[] pdata = contourToPoints(data);	
		return fitCircleFromPoints(contourIndex,pdata);
	}

	/**
	 * Fits x² + y² + a·x + b·y + c = 0 by algebraic least squares: the sums below build the normal
	 * equations, whose solution gives center (−a/2, −b/2) and radius √(a² + b² − 4c)/2. Example:
	 * the points (1,0), (0,1), (−1,0), (0,−1) give C = G = 8 and D = E = H = 0, so a = b = 0, c =
	 * −1, center (0,0) and radius 1.
	 */
	private CircleStruct fitCircleFromPoints(int contourIndex,Point[] pdata) {
		CircleStruct pcs = new CircleStruct();
        // This zero circle is what callers get back when there are too few points.
        pcs.cx = 0;
        pcs.cy = 0;
        pcs.dr = 0;
		
		int	i;
		int	nDataNumber = 0;
		double aPara, bPara;
		double sumX, sumY, sumX2, sumY2, sumX3, sumY3, sumXY, sumX1Y2, sumX2Y1;
		double C, D, E, G, H;
		double a, b, c;
		double tData;
		
		sumX = sumY = sumX2 = sumY2 = sumX3 = sumY3 = sumXY = sumX1Y2 = sumX2Y1 = 0.0;
		nDataNumber = pdata.length;
		// Three points are the fewest that define a circle; below that the zero circle is returned
		// and only a log line marks the failure.
		if (nDataNumber < 3)
		{
			Log.d("", "Error: fit data number is less than 3!\n");
			return pcs;
		}

		// One pass collects every power and cross product the normal equations need, so the fit
		// costs linear time in the number of points.
		for (i = 0; i < pdata.length; i++)
		{
			tData = pdata[i].x;
			sumX += tData;
			sumX2 += tData * tData;
			sumX3 += tData * tData * tData;

			tData = pdata[i].y;
			sumY += tData;
			sumY2 += tData * tData;
			sumY3 += tData * tData * tData;

			sumXY += (pdata[i].x * pdata[i].y);
			sumX1Y2 += (pdata[i].x * pdata[i].y * pdata[i].y);
			sumX2Y1 += (pdata[i].x * pdata[i].x * pdata[i].y);

		}

		// C, D and G are n times the variance and covariance sums of x and y, and E and H are the
		// right-hand sides; the common factor n cancels in the ratios below.
		C = nDataNumber * sumX2 - sumX * sumX;
		D = nDataNumber * sumXY - sumX * sumY;
		E = nDataNumber * sumX3 + nDataNumber * sumX1Y2 - (sumX2 + sumY2) * sumX;
		G = nDataNumber * sumY2 - sumY * sumY;
		H = nDataNumber * sumX2Y1 + nDataNumber * sumY3 - (sumX2 + sumY2) * sumY;

		// Cramer's rule on the two-by-two system. If all points are collinear, C·G − D·D is zero
		// and the double division yields infinite or NaN values instead of throwing.
		a = (H * D - E * G) / (C * G - D * D);
		b = (H * C - E * D) / (D * D - G * C);
		// c follows from the first normal equation once a and b are known, averaged over the n
		// points.
		c = -(a * sumX + b * sumY + sumX2 + sumY2) / nDataNumber;

		aPara = a / (-2);
		bPara = b / (-2);
		pcs.cx = (float) aPara;
		pcs.cy = (float) bPara;
		// The radius is computed from the doubles and only then narrowed to float like the center.
		pcs.dr = (float) (Math.sqrt(b * b + a * a - 4 * c) / 2.0);
		return pcs;
	}
    
	/**
	 * Converts the bitmap to an OpenCV RGBA Mat and passes it to the 360 search when
	 * imgdata.device is 360, otherwise to the plain search; both take the initial circle from
	 * imgdata's first lens entry and release the temporary Mat.
	 */
	public CircleStruct findBestCircleFromImage(Bitmap bitmap,Image imgdata,int threshold,int public_errand){		
		Mat rgba = new Mat();
		Utils.bitmapToMat(bitmap, rgba);
		
		CircleStruct best_cs = null;
		
		if(imgdata.device == 360){			
			best_cs = findBestCircleFrom360Image(rgba,imgdata,threshold,public_errand);
		}		
		else{
			best_cs = findBestCircleFromImage(rgba,imgdata,threshold,public_errand);
		}		
		
		return best_cs;
	}
	
	/**
	 * Same dispatch as the Image overload, but the caller supplies the initial circle and the
	 * device code, and the bitmap's size is passed on; the plain search uses that height to clamp
	 * the radius.
	 */
	public CircleStruct findBestCircleFromImage(int device,Bitmap bitmap,CircleStruct initCircleStruct,int threshold,int public_errand){		
		Mat rgba = new Mat();
		Utils.bitmapToMat(bitmap, rgba);
		
		CircleStruct best_cs = null;
		
		if(device == 360){			
			best_cs = findBestCircleFrom360Image(initCircleStruct,rgba,bitmap.getWidth(),bitmap.getHeight(),threshold,public_errand);
		}		
		else{
			best_cs = findBestCircleFromImage(initCircleStruct,rgba,bitmap.getWidth(),bitmap.getHeight(),threshold,public_errand);
		}		
		
		return best_cs;
	}
	
	/**
	 * Searches near initCircleStruct, given in original pixels, and returns a circle in original
	 * pixels. The rgba Mat is released here, so the caller must not use it afterwards. With no
	 * contours at all, the caller's own initCircleStruct object is returned.
	 */
	public CircleStruct findBestCircleFrom360Image(CircleStruct initCircleStruct,Mat rgba,int width,int height,int threshold,int public_errand){		
		long times1 = System.currentTimeMillis();		
		contours = new ArrayList<MatOfPoint>();
		
		CircleStruct best_cs = new CircleStruct();
		// Scale factor to a 640-pixel-wide working copy: a 1920 × 1080 input gives alph = 1/3 and
		// a 640 × 360 working image.
		float alph = 640.0f / rgba.width();
		Size size = null;
		Mat scaled = null;
		size = new Size(rgba.width() * alph, rgba.height() * alph);
		scaled = new Mat(size, rgba.type());
		Imgproc.resize(rgba, scaled, size);	
		rgba.release();
		rgba = null;
		
		// Expected radius, tolerance and initial center are converted to working pixels so they
		// compare directly with contour coordinates.
		float expectedRadius = initCircleStruct.dr * alph;
		float fErrand = public_errand * alph;
		CircleStruct initCircle = new CircleStruct();
		initCircle.cx = initCircleStruct.cx * alph;
		initCircle.cy = initCircleStruct.cy * alph;
		initCircle.dr = initCircleStruct.dr * alph;
		// Stored in the field for the radius test after the loop; 360 in the 1920 × 1080 example.
		height = scaled.height();
		
		Mat mEdgesLocal = new Mat();
		Mat hierarchy = new Mat();
		// Edge preparation: the blur suppresses noise, dilate then erode with the default 3 × 3
		// kernel closes small gaps, Canny with thresholds 5 and 50 marks edges, and a second blur
		// widens the thin edge lines so that contour tracing follows joined outlines.
		Imgproc.cvtColor(scaled, mEdgesLocal, Imgproc.COLOR_RGB2GRAY);
		scaled.release();
		scaled = null;
		Imgproc.GaussianBlur(mEdgesLocal, mEdgesLocal, new Size(5, 5), 5);
		Imgproc.dilate(mEdgesLocal, mEdgesLocal, new Mat());
		Imgproc.erode(mEdgesLocal, mEdgesLocal, new Mat());
		Imgproc.Canny(mEdgesLocal, mEdgesLocal, 5, 50);
		Imgproc.GaussianBlur(mEdgesLocal, mEdgesLocal, new Size(5, 5), 5);		
		// RETR_LIST returns every contour without nesting, and CHAIN_APPROX_NONE keeps every
		// boundary pixel so the least-squares fit sees the full outline.
		Imgproc.findContours(mEdgesLocal, contours, hierarchy, Imgproc.RETR_LIST , Imgproc.CHAIN_APPROX_NONE);
		mEdgesLocal.release();
		mEdgesLocal = null;
		
		CircleStruct pCStruct = null;
		
		// A center passes when its distance to the initial center is under √2 times the tolerance,
		// the diagonal of the square that the per-axis test after the loop allows; tolerance 30
		// with alph = 1/3 gives about 14.1 working pixels.
		float maxCenterDistance = (float) Math.sqrt(2) * fErrand;
		float lastMinRadius = 100000000;//Maximum initialization
		int nMinIndex = -1;
		for (int i = 0; i < contours.size(); i++)
		{
	            Point vertex = new Point();
	            float[] radius = {0};
	            MatOfPoint2f temp = new MatOfPoint2f();
	            contours.get(i).convertTo(temp, CvType.CV_32FC2);
	            // The enclosing circle's center is the position check for the contour; only
	            // contours that pass it are fitted.
	            Imgproc.minEnclosingCircle(temp, vertex, radius); 
	            float dis = (float) Math.sqrt((vertex.x - initCircle.cx) * (vertex.x - initCircle.cx) + (vertex.y - initCircle.cy) * (vertex.y - initCircle.cy));
	            // Written as a negated less-than so that a NaN distance also skips the contour.
	            if (!(dis < maxCenterDistance))
	            {
	                continue;//Skip contours whose center is farther from the dial center than the allowed error
	            }

	            //Circle fitting, fit the circle according to the current contour
	            pCStruct = fitCircleFromContour(i,contours.get(i));
	                    
	            // Keeps the contour whose fitted radius is closest to expectedRadius.
	            if (Math.abs(pCStruct.dr - expectedRadius) < lastMinRadius)
	            {
	                // The comparison is strict, so on equal distances the earlier contour is kept.
	                lastMinRadius = Math.abs(pCStruct.dr - expectedRadius);
					Log.d("tmp_min_cs", "tmp_min_cs.cx ="+(pCStruct.cx / alph)+"tmp_min_cs.cy ="+(pCStruct.cy / alph)+",tmp_min_cs.dr="+(pCStruct.dr / alph));
	                // Only the index matters in the end: whenever nMinIndex is set, the circle is
	                // refitted below and best_cs is replaced.
	                best_cs = pCStruct;
	                nMinIndex = i;
	            }
		}		
		
		// With no contours at all, the caller's initial circle is returned unchanged below.
		if (contours.size() != 0)
		{			
			MatOfInt hull = new MatOfInt();//convex hull
			Point[] tempContour;	
			Point[] contourPoints;	
			
			if (nMinIndex != -1)
	        {
				// convexHull with a MatOfInt output gives indices into the contour, which are
				// mapped back to points; fitting on hull points leaves out inward dents of broken
				// edges.
				Imgproc.convexHull(contours.get(nMinIndex), hull);
				int[] tempHullIndices = hull.toArray();			
				tempContour = contourToPoints(contours.get(nMinIndex));	
				contourPoints = new Point[tempHullIndices.length];
				for(int k0 = 0;k0 < tempHullIndices.length;k0++){
					int idx = tempHullIndices[k0];
					contourPoints[k0] = tempContour[idx];
				}				            		
        		// The hull fit becomes the answer. When no contour passed the center filter,
        		// best_cs stays the freshly constructed struct and goes through the checks below.
        		best_cs = fitCircleFromPoints(0, contourPoints);
        	}
			        	
        	// height/2 is integer division, 180 for a 360-high working image; a radius above it is
        	// accepted as found and only scaled back.
        	if(best_cs.dr > height/2){
        		best_cs.cx = best_cs.cx / alph;
        		best_cs.cy = best_cs.cy / alph;
        		best_cs.dr = best_cs.dr / alph;
        	}
        	else{
	        	// Smaller circles are scaled back first, so the comparisons below use original
	        	// pixels. Example with tolerance 30 and initial (960, 540, 500): a fit of (975,
	        	// 530, 560) keeps its center, since both offsets are under 30, but its radius
	        	// differs by 60 and becomes 500.
	        	best_cs.dr = best_cs.dr / alph;
	        	best_cs.cx = best_cs.cx / alph;
	        	best_cs.cy = best_cs.cy / alph;	        	
	        	float r = initCircleStruct.dr;
	        	if((Math.abs(best_cs.cx - initCircleStruct.cx)<public_errand)&&
	        			(Math.abs(best_cs.cy - initCircleStruct.cy)<public_errand)){
	        	}
	        	else{//Fall back to the initial circle
	        		// From here best_cs is the caller's initCircleStruct object itself, so the
	        		// radius test below compares that object with its own radius and changes
	        		// nothing.
	        		best_cs = initCircleStruct;
	        	}
	        	
	        	if((Math.abs(r - best_cs.dr)>public_errand)){
	        		best_cs.dr = r;
	        	}	 
        	}
						
			hierarchy.release();
			hierarchy = null;
			// removeAll with the list itself empties it, dropping this call's contours.
			contours.removeAll(contours);	
			
			long times2 = System.currentTimeMillis();
			Log.d("", "times="+(times2-times1));			
			
			return best_cs;
		}
		
		return initCircleStruct;
	}
	
	/**
	 * Plain-image search. It works like the 360 search, but it tracks two candidates, accepts
	 * large circles from a third of the working height, and keeps the radius inside the bitmap
	 * vertically. It releases rgba and, with no contours, returns the caller's initCircleStruct
	 * object.
	 */
	public CircleStruct findBestCircleFromImage(CircleStruct initCircleStruct,Mat rgba,int bitmapWidth,int bitmapHeight,int threshold,int public_errand){		
		long times1 = System.currentTimeMillis();		
		contours = new ArrayList<MatOfPoint>();
		
		CircleStruct min_cs = new CircleStruct();
		CircleStruct tmp_min_cs = new CircleStruct();
		CircleStruct best_cs = new CircleStruct();
		float alph = 640.0f / rgba.width();
		Size size = null;
		Mat scaled = null;
		size = new Size(rgba.width() * alph, rgba.height() * alph);
		scaled = new Mat(size, rgba.type());
		Imgproc.resize(rgba, scaled, size);	
		rgba.release();
		rgba = null;
		
		float expectedRadius = initCircleStruct.dr * alph;
		float fErrand = public_errand * alph;
		CircleStruct initCircle = new CircleStruct();
		initCircle.cx = initCircleStruct.cx * alph;
		initCircle.cy = initCircleStruct.cy * alph;
		initCircle.dr = initCircleStruct.dr * alph;
		height = scaled.height();
		
		Mat mEdgesLocal = new Mat();
		Mat hierarchy = new Mat();
		Imgproc.cvtColor(scaled, mEdgesLocal, Imgproc.COLOR_RGB2GRAY);
		scaled.release();
		scaled = null;
		Imgproc.GaussianBlur(mEdgesLocal, mEdgesLocal, new Size(5, 5), 5);
		Imgproc.dilate(mEdgesLocal, mEdgesLocal, new Mat());
		Imgproc.erode(mEdgesLocal, mEdgesLocal, new Mat());
		Imgproc.Canny(mEdgesLocal, mEdgesLocal, 5, 50);
		Imgproc.GaussianBlur(mEdgesLocal, mEdgesLocal, new Size(5, 5), 5);		
		Imgproc.findContours(mEdgesLocal, contours, hierarchy, Imgproc.RETR_LIST , Imgproc.CHAIN_APPROX_NONE);
		mEdgesLocal.release();
		mEdgesLocal = null;	
				
		CircleStruct pCStruct = null;
		
		float maxCenterDistance = (float) Math.sqrt(2) * fErrand;
		float lastMinRadius = 100000000;//Maximum initialization
		float lastMinRadius2 = 100000000;//Maximum initialization
		int nMinIndex = -1,nMinIndex2 = -1;
		for (int i = 0; i < contours.size(); i++)
		{
			Point vertex = new Point();
	        float[] radius = {0};
	        MatOfPoint2f temp = new MatOfPoint2f();
	        contours.get(i).convertTo(temp, CvType.CV_32FC2);
	        Imgproc.minEnclosingCircle(temp, vertex, radius); 
	        float dis = (float) Math.sqrt((vertex.x - initCircle.cx) * (vertex.x - initCircle.cx) + (vertex.y - initCircle.cy) * (vertex.y - initCircle.cy));
	        if (!(dis < maxCenterDistance))
	        {
	            continue;//Skip contours whose center is farther from the dial center than the allowed error
	        }

	        //Circle fitting, fit the circle according to the current contour
	        pCStruct = fitCircleFromContour(i,contours.get(i));
	                    
	        // First tracker: the radius nearest the expected one, with no size limit.
	        if (Math.abs(pCStruct.dr - expectedRadius) < lastMinRadius2)
	        {
	            lastMinRadius2 = Math.abs(pCStruct.dr - expectedRadius);
	            
				Log.d("tmp_min_cs", "tmp_min_cs.cx ="+(pCStruct.cx /  alph)+"tmp_min_cs.cy ="+(pCStruct.cy /  alph)+",tmp_min_cs.dr="+(pCStruct.dr /  alph));
	            tmp_min_cs = pCStruct;
	            nMinIndex = i;
	        }
	                    
	        // Same radius comparison, limited to circles whose diameter fits in the image height
	        if ((Math.abs(pCStruct.dr - expectedRadius) < lastMinRadius) && (pCStruct.dr * 2 < height))
	        {
	            lastMinRadius = Math.abs(pCStruct.dr - expectedRadius);
	                        
				Log.d("min_cs", "min_cs.cx ="+(pCStruct.cx /  alph)+"min_cs.cy ="+(pCStruct.cy /  alph)+",min_cs.dr="+(pCStruct.dr /  alph));
	            min_cs = pCStruct;
	            nMinIndex2 = i;
	        }
		}		
		
		if (contours.size() != 0)
		{			
			// A size-limited pick under 5 working pixels is treated as no pick, and the
			// unrestricted pick and its index replace it.
			if(min_cs.dr < 5){
				min_cs = tmp_min_cs;
				nMinIndex2 = nMinIndex;
			}
			
			MatOfInt hull = new MatOfInt();//convex hull

			Point[] tempContour;	
			Point[] contourPoints;	
			
			if (nMinIndex2 != -1)
	        {//Refit the circle on the convex hull of the selected contour
				Imgproc.convexHull(contours.get(nMinIndex2), hull);
				int[] tempHullIndices = hull.toArray();			
				tempContour = contourToPoints(contours.get(nMinIndex2));	
				contourPoints = new Point[tempHullIndices.length];
				for(int k0 = 0;k0 < tempHullIndices.length;k0++){
					int idx = tempHullIndices[k0];
					contourPoints[k0] = tempContour[idx];
				}				            		
        		// As in the 360 search, the first-pass fits only choose the contour; the returned
        		// circle is this hull refit.
        		best_cs = fitCircleFromPoints(0, contourPoints);
        	}
			        	
        	// height/3 is 120 for a 360-high working image, a lower bar than the half height used
        	// by the 360 search.
        	if(best_cs.dr > height/3){//Large circles are taken as found
        		best_cs.cx = best_cs.cx / alph;
        		best_cs.cy = best_cs.cy / alph;
        		best_cs.dr = best_cs.dr / alph;
        	}
        	else{
	        	best_cs.dr = best_cs.dr / alph;
	        	best_cs.cx = best_cs.cx / alph;
	        	best_cs.cy = best_cs.cy / alph;	        	
	        	
	        	float r = initCircleStruct.dr;
	        	if((Math.abs(best_cs.cx - initCircleStruct.cx)<public_errand)&&
	        			(Math.abs(best_cs.cy - initCircleStruct.cy)<public_errand)){
	        	}
	        	else{//Fall back to the initial circle
	        		// best_cs becomes the caller's object, so the vertical clamp below can write
	        		// to initCircleStruct.dr.
	        		best_cs = initCircleStruct;
	        	}
	        	
	        	if((Math.abs(r - best_cs.dr)>public_errand)){
	        		best_cs.dr = r;
	        	}	    
        	}
        	
			// Keeps the circle within the bitmap rows: a top at or above row 0 shrinks the radius
			// to cy, and a bottom at or past bitmapHeight shrinks it to the rows left. Example
			// with height 1080: cy 500 and radius 600 give radius 500, and 500 + 500 stays under
			// 1080.
			if (best_cs.cy - best_cs.dr <= 0){
				best_cs.dr = best_cs.cy;
			}
			if (best_cs.cy + best_cs.dr >= bitmapHeight){
				best_cs.dr = bitmapHeight - best_cs.cy;
			}
						
			hierarchy.release();
			hierarchy = null;
			contours.removeAll(contours);	
			
			long times2 = System.currentTimeMillis();
			Log.d("", "times="+(times2-times1));
		
			return best_cs;
		}
		
		return initCircleStruct;
	}
		
	/**
	 * Plain-image search with the initial circle read from the first lens entry of imgdata, so
	 * lenParam must hold at least one entry; the radius is clamped against imgdata.height.
	 */
	public CircleStruct findBestCircleFromImage(Mat rgba,Image imgdata,int threshold,int public_errand){		
		long times1 = System.currentTimeMillis();		
		contours = new ArrayList<MatOfPoint>();
		CircleStruct min_cs = new CircleStruct();
		CircleStruct tmp_min_cs = new CircleStruct();
		CircleStruct best_cs = new CircleStruct();
		CircleStruct initCircle = new CircleStruct();
		float alph = 640.0f / rgba.width();
		
		initCircle.cx = imgdata.lenParam.get(0).centerx;
		initCircle.cy = imgdata.lenParam.get(0).centery;
		initCircle.dr = imgdata.lenParam.get(0).dr;
		
		Size size = null;
		Mat scaled = null;
		size = new Size(rgba.width() * alph, rgba.height() * alph);
		scaled = new Mat(size, rgba.type());
		Imgproc.resize(rgba, scaled, size);	
		rgba.release();
		rgba = null;
		
		float expectedRadius = initCircle.dr * alph;
		float fErrand = public_errand * alph;
		// circleStruct is the working-pixel copy used by the loop; initCircle stays in original
		// pixels for the final checks.
		CircleStruct circleStruct = new CircleStruct();
		circleStruct.cx = initCircle.cx * alph;
		circleStruct.cy = initCircle.cy * alph;
		circleStruct.dr = initCircle.dr * alph;
		height = scaled.height();
		
		Mat mEdgesLocal = new Mat();
		Mat hierarchy = new Mat();
		Imgproc.cvtColor(scaled, mEdgesLocal, Imgproc.COLOR_RGB2GRAY);
		scaled.release();
		scaled = null;
		Imgproc.GaussianBlur(mEdgesLocal, mEdgesLocal, new Size(5, 5), 5);
		Imgproc.dilate(mEdgesLocal, mEdgesLocal, new Mat());
		Imgproc.erode(mEdgesLocal, mEdgesLocal, new Mat());
		Imgproc.Canny(mEdgesLocal, mEdgesLocal, 5, 50);
		Imgproc.GaussianBlur(mEdgesLocal, mEdgesLocal, new Size(5, 5), 5);		
		Imgproc.findContours(mEdgesLocal, contours, hierarchy, Imgproc.RETR_LIST , Imgproc.CHAIN_APPROX_NONE);
		mEdgesLocal.release();
		mEdgesLocal = null;	
				
		CircleStruct pCStruct = null;
		
		float maxCenterDistance = (float) Math.sqrt(2) * fErrand;
		float lastMinRadius = 100000000;//Maximum initialization
		float lastMinRadius2 = 100000000;//Maximum initialization
		int nMinIndex = -1,nMinIndex2 = -1;
		for (int i = 0; i < contours.size(); i++)
		{
            Point vertex = new Point();
            float[] radius = {0};
            MatOfPoint2f temp = new MatOfPoint2f();
            contours.get(i).convertTo(temp, CvType.CV_32FC2);
            Imgproc.minEnclosingCircle(temp, vertex, radius); 
            float dis = (float) Math.sqrt((vertex.x - circleStruct.cx) * (vertex.x - circleStruct.cx) + (vertex.y - circleStruct.cy) * (vertex.y - circleStruct.cy)); //Calculate the center to the circle center distance of min circumscribed circle

            if (!(dis < maxCenterDistance))
            {
                continue;//Skip contours whose center is farther from the dial center than the allowed error
            }

            //Circle fitting, fit the circle according to the current contour
            pCStruct = fitCircleFromContour(i,contours.get(i));
                    
            if (Math.abs(pCStruct.dr - expectedRadius) < lastMinRadius2)
            {
                lastMinRadius2 = Math.abs(pCStruct.dr - expectedRadius);
                
				Log.d("tmp_min_cs", "tmp_min_cs.cx ="+(pCStruct.cx /  alph)+"tmp_min_cs.cy ="+(pCStruct.cy /  alph)+",tmp_min_cs.dr="+(pCStruct.dr /  alph));
                tmp_min_cs = pCStruct;
                nMinIndex = i;
            }
                        
            // Same radius comparison, limited to circles whose diameter fits in the image height
            if ((Math.abs(pCStruct.dr - expectedRadius) < lastMinRadius) && (pCStruct.dr * 2 < height))
            {
                lastMinRadius = Math.abs(pCStruct.dr - expectedRadius);
                            
				Log.d("min_cs", "min_cs.cx ="+(pCStruct.cx /  alph)+"min_cs.cy ="+(pCStruct.cy /  alph)+",min_cs.dr="+(pCStruct.dr /  alph));
                min_cs = pCStruct;
                nMinIndex2 = i;
            }
		}
		
		if (contours.size() != 0)
		{			
			if(min_cs.dr < 5){
				min_cs = tmp_min_cs;
				nMinIndex2 = nMinIndex;
			}
			
			MatOfInt hull = new MatOfInt();//convex hull

			Point[] tempContour;	
			Point[] contourPoints;	
			
			if (nMinIndex2 != -1)
	        {//Refit the circle on the convex hull of the selected contour
				Imgproc.convexHull(contours.get(nMinIndex2), hull);
				int[] tempHullIndices = hull.toArray();			
				tempContour = contourToPoints(contours.get(nMinIndex2));	
				contourPoints = new Point[tempHullIndices.length];
				for(int k0 = 0;k0 < tempHullIndices.length;k0++){
					int idx = tempHullIndices[k0];
					contourPoints[k0] = tempContour[idx];
				}				            		
        		best_cs = fitCircleFromPoints(0, contourPoints);
        	}
			        	
        	if(best_cs.dr > height/3){//Large circles are taken as found
        		best_cs.cx = best_cs.cx / alph;
        		best_cs.cy = best_cs.cy / alph;
        		best_cs.dr = best_cs.dr / alph;
        	}
        	else{
        		
    			Log.d("best_cs init","best_cs.cx ="+initCircle.cx+"best_cs.cy ="+initCircle.cy+",best_cs.dr="+initCircle.dr+",width="+imgdata.width+",height="+imgdata.height);
    			
            	best_cs.dr = best_cs.dr / alph;
            	best_cs.cx = best_cs.cx / alph;
            	best_cs.cy = best_cs.cy / alph;	        	
            	
            	float r = initCircle.dr;
            	if((Math.abs(best_cs.cx - initCircle.cx)<public_errand)&&
            			(Math.abs(best_cs.cy - initCircle.cy)<public_errand)){
            	}
            	else{//Fall back to the initial circle
            		// initCircle is local to this call, so the clamp below does not write to
            		// imgdata.
            		best_cs = initCircle;
            	}
            	
            	if((Math.abs(r - best_cs.dr)>public_errand)){
            		best_cs.dr = r;
            	}	    
    		}

			if (best_cs.cy - best_cs.dr <= 0){
				best_cs.dr = best_cs.cy;
			}
			// imgdata.height is compared here with values already scaled back to original pixels.
			if (best_cs.cy + best_cs.dr >= imgdata.height){
				best_cs.dr = imgdata.height - best_cs.cy;
			}
						
			hierarchy.release();
			hierarchy = null;
			contours.removeAll(contours);	
			
			long times2 = System.currentTimeMillis();
			Log.d("best_cs", "best_cs.cx ="+best_cs.cx+"best_cs.cy ="+best_cs.cy+",best_cs.dr="+best_cs.dr+",width="+imgdata.width+",height="+imgdata.height+"public_errand"+public_errand);
			Log.d("", "times="+(times2-times1));
		
			return best_cs;
		}
		
		// No contours: the lens entry's own circle comes back unchanged.
		return initCircle;
	}
		
	/**
	 * 360 search with the initial circle from imgdata's first lens entry. It uses one tracker with
	 * no size limit, accepts circles above half the working height, and applies no vertical clamp,
	 * so the returned circle may extend past the image edges.
	 */
	public CircleStruct findBestCircleFrom360Image(Mat rgba,Image imgdata,int threshold,int public_errand){		
		long times1 = System.currentTimeMillis();
		contours = new ArrayList<MatOfPoint>();
		CircleStruct initCircle = new CircleStruct();
		CircleStruct best_cs = new CircleStruct();

		float alph = 640.0f / rgba.width();
		
		initCircle.cx = imgdata.lenParam.get(0).centerx;
		initCircle.cy = imgdata.lenParam.get(0).centery;
		initCircle.dr = imgdata.lenParam.get(0).dr;
		
		Size size = null;
		Mat scaled = null;
		size = new Size(rgba.width() * alph, rgba.height() * alph);
		scaled = new Mat(size, rgba.type());
		Imgproc.resize(rgba, scaled, size);

		rgba.release();
		rgba = null;
		
		float expectedRadius = initCircle.dr * alph;
		float fErrand = public_errand * alph;
		CircleStruct circleStruct = new CircleStruct();
		circleStruct.cx = initCircle.cx * alph;
		circleStruct.cy = initCircle.cy * alph;
		circleStruct.dr = initCircle.dr * alph;
		height = scaled.height();
		
		Mat mEdgesLocal = new Mat();
		Mat hierarchy = new Mat();
		Imgproc.cvtColor(scaled, mEdgesLocal, Imgproc.COLOR_RGB2GRAY);
		scaled.release();
		scaled = null;
		Imgproc.GaussianBlur(mEdgesLocal, mEdgesLocal, new Size(5, 5), 5);
		Imgproc.dilate(mEdgesLocal, mEdgesLocal, new Mat());
		Imgproc.erode(mEdgesLocal, mEdgesLocal, new Mat());
		Imgproc.Canny(mEdgesLocal, mEdgesLocal, 5, 50);
		Imgproc.GaussianBlur(mEdgesLocal, mEdgesLocal, new Size(5, 5), 5);		
		Imgproc.findContours(mEdgesLocal, contours, hierarchy, Imgproc.RETR_LIST , Imgproc.CHAIN_APPROX_NONE);
		mEdgesLocal.release();
		mEdgesLocal = null;
				
		CircleStruct pCStruct = null;
		
		float maxCenterDistance = (float) Math.sqrt(2) * fErrand;
		float lastMinRadius2 = 100000000;//Maximum initialization
		int nMinIndex = -1;
		for (int i = 0; i < contours.size(); i++)
		{
            Point vertex = new Point();
            float[] radius = {0};
            MatOfPoint2f temp = new MatOfPoint2f();
            contours.get(i).convertTo(temp, CvType.CV_32FC2);
            Imgproc.minEnclosingCircle(temp, vertex, radius); 
            float dis = (float) Math.sqrt((vertex.x - circleStruct.cx) * (vertex.x - circleStruct.cx) + (vertex.y - circleStruct.cy) * (vertex.y - circleStruct.cy)); //计算最小外接圆的圆心到circle中心的距离

            if (!(dis < maxCenterDistance))
            {
                continue;//Skip contours whose center is farther from the dial center than the allowed error
            }

            //按照当前的轮廓拟合出来圆
            pCStruct = fitCircleFromContour(i,contours.get(i));
                    
            if (Math.abs(pCStruct.dr - expectedRadius) < lastMinRadius2)
            {
                lastMinRadius2 = Math.abs(pCStruct.dr - expectedRadius);
                
				Log.d("tmp_min_cs", "tmp_min_cs.cx ="+(pCStruct.cx /  alph)+"tmp_min_cs.cy ="+(pCStruct.cy /  alph)+",tmp_min_cs.dr="+(pCStruct.dr /  alph));
                best_cs = pCStruct;
                nMinIndex = i;
            }
		}
		
		if (contours.size() != 0)
		{			
			MatOfInt hull = new MatOfInt();//convex hull
			Point[] tempContour;	
			Point[] contourPoints;
			if (nMinIndex != -1)
	        {//Refit the circle on the convex hull of the selected contour
				Imgproc.convexHull(contours.get(nMinIndex), hull);
				int[] tempHullIndices = hull.toArray();			
				tempContour = contourToPoints(contours.get(nMinIndex));
				contourPoints = new Point[tempHullIndices.length];
				for(int k0 = 0;k0 < tempHullIndices.length;k0++){
					int idx = tempHullIndices[k0];
					contourPoints[k0] = tempContour[idx];
				}
			    
        		best_cs = fitCircleFromPoints(0, contourPoints);
        	}
			        	
        	// Same half-height bar as the struct overload of the 360 search.
        	if(best_cs.dr > height/2){//Large circles are taken as found
        		best_cs.cx = best_cs.cx / alph;
        		best_cs.cy = best_cs.cy / alph;
        		best_cs.dr = best_cs.dr / alph;
        	}
        	else{
				Log.d("best_cs init","best_cs.cx ="+initCircle.cx+"best_cs.cy ="+initCircle.cy+",best_cs.dr="+initCircle.dr+",width="+imgdata.width+",height="+imgdata.height);
				
	        	best_cs.dr = best_cs.dr / alph;
	        	best_cs.cx = best_cs.cx / alph;
	        	best_cs.cy = best_cs.cy / alph;	        	
	        	
	        	float r = initCircle.dr;
	        	if((Math.abs(best_cs.cx - initCircle.cx)<public_errand)&&
	        			(Math.abs(best_cs.cy - initCircle.cy)<public_errand)){
	        	}
	        	else{
	        		best_cs = initCircle;//尽量调用原始值
	        	}
	        	
	        	if((Math.abs(r - best_cs.dr)>public_errand)){//尽量调用原始值
	        		best_cs.dr = r;
	        	}	    
        	}
		
			hierarchy.release();
			hierarchy = null;
			contours.removeAll(contours);		
			
			long times2 = System.currentTimeMillis();
			Log.d("best_cs", "best_cs.cx ="+best_cs.cx+"best_cs.cy ="+best_cs.cy+",best_cs.dr="+best_cs.dr+",width="+imgdata.width+",height="+imgdata.height+"public_errand"+public_errand);
			Log.d("", "times="+(times2-times1));
		
			return best_cs;
		}
		
		return initCircle;	
	}

	/**
	 * Copies the contour points into a Java array, which the fit sums and the hull index mapping
	 * both index into.
	 */
	private Point[] contourToPoints(MatOfPoint contour) {
        return contour.toArray();
    }
	
	/**
	 * Draws a circle outline of the given stroke width and color. An immutable bitmap cannot back
	 * a Canvas, so such a bitmap gets a mutable ARGB_8888 copy.
	 *
	 * @return the bitmap drawn on: the given one, or the copy of an immutable one
	 */
	public static Bitmap drawCircle(Bitmap bitmap, float x, float y, float R,int size,int color){ 
		Canvas canvas;
		// Bitmap.copy with the mutable flag gives a drawable ARGB_8888 copy; the original stays
		// untouched, and the caller must use the returned bitmap.
		if(!bitmap.isMutable()){
	        Bitmap target = bitmap.copy(Bitmap.Config.ARGB_8888, true);    
	        canvas = new Canvas(target);//Draw on a mutable copy
	        Paint mPaint = new Paint();    
	        mPaint.setStyle(Paint.Style.STROKE);    
	        mPaint.setAntiAlias(true);      
			mPaint.setColor(color);
			// Stroke width is in bitmap pixels and the stroke is centered on radius R, so half of
			// it falls inside the circle.
			mPaint.setStrokeWidth(size);
			canvas.drawCircle(x, y, R, mPaint);
			return target;
		}
		else{
			canvas = new Canvas(bitmap); 
			Paint mPaint = new Paint(); 
	        mPaint.setStyle(Paint.Style.STROKE);    
	        mPaint.setAntiAlias(true);  
			mPaint.setColor(color);
			mPaint.setStrokeWidth(size);
			canvas.drawCircle(x, y, R, mPaint);
		}    
		return bitmap;
	}
	
    /**
     * Draws each point as an 8-pixel red dot, on a copy of an immutable bitmap.
     *
     * @return the bitmap drawn on
     */
    public Bitmap drawPoint(Bitmap bitmap,List<Point> in_points){

        Canvas canvas;
		if(!bitmap.isMutable()){
	        Bitmap target = bitmap.copy(Bitmap.Config.ARGB_8888, true);    
	        canvas = new Canvas(target);//Draw on a mutable copy
	        Paint mPaint = new Paint();    
	        mPaint.setStyle(Paint.Style.STROKE);    
	        mPaint.setAntiAlias(true);      
	        mPaint.setColor(Color.RED); 
			mPaint.setStrokeWidth(4 * 2.0f);
			// Coordinates are drawn as given, with no scale factor applied, so points must already
			// be in this bitmap's pixel space.
			for(int n=0;n<in_points.size();n++)
			{			
				canvas.drawPoint((float)in_points.get(n).x, (float)in_points.get(n).y, mPaint);
			}
			return target;
		}
		else{
			canvas = new Canvas(bitmap); 
			Paint mPaint = new Paint(); 
	        mPaint.setStyle(Paint.Style.STROKE);    
	        mPaint.setAntiAlias(true);  
	        mPaint.setColor(Color.RED); 
			mPaint.setStrokeWidth(4 * 2.0f);
			for(int n=0;n<in_points.size();n++)
			{			
				canvas.drawPoint((float)in_points.get(n).x, (float)in_points.get(n).y, mPaint);
			}
		}   	    	        
		return bitmap;
    }
	
    /**
     * Draws only every fifth point, with a 3-pixel stroke, to keep dense contours readable; on a
     * copy of an immutable bitmap.
     *
     * @return the bitmap drawn on
     */
    public Bitmap drawPoint(Bitmap bitmap,Point[] in_points){

        Canvas canvas;
		if(!bitmap.isMutable()){
	        Bitmap target = bitmap.copy(Bitmap.Config.ARGB_8888, true);    
	        canvas = new Canvas(target);//Draw on a mutable copy
	        Paint mPaint = new Paint();    
	        mPaint.setStyle(Paint.Style.STROKE);    
	        mPaint.setAntiAlias(true);      
	        mPaint.setColor(Color.RED); 
			mPaint.setStrokeWidth(3);
			// Starting at index 0, the indices 0, 5, 10 and so on are drawn, so an array of 12
			// points draws 3 of them.
			for(int n=0;n<in_points.length;n+=5)
			{			
				canvas.drawPoint((float)in_points[n].x, (float)in_points[n].y, mPaint);
			}
			return target;
		}
		else{
			canvas = new Canvas(bitmap); 
			Paint mPaint = new Paint(); 
	        mPaint.setStyle(Paint.Style.STROKE);    
	        mPaint.setAntiAlias(true);  
	        mPaint.setColor(Color.RED); 
			mPaint.setStrokeWidth(3);
			for(int n=0;n<in_points.length;n+=5)
			{			
				canvas.drawPoint((float)in_points[n].x, (float)in_points[n].y, mPaint);
			}
		}   	    	        
		return bitmap;
    }
	
   /**
    * Writes the bitmap as a JPEG at quality 90 to a zz folder on external storage, named strName
    * followed by the current time. Every failure is printed and swallowed, so callers get no
    * signal that nothing was saved.
    */
   public static void saveBitmap(Bitmap bm, String strName)
	{
		// Locale.US keeps the timestamp digits ASCII whatever the device locale. The pattern has
		// one-second resolution, so two saves with the same name within one second target the same
		// file.
		DateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",Locale.US);
		String strDate = dfDate.format(new Date());
		
		String path = Environment.getExternalStorageDirectory().toString();
		FileOutputStream fOut = null;
		try
		{
			String storePath = path + "/zz";
  		  File appDir = new File(storePath);

  	  if (!appDir.exists()) {
  	   appDir.mkdirs();
  	  }

  	  File file = new File(storePath, strName + strDate +".jpg");
  	  // createNewFile only reports an existing file, and the stream below then overwrites it.
  	  file.createNewFile();  
				
			fOut = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			fOut.flush();
			// Closing here and again in finally is harmless, because closing a closed
			// FileOutputStream has no effect.
			fOut.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
   /**
    * Cuts out the ROI region of the given Mat.
    */
    public static Mat GetRoi(Mat src, int x, int y, int w, int h) {
        // new Mat(src, rect) is a view onto src's pixels rather than a copy, so writes through the
        // result change src; x, y, w and h are in src pixels.
        Rect rect = new Rect(x, y, w, h);
        return new Mat(src,rect);
    }

}

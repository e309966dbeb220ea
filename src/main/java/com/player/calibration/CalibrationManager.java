/*
 * Resolves a lens-circle calibration string for a video file and reports it to a listener on the
 * main thread. All work runs on one single-thread executor. A key is taken from the file's MD5, or
 * a fixed key for very large files, and looked up in CalibrationCache. On a miss, a thumbnail from
 * FfmpegUtils is searched for a circle with GLGetCircle and the result is cached. init should be
 * submitted before any lookup so the cache is ready, since the executor runs tasks in submission
 * order.
 */
package com.player.calibration;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.player.util.FfmpegUtils;
import com.player.util.GLGetCircle;
import com.player.util.Md5Util;
import com.player.util.structs.CircleStruct;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CalibrationManager {

    /**
     * 1024³ = 1,073,741,824 bytes, so files of up to 1 GiB get an MD5 key.
     */
    private final static long FILE_MAX_LENGTH = 1024 * 1024 * 1024;
    private static final int THRESHOLD = 47;

    private static CalibrationManager instance;

    /**
     * Device types this class can calibrate; any other value fails at once.
     */
    List<Integer> DEVICES = new ArrayList<>(3);

    /**
     * Callbacks are posted here so listeners always run on the main thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private GLGetCircle glgetcircle = new GLGetCircle();

    public static synchronized CalibrationManager getInstance() {
        if (instance == null) {
            instance = new CalibrationManager();
        }
        return instance;
    }

    private CalibrationManager() {
        DEVICES.add(1);
        DEVICES.add(11);
        DEVICES.add(360);
    }

    /**
     * One worker thread runs tasks one at a time in submission order, so an init submitted first
     * completes before later lookups.
     */
    ExecutorService executor = Executors.newFixedThreadPool(1);

    FfmpegUtils ffmpegUtils = new FfmpegUtils();

    public void init(final Context context) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                CalibrationCache.init(context);
            }
        });
    }

    /**
     * 获取标注信息
     *
     * @param device   设备类型
     * @param filePath 视频路径
     */
    public void getCirCleStruct(final int device, final String filePath, final CalibrationListener calibrationListener) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                // 文件长度大于FILE_MAX_LENGTH，省去手机端获取md5的运算
                String key;
                if (file.length() <= FILE_MAX_LENGTH) {
                    key = Md5Util.getFileMd5(filePath);
                } else {
                    // Every file over the limit shares this key and so the same cached
                    // calibration.
                    key = "detu";
                }
                // This submits a further task rather than running the lookup here, so it queues
                // behind work submitted in the meantime.
                getCircleStructByIdentity(device, key, filePath, calibrationListener);
            }
        });
    }

    /**
     * 获取标注信息
     */
    public void getCircleStructByIdentity(final int device, final String identity, final String filePath, final CalibrationListener calibrationListener) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Unsupported devices fail before the cache is touched.
                if (!DEVICES.contains(device)) {
                    notifyGetCircleStructFailure(calibrationListener, device, filePath);
                } else {
                    String calibration;

                    Log.i("ceshi", "开始从缓存中获取标注，key:" + identity);
                    calibration = CalibrationCache.getCircleStructCache(identity);
                    Log.i("ceshi", "从缓存中获取标注，key:" + identity + "," + calibration);

                    if (calibration == null) {
                        Log.i("ceshi", "缓存无标注，开始截图");
                        // A null thumbnail ends the request as a failure with nothing cached.
                        Bitmap bitmap = ffmpegUtils.getVideoThumbBitmap(filePath);
                        Log.i("ceshi", "截图完成，是否为空：" + (bitmap == null));
                        if (bitmap == null) {
                            notifyGetCircleStructFailure(calibrationListener, device, filePath);
                        } else {
                            calibration = findCalibration(device, bitmap);
                            Log.i("ceshi", "找圆完成，是否为空：" + (calibration == null));
                            if (calibration != null) {
                                // Stored under the same identity, so the next lookup for this file
                                // is answered from the cache without taking a thumbnail.
                                CalibrationCache.addCalibration(identity, calibration);
                                Log.i("ceshi", "缓存标注：" + calibration);
                                notifyGetCircleStructSuccess(calibrationListener, device, filePath, calibration);
                            } else {
                                notifyGetCircleStructFailure(calibrationListener, device, filePath);
                            }
                            // The bitmap is recycled only after findCalibration has read its size.
                            bitmap.recycle();
                        }
                    } else {
                        notifyGetCircleStructSuccess(calibrationListener, device, filePath, calibration);
                    }
                }
            }
        });
    }

    /**
     * The calibration string of the lens circle found in a picture of device 1, 11 or 360; null for
     * other devices or when no circle is found. Synchronized, as the circle finder keeps state.
     */
    public synchronized String findCalibration(int device, Bitmap bitmap) {
        CircleStruct circleStruct = DEVICES.contains(device) ? findTheBestCircleStruct(device, bitmap) : null;
        if (circleStruct == null) {
            return null;
        }
        // Ten underscore fields, so the string passes the cache check; e.g. dr 958, cx 2016 and cy
        // 1008 on a 4032×2016 picture give "5_958_2016_1008_4032_2016_236.0_0.0_0.0_0.0".
        return String.format(Locale.ENGLISH, "5_%d_%d_%d_%d_%d_236.0_0.0_0.0_0.0", (int) circleStruct.dr, (int) circleStruct.cx, (int) circleStruct.cy, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Builds a starting circle and a search count scaled to the picture's width against a
     * 4032-pixel reference, then lets GLGetCircle refine it.
     */
    final CircleStruct findTheBestCircleStruct(int device, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        CircleStruct circleStruct = new CircleStruct();
        int loop = 100;
        switch (device) {
            case 1:
                // For 4032×2016: dr = 1008 − 50 = 958, cx 2016, cy 1008, loop = 160; a 2016-wide
                // picture gets loop 80 and an offset of 25.
                circleStruct.dr = (int) (height / 2 - width * 1.0f / 4032 * 50);
                circleStruct.cx = width / 2;
                circleStruct.cy = height / 2;
                loop = (int) (width * 1.0f / 4032 * 160);
                break;
            case 11:
                circleStruct.dr = (int) (height / 2 - width * 1.0f / 4032 * 50);
                circleStruct.cx = width / 2;
                circleStruct.cy = height / 2;
                loop = (int) (width * 1.0f / 4032 * 160);
                break;
            case 360:
                // Device 360 starts the radius from half the width rather than half the height.
                circleStruct.dr = (int) (width / 2 - width * 1.0f / 4032 * 50);
                circleStruct.cx = width / 2;
                circleStruct.cy = height / 2;
                loop = (int) (width * 1.0f / 4032 * 160);
                break;
            // Unreached from findCalibration, which filters devices first; here the default circle
            // and 100 loops would be used.
            default:
                break;
        }
        return glgetcircle.findBestCircleFromImage(device,
                bitmap,
                circleStruct,
                THRESHOLD,
                loop);
    }

    final void notifyGetCircleStructSuccess(final CalibrationListener calibrationListener, final int device, final String filePath, final String calibration) {
        // With a null listener nothing is posted.
        if (calibrationListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    calibrationListener.onGetCircleStructSuccess(device, filePath, calibration);
                }
            });
        }
    }

    final void notifyGetCircleStructFailure(final CalibrationListener calibrationListener, final int device, final String filePath) {
        if (calibrationListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    calibrationListener.onGetCircleStructFailure(device, filePath);
                }
            });
        }
    }
}

package com.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PlayerHarness;
import com.player.render.PanoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The device's part is played through the SensorManager shadow: sensor samples at 100 Hz.
 */
@RunWith(RobolectricTestRunner.class)
public class GyroSensorTest {
    private static final float G = 9.81f;
    /**
     * Degrees to radians: rates are in rad/s and angles in radians.
     */
    private static final float DEG = (float) Math.PI / 180f;
    // portrait, screen towards the user: the device's y axis points up
    private static final float[] UPRIGHT = {0f, G, 0f};

    private final PlayerHarness h = new PlayerHarness();
    private final Activity activity = h.activity;
    private ShadowSensorManager sensors;
    /**
     * Indexed by the sensor type constant: accelerometer 1, magnetic field 2, gyroscope 4, so five
     * slots.
     */
    private final Sensor[] sensor = new Sensor[5];
    /**
     * Timestamps are in nanoseconds, as SensorEvent gives them.
     */
    private long t = 1000000000L;

    @Before
    public void setUp() {
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE}) {
            sensor[type] = ShadowSensor.newInstance(type);
            sensors.addSensor(sensor[type]);
        }
    }

    @After
    public void tearDown() {
        // GyroSensor is static, so it is stopped after each test to keep its listeners from
        // getting the next test's events.
        GyroSensor.stop();
    }

    private void send(int type, float[] v) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor[type]).setValues(v.clone()).setTimestamp(t).build());
    }

    /** Device held still, then `seconds` of gyro rate (rad/s), each sample with acc when given. */
    private void turn(float wx, float wy, float wz, float seconds, float[] acc) {
        // 100 samples per second, 10,000,000 ns apart; one second at 30 deg/s adds up to 30
        // degrees.
        for (int i = 0; i < Math.round(seconds * 100); i++) {
            t += 10000000L;
            if (acc != null) {
                // At each timestamp gravity is sent before the gyro rate.
                send(Sensor.TYPE_ACCELEROMETER, acc);
            }
            send(Sensor.TYPE_GYROSCOPE, new float[] {wx, wy, wz});
        }
    }

    private void startStill(float[] acc) {
        send(Sensor.TYPE_ACCELEROMETER, acc);
        send(Sensor.TYPE_GYROSCOPE, new float[3]);
    }


    @Test
    public void gyroTurnsTheViewAndKeepsTheLastPoseWhenOff() {
        PanoPlayer player = h.player;
        player.setMode(new PanoModel());
        player.setGyroEnable(true);
        startStill(UPRIGHT);
        h.frames(1, 0);
        assertEquals(0f, player.model.yaw, 1e-4f);
        assertEquals(0f, player.model.pitch, 1e-4f);

        // turn left by 30 degrees about the vertical
        turn(0f, 30 * DEG, 0f, 1f, UPRIGHT);
        h.frames(1, 0);
        assertEquals(30 * DEG, player.model.yaw, 1e-3f);
        assertEquals(0f, player.model.pitch, 1e-3f);

        // tilt up by 20 degrees; gravity then agrees with the tilt
        turn(20 * DEG, 0f, 0f, 1f, null);
        // Half a second of gravity that matches the 20 degree tilt, y = G cos 20 and z = -G sin
        // 20, so it does not pull the pitch back.
        turn(0f, 0f, 0f, 0.5f, new float[] {0f, G * (float) Math.cos(20 * DEG), -G * (float) Math.sin(20 * DEG)});
        h.frames(1, 0);
        assertEquals(20 * DEG, player.model.pitch, 1e-3f);
        assertEquals(30 * DEG, player.model.yaw, 1e-3f);

        player.setGyroEnable(false);
        // Turning the gyro off unregisters every sensor listener, so the turn that follows changes
        // nothing.
        assertTrue(sensors.getListeners().isEmpty());
        turn(0f, 30 * DEG, 0f, 1f, UPRIGHT);
        h.frames(2, 0);
        assertEquals(20 * DEG, player.model.pitch, 1e-3f);
        assertEquals(30 * DEG, player.model.yaw, 1e-3f);
    }

    @Test
    public void stillGyroRateIsLearnedAsBiasAndRemoved() {
        GyroSensor.start(activity);
        startStill(UPRIGHT);
        // lying still, the gyroscope reads 0.02 rad/s about the vertical
        turn(0f, 0.02f, 0f, 20f, UPRIGHT);
        float yaw = GyroSensor.getEulerAngles(0)[2];
        turn(0f, 0.02f, 0f, 1f, UPRIGHT);
        // Once learned, another second adds nothing, where it would otherwise add 0.02 rad.
        assertEquals(yaw, GyroSensor.getEulerAngles(0)[2], 1e-4f);

        // a real turn is not learned, and the reading is counted without the bias
        turn(0f, 0.02f + 30 * DEG, 0f, 1f, UPRIGHT);
        // 0.02 plus 30 degrees per second is a turn: the 0.02 is taken off and the rest counts.
        assertEquals(30 * DEG, GyroSensor.getEulerAngles(0)[2] - yaw, 1e-3f);
    }

    @Test
    public void accelerometerCorrectsTiltDriftButNotHeading() {
        GyroSensor.start(activity);
        startStill(UPRIGHT);
        turn(0f, 30 * DEG, 0f, 1f, UPRIGHT);
        // the gyro drifts 10 degrees up while gravity still says upright
        turn(10 * DEG, 0f, 0f, 1f, null);
        // Index 1 is pitch and index 2 yaw; the gyro alone follows the drift.
        assertEquals(10 * DEG, GyroSensor.getEulerAngles(0)[1], 1e-3f);
        turn(0f, 0f, 0f, 0.2f, UPRIGHT);
        float pitch = GyroSensor.getEulerAngles(0)[1];
        // After 0.2 s of upright gravity, only part of the 10 degrees is undone: the pull is
        // gradual.
        assertTrue(pitch > 2 * DEG && pitch < 8 * DEG);
        turn(0f, 0f, 0f, 3f, UPRIGHT);
        float[] euler = GyroSensor.getEulerAngles(0);
        assertEquals(0f, euler[1], 0.05f * DEG);
        assertEquals(0f, euler[0], 0.05f * DEG);
        // Gravity carries no heading, so the 30 degree yaw stays.
        assertEquals(30 * DEG, euler[2], 1e-3f);
    }

    @Test
    public void anglesFollowTheDisplayRotation() {
        // ROTATION_90: device turned left, its x axis up
        float[] acc = {G, 0f, 0f};
        GyroSensor.start(activity);
        startStill(acc);
        // The argument is the display rotation: 1 is ROTATION_90.
        float[] euler = GyroSensor.getEulerAngles(1);
        assertEquals(0f, euler[0], 1e-4f);
        assertEquals(0f, euler[1], 1e-4f);
        assertEquals(0f, euler[2], 1e-4f);
        // read as portrait, the picture would lie on its side
        assertEquals(-90 * DEG, GyroSensor.getEulerAngles(0)[0], 1e-4f);

        // With the device's x axis up, a rate about x turns about the vertical and shows as yaw.
        turn(30 * DEG, 0f, 0f, 1f, acc);
        assertEquals(30 * DEG, GyroSensor.getEulerAngles(1)[2], 1e-3f);
        GyroSensor.stop();
    }
}

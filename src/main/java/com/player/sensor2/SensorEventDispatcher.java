/*
 * Routes sensor events to a shared SensorReader according to sensor type. Accelerometer and
 * gyroscope events go to the reader's handlers and, when fusionEnabled is set, also to its
 * sensorFusion. Magnetic readings are copied into reader.magneticValues, and orientation events
 * are ignored. Gyroscope values are bias-corrected in place before anything else reads them.
 */
package com.player.sensor2;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class SensorEventDispatcher implements SensorEventListener {

    final SensorReader reader;

    SensorEventDispatcher(SensorReader reader) {
        this.reader = reader;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            this.reader.handleAccelerometer(event);
            if (this.reader.fusionEnabled) {
                this.reader.sensorFusion.processAcc(event.values, event.timestamp);
            }
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Values are copied element by element into the reader's own array rather than keeping
            // a reference to event.values.
            this.reader.magneticValues[0] = event.values[0];
            this.reader.magneticValues[1] = event.values[1];
            this.reader.magneticValues[2] = event.values[2];
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {

            // remove the gyroscope bias
            event.values[0] -= reader.gyroBias[0];
            event.values[1] -= reader.gyroBias[1];
            event.values[2] -= reader.gyroBias[2];

            // This is the squared angular speed of the corrected rates, with no square root taken;
            // for example (0.3, 0.4, 0) gives 0.25.
            reader.gyroMagnitudeSquared = (event.values[0] * event.values[0] + event.values[1]
                    * event.values[1] + event.values[2] * event.values[2]);
            // The callback is optional and receives the squared value, not the magnitude.
            if (this.reader.gyroCallback != null) {
                reader.gyroCallback.onCallback(this.reader.gyroMagnitudeSquared);
            }

            // The handler and the fusion step both see the bias-corrected values, because the
            // event array was modified above.
            this.reader.handleGyroscope(event);
            if (this.reader.fusionEnabled) {
                this.reader.sensorFusion.processGyro(event.values, event.timestamp);
            }
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor,
                                  int accuracy) {
    }
}

package com.belravel.nba.mobile.cocacolaexperience;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the rotation vector sensor and reports the device's roll, in degrees, for a phone held
 * upright: 0 when level, positive when tilted one way, negative the other.
 */
public class Orientation implements SensorEventListener
{
    public interface Listener
    {
        void onOrientationChanged(float roll);
    }

    private final SensorManager sensorManager;
    private final Sensor rotationSensor;
    private Listener listener;

    private final float[] rotationMatrix = new float[9];
    private final float[] uprightMatrix = new float[9];
    private final float[] orientation = new float[3];

    public Orientation(Activity activity)
    {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    public void startListening(Listener listener)
    {
        if (this.listener != null || rotationSensor == null)
        {
            return;
        }
        this.listener = listener;
        sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopListening()
    {
        sensorManager.unregisterListener(this);
        listener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (listener == null)
        {
            return;
        }
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        // Held upright, the device's y axis points up: it is taken as the z axis the angles refer to.
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, uprightMatrix);
        SensorManager.getOrientation(uprightMatrix, orientation);
        listener.onOrientationChanged((float) Math.toDegrees(orientation[2]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}

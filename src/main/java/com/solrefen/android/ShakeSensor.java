/*
 * Static front for shake detection. It holds one ShakeEventListener, registers it with the first
 * accelerometer on start, and keeps the AccelerationListener list that listener notifies.
 * setContext must be called before hasAccelerometer or start, which read the stored context.
 */
package com.solrefen.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.LinkedList;
import java.util.List;

/**
 * ShakeSensor to check for device shake events
 */
public final class ShakeSensor
{
	private static SensorManager sensorManager;
	private static Sensor accelerometer;
	private static boolean listening = false;
	private static SensorEventListener listener = new ShakeEventListener();
	/**
	 * Read directly by ShakeEventListener; null until the first addListener, which appends even
	 * duplicates.
	 */
	static List listeners;
	private static Context context;
	
	/**
	 * Null means not yet checked; once set, the sensor list is not queried again.
	 */
	private static Boolean hasAccelerometerCache;
	
	public static void setContext(Context ctx){
		context = ctx;
	}
	
	public static boolean isListening(){
		return ShakeSensor.listening;
	}
	
	public static void stop(){
		ShakeSensor.listening = false;
		try {
			// Exceptions from unregistering are swallowed, and listening is cleared even if no
			// manager was ever obtained.
			if (sensorManager != null && listener != null) {
				sensorManager.unregisterListener(listener);
			}
        }
		catch (Exception e) {
        }
	}
	
	public static boolean hasAccelerometer(){
		if(hasAccelerometerCache == null){
			sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0)
				hasAccelerometerCache = true;
			else
				hasAccelerometerCache = false;
		}
		
		return hasAccelerometerCache;
	}
	
	public static void start(){
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		final List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// With no accelerometer nothing is registered and listening keeps its earlier value;
		// otherwise it reflects whether registration succeeded.
		if (sensors.size() > 0){
			accelerometer = sensors.get(0);
			// enable sensor only if we had found a sensor
			listening = sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public static void addListener(AccelerationListener l){
		if(listeners == null)
			listeners = new LinkedList();
		listeners.add(l);
	}
}

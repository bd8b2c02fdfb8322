/*
 * Detects shakes from accelerometer events. An event counts when its summed axes differ by more
 * than 10 from the last counted event's sum. Three counted events, each within 200 ms of the one
 * before and all within 400 ms, fire a notification and reset. Every event also forwards its x
 * value to ShakeSensor.listeners, so a shake notifies them twice for that event.
 */
package com.solrefen.android;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Iterator;

final class ShakeEventListener implements SensorEventListener
{
	private long firstShakeTime = 0;
	private long lastShakeTime;
	private int shakeCount = 0;
	private float lastX = 0, lastY = 0, lastZ = 0;
	
	public final void onSensorChanged(SensorEvent event) 
	{
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float total = x + y + z;
		
		float stopThreshold = 10;
		float dif = Math.abs(total - lastX - lastY - lastZ);
		if (dif > stopThreshold) {
			long curTime = System.currentTimeMillis();

			// starting a shake session ?
			if(firstShakeTime == 0) {
				// A firstShakeTime of 0 marks no session; the first event sets both times, so its
				// delta is 0 and it counts.
				firstShakeTime = curTime;
				lastShakeTime = curTime;
			}   

			long delta = curTime - lastShakeTime;
			// E.g. counted events at 0, 150 and 300 ms reach count 3 with a 300 ms span, firing
			// and resetting; a gap of 200 ms or more resets instead, without counting that event.
			if(delta < 200)
			{
				lastShakeTime = curTime;
				shakeCount++;

				lastX = x;
				lastY = y;
				lastZ = z;

				if (shakeCount >= 3 && (curTime - firstShakeTime) < 400) 
				{
					if(ShakeSensor.listeners != null)
					{
						Iterator iterator = ShakeSensor.listeners.iterator();
						while(iterator.hasNext())
						{
							((AccelerationListener) iterator.next()).onAccelerationChanged(x);
						}
					}
					resetShake();
				}
			}
			else {
				resetShake();
			}
		}

		if(ShakeSensor.listeners != null)
		{
			Iterator iterator = ShakeSensor.listeners.iterator();
			while(iterator.hasNext())
			{
				AccelerationListener listener = (AccelerationListener)iterator.next();
				listener.onAccelerationChanged(x);
			}
		}
	}
	
	private void resetShake(){
        firstShakeTime = 0;   
        shakeCount = 0;
        lastShakeTime = 0;
        lastZ = lastX = lastY = 0;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}	
}

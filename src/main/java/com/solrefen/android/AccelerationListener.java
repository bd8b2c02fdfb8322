/*
 * Callback that receives an acceleration value; ShakeEventListener passes each event's x-axis
 * reading.
 */
package com.solrefen.android;

public interface AccelerationListener
{
    public void onAccelerationChanged(float x);
}

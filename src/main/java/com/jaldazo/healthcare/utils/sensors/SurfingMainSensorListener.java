/*
 * Stores each reading like any other sensor listener and, on the first reading after each start(),
 * hands that sample to an external listener, which SensorsActivator uses to launch its matching
 * thread.
 */
package com.jaldazo.healthcare.utils.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class SurfingMainSensorListener extends SurfingSensorListener
{
	private ISensorExternalListener mExternalListener;
	private boolean isFirstTime = true;

	public SurfingMainSensorListener(final SensorManager sensorManager, final Sensor sensor, final ISensorExternalListener listener) {
		super(sensorManager, sensor);
		mExternalListener = listener;
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		final SingleSensorSample sample = addNewSample(event);
		if(isFirstTime) {
			isFirstTime = false;
			if(mExternalListener != null) {
				mExternalListener.onFirstMainSensorSampleArrived(sample);
			}
		}
	}

	@Override
	public void start()
	{
		// Re-armed on every start, so each run reports its own first sample.
		isFirstTime = true;
		super.start();
	}
}

/*
 * Copies each reading of one Android sensor, with the event timestamp, into a ring buffer that
 * another thread reads through getSamplesList(). start() empties the buffer and registers for the
 * sensor. stop() unregisters and makes any late callback store nothing.
 */
package com.jaldazo.healthcare.utils.sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class SurfingSensorListener implements SensorEventListener {
	private Sensor mSensor;
	private SensorManager mSensorManager;
	private SurfingArray<SingleSensorSample> mSamplesList;
	private boolean isStopped;
	/**
	 * Array size of the ring buffer, which therefore keeps up to 999 readings before dropping the
	 * oldest.
	 */
	private static final int MAX_CAPACITY = 1000;
	/**
	 * Sampling period in microseconds passed to registerListener, asking for roughly one reading
	 * every 30 ms.
	 */
	private static final int DIFFERENCE_PERIOD = 30000;
	private int logIndex = 0;

	Sensor getSensor() {
		return mSensor;
	}

	SurfingSensorListener(final SensorManager sensorManager, final Sensor sensor) {
		mSamplesList = new SurfingArray<>(new SingleSensorSample[MAX_CAPACITY]);
		mSensorManager = sensorManager;
		mSensor = sensor;
	}

	SurfingArray<SingleSensorSample> getSamplesList() {
		return mSamplesList;
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, int accuracy) {
		/// Nothing
	}

	final SingleSensorSample addNewSample(final SensorEvent event) {
		if (isStopped) {
			return null;
		}
		// The values are cloned so the stored sample does not share the event's array.
		final SingleSensorSample sample = new SingleSensorSample(event.timestamp, event.values.clone());
		mSamplesList.add(sample);
		Log.d("SENSOR_" + mSensor.getName(), "size: " + mSamplesList.size() + " head: " + mSamplesList.head + " tail: " + mSamplesList.tail + " index " + logIndex ++);
		return sample;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		addNewSample(event);
	}

	public void start() {
		isStopped = false;
		mSamplesList.clear();
		// A listener made for a missing sensor never registers, so its buffer stays empty.
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor, DIFFERENCE_PERIOD);
		}
	}

	public void stop() {
		isStopped = true;
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}
}

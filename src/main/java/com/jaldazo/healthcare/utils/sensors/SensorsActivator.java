/*
 * Records time-matched readings from the device's gyroscope, accelerometer and magnetometer into a
 * LimbSensorsData. The constructor takes the first available sensor in that order as the main one,
 * and every sensor from there on gets a listener with its own ring buffer; start() registers them
 * on a background thread. When the main listener stores its first sample it calls back here, which
 * starts a matching thread (run()). For each main sample, that thread picks the nearest-in-time
 * reading from every other buffer and saves the set. Sensor callbacks fill the buffers while the
 * matching thread reads and advances them, and stop() ends both.
 */
package com.jaldazo.healthcare.utils.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import healthcare.jaldazo.com.models.LimbSensorsData;
import healthcare.jaldazo.com.models.MultiSensorsSample;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorsActivator implements ISensorExternalListener, Runnable {
	/**
	 * Read by the matching thread but set by start() and stop() on other threads, so it is
	 * volatile.
	 */
	private volatile boolean isStopped;
	private SurfingMainSensorListener mMainListener;
	private SingleSensorSample mCurrentSample;
	/**
	 * One slot per listener, in listener order with the main sensor at 0; null means that sensor
	 * has no match yet for mCurrentSample.
	 */
	private SingleSensorSample[] mSamples;
	private final LimbSensorsData mLimbData = new LimbSensorsData();
	private SurfingSensorListener[] mSensorsListeners;
	/**
	 * The main listener's buffer, which the matching thread advances one main sample at a time.
	 */
	private SurfingArray<SingleSensorSample> mMainList;
	/**
	 * Slots in the constructor's sensor array; the order gyroscope, accelerometer, magnetometer is
	 * also the order of preference for the main sensor.
	 */
	private static final int ACCELEROMETER = 1;
	private static final int MAGNETOMETER = 2;
	private static final int GYROSCOPE = 0;
	/**
	 * Slot of the main sensor, which save() subtracts from a sensor constant to get an mSamples
	 * index.
	 */
	private int mMainSensorNumber;

	public boolean hasMainListener() {
		return mMainListener != null;
	}

	public SensorsActivator(final Context context) {
		final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			return;
		}
		final Sensor[] sensors = new Sensor[ 3 ];
		sensors[ GYROSCOPE ] = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		sensors[ ACCELEROMETER ] = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensors[ MAGNETOMETER ] = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		// The first available sensor becomes the main one; the following ones are secondary
		List<SurfingSensorListener> list = new CopyOnWriteArrayList<>();
		boolean haveMainListener = false;
		for (int i = 0; i < sensors.length; i++) {
			final Sensor sensor = sensors[ i ];
			// After the main sensor is found, later slots get a listener even when their sensor is
			// null, so a listener's position always equals its slot minus mMainSensorNumber.
			if (haveMainListener || sensor == null) {
				if (haveMainListener) {
					list.add(new SurfingSensorListener(sensorManager, sensor));
				}
			} else {
				mMainSensorNumber = i;
				mMainListener = new SurfingMainSensorListener(sensorManager, sensor, this);
				mMainList = mMainListener.getSamplesList();
				list.add(mMainListener);
				haveMainListener = true;
			}
		}
		mSensorsListeners = list.toArray(new SurfingSensorListener[ 0 ]);
		mSamples = new SingleSensorSample[ mSensorsListeners.length ];
	}

	public LimbSensorsData getLimbData() {
		return mLimbData;
	}

	public void start() {
		// Set here, before any sample can start the matching thread, so a stop() that comes before
		// that thread runs still ends it.
		isStopped = false;
		// Drops matches left from an earlier run so they are not saved with the first new main
		// sample.
		Arrays.fill(mSamples, null);
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				for (SurfingSensorListener sensorListener : mSensorsListeners) {
					sensorListener.start();
				}
			}
		};
		new Thread(runnable).start();
	}

	public void stop() {
		isStopped = true;
		for (SurfingSensorListener sensorListener : mSensorsListeners) {
			sensorListener.stop();
		}
		mLimbData.hashCode();
	}

	private enum LoopState {NONE, READY, NOT_READY, INVALID_SAMPLE}

	@Override
	public void onFirstMainSensorSampleArrived(final SingleSensorSample sample) {
		// Called on the sensor callback; a null sample means the listener was already stopped, so
		// no matching thread starts.
		if (sample == null) {
			return;
		}
		mCurrentSample = sample;
		final Thread thread = new Thread(this);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	@Override
	public void run() {
		LoopState currentState = LoopState.NONE;
		while (!isStopped) {
			// Reached after a stored set or after a buffer had already passed the main sample; if
			// the main buffer has no newer sample yet the state stays and the loop retries.
			if (currentState == LoopState.INVALID_SAMPLE) {
				currentState = useNextMainSample();
				continue;
			}
			currentState = LoopState.READY;
			for (int i = 0; i < mSensorsListeners.length; i++) {
				// Sensors already matched for this main sample keep their slot and are not
				// searched again.
				if (mSamples[ i ] == null) {
					if (isStopped) {
						return;
					}
					final LoopState loopState = getSamplesSetState(i);
					// Ordinal order is NONE < READY < NOT_READY < INVALID_SAMPLE, so one NOT_READY
					// sensor makes the pass retry the same main sample and one INVALID_SAMPLE
					// skips it.
					if (loopState.ordinal() > currentState.ordinal()) {
						currentState = loopState;
					}
				}
			}
			// Every sensor matched: store the set, then force advancing to the next main sample.
			// A stop during the pass leaves its slot empty (NONE), so no set is stored after it.
			if (currentState == LoopState.READY && !isStopped) {
				save();
				currentState = LoopState.INVALID_SAMPLE;
			}
		}
	}

	// Picks the sample of the given sensor that is closest in time to the current main sample
	private LoopState getSamplesSetState(final int index) {
		if (mCurrentSample == null) {
			return LoopState.INVALID_SAMPLE;
		}
		SurfingSensorListener sensorListener = mSensorsListeners[ index ];
		// A listener with no sensor counts as matched but leaves its slot null, so save() writes
		// nothing for it.
		if (sensorListener == null || sensorListener.getSensor() == null) {
			return LoopState.READY;
		}
		SurfingArray<SingleSensorSample> samplesList = sensorListener.getSamplesList();
		while (!isStopped) {
			// Two readings are needed to bracket the main timestamp; with fewer the caller retries
			// later.
			if (!samplesList.containsAtLeastTwoMembers()) {
				return LoopState.NOT_READY;
			}
			final SingleSensorSample tail = samplesList.get(0);
			final SingleSensorSample recent = samplesList.get(1);

			if (tail == null) {
				samplesList.skip();
				continue;
			}

			// A null newer entry gets the older reading copied in before the older slot is
			// dropped, so a usable value stays at the head.
			if (recent == null) {
				samplesList.set(1, tail);
				samplesList.skip();
				continue;
			}

			// Even the oldest buffered reading is later than the main sample, so no bracket can
			// exist and the caller must move to a newer main sample.
			if (tail.timestamp > mCurrentSample.timestamp) {
				return LoopState.INVALID_SAMPLE;
			}

			// Example: main at 100, tail 90, recent 105 gives differences 10 and 5, so the reading
			// at 105 is used; on a tie the newer reading wins. The tail is not dropped, so the
			// next main sample can still use it.
			if (tail.timestamp <= mCurrentSample.timestamp && recent.timestamp >= mCurrentSample.timestamp) {
				final long tailDifference = mCurrentSample.timestamp - tail.timestamp;
				final long recentDifference = recent.timestamp - mCurrentSample.timestamp;
				mSamples[ index ] = tailDifference >= recentDifference ? recent : tail;
				return LoopState.READY;
			}

			// Both readings are older than the main sample: drop the oldest and test the next
			// pair.
			samplesList.skip();
		}
		return LoopState.NONE;
	}

	private LoopState useNextMainSample() {
		// skip() refuses while the main buffer holds only the current sample, so matching waits
		// for a newer main reading; on success every slot is cleared for the new sample.
		if (mMainList.skip()) {
			mCurrentSample = mMainList.get(0);
			Arrays.fill(mSamples, null);
			return LoopState.NONE;
		} else {
			return LoopState.INVALID_SAMPLE;
		}
	}

	private void save() {
		MultiSensorsSample result = null;
		try {
			result = new MultiSensorsSample();
			result.setTimestamp(mCurrentSample.timestamp);

			// Cases fall through, so every sensor from the main one onward is written. Example:
			// with the accelerometer (1) as main, its own reading comes from slot 0 and the
			// magnetometer's from slot 1.
			switch (mMainSensorNumber) {
				case GYROSCOPE:
					if (mSamples[ GYROSCOPE - mMainSensorNumber ] != null) {
						result.setGyroscope(mSamples[ GYROSCOPE - mMainSensorNumber ].getCoordinates());
					}
				case ACCELEROMETER:
					if (mSamples[ ACCELEROMETER - mMainSensorNumber ] != null) {
						result.setAccelerometer(mSamples[ ACCELEROMETER - mMainSensorNumber ].getCoordinates());
					}
				case MAGNETOMETER:
					if (mSamples[ MAGNETOMETER - mMainSensorNumber ] != null) {
						result.setMagnetometer(mSamples[ MAGNETOMETER - mMainSensorNumber ].getCoordinates());
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLimbData.addSample(result);
	}
}

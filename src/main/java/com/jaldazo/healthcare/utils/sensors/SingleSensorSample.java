/*
 * One timestamped sensor reading; the coordinates array is kept as passed in, and toString() shows
 * only the timestamp.
 */
package com.jaldazo.healthcare.utils.sensors;

public class SingleSensorSample
{
	public final long timestamp;
	private float[] coordinates;

	public SingleSensorSample(final long timestamp, final float... values) {
		coordinates = values;
		this.timestamp = timestamp;
	}

	public float[] getCoordinates() {
		return coordinates;
	}

	@Override
	public String toString() {
		return "" + timestamp;
	}

}

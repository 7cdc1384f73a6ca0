/*
 * Callback for the first sample a main sensor listener stores.
 */
package com.jaldazo.healthcare.utils.sensors;

public interface ISensorExternalListener {
    void onFirstMainSensorSampleArrived(SingleSensorSample singleSensorSample);
}

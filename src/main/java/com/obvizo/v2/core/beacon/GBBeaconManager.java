/*
 * Intent extra keys under which a beacon object and its distance are passed; the receiver test
 * puts a Parcelable Beacon and an int under these names.
 */
package com.obvizo.v2.core.beacon;

public class GBBeaconManager {

    public static final String EXTRA_INTENT_GBBEACON_OBJ = "EXTRA_INTENT_GBBEACON_OBJ";
    public static final String EXTRA_INTENT_DISTANCE_VALUE = "EXTRA_INTENT_DISTANCE_VALUE";
}

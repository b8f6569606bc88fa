/*
 * Names the broadcast action for refreshing loyalty data and the extra that holds the punched
 * card; the test reads a GBPunchCard from that extra.
 */
package com.obvizo.v2.core.loyalty.punch.fragments;

public class LoyaltyListPunchBaseFragment {

    public static final String BROADCAST_LOYALTY_REFRESH_DATA_INTENT_ACTION = "com.obvizo.v2.LOYALTY_REFRESH";
    public static final String BROADCAST_LOYALTY_REFRESH_DATA_EXTRA_PUNCH_OBJECT = "EXTRA_PUNCH_OBJECT";
}

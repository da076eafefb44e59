/*
 * Stand-in for Amazon APS's MRAID policies.
 */
package com.amazon.device.ads;

public enum MRAIDPolicy { AUTO_DETECT, CUSTOM, DFP, MOPUB, NONE }

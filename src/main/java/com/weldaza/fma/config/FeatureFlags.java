/*
 * Holds global on/off switches as mutable static fields that any code may read or flip at runtime.
 */
package com.weldaza.fma.config;

/**
 * Global boolean switches.
 */
public class FeatureFlags {

    public static boolean enabled = true;

    public static boolean trackingEnabled = true;

    public static boolean forceUpdate = false;

    public static boolean offlineMode = false;

}

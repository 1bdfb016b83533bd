/*
 * Plain stand-in for the Crashlytics kit handed to Fabric.with: the crash reporting service can't
 * be had here, so it holds nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}

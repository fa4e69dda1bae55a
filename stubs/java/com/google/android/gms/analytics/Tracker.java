/*
 * Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics-impl, which no registry
 * serves). The app only declares a field of this type, so the type is all there is.
 */
package com.google.android.gms.analytics;

public class Tracker {
}

package com.google.android.gms.common;

/** Stand-in for Google Play services' GooglePlayServicesNotAvailableException. */
public class GooglePlayServicesNotAvailableException extends Exception {
}

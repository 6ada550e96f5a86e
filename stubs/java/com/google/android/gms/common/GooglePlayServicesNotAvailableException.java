// Stand-in for Google Play services' GooglePlayServicesNotAvailableException, which no registry
// serves. The stand-ins never throw it.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
	private static final long serialVersionUID = 1L;
}

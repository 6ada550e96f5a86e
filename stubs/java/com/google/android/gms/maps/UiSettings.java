// Stand-in for Google Maps' UiSettings, which no registry serves. The stand-in map view draws
// neither control, so the settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}

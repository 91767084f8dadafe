package com.pelvafen.app.model;

import java.io.Serializable;

/**
 * A latitude and longitude pair, as Google Maps takes it.
 */
public class LocationGoogleAPI implements Serializable {
	private static final long serialVersionUID = -1539261478231036695L;
	public double latitude;
	public double longitude;

	/**
	 * Leaves both coordinates at 0.0 until they are set.
	 */
	public LocationGoogleAPI() {
	}

	public LocationGoogleAPI(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}

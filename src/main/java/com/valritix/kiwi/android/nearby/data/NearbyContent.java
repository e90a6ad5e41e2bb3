/*
 * Holds the fields that every nearby item shares: an id, filter tags, a display mode, a distance
 * label and a distance range in meters. Subclasses pass all of these through the constructor, and
 * equality and hashing use only the id. getDistanceLabel turns the three known label codes into
 * localized strings. The kilometer getters and getDistanceInterval turn the meter range into a
 * short text.
 */
package com.valritix.kiwi.android.nearby.data;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;

import java.util.List;

public abstract class NearbyContent {

	private final List<String> filterAs;
	private final String showAs;
	private final String distanceLabel;
	private final int distanceMetersLess;
	private final int distanceMetersGreater;
	private final String id;

	public NearbyContent( String id, List<String> filterAs, String showAs, String distanceLabel, int distanceMetersLess, int distanceMetersGreater ) {
		this.id = id;
		this.filterAs = filterAs;
		this.showAs = showAs;
		this.distanceLabel = distanceLabel;
		this.distanceMetersLess = distanceMetersLess;
		this.distanceMetersGreater = distanceMetersGreater;
	}

	public List<String> getFilterAs() {
		return filterAs;
	}

	public String getShowAs() {
		return showAs;
	}

	@Override
	public boolean equals( Object obj ) {
		return this.id.equals( ( ( NearbyContent )obj ).getId() );
	}

	public String getId() {
		return id;
	}

	public String getDistanceLabel() {

		// Each call looks up the string through the application instance. Any label other than
		// "NEAR", "MEDIUM" or "FAR" comes back unchanged, including an empty one.
		if ( "NEAR".equals( distanceLabel ) ) 
			return Application.getInstance().getResources().getString( R.string.distance_near );
		else if ( "MEDIUM".equals( distanceLabel ) ) 
			return Application.getInstance().getResources().getString( R.string.distance_medium );
		else if ( "FAR".equals( distanceLabel ) ) 
			return Application.getInstance().getResources().getString( R.string.distance_far );
		
		return distanceLabel;
	}

	public int getDistanceMetersLess() {
		return distanceMetersLess;
	}

	public int getDistanceKmLess() {
		// Integer division truncates: 2500 m gives 2, and anything under 1000 m gives 0.
		return distanceMetersLess == 0 ? distanceMetersLess : distanceMetersLess / 1000;
	}

	public int getDistanceMetersGreater() {
		return distanceMetersGreater;
	}

	public int getDistanceKmGreater() {
		return distanceMetersGreater == 0 ? distanceMetersGreater : distanceMetersGreater / 1000;
	}

	public String getDistanceInterval() {
		// With less=5000 and greater=2000 this returns "2-5Km". With less=0 and greater=10000 it
		// returns "+10Km". When both values are under 1000 m they truncate to 0, so the result is
		// "".
		if ( getDistanceKmLess() == 0 && getDistanceKmGreater() == 0 )
			return "";
		else if ( getDistanceKmLess() == 0 )
			return "+" + getDistanceKmGreater() + "Km";
		else
			return getDistanceKmGreater() + "-" + getDistanceKmLess() + "Km";
	}
	
	@Override
	public int hashCode() {
		// Uses the same id as equals, so equal items hash alike.
		return id.hashCode();
	}
}

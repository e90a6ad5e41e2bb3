/*
 * Represents a nearby item that carries only the shared fields. Every instance gets the empty id,
 * so any two events compare equal.
 */
package com.valritix.kiwi.android.nearby.data;

import java.util.List;

public class NearbyEvent extends NearbyContent {

	public NearbyEvent(List<String> filterAs, String showAs, String distanceLabel, int distanceMetersLess, int distanceMetersGreater) {
		super( "", filterAs, showAs, distanceLabel, distanceMetersLess, distanceMetersGreater );
	}
}

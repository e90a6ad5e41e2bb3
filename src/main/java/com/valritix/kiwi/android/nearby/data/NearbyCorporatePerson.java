/*
 * Represents a nearby person, built from a JSON object by fromJson. fromJson combines top-level
 * keys (filters, distance, lines, cover image, userId, action flags) with keys from the nested
 * "peer" object (name, profile image). The userId serves as the content id, so equality follows
 * userId. Only the animation flag can change after construction.
 */
package com.valritix.kiwi.android.nearby.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyCorporatePerson extends NearbyContent {

	private final String name;
	private final String line1;
	private final String line2;
	private final String coverImageThumbnail;
	private final String coverImageFull;
	private final String profileImageThumbnail;
	private final String profileImageFull;
	private final String userId;
	
	private final boolean canOpenUserProfile;
	private final boolean canPoke;
	private final boolean canBlockUser;
	private final boolean canChat;
	
	/**
	 * Starts true in the constructor and changes only through setShowAnimation.
	 */
	private boolean showAnimation;
	
	public NearbyCorporatePerson(List<String> filterAs, String showAs, String distanceLabel, int distanceMetersLess, int distanceMetersGreater, String name, String line1, String line2, String coverImageThumbnail, String coverImageFull, String profileImageThumbnail,
			String profileImageFull, String userId, boolean canOpenUserProfile, boolean canPoke, boolean canBlockUser, boolean canChat
	) {
		// userId becomes the base id used by equals and hashCode.
		super( userId, filterAs, showAs, distanceLabel, distanceMetersLess, distanceMetersGreater );
		this.name = name;
		this.line1 = line1;
		this.line2 = line2;
		this.coverImageThumbnail = coverImageThumbnail;
		this.coverImageFull = coverImageFull;
		this.profileImageThumbnail = profileImageThumbnail;
		this.profileImageFull = profileImageFull;
		this.userId = userId;
		this.canOpenUserProfile = canOpenUserProfile;
		this.canPoke = canPoke;
		this.canBlockUser = canBlockUser;
		this.canChat = canChat;
		this.showAnimation = true;
	}

	public List<String> getFilterAs() {
		return super.getFilterAs();
	}

	public String getShowAs() {
		return super.getShowAs();
	}

	public String getDistanceLabel() {
		return super.getDistanceLabel();
	}
	
	public String getName() {
		return name;
	}

	public String getLine1() {
		return line1;
	}

	public String getLine2() {
		return line2;
	}

	public String getCoverImageThumbnail() {
		return coverImageThumbnail;
	}

	public String getCoverImageFull() {
		return coverImageFull;
	}

	public String getProfileImageThumbnail() {
		return profileImageThumbnail;
	}

	public String getProfileImageFull() {
		return profileImageFull;
	}

	public String getUserId() {
		return userId;
	}

	public boolean canOpenUserProfile() {
		return canOpenUserProfile;
	}

	public boolean canPoke() {
		return canPoke;
	}

	public boolean canBlockUser() {
		return canBlockUser;
	}

	public boolean canChat() {
		return canChat;
	}
	
	/**
	 * Builds a person from the given Json object
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static NearbyCorporatePerson fromJson( JSONObject jsonObject ) {

		// Rewraps the checked JSONException as an IllegalArgumentException, so callers need no
		// throws clause.
		try {
			return fromJsonUnsafe( jsonObject );
		} catch ( JSONException e ) {
			throw new IllegalArgumentException( e );
		}
	}

	/* Unsafe */
	private static NearbyCorporatePerson fromJsonUnsafe( JSONObject jsonObject ) throws JSONException {

		// optJSONArray returns null when "filterAs" is missing, and the loop then fails on
		// length(). The array is therefore required.
		JSONArray filterAsArray = jsonObject.optJSONArray( "filterAs" );
		List<String> filterAs = new ArrayList<String>();
		for ( int i = 0; i < filterAsArray.length(); i++ )
			filterAs.add( filterAsArray.optString( i ) );

		String showAs = jsonObject.optString( "showAs" );

		String distanceLabel = jsonObject.optString( "distanceLabel" );
		JSONObject distanceRangeObject = jsonObject.optJSONObject( "distanceRange" );

		// Both bounds stay 0 without "distanceRange", which getDistanceInterval shows as an empty
		// string.
		int distanceLess = 0;
		int distanceGreater = 0;
		if ( distanceRangeObject != null ) {
			distanceLess = distanceRangeObject.optInt( "less", 0 );
			distanceGreater = distanceRangeObject.optInt( "greater", 0 );
		}

		// "peer" is read without a null check on the next line, so it must be present.
		JSONObject peerObject = jsonObject.optJSONObject( "peer" );

		// Missing names come back as empty strings from optString, so a peer with neither name
		// gives " ".
		String name = peerObject.optString( "firstName" ) + " " + peerObject.optString( "lastName" );
		String line1 = jsonObject.optString( "line1" );
		String line2 = jsonObject.optString( "line2" );
		// The cover image is read from the top level, while the profile image below comes from the
		// peer object.
		JSONObject coverImageObject = jsonObject.optJSONObject( "coverImage" );
		String coverImageThumbnail = "";
		String coverImageFull = "";

		// If the image object is absent, both URLs remain empty strings. The same holds for the
		// profile image.
		if ( coverImageObject != null ) {
			coverImageThumbnail = coverImageObject.optString( "thumbnail" );
			coverImageFull = coverImageObject.optString( "full" );
		}

		JSONObject profileImageObject = peerObject.optJSONObject( "profileImage" );
		String profileImageThumbnail = "";
		String profileImageFull = "";

		if ( profileImageObject != null ) {
			profileImageThumbnail = profileImageObject.optString( "thumbnail" );
			profileImageFull = profileImageObject.optString( "full" );
		}

		// userId is taken from the top level, not from the peer object.
		String userId = jsonObject.optString( "userId" );
		// Each action flag defaults to false when its key is absent.
		boolean canOpenUserProfile = jsonObject.optBoolean( "canOpenUserProfile", false );
		boolean canPoke = jsonObject.optBoolean( "canPoke", false );
		boolean canBlockUser = jsonObject.optBoolean( "canBlockUser", false );
		boolean canChat = jsonObject.optBoolean( "canChat", false );

		return new NearbyCorporatePerson( filterAs, showAs, distanceLabel, distanceLess, distanceGreater, name, line1, line2, coverImageThumbnail, coverImageFull, profileImageThumbnail, profileImageFull, userId, canOpenUserProfile, canPoke, canBlockUser, canChat );
	}

	public boolean showAnimation() {
		return showAnimation;
	}
	
	public void setShowAnimation( boolean show ) {
		this.showAnimation = show;
	}
}

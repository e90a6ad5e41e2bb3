/*
 * Represents a nearby message, built from a JSON object by fromJson. fromJson reads the filter
 * tags, distance range, author, first attached image, counts and action flags, then hands them all
 * to the constructor. The message id doubles as the content id, so equality follows messageId.
 * After creation, only the thanks count, the thanked flag and the animation flag can change.
 */
package com.valritix.kiwi.android.nearby.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.galberix.lib.android.content.util.ISODateFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyCorporateMessage extends NearbyContent {

	private final String text;
	private final String authorFirstName;
	private final String authorLastName;
	private final String postedTime;
	private final String messageImageThumbnail;
	private final String messageImageFull;
	private final String authorProfileImageThumbnail;
	private final String authorProfileImageFull;
	private final String messageId;
	private final String address;
	private final int commentsCount;
	/**
	 * Not final because incrementAndGetThanksCounter raises it in place.
	 */
	private int thanksCount;
	private final String authorId;
	
	private final boolean canOpenMessage;
	private final boolean canOpenAuthorProfile;
	private final boolean canHideMessage;
	private final boolean canReportMessage;
	private final boolean canThankMessage;

	private boolean isMessageThanked;
	/**
	 * Starts true in the constructor and changes only through setShowAnimation.
	 */
	private boolean showAnimation;

	public NearbyCorporateMessage(List<String> filterAs, String showAs, String distanceLabel, int distanceMetersLess, int distanceMetersGreater, String text, String authorFirstName, String authorLastName, String postedTime, String messageImageThumbnail,
			String messageImageFull, String authorProfileImageThumbnail, String authorProfileImageFull, String messageId, String address, int commentsCount, int thanksCount, String authorId, boolean canOpenMessage, boolean canOpenAuthorProfile, boolean canHideMessage, boolean canReportMessage, boolean canThankMessage, boolean isMessageThanked
	) {
		// messageId becomes the base id, so two messages with the same messageId are equal and
		// share a hash code.
		super( messageId, filterAs, showAs, distanceLabel, distanceMetersLess, distanceMetersGreater );
		this.text = text;
		this.authorFirstName = authorFirstName;
		this.authorLastName = authorLastName;
		this.postedTime = postedTime;
		this.messageImageThumbnail = messageImageThumbnail;
		this.messageImageFull = messageImageFull;
		this.authorProfileImageThumbnail = authorProfileImageThumbnail;
		this.authorProfileImageFull = authorProfileImageFull;
		this.messageId = messageId;
		this.address = address;
		this.commentsCount = commentsCount;
		this.thanksCount = thanksCount;
		this.authorId = authorId;
		this.canOpenMessage = canOpenMessage;
		this.canOpenAuthorProfile = canOpenAuthorProfile;
		this.canHideMessage = canHideMessage;
		this.canReportMessage = canReportMessage;
		this.canThankMessage = canThankMessage;
		this.isMessageThanked = isMessageThanked;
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

	public String getText() {
		return text;
	}

	public String getAuthorFullName() {
		// Joins with one space. A first name "Ana" and an empty last name give "Ana ".
		return authorFirstName + " " + authorLastName;
	}

	public String getAuthorFirstName() {
		return authorFirstName;
	}

	public String getAuthorLastName() {
		return authorLastName;
	}

	public String getPostedTime() {
		return postedTime;
	}

	public Date getPostedTimeDate() {
		// Parses the postedTime string that fromJsonUnsafe cut down to its first 19 characters.
		return ISODateFormatter.newParseISODateAndTime( postedTime );
	}

	public String getMessageImageThumbnail() {
		return messageImageThumbnail;
	}

	public String getMessageImageFull() {
		return messageImageFull;
	}

	public String getAuthorProfileImageThumbnail() {
		return authorProfileImageThumbnail;
	}

	public String getAuthorProfileImageFull() {
		return authorProfileImageFull;
	}

	public String getMessageId() {
		return messageId;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public int getThanksCount() {
		return thanksCount;
	}


	public int incrementAndGetThanksCounter() {
		// Pre-increment returns the new value, so a count of 4 becomes 5 and 5 is returned. It
		// changes only this object's field.
		return ++thanksCount;
	}
	
	public String getAuthorId() {
		return authorId;
	}

	public String getAddress() {
		return address;
	}

	public String getCoverImageFull() {
		// Both cover image getters return an empty string for messages.
		return "";
	}

	public String getCoverImageThumbnail() {
		return "";
	}

	public boolean canOpenMessage() {
		return canOpenMessage;
	}

	public boolean canOpenAuthorProfile() {
		return canOpenAuthorProfile;
	}

	public boolean canHideMessage() {
		return canHideMessage;
	}

	public boolean canReportMessage() {
		return canReportMessage;
	}
	
	public boolean canThankMessage() {
		return canThankMessage;
	}
	
	public void setIsMessageThanked( boolean isMessageThanked 	) {
		this.isMessageThanked = isMessageThanked;
	}
	
	public boolean isThanked() 	{
		return isMessageThanked;
	}

	public boolean showAnimation() {
		return showAnimation;
	}
	
	public void setShowAnimation( boolean show ) {
		this.showAnimation = show;
	}

	/**
	 * Builds a message from the given Json object
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static NearbyCorporateMessage fromJson( JSONObject jsonObject ) {

		try {
			// Rewraps the checked JSONException as an unchecked IllegalArgumentException, so
			// callers need no throws clause.
			return fromJsonUnsafe( jsonObject );
		} catch ( JSONException e ) {
			throw new IllegalArgumentException( e );
		}
	}

	/* Unsafe */
	private static NearbyCorporateMessage fromJsonUnsafe( JSONObject jsonObject ) throws JSONException {

		// optJSONArray returns null when "filterAs" is missing, and the loop then fails on
		// length(). The input must therefore carry this array.
		JSONArray filterAsArray = jsonObject.optJSONArray( "filterAs" );
		List<String> filterAs = new ArrayList<String>();
		for ( int i = 0; i < filterAsArray.length(); i++ )
			filterAs.add( filterAsArray.optString( i ) );

		String showAs = jsonObject.optString( "showAs" );

		String distanceLabel = jsonObject.optString( "distanceLabel" );
		JSONObject distanceRangeObject = jsonObject.optJSONObject( "distanceRange" );

		// Both bounds stay 0 when "distanceRange" is absent, which getDistanceInterval renders as
		// an empty string.
		int distanceLess = 0;
		int distanceGreater = 0;
		if ( distanceRangeObject != null ) {
			distanceLess = distanceRangeObject.optInt( "less", 0 );
			distanceGreater = distanceRangeObject.optInt( "greater", 0 );
		}
		
		String text = jsonObject.optString( "text" );
		
		// The author object is read below without a null check, so "author" must be present.
		JSONObject authorObject = jsonObject.optJSONObject( "author" );
		
		JSONObject messageImageObject = jsonObject.optJSONObject( "images" );
		String authorFirstName = authorObject.optString( "firstName" );
		String authorLastName = authorObject.optString( "lastName" );
		// substring needs at least 19 characters. A shorter or missing postedTime raises
		// StringIndexOutOfBoundsException, which is not a JSONException and passes through
		// fromJson unchanged.
		String postedTime = jsonObject.optString( "postedTime" ).substring( 0, 19 );
		String authorId = authorObject.optString( "authorId" );
		JSONObject profileImageObject = authorObject.optJSONObject( "profileImage" );
		String authorProfileImageThumbnail = "";
		String authorProfileImageFull = "";

		// Without a profile image, both author image fields stay empty strings.
		if ( profileImageObject != null ) {
			authorProfileImageThumbnail = profileImageObject.optString( "thumbnail" ) ;
			authorProfileImageFull = profileImageObject.optString( "full" );
		}
		
		String messageImageThumbnail = "";
		String messageImageFull = "";
		
		// The empty branch leaves both image fields as "". Otherwise only the first entry of
		// images.data is used.
		if ( messageImageObject == null || messageImageObject.optJSONArray( "data" ) == null ||  messageImageObject.optJSONArray( "data" ).length() == 0 ) {
			
		} else {
			// getJSONObject throws a JSONException if the first entry is not an object, and
			// fromJson turns that into an IllegalArgumentException.
			messageImageThumbnail = messageImageObject.optJSONArray( "data" ).getJSONObject( 0 ).optString( "thumbnail" );
			messageImageFull = messageImageObject.optJSONArray( "data" ).getJSONObject( 0 ).optString( "full" );
		}
		
		// The address comes from the top-level "line1" key.
		String address = jsonObject.optString( "line1" );
		String messageId = jsonObject.optString( "messageId" );
		// optInt yields 0 for either count when its key is missing.
		int commentsCount = jsonObject.optInt( "commentsCount" );
		int thanksCount = jsonObject.optInt( "thanksCount" );

		// Every action flag and the thanked state default to false when absent.
		boolean canOpenAuthorProfile = jsonObject.optBoolean( "canOpenAuthorProfile", false );
		boolean canOpenMessage = jsonObject.optBoolean( "canOpenMessage", false );
		boolean canHideMessage = jsonObject.optBoolean( "canHideMessage", false );
		boolean canReportMessage = jsonObject.optBoolean( "canReportMessage", false );
		boolean canThankMessage = jsonObject.optBoolean( "canThankMessage", false );
		boolean isMessageThanked = jsonObject.optBoolean( "isThanked", false );

		return new NearbyCorporateMessage( 
				filterAs, 
				showAs, 
				distanceLabel, 
				distanceLess, 
				distanceGreater, 
				text, 
				authorFirstName, 
				authorLastName, 
				postedTime, 
				messageImageThumbnail, 
				messageImageFull, 
				authorProfileImageThumbnail, 
				authorProfileImageFull, 
				messageId, 
				address, 
				commentsCount, 
				thanksCount, 
				authorId, 
				canOpenMessage, 
				canOpenAuthorProfile, 
				canHideMessage, 
				canReportMessage, 
				canThankMessage,
				isMessageThanked );
	}
}

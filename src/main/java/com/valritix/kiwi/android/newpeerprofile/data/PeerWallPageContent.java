/*
 * Turns a JSON array of wall messages into an immutable list of MessageNearby, one per element in
 * array order, each built by MessageNearby.fromJson. fromJson is the public entry point and
 * rethrows any JSONException as IllegalArgumentException.
 */
package com.valritix.kiwi.android.newpeerprofile.data;

import com.google.common.collect.ImmutableList;
import com.valritix.kiwi.android.localwall.data.MessageNearby;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PeerWallPageContent {
    private final ImmutableList<MessageNearby> peerMessages;

    private PeerWallPageContent(ImmutableList<MessageNearby> peerMessages) {
        this.peerMessages = peerMessages;
    }

	/**
	 * Returns the immutable list itself, so callers cannot add or remove messages.
	 */
	public List<MessageNearby> getMessages() {
		return peerMessages;
	}
	
    private static PeerWallPageContent fromJsonUnsafe(JSONArray jsonArray) throws JSONException {
        ImmutableList.Builder<MessageNearby> builder = new ImmutableList.Builder<MessageNearby>();
        final int totalSize =jsonArray.length();
        for (int i = 0; i < totalSize; i++) {
            // getJSONObject throws JSONException when an element is not an object, which stops the
            // whole parse rather than skipping that element.
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            MessageNearby peerMessage = MessageNearby.fromJson(jsonObject);
            builder.add(peerMessage);
        }


        final ImmutableList<MessageNearby> peerMessages = builder.build();
        return new PeerWallPageContent(peerMessages);
    }

    public static PeerWallPageContent fromJson(JSONArray jsonArray)  {
        try {
            return fromJsonUnsafe(jsonArray);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
	
}

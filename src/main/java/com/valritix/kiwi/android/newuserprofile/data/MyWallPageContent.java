/*
 * Parses one page of the user's wall messages from a JSON array into an immutable list that keeps
 * the array's order. The list is exposed read-only, and fromJson turns any parse failure into an
 * IllegalArgumentException.
 */
package com.valritix.kiwi.android.newuserprofile.data;

import com.google.common.collect.ImmutableList;
import com.valritix.kiwi.android.localwall.data.MessageNearby;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data structure for some page of the user's wall messages.
 *
 */
public final class MyWallPageContent {

    /**
     * Set once in the constructor. An empty JSON array gives an empty list, never null.
     */
    private final ImmutableList<MessageNearby> myWallMessages;

    private MyWallPageContent( ImmutableList<MessageNearby> myWallMessages ) {
        this.myWallMessages = myWallMessages;
    }


     /**
      * Returns the immutable list itself, so add or remove calls on it throw
      * UnsupportedOperationException.
      */
     public List<MessageNearby> getMessages() {
        return myWallMessages;
    }



    private static MyWallPageContent fromJsonUnsafe( JSONArray jsonArray ) throws JSONException {

        ImmutableList.Builder<MessageNearby> builder = new ImmutableList.Builder<MessageNearby>();

        int totalSize = jsonArray.length();
        for( int i = 0; i < totalSize; i++ ) {
            // getJSONObject throws JSONException when element i is not an object, which aborts the
            // whole page rather than skipping that element.
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            MessageNearby myWallMessage = MessageNearby.fromJson(jsonObject);
            builder.add( myWallMessage );
        }
        ImmutableList<MessageNearby> myWallMessages = builder.build();
        return new MyWallPageContent( myWallMessages );
    }

    /**
     * Create a page from a {@link org.json.JSONArray}, rethrowing parse errors as runtime exceptions
     */
    public static MyWallPageContent fromJson( JSONArray jsonArray ){

        try{
            return fromJsonUnsafe(jsonArray);
        }
        catch( JSONException e ) {

            throw new IllegalArgumentException( e );
        }
    }


}

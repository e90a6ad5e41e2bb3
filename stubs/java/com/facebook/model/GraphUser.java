/* Stand-in for the Facebook SDK 3 (com.facebook.model.GraphUser): a Facebook user. */
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getName();
}

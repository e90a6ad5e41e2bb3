/*
 * Describes one photo slot that is either a remote image URL or a bundled drawable with title and
 * subtitle string resources; isDrawable tells callers which getters hold data. It is Serializable
 * with a fixed version id.
 */
package com.valritix.kiwi.android.newpeerprofile.data;

import java.io.Serializable;

public class Photo implements Serializable {

    private static final long serialVersionUID = 1L;
    private final boolean isDrawable;

    private int drawableResourceId;

    private int titleResourceId;

    private int subTitleResourceId;

    private String photoUrl;

    /**
     * URL form: the three resource ids stay 0.
     */
    public Photo(String url){
        this.isDrawable = false;
        this.photoUrl = url;
    }

    /**
     * Drawable form: photoUrl stays null.
     */
    public Photo(int drawableResourceId, int titleResourceId, int subTitleResourceId){
        this.isDrawable = true;
        this.drawableResourceId = drawableResourceId;
        this.titleResourceId = titleResourceId;
        this.subTitleResourceId = subTitleResourceId;
    }

    public boolean isDrawable(){return isDrawable;}

    public int getResourceId(){
        return drawableResourceId;
    }

    public int getTitle(){
        return titleResourceId;
    }

    public int getSubTitle(){
        return subTitleResourceId;
    }

    public String getPhotoUrl(){return this.photoUrl;}
}

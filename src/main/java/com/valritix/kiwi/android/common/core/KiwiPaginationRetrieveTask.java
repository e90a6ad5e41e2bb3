/*
 * Builds the HTTP connection for a paged request: the first page comes from the parent's URL
 * rules, later pages from a complete URL stored by the caller. Two fields hold the paging state,
 * the next-page URL and a flag saying more content is wanted, and both must be set before the
 * connection is created for a later page to be fetched. Auth headers and any POST body are applied
 * the same way on either path.
 */
package com.valritix.kiwi.android.common.core;

import android.content.Context;

import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.data.Konami;
import com.valritix.kiwi.android.data.Session;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

/**
 * Same as {@link KiwiRetrieveTask}, except that it supports pagination.
 */
public abstract class KiwiPaginationRetrieveTask extends KiwiRetrieveTask {
	
	/**
	 * Starts empty, so isLastResult is true and the first request always builds the URL from
	 * protocol, host and path.
	 */
	private boolean moreContents = false;
	private String nextPage = "";

	public KiwiPaginationRetrieveTask(Context context, String uri) {
		super(context, uri);
	}
	
	public KiwiPaginationRetrieveTask(Context context, String uri, String method) {
        super(context, uri, method);
    }
	
	/**
	 * Same as super implementation.
	 */
	@Override
	protected HttpURLConnection createConnection() throws MalformedURLException, IOException, JSONException {
		return super.createConnection();
	}
	
	/**
	 * Same as super implementation, except that it also creates
	 * connection for next page.
	 */
	@Override
	protected HttpURLConnection setupConnection() throws MalformedURLException, IOException, JSONException {
		// get the values
		Konami konami = new Konami(context);
		Session session = new Session(context);
		
		String host = konami.getServer();
		String proto = konami.getProtocol();
		
		String userId = session.getUserId();
		String token = session.getSessionToken();
		
		String pathFormat = uri; 
		// The uri is a format string whose placeholder takes the user id, e.g. "/users/%s/items"
		// with id "42" gives "/users/42/items".
		String path = String.format(pathFormat, userId);
		
		String userAgent = Path.USER_AGENT;
		String tenantSite = Application.getTenantName();
		
		URL url;
		
		// Both conditions are needed: a stored next page is ignored unless the caller also asked
		// for more.
		if(requestNextPage()) {
			// The stored value must be an absolute URL, since host, protocol and the formatted
			// path are not used here.
			url = new URL(nextPage);
		} else {
			url = new URL(proto, host, path);
		}
		
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		
		setRequestProperties(token, userAgent, tenantSite, con);
		
		// check whether to create post request or not
		if (POST.equals(method) || null != json) {
		    con = createPostRequest(con, json);
		}
		
		return con;
	}
		
	/**
	 * An empty string marks the end; passing null to setNextPage would make this length check
	 * throw.
	 */
	public boolean isLastResult() {
		// next URL is empty if it's the last page
		return nextPage.length() == 0;
	}
	
	public void setNextPage(String np) {
		nextPage = np;
	}
	
	public boolean isAskingMore() {
		return moreContents;
	}
	
	public void setAskingMore(boolean askMore) {
		moreContents = askMore;
	}
	
	private boolean requestNextPage() {
		return !isLastResult() && isAskingMore();
	}
}

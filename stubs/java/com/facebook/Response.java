/* Stand-in for the Facebook SDK 3 (com.facebook.Response): the answer to a graph request. */
package com.facebook;

/**
 * Empty here, unlike the SDK's Response, which carries the graph object and any error.
 */
public class Response {
}

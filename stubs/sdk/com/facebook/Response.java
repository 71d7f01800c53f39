/*
 * Stand-in for the Facebook SDK's response to a request (a sign-in service is not rebuilt here):
 * the callers read the user or the list handed beside it, so it holds nothing.
 */
package com.facebook;

public class Response {
	Response() {
	}
}

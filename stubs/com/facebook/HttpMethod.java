// Stand-in for the Facebook SDK (sign-in service, not served here): the HTTP method of a Graph request.
package com.facebook;

public enum HttpMethod {
	/**
	 * The SDK also has POST and DELETE.
	 */
	GET
}

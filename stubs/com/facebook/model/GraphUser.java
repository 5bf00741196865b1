// Stand-in for the Facebook SDK (sign-in service, not served here): a Graph user.
package com.facebook.model;

/**
 * Only two of the SDK's getters; there is no getName.
 */
public interface GraphUser extends GraphObject {
	String getId();

	String getLink();
}

// Stand-in for the Facebook SDK (sign-in service, not served here): a Graph location (only held by the app).
package com.facebook.model;

/**
 * Has none of the SDK's getters, such as getCity.
 */
public interface GraphLocation extends GraphObject {
}

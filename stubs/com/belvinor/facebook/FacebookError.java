// Stand-in for the Facebook Android SDK's FacebookError (an error reported by the service); the stand-in
// Facebook never raises one. Not the real SDK.
package com.belvinor.facebook;

/**
 * No message constructor, unlike the SDK's.
 */
public class FacebookError extends RuntimeException {
}

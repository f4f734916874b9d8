// Stand-in for Amazon Mobile Ads' Ad: marker interface for the ad passed to AdListener callbacks.
package com.amazon.device.ads;

/**
 * An ad as seen by {@link AdListener}. The stand-in has no members.
 */
public interface Ad {
}

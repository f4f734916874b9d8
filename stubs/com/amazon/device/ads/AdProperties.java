// Stand-in for Amazon Mobile Ads' AdProperties: an empty value for AdListener.onAdLoaded.
package com.amazon.device.ads;

/**
 * Properties of a loaded ad. The stand-in carries nothing.
 */
public class AdProperties {
}

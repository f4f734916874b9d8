// Stand-in for Amazon Mobile Ads' AdError: an empty error value for AdListener.onAdFailedToLoad.
package com.amazon.device.ads;

/**
 * Why an ad failed to load. The stand-in carries nothing.
 */
public class AdError {
}

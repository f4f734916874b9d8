// Stand-in for Amazon Mobile Ads' AdListener: the callbacks ArticleListFragment implements.
package com.amazon.device.ads;

/**
 * Receives ad lifecycle events. No stand-in ad ever calls it.
 */
public interface AdListener {

    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError adError);

    void onAdExpanded(Ad ad);

    void onAdCollapsed(Ad ad);

    void onAdDismissed(Ad ad);
}

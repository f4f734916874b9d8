// Stand-in for Amazon Mobile Ads' AdLayout: an empty View; no network, no ads shown.
package com.amazon.device.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner slot that draws nothing.
 */
public class AdLayout extends View {

    public AdLayout(Context context) {
        super(context);
    }
}

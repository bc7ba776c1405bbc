// Stand-in for the Adjust SDK's OnAttributionChangedListener: told of a new attribution.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}

package com.bravalio.platform.android.pay.vertical;

import android.widget.LinearLayout;

import com.bravalio.platform.android.pay.horizontal.HorizontalPayWindow;

/**
 * The pay window for a portrait game: the same parts as HorizontalPayWindow, the gift bag part
 * above the pay method list.
 */
public class VerticalPayWindow extends HorizontalPayWindow {

    public VerticalPayWindow(String giftbagId, String giftbagName, String defaultPrice, String ggCurrencyName, String ggPrice) {
        super(giftbagId, giftbagName, defaultPrice, ggCurrencyName, ggPrice);
    }

    @Override
    protected int getBodyOrientation() {
        return LinearLayout.VERTICAL;
    }
}

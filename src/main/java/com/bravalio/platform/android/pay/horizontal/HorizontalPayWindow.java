/*
 * Builds the whole pay panel in code and keeps one chain of choices: showRegion collects a
 * region's groups from PayConstant, showGroups puts a list into the method list and picks its
 * first method, selectMethod picks that method's first currency, and refreshPrice redraws the
 * price and currency texts. The region and currency choosers and the virtual-bank card are cards
 * added on top of mWindow, so removing mWindow in closeWindow takes them away too. Taps on the
 * method list are looked up by position in mShownGroups, so that field and the adapter must always
 * be given the same list. All view work expects the UI thread, and the pay result is posted back
 * to it.
 */
package com.bravalio.platform.android.pay.horizontal;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.horizontal.adapter.PayMethodsAdapter;
import com.bravalio.platform.android.pay.horizontal.adapter.VirBankKeyAdapter;
import com.bravalio.platform.android.pay.horizontal.adapter.VirBankValueAdapter;
import com.bravalio.platform.android.pay.model.Giftbag;
import com.bravalio.platform.android.pay.model.PayCurrency;
import com.bravalio.platform.android.pay.model.PayGroup;
import com.bravalio.platform.android.pay.model.PayMethod;
import com.bravalio.platform.android.pay.utils.PayRequestUtils;
import com.bravalio.platform.android.pay.utils.PayUtils;
import com.bravalio.platform.android.pay.utils.VirBalanceUtils;
import com.bravalio.platform.android.pay.widget.adapter.CurrencyNameAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * The SDK's own pay window for a landscape game, added to the activity's WindowManager. One side
 * shows the gift bag, its price in the chosen currency, the region and currency choices and the pay
 * button; the other lists the region's pay groups (a group with several methods opens a list of
 * its methods). Paying hands the chosen method and gift bag to PayRequestUtils.pay. Reads
 * PayConstant.allPayGroups, so XinydPay.initXinydPay must have completed first.
 */
public class HorizontalPayWindow {
    /**
     * Taken from Constant.activity when the object is built. Its WindowManager both adds and
     * removes mWindow, so that activity must stay the same for the window's whole life.
     */
    private Activity mActivity;
    /**
     * Root view: a full-screen dimmed layer. The panel and every overlay card are its children.
     */
    private RelativeLayout mWindow;

    private String mGiftbagId;
    private String mGiftbagName;
    /**
     * A number in text form that getPrice parses. A value that is not a number throws
     * NumberFormatException as soon as a price is shown.
     */
    private String mDefaultPrice;
    /**
     * The store's own currency name and price, shown unchanged only while the google_store method
     * is chosen. They are never converted by an exchange rate.
     */
    private String mGgCurrencyName;
    private String mGgPrice;

    /**
     * Groups of the chosen region, and the rows the method list shows now: those groups, or the
     * methods of one group wrapped as one-method groups.
     */
    private ArrayList<PayGroup> mRegionGroups = new ArrayList<PayGroup>();
    /**
     * The row positions of the method list are indexes into this list.
     */
    private ArrayList<PayGroup> mShownGroups = new ArrayList<PayGroup>();
    /**
     * Set by selectMethod before any click handler can run. mCurrency is always taken from
     * mPayMethod.getCurrencies(), either by selectMethod or by the currency chooser.
     */
    private PayMethod mPayMethod;
    private PayCurrency mCurrency;

    private TextView mPriceText;
    private TextView mRegionButton;
    private TextView mCurrencyButton;
    /**
     * Visible only while the methods of one group are listed. showGroups hides it again.
     */
    private TextView mBackButton;
    private PayMethodsAdapter mMethodsAdapter;

    public HorizontalPayWindow(String giftbagId, String giftbagName, String defaultPrice, String ggCurrencyName, String ggPrice) {
        mActivity = Constant.activity;
        mGiftbagId = giftbagId;
        mGiftbagName = giftbagName;
        mDefaultPrice = defaultPrice;
        mGgCurrencyName = ggCurrencyName;
        mGgPrice = ggPrice;
    }

    /**
     * Must run on the UI thread. Also refreshes the player's balances, which the pay request reads.
     */
    public void showWindow() {
        // Started before the window is built because the pay request reads the balances this call
        // fills in.
        VirBalanceUtils.queryPayVirtualAmount();

        // createWindow must come first: showRegion writes to mRegionButton, mMethodsAdapter and
        // mPriceText, which only exist once createWindow has run.
        createWindow();
        showRegion(PayConstant.DEFAULT_PAY_AREA);

        // MATCH_PARENT in both directions with a translucent pixel format lets the dim layer cover
        // the screen while the game still shows through it.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER;
        mActivity.getWindowManager().addView(mWindow, layoutParams);
    }

    /**
     * How the info part and the method list sit in the window: side by side here.
     */
    protected int getBodyOrientation() {
        return LinearLayout.HORIZONTAL;
    }

    private void closeWindow() {
        mActivity.getWindowManager().removeView(mWindow);
    }

    private void createWindow() {
        // dimmed screen behind the panel
        mWindow = new RelativeLayout(mActivity);
        // Alpha 150 of 255, so the black is a little over half opaque.
        mWindow.setBackgroundColor(Color.argb(150, 0, 0, 0));

        LinearLayout panelLayout = new LinearLayout(mActivity);
        RelativeLayout.LayoutParams panelLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The margins are design units that PayUtils scales to pixels, as are all sizes in this
        // class.
        panelLP.setMargins(PayUtils.getPXWidth(mActivity, 60), PayUtils.getPXHeight(mActivity, 40), PayUtils.getPXWidth(mActivity, 60), PayUtils.getPXHeight(mActivity, 40));
        panelLayout.setLayoutParams(panelLP);
        panelLayout.setOrientation(LinearLayout.VERTICAL);
        panelLayout.setBackground(roundRect(Color.WHITE));

        // title bar
        RelativeLayout titleLayout = new RelativeLayout(mActivity);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PayUtils.getPXHeight(mActivity, 110)));
        TextView titleText = newText(PayUtils.getWords("horizontal_title"), 48, Color.rgb(49, 49, 49));
        RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText.setLayoutParams(titleLP);
        titleLayout.addView(titleText);
        TextView closeButton = newText(PayUtils.getWords("back_to_game"), 40, Color.rgb(51, 138, 236));
        RelativeLayout.LayoutParams closeLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        closeLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeLP);
        closeButton.setGravity(Gravity.CENTER_VERTICAL);
        closeButton.setPadding(PayUtils.getPXWidth(mActivity, 40), 0, PayUtils.getPXWidth(mActivity, 40), 0);
        closeButton.setTag("close_button");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });
        titleLayout.addView(closeButton);
        panelLayout.addView(titleLayout);

        LinearLayout bodyLayout = new LinearLayout(mActivity);
        // Height 0 with weight 1 gives the body all the panel height left under the 110-unit title
        // bar.
        bodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        bodyLayout.setOrientation(getBodyOrientation());

        // gift bag, price, region, currency and pay button
        LinearLayout infoLayout = new LinearLayout(mActivity);
        infoLayout.setLayoutParams(newPartParams());
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setPadding(PayUtils.getPXWidth(mActivity, 50), 0, PayUtils.getPXWidth(mActivity, 50), 0);
        infoLayout.addView(newText(mGiftbagName, 48, Color.rgb(49, 49, 49)));
        mPriceText = newText("", 42, Color.rgb(240, 167, 9));
        infoLayout.addView(mPriceText);

        mRegionButton = newText("", 42, Color.rgb(51, 138, 236));
        mRegionButton.setPadding(0, PayUtils.getPXHeight(mActivity, 30), 0, PayUtils.getPXHeight(mActivity, 15));
        mRegionButton.setTag("region_button");
        mRegionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The names are built in regionOrderList order, so a chooser position maps
                // straight back to a region code through the same list.
                ArrayList<String> regionNames = new ArrayList<String>();
                for (String regionCode : PayConstant.regionOrderList) {
                    regionNames.add(PayConstant.allRegionsMap.get(regionCode));
                }
                showChooser(regionNames, mRegionButton.getText().toString(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Changing the region replaces the method list and picks that region's
                        // first method and currency.
                        showRegion(PayConstant.regionOrderList.get(position));
                    }
                });
            }
        });
        infoLayout.addView(mRegionButton);

        mCurrencyButton = newText("", 42, Color.rgb(51, 138, 236));
        mCurrencyButton.setPadding(0, PayUtils.getPXHeight(mActivity, 15), 0, PayUtils.getPXHeight(mActivity, 30));
        mCurrencyButton.setTag("currency_button");
        mCurrencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> currencyNames = new ArrayList<String>();
                // Names follow the order of getCurrencies(), so the position picked in the chooser
                // indexes that same list.
                for (PayCurrency currency : mPayMethod.getCurrencies()) {
                    currencyNames.add(currency.getCurrencyName());
                }
                showChooser(currencyNames, mCurrency.getCurrencyName(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the currency changes; the chosen method stays.
                        mCurrency = mPayMethod.getCurrencies().get(position);
                        refreshPrice();
                    }
                });
            }
        });
        infoLayout.addView(mCurrencyButton);

        infoLayout.addView(newText(PayUtils.getWords("common_text3"), 32, Color.rgb(150, 150, 150)));

        Button payButton = new Button(mActivity);
        LinearLayout.LayoutParams payLP = new LinearLayout.LayoutParams(PayUtils.getPXWidth(mActivity, 500), PayUtils.getPXHeight(mActivity, 110));
        payLP.setMargins(0, PayUtils.getPXHeight(mActivity, 30), 0, PayUtils.getPXHeight(mActivity, 30));
        payButton.setLayoutParams(payLP);
        payButton.setTag("pay_button");
        payButton.setTextColor(Color.WHITE);
        payButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXHeight(mActivity, 42));
        payButton.setText(PayUtils.getWords("recharge"));
        payButton.setBackground(roundRect(Color.rgb(240, 167, 9)));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built at click time from the current method and currency, so the Giftbag carries
                // the converted price from getPrice in the chosen currency's id.
                Giftbag giftbag = new Giftbag(mGiftbagId, mGiftbagName, mCurrency.getCurrencyId(), getPrice());
                PayRequestUtils.pay(mPayMethod, giftbag, "", new PayConstant.onPayResultListener() {
                    @Override
                    public void onSuccessed(final String name) {
                        // Some trigger modes answer on a worker thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The window may already be closed, for example by the
                                // back-to-game button, while the order was pending. Then the
                                // answer is dropped.
                                if (!mWindow.isAttachedToWindow()) {
                                    return;
                                }
                                // A virtual_bank order keeps the window open to show the account
                                // to transfer to. Every other trigger mode closes it.
                                if ("virtual_bank".equals(mPayMethod.getTriggerMode())) {
                                    showVirtualBank(name);
                                } else {
                                    closeWindow();
                                }
                            }
                        });
                    }
                });
            }
        });
        infoLayout.addView(payButton);

        // pay method list
        LinearLayout methodsLayout = new LinearLayout(mActivity);
        methodsLayout.setLayoutParams(newPartParams());
        methodsLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout methodsTitleLayout = new LinearLayout(mActivity);
        methodsTitleLayout.setPadding(PayUtils.getPXWidth(mActivity, 40), 0, 0, PayUtils.getPXHeight(mActivity, 15));
        methodsTitleLayout.addView(newText(PayUtils.getWords("choose_pay_method"), 42, Color.rgb(49, 49, 49)));
        mBackButton = newText("  < " + PayUtils.getWords("back_to_upper"), 42, Color.rgb(51, 138, 236));
        mBackButton.setTag("back_button");
        mBackButton.setVisibility(View.GONE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the region's list. showGroups also picks the region's first method
                // again, replacing any method chosen inside the group.
                showGroups(mRegionGroups);
            }
        });
        methodsTitleLayout.addView(mBackButton);
        methodsLayout.addView(methodsTitleLayout);

        ListView methodList = new ListView(mActivity);
        methodList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        methodList.setTag("pay_method_list");
        // The adapter starts with the empty initial list; showRegion hands it the real rows right
        // after createWindow.
        mMethodsAdapter = new PayMethodsAdapter(mShownGroups);
        methodList.setAdapter(mMethodsAdapter);
        methodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexed into mShownGroups, which showGroups keeps equal to the list the adapter
                // was last given.
                PayGroup payGroup = mShownGroups.get(position);
                if (payGroup.getMethods().size() > 1) {
                    // a group of several methods opens the list of its methods
                    ArrayList<PayGroup> methodGroups = new ArrayList<PayGroup>();
                    for (PayMethod payMethod : payGroup.getMethods()) {
                        ArrayList<PayMethod> oneMethod = new ArrayList<PayMethod>();
                        oneMethod.add(payMethod);
                        // Each method becomes a one-method group whose group code is the method's
                        // icon name and whose region is the parent group's. The row then shows
                        // that method's icon.
                        methodGroups.add(new PayGroup(payMethod.getMethodIcon(), payGroup.getRegionCode(), oneMethod));
                    }
                    showGroups(methodGroups);
                    // Must come after showGroups, because showGroups hides the back button.
                    mBackButton.setVisibility(View.VISIBLE);
                } else {
                    // A one-method row is chosen directly: the adapter is told the tapped position
                    // and the method is selected.
                    mMethodsAdapter.changeSelected(position);
                    selectMethod(payGroup.getMethods().get(0));
                }
            }
        });
        methodsLayout.addView(methodList);

        bodyLayout.addView(infoLayout);
        bodyLayout.addView(methodsLayout);
        panelLayout.addView(bodyLayout);
        mWindow.addView(panelLayout);
    }

    /**
     * The info part and the method list share the body equally.
     */
    private LinearLayout.LayoutParams newPartParams() {
        // Each part gets weight 1 and size 0 along the body's orientation, so the two parts split
        // the body equally in either orientation.
        if (getBodyOrientation() == LinearLayout.HORIZONTAL) {
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
    }

    /**
     * Shows the pay groups of one region, the first one chosen.
     */
    private void showRegion(String regionCode) {
        // The button shows the region's display name from allRegionsMap.
        mRegionButton.setText(PayConstant.allRegionsMap.get(regionCode));
        // A new list rather than a cleared one, so a list already handed to the adapter is not
        // emptied under it.
        mRegionGroups = new ArrayList<PayGroup>();
        // Groups keep their order from allPayGroups, so the first matching group becomes the
        // default choice.
        for (PayGroup payGroup : PayConstant.allPayGroups) {
            if (payGroup.getRegionCode().equals(regionCode)) {
                mRegionGroups.add(payGroup);
            }
        }
        showGroups(mRegionGroups);
    }

    /**
     * Puts payGroups in the method list and chooses the first row's (first) method.
     */
    private void showGroups(ArrayList<PayGroup> payGroups) {
        // Stored before the adapter is updated, so later taps index the same list the adapter
        // shows.
        mShownGroups = payGroups;
        mMethodsAdapter.changeRegion(payGroups);
        mBackButton.setVisibility(View.GONE);
        // payGroups needs at least one group whose method list is not empty. Otherwise get(0)
        // throws IndexOutOfBoundsException, for example for a region with no groups.
        selectMethod(payGroups.get(0).getMethods().get(0));
    }

    /**
     * A new method starts with its first currency.
     */
    private void selectMethod(PayMethod payMethod) {
        mPayMethod = payMethod;
        // A method with no currencies throws IndexOutOfBoundsException here.
        mCurrency = payMethod.getCurrencies().get(0);
        refreshPrice();
    }

    /**
     * The gift bag's default price in the chosen currency, e.g. "150" at rate 0.2 gives "30".
     */
    private String getPrice() {
        // Example: "100" at rate 0.333 gives the double 33.300000000000004.
        double price = Double.parseDouble(mDefaultPrice) * mCurrency.getExchangeRate();
        // Rounding to 2 places and dropping zeros turns 33.300000000000004 into "33.3".
        // toPlainString is needed because "150" at rate 1 becomes 150.00, which stripTrailingZeros
        // turns into 1.5E+2; toPlainString then prints "150".
        return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Google Play charges its own store price, which the game passed in, so that one is shown for
     * the google_store method.
     */
    private void refreshPrice() {
        // For google_store the store price and name from the constructor are shown. The currency
        // button below still shows mCurrency.
        if ("google_store".equals(mPayMethod.getTriggerMode())) {
            mPriceText.setText(PayUtils.getWords("need_pay") + " " + mGgPrice + " " + mGgCurrencyName);
        } else {
            mPriceText.setText(PayUtils.getWords("need_pay") + " " + getPrice() + " " + mCurrency.getCurrencyName());
        }
        mCurrencyButton.setText(PayUtils.getWords("choose_currency") + ": " + mCurrency.getCurrencyName());
    }

    /**
     * A list of names over the panel, the selected one marked; tapping a row closes it and tells
     * onPicked the row's position.
     */
    private void showChooser(ArrayList<String> names, String selected, final AdapterView.OnItemClickListener onPicked) {
        // newOverlay has already added the card to mWindow, so the list appears as soon as it is
        // added.
        final LinearLayout chooserLayout = newOverlay();
        ListView chooseList = new ListView(mActivity);
        chooseList.setLayoutParams(new LinearLayout.LayoutParams(PayUtils.getPXWidth(mActivity, 700), ViewGroup.LayoutParams.WRAP_CONTENT));
        chooseList.setTag("choose_list");
        // The same name adapter serves both the region chooser and the currency chooser; selected
        // is the name to mark.
        chooseList.setAdapter(new CurrencyNameAdapter(mActivity, selected, names));
        chooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The card is removed before the callback runs, so whatever the callback shows
                // appears with the chooser already gone.
                mWindow.removeView(chooserLayout);
                onPicked.onItemClick(parent, view, position, id);
            }
        });
        chooserLayout.addView(chooseList);
    }

    /**
     * After a virtual_bank order: the virtual account to transfer to, the amount, and the ways and
     * hours to transfer.
     */
    private void showVirtualBank(String virtualAccount) {
        LinearLayout bankLayout = newOverlay();
        bankLayout.addView(newText(PayUtils.getWords("pay_bank_info"), 48, Color.rgb(49, 49, 49)));
        bankLayout.addView(newText(PayUtils.getWords("virtual_account") + virtualAccount, 42, Color.rgb(51, 138, 236)));
        // The amount is computed again from the chosen currency, which cannot change while this
        // card covers the panel.
        bankLayout.addView(newText(PayUtils.getWords("pay_amount") + getPrice() + " " + mCurrency.getCurrencyName(), 42, Color.rgb(240, 167, 9)));
        bankLayout.addView(newText(PayUtils.getWords("vir_bank_result_tip"), 32, Color.rgb(150, 150, 150)));

        LinearLayout tableLayout = new LinearLayout(mActivity);
        // A key list and a value list side by side (580 and 448 units wide, both 340 units high)
        // form a two-column table.
        ListView keyList = new ListView(mActivity);
        keyList.setLayoutParams(new LinearLayout.LayoutParams(PayUtils.getPXWidth(mActivity, 580), PayUtils.getPXHeight(mActivity, 340)));
        keyList.setAdapter(new VirBankKeyAdapter(mActivity));
        ListView valueList = new ListView(mActivity);
        valueList.setLayoutParams(new LinearLayout.LayoutParams(PayUtils.getPXWidth(mActivity, 448), PayUtils.getPXHeight(mActivity, 340)));
        valueList.setAdapter(new VirBankValueAdapter(mActivity));
        tableLayout.addView(keyList);
        tableLayout.addView(valueList);
        bankLayout.addView(tableLayout);

        TextView backButton = newText(PayUtils.getWords("back_to_game"), 42, Color.WHITE);
        backButton.setGravity(Gravity.CENTER);
        backButton.setLayoutParams(new LinearLayout.LayoutParams(PayUtils.getPXWidth(mActivity, 500), PayUtils.getPXHeight(mActivity, 110)));
        backButton.setBackground(roundRect(Color.rgb(240, 167, 9)));
        backButton.setTag("back_to_game_button");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole pay window, this card included.
                closeWindow();
            }
        });
        bankLayout.addView(backButton);
    }

    /**
     * A white card centred over the panel; the caller fills it.
     */
    private LinearLayout newOverlay() {
        LinearLayout overlayLayout = new LinearLayout(mActivity);
        RelativeLayout.LayoutParams overlayLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        overlayLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        overlayLayout.setLayoutParams(overlayLP);
        overlayLayout.setOrientation(LinearLayout.VERTICAL);
        overlayLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        overlayLayout.setPadding(PayUtils.getPXWidth(mActivity, 20), PayUtils.getPXHeight(mActivity, 20), PayUtils.getPXWidth(mActivity, 20), PayUtils.getPXHeight(mActivity, 20));
        overlayLayout.setBackground(roundRect(Color.WHITE));
        // The raised elevation draws the card above the panel with a shadow.
        overlayLayout.setElevation(PayUtils.getPXHeight(mActivity, 20));
        // Added as mWindow's last child, so it lies on top of the panel.
        mWindow.addView(overlayLayout);
        return overlayLayout;
    }

    private TextView newText(String text, int designTextSize, int color) {
        TextView textView = new TextView(mActivity);
        // designTextSize is converted to pixels by PayUtils.getPXHeight and set as a pixel size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXHeight(mActivity, designTextSize));
        textView.setTextColor(color);
        textView.setText(text);
        return textView;
    }

    private GradientDrawable roundRect(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The 10-unit corner radius is used by the panel, the overlays and the orange buttons.
        drawable.setCornerRadius(PayUtils.getPXHeight(mActivity, 10));
        return drawable;
    }
}

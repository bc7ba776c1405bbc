/*
 * Builds a dimmed full-screen overlay holding a white card that reports a payment outcome, and
 * adds it straight to the activity's WindowManager instead of to a layout. The constructor only
 * stores values. showWindow builds the views and adds them, and mWindow keeps that view so the
 * confirm button can remove it again. All sizes pass through PayUtils' design-pixel scaling, so
 * the card keeps its proportions on any screen.
 */
package com.bravalio.platform.android.pay.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.utils.PayUtils;

/**
 * Small card telling the outcome of a payment, added to the activity's WindowManager. A non-empty
 * gift bag name gives the success form ("Recharge Succeed <name>, please do notice"), an empty one
 * the error form showing errorMsg. Both show the balance the server reported.
 */
public class PayResultWindow {
    private Activity mActivity;
    private View mWindow;
    private String mGiftbagName;
    private String mErrorMsg;
    private String mVirtualAmount;
    private PayConstant.onPayResultListener mListener;

    public PayResultWindow(String giftbagName, String errorMsg, String virtualAmount, PayConstant.onPayResultListener listener) {
        // The activity is taken when the object is built, so the card attaches to whichever
        // activity Constant.activity held at that moment.
        mActivity = Constant.activity;
        mGiftbagName = giftbagName;
        mErrorMsg = errorMsg;
        mVirtualAmount = virtualAmount;
        mListener = listener;
    }

    /**
     * Must run on the UI thread, as PayRequestUtils calls it.
     */
    public void showWindow() {
        mWindow = createWindow();
        // Full-size panel attached to the activity's window; the translucent format lets the game
        // show through the dimmed backdrop around the card.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER;
        mActivity.getWindowManager().addView(mWindow, layoutParams);
    }

    private View createWindow() {
        // A null or empty name means the error form; kept final because the click listener reads
        // it later.
        final boolean isSuccess = !TextUtils.isEmpty(mGiftbagName);

        // dimmed screen behind the card
        RelativeLayout totalLayout = new RelativeLayout(mActivity);
        // Alpha 150 of 255 blacks out about 59% of what lies behind.
        totalLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));

        LinearLayout cardLayout = new LinearLayout(mActivity);
        // Card width is 900 design pixels: on a 2400 x 1080 landscape screen that is 900 * 2400 /
        // 1920 = 1125 px, on a 1080 x 2400 portrait one 900 * 1080 / 1080 = 900 px; the height
        // follows the content.
        RelativeLayout.LayoutParams cardLP = new RelativeLayout.LayoutParams(PayUtils.getPXWidth(mActivity, 900), ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        cardLayout.setLayoutParams(cardLP);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        cardLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        cardLayout.setPadding(PayUtils.getPXWidth(mActivity, 40), PayUtils.getPXHeight(mActivity, 30), PayUtils.getPXWidth(mActivity, 40), PayUtils.getPXHeight(mActivity, 40));
        GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setColor(Color.WHITE);
        cardBackground.setCornerRadius(PayUtils.getPXHeight(mActivity, 10));
        cardLayout.setBackground(cardBackground);

        // title
        TextView titleText = new TextView(mActivity);
        titleText.setTextColor(Color.rgb(49, 49, 49));
        // Text sizes are set in raw pixels from the same scaling, so they track screen size and
        // ignore the system font scale.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXHeight(mActivity, 48));
        titleText.setText(PayUtils.getWords("pay_result_tip"));
        cardLayout.addView(titleText);

        // result message
        TextView messageText = new TextView(mActivity);
        LinearLayout.LayoutParams messageLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageLP.setMargins(0, PayUtils.getPXHeight(mActivity, 30), 0, 0);
        messageText.setLayoutParams(messageLP);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXHeight(mActivity, 42));
        if (isSuccess) {
            messageText.setTextColor(Color.rgb(51, 138, 236));
            // The name sits between the two translated pieces, with a space added before it but
            // none after it.
            messageText.setText(PayUtils.getWords("pay_success_1") + " " + mGiftbagName + PayUtils.getWords("pay_success_2"));
        } else {
            messageText.setTextColor(Color.rgb(220, 60, 60));
            messageText.setText(mErrorMsg);
        }
        cardLayout.addView(messageText);

        // balance
        TextView balanceText = new TextView(mActivity);
        balanceText.setTextColor(Color.rgb(150, 150, 150));
        balanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXHeight(mActivity, 36));
        // The amount is appended as given, with no formatting; a null amount would show as "null".
        balanceText.setText(PayUtils.getWords("account_balance") + mVirtualAmount);
        cardLayout.addView(balanceText);

        // confirm: closes the card; on success the listener is told, so the pay window closes too
        Button confirmButton = new Button(mActivity);
        LinearLayout.LayoutParams confirmLP = new LinearLayout.LayoutParams(PayUtils.getPXWidth(mActivity, 400), PayUtils.getPXHeight(mActivity, 110));
        confirmLP.setMargins(0, PayUtils.getPXHeight(mActivity, 40), 0, 0);
        confirmButton.setLayoutParams(confirmLP);
        confirmButton.setTag("result_confirm_button");
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXHeight(mActivity, 40));
        confirmButton.setText(PayUtils.getWords("confirm"));
        GradientDrawable confirmBackground = new GradientDrawable();
        confirmBackground.setColor(Color.rgb(240, 167, 9));
        confirmBackground.setCornerRadius(PayUtils.getPXHeight(mActivity, 10));
        confirmButton.setBackground(confirmBackground);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is removed before the listener runs; on the error form only the card
                // closes and no listener is told.
                mActivity.getWindowManager().removeView(mWindow);
                if (isSuccess && mListener != null) {
                    mListener.onSuccessed(mGiftbagName);
                }
            }
        });
        cardLayout.addView(confirmButton);

        totalLayout.addView(cardLayout);
        // The backdrop, not the card, is the view added to the window, so removing mWindow takes
        // both away.
        return totalLayout;
    }
}

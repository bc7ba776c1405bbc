/*
 * Renders a list of pay groups as selectable rows. The adapter keeps one selected index.
 * changeSelected and changeRegion update it and redraw, and getView styles the row at that index
 * differently. A row for a group with several methods shows the group's icon and an optional bonus
 * badge. A one-method group shows the method's icon, name and optional badge. Icons are PNG files
 * read from the pay/image folder under the app's external downloads directory, named by group code
 * or by method icon.
 */
package com.bravalio.platform.android.pay.horizontal.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.model.PayGroup;
import com.bravalio.platform.android.pay.model.PayMethod;
import com.bravalio.platform.android.pay.utils.PayUtils;
import com.bravalio.platform.android.utility.XinydPictureUtils;

import java.util.ArrayList;

public class PayMethodsAdapter extends BaseAdapter {
    /**
     * The list is held by reference, not copied, so changes made to it elsewhere show up on the
     * next redraw.
     */
    private ArrayList<PayGroup> mPayGroups = new ArrayList<PayGroup>();

    private Activity mActivity = null;

    /**
     * Index of the highlighted row; it is not checked against the list size, so callers must keep
     * it in range.
     */
    private int selectPosion = 0;

    public PayMethodsAdapter(ArrayList<PayGroup> payGroups) {
        mActivity = Constant.activity;

        mPayGroups = payGroups;
    }

    @Override
    public int getCount() {
        return mPayGroups.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return mPayGroups.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0L;
    }

    /**
     * Only stores the index and redraws; it does not notify any listener of the choice.
     */
    public void changeSelected(int index) {
        selectPosion = index;

        notifyDataSetChanged();
    }

    public void changeRegion(ArrayList<PayGroup> payGroups) {
        // Reset to the first row because the old index may lie past the end of the new region's
        // list.
        selectPosion = 0;
        mPayGroups = payGroups;

        notifyDataSetChanged();
    }

    @Override
    public View getView(int indexID, View convertView, ViewGroup parent) {
        // A fresh view tree is built on every call and convertView is ignored; each group must
        // hold at least one method, since both branches read payMethods.get(0).
        PayGroup payGroup = mPayGroups.get(indexID);
        final ArrayList<PayMethod> payMethods = payGroup.getMethods();

        LinearLayout horizontalLayout = new LinearLayout(mActivity);
        // Every row has a fixed height of 120 units, scaled by PayUtils.getPXHeight.
        horizontalLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, PayUtils.getPXHeight(mActivity, 120)));

        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);

        // The selected row gets a 15-wide orange strip on its left and content margins of 25.
        // Strip plus margin equals the 40 margin of unselected rows, so icons line up across rows,
        // in the units passed to getPXWidth.
        if (indexID == selectPosion) {
            horizontalLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "select_pay_method"));

            LinearLayout.LayoutParams selectedLine = new LinearLayout.LayoutParams(PayUtils.getPXWidth(mActivity, 15), ViewGroup.LayoutParams.MATCH_PARENT);
            View selectLine = new View(mActivity);
            selectLine.setLayoutParams(selectedLine);
            selectLine.setBackgroundColor(Color.rgb(240, 167, 9));
            horizontalLayout.addView(selectLine);
        } else {
            horizontalLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "unselect_pay_method"));
        }

        // Groups with two or more methods show one wide group-code icon, 641 by 72, in place of a
        // method name; only the first method's rebate rate drives the badge.
        if (payMethods.size() > 1) {
            PayMethod payMethod = payMethods.get(0);

            // icon and bonus
            LinearLayout verticalLayoutOne = new LinearLayout(mActivity);
            verticalLayoutOne.setOrientation(LinearLayout.VERTICAL);
            verticalLayoutOne.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            verticalLayoutOne.setGravity(Gravity.LEFT);

            // icon
            ImageView iconImage = new ImageView(mActivity);
            LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(PayUtils.getPXWidth(mActivity, 641), PayUtils.getPXHeight(mActivity, 72));
            if (indexID == selectPosion) {
                iconLayout.setMargins(PayUtils.getPXWidth(mActivity, 25), 0, 0, 0);
            } else {
                iconLayout.setMargins(PayUtils.getPXWidth(mActivity, 40), 0, 0, 0);
            }
            iconImage.setLayoutParams(iconLayout);
            iconImage.setBackgroundDrawable(XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/", payGroup.getGroupCode() + ".png"));

            // bonus
            TextView methodBonus = new TextView(mActivity);
            LinearLayout.LayoutParams methodBonusLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (indexID == selectPosion) {
                methodBonusLayout.setMargins(PayUtils.getPXWidth(mActivity, 25), 0, 0, 0);
            } else {
                methodBonusLayout.setMargins(PayUtils.getPXWidth(mActivity, 40), 0, 0, 0);
            }
            methodBonus.setLayoutParams(methodBonusLayout);
            methodBonus.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXWidth(mActivity, 30));
            methodBonus.setTextColor(Color.WHITE);
            methodBonus.setPadding(PayUtils.getPXWidth(mActivity, 10), 0, PayUtils.getPXWidth(mActivity, 10), 0);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(0xFFFD7523);
            // Eight values are the x and y radii of the four corners; all are 5 scaled by
            // getPXHeight, giving evenly rounded badge corners.
            gd.setCornerRadii(new float[]{PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5)});
            methodBonus.setBackgroundDrawable(gd);
            // zh_TW gets its own label; en_EN and every other language fall through to "Bonus".
            switch (Constant.language) {
                case "zh_TW":
                    methodBonus.setText("额外赠送");
                    break;
                case "en_EN":
                    methodBonus.setText("Bonus");
                    break;
                default:
                    methodBonus.setText("Bonus");
                    break;
            }

            verticalLayoutOne.addView(iconImage);

            // Here the badge depends on the order's amount. With rebate rate 0.1 and
            // currencyAmount 500 the value is 50 and the badge shows. With currencyAmount 0 it
            // stays hidden whatever the rate.
            double bonusValue = payMethod.getRebateRate() * PayConstant.currencyAmount;
            if (bonusValue > 0) {
                verticalLayoutOne.addView(methodBonus);
            }

            horizontalLayout.addView(verticalLayoutOne);
        } else {
            // A one-method group shows a 162 by 72 icon named after that method's icon field,
            // followed by its name.
            PayMethod payMethod = payMethods.get(0);

            ImageView iconImage = new ImageView(mActivity);
            LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(PayUtils.getPXWidth(mActivity, 162), PayUtils.getPXHeight(mActivity, 72));
            if (indexID == selectPosion) {
                iconLayout.setMargins(PayUtils.getPXWidth(mActivity, 25), 0, 0, 0);
            } else {
                iconLayout.setMargins(PayUtils.getPXWidth(mActivity, 40), 0, 0, 0);
            }
            iconImage.setLayoutParams(iconLayout);
            iconImage.setBackgroundDrawable(XinydPictureUtils.getDrawable(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/", payMethod.getMethodIcon() + ".png"));

            LinearLayout verticalLayoutOne = new LinearLayout(mActivity);
            verticalLayoutOne.setOrientation(LinearLayout.VERTICAL);
            verticalLayoutOne.setLayoutParams(new LinearLayout.LayoutParams(PayUtils.getPXHeight(mActivity, 555), ViewGroup.LayoutParams.WRAP_CONTENT));
            verticalLayoutOne.setGravity(Gravity.LEFT);

            // method name
            TextView methodName = new TextView(mActivity);
            LinearLayout.LayoutParams methodNameLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            methodNameLayout.setMargins(PayUtils.getPXWidth(mActivity, 30), 0, 0, 0);
            methodName.setLayoutParams(methodNameLayout);
            methodName.setBackgroundColor(Color.TRANSPARENT);
            methodName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXHeight(mActivity, 42));
            // Name text turns blue on the selected row and dark gray otherwise.
            if (indexID == selectPosion) {
                methodName.setTextColor(Color.rgb(51, 138, 236));
            } else {
                methodName.setTextColor(Color.rgb(49, 49, 49));
            }
            methodName.setText(payMethod.getMethodName());
            // The name stays on a single line of at most 12 ems and is cut with an ellipsis at the
            // end, so a long method name cannot wrap and push past the row's fixed height of 120.
            methodName.setSingleLine(true);
            methodName.setMaxEms(12);
            methodName.setEllipsize(TextUtils.TruncateAt.END);

            // method bonus
            TextView methodBonus = new TextView(mActivity);
            LinearLayout.LayoutParams methodBonusLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            methodBonusLayout.setMargins(PayUtils.getPXHeight(mActivity, 30), 0, 0, 0);
            methodBonus.setLayoutParams(methodBonusLayout);
            methodBonus.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXWidth(mActivity, 30));
            methodBonus.setTextColor(Color.WHITE);
            methodBonus.setPadding(PayUtils.getPXWidth(mActivity, 10), 0, PayUtils.getPXWidth(mActivity, 10), 0);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(0xFFFD7523);
            gd.setCornerRadii(new float[]{PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5), PayUtils.getPXHeight(mActivity, 5)});
            methodBonus.setBackgroundDrawable(gd);
            switch (Constant.language) {
                case "zh_TW":
                    methodBonus.setText("额外赠送");
                    break;
                case "en_EN":
                    methodBonus.setText("Bonus");
                    break;
                default:
                    methodBonus.setText("Bonus");
                    break;
            }

            // Unlike the multi-method branch, the badge depends on the rebate rate alone, so it
            // shows even when currencyAmount is 0.
            if (payMethod.getRebateRate() > 0) {
                verticalLayoutOne.addView(methodName);
                verticalLayoutOne.addView(methodBonus);
            } else {
                verticalLayoutOne.addView(methodName);
            }

            // The icon is added before the text column, placing it just right of the selection
            // strip when one is present.
            horizontalLayout.addView(iconImage);
            horizontalLayout.addView(verticalLayoutOne);
        }

        return horizontalLayout;
    }

}

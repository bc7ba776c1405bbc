/*
 * Supplies a fixed list of four text labels as rows, each a padded, gray, vertically centered
 * TextView. The first row uses a different background drawable from the rest, so it can be styled
 * apart from the rows below.
 */
package com.bravalio.platform.android.pay.horizontal.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravalio.platform.android.pay.utils.PayUtils;
import com.bravalio.platform.android.utility.XinydPictureUtils;

import java.util.ArrayList;

public class VirBankKeyAdapter extends BaseAdapter {
    private ArrayList<String> keys = new ArrayList<>();
    private Activity mActivity;

    public VirBankKeyAdapter(Activity activity) {
        mActivity = activity;

        // Insertion order is row order; getView and getItem both read these strings by index.
        keys.add("銀行網路匯款儲值");
        keys.add("ATM轉帳儲值");
        keys.add("銀行臨櫃匯款儲值");
        keys.add("郵局匯款儲值");
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int index) {
        return keys.get(index);
    }

    @Override
    public long getItemId(int index) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int index, View contentView, ViewGroup parent) {
        // A new TextView is built on each call and contentView is ignored; each row is 580 by 80
        // units, with text inset 80 from the left.
        TextView bankKeyTextView = new TextView(mActivity);
        bankKeyTextView.setLayoutParams(new AbsListView.LayoutParams(PayUtils.getPXWidth(mActivity, 580), PayUtils.getPXHeight(mActivity, 80)));
        bankKeyTextView.setTextColor(Color.rgb(150, 150, 150));
        bankKeyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXHeight(mActivity, 42));
        bankKeyTextView.setText(keys.get(index));
        // Only index 0 uses vir_bank_key_one; indexes 1 to 3 share vir_bank_key.
        if (index == 0) {
            bankKeyTextView.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "vir_bank_key_one"));
        } else {
            bankKeyTextView.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "vir_bank_key"));
        }
        bankKeyTextView.setGravity(Gravity.CENTER_VERTICAL);
        bankKeyTextView.setPadding(PayUtils.getPXWidth(mActivity, 80), 0, 0, 0);

        return bankKeyTextView;
    }
}

/*
 * Supplies four fixed strings as rows, built the same way as VirBankKeyAdapter but 448 wide
 * instead of 580 and with its own pair of backgrounds. Both adapters report four rows, so if shown
 * side by side their rows line up by index.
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

public class VirBankValueAdapter extends BaseAdapter {
    private ArrayList<String> keys = new ArrayList<>();
    private Activity mActivity;

    public VirBankValueAdapter(Activity activity) {
        mActivity = activity;

        // The first two entries are the same string; duplicates cause no trouble because rows are
        // addressed only by index.
        keys.add("24小時");
        keys.add("24小時");
        keys.add("9:00-15:30");
        keys.add("8:00-17:00");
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
        // A new TextView is built on each call, ignoring contentView; text is gray, vertically
        // centered and inset 80 from the left.
        TextView bankKeyTextView = new TextView(mActivity);
        bankKeyTextView.setLayoutParams(new AbsListView.LayoutParams(PayUtils.getPXWidth(mActivity, 448), PayUtils.getPXHeight(mActivity, 80)));
        bankKeyTextView.setTextColor(Color.rgb(150, 150, 150));
        bankKeyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXHeight(mActivity, 42));
        bankKeyTextView.setText(keys.get(index));
        // Index 0 alone uses vir_bank_value_one; later rows use vir_bank_value.
        if (index == 0) {
            bankKeyTextView.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "vir_bank_value_one"));
        } else {
            bankKeyTextView.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "vir_bank_value"));
        }
        bankKeyTextView.setGravity(Gravity.CENTER_VERTICAL);
        bankKeyTextView.setPadding(PayUtils.getPXWidth(mActivity, 80), 0, 0, 0);

        return bankKeyTextView;
    }
}

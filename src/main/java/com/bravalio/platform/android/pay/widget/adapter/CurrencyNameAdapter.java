/*
 * Builds one list row per currency name, with the name on the left and a selection image on the
 * right. Only the entry equal to the name given at construction gets the "selected" image. Rows
 * are built from scratch on every getView call, and a thin divider separates each row from the
 * next.
 */
package com.bravalio.platform.android.pay.widget.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bravalio.platform.android.pay.utils.PayUtils;
import com.bravalio.platform.android.utility.XinydPictureUtils;

import java.util.ArrayList;

public class CurrencyNameAdapter extends BaseAdapter {
	
	private Activity mActivity;
	private String mSelected;
	private ArrayList<String> mList = new ArrayList<String>();
	
	/**
	 * The field keeps the caller's list reference in place of its initial empty list, so later
	 * changes to that list show up in getCount and getView.
	 */
	public CurrencyNameAdapter(Activity activity, String selected, ArrayList<String> testList) {
		mActivity = activity;
		mSelected = selected;
		mList = testList;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Every position reports id 0, so item ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A new RelativeLayout is created on every call and convertView is ignored, so scrolling
	 * builds fresh views each time instead of recycling them.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String currentCurrencyName = mList.get(position);
		
		RelativeLayout convertLayout = new RelativeLayout(mActivity);
		convertLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PayUtils.getPXHeight(mActivity, 120)));
		convertLayout.setBackgroundColor(Color.WHITE);
		// This drawable replaces the white colour set on the previous line as the row background.
		convertLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		
		TextView amountNameText = new TextView(mActivity);
		LayoutParams amountNameTextLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		amountNameTextLP.addRule(RelativeLayout.CENTER_VERTICAL);
		amountNameTextLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		amountNameTextLP.setMargins(PayUtils.getPXWidth(mActivity, 50), 0, 0, 0);
		amountNameText.setLayoutParams(amountNameTextLP);
		amountNameText.setTextColor(Color.rgb(49, 49, 49));
		// Text size is given in raw pixels (COMPLEX_UNIT_PX), so the value from PayUtils is used
		// as-is without further density scaling.
		amountNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PayUtils.getPXHeight(mActivity, 42));
		
		amountNameText.setText(currentCurrencyName);
		
		ImageView selectImg = new ImageView(mActivity);
		LayoutParams selectImgLP = new LayoutParams(PayUtils.getPXHeight(mActivity, 40), PayUtils.getPXHeight(mActivity, 40));
		selectImgLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		selectImgLP.addRule(RelativeLayout.CENTER_VERTICAL);
		selectImgLP.setMargins(0, 0, PayUtils.getPXWidth(mActivity, 50), 0);
		selectImg.setLayoutParams(selectImgLP);
		// The exact string comparison means only rows whose text equals mSelected get the selected
		// image; with a null mSelected every row shows the unselected image.
		if (currentCurrencyName.equals(mSelected)) {
			selectImg.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "select_window_selected"));
		} else {
			selectImg.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "select_window_unselected"));
		}
		
		View grayView = new View(mActivity);
		// The divider is a fixed 2 px high, not scaled like the other sizes.
		LayoutParams grayParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
		grayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		grayView.setLayoutParams(grayParams);
		grayView.setBackgroundColor(Color.rgb(229, 229, 229));
		
		convertLayout.addView(amountNameText);
		convertLayout.addView(selectImg);
		// The bottom divider is skipped for the last position; with 3 items, only positions 0 and
		// 1 get one.
		if (position != mList.size() - 1) {
			convertLayout.addView(grayView);
		}
		
		return convertLayout;
	}

}

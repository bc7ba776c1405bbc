/*
 * Backs the account drop-down of an overseas login screen with the user list held by LoginManager,
 * treating index 0 as the current account. refresh copies that user to ViewManager and the header
 * TextView with a type-based icon, and sizes or hides the ListView by list size; drop-down row p
 * shows list index p + 1. Row taps move the chosen user to index 0. Deleting takes two steps: the
 * delete icon stores the row in deletePosition and opens a confirmation view through ViewManager,
 * and deleteUser later removes that user via LoginManager and from the list.
 */
package com.bravalio.platform.android.login.oversea;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.model.XinydUser;

import java.util.List;

/**
 * 行数据为XinydUser，首个用户是当前用户，不在下拉列表中展示
 */
public class AccountAdapter extends BaseAdapter {
	/**
	 * Obtained from loginManager.getUserList() and reordered or shrunk in place by the row
	 * listeners and deleteUser.
	 */
	private List<XinydUser> userList;
	private Activity activity;
	private LoginManager loginManager;
	private ViewManager viewManager;
	/**
	 * Set only by a delete-icon tap and read by deleteUser; until the first tap it holds 0, which
	 * maps to list index 1.
	 */
	private int deletePosition;// 待删除的行
	/**
	 * Row views kept as the row's tag so a recycled row can be rebound without rebuilding its
	 * layout.
	 */
	static class ViewHolder {
		TextView accountView;
		ImageView deleteAccountImage;
	}
	private TextView selectedAccountView;
	private ImageView expandListImage;
	private ListView listView;
	
	AccountAdapter(Activity activity, LoginManager loginManager, ViewManager viewManager, ListView listView,
                   TextView selectedAccountView, ImageView expandListImage) {
		this.activity = activity;
		this.loginManager = loginManager;
		this.viewManager = viewManager;
		this.selectedAccountView = selectedAccountView;
		this.expandListImage = expandListImage;
		this.listView = listView;

		// Loads the users and sizes the drop-down before the adapter serves any row.
		refreshListView();
	}

	/**
	 * 从LoginManager重新获取账号列表
	 */
	void refreshListView(){		
		// Replaces userList with the manager's list, dropping the current local order, then
		// redraws.
		this.userList = loginManager.getUserList();
		refresh();
	}
	
	/**
	 * The header is updated only for a non-empty list, but the visibility and height logic always
	 * runs: size 0 or 1 hides both the arrow and the ListView.
	 */
	private void refresh() {
		if(!userList.isEmpty()){
			viewManager.setChooseAccount_user(userList.get(0));
			selectedAccountView.setText(userList.get(0).getEmail());
			Drawable drawable;
			// Unknown types fall back to the account icon, so drawable is assigned before
			// setBounds.
			switch (userList.get(0).getUserType()) {
				case XinydUser.XinydUserType.TYPE_ANONYMOUS:// 游客
					drawable = viewManager.getDrawableFromResource("guest_icon");
					break;
				case XinydUser.XinydUserType.TYPE_NORMAL:// 账号
					drawable = viewManager.getDrawableFromResource("account_icon");
					break;
				case XinydUser.XinydUserType.TYPE_FACEBOOK:// Facebook
					drawable = viewManager.getDrawableFromResource("facebook_icon");
					break;
				case XinydUser.XinydUserType.TYPE_GOOGLE:// Google
					drawable = viewManager.getDrawableFromResource("google_icon");
					break;
				default:
					drawable = viewManager.getDrawableFromResource("account_icon");
					break;
			}
			// setCompoundDrawables draws with the drawable's bounds unchanged, so they must be set
			// first.
			drawable.setBounds(0, 0, viewManager.dp2px(80), viewManager.dp2px(80));
			selectedAccountView.setCompoundDrawables(drawable, null, null, null);
		}
		if(userList.size() < 2){
			expandListImage.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}else{
			expandListImage.setVisibility(View.VISIBLE);
			// Heights follow the dp2px(160) row height used in getView: two users give one row
			// (160), three give 321, about two rows, and four or more are held at 380 so further
			// rows scroll. The cast requires the ListView's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
			if(userList.size() == 2){
				layoutParams.height = viewManager.dp2px(160);
			}else if(userList.size() ==3){
				layoutParams.height = viewManager.dp2px(321);
			}else{
				layoutParams.height = viewManager.dp2px(380);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 表中首个数据应是当前用户，所以展示下方下拉列表时应跳过首个数据
		return userList.size() - 1;
	}

	@Override
	public Object getItem(int position) {
		// Offset by one like getView, so the item matches the row shown at that position.
		return userList.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Both branches bind userList.get(position + 1) and call setListener, so a recycled row always
	 * gets listeners for its new position.
	 */
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			RelativeLayout relativeLayout = new RelativeLayout(activity);
			relativeLayout
					.setLayoutParams(new AbsListView.LayoutParams(viewManager.dp2px(860),
							viewManager.dp2px(160)));
			// 展示账号的TextView
			TextView accountTextView = new TextView(activity);
			relativeLayout.addView(accountTextView,
					new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			accountTextView.setTextColor(Color.rgb(49, 49, 49));
			accountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewManager.dp2px(40));
			accountTextView.setPadding(viewManager.dp2px(40), 0, 0, 0);
			accountTextView.setIncludeFontPadding(false);
			accountTextView.setText(userList.get(position +1).getEmail());
			// Color 0 is fully transparent, so whatever is behind the row shows through.
			accountTextView.setBackgroundColor(0);
			accountTextView.setGravity(Gravity.CENTER_VERTICAL);
			holder.accountView = accountTextView;

			Drawable drawable;
			switch (userList.get(position + 1).getUserType()) {
				case XinydUser.XinydUserType.TYPE_ANONYMOUS:// 游客
					drawable = viewManager.getDrawableFromResource("guest_icon");
					break;
				case XinydUser.XinydUserType.TYPE_NORMAL:// 账号
					drawable = viewManager.getDrawableFromResource("account_icon");
					break;
				case XinydUser.XinydUserType.TYPE_FACEBOOK:// Facebook
					drawable = viewManager.getDrawableFromResource("facebook_icon");
					break;
				case XinydUser.XinydUserType.TYPE_GOOGLE:// Google
					drawable = viewManager.getDrawableFromResource("google_icon");
					break;
				default:
					drawable = viewManager.getDrawableFromResource("account_icon");
					break;
			}

			drawable.setBounds(0, 0, viewManager.dp2px(80),
					viewManager.dp2px(80));
			accountTextView.setCompoundDrawables(drawable, null, null, null);
			accountTextView.setCompoundDrawablePadding(viewManager
					.dp2px(30));
			ImageView deleteAccountImage = new ImageView(activity);
			deleteAccountImage.setPadding(viewManager.dp2px(16),
					viewManager.dp2px(16),
					viewManager.dp2px(16),
					viewManager.dp2px(16));
			deleteAccountImage.setImageDrawable(viewManager
					.getDrawableFromResource("delete_account_icon"));
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					viewManager.dp2px(64),
					viewManager.dp2px(64));
			imageParams.setMargins(0, 0, viewManager.dp2px(38), 0);
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.deleteAccountImage = deleteAccountImage;
			relativeLayout.addView(deleteAccountImage, imageParams);
			// The tag lets the else branch reach these views when the row is recycled.
			relativeLayout.setTag(holder);
			setListener(accountTextView, deleteAccountImage, position);
			return relativeLayout;
		} else {
			// Compound drawable padding is not set here; the value set when the row was built
			// stays in place.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			TextView accountView = holder.accountView;
			ImageView deleteAccountImage = holder.deleteAccountImage;
			accountView.setText(userList.get(position + 1).getEmail());
			Drawable drawable;
			switch (userList.get(position + 1).getUserType()) {
				case XinydUser.XinydUserType.TYPE_ANONYMOUS:// 游客
					drawable = viewManager.getDrawableFromResource("guest_icon");
					break;
				case XinydUser.XinydUserType.TYPE_NORMAL:// 账号
					drawable = viewManager.getDrawableFromResource("account_icon");
					break;
				case XinydUser.XinydUserType.TYPE_FACEBOOK:// Facebook
					drawable = viewManager.getDrawableFromResource("facebook_icon");
					break;
				case XinydUser.XinydUserType.TYPE_GOOGLE:// Google
					drawable = viewManager.getDrawableFromResource("google_icon");
					break;
				default:
					drawable = viewManager.getDrawableFromResource("account_icon");
					break;
			}
			drawable.setBounds(0, 0, viewManager.dp2px(80),
					viewManager.dp2px(80));
			accountView.setCompoundDrawables(drawable, null, null, null);
			setListener(accountView, deleteAccountImage, position);
			return convertView;
		}
	}

    /**
     * 设置监听器
     * @param textView 展示用户登录信息的text
     * @param imageView 点击后弹出删除对应用户的确认框
     * @param position 位置
     */
	private void setListener(TextView textView, ImageView imageView, final int position){
		// position is captured as a final value; this holds because getView installs new listeners
		// on every bind.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//改变选择框中的用户账号
				XinydUser user= userList.get(position +1);
				viewManager.setChooseAccount_user(user);
				// Hides the ListView itself, not its container; the arrow stays visible because
				// the list size is unchanged.
				listView.setVisibility(View.GONE);
				//将选中的用户移到列表首位，作为当前用户
				userList.add(0, user);
				userList.remove(position + 2);
				selectedAccountView.setText(userList.get(0).getEmail());
				Drawable drawable;
				switch (userList.get(0).getUserType()) {
					case XinydUser.XinydUserType.TYPE_ANONYMOUS:// 游客
						drawable = viewManager.getDrawableFromResource("guest_icon");
						break;
					case XinydUser.XinydUserType.TYPE_NORMAL:// 账号
						drawable = viewManager.getDrawableFromResource("account_icon");
						break;
					case XinydUser.XinydUserType.TYPE_FACEBOOK:// Facebook
						drawable = viewManager.getDrawableFromResource("facebook_icon");
						break;
					case XinydUser.XinydUserType.TYPE_GOOGLE:// Google
						drawable = viewManager.getDrawableFromResource("google_icon");
						break;
					default:
						drawable = viewManager.getDrawableFromResource("account_icon");
						break;
				}
				drawable.setBounds(0, 0, viewManager.dp2px(80),
						viewManager.dp2px(80));
				selectedAccountView.setCompoundDrawables(drawable, null, null, null);
				// Rebinds the rows in the new order; the ListView height is not recalculated since
				// the count is unchanged.
				notifyDataSetChanged();
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//记录待删除的行，并弹出删除确认界面
				deletePosition = position;
				viewManager.addView(ViewManager.ViewType.CONFIRM_DELETE_ACCOUNT);
			}
		});
	}

	/**
	 * 删除待删除行对应的用户
	 */
	void deleteUser() {
		// deletePosition is a row position, so + 1 gives the list index. The id is read before the
		// local removal, because removing first would shift the next user into that index.
		loginManager.deleteUser(userList.get(deletePosition + 1).getUserId());
		userList.remove(deletePosition + 1);
		refresh();
	}
}

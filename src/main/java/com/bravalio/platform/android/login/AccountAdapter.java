/*
 * Backs the account drop-down of a login screen with users read from the local user database.
 * Index 0 of the list is the current account: refresh copies it into the selected-account TextView
 * with an icon chosen by user type and hands it to LoginView. The drop-down rows show the
 * remaining users, so row position p reads list index p + 1 in getView and its listeners. Tapping
 * a row moves that user to index 0. Tapping a row's delete icon removes the user from the database
 * and the list, then refresh redraws the header and hides the drop-down once fewer than two users
 * remain.
 */
package com.bravalio.platform.android.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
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
import com.bravalio.platform.android.utility.UserDBManager;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
	/**
	 * Shared by refresh, getView and both row listeners, which reorder or shrink it in place, so
	 * every index read depends on its current order.
	 */
	private List<XinydUser> xinydUserList;
	private Activity context;
	private LoginView loginView;
	/**
	 * Per-row state stored as the row's tag. position is rewritten on every bind so the listeners,
	 * which are created once per row, act on the row's current slot rather than the one it was
	 * built for.
	 */
	static class ViewHolder {
		TextView accountView;
		int position;
	}
	private TextView selectedAccountView;
	private ImageView expandListImage;
	private ListView listView;
	/**
	 * Loads the users at once through refreshDB, so the header and expand icon are set before the
	 * adapter serves any row.
	 */
	public AccountAdapter(Activity context, LoginView loginView, ListView listView, TextView selectedAccountView, ImageView expandListImage) {
		this.context = context;
		this.loginView = loginView;
		this.selectedAccountView = selectedAccountView;
		this.expandListImage = expandListImage;
		this.listView = listView;
		refreshDB();
	}
	
	/**
	 * 从数据库重新读取账号列表
	 */
	public void refreshDB(){
		// Replaces the list object, so any reordering done by row clicks is discarded, then
		// redraws through refresh.
		xinydUserList = UserDBManager.getAllUser(context);
		refresh();
	}
	
	/**
	 * Syncs the header and the expand control with the list. It reads index 0 without a check, so
	 * the list must hold at least one user here. With one user getCount is 0, so the expand arrow
	 * and the drop-down's container are hidden; with two or more only the arrow is shown, and this
	 * method never makes the container visible.
	 */
	public void refresh() {
		loginView.setChooseAccount_user(xinydUserList.get(0));
		selectedAccountView.setText(xinydUserList.get(0).getEmail());
		Drawable drawable = null;
		// Unknown user types are logged and fall back to the quick-login icon, so drawable is
		// assigned before setBounds.
		switch (xinydUserList.get(0).getUserType()) {
		case XinydUser.XinydUserType.TYPE_ANONYMOUS:// 快速登录
			drawable = loginView.getDrawableFromResource("quick_login_icon");
			break;
		case XinydUser.XinydUserType.TYPE_MOBILE:// 手机号登录
			drawable = loginView.getDrawableFromResource("phone_number_login_icon");
			break;
		case XinydUser.XinydUserType.TYPE_WEIBO:// 新浪微博
			drawable = loginView.getDrawableFromResource("weibo_login_icon");
			break;
		case XinydUser.XinydUserType.TYPE_WEIXIN:// 微信
			drawable = loginView.getDrawableFromResource("weixin_login_icon");
			break;
		default:
			Log.e("AccountAdapter", "no AccountLoginType as "
					+ xinydUserList.get(0).getUserType());
			drawable = loginView.getDrawableFromResource("quick_login_icon");
			break;				
		}
		// setCompoundDrawables draws with the drawable's own bounds, so they are set first to a
		// square of 40 scaled by zoom and converted by dp2px.
		drawable.setBounds(0, 0, loginView.dp2px(loginView.zoom(40)),
				loginView.dp2px(loginView.zoom(40)));
		selectedAccountView.setCompoundDrawables(drawable, null, null, null);		
		if(xinydUserList.size()<2){
			expandListImage.setVisibility(View.GONE);
			ViewGroup vg = (ViewGroup)listView.getParent();
			vg.setVisibility(View.GONE);
		}else{
			expandListImage.setVisibility(View.VISIBLE);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 表中首个数据应是当前用户，所以展示下方下拉列表时应跳过首个数据
		return xinydUserList.size() - 1;
	}

	@Override
	public Object getItem(int position) {
		return xinydUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a row layout on first use and later only rebinds it; both branches show the user at
	 * position + 1, matching the count that excludes the current user.
	 */
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		if (convertView == null) {
			// Final so the click listeners below can read holder.position at click time.
			final ViewHolder holder = new ViewHolder();
			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout
					.setLayoutParams(new AbsListView.LayoutParams(
							loginView.dp2px(loginView.zoom(430)),
							loginView.dp2px(loginView.zoom(80))));
			// 展示账号的TextView
			TextView accountTextView = new TextView(context);
			relativeLayout.addView(accountTextView,
					new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			accountTextView.setTextColor(Color.rgb(49, 49, 49));
			accountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					loginView.dp2px(loginView.zoom(20)));
			accountTextView
					.setPadding(loginView.dp2px(loginView.zoom(20)), 0, 0, 0);
			accountTextView.setIncludeFontPadding(false);
			accountTextView.setText(xinydUserList.get(position +1).getEmail());
			accountTextView.setBackgroundColor(Color.rgb(255, 255, 255));
			accountTextView.setGravity(Gravity.CENTER_VERTICAL);
			holder.accountView = accountTextView;
			holder.position = position;

			Drawable drawable = null;
			// Same type-to-icon mapping as refresh, applied to this row's user.
			switch (xinydUserList.get(position + 1).getUserType()) {
			case XinydUser.XinydUserType.TYPE_ANONYMOUS:// 快速登录
				drawable = loginView.getDrawableFromResource("quick_login_icon");
				break;
			case XinydUser.XinydUserType.TYPE_MOBILE:// 手机号登录
				drawable = loginView.getDrawableFromResource("phone_number_login_icon");
				break;
			case XinydUser.XinydUserType.TYPE_WEIBO:// 新浪微博
				drawable = loginView.getDrawableFromResource("weibo_login_icon");
				break;
			case XinydUser.XinydUserType.TYPE_WEIXIN:// 微信
				drawable = loginView.getDrawableFromResource("weixin_login_icon");
				break;
			default:
				Log.e("AccountAdapter", "no AccountLoginType as "
						+ xinydUserList.get(position + 1).getUserType());
				drawable = loginView.getDrawableFromResource("quick_login_icon");
				break;				
			}

			drawable.setBounds(0, 0, loginView.dp2px(loginView.zoom(40)),
					loginView.dp2px(loginView.zoom(40)));
			accountTextView.setCompoundDrawables(drawable, null, null, null);
			accountTextView.setCompoundDrawablePadding( loginView
					.dp2px(loginView.zoom(15)));
			ImageView deleteAccountImage = new ImageView(context);
			deleteAccountImage.setPadding(loginView.dp2px(loginView.zoom(8)),
					loginView.dp2px(loginView.zoom(8)),
					loginView.dp2px(loginView.zoom(8)),
					loginView.dp2px(loginView.zoom(8)));
			deleteAccountImage.setImageDrawable(loginView
					.getDrawableFromResource("delete_account_icon"));
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					loginView.dp2px(loginView.zoom(32)),
					loginView.dp2px(loginView.zoom(32)));
			imageParams.setMargins(0, 0, loginView.dp2px(loginView.zoom(19)), 0);
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
			relativeLayout.addView(deleteAccountImage, imageParams);
			// The tag lets a recycled convertView find this holder in the else branch.
			relativeLayout.setTag(holder);
			accountTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read from the holder, not the captured parameter, because the row may have
					// been rebound to another position since it was created.
					int position = holder.position;
					Log.d("Adapter", "选中User" + xinydUserList.get(position+1).getEmail());
					//改变选择框中的用户账号
					XinydUser user= xinydUserList.get(position+1);
					loginView.setChooseAccount_user(user);
					// parent is the ListView, so this hides its container, the same view refresh
					// hides when fewer than two users remain.
					ViewGroup vg = (ViewGroup)parent.getParent();
					vg.setVisibility(View.GONE);			
					//将选中的用户移到列表首位，作为当前用户
					xinydUserList.add(0, user);
					xinydUserList.remove(position+2);
					// The header is redrawn inline instead of through refresh; the list size is
					// unchanged, so the expand arrow needs no update.
					selectedAccountView.setText(xinydUserList.get(0).getEmail());
					Drawable drawable = null;
					switch (xinydUserList.get(0).getUserType()) {
					case XinydUser.XinydUserType.TYPE_ANONYMOUS:// 快速登录
						drawable = loginView.getDrawableFromResource("quick_login_icon");
						break;
					case XinydUser.XinydUserType.TYPE_MOBILE:// 手机号登录
						drawable = loginView.getDrawableFromResource("phone_number_login_icon");
						break;
					case XinydUser.XinydUserType.TYPE_WEIBO:// 新浪微博
						drawable = loginView.getDrawableFromResource("weibo_login_icon");
						break;
					case XinydUser.XinydUserType.TYPE_WEIXIN:// 微信
						drawable = loginView.getDrawableFromResource("weixin_login_icon");
						break;
					default:
						Log.e("AccountAdapter", "no AccountLoginType as "
								+ xinydUserList.get(0).getUserType());
						drawable = loginView.getDrawableFromResource("quick_login_icon");
						break;				
					}
					drawable.setBounds(0, 0, loginView.dp2px(loginView.zoom(40)),
							loginView.dp2px(loginView.zoom(40)));
					selectedAccountView.setCompoundDrawables(drawable, null, null, null);
					notifyDataSetChanged();
				}
			});
			deleteAccountImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = holder.position;
					Log.d("Adapter", "点击叉号，删除User" + xinydUserList.get(position+1).getEmail());
					// The user is removed from the database and then from the in-memory list at
					// the same index, rather than reloaded via refreshDB, so the order set by
					// earlier row clicks is kept.
					UserDBManager.deleteUser(context,
							xinydUserList.get(position+1).getUserId());
					//同步删除列表中的用户
					xinydUserList.remove(position+1);
					// refresh reads index 0, so at least one user must remain after this removal.
					refresh();
				}
			});

			return relativeLayout;
		} else {
			// Recycled rows only get their text, icon and position rebound; the layout built above
			// is reused as is.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The listeners read this field, so rewriting it is what points them at the user now
			// shown in this row.
			holder.position = position;
			TextView accountView = holder.accountView;
			accountView.setText(xinydUserList.get(position + 1).getEmail());
			Drawable drawable = null;
			switch (xinydUserList.get(position + 1).getUserType()) {
			case XinydUser.XinydUserType.TYPE_ANONYMOUS:// 快速登录
				drawable = loginView.getDrawableFromResource("quick_login_icon");
				break;
			case XinydUser.XinydUserType.TYPE_MOBILE:// 手机号登录
				drawable = loginView.getDrawableFromResource("phone_number_login_icon");
				break;
			case XinydUser.XinydUserType.TYPE_WEIBO:// 新浪微博
				drawable = loginView.getDrawableFromResource("weibo_login_icon");
				break;
			case XinydUser.XinydUserType.TYPE_WEIXIN:// 微信
				drawable = loginView.getDrawableFromResource("weixin_login_icon");
				break;
			default:
				Log.e("AccountAdapter", "no AccountLoginType as "
						+ xinydUserList.get(position + 1).getUserType());
				drawable = loginView.getDrawableFromResource("quick_login_icon");
				break;				
			}
			drawable.setBounds(0, 0, loginView.dp2px(loginView.zoom(40)),
					loginView.dp2px(loginView.zoom(40)));
			accountView.setCompoundDrawables(drawable, null, null, null);
			accountView.setCompoundDrawablePadding( loginView
					.dp2px(loginView.zoom(15)));
			return convertView;
		}
	}

}

package com.bravalio.platform.android.mafia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydUtils;

/**
 * Shows the forum page given by the "title" and "url" extras in a WebView under a title bar.
 * Started by Xinyd.openMafiaForumActivity with request code 522. Closing it returns
 * RESULT_CANCELED; when the page calls mafiaForum.jumpTo(params) from JavaScript it returns
 * Constant.RESULT_CODE_MAFIA_FORUM with the "params" extra, which Xinyd.xinydOnActivityResult
 * passes to OnCloseMafiaForumActivityListener.onJumpTo.
 */
public class MafiaForumActivity extends Activity {
	private static final int TITLELAYOUT_ID = 0x8021;
	/** Name under which the page reaches the bridge from JavaScript. */
	public static final String JS_BRIDGE_NAME = "mafiaForum";

	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		final String url = getIntent().getStringExtra("url");

		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 标题栏
		int titleHeight = XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 60f)
				: XinydUtils.dip2px(this, 45f);
		LinearLayout titleLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleLayout.setId(TITLELAYOUT_ID);
		titleLayout.setLayoutParams(titleParams);
		titleLayout.setBackgroundColor(Color.rgb(40, 40, 40));
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView titleText = new TextView(this);
		titleText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				XinydUtils.isTablet(this) ? XinydUtils.sp2px(this, 24)
						: XinydUtils.sp2px(this, 16));
		titleText.setGravity(Gravity.CENTER);
		titleText.setText(title == null ? "" : title);
		titleText.setTag("title");
		titleLayout.addView(titleText);

		// 关闭按钮, drawn over the left end of the title bar
		ImageView closeButton = new ImageView(this);
		int closeSize = titleHeight - XinydUtils.dip2px(this, 10f);
		RelativeLayout.LayoutParams closeParams = new LayoutParams(closeSize, closeSize);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.setMargins(XinydUtils.dip2px(this, 5f), XinydUtils.dip2px(this, 5f), 0, 0);
		closeButton.setLayoutParams(closeParams);
		closeButton.setImageDrawable(XinydPictureUtils.getDrawableFromResource(this, "mafia_forum_close"));
		closeButton.setScaleType(ScaleType.FIT_XY);
		closeButton.setTag("close");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeForum();
			}
		});

		// 论坛页面
		webView = new WebView(this);
		RelativeLayout.LayoutParams webParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webParams.addRule(RelativeLayout.BELOW, TITLELAYOUT_ID);
		webView.setLayoutParams(webParams);
		webView.setBackgroundColor(Color.WHITE);
		webView.setTag("web");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Links on the forum's own host stay inside the forum view; others open outside it, away
		// from the bridge.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				String host = Uri.parse(link).getHost();
				if (host != null && host.equals(Uri.parse(url).getHost())) {
					view.loadUrl(link);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				}
				return true;
			}
		});
		webView.addJavascriptInterface(new ForumBridge(), JS_BRIDGE_NAME);

		mainLayout.addView(titleLayout);
		mainLayout.addView(webView);
		mainLayout.addView(closeButton);
		setContentView(mainLayout);

		XinydUtils.logE("open mafia forum: " + url);
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back walks the forum history first and closes the forum at its first page.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			closeForum();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	private void closeForum() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Hands the page's jump request back to the game: the activity ends with
	 * Constant.RESULT_CODE_MAFIA_FORUM and the action sequence in the "params" extra.
	 */
	public void jumpToGame(String params) {
		XinydUtils.logE("mafia forum jump to: " + params);
		Intent data = new Intent();
		data.putExtra("params", params);
		setResult(Constant.RESULT_CODE_MAFIA_FORUM, data);
		finish();
	}

	/**
	 * Object the page sees as window.mafiaForum. JavaScript calls arrive on a WebView thread, so
	 * they are passed to the UI thread.
	 */
	public class ForumBridge {
		@JavascriptInterface
		public void jumpTo(final String params) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					jumpToGame(params);
				}
			});
		}
	}
}

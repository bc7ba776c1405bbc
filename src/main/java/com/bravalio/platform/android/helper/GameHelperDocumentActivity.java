/*
 * Fetches a help-system tree from the platform on a background task and lets the user browse it in
 * a screen built entirely in code. GetDocumentInfoTask parses the reply into the root Menu, then
 * onPostExecute hands either that root or Constant.targetDocumentObject to loadDocumentObject. The
 * root menu and plain documents are shown as a single fragment in mainMenuLayout. A submenu is
 * shown as a ViewPager holding one fragment per sibling, plus a three-slot tab strip labelled with
 * the current sibling and its neighbours. The pager and the tabs keep each other in step through
 * currentPosition and channelTitle, which initChannelTitle must fill before the pager is built or
 * a page is selected.
 */
package com.bravalio.platform.android.helper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to both the pager and the tab host, so a swipe and a tab tap each end in the same state:
 * currentPosition, the tab labels and the title text all point at one sibling.
 */
public class GameHelperDocumentActivity extends FragmentActivity implements OnPageChangeListener,
		OnTabChangeListener {
	/**
	 * Fixed view ids let other views and the fragment manager refer to these views: the body is
	 * placed below TITLELAYOUT_ID, and fragments are placed into FRAGMENT_PARENT_LAYOUT_ID.
	 */
	private static final int VIEWPAGER_ID = 0x8011;
	private static final int FRAGMENT_PARENT_LAYOUT_ID = 0x8010;
	private static final int TITLELAYOUT_ID = 0x8012;
	/**
	 * Tag of the single fragment shown for the main menu or a document, so the next load can find
	 * and remove it before adding another.
	 */
	private static final String FRAGMENT_TAG = "gamehelpertag";
	/**
	 * Root of the parsed tree; stays null until the background request succeeds, which is why
	 * onResume and onPostExecute check it.
	 */
	private Menu mainMenu = null;
	/**
	 * Object now on screen; the back button and onResume both start from it.
	 */
	private DocumentObject currentDocumentObject = null;

	private TextView titleText = null;
	private FragmentTabHost tabHost = null;
	private ViewPager viewPager = null;
	private LinearLayout mainMenuLayout = null;
	private LinearLayout bodyLayout = null;
	/**
	 * Always holds exactly three labels, and list index i is the label of tab i, so callers may
	 * pass at most three titles.
	 */
	private ArrayList<TextView> cachedIndicatorViews = null;
	private ArrayList<TabSpec> tabHostTabSpecs = null;
	/**
	 * Pager fragments in display order (reversed for ar_SA); the adapter reads this list directly,
	 * so replacing it changes what the pager shows.
	 */
	private ArrayList<DocumentObjectFragment> fragments = null;
	private MyFragmentPageAdapter adapter = null;
	/**
	 * Sibling titles in the same order as fragments, so a pager position indexes both lists.
	 */
	private ArrayList<String> channelTitle = null;
	/**
	 * Index of the shown sibling in channelTitle; -1 until a submenu has been loaded.
	 */
	private int currentPosition = -1;
	/**
	 * Bumped each time the pager is rebuilt so the adapter hands out item ids that were never used
	 * before.
	 */
	private int pagerGeneration = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout titleLayout = new LinearLayout(this);
		 RelativeLayout.LayoutParams titleParams=null;
		// For game id 107 the title bar is a fixed 100 px high; otherwise it is 85 dp on tablets
		// and 45 dp on phones.
		if(Constant.gameID==107){
			titleParams=new LayoutParams(LayoutParams.MATCH_PARENT,100);
		}else{
			 titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 85f)
							: XinydUtils.dip2px(this, 45f));
		}
		
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleLayout.setId(TITLELAYOUT_ID);
		titleLayout.setLayoutParams(titleParams);

		titleLayout
				.setBackgroundResource(getResources().getIdentifier(
						"document_title_background", "drawable",
						Constant.resPackageName));
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);

		ImageView backImageView = new ImageView(this);
		 RelativeLayout.LayoutParams backImageParams=null;
		// Game id 107 uses a fixed 168 x 98 px image; the image view is only added to the layout
		// for other game ids.
		if(Constant.gameID==107){
			 backImageParams = new LayoutParams(
						168,98);
		}else{
			 backImageParams = new LayoutParams(
					XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 75f)
							: XinydUtils.dip2px(this, 35f),
					XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 75f)
							: XinydUtils.dip2px(this, 35f));
		}
		
		backImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		if(Constant.gameID!=107){
			backImageParams.setMargins(XinydUtils.dip2px(this, 5f),
					XinydUtils.dip2px(this, 5f), 0, 0);
		}
		backImageView.setLayoutParams(backImageParams);
		backImageView.setBackgroundColor(0);
		backImageView.setImageResource(getResources().getIdentifier(
				"document_back", "drawable", Constant.resPackageName));
		backImageView.setScaleType(ScaleType.FIT_XY);
		backImageView.setFocusable(false);
		
		// A transparent button the same size as the back image is added after it, so it is drawn
		// on top and receives the taps.
		Button backButton=new Button(this);
		RelativeLayout.LayoutParams backButtonParams=null;
		if(Constant.gameID==107){
			 backButtonParams = new LayoutParams(
						XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 80f)
								: XinydUtils.dip2px(this, 55f),
						XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 90f)
								: XinydUtils.dip2px(this, 45f));
		}else{
			 backButtonParams = new LayoutParams(
					XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 75f)
							: XinydUtils.dip2px(this, 35f),
					XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 75f)
							: XinydUtils.dip2px(this, 35f));
		}
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		if(Constant.gameID!=107){
			backButtonParams.setMargins(XinydUtils.dip2px(this, 5f),
					XinydUtils.dip2px(this, 5f), 0, 0);
		}
		backButton.setLayoutParams(backButtonParams);
		backButton.setBackgroundColor(0);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing happens at the main menu, at a top-level object, or at the object the
				// screen was opened on; any other object goes up to its parent.
				if (currentDocumentObject == mainMenu
						|| currentDocumentObject.getParentMenu() == null || currentDocumentObject==Constant.targetDocumentObject) {
					setResult(RESULT_OK);
					// Clearing the shared target fields means the next launch starts from the main
					// menu unless a caller sets a new target.
					Constant.helperTargetTiele = "";
					Constant.helperTargetId = -1;
					Constant.targetDocumentObject=null;
					finish();
				} else {
					loadDocumentObject(currentDocumentObject.getParentMenu());
				}
			}
		});

		if(Constant.gameID==107){
			titleText=new TextView(this);
			titleText.setTextColor(Color.WHITE);
			titleText.setShadowLayer(1, 5, 5, Color.BLACK);
		}else{
			titleText = new TextView(this);
			titleText.setTextColor(Color.WHITE);
		}
		titleText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Sizes are converted from sp to pixels first, so the text size is set in raw pixel units:
		// 26 sp on tablets, 16 sp on phones.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				XinydUtils.isTablet(this) ? XinydUtils.sp2px(this, 26)
						: XinydUtils.sp2px(this, 16));
		if (Constant.gameID != 107) {
			titleText.setBackgroundResource(getResources().getIdentifier(
					"document_title_text_background", "drawable",
					Constant.resPackageName));
		}

		titleText.setGravity(Gravity.CENTER);

		titleLayout.addView(titleText);

		bodyLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams bodyParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Placing the body below TITLELAYOUT_ID only works because the title layout was given that
		// id above.
		bodyParams.addRule(RelativeLayout.BELOW, TITLELAYOUT_ID);
		bodyLayout.setLayoutParams(bodyParams);
		if(Constant.gameID==107){
			bodyLayout.setBackgroundResource(getResources().getIdentifier(
					"document_background", "drawable",
					Constant.resPackageName));
		}else{
			bodyLayout.setBackgroundResource(getResources().getIdentifier(
					"document_background", "drawable",
					Constant.resPackageName));
			bodyLayout.setPadding(
					XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 25):XinydUtils.dip2px(this, 15),
					0,
					XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 25):XinydUtils.dip2px(this, 15),
					XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 25):XinydUtils.dip2px(this, 15));
		}
		
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		mainMenuLayout = new LinearLayout(this);
		LinearLayout.LayoutParams menuLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainMenuLayout.setLayoutParams(menuLayoutParams);
		// The same container id receives the main-menu and document fragments and is also the tab
		// host's content container.
		mainMenuLayout.setId(FRAGMENT_PARENT_LAYOUT_ID);
		viewPager = new ViewPager(this);
		LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if(Constant.gameID==107){
			pagerParams.setMargins(XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 25):XinydUtils.dip2px(this, 15),
					0,
					XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 25):XinydUtils.dip2px(this, 15),
					XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 25):XinydUtils.dip2px(this, 15));
		}
		viewPager.setLayoutParams(pagerParams);
		adapter = new MyFragmentPageAdapter(
				getSupportFragmentManager());
		// The list exists before setAdapter because getCount reads fragments.size(); at this point
		// it reports zero pages.
		fragments = new ArrayList<DocumentObjectFragment>();
		adapter.notifyDataSetChanged();
		viewPager.setAdapter(adapter);
		viewPager.setId(VIEWPAGER_ID);
		viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		tabHost = new FragmentTabHost(this);
		LinearLayout.LayoutParams tabHostParams=null;
		if(Constant.gameID==107){
			tabHostParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 60f)
							: XinydUtils.dip2px(this, 45f));
		}else{
			// The width is three indicator widths: 3 × 110 dp = 330 dp on phones and 3 × 183 dp ≈
			// 550 dp on tablets.
			tabHostParams = new LinearLayout.LayoutParams(
					XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 550):XinydUtils.dip2px(this, 330),
					XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 60f)
							: XinydUtils.dip2px(this, 45f));
		}
		tabHost.setLayoutParams(tabHostParams);
		// Tab switches place their fragments into the same container that loadDocumentObject uses.
		tabHost.setup(this, getSupportFragmentManager(),
				FRAGMENT_PARENT_LAYOUT_ID);
		tabHost.setBackgroundColor(0);
		//隐藏掉tab标签
		tabHost.setVisibility(View.GONE);
		cachedIndicatorViews = new ArrayList<TextView>();
		if(Constant.gameID==107){
			tabHost.setBackgroundResource(getResources().getIdentifier("document_title_tab_host_background", "drawable", Constant.resPackageName));
		}
		
		
		
		ViewGroup.LayoutParams indicatorParams=null;
		//添加3个标签
		if(Constant.gameID==107){
			// For game id 107 each indicator takes a third of the display width; otherwise it is
			// fixed at 183 or 110 dp.
			indicatorParams = new ViewGroup.LayoutParams(getWindowManager().getDefaultDisplay().getWidth()/3,
					XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 60f)
							: XinydUtils.dip2px(this, 45f));
		}else{
			indicatorParams = new ViewGroup.LayoutParams(
					XinydUtils.isTablet(this)?XinydUtils.dip2px(this, 183):XinydUtils.dip2px(this, 110),
							XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 60f)
									: XinydUtils.dip2px(this, 45f));
		}
		
		TextView indicator1 = new TextView(this);
		indicator1.setLayoutParams(indicatorParams);
		indicator1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				XinydUtils.isTablet(this) ? XinydUtils.sp2px(this, 22)
						: XinydUtils.sp2px(this, 16));
		indicator1.setBackgroundColor(0);
		indicator1.setGravity(Gravity.CENTER);
		TextView indicator2 = new TextView(this);
		indicator2.setLayoutParams(indicatorParams);
		indicator2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				XinydUtils.isTablet(this) ? XinydUtils.sp2px(this, 22)
						: XinydUtils.sp2px(this, 16));
		indicator2.setBackgroundColor(0);
		indicator2.setGravity(Gravity.CENTER);
		TextView indicator3 = new TextView(this);
		indicator3.setLayoutParams(indicatorParams);
		indicator3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				XinydUtils.isTablet(this) ? XinydUtils.sp2px(this, 22)
						: XinydUtils.sp2px(this, 16));
		indicator3.setBackgroundColor(0);
		indicator3.setGravity(Gravity.CENTER);

		cachedIndicatorViews.add(indicator1);
		cachedIndicatorViews.add(indicator2);
		cachedIndicatorViews.add(indicator3);

		RelativeLayout indicatorW1 = new RelativeLayout(this);
		indicatorW1.setLayoutParams(indicatorParams);
		indicatorW1.setBackgroundColor(0);
		indicatorW1.addView(indicator1);
		RelativeLayout indicatorW2 = new RelativeLayout(this);
		indicatorW2.setLayoutParams(indicatorParams);
		indicatorW2.setBackgroundColor(0);
		indicatorW2.addView(indicator2);
		RelativeLayout indicatorW3 = new RelativeLayout(this);
		// The third wrapper gets a copy of the layout params, while the first two share one params
		// object.
		indicatorW3.setLayoutParams(new ViewGroup.LayoutParams(
				indicatorParams));
		indicatorW3.setBackgroundColor(0);
		indicatorW3.addView(indicator3);

		tabHostTabSpecs = new ArrayList<TabHost.TabSpec>();
		tabHostTabSpecs.add(tabHost.newTabSpec("tag1")
				.setIndicator(indicatorW1));
		tabHostTabSpecs.add(tabHost.newTabSpec("tag2")
				.setIndicator(indicatorW2));
		tabHostTabSpecs.add(tabHost.newTabSpec("tag3")
				.setIndicator(indicatorW3));
		// All three tabs use the same fragment class with no arguments; their content comes from
		// the pager, and the tabs only serve as labels and selection.
		tabHost.addTab(tabHostTabSpecs.get(0), DocumentObjectFragment.class,
				null);
		tabHost.addTab(tabHostTabSpecs.get(1), DocumentObjectFragment.class,
				null);
		tabHost.addTab(tabHostTabSpecs.get(2), DocumentObjectFragment.class,
				null);
		// The listener is registered after the tabs are added; onTabChanged reads channelTitle,
		// which is still null at this point.
		tabHost.setOnTabChangedListener(this);

		viewPager.addOnPageChangeListener(this);
		

		bodyLayout.addView(mainMenuLayout);
		bodyLayout.addView(tabHost);
		bodyLayout.addView(viewPager);

		mainLayout.addView(titleLayout);
		mainLayout.addView(bodyLayout);
		if(Constant.gameID!=107){
			mainLayout.addView(backImageView);	
		}
		mainLayout.addView(backButton);
		setContentView(mainLayout);

		// The request starts only after the content view is set, because onPostExecute runs on the
		// UI thread and writes into these views.
		GetDocumentInfoTask task = new GetDocumentInfoTask();
		// From API 11 onward the task runs on its own cached pool instead of the default serial
		// executor, so other tasks in the app cannot hold it up.
		if (Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(Executors.newCachedThreadPool());
		else
			task.execute();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// A swipe moves the tabs and the title to the new page; position indexes channelTitle
		// directly because both lists share one order.
		currentPosition = position;

		refreshTabHost(position);

		String title = channelTitle.get(position);
		// When a title contains either marker, its first three characters are dropped before it is
		// shown; the same rule is repeated everywhere a title is displayed.
		if (title.contains("[?]") || title.contains("[!]")) {
			title = title.substring(3);
		}
		titleText.setText(title);
	}

	@Override
	public void onTabChanged(String tabId) {
		// Converts the tapped slot (0–2) back into a sibling index. The three-slot window is
		// anchored left at the first sibling, right at the last, and centred otherwise.
		int tabposition = tabHost.getCurrentTab();
		// At the first sibling the slots show siblings 0, 1, 2, so slot 2 moves currentPosition
		// from 0 to 2.
		if (currentPosition == 0) {
			if (tabposition == 1) {
				currentPosition++;
			} else if (tabposition == 2) {
				currentPosition += 2;
			}
		} else if (currentPosition == channelTitle.size() - 1) {
			if (tabposition == 0) {
				currentPosition -= channelTitle.size() > 2 ? 2 : 1;
			} else if (tabposition == 1 && channelTitle.size() > 2) {
				currentPosition--;
			}
		} else if (currentPosition > 0
				&& currentPosition < channelTitle.size() - 1) {
			// In the middle the current sibling is slot 1, so slot 0 or slot 2 moves one step.
			if (tabposition == 0) {
				currentPosition--;
			} else if (tabposition == 2) {
				currentPosition++;
			}
		}
		refreshTabHost(currentPosition);

		String title = channelTitle.get(currentPosition);
		if (title.contains("[?]") || title.contains("[!]")) {
			title = title.substring(3);
		}
		titleText.setText(title);
		// Moving the pager also reports back through onPageSelected when the page changes, which
		// refreshes the same labels again.
		viewPager.setCurrentItem(currentPosition);
	}

	@Override
	protected void onResume() {
		// Reloads whatever was on screen when returning to the activity; before the request
		// finishes both fields are null, and nothing is loaded.
		if (currentDocumentObject != null) {
			loadDocumentObject(currentDocumentObject);
		} else if (mainMenu != null) {
			loadDocumentObject(mainMenu);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Detaches this activity from the pager so no page callback arrives while the activity is
		// being torn down.
		viewPager.removeOnPageChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Intentionally saves no state
	}

	/**
	 * Shows an object and records it as current. The root menu and documents replace the single
	 * tagged fragment; any other menu switches to the pager and tab view built from its siblings.
	 */
	public void loadDocumentObject(DocumentObject object) {
		XinydUtils.logE("load object:" + object.getTitle());
		String title = "";
		// Menus are titled by getTitle() and documents by getType(); any other subtype keeps an
		// empty title.
		if (object instanceof Menu) {
			title = object.getTitle();
		} else if (object instanceof Document) {
			title = ((Document) object).getType();
		}
		if (title.contains("[?]") || title.contains("[!]")) {
			title = title.substring(3);
		}
		titleText.setText(title);

		if (object == mainMenu) {
			tabHost.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			mainMenuLayout.setVisibility(View.VISIBLE);
			XinydUtils.logE("main menu transaction1");
			// commitAllowingStateLoss lets this run from onResume or onPostExecute even after
			// state was saved, instead of throwing IllegalStateException.
			try {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
				if (fragment != null) {
					transaction.remove(fragment);
				}
				transaction.replace(FRAGMENT_PARENT_LAYOUT_ID, new DocumentObjectFragment(mainMenu), FRAGMENT_TAG)
						.commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (object instanceof Menu) {

			tabHost.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			mainMenuLayout.setVisibility(View.GONE);

			// Titles must be rebuilt before initViewPager, because setCurrentItem can trigger
			// onPageSelected, which reads channelTitle.
			initChannelTitle(object);

			int objectSiblingsNo = -1;
			try {
				ArrayList<DocumentObject> siblings = object.getParentMenu()
						.getSubObjects();
				int size = siblings.size();
				XinydUtils.logE("sibling size:" + size);
				// For ar_SA the siblings are shown in reverse, so the index is mirrored: with 5
				// siblings, index 1 becomes 5 − 1 − 1 = 3, and a reversed copy is used so the
				// parent's list is left unchanged.
				if (Constant.language.equals("ar_SA")) {
					objectSiblingsNo = size - object.getSiblingsNo() - 1;
					siblings = new ArrayList<DocumentObject>(siblings);
					Collections.reverse(siblings);
				} else {
					objectSiblingsNo = object.getSiblingsNo();
				}

				XinydUtils.logE("objectSiblingsNo: " + objectSiblingsNo);
				currentPosition = objectSiblingsNo;
				// Chooses up to three neighbours for the tab labels and which slot is selected;
				// this is the same windowing that refreshTabHost applies to titles.
				if (objectSiblingsNo == 0) {
					if (size > 2) {
						setTabHostTabs(
								new DocumentObject[] {
										siblings.get(objectSiblingsNo),
										siblings.get(objectSiblingsNo + 1),
										siblings.get(objectSiblingsNo + 2) }, 0);
					} else if (size > 1) {
						setTabHostTabs(
								new DocumentObject[] {
										siblings.get(objectSiblingsNo),
										siblings.get(objectSiblingsNo + 1) }, 0);
					} else {
						setTabHostTabs(
								new DocumentObject[] { siblings
										.get(objectSiblingsNo) }, 0);
					}
				} else if (objectSiblingsNo == siblings.size() - 1) {
					if (size > 2) {
						setTabHostTabs(
								new DocumentObject[] {
										siblings.get(objectSiblingsNo - 2),
										siblings.get(objectSiblingsNo - 1),
										siblings.get(objectSiblingsNo) }, 2);
					} else {
						setTabHostTabs(
								new DocumentObject[] {
										siblings.get(objectSiblingsNo - 1),
										siblings.get(objectSiblingsNo) }, 1);
					}
				} else {
					// A middle sibling is shown between its two neighbours with slot 1 selected.
					setTabHostTabs(new DocumentObject[] {
							siblings.get(objectSiblingsNo - 1),
							siblings.get(objectSiblingsNo),
							siblings.get(objectSiblingsNo + 1) }, 1);
				}
				initViewPager(object, objectSiblingsNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			tabHost.refreshDrawableState();

		} else if (object instanceof Document) {
			tabHost.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			mainMenuLayout.setVisibility(View.VISIBLE);
			try {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
				if (fragment != null) {
					transaction.remove(fragment);
				}
				transaction.replace(FRAGMENT_PARENT_LAYOUT_ID, new DocumentObjectFragment(object), FRAGMENT_TAG)
						.commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Recorded only after the view is switched, so the back button and onResume act on the
		// object actually shown.
		currentDocumentObject = object;
	}

	
	
	// 生成标题
	private void initChannelTitle(DocumentObject object) {
		// The title list is rebuilt on each call from the current siblings.
		channelTitle = new ArrayList<String>();
		// Built from the parent's children, in reverse for ar_SA, so titles line up with the pager
		// fragments that initViewPager creates in the same order.
		ArrayList<DocumentObject> objs = object.getParentMenu().getSubObjects();
		if (Constant.language.equals("ar_SA")) {
			for (int i = objs.size() - 1; i >= 0; i--) {
				channelTitle.add(objs.get(i).getTitle());
			}
		} else {
			for (int i = 0; i < objs.size(); i++) {
				channelTitle.add(objs.get(i).getTitle());
			}
		}

	}

	// Builds one pager fragment per sibling and shows the given one
	private void initViewPager(DocumentObject object, int showNo) {
		// Each call makes fresh fragments for every sibling; showNo is an index into that display
		// order, already mirrored for ar_SA by the caller.
		ArrayList<DocumentObject> subObjects = object.getParentMenu()
				.getSubObjects();
		// Bumping the generation before the new list goes in makes getItemId return new ids, so
		// the pager builds these fragments instead of reusing cached ones with the old ids.
		pagerGeneration++;
		fragments = new ArrayList<DocumentObjectFragment>();
		if (Constant.language.equals("ar_SA")) {
			for (int j = subObjects.size() - 1; j >= 0; j--) {
				fragments.add(new DocumentObjectFragment(subObjects.get(j)));
				adapter.notifyDataSetChanged();
			}

		} else {
			for (int j = 0; j < subObjects.size(); j++) {
				fragments.add(new DocumentObjectFragment(subObjects.get(j)));
				adapter.notifyDataSetChanged();
			}

		}

		// Setting the adapter again makes the pager drop its current pages and rebuild from the
		// new list.
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(showNo);

	}

	// 刷新tabhost上的title
	private void refreshTabHost(int position) {
		// With 4 titles and position 2, this shows titles 1, 2, 3 with slot 1 selected; with a
		// single title, only slot 0 is filled.
		int size = channelTitle.size();
		if (position == 0) {
			if (size > 2) {
				refreshTabHostTextView(new String[] { channelTitle.get(0),
						channelTitle.get(1), channelTitle.get(2) }, 0);
			} else if (size > 1) {
				refreshTabHostTextView(new String[] { channelTitle.get(0),
						channelTitle.get(1) }, 0);
			} else {
				refreshTabHostTextView(
						new String[] { channelTitle.get(0) }, 0);
			}
		} else if (position == size - 1) {
			if (size > 2) {
				refreshTabHostTextView(
						new String[] { channelTitle.get(position - 2),
								channelTitle.get(position - 1),
								channelTitle.get(position) }, 2);
			} else {
				refreshTabHostTextView(new String[] {
						channelTitle.get(position - 1),
						channelTitle.get(position) }, 1);
			}
		} else {
			refreshTabHostTextView(
					new String[] { channelTitle.get(position - 1),
							channelTitle.get(position),
							channelTitle.get(position + 1) }, 1);
		}
	}

	/**
	 * Labels the first title.length slots and marks the selected one; slots beyond that keep their
	 * previous text.
	 */
	private void refreshTabHostTextView(String[] title, int selected) {
		for (int i = 0; i < title.length; i++) {
			TextView textView = cachedIndicatorViews.get(i);
			// Game id 107 styles labels with background images and grey or white text; other ids
			// use black or grey text over a drawn line.
			if(Constant.gameID==107){
				textView.setTextColor((i == selected) ? Color.WHITE
						: Color.rgb(140, 134, 122));
				textView.setShadowLayer(1, 5, 5, Color.BLACK);
				if (i == selected) {
					textView.setBackground(XinydPictureUtils.getDrawableFromResource(this, "document_tab_content_selected_background"));
				}else{
					textView.setBackground(XinydPictureUtils.getDrawableFromResource(this, "document_tab_content_normal_background"));
				}
			}else{
				textView.setTextColor((i == selected) ? Color.BLACK
						: Color.GRAY);
				// The selected tab is underlined with an 8 dp stroke and the others with a 3 dp
				// stroke.
				textView.setBackgroundDrawable((i == selected) ? new LineDrawable(
						XinydUtils.dip2px(this, 8f))
						: new LineDrawable(XinydUtils.dip2px(this, 3f)));
			}
			String str = title[i];
			if (str.contains("[?]") || str.contains("[!]")) {
				str = str.substring(3);
			}
			textView.setText(str);

		}
		// Selecting the tab here can report to onTabChanged when the tab actually changes.
		tabHost.setCurrentTab(selected);
		
	}

	/**
	 * Same styling as refreshTabHostTextView, but labels come from DocumentObject titles; it is
	 * used when a submenu is first loaded, before any swipe.
	 */
	private void setTabHostTabs(DocumentObject[] objects, int selected) {
		XinydUtils.logE("setTabHostTabs,selected position:" + selected);
		for (DocumentObject o : objects) {
			XinydUtils.logE("object title:" + o.getTitle());
		}
		for (int i = 0; i < objects.length; i++) {
			TextView textView = cachedIndicatorViews.get(i);
			if(Constant.gameID==107){
				textView.setTextColor((i == selected) ? Color.WHITE
						: Color.rgb(140, 134, 122));
				textView.setShadowLayer(1, 5, 5, Color.BLACK);
				if (i == selected) {
					textView.setBackground(XinydPictureUtils.getDrawableFromResource(this, "document_tab_content_selected_background"));
				}else{
					textView.setBackground(XinydPictureUtils.getDrawableFromResource(this, "document_tab_content_normal_background"));
				}
			}else{
				textView.setTextColor((i == selected) ? Color.BLACK
						: Color.GRAY);
				textView.setBackgroundDrawable((i == selected) ? new LineDrawable(
						XinydUtils.dip2px(this, 8f))
						: new LineDrawable(XinydUtils.dip2px(this, 3f)));
			}
			String str = objects[i].getTitle();
			if (str.contains("[?]") || str.contains("[!]")) {
				str = str.substring(3);
			}
			textView.setText(str);

		}
		tabHost.setCurrentTab(selected);
		
	}

	// 解析列表内容
	private void decodeListJson(JSONObject json) throws NullPointerException,
			JSONException {
		if (json == null) {
			return;
		}
		// The list is a JSON object stored as a string, so it is parsed a second time; a missing
		// key yields an empty string, whose parse throws JSONException, which doInBackground
		// catches and returns false for.
		String listData = json.optString("help_system_list", "");

		JSONObject helpSystemOBJ = new JSONObject(listData);

		// Replacing mainMenu here, off the UI thread, is read only after onPostExecute runs.
		mainMenu = new Menu(helpSystemOBJ, null, 0);
	}

	/**
	 * Fetches and parses the tree off the UI thread; the Boolean result tells onPostExecute
	 * whether mainMenu is ready.
	 */
	private class GetDocumentInfoTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> httpPostParams = new HashMap<String, String>();
			try {
				// Posts an empty parameter map to the platform URL with the method value produced
				// by XinydMid.mid.
				String result = XinydUtils
						.makeRequest(Constant.platformURL, httpPostParams,
								XinydMid.mid("get_list_of_help_system"));
				XinydUtils.logE("get_list_of_help_system: " + result);
				JSONObject json = new JSONObject(result);
				// Only error_code 0 counts as success; a reply without the field defaults to -1
				// and fails.
				if (json.optInt("error_code", -1) == 0) {
					decodeListJson(json);
					return true;
				} else {
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success it opens the caller's target object if one was set, else the root menu;
			// any failure closes the screen with RESULT_CANCELED.
			if (result && mainMenu != null) {
				loadDocumentObject(Constant.targetDocumentObject==null?mainMenu:Constant.targetDocumentObject);
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Pages come straight from the activity's fragments list, so the list must be replaced and
	 * notified before the pager asks for items.
	 */
	public class MyFragmentPageAdapter extends FragmentPagerAdapter {

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			XinydUtils.logE("adapter get fragment object title:"+fragments.get(position).object.getTitle());
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public long getItemId(int position) {
			// The generation goes in the upper 32 bits and the position in the lower: generation
			// 2, position 1 gives 2 × 2^32 + 1 = 8589934593, so no id from an earlier build is
			// repeated.
			return ((long) pagerGeneration << 32) | position;
		}
	}
	
	/**
	 * Tab background that draws a single horizontal line in the line colour, white for game id 107
	 * and green otherwise, with a stroke width chosen by the caller.
	 */
	public class LineDrawable extends Drawable {
		private Paint mPaint = new Paint();

		public LineDrawable(int strokeWidth) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setAntiAlias(true);
			if(Constant.gameID==107){
				mPaint.setColor(Color.WHITE);
			}else{
				mPaint.setColor(Color.rgb(19, 138, 22));
			}
			
			mPaint.setStrokeWidth(strokeWidth);
		}

		@Override
		public void draw(Canvas canvas) {
			// Draws from x 0 to the indicator width (110 or 183 dp) along y equal to the tab
			// height (45 or 60 dp), so the line lies on the tab's bottom edge.
			canvas.drawLine(
					0,
					XinydUtils.isTablet(GameHelperDocumentActivity.this) ? XinydUtils
							.dip2px(GameHelperDocumentActivity.this, 60f)
							: XinydUtils.dip2px(GameHelperDocumentActivity.this,
									45f),
					XinydUtils.isTablet(GameHelperDocumentActivity.this) ? XinydUtils
							.dip2px(GameHelperDocumentActivity.this, 183f)
							: XinydUtils.dip2px(GameHelperDocumentActivity.this,
									110f),
					XinydUtils.isTablet(GameHelperDocumentActivity.this) ? XinydUtils
							.dip2px(GameHelperDocumentActivity.this, 60f)
							: XinydUtils.dip2px(GameHelperDocumentActivity.this,
									45f), mPaint);

		}

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {
			// Returns 0, which equals PixelFormat.UNKNOWN.
			return 0;
		}

	}

	/**
	 * Gives other classes access to the pager adapter.
	 */
	public MyFragmentPageAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Gives other classes access to the title view.
	 */
	public TextView getTitleText() {
		return titleText;
	}
}

/*
 * Fragment that shows one node of the help tree: a Menu becomes a ListView of its children's
 * titles, and a Document becomes a title above a scrollable text view filled by
 * Document.showContent. Tapping a row hands that child to the hosting GameHelperDocumentActivity
 * through loadDocumentObject, so the fragment must be hosted by that activity. When
 * Constant.gameID is 107 both views use a separate style with a divider drawable, background
 * images and padding; otherwise a plainer style is used.
 */
package com.bravalio.platform.android.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydUtils;

public class DocumentObjectFragment extends Fragment
{
	/**
	 * Node to display; set by the one-argument constructor or restored from saved state, and null
	 * if neither supplies one.
	 */
	DocumentObject object = null;

	public DocumentObjectFragment(DocumentObject object)
	{
		this.object = object;

		XinydUtils.logE("object fragment new instance:" + (object == null ? "null object" : object.getTitle()));
	}

	/**
	 * Android recreates fragments through a public no-argument constructor; object is then null
	 * unless savedInstanceState holds it.
	 */
	public DocumentObjectFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Saved state, when present, replaces the constructor's object with the parcelable stored
		// under documentObject.
		if (savedInstanceState != null)
		{
			object = (DocumentObject) savedInstanceState.getParcelable("documentObject");
		}
		// Null or unknown node types fall back to the base Fragment, which returns no view.
		if (object == null)
		{
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		else
		{
			XinydUtils.logE("Document fragment on create view,object title:" + object.getTitle());
			if (object instanceof Menu)
			{
				XinydUtils.logE("perpareMenu");
				return perpareMenuView((Menu) this.object);
			}
			else if (object instanceof Document)
			{
				XinydUtils.logE("perpareDocument");
				return perpareDocumentView((Document) this.object);
			}
			else
			{
				return super.onCreateView(inflater, container, savedInstanceState);
			}
		}

	}

	/**
	 * getCount reads menu.getSubObjects() on every call, so the list follows the menu's current
	 * children. Rows look up their child by position, so getItem and getItemId play no part in
	 * this.
	 */
	private View perpareMenuView(final Menu menu)
	{
		if (Constant.gameID == 107)
		{
			ListView listView = new ListView(getActivity());
			listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			listView.setDivider(XinydPictureUtils.getDrawableFromResource(getActivity(), "menu_list_line_drawable"));
			listView.setDividerHeight(2);
			listView.setAdapter(new BaseAdapter()
			{
				@Override
				public int getCount()
				{
					return menu.getSubObjects().size();
				}

				@Override
				public Object getItem(int i)
				{
					return null;
				}

				@Override
				public long getItemId(int i)
				{
					return 0;
				}

				@Override
				public View getView(int i, View view, ViewGroup viewGroup)
				{
					try
					{
						final DocumentObject object = menu.getSubObjects().get(i);
						RelativeLayout layout = null;
						if (view == null)
						{
							// Row height is 55 dp on tablets and 40 dp otherwise; the text view
							// inside uses the same height and is centred vertically.
							layout = new RelativeLayout(getActivity());
							layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, XinydUtils.isTablet(getActivity()) ? XinydUtils.dip2px(getActivity(), 55) : XinydUtils.dip2px(getActivity
									(), 40)));
							layout.setBackgroundColor(Color.TRANSPARENT);
						}
						else
						{
							// A recycled row keeps its layout but drops its old text view, because
							// a new one is added on every bind.
							layout = (RelativeLayout) view;
							layout.removeAllViews();
						}
						TextView textView = new TextView(getActivity());
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, XinydUtils.isTablet(getActivity()) ? XinydUtils.dip2px(getActivity(), 55) : XinydUtils.dip2px
								(getActivity(), 40));
						layoutParams.setMargins(XinydUtils.dip2px(getActivity(), 15), 0, 0, 0);
						layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
						textView.setLayoutParams(layoutParams);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.isTablet(getActivity()) ? XinydUtils.sp2px(getActivity(), 22) : XinydUtils.sp2px(getActivity(), 16));
						textView.setTextColor(Color.BLACK);
						textView.setGravity(Gravity.CENTER);
						// Markers are removed only from children of the root menu: a title
						// containing ? loses both [?] and [!], while one containing only ! loses
						// just [!].
						if (menu.getParentMenu() == null)
						{
							if (object.getTitle().contains("?"))
							{
								textView.setText(object.getTitle().replace("[?]", "").replace("[!]", ""));
							}
							else if (object.getTitle().contains("!"))
							{
								textView.setText(object.getTitle().replace("[!]", ""));
							}
							else
							{
								textView.setText(object.getTitle());
							}
							textView.setGravity(Gravity.CENTER_VERTICAL);
						}
						else
						{
							textView.setText(object.getTitle());
							textView.setGravity(Gravity.CENTER_VERTICAL);
						}
						// The cast assumes the host is a GameHelperDocumentActivity; with any
						// other host the click throws ClassCastException.
						textView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								XinydUtils.logE("click:" + object.getTitle() + ",class:" + object.getClass());
								((GameHelperDocumentActivity) getActivity()).loadDocumentObject(object);
							}
						});

						layout.addView(textView);
						return layout;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return null;
				}
			});
			ViewParent parent = listView.getParent();
			if (parent != null)
			{
				((ViewGroup) parent).removeView(listView);
			}
			return listView;
		}
		else
		{
			// Plain style: each row is a bare TextView, reused as it is when recycled and only
			// retitled. For ar_SA the gravity becomes RIGHT, which replaces the vertical centring.
			ListView listView = new ListView(getActivity());
			listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			listView.setAdapter(new BaseAdapter()
			{
				@Override
				public int getCount()
				{
					return menu.getSubObjects().size();
				}

				@Override
				public Object getItem(int i)
				{
					return null;
				}

				@Override
				public long getItemId(int i)
				{
					return 0;
				}

				@Override
				public View getView(int i, View view, ViewGroup viewGroup)
				{
					try
					{
						final DocumentObject object = menu.getSubObjects().get(i);
						TextView textView = null;
						if (view == null)
						{
							textView = new TextView(getActivity());
							textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, XinydUtils.isTablet(getActivity()) ? XinydUtils.dip2px(getActivity(), 55) : XinydUtils.dip2px(getActivity
									(), 40)));
							textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.isTablet(getActivity()) ? XinydUtils.sp2px(getActivity(), 22) : XinydUtils.sp2px(getActivity(), 16));
							textView.setTextColor(Color.BLACK);
							textView.setGravity(Gravity.CENTER_VERTICAL);
							if ("ar_SA".equals(Constant.language))
							{
								textView.setGravity(Gravity.RIGHT);
							}
						}
						else
						{
							textView = (TextView) view;
						}
						textView.setText(object.getTitle());
						textView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								XinydUtils.logE("click:" + object.getTitle() + ",class:" + object.getClass());
								((GameHelperDocumentActivity) getActivity()).loadDocumentObject(object);
							}
						});

						return textView;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return null;
				}
			});
			// A transparent selector and cache hint keep the list from painting a highlight or a
			// solid background while scrolling.
			listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			listView.setCacheColorHint(Color.TRANSPARENT);
			ViewParent parent = listView.getParent();
			if (parent != null)
			{
				((ViewGroup) parent).removeView(listView);
			}
			return listView;
		}
	}

	/**
	 * Stacks a title above a ScrollView holding the content TextView. That view must exist before
	 * showContent is called, because it receives the loading text and later the article.
	 */
	private View perpareDocumentView(final Document document)
	{
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		TextView titleTV = new TextView(getActivity());
		// The title height comes from sp2px, so it follows the font scale: 70 on tablets, 45
		// otherwise.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, XinydUtils.isTablet(getActivity()) ? XinydUtils.sp2px(getActivity(), 70) : XinydUtils.sp2px(getActivity(),
				45));
		if (Constant.gameID == 107)
		{
			params.topMargin = XinydUtils.dip2px(getActivity(), 20);
		}
		titleTV.setLayoutParams(params);
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.isTablet(getActivity()) ? XinydUtils.sp2px(getActivity(), 28) : XinydUtils.sp2px(getActivity(), 18));
		if (Constant.gameID == 107)
		{
			titleTV.setTextColor(Color.rgb(253, 250, 217));
			titleTV.setGravity(Gravity.CENTER);
			titleTV.setBackground(XinydPictureUtils.getDrawableFromResource(getActivity(), "document_content_title_bg"));
			titleTV.setPadding(0, 0, 0, 0);
		}
		else
		{
			titleTV.setTextColor(Color.BLACK);
		}

		titleTV.setText(document.getTitle());
		XinydUtils.logE("istablet: " + XinydUtils.isTablet(getActivity()));

		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		TextView contentTV = new TextView(getActivity());
		contentTV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.isTablet(getActivity()) ? XinydUtils.sp2px(getActivity(), 26) : XinydUtils.sp2px(getActivity(), 16));
		if (Constant.gameID == 107)
		{
			contentTV.setPadding(XinydUtils.isTablet(getActivity()) ? XinydUtils.dip2px(getActivity(), 15) : XinydUtils.dip2px(getActivity(), 10),
					XinydUtils.isTablet(getActivity()) ? XinydUtils.dip2px(getActivity(), 15) : XinydUtils.dip2px(getActivity(), 10),
					XinydUtils.isTablet(getActivity()) ? XinydUtils.dip2px(getActivity(), 15) : XinydUtils.dip2px(getActivity(), 10),
					0);
			contentTV.setTextColor(Color.rgb(65, 32, 13));
		}
		else
		{
			contentTV.setPadding(0, XinydUtils.dip2px(getActivity(), 5), 0, 0);
			contentTV.setTextColor(Color.rgb(72, 28, 18));
		}
		// Line height is multiplied by 1.3, with no extra spacing added.
		contentTV.setLineSpacing(0, 1.3f);
		scrollView.addView(contentTV);
		// Passing the host activity lets Document post updates to the UI thread and set the
		// activity title to the article type.
		if (document != null)
			document.showContent(getActivity(), contentTV);

		linearLayout.addView(titleTV);
		linearLayout.addView(scrollView);
		return linearLayout;
	}
}

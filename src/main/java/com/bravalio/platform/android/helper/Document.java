/*
 * Represents one help article in a menu tree and renders its text, with inline images, into a
 * TextView. showContent is the entry point. It reuses parsed segments if present; otherwise it
 * shows a loading string and either loads the article or goes straight to setImageString. Loading
 * is done by setContent, which reads a per-article, per-language cache file and falls back to
 * setContentFromWeb when the version differs, parsing fails or no file exists. setImageString
 * splits the body at image tags on a background thread, shows text with placeholder pictures,
 * downloads each image, then redraws text and images together.
 */
package com.bravalio.platform.android.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.utility.XinydFileUtils;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Document extends DocumentObject
{
	/**
	 * Sent to the server, inside a JSON array, when the article body is requested.
	 */
	private String documentId = "";
	/**
	 * Version from the menu JSON; a cached article is reused only when its stored version equals
	 * this.
	 */
	private String version = "";
	/**
	 * Raw article body, in which each image appears as a tag that starts with [image] and ends at
	 * the next }. Empty means not loaded yet, and showContent then calls setContent.
	 */
	private String documentContent = "";
	/**
	 * Article type with any three-character marker removed; it is shown in the
	 * GameHelperDocumentActivity title bar.
	 */
	private String type = "";

	/**
	 * Most recent view passed to showContent; every deferred text update, including those from
	 * download threads, writes to this view.
	 */
	private TextView lastCachedTextView = null;
	private String loadingString = "";
	/**
	 * One span per image tag, in tag order; a failed or undecodable image yields an empty span, so
	 * indexes stay aligned with texts.
	 */
	private ArrayList<SpannableString> imageStrings = null;
	/**
	 * Text around the image tags: for n tags it holds n+1 segments, with segment i+1 following
	 * image i.
	 */
	private ArrayList<String> texts = null;

	private Activity mActivity = null;
	/**
	 * Lets only one parse-and-download pass run at a time; it is set under the monitor and cleared
	 * in the worker's finally block.
	 */
	private volatile boolean isSettingImageString = false;
	/**
	 * -1 when the JSON lacks article_id, which skips the target check; the value also forms part
	 * of the cache file name.
	 */
	private int articleId;

	/**
	 * Reads title, id, article_id and version from one menu entry. If the title equals
	 * Constant.helperTargetTiele or the article id equals Constant.helperTargetId, this instance
	 * becomes Constant.targetDocumentObject, and a later match replaces an earlier one.
	 */
	public Document(JSONObject json, Menu parentMenu, int siblingsNo)
	{
		this.setParentMenu(parentMenu);
		String title = json.optString("title", "");
		setTitle(title);
		documentId = json.optString("id", "");
		XinydUtils.logE("documentId: " + documentId);

		if (!TextUtils.isEmpty(title) && title.equals(Constant.helperTargetTiele))
		{
			Constant.targetDocumentObject = this;
		}
		articleId = json.optInt("article_id", -1);
		if (articleId != -1)
		{
			if (articleId == Constant.helperTargetId)
			{
				Constant.targetDocumentObject = this;
			}
		}

		version = json.optString("version", "");
		setSiblingsNo(siblingsNo);

		loadingString = XinydUtils.getWords("loading");
	}

	public int getArticleId()
	{
		return articleId;
	}

	public String getDocumentId()
	{
		return documentId;
	}

	public String getVersion()
	{
		return version;
	}

	public void setDocumentContent(String documentContent)
	{
		this.documentContent = documentContent;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * The cache read runs on the caller's thread; only the network fetch and the image work move
	 * to new threads. Example: article 12 with Constant.language en_US looks for
	 * help_system_article_12_en_US.
	 */
	private void setContent()
	{
		//先搜索本地
		String sourceFileName = "help_system_article_" + articleId + "_" + Constant.language;
		if (XinydFileUtils.canFindArticleInLocal(sourceFileName))
		{
			String content = XinydFileUtils.getContentFromFiles(sourceFileName);
			try
			{
				// The cache holds the raw server response, so it is parsed as in
				// setContentFromWeb: help_system_content is a JSON array stored as a string, and
				// only its first element is used.
				JSONObject root = new JSONObject(content);
				String help_system_content = root.optString("help_system_content", "");
				JSONArray helpSystemArray = new JSONArray(help_system_content);
				JSONObject item = helpSystemArray.optJSONObject(0);
				String version = item.optString("version", "-1");
				// A cached entry without a version reads as -1, so it is reused only if the menu
				// version is also -1.
				if (version.equals(this.version))
				{
					XinydUtils.logE("本地有缓存,version未改变");
					documentContent = item.optString("content", "");
					type = item.optString("type", "");
					// Assumes the marker fills the first three characters, e.g. "[?]Guide" becomes
					// "Guide". A type shorter than three characters throws, and the catch below
					// falls back to the server.
					if (type.contains("?") || type.contains("!"))
					{
						type = type.substring(3);
					}
					// The type reaches the title bar only when the hosting activity is a
					// GameHelperDocumentActivity.
					if (mActivity instanceof GameHelperDocumentActivity)
					{
						mActivity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								((GameHelperDocumentActivity) mActivity).getTitleText().setText(type);
							}
						});
					}
					setImageString();
				}
				else
				{
					XinydUtils.logE("本地有缓存,version改变");
					setContentFromWeb(sourceFileName);
				}
			}
			catch (Exception e)
			{
				// On a parse failure the article is fetched from the server instead.
				e.printStackTrace();
				setContentFromWeb(sourceFileName);
			}
		}
		else
		{
			XinydUtils.logE("本地无缓存");
			setContentFromWeb(sourceFileName);
		}
	}

	/**
	 * Fetches one article on a new thread. The request carries ids as a one-element JSON array
	 * holding documentId, e.g. ["45"].
	 */
	private void setContentFromWeb(final String cacheName)
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					HashMap<String, String> map = new HashMap<String, String>();
					JSONArray array = new JSONArray();
					array.put(documentId);
					map.put("ids", array.toString());

					String result = XinydUtils.makeRequest(Constant.platformURL, map, XinydMid.mid("get_content_of_help_system"));
					XinydUtils.logE("get_content_of_help_system: " + result);

					JSONObject object = new JSONObject(result);
					int error_code = object.optInt("error_code", -1);

					// Only a successful response is written to the cache, replacing any older file
					// of the same name.
					if (error_code == 0)
					{
						XinydFileUtils.cacheDocumentContent(cacheName, result);
						String help_system_content = object.optString("help_system_content", "");
						JSONArray contentJSONObjects = new JSONArray(help_system_content);
						JSONObject helpSystemContent = contentJSONObjects.optJSONObject(0);
						documentContent = helpSystemContent.optString("content", "");
						type = helpSystemContent.optString("type", "");
						if (type.contains("?") || type.contains("!"))
						{
							type = type.substring(3);
						}
						if (mActivity instanceof GameHelperDocumentActivity)
						{
							mActivity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									((GameHelperDocumentActivity) mActivity).getTitleText().setText(type);
								}
							});
						}
					}
					// Runs whatever error_code was. After a failed request documentContent keeps
					// its previous value, so an empty body ends with empty text replacing the
					// loading string.
					setImageString();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Example: content A[image]{u1}B[image]{u2}C gives texts [A, B, C] and two tags. The first
	 * pass shows A, placeholder, B, placeholder, C, and the final pass swaps the placeholders for
	 * the downloaded images.
	 */
	private void setImageString()
	{
		synchronized (this)
		{
			// A call made while a pass is running returns at once; the running pass read
			// documentContent when it started and does not see later changes.
			if (isSettingImageString)
			{
				return;
			}
			isSettingImageString = true;
		}
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					// A local copy is cut down as each tag is consumed, leaving documentContent
					// itself unchanged.
					String content = documentContent;
					int current = content.indexOf("[image]");
					if (current == -1)
					{
						XinydUtils.logE("document has no image");
						setTextToTextView(content);
						return;
					}
					XinydUtils.logE("document have image");

					ArrayList<String> imageTags = new ArrayList<String>();
					texts = new ArrayList<String>();

					while (current != -1)
					{
						texts.add(content.substring(0, current));

						String firstTag = content.substring(current);

						// Each tag ends at the first } after [image]; the scan then continues on
						// the rest of the string.
						int aheadLength = firstTag.indexOf("}") + 1;
						String imageTag = firstTag.substring(0, aheadLength);
						imageTags.add(imageTag);

						content = firstTag.substring(aheadLength);
						current = content.indexOf("[image]");
					}
					// The tail after the last tag is always added, which keeps texts one entry
					// longer than imageTags.
					texts.add(content);

					// Placeholders are shown before any download starts, so the text is readable
					// while the images load.
					setTextAndTempImage(imageTags.size());

					ArrayList<URL> imageUrls = getUrls(imageTags);
					// getUrls adds exactly one entry per tag, null for an unparsable URL, so the
					// two lists have the same length.
					if (imageUrls.size() == imageTags.size())
					{
						ArrayList<SpannableString> loadedImages = new ArrayList<SpannableString>();
						for (URL url : imageUrls)
						{
							// A null URL, or a URL that fails re-encoding, still gets an empty
							// span so later images keep their slots.
							URL finalurl = url == null ? null : CodeChinese(url);
							if (finalurl == null)
							{
								loadedImages.add(new SpannableString(""));
								continue;
							}
							HttpURLConnection conn = null;
							InputStream is = null;
							try
							{
								conn = (HttpURLConnection) finalurl.openConnection();
								// The 10 000 ms limit applies to connecting only.
								conn.setConnectTimeout(10000);
								conn.setRequestMethod("GET");
								conn.connect();
								is = conn.getInputStream();
								Bitmap bm = BitmapFactory.decodeStream(is);
								if (bm != null)
								{
									// Each image is scaled to 80% of the screen width and drawn by
									// a span over the literal [pic] text.
									ImageSpan imageSpan = new ImageSpan(mActivity, largerBitmap(bm));
									String str = "[pic]";
									SpannableString spannableString = new SpannableString(str);
									spannableString.setSpan(imageSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									loadedImages.add(spannableString);
								}
								else
								{
									SpannableString spannableString = new SpannableString("");
									loadedImages.add(spannableString);
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
								SpannableString spannableString = new SpannableString("");
								loadedImages.add(spannableString);
							}
							finally
							{
								// Stream and connection are released for each image, even when
								// decoding threw.
								if (is != null)
								{
									try
									{
										is.close();
									}
									catch (Exception ignored)
									{
									}
								}
								if (conn != null)
								{
									conn.disconnect();
								}
							}
						}
						// The list is published only after all downloads finish, so showContent
						// never sees a partial list.
						imageStrings = loadedImages;
						setTextAndImage();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Cleared on every exit, including the no-image return, so a later showContent
					// can start another pass.
					isSettingImageString = false;
				}
			}
		};
		thread.start();
	}

	private ArrayList<URL> getUrls(ArrayList<String> imageTags)
	{
		if (imageTags == null || imageTags.size() == 0)
		{
			return null;
		}
		ArrayList<URL> urls = new ArrayList<URL>();
		for (String str : imageTags)
		{
			String temp = "";
			if (str.length() > 9)
			{
				temp = str.substring(8, str.length() - 1);
			}
			try
			{
				URL url1 = new URL(temp);
				urls.add(url1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				urls.add(null);
			}
		}
		return urls;
	}

	/**
	 * textView must not be null, and it becomes the target of all later updates; a null activity
	 * keeps the earlier one. Cached segments and images are redrawn without any network use. A
	 * document without images never fills imageStrings, so it is split again on each call.
	 */
	public void showContent(Activity activity, TextView textView)
	{
		if (textView == null)
		{
			return;
		}
		lastCachedTextView = textView;
		if (activity != null)
		{
			mActivity = activity;
		}
		if (mActivity instanceof GameHelperDocumentActivity)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					((GameHelperDocumentActivity) mActivity).getTitleText().setText(type);
				}
			});
		}
		if (imageStrings != null && texts != null)
		{
			setTextAndImage();
		}
		else
		{
			setTextToTextView(loadingString);
			if (TextUtils.isEmpty(documentContent))
			{
				setContent();
			}
			else
			{
				setImageString();
			}
		}
	}

	/**
	 * Posts to the UI thread when an activity is known; without one it sets the text directly,
	 * which Android allows only on the UI thread.
	 */
	private void setTextToTextView(final CharSequence cs)
	{
		try
		{
			if (mActivity != null)
			{
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (lastCachedTextView != null)
						{
							lastCachedTextView.setText(cs);
						}
					}
				});
			}
			else
			{
				if (lastCachedTextView != null)
				{
					lastCachedTextView.setText(cs);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the view from texts with the document_loading drawable as placeholder. texts has
	 * imageCount+1 entries, so texts.size() - imageCount is 1 and a placeholder precedes every
	 * segment after the first; 3 segments with 2 images put placeholders before segments 1 and 2.
	 */
	private void setTextAndTempImage(final int imageCount)
	{
		if (texts == null || texts.size() == 0)
		{
			setTextToTextView(loadingString);
			return;
		}
		if (mActivity != null)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Bitmap temp = BitmapFactory.decodeResource(mActivity.getResources(),
								mActivity.getResources().getIdentifier("document_loading", "drawable", Constant.resPackageName));
						// This runnable already runs on the UI thread, so the runOnUiThread call
						// inside runs at once and the first segment is set before the appends
						// below.
						setTextToTextView(texts.get(0));

						ImageSpan imageSpan = new ImageSpan(mActivity, temp);
						String str = "[pic]";
						SpannableString spannableString = new SpannableString(str);
						spannableString.setSpan(imageSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						XinydUtils.logE("text size:" + texts.size() + ",image count:" + imageCount);
						for (int i = 1; i < texts.size(); i++)
						{
							XinydUtils.logE("i = :" + i);
							if (lastCachedTextView != null)
							{
								if (texts.size() - imageCount <= i)
								{
									lastCachedTextView.append(spannableString);
									XinydUtils.logE("add loading pic i=" + i);
								}
								lastCachedTextView.append(texts.get(i));
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						setTextToTextView(loadingString);
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the text as texts[0], then image i followed by texts[i+1] for each image; this
	 * relies on texts having exactly one more entry than imageStrings.
	 */
	private void setTextAndImage()
	{
		if (imageStrings == null || texts == null || texts.size() == 0)
		{
			setTextToTextView(loadingString);
			return;
		}
		if (mActivity != null)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					int textSize = texts.size();
					int imageSize = imageStrings.size();
					try
					{
						// Runs at once on the UI thread, clearing the earlier content before the
						// appends.
						setTextToTextView(texts.get(0));

						for (int i = 0; i < imageStrings.size(); i++)
						{
							if (lastCachedTextView != null)
							{
								lastCachedTextView.append(imageStrings.get(i));
								lastCachedTextView.append(texts.get(i + 1));
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Scales both axes by 0.8 * screen width / bitmap width, so the image spans 80% of the screen
	 * and keeps its aspect ratio, growing or shrinking as needed. Example: a 1080 px screen and a
	 * 540 px bitmap give scale 1.6 and an 864 px wide result.
	 */
	private Bitmap largerBitmap(Bitmap src)
	{
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		int screenW = wm.getDefaultDisplay().getWidth();
		int bitmapW = src.getWidth();
		int bitmapH = src.getHeight();
		float mScale = 0.8f * screenW / bitmapW;
		XinydUtils.logE("screenW: " + (float) 0.5f * screenW);
		XinydUtils.logE("bitmapWidth: " + bitmapW);
		XinydUtils.logE("scale: " + mScale);
		Matrix matrix = new Matrix();
		matrix.postScale(mScale, mScale);

		Bitmap resizeBmp = Bitmap.createBitmap(src, 0, 0, bitmapW, bitmapH, matrix, true);

		return resizeBmp;
	}

	/**
	 * Returns the URL unchanged unless it contains a character in U+4E00..U+9FA5. In that case the
	 * last path segment is percent-encoded as UTF-8 and substituted. The result is null if
	 * re-encoding fails, and the caller turns that into an empty span.
	 */
	private URL CodeChinese(URL url)
	{
		URL finalurl = null;
		String realUrl = url.toString();
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(realUrl);
		if (m.find())
		{
			try
			{
				String[] urls = realUrl.split("/");
				String name = urls[urls.length - 1];
				String finalName = URLEncoder.encode(name, "UTF-8");
				realUrl = realUrl.replace(name, finalName);
				XinydUtils.logE("encode chinese url : " + realUrl);
				finalurl = new URL(realUrl);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			finalurl = url;
		}
		return finalurl;
	}
}

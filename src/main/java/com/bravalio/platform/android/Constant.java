/*
 * Holds process-wide SDK configuration and runtime state as public static fields that any class
 * can read or overwrite directly. There are no methods, so nothing enforces an order of
 * assignment, and each field keeps its initializer value until other code replaces it. Other
 * settings groups include fixed request and result codes for activity and permission round trips,
 * and lookup tables for localized text and server URLs. The nested ViewIdSetting class supplies
 * fixed numeric view IDs for forum and login layouts.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.util.SparseArray;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.widget.ShareDialog;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.helper.DocumentObject;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.OneStorePurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

// Shared request codes, version values, and static state fields used across the SDK,
// such as login, payment, and social-sharing settings.
public final class Constant {

	/**
	 * The version string and VERSION_INT are independent literals, so changing one does not update
	 * the other.
	 */
	public static final String VERSION = "1.201207.1";
	public static final int VERSION_INT = 8;
		
	/**
	 * Starts as a fresh XinydUser rather than null, so readers can call its members before any
	 * login has replaced it.
	 */
	public static XinydUser CURRENT_USER = new XinydUser();
	public static String CURRENT_SERVER = "";
	public static String deviceID = "";
	public static String clientID = "";
	public static String clientSecret = "";
	public static String accessToken = "";
	public static String channel = "";
	public static String channelID = "";
	/**
	 * Starts at -1 until assigned, and unlike the string fields below it has no empty-string
	 * default.
	 */
	public static int gameID = -1;
	public static String OneStoreAppId = "";
	public static String OneStoreBase64PublicKey = "";
	public static OneStorePurchase oneStorePurchase = null;
	public static String fbAppID = "";
	public static String gameDomain = "";

	public static boolean isNeedFbPurchaseAmountTracking = false;
	/**
	 * These progress flags all start false, and nothing here ties them together, so whichever code
	 * performs each step must set its flag itself.
	 */
	public static boolean isInitFinished = false;
	public static boolean isGetGamePackageInfoFinished = false;
	/**
	 * The Ing flag and the Finished flag above are separate booleans, so both can be false at
	 * once, meaning the package-info fetch has not started.
	 */
	public static boolean isGetGamePackageInfoIng = false;
	public static boolean isStartUpFinished = false;
	public static boolean isDebugMode = false;
	
	/**
	 * Listener fields like this one stay null until registered, so every caller must check for
	 * null before invoking them.
	 */
	public static Xinyd.TpBindListener googleBindListener = null;
	public static String googlePaymentId = "";
	public static String googlePaymentCurrency = "";

	public static boolean isOneStore = false;
	public static String lastPickedGoogleAccount = "";

	/**
	 * A static Activity reference keeps that Activity reachable until the field is overwritten or
	 * cleared.
	 */
	public static Activity activity;
	/**
	 * Defaults used when no configuration has set them: normal mode and the en_EN language tag.
	 */
	public static String mode = "normal";
	public static String language = "en_EN";
	public static String resPackageName = "";
	public static String packageName = "";
	/**
	 * These single URL strings sit apart from the int-keyed SparseArray tables further down, and
	 * assigning one does not change the tables.
	 */
	public static String platformURL = "";
	public static String backupPlatformURL = "";
	public static String rootPlatformURL = "";
	public static String payURL = "";
	/**
	 * Base URLs of the third-party hosts the SDK calls itself (WeChat, Weibo, Pub/Sub, Google's DNS
	 * resolver); the "hosts" object of assets/settings.json may point them elsewhere.
	 */
	public static String weixinApiURL = "https://api.weixin.qq.com/";
	public static String weiboApiURL = "https://api.weibo.com/";
	public static String pubsubURL = "https://pubsub.googleapis.com/";
	public static String googleDnsURL = "https://dns.google/";
	public static Xinyd.XydLoginListener mXydLoginListener;
	public static String purchaseExtra = "";
	public static String purchaseIsSandbox = "";

	/**
	 * Has no initializer, so it is null until some code creates an executor and stores it here.
	 */
	public static ExecutorService singleThreadExecutor;
	/**
	 * A fixed file name, so every read and write of the stored device ID must use this same name.
	 */
	public static final String deviceIdFileName = "sys.bin";
	public static boolean isFisrtInstall = false;
	
	public static Xinyd.OnHeadPortraitListener onHeadPortraitListener = null;
	public static Xinyd.OnGetMessageImageListener onGetMessageImageListener = null;
	public static Xinyd.OnSelectChatImageListener onSelectChatImageListener = null;

	// message image save path
	public static final ArrayList<String> messageImageSavePaths = new ArrayList<String>();
	
	/**
	 * Like gameID, starts at -1 until assigned.
	 */
	public static int gameCodeOfhead = -1;

	// facebook
	public static AppEventsLogger fbAppEventsLogger = null;
	/**
	 * Null until a Facebook token has been stored; the flags below record Facebook init,
	 * token-update and login progress separately.
	 */
	public static AccessToken fbAccessToken = null;

	public static boolean isFacebookSdkInited = false;
	public static boolean isUpdateFbTokenFailed = false;
	public static boolean isGetUninvitedFriends = true;
	public static boolean isIntoFbLogin = false;
	public static boolean isIntoFbListener = false;
	public static String updateFbTokenMessage;
	public static ShareDialog fbShareDialog = null;
	public static Xinyd.OnFbShareWithHashTagListener fbShareListener = null;

	/**
	 * Permission request codes run consecutively from 28672 (0x7000) to 28675, all within 16 bits
	 * and apart from the small activity codes below.
	 */
	public static final int REQUEST_CODE_READ_PHONE_STATE = 28672;
	public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 28673;
	public static final int REQUEST_CODE_CAMERA_PERMISSION = 28674;
	public static final int REQUEST_CODE_GET_ACCOUNTS = 28675;
	/**
	 * Activity request codes 517 to 522, then 529, 530 and 532, are each distinct, so a result
	 * handler can match a returning activity by code alone.
	 */
	public static final int REQUEST_CODE_ALBUM = 517;
	public static final int REQUEST_CODE_CAMERA = 518;
	public static final int REQUEST_CODE_ALBUM_FOR_CHAT = 519;
	public static final int REQUEST_CODE_ALBUM_MESSAGE = 520;
	public static final int REQUEST_CODE_CAMERA_MESSAGE = 521;
	public static final int REQUEST_CODE_MAFIA_FORUM = 522;
	/**
	 * A result code, not a request code; 528 differs from Android's RESULT_OK (-1) and
	 * RESULT_CANCELED (0).
	 */
	public static final int RESULT_CODE_MAFIA_FORUM = 528;
	public static final int REQUEST_CODE_HELPER = 529;
	public static String helperTargetTiele = "";
	public static int helperTargetId = -1;
	public static DocumentObject targetDocumentObject = null;
	public static JSONObject help_system_list = null;
	public static GoogleLoginHelper.GoogleLoginListener onGoogleLoginListener = null;
	public static String googleMode = "";
	public static String serverID = "";
	public static String googleID = "";
	public static String googleName = "";
	/**
	 * Starts as an empty JSON array rather than null, so results can be appended without creating
	 * the array first.
	 */
	public static JSONArray pingResultArray = new JSONArray();
	public static Xinyd.OnRequestPermissionListener onRequestPermissionListener = null;
	/**
	 * isRefusedOnce and refusedCode form a pair, with -1 meaning no permission code has been
	 * recorded.
	 */
	public static boolean isRefusedOnce = false;
	public static int refusedCode = -1;
	public static Xinyd.OnCloseHelperActivityListener onCloseHelperActivityListener = null;

	/**
	 * Two-level lookup: the outer key selects an inner map of string entries, and the final
	 * modifier fixes only the reference, not the contents.
	 */
	public static final HashMap<String, HashMap<String, String>> words = new HashMap<String, HashMap<String, String>>();
	/**
	 * Same nested layout as words, but the outer maps are keyed by boxed Integer values.
	 */
	public static final HashMap<Integer, HashMap<String, String>> banktips = new HashMap<Integer, HashMap<String, String>>();
	public static final HashMap<Integer, HashMap<String, String>> protocolTitles = new HashMap<Integer, HashMap<String, String>>();

	/**
	 * SparseArray maps int keys to URLs without boxing the keys; these four tables follow the four
	 * single URL fields above.
	 */
	public static final SparseArray<String> platformURLs = new SparseArray<String>();
	public static final SparseArray<String> backupPlatformURLs = new SparseArray<String>();
	public static final SparseArray<String> rootPlatformURLS = new SparseArray<String>();
	public static final SparseArray<String> payURLs = new SparseArray<String>();


	// for debug text
	public static TextView debugText;

	public static String AttributeLang = "";
	/**
	 * Not final, so the file name can be reassigned before it is used.
	 */
	public static String AttributeLangFileName = "attribute_lang.txt";
	public static String lineChannelID = "";

	public static String twitterAppKey = "";
	public static String twitterAppSecret = "";
	public static Xinyd.OnTwitterShareListener onTwitterShareListener = null;
	/**
	 * 31129 is outside both the permission range (28672 to 28675) and the small activity codes, so
	 * it cannot collide with them.
	 */
	public static final int REQUEST_CODE_ALL = 31129;
	public static final int REQUEST_CODE_LINE_LOGIN = 530;
	/**
	 * Null until assigned, so any result forwarding through it must wait until it has been
	 * created.
	 */
	public static CallbackManager callbackManager;

	public static String VKChannelID = "";
	public static String MircorEndUrl = "";
	public static String dnsURL = "";
	public static boolean isNewPay = false;

	public static int REQUEST_CODE_INSTAGRAM_SHARE = 532;
	public static Xinyd.InstagramShareListener instagramShareListener = null;
	public static Xinyd.OnCloseMafiaForumActivityListener onCloseMafiaForumActivityListener = null;
	public static boolean shouldOpenRechargeView = false;
	public static boolean isShowCheckRealNameWindow = false;
	public static boolean isFacebookWebLogin = false;

	/**
	 * 每个控件的通用id
	 *
	 */
	public class ViewIdSetting {
		// 论坛
		public static final int FORUM_TITLE_LAYOUT = 0x800;
		/**
		 * Forum container IDs are 0x800, 0x802 and 0x801 (2048, 2050 and 2049); the body takes the
		 * highest value even though it is listed second.
		 */
		public static final int FORUM_BODY_LAYOUT = 0x802;
		public static final int FORUM_BOTTOM_LAYOUT = 0x801;

		// 登录
		public static final int LOGIN_VIEW_FIRST_LOGIN_LOGO = 0x3000;
		/**
		 * Login IDs run consecutively from 0x3000 to 0x3013 (12288 to 12307), including six
		 * verification views from 0x300B to 0x3010, and they stay well below 0x00FFFFFF, where
		 * Android places IDs generated from resources.
		 */
		public static final int LOGIN_VIEW_FIRST_LOGIN_PHONE_NUMBER_VIEW = 0x3001;
		public static final int LOGIN_VIEW_FIRST_LOGIN_NEXT_STEP_BUTTON = 0x3002;
		public static final int LOGIN_VIEW_FIRST_LOGIN_MORE_LOGIN_TEXT = 0x3003;
		public static final int LOGIN_VIEW_BIND_PHONE_NUMBER_BIND_PHONE_TEXT = 0x3004;
		public static final int LOGIN_VIEW_BIND_PHONE_NUMBER_UPGRADE_ACCOUNT_TEXT = 0x3005;
		public static final int LOGIN_VIEW_BIND_PHONE_NUMBER_LOGIN_BUTTON = 0x3006;
		public static final int LOGIN_VIEW_CHOOSE_ACCOUNT_LOGO = 0x3007;
		public static final int LOGIN_VIEW_CHOOSE_ACCOUNT_ACCOUNT_VIEW = 0x3008;
		public static final int LOGIN_VIEW_VERIFICATION_CODE_PROMPT_TEXT = 0x3009;
		public static final int LOGIN_VIEW_VERIFICATION_CODE_PHONE_NUMBER_TEXT = 0x300A;
		public static final int LOGIN_VIEW_VERIFICATION_CODE_VERIFICATION_CODE_VIEW_1 = 0x300B;
		public static final int LOGIN_VIEW_VERIFICATION_CODE_VERIFICATION_CODE_VIEW_2 = 0x300C;
		public static final int LOGIN_VIEW_VERIFICATION_CODE_VERIFICATION_CODE_VIEW_3 = 0x300D;
		public static final int LOGIN_VIEW_VERIFICATION_CODE_VERIFICATION_CODE_VIEW_4 = 0x300E;
		public static final int LOGIN_VIEW_VERIFICATION_CODE_VERIFICATION_CODE_VIEW_5 = 0x300F;
		public static final int LOGIN_VIEW_VERIFICATION_CODE_VERIFICATION_CODE_VIEW_6 = 0x3010;
		public static final int LOGIN_VIEW_VERIFICATION_CODE_USER_AGREEMENT_TEXT_1 = 0x3011;
		public static final int LOGIN_VIEW_LOGIN_SUCCESS_ACCOUNT_VIEW = 0x3012;
		public static final int LOGIN_VIEW_LOGIN_SUCCESS_WELCOME_VIEW = 0x3013;

	}
}

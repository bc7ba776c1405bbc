/*
 * Translates request names into the integer message ids ("mids") that go with requests. The static
 * initializer builds two name-to-id HashMaps, one per XydMidVersion index, and stores both in
 * sdk_mids when the class is first loaded; after that the tables are only read. mid() is the
 * single lookup path, and it consults only the V_150730_E table. It returns 0 for a null or
 * unmapped name instead of throwing. To give a request an id that mid() can return, add a constant
 * and a put into mid_150730_E; an entry that exists only in mid_B_150730 is never returned.
 */
package com.bravalio.platform.android;

import android.util.SparseArray;

import com.bravalio.platform.android.utility.XinydDebug;

import java.util.HashMap;

public final class XinydMid {

	/**
	 * Each String constant below is a request name used as a key in the tables built in the static
	 * block; callers pass it to mid() to get the matching id.
	 */
	public final static String REGISTER_PLATFORM = "register_platform";

	public final static String TP_USER_LOGIN = "tp_user_login";

	public final static String PLATFORM_USER_LOGIN = "platform_user_login";

	public final static String ANONY_LOGIN = "anony_login";

	public final static String UPDATE_PLAYED_SERVER = "update_played_server";

	/**
	 * GET_SERVER_LIST is put only into mid_B_150730, so mid(GET_SERVER_LIST) finds no entry in the
	 * table it reads and returns 0.
	 */
	public final static String GET_SERVER_LIST = "get_server_list";

	public final static String GET_ITEM_LIST = "get_item_list";

	public final static String CREATE_ORDER = "create_order";

	public final static String COMPLETE_IOS_ORDER = "complete_ios_order";

	public final static String COMPLETE_GOOGLE_ORDER = "complete_google_order";

	public final static String COMPLETE_GOOGLE_SUBSCIBE = "complete_google_subscibe";

	public final static String COMPLETE_AMAZON_ORDER = "complete_amazon_order";

	public final static String COMPLETE_ONESTORE_ORDER = "complete_onestore_order";

	public final static String GET_PAYMENT_GOOGLE_ORDER = "get_payment_google_order";

	public final static String GET_PAYMENT_INFO = "get_payment_info";

	public final static String GET_PAYMENT_METHOD_LIST = "get_payment_method_list";

	public final static String GET_PAY_AMOUNT_LIST = "get_pay_amount_list";

	public final static String GET_PRODUCT_PRICE_INFO = "get_product_price_info";

	public final static String GET_CREATE_PLAYER = "get_create_player";

	public final static String TP_USER_BIND = "tp_user_bind";

	public final static String GET_TP_USER_INFO = "get_tp_user_info";

	public final static String GET_UID_BY_TP_USER_ID = "get_uid_by_tp_user_id";

	public final static String ANONY_UPDATE = "anony_update";

	public final static String TP_ANONY_UPDATE = "tp_anony_update";

	public final static String CHECK_ORDER_STATUS = "check_order_status";

	public final static String COMPLETE_OFFER_SERVICE = "complete_offer_service";

	public final static String UPDATE_AVATAR = "update_avatar";

	public final static String NEW_FB_FEED = "new_fb_feed";

	public final static String COMPLETE_FEED = "complete_feed";

	public final static String DEAL_APP_REQUESTS = "deal_app_requests";

	public final static String RECORD_REG_ID = "record_reg_id";

	public final static String RECORD_PUSH_INFO = "record_push_info";

	public final static String CREATE_ORDER_FOR_WEB = "create_order_for_web";

	public final static String GET_PACKAGE_INFO = "get_package_info";

	public final static String INSERT_IOS_TOKEN = "insert_ios_token";

	public static final String SEND_INFORMATION_TO_WEBSITE = "send_information_to_website";// 建议与问题请访问官网

	public static final String GET_GAME_PACKAGE_INFO = "get_game_package_info";// 版本更新

	public static final String OPERATE_AFTER_UPGRADE = "operate_after_upgrade";// 在升级后进行用户升级操作

	public static final String ASK_WHAT_KIND_OF_INFORMATION = "ask_what_kind_of_informatiom";// 询问用户要上传的信息

	public static final String BATCH_REQUEST = "batch_request";// 批量请求

	public static final String CHECK_ORDER_STATUS_FOR_WXPAY = "check_order_status_for_wxpay";// 微信订单请求

	public static final String CREATE_SUBSCRIBE_ORDER = "create_subscribe_order";// 创建订阅订单

	public static final String IS_ALLOWED_UPDATE = "is_allowed_upload";//该渠道上传好友信息

	public static final String UNBIND_TP_USER = "unbind_tp_user";//第三方账号解绑

	public static final String QUERY_PLAYER_INFOS = "query_player_infos";//查询用户信息

	public static final String AUTO_LOGIN = "auto_login";//免登录

	/**
	 * GUEST_LOGIN is put into neither table, so mid(GUEST_LOGIN) logs "no mid get" and returns 0.
	 */
	public static final String GUEST_LOGIN = "guest_login";//游客登录

	public static final String GET_PLAYER_INFO_BY_TP_USER_ID = "get_player_info_by_tp_user_id";//获取用户信息



	public static final String RECORD_SHARE_DATA = "record_share_data";//记录游戏分享结果

	public static final String RECORD_PUSH_DATA = "record_push_data";//记录游戏推送结果

	public static final String GET_HELPER_INFORMATION = "get_helper_information";//获取客服配置参数

	public static final String SEND_QUESTION_TO_OFFICIAL_WEBSITE = "send_question_to_official_website";//提交问题到官网

	public static final String GET_HELPER_QandA = "get_helper_qanda";//获取问答

	public static final String GET_GIFT_BAGLIST = "get_gift_baglist";

	public static final String GET_FB_TOKEN = "get_fb_token";

	public static final String GET_USER_TP_INFO = "get_user_tp_info";

	public static final String IS_FACEBOOK_FRIENDS = "is_facebook_friends";

	public static final String GET_RESOURCE = "get_resource";

	public static final String CNCHANNEL_PAY = "cn_channel_pay";

	public static final String CNCHANNEL_LOGIN = "cn_channel_login";

	public static final String GET_GAME_SERVER_IP_AND_PORT = "get_game_server_ip_and_port";

	public static final String SEND_PING_RESULT = "send_ping_result";

	public final static String GET_CREATE_TEN = "get_create_ten";

	public static final String REPORT_CONNECT_ERROR = "report_connect_error";//连接错误，上报客户端启动状态

	public static final String UPDATE_THIRD_TOKEN = "update_third_token";//更新三方token

	public static final String GET_LIST_OF_HELP_SYSTEM = "get_list_of_help_system";
	public static final String GET_CONTENT_OF_HELP_SYSTEM = "get_content_of_help_system";

	//腾讯支付
	public static final String TENCENT_PAY = "tencent_pay";


	/**
	 * Maps a version index (an XydMidVersion constant) to that version's name-to-id table; the
	 * initial capacity of 2 matches the two tables the static block puts. Only the static
	 * initializer writes it, and the JVM runs that under its class-initialization lock, so mid()
	 * calls from any thread see both tables fully built.
	 */
	private static SparseArray<HashMap<String, Integer>> sdk_mids = new SparseArray<HashMap<String, Integer>>( 2 );
	
	private final static String TAG = "XinydMid";
	/**
	 * Index keys into sdk_mids: V_B_150730 selects mid_B_150730, and V_150730_E selects
	 * mid_150730_E, which is the only table mid() reads.
	 */
	private class XydMidVersion {

		public final static int V_B_150730 = 0;

		public final static int V_150730_E = 1;

	}
	
	static {
		// Older table: most ids run upward from 0xFFC1, plus three in the 0xFF18–0xFF1D range that
		// mid_150730_E repeats with the same values.
		HashMap<String, Integer> mid_B_150730 = new HashMap<String, Integer>();

		mid_B_150730.put( GET_GAME_PACKAGE_INFO, 0xFF19 );// 版本更新
		mid_B_150730.put( SEND_INFORMATION_TO_WEBSITE, 0xFF18 );// 建议与问题请访问官网
		mid_B_150730.put( ASK_WHAT_KIND_OF_INFORMATION, 0xFF1D );// 询问用户要上传的信息
		mid_B_150730.put( CREATE_ORDER, 0xFFC1 );
		mid_B_150730.put( ANONY_UPDATE, 0xFFC2 );
		mid_B_150730.put( REGISTER_PLATFORM, 0xFFC3 );
		mid_B_150730.put( TP_USER_LOGIN, 0xFFC4 );
		mid_B_150730.put( PLATFORM_USER_LOGIN, 0xFFC5 );
		mid_B_150730.put( ANONY_LOGIN, 0xFFC6 );
		mid_B_150730.put( UPDATE_PLAYED_SERVER, 0xFFC7 );
		mid_B_150730.put( GET_SERVER_LIST, 0xFFC8 );
		mid_B_150730.put( GET_ITEM_LIST, 0xFFC9 );
		mid_B_150730.put( TP_ANONY_UPDATE, 0xFFCA );
		mid_B_150730.put( CREATE_ORDER_FOR_WEB, 0xFFCB );
		mid_B_150730.put( CHECK_ORDER_STATUS, 0xFFCD );
		mid_B_150730.put( COMPLETE_IOS_ORDER, 0xFFCE );
		mid_B_150730.put( COMPLETE_GOOGLE_ORDER, 0xFFCF );
		mid_B_150730.put( GET_PAYMENT_GOOGLE_ORDER, 0xFFD1 );
		mid_B_150730.put( GET_PAYMENT_INFO, 0xFFD2 );
		mid_B_150730.put( GET_CREATE_PLAYER, 0xFFD3 );
		mid_B_150730.put( GET_CREATE_TEN, 0xFFD4 );
		mid_B_150730.put( OPERATE_AFTER_UPGRADE, 0xFFD5 );
		mid_B_150730.put( RECORD_REG_ID, 0xFFD6 );
		mid_B_150730.put( RECORD_PUSH_INFO, 0xFFD7 );
		mid_B_150730.put( UPDATE_AVATAR, 0xFFD8 );
		mid_B_150730.put( COMPLETE_OFFER_SERVICE, 0xFFD9 );
		mid_B_150730.put( GET_GIFT_BAGLIST, 0xFFDA );
		mid_B_150730.put( NEW_FB_FEED, 0xFFDB );
		mid_B_150730.put( COMPLETE_FEED, 0xFFDC );
		mid_B_150730.put( GET_TP_USER_INFO, 0xFFDD );
		mid_B_150730.put( DEAL_APP_REQUESTS, 0xFFDE );
		mid_B_150730.put( TP_USER_BIND, 0xFFDF );
		mid_B_150730.put( GET_PACKAGE_INFO, 0xFFE0 );
		mid_B_150730.put( INSERT_IOS_TOKEN, 0xFFE1 );
		mid_B_150730.put( IS_FACEBOOK_FRIENDS, 0xFFE2 );
		mid_B_150730.put( GET_USER_TP_INFO, 0xFFE3 );
		mid_B_150730.put( GET_UID_BY_TP_USER_ID, 0xFFE4 );
		mid_B_150730.put( GET_FB_TOKEN, 0xFFE5 );
		mid_B_150730.put( GET_PAYMENT_METHOD_LIST, 0xFFE6 );
		mid_B_150730.put( GET_PAY_AMOUNT_LIST, 0xFFE7 );
		mid_B_150730.put( UPDATE_THIRD_TOKEN, 0xFFE8 );
		mid_B_150730.put( GET_PRODUCT_PRICE_INFO, 0xFFE9 );


		//调整
		HashMap<String, Integer> mid_150730_E = new HashMap<String, Integer>();

		// Renumbered block: ids start at 0xFF01 and run up to 0xFF35 in the puts that follow.
		mid_150730_E.put( PLATFORM_USER_LOGIN, 0xFF01 );
		mid_150730_E.put( REGISTER_PLATFORM, 0xFF02 );
		mid_150730_E.put( TP_USER_LOGIN, 0xFF03 );
		mid_150730_E.put( ANONY_LOGIN, 0xFF04 );
		mid_150730_E.put( ANONY_UPDATE, 0xFF05);
		mid_150730_E.put( TP_ANONY_UPDATE, 0xFF06 );
		mid_150730_E.put( GET_CREATE_PLAYER, 0xFF08 );
		mid_150730_E.put( UPDATE_PLAYED_SERVER, 0xFF09 );
		mid_150730_E.put( RECORD_REG_ID, 0xFF0A );
		mid_150730_E.put( GET_PAYMENT_INFO, 0xFF0B );
		mid_150730_E.put( GET_PAYMENT_METHOD_LIST, 0xFF0C );
		mid_150730_E.put( GET_PRODUCT_PRICE_INFO, 0xFF0D );
		mid_150730_E.put( CREATE_ORDER, 0xFF0E );
		mid_150730_E.put( COMPLETE_GOOGLE_ORDER, 0xFF0F );
		mid_150730_E.put( COMPLETE_IOS_ORDER, 0xFF10 );
		mid_150730_E.put( COMPLETE_OFFER_SERVICE, 0xFF11 );
		mid_150730_E.put( CHECK_ORDER_STATUS, 0xFF12 );
		mid_150730_E.put( TP_USER_BIND, 0xFF13 );
		mid_150730_E.put( GET_USER_TP_INFO, 0xFF14 );
		mid_150730_E.put( GET_FB_TOKEN, 0xFF15 );
		mid_150730_E.put( UPDATE_THIRD_TOKEN, 0xFF16 );
		mid_150730_E.put( GET_UID_BY_TP_USER_ID, 0xFF17 );
		mid_150730_E.put( SEND_INFORMATION_TO_WEBSITE, 0xFF18 );// 建议与问题请访问官网
		// Both this name and SEND_INFORMATION_TO_WEBSITE are put with 0xFF18, so mid() returns the
		// same id for the two requests, and the id alone cannot tell them apart.
		mid_150730_E.put( REPORT_CONNECT_ERROR, 0xFF18 );//连接错误，上报客户端启动状态
		mid_150730_E.put( GET_GAME_PACKAGE_INFO, 0xFF19 );// 版本更新
		mid_150730_E.put( GET_RESOURCE, 0xFF1A );// 获取资源列表
		mid_150730_E.put( CNCHANNEL_PAY, 0xFF1C );// 国内渠道支付
		mid_150730_E.put( ASK_WHAT_KIND_OF_INFORMATION, 0xFF1D );// 询问用户要上传的信息
		mid_150730_E.put( GET_HELPER_INFORMATION, 0xFF1E );//获取客服配置接口
		mid_150730_E.put( SEND_QUESTION_TO_OFFICIAL_WEBSITE, 0xFF1F);//提交问题到官网
		mid_150730_E.put( GET_HELPER_QandA, 0xFF20);
		mid_150730_E.put( GET_GAME_SERVER_IP_AND_PORT, 0xFF21); //获取ping 服务器信息
		mid_150730_E.put( SEND_PING_RESULT, 0xFF22); // 发送ping 结果

		//亚马逊补单
		mid_150730_E.put( COMPLETE_AMAZON_ORDER, 0xFF23);
		//onestore补单
		mid_150730_E.put( COMPLETE_ONESTORE_ORDER, 0xFF24);

		//国内渠道登录
		mid_150730_E.put( CNCHANNEL_LOGIN, 0xFF25);
		//是否允许上传好友信息
		mid_150730_E.put( IS_ALLOWED_UPDATE, 0xFF27);
		//第三方账号解绑
		mid_150730_E.put( UNBIND_TP_USER, 0xFF28 );
		//腾讯支付
		mid_150730_E.put( TENCENT_PAY, 0xFF29 );

		//查询用户信息
		mid_150730_E.put( QUERY_PLAYER_INFOS, 0xFF2A );

		//免登录
		mid_150730_E.put( AUTO_LOGIN, 0xFF2B);

		//记录分享参数
		mid_150730_E.put( RECORD_SHARE_DATA, 0xFF2C );

		//记录推送参数
		mid_150730_E.put( RECORD_PUSH_DATA, 0xFF2D );

		//获取用户信息
		mid_150730_E.put( GET_PLAYER_INFO_BY_TP_USER_ID, 0xFF2E);

		//获取帮助列表
		mid_150730_E.put( GET_LIST_OF_HELP_SYSTEM, 0xFF2F );

		//获取帮助内容
		mid_150730_E.put( GET_CONTENT_OF_HELP_SYSTEM, 0xFF30 );

		//批量请求
		mid_150730_E.put( BATCH_REQUEST, 0xFF31 );

		//微信支付查询
		mid_150730_E.put( CHECK_ORDER_STATUS_FOR_WXPAY, 0xFF32 );
		//订阅订单
		mid_150730_E.put( CREATE_SUBSCRIBE_ORDER, 0xFF33 );

		mid_150730_E.put( COMPLETE_GOOGLE_SUBSCIBE, 0xFF35);

		// Names without a renumbered id keep their mid_B_150730 value here, for example
		// GET_ITEM_LIST stays 0xFFC9. The exception is CREATE_ORDER_FOR_WEB, which moves from
		// 0xFFCB to 0xFF0E, the same id CREATE_ORDER has in this table.
		mid_150730_E.put( CREATE_ORDER_FOR_WEB, 0xFF0E );
		mid_150730_E.put( GET_ITEM_LIST, 0xFFC9 );
		mid_150730_E.put( GET_PAYMENT_GOOGLE_ORDER, 0xFFD1 );
		mid_150730_E.put( GET_CREATE_TEN, 0xFFD4 );
		mid_150730_E.put( OPERATE_AFTER_UPGRADE, 0xFFD5 );
		mid_150730_E.put( RECORD_PUSH_INFO, 0xFFD7 );
		mid_150730_E.put( UPDATE_AVATAR, 0xFFD8 );
		mid_150730_E.put( GET_GIFT_BAGLIST, 0xFFDA );
		mid_150730_E.put( NEW_FB_FEED, 0xFFDB );
		mid_150730_E.put( COMPLETE_FEED, 0xFFDC );
		mid_150730_E.put( GET_TP_USER_INFO, 0xFFDD );
		mid_150730_E.put( DEAL_APP_REQUESTS, 0xFFDE );
		mid_150730_E.put( GET_PACKAGE_INFO, 0xFFE0 );
		mid_150730_E.put( INSERT_IOS_TOKEN, 0xFFE1 );
		mid_150730_E.put( IS_FACEBOOK_FRIENDS, 0xFFE2 );
		mid_150730_E.put( GET_PAY_AMOUNT_LIST, 0xFFE7 );

		// mid() fetches index 1. If this put were removed or V_150730_E changed, sdk_mids.get
		// would return null and every lookup would fall into the catch and return 0.
		sdk_mids.put( XydMidVersion.V_B_150730, mid_B_150730 );
		sdk_mids.put( XydMidVersion.V_150730_E, mid_150730_E );
	}
	
	/**
	 * A null request returns 0 at once. For an unknown name, HashMap.get returns null, and
	 * unboxing that Integer to int throws NullPointerException; the catch logs it and returns 0.
	 * So 0 means "no id" to callers, and no mapped id is 0. Example: mid(ANONY_LOGIN) returns
	 * 0xFF04 (65284), while mid("unknown") returns 0.
	 */
	public static int mid( String request ) {
		if ( request == null ) return 0;
		try {
			return sdk_mids.get( XydMidVersion.V_150730_E ).get( request );
		} catch ( Exception e ) {
			// The stack trace is printed and the failure logged, then control falls through to
			// return 0; the caller never sees the exception.
			e.printStackTrace();
			XinydDebug.log( TAG, "no mid get", -1 );
		}
		return 0;
	}
}

package com.bravalio.platform.android;

public final class Constant {
	/**
	 * 每个控件的通用id
	 *
	 */
	public class ViewIdSetting {
		// 论坛
		public static final int FORUM_TITLE_LAYOUT = 0x800;
		/**
		 * The body id is 0x802 though it is declared before the bottom id (0x801). These ids only
		 * have to be unique, not follow declaration order.
		 */
		public static final int FORUM_BODY_LAYOUT = 0x802;
		public static final int FORUM_BOTTOM_LAYOUT = 0x801;

		// 登录
		public static final int LOGIN_VIEW_FIRST_LOGIN_LOGO = 0x3000;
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
		/**
		 * The six code-box ids run consecutively from 0x300B to 0x3010, one per box.
		 */
		public static final int LOGIN_VIEW_VERIFICATION_CODE_VERIFICATION_CODE_VIEW_1 = 0x300B;
		public static final int LOGIN_VIEW_VERIFICATION_CODE_VERIFICATION_CODE_VIEW_2 = 0x300C;
		public static final int LOGIN_VIEW_VERIFICATION_CODE_VERIFICATION_CODE_VIEW_3 = 0x300D;
		public static final int LOGIN_VIEW_VERIFICATION_CODE_VERIFICATION_CODE_VIEW_4 = 0x300E;
		public static final int LOGIN_VIEW_VERIFICATION_CODE_VERIFICATION_CODE_VIEW_5 = 0x300F;
		public static final int LOGIN_VIEW_VERIFICATION_CODE_VERIFICATION_CODE_VIEW_6 = 0x3010;
		public static final int LOGIN_VIEW_VERIFICATION_CODE_USER_AGREEMENT_TEXT_1 = 0x3011;
		public static final int LOGIN_VIEW_LOGIN_SUCCESS_ACCOUNT_VIEW = 0x3012;
		/**
		 * Login ids fill 0x3000 to 0x3013 with no gaps, so a new one should take 0x3014 to keep
		 * every id distinct.
		 */
		public static final int LOGIN_VIEW_LOGIN_SUCCESS_WELCOME_VIEW = 0x3013;

	}
}

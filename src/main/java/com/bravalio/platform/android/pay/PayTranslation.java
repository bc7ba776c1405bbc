/*
 * Holds the display text for a payment and recharge flow in seven languages, as one static
 * two-level table: the outer map goes from a locale code to an inner map, and the inner map goes
 * from a text key to the string to show. All of the data is loaded once, by the static
 * initializer, when the class is first initialized. After that nothing here changes it. Callers
 * look up the locale first and then the key. The seven inner maps do not hold the same key sets,
 * so a key present in one locale can be absent in another.
 */
package com.bravalio.platform.android.pay;

import java.util.HashMap;

/**
 * Declares no methods and no instance members, so all use goes through the static table below.
 * Filling happens inside the class initializer, which the JVM runs exactly once and completes
 * before any other thread can read the field, so readers see every map fully filled.
 */
public class PayTranslation {
    /**
     * Outer key is a locale code string and value is that locale's key-to-text map. final only
     * pins the reference; the maps stay mutable and are plain HashMaps with no locking, so any
     * later writes from several threads need outside synchronization. Lookup is two gets:
     * payWords.get("en_EN").get("pay_init_fail") returns the English text, while
     * payWords.get("de_DE").get("pay_init_fail") returns null because the German map lacks that
     * key. An unknown locale code returns null from the first get, and calling get on that null
     * throws NullPointerException. HashMap matches keys with equals, so case and separator must
     * match exactly.
     */
    public final static HashMap<String, HashMap<String, String>> payWords = new HashMap<String, HashMap<String, String>>();
    
    static {
        
        //繁体
        HashMap<String, String> zh_TW = new HashMap<String, String>();
        // Each language block follows the same pattern: build a fresh inner map, put every key and
        // text pair, then register the map under its locale code at the end of the block. The key
        // strings are the shared identifiers across blocks. A key added to only one block makes
        // every other locale return null for it, so new keys need a put in each block that should
        // support them.
        zh_TW.put("need_pay", "您需要支付");
        zh_TW.put("choose_pay_method", "儲值方式");
        zh_TW.put("more", "更多");
        zh_TW.put("recharge", "立即儲值");
        zh_TW.put("recharge_tip", "儲值須知");
        // In this locale the two recharge notes are one value joined by blank lines. The zh_CN,
        // en, de and fr maps instead hold recharge_tip_content1 and recharge_tip_content2 and have
        // no recharge_tip_content. Code that reads one form gets null from the locales that use
        // the other. The run of asterisks is part of the stored text; this class performs no
        // substitution on it.
        zh_TW.put("recharge_tip_content", "1.請在儲值前確認*****不接受退款，玩家儲值視為接受此條款。\n\n\n2.因為匯率浮動，實際需要儲值的金額可能會出現少許偏差，請在儲值前確認。");
        zh_TW.put("back_to_upper", "上一頁");
        zh_TW.put("pay_method", "儲值方式");
        zh_TW.put("all", "全部");
        // Starts with two spaces and an opening parenthesis and ends with a space, with no closing
        // parenthesis stored. The value therefore reads as a prefix for text that follows it. The
        // same shape is kept in every locale that has this key.
        zh_TW.put("show_balance", "  (余额 ");
        // The same key is put again further down in this block. HashMap keeps only the last value
        // put for a key, so that later line decides what lookups return. Here both puts hold the
        // same text, so the result does not change.
        zh_TW.put("had_pay_amount", "訂單金額：");
        zh_TW.put("pay_bank_info", "匯款銀行信息");
        zh_TW.put("bank_name", "銀行名稱：");
        // The bank, account-holder and contact values in this group are fixed display texts stored
        // verbatim per locale. Changing one of them means editing the matching put in every block
        // that carries that key.
        zh_TW.put("bank_name_content", "中國信託-分行:營業部");
        zh_TW.put("virtual_bank_name_content", "玉山銀行-民權分行");
        zh_TW.put("bank_code", "銀行代碼：");
        zh_TW.put("bank_account", "銀行帳號：");
        zh_TW.put("account_name", "帳戶戶名：");
        zh_TW.put("account_name_content", "Example Co.");
        zh_TW.put("vip_manager", "VIP 經理：");
        zh_TW.put("vip_manager_content1", "VIP經理Alex");
        zh_TW.put("vip_manager_content2", "(指定匯款帳號享專屬優惠)");
        zh_TW.put("service_time", "服務時間：");
        zh_TW.put("service_time_bank1", "週一 ~ 週五");
        zh_TW.put("service_time_bank2", "AM 10:00 ~ PM 20:00 (暫定)");
        zh_TW.put("transfer_time", "轉帳時間：");
        // The embedded line breaks split the value into three rows, one per transfer channel with
        // its hours. The runs of spaces inside each row are part of the text and are kept as
        // written.
        zh_TW.put("transfer_time_content", "ATM 24小時\n銀行臨櫃匯款  9:00~15:30\n郵局匯款   8:00~17:00");
        zh_TW.put("confirm_and_pay", "確認并儲值");
        zh_TW.put("back_to_game", "返回遊戲");
        zh_TW.put("ask_for_invoice", "索取發票");
        zh_TW.put("back_after_invoice", "索取發票并返回遊戲");
        zh_TW.put("real_name", "真實姓名：");
        zh_TW.put("enter_real_name", "請填寫真實姓名");
        zh_TW.put("mail_address", "郵寄地址：");
        zh_TW.put("enter_mail_address", "請填寫郵寄地址");
        zh_TW.put("zip_code", "郵編區號：");
        zh_TW.put("enter_zip_code", "請填寫郵編區號");
        zh_TW.put("virtual_account", "付款虛擬帳號：");
        zh_TW.put("pay_amount", "付款金額：");
        zh_TW.put("vir_bank_result_tip", "您的訂單已經產生，請按頁面提示中的儲值帳戶直接進行轉帳(匯款)的動作，成功後系統將自動發送相應虛擬幣到你的遊戲號當中。無需再填寫任何匯款資料！");
        zh_TW.put("confirm_pay_info", "確認儲值信息");
        zh_TW.put("account_last_five_num", "帳號末五碼");
        zh_TW.put("enter_account_num", "請輸入卡號");
        zh_TW.put("pay_name", "付款姓名");
        zh_TW.put("enter_pay_name", "請輸入姓名");
        zh_TW.put("pay_bank", "付款銀行");
        zh_TW.put("enter_pay_bank", "請輸入付款銀行");
        zh_TW.put("pay_time", "付款時間");
        zh_TW.put("choose_currency", "選擇支付幣種");
        zh_TW.put("choose_gear", "選擇支付檔位");
        zh_TW.put("current_balance", "當前餘額：");
        zh_TW.put("still_need_pay", "還需要儲值： ");
        zh_TW.put("mycard_number", "卡號：");
        zh_TW.put("enter_mycard_number", "請輸入序號");
        zh_TW.put("mycard_password", "密碼：");
        zh_TW.put("enter_mycard_password", "請輸入密碼");
        zh_TW.put("mycard_pay_tip", "MyCard及點卡支付須知");
        // One long notice held as a single value. Pairs of line breaks separate its three numbered
        // paragraphs, so a view showing it keeps the paragraph gaps without any extra markup.
        zh_TW.put("mycard_pay_tip_content", "1.MyCard系統於每週一早上8:00到9:30進行系統維護。在此期間，需要使用MyCard儲值的玩家請在維護時間過後再進行儲值。\n\n2.單一客戶利用手機以及電信辦理儲值每日不能超過兩筆。\n\n3.卡購買禮包時，如果所用點卡的金額不足以購買選擇的禮包，系統會記錄下您已經儲值的金額，當累計金額足夠時，系統會給您發放禮包，同時清空您為該禮包儲值的金額記錄，累計金額超過禮包價格，則超過部份將換算為元寶發放。 儲值完成后提示“失敗”的話，請嘗試重新進入儲值界面點擊商品來查詢最新信息， 或聯繫遊戲GM進行處理！");
        zh_TW.put("pay_success", "支付成功");
        // Second put for had_pay_amount in this map. It replaces the earlier value; with identical
        // text the lookup result is the same either way.
        zh_TW.put("had_pay_amount", "訂單金額：");
        zh_TW.put("account_balance", "帳戶餘額：");
        zh_TW.put("horizontal_title", "儲值購點");
        zh_TW.put("common_text1", "請確認禮包和金額後，點擊立即儲值，完成購買。");
        zh_TW.put("common_text2", "溫馨提示");
        // The two literals joined with + form a compile-time constant, so the stored value is one
        // string, exactly as if it had been written as a single literal.
        zh_TW.put("common_text3", "請在儲值前確認该支付方式不接受退款，" + "玩家儲值視為接受此條款。");
        zh_TW.put("web_atm_text", "WebATM儲值須知\n\n支持臺灣所有銀行，包括上海銀行、土地銀行、中國信託、中華郵政、台北富邦、台新銀行、台灣銀行、玉山銀行、兆豐銀行、合作金庫、國泰世華、第一銀行、華南銀行、新光銀行、彰化銀行等");
        zh_TW.put("bank_text1", "儲值帳戶");
        // The keys ending in _not_empty in this group hold messages for empty input fields, one
        // per field: account number, name, bank, payment time, card number and card password.
        zh_TW.put("bank_account_not_empty", "卡號不可為空");
        zh_TW.put("name_not_empty", "姓名不可為空");
        zh_TW.put("bank_name_not_empty", "付款銀行不可為空");
        zh_TW.put("pay_time_not_empty", "付款時間不可為空");
        zh_TW.put("my_card_number_not_empty", "帳號不可以為空");
        zh_TW.put("my_card_password_not_empty", "密碼不可以為空");
        zh_TW.put("pay_result_tip", "提示訊息");
        zh_TW.put("confirm", "確認");
        // Balance notice for a payment that falls short of the selected pack price. It is stored
        // as a complete sentence with no placeholder for the amount.
        zh_TW.put("pay_fail_to_balance", "由於您的儲值金額不足以購買當前禮包，系統自動將您的金額放入餘額中，請繼續儲值以完成購買。");
        // Works as a pair with pay_success_2 below. The second value begins with a comma, so it
        // reads as a suffix that comes after this text and whatever is placed between them. The
        // map only stores the two parts; it never joins them.
        zh_TW.put("pay_success_1", "成功購買");
        zh_TW.put("pay_success_2", "，請注意查收");
        zh_TW.put("recharge_search", "儲值查詢中");
        zh_TW.put("search_recharge_failed", "訂單查詢失敗！若已付款成功，請檢查遊戲內物品是否到賬或聯繫客服處理。");
        zh_TW.put("other_pay_amount", "其他金額");
        // The asterisk run followed by a percent sign is kept literally in the stored value.
        // Nothing in this class inserts a number in its place.
        zh_TW.put("extra_currency", "多贈 ****%");
        zh_TW.put("mol_tip", "1.請在儲值前確認该支付方式不接受退款，玩家儲值視為接受此條款。\n2. MOL 點數儲值可連續儲值多張點卡，將點數積累到餘額中一並使用，方便購買所需的商品。\n3.如果儲值的數額大於商品價格，則多餘的點數將儲存在餘額中，當餘額點數足夠購買商品時，優先使用餘額支付。");
        zh_TW.put("one_card_tip", "1.請在儲值前確認该支付方式不接受退款，玩家儲值視為接受此條款。\n2. Card 點數儲值可連續儲值多張點卡，將點數積累到餘額中一並使用，方便購買所需的商品。\n3.如果儲值的數額大於商品價格，則多餘的點數將儲存在餘額中，當餘額點數足夠購買商品時，優先使用餘額支付。");
        zh_TW.put("operation_instructions", "操作說明");
        zh_TW.put("bank_tip", "1.儲值過程中如果遇到任何問題，請聯繫我們的客服。\n2.服務時間，週一 ~ 週五 AM 10:00 ~ PM 20:00。\n3.為維護自身權益，轉帳完成後請保留匯款單據。\n4.發票處理方式 :");
        // The keys from operation_instructions through any_amount_btn exist only in the zh_TW,
        // ko_KR and ja_JP maps. The zh_CN, en_EN, de_DE and fr_FR maps return null for each of
        // them.
        zh_TW.put("donations", "慈善捐款");
        // ask_for_invoice was already put earlier in this block with different text. This later
        // put replaces it, so lookups in this locale return the value on this line.
        zh_TW.put("ask_for_invoice", "索要發票");
        // The site address inside this value is plain text within the string. Nothing in this
        // class parses it or makes it clickable.
        zh_TW.put("invoice_tip", "慈善捐助:我們會將您的愛心傳遞給財團法人喜憨兒社會福利基金會，謝謝您！\n網址:http://www.c-are-us.org.tw/");
        zh_TW.put("first_create_order", "請先創建訂單");
        zh_TW.put("address_not_empty", "郵寄地址不可為空");
        zh_TW.put("zip_code_not_empty", "郵編不可為空");
        // fixed_amount_custom, fixed_amount_not_empty and any_amount_btn are texts for entering an
        // amount other than the preset steps. The error text names the upper bound in words only
        // and carries no number.
        zh_TW.put("fixed_amount_custom", "其他");
        zh_TW.put("fixed_amount_not_empty", "請輸入正確的金額且不能大於最大檔位");
        zh_TW.put("input_email_address", "請輸入郵箱");
        zh_TW.put("any_amount_btn", "儲值其他金額");

        // The inner map is stored by reference, not copied, so any put made on zh_TW after this
        // line would still show through this entry. Registering last keeps each block
        // self-contained.
        payWords.put("zh_TW", zh_TW);
        
        //简体
        HashMap<String, String> zh_CN = new HashMap<String, String>();
        zh_CN.put("need_pay", "您需要支付");
        zh_CN.put("choose_pay_method", "充值方式");
        zh_CN.put("more", "更多");
        zh_CN.put("recharge", "立即充值");
        zh_CN.put("recharge_tip", "充值须知");
        // First of the two separate recharge notes. A view built for this layout reads both keys,
        // while the zh_TW, ko_KR and ja_JP maps hold one combined recharge_tip_content instead.
        zh_CN.put("recharge_tip_content1", "1.请在充值前确认*****不接受退款，玩家充值视为接受此条款。");
        zh_CN.put("recharge_tip_content2", "2.因为汇率浮动，实际需要充值的金额可能会出现少许偏差，请在充值前确认。");
        zh_CN.put("back_to_upper", "返回");
        zh_CN.put("pay_method", "充值方式");
        zh_CN.put("all", "全部");
        zh_CN.put("show_balance", "  (余额 ");
        // had_pay_amount is put again later in this block with the same text. The later put wins,
        // which leaves the value unchanged.
        zh_CN.put("had_pay_amount", "订单金额：");
        zh_CN.put("pay_bank_info", "汇款银行信息");
        zh_CN.put("bank_name", "银行名称：");
        zh_CN.put("bank_name_content", "中国信托-分行:营业部");
        zh_CN.put("virtual_bank_name_content", "玉山银行-民权分行");
        zh_CN.put("bank_code", "银行代码：");
        zh_CN.put("bank_account", "银行账户：");
        zh_CN.put("account_name", "账户戶名：");
        zh_CN.put("account_name_content", "Example Co.");
        zh_CN.put("vip_manager", "VIP 经理：");
        zh_CN.put("vip_manager_content1", "VIP经理Alex");
        zh_CN.put("vip_manager_content2", "(指定汇款账户享专属优惠)");
        zh_CN.put("service_time", "服务时间：");
        zh_CN.put("service_time_bank1", "周一 ~ 周五");
        zh_CN.put("service_time_bank2", "AM 10:00 ~ PM 20:00 (暂定)");
        zh_CN.put("transfer_time", "转账时间：");
        zh_CN.put("transfer_time_content", "ATM 24小时\n银行临柜汇款  9:00~15:30\n邮局汇款   8:00~17:00");
        zh_CN.put("confirm_and_pay", "确认并充值");
        zh_CN.put("back_to_game", "返回游戏");
        zh_CN.put("ask_for_invoice", "索取发票");
        zh_CN.put("back_after_invoice", "索取发票并返回游戏");
        zh_CN.put("real_name", "真实：");
        zh_CN.put("enter_real_name", "请填写真实姓名");
        zh_CN.put("mail_address", "邮寄地址：");
        zh_CN.put("enter_mail_address", "请填写邮寄地址");
        zh_CN.put("zip_code", "邮编区号：");
        zh_CN.put("enter_zip_code", "请填写邮编区号");
        zh_CN.put("virtual_account", "付款虚拟账号：");
        zh_CN.put("pay_amount", "付款金额：");
        zh_CN.put("vir_bank_result_tip", "您的订单已经产生，请按页面提示中的处置账户直接進行转账(汇款)的动作，成功后系统将自动发送相应虚拟币到你的游戏账号中。无需再填写任何汇款资料！");
        zh_CN.put("confirm_pay_info", "确认充值信息");
        zh_CN.put("account_last_five_num", "账号末五码");
        zh_CN.put("enter_account_num", "请输入卡号");
        zh_CN.put("pay_name", "付款姓名");
        zh_CN.put("enter_pay_name", "请输入姓名");
        zh_CN.put("pay_bank", "付款银行");
        zh_CN.put("enter_pay_bank", "请输入付款银行");
        zh_CN.put("pay_time", "付款時間");
        zh_CN.put("choose_currency", "选择支付币种");
        zh_CN.put("choose_gear", "选择支付档位");
        zh_CN.put("current_balance", "当前余额：");
        zh_CN.put("still_need_pay", "还需要充值： ");
        zh_CN.put("mycard_number", "卡号：");
        zh_CN.put("enter_mycard_number", "请输入序号");
        zh_CN.put("mycard_password", "密码：");
        zh_CN.put("enter_mycard_password", "请输入密码");
        zh_CN.put("mycard_pay_tip", "MyCard及点卡支付须知");
        zh_CN.put("mycard_pay_tip_content", "1.MyCard系统于每周一早上8:00到9:30进行系统维护。在此期间，需要使用MyCard充值的玩家请在维护时间过后再进行充值。\n\n2.单一客户利用手机以及电信办理充值每日不能超过两笔。\n\n3.卡購買禮包時，如果所用點卡的金額不足以購買選擇的禮包，系統會記錄下您已經儲值的金額，當累計金額足夠時，系統會給您發放禮包，同時清空您為該禮包儲值的金額記錄，累計金額超過禮包價格，則超過部份將換算為元寶發放。 儲值完成后提示“失敗”的話，請嘗試重新進入儲值界面點擊商品來查詢最新信息， 或聯繫遊戲GM進行處理！");
        zh_CN.put("pay_success", "支付成功");
        // Repeat put for had_pay_amount; HashMap replaces the earlier entry for the key with this
        // one.
        zh_CN.put("had_pay_amount", "订单金额：");
        zh_CN.put("account_balance", "账户余额：");
        zh_CN.put("horizontal_title", "充值");
        zh_CN.put("common_text1", "请确认礼包和金额后，点击立即充值，完成购买。");
        zh_CN.put("common_text2", "温馨提示");
        zh_CN.put("common_text3", "请在充值前确认该支付方式不接受退款，" + "玩家充值视为接受此条款。");
        zh_CN.put("web_atm_text", "WebATM儲值須知\n\n支持臺灣所有銀行，包括上海銀行、土地銀行、中國信託、中華郵政、台北富邦、台新銀行、台灣銀行、玉山銀行、兆豐銀行、合作金庫、國泰世華、第一銀行、華南銀行、新光銀行、彰化銀行等");
        zh_CN.put("bank_text1", "儲值帳戶");
        zh_CN.put("bank_account_not_empty", "卡號不可為空");
        zh_CN.put("name_not_empty", "姓名不可為空");
        zh_CN.put("bank_name_not_empty", "付款銀行不可為空");
        zh_CN.put("pay_time_not_empty", "付款時間不可為空");
        zh_CN.put("my_card_number_not_empty", "帳號不可以為空");
        zh_CN.put("my_card_password_not_empty", "密碼不可以為空");
        zh_CN.put("pay_result_tip", "提示訊息");
        zh_CN.put("confirm", "確認");
        zh_CN.put("pay_fail_to_balance", "由于您的充值金额不足以购买当前礼包，系统自动将您的金额放入余额中，请继续充值以完成购买。");
        zh_CN.put("pay_success_1", "成功购买");
        zh_CN.put("pay_success_2", "，请注意查收");
        zh_CN.put("recharge_search", "充值查询中");
        zh_CN.put("search_recharge_failed", "订单查询失败！若已付款成功，请检查游戏内物品是否到账或联系客服处理。");
        zh_CN.put("other_pay_amount", "其他金额");
        // mol_tip and one_card_tip hold three numbered notes each, separated by single line
        // breaks. The zh_CN, zh_TW, en_EN, ko_KR and ja_JP maps have them; the de_DE and fr_FR
        // maps do not.
        zh_CN.put("mol_tip", "1.請在儲值前確認该支付方式不接受退款，玩家儲值視為接受此條款。\n2. MOL 點數儲值可連續儲值多張點卡，將點數積累到餘額中一並使用，方便購買所需的商品。\n3.如果儲值的數額大於商品價格，則多餘的點數將儲存在餘額中，當餘額點數足夠購買商品時，優先使用餘額支付。");
        zh_CN.put("one_card_tip", "1.請在儲值前確認该支付方式不接受退款，玩家儲值視為接受此條款。\n2. Card 點數儲值可連續儲值多張點卡，將點數積累到餘額中一並使用，方便購買所需的商品。\n3.如果儲值的數額大於商品價格，則多餘的點數將儲存在餘額中，當餘額點數足夠購買商品時，優先使用餘額支付。");
        // extra_currency here has the asterisk run before the percent sign, as in zh_TW. It is put
        // last in this block, and order inside a HashMap has no effect on lookups.
        zh_CN.put("extra_currency", "多贈 ****%");
        // Registered under zh_CN; the map ends without the invoice and custom-amount keys, so
        // lookups of those keys with this locale return null.
        payWords.put("zh_CN", zh_CN);
        
        //英文
        HashMap<String, String>en = new HashMap<String, String>();
        // pay_init_fail exists only in this English map. Every other locale returns null for it,
        // so text that is needed before a locale is picked has only this source.
        en.put("pay_init_fail", "Payment initialization failed. Please restart the APP.");
        en.put("need_pay", "Need to pay");
        en.put("choose_pay_method", "Select Payment Method");
        en.put("more", "More");
        en.put("recharge", "Recharge");
        en.put("recharge_tip", "Recharge Tips");
        // Split recharge notes again, content1 and content2, matching the zh_CN, de_DE and fr_FR
        // layout.
        en.put("recharge_tip_content1", "1. Before payment, kindly confirm that purchase method does not support refund, to continue payment will be considered as accepting this policy.");
        en.put("recharge_tip_content2", "2. Actual payment amount will be changed according to local currency rate, please confirm with local currency rate.");
        en.put("back_to_upper", "Back");
        en.put("pay_method", "Payment Method");
        en.put("all", "All");
        en.put("show_balance", "  (Balance ");
        // Overwritten later in this block by " Recharge Amount: ", with a leading space. Because
        // the last put wins, payWords.get("en_EN").get("had_pay_amount") returns that later text,
        // not this one.
        en.put("had_pay_amount", "Payment Amount: ");
        en.put("pay_bank_info", "Bank-transfer info");
        en.put("bank_name", "Bank Name:");
        en.put("bank_name_content", "China Trustfund");
        en.put("virtual_bank_name_content", "Yushan Bank");
        en.put("bank_code", "Bank Code");
        en.put("bank_account", "Bank Account:");
        en.put("account_name", "Account Name");
        // In this locale the account-holder value carries a space on each side. The spaces are
        // part of the stored string, so any comparison or layout sees them.
        en.put("account_name_content", " Example Co. ");
        en.put("vip_manager", "VIP Manager:");
        en.put("vip_manager_content1", "VIP Manager Alex");
        en.put("vip_manager_content2", "(Exclusive benefits for transfers to the designated account)");
        en.put("service_time", "Service Time:");
        en.put("service_time_bank1", "Monday-Friday");
        en.put("service_time_bank2", "AM 10:00 ~ PM 20:00");
        en.put("transfer_time", "Transfer Time:");
        en.put("transfer_time_content", "ATM 24 Hour\nBank Counter Transfer  9:00~15:30\nMail Transfer  8:00~17:00");
        en.put("confirm_and_pay", "Confirm and Pay");
        en.put("back_to_game", "Back to Game");
        en.put("ask_for_invoice", "Ask for Invoice");
        en.put("back_after_invoice", "Ask for Invoice and Back to Game");
        en.put("real_name", "Real name:");
        en.put("enter_real_name", "Please enter real name");
        en.put("mail_address", "Mail address:");
        en.put("enter_mail_address", "Please enter mail address");
        en.put("zip_code", "Zip Code");
        en.put("enter_zip_code", "Please enter zip code");
        en.put("virtual_account", "Virtual account:");
        en.put("pay_amount", "Pay Amount");
        en.put("vir_bank_result_tip", "Your order has created, please follow the guide to finish transferring, after this, the system will send you the currency in game. You don’t need to fill in other transfer info.");
        // Many English values from here on start with a space. The leading space is stored as part
        // of each string, and nothing in this class trims it.
        en.put("confirm_pay_info", " Confirm recharge info");
        en.put("account_last_five_num", " Last 5 numbers of account");
        en.put("enter_account_num", " Enter card number");
        en.put("pay_name", " Payment Name");
        en.put("enter_pay_name", " Enter Name");
        en.put("pay_bank", " Recharge Bank");
        en.put("enter_pay_bank", " Enter Recharge Bank");
        en.put("pay_time", " Time of Recharge");
        en.put("choose_currency", " Select Currency");
        en.put("choose_gear", " Select");
        en.put("current_balance", " Current Balance :");
        en.put("still_need_pay", " Still need to recharge: ");
        en.put("mycard_number", " Mycard Number:");
        en.put("enter_mycard_number", " Enter Paycard Number");
        en.put("mycard_password", " Password:");
        en.put("enter_mycard_password", " Enter Password");
        en.put("mycard_pay_tip", " mycard Recharge Notice");
        // Single value with three numbered paragraphs split by blank lines, matching the structure
        // of the same key in the other locales.
        en.put("mycard_pay_tip_content", "1. Mycard system will be maintained during AM 8:00- AM 9:30 every Monday. Please recharge with Mycard payment method after or before this time.\n\n2. Single player recharge with phone and telecom cannot over 2 orders per day.\n\n3. If there is not enough balance to recharge current pack, system will send your points in your current balance, when the points have enough to pay for the pack, system will send you pack that you recharged and clear your recharging records. When your points over current pack, the over parts will be sent as diamonds in currency rate. If there is “Fail” notification, please enter recharge page again and click product for more info, or you can contact our GM for help.");
        en.put("pay_success", " Recharge Success");
        // Second put for had_pay_amount. It replaces "Payment Amount: " with this text, including
        // the leading space.
        en.put("had_pay_amount", " Recharge Amount: ");
        en.put("account_balance", " Account Balance:");
        en.put("horizontal_title", " Recharge");
        en.put("common_text1", "After confirming the Pack & Amount, click Recharge to complete payment.");
        en.put("common_text2", "FYI");
        en.put("common_text3", "Before completing payment, please be noted that this purchase method does not support refunds, to proceed with this payment will be considered as accepting this policy.");
        en.put("web_atm_text", " WebATM Recharge Notice \n\n Available to all Taiwan Banks, including Bank of Shanghai, Land Bank of Taiwan, CTBC Bank, Chunghwa Post, Fubon Bank, Taishin International Bank, Bank of Taiwan, E. Sun Bank, Mega Bank, Cooperative Bank, Cathay United Bank, First Bank, Hua Nan Bank, Shin Kong Bank and Chang Hwa Bank, etc ");
        en.put("bank_text1", "Bank Account");
        en.put("bank_account_not_empty", "Bank Account can’t be empty");
        en.put("name_not_empty", "Name can’t be empty");
        en.put("bank_name_not_empty", "Bank name can’t be empty");
        en.put("pay_time_not_empty", "Pay time can’t be empty");
        en.put("my_card_number_not_empty", "Mycard number can’t be empty");
        en.put("my_card_password_not_empty", "Mycard password can’t be empty");
        en.put("pay_result_tip", "Result Tip");
        en.put("confirm", "Confirm");
        en.put("pay_fail_to_balance", "Not enough balance to recharge current pack, system will send your points in your current balance, please continue recharging to finish the payment.");
        en.put("pay_success_1", "Recharge Succeed");
        // Begins with a comma and a space, so it is stored as a suffix to follow pay_success_1 and
        // whatever is placed after that text.
        en.put("pay_success_2", ", please do notice");
        en.put("recharge_search", "Searching for order");
        en.put("search_recharge_failed", "Failed searching, please check your game to see if you get items or contact our GM in game for more info.");
        en.put("other_pay_amount", "Ohter");
        en.put("mol_tip", "1. Before completing payment, please be noted that this purchase method does not support refunds, to proceed with this payment will be considered as accepting this policy.\n2. Card points can be stored continuously with multiple cards so that players can store them together to purchase the items needed.\n3. If the amount of recharge is greater than the price of the commodity, the extra points will be stored in the balance. When the balance points are sufficient to purchase the commodity, the balance will be used first.");
        en.put("one_card_tip", "1. Before completing payment, please be noted that this purchase method does not support refunds, to proceed with this payment will be considered as accepting this policy.\n2. Card points can be stored continuously with multiple cards so that players can store them together to purchase the items needed.\n3. If the amount of recharge is greater than the price of the commodity, the extra points will be stored in the balance. When the balance points are sufficient to purchase the commodity, the balance will be used first.");
        // The English layout puts the asterisk run and percent sign first. The order of words
        // differs by locale, so any code that edits this text cannot rely on its position.
        en.put("extra_currency", "****% Bonus");

        // The en map is registered under en_EN; putting the same map again under the same key
        // leaves the outer table as it was.
        payWords.put("en_EN", en);
        payWords.put("en_EN", en);
        
        //德语
        HashMap<String, String> de = new HashMap<String, String>();
        de.put("need_pay", "Bitte bezahlen");
        de.put("choose_pay_method", "Zahlungsmethode");
        de.put("more", "Mehr");
        de.put("recharge", "Aufladen");
        de.put("recharge_tip", "Tipps fürs Aufladen");
        // Split recharge notes, content1 and content2, as in zh_CN and en. The asterisk run is
        // literal text here too.
        de.put("recharge_tip_content1", "1. Bitte bestätigen Sie bevor der Aufladung **** Erstattungen sind nicht akzeptabel. Mit einer Aufladung wird es gemeint, dass Sie diesen Artikel akzeptiert haben.");
        de.put("recharge_tip_content2", "2. Wegen der Kursveränderung könnte die Summe höher oder niedriger gezeigt werden. Bitte bestätigen Sie bevor der Aufladung.");
        de.put("back_to_upper", "Letzte Seite");
        de.put("pay_method", "Zahlungsmethode");
        de.put("all", "Alles");
        de.put("show_balance", "  (Saldo ");
        // Replaced later in this block by "Summe" without the colon. The later put is what lookups
        // return.
        de.put("had_pay_amount", "Summe：");
        de.put("pay_bank_info", "Bank-Info.");
        de.put("bank_name", "Bank-Name：");
        de.put("bank_name_content", " CTBC Bank -Filiale: Verkaufsabteilung");
        de.put("virtual_bank_name_content", " E.SUN BANK -Mingquan-Filiale ");
        de.put("bank_code", " SWIFT Code :");
        de.put("bank_account", "Bankkonto:");
        de.put("account_name", "Kontoname:");
        de.put("account_name_content", "Example Co.");
        de.put("vip_manager", "VIP Manager:");
        de.put("vip_manager_content1", "VIP Manager Alex");
        de.put("vip_manager_content2", "( Mit einer Überweisung auf das bestimmte Konto wird Vorteile gegeben.)");
        de.put("service_time", "Servicezeit:");
        de.put("service_time_bank1", "Montag ~ Freitag");
        de.put("service_time_bank2", "AM 10:00 ~ PM 20:00 (Vorläufig)");
        de.put("transfer_time", "Date: ");
        de.put("transfer_time_content", " ATM 24h\n An der Kasse überweisen  9:00~15:30\n Auf das Post überweisen   8:00~17:00");
        de.put("confirm_and_pay", " Bestätigen und aufladen ");
        de.put("back_to_game", "Zurück");
        de.put("ask_for_invoice", "Kassenzettel nehmen");
        de.put("back_after_invoice", "Kassenzettel nehmen und zurückkehren");
        de.put("real_name", "Name:");
        de.put("enter_real_name", "Geben Sie Ihren wirklichen Namen ein");
        de.put("mail_address", "Adresse:");
        de.put("enter_mail_address", "Geben Sie Ihre Adresse ein");
        de.put("zip_code", "Postleitzahl:");
        de.put("enter_zip_code", "Geben Sie Ihre Postleitzahl ein");
        de.put("virtual_account", "Virtuelles Konto:");
        de.put("pay_amount", "Summe:");
        de.put("vir_bank_result_tip", " Ihre Bestellung wird schon erstellt. Bitte überweisen Sie den Betrag direkt auf das auf der Seite gezeigten Konto. Danach werden die entsprechenden Ressourcen automatisch Ihrem Spiel-Konto geschickt. Sie brauchen andere Infomationen nicht mehr einzugeben!");
        de.put("confirm_pay_info", " Aufladungsinfo. bestätigen ");
        de.put("account_last_five_num", " Letzte 5 Konto-Nummer ");
        de.put("enter_account_num", "Geben Sie Ihre Kartennummer ein");
        de.put("pay_name", "Name");
        de.put("enter_pay_name", "Geben Sie Ihren Namen ein");
        de.put("pay_bank", "Bank");
        de.put("enter_pay_bank", "Geben Sie die Bank ein");
        de.put("pay_time", "Date");
        de.put("choose_currency", "Bitte wählen Sie eine Währung für Bezahlung aus");
        de.put("choose_gear", "Wählen Sie die Zahlungsstufe aus");
        de.put("current_balance", "Saldo:");
        de.put("still_need_pay", "Noch benötigte Aufladung: ");
        de.put("mycard_number", "Kartennummer:");
        de.put("enter_mycard_number", "Geben Sie Ihre Kartennummer ein");
        de.put("mycard_password", "Passwort:");
        de.put("enter_mycard_password", "Geben Sie Ihr Passwort ein");
        de.put("mycard_pay_tip", "Tipps für MyCard-Bezahlung");
        de.put("mycard_pay_tip_content", "1. Das System von MyCard wird am jeden Montag von 8:00 Uhr bis 9:30 Uhr pflegt. Wer inzwischen per MyCard aufladen würden sollten darauf warten, bis die Systempflegung beendet ist.\n\n2. Jeder Benutzer darf täglich durch Handy und Telecom nicht mehr als zweimal aufladen. \n\n3. Falls die Summe in der Karte beim Kauf des Pakets nicht ausreicht, wird die von Ihnen schon aufgeladene Summe vom System dokumentiert. Wenn die Summe genügend ist, wird Ihnen das Paket geschickt und geichzeitig wird die dokumentierte Summe gelerrt. Falls die kumulierte Summe höher als der Preis des Pakets wäre, wird die überflüssige Summe zu einer entsprechenden Mnege vom Diamant, die auch geschickt wird. Wenn Sie nach der Aufladung eine Nachricht bekommen, dass die Aufladung fehlgeschlagen ist, bitte versuchen Sie, erneut auf die Aufladeseiste zu gehen und die Waren anzuklicken, um die neueste Infomationen davon nachzusehen. Oder Sie können die GM im Spiel kontaktieren, um es zu erledigen!");
        de.put("pay_success", "Erfolgreich bezahlt");
        // Second put for had_pay_amount. Lookups return this value, which replaces the earlier one
        // that ended in a full-width colon.
        de.put("had_pay_amount", "Summe");
        de.put("account_balance", "Saldo");
        de.put("horizontal_title", "Tipps");
        de.put("common_text1", " Bitte bestätigen Sie das Paket und die Summe. Danach klicken Sie Aufladen an, um es zu kaufen.");
        de.put("common_text2", "Hinweise");
        de.put("common_text3", " Bitte bestätigen Sie bevor der Aufladung, dass Erstattungen nicht akzeptable sind. Mit einer Aufladung wird es gemeint, dass Sie diesen Artikel akzeptiert haben."); 
        de.put("web_atm_text", "Tipps für Aufladung per WebATM \n\nAlle Banken inTaiwan werden unterstützt, einschließlich Bank von Shanghai, Tudi Bank, CTBC Bank, Chunghwa Post, Fubon Bank, Taixin Bank, Taiwan Bank, E.SUN BANK, Zhaofeng Bank, Taiwan Cooperative Bank, Cathay United Bank, First Bank, HUA NAN BANK, Shin Kong Bank, Chang Hwa Bank usw.");
        de.put("bank_text1", "Aufladenkonto");
        de.put("bank_account_not_empty", "Die Kartennummer darf nicht leer eingegeben werden ");
        de.put("name_not_empty", "Der Name darf nicht leer eingegeben werden");
        de.put("bank_name_not_empty", "Die Bank darf nicht leer eingegeben werden");
        de.put("pay_time_not_empty", "Das Date darf nicht leer eingegeben werden");
        de.put("my_card_number_not_empty", "Das Konto darf nicht leer eingegeben werden");
        de.put("my_card_password_not_empty", "Das Passwort darf nicht leer eingegeben werden");  
        de.put("pay_result_tip", "Hinweis");
        de.put("confirm", "Bestätigen");
        de.put("pay_fail_to_balance", " Wegen Ihrer ungenügende Summe darf das Paket nicht gekauft werden. Die Summe wird Ihrem Saldo automatisch hinzugefügt. Bitte laden Sie weiter auf, um den Kauf zu erledigen.");
        de.put("pay_success_1", "Erfolgreich gekauft");
        de.put("pay_success_2", ", bitte achten Sie auf die auf die Aufnahme.");
        de.put("recharge_search", "Wird gesucht");
        de.put("search_recharge_failed", "Suchen nach der Bestellung fehlgeschlagen! Wenn Sie schon erfolgreich bezahlt haben, bitte gucken Sie im Spiel, ob die Ressourcen schon geschickt sind, oder kontaktieren Sie bitte die GM im Spiel, um es zu erledigen. ");
        // Last German entry. The map ends here, so any key not put above, including the
        // balance-bonus and card tips, is absent for de_DE.
        de.put("other_pay_amount", "Andere Bezahlungen");
        
        // Registers the German map by reference under de_DE.
        payWords.put("de_DE", de);
        
        //法语
        HashMap<String, String> fr = new HashMap<String, String>();
        fr.put("need_pay", "Besoin de payer ");
        fr.put("choose_pay_method", "Moyen de recharge ");
        fr.put("more", "Plus ");
        fr.put("recharge", "Recharger ");
        fr.put("recharge_tip", "Attention ");
        fr.put("recharge_tip_content1", "1. Avant rechargement, vous acceptez les termes suivants: EXAMPLE n'accepte aucun remboursement. Une recharge, équivaut à acceptation tacite de cette règle.");
        fr.put("recharge_tip_content2", "2. En raison du taux de change, la somme rechargée peut varier.l.Veuillez confirmer avant de recharger.");
        fr.put("back_to_upper", "Retour ");
        fr.put("pay_method", "Moyen de recharge ");
        fr.put("all", "Total ");
        fr.put("show_balance", "  (Solde ");
        // Overwritten further down by "Somme : ". Since HashMap keeps the last put, lookups return
        // that later text.
        fr.put("had_pay_amount", "Commande : ");
        fr.put("pay_bank_info", "Infos bancaires ");
        fr.put("bank_name", "Nom de banque : ");
        fr.put("bank_name_content", "Chine Trust-Succursale: Affaire ");
        fr.put("virtual_bank_name_content", "E.Sun Bank - Succursale ");
        fr.put("bank_code", " BIC : ");
        fr.put("bank_account", "Compte bancaire : ");
        fr.put("account_name", "Nom de banque : ");
        fr.put("account_name_content", "Example Co.");
        fr.put("vip_manager", "Manager de VIP : ");
        fr.put("vip_manager_content1", "Manager VIP Alex");
        fr.put("vip_manager_content2", "(Recharger dans le compte désigné pour bénéficier des réductions)");
        fr.put("service_time", "Horaires de service : ");
        fr.put("service_time_bank1", "Lundi ~ vendredi 6h ~ 15h");
        fr.put("service_time_bank2", "6h ~ 15h");
        fr.put("transfer_time", "Temps de transfert : ");
        fr.put("transfer_time_content", " ATM: 24 h\n Virement bancaire  9:00~15:30\n Virement de poste 9:00~15:30");
        fr.put("confirm_and_pay", "Confirmer et recharger");
        fr.put("back_to_game", "Retour ");
        fr.put("ask_for_invoice", "Facture");
        fr.put("back_after_invoice", "Facture et retour");
        fr.put("real_name", "Vrai nom : ");
        fr.put("enter_real_name", "Entrer votre vrai nom");
        fr.put("mail_address", "Adresse : ");
        fr.put("enter_mail_address", "Entrer adresse");
        fr.put("zip_code", "Code postal : ");
        fr.put("enter_zip_code", "Entrer code postal ");
        fr.put("virtual_account", " Compte de paiement : ");
        fr.put("pay_amount", " Somme : ");
        fr.put("vir_bank_result_tip", "Votre commande a été reçue. Veuillez suivre le guide de compte pour recharger directement (Envois de fonds). Après l'achat, le système enverra automatiquement les diamants à votre compte. Pas besoin de remplir des informations!");
        fr.put("confirm_pay_info", "Confirmer info");
        fr.put("account_last_five_num", "Derniers 5 chiffres ");
        fr.put("enter_account_num", "Compte ");
        fr.put("pay_name", "Nom");
        fr.put("enter_pay_name", "Nom");
        fr.put("pay_bank", "Banque ");
        fr.put("enter_pay_bank", "Banque ");
        fr.put("pay_time", "Temps");
        fr.put("choose_currency", "Monnaie de payer");
        fr.put("choose_gear", "Échelle de payer");
        fr.put("current_balance", "Solde:");
        fr.put("still_need_pay", "Besoin payer: ");
        fr.put("mycard_number", "Numéro de compte ");
        fr.put("enter_mycard_number", "Numéro de compte");
        fr.put("mycard_password", "Passe de code : ");
        fr.put("enter_mycard_password", "Passe de code ");
        fr.put("mycard_pay_tip", "Attention ");
        fr.put("mycard_pay_tip_content", "1. Le système MyCard effectue la maintenance du système tous les lundis de 8h00 à 9h30. Pendant ce temps, les joueurs doivent recharger après le temps de maintenance, s’ils veulent recharger en utilisant MyCard.\n\n2. Un client ne peut pas recharger plus de deux fois par jour en utilisant le téléphone et les télécommunications. \n\n3. Le système enregistre le montant que vous avez rechargé, si le solde de votre carte ne suffit pas pour le pack que vous voulez acheter, si le rechargement cumulé atteint le seuil, le système envoye le pack pour vous, et en même temps, le système vide l'histoire de rechargement pour ce pack, si le rechargement cumulé surmonte le prix de pack, le surplus sera converti en diamants. Si le message «Échec» s'affiche après la fin du rechargement, veuillez ré-entrer dans l'interface de recharger pour vérifier les dernières informations ou contactez le GM du jeu pour régler ce problème!");
        fr.put("pay_success", "Succès ");
        // Second put for had_pay_amount. Its value replaces the earlier one in this map.
        fr.put("had_pay_amount", "Somme : ");
        fr.put("account_balance", "Solde : ");
        fr.put("horizontal_title", "Recherger ");
        fr.put("common_text1", "Après la confirmation sur le pack et la somme, cliquer Recharger pour finir l'achat ");
        fr.put("common_text2", "Remarques ");
        fr.put("common_text3", "Confirmez qu'il n'accepte pas les remboursements et si vous avez rechargé, cela signifie que vous avez accepté cette règle.");
        fr.put("web_atm_text", "WebATM Attention \n\nAccepte tous les banques de Taiwan, conclus Bank Of Shanghai, Land bank of Taiwan , Chine Trust, China Poste, Taibei Fubon, Bank Of Taixin, Bank Of Taiwan, E.Sun Bank, Zhaofeng Bank, Taiwan Cooperative Bank, Caithay United Bank, First Bank, Hua Nan Bank, Xin Guan bank, Chang Hua Bank, etc.");
        fr.put("bank_text1", "Compte ");
        fr.put("bank_account_not_empty", "Le compte ne peut pas être vide ");
        fr.put("name_not_empty", "Le nom ne peut pas être vide ");
        fr.put("bank_name_not_empty", "Le banque ne peut pas être vide ");
        fr.put("pay_time_not_empty", "Le temps ne peut pas être vide ");
        fr.put("my_card_number_not_empty", "Le numéro ne peut pas être vide ");
        fr.put("my_card_password_not_empty", "Le cdp ne peut pas être vide ");
        fr.put("pay_result_tip", "Information ");
        fr.put("confirm", "Confirmer ");
        fr.put("pay_fail_to_balance", " Rechargement insuffisant pour l'achat du pack, le paiement a échoué, la somme vous sera restituée automatiquement. Veuillez réessayez de recharger pour terminer l'achat.");
        fr.put("pay_success_1", "Réussi ");
        fr.put("pay_success_2", ", veillez vérifier");
        fr.put("recharge_search", "S'enquérir");
        fr.put("search_recharge_failed", "La consultation a échoué! Si le paiement a été effectué avec succès, veuillez vérifier si les articles du jeu sont reçus ou contacter GM pour régler le problème.");
        // Final French entry. Many French values end with a trailing space that is stored as part
        // of the text.
        fr.put("other_pay_amount", "Autre somme ");
        
        // Registers the French map by reference under fr_FR.
        payWords.put("fr_FR", fr);
        //韩语
        HashMap<String, String> ko = new HashMap<String, String>();
        ko.put("need_pay", "지불 가격");
        ko.put("choose_pay_method", "충전 방식");
        ko.put("more", "더 보기");
        ko.put("recharge", "즉시 충전");
        ko.put("recharge_tip", "주의 사항");
        // One combined value in which blank lines separate the two notes, the same layout as zh_TW
        // and ja_JP. The asterisk run is stored as-is.
        ko.put("recharge_tip_content", "1.충전 시, ***** 확인 해주시고,결제의 취소를 지원하지 않습니다.충전 확인시, 해당 약관을 동의하는것으로 구매를 진행하게 됩니다.\n\n\n2.환율로 의하여,실제상 지불가격이 변동이 있을 수 있기에,충전 시, 확인 자세한 확인을 다시 한번 부탁드립니다 ");
        ko.put("back_to_upper", "전 페이지");
        ko.put("pay_method", "충전 방식");
        ko.put("all", "전부");
        ko.put("show_balance", "  (잔액 ");
        // had_pay_amount is put again later in this block with the same text. The later put
        // replaces this one without changing what is returned.
        ko.put("had_pay_amount", "주문 금액：");
        ko.put("pay_bank_info", "송금 은행 정보");
        ko.put("bank_name", "은행 이름：");
        ko.put("bank_name_content", "중국 신탁 -지점:영업부");
        ko.put("virtual_bank_name_content", "옥산은행 -민권 지점");
        ko.put("bank_code", "은행 코드：");
        ko.put("bank_account", "은행 계좌 아이디：");
        ko.put("account_name", "계정 아이디：");
        ko.put("account_name_content", "Example Co.");
        ko.put("vip_manager", "VIP 매니저：");
        ko.put("vip_manager_content1", "VIP매니저 Alex");
        ko.put("vip_manager_content2", "(지정 송금 계좌 전속 혜택)");
        ko.put("service_time", "서비스 시간：");
        ko.put("service_time_bank1", "월요일 ~금요일");
        ko.put("service_time_bank2", "AM 10:00 ~ PM 20:00 (미확정)");
        ko.put("transfer_time", "계좌 이체 시간：");
        ko.put("transfer_time_content", " ATM 24시간\n은행 송금  9:00~15:30\n우체국 송금   8:00~17:00");
        ko.put("confirm_and_pay", "확인 및 결제");
        ko.put("back_to_game", "돌아가기");
        // ask_for_invoice is put a second time further down with different text. That later value
        // is the one this locale returns.
        ko.put("ask_for_invoice", "영수증 받기");
        ko.put("back_after_invoice", "영수증 요청 및 돌아가기");
        ko.put("real_name", "성명：");
        ko.put("enter_real_name", "성명을 입력해주세요");
        ko.put("mail_address", "우편 주소：");
        ko.put("enter_mail_address", "우편 주소를 입력해주세요");
        ko.put("zip_code", "우편번호：");
        ko.put("enter_zip_code", "우편번호를 입력해주세요");
        ko.put("virtual_account", "가상 지불 계정：");
        ko.put("pay_amount", "결제 금액：");
        ko.put("vir_bank_result_tip", "결제 주문이 이미 생성되었습니다.사이트에서 확인할 수 있는 계좌를 선택하여 직접 결제할 수 있습니다.결제 완료 후,아이템은 즉시 게임 계정에 지급됩니다. ");
        ko.put("confirm_pay_info", "결제 정보 확인");
        ko.put("account_last_five_num", "계좌 마지막 5개 숫자");
        ko.put("enter_account_num", "계좌 번호를 입력해주세요");
        ko.put("pay_name", "결제 이름");
        ko.put("enter_pay_name", "성명을 입력해주세요");
        ko.put("pay_bank", "결제 은행");
        ko.put("enter_pay_bank", "결제 은행을 입력해주세요");
        ko.put("pay_time", "결제 시간");
        ko.put("choose_currency", "결제 화폐를 선택해주세요");
        ko.put("choose_gear", "결제 금액을 선택해주세요");
        ko.put("current_balance", "잔여 금액：");
        ko.put("still_need_pay", "추가 결제 금액： ");
        ko.put("mycard_number", "계좌 번호：");
        ko.put("enter_mycard_number", "번호를 입력해주세요");
        ko.put("mycard_password", "비번：");
        ko.put("enter_mycard_password", "비번을 입력해주세요");
        ko.put("mycard_pay_tip", "MyCard및 포인트 카드 결제 사항");
        ko.put("mycard_pay_tip_content", "1.MyCard시스템은 매주 월요일8:00부터9:30까지 점검 중이기에, 이 시간을 피하여 사용해주시기 바랍니다. \n\n2.고객님께서는 매일 핸드폰 및 전신으로 최대로 2번 결제할 수 있습니다. \n\n3.포인트 카드로 결제를 진행할 때 포인트 카드의 금액이 구매하려는 팩보다 부족할 때 시스템에서 금액을 누적하고,누적된 금액이 충족할 때 시스템에서는 패키지를 지급해드립니다.누적 금액이 패키지 금액보다 많을 경우에는 추가된 금액은 원보로 환산되어 지급됩니다.결제 완료 후,\"실패\"로 나타날 경우에는 충전화면에서 재 확인 부탁 혹은 직접 GM에게 연락하여 도움을 받으시는것을 추천드립니다. ");
        ko.put("pay_success", "결제 성공");
        // Repeat put for had_pay_amount; the value stays the same after replacement.
        ko.put("had_pay_amount", "주문 금액：");
        ko.put("account_balance", "계정 잔액：");
        ko.put("horizontal_title", "포인트 결제");
        ko.put("common_text1", "패키지 내용과 금액을 확인 후,결제 버튼으로 직접 결제 완료하실 수 있습니다. ");
        ko.put("common_text2", "주의 사항");
        ko.put("common_text3", "해당 방식으로 결제시 다음의 약관을 동의하는것으로 진행됩니다.이번 결제는 취소를 지원하지 않기에 주의해주세요. ");
        ko.put("web_atm_text", "WebATM결제 안내\n\n대만 은행, 상해 은행, 토지 은행, 중국 신탁, 중화 우편, 타이베이 부방, 타이베이 부방, 대만 은행, 옥산 은행, 조풍은행, 협력 금고, 국태세화, 제1은행, 화남 은행, 신광 은행, 화남 은행 등 많은 은행을 지원합니다.");
        ko.put("bank_text1", "결제 계좌");
        ko.put("bank_account_not_empty", "계좌 번호를 입력하지 않았습니다. ");
        ko.put("name_not_empty", "성명을 입력하지 않았습니다. ");
        ko.put("bank_name_not_empty", "결제은행을 입력하지 않았습니다. ");
        ko.put("pay_time_not_empty", "지불 시간을 입력하지 않았습니다. ");
        ko.put("my_card_number_not_empty", " 아이디를 입력하지 않았습니다. ");
        ko.put("my_card_password_not_empty", "비번을 입력하지 않았습니다. ");
        ko.put("pay_result_tip", "주의 사항");
        ko.put("confirm", "확인");
        ko.put("pay_fail_to_balance", "충전 금액이 팩이 가격보다 낮아,시스템에 누적되었습니다. 충전을 계속 진행해주세요");
        ko.put("pay_success_1", "구매 성공");
        ko.put("pay_success_2", "，지급 확인해주세요");
        ko.put("recharge_search", "결제 확인 중");
        ko.put("search_recharge_failed", "주문 확인 실패! 결제 성공 후,상품 지급 완료를 확인해주시고,지급이 되지 않을 경우,GM에게 연락주시기 바랍니다. ");
        ko.put("other_pay_amount", "기타 금액");
        // Korean places the asterisk run and percent sign after the leading words. As elsewhere,
        // the placeholder is kept literally.
        ko.put("extra_currency", "추가 지급 ****%");
        ko.put("mol_tip", "1. 해당 방식으로 결제시 다음의 약관을 동의하는것으로 진행됩니다.이번 결제는 취소를 지원하지 않기에 주의해주세요.\n2. MOL포인트 결제는 연속 결제로 일정한 포인트를 계정 잔액에 누적하여, 잔액으로 팩을 직접 구매할 수 있습니다. \n3.충전된 금액이 상품 금액보다 많을 경우,추가된 금액은 잔역 금액에 추가되며,다음 결제시,먼저 사용됩니다. ");
        ko.put("one_card_tip", "1.해당 방식으로 결제시 다음의 약관을 동의하는것으로 진행됩니다.이번 결제는 취소를 지원하지 않기에 주의해주세요\n2. Card포인트 결제는 연속 결제로 일정한 포인트를 계정 잔액에 누적하여, 잔액으로 팩을 직접 구매할 수 있습니다. \n3.충전된 금액이 상품 가격보다 크면 추가된 포인트가 잔액에 누적되고, 잔액이 상품을 구매할 수 있을 만큼 충분할 경우 금액를 우선적으로 사용하여 지불합니다.。");
        ko.put("operation_instructions", "조작 설명");
        ko.put("bank_tip", "1. 결제 과정에서 어떤 문제가 생기면 저희 고객서비스에 연락하세요\n2.서비스 시간,월요일 ~ 금요일 AM 10:00 ~ PM 20:00。\n3.자신의 권익을 보호하기 위하여, 이체 완료 후 송금 전표를 보류해 주십시오\n4. 영수증 처리 방식:");
        ko.put("donations", "자선 기부금");
        // Replaces the earlier ask_for_invoice value in this map, so lookups return this text.
        ko.put("ask_for_invoice", "영수증 청구");
        ko.put("invoice_tip", "자선기부: 재단법인 희천아사회복지재단에 사랑을 전하겠습니다. \n인터넷 주소:http://www.c-are-us.org.tw/");
        ko.put("first_create_order", "먼저 주문을 작성하십시오");
        ko.put("address_not_empty", "우편 주소는 비워 둘 수 없습니다");
        ko.put("zip_code_not_empty", "우편번호는 비워 둘 수 없다. ");
        ko.put("fixed_amount_custom", "기타");
        ko.put("fixed_amount_not_empty", "올바른 금액을 입력하고 최대 금액을 초과 입력하지 마세요");
        ko.put("input_email_address", "이메일 입력");
        ko.put("any_amount_btn", "기금 금액 결제");
        
        // Registers the Korean map by reference under ko_KR.
        payWords.put("ko_KR", ko);
        
        //日语
        HashMap<String, String> ja = new HashMap<String, String>();
        ja.put("need_pay", "支払い金額：");
        ja.put("choose_pay_method", "決済方法");
        ja.put("more", "より多く");
        ja.put("recharge", "購入");
        ja.put("recharge_tip", "注意事項");
        // Combined two-note value split by blank lines. The asterisk run is part of the stored
        // text.
        ja.put("recharge_tip_content", "1.購入する前に下記内容をご確認ください*****返金への対応はいたしかねます、購入行為は上記内容を同意とみなされます。\n\n\n2.為替レートにより、実際に支払われた金額が変化する可能性があります、予めご確認をお願いいたします。");
        ja.put("back_to_upper", "前へ");
        ja.put("pay_method", "決済方法");
        ja.put("all", "全部");
        ja.put("show_balance", "  (残高 ");
        // had_pay_amount is put again later in this block with the same text, so the later put
        // leaves the value unchanged.
        ja.put("had_pay_amount", "注文金額：");
        ja.put("pay_bank_info", "振込銀行情報");
        ja.put("bank_name", "銀行名：");
        ja.put("bank_name_content", "中國信託-分行:營業部");
        ja.put("virtual_bank_name_content", "玉山銀行-民權分行");
        ja.put("bank_code", "銀行コード：");
        ja.put("bank_account", "口座番号：");
        ja.put("account_name", "口座名義：");
        ja.put("account_name_content", "Example Co.");
        ja.put("vip_manager", "VIP 經理：");
        ja.put("vip_manager_content1", "VIP經理Alex");
        ja.put("vip_manager_content2", "(指定の口座へ振込みことでよりお得に)");
        ja.put("service_time", "受付時間：");
        ja.put("service_time_bank1", "月 ~ 金");
        ja.put("service_time_bank2", "AM 10:00 ~ PM 20:00 (仮)");
        ja.put("transfer_time", "振込み時間：");
        ja.put("transfer_time_content", "ATM 24時間\n銀行窓口  09:00~15:30\n郵便振込み   8:00~17:00");
        ja.put("confirm_and_pay", "購入確認");
        ja.put("back_to_game", "ゲームに戻る");
        // Replaced later in this block by a different ask_for_invoice value. The later put decides
        // what this locale returns.
        ja.put("ask_for_invoice", "領収書発行");
        ja.put("back_after_invoice", "領収書を発行し、ゲームに戻る");
        ja.put("real_name", "名義者：");
        ja.put("enter_real_name", "名義者を記入してください");
        ja.put("mail_address", "住所：");
        ja.put("enter_mail_address", "住所を記入してください");
        ja.put("zip_code", "郵便番号：");
        ja.put("enter_zip_code", "郵便番号を記入してください");
        ja.put("virtual_account", "アカウント：");
        ja.put("pay_amount", "支払い金額：");
        ja.put("vir_bank_result_tip", "注文が作成されました。画面の指示に従って振り込みをしてください、振込み成功後、注文内容は自動的にゲームアカウントへ配布します。");
        ja.put("confirm_pay_info", "購入情報確認");
        ja.put("account_last_five_num", "口座番号最後の5位");
        ja.put("enter_account_num", "口座番号を記入してください");
        ja.put("pay_name", "支払い名義者");
        ja.put("enter_pay_name", "支払う名義者を記入してください");
        ja.put("pay_bank", "振込み銀行");
        ja.put("enter_pay_bank", "振込み銀行を記入してください");
        ja.put("pay_time", "支払い時間");
        ja.put("choose_currency", "支払う貨幣を選択してください");
        ja.put("choose_gear", "支払う内容を選択してください");
        ja.put("current_balance", "残高：");
        ja.put("still_need_pay", "不足金額： ");
        ja.put("mycard_number", "Mycard番号：");
        ja.put("enter_mycard_number", " Mycard番号を記入してください");
        ja.put("mycard_password", "パスワード：");
        ja.put("enter_mycard_password", "パスワードを記入してください");
        ja.put("mycard_pay_tip", "MyCard支払う注意事項");
        ja.put("mycard_pay_tip_content", "1.MyCardシステムは毎週月曜日の朝8:00～9:30の間にメンテナンスを行うため、その期間中でのMyCard利用できませんので、ご注意ください。\n\n2.同じお客様は1日で最大注文は2つまでになります。\n\n3. MyCardでギフトパックを購入する際に、金額不足の場合、既に支払われた金額は記録されます。残りの金額が補足された場合、ギフトパックは自動的に配布されます。超えた分の金額がある場合、その分の金額は自動的にゴールドに変換され、配布されます。購入完了後に「失敗」と表示さてた場合、再度購入画面で商品の最新情報を確認するか、ゲーム内のGMに連絡してください。");
        ja.put("pay_success", "支払い成功");
        // Second put for had_pay_amount; HashMap swaps in this equal value.
        ja.put("had_pay_amount", "注文金額：");
        ja.put("account_balance", "残高：");
        ja.put("horizontal_title", "購入内容");
        ja.put("common_text1", "購入したいギフトパック及び金額を確認後、購入ボタンから、購入してください。");
        ja.put("common_text2", "注意事項");
        ja.put("common_text3", "本購入について、返金への対応はいたしかねます、購入行為は上記内容を同意とみなされます。");
        ja.put("web_atm_text", "WebATM購入について\n\n台湾地域の全ての銀行からの支払いは可能。例えば：上海銀行、土地銀行、中國信託、中華郵政、台北富邦、台新銀行、台灣銀行、玉山銀行、兆豐銀行、合作金庫、國泰世華、第一銀行、華南銀行、新光銀行、彰化銀行など");
        ja.put("bank_text1", "口座番号");
        ja.put("bank_account_not_empty", "口座番号を記入してください");
        ja.put("name_not_empty", "名義者を記入してください");
        ja.put("bank_name_not_empty", "支払う銀行を記入してください");
        ja.put("pay_time_not_empty", "支払う時間を記入してください");
        ja.put("my_card_number_not_empty", "MyCard番号を記入してください");
        ja.put("my_card_password_not_empty", "MyCardパスワードを記入してください");
        ja.put("pay_result_tip", "注意");
        ja.put("confirm", "確認");
        ja.put("pay_fail_to_balance", "支払い金額が不足のため、今回の支払い金額は残高に入れました。差額を補足後、再度購入してください。");
        ja.put("pay_success_1", "購入成功");
        ja.put("pay_success_2", "，お受け取りください");
        ja.put("recharge_search", "支払い確認中");
        ja.put("search_recharge_failed", "注文確認失敗、既に支払い完了の場合、アイテムの配布をご確認のうえ、ゲーム内のGMにご連絡してください。");
        ja.put("other_pay_amount", "その他");
        ja.put("mol_tip", "1. 購入について、返金への対応はいたしかねます、購入行為は上記内容を同意とみなされます\n2. MOL ptは複数のカードにチャージできます、ptを残高に集めたから使用することがお勧めします。\n3.チャージ金額が商品の価格を超えた場合、超えた分は残高として保留され、次回の支払いに足りた場合、優先的に使用されます。");
        ja.put("one_card_tip", "1. 購入について、返金への対応はいたしかねます、購入行為は上記内容を同意とみなされます。\n2. Cardのptは複数のCardにチャージできます、ptを残高に集めたから使用することがお勧めします。\n3. チャージ金額が商品の価格を超えた場合、超えた分は残高として保留され、次回の支払いに足りた場合、優先的に使用されます。");
        ja.put("extra_currency", "更に ****%のおまけ");
        ja.put("operation_instructions", "操作マニュアル");
        ja.put("bank_tip", "1.チャージついて、に何かご不明な点がありましたら、お客様サービスセンターまでご連絡してください。\n2.対応時間，月 ~ 金 AM 10:00 ~ PM 20:00。\n3.振込み完了後、明細を保留することがお勧めします。\n4.領収書の処理方法:");
        ja.put("donations", "慈善寄付");
        // Last put for ask_for_invoice in this map, so its text replaces the earlier one.
        ja.put("ask_for_invoice", "領収書を要請");
        ja.put("invoice_tip", "慈善寄付:ご寄付して頂き、あり\u9c39ございます。ご寄付して頂いた内容は社団法人「喜憨兒社會福利基金會」に送り致します。\nサイト:http://www.c-are-us.org.tw/");
        ja.put("first_create_order", "注文を作成してください");
        ja.put("address_not_empty", "住所を記入してください");
        ja.put("zip_code_not_empty", "郵便番号を記入してください");
        ja.put("fixed_amount_custom", "その他");
        ja.put("fixed_amount_not_empty", "最大金額より少ないの正確金額を入力してください");
        ja.put("input_email_address", "メールアドレスを入力してください");
        // Last Japanese entry; with it, ja_JP has the same key coverage as zh_TW and ko_KR.
        ja.put("any_amount_btn", "ほかの金額を選択");
        
        // Registers the Japanese map under ja_JP and completes the static load. After this,
        // payWords holds seven locale entries.
        payWords.put("ja_JP", ja);
        
    }
}

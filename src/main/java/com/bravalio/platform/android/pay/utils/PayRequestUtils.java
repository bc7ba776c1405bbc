/*
 * Places and completes in-app purchases against the platform server for a chosen pay method and
 * gift bag. pay() builds a PayOrder, marks it to use the virtual balance when that balance covers
 * the price, and maps the method's trigger mode to one handler. Most handlers ask the server for
 * an order through initialPayOrder on a worker thread, then use the response to open a web page, a
 * browser intent, the WeChat SDK or a result window. Every path reads the static state in Constant
 * (activity, current user, platform URL), and the WeChat path also needs initWXPay to have filled
 * the static api and req fields.
 */
package com.bravalio.platform.android.pay.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.amazon.AmazonPurchasing;
import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.model.Giftbag;
import com.bravalio.platform.android.pay.model.Invoice;
import com.bravalio.platform.android.pay.model.PayMethod;
import com.bravalio.platform.android.pay.model.PayOrder;
import com.bravalio.platform.android.pay.model.VirtualBalance;
import com.bravalio.platform.android.pay.widget.PayResultWindow;
import com.bravalio.platform.android.pay.widget.WebPayView;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utility.XinydGoogleUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;
import com.bravalio.platform.android.weixin.WeixinFunction;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestUtils {

	
	/**
	 * 1.check是否是使用虚拟金额
	 * 2.根据支付方式下单
	 * 3.调用第三方执行支付操作，弹出第三方支付界面
	 * **/
	public static void pay(
			PayMethod payMethod,
			Giftbag giftBag,String payMethodData,
			final PayConstant.onPayResultListener listener){
		// The order is filled only from the method and gift bag; the server, user and channel
		// fields are added later when the request parameters are built.
		PayOrder payOrder = new PayOrder();
		payOrder.setCurrencyId(giftBag.getCurrencyId());
		payOrder.setGiftbagId(giftBag.getGiftbagId());
		payOrder.setMethodId(payMethod.getMethodId());
		payOrder.setPayAmount(giftBag.getGiftbagPrice());
		payOrder.setPayMethodData(payMethodData);
		payOrder.setPayTypeId(payMethod.getPayTypeId());
		payOrder.setGiftbagName(giftBag.getGiftbagName());
		
		// Looks for a balance in the gift bag's currency. For example, a balance of "120.5"
		// against a price of "100" gives 120.5 >= 100, so the order is flagged with "1" and the
		// loop stops at that first covering balance. Both amounts go through Double.parseDouble,
		// so a non-numeric string throws out of pay().
		ArrayList<VirtualBalance> VirtualBalanceList = payMethod.getVirtualBalanceList();
		if(VirtualBalanceList.size()!=0){
			/**
			 * 检查虚拟币余额是否足够
			 * ***/
			for(int i =0;i<VirtualBalanceList.size();i++){
				VirtualBalance Virtual = VirtualBalanceList.get(i);
				if(Virtual.getCurrencyId().equals(giftBag.getCurrencyId())){
					if(Double.parseDouble(Virtual.getVirtualAmount())>=Double.parseDouble(giftBag.getGiftbagPrice())){
						//虚拟币就够，使用虚拟币购买
						payOrder.setUseVitual("1");
						break;
					}
				}
			}
		}
		// Trigger-mode strings are compared case-sensitively; any string not listed gives -1,
		// which matches no handler below, so nothing happens and the listener is never called.
		int mode = 0;
		String triggerMode = payMethod.getTriggerMode();
		switch (triggerMode) {
		case "url":
			mode = 0;
			break;
		case "url_post":
			mode = 1;
			break;
		case "google_pay":
			mode = 2;
			break;
		case "card":
			mode = 3;
			break;
		case "google_store":
			mode = 4;
			break;
		case "bank":
			mode = 5;
			break;
		case "virtual_bank":
			mode = 6;
			break;
		case "alipaySdk":
			mode = 7;
			break;
		case "weixinSdk":
			mode = 8;
			break;
		case "amazon_store":
			mode = 9;
			break;
		default:
			mode = -1;
			break;
		}
		// Modes 0 and 1 share one handler; whether the page is opened by GET or POST is decided
		// later by the server response, not by this mode.
		switch (mode) {
		case 0:	
		case 1:
			URLPayMode(payOrder, payMethod.getMethodName(), listener);
			break;
		case 2:
			// This path takes no listener, so the caller hears nothing about the result.
			googlePayMode(payOrder);
			break;
		case 3:
			cardPayMode(payOrder, giftBag.getGiftbagName(), listener);
			break;
		case 4:
			googleStorePayMode(payOrder, listener);
			break;
		case 5:
			bankPayMode(payOrder,listener);
			break;
		case 6:
			virtualBankPayMode(payOrder,listener);
			break;
		case 7:
			aliPayMode(payOrder,listener);
			break;
		case 8:
			wechatPayMode(payOrder,listener);
			break;
		case 9:
			// The Amazon path skips initialPayOrder and passes the server, gift bag and channel
			// straight to the Amazon purchasing code.
			AmazonPurchasing.amazonPay(PayConstant.serverId, payOrder.getGiftbagId(),
					Constant.channelID, Constant.purchaseExtra);
			break;
		default:
			break;
		}
	}

	/** 向服务器请求下单，请求结果通过监听器回调
	 * 
	 * @param payOrder 订单信息
	 * @param listener 下单结果监听器
	 */
	private static void initialPayOrder(final PayOrder payOrder,onCreateOrderResultListener listener){
		// The request runs off the main thread, and the listener is called on that worker thread,
		// so callbacks must use runOnUiThread before touching views. On any exception a toast is
		// shown and the listener gets "", which callers treat as failure.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("os_type", "android");
					params.put("pay_user_id", Constant.CURRENT_USER.getUserId());
					params.put("server_id", PayConstant.serverId);
					params.put("pay_type_id", payOrder.getPayTypeId());
					params.put("method_id", payOrder.getMethodId());
					params.put("pay_method_data", payOrder.getPayMethodData());
					params.put("use_virtual", payOrder.getUseVitual());
					params.put("platform_type", PayConstant.PAY_PLATFORM_TYPE);
					params.put("pay_amount", payOrder.getPayAmount());
					params.put("currency_id", payOrder.getCurrencyId());
					params.put("giftbag_id", payOrder.getGiftbagId());
					params.put("package_name", Constant.packageName);
					JSONObject dataJson = new JSONObject();
					try {
						// Channel id and the optional purchase extra travel together as one JSON
						// string in the extra_data parameter.
						dataJson.put("sdk_id", String.valueOf(Constant.channelID));
						if(!TextUtils.isEmpty(Constant.purchaseExtra)){
							dataJson.put("extra", Constant.purchaseExtra);
						}
					} catch (JSONException e) {
						XinydToastUtil.showMessage(Constant.activity, e.getMessage());
						if(listener!=null){
							listener.onComplete("");
						}
					}
					params.put("extra_data", dataJson.toString());
					String response = XinydUtils.makeRequest(Constant.platformURL, params,
							"initial_pay_order");
					XinydUtils.logE("initial_pay_order: "+ response);
					if(listener!=null){
						listener.onComplete(response);
					}
				} catch (Exception e) {
					XinydToastUtil.showMessage(Constant.activity, e.getMessage());
					if(listener!=null){
						listener.onComplete("");
					}
				}
			}
		}).start();
	}
	
	/**
	 * Shared WeChat state: initWXPay sets api and req once, and wechatPayMode reuses the same req
	 * object, overwriting its fields on each payment.
	 */
	private static IWXAPI api;
	private static PayReq req;
	/**
	 * Holds the listener of the latest WeChat payment; each call to wechatPayMode replaces it.
	 */
	private static PayConstant.onPayResultListener wechatPayListener;
	
	public static void initWXPay(){
		try {
			// Probes for the WeChat SDK class first; if the SDK is not on the classpath the
			// exception is caught and api and req stay null.
			Class.forName("com.tencent.mm.opensdk.modelpay.PayReq");
			api = WXAPIFactory.createWXAPI(Constant.activity, null);
			api.registerApp(WeixinFunction.APP_ID);
			req = new PayReq();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 支付页面关闭后检查订单状态
	 */
	private static void afterCloseWebPay(final String orderSn,final PayConstant.onPayResultListener listener){
		// Polls the order status on a worker thread up to three times. A paid order shows the
		// result window and stops; otherwise the thread sleeps 5 s between tries, so the last
		// check happens about 10 s after the first and only then shows the error toast.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; i < 3; i++) {
					try {
						JSONObject orderInfoJson = new JSONObject(queryOrderStatus(orderSn));
						int error_code = orderInfoJson.optInt("error_code",-1);
						// Falls back to the localized "search_recharge_failed" text when the
						// server sends no message.
						String errorMsg = TextUtils.isEmpty(orderInfoJson.optString("error_msg", ""))?PayUtils.getWords("search_recharge_failed"):orderInfoJson.optString("error_msg", "");
						if(error_code==0){
							JSONObject dataJson = orderInfoJson.optJSONObject("data");
							final String virtual_amount = dataJson.optString("virtual_amount", "0");
							boolean order_status = dataJson.optBoolean("order_status", false);
							final String giftbagName = dataJson.optString("giftbag_name", "");
							if(order_status){
								final String errorMsgResult = errorMsg;
								
								Constant.activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if(TextUtils.isEmpty(giftbagName)){
											// With no gift bag name the window shows the server
											// message in place of the name; with a name it shows
											// the name and no message.
											new PayResultWindow("",  errorMsgResult, virtual_amount,listener).showWindow();
										}else{
											new PayResultWindow(giftbagName, "", virtual_amount,listener).showWindow();
										}
									}
								});
								break;
							}else{
								if(i==2){
									XinydToastUtil.showMessage(Constant.activity, errorMsg);
								}else{
									Thread.sleep(5000);
								}
							}
						}else{
							if(i==2){
								XinydToastUtil.showMessage(Constant.activity, errorMsg);
							}else{
								Thread.sleep(5000);
							}
							
						}
					} catch (Exception e) {
						XinydToastUtil.showMessage(Constant.activity, e.getMessage());
						break;
					}
				}
			}
		}).start();
	}
	/**
	 * Returns the raw server reply, or "" when the request throws.
	 */
	private static String queryOrderStatus(String orderSn){
		    String response = "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", Constant.CURRENT_USER.getUserId());
		params.put("order_sn", orderSn);
		
			try {
				response = XinydUtils.makeRequest(Constant.platformURL,
						params, "query_order_status");
			} catch (Exception e) {
				e.printStackTrace();
			}
			XinydUtils.logE("query_order_status:  " + response);
		return response;
	}
	
	/** 从请求下单结果的返回信息获取虚拟账号 **/
	private static String getVirtualAccount(String virtualAccount) {  
        // Keeps only digits, so a reply like "Account: 1234-5678" becomes "12345678"; all digits
        // in the text are joined, wherever they appear.
        String regEx = "[^0-9]"; // 非数字字符  
        Pattern p = Pattern.compile(regEx);  
        Matcher m = p.matcher(virtualAccount);  
        return m.replaceAll("").trim();  
    }  
	
	/** 下单后根据返回的url或post数据和支付类型，弹出支付窗口
	 * 
	 * @param payOrder  订单信息
	 * @param payMethodName  支付方式
	 */
	private static void URLPayMode(final PayOrder payOrder, final String payMethodName, final PayConstant.onPayResultListener listener){
		 PayRequestUtils.initialPayOrder(payOrder, new onCreateOrderResultListener() {
					
					@Override
					public void onComplete(String response) {
						// An empty response means initialPayOrder already showed the failure, so
						// nothing more is shown here.
						if(TextUtils.isEmpty(response)){
							return;
						}
						try {
							final JSONObject initialOrderJson = new JSONObject(response);
							int error_code = initialOrderJson.optInt("error_code",-1);
							if(error_code==0){
								JSONObject dataJson = initialOrderJson.getJSONObject("data");
								final String orderSn = dataJson.optString("order_sn", "");
								final String webUrl = dataJson.optString("url","");
								final JSONObject postDataJson = dataJson.optJSONObject("pay_infos");
								// A pay_infos object means the payment page needs a form POST;
								// without it the plain url is opened.
								if(postDataJson!=null){
									Constant.activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(!TextUtils.isEmpty(orderSn)){
												// The order number is saved locally before the page
												// opens, so it is stored even if the user closes the
												// page without paying.
												ExtraOrderDBManager.insertExtraOrder(orderSn);
											}
											try {
												String url = postDataJson.optString("post_url", "");
												// Builds a form body from every key except post_url,
												// skipping empty values and URL-encoding each value.
												// For {"post_url":"u","a":"x y","b":""} the loop
												// yields "&a=x+y". Key order follows the
												// JSONObject's iteration.
												Iterator<String> keys = postDataJson.keys();
												String postData = "";
												while(keys.hasNext())
												  {
												    String currentKey = keys.next();
												    String currentValue = postDataJson.optString(currentKey, "");
												    if(currentKey.equals("post_url")){
												    	continue;
												    }
												    if(!TextUtils.isEmpty(currentValue)){
												    	postData += "&"+currentKey + "="+URLEncoder.encode(currentValue,"UTF-8");
												    }
												  }
												// Removes the leading "&" that the loop adds before
												// every pair, giving "a=x+y" in the example above.
												postData = postData.substring(1,postData.length());
												 XinydUtils.logE("postData: "+postData);
												new WebPayView(url, payMethodName, EncodingUtils.getBytes(postData, "UTF-8"), new WebPayView.onControlWebViewListener() {
													
													@Override
													public void onClosed() {
														// Closing the page triggers the status poll, which
														// decides what the user sees.
														afterCloseWebPay(orderSn, listener);
														
													}
												}).showWindow();
											} catch (Exception e) {
												XinydToastUtil.showMessage(Constant.activity, e.getMessage());
											}
										}
									});
								}else{
									 Constant.activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if(!TextUtils.isEmpty(orderSn)){
												ExtraOrderDBManager.insertExtraOrder(orderSn);
											}
											new WebPayView(webUrl,payMethodName,
													new WebPayView.onControlWebViewListener() {
														
														@Override
														public void onClosed() {
															afterCloseWebPay(orderSn, listener);
														}
													}).showWindow();
										}
									});
								}
							}else{
								// A non-zero error code shows the server's message as a toast; the
								// listener is not called.
								XinydToastUtil.showMessage(Constant.activity, initialOrderJson.optString("error_msg", ""));
							}
						
						} catch (Exception e) {
							XinydToastUtil.showMessage(Constant.activity, e.getMessage());
						}
					}
		 });
	}
	
	public static void checkWXOrder(){
		
	}

	public static void wechatPayMode(final PayOrder payOrder,final PayConstant.onPayResultListener listener) {
		wechatPayListener = listener;
		// The callback runs on initialPayOrder's worker thread; an empty or unparsable response
		// makes the JSONObject constructor throw, and the catch ends the callback with nothing
		// shown.
		PayRequestUtils.initialPayOrder(payOrder, new onCreateOrderResultListener() {
			
			@Override
			public void onComplete(String response) {
				try {
					JSONObject initialOrderJson = new JSONObject(response);
					int error_code = initialOrderJson.optInt("error_code", -1);
					if(error_code==0){
						JSONObject dataJson = initialOrderJson.optJSONObject("data");
						String orderSn = dataJson.optString("order_sn", "");
						// Unlike the other handlers, the order number is saved without checking
						// for an empty value.
						ExtraOrderDBManager.insertExtraOrder(orderSn);
						String prepayId = dataJson.optString("prepayid");
						XinydUtils.logE("prepayId: "+prepayId);
						if(TextUtils.isEmpty(prepayId)){
							XinydUtils.logE("prepayId is empty");
							return;
						}
						
						// Reads the shared api, so initWXPay must have run before this point.
						if(!api.isWXAppInstalled()){
							XinydToastUtil.showMessage(Constant.activity, "请先安装微信");
							return;
						}
						
						// Payment fields come from the server's signed order; packageValue is the
						// fixed "Sign=WXPay" value, and sign must match the other fields as the
						// server produced them.
						req.appId             =  WeixinFunction.APP_ID;
						req.partnerId         =  dataJson.optString("partnerid");
						req.prepayId          =  prepayId;
						req.packageValue      =  "Sign=WXPay";
						req.nonceStr          =  dataJson.optString("noncestr");
						req.timeStamp         =  dataJson.optString("timestamp");
						req.sign              =  dataJson.optString("sign");
						api.sendReq(req);
					}else{
						XinydToastUtil.showMessage(Constant.activity, initialOrderJson.optString("error_msg"));
					}
				} catch (Exception e) {
				}
				
			}
		});
	}
	
	private static void aliPayMode(final PayOrder payOrder,final PayConstant.onPayResultListener listener){
		
	}
	
	private static void cardPayMode(final PayOrder payOrder,final String giftbagName,
			final PayConstant.onPayResultListener listener){
		// For card payments the server handles the charge while the order is created, so the
		// response is itself the result and no page is opened.
		PayRequestUtils.initialPayOrder(payOrder, new onCreateOrderResultListener() {
			
			@Override
			public void onComplete(String response) {
				try {
					JSONObject initialOrderJson = new JSONObject(response);
					final int errorCode = initialOrderJson.optInt("error_code", -1);
					final String errorMsg = initialOrderJson.optString("error_msg", "");
					
					JSONObject dataJson = initialOrderJson.optJSONObject("data");
					// A response with no data object is reported only as a toast, even when
					// error_code is 0.
					if(dataJson==null){
						XinydToastUtil.showMessage(Constant.activity, errorMsg);
						return;
					}
					final String virtualAmount = dataJson.optString("virtual_amount", "0");
					final String orderSn = dataJson.optString("order_sn", "");
					Constant.activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Success shows the gift bag name from the caller; failure shows the
							// server message. Both show the virtual amount, which defaults to "0".
							if(errorCode==0){
								if(!TextUtils.isEmpty(orderSn)){
									ExtraOrderDBManager.insertExtraOrder(orderSn);
								}
								new PayResultWindow(giftbagName, "", virtualAmount,listener).showWindow();
							}else{
								new PayResultWindow("",  errorMsg, virtualAmount,listener).showWindow();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					XinydToastUtil.showMessage(Constant.activity, e.getMessage());
				}
			}
		});
		
	}
	
	private static void virtualBankPayMode(final PayOrder payOrder,final PayConstant.onPayResultListener listener){
		// The server replies with a text in initial_res; it is shown as a toast, and its digits
		// are passed to onSuccessed as the account to transfer to.
		PayRequestUtils.initialPayOrder(payOrder, new onCreateOrderResultListener() {
			
			@Override
			public void onComplete(String response) {
				try {
					JSONObject initialOrderJson = new JSONObject(response);
					int errorCode = initialOrderJson.optInt("error_code", -1);
					String errorMsg = initialOrderJson.optString("error_msg", "");
					if(errorCode==0){
						JSONObject dataJson = initialOrderJson.getJSONObject("data");
						final String initialRes = dataJson.optString("initial_res", "");
						final String orderSn = dataJson.optString("order_sn", "");
						Constant.activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(!TextUtils.isEmpty(orderSn)){
									ExtraOrderDBManager.insertExtraOrder(orderSn);
								}
								XinydToastUtil.showMessage(Constant.activity, initialRes);
								if(listener!=null){
									listener.onSuccessed(getVirtualAccount(initialRes));
								}
							}
						});
					}else{
						XinydToastUtil.showMessage(Constant.activity, errorMsg,1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					XinydToastUtil.showMessage(Constant.activity, e.getMessage(),1);
				}
			}
		});
	}
	/**
	 * The bank path only creates and records the order; when a listener is present it just gets
	 * onSuccessed with an empty string.
	 */
	private static void bankPayMode(final PayOrder payOrder,final PayConstant.onPayResultListener listener){
		PayRequestUtils.initialPayOrder(payOrder, new onCreateOrderResultListener() {
			
			@Override
			public void onComplete(String response) {
				try {
					JSONObject initialOrderJson = new JSONObject(response);
					int errorCode = initialOrderJson.optInt("error_code", -1);
					if(errorCode==0){
						JSONObject dataJson = initialOrderJson.optJSONObject("data");
						String orderSn = dataJson.optString("order_sn", "");
						if(!TextUtils.isEmpty(orderSn)){
							ExtraOrderDBManager.insertExtraOrder(orderSn);
						}
						if(listener==null){
							// With no listener, the server's error_msg field is shown as a toast
							// even on success.
							XinydToastUtil.showMessage(Constant.activity, initialOrderJson.optString("error_msg"));
						}else{
							listener.onSuccessed("");
						}
					}else{
						XinydToastUtil.showMessage(Constant.activity, initialOrderJson.optString("error_msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The server returns a web address in sdk_url, which is opened with an ACTION_VIEW intent so
	 * another app or the browser handles it; no result reaches a listener.
	 */
	private static void googlePayMode(final PayOrder payOrder){
		PayRequestUtils.initialPayOrder(payOrder, new onCreateOrderResultListener() {
			
			@Override
			public void onComplete(String response) {
				try {
					JSONObject initialOrderJson = new JSONObject(response);
					int errorCode = initialOrderJson.optInt("error_code", -1);
					if(errorCode==0){
						JSONObject dataJson = initialOrderJson.optJSONObject("data");
						final String orderSn = dataJson.optString("order_sn", "");
						final String url = dataJson.optString("sdk_url");
						Constant.activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(!TextUtils.isEmpty(orderSn)){
									ExtraOrderDBManager.insertExtraOrder(orderSn);
								}
								try {
									Uri parse = Uri.parse(url);
									Intent intent = new Intent(Intent.ACTION_VIEW,parse);
									Constant.activity.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}else{
						XinydToastUtil.showMessage(Constant.activity, initialOrderJson.optString("error_msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Uses a separate server action, initial_platform_unique_order, with a smaller set of
	 * parameters and a fixed "google" platform type, instead of initialPayOrder.
	 */
	private static void googleStorePayMode(final PayOrder payOrder, final PayConstant.onPayResultListener listener){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("os_type", "android");
					params.put("pay_user_id", Constant.CURRENT_USER.getUserId());
					params.put("server_id", PayConstant.serverId);
					params.put("platform_type", "google");
					params.put("giftbag_id", payOrder.getGiftbagId());
					params.put("package_name", Constant.packageName);
					JSONObject dataJson = new JSONObject();
					try {
						dataJson.put("sdk_id", String.valueOf(Constant.channelID));
						if(!TextUtils.isEmpty(Constant.purchaseExtra)){
							dataJson.put("extra", Constant.purchaseExtra);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					params.put("extra_data", dataJson.toString());
					// 根据商品id向自己服务器获取订单id
					String res = XinydUtils.makeRequest(Constant.platformURL,
							params,"initial_platform_unique_order");
					XinydUtils.logE("doNewGooglePurchase res: " + res);
					// The listener hears onSuccessed as soon as the request returns, before the
					// response is parsed; later failures only show toasts.
					if(listener!=null){
						listener.onSuccessed("");
					}
					JSONObject resJson = new JSONObject(res);
					int error_code = resJson.optInt("error_code", -1);
					if (error_code == 0) {
						// third_product_id is the store product id and order_sn becomes the order
						// id passed on to the Google Play purchase flow.
						JSONObject data = resJson.getJSONObject("data");
						final  String sku = data.optString("third_product_id", "");
						final  String orderId = data.optString("order_sn", "");
						// The Play purchase starts on one more new thread, so this worker thread
						// ends right after scheduling it.
						new Thread() {
							@Override
							public void run() {
								XinydGoogleUtils.initGooglePlay(Constant.activity, sku, orderId,
										 Constant.CURRENT_USER.getUserId(), true,false);
							}
						}.start();
					} else {
						XinydToastUtil
								.showMessage(Constant.activity, resJson.optString("error_msg","創建訂單失敗"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					XinydToastUtil
							.showMessage(Constant.activity, "創建訂單失敗");
				}
			
			}
		}).start();
	}
	
	/**
	 * Sends the invoice fields on a worker thread and shows the server's error_msg as a toast
	 * whatever the error code; exceptions are only printed.
	 */
	public static void recordInvoiceInfo(final Invoice invoice){
	
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("os_type", "android");
					params.put("uid", Constant.CURRENT_USER.getUserId());
					params.put("invoice_type", invoice.getInvoiceType());
					params.put("invoice_bank_account", invoice.getBankAccount());
					params.put("invoice_name", invoice.getRealName());
					params.put("invoice_address", invoice.getAddress());
					params.put("invoice_area_code", invoice.getAreaCode());
					String res = XinydUtils.makeRequest(Constant.platformURL,
							params,"record_invoice_info");
					XinydUtils.logE("record_invoice_info:  "+ res);
					JSONObject resJson = new JSONObject(res);
					String msg = resJson.optString("error_msg");
					XinydToastUtil.showMessage(Constant.activity, msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * onComplete receives the raw server reply, or "" when the request failed, always on a worker
	 * thread.
	 */
	public interface onCreateOrderResultListener{
		void onComplete(String response);
	}
}

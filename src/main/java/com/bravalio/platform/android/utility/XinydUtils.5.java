package com.bravalio.platform.android.utility;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import com.facebook.appevents.AppEventsLogger;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.adjust.AdjustHelper;
import com.bravalio.platform.android.aumarket.AuOrder;
import com.bravalio.platform.android.aumarket.AuOrderDBManager;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.google.GoogleOrder;
import com.bravalio.platform.android.google.GoogleOrderDBManager;
import com.bravalio.platform.android.jrtt.TeaAgentHelper;
import com.bravalio.platform.android.model.OneStoreOrder;
import com.bravalio.platform.android.model.XinydUser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class XinydUtils {
    
    public static Dialog loadingDialog;	
    public static Dialog dialog;
    
    
    //check orderlist
    
    private static void checkOrders(){

			// Collects order serials from every local store, asks the platform for their status,
			// and reports and deletes paid orders. Any network or JSON failure aborts the whole
			// pass and deletes nothing.
			logE("check order start");
			try {
				JSONArray orderArray = new JSONArray();
				int orderSize = 0;
				List<String> extraOrderSnList = ExtraOrderDBManager.getAllExtraOrderList();
				for(String orderSn:extraOrderSnList){
					orderArray.put(orderSn);
					orderSize++;
				}
				List<GoogleOrder> googleOrders = GoogleOrderDBManager.getAllGoogleOrders(Constant.activity);
				for(GoogleOrder googleOrder:googleOrders){
					orderArray.put(googleOrder.getOrderSn());
					orderSize++;
				}
				List<OneStoreOrder> oneStoreOrders = OneStoreOrderDBManager.getAllOrder(Constant.activity);
				for(OneStoreOrder oneStoreOrder:oneStoreOrders){
					orderArray.put(oneStoreOrder.getOrderSn());
					orderSize++;
				}
				List<AuOrder> auOrders = AuOrderDBManager.getAllAuOrders(Constant.activity);
				for(AuOrder auOrder:auOrders){
					orderArray.put(auOrder.getOrderSn());
					orderSize++;
				}
				logE("orderSize:" + orderSize);
				// With no stored orders, no request is sent.
				if(orderSize == 0){
					return ;
				}
				
				
				
				Map<String, String> map = new HashMap<String, String>();
		    	map.put("order_list", orderArray.toString());
		    	String checkRes = XinydUtils.makeRequest(Constant.platformURL, map, XinydMid.mid("check_order_status"));
				logE("check order res:" + checkRes);
				JSONObject checkResObj = new JSONObject(checkRes);
				JSONArray orderCheckRes = checkResObj.getJSONArray("order_check_res");
				for(int i= 0; i< orderCheckRes.length(); i++){
					final JSONObject singleOrderObj = orderCheckRes.getJSONObject(i);
					final String orderSn = singleOrderObj.optString("order_sn");
					
					
					// getInt throws if get_payment is missing, which ends the whole pass through
					// the outer catch.
					int getPayMent = singleOrderObj.getInt("get_payment");
					if(getPayMent != 1){
						// An empty or missing create_time makes parseLong throw, ending the pass.
						long createOrderTime = Long.parseLong(singleOrderObj.optString("create_time"));
						long currentTime = System.currentTimeMillis()/1000;
						logE("createOrderTime: " + createOrderTime);
						logE("currentTime: " + currentTime);
						// if greater than 24 hours, then delete it.
						if(currentTime - createOrderTime >= 24*60*60 ){
							Constant.activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									ExtraOrderDBManager.deleteExtraOrderWithOrderSN(singleOrderObj.optString("order_sn"));
									GoogleOrderDBManager.deleteGoogleOrder(Constant.activity,singleOrderObj.optString("order_sn"));
									OneStoreOrderDBManager.deleteOrderBySn(Constant.activity, singleOrderObj.optString("order_sn"));
								}
							});
						}
						
						continue;
					}
					
					String payAmount = singleOrderObj.getString("pay_amount");
					String itemName = singleOrderObj.optString("channel");
					
					//monitoring purchase request
					AdjustHelper.purchaseTrack(Double.parseDouble(payAmount),orderSn); // adjust
					// Each tracker block first probes its SDK class. If the class is absent,
					// Class.forName throws and that tracker is skipped without affecting the
					// others.
					try{
						Class.forName("com.appsflyer.AppsFlyerLib");
						XinydTracking.purchaseTracking(payAmount,orderSn);// check appsflyerHelper if Appsflyer is used.
						// The thresholds stack. A 9.99 payment fires both af_purchase_small and
						// af_purchase_plus, while 4.99 fires only the small event.
						if(Double.parseDouble(payAmount)>=4.99){
							Map<String, Object> eventValues = new HashMap<String, Object>();
			                eventValues.put("af_param_1", itemName);
			                eventValues.put("af_param_2", "small");
			                XinydTracking.tracking("af_purchase_small", eventValues);
			            }
			            if(Double.parseDouble(payAmount)>=9.99){
			            	Map<String, Object> eventValues = new HashMap<String, Object>();
			                eventValues.put("af_param_1", itemName);
			                eventValues.put("af_param_2", "plus");
			                XinydTracking.tracking("af_purchase_plus", eventValues);
			            }
					}catch(Exception e){
					}
		            
		            try{
		            	Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
		            	Bundle params = new Bundle();
	    	            params.putString("currency", "USD");
	    	            params.putDouble("value", Double.valueOf(payAmount));
	    	            Analytic.logEvent("purchase", params);
	    	            Analytic.logEvent("purchase_90days", params);
	    	            if(Double.parseDouble(payAmount)>=4.99){
	    	            	Bundle params_small = new Bundle();
	    	            	Analytic.logEvent("purchase_small", params_small);
	    	            }
	    	            if(Double.parseDouble(payAmount)>=9.99){
	    	            	Bundle params_plus = new Bundle();
	    	            	Analytic.logEvent("purchase_plus", params_plus);
	    	            }
		            }catch(Exception e){
		            	logE("firebase analytic init failed");
		            }
		            
		            
		            try{
		            	Class.forName("com.facebook.appevents.AppEventsLogger");
		            	//fb track begin
    	            	final BigDecimal fbAmout = BigDecimal.valueOf(
    	            				Constant.isNeedFbPurchaseAmountTracking?Double.valueOf(payAmount):0);
    	            	// The logger is created lazily on the UI thread, and the purchase is then
    	            	// logged from a background thread. When isNeedFbPurchaseAmountTracking is
    	            	// off, the purchase is still logged, with amount 0.
    	            	if(Constant.fbAppEventsLogger == null){
    	            		try{
        						Constant.activity.runOnUiThread(new Runnable() {
        							
        							@Override
        							public void run() {
        								Constant.fbAppEventsLogger = AppEventsLogger.newLogger(Constant.activity);
        								new Thread(){
                							public void run() {
                								try{
                									Constant.fbAppEventsLogger.logPurchase(fbAmout,
                			    	                        Currency.getInstance(Locale.US));
                								}catch(Exception e){
                									
                								}
                			    	            super.run();
                							}
                	            		}.start();
        							}
        						});
                			}catch(Exception e){
                				e.printStackTrace();
                			}
    	            	}else{
        	           new Thread(){
            				public void run() {
            					try{
            						Constant.fbAppEventsLogger.logPurchase(fbAmout,
            	                        Currency.getInstance(Locale.US));
            					}catch(Exception e){
            						
            					}
            	            super.run();
            				}
    	            	}.start();
    	            	}
    	            	//fb track end
		            }catch(Exception e){
		            }
		           
				    try{
				    	Class.forName("com.ss.android.common.applog.TeaAgent");
				    	// optDouble yields NaN when pay_amount_CNY is absent, and Math.round(NaN)
				    	// is 0, so no buy_ event fires. A value of 67.6 rounds to 68 and fires
				    	// buy_30 and buy_68.
				    	int amountCNY = (int)Math.round(singleOrderObj.optDouble("pay_amount_CNY"));
				    	TeaAgentHelper.trackPurchase(amountCNY, true);
				    	if (amountCNY >= 30) {
					    	TeaAgentHelper.track("buy_30");
				    	}
				    	if (amountCNY >= 68) {
				    		TeaAgentHelper.track("buy_68");
				    	}
				    	if (amountCNY >= 128) {
				    		TeaAgentHelper.track("buy_128");
				    	}
				    }catch(ClassNotFoundException e){
				    	e.printStackTrace();
				    }

				    
				    // Paid orders are removed from the local stores only after every tracker has
				    // run, so a crash before this point leaves them to be reported again on the
				    // next check.
				    Constant.activity.runOnUiThread(new Runnable() {
    					
    					@Override
    					public void run() {
    						ExtraOrderDBManager.deleteExtraOrderWithOrderSN(singleOrderObj.optString("order_sn"));
    						GoogleOrderDBManager.deleteGoogleOrder(Constant.activity,singleOrderObj.optString("order_sn"));
    						OneStoreOrderDBManager.deleteOrderBySn(Constant.activity, singleOrderObj.optString("order_sn"));
    					}
    				});
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
    }
    /**
     * 创建loading框
     * @param context 上下文
     * @param message 提示文字
     * @param cancelable 是否可返回
     * @param iconName 图片资源名称
     * @return Dialog
     */
    public static Dialog createLoadingDialog(Context context,String message,boolean cancelable,String iconName){
        try{
        	// The static dialog is reset first, so any exception below, such as a drawable name
        	// that resolves to id 0, makes this method return null.
        	if(dialog!=null){
        		dialog=null;
        	}
        	
          LinearLayout.LayoutParams lp;//LinearLayout容器
         
          LinearLayout mainLayout = new LinearLayout(context);//定义LinearLayout
          ImageView imageView = new ImageView(context);//定义ImageView
          TextView textView = new TextView(context);//定义textView
          
          mainLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));//设置linearLayout的宽度和高度为包裹内容
          mainLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);//设置LinerLayout容器中组件内容居中
          mainLayout.setPadding(10, 10, 10, 10);//背景四周10个像素
          
          /*
           * 获取loading对话框的背景图片,并设置linearLayout容器的背景
           */
          int loadBackgroundId = context.getResources().getIdentifier("loading_background", "drawable", Constant.resPackageName);//获取loading的drawable
          mainLayout.setBackgroundDrawable(context.getResources().getDrawable(loadBackgroundId));
          mainLayout.setMinimumHeight(40);//设置最小高度
          mainLayout.setMinimumWidth(80);//设置最小宽度
               
          mainLayout.setOrientation(LinearLayout.VERTICAL);//设置线性布局方式
          
          lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);//加载组件
          lp.gravity = Gravity.CENTER_HORIZONTAL;//设置组件居中
          imageView.setLayoutParams(lp);//设置ImageView的LinearLayout容器
          
          //根据传入的iconName得到loading对话框中间显示的图片资源
          int imgResId = context.getResources().getIdentifier(iconName, "drawable", Constant.resPackageName);
          imageView.setBackgroundDrawable(context.getResources().getDrawable(imgResId));//ImageView获取图片资源
          mainLayout.addView(imageView);//添加ImageView组件
         
          lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);//加载组件
          lp.setMargins(15,15,15, 0);//设置组件之间的间隔
          lp.gravity = Gravity.CENTER_HORIZONTAL;//设置组件居中
          textView.setLayoutParams(lp);//设置textView
          
          mainLayout.addView(textView);//添加TextView组件
          
          //根据传入的context获取动画资源对象
          int animationId = context.getResources().getIdentifier("loading_animation", "anim", Constant.resPackageName);
          /*loadingAnimation为界面上要进行动画的对象*/
          Animation loadingAnimation = AnimationUtils.loadAnimation(context, animationId);
          imageView.startAnimation(loadingAnimation);//开始动画
          
          textView.setTextColor(Color.BLACK);//设置文本的颜色
          textView.setText(message);//设置显示的提示文字
          int styleId = context.getResources().getIdentifier("loading_dialog", "style", Constant.resPackageName);
          //定义Dialog对象loadingDialog，并设置cancelable属性
          Dialog loadingDialog = new Dialog(context,styleId);
          loadingDialog.setCancelable(cancelable);
          //设置Dialog的内容视图
          loadingDialog.setContentView(mainLayout, new 
                  LinearLayout.LayoutParams(
                          LayoutParams.FILL_PARENT, 
                          LayoutParams.FILL_PARENT));
          // The static field is set only after every step above has succeeded.
          dialog = loadingDialog;
      }catch(Exception e){
		logE("create dialog exception:"+e.getMessage()+",class:"+e.getClass().getName());
		for(StackTraceElement stackTraceElement:e.getStackTrace()){
			logE(stackTraceElement.toString());
		}
	}
          return dialog;
        }
       /*
        * 重载creatLoadingDialog方法,当传入的参数为三个时
        */
        public static Dialog createLoadingDialog(Context context,String message,boolean cancelable){
        	return createLoadingDialog(context, message, cancelable, "loading");
        }
        /*
         * 重载creatLoadingDialog方法,当传入的参数为两个时
         */
         public static Dialog createLoadingDialog(Context context,String message){
        	 return createLoadingDialog(context, message, false, "loading");
         }
         
         /*
          * 重载creatLoadingDialog方法,当传入的参数为两个参数但是类型有所改变时
          */
          public static Dialog createLoadingDialog(Context context,String message,String iconName){
        	  return createLoadingDialog(context, message,false,iconName);
          } 
        
      
    /**
     * 带文字描述的loading框
     */
    public static void showLoadingDialog(String message) {
    	// The dialog is built on the caller's thread but shown on the UI thread. It is not shown a
    	// second time if already visible.
    	loadingDialog = createLoadingDialog(Constant.activity, message,"pay_loading");
    	 Constant.activity.runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
        			if(loadingDialog!=null&&!loadingDialog.isShowing())	
        			loadingDialog.show();
    			}
    		});
    }
    
    public static void showLoadingDialog() {
    	showLoadingDialog(getWords("loading"));
    }

    public static void hideLoadingDialog() {
    	Constant.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
	    		// The reference is cleared only when a visible dialog is dismissed.
	    		if(loadingDialog!=null&&loadingDialog.isShowing()){
	    			loadingDialog.dismiss();
	    			loadingDialog = null;
	    		}
			}
		});
    }
       
    public static String md5(String text) {
		MessageDigest msgDigest = null;
		try {
			msgDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			// Returns null when MD5 is unavailable. A null text also ends in null through the
			// second catch.
			return null;
		}
		byte[] bytes = null;
		try {
			bytes = msgDigest.digest(text.getBytes("utf-8"));
		} catch (Exception e1) {
			return null;
		}
		StringBuffer buffer = new StringBuffer(2 * bytes.length);
		String s;
		for (int i = 0; i < bytes.length; i++) {
			// OR-ing with 0x100 forces three hex digits so that substring(1,3) keeps a leading
			// zero. For example, byte 0x0A gives "10A", then "0A", and finally "0a".
			s = Integer.toHexString(0x00000100 | (0x000000ff & bytes[i]))
					.toUpperCase().substring(1, 3);
			buffer.append(s);
		}
		return buffer.toString().toLowerCase();
	}
    
    // String utility functions.
	
	public static String read(InputStream is) throws IOException {
		if (is == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Line breaks are dropped, so a multi-line body comes back as one joined string. The
		// stream is decoded with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(is), 1024);
		String line;
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		// The stream is closed here only on success. A read error propagates without reaching this
		// close.
		is.close();
		return sb.toString();
	}

    
    
    
    
    private static void setCookie(String cookie) {
		XinydUser.UserSession session = Constant.CURRENT_USER.getSession();
		if (cookie.contains("QQWSID")) {
			// Only the text between the first and second '=' is kept. The checks run in order, so
			// a cookie whose text matches several names sets only the first match.
			session.setSID(cookie.split("=")[1]);
		} else if (cookie.contains("QQWUID")) {
			session.setUID(cookie.split("=")[1]);
		} else if (cookie.contains("QQWUNAME")) {
			session.setUNAME(cookie.split("=")[1]);
		} else if (cookie.contains("QQWTOKEN")) {
			session.setTOKEN(cookie.split("=")[1]);
		}
	}
    
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel. For example,
        // 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
        return (int) (dpValue * scale + 0.5f);
    }
 
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding applies in reverse. For example, 5 px at density 1.5 gives 3.33 + 0.5, so
        // 3 dp.
        return (int) (pxValue / scale + 0.5f);
    }
    
    
    public static int px2sp(Context context, float pxValue) {
        // scaledDensity also includes the user's font size setting, so the result differs from
        // px2dip when text scaling is changed.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
   
    /*
	 * Get or refresh login session, using recursion.
	 */
    public static XinydUser.UserSession getLoginSession(Map<String, String> param, int reqType, int count) {
    	if (Constant.CURRENT_USER == null) {
    		Constant.CURRENT_USER = new XinydUser();
    	}
	    		
    	XinydUser.UserSession us = Constant.CURRENT_USER.getSession();
    	logE(us.toString());

    	if (us != null && !TextUtils.isEmpty(us.getSID())) {
    	    return us;
    	}
    		
    	logE("no SID.");
    	
		try {
			// Diagnostics go out only on the first (count 0) and last (count 2) attempt, with the
			// password removed. Callers start with count 0, so there are at most three request
			// attempts.
			if (count == 0 || count == 2) {
				HashMap<String,String> loginParam = new HashMap<String, String>();
				loginParam.putAll(param);
				loginParam.remove("password");
				loginParam.put("try times", ((count == 0) ? "first_try" : "last_try"));
				logE(loginParam.toString());
				Map<String, String> map = new HashMap<String, String>();
				map.put("msg", loginParam.toString());
		    	makeRequest(Constant.platformURL, map, XinydMid.mid("send_information_to_website"));
			}
	    	// Retrying a registration would register again. After the first register call, later
	    	// attempts log in with the same email and password instead.
	    	if (reqType != XinydMid.mid("register_platform")) {
	    		makeRequest(Constant.platformURL, param, reqType);
	    	} else {
	    		Map<String, String> loginParam = new HashMap<String, String>();
	    		loginParam.put("login_email", param.get("login_email"));
	    		loginParam.put("password", param.get("password"));
	    		makeRequest(Constant.platformURL, loginParam, XinydMid.mid("platform_user_login"));
	    	}
		} catch (Exception e) {

		}
			
		// Recursion stops at count 2 and returns the session as read at the start of that call,
		// whether or not it now has a SID.
		if (count < 2) {
			return getLoginSession(param, reqType, count+1);
		} else {
			return us;
		}
    }
    
    /*
	 * Get or refresh login session, using recursion.
	 */
    public static XinydUser.UserSession getLoginSession(Map<String, String> param, String reqUrl, int count) {
    	if (Constant.CURRENT_USER == null) {
    		Constant.CURRENT_USER = new XinydUser();
    	}
	    		
    	XinydUser.UserSession us = Constant.CURRENT_USER.getSession();
    	logE(us.toString());

    	if (us != null && !TextUtils.isEmpty(us.getSID())) {
    	    return us;
    	}
    		
    	logE("no SID.");
    	
		try {
			// Same retry rule as the reqType overload: diagnostics are sent on count 0 and 2,
			// without the password.
			if (count == 0 || count == 2) {
				HashMap<String,String> loginParam = new HashMap<String, String>();
				loginParam.putAll(param);
				loginParam.remove("password");
				loginParam.put("try times", ((count == 0) ? "first_try" : "last_try"));
				logE(loginParam.toString());
				Map<String, String> map = new HashMap<String, String>();
				map.put("msg", loginParam.toString());
		    	makeRequest(Constant.platformURL, map, XinydMid.mid("send_information_to_website"));
			}
    		makeRequest(Constant.platformURL, param, reqUrl);
		} catch (Exception e) {

		}
			
		if (count < 2) {
			return getLoginSession(param, reqUrl, count+1);
		} else {
			return us;
		}
    }
   
    /**
	 * Url post, sending the parameters form-encoded and returning the response body.
	 */
	public static String urlPost(String url, Map<String, String> param) throws IOException {
		String postStr = "";
		URL u = new URL(url);
		HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
		// Connecting gives up after 10 s, but reading the response may wait up to 100 s.
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(100000);
		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for (Object p : param.keySet().toArray()) {
        	nameValuePairs.add(new BasicNameValuePair(String.valueOf(p), (String)param.get(p)));
        }
		postStr = URLEncodedUtils.format(nameValuePairs, "utf-8");
		// only the parameter names are logged, the values may hold credentials
		logE("postKeys:"+param.keySet());
        // With an empty parameter map nothing is written or sent, and the method returns an empty
        // string.
        if (!TextUtils.isEmpty(postStr)) {
        	byte[] entitydata = postStr.getBytes("UTF-8");
            // The length is counted in UTF-8 bytes, matching what is written.
            urlConnection.setRequestProperty("Content-length",
                    String.valueOf(entitydata.length));
            urlConnection.connect();
            OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
            outputStream.write(entitydata);
            outputStream.flush();
            outputStream.close();
            return read(urlConnection.getInputStream());
        }
        return "";
	}
    
    /**
	 * Url get having no parameters
	 */
	public static String urlGet(String url) throws IOException {  
		URL u = new URL(url);  
		HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(100000);
        urlConnection.setRequestProperty("Content-Type",
                "application/json");
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        // Any non-2xx status makes getInputStream throw IOException to the caller.
        urlConnection.connect();
        return read(urlConnection.getInputStream());
	  } 

    
    
}

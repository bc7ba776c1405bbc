package com.bravalio.platform.android.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Base64;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SDKLog;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.amazon.AmazonFunction;
import com.bravalio.platform.android.fb.FacebookInterface;
import com.bravalio.platform.android.fb.NewFBFunction;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.line.LineFunction;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.twitter.TwitterFunction;
import com.bravalio.platform.android.vk.VKFunction;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.InputMismatchException;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public final class XinydUtils {
	private static boolean doGooglePurchaseFlag = false;
	  /**
	   * google 购买商品流程
	   * @param activity 当前activity
	   * @param isSubscribe 是否是订阅制商品
	   * @param channelID 厂商渠道id
	   * @param serverID 区服ID（可为空）
	   * @param cnPaymentAmout 支付金额（可为空）
	   * @param packageID 礼包id（可为空）
	   * @param extra 厂商透传信息
	   * @param payMethodData 支付方式数据（可为空）
	   */
	  public static void buyGoogleGood(final Activity activity, final boolean isSubscribe,
	      final String channelID, final String serverID, final String cnPaymentAmout,
	      final String packageID, final String extra, final String payMethodData) {
	    if (doGooglePurchaseFlag) {
	      return;
	    }
	    doGooglePurchaseFlag = true;
	    try {
	      checkInit();
	      Constant.channelID = (TextUtils.isEmpty(channelID)) ? "" : channelID;
	      Constant.CURRENT_SERVER = serverID;
	      Constant.purchaseExtra = (TextUtils.isEmpty(extra)) ? "" : extra;
	        doGooglePurchaseFlag = false;
	      Thread thread =
	          new Thread() {
	            @Override
	            public void run() {
	              Map<String, String> params = new HashMap<String, String>();
	              if (Constant.CURRENT_USER == null || TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())
	                  || TextUtils.isEmpty(Constant.googlePaymentId)
	                  || TextUtils.isEmpty(Constant.googlePaymentCurrency)) {
	                logE("do google purchase current user or user id is empty");
	                  XinydToastUtil.showMessage(activity, getWords("initial_order_failed"));
	                  return;
	              }
	              params.put("uid", Constant.CURRENT_USER.getUserId());
	              params.put("server_id", serverID);
	              params.put("payment_id", Constant.googlePaymentId);
	              params.put("currency_name", Constant.googlePaymentCurrency);
	              params.put("pay_amount", TextUtils.isEmpty(cnPaymentAmout)? "" : cnPaymentAmout);
	              params.put("package_name", Constant.packageName);
	              if (!TextUtils.isEmpty(packageID)) {
	                params.put("giftbag_id", packageID);
	              }
	              if (!TextUtils.isEmpty(payMethodData)) {
	                params.put("pay_method_data", payMethodData);
	              }
	              String responseString = "";
	              String url = "";
	              JSONObject gameDataObject = new JSONObject();
	              try {
	                gameDataObject.put("sdk_id", String.valueOf(Constant.channelID));
	                if (!TextUtils.isEmpty(Constant.purchaseExtra)) {
	                  gameDataObject.put("extra", Constant.purchaseExtra);
	                }
	              } catch (JSONException e1) {
	                e1.printStackTrace();
	              }
	              params.put("game_data", gameDataObject.toString());
	              JSONObject extra_data = new JSONObject();
	              try {
	                extra_data.put("channel", Constant.channel);
	              } catch (JSONException e1) {
	                e1.printStackTrace();
	              }
	              params.put("extra_data", extra_data.toString());
	              try {
	                if (isSubscribe) {
	                  url = XinydMid.mid("create_subscribe_order");
	                } else {
	                  url = XinydMid.mid("cn_channel_pay");
	                }
	                responseString = XinydUtils.makeRequest(Constant.platformURL, params, url);
	                logE("do google purchase order res:" + responseString);
	                JSONObject obj = new JSONObject(responseString);
	                int errorCode = obj.getInt("error_code");
	                if (errorCode == 0) {
	                  logE("do google purchase cnchannel pay success");
	                  String order_id = obj.getString("order_sn");
	                  JSONObject initial_res = obj.getJSONObject("initial_res");
	                  String thidProductId = initial_res.getString("third_product_id");
	                  XinydGoogleUtils.initGooglePlay(activity, thidProductId, order_id,
	                      Constant.CURRENT_USER.getUserId(), true, isSubscribe);
	                } else {
	                  logE("do google purchase cnchannel pay errorCode != 0");
	                  String errorMsg = obj.optString("error_msg", getWords("initial_order_failed"));
	                  XinydToastUtil.showMessage(activity, errorMsg);
	                }
	              } catch (JSONException e) {
	                logE("do google purchase cnchannel pay get Exception");
	                XinydToastUtil.showMessage(activity, getWords("networkError"));
	                SDKLog.writeLogTOFile("JSONException - GooglePlayPurchaseFragment:handleOrder " +  responseString, 2);
	              } catch (Exception e) {
	                logE("do google purchase cnchannel pay get Exception");
	                e.printStackTrace();
	              }
	            }
	          };
	      thread.start();
	      return;
	    } catch (Exception e) {
	      logE("do google purchase cnchannel pay get Exception");
	      logE("google purchase error:" + e.getMessage());
	      return;
	    } finally {
	      doGooglePurchaseFlag = false;
	    }
	  }
	  /**
	   * 6.0以上检查是否已获得某一权限
	   * @return 是否已获得权限
	   */
	  public static boolean selfPermissionGranted(String permission) {
	    boolean result = true;
	    if (Build.VERSION.SDK_INT >= 23 ) {
	    	int targetSdkVersion = -1;
		    try {
		        targetSdkVersion = Constant.activity.getPackageManager().getPackageInfo(Constant.packageName, 0).applicationInfo.targetSdkVersion;
		    } catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace();
		    }
		    if(targetSdkVersion >= 23){
		    	if (ActivityCompat.checkSelfPermission(Constant.activity,permission) != PackageManager.PERMISSION_GRANTED ) {
			        result = false;
			    }
		    } else{
		    	if (PermissionChecker.checkSelfPermission(Constant.activity,permission)
			            != PackageManager.PERMISSION_GRANTED ) {
			        result = false;
			    }
		    }
	    }
	    return result;
	  }
	  /**
	   * 6.0以上申请某一权限
	   */
	  public static boolean getPermission(String permission,int actionType){
	    boolean resultPermission = false;
	      try {
	    	  if (selfPermissionGranted(permission)) {
		          logE("have permission");
		          resultPermission = true;
		        } else {
		          logE("request permission");
		          ActivityCompat.requestPermissions(Constant.activity, new String[]{permission}, actionType);
		        }
	      } catch (Exception e) {
	      }
	    return resultPermission;
	  }
	  /**
	   * 6.0以上申请某一权限后获得结果调用
	   */
	  public static void onRequestPermissionsResult(int requestCode,
	      String permissions[], int[] grantResults){
	    switch (requestCode) {
	      case 28672:
	      case 28673:
	      case 28674:
	      case 28675:
	    	case 31129:
	        if (grantResults.length > 0) {
	          boolean isGranted = true;
	          for (int i = 0; i < grantResults.length; i++) {
	            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
	              isGranted = false;
	              break;
	            }
	          }
	          if (isGranted) {
	            if (Constant.onRequestPermissionListener != null) {
	              Constant.onRequestPermissionListener.onSuccess();
	            }
	          } else {
	            if (Constant.onRequestPermissionListener != null) {
	              Constant.isRefusedOnce = shouldShowRequest(Constant.activity,permissions);
	              if(Constant.isRefusedOnce && Constant.refusedCode == 1){
	            	  Constant.onRequestPermissionListener.onFailed(Constant.refusedCode);
	              } else{
	            	  Constant.onRequestPermissionListener.onFailed(-1);
	                  
	              }
	            }
	          }
	        }else{
	        	if (Constant.onRequestPermissionListener != null) {
		            Constant.onRequestPermissionListener.onFailed(-1);
		        }
	        }
	        break;
	    }
	  }
	public static void delDeviceId() {
		boolean b = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	    String path = Environment.getExternalStorageDirectory().getPath()+"/downloads/"+Constant.packageName+"/device";
	    String localPath = Constant.activity.getFilesDir().getAbsolutePath();
	    try {
	    	if(b) {
	    		File file = new File(path+"/sys.bin");
	    		File localFile = new File(localPath+"/sys.bin");
	    		if(file.exists()){
	    			file.delete();
	    		}
	    		if(localFile.exists()){
	    			localFile.delete();
	    		}
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	public static void setDeviceId() {
		setDeviceId("");
	}
	public static void setDeviceId(String deviceId) {
		boolean b = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	    String path = Environment.getExternalStorageDirectory().getPath()+"/downloads/"+Constant.packageName+"/device";
	    String localPath = Constant.activity.getFilesDir().getAbsolutePath();
	    File file;
	    try {
	      if (!b) {
	        logE("sd card not exist");
	        path = localPath;
	      } else if (!selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	        logE("has not storage permission");
	        path = localPath;
	      } else {
	        logE("has Storage Permission");
	      }
	    } catch (Exception e) {
	      path = "";
	    }
	    if (!TextUtils.isEmpty(path)) {
	      file = new File(path);
	      if (!file.exists()) {
	        if (!file.mkdirs()) {
	          if (!file.isDirectory()) {
	            logE("make/find path failed");
	            path = "";
	          } else {
	            logE("make/find path success");
	          }
	        } else {
	          logE("make/find path success");
	        }
	      } else if (!file.isDirectory()) {
	        logE("make/find path failed");
	        path = "";
	      } else {
	        logE("make/find path success");
	      }
	      if (!TextUtils.isEmpty(path)) {
	        file = new File(path + "/sys.bin");
	        if (!file.exists()) {
	          logE("start write new file");
	          boolean creatable = false;
	          try {
	            creatable = file.createNewFile();
	            if (!creatable) {
	              logE("weite new file failed");
	            }
	          } catch (IOException e) {
	            e.printStackTrace();
	          }
	          if (!creatable) {
	            path = "";
	          } else {
	          	if(TextUtils.isEmpty(deviceId)){
	          		deviceId =  Settings.Secure.getString(
	      	              Constant.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	          	}
	          	if (!TextUtils.isEmpty(deviceId)) {
	                  try {
	                    String logData = deviceId + ";" + md5(deviceId + "xyddevicelog");
	                    printBinFile(file.getAbsolutePath(), logData);
	                    logE("logString:" + logData);
	                  } catch (Exception e) {
	                  }
	                }
	          }
	        } else if (!file.exists() || file.isDirectory()) {
	          logE("can not create new file");
	          path = "";
	        } else {
	          String logString = "";
	          logE("find file,check data");
	          try {
	            String storedId = "";
	            logString = readBinFile(file.getAbsolutePath());
	            if (!TextUtils.isEmpty(logString)) {
	              String info[] = logString.split(";");
	              if (info.length == 2) {
	                String tmpAppID = info[0];
	                String tmpSign = info[1];
	                String sign = md5(tmpAppID + "xyddevicelog");
	                if (!sign.equals(tmpSign)) {
	              	  file.delete();
	                } else {
	                  storedId = tmpAppID;
	                }
	              }
	            }
	            deviceId = storedId;
	          } catch (Exception e) {
	            logE("check data exception occurred:" + e.getMessage());
	            path = "";
	          }
	        }
	      }
	    }
	    if (TextUtils.isEmpty(path)) {
	      deviceId =  Settings.Secure.getString(
	              Constant.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	    }
	    try {
	      String compare = deviceId.replaceAll("0", "");
	      if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(compare)) {
	        if (TextUtils.isEmpty(deviceId)) {
	          deviceId = Settings.Secure.getString(
	              Constant.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	        }
	        if (TextUtils.isEmpty(deviceId)) {
	          deviceId = "can not get device id";
	        }
	      }
	      Constant.deviceID = deviceId;
	      logE("device id : " + Constant.deviceID);
	    } catch (Exception e) {
	      if (TextUtils.isEmpty(deviceId)) {
	        deviceId = Settings.Secure.getString(
	            Constant.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	      }
	      if (TextUtils.isEmpty(deviceId)) {
	        deviceId = "can not get device id";
	      }
	      Constant.deviceID = deviceId;
	      logE("device id : " + Constant.deviceID);
	    }
	}
	/**
	 * 返回当前目录下设备id
	 */
	public static String checkDeviceIdFile(String path){
		String deviceId = "";
	    File file;
	    try {
    		file = new File(path + "/sys.bin");
    		if (!file.exists() || file.isDirectory()) {
    			logE("no device id file exists, file path:" + file.getAbsolutePath());
    	      } else {
    	        String logString = "";
    	        try {
    	          logString = readBinFile(file.getAbsolutePath());
    	          if (!TextUtils.isEmpty(logString)) {
    	            String info[] = logString.split(";");
    	            if (info.length == 2) {
    	              String tmpAppID = info[0];
    	              String tmpSign = info[1];
    	              String sign = md5(tmpAppID + "xyddevicelog");
    	              if (!sign.equals(tmpSign)) {
    	            	  file.delete();
    	              }else { 
    	            	  deviceId = tmpAppID;
    	              }
    	            }
    	          }
    	        } catch (Exception e) {
    	          logE("check data failed:" + e.getMessage());
    	        }
    	      }
	    } catch (Exception e) {
	    }
	    return deviceId;
	}
	public static String checkAttributeLang(String path){
		String content = "";
		try {
	    	File langfile = new File(path + "/" + Constant.AttributeLangFileName);
		    if(langfile.exists() && !langfile.isDirectory()) {
		    	content = XinydFileUtils.readContentFromFile(langfile);
		    }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
		return content;
	}
	public static void setAttributeLang(String content){
		String path = Environment.getExternalStorageDirectory().getPath()+"/downloads/"+Constant.packageName+"/device";
	    String localPath = Constant.activity.getFilesDir().getAbsolutePath();
		try {
	    	if (selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	    		File langfile = new File(path + "/" + Constant.AttributeLangFileName);
	    		if(langfile.exists()) {
	    			langfile.delete();
	    		}
	    		XinydFileUtils.writeContentToFile(langfile, content);
	    	} else {
	    		File langfile = new File(localPath + "/" + Constant.AttributeLangFileName);
	    		if(langfile.exists()) {
	    			langfile.delete();
	    		}
	    		XinydFileUtils.writeContentToFile(langfile, content);
	    	} 
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	}
	 /**
	   * 只处理 数字 和 字母
	   * Encrypt String
	   * @param input    拟加密的字符串
	   * @return 加密后的字符串
	   */
	  public static String encryptString(String input) throws InputMismatchException {
	    String pattern = "[A-Za-z0-9]+";
	    Pattern r = Pattern.compile(pattern);
	    Matcher m = r.matcher(input);
	    if (!m.matches()) {
	      throw new InputMismatchException("input has unknown character");
	    }
	    char[] originChars = input.toCharArray();
	    char[] encrptChars = new char[originChars.length];

	    for (int i = 0; i < originChars.length; i++) {
	      char curentChar = originChars[i];
	      //===================various scenes=========================
	      if (curentChar >= 48 && curentChar <= 54) { // 0-6
	        curentChar = (char) (curentChar + 3);
	      } else if (curentChar >= 55 && curentChar <= 57) { // 7-9
	        curentChar = (char) (curentChar - 7);
	      } else if (curentChar >= 65 && curentChar <= 84) { // A-T
	        curentChar = (char) (curentChar + 6);
	      } else if (curentChar >= 85 && curentChar <= 90) { // U-Z
	        curentChar = (char) (curentChar - 20);
	      } else if (curentChar >= 97 && curentChar <= 113) { // a-q
	        curentChar = (char) (curentChar + 9);
	      } else if (curentChar >= 114 && curentChar <= 122) { // r-z
	        curentChar = (char) (curentChar - 17);
	      }
	      //===================various scenes=========================
	      encrptChars[i] = curentChar;
	    }
	    String result = Base64.encodeToString(String.copyValueOf(encrptChars).getBytes(), Base64.DEFAULT);
	    if (!TextUtils.isEmpty(result)) {
	      result = "WESTLAKE@" + result;
	    }
	    return result;
	  }
	  public static String decryptString(String input) throws InputMismatchException {
	    if (TextUtils.isEmpty(input) || !input.startsWith("WESTLAKE@")) {
	      throw new InputMismatchException("input mismatch:" + input);
	    }
	    String raw = input.substring("WESTLAKE@".length());
	    String restore = new String(Base64.decode(raw, Base64.DEFAULT));
	    char[] originChars = restore.toCharArray();
	    char[] decrptChars = new char[originChars.length];

	    for (int i = 0; i < originChars.length; i++) {
	      char curentChar = originChars[i];
	      //===================various scenes=========================
	      if (curentChar >= 51 && curentChar <= 57) { // 3-9
	        curentChar = (char) (curentChar - 3);
	      } else if (curentChar >= 48 && curentChar <= 50) { // 0-2
	        curentChar = (char) (curentChar + 7);
	      } else if (curentChar >= 71 && curentChar <= 90) { // G-Z
	        curentChar = (char) (curentChar - 6);
	      } else if (curentChar >= 65 && curentChar <= 70) { // A-F
	        curentChar = (char) (curentChar + 20);
	      } else if (curentChar >= 106 && curentChar <= 122) { // j-z
	        curentChar = (char) (curentChar - 9);
	      } else if (curentChar >= 97 && curentChar <= 105) { // a-i
	        curentChar = (char) (curentChar + 17);
	      }
	      //===================various scenes=========================
	      decrptChars[i] = curentChar;
	    }
	    return String.copyValueOf(decrptChars);
	  }
	  /**
	   * 获取第三方账号的角色区服信息
	   */
	  public static void getTpUserGameInfo(String type, final String serverId, final Xinyd.GetTpUserGameInfoListener listener) {
	    int typeInt = -1;
	      switch (type) {
	          case "vk":
	              typeInt = 4;
	              break;
	          case "google":
	              typeInt = 0;
	              break;
	          case "fb":
	              typeInt = 1;
	              break;
	          case "line":
	              typeInt = 2;
	              break;
	          case "twitter":
	              typeInt = 3;
	              break;
	          case "amazon":
	              typeInt = 5;
	              break;
	      }
	    switch (typeInt) {
	      case 0:
	        logE("========= getTpUserGameInfo google ========");
	        XinydGoogleUtils.googleBindFlag = false;
	        Constant.activity.runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
	              // 记得登出fb
	              try {
	                  NewFBFunction.getInstance(Constant.activity).logout();
	              } catch (Exception e) {
	                  e.printStackTrace();
	              }
	              GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(Constant.activity, "check_info", new GoogleLoginHelper.GoogleLoginListener() {
	                  @Override
	                  public void onFailed(int errorCode, String errorMsg, Exception e) {
	                      if (e != null) {
	                          if (listener != null) {
	                              listener.onException(e);
	                          }
	                      } else {
	                          if (listener != null) {
	                              listener.onFailed(null, errorCode, errorMsg);
	                          }
	                      }
	                  }
	                  @Override
	                  public void onComplete(XinydResponse response, XinydUser user) {
	                      try {
	                          String userGameInfo = response.getExtras();
	                          int errorCode = response.getShortErrorCode();
	                          String errorMsg = response.getMsg();
	                          logE("google check Info errorCode: " + errorCode + " , errorMsg: " + errorMsg);
	                          if (listener != null && errorCode != 0 && !TextUtils.isEmpty(errorMsg)) {
	                              listener.onFailed(userGameInfo, errorCode, errorMsg);
	                          }
	                          if (listener != null && errorCode == 0 && TextUtils.isEmpty(errorMsg)) {
	                              listener.onSuccess(userGameInfo);
	                          }
	                      } catch (Exception e) {
	                          if (listener != null) {
	                              listener.onException(e);
	                          }
	                      }
	                  }
	              });
	              if (helper != null) {
	                  helper.setServerId(serverId);
	                  if (Build.VERSION.SDK_INT >= 11) {
	                      helper.executeOnExecutor(Executors.newCachedThreadPool());
	                  } else {
	                      helper.execute();
	                  }
	              }
	          }
	        });
	        break;
	      case 1:
	        if (Build.VERSION.SDK_INT >= 15) {
	          logE("use new facebook function: check info");
	          NewFBFunction.getInstance(Constant.activity).logout();
	          NewFBFunction.getInstance(Constant.activity).checkInfo(serverId, 2, new FacebookInterface.OnCheckInfoListener() {
	            @Override
	            public void onComplete(XinydResponse response, String username, int errorCode, Exception e) {
	              logE("facebook check Info errorCode: " + errorCode + " , errorMsg: " + username);
	              if (response != null) {
	                String userGameInfo = "";
	                try {
	                  userGameInfo = response.getExtras();
	                } catch (Exception ex) {
	                  if (listener != null) {
	                    listener.onException(ex);
	                  }
	                }
	                if (errorCode != 0) {
	                  if (listener != null) {
	                    listener.onFailed(userGameInfo, errorCode, username);
	                  }
	                }
	                if (errorCode == 0) {
	                  if (listener != null) {
	                    listener.onSuccess(userGameInfo);
	                  }
	                }
	              } else {
	                if (e != null) {
	                  if (listener != null) {
	                    listener.onException(e);
	                  }
	                }
	                if (e == null && errorCode != 0) {
	                  if (listener != null) {
	                    listener.onFailed(null, errorCode, username);
	                  }
	                }
	              }
	            }
	          });
	        } else {
	          logE("facebook sdk不支持api15以下系统");
	          XinydToastUtil.showMessage(Constant.activity, getWords("facebook_low_api"));
	        }
	        break;
	      case 5: // amazon
	          AmazonFunction.getInstance(Constant.activity).checkInfo(serverId, 2, listener);
	          break;
	      case 4: //vk
	          VKFunction.getInstance(Constant.activity).checkInfo(serverId, 2, listener);
	          break;
	      case 2: // line
	          LineFunction.getInstance(Constant.activity).checkInfo(serverId, 2, listener);
	          break;
	      case 3: //twitter
	          TwitterFunction.getInstance(Constant.activity).checkInfo(serverId, 2, listener);
	          break;
	      default:
	        break;
	    }
	  }
}

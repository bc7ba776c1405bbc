package com.eldero.gxb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bravalio.platform.android.weixin.WeixinFunction;
import com.bravalio.platform.android.utility.XinydUtils;

/**
 * The activity WeChat answers to (<package>.wxapi.WXEntryActivity). A granted login starts the
 * game activity again with the extras type="weixinCode" and code, which Xinyd.xinydOnNewIntent
 * turns into WeixinFunction.getAccessToken; a cancelled or denied one is told to
 * WeixinFunction's login listener. The activity shows nothing and finishes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WeixinFunction.APP_ID, false);
        // An intent that does not come from WeChat has nothing to answer.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        XinydUtils.logE("wx resp type: " + resp.getType() + ", errCode: " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // 授权成功，把code交给游戏主界面
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("type", "weixinCode");
                    intent.putExtra("code", ((SendAuth.Resp) resp).code);
                    startActivity(intent);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (WeixinFunction.mWXLoginListener != null) {
                        WeixinFunction.mWXLoginListener.onCancel();
                    }
                    break;
                default:
                    // ERR_AUTH_DENIED and any other failure
                    if (WeixinFunction.mWXLoginListener != null) {
                        WeixinFunction.mWXLoginListener.onFailed(resp.errCode, resp.errStr);
                    }
                    break;
            }
        }
        finish();
    }
}

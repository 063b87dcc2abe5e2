/*
 * Receives broadcasts from the EZOpenSDK library for push messages, connectivity changes, device
 * adding and login success, and reacts to each by logging or refreshing. A push payload from the
 * "message_extra" extra is parsed by the SDK into a typed message, and its type number decides the
 * cast. Whatever the action, each broadcast ends by restarting the app's smart service when Wi-Fi
 * is connected.
 */
package com.sytezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZPushAlarmMessage;
import com.videogo.openapi.bean.EZPushBaseMessage;
import com.videogo.openapi.bean.EZPushTransferMessage;
import com.videogo.util.LogUtil;

public class EzvizBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "EzvizBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String pushStr = intent.getStringExtra("message_extra");
        if (action.equals("com.ezviz.push.sdk.android.intent.action.MESSAGE")) {
            EZPushBaseMessage pushBaseMessage = EZOpenSDK.getInstance().parsePushMessage(pushStr);
            if (pushBaseMessage != null) {
                // Type 1 is cast to an alarm message and type 99 to a transfer message; any other
                // type is only logged, and a null parse result skips the switch entirely.
                switch (pushBaseMessage.getMessageType()) {
                    case 1: {
                        final EZPushAlarmMessage msg = (EZPushAlarmMessage)pushBaseMessage;
                        Log.i(TAG, "onReceive: Push get alarm message:" + msg);
                        break;
                    }
                    case 99: {
                        final EZPushTransferMessage msg2 = (EZPushTransferMessage)pushBaseMessage;
                        Log.i(TAG, "onReceive: Push get transfer message:" + msg2);
                        break;
                    }
                    default:{
                    	Log.i(TAG,"onReceive: Push get other message:");
                    	break;
                    }
                }
            }
        }else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            // On a connectivity change the SDK's network state is refreshed, but only if its
            // instance exists.
            if(EzvizAPI.getInstance()!=null){
                EzvizAPI.getInstance().refreshNetwork();//Refresh network
            }
        }else if(action.equals("com.videogo.action.ADD_DEVICE_SUCCESS_ACTION")){
            String serial = intent.getStringExtra("com.videogo.EXTRA_DEVICE_ID");
            Log.i(TAG,"add device suc with device id:"+serial);
        }else if(action.equals("com.videogo.action.OAUTH_SUCCESS_ACTION")){
            Log.i("lt","login suc");
            EZOpenSDK sdk = EZOpenSDK.getInstance();
            if(sdk!=null){
                EZAccessToken token =  sdk.getEZAccessToken();
                token.setAccessToken(token.getAccessToken());
                LogUtil.infoLog(TAG, "t:"+token.getAccessToken().substring(0,5)+" expire:"+token.getExpire());
            }
        }
        
        // This runs after every action, whether or not one of the branches above matched.
        if(MyApp.isWifiConnected()){
        	((MyApp)context.getApplicationContext()).restartSmartService();
        }
    }
}

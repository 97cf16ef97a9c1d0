/*
 * Reduces the active-network check to status 0 (usable) or 3 (not usable) and builds two public
 * checks on it. isNetworkAvailable only maps the status to a Boolean. checkNetworkAndPrompt also
 * reports failures through MessageDispatcher: message 101 with the context the first time the
 * stored tips flag is true and the context is an Activity, and message 100 otherwise. Storing
 * false in that flag before sending 101 means later failures take the silent message-100 path
 * until something sets the flag back to true.
 */
package com.baidu.netdisk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.netdisk.util.config.ConfigStore;

public class ConnectivityChecker {
    
    private Context context = null;

    private int retryCount = 0;

    private ConnectivityManager connectivityManager = null;

    /**
     * 网络连接成功状态码
     */
    private final int successCode = 0;
    
    /**
     * 网络连接失败状态码
     */
    private final int failureCode = 3;
    
    /**
     * 构造方法
     * @param context Context
     */
    public ConnectivityChecker( Context context ) {
        this.context = context ;
    }
    
    /**
     * 检测网络是否可用,在失败时给出提示
     * @return Boolean
     */
    public Boolean checkNetworkAndPrompt() {
        
        // For example, with no active network getNetworkStatus returns 3, so the code goes on to
        // decide between message 100 and 101.
        int status = getNetworkStatus() ;
        if( status==successCode ) {
            return true ;
        }
        
        //判断是否应该弹提示
        boolean shouldPrompt = ConfigStore.getBoolean(AppConfig.networkExceptionTipsKey, true) ;
        // Message 101 carries the context for the UI, so a non-Activity context, or prompts
        // already disabled, falls back to message 100 without context.
        if ( !shouldPrompt || !(context instanceof Activity)) {
        	MessageDispatcher.sendMessage(100, 0, 0);
         	return false;
        }

        // 修改变量储存状态
        ConfigStore.putBoolean(AppConfig.networkExceptionTipsKey, false);
        ConfigStore.commit() ;
        
        //界面给提示
        MessageDispatcher.sendMessageWithContext( 101, 0, 0, context ) ;
        
        return false ;
    }
    
    /**
     * 检测网络是否可用,不给出提示
     * @return Boolean
     */
    public Boolean isNetworkAvailable() {
        int status = getNetworkStatus() ;
        if( status==successCode ) {
            return true ;
        } 
        return false ;
    }


    /**
     * @return 0 for success;3 for failure
     */
    private int getNetworkStatus() {

        // The manager is looked up again on every call and kept in the field; if there is no
        // manager, the status is failure.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null){
            return failureCode ;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo() ;
        if( networkInfo==null ) {
            return failureCode ;
        }
        //判断网络连接正常与否
        boolean isAvailable = networkInfo.isAvailable() ;
        if( !isAvailable ) {
            return failureCode ;
        }
        return successCode ;
    }
    
}

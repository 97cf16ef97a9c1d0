/*
 * Runs the same directory-status query as DirStatusThread but takes its arguments in the order
 * (context, tag, appContext, requestTag, remoteDir). Its own fields repeat values the superclass
 * already holds and are not read here.
 */
package com.baidu.netdisk.service;

import android.content.Context;

/**
 * 
 * Compatible Thread to get remote directory from moved place
 * 
 */
final class DirStatusThreadCompat extends DirStatusThread
{
    final Context appContext;
    final String requestTag2;
    final String remoteDir2;
    
    DirStatusThreadCompat(Context context, String tag, Context appCon, String requestCom2, String remoteDir2)
    {
        super(context, tag, remoteDir2, requestCom2, appCon);
        appContext = appCon;
        requestTag2 = requestCom2;
        this.remoteDir2 = remoteDir2;
    }
}

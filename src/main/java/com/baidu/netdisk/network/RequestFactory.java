/*
 * Maps a numeric action id to a new request object of the matching class, and throws
 * IllegalArgumentException for any id not listed.
 */
package com.baidu.netdisk.network;

import com.baidu.netdisk.network.request.BaseRequest;
import com.baidu.netdisk.network.request.CreateFileRequest;
import com.baidu.netdisk.network.request.CreateRequest;
import com.baidu.netdisk.network.request.DownloadListRequest;
import com.baidu.netdisk.network.request.GetPropertyRequest;
import com.baidu.netdisk.network.request.PrecreateRequest;
import com.baidu.netdisk.network.request.ThumbnailRequest;
import com.baidu.netdisk.network.request.UpdateRequest;

/**
 * 请求的分类
 *
 */
public class RequestFactory {
	public static BaseRequest createRequest(int action) {
		
		BaseRequest request = null;
		// These ids match the response types JsonResponseParser switches on. 13 and 24 have
		// request classes here but no parser there, and 4 and 42 share a parser but map to
		// different classes.
		switch(action) {
		case 4:
			request = new CreateFileRequest();
			break;
		case 13:
			request = new ThumbnailRequest();
			break;
		case 15:
			request = new GetPropertyRequest();
			break;
		case 23:
			request = new DownloadListRequest();
			break;
		case 24:
			request = new UpdateRequest();
			break;
		case 34:
			request = new PrecreateRequest();
			break;
		case 42:
			request = new CreateRequest();
			break;
		default:
			throw new IllegalArgumentException("illegal request type " + action);			
		}
		return request;
		
	}
}

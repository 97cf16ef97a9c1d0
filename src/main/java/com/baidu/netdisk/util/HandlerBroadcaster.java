/*
 * Keeps a shared list of Handlers and sends each broadcast to every registered Handler as its own
 * Message, carrying the same what, arg1 and arg2, plus an optional obj or Bundle. Registration and
 * every send take the same lock, so another thread cannot change the list while a broadcast walks
 * it.
 */
package com.baidu.netdisk.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class HandlerBroadcaster {
	private static final Object lock = new Object();

	/**
	 * Duplicates are allowed: a Handler added twice gets each broadcast twice, and one
	 * removeHandler call drops only one of its entries.
	 */
	private static ArrayList<Handler> handlers = new ArrayList<Handler>();
	
	public static void broadcast(int what, int arg1, int arg2) {
		synchronized(lock) {
			for(Handler h : handlers) {
				if (h != null) {
					Message msg = h.obtainMessage();
					msg.what = what;
					msg.arg1 = arg1;
					msg.arg2 = arg2;
					msg.sendToTarget();
				}
			}				
		}
	}

	public static void broadcastWithObject(int what, int arg1, int arg2, Object obj) {
		synchronized(lock) {
			for(Handler h : handlers) {
				if (h != null) {
					Message msg = h.obtainMessage();
					msg.what = what;
					msg.arg1 = arg1;
					msg.arg2 = arg2;
					msg.obj = obj;
					msg.sendToTarget();
				}
			}				
		}
	}

	public static void broadcastWithData(int what, int arg1, int arg2, Object obj, Bundle data) {
		if (handlers == null || handlers.isEmpty()) {
			return;
		}

		synchronized(lock) {
			for(Handler h : handlers) {
				// Each Handler gets a fresh Message, but obj and the Bundle are shared by
				// reference among all receivers.
				Message msg = Message.obtain();
				msg.what = what;
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				msg.obj = obj;
				msg.setData(data);

				h.sendMessage(msg);
			}				
		}
	}
	
	public static void broadcastWhat(int what) {
		broadcastWithData(what, 0, 0, null, null);
	}
	
	public static void addHandler(Handler handler) {
		if (handler == null) {
			return;
		}
		
		synchronized(lock) {			
			handlers.add(handler);	
		}
	}
	
	public static void removeHandler(Handler handler) {
		synchronized(lock) {			
			handlers.remove(handler);
		}
	}

}

package com.baidu.netdisk.logic;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the logic singletons: keeps the observers with the event types each one wants, and
 * delivers events to them on the main thread, whatever thread the event comes from, so observers
 * may touch views.
 */
public abstract class BaseLogic implements Subject {

    /**
     * Observer to the event types it registered for; an empty set means every type.
     */
    private final Map<Observer, Set<Integer>> observers = new LinkedHashMap<Observer, Set<Integer>>();

    private Handler mainHandler;

    @Override
    public void registerObserver(Observer observer, int... types) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            Set<Integer> wanted = observers.get(observer);
            if (wanted == null) {
                wanted = new HashSet<Integer>();
                observers.put(observer, wanted);
            }
            if (types != null) {
                for (int type : types) {
                    wanted.add(type);
                }
            }
        }
    }

    @Override
    public void unregisterObserver(Observer observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * Same as {@link #registerObserver(Observer, int...)}.
     */
    public void addObserver(Observer observer, int... types) {
        registerObserver(observer, types);
    }

    /**
     * Same as {@link #unregisterObserver(Observer)}.
     */
    public void removeObserver(Observer observer) {
        unregisterObserver(observer);
    }

    /**
     * Each observer gets its own copy of the params, with subject set to this logic object. The
     * observers are picked when the event is sent; one removed before delivery is skipped.
     */
    @Override
    public void notifyObservers(LogicParams params) {
        if (params == null) {
            return;
        }
        params.subject = this;
        final List<Observer> targets = new ArrayList<Observer>();
        synchronized (observers) {
            for (Map.Entry<Observer, Set<Integer>> entry : observers.entrySet()) {
                Set<Integer> wanted = entry.getValue();
                if (wanted.isEmpty() || wanted.contains(params.type)) {
                    targets.add(entry.getKey());
                }
            }
        }
        for (final Observer observer : targets) {
            final LogicParams copy = (LogicParams) params.clone();
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliver(observer, copy);
            } else {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(observer, copy);
                    }
                });
            }
        }
    }

    private void deliver(Observer observer, LogicParams params) {
        boolean registered;
        synchronized (observers) {
            registered = observers.containsKey(observer);
        }
        if (registered) {
            observer.onNotify(params);
        }
    }

    private synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}

/*
 * Carries one event between a subject and its observers: the event type, its source and a
 * string-keyed map of values. Getters fall back to 0 or false when a key is missing or holds a
 * value of another type.
 */
package com.baidu.netdisk.logic;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来在观察者与被观察者之间传递参数的对象
 * 具体的参数值用LogicParams对象的putLong与getLong、putBoolean与getBoolean方法存入和读取
 */
public class LogicParams implements Cloneable{
    
    // 事件来源的Subject
    public Subject subject;    
    
    // 本次事件的类型
    public int type;
    
    // 存放具体的参数
    public Map<String, Object> values;
    
    public LogicParams(int type) {
        this.type = type;
        this.values = new HashMap<String, Object>();
    }
    
    public void putLong(String key, long value) {
        values.put(key, value);
    }
    
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }
    
    public long getLong(String key) {
        return getLongOrDefault(key, 0);
    }
    
    public long getLongOrDefault(String key, long defaultValue) {
        Object obj = values.get(key);
        if (obj != null) {
            try {
                // The cast catches ClassCastException, so a key stored with putBoolean reads as
                // the default here instead of failing.
                defaultValue = (Long) obj;
            } catch (ClassCastException e) {}
        }
        
        return defaultValue;
    }
    
    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }
    
    /**
     * Private, so outside callers can only get the fixed false default through getBoolean.
     */
    private boolean getBooleanOrDefault(String key, boolean defaultValue) {
        Object obj = values.get(key);
        if (obj != null) {
            try {
                defaultValue = (Boolean) obj;
            } catch (ClassCastException e) {}
        }
        
        return defaultValue;
    }
    
    /**
     * Object.clone makes a shallow copy, so the clone shares the same values map and subject with
     * the original. It returns null if cloning fails.
     */
    @Override
    protected Object clone() {
        Object object = null;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException e) {}
        
        return object;
    }
}

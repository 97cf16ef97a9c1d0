/* Stand-in for the Baidu common SDK's module registry (com.baidu.common.ModuleManager), which
 * can't be had here: maps an SDK interface to the class that implements it. */
package com.baidu.common;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry of module classes. newModule builds the registered class, through its
 * (Context) constructor with the context set by the SDK client when it has one, else through its
 * no-argument constructor.
 */
public class ModuleManager {

    private static final ModuleManager INSTANCE = new ModuleManager();

    private final Map<Class<?>, Class<?>> classes = new HashMap<Class<?>, Class<?>>();

    private final Map<Class<?>, Boolean> singletons = new HashMap<Class<?>, Boolean>();

    private final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

    private Context context;

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers impl for the interface; with singleton, newModule hands out one shared instance.
     * A new registration replaces the old one.
     */
    public synchronized <T> void registerClass(Class<T> type, Class<? extends T> impl, boolean singleton) {
        classes.put(type, impl);
        singletons.put(type, singleton);
        instances.remove(type);
    }

    /**
     * The application context that modules are built with.
     */
    public synchronized void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * An instance of the class registered for type, or null if none is registered or it can't
     * be built.
     */
    public synchronized <T> T newModule(Class<T> type) {
        Class<?> impl = classes.get(type);
        if (impl == null) {
            return null;
        }
        boolean singleton = Boolean.TRUE.equals(singletons.get(type));
        if (singleton && instances.containsKey(type)) {
            return type.cast(instances.get(type));
        }
        Object module = build(impl);
        if (module != null && singleton) {
            instances.put(type, module);
        }
        return module == null ? null : type.cast(module);
    }

    private Object build(Class<?> impl) {
        try {
            if (context != null) {
                try {
                    Constructor<?> withContext = impl.getConstructor(Context.class);
                    return withContext.newInstance(context);
                } catch (NoSuchMethodException e) {
                    // fall through to the no-argument constructor
                }
            }
            return impl.newInstance();
        } catch (Exception e) {
            android.util.Log.w("ModuleManager", "can't build " + impl.getName(), e);
            return null;
        }
    }
}

package com.vmware.xsw.settings;

import com.vmware.xsw.settings.providers.Context;
import com.vmware.xsw.settings.providers.Provider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native settings store (libsettings_jni, with the registry providers of
 * libsupercollider and libopdatashim), which cannot be had. The shadows of the CppProxy classes
 * forward their native calls here.
 * A store keeps providers under ids (attach, attachFromRegister) and chains of ids under key paths
 * (configure). An operation on a key runs the chain of the longest configured path the key lies
 * under, in order: a provider may set a result (the last one set wins), leave it unmodified, or
 * set an error, which ends the chain. Keys under no path are kept in the store itself.
 * The registry providers are plain in-memory providers.
 */
final class NativeSettings {
    /** Every native object, under the handle (nativeRef) its proxy holds. */
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<String, Settings> byName = new ConcurrentHashMap<>();

    final Map<String, Provider> providers = new ConcurrentHashMap<>();
    final Map<String, List<String>> chains = new ConcurrentHashMap<>();
    final Map<String, Value> values = new ConcurrentHashMap<>();
    Settings proxy;

    /** A value: its type and the Java object holding it. */
    static final class Box {
        ValueType type;
        Object value;

        Box(ValueType type, Object value) {
            this.type = type;
            this.value = value;
        }
    }

    /** What a provider sees through its Context. */
    static final class Request {
        final Settings settings;
        final String keypath;
        final String command;
        final ValueType expectedType;
        String baseSchema = "";
        Value result;
        boolean answered;
        ASMError error;

        Request(Settings settings, String keypath, String command, ValueType expectedType, Value input) {
            this.settings = settings;
            this.keypath = keypath;
            this.command = command;
            this.expectedType = expectedType;
            this.result = input;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T object(long handle) {
        return (T) objects.get(handle);
    }

    static void release(long handle) {
        objects.remove(handle);
    }

    static long handleOf(Object proxy) {
        try {
            java.lang.reflect.Field field = proxy.getClass().getDeclaredField("nativeRef");
            field.setAccessible(true);
            return field.getLong(proxy);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new proxy of the given CppProxy class over a new native object. */
    @SuppressWarnings("unchecked")
    static <T> T proxy(String proxyClass, Object object) {
        long handle = nextHandle.getAndIncrement();
        objects.put(handle, object);
        try {
            Constructor<?> constructor = Class.forName(proxyClass).getDeclaredConstructor(long.class);
            constructor.setAccessible(true);
            return (T) constructor.newInstance(handle);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Value value(ValueType type, Object value) {
        return proxy("com.vmware.xsw.settings.Value$CppProxy", new Box(type, value));
    }

    static Settings named(String name) {
        return byName.computeIfAbsent(name, n -> {
            NativeSettings store = new NativeSettings();
            store.proxy = proxy("com.vmware.xsw.settings.Settings$CppProxy", store);
            return store.proxy;
        });
    }

    void configure(String key, List<String> chain) {
        chains.put(key, Collections.unmodifiableList(new ArrayList<>(chain)));
    }

    private String schemaOf(String key) {
        String best = null;
        for (String path : chains.keySet()) {
            if ((key.equals(path) || key.startsWith(path + ".")) && (best == null || path.length() > best.length())) {
                best = path;
            }
        }
        return best;
    }

    /** Runs one operation ("get", "set" or "custom") on a key. */
    Request run(String operation, String key, String command, ValueType expectedType, Value input) {
        Request request = new Request(proxy, key, command, expectedType, input);
        String schema = schemaOf(key);
        if (schema == null) {
            if (operation.equals("set")) values.put(key, input);
            else if (operation.equals("get") && values.containsKey(key)) answer(request, values.get(key));
            return request;
        }
        request.baseSchema = schema;
        for (String id : chains.get(schema)) {
            Provider provider = providers.get(id);
            if (provider == null) continue;
            Context context = proxy("com.vmware.xsw.settings.providers.Context$CppProxy", request);
            switch (operation) {
                case "get": provider.get(context); break;
                case "set": provider.set(context); break;
                default: provider.custom(context); break;
            }
            if (request.error != null) {
                com.vmware.xsw.settings.logger.Logger.log(3, "settings " + operation + " '" + key + "' failed: " + request.error);
                break;
            }
        }
        return request;
    }

    static void answer(Request request, Value value) {
        request.result = value;
        request.answered = true;
    }

    /** The string a get found, or the fallback when it found none (or an error). */
    String getString(String key, String fallback) {
        Request request = run("get", key, null, ValueType.STRING, null);
        if (request.error != null || !request.answered || request.result == null) return fallback;
        Box box = object(handleOf(request.result));
        return box != null && box.type == ValueType.STRING ? (String) box.value : fallback;
    }

    /** Registry provider: keeps what is set (or custom "set") per key path and gives it back. */
    static final class RegistryProvider extends Provider {
        private final Map<String, Value> stored = new ConcurrentHashMap<>();

        @Override public void configured(Context context) { }

        @Override public void count(Context context) { context.setUnmodifiedResult(); }

        @Override public void exists(Context context) { context.setResult(value(ValueType.BOOLEAN, stored.containsKey(context.getKeypath()))); }

        @Override public void get(Context context) {
            Value value = stored.get(context.getKeypath());
            if (value != null) context.setResult(value); else context.setUnmodifiedResult();
        }

        @Override public void remove(Context context) { context.setResult(value(ValueType.BOOLEAN, stored.remove(context.getKeypath()) != null)); }

        @Override public void set(Context context) {
            stored.put(context.getKeypath(), context.getResult());
            context.setUnmodifiedResult();
        }

        @Override public void custom(Context context) {
            if ("set".equals(context.getCommand())) stored.put(context.getKeypath(), context.getResult());
            context.setUnmodifiedResult();
        }
    }
}

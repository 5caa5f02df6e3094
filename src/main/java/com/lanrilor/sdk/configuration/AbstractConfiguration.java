/*
 * Parses an SDK settings XML string and serves its values by section and key, laying per-section
 * string overrides over the parsed values. loadSettings swaps in a new parser and takes flat
 * "section.key" snapshots before and after parsing. The difference between the snapshots goes to
 * weakly held listeners on the main thread. A SettingsCallback, taken from a ConfigSource context
 * or from a shared static default, resolves tagged values while parsing. Each instance registers
 * with the SDK state manager so that SDK_RESET clears both the settings and the overrides.
 * Subclasses must supply storeSettings, which refreshSettings calls after loading.
 */
package com.lanrilor.sdk.configuration;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrilor.sdk.context.SDKAction;
import com.lanrilor.sdk.context.SdkContextHolder;
import com.lanrilor.sdk.context.state.SDKActionListener;
import com.lanrilor.util.AppLogger;

import xml.settings.parser.BaseSettingsParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.xml.sax.SAXException;

public abstract class AbstractConfiguration implements Configuration2, SDKActionListener {
    protected final Context context;
    /**
     * A shared default for every instance, used when the context is not a ConfigSource.
     */
    private static SettingsCallback resolver = new DefaultSettingsResolver();
    /**
     * Overrides keyed by section name, then by key. They survive loadSettings and are removed only
     * by clearSettings.
     */
    private final LinkedHashMap<String, Map<String, String>> sections = new LinkedHashMap();
    private SettingsParser parser;
    private String settingsString;
    /**
     * A placeholder value, because the WeakHashMap below serves only as a set of listeners.
     */
    private static final Object listenerMarker = new Object();
    /**
     * Weak keys let a listener that is no longer referenced elsewhere drop out without being
     * removed.
     */
    private final WeakHashMap<SettingsChangeListener, Object> listeners = new WeakHashMap();

    /**
     * Both constructors register this instance with the state manager so that onAction receives
     * SDK_RESET.
     */
    protected AbstractConfiguration() {
        this.context = SdkContextHolder.getSDKContext().getContext();
        SdkContextHolder.getSDKContext().getStateManager().registerListener(this);
    }

    /**
     * Keeps the application context, so resolveCallback tests that object for ConfigSource.
     */
    public AbstractConfiguration(Context context) {
        this.context = context.getApplicationContext();
        SdkContextHolder.getSDKContext().getStateManager().registerListener(this);
    }

    /**
     * Creates the section's map on first use, and a repeated key replaces the earlier value. No
     * listener is notified, and the override shows only in bundles read afterwards.
     */
    public void putOverride(String bundleName, String key, String value) {
        Map<String, String> mods = (Map)this.sections.get(bundleName);
        if (mods == null) {
            mods = new LinkedHashMap();
            this.sections.put(bundleName, mods);
        }

        ((Map)mods).put(key, value);
    }

    @Override
    public synchronized void addSettingsListener(SettingsChangeListener listener) {
        this.listeners.put(listener, listenerMarker);
    }

    /**
     * When the section has overrides, a new Bundle is built from settings and each override string
     * replaces the key of the same name. For example, {a=1, b=2} with override b=3 gives {a=1,
     * b=3}. With no overrides, the given bundle is returned unchanged.
     */
    private Bundle mergeOverrides(String bundleName, Bundle settings) {
        Map<String, String> mods = (Map)this.sections.get(bundleName);
        if (mods != null) {
            Bundle bundle = new Bundle(settings);
            Iterator iterator = mods.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry)iterator.next();
                bundle.putString((String)entry.getKey(), (String)entry.getValue());
            }

            return bundle;
        } else {
            return settings;
        }
    }

    @Override
    public String getString2(String section, String key) {
        // Reads from getBundle, so the key is looked up in the section's first child bundle with
        // overrides applied.
        return this.getBundle(section).getString(key);
    }

    @Override
    public void refreshSettings(String settingsData) {
        this.loadSettings(settingsData);
        this.storeSettings(settingsData);
    }

    @Override
    public synchronized void loadSettings(String settingsData) {
        if (!TextUtils.isEmpty(settingsData) && !"Unable to fetch settings".equalsIgnoreCase(settingsData)) {
            this.settingsString = settingsData;
            // The old snapshot must be taken before the parser is replaced, because
            // getFlatSettings reads through the current parser.
            Map<String, String> oldSettingsMap = this.getFlatSettings();
            this.parser = new SettingsParser(this.context, settingsData);

            try {
                this.parser.parse();
            } catch (SAXException e) {
                this.settingsString = "";
                this.parser = null;
                throw new IllegalStateException("could not parse sdk settings", e);
            }

            this.notifyChanges(oldSettingsMap, this.getFlatSettings());
        }
    }

    @Override
    public String getSettingsSource() {
        return this.settingsString;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public boolean getBoolean(String section, String key) {
        String value = this.getString2(section, key);
        return Boolean.parseBoolean(value);
    }

    @Override
    public List<Bundle> getBundles(String section) {
        List<Bundle> result = new ArrayList();

        try {
            SettingsParser currentParser = this.parser;
            if (currentParser != null) {
                List<Bundle> r = currentParser.getBundleList(section);
                if (r != null) {
                    Iterator iterator = r.iterator();

                    while(iterator.hasNext()) {
                        Bundle b = (Bundle)iterator.next();
                        result.add(this.mergeOverrides(section, b));
                    }
                }
            }

            return result;
        } catch (SAXException e) {
            throw new IllegalStateException("could not parse sdk settings", e);
        }
    }

    @Override
    public long getLong2(String section, String key) {
        String value = this.getString2(section, key);

        try {
            if (!TextUtils.isEmpty(value)) {
                return Long.parseLong(value);
            }
        } catch (NumberFormatException e) {
            AppLogger.error("SDKConfiguration: the value is " + section + "." + key + " is null or not long formatted returning 0");
        }

        return 0L;
    }

    @Override
    public int getInt(String section, String key) {
        String value = this.getString2(section, key);

        try {
            if (!TextUtils.isEmpty(value)) {
                return Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            AppLogger.error("SDKConfiguration: the value is " + section + "." + key + " is null or not integer formatted returning -1");
        }

        return -2147483648;
    }

    /**
     * Settings of this kind hold no geofences; SdkSettingsStore reads them from its section.
     */
    @Override
    public ArrayList<GeofenceArea> getSettingsEntries() {
        return new ArrayList<>();
    }

    @Override
    public String getCachedValue(String section, String key) {
        return getString2(section, key);
    }

    @Override
    public void clearSettings() {
        this.settingsString = "";
        this.sections.clear();
        this.parser = null;
    }

    @Override
    public void onAction(SDKAction event, Map<String, Object> contextData) {
        switch (event) {
            case SDK_RESET:
                this.clearSettings();
            default:
        }
    }

    @Override
    public Bundle getBundle(String section) {
        Bundle settings = this.getSectionWithOverrides(section);
        if (!settings.isEmpty()) {
            String key = (String)(new ArrayList(settings.keySet())).get(0);
            settings = settings.getBundle(key);
        }

        return settings;
    }

    @Override
    public Bundle getRawBundle(String section) {
        Bundle output = Bundle.EMPTY;

        try {
            SettingsParser currentParser = this.parser;
            if (currentParser != null) {
                output = currentParser.getBundle(section);
            }

            return output;
        } catch (SAXException e) {
            throw new IllegalStateException("could not parse sdk settings", e);
        }
    }

    /**
     * Does nothing when there are no listeners. The loop's update step removes each new key from
     * oldMap, so the keys left over are the removed ones. For example, old {a.x=1, a.y=2} and new
     * {a.x=1, a.z=3} give the changed keys {a.z, a.y}. The caller's oldMap is changed by this
     * method.
     */
    public void notifyChanges(Map<String, String> oldMap, Map<String, String> newMap) {
        if (!this.listeners.keySet().isEmpty()) {
            Set<String> changedKeys = new HashSet();

            String key;
            String value;
            for(Iterator iterator = newMap.entrySet().iterator(); iterator.hasNext(); oldMap.remove(key)) {
                Map.Entry<String, String> entry = (Map.Entry)iterator.next();
                key = (String)entry.getKey();
                value = (String)entry.getValue();
                if (!oldMap.containsKey(key) || !((String)oldMap.get(key)).equals(value)) {
                    changedKeys.add(key);
                }
            }

            if (!oldMap.isEmpty()) {
                changedKeys.addAll(oldMap.keySet());
            }

            if (!changedKeys.isEmpty()) {
                this.notifyListeners(this.listeners.keySet(), changedKeys);
            }
        }

    }

    @Override
    public int size() {
        return this.getKeys().size();
    }

    /**
     * Each value is turned to text with "" +, so a null becomes "null". For example, section "net"
     * with key timeout=30 gives "net.timeout" -> "30".
     */
    public Map<String, String> getFlatSettings() {
        Map<String, String> result = new LinkedHashMap();
        Map<String, Bundle> secMap = this.getSectionBundles();
        Iterator sectionIterator = secMap.entrySet().iterator();

        while(sectionIterator.hasNext()) {
            Map.Entry<String, Bundle> sec = (Map.Entry)sectionIterator.next();
            String secName = (String)sec.getKey();
            Bundle values = (Bundle)sec.getValue();
            Iterator keyIterator = values.keySet().iterator();

            while(keyIterator.hasNext()) {
                String key = (String)keyIterator.next();
                result.put(secName + "." + key, "" + values.get(key));
            }
        }

        return result;
    }

    /**
     * On the main thread, the loop walks a copy of the set, so listeners registering during a
     * callback do not disturb it. It skips a null key, which addSettingsListener accepts. Off the
     * main thread, the call is posted to the main looper.
     */
    private void notifyListeners(final Set<SettingsChangeListener> listeners, final Set<String> changedKeys) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Iterator iterator = (new HashSet(listeners)).iterator();

            while(iterator.hasNext()) {
                SettingsChangeListener listener = (SettingsChangeListener)iterator.next();
                if (listener != null) {
                    listener.onSettingsChanged(changedKeys);
                }
            }
        } else {
            // listeners are always notified on the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                public void run() {
                    AbstractConfiguration.this.notifyListenersSafely(listeners, changedKeys);
                }
            });
        }

    }

    /**
     * Runs from the posted Runnable on the main thread, so notifyListeners takes its direct
     * branch.
     */
    private void notifyListenersSafely(Set set, Set changedKeys) {
        notifyListeners(set, changedKeys);
    }

    /**
     * Writes one "key : value" line per flat setting, or fixed text when nothing is loaded.
     */
    public String toString() {
        if (this.parser == null) {
            return "The map is empty.";
        } else {
            Map<String, String> map = this.getFlatSettings();
            StringBuilder str = new StringBuilder();
            Iterator iterator = map.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry)iterator.next();
                str.append((String)entry.getKey());
                str.append(" : ");
                str.append((String)entry.getValue());
                str.append("\n");
            }

            return str.toString();
        }
    }

    /**
     * Maps each section name from the parser to getBundle(sec), so overrides and unwrapping are
     * applied. With no parser, the result is an immutable empty map.
     */
    public Map<String, Bundle> getSectionBundles() {
        Map<String, Bundle> result = Collections.emptyMap();

        try {
            SettingsParser currentParser = this.parser;
            if (currentParser != null) {
                Set<String> sections = currentParser.getSections();
                result = new LinkedHashMap(sections.size());

                String sec;
                for(Iterator iterator = sections.iterator(); iterator.hasNext(); result.put(sec, this.getBundle(sec))) {
                    sec = (String)iterator.next();
                }
            }

            return (Map)result;
        } catch (SAXException e) {
            throw new IllegalStateException("could not parse sdk settings", e);
        }
    }

    /**
     * Gives the same keys as getFlatSettings, in section order, without values.
     */
    public Set<String> getKeys() {
        Set<String> results = new LinkedHashSet();
        Map<String, Bundle> secMap = this.getSectionBundles();
        Iterator sectionIterator = secMap.entrySet().iterator();

        while(sectionIterator.hasNext()) {
            Map.Entry<String, Bundle> sec = (Map.Entry)sectionIterator.next();
            String secName = (String)sec.getKey();
            Bundle values = (Bundle)sec.getValue();
            Iterator keyIterator = values.keySet().iterator();

            while(keyIterator.hasNext()) {
                String key = (String)keyIterator.next();
                results.add(secName + "." + key);
            }
        }

        return results;
    }

    /**
     * Puts back every child bundle of the section with the section's overrides merged in, so an
     * override k=2 lands in each child. With no parser, the result is Bundle.EMPTY.
     */
    public Bundle getSectionWithOverrides(String section) {
        Bundle input = Bundle.EMPTY;

        try {
            SettingsParser currentParser = this.parser;
            if (currentParser != null) {
                input = currentParser.getSection(section);
                Iterator iterator = input.keySet().iterator();

                while(iterator.hasNext()) {
                    String key = (String)iterator.next();
                    Bundle b = input.getBundle(key);
                    input.putBundle(key, this.mergeOverrides(section, b));
                }
            }

            return input;
        } catch (SAXException e) {
            throw new IllegalStateException("could not parse sdk settings", e);
        }
    }

    /**
     * Uses the context's callback when the context is a ConfigSource, and otherwise the static
     * resolver. A null callback is replaced by a new DefaultSettingsResolver.
     */
    private SettingsCallback resolveCallback() {
        SettingsCallback callback;
        if (this.context instanceof ConfigSource) {
            callback = ((ConfigSource)this.context).getCallback();
        } else {
            callback = resolver;
        }

        return (SettingsCallback)(callback == null ? new DefaultSettingsResolver() : callback);
    }

    /**
     * A parser that hands each typed value to the callback, with the enclosing configuration as
     * its source.
     */
    class SettingsParser extends BaseSettingsParser {
        private final SettingsCallback callback;

        SettingsParser(Context context, String xml){
            super(context, xml);
            // The callback is resolved once for each parser, which means once for each successful
            // loadSettings call.
            this.callback = AbstractConfiguration.this.resolveCallback();
        }

        @Override
        protected void resolveValue(Bundle data, String type, String key, String value) {
            this.callback.onSettingsResult(AbstractConfiguration.this, data, type, key, value);
        }
    }
}

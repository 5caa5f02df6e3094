package com.lanrilor.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.feature.model.FeaturesConfigHolder;
import app.feature.source.RemoteConfigSource;
import app.feature.state.StateConfigManager;
import cache.SourceCache;
import criteria.CriteriaRegistry;
import com.lanrilor.feature.stability.MilestoneStateFilter;

import java.util.HashMap;
import java.util.Map;

import kotlinx.serialization.json.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeatureRegistryTest {
    private static final String FIPS = "enable_x86_fips";

    /** Keeps local overrides in a map. */
    private static class MapFlags implements FeatureFlags {
        final Map<String, Boolean> flags = new HashMap<>();

        @Override
        public void setFlag(String key, boolean enabled) {
            flags.put(key, enabled);
        }

        @Override
        public boolean getFlag(String key, boolean defaultValue) {
            // A key never set reads as the given default.
            Boolean value = flags.get(key);
            return value == null ? defaultValue : value;
        }

        @Override
        public boolean contains(String key) {
            return flags.containsKey(key);
        }
    }

    /** Hands its listeners the config it was given, as the remote source does after a fetch. */
    private static class GivenSource implements RemoteConfigSource {
        private final String key;
        private final FeaturesConfigHolder config;
        private final java.util.List<ConfigListener> listeners = new java.util.ArrayList<>();
        /**
         * Counts fetches, so a test can see that attaching the source triggers exactly one.
         */
        int refreshes;

        GivenSource(String key, String json) {
            this.key = key;
            // Decoded once here, so malformed JSON fails at construction rather than at refresh.
            this.config = Json.Default.decodeFromString(FeaturesConfigHolder.Companion.serializer(), json);
        }

        @Override
        public String getTag() {
            return key;
        }

        @Override
        public void addListener(ConfigListener listener) {
            listeners.add(listener);
        }

        @Override
        public void refreshConfig() {
            refreshes++;
            // Every listener gets the same decoded config synchronously, so the registry's state
            // has changed by the time refreshConfig returns.
            for (ConfigListener listener : listeners) {
                listener.onConfigChanged(config);
            }
        }
    }

    private static FeatureRegistry coreRegistry(FeatureFlags flags) {
        FeatureRegistry registry = new FeatureRegistry(flags, new MilestoneStateFilter(FeatureChannel.GA));
        new CoreFeatureRegistrar().registerFeatures(registry);
        return registry;
    }

    /**
     * Builds a config with a single FIPS entry; criteria is a raw JSON object keyed by criterion
     * name, for example {"rm.time":{...}}.
     */
    private static String config(String state, String criteria) {
        return "{\"features\":{\"" + FIPS + "\":[{\"state\":\"" + state + "\",\"criterion_map\":" + criteria + "}]}}";
    }

    @Test
    public void remoteConfigWhoseTimeWindowIsOpenDecidesTheState() {
        FeatureRegistry registry = coreRegistry(new MapFlags());
        assertTrue(registry.isFeatureEnabled(FIPS));

        long now = System.currentTimeMillis();
        // A window from one minute ago (60_000 ms) to one hour ahead (3_600_000 ms) is open now.
        String window = "{\"rm.time\":{\"from_date\":" + (now - 60_000) + ",\"to_date\":" + (now + 3_600_000) + "}}";
        GivenSource source = new GivenSource("open-window", config("DISABLED", window));
        // Setting the extension refreshes the source once, which applies the DISABLED entry.
        registry.setExtension(new StateConfigManager(source, SourceCache.INSTANCE, CriteriaRegistry.INSTANCE));

        assertEquals(1, source.refreshes);
        assertFalse(registry.isFeatureEnabled(FIPS));
    }

    @Test
    public void remoteConfigIsSkippedWhenItsWindowIsOverOrItsCriterionUnknown() {
        long now = System.currentTimeMillis();
        // Only an end date, one minute in the past: the window is closed, so the entry is ignored
        // and the default stands.
        String over = "{\"rm.time\":{\"to_date\":" + (now - 60_000) + "}}";
        FeatureRegistry registry = coreRegistry(new MapFlags());
        registry.setExtension(new StateConfigManager(new GivenSource("closed-window", config("DISABLED", over)), SourceCache.INSTANCE, CriteriaRegistry.INSTANCE));
        assertTrue(registry.isFeatureEnabled(FIPS));

        FeatureRegistry other = coreRegistry(new MapFlags());
        // An unknown criterion makes the entry not apply: it is skipped, not treated as met.
        other.setExtension(new StateConfigManager(new GivenSource("unknown-criterion", config("DISABLED", "{\"rm.nothing\":1}")), SourceCache.INSTANCE, CriteriaRegistry.INSTANCE));
        assertTrue(other.isFeatureEnabled(FIPS));
    }

    @Test
    public void localOverridesAndChannelsFollowTheFeatureDefinition() {
        MapFlags flags = new MapFlags();
        FeatureRegistry registry = coreRegistry(flags);
        // The core feature does not allow local changes, so nothing is stored.
        assertFalse(registry.setFeatureEnabled(FIPS, false));
        assertTrue(flags.flags.isEmpty());
        assertTrue(registry.isFeatureEnabled(FIPS));

        CoreFeatureRegistrar registrar = new CoreFeatureRegistrar();
        // Defined ENABLED on GA so that a local override is stored and takes effect.
        registry.register(registrar.createFeature("local", "Local", StateValue.ENABLED, FeatureChannel.GA, true, true));
        assertTrue(registry.setFeatureEnabled("local", false));
        assertFalse(registry.isFeatureEnabled("local"));

        registry.register(registrar.createFeature("beta", "Beta", StateValue.ENABLED, FeatureChannel.Beta, true, true));
        // The registry filters by GA, so a Beta-channel feature resolves to UNAVAILABLE even
        // though it is defined ENABLED.
        assertEquals(StateValue.UNAVAILABLE, registry.refreshState("beta").getValue());
    }
}

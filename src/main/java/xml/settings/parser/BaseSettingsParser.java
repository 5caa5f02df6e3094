package xml.settings.parser;

import android.content.Context;
import android.os.Bundle;

import app.profile.AbstractProfileParser;
import app.profile.ProfileSection;

import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads settings sent as a provisioning document: each top-level characteristic is an entry of the
 * section named by its type, keyed by its uuid, holding its parms (and nested characteristics as
 * bundles). Typed values pass through resolveValue, which may replace them.
 */
public abstract class BaseSettingsParser extends AbstractProfileParser {
    protected final Context context;
    private final Map<String, ProfileSection> byUuid = new HashMap<>();
    private final Map<String, Map<String, ProfileSection>> sections = new LinkedHashMap<>();

    public BaseSettingsParser(Context context, String xml) {
        super(xml);
        this.context = context;
    }

    /**
     * Called for each value after it is put into its bundle, with the value's type.
     */
    protected abstract void resolveValue(Bundle data, String type, String key, String value);

    @Override
    protected void onProvisioningDoc(String id, String name, String allowRemoval, String removalPassword, String allowPersist) {
    }

    @Override
    protected void onAreaId(String value) {
    }

    /**
     * A parent must be seen before its child. If the parent uuid is unknown, the child becomes a
     * top-level entry of its own type's section.
     */
    @Override
    protected void onCharacteristic(String uuid, String type, String profileId, String target, String parent) {
        ProfileSection section = new ProfileSection(uuid, type) {
            @Override
            protected void putEntry(Bundle bundle, String valueType, String key, String value) {
                resolveValue(bundle, valueType, key, value);
            }
        };
        // A repeated uuid takes over the lookup, so later parms go to the newer section. Within
        // one type, it also replaces the earlier entry.
        byUuid.put(uuid, section);
        ProfileSection parentSection = parent == null ? null : byUuid.get(parent);
        if (parentSection != null) {
            parentSection.addChild(section);
        } else {
            Map<String, ProfileSection> entries = sections.get(type);
            if (entries == null) {
                entries = new LinkedHashMap<>();
                sections.put(type, entries);
            }
            entries.put(uuid, section);
        }
    }

    @Override
    protected void onParm(String ownerUUID, String parmName, String parmValue, String parmType) {
        // Parms whose owner uuid is unknown are dropped.
        ProfileSection section = byUuid.get(ownerUUID);
        if (section != null) {
            section.addEntry(parmName, parmValue, parmType);
        }
    }

    /**
     * This is a live view of the section types, in the order first seen, so later parsing changes
     * it.
     */
    public Set<String> getSections() throws SAXException {
        return sections.keySet();
    }

    /**
     * The section's entries, each under its uuid, in a new bundle; empty when there is no such
     * section.
     */
    public Bundle getSection(String section) throws SAXException {
        Bundle result = new Bundle();
        Map<String, ProfileSection> entries = sections.get(section);
        if (entries != null) {
            for (Map.Entry<String, ProfileSection> entry : entries.entrySet()) {
                result.putBundle(entry.getKey(), entry.getValue().buildBundle());
            }
        }
        return result;
    }

    /**
     * The section's entries in order, or null when there is no such section.
     */
    public List<Bundle> getBundleList(String section) throws SAXException {
        // The list keeps the order in which the characteristics appeared.
        Map<String, ProfileSection> entries = sections.get(section);
        if (entries == null) {
            return null;
        }
        List<Bundle> result = new ArrayList<>(entries.size());
        for (ProfileSection entry : entries.values()) {
            result.add(entry.buildBundle());
        }
        return result;
    }

    /**
     * The first entry of the section, or the characteristic with that uuid; empty when neither
     * exists.
     */
    public Bundle getBundle(String section) throws SAXException {
        // A section type wins over a uuid with the same text.
        Map<String, ProfileSection> entries = sections.get(section);
        if (entries != null && !entries.isEmpty()) {
            return entries.values().iterator().next().buildBundle();
        }
        ProfileSection byId = byUuid.get(section);
        return byId != null ? byId.buildBundle() : new Bundle();
    }
}

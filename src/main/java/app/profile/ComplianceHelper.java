/*
 * Turns the base parser's callbacks into a tree of sections and serves it as Bundles. Each
 * characteristic becomes a section, indexed by its key and grouped by its type. Parameters are
 * attached to the section with the matching key, and children are linked under their parent's
 * section. Parsing is lazy and runs once: every getter calls parse first. When a section builds
 * its bundle, the inner section class hands each entry to applyEntry.
 */
package app.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

public abstract class ComplianceHelper extends AbstractProfileParser {

  /**
   * Maps a type to its sections in creation order; the LinkedHashMap keeps the order in which
   * types were first seen. Null until parse starts.
   */
  private Map<String, List<ProfileSection>> groupsByName;
  /**
   * Maps a key to its section; used to find parents and to attach parameters.
   */
  private Map<String, ProfileSection> nodesByKey;
  /**
   * Volatile so the unlocked check in parse sees the write made inside the lock.
   */
  private volatile boolean parsed;

  public ComplianceHelper(Context context, String fileName) {
    super(fileName);
    new WeakReference<>(context);
  }

  /**
   * Called once per entry while a section builds its bundle, after the built-in conversion has
   * stored the value; an empty type arrives as "string".
   */
  protected abstract void applyEntry(Bundle bundle, String type, String key, String value);

  @Override
  protected void onAreaId(String name) {
  }

  @Override
  protected void onCharacteristic(String key, String type, String name, String parent, String parentKey) {
    // The key becomes the group id and the type becomes the group name; a parent's characteristic
    // must have been reported before its child's.
    ComplianceSection item = new ComplianceSection(key, type);
    nodesByKey.put(key, item);

    if (!TextUtils.isEmpty(parentKey)) {
      nodesByKey.get(parentKey).addChild(item);
    }

    // The first section of a type creates its list and later ones append, so getGroupBundles
    // returns sections in the order they were reported.
    if (!groupsByName.containsKey(type)) {
      List<ProfileSection> groups = new LinkedList<>();
      groups.add(item);
      groupsByName.put(type, groups);
      return;
    }
    groupsByName.get(type).add(item);

  }

  @Override
  protected void onParm(String key, String name, String value, String type) {
    // Parameters whose key matches no section are dropped.
    ProfileSection profileSection = nodesByKey.get(key);
    if (profileSection != null) {
      profileSection.addEntry(name, value, type);
    }
  }

  @Override
  protected void onProvisioningDoc(String name, String type, String lock, String appId, String keyAttr) {
  }

  @Override
  public void parse() throws SAXException {
    if (!parsed) {
      synchronized (this) {
        if (groupsByName == null) {
          groupsByName = new LinkedHashMap<>();
          nodesByKey = new LinkedHashMap<>();
          try {
            super.parse();
          } finally {
            // Set even when super.parse throws, so a failed parse is not repeated and later
            // getters read whatever the maps hold.
            parsed = true;
          }
        }
      }
    }
  }


  public Set<String> getGroupNames() throws SAXException {
    parse();
    return groupsByName.keySet();
  }

  /**
   * Unknown names give Bundle.EMPTY. Two "Wifi" sections with keys "a" and "b" give one bundle
   * holding the entries "a" and "b".
   */
  public Bundle getGroupBundle(String groupName) throws SAXException {
    parse();
    if (!groupsByName.containsKey(groupName)) {
      return Bundle.EMPTY;
    }
    List<ProfileSection> groups = groupsByName.get(groupName);
    Bundle bundle = new Bundle(groups.size());
    for (ProfileSection group : groups) {
      bundle.putBundle(group.getGroupId(), group.buildBundle());
    }
    return bundle;
  }

  /**
   * Unlike getGroupBundle, an unknown name returns null here.
   */
  public List<Bundle> getGroupBundles(String name) throws SAXException {
    parse();
    if (!groupsByName.containsKey(name)) {
      return null;
    }
    List<ProfileSection> groups = groupsByName.get(name);
    List<Bundle> bundle = new ArrayList<>(groups.size());
    for (ProfileSection group : groups) {
      bundle.add(group.buildBundle());
    }
    return bundle;
  }

  public Bundle getSettingBundle(String uuid) throws SAXException {
    parse();
    ProfileSection group = nodesByKey.get(uuid);
    return group != null ? group.buildBundle() : Bundle.EMPTY;
  }

  class ComplianceSection extends ProfileSection {
    ComplianceSection(String uuid, String groupName) {
      super(uuid, groupName);
    }

    @Override
    protected void putEntry(Bundle bundle, String type, String key, String value) {
      applyEntry(bundle, type, key, value);
    }
  }
}

package app.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import com.lanrilor.util.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;

import org.xml.sax.SAXException;

/**
 * An abstraction that takes a group name, Id and provisioning xml string to bundle.
 * The only abstraction is how individual key values are added to the bundle.
 */

public abstract class ProfileSection {

  /**
   * Built lazily by buildBundle and cleared by addEntry and addChild, so later entries or children
   * appear on the next build.
   */
  private Bundle bundleCache;
  private String groupId = "";
  private String groupName = "";
  private LinkedList<ProfileEntry> entries = new LinkedList<ProfileEntry>();
  private LinkedList<ProfileSection> children = new LinkedList<ProfileSection>();

  public ProfileSection() {
  }

  public ProfileSection(String id, String name) {
    groupId = id;
    groupName = name;
  }

  /**
   * Decodes %XX as UTF-8 and '+' as a space, e.g. "a%20b+c" becomes "a b c". UTF-8 is always
   * supported, so the catch only satisfies the checked exception.
   */
  static String decodeUrl(String value) {
    try {
      return URLDecoder.decode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalArgumentException("ProfileSettingsBundle: could not url decode", e);
    }
  }


  /**
   * @param section add a child section that nests itself under the given section
   */
  public synchronized void addChild(ProfileSection section) {
    if (section == null) {
      return;
    }
    children.add(section);
    // Clear the cache so it can rebuild the next time it needs it.
    bundleCache = null;
  }

  /**
   * @param key The key of the value found in the provisioning xml
   * @param value the string value found in the provisioning xml
   * @param type the type found in the provisioning xml
   *            Add the entry kept in the profile setting ProfileEntry to the entries list.
   */
  public synchronized void addEntry(String key, String value, String type) {
    entries.add(new ProfileEntry(key, value, type));
    // Clear the cache so it can rebuild the next time it needs it.
    bundleCache = null;
  }

  /**
   * Called for every entry after its value has been put into the bundle.
   */

  protected abstract void putEntry(Bundle bundle, String type, String key, String value);

  /**
   * @return a bundle for this group
   * @throws org.xml.sax.SAXException
   */

  public synchronized Bundle buildBundle() throws SAXException {
    if (bundleCache == null) {
      Bundle bundle = new Bundle(entries.size());
      // These two keys go in first, so an entry with the same key replaces them.
      bundle.putString("ConfigurationGroupID", getGroupId());
      bundle.putString("ConfigurationGroupName", getGroupName());
      for (ProfileEntry entree : entries) {
        String key = entree.key;
        String value = entree.value;
        String type = entree.type;
        if ("string".equalsIgnoreCase(type)) {
          bundle.putString(key, decodeUrl(value));
        } else if ("boolean".equalsIgnoreCase(type)) {
          // Only "true", in any case, gives true; every other value gives false.
          bundle.putBoolean(key, Boolean.valueOf(value.toLowerCase()).booleanValue());
        } else if ("integer".equalsIgnoreCase(type)) {
          try {
            bundle.putInt(key, Integer.parseInt(value));
          } catch (NumberFormatException e) {
            AppLogger.errorWithTag("ProfileSettingsBundle",
                "could not convert profile setting " + key + " with value \"" + value + "\" to integer");
          }
        } else if ("string-array".equalsIgnoreCase(type)) {
          // The value is itself an XML fragment, parsed straight into this bundle under the key.
          Xml.parse(value, new ProfileValueHandler(key, bundle));
        } else if ("vpn-whitelist".equalsIgnoreCase(type)) {
          bundle.putString(key, value);
        } else if ("bundle".equalsIgnoreCase(type)) {
          Xml.parse(value, new BundleSettingParser(key, bundle, this));
        } else if ("bundle_array".equalsIgnoreCase(type)) {
          Xml.parse(value, new ParcelableArrayParser(key, bundle, this));
        } else {
          bundle.putString(key, value);
        }
        // Untyped entries were already stored raw, without URL decoding, by the fallback branch.
        // Only the type passed to putEntry is normalized.
        if (TextUtils.isEmpty(type)) {
          type = "string";
        }
        // Runs after the built-in put, so a subclass can overwrite or add to that value.
        putEntry(bundle, type, key, value);
      }

      for (ProfileSection child : children) {
        // A name already taken by an entry or an earlier child gets the child's id appended. For
        // example, two "Wifi" children with ids 1 and 2 become "Wifi" and "Wifi_2".
        String name = bundle.containsKey(child.getGroupName()) ? child.getGroupName() + "_"
            + child.getGroupId() : child.getGroupName();
        // Children are built recursively, and each build locks that child.
        bundle.putBundle(name, child.buildBundle());
      }
      bundleCache = bundle;
    }

    return bundleCache;
  }


  public String getGroupId() {
    return groupId;
  }

  public String getGroupName() {
    return groupName;
  }


  /**
   * Provisioning Profile Setting attributes
   */

  static class ProfileEntry {
    final String key;
    final String value;
    final String type;

    public ProfileEntry(String key, String value, String type) {
      super();
      this.key = key;
      this.value = value;
      this.type = type;
    }
  }
}

/*
 * Describes one app as seen by the tunnel: its Linux uid, its package name, and the other packages
 * that share that uid. Instances are passed around inside TrafficRuleInfo, sent across processes
 * as Parcelables, and compared by uid, then package name, then the shared-package list. equals and
 * compareTo both delegate to compare, so they agree. hashCode covers all three fields in order.
 */
package com.lanrilor.tunnel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrilor.tunnel.util.GeneralUtil;

import java.util.Arrays;
import java.util.Comparator;

public class UidInfo implements Parcelable, Comparator<UidInfo>, Comparable<UidInfo>
{
   public static final Creator<UidInfo> CREATOR = new Creator<UidInfo>()
   {
      @Override
      public UidInfo createFromParcel(Parcel in)
      {
         return new UidInfo(in);
      }

      @Override
      public UidInfo[] newArray(int size)
      {
         return new UidInfo[size];
      }
   };
   private int uid;
   private String whitelistedApp;
   private String[] uidSharedApps;

   /**
    * Only this constructor asserts a positive uid and a valid package name; the Parcel constructor
    * and the setters store whatever they are given.
    */
   public UidInfo(int uid, String whitelistedApp, String[] uidSharedApps)
   {
      GeneralUtil.assertTrue(uid > 0);
      GeneralUtil.assertTrue(GeneralUtil.isValidString(whitelistedApp));
      this.uid = uid;
      this.whitelistedApp = whitelistedApp;
      this.uidSharedApps = uidSharedApps;
   }

   public UidInfo(Parcel in)
   {
      uid = in.readInt();
      whitelistedApp = in.readString();
      // createStringArray restores a null array as null, which matters because compare treats a
      // null shared-app list differently from an empty one.
      uidSharedApps = in.createStringArray();
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeInt(uid);
      dest.writeString(whitelistedApp);
      dest.writeStringArray(uidSharedApps);
   }

   public int getUid()
   {
      return this.uid;
   }

   public String getWhitelistedApp()
   {
      return this.whitelistedApp;
   }

   public String[] getUidSharedApps()
   {
      return this.uidSharedApps;
   }

   public void setUid(int uid)
   {
      this.uid = uid;
   }

   public void setAllowlistedApp(String whitelistedApp)
   {
      this.whitelistedApp = whitelistedApp;
   }

   public void setUidSharedApps(String[] uidSharedApps)
   {
      this.uidSharedApps = uidSharedApps;
   }

   @Override
   public boolean equals(Object o)
   {
      if (o == null)
         return false;
      if (!UidInfo.class.isAssignableFrom(o.getClass()))
      {
         return false;
      }
      final UidInfo other = (UidInfo) o;
      return compareTo(other) == 0;
   }

   @Override
   public int hashCode()
   {
      int hash = 31 + this.uid;
      hash = 31 * hash + (this.whitelistedApp == null ? 0 : this.whitelistedApp.hashCode());
      if (this.uidSharedApps != null)
      {
         for (String whitelistedSharedApp: this.uidSharedApps)
         {
            hash = 31 * hash + (whitelistedSharedApp == null ? 0 : whitelistedSharedApp.hashCode());
         }
      }
      return hash;
   }

   @Override
   public String toString()
   {
      StringBuilder uidInfoToString = new StringBuilder();
      uidInfoToString.append("\nUID Info: UID: ");
      uidInfoToString.append(this.uid);
      uidInfoToString.append(", White-listed App: ");
      uidInfoToString.append(this.whitelistedApp);
      uidInfoToString.append(", Apps Sharing Same UID: ");
      if (this.uidSharedApps != null)
      {
         for (String sharedApp: this.uidSharedApps)
         {
            uidInfoToString.append(sharedApp);
            uidInfoToString.append("; ");
         }
      }
      return uidInfoToString.toString();
   }

   /**
    * Orders by uid, then package name. The shared-app arrays are compared only when both are
    * non-null and the result is still 0. When exactly one array is null, that overrides any
    * earlier result and the null side sorts first. For example, uid 10005 with a null array
    * against uid 10001 with an array gives -1, although the uids alone would give 4.
    */
   @Override
   public int compare(UidInfo uid1, UidInfo uid2)
   {
      int result = uid1.uid - uid2.uid;
      if (result == 0)
      {
         result = uid1.whitelistedApp.compareTo(uid2.whitelistedApp);
      }
      if (uid1.uidSharedApps == null && uid2.uidSharedApps == null)
      {
         // no shared apps on either side: uid and app decide the result
      }
      else if (uid1.uidSharedApps != null && uid2.uidSharedApps != null)
      {
         if (result == 0)
         {
            result = GeneralUtil.compareLists(Arrays.asList(uid1.uidSharedApps), Arrays.asList(uid2.uidSharedApps));
         }
      }
      else
      {
         result = (uid1.uidSharedApps == null) ? -1 : 1;
      }
      return ((result == 0) ? 0 : ((result < 0) ? -1 : 1));
   }

   @Override
   public int compareTo(UidInfo uidInfo)
   {
      return this.compare(this, uidInfo);
   }
}

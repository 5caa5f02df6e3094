package com.lanrilor.tunnel.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanrilor.tunnel.model.UidInfo;
import com.lanrilor.tunnel.util.GeneralUtil;
import com.lanrilor.tunnel.util.VpnLogger;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A class to get list of packages and UID details for the given package names.
 * The class maintains an in-memory hash-table for the same.
 */
public class PackageUidInfoManager2 implements PackageUidInfoManager {
	
	/**
	 * Keyed by UID, so packages sharing a UID collapse into one entry; the last one put wins.
	 */
	private HashMap<Integer, UidInfo> uidInfoMap;
	
	public PackageUidInfoManager2() {
		uidInfoMap = new HashMap<Integer, UidInfo>();
	}
	
	@Override
	public int updateUidInfo(Context context, List<String> packageNames) {
		int validUids = 0;
		
		GeneralUtil.assertTrue(context != null);
		
		// Rebuilds the map in place under the same lock that getUidInfoArray reads with, so
		// readers never see a half-built map.
		synchronized(this) {
			uidInfoMap.clear();
			
			final PackageManager pkgMgr = context.getPackageManager();
			
			final List<ApplicationInfo> uidPackageList = 
					pkgMgr.getInstalledApplications(PackageManager.GET_META_DATA);
			// The binary search below depends on this sort order matching the String.compareTo
			// order it uses.
			Collections.sort(uidPackageList, new PackageNameComparator());
			
			// A null or empty request means every installed application is included.
			if (packageNames == null || packageNames.isEmpty()) {
				final List<ApplicationInfo> installedApps = 
						pkgMgr.getInstalledApplications(PackageManager.GET_META_DATA);				
							
				for (ApplicationInfo currApp : installedApps) {
					String[] keyPackages = pkgMgr.getPackagesForUid(currApp.uid);
					
					// A single-package UID stores null rather than a one-element array, so
					// consumers treat null as "not shared".
					if (keyPackages.length <= 1) {
						keyPackages = null;
					}
					
					final UidInfo info = new UidInfo(currApp.uid, currApp.packageName, keyPackages);
					uidInfoMap.put(currApp.uid, info);
					
					validUids++;
				}
				
			} else {				
				// Sorts the caller's list in place; a read-only list would throw here.
				Collections.sort(packageNames);
				
				/* Look up each requested package among the installed applications */
				for (final String packageName : packageNames) {	
					ApplicationInfo pkgInfo = findPackage(packageName, uidPackageList);
					if (pkgInfo != null) {
						/* If any package is shared then, add all package names by default */
						String[] keyPackages = pkgMgr.getPackagesForUid(pkgInfo.uid);
						if (keyPackages.length <= 1) {
							keyPackages = null;
						}

						final UidInfo uidInfo = new UidInfo(pkgInfo.uid, pkgInfo.packageName, keyPackages);
						uidInfoMap.put(pkgInfo.uid, uidInfo);
						
						// Counts found packages, not distinct UIDs, so two requested packages on a
						// shared UID count twice while the map holds one entry.
						validUids++;
					}
				}
			}
		}
		
		return validUids;
	}
	
	@Override
	public Object[] getUidInfoArray() {
		final Object[] uidInfoArray;
		
		synchronized(this) {
			uidInfoArray = uidInfoMap.values().toArray();
		}
		
		return uidInfoArray;
	}
	
	/**
	 * Search for the given package name in the input application
	 * information list.
	 * 
	 * @param packageName
	 * 		Package name to search for
	 * @param list
	 * 		List of installed applications, sorted by package name
	 * @return
	 * 		The matching application information, or null if not found.
	 */
	private ApplicationInfo findPackage(final String packageName, List<ApplicationInfo> list) {
		// An empty list gives last = -1, which the search treats as not found.
		return binarySearchPackage(packageName, list, 0, list.size() - 1);
	}
	
	/**
	 * Perform a simple binary search on the installed applications list.
	 * 
	 * @param pkgInfoToFind
	 * 		Package name to search for
	 * @param list
	 * 		List of installed applications, sorted by package name
	 * @param first
	 * 		Index of the first element of range to search in
	 * @param last
	 * 		Index of the last element of range to search in
	 * @return
	 * 		The matching application information, or null if not found.
	 */
	private ApplicationInfo binarySearchPackage(final String pkgInfoToFind, final List<ApplicationInfo> list,
			final int first, final int last) {
		try {
			// For example first 0 and last 9 gives middle 4; computing it before the range check
			// is harmless because it is unused when first > last.
			final int middle = (first + last) / 2;
			
			if (first > last) {
				VpnLogger.error("PkgUidInfo: Package info not found for pkg: " + pkgInfoToFind);
				return null;
			}
		
			final ApplicationInfo currIndexPackageInfo = list.get(middle);
			
			final int result = pkgInfoToFind.compareTo(currIndexPackageInfo.packageName);
			
			if (result == 0) {
				return list.get(middle);
			} else if (result < 0) {
				return binarySearchPackage(pkgInfoToFind, list, first, middle - 1);
			} else {
				return binarySearchPackage(pkgInfoToFind, list, middle + 1, last);
			}
		} catch (Exception e) {
			// Any failure during the search is logged and reported as not found.
			VpnLogger.errorWithException("PkgUidInfo: Got an exception while searching for the package info. Exc: " + e, e);
		}
		
		return null;
	}

	/**
	 * A Comparator implementation to compare application package names.
	 */
	private class PackageNameComparator implements Comparator<ApplicationInfo> {
		@Override
		public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
			return lhs.packageName.compareTo(rhs.packageName);
		}
	}
}

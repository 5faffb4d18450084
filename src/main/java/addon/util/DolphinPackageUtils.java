package addon.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DolphinPackageUtils {

	private static final String TAG = DolphinPackageUtils.class.getSimpleName();
	
    /*
	 * The HD package names.
	 */
	public static final String PNAME_DOLPHIN_HD_EN = "mobi.rentanix.TunnyBrowser";
	public static final String PNAME_DOLPHIN_HD_CN = "com.dolphin.browser.cn";
	public static final String PNAME_DOLPHIN_HD_JP = "com.dolphin.browser.android.jp";
	public static final String PNAME_DOLPHIN_HD_KR = "com.dolphin.browser.android.kr";
	public static final String PNAME_DOLPHIN_HD_BR = "com.dolphin.browser.android.elex";
	/**
	 * Every name here must also have a branch in each getter and in isAddonQualifiedVersion. A
	 * name added only here is returned by getInstalledDolphinPackages but then gets 0, null or
	 * false from those.
	 */
	public static final String[] PNAMES_DOLPHIN_HD = new String[] {PNAME_DOLPHIN_HD_EN, 
		PNAME_DOLPHIN_HD_CN, PNAME_DOLPHIN_HD_JP, PNAME_DOLPHIN_HD_KR,
		PNAME_DOLPHIN_HD_BR
		};
	
	/**
	 * The authorities of the download provider in dolphin browser HD.
	 */
	public static final String AUTHORITIES_DOWNLOAD_HD_EN = "tunnydownloads";
	public static final String AUTHORITIES_DOWNLOAD_HD_CN = "dolphin_browser_cn_downloads";
	public static final String AUTHORITIES_DOWNLOAD_HD_JP = "tunnydownloads_jp";
	public static final String AUTHORITIES_DOWNLOAD_HD_KR = "tunnydownloads_kr";
	public static final String AUTHORITIES_DOWNLOAD_HD_BR = "com.dolphin.browser.android.elex.downloads";
	
	/**
	 *  The version code of the last version. 
	 */
	public static final int VERSION_CODE_LATEST_HD_EN = 124;
	public static final int VERSION_CODE_LATEST_HD_CN = 58;
	public static final int VERSION_CODE_LATEST_HD_JP = 114;
	public static final int VERSION_CODE_LATEST_HD_KR = 114;
	public static final int VERSION_CODE_LATEST_HD_BR = 108;
	
	/** The version code of open platform qualified version */
	public static final int VERSION_CODE_DOP_QUALIFIED_HD_EN = 150;
	
	/**
	 * Minimum version codes of HD for the addon module to work properly.
	 */
	public static final int VERSION_CODE_ADDON_QUALIFIED_HD_EN = 126;
	public static final int VERSION_CODE_ADDON_QUALIFIED_HD_CN = 59;
	public static final int VERSION_CODE_ADDON_QUALIFIED_HD_JP = 114;
	public static final int VERSION_CODE_ADDON_QUALIFIED_HD_KR = 114;
	public static final int VERSION_CODE_ADDON_QUALIFIED_HD_BR = 108;
	
	
	
	/**
	 * Holds only static members and is not meant to be instantiated.
	 */
	private DolphinPackageUtils() {
		
	}
	
	/**
	 * Test if DolphinHD supports open platform.
	 * @return true if open platfrom is supported and vice versa.
	 */
	public static boolean isDolphinOpenPlatformSupported(Context aContext) {
		// Only the EN package is checked, so other HD variants never count as supporting open
		// platform, whatever their version.
		boolean result = false;
		
		// Flag 0 requests no extra package data; packageName and versionCode are filled in
		// regardless.
		List<PackageInfo> packageInfos = aContext.getPackageManager().getInstalledPackages(0);
		for(PackageInfo packageInfo : packageInfos) {
			String packageName = packageInfo.packageName;
			int versionCode = packageInfo.versionCode;
			if (packageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_EN)) {
				if (versionCode >= DolphinPackageUtils.VERSION_CODE_DOP_QUALIFIED_HD_EN) {
					result = true;
					// The first match settles the result, since a package name is installed at
					// most once.
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Get all the installed Dolphin HD browser packages. 
	 * @return The map of DolphinPackageInfo mapped with package name. 
	 */
	public static Map<String, DolphinPackageInfo> getInstalledDolphinPackages(Context aContext) {
		// Keyed by package name, so each installed variant appears once. The map is empty when no
		// HD package is installed.
		Map<String, DolphinPackageInfo> packageInfoMap = new HashMap<String, DolphinPackageInfo>();
		
		PackageManager packageManager = aContext.getPackageManager();
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		for (PackageInfo packageInfo : packageInfos) {
			// Names in PNAMES_DOLPHIN_HD are distinct, so at most one of them matches each
			// installed package.
			for (String pname : PNAMES_DOLPHIN_HD) {
				String packageName = packageInfo.packageName;
				if (packageName.equals(pname)) {
					DolphinPackageInfo dolphinPackageInfo = new DolphinPackageInfo();
					dolphinPackageInfo.setPackageName(packageName);
					dolphinPackageInfo.setVersionCode(packageInfo.versionCode);
					dolphinPackageInfo.setVersionName(packageInfo.versionName);
					
					packageInfoMap.put(packageName, dolphinPackageInfo);
				}
			}
		}

		return packageInfoMap;
	}
	
	/**
	 * Generate the market url with the package name of the software.
	 * @param aPackageName The package name of the software need to navigate to.
	 * @return The market url.
	 */
	public static String generateMarketUrl(String aPackageName) {
		String url = null;
		if (aPackageName != null) {
			url = "market://details?id=".concat(aPackageName);
		}
		return url;
	}
	
	
	/**
	 * Open the google market with specified package name and market url.
	 */
	public static void openGoogleMarket(Context aContext, String aPackageName) {
		// A null context or package name is logged and ignored rather than thrown.
		if (aContext != null && aPackageName != null) {
			Uri uri = Uri.parse("market://details?id=".concat(aPackageName));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			 // startActivity throws when nothing handles market: URIs. Catching it here keeps the
			 // caller running, with only a log entry.
			 try {
				 aContext.startActivity(intent);
			 } catch (Exception e) {
				 Log.e(TAG, e.getMessage());
				 Log.e(TAG, "No market application installed in this phone.");
			 }
		} else {
			Log.e(TAG, "[openGoogleMarket]Context and package name should not be null");
		}
	}
	
	
	/**
	 * Get the latest version code with specified package name.
	 * @param aPackageName The package name of the HD browser.
	 * @return version code of the packge, 0 if invalid package name is passed in.
	 */
	public static int getLatestVersionCode(String aPackageName) {
		// 0 is returned for a null or unknown package name.
		int versionCode = 0;
		if (aPackageName != null) {
			if (aPackageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_EN)) {
				versionCode = DolphinPackageUtils.VERSION_CODE_LATEST_HD_EN;
			} else if (aPackageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_CN)) {
				versionCode = DolphinPackageUtils.VERSION_CODE_LATEST_HD_CN;
			} else if (aPackageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_KR)) {
				versionCode = DolphinPackageUtils.VERSION_CODE_LATEST_HD_KR;
			} else if (aPackageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_JP)) {
				versionCode = DolphinPackageUtils.VERSION_CODE_LATEST_HD_JP;
			} else if (aPackageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_BR)) {
				versionCode = DolphinPackageUtils.VERSION_CODE_LATEST_HD_BR;
			} else {
				Log.e(TAG, "Can not retrieve the latest version code with the package name".concat(aPackageName));
			}
		} else {
			Log.e(TAG, "Package name should not be null.");
		}
		
		return versionCode;
	}
	
	/**
	 * Get the download provider's authorities with specified package name.
	 * @return authorities Authorities of the download provider
	 */
	public static String getDownloadAuthorities(String aPackageName) {
		// Unlike the version-code getters, unknown names are not logged here. Null is returned for
		// both null and unknown input.
		String authorities = null;
		
		if (aPackageName != null) {
			if (aPackageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_EN)) {
				authorities = DolphinPackageUtils.AUTHORITIES_DOWNLOAD_HD_EN;
			} else if (aPackageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_CN)) {
				authorities = DolphinPackageUtils.AUTHORITIES_DOWNLOAD_HD_CN;
			} else if (aPackageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_KR)) {
				authorities = DolphinPackageUtils.AUTHORITIES_DOWNLOAD_HD_KR;
			} else if (aPackageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_JP)) {
				authorities = DolphinPackageUtils.AUTHORITIES_DOWNLOAD_HD_JP;
			} else if (aPackageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_BR)) {
				authorities = DolphinPackageUtils.AUTHORITIES_DOWNLOAD_HD_BR;
			}
		}
		return authorities;
	}
	
	/**
	 * The version code of the minimum addon qualified version of Dolphin HD Browser.
	 * @return version code, 0 if invalid package name is passed in.
	 */
	public static int getAddonQualifiedVersionCode(String aPackageName) {
		// Uses the same constants as isAddonQualifiedVersion, so changing a
		// VERSION_CODE_ADDON_QUALIFIED value affects both.
		int versionCode = 0;
		if (aPackageName != null) {
			if (aPackageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_EN)) {
				versionCode = DolphinPackageUtils.VERSION_CODE_ADDON_QUALIFIED_HD_EN;
			} else if (aPackageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_CN)) {
				versionCode = DolphinPackageUtils.VERSION_CODE_ADDON_QUALIFIED_HD_CN;
			} else if (aPackageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_KR)) {
				versionCode = DolphinPackageUtils.VERSION_CODE_ADDON_QUALIFIED_HD_KR;
			} else if (aPackageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_JP)) {
				versionCode = DolphinPackageUtils.VERSION_CODE_ADDON_QUALIFIED_HD_JP;
			} else if (aPackageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_BR)) {
				versionCode = DolphinPackageUtils.VERSION_CODE_ADDON_QUALIFIED_HD_BR;
			} else {
				Log.e(TAG, "Can not retrieve the addon qualified version code with the package name".concat(aPackageName));
			}
		} else {
			Log.e(TAG, "Package name should not be null.");
		}
		
		return versionCode;
	}
	
	/**
	 * The simple wrapper for Dolphin HD browser related information.
	 * packageName The package name of Dolphin HD Browser.
	 * versionCode The version code of Dolphin HD Browser.
	 * versionName The version name of Dolphin HD Browser. 
	 */
	public static class DolphinPackageInfo {
		
		/**
		 * These are set only through private setters, so only the enclosing utility class can fill
		 * them. getInstalledDolphinPackages copies them from the system PackageInfo.
		 */
		private String packageName;
		private int versionCode;
		private String versionName;
		
		private void setPackageName(String aPackageName) {
			this.packageName = aPackageName;
		}
		
		public String getPackageName() {
			return this.packageName;
		}
		
		private void setVersionCode(int aVersionCode) {
			this.versionCode = aVersionCode;
		}
		
		public int getVersionCode() {
			return this.versionCode;
		}
		
		private void setVersionName(String aVersionName) {
			this.versionName = aVersionName;
		}
		
		public String getVersionName() {
			return this.versionName;
		}
		
		/**
		 * Whether the version is functional for the addon module.
		 * @return true if the version of Dolphin HD is functional for the addon module,
		 * and vice versa.
		 */
		public boolean isAddonQualifiedVersion() {
			
			// Thresholds are inclusive: EN at 126 qualifies and 125 does not. A package name
			// outside the five known ones leaves the result false.
			boolean result =  false;
			
			if (packageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_EN)) {
				if (versionCode >= DolphinPackageUtils.VERSION_CODE_ADDON_QUALIFIED_HD_EN) {
					result = true;
				} else {
					result = false;
				}
			} else if (packageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_CN)) {
				if (versionCode >= DolphinPackageUtils.VERSION_CODE_ADDON_QUALIFIED_HD_CN) {
					result = true;
				} else {
					result = false;
				}
			} else if (packageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_KR)) {
				if (versionCode >= DolphinPackageUtils.VERSION_CODE_ADDON_QUALIFIED_HD_KR) {
					result = true;
				} else {
					result = false;
				}
			} else if (packageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_JP)) {
				if (versionCode >= DolphinPackageUtils.VERSION_CODE_ADDON_QUALIFIED_HD_JP) {
					result = true;
				} else {
					result = false;
				}
			} else if (packageName.equals(DolphinPackageUtils.PNAME_DOLPHIN_HD_BR)) {
				if (versionCode >= DolphinPackageUtils.VERSION_CODE_ADDON_QUALIFIED_HD_BR) {
					result = true;
				} else {
					result = false;
				}
			}
			
			return result;
		}
		
		/**
		 * Whether the current version is the lastest version.
		 * @return always false.
		 */
		public boolean isLatestVersion() {
			
			return false;
		}
		
	}
}

/*
 * Serves colors, color lists, drawables, bitmaps, layouts and menu icons from a selected theme
 * package, falling back to the app's own resources. The chosen package name is kept in the "theme"
 * preferences and loaded by the single shared instance. An app resource is matched in the theme by
 * entry name and type, and view ids in themed layouts are mapped back so the app's own ids still
 * find those views. setTheme switches or clears the theme, saves the choice, rebuilds the theme
 * context and broadcasts ACTION_THEME_CHANGED. getInstalledTheme lists the apps whose activities
 * handle ACTION_LIST_THEMES.
 */
package mobi.rentanix.googlebookmarks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ThemeManager {

    private static final String TAG = "ThemeManager";
    
    private static final String PREF_FILE = "theme";

    private static final String PACKAGE_NAME = "package_name";

    public static final String ACTION_LIST_THEMES = "com.rentanix.android.DolphinBrowser.Browser.action.list_themes";

    public static final String ACTION_THEME_CHANGED = "com.rentanix.android.DolphinBrowser.Browser.theme_chanegd";

    public static final String THEME_PACKAGE_PREFIX = "com.rentanix.android.Browser.Theme.V2";
    
    /**
     * The app's own package; only ids from this package are mapped into the theme.
     */
    String mPackageName;
    
    String mThemePackageName;

    Resources mLocalResources;

    Resources mThemeResources;

    private Context mContext;

    Context mThemeContext;

    SharedPreferences mPreferences;

    LayoutInflater mLayoutInflater;

    MenuInflater mMenuInflater;
    
    /**
     * True only while a theme package context exists; lookups check it before touching
     * mThemeResources.
     */
    boolean mThemeEnabled;

    /**
     * Created by the first getInstance call, and later calls ignore their context argument.
     */
    private static ThemeManager sInstance;

    private ThemeManager(Context context) {
        mContext = context;
        mPackageName = context.getPackageName();
        mLocalResources = context.getResources();
        mPreferences = context.getSharedPreferences(PREF_FILE, 0);
        mThemePackageName = mPreferences.getString(PACKAGE_NAME, null);
        mThemeEnabled = false;
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuInflater = new MenuInflater(context);

        // If the stored package cannot be opened, for example because it is no longer installed,
        // the flag stays false and every lookup uses local resources.
        if (mThemePackageName != null) {
            try {
                mThemeContext = context.createPackageContext(mThemePackageName,
                        Context.CONTEXT_IGNORE_SECURITY);
                mThemeResources = mThemeContext.getResources();
                mThemeEnabled = true;
            } catch (Exception e) {
                Log.e(TAG, "createPackageContext", e);
            }
        }
    }

    public static ThemeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThemeManager(context);
        }
        return sInstance;
    }

    /**
     * A local drawable entry named "icon" maps to the theme's drawable named "icon". Ids from
     * other packages, such as framework ids, come back unchanged. getIdentifier yields 0 when the
     * theme lacks the entry, which makes the caller's getter throw NotFoundException and fall back
     * to the local resource.
     */
    private int convertResourceId(int id) throws NotFoundException {
        int result = id;
        if (mThemeEnabled && mThemeResources != null) {
            try {                
                String packageName = mLocalResources.getResourcePackageName(id);
                if (mPackageName.equals(packageName)) {
                    String name = mLocalResources.getResourceEntryName(id);
                    String type = mLocalResources.getResourceTypeName(id);
                    result = mThemeResources.getIdentifier(name, type, mThemePackageName);
                }
            } catch (NotFoundException e) {

            }

        }
        return result;
    }
    
    /**
     * Inverse of convertResourceId: a theme-package id becomes the app's id with the same name and
     * type. Ids the app lacks come back as 0.
     */
    private int revertResourceId(int id) {
        int result = id;
        if (mThemeEnabled && mThemeResources != null) {
            try {
                String packageName = mThemeResources.getResourcePackageName(id);
                if (mThemePackageName.equals(packageName)) {
                    String name = mThemeResources.getResourceEntryName(id);
                    String type = mThemeResources.getResourceTypeName(id);
                    result = mLocalResources.getIdentifier(name, type, mPackageName);
                }
            } catch (NotFoundException e) {

            }
        }
        return result;
    }

    /**
     * The theme's value is tried first. Any NotFoundException, including one for an id mapped to
     * 0, drops through to the local resource; getColorStateList and getDrawable follow the same
     * pattern.
     */
    public int getColor(int id) {
        if (mThemeEnabled) {
            try {
                return mThemeResources.getColor(convertResourceId(id));
            } catch (NotFoundException e) {
                // do nothing
            }
        }

        return mLocalResources.getColor(id);
    }

    public ColorStateList getColorStateList(int id) {
        if (mThemeEnabled) {
            try {
                return mThemeResources.getColorStateList(convertResourceId(id));
            } catch (NotFoundException e) {
                // do nothing
            }
        }

        return mLocalResources.getColorStateList(id);
    }

    public Drawable getDrawable(int id) {
        if (mThemeEnabled) {
            try {
                return mThemeResources.getDrawable(convertResourceId(id));
            } catch (NotFoundException e) {
                // do nothing
            }
        }

        return mLocalResources.getDrawable(id);

    }

    public Bitmap getBitmap(int id) {
        if (mThemeEnabled) {
            try {
                // decodeResource answers null, not an exception, when the theme lacks the image.
                Bitmap bitmap = BitmapFactory.decodeResource(mThemeResources, convertResourceId(id));
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (NotFoundException e) {
                // do nothing
            }
        }

        return BitmapFactory.decodeResource(mLocalResources, id);

    }

    /**
     * The theme's copy of the layout is inflated with an inflater bound to the theme context, so
     * the layout's own references resolve there. View ids are then rewritten to local ids so
     * findViewById with the app's ids keeps working. Any failure, such as a missing themed layout,
     * retries with the local layout and inflater.
     */
    public View inflate(int layout, ViewGroup root) {
        LayoutInflater layoutInflater = mLayoutInflater;
        if (mThemeEnabled) {
            layoutInflater = mLayoutInflater.cloneInContext(mThemeContext);
        }

        View view;
        try {
            view = layoutInflater.inflate(convertResourceId(layout), root);
            // With a non-null root the inflater attaches the layout and returns root, so the id
            // walk also covers views that were already in root.
            revertViewId(view);
        } catch (Exception e) {
            view = mLayoutInflater.inflate(layout, root);
        }
        return view;
    }

    /**
     * Reflection handle to a hidden field of the platform's menu item class, looked up once and
     * then reused.
     */
    static Field sIconResIdField; 
    
    /**
     * The menu is inflated from local resources. Each top-level item with a recorded icon resource
     * id then gets the themed drawable, while items inside submenus are not visited. A reflection
     * failure is logged and leaves the remaining local icons unchanged.
     */
    public void inflateMenu(int menuRes, Menu menu) {      
        mMenuInflater.inflate(menuRes, menu);
        try {
            if (null == sIconResIdField) {
                Class clazz = mContext.getClassLoader().loadClass("com.android.internal.view.menu.MenuItemImpl");
                sIconResIdField = clazz.getDeclaredField("mIconResId");
                sIconResIdField.setAccessible(true);
            }
            final int size = menu.size();
            for (int i = 0; i < size; ++i) {
                MenuItem item = menu.getItem(i);
                int iconResId = (Integer)sIconResIdField.get(item);
                if (iconResId != 0) {
                    item.setIcon(getDrawable(iconResId));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "inflateMenu", e);
        }
    }

    /**
     * The layout is added to the content container's existing children, which are not removed.
     */
    public void setContentView(Activity activity, int layout) {
        ViewGroup root = (ViewGroup)activity.findViewById(android.R.id.content);
        inflate(layout, root);
    }

    public void setContentView(Dialog dialog, int layout) {
        ViewGroup root = (ViewGroup)dialog.findViewById(android.R.id.content);
        inflate(layout, root);
    }

    /**
     * Depth-first walk over the whole inflated tree.
     */
    private void revertViewId(View view) {
        int id = view.getId();
        // Views without an id are skipped, but their children are still visited.
        if (View.NO_ID != id) {
            int origId = revertResourceId(id);
            view.setId(origId);
        }

        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup)view;
            int count = parent.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = parent.getChildAt(i);
                revertViewId(child);
            }
        }
    }
    
    /**
     * Package name, label and icon of one installed app; getInstalledTheme builds these from
     * application info.
     */
    public static class AppInfo {

        public String mPackageName;
        public String mLabel;
        public Drawable mIcon;
        
        public AppInfo(PackageManager pm, ApplicationInfo appInfo) {
            mPackageName = appInfo.packageName;
            mLabel = appInfo.loadLabel(pm).toString();
            mIcon = appInfo.loadIcon(pm);
        }
        
        public AppInfo(PackageManager pm, PackageInfo packageInfo) {
            this(pm, packageInfo.applicationInfo);            
        }
        
        public AppInfo(String packageName, String label, Drawable icon) {
            mPackageName = packageName;
            mLabel = label;
            mIcon = icon;
        }
        
        /**
         * Uses String.compareTo, so the order is case-sensitive, with ASCII uppercase before
         * lowercase.
         */
        public static final Comparator<AppInfo> COMPARATOR = new Comparator<AppInfo>() {

            public int compare(AppInfo object1, AppInfo object2) {
                
                return object1.mLabel.compareTo(object2.mLabel);
            }
        };
    }

    /**
     * Each resolving activity adds an entry, so an app with several matching activities appears
     * more than once, and the result is unsorted.
     */
    public ArrayList<AppInfo> getInstalledTheme() {
        ArrayList<AppInfo> themes = new ArrayList<AppInfo>();
        Intent intent = new Intent(ACTION_LIST_THEMES);
        List<ResolveInfo> rList = mContext.getPackageManager().queryIntentActivities(intent, 0);
        PackageManager pm = mContext.getPackageManager();
        for (ResolveInfo info: rList) {
            themes.add(new AppInfo(pm, info.activityInfo.applicationInfo));
        }
        return themes;
    }
    
    public String getCurrentTheme() {
        return mThemePackageName;
    }

    public void resetTheme() {
        setTheme(null);
    }
    
    /**
     * Null or the app's own package name clears the theme, while any other name enables it. The
     * name is saved before the package context is tried, so a package that fails to open stays
     * stored while mThemeEnabled turns false.
     */
    public void setTheme(String packageName) {
        if (packageName != mThemePackageName) {
            mThemePackageName = packageName;
            if (packageName == null || mPackageName.equals(mThemePackageName)) {
                mThemePackageName = null;
                mThemeEnabled = false;
            } else {
                mThemeEnabled = true;
            }
            
            Log.d(TAG, "Theme set to "+packageName);
            
            // commit writes the preference synchronously before the context is rebuilt.
            mPreferences.edit().putString(PACKAGE_NAME, mThemePackageName).commit();
            
            if (mThemePackageName != null) {
                try {
                    mThemeContext = mContext.createPackageContext(mThemePackageName,
                            Context.CONTEXT_IGNORE_SECURITY);
                    mThemeResources = mThemeContext.getResources();
                } catch (Exception e) {
                    Log.e(TAG, "createPackageContext", e);
                    mThemeEnabled = false;
                }
            } else {
                // Dropping the context and resources stops lookups from reaching a theme that is
                // no longer selected.
                mThemeContext = null;
                mThemeResources = null;
            }

            // notify theme changed
            mContext.sendBroadcast(new Intent(ACTION_THEME_CHANGED));
            
        }
    }

}

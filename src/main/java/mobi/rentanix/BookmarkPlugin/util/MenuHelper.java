/*
 * Overwrites entries in the static int array THEME_RES_FOR_TYPE of the platform's internal
 * MenuBuilder class through reflection, replacing the icon and expanded menu themes with the given
 * style resources. The static block resolves the field once. If that lookup fails, the field stays
 * null, and setMenuTheme's read throws an exception that is caught and printed.
 */
package mobi.rentanix.BookmarkPlugin.util;

import android.content.Context;

import java.lang.reflect.Field;

public class MenuHelper {

    public static final int TYPE_ICON = 0;
    public static final int TYPE_EXPANDED = 1;
    public static final int TYPE_DIALOG = 2;
    
    private static Field sThemeResForTypeField;
    
    static {
        try {
            Class<?> menuBuilderClass = Class.forName("com.android.internal.view.menu.MenuBuilder");
            // The field is static, so writing its array changes menu themes for the whole process,
            // not just one context.
            sThemeResForTypeField = menuBuilderClass.getDeclaredField("THEME_RES_FOR_TYPE");
            sThemeResForTypeField.setAccessible(true);
        } catch (Exception e) {
        }
    }
    
    public static void setMenuTheme(Context context, int iconMenuTheme, int expandedMenuTheme) {
        try {
            Object value = sThemeResForTypeField.get(null);
            int[] array = (int[])value;
            // Only indices TYPE_ICON (0) and TYPE_EXPANDED (1) are written; the TYPE_DIALOG entry
            // keeps its value.
            array[TYPE_ICON] = iconMenuTheme;
            array[TYPE_EXPANDED] = expandedMenuTheme;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

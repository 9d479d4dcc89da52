/*
 * Static helpers for a WebView browser. They compare two URLs by root domain, tint menu icons, and
 * keep small values in two private SharedPreferences files. "webViewNt" stores bookmarks as
 * URL-to-true entries, and "webViewNtBrowser" stores the last URL and the printer MAC address that
 * PrinterHandler reads when connecting. Writes use apply, so later reads in the same process see
 * them at once while the disk write happens asynchronously.
 */
package com.nt.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import java.util.Map;

public class Utils {

    /**
     * Case is ignored; the result is false whenever the first URL has no domain, and whenever the
     * second has none, since equals(null) is false.
     */
    public static boolean isSameDomain(String url1, String url2) {
        url1 = url1.toLowerCase();
        url2 = url2.toLowerCase();

        String domain1 = getRootDomainUrl(url1);
        String domain2 = getRootDomainUrl(url2);

        return domain1 != null && domain1.equals(domain2);
    }

    private static String getRootDomainUrl(String url) {
        String[] parts = url.split("/");
        // A URL without a "//" authority, such as about:blank, has no domain.
        if (parts.length < 3) return null;
        String domain = parts[2];
        String[] domainArray = domain.split("\\.");
        int w = 0;
        // Only a leading "www" label is left out of the label count.
        if (domainArray[0].equals("www")) {
            w = 1;
        }
        int length = domainArray.length;
        // A single-label host, such as localhost, is its own root.
        if (length - w < 2) return domain;
        if (length - w == 2) {
            return domainArray[length - 2] + "." + domainArray[length - 1];
        } else if (domainArray[length - 1].length() == 2) {
            return domainArray[length - 3] + "." + domainArray[length - 2] + "." + domainArray[length - 1];
        } else {
            return domainArray[length - 2] + "." + domainArray[length - 1];
        }
    }

    public static void tintMenuIcon(Context context, MenuItem item, int color) {
        Drawable normalDrawable = item.getIcon();
        if(normalDrawable != null) {
            // mutate gives this icon its own drawable state, so the filter does not tint other
            // uses of the same resource.
            normalDrawable.mutate();
            // color is a color resource id, resolved through ContextCompat.
            normalDrawable.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void bookmarkUrl(Context context, String url) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("webViewNt", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        // Each call toggles the bookmark: a stored URL is removed, and an absent one is stored as
        // true.
        boolean isBookmarked = sharedPreferences.getBoolean(url, false);
        if(isBookmarked) {
            sharedPreferencesEditor.remove(url);
        } else {
            sharedPreferencesEditor.putBoolean(url, true);
        }

        sharedPreferencesEditor.apply();
    }

    public static boolean isBookmarked(Context context, String url) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("webViewNt", Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(url, false);
    }

    public static Map<String, ?> getBookmarked(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("webViewNt", Context.MODE_PRIVATE);

        // Every entry in the bookmarks file is returned, keyed by URL.
        return sharedPreferences.getAll();
    }

    public static void saveCurrentUrl(Context context, String url) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("webViewNtBrowser", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        sharedPreferencesEditor.putString("url", url);

        sharedPreferencesEditor.apply();
    }

    public static String getCurrentUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("webViewNtBrowser", Context.MODE_PRIVATE);

        // Returns "" when no URL has been saved.
        return sharedPreferences.getString("url", "");
    }

    public static void savePrinterMacAddress(Context context, String macAddress) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("webViewNtBrowser", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        sharedPreferencesEditor.putString("macAddress", macAddress);

        sharedPreferencesEditor.apply();
    }

    public static String getPrinterMacAddress(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("webViewNtBrowser", Context.MODE_PRIVATE);

        // Returns "" when no address has been saved, and PrinterHandler then finds no matching
        // device.
        return sharedPreferences.getString("macAddress", "");
    }
}

package com.nt.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void isSameDomainComparesRootDomains() {
        assertTrue(Utils.isSameDomain("https://www.Example.com/a", "http://example.com/b"));
        assertTrue(Utils.isSameDomain("https://news.bbc.co.uk/x", "https://www.bbc.co.uk/"));
        assertFalse(Utils.isSameDomain("https://example.com/", "https://example.org/"));
        assertFalse(Utils.isSameDomain("about:blank", "https://example.com/"));
        assertFalse(Utils.isSameDomain("http://localhost/", "https://example.com/"));
    }

    @Test
    public void tintMenuIconFiltersTheIconOnly() {
        RoboMenuItem item = new RoboMenuItem();
        item.setIcon(new ColorDrawable());
        Utils.tintMenuIcon(context, item, android.R.color.holo_red_dark);
        int red = context.getColor(android.R.color.holo_red_dark);
        assertEquals(new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_ATOP), item.getIcon().getColorFilter());

        RoboMenuItem noIcon = new RoboMenuItem();
        Utils.tintMenuIcon(context, noIcon, android.R.color.holo_red_dark);
        assertNull(noIcon.getIcon());
    }

    @Test
    public void bookmarkToggles() {
        Utils.bookmarkUrl(context, "https://a.com/");
        Utils.bookmarkUrl(context, "https://b.com/");
        Utils.bookmarkUrl(context, "https://b.com/");
        assertTrue(Utils.isBookmarked(context, "https://a.com/"));
        assertFalse(Utils.isBookmarked(context, "https://b.com/"));
        assertEquals(Set.of("https://a.com/"), Utils.getBookmarked(context).keySet());
    }

    @Test
    public void currentUrlComesBack() {
        assertEquals("", Utils.getCurrentUrl(context));
        Utils.saveCurrentUrl(context, "https://a.com/page");
        assertEquals("https://a.com/page", Utils.getCurrentUrl(context));
    }

    @Test
    public void printerMacAddressComesBack() {
        assertEquals("", Utils.getPrinterMacAddress(context));
        Utils.savePrinterMacAddress(context, "00:11:22:AA:BB:CC");
        assertEquals("00:11:22:AA:BB:CC", Utils.getPrinterMacAddress(context));
    }
}

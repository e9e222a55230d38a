/*
 * Robolectric tests of the in-app browser and the process monitor list. The browser tests drive
 * WebViewActivity through its warning dialog, address bar, arrow buttons, Back key and link
 * notifications, adding history entries by hand. The monitor test builds an AdapterMonitor on a
 * plain activity and checks its rows before and after a filter.
 */
package com.valtavo.free.unlimited;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.free.unlimited.activity.WebViewActivity;
import com.valtavo.free.unlimited.adapter.AdapterMonitor;
import com.valtavo.free.unlimited.monitor.ProcessList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserAndMonitorTest {

    @Test
    public void browserOpensBehindTheWarningAndStepsThroughPages() throws Exception {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        Dialog warning = ShadowDialog.getLatestDialog();
        // Back must not dismiss the warning; only its button does.
        warning.onBackPressed();
        assertTrue(warning.isShowing());
        warning.findViewById(R.id.bKirim).performClick();
        assertFalse(warning.isShowing());
        EditText address = (EditText) activity.findViewById(R.id.etaddress);
        assertEquals("http://google.com", address.getText().toString());

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        shadowOf(webView).pushEntryToHistory("http://google.com"); // the device's WebView keeps the history
        // Following a link through the client must update the address bar, which is checked below.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/");
        shadowOf(webView).pushEntryToHistory("https://example.org/");
        assertEquals("https://example.org/", address.getText().toString());
        // The arrows move through the two pushed entries: back to the start page, then forward
        // again.
        activity.findViewById(R.id.arrowback).performClick();
        assertEquals("http://google.com", webView.getOriginalUrl());
        activity.findViewById(R.id.arrownext).performClick();
        assertEquals("https://example.org/", webView.getOriginalUrl());
        // The first Back still has the start page behind it and is expected not to close the
        // screen; the second, with nothing behind, finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void followedLinksAreRatedLegalByTheirSchemeExceptTheStartPages() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        client.shouldOverrideUrlLoading(webView, "https://example.org/");
        // get(0) holds the newest text after the second link, so the test expects each rating to
        // replace the previous notification rather than add one.
        assertEquals("Legal", notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
        client.shouldOverrideUrlLoading(webView, "http://example.org/");
        // Ilegal is the exact text the screen posts for a link that is not https.
        assertEquals("Ilegal", notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT));

        // With all notifications cleared, a start-page link must post none, so the count stays 0.
        manager.cancelAll();
        client.shouldOverrideUrlLoading(webView, "http://google.com");
        assertEquals(0, notifications.size());
    }

    @Test
    public void monitorShowsItsRowsAndTheFilteredOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView listView = new ListView(activity);
        AdapterMonitor adapter = new AdapterMonitor(activity, Arrays.asList(
                new ProcessList("Browser", "com.android.browser"), new ProcessList("Mail", "com.android.email")));
        listView.setAdapter(adapter);
        // Position 1 is the second row, Mail; passing null makes the adapter inflate a fresh row.
        View row = adapter.getView(1, null, listView);
        assertEquals("Mail", ((TextView) row.findViewById(R.id.txtname)).getText());
        assertEquals("com.android.email", ((TextView) row.findViewById(R.id.txtprocess)).getText());

        // setFilter shows the given list, so the count drops from 2 to 1.
        adapter.setFilter(Arrays.asList(new ProcessList("Maps", "com.google.maps")), "Ma");
        assertEquals(1, listView.getCount());
        // Passing the old row back checks that a recycled view is rebound to the new data.
        row = adapter.getView(0, row, listView);
        assertEquals("Maps", ((TextView) row.findViewById(R.id.txtname)).getText());
        assertEquals("com.google.maps", ((TextView) row.findViewById(R.id.txtprocess)).getText());
    }
}

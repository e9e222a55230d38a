/*
 * Runs a small in-app browser: a WebView opens a fixed start page with JavaScript on, an address
 * field shows the current link, arrow images step back and forward, and the hardware back key
 * walks page history before closing. Every link followed inside a page goes through myWebClient.
 * It loads the link in the same view, updates the address field and progress bar, and posts a
 * notification that labels the link by its scheme. A non-cancelable warning dialog opens on
 * creation and closes from its own button or in onDestroy.
 */
package com.valtavo.free.unlimited.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtavo.free.unlimited.R;

public class WebViewActivity extends AppCompatActivity {


    TextView image_arrow;
    ImageView arrowback, arrownext;
    WebView webView;
    EditText etaddress;
    ProgressBar progressBar;
    private NotificationManager notificationManager;
    private int currentNotificationID = 0;
    private int combinedNotificationCounter;
    private String notificationTitle;
    private String notificationText;
    private NotificationCompat.Builder notificationBuilder;
    private Bitmap icon;
    /**
     * Kept as a field so onDestroy can dismiss the warning if it is still open; dialog_peringatan
     * replaces it with a new dialog on each call.
     */
    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Bold.otf");
        Typeface.createFromAsset(getAssets(), "fonts/FiraSans-SemiBold.otf");
        // The Medium weight is the only face used, for both the address field and the image_arrow
        // text.
        final Typeface display_medium = Typeface.createFromAsset(getAssets(), "fonts/FiraSans-Medium.otf");

        image_arrow = (TextView) findViewById(R.id.image_arrow);
        arrownext = (ImageView) findViewById(R.id.arrownext);
        arrowback = (ImageView) findViewById(R.id.arrowback);
        webView = (WebView) findViewById(R.id.webView);
        etaddress = (EditText) findViewById(R.id.etaddress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);
        // The client is installed before loadUrl, so links followed inside loaded pages reach
        // myWebClient rather than leaving the app.
        webView.setWebViewClient(new myWebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://google.com");
        webView.getUrl();
        webView.setBackgroundColor(getResources().getColor(R.color.white));
        etaddress.setTypeface(display_medium);
        image_arrow.setTypeface(display_medium);
        // This sets only the first text of the address field; later changes come from
        // shouldOverrideUrlLoading.
        etaddress.setText(webView.getUrl());
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Called after loadUrl, so the start page loads behind the dialog while it blocks the
        // screen.
        dialog_peringatan();

        // This text view works as a close control: onBackPressed finishes the activity without
        // walking WebView history, unlike the back key in onKeyDown.
        image_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

            private boolean validateUrl(String url) {
                return true;
            }
        });

        // Both arrows check history first, so a tap at either end of the history does nothing.
        arrowback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        arrownext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A recreated activity shows the warning again from onCreate.
        if (dialog != null)
            dialog.dismiss();
        super.onDestroy();
    }

    private void setDataForSimpleNotification(String status) {
        sendNotification(status);
    }

    /**
     * The notification is posted under the fixed id 0, so each new status replaces the previous
     * one instead of stacking. Auto-cancel removes it when tapped, and the default notification
     * sound plays on every call. The local builder and manager shadow the fields of the same
     * names, and those fields are left untouched.
     */
    private void sendNotification(String legal) {

        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(WebViewActivity.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(WebViewActivity.this)
                .setSmallIcon(R.drawable.icon_app_new)
                .setContentTitle("Browser yang anda akses ")
                .setContentText(legal)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        int NOTIFICATION_ID = 0;
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

    }

    /**
     * Builds a title-less dialog from dialog_webview on a transparent window background, so only
     * the layout's own shapes show. Because setCancelable(false) ignores the back key and outside
     * taps, the bKirim button is the only way to close it.
     */
    public void dialog_peringatan() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//remove Title
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_webview);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout bKirim = (LinearLayout) dialog.findViewById(R.id.bKirim);

        // The window's attributes are copied first so that only width and height change.
        // MATCH_PARENT stretches the dialog across the screen in place of its default width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        bKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Takes over every in-page navigation: it shows the progress bar, loads the link in this
         * same view and writes it to the address field. Returning true keeps the WebView from
         * loading it a second time.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            etaddress.setText(url);

            String homeUrl = "http://google.com";
            String url1 = "http://www.google.co.id/?gws_rd=cr&dcr=0&ei=N8BRWv-qM4TqvATp6bDYAw";
            String url2 = "https://www.google.co.id/?gws_rd=cr,ssl&dcr=0&ei=N8BRWv-qM4TqvATp6bDYAw";
            String url3 = "http://www.google.co.id/?gws_rd=cr&dcr=0&ei=c8JRWrLUIsvivATfqKiIDg";

            Log.e("url_browser", "" + url);
            // No notification for the start page; otherwise plain http is reported as "Ilegal"
            if (url.equals(homeUrl) || url.equals(url1) || url.equals(url2) || url.equals(url3)) {
            } else {
                String[] data = url.split("//");
                Log.e("data_split", "" + data);
                String str_http = null;

                // Every pass makes the same assignments. For a link without "//", data has one
                // element and data[1] throws; the exception is caught and logged, and str_http
                // already holds data[0].
                for (int i = 0; i < data.length; i++) {
                    try {
                        str_http = data[0];
                        String str_url = data[1];
                        Log.e("str_http", "" + str_http);
                        Log.e("str_url", "" + str_url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Exception", "" + e.getMessage());
                    }
                }

                // Only the exact, case-sensitive prefix "http:" gives "Ilegal". https, upper-case
                // HTTP: and links without "//" (where data[0] is the whole link) all give "Legal".
                if (str_http.equals("http:")) {
                    setDataForSimpleNotification("Ilegal");
                } else {
                    setDataForSimpleNotification("Legal");
                }
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar after any page finishes, including loads that did not start through
            // shouldOverrideUrlLoading.
            progressBar.setVisibility(View.GONE);
        }
    }
}

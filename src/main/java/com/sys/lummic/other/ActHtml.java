/*
 * Screen with a title, a back button, privacy and terms tab buttons and a WebView that loads a
 * local HTML asset chosen by the tab and a localized file suffix. onSetup creates the views,
 * onSizeChanged stacks them in bands sized from the screen, onCreate picks the first page from an
 * intent extra, and onDestroy tears the WebView down. showPage needs the buttons and WebView from
 * onSetup, because it calls them directly. UiHandler hides the page-counter overlay when it gets
 * MSG_HIDE_COUNTER.
 */
package com.sys.lummic.other;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sys.lummic.R;
import com.sys.lummic.activity.ActBasic;
import com.sys.lummic.lxView.lxBtn;
import com.sys.lummic.lxView.lxImg;

import java.lang.ref.WeakReference;

import unnamed.AppUtils;
import unnamed.ViewFactory;

/**
 * ActHtml
 */

public class ActHtml extends ActBasic implements View.OnClickListener {

    /** Tags */
    public static final String TAG21 = "ActHtml";

    /** Intent extra key: true opens the terms page */
    public static final String KEY_IS_TERMS = "IsTemsKey";

    /** Local cache */
    public boolean isTerms = false;

    /** Views */
    public ViewGroup container = null;
    public TextView titleView = null;
    public lxImg backBtn = null;
    public lxBtn privacyBtn = null, termsBtn = null;
    public View divider = null;
    public TextView pageCounter = null;
    public WebView webView = null;

    /* Status */
    public boolean pageLoading = false;

    /* Layout parameters */
    public float topOffset = 0.0f;
    public float bottomOffset = 0.0f;
    public float scrollY = 0.0f;
    public float fontScale = 0.0f;
    public float marginStart = 0.0f;
    public float marginEnd = 0.0f;
    public float counterWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    /** UiHandler */
    public UiHandler handler = new UiHandler(this);
    /**
     * Static, holding the activity only through a WeakReference, so a queued message does not keep
     * the activity alive; messages that arrive after it has been collected are dropped.
     */
    public static class UiHandler extends Handler {

        /* Messages */
        public static final int MSG_HIDE_COUNTER = 1;

        /** Weak reference to ActHtml */
        public WeakReference<ActHtml> htmlRef = null;

        /* Constructor */
        public UiHandler(ActHtml html) { this.htmlRef = new WeakReference<>(html); }

        @Override
        public void handleMessage(Message msg) {

            // Retrieve host reference
            super.handleMessage(msg);
            ActHtml html = htmlRef.get();

            // Invalid check
            if(html == null || msg == null) return;

            // Message handling
            switch (msg.what) {

                // Hides the page-counter overlay; any other message id is ignored.
                case MSG_HIDE_COUNTER: getPageCounter(html).setVisibility(View.GONE);
                break;

            }

        }

    }

    /**
     * Static accessors used by the handler and the WebViewClient to reach the activity's views.
     */
    public static TextView getPageCounter(ActHtml html) {
        return html.pageCounter;
    }

    public static WebView getWebView(ActHtml html) {
        return html.webView;
    }

    /** set status bar color
     *
     * */
    public static void applyStatusBarColor(Activity activity, int color) {

        // Any failure while setting the color is printed and swallowed, so the caller continues.
        try {

            Window window = activity.getWindow();
            // The status bar color set on the next line only takes effect when the window draws
            // the system bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);

        } catch(Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the views
     * */
    @Override
    public void onSetup() {

        /* Get and set initial container */
        container = getMainView(0);
        // Without a main view, setup stops and every view field stays null.
        if(container == null) return;
        container.setVisibility(View.VISIBLE);

        /* Instantiate views */
        titleView = ViewFactory.createTextView(this, container, getString(R.string.ActPtf_title), 0xFF333333, 0, null);
        backBtn = ViewFactory.createImageButton(this, container, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);
        privacyBtn = ViewFactory.createButton(this, container, false, getString(R.string.ActPtf_privacy), 0xFF999999, 0xFF63C8E6, this);
        termsBtn = ViewFactory.createButton(this, container, false, getString(R.string.ActPtf_condit), 0xFF999999, 0xFF63C8E6, this);
        divider = ViewFactory.createLayout(this, container, 0xFFAAAAAA);

        /* WebView view definitions */
        webView = new WebView(this);
        container.addView(webView);
        // On DOWN and MOVE the parent is asked not to intercept, so scrolling stays inside the
        // WebView; UP gives control back. Returning false lets the WebView still handle each event
        // itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        applyLanguage();

        /* Page counter overlay, hidden by default */
        pageCounter = ViewFactory.createTextView(this, container, "0 / 0", Color.WHITE, 0, null);
        pageCounter.setBackgroundColor(0x55000000);
        // Added after the WebView, so it draws over it; it stays hidden until something makes it
        // visible.
        pageCounter.setVisibility(View.GONE);

    }

    /**
     * Lays out the views for the given size
     *
     * */
    @Override
    public void onSizeChanged(float incW, float incH) {

        // Layout restarts the loading flag and scroll offset on each size change.
        pageLoading = false;
        scrollY = 0;

        // Example at 1000 x 2000: marginStart 20, btnH 140 and counterH 70. The title and back
        // button fill y 0 to 140, a 1 px divider sits at y 139, the tabs split y 140 to 280 into
        // two 500 px halves, and the WebView fills y 280 to 2000 with the counter at (20, 300).
        float marginStart = 0.02f * incW;
        float btnH = 0.07f * incH;
        float titleW = incW - (marginStart * 2);
        float counterW = counterWidth;
        float counterH = btnH * 0.5f;
        float topOffset = 0.0f;

        AppUtils.setFrameMargins(marginStart, topOffset, titleW, btnH, titleView);
        AppUtils.setFrameMargins(0, topOffset, btnH, btnH, backBtn);

        topOffset += btnH;
        AppUtils.setFrameMargins(0, topOffset - 1, incW, 1, divider);
        float btnW = incW / 2.0f;
        AppUtils.setFrameMargins(0, topOffset, btnW, btnH, privacyBtn);
        AppUtils.setFrameMargins(btnW, topOffset, btnW, btnH, termsBtn);

        topOffset += btnH;
        // Offset by marginStart from both the left and the WebView's top edge.
        AppUtils.setFrameMargins(marginStart, topOffset + marginStart, counterW, counterH, pageCounter);
        AppUtils.setFrameMargins(0, topOffset, incW, incH - topOffset, webView);

        // Text sizes are in px, derived from the row height: 56 px for the title and 46.2 px for
        // the tabs when btnH is 140.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.40f);
        privacyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.33f);
        termsBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.33f);
        pageCounter.setTextSize(TypedValue.COMPLEX_UNIT_PX, counterH * 0.40f);

        pageCounter.setPadding(15, 0, 15, 0);
        // Radius is half the counter height, which gives its background pill-shaped ends.
        AppUtils.setRoundBackground(0x55000000, 0, 0, counterH / 2, pageCounter);

    }

    /**
     * Show page content
     *
     * */
    public final void showPage(int sel) {

        String fileLang = (sel == 0) ? "PrivacyPolicy_" : "Terms_";
        fileLang += getString(R.string.privacy_lage);
        // Exactly one tab is marked as selected.
        privacyBtn.setSel(sel == 0);
        termsBtn.setSel(sel != 0);

        // Load failures are printed and swallowed; the previous page stays.
        try {

            // html content
            String path = "file:///android_asset/" + fileLang + ".htm";
            AppUtils.setupWebView(getWebView(this), path, new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) { super.onPageStarted(view, url, favicon); }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    getWebView(ActHtml.this);
                }
            });

        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("deprecation")
    public final void releaseWebView(WebView webView) {

        if(webView != null) {
            webView.removeAllViews();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearSslPreferences();
            // destroy comes last because the clear calls before it need a live instance; after it
            // the WebView must not be used.
            webView.destroy();
        }

    }

    /** Button click eventListener
     *
     * */
    @Override
    public void onClick(View v) {

        // Independent checks; a view matches at most one of them.
        if(v == backBtn) finish();
        if(v == privacyBtn) showPage(0);
        if(v == termsBtn) showPage(1);

    }

   /**
    * onCreate
    *
    * */
    @Override
    public void onCreate(Bundle args) {

        super.onCreate(args);

        // Load contents
        isTerms = getIntent().getBooleanExtra(KEY_IS_TERMS, false);
        int index = (isTerms) ? 1 : 0;
        showPage(index);

    }

    /** onPause
     *
     * */
    @Override
    public void onPause() { super.onPause(); }

    /** onResume
     *
     * */
    @Override
    public void onResume() { super.onResume(); }

    /** onDestroy
     *
     * */
    @Override
    public void onDestroy() {

        // The WebView is released before the activity finishes its own teardown.
        releaseWebView(webView);
        super.onDestroy();

    }

}

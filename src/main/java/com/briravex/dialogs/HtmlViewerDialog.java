package com.briravex.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.briravex.cpustatsreader.R;

/**
 * @class HtmlViewerDialog
 * 
 * An app dialog that allows to show HTML content
 * 
 */
public class HtmlViewerDialog extends AlertDialog {
    
    private WebView iWebView;
    
    /**
     * Class constructor
     * 
     * @param context Context
     * @return void
     */
    private HtmlViewerDialog(Context context) {
        // Older platforms get the stock light Holo dialog theme, newer ones the app dialog theme.
        // ShowMessageDialog picks its theme the same way.
        super(context, (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? android.R.style.Theme_Holo_Light_Dialog : R.style.AppThemeDialog));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Transparent window background on pre-Lollipop themes
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
    
    /**
     * Class constructor
     * 
     * @param context Context
     * @param url URL for dialog content
     * @return void
     */
    public HtmlViewerDialog(Context context, String url) {
        this(context);
        init(url);
    }

    /**
     * The layout is inflated without a parent because setView attaches it to the dialog.
     */
    @SuppressLint("InflateParams")
    public void init(String url) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.html_viewer, null, false);
        iWebView = (WebView) view.findViewById(R.id.web_view);
        iWebView.loadUrl(url);
        setView(view);
    }
    
    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's page history, and the dialog closes only when
        // there is no earlier page. This relies on init having set iWebView, which the public
        // constructor always does.
        if (iWebView.canGoBack()) iWebView.goBack();
        else super.onBackPressed();
    }
}

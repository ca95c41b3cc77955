/*
 * Shows the page whose address arrives in the launching intent's url extra in a WebView with
 * JavaScript enabled, covering it with a loading dialog until a page finishes.
 */
package com.ralmerix.dev.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralmerix.dev.R;

import app.dialog.LoadingDialog;
import app.util.ViewUtil;

public class WebActivity extends BaseActivity {
  public static String URL_KEY = "url";
  private String url;
  // UI
  private TextView backImage;
  private WebView webView;
  private LoadingDialog loadingDialog;

  @Override
  protected View createContentView() {
    setLightStatusBar(false);
    return ViewUtil.inflate(context, R.layout.activity_web);
  }

  @Override
  protected void onDestroy() {
    // Dismissing here keeps the dialog from outliving the activity when it closes before any page
    // finishes.
    if (loadingDialog!=null && loadingDialog.isShowing()){
      loadingDialog.dismiss();
    }
    super.onDestroy();
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {

    // Shown before the URL is even read, so the dialog covers the whole setup.
    loadingDialog = new LoadingDialog(context, R.style.add_dialog);
    loadingDialog.show();

    url = getIntent().getStringExtra(URL_KEY);

    backImage = findViewById(R.id.back_image);
    webView = findViewById(R.id.web_url);

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);

    backImage.setOnClickListener((view) -> {
      WebActivity.this.finish();
    });
    webView.setWebViewClient(new WebViewClient(){
      // After the first dismissal, the isShowing check makes any further call do nothing.
      @Override public void onPageFinished(WebView view, String url) {
        if (loadingDialog!=null && loadingDialog.isShowing()){
          loadingDialog.dismiss();
        }
        super.onPageFinished(view, url);
      }
    });
    webView.loadUrl(url);
  }
}

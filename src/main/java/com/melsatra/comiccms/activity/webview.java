/*
 * Opens the URL from the intent extra weburl in a WebView with JavaScript and DOM storage on,
 * shows the page title once loading finishes, and lets pages pick files. A file request stores the
 * page's callback in uploadMessage and launches the chooser intent. onActivityResult then answers
 * that callback with the chosen URIs, or with null when the pick is canceled. A callback still
 * pending when it is replaced or when the activity is destroyed also gets null.
 */
package com.melsatra.comiccms.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melsatra.comiccms.R;

public class webview extends AppCompatActivity {
	private WebView webview;
	private TextView webtitle;
	/**
	 * Callback of the pending file request; null when no request is waiting.
	 */
	private ValueCallback<Uri[]> uploadMessage;
	private static final int FILE_CHOOSER_RESULT_CODE = 10001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setStatusBarColor(Color.parseColor("#263238"));
		setContentView(R.layout.webview);
		
		webview=findViewById(R.id.webview);
		webtitle=findViewById(R.id.webtitle);
		
		initwebview(webview.this,webview.this);
		

		ImageView end=findViewById(R.id.end);
		end.setColorFilter(webview.this.getColor(R.color.white));
		end.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		
	
	}
	
	
	private void initwebview(Activity activity ,final Context context){
		WebSettings webSettings=webview.getSettings();
		//支持js
		webSettings.setJavaScriptEnabled(true);
		//支持js脚本打开新窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowContentAccess(true);
		// File URLs may not read other files or other origins, while file and content access stay
		// on.
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAllowFileAccess(true);
		//setdomstorage
		webSettings.setDomStorageEnabled(true);
		
		webview.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					webtitle.setText(webview.getTitle());
				}
			});
		
		webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
					// An earlier request still pending gets null, so its page stops waiting before
					// the new request takes its place.
					if (uploadMessage != null) {
						uploadMessage.onReceiveValue(null);
					}

					uploadMessage = filePathCallback;
					Intent intent = fileChooserParams.createIntent();
					try {
						startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
					} catch (Exception e) {
						// Returning false tells the WebView that no chooser was shown, so the
						// callback is not kept.
						uploadMessage = null;
						return false;
					}

					return true;
				}
			});
			
		String weburl=getIntent().getStringExtra("weburl");	
		webview.loadUrl(weburl);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results for other request codes, or with no request waiting, are ignored.
		if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessage == null) {
			return;
		}

		Uri[] result = null;
		// A canceled or empty result sends null. A single pick arrives as the data string and
		// several arrive as ClipData items; three picks give a three-element array.
		if (resultCode == Activity.RESULT_OK && intent != null) {
			String dataString = intent.getDataString();
			if (dataString != null) {
				result = new Uri[]{Uri.parse(dataString)};
			} else if (intent.getClipData() != null) {
				final int numSelectedFiles = intent.getClipData().getItemCount();
				result = new Uri[numSelectedFiles];
				for (int i = 0; i < numSelectedFiles; i++) {
					result[i] = intent.getClipData().getItemAt(i).getUri();
				}
			}
		}

		uploadMessage.onReceiveValue(result);
		uploadMessage = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A request still open at teardown gets null.
		if (uploadMessage != null) {
			uploadMessage.onReceiveValue(null);
			uploadMessage = null;
		}
	}
}

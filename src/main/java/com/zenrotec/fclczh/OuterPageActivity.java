/*
 * Activity with a single WebView, which loads the page from the intent's url extra when the
 * activity is created.
 */
package com.zenrotec.fclczh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * 在自己的 WebView 里打开站外链接（extra "url"），btn_left 关闭
 */
public class OuterPageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outter_page);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish only closes this activity and does not step back through the WebView's
				// history first.
				finish();
			}
		});
	}
}

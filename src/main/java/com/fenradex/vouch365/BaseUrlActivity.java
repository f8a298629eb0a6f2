/*
 * Shows a page in a WebView: onCreate sets the title from the intent, makes the back button finish
 * the activity, and loads the BaseUrl extra.
 */
package com.fenradex.vouch365;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A web page (extra BaseUrl) under a title bar (extra web_title) with a back button.
 */
public class BaseUrlActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_url);

        ImageView btnBack = findViewById(R.id.btnBack);
        TextView txtTitle = findViewById(R.id.txtTitle);
        WebView webView = findViewById(R.id.webView);

        txtTitle.setText(getIntent().getStringExtra("web_title"));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With a WebViewClient set, links tapped in the page load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(String.valueOf(getIntent().getStringExtra("BaseUrl")));
    }
}

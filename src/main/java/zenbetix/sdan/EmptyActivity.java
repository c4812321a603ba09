/*
 * Shows the page named by the intent's "url" extra in a WebView with no toolbar, set up by
 * LinkRouter.setupWebView with false as the third argument. The back key walks back through the
 * WebView history and closes the activity when the history runs out.
 */
package zenbetix.sdan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class EmptyActivity extends AppCompatActivity {
    private Activity activity;
    private WebView webView;
    /**
     * Static, so the last URL opened is shared by every instance of this activity.
     */
    private static String url;

    public void goBackOrFinish(){
        if(webView.canGoBack()){
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        // Calligraphy must be installed before setContentView so that the inflated layout gets the
        // default font.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());
        setContentView(R.layout.activity_empty);


        Intent intent = activity.getIntent();

        url = intent.getStringExtra("url");

        webView = (WebView) findViewById(R.id.webView);

        LinkRouter.setupWebView(webView,activity,false);
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

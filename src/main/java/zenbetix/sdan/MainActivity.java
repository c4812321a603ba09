/*
 * Hosts the main site in a WebView. onCreate builds the start URL from LinkRouter's site URL, the
 * app version, the saved "cityId" preference and the intent's "alertId" extra. It then passes any
 * non-empty "link" extra to LinkRouter.handleUrl. Back presses step through the WebView history;
 * once it is empty, a second press within two seconds is needed to leave.
 */
package zenbetix.sdan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MainActivity extends AppCompatActivity {
    private static String baseUrl;
    private boolean doubleBackToExitPressedOnce = false;
    private WebView webView;
    private Activity activity;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {


        if(webView.canGoBack()){
            webView.goBack();
        } else {
            // A second press inside the window hands control to the default back handling, which
            // finishes the activity.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            doubleBackToExitPressedOnce = true;
            Toast toast = Toast.makeText(this, "לחץ פעם נוספת על חזור ליציאה", Toast.LENGTH_SHORT);
            toast.show();
            // The Handler runs on the main thread and clears the flag after 2000 ms, so a later
            // single press shows the toast again instead of exiting.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {

                @Override

                public void run() {

                    doubleBackToExitPressedOnce = false;

                }

            };
            handler.postDelayed(runnable, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseUrl = LinkRouter.getSiteUrl();
        activity = this;
        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());
        setContentView(R.layout.activity_main);

        SharedPreferences prefs = LinkRouter.getPrefs(activity);

        Intent intent = activity.getIntent();

        webView = (WebView) findViewById(R.id.webView);


        LinkRouter.setupWebView(webView,activity,false);

        // Example: with no city ever saved, the query carries cityId=0; a missing alertId extra is
        // concatenated as the text "null".
        webView.loadUrl(baseUrl + "app/?app=1&app_version=" + LinkRouter.getAppVersion()+"&cityId="+prefs.getInt("cityId", 0) + "&alertId=" + intent.getStringExtra("alertId"));
        String link = intent.getStringExtra("link");

        // Only a non-empty link is routed, and only after the main page load has started.
        if(link!=null && !link.equals("")){
            LinkRouter.handleUrl(activity, link);
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
    }

}

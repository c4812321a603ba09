/*
 * Shows one web page, named by the launching intent's "url" extra, in a WebView under a toolbar
 * that has a back control and a title. The back key, the toolbar's back view and the title all
 * call goBackOrFinish. That method steps back through the WebView history and closes the activity
 * only when the history is empty. Page titles that arrive through setTitle are copied into the
 * toolbar title. File-chooser results come back through onActivityResult and go to the callbacks
 * that LinkRouter holds in static fields.
 */
package zenbetix.sdan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BrowserActivity extends AppCompatActivity {
    private WebView webView;
    private Activity activity;
    private Toolbar toolbar;

    /**
     * Steps back one entry in the WebView's history; when there is none, it closes the activity,
     * so a page opened fresh here closes on the first back press.
     */
    public void goBackOrFinish(){
        if(webView.canGoBack()){
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so the Calligraphy interceptor installed in
        // onCreate can apply fonts to inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    // Hands the file picked for the WebView's file chooser back to its callback
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("temp", "temp");

        super.onActivityResult(requestCode, resultCode, intent);
        Uri[] results=null;
        // Lollipop and later expect an array of URIs on LinkRouter.uploadMessageArray; older
        // versions expect a single URI on LinkRouter.uploadMessage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    if (null == LinkRouter.uploadMessageArray) {
                        return;
                    }
                    // With RESULT_OK and a null intent, the path held in LinkRouter.photoPath is
                    // used; otherwise the intent's data string names the chosen file.
                    if (null == intent) {
                        if (null != LinkRouter.photoPath) {
                            results = new Uri[]{Uri.parse(LinkRouter.photoPath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (null != dataString) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
            }
            // A waiting callback is answered even on cancel or a different request code, with null
            // results, and is then cleared so the next chooser starts fresh.
            if(LinkRouter.uploadMessageArray != null){
                LinkRouter.uploadMessageArray.onReceiveValue(results);
            }
            LinkRouter.uploadMessageArray = null;
        } else {
            Uri result = null;
            if (requestCode == 1) {
                if (null == LinkRouter.uploadMessage) return;
                // A cancelled result or a missing intent sends null, which still releases the
                // waiting callback.
                result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                LinkRouter.uploadMessage.onReceiveValue(result);
                LinkRouter.uploadMessage = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // Installs Calligraphy globally with the default font before setContentView, so the layout
        // inflated next picks it up.
        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());
        setContentView(R.layout.activity_browser);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        LayoutInflater layoutInflater = getLayoutInflater();
        // top_bar2 is inflated without a parent and added to the toolbar; its back and title views
        // are then looked up through the toolbar.
        View view = layoutInflater.inflate(R.layout.top_bar2, null);
        toolbar.addView(view);
        final TextView title = (TextView) toolbar.findViewById(R.id.title);

        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        } );

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        } );

        Intent intent = getIntent();

        String url = intent.getStringExtra("url");

        // Placeholder title, shown until the page reports its own title through setTitle.
        title.setText("טוען...");


        webView = (WebView) findViewById(R.id.webView);
        // The third argument is true here and false in EmptyActivity and MainActivity; what it
        // changes is decided inside LinkRouter.
        LinkRouter.setupWebView(webView,activity,true);

        webView.loadUrl(url);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // An empty title closes the activity, though the toolbar text is still set below.
        if(title.equals("")){
            finish();
        }
        final TextView titleTextView = (TextView) toolbar.findViewById(R.id.title);

        titleTextView.setText(title);
    }

}

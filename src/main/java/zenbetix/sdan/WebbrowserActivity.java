/*
 * Shows an in-app browser for the URL passed in the "url" intent extra, with JavaScript enabled,
 * pull-to-refresh and a toolbar for title, back, forward and close. Every navigation passes
 * through shouldOverrideUrlLoading. Phone, mail, map, share and "blank" links are handed to other
 * apps as intents, and every other URL is loaded in the same WebView. The refreshing flag, set by
 * the swipe gesture and cleared when a page finishes, decides whether loading shows the swipe
 * spinner or the full-screen overlay.
 */
package zenbetix.sdan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebbrowserActivity extends AppCompatActivity {

    private View topBar;
    private Activity activity;
    private WebView webView;
    private LoadingOverlay loadingOverlay;
    /**
     * Set true only by the swipe gesture. onPageStarted and onPageFinished read it, and
     * onPageFinished resets it after each page.
     */
    private Boolean refreshing = false;

    private void setupWebView()
    {
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
                // Empty titles are skipped, so the toolbar keeps the previous page's title.
                if (!TextUtils.isEmpty(title)) {
                    TextView toptitle = topBar.findViewById(R.id.title);
                    toptitle.setText(title);
                }
            }
        });


        final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before reload so onPageStarted shows the swipe spinner instead of the
                // overlay.
                refreshing = true;
                webView.reload();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (refreshing) {
                    swipeContainer.setRefreshing(false);
                } else {
                    loadingOverlay.hide(Boolean.TRUE);
                }

                ((ImageView)topBar.findViewById(R.id.back)).setImageResource(webView.canGoBack() ? R.drawable.back : R.drawable.back_gray);
                ((ImageView)topBar.findViewById(R.id.forward)).setImageResource(webView.canGoForward() ? R.drawable.forward : R.drawable.forward_gray);

                // Cleared after each finished page so the next link navigation shows the overlay
                // again.
                refreshing = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (refreshing) {
                    swipeContainer.setRefreshing(true);
                } else {
                    loadingOverlay.show();
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if(url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    activity.startActivity(intent);
                } else if (url.startsWith("whatsapp://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "WhatsApp לא מותקנת אפליקציית על המכשיר", Toast.LENGTH_SHORT).show();
                    }
                } else if (url.contains("?blank=1")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    activity.startActivity(intent);
                } else if (url.contains("?blank=")) {
                    Uri tempUri = Uri.parse(url);
                    // The decoded value of the blank query parameter is itself the URL that gets
                    // opened, not the page that carried it.
                    String tempUrl = tempUri.getQueryParameter("blank");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(tempUrl);
                    intent.setData(uri);
                    activity.startActivity(intent);
                } else if (url.contains("waze://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                        activity.startActivity(intent);
                    }
                } else if (url.startsWith("mailto:")) {
                    Uri tempUri = Uri.parse(url);

                    // Subject and body are parsed from the mailto URI and attached as extras only
                    // when non-empty. The original URI is kept as the intent's data.
                    String subject = android.net.MailTo.parse(url).getSubject();
                    String body = android.net.MailTo.parse(url).getBody();
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setType("text/plain");
                    if (!TextUtils.isEmpty(subject)) {
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    }

                    if (!TextUtils.isEmpty(body)) {
                        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                    }
                    emailIntent.setData(tempUri);
                    activity.startActivity(Intent.createChooser(emailIntent, "בחר אפליקציה"));
                } else if (url.startsWith("whatsapp:")) {
                    // Expects at least three colon-separated parts: parts[1] is URL-decoded as the
                    // message and parts[2] is the article id. For example,
                    // "whatsapp:Hi%20there:42" shares "Hi there" followed by the fixed articles
                    // address ending in "/42/". Fewer parts throw ArrayIndexOutOfBoundsException.
                    String[] parts = url.split(":");
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.setPackage("com.whatsapp");

                    try {
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(parts[1], "UTF-8") + " http://www.site.example/articles/" + parts[2] + "/");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    activity.startActivity(Intent.createChooser(whatsappIntent, "שתף עם"));
                } else if (url.startsWith("blank:")) {
                    String[] parts = url.split(":", 2);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(parts[1]);
                    intent.setData(uri);
                    activity.startActivity(intent);
                } else if (url.startsWith("geo:")) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else if (url.startsWith("waze:")) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    // Plain web links load inside this WebView, so the back and forward history
                    // stays here.
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase){
        // Wrapping the base context lets the ViewPump interceptors, such as the default font,
        // apply to views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // The system back action walks the WebView history first and closes the screen only from
        // the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            // finish activity
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the font interceptor before setContentView so the layout is inflated with it.
        ViewPump.init(ViewPump
                .builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_webbrowser);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Kept in a field because the title and icon updates in the WebView callbacks look up
        // views inside it.
        topBar = getLayoutInflater().inflate(R.layout.top_webbrowser, null);
        toolbar.addView(topBar);

        topBar.findViewById(R.id.close).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        topBar.findViewById(R.id.back).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });

        topBar.findViewById(R.id.forward).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView.canGoForward()) {
                            webView.goForward();
                        }
                    }
                });

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        // Must be set before setupWebView, because the navigation handlers start activities
        // through it.
        activity = this;

        loadingOverlay = new LoadingOverlay(this, "טוען...");
        RelativeLayout container = findViewById(R.id.container);
        // The overlay is not hidden after being added here. The first onPageStarted shows it and
        // onPageFinished hides it.
        container.addView(loadingOverlay.view);

        // Must be assigned before setupWebView, which configures this instance.
        webView = (WebView) findViewById(R.id.webView);
        setupWebView();

        // Loading comes last, after both clients are installed, so the first page's start and
        // finish callbacks drive the overlay and the toolbar icons.
        webView.loadUrl(url);
    }


}

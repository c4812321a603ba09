/*
 * Turns each URL a WebView tries to load into an app action: a dialer, a share dialog, a native
 * screen, the calendar editor, the clipboard, the contact editor, a push-tag change or, as the
 * fallback, a browser activity. setupWebView configures a WebView and installs a client that
 * passes every link to handleUrl, plus a file chooser offering a camera capture or a content
 * picker. handleUrl tests the URL against an ordered chain of prefix and substring checks, so the
 * first match wins. Static fields carry the pending upload callback and photo path from the
 * chooser to the activity result, and values in the sdanDB preferences decide which profile or
 * emergency screen opens.
 */
package zenbetix.sdan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so the fields below are shared across every activity that uses it.
 */
public class LinkRouter {
    /**
     * Set to "file:" plus the absolute path of the latest camera temp file, so the result handler
     * can find the captured image.
     */
    public static String photoPath;
    public static ValueCallback<Uri> uploadMessage;
    /**
     * Pending WebView file-chooser callback, kept until the chooser activity started with request
     * code 1 returns.
     */
    public static ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Replaced on every share-link URL, so it refers to the dialog for the most recent share.
     */
    public static ShareDialog shareDialog;

    public static void handleUrl(final Activity activity, String url) {

        // Starts as a data-less ACTION_VIEW, which the blank=1 and ?blank= branches fill with a
        // URI instead of replacing.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (url.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        } else if (url.startsWith("whatsapp://")) {
            String share = stripAppParam(url);
            try {
                Log.d("share whatsapp", share);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(share));
                activity.startActivity(intent);
                return;
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "WhatsApp לא מותקנת אפליקציית על המכשיר", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (url.contains("facebook") && url.contains("sharer")) {
            Uri uri = Uri.parse(url);
            String share = uri.getQueryParameter("u");
            share = share.replace("?app=1", "?").replace("&app=1","");

            shareDialog = new ShareDialog(activity);

            // If the SDK cannot show a link share, the code falls through to viewing the original
            // sharer URL in an external app.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(share))
                            .build();
                shareDialog.show(content);
                return;
            }
            // Reached only when the share dialog cannot be shown.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if ((url.equals("report") || url.contains("app-report")) && url.contains("options=1")) {
            final CharSequence[] items = {"דווח על מפגע", "אזור אישי"};

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle("מוקד");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        openProfile(activity);
                    } else if (item == 1) {
                        String url = LinkRouter.getSiteUrl() + "moked-profile/?app=1&login=1";
                        handleUrl(activity, url);
                    }
                }
            });
            builder.show();
            return;
        } else if (url.equals("report") || url.contains("app-report")) {
            openProfile(activity);
            return;
        } else if (url.contains("moked-profile") && url.contains("login=1")) {
            intent = new Intent(activity, UserareaActivity.class);
        } else if (url.contains("app-settings")) {
            intent = new Intent(activity, SettingsActivity.class);
        } else if (url.contains("app-red-button")) {
            SharedPreferences prefs = getPrefs(activity);

            String fName = prefs.getString("fname", "");
            String phone = prefs.getString("phone", "");
            String extraPhone = prefs.getString("etContactPhone1", "");

            if (fName.equals("") || phone.equals("") || extraPhone.equals("")) {
                intent = new Intent(activity, TroubleActivity.class);
            } else {
                intent = new Intent(activity, Trouble2Activity.class);
            }

            activity.startActivity(intent);
            return;
        } else if (url.contains("moked-call-app")) {
            return;
        } else if (url.contains("get.events.php")) {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");

            LinkRouter.EventFetchTask eventFetchTask = new LinkRouter.EventFetchTask(activity);
            eventFetchTask.execute(id);
            return;
        } else if (url.contains(".pdf") && !url.contains("drive.google.com") && !url.contains("binaapdf=1")) {
            handleUrl(activity, "http://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url));
            return;
        } else if (url.contains("closeactivity=1")) {
            activity.finish();
            return;
        } else if (url.contains("blank=1")) {
            intent.setData(Uri.parse(url));
        } else if (url.contains("?blank=")) {
            Uri uri = Uri.parse(url);
            String website = uri.getQueryParameter("blank");
            intent.setData(Uri.parse(website));
        } else if (url.contains("waze://")) {
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                return;
            }
            catch ( ActivityNotFoundException e ) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                activity.startActivity(intent);
                return;
            }
        } else if (url.contains("copytoclipboard=1")) {
            Uri uri = Uri.parse(url);
            String copy_txt = uri.getQueryParameter("copy_txt");
            copyToClipboard(activity, copy_txt);
            return;
        } else if (url.contains("smssent=1")) {
            Uri uri = Uri.parse(url);
            String sms_to = uri.getQueryParameter("sms_to");
            sendSms(activity, sms_to);
            return;
        } else if (url.contains("addcontact=1")) {
            Uri uri = Uri.parse(url);
            String mobile_txt = uri.getQueryParameter("mobile_txt");
            String name_txt = uri.getQueryParameter("name_txt");
            String email_txt = uri.getQueryParameter("email_txt");
            addContact(activity, name_txt, mobile_txt, email_txt);
            return;
        } else if (url.startsWith("mailto:")) {
            String email = stripAppParam(url);
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(email));
        } else if (url.startsWith("blank:")) {
            String[] content = url.split(":", 2);
            Intent blankIntent = new Intent(Intent.ACTION_VIEW);
            blankIntent.setData(Uri.parse(content[1]));
            activity.startActivity(blankIntent);
            return;
        } else if (url.startsWith("geo:")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (url.startsWith("waze:")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (url.contains("webbrowser=1")) {
            intent = new Intent(activity, WebbrowserActivity.class);
            intent.putExtra("url", url);
        } else if (url.contains("empty_browser=1")) {
            intent = new Intent(activity, EmptyActivity.class);
            intent.putExtra("url", url);
        } else if (url.contains("app-push")) {
            Uri uri = Uri.parse(url);
            final String key = uri.getQueryParameter("key");
            final String val = uri.getQueryParameter("val");
            Log.d("onesignal", "key: " + key);
            // The tag callback is asynchronous, so every toast is posted through runOnUiThread.
            OneSignal.getTags(new OneSignal.OSGetTagsHandler() {
                @Override
                public void tagsAvailable(JSONObject obj) {
                    boolean success = false;
                    // When the tag already exists, "0" sends the new value and shows an
                    // unsubscribe toast, a matching value only shows an already-subscribed toast,
                    // and any other value is sent as a new subscription.
                    if (obj != null) {
                        try {
                            if (obj.has(key)) {
                                success = true;
                                if ("0".equals(val)) {
                                    OneSignal.sendTag(key, val);
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(activity.getApplicationContext(), "ביטלת בהצלחה את הרשמתך לקבלת עדכונים בדחיפה בנושא זה", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else if (obj.getString(key).equals(val)) {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(activity.getApplicationContext(), "כבר נרשמת בעבר לקבלת עדכונים בדחיפה בנושא זה", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    OneSignal.sendTag(key, val);
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(activity.getApplicationContext(), "נרשמת בהצלחה לקבלת עדכונים בדחיפה עבור נושא זה", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("temp", key);
                            e.printStackTrace();
                        }
                    }
                    // Covers a null tag set or a missing key: the tag is sent and the subscribed
                    // toast is shown, even when val is "0".
                    if (!success) {
                        OneSignal.sendTag(key, val);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity.getApplicationContext(), "נרשמת בהצלחה לקבלת עדכונים בדחיפה עבור נושא זה", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            return;
        } else {
            // Any URL that matches no rule opens in the in-app browser activity.
            intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("url", url);
        }

        activity.startActivity(intent);
    }

    /**
     * Turns "?app=1" into "?" and drops "&app=1", so "x?app=1&a=b" becomes "x?&a=b" and
     * "x?a=b&app=1" becomes "x?a=b".
     */
    public static String stripAppParam(String share) {
        return share.replace("?app=1", "?").replace("&app=1","");
    }

    /**
     * Runs through onPreExecute, doInBackground and onPostExecute in that order, so the overlay
     * created first is the one hidden at the end.
     */
    public static class EventFetchTask extends AsyncTask<String, String, JSONObject> {
        LoadingOverlay progressDialog;
        Activity activity;
        protected EventFetchTask(Activity activity)
        {
            this.activity = activity;
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            ApiClient jsonParser = new ApiClient();
            HashMap<String, String> params = new HashMap<>();
            params.put("username", getUsername());
            params.put("userpass", getPassword());
            params.put("id", args[0]);

            Log.d("events", "url: " + LinkRouter.getAppUrl() + "get.events.php");
            Log.d("events", "id: " + args[0]);

            JSONObject json = jsonParser.makeHttpRequest(LinkRouter.getAppUrl() + "get.events.php", "GET", params);

            // check log cat fro response
            Log.d("Create Response", json.toString());

            return json;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(JSONObject response) {
            // The overlay is hidden before parsing, so it disappears even when the event cannot be
            // read.
            progressDialog.hide(true);

            try {
                JSONObject item = response.getJSONObject("item");
                String startHour = item.getString("e_time");
                // An event with no time gets "12:00", so the "yyyy-MM-dd HH:mm" pattern always has
                // a time part to parse.
                if (startHour.equals("")) {
                    startHour = "12:00";
                }

                // The date and time are parsed in the device's default time zone and turned into
                // epoch milliseconds.
                String startDate = item.getString("e_date") + " " + startHour;
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = formatter.parse(startDate);
                long startDateMillis = date.getTime();

                Intent intent = new Intent(Intent.ACTION_EDIT);
                // The editor opens prefilled and the user confirms the save there; begin and end
                // are equal, and the rule COUNT=1 makes a single occurrence.
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", startDateMillis);
                intent.putExtra("allDay", false);
                intent.putExtra("rrule", "FREQ=YEARLY;COUNT=1");
                intent.putExtra("endTime", startDateMillis);
                intent.putExtra("eventLocation", Html.fromHtml(item.getString("e_locationName")).toString());
                intent.putExtra("title", Html.fromHtml(item.getString("e_name")).toString());

                activity.startActivity(intent);

                // Shown as soon as the editor starts, not after the user saves.
                Toast.makeText(activity, "האירוע נשמר ללוח השנה שלך", Toast.LENGTH_SHORT).show();
            }
            catch (JSONException | ParseException e) {
                e.printStackTrace();
                Toast.makeText(activity, "לא ניתן לשמור את האירוע ללוח השנה שלך", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Requires the calling activity's layout to contain a RelativeLayout with id
            // content_article; the overlay view is added to it.
            progressDialog = new LoadingOverlay(activity, "טוען את פרטי האירוע...");

            RelativeLayout container = (RelativeLayout) activity.findViewById(R.id.content_article);
            container.addView(progressDialog.view);
        }
    }

    /**
     * Opens the system contact editor prefilled with name, phone and email rather than writing the
     * contact directly.
     */
    public static void addContact(Context context, String name, String mobile, String email) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        intent.putExtra(ContactsContract.Intents.Insert.NAME, name)
                .putExtra(ContactsContract.Intents.Insert.PHONE, mobile)
                .putExtra(ContactsContract.Intents.Insert.EMAIL, email);

        context.startActivity(intent);
    }

    /**
     * Names the file "img_" plus a yyyyMMdd_HHmmss timestamp and an underscore; createTempFile
     * appends unique characters and ".jpg" in the public Pictures folder.
     */
    private static File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_"+timeStamp+"_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return imageFile;
    }

    /**
     * The single preference file read by handleUrl and openProfile for the stored user details.
     */
    public static SharedPreferences getPrefs(Activity activity) {
        return activity.getSharedPreferences("sdanDB", Context.MODE_PRIVATE);
    }

    public static void copyToClipboard(Context context, String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("הועתק", text);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, "הועתק ללוח", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the messaging app addressed to the given number without filling in any text.
     */
    public static void sendSms(Activity activity, String number) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("address", number);
        activity.startActivity(smsIntent);
    }

    public static String getUploadsBaseUrl() {
        return "https://uploads.vendor.example/council.example/";
    }

    public static String getUsername() {
        return "YOUR_USERNAME";
    }

    public static String getPassword() {
        return "YOUR_PASSWORD";
    }


    public static String getAppVersion() {
        return "2.0";
    }

    /**
     * A "sdan.siteUrl" system property overrides the default base, and getSitePath is appended
     * after it.
     */
    public static String getSiteUrl() {
        return System.getProperty("sdan.siteUrl", "https://www.council.example/") + getSitePath();
    }
    /**
     * The site URL followed by "app/" and the site path; EventFetchTask builds its request URL
     * from this.
     */
    public static String getAppUrl() {
        return getSiteUrl() + "app/" + getSitePath();
    }

    public static String getUploadUrl() {
        return "https://uploads.vendor.example/upload.php?folder_name=council.example";
    }

    /**
     * A "sdan.apiUrl" system property overrides the default value.
     */
    public static String getApiUrl() {
        return System.getProperty("sdan.apiUrl", "https://moked-council.vendor.example/api/");
    }

    public static String getSitePath() {
        return "";
    }

    public static String getApiKey() {
        return "YOUR_API_KEY";
    }

    /**
     * Needs an activity layout with a SwipeRefreshLayout whose id is swipeContainer, and
     * updateTitle must not be null because it is unboxed in onPageFinished.
     */
    public static void setupWebView(final WebView webView, final Activity activity, final Boolean updateTitle) {
        //Setup cookies
        int sdk = Build.VERSION.SDK_INT;
        CookieManager cookieManager = CookieManager.getInstance();

        // Third-party cookies can only be enabled per WebView from API 21; older versions get the
        // global accept-cookie switch.
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        // API 21 and up block mixed HTTP content and use hardware layers; below API 19 the view
        // uses a software layer, and API 19 to 20 use a hardware layer.
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        }
        else if (sdk < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        }

        // Returning false after a permission request means no chooser opens on that tap, so the
        // user has to trigger the upload again once the permission is granted.
        webView.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
                Intent takePictureIntent;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA}, 224);
                    return false;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 223);
                    return false;
                }

                // A pending callback is answered with null first, because WebView expects each
                // chooser callback to receive a value.
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(null);
                }

                // Kept in the static field so the handler for request code 1 can deliver the
                // chosen URIs.
                uploadMessageArray = filePath;

                takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The camera output goes through a FileProvider whose authority is the package
                // name plus ".fileprovider", which must match a provider declared for the app.
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", photoPath);
                    } catch (IOException ex) {
                        Log.e("ERR", "Image file creation failed", ex);
                    }
                    // Only a failed file creation drops the camera option; if no camera app
                    // resolves, the intent still goes into the chooser.
                    if (photoFile != null) {
                        photoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile));

                    } else {
                        takePictureIntent = null;
                    }
                }

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");

                Intent[] intentArray;
                // The camera intent becomes an extra initial choice next to the generic picker for
                // any openable file type.
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // Request code 1 identifies this chooser's result.
                activity.startActivityForResult(chooserIntent, 1);
                return true;
            }
        });

        // Pull-to-refresh reloads the page, and the spinner starts on at once because the first
        // load is already under way.
        final SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer);
        layout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh() {
                        webView.reload();
                    }
                }
        );
        layout.setEnabled(true);
        layout.setRefreshing(true);
        layout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Returning true keeps the WebView from loading any link itself, so every navigation, even
        // an ordinary page, goes through handleUrl, which by default opens BrowserActivity.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrl(activity, url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                layout.setRefreshing(true);
            }
            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // Writes cookies to persistent storage after each page load so the session
                // survives restarts.
                CookieSyncManager.getInstance().sync();

                layout.setRefreshing(false);

                // The page title replaces the activity title only when the caller asked for it.
                if ( updateTitle )
                    activity.setTitle( view.getTitle() );

                if ( activity instanceof MainActivity) {
                    activity.findViewById( R.id.splash ).setVisibility(View.GONE);
                }

                // PDF pages turn off pull-to-refresh and stop the spinner.
                if ( url.contains(".pdf") ) {
                    layout.setEnabled(false);
                    layout.setRefreshing(false);
                }

            }
        });
    }



    /**
     * The profile screen needs a first name, a last name and a phone stored in preferences.
     */
    public static void openProfile(Activity activity) {
        SharedPreferences prefs = getPrefs(activity);
        String fName = prefs.getString("fname", "");
        String fLast = prefs.getString("lname", "");
        String phone = prefs.getString("phone", "");
        Intent intent;
        // Any empty value sends the user to the details form; only when all three are present does
        // the main report screen open.
        if (fName.length() == 0 || fLast.length() == 0  || phone.length() == 0 ) {
            intent = new Intent(activity, MokedUserActivity.class);
        } else {
            intent = new Intent(activity, MokedActivity.class);
        }

        activity.startActivity(intent);
    }
}

/*
 * Sends a report to the call centre. Tapping the subject field opens MokedSubjectSub for a result,
 * whose id and name come back through onActivityResult. Submit checks the subject and then the
 * description before it starts SendReportTask. The task's onPreExecute fills its params on the UI
 * thread with the reporter's saved details and the login from LinkRouter, and doInBackground adds
 * the two texts and posts everything to add_call.php. onPostExecute hides the overlay, then closes
 * the screen on status 1 or toasts a failure otherwise.
 */
package zenbetix.sdan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report to the call centre: a subject picked in MokedSubjectSub and a description, sent with
 * the reporter's details that MokedUserActivity saved.
 */
public class MokedActivity extends AppCompatActivity {

    private static final int PICK_SUBJECT = 1;

    private Activity activity;
    private LoadingOverlay loadingOverlay;
    /**
     * Empty until a subject is picked, and sendReport refuses to send while it is empty.
     */
    private String subjectId = "";

    public void close() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped by ViewPump so that the font interceptor set up in onCreate
        // applies to this activity's inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        // ViewPump is initialised before setContentView, so the layout is inflated through the
        // interceptor with the default font.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());
        setContentView(R.layout.activity_moked);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The bar is inflated without a root and then added to the toolbar, so the toolbar holds
        // it as a child.
        View topBar = getLayoutInflater().inflate(R.layout.top_bar2, /*root*/null);
        toolbar.addView(topBar);

        TextView topBarText = (TextView)topBar.findViewById(R.id.title);

        topBarText.setText("דיווח למוקד");

        View back = toolbar.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // The title closes the screen like the back arrow does.
        topBarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        activity = this;

        loadingOverlay = new LoadingOverlay(this, "שולח דיווח...");
        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        container.addView(loadingOverlay.view);
        // The overlay is added once and hidden without animation, so it shows only while
        // SendReportTask runs.
        loadingOverlay.hide(Boolean.FALSE);

        // The subject is picked from the list, not typed.
        findViewById(R.id.etSubject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(activity, MokedSubjectSub.class), PICK_SUBJECT);
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick that carries data changes the subject, so a cancelled pick keeps
        // the earlier choice.
        if (requestCode == PICK_SUBJECT && resultCode == Activity.RESULT_OK && data != null) {
            subjectId = data.getStringExtra("id");
            ((EditText) findViewById(R.id.etSubject)).setText(data.getStringExtra("name"));
        }
    }

    private void sendReport() {
        String description = ((EditText) findViewById(R.id.etDescription)).getText().toString();

        // The subject is checked before the description, so with both missing only the subject
        // toast shows.
        if (subjectId.length() == 0) {
            Toast.makeText(getApplicationContext(),
                    "אנא בחר נושא", Toast.LENGTH_SHORT).show();
            return;
        }

        if (description.length() == 0) {
            Toast.makeText(getApplicationContext(),
                    "אנא הזן תיאור", Toast.LENGTH_SHORT).show();
            return;
        }

        // The subject and description arrive in doInBackground as args[0] and args[1], in this
        // order.
        new SendReportTask().execute(subjectId, description);
    }

    private class SendReportTask extends AsyncTask<String, Void, Integer> {
        /**
         * Filled in two steps: onPreExecute on the UI thread, then doInBackground, which AsyncTask
         * runs after it, so the map is complete before the post.
         */
        private final HashMap<String, String> params = new HashMap<>();

        @Override
        protected void onPreExecute() {
            loadingOverlay.show();

            // The reporter's details are read here, on the UI thread.
            SharedPreferences prefs = LinkRouter.getPrefs(activity);
            for (String key : new String[]{"fname", "lname", "phone", "home", "street", "email", "city", "tz"}) {
                params.put(key, prefs.getString(key, ""));
            }
            // cityId is stored as an int and sent as text, and it is 0 when no city was saved.
            params.put("cityId", Integer.toString(prefs.getInt("cityId", 0)));
            params.put("username", LinkRouter.getUsername());
            params.put("userpass", LinkRouter.getPassword());
        }

        @Override
        protected Integer doInBackground(String... args) {
            params.put("subjectId", args[0]);
            params.put("description", args[1]);

            // ApiClient answers a failed request with an empty object, so getInt below throws and
            // the task returns 0.
            JSONObject json = new ApiClient().makeHttpRequest(LinkRouter.getApiUrl() + "add_call.php", "POST", params);
            Log.d("Create Response", json.toString());

            try {
                // A status that is missing or not a number gives 0, and every value other than 1
                // counts as a failure.
                return json.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            loadingOverlay.hide(Boolean.TRUE);
            // doInBackground returns a value on every path, so unboxing status here does not meet
            // null.
            if (status == 1) {
                Toast.makeText(getApplicationContext(),
                        "הדיווח נשלח בהצלחה!", Toast.LENGTH_SHORT).show();
                close();
            } else {
                Toast.makeText(getApplicationContext(),
                        "שליחת הדיווח נכשלה, אנא נסה שוב", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

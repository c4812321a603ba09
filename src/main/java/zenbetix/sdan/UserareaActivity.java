/*
 * Runs a phone-number login by one-time code and, once logged in, sends the user to a profile web
 * page. Submitting a cellphone starts OtpRequestTask, which calls profile.php with that number,
 * and a status of 1 cross-fades to the code-entry panel. A completed four-character code starts
 * LoginTask, which sends the cellphone and code to the same endpoint, saves the returned user
 * fields under the userarea_* preference keys and opens the profile. Those keys are the only login
 * state: onCreate shows the logged-in panel when the hash and cellphone are both non-empty, and
 * logout empties them.
 */
package zenbetix.sdan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserareaActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and used for LinkRouter preference access by the tasks, logout and
     * openProfile, so none of them may run before onCreate assigns it.
     */
    private Activity activity;
    /**
     * Shown in each task's onPreExecute and hidden in its onPostExecute, so it covers the screen
     * for the length of one request.
     */
    private LoadingOverlay loadingOverlay;

    /**
     * Joined directly with "profile.php" and no separator is added, so its value alone decides the
     * request path.
     */
    private String baseUrl;

    /**
     * Takes the cellphone as args[0] and yields the server's integer "status", or 0 when it cannot
     * be read.
     */
    private class OtpRequestTask extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingOverlay.show();
        }

        @Override
        protected Integer doInBackground(String... args) {
            // Stays 0 if the response has no readable integer "status", and onPostExecute treats 0
            // as failure.
            int res = 0;

            // Building client parameters
            ApiClient jParser = new ApiClient();
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("cellphone", args[0]);

            // getting JSON data
            JSONObject json = jParser.makeHttpRequest(baseUrl + "profile.php", "GET",
                    params);

            // Check log cat for JSON reponse
            Log.d("Create Response", json.toString());

            try {
                res = json.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(Integer status) {
            loadingOverlay.hide(Boolean.TRUE);
            // Only status 1 counts as success; any other value, including the default 0, shows the
            // error toast and keeps the cellphone panel.
            if (status == 1) {
                showSmsView();
            } else {
                Toast.makeText(getApplicationContext(), "טלפון נייד שגוי או לא קיים במערכת",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Takes the cellphone as args[0] and the typed code as args[1]. On a readable response it
     * stores the user's details before onPostExecute runs.
     */
    private class LoginTask extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingOverlay.show();
        }

        @Override
        protected Integer doInBackground(String... args) {
            int res = 0;

            // Building client parameters
            ApiClient jParser = new ApiClient();
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("cellphone", args[0]);
            params.put("secret", args[1]);

            // getting JSON data
            JSONObject json = jParser.makeHttpRequest(baseUrl + "profile.php", "GET",
                    params);

            try {
                // Status is read before the user object. If "user" or any of its fields is
                // missing, the exception skips commit, so no edits are saved while res keeps the
                // status already read.
                res = json.getInt("status");
                SharedPreferences.Editor editor = LinkRouter.getPrefs(activity).edit();
                JSONObject user = json.getJSONObject("user");
                editor.putString("userarea_cellphone", args[0]);
                editor.putString("userarea_hash", user.getString("hash"));
                editor.putString("userarea_fname", user.getString("first_name"));
                editor.putString("userarea_lname", user.getString("last_name"));
                // commit writes synchronously on the background thread, so openProfile in
                // onPostExecute reads the values just stored.
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(Integer status) {
            loadingOverlay.hide(Boolean.TRUE);
            if (status == 1) {
                openProfile();
            } else {
                Toast.makeText(getApplicationContext(), "קוד שגוי", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Fades viewToHide out over 600 ms. In the end callback it sets viewToHide GONE, makes
     * viewToShow VISIBLE and fades it in over another 600 ms, about 1.2 s in total.
     */
    public void crossFade(final View viewToShow, final View viewToHide) {

        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(600);

        AnimationSet fadeOutSet = new AnimationSet(false);
        fadeOutSet.addAnimation(fadeOut);

        viewToHide.startAnimation(fadeOutSet);
        fadeOutSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                viewToHide.setVisibility(View.GONE);
                viewToShow.setVisibility(View.VISIBLE);

                Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setInterpolator(new AccelerateInterpolator());
                fadeIn.setDuration(600);

                AnimationSet fadeInSet = new AnimationSet(false);
                fadeInSet.addAnimation(fadeIn);

                viewToShow.startAnimation(fadeInSet);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
    }

    /**
     * Setting the four keys to empty strings makes the onCreate check see a logged-out user on the
     * next launch.
     */
    public void logout() {
        SharedPreferences.Editor editor = LinkRouter.getPrefs(activity).edit();
        editor.putString("userarea_cellphone", "");
        editor.putString("userarea_hash", "");
        editor.putString("userarea_fname", "");
        editor.putString("userarea_lname", "");
        editor.commit();

        showLoginView();

    }

    /**
     * Cross-fades from the logged-in panel back to the login panel.
     */
    public void showLoginView() {
        crossFade(findViewById(R.id.container_login), findViewById(R.id.container_logged));
        findViewById(R.id.otp_view).requestFocus();
    }

    /**
     * cellphone and hash are appended to the query string as stored, with no encoding. finish()
     * then removes this screen from the back stack.
     */
    public void openProfile() {
        SharedPreferences prefs = LinkRouter.getPrefs(activity);
        String cellphone = prefs.getString("userarea_cellphone", "");
        String hash = prefs.getString("userarea_hash", "");
        LinkRouter.handleUrl(activity, LinkRouter.getSiteUrl() +
                "אזור-אישי/?app=1&cellphone=" + cellphone + "&hash=" + hash);

        this.finish();
    }

    /**
     * Moves from the cellphone panel to the code panel and focuses the code view, ready for
     * typing.
     */
    public void showSmsView() {
        crossFade(findViewById(R.id.container_sms), findViewById(R.id.container_cellphone));
        findViewById(R.id.otp_view).requestFocus();
    }

    public void closeScreen() {
        this.finish();
    }

    private void requestOtp()
    {
        String cellphone = ((EditText)findViewById(R.id.input_cellphone)).getText().toString();
        // Entries of four characters or fewer are rejected. For example, a 4-character entry shows
        // the toast and sends nothing, while a 5-character entry is sent.
        if (cellphone.length() <= 4) {
            Toast.makeText(getApplicationContext(), "יש להזין מספר טלפון נייד תקין", Toast.LENGTH_SHORT).show();
            return;
        }

        // Asks the server to send a verification code to the phone
        new OtpRequestTask().execute(cellphone);
    }

    private void verifyOtp(String otp)
    {
        // Read again from the field when the code completes, so any edit made after requesting the
        // code is what gets sent.
        String cellphone = ((EditText)findViewById(R.id.input_cellphone)).getText().toString();

        // Any length other than exactly 4 is ignored silently.
        if (otp.length() != 4) {
            return;
        }

        // Logs in with the phone number and the received code
        new LoginTask().execute(cellphone, otp);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before any view is wired, so no task can run with a null base URL.
        baseUrl = LinkRouter.getApiUrl();

        // Installs the default font interceptor before setContentView inflates the layout.
        ViewPump.init(ViewPump
                    .builder()
                    .addInterceptor(new CalligraphyInterceptor(
                            new CalligraphyConfig.Builder()
                                    .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                                    .setFontAttrId(R.attr.fontPath)
                                    .build()))
                    .build());
        setContentView(R.layout.activity_userarea);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View top_view = getLayoutInflater().inflate(R.layout.top_bar2, null);
        toolbar.addView(top_view);
        TextView toptitle = top_view.findViewById(R.id.title);

        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

        toptitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

        // Must be assigned before the LinkRouter.getPrefs(activity) call below.
        activity = this;

        // The overlay's view is added on top of the main container and starts hidden until a task
        // shows it.
        loadingOverlay = new LoadingOverlay(this, "טוען...");
        RelativeLayout container = findViewById(R.id.container);
        container.addView(loadingOverlay.view);
        loadingOverlay.hide(Boolean.FALSE);
        toptitle.setText("אזור אישי");

        SharedPreferences prefs = LinkRouter.getPrefs(activity);
        ((EditText)findViewById(R.id.input_cellphone)).setText(prefs.getString("phone", ""));

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOtp();
            }
        });

        // The user counts as logged in only when both the hash and the cellphone are non-empty.
        // Panels are switched directly here, with no cross-fade, and the greeting is built from
        // the stored first and last names.
        if (!prefs.getString("userarea_hash", "").equals("") && !prefs.getString("userarea_cellphone", "").equals("")) {
            RelativeLayout logged_container = findViewById(R.id.container_logged);
            RelativeLayout login_container = findViewById(R.id.container_login);

            TextView usertxt = findViewById(R.id.user_txt);
            usertxt.setText("שלום " +
                    prefs.getString("userarea_fname", "") + " " +
                    prefs.getString("userarea_lname", "") +
                    " ,\nמה תרצה/י לעשות?");

            Button logout_btn = findViewById(R.id.logout_btn);
            Button profile_btn = findViewById(R.id.profile_btn);

            logout_btn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logout();
                        }
                    }
            );

            profile_btn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openProfile();
                        }
                    }
            );

            login_container.setVisibility(View.GONE);
            logged_container.setVisibility(View.VISIBLE);
        }

        // The completion listener is attached in both the logged-in and logged-out states.
        OtpView otpView = (OtpView) findViewById(R.id.otp_view);
        otpView.setItemBackground(ContextCompat.getDrawable(this, R.drawable.pin_code));
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                verifyOtp(otp);
            }
        });
    }


}

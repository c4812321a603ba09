/*
 * Lets the user edit their stored personal details (first name, last name, phone, email and city),
 * all prefilled from the preferences returned by LinkRouter.getPrefs. As on the report form, the
 * city is picked on CityActivity and reloaded from the "city" preference in onResume. Saving
 * checks the four required fields, sends the stored city id to OneSignal as the "city" tag, writes
 * the four typed fields back, confirms with a toast and finishes, returning to whichever screen
 * opened this one. A loading overlay is placed over the layout but starts hidden.
 */
package zenbetix.sdan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.onesignal.OneSignal;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate; onResume and the listeners use it as the Context, and both run only
     * after onCreate has assigned it.
     */
    private Activity activity;
    private LoadingOverlay loadingOverlay;
    private String appUrl;


    public void close() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes inflation through ViewPump so the font interceptor installed in onCreate applies
        // to this screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appUrl = LinkRouter.getAppUrl();

        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        // Must run before setContentView so the layout inflated next is styled with the default
        // font.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        View topBar = getLayoutInflater().inflate(R.layout.top_bar2, /*root*/null);
        toolbar.addView(topBar);

        TextView topBarText = (TextView)topBar.findViewById(R.id.title);

        View back = toolbar.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        topBarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        activity = this;

        // Created with a saving message and added as the last child of the container, so it is
        // drawn above the form; it is hidden straight after, so the screen opens without it.
        loadingOverlay = new LoadingOverlay(this, "שומר נתונים...");

        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        container.addView(loadingOverlay.view);

        loadingOverlay.hide(Boolean.FALSE);

        topBarText.setText("פרטים אישיים");

        // Only five of the stored keys are shown here; home, street and tz are neither displayed
        // nor changed by this screen.
        EditText fname = (EditText)findViewById(R.id.etFName);
        EditText lname = (EditText)findViewById(R.id.etLName);
        EditText phone = (EditText)findViewById(R.id.etPhone);
        EditText email = (EditText)findViewById(R.id.etEmail);
        EditText city = (EditText)findViewById(R.id.etCity);

        SharedPreferences prefs = LinkRouter.getPrefs(activity);

        fname.setText(prefs.getString("fname", ""));
        lname.setText(prefs.getString("lname", ""));
        phone.setText(prefs.getString("phone", ""));
        email.setText(prefs.getString("email", ""));
        city.setText(prefs.getString("city", ""));


        // The city comes from CityActivity; when this screen returns to the foreground, onResume
        // reads the "city" preference back into the field.
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cityIntent = new Intent(activity, CityActivity.class);
                cityIntent.putExtra("field", "city");
                activity.startActivity(cityIntent);
            }
        });

        TextView submit = (TextView)findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = LinkRouter.getPrefs(activity);
        EditText city = (EditText) findViewById(R.id.etCity);
        city.setText(prefs.getString("city", ""));

    }

    /**
     * Checks first name, last name, phone and city in that order; the first empty one shows a
     * toast and returns, so nothing is stored and no tag is sent. Email may be empty and is then
     * stored as an empty string.
     */
    private void saveSettings(){
        EditText fname = (EditText)findViewById(R.id.etFName);
        EditText lname = (EditText)findViewById(R.id.etLName);
        EditText phone = (EditText)findViewById(R.id.etPhone);
        EditText email = (EditText)findViewById(R.id.etEmail);
        EditText city = (EditText)findViewById(R.id.etCity);

        String fnameStr = fname.getText().toString();
        String lnameStr = lname.getText().toString();
        String phoneStr = phone.getText().toString();
        String emailStr = email.getText().toString();
        String cityStr = city.getText().toString();


        if(fnameStr.length() == 0){
            Toast.makeText(getApplicationContext(),
                    "אנא הזן שם פרטי", Toast.LENGTH_SHORT).show();
            return;
        }

        if(lnameStr.length() == 0){
            Toast.makeText(getApplicationContext(),
                    "אנא הזן שם משפחה", Toast.LENGTH_SHORT).show();
            return;
        }

        if(phoneStr.length() == 0){
            Toast.makeText(getApplicationContext(),
                    "אנא הזן טלפון", Toast.LENGTH_SHORT).show();
            return;
        }

        if(cityStr.length() == 0){
            Toast.makeText(getApplicationContext(),
                    "אנא בחר את היישוב שלך", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences prefs = LinkRouter.getPrefs(activity);

        // Register the selected city id with the push service
        String identifier = Integer.toString(prefs.getInt("cityId", 0));
        // The tag comes from the integer "cityId" preference, not from the city text: a stored id
        // of 12 sends "12", and if no id was ever stored, getInt falls back to 0 and "0" is sent.
        OneSignal.sendTag("city", identifier);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("fname", fnameStr);
        edit.putString("lname", lnameStr);
        edit.putString("phone", phoneStr);
        edit.putString("email", emailStr);
        // City is not written here; commit saves synchronously, so the four values are persisted
        // before the success toast and close.
        edit.commit();

        Toast.makeText(getApplicationContext(),
                "הפרטים עודכנו בהצלחה!", Toast.LENGTH_SHORT).show();

        // Unlike the report form, no next screen is started; finishing returns to the screen
        // beneath.
        close();
    }
}

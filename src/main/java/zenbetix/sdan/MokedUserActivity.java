/*
 * Shows a form of the user's contact details, prefilled from the preferences returned by
 * LinkRouter.getPrefs, and on submit stores them and moves on to MokedActivity. The city field is
 * not typed: tapping it opens CityActivity with the extra "field" set to "city", and onResume
 * reloads the field from the "city" preference, so the screen shows whatever that key holds each
 * time it comes back. Saving checks four required fields in a fixed order, writes the rest of the
 * form to preferences, starts MokedActivity and finishes this screen, so it does not stay on the
 * back stack beneath the next one.
 */
package zenbetix.sdan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MokedUserActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and used as the Context by the click listeners and onResume; the
     * lifecycle runs onCreate before onResume and before any click can arrive, so it is always
     * assigned when they read it.
     */
    private Activity activity;

    /**
     * Shared by the back button, the title tap and the end of saveUser; finishing removes this
     * screen from the back stack.
     */
    public void close() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        // Installs the font interceptor on the ViewPump singleton each time the screen is created;
        // it must run before setContentView so the layout inflated next gets the default font.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());
        setContentView(R.layout.activity_moked_user);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // Inflated without a parent, so it is attached to the toolbar by hand on the next line,
        // and the back button and title are looked up inside it afterwards.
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

        topBarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        activity = this;

        SharedPreferences prefs = LinkRouter.getPrefs(this);

        // Each field is filled from the preference with the matching short key, or with an empty
        // string when that key has never been stored.
        EditText fname = (EditText)findViewById(R.id.etFName);
        EditText lname = (EditText)findViewById(R.id.etLName);
        EditText phone = (EditText)findViewById(R.id.etPhone);
        EditText home = (EditText)findViewById(R.id.etHome);
        EditText street = (EditText)findViewById(R.id.etStreet);
        EditText email = (EditText)findViewById(R.id.etEmail);
        EditText city = (EditText)findViewById(R.id.etCity);
        EditText tz = (EditText)findViewById(R.id.etTz);

        fname.setText(prefs.getString("fname", ""));
        lname.setText(prefs.getString("lname", ""));
        phone.setText(prefs.getString("phone", ""));
        home.setText(prefs.getString("home", ""));
        street.setText(prefs.getString("street", ""));
        email.setText(prefs.getString("email", ""));
        city.setText(prefs.getString("city", ""));
        tz.setText(prefs.getString("tz", ""));

        // The city is chosen on another screen rather than typed; when this screen resumes,
        // onResume copies the "city" preference back into this field.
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
                saveUser();
            }
        });
    }


    /**
     * Reads all eight fields again from the views instead of reusing onCreate's locals, so it sees
     * the current edits. Only first name, last name, phone and city are required, and the first
     * empty one shows a toast and returns without saving; for example, with both last name and
     * phone blank, only the last-name message appears. Home, street, email and tz may be empty and
     * are then stored as empty strings.
     */
    private void saveUser(){
        EditText fname = (EditText)findViewById(R.id.etFName);
        EditText lname = (EditText)findViewById(R.id.etLName);
        EditText phone = (EditText)findViewById(R.id.etPhone);
        EditText home = (EditText)findViewById(R.id.etHome);
        EditText street = (EditText)findViewById(R.id.etStreet);
        EditText email = (EditText)findViewById(R.id.etEmail);
        EditText city = (EditText)findViewById(R.id.etCity);
        EditText tz = (EditText)findViewById(R.id.etTz);


        String fnameStr = fname.getText().toString();
        String lnameStr = lname.getText().toString();
        String phoneStr = phone.getText().toString();
        String homeStr = home.getText().toString();
        String streetStr = street.getText().toString();
        String emailStr = email.getText().toString();
        String cityStr = city.getText().toString();
        String tzStr = tz.getText().toString();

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
                    "אנא הזן טלפון נייד", Toast.LENGTH_SHORT).show();
            return;
        }

        if(cityStr.length() == 0){
            Toast.makeText(getApplicationContext(),
                    "אנא בחר את היישוב שלך", Toast.LENGTH_SHORT).show();
            return;
        }

        // City is checked above but not written here; the value kept is the one already held under
        // "city", which onResume loaded into the field.
        SharedPreferences prefs = LinkRouter.getPrefs(activity);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("fname", fnameStr);
        edit.putString("lname", lnameStr);
        edit.putString("phone", phoneStr);
        edit.putString("home", homeStr);
        edit.putString("street", streetStr);
        edit.putString("email", emailStr);
        edit.putString("tz", tzStr);
        // commit saves synchronously, so the preferences are persisted before the next screen is
        // started.
        edit.commit();

        Intent mokedIntent = new Intent(activity, MokedActivity.class);
        activity.startActivity(mokedIntent);
        // Finished after starting MokedActivity, so the form is not left beneath it.
        close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = LinkRouter.getPrefs(activity);
        EditText city = (EditText) findViewById(R.id.etCity);
        city.setText(prefs.getString("city", ""));
    }
}

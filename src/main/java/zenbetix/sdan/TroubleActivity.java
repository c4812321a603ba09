/*
 * Asks for the user's first name, phone and an emergency contact's phone, prefilled from
 * LinkRouter's prefs. On submit it saves them and opens Trouble2Activity in its own place. KEYS,
 * FIELDS and MESSAGES are parallel arrays: index i ties a prefs key to its EditText and to the
 * toast shown when that field is empty. All three must keep the same length and order, and that
 * order is also the order in which fields are checked.
 */
package zenbetix.sdan;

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

/**
 * Collects what the red button needs: the user's name and phone and an emergency contact's phone,
 * saved under the keys that LinkRouter checks, then opens the button itself.
 */
public class TroubleActivity extends AppCompatActivity {

    private static final String[] KEYS = {"fname", "phone", "etContactPhone1"};
    private static final int[] FIELDS = {R.id.etFName, R.id.etPhone, R.id.etContactPhone1};
    private static final String[] MESSAGES = {"אנא הזן שם פרטי", "אנא הזן טלפון נייד", "אנא הזן טלפון של איש קשר לחירום"};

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
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());
        setContentView(R.layout.activity_trouble);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        View topBar = getLayoutInflater().inflate(R.layout.top_bar2, /*root*/null);
        toolbar.addView(topBar);

        TextView topBarText = (TextView)topBar.findViewById(R.id.title);
        topBarText.setText("לחצן מצוקה");

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        toolbar.findViewById(R.id.back).setOnClickListener(close);
        topBarText.setOnClickListener(close);

        SharedPreferences prefs = LinkRouter.getPrefs(this);
        // Each field shows its saved value, or stays blank when none is saved yet.
        for (int i = 0; i < KEYS.length; i++) {
            ((EditText) findViewById(FIELDS[i])).setText(prefs.getString(KEYS[i], ""));
        }

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Each field is required, in order; the first empty one shows its toast and nothing is saved.
     */
    private void save() {
        // Values are only staged in the editor, so an empty field found later leaves prefs exactly
        // as they were.
        SharedPreferences.Editor edit = LinkRouter.getPrefs(this).edit();
        for (int i = 0; i < KEYS.length; i++) {
            String value = ((EditText) findViewById(FIELDS[i])).getText().toString();
            if (value.length() == 0) {
                Toast.makeText(getApplicationContext(), MESSAGES[i], Toast.LENGTH_SHORT).show();
                return;
            }
            edit.putString(KEYS[i], value);
        }
        // commit writes before returning, so Trouble2Activity reads the new contact number.
        edit.commit();

        startActivity(new Intent(this, Trouble2Activity.class));
        // Finishing means back from the button screen does not return to this form.
        finish();
    }
}

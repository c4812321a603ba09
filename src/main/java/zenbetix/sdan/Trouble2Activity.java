/*
 * Shows the red-button screen. The toolbar's back arrow and its title both finish it. The help
 * button has LinkRouter send an SMS to the number that TroubleActivity saved under
 * etContactPhone1, or to an empty string when none is saved.
 */
package zenbetix.sdan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The red button: one tap opens an SMS to the emergency contact saved in TroubleActivity.
 */
public class Trouble2Activity extends AppCompatActivity {

    private Activity activity;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept here because the anonymous click listener below needs it for
        // LinkRouter.
        activity = this;

        CalligraphyConfig config = new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSansHebrew-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build();
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());
        setContentView(R.layout.activity_trouble2);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        View topBar = getLayoutInflater().inflate(R.layout.top_bar2, /*root*/null);
        toolbar.addView(topBar);

        TextView topBarText = (TextView)topBar.findViewById(R.id.title);
        topBarText.setText("לחצן מצוקה");

        // One listener is shared by the back arrow and the title.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        toolbar.findViewById(R.id.back).setOnClickListener(close);
        topBarText.setOnClickListener(close);

        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read at tap time, so the value saved most recently is the one
                // used.
                LinkRouter.sendSms(activity, LinkRouter.getPrefs(activity).getString("etContactPhone1", ""));
            }
        });
    }
}

/*
 * Lets the user pick a subject from a list fetched from get_subjects_sub.php and returns the
 * choice to the calling activity as a result. It reuses the city screen's layout and CityAdapter.
 * onCreate sets up the toolbar, loading overlay and search box, then starts LoadSubjectsTask,
 * which sends LinkRouter's username and password as request parameters. The task fills the static
 * subjects array off the main thread, then hides the overlay and shows the list. Search filters
 * subjects by substring on name; a tap puts the name and id into a RESULT_OK intent and closes the
 * screen.
 */
package zenbetix.sdan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MokedSubjectSub extends AppCompatActivity {
    /**
     * Static, so the search listener and the background task share the loaded list;
     * filteredSubjects holds the current search result.
     */
    private static JSONObject[] subjects,filteredSubjects;
    private ApiClient client;
    private static Activity activity;
    private ListView listView;
    private String baseUrl;
    private Boolean filtered = false;
    private String field;

    /**
     * Each call replaces the adapter, and the listener indexes the array it was given, so a tap in
     * a filtered list picks from filteredSubjects.
     */
    private void showSubjects(final JSONObject[] items){
        final SharedPreferences prefs = LinkRouter.getPrefs(activity);

        listView = (ListView) findViewById(R.id.listView1);

        // CityAdapter renders the subject objects the same way it renders cities.
        CityAdapter subjectsAdapter = new CityAdapter(activity, items);
        listView.setAdapter(subjectsAdapter);


        final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = prefs.edit();
                Intent returnIntent = new Intent();
                try {
                    Log.d("string",items[position].getString("name"));
                    // Both extras are Strings, so the caller reads them with getStringExtra. If
                    // "name" or "id" cannot be read, the exception skips the rest of the puts and
                    // the intent keeps only what was set before.
                    returnIntent.putExtra("name", ""+items[position].getString("name"));
                    returnIntent.putExtra("id", ""+items[position].getString("id"));
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                editor.commit();
                // RESULT_OK is set on every tap; leaving by back or the toolbar controls finishes
                // without setResult, so the caller gets RESULT_CANCELED.
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        };
        listView.setOnItemClickListener(listener);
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
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());
        // Shares activity_city's layout, so the list, search box and container ids match
        // CityActivity's.
        setContentView(R.layout.activity_city);
        Intent intent = getIntent();
        field = intent.getStringExtra("field");
        baseUrl = LinkRouter.getApiUrl();
        activity = this;


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.top_bar2, null);
        toolbar.addView(view);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("בחר נושא");

        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        } );

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        } );

        // The overlay is added to the container here, then shown and hidden by LoadSubjectsTask
        // around the request.
        loadingIndicator = new LoadingOverlay(activity , "טוען רשימת נושאים");
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.container);
        relativeLayout.addView(loadingIndicator.view);

        SearchView searchView = (SearchView) findViewById(R.id.search);

        final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Until the task has loaded the list, subjects is null and typing has no effect.
                if(subjects == null){
                    return false;
                }

                // An empty query shows the full list again.
                if(newText.equals("")){
                    filtered = false;
                    showSubjects(subjects);
                } else {

                    List<JSONObject> list = new ArrayList<>();

                    for (int i = 0; i < subjects.length; i++) {
                        try {
                            // Case-sensitive substring match on name; an entry whose name cannot
                            // be read is logged and skipped.
                            if(subjects[i].getString("name").contains(newText)){
                                list.add(subjects[i]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    filteredSubjects = new JSONObject[list.size()];
                    list.toArray(filteredSubjects);
                    filtered = true;

                    showSubjects(filteredSubjects);

                }

                // Returning false keeps the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        };



        searchView.setOnQueryTextListener(queryTextListener);
        new LoadSubjectsTask().execute("");
    }

    private LoadingOverlay loadingIndicator;

    public class LoadSubjectsTask extends AsyncTask<String, Void, JSONObject[]> {

        @Override
        protected void onPreExecute() {

            loadingIndicator.show();
        }

        @Override
        protected JSONObject[] doInBackground(String... inputData) {
            client = new ApiClient();

            HashMap<String, String> params = new HashMap<>();

            // LinkRouter's password and username go out as parameters of the GET request; the
            // response is expected to hold a "subjects" array.
            params.put("userpass", LinkRouter.getPassword());
            params.put("username", LinkRouter.getUsername());

            JSONObject json = client.makeHttpRequest(baseUrl + "get_subjects_sub.php", "GET", params);
            Log.d("Create Response", json.toString());
            JSONArray array;

            // Reset before parsing, so a missing "subjects" array makes the task return null and
            // no list is shown.
            subjects = null;


            try {

                array = json.getJSONArray("subjects");

                subjects = new JSONObject[array.length()] ;

                for (int i=0; i < array.length(); i++) {
                    subjects[i] = array.getJSONObject(i);

                }


            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("error Response", "1");
            }

            return subjects;
        }

        @Override
        protected void onPostExecute(JSONObject[] items) {
            // The overlay is hidden in every case; the list is drawn only when a non-null array
            // came back.
            loadingIndicator.hide(Boolean.TRUE);
            if(items != null) {
                showSubjects(items);
            }
        }
    }
}

/*
 * Lets the user pick a city from a list fetched from the API's get_cities.php and stores the
 * choice in LinkRouter's shared preferences, under the key given by the intent's "field" extra.
 * onCreate builds the toolbar, loading overlay and search box, then starts LoadCitiesTask. That
 * task fills the static cities array off the main thread, then hides the overlay and shows the
 * list. Typing filters cities by substring match on name and redraws through the same showCities
 * method. A tap saves the name and id and closes the screen.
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

public class CityActivity extends AppCompatActivity {
    /**
     * Static, so the search listener and the background task share the last loaded list;
     * filteredCities holds the current search result.
     */
    private static JSONObject[] cities,filteredCities;
    private ApiClient client;
    private static Activity activity;
    private ListView listView;
    private String baseUrl;
    private Boolean filtered = false;
    private String field;

    /**
     * Builds a fresh CityAdapter over the given array on each call, so the list can switch between
     * the full and filtered arrays. The click listener captures items, so position indexes the
     * array currently shown, not the full list.
     */
    private void showCities(final JSONObject[] items){
        final SharedPreferences prefs = LinkRouter.getPrefs(activity);

        listView = (ListView) findViewById(R.id.listView1);

        CityAdapter citiesAdapter = new CityAdapter(activity, items);
        listView.setAdapter(citiesAdapter);


        final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = prefs.edit();
                try {
                    Log.d("string",items[position].getString("name"));

                    // For example, a field of "city" stores the name under "city" and the id under
                    // "cityId", the int key MainActivity reads with a default of 0.
                    editor.putString(field, items[position].getString("name"));
                    // The id arrives as a JSON string and is parsed to int before being stored.
                    editor.putInt(field+"Id", Integer.parseInt(items[position].getString("id")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // commit writes synchronously, so the preference is saved before finish returns
                // the user to the previous screen.
                editor.commit();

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
        setContentView(R.layout.activity_city);
        Intent intent = getIntent();
        field = intent.getStringExtra("field");
        // API base URL from LinkRouter; the background task appends get_cities.php to it.
        baseUrl = LinkRouter.getApiUrl();
        activity = this;


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.top_bar2, null);
        toolbar.addView(view);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("בחר יישוב");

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

        // The overlay is added to the container here; the task shows it in onPreExecute and hides
        // it in onPostExecute.
        loadingIndicator = new LoadingOverlay(activity , "טוען רשימת יישובים");
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.container);
        relativeLayout.addView(loadingIndicator.view);

        SearchView searchView = (SearchView) findViewById(R.id.search);

        final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Until the task has loaded the list, cities is null and typing has no effect.
                if(cities == null){
                    return false;
                }

                // Clearing the query restores the full list.
                if(newText.equals("")){
                    filtered = false;
                    showCities(cities);
                } else {

                    List<JSONObject> list = new ArrayList<>();

                    for (int i = 0; i < cities.length; i++) {
                        try {
                            // Case-sensitive substring match: the query "ar" keeps any name
                            // containing "ar" anywhere. An entry whose name cannot be read is
                            // logged and skipped.
                            if(cities[i].getString("name").contains(newText)){
                                list.add(cities[i]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    filteredCities = new JSONObject[list.size()];
                    list.toArray(filteredCities);
                    filtered = true;

                    showCities(filteredCities);

                }

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        };



        searchView.setOnQueryTextListener(queryTextListener);
        new LoadCitiesTask().execute("");
    }

    /**
     * Overlay shared by onCreate and LoadCitiesTask; it is assigned in onCreate before the task
     * starts.
     */
    private LoadingOverlay loadingIndicator;

    public class LoadCitiesTask extends AsyncTask<String, Void, JSONObject[]> {

        @Override
        protected void onPreExecute() {

            loadingIndicator.show();
        }

        @Override
        protected JSONObject[] doInBackground(String... inputData) {
            client = new ApiClient();

            HashMap<String, String> params = new HashMap<>();

            // A GET request with an empty parameter map; the response is expected to hold a
            // "cities" array.
            JSONObject json = client.makeHttpRequest(baseUrl + "get_cities.php", "GET", params);
            Log.d("Create Response", json.toString());
            JSONArray array;

            // Reset before parsing, so if "cities" is missing the task returns null and
            // onPostExecute leaves the list empty.
            cities = null;


            try {

                array = json.getJSONArray("cities");

                cities = new JSONObject[array.length()] ;

                for (int i=0; i < array.length(); i++) {
                    cities[i] = array.getJSONObject(i);

                }


            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("error Response", "1");
            }

            return cities;
        }

        @Override
        protected void onPostExecute(JSONObject[] items) {
            // The overlay is hidden whether or not loading succeeded; the list is drawn only for a
            // non-null result.
            loadingIndicator.hide(Boolean.TRUE);
            if(items != null) {
                showCities(items);
            }
        }
    }
}

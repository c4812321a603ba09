/*
 * Shows one list row per JSON object in the given array, with each row's text taken from that
 * object's "name" field after HTML entities and tags are stripped to plain text. The row count
 * comes straight from the array length, and getItem and getItemId return fixed placeholders (null
 * and 0) rather than data.
 */
package zenbetix.sdan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class CityAdapter extends BaseAdapter {

    private Activity activity;
    private JSONObject[] cities;
    /**
     * Set by every constructor call because it is static, but getView inflates through its own
     * local inflater instead.
     */
    private static LayoutInflater inflater=null;

    public CityAdapter(Activity a, JSONObject[] d) {
        activity = a;
        cities=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The array is read directly, so a null array passed to the constructor fails here.
        return cities.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;


        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so the convertView argument held in vi is always
        // replaced.
        vi = inflater.inflate(R.layout.city_adapter, null);

        TextView city = vi.findViewById(R.id.city);

        try {
            // Html.fromHtml decodes markup and entities, and toString drops any styling. If "name"
            // is missing, the JSONException is printed and the row keeps its layout's default
            // text.
            city.setText(Html.fromHtml(cities[position].getString("name")).toString());
            city.setGravity(Gravity.CENTER_VERTICAL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vi;
    }

}

/*
 * Entry screen that turns an incoming link into a "link" extra for MainActivity and then finishes
 * itself without a transition. With no link data, or an empty or root path, the extra is empty; a
 * "url" query parameter is passed through as given; any other path, with its encoded query, is
 * appended to LinkRouter.getSiteUrl and marked with app=1.
 */
package zenbetix.sdan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Zero for both animations, so no transition is shown when this screen opens.
        overridePendingTransition( 0, 0 );

        Intent mainIntent = null;

        Uri data = this.getIntent().getData();

        if(data != null) {
            System.out.println("path: "+data.getPath());
            // A "url" query parameter is passed on as the link.
            if(data.getQueryParameter("url") != null) {
                mainIntent = new Intent(this, MainActivity.class);
                String redirect = data.getQueryParameter("url");
                mainIntent.putExtra("link", redirect);
                startActivity(mainIntent);
            }else if(data.getPath() == null || data.getPath().equals("") || data.getPath().equals("/")){
                mainIntent = new Intent(this, MainActivity.class);
                mainIntent.putExtra("link", "");
                startActivity(mainIntent);
            }else{
                // The query is kept encoded so its escapes survive being rebuilt into a URL; for
                // example, path /page with query id=5 becomes /page?id=5.
                String path = data.getEncodedQuery() == null ? data.getPath() : data.getPath() + "?" + data.getEncodedQuery();
                // app=1 starts a new query with "/?" when there is none, otherwise it is joined
                // with "&": /news gives site URL + /news/?app=1, /page?id=5 gives site URL +
                // /page?id=5&app=1, and /news/ first gives /news//?app=1, whose double slash is
                // then collapsed.
                if(!path.contains("?")){
                    path = (LinkRouter.getSiteUrl()+path) + "/?app=1";
                }else{
                    path = (LinkRouter.getSiteUrl()+path) + "&app=1";
                }

                // Collapses the doubled slash between the site URL and the path, not the one after
                // the scheme.
                path = path.replaceAll("(?<!:)//", "/");
                mainIntent = new Intent(this, MainActivity.class);
                mainIntent.putExtra("link", path);
                startActivity(mainIntent);
            }
        }else{
            mainIntent = new Intent(this, MainActivity.class);
            String redirect = "";
            mainIntent.putExtra("link", redirect);
            startActivity(mainIntent);
        }

        // Finished in every branch, so Back from MainActivity never returns to the splash screen.
        this.finish();
    }
}

/*
 * Builds a translucent white full-size panel with a spinner above a message and switches it
 * between shown and gone. The constructor only builds the view; callers add it to a RelativeLayout
 * themselves. Both show and hide first cancel any running fade, and a cancelled
 * ViewPropertyAnimator does not run its end action, so a fade that is still running cannot set the
 * panel to GONE after a later show.
 */
package zenbetix.sdan;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A full-size overlay with a spinner and a message. Callers add view into a RelativeLayout; it
 * shows from the start, until hide is called.
 */
public class LoadingOverlay {
    public View view;

    public LoadingOverlay(Activity activity, String message) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Alpha 204 of 255 is 80% opacity, so the screen behind stays faintly visible.
        layout.setBackgroundColor(Color.argb(204, 255, 255, 255));
        // Being clickable, the panel takes the taps itself, so they do not reach the views under
        // it while it shows.
        layout.setClickable(true);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        layout.addView(new ProgressBar(activity));

        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextColor(Color.DKGRAY);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);

        view = layout;
    }

    public void show() {
        view.animate().cancel();
        // A cancelled fade can leave alpha part way to 0, so it is reset to full.
        view.setAlpha(1f);
        view.setVisibility(View.VISIBLE);
    }

    public void hide(Boolean animated) {
        view.animate().cancel();
        if (!animated) {
            view.setVisibility(View.GONE);
            return;
        }
        // The panel is set to GONE only when the 300 ms fade ends, and alpha stays 0 until show
        // resets it.
        view.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }
}

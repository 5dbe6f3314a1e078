package melbelia.hobi.elektronika;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: opens the main screen and closes. Also holds the dark mode checks every screen uses.
 */
public class splash extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launcher finishes at once, so Back from the main screen does not return to it.
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		finish();
	}

	public static boolean isDarkMode(Context context) {
		// Keeps only the night bits of uiMode; "undefined" and "no" both count as light.
		int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		return mode == Configuration.UI_MODE_NIGHT_YES;
	}

	/**
	 * Rebuilds the activity only when the night mode differs from before, and returns the mode now.
	 */
	public static boolean isDarkModeRecreateActivity(Activity activity, boolean before) {
		boolean now = isDarkMode(activity);
		// After recreate the returned value is still the new mode, which the caller stores.
		if (now != before) activity.recreate();
		return now;
	}
}

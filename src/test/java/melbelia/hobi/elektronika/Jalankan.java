package melbelia.hobi.elektronika;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the start command's runner. It does the host's part in Robolectric: it starts the
 * launcher, follows the intent it sends, waits for the list to load from the site named by the
 * "situs" system property and prints what the main list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Jalankan {
    /**
     * Runs under JUnit only so Robolectric supplies the Android classes; it asserts nothing.
     */
    @Test
    public void jalankan() throws Exception {
        // The default is the address the served pages use, which SitusLokal rewrites when it
        // serves them.
        SitusLokal.arahkan(System.getProperty("situs", "http://localhost:8765/"));
        splash s = Robolectric.buildActivity(splash.class).setup().get();
        Intent next = shadowOf(s).getNextStartedActivity();
        // Follows the launcher's intent instead of building the main screen directly, as a device
        // would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Prints only after the first fetch has finished.
        MainActivityTest.tungguMuat(main);
        ListView list = main.findViewById(R.id.listrss);
        System.out.println("Layar utama: " + ((TextView) main.findViewById(R.id.kategori)).getText()
            + ", " + list.getAdapter().getCount() + " artikel");
        for (HashMap<String, String> row : main.menuItems) {
            String link = row.get(MainActivity.KEY_LINK);
            // The row maps carry no category, so it is read back from the table by link.
            android.database.Cursor c = main.db.getReadableDatabase()
                .rawQuery("select kategori from rss where link = ?", new String[]{link});
            c.moveToFirst();
            System.out.println(row.get(MainActivity.KEY_JUDUL) + " | " + c.getString(0) + " | " + link);
            c.close();
        }
    }
}

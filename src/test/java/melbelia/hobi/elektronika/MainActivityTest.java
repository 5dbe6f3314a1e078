/*
 * Robolectric tests for the launcher and the main list, each against a fresh SitusLokal. They
 * check that the list follows the page order, that a reload updates stored rows instead of
 * duplicating them, that a tap opens the matching article, that stored rows survive a failed
 * fetch, and that title search works. bukaDanMuat, tungguMuat and judulBaris are also used by the
 * other test classes and by Jalankan.
 */
package melbelia.hobi.elektronika;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    SitusLokal situs;

    @Before
    public void mulai() throws Exception {
        situs = new SitusLokal();
    }

    @After
    public void selesai() {
        situs.stop();
    }

    /**
     * setup runs onCreate, which turns the spinner on before the load, so the wait cannot end
     * before loading has started.
     */
    static MainActivity bukaDanMuat() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tungguMuat(main);
        return main;
    }

    /**
     * Done once the spinner is off, which loaddata's UI runnable does after success or failure.
     */
    static void tungguMuat(final MainActivity main) throws Exception {
        SitusLokal.tunggu(new Callable<Boolean>() {
            public Boolean call() {
                return !((SwipeRefreshLayout) main.findViewById(R.id.refresh)).isRefreshing();
            }
        });
    }

    /**
     * Builds row i and reads its title view, the way it would be drawn on screen.
     */
    static String judulBaris(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.judulrss)).getText().toString();
    }

    @Test
    public void splashMembukaMainActivity() {
        splash s = Robolectric.buildActivity(splash.class).setup().get();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    @Test
    public void daftarDimuatSesuaiUrutanHalaman() throws Exception {
        MainActivity main = bukaDanMuat();
        ListView list = main.findViewById(R.id.listrss);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Lampu LED Kedip", judulBaris(list, 0));
        assertEquals("Cara Memakai Multimeter", judulBaris(list, 2));
        // Ordered by waktu descending, the first row is the page's first block and the last row is
        // its last.
        Cursor c = main.db.Selek("select kategori, ikon, link from rss order by waktu desc");
        c.moveToFirst();
        assertEquals("Rangkaian", c.getString(0));
        assertEquals(situs.base + "gambar.png", c.getString(1));
        assertEquals(situs.base + "artikel/lampu-led.html", c.getString(2));
        c.moveToLast();
        assertEquals("Alat Ukur", c.getString(0));
        c.close();

        // A second load updates the stored rows instead of adding new ones.
        main.db.Kueri("update rss set judul='lama'");
        main.loaddata();
        tungguMuat(main);
        // Every title is set to 'lama' first, so 3 rows that differ from 'lama' show the reload
        // updated each one without adding rows.
        Cursor n = main.db.Selek("select count(*) from rss where judul != 'lama'");
        n.moveToFirst();
        assertEquals(3, n.getInt(0));
        n.close();
        assertEquals(3, list.getAdapter().getCount());

        // Tapping a row opens the article with its link.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals(isi.class.getName(), in.getComponent().getClassName());
        assertEquals(situs.base + "artikel/catu-daya.html", in.getStringExtra("link"));
    }

    @Test
    public void situsTakTerjangkauMenyimpanBarisLama() throws Exception {
        MainActivity main = bukaDanMuat();
        // With the server stopped, the preference still names its address, so the next fetch
        // fails.
        situs.stop();
        SitusLokal.arahkan(situs.base);
        main.loaddata();
        tungguMuat(main);
        assertEquals("Internet error, silakan tekan refresh.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((ListView) main.findViewById(R.id.listrss)).getAdapter().getCount());
    }

    @Test
    public void cariJudul() throws Exception {
        MainActivity main = bukaDanMuat();
        ListView list = main.findViewById(R.id.listrss);
        main.onQueryTextChange("catu");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Catu Daya 12 Volt", judulBaris(list, 0));
        // The quote is matched literally and finds nothing, instead of breaking the query.
        main.onQueryTextChange("o'hm");
        assertEquals(0, list.getAdapter().getCount());
    }
}

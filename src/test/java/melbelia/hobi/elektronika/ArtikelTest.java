/*
 * Robolectric tests that start from a main screen loaded from SitusLokal and follow it into the
 * category list, the favourites list, the article screen isi and the photo preview. The checks
 * cover stored article HTML, favourite toggling through the menu, the switch to video, the stored
 * copy shown offline, and image links. Several tests read the rss table directly to see what was
 * saved. CatatKursor replaces a screen's db after setup, so only cursors opened by the following
 * search are recorded and checked for closing.
 */
package melbelia.hobi.elektronika;

import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArtikelTest {
    SitusLokal situs;
    MainActivity main;

    @Before
    public void mulai() throws Exception {
        // The server comes first because its constructor points the site preference at it, and
        // bukaDanMuat needs that address before the load begins.
        situs = new SitusLokal();
        main = MainActivityTest.bukaDanMuat();
    }

    @After
    public void selesai() {
        // Each test gets its own server on a new free port, so the previous one is stopped here.
        situs.stop();
    }

    /** Keeps each cursor that Selek hands out, to see that the lists close them. */
    static class CatatKursor extends database {
        /**
         * Every cursor handed out, in call order.
         */
        final List<Cursor> kursor = new ArrayList<>();

        CatatKursor() {
            super(RuntimeEnvironment.getApplication());
        }

        /**
         * Returns the same cursor it records, so closing it is still the caller's job.
         */
        @Override
        public Cursor Selek(String query) {
            Cursor c = super.Selek(query);
            kursor.add(c);
            return c;
        }

        void semuaDitutup() {
            // An empty record fails the check, so a list that never used Selek cannot pass without
            // checking anything.
            assertFalse(kursor.isEmpty());
            for (Cursor c : kursor) assertTrue(c.isClosed());
        }
    }

    /**
     * Builds a fresh view for position i and feeds it to the click listener the way a tap would,
     * using the position as the id.
     */
    static void klikBaris(ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /**
     * Waits until the article's spinner stops, whether the load succeeded or failed.
     */
    static isi bukaIsi(Intent in) throws Exception {
        final isi artikel = Robolectric.buildActivity(isi.class, in).setup().get();
        SitusLokal.tunggu(new Callable<Boolean>() {
            public Boolean call() {
                return !((SwipeRefreshLayout) artikel.findViewById(R.id.refresh)).isRefreshing();
            }
        });
        return artikel;
    }

    /**
     * The HTML that isi last passed to loadDataWithBaseURL.
     */
    static String html(isi artikel) {
        return shadowOf((WebView) artikel.findViewById(R.id.webisi)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Reads the live toolbar menu, so items added or removed after an invalidation are visible.
     */
    static Menu menu(android.app.Activity a) {
        return ((Toolbar) a.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    @Test
    public void kategoriDariLayarUtama() {
        main.findViewById(R.id.kategori).performClick();
        Intent in = shadowOf(main).getNextStartedActivity();
        kategori kat = Robolectric.buildActivity(kategori.class, in).setup().get();
        ListView list = kat.findViewById(R.id.listrss);
        // Two of the three loaded articles are in Rangkaian and one is in Alat Ukur, so there are
        // 2 categories, with Alat Ukur first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alat Ukur", MainActivityTest.judulBaris(list, 0));
        CatatKursor catat = new CatatKursor();
        kat.db = catat;
        // Mixed case "rANG" still finds Rangkaian, which shows the filter ignores case.
        kat.onQueryTextChange("rANG");
        assertEquals(1, list.getAdapter().getCount());
        catat.semuaDitutup();
        klikBaris(list, 0);
        Intent f = shadowOf(kat).getNextStartedActivity();
        favorit fav = Robolectric.buildActivity(favorit.class, f).setup().get();
        assertEquals("Rangkaian", fav.getSupportActionBar().getTitle());
        assertEquals(2, ((ListView) fav.findViewById(R.id.listrss)).getAdapter().getCount());
    }

    /**
     * An array starting with "1" marks the article as a favourite, and one starting with "0"
     * clears the mark.
     */
    @Test
    public void favoritDariMenu() {
        main.db.favorit(new String[]{"1", situs.base + "artikel/multimeter.html"});
        main.db.favorit(new String[]{"1", situs.base + "artikel/catu-daya.html"});
        main.onOptionsItemSelected(new RoboMenuItem(3));
        Intent in = shadowOf(main).getNextStartedActivity();
        ActivityController<favorit> c = Robolectric.buildActivity(favorit.class, in).setup();
        favorit fav = c.get();
        assertEquals("Artikel Favorit", fav.getSupportActionBar().getTitle());
        ListView list = fav.findViewById(R.id.listrss);
        assertEquals(2, list.getAdapter().getCount());
        CatatKursor catat = new CatatKursor();
        fav.db = catat;
        fav.onQueryTextChange("multi");
        assertEquals(1, list.getAdapter().getCount());
        catat.semuaDitutup();
        klikBaris(list, 0);
        assertEquals(situs.base + "artikel/multimeter.html",
            shadowOf(fav).getNextStartedActivity().getStringExtra("link"));
        // A favourite removed in the article is gone when the list comes back.
        main.db.favorit(new String[]{"0", situs.base + "artikel/multimeter.html"});
        // The list drops to 1 after resume, which shows favorit reloads when it comes back.
        c.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void artikelDimuatDibersihkanDanDisimpan() throws Exception {
        // Row 0 is Lampu LED Kedip, the first block on the site's list page.
        klikBaris(main.findViewById(R.id.listrss), 0);
        final isi artikel = bukaIsi(shadowOf(main).getNextStartedActivity());
        String link = situs.base + "artikel/lampu-led.html";
        Cursor c = main.db.getReadableDatabase().rawQuery("select isi from rss where link=?", new String[]{link});
        c.moveToFirst();
        String disimpan = c.getString(0);
        c.close();
        // The saved copy keeps the article text and the "Baca juga" part, drops the listed pieces
        // of the page, and wraps each image in a link to the image itself with a max-width style.
        assertTrue(disimpan.contains("IC 555 membuat LED"));
        assertTrue(disimpan.contains("Baca juga"));
        assertFalse(disimpan.contains("index.html"));
        assertFalse(disimpan.contains("Iklan sisipan"));
        assertFalse(disimpan.contains("script"));
        assertFalse(disimpan.contains("Artikel terkait"));
        assertFalse(disimpan.contains("width="));
        assertTrue(disimpan.contains("<a href=\"" + situs.base + "gambar.png\"><img src=\"" + situs.base
            + "gambar.png\" style=\"max-width: 100%;"));
        assertTrue(html(artikel).contains("IC 555 membuat LED"));
        assertEquals("Lampu LED Kedip", ((TextView) artikel.findViewById(R.id.judulisi)).getText());

        // The star adds the favourite, and the menu then offers its removal.
        artikel.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals("Artikel ini telah ditambah ke favorit", ShadowToast.getTextOfLatestToast());
        SitusLokal.tunggu(new Callable<Boolean>() {
            public Boolean call() {
                return menu(artikel).findItem(2) != null;
            }
        });
        assertNull(menu(artikel).findItem(1));
        assertTrue(menu(artikel).findItem(R.id.action_share).isVisible());
        artikel.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals("Artikel ini telah dihapus dari favorit", ShadowToast.getTextOfLatestToast());
        Cursor f = main.db.getReadableDatabase().rawQuery("select favorit from rss where link=?", new String[]{link});
        f.moveToFirst();
        assertEquals(0, f.getInt(0));
        f.close();

        // The play item starts Video with the article's title and link.
        artikel.onOptionsItemSelected(new RoboMenuItem(R.id.play));
        Intent video = shadowOf(artikel).getNextStartedActivity();
        assertEquals(Video.class.getName(), video.getComponent().getClassName());
        assertEquals("Lampu LED Kedip", video.getStringExtra("judul"));
        assertEquals(link, video.getStringExtra("link"));

        artikel.onBackPressed();
        assertTrue(artikel.isFinishing());
    }

    @Test
    public void salinanTersimpanDisaringSaatGagal() throws Exception {
        String link = situs.base + "artikel/hilang.html";
        main.db.insert(new String[]{"Hilang", "Rangkaian", "", "", link, "1"});
        // The scheme is in capitals and broken by a newline, so the filter must catch more than a
        // literal lowercase "javascript:".
        main.db.updateIsi(new String[]{"<p onclick=\"x()\">Tersimpan <a href=\"JAVA\nSCRIPT:alert(1)\">a</a>"
            + "<iframe src=\"data:text/html,x\"></iframe></p><script>alert(2)</script>", link});
        // The stub site has no hilang.html and answers 404, so the fetch fails and isi falls back
        // to the stored copy.
        isi artikel = bukaIsi(new Intent().putExtra("link", link));
        assertEquals("Internet error, silakan tekan refresh.", ShadowToast.getTextOfLatestToast());
        String html = html(artikel);
        assertTrue(html.contains("Tersimpan"));
        assertFalse(html.contains("onclick"));
        assertFalse(html.toLowerCase().contains("script"));
        assertFalse(html.contains("data:"));
    }

    @Test
    public void tautanGambarMembukaPratinjau() throws Exception {
        // Row 2 is the multimeter article, whose page links its image.
        klikBaris(main.findViewById(R.id.listrss), 2);
        isi artikel = bukaIsi(shadowOf(main).getNextStartedActivity());
        WebView web = artikel.findViewById(R.id.webisi);
        String gambar = situs.base + "gambar.png";
        assertTrue(html(artikel).contains("href=\"" + gambar + "\""));
        // A link to another page is handled by the client (true) and opens nothing, while the
        // image address opens the preview with a "url" extra.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, situs.base + "artikel/lain.html"));
        assertNull(shadowOf(artikel).getNextStartedActivity());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, gambar);
        Intent in = shadowOf(artikel).getNextStartedActivity();
        assertEquals(gambar, in.getStringExtra("url"));

        // Picasso takes its context from this provider, so the test sets the provider up before
        // building the preview.
        Robolectric.setupContentProvider(PicassoProvider.class);
        final PhotoPreview foto = Robolectric.buildActivity(PhotoPreview.class, in).setup().get();
        // The image view becomes visible only after the picture has loaded from the local server.
        SitusLokal.tunggu(new Callable<Boolean>() {
            public Boolean call() {
                return foto.findViewById(R.id.iv_photo).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(((SwipeRefreshLayout) foto.findViewById(R.id.refresh)).isRefreshing());
        assertNotNull(((android.widget.ImageView) foto.findViewById(R.id.iv_photo)).getDrawable());
    }
}

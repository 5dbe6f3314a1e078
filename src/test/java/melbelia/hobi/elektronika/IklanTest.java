/*
 * Robolectric tests for the ad switches on the article and video screens. setup stores an article
 * under a link where nothing listens, so isi shows the stored copy without any server. The tests
 * read ad state through public fields or through SitusLokal.field. kembaliSetelah fakes time away
 * by moving the recorded ad-click time back and then cycling the activity. They check that 10
 * seconds or more away sets the matching disable flag, and that a shorter stay only shows a toast.
 */
package melbelia.hobi.elektronika;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static melbelia.hobi.elektronika.SitusLokal.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IklanTest {
    // Nothing listens there, so the article keeps its stored copy.
    static final String LINK = "http://127.0.0.1:1/artikel.html";
    SharedPreferences pref;

    @Before
    public void mulai() {
        pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        database db = new database(RuntimeEnvironment.getApplication());
        // The stored copy must exist before isi opens, because the fetch of LINK always fails.
        db.insert(new String[]{"Tersimpan", "Rangkaian", "", "", LINK, "1"});
        db.updateIsi(new String[]{"<p>Isi tersimpan</p>", LINK});
    }

    /**
     * Same wait as ArtikelTest.bukaIsi, but it returns the controller so the test can drive the
     * lifecycle.
     */
    static ActivityController<isi> bukaIsi() throws Exception {
        final ActivityController<isi> c = Robolectric.buildActivity(isi.class, new Intent().putExtra("link", LINK)).setup();
        SitusLokal.tunggu(new Callable<Boolean>() {
            public Boolean call() {
                return !((SwipeRefreshLayout) c.get().findViewById(R.id.refresh)).isRefreshing();
            }
        });
        return c;
    }

    /** The user opened the ad that many seconds ago and now comes back. */
    static void kembaliSetelah(ActivityController<?> c, int detik) throws Exception {
        // Moves timeClickAd back instead of sleeping. The restart is where the activity checks the
        // elapsed time.
        SitusLokal.setField(c.get(), "timeClickAd", System.currentTimeMillis() - detik * 1000L);
        c.pause().stop().restart();
    }

    @Test
    public void iklanHanyaDimintaBilaTidakDimatikan() throws Exception {
        // disableTopAd stops only isi's ad. ad2 and the interstitial are still set up.
        pref.edit().putBoolean(MainActivity.disableTopAd, true).commit();
        isi a = bukaIsi().get();
        assertFalse(a.ad.isLoading());
        assertTrue(a.ad2.isLoading());
        assertNotNull(field(a, "interstitial"));

        pref.edit().putBoolean(MainActivity.disableBottomAd, true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((AdView) main.findViewById(R.id.adView)).isLoading());

        // disableBottomAd is still set as well, so with these flags together isi loads neither ad2
        // nor an interstitial.
        pref.edit().putBoolean(MainActivity.prefHapusIklan, true).commit();
        a = bukaIsi().get();
        assertFalse(a.ad2.isLoading());
        assertNull(field(a, "interstitial"));
    }

    @Test
    public void sepuluhDetikMematikanIklanArtikel() throws Exception {
        ActivityController<isi> c = bukaIsi();
        isi a = c.get();
        a.ad.getAdListener().onAdLeftApplication();
        // Exactly 10 seconds counts, which sets disableTopAd and hides the banner, while 9 seconds
        // below gets the "too fast" toast and sets nothing.
        kembaliSetelah(c, 10);
        assertEquals("Iklan spanduk bawah telah dinonaktifkan.", ShadowToast.getTextOfLatestToast());
        assertTrue(pref.getBoolean(MainActivity.disableTopAd, false));
        assertEquals(View.GONE, a.ad.getVisibility());

        a.ad2.getAdListener().onAdLeftApplication();
        kembaliSetelah(c, 9);
        assertEquals("Maaf, anda terlalu cepat membaca iklan.", ShadowToast.getTextOfLatestToast());
        assertFalse(pref.getBoolean(MainActivity.disableBottomAd, false));

        ((InterstitialAd) field(a, "interstitial")).getAdListener().onAdLeftApplication();
        kembaliSetelah(c, 10);
        assertTrue(pref.getBoolean(MainActivity.disableInters, false));
    }

    @Test
    public void sepuluhDetikMematikanIklanVideo() throws Exception {
        // A stored video id for the link, so the Video screen has something to play.
        new database(RuntimeEnvironment.getApplication()).updateVideo(new String[]{"abcdefghijk", LINK});
        ActivityController<Video> c = VideoTest.buka(LINK);
        Video v = c.get();
        assertTrue(v.mAdView.isLoading());
        v.mAdView.getAdListener().onAdLeftApplication();
        // 12 seconds is enough for the banner, while 3 seconds on the interstitial is too short
        // and leaves disableInters unset.
        kembaliSetelah(c, 12);
        assertTrue(pref.getBoolean(MainActivity.disableTopAd, false));
        assertEquals(View.GONE, v.mAdView.getVisibility());

        ((InterstitialAd) field(v, "interstitial")).getAdListener().onAdLeftApplication();
        kembaliSetelah(c, 3);
        assertEquals("Maaf, anda terlalu cepat membaca iklan.", ShadowToast.getTextOfLatestToast());
        assertFalse(pref.getBoolean(MainActivity.disableInters, false));
    }
}

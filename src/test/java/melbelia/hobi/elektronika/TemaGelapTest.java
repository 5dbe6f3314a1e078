/*
 * Robolectric tests of how the app follows the system dark theme. Under the night qualifier, the
 * first row of the category list gets a white icon circle and article HTML starts with a white
 * text style. Five screens are each started in day mode and then sent two configuration changes. A
 * screen must keep its instance when only the uiMode type changes, and be recreated when night
 * mode flips.
 */
package melbelia.hobi.elektronika;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemaGelapTest {

    @Test
    @Config(qualifiers = "night")
    public void modeGelapMewarnaiBarisDanArtikel() throws Exception {
        // This checks that the night qualifier is what makes the app dark, so a failure below
        // points at the views rather than at detection.
        assertTrue(splash.isDarkMode(RuntimeEnvironment.getApplication()));
        new IklanTest().mulai();
        kategori kat = Robolectric.buildActivity(kategori.class).setup().get();
        ListView list = kat.findViewById(R.id.listrss);
        // getView with a null convertView builds a fresh row for index 0 without any layout or
        // scrolling, so the list must hold at least one row.
        CircleImageView ikon = list.getAdapter().getView(0, null, list).findViewById(R.id.ikonlist);
        assertEquals(Color.WHITE, ikon.getCircleBackgroundColor());
        assertTrue(ArtikelTest.html(IklanTest.bukaIsi().get()).startsWith("<style>*{color: white;}"));
    }

    @Test
    public void layarDibangunUlangHanyaBilaModeBerganti() {
        // Without a night qualifier the default configuration must read as day, and the loop below
        // relies on that.
        assertFalse(splash.isDarkMode(RuntimeEnvironment.getApplication()));
        // Registering Picasso's provider gives Picasso a context for screens that load an image,
        // such as the one given the url extra.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // One intent carries every extra any of the five screens reads, so the same intent starts
        // each of them.
        Intent in = new Intent().putExtra("kategori", "").putExtra("link", IklanTest.LINK).putExtra("url", "http://127.0.0.1:1/gambar.png");
        Class<?>[] layar = {MainActivity.class, kategori.class, favorit.class, isi.class, PhotoPreview.class};
        for (Class<?> k : layar) {
            // Each screen starts in day mode, because the previous turn of the loop left the night
            // qualifier set.
            RuntimeEnvironment.setQualifiers("+normal-notnight");
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<Activity>) k, in).setup();
            Activity awal = c.get();
            // A uiMode change that keeps the night mode reaches onConfigurationChanged too.
            RuntimeEnvironment.setQualifiers("+car");
            c.configurationChange();
            // Idling runs posted work, so a recreation queued by the change would already have
            // happened before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(k.getSimpleName(), awal, c.get());
            RuntimeEnvironment.setQualifiers("+night");
            c.configurationChange();
            shadowOf(Looper.getMainLooper()).idle();
            // Flipping night mode must give a new instance, so each screen has to recreate itself
            // on this change.
            assertNotSame(k.getSimpleName(), awal, c.get());
        }
    }
}

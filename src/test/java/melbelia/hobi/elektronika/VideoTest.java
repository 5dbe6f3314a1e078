/*
 * Robolectric tests of the Video screen, driven through the stub YouTube player. Helpers read the
 * screen's private fields by name through SitusLokal.field, and act as the player or its buttons
 * by calling stored listeners directly. Each test starts from one database row for LINK, and most
 * tests first store a video id for that link. The tests cover the favourite menu, seek buttons,
 * fullscreen and the end of a video, then the retry bar when no id is stored. They also cover
 * error retries, picture-in-picture with broadcast controls, and new intents.
 */
package melbelia.hobi.elektronika;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.menu.YouTubePlayerMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static melbelia.hobi.elektronika.SitusLokal.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Article link of the row inserted before each test; updateVideo is later given this same
     * link.
     */
    static final String LINK = "http://localhost:8765/artikel/lampu-led.html";
    database db;

    @Before
    public void mulai() {
        // A fresh database row is written before every test, so each test starts with this article
        // present.
        db = new database(RuntimeEnvironment.getApplication());
        db.insert(new String[]{"Lampu LED Kedip", "Rangkaian", "", "", LINK, "1"});
    }

    /**
     * The stub view hands over its player only on a later main-loop turn, so youTubePlayer is
     * still null right after setup. That is why this waits through SitusLokal.tunggu until the
     * field is set.
     */
    static ActivityController<Video> buka(String link) throws Exception {
        final ActivityController<Video> c = Robolectric.buildActivity(Video.class,
            new Intent().putExtra("link", link).putExtra("judul", "Lampu LED Kedip")).setup();
        SitusLokal.tunggu(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return field(c.get(), "youTubePlayer") != null;
            }
        });
        return c;
    }

    static YouTubePlayer pemutar(Video v) throws Exception {
        return (YouTubePlayer) field(v, "youTubePlayer");
    }

    /**
     * Copies the player's private listener list and tells each listener the state, then the error,
     * as the player would report them. A null argument skips that call.
     */
    @SuppressWarnings("unchecked")
    static void lapor(Video v, PlayerConstants.PlayerState state, PlayerConstants.PlayerError error) throws Exception {
        for (YouTubePlayerListener l : new ArrayList<>((List<YouTubePlayerListener>) field(pemutar(v), "listeners"))) {
            if (state != null) l.onStateChange(state);
            if (error != null) l.onError(error);
        }
    }

    /**
     * Calls the stored listener with a null view, so any listener fired this way must not use its
     * view argument.
     */
    static void klik(Object pemilik, String nama) throws Exception {
        ((View.OnClickListener) field(pemilik, nama)).onClick(null);
    }

    @Test
    public void videoTersimpanDiputarDenganMenuFavorit() throws Exception {
        // A stored video id for LINK lets the screen load the video without searching for one.
        db.updateVideo(new String[]{"abcdefghijk", LINK});
        Video v = buka(LINK).get();
        YouTubePlayer p = pemutar(v);
        // The stub player reaches PLAYING only through loadVideo or play, so this shows the screen
        // started the video once the player was ready.
        assertEquals(PlayerConstants.PlayerState.PLAYING, field(v, "playerState"));
        YouTubePlayerMenu menu = (YouTubePlayerMenu) field(v, "youTubePlayerMenu");
        assertEquals(1, menu.getItemCount());
        // The first click adds the video to favourites. The menu still holds one item afterwards,
        // because that item is replaced by one reading "Hapus Favorit" rather than added beside
        // it.
        klik(((List<?>) field(menu, "items")).get(0), "onClickListener");
        assertEquals("Video Ditambah Ke Favorit", ShadowToast.getTextOfLatestToast());
        assertEquals(1, menu.getItemCount());
        assertEquals("Hapus Favorit", field(((List<?>) field(menu, "items")).get(0), "text"));
        klik(((List<?>) field(menu, "items")).get(0), "onClickListener");
        assertEquals("Tambah Favorit", field(((List<?>) field(menu, "items")).get(0), "text"));
        assertEquals("Video Dihapus Dari Favorit", ShadowToast.getTextOfLatestToast());

        // Rewind and forward move 10 s from the last reported second.
        Object ui = v.youTubePlayerView.getPlayerUIController();
        // seekTo reports 42.5 to the listeners, which the screen keeps as currentSec. Rewind then
        // gives 42.5 − 10 = 32.5, and two forwards give 32.5 + 10 + 10 = 52.5.
        p.seekTo(42.5f);
        klik(ui, "customAction1");
        assertEquals(32.5f, (Float) field(v, "currentSec"), 0);
        klik(ui, "customAction2");
        klik(ui, "customAction2");
        assertEquals(52.5f, (Float) field(v, "currentSec"), 0);

        klik(ui, "fullScreenListener");
        assertTrue(v.youTubePlayerView.isFullScreen());
        // Entering fullscreen sets the fullscreen flag on the decor view. Leaving it must restore
        // exactly LAYOUT_STABLE, with no other flag left set.
        assertTrue((v.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        klik(ui, "fullScreenListener");
        assertFalse(v.youTubePlayerView.isFullScreen());
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, v.getWindow().getDecorView().getSystemUiVisibility());

        // An ended video goes back to the start and waits.
        lapor(v, PlayerConstants.PlayerState.ENDED, null);
        assertEquals(0f, (Float) field(v, "currentSec"), 0);
        assertEquals(PlayerConstants.PlayerState.PAUSED, field(v, "playerState"));
    }

    /**
     * True only when a snackbar text view exists and shows "Internet Error".
     */
    static boolean adaSnackbar(Video v) {
        android.widget.TextView t = v.findViewById(com.google.android.material.R.id.snackbar_text);
        return t != null && "Internet Error".equals(t.getText().toString());
    }

    @Test
    public void tanpaVideoIdMencariLaluCobaLagi() throws Exception {
        // No video id is stored for LINK here, so the screen has to search for one.
        final Video v = Robolectric.buildActivity(Video.class,
            new Intent().putExtra("link", LINK).putExtra("judul", "Lampu LED Kedip")).setup().get();
        Callable<Boolean> snackbar = new Callable<Boolean>() {
            public Boolean call() {
                return adaSnackbar(v);
            }
        };
        SitusLokal.tunggu(snackbar);
        // The first bar's text view is kept so the later wait can tell a new bar from this one.
        final View pertama = v.findViewById(com.google.android.material.R.id.snackbar_text);
        v.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The retry runs the search again, which fails offline and shows a new bar.
        SitusLokal.tunggu(new Callable<Boolean>() {
            public Boolean call() {
                return adaSnackbar(v) && v.findViewById(com.google.android.material.R.id.snackbar_text) != pertama;
            }
        });
    }

    @Test
    public void galatPemutarMencariUlangLimaKali() throws Exception {
        db.updateVideo(new String[]{"abcdefghijk", LINK});
        Video v = buka(LINK).get();
        // Each of the first five VIDEO_NOT_FOUND reports raises errorVideoCount to 1, 2, … 5 and
        // shows no toast. Only the sixth report shows the error name as a toast.
        for (int i = 1; i <= 5; i++) {
            lapor(v, null, PlayerConstants.PlayerError.VIDEO_NOT_FOUND);
            assertEquals(i, field(v, "errorVideoCount"));
        }
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        lapor(v, null, PlayerConstants.PlayerError.VIDEO_NOT_FOUND);
        assertEquals("VIDEO_NOT_FOUND", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gambarDalamGambarDanIntentBaru() throws Exception {
        String lain = "http://localhost:8765/artikel/multimeter.html";
        // A second article with its own video id lets the last new intent switch to a different
        // video.
        db.insert(new String[]{"Cara Memakai Multimeter", "Alat Ukur", "", "", lain, "2"});
        db.updateVideo(new String[]{"abcdefghijk", LINK});
        db.updateVideo(new String[]{"kjihgfedcba", lain});
        ActivityController<Video> c = buka(LINK);
        Video v = c.get();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A fake app task whose base activity is MainActivity gives the screen's back handling a
        // task to find and move to the front.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf(task).setTaskInfo(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Arrays.asList(task));

        // Back here enters picture-in-picture, hides the ad layout and brings that task forward
        // instead of closing the screen.
        v.back.performClick();
        assertEquals(View.GONE, v.layoutiklan.getVisibility());
        assertTrue(v.isInPictureInPictureMode());
        assertTrue(shadowOf(task).hasMovedToFront());

        // The picture-in-picture callback is invoked directly, so the screen's handling of it runs
        // before any PIPElektro broadcast is sent.
        v.onPictureInPictureModeChanged(true, v.getResources().getConfiguration());
        pemutar(v).seekTo(30);
        // Starting from 30, the actions give 30 + 10 + 10 − 10 = 40 and then pause. Idling the
        // main looper delivers the four broadcasts in that order.
        for (String aksi : new String[]{"ACTION_FORWARD", "ACTION_FORWARD", "ACTION_REWIND", "ACTION_PAUSE"})
            app.sendBroadcast(new Intent("PIPElektro").putExtra("aksi", aksi));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40f, (Float) field(v, "currentSec"), 0);
        assertEquals(PlayerConstants.PlayerState.PAUSED, field(v, "playerState"));

        // A new intent with the same link only resumes playing. A different link and title switch
        // both videoId and URL to the second article's values.
        c.newIntent(new Intent().putExtra("link", LINK));
        assertEquals(PlayerConstants.PlayerState.PLAYING, field(v, "playerState"));
        c.newIntent(new Intent().putExtra("link", lain).putExtra("judul", "Cara Memakai Multimeter"));
        assertEquals("kjihgfedcba", field(v, "videoId"));
        assertEquals(lain, field(v, "URL"));
    }
}

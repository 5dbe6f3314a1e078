/*
 * Plays a video for one row of the local rss table, found by the "link" extra, with
 * picture-in-picture controls and timed ads. getdata reads the row's stored video id. When that id
 * is empty, loadDataVideo searches the YouTube Data API by the "judul" title, writes the id back
 * and calls getdata again. getdata then creates or reuses the player, rebuilds the favorite menu
 * item and requests ads. Player callbacks time the banner and full-screen ads, retry with the next
 * search result on errors, and keep the picture-in-picture buttons in step with the play state;
 * those buttons send broadcasts that PIPActionsReceiver turns into seek, play or pause while it is
 * registered. Ad listeners record when an ad takes the user out of the app, and on return onStart
 * checks the elapsed time and may turn that ad type off in shared preferences.
 */
package melbelia.hobi.elektronika;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Rational;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.snackbar.Snackbar;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.menu.MenuItem;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.menu.YouTubePlayerMenu;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Video extends AppCompatActivity {

    /**
     * Link from the "link" extra. It is the lookup key into the rss table and the row key for
     * favorite and video-id updates.
     */
    private String URL;
    /**
     * Title from the "judul" extra, URL-encoded as the search query when the row has no video id.
     */
    private String sjudul;
    private String videoId;
    /**
     * Favorite flag read from the row: "0" adds an add-favorite item, "1" a remove-favorite item,
     * and any other value adds neither.
     */
    private String favorit;
    YouTubePlayerView youTubePlayerView;
    private YouTubePlayer youTubePlayer;
    private float videoDuration;
    /**
     * Latest playback position in seconds from onCurrentSecond. The on-screen and PIP
     * rewind/forward controls both seek 10 s from this value, so a jump is relative to the last
     * reported second.
     */
    private float currentSec;
    /**
     * Counts player errors for the current link and is also the index into the search results that
     * loadDataVideo picks; onNewIntent resets it to 0 when the link changes.
     */
    private int errorVideoCount;
    /**
     * While true, getdata requests no ads and the timed banner toggles and displayInterstitial do
     * nothing.
     */
    private boolean hapusiklan;
    /**
     * The three disable flags are read from preferences in onCreate; cekAdsHadOpened can turn
     * disableAdView and disableInters on and persist them.
     */
    private boolean disableAdView;
    private boolean disableAdView2;
    private boolean disableInters;
    /**
     * Set by ad listeners when an ad sends the user out of the app, with timeClickAd holding that
     * moment in milliseconds; cekAdsHadOpened consumes and clears them.
     */
    private boolean clickAdView;
    private boolean clickInters;
    private long timeClickAd;
    private database db;
    private SharedPreferences prefs;
    private YouTubePlayerMenu youTubePlayerMenu;
    /**
     * When set, closing a full-screen ad finishes the activity instead of resuming playback.
     */
    private boolean finish;
    /**
     * Set on a player error; while it is set, displayInterstitial shows nothing.
     */
    private boolean errorVideo;
    private int indexYoutubeAPI=0;
    /**
     * Tracks whether the current interstitial has loaded, so getdata does not request another one
     * while one is ready.
     */
    private boolean interstLoaded;

    /**
     * Created and registered only when PIP starts, and unregistered when it ends.
     */
    private PIPActionsReceiver pipActionReceiver;
    /**
     * Values carried in the "aksi" extra of PIP broadcasts and matched by PIPActionsReceiver.
     */
    private static final String ACTION_PLAY = "ACTION_PLAY";
    private static final String ACTION_PAUSE = "ACTION_PAUSE";
    private static final String ACTION_REWIND = "ACTION_REWIND";
    private static final String ACTION_FORWARD = "ACTION_FORWARD";

    private PlayerUIController playerUIController;
    /**
     * Last state reported by the player. getPIPActions picks its buttons from it; before the first
     * state change it is null, so only play is offered.
     */
    private PlayerConstants.PlayerState playerState;

    /**
     * Broadcast action shared by the PIP PendingIntents and the receiver's filter, so both must
     * use this same string.
     */
    private String actionPIPReceiver = "PIPElektro";

    AdView mAdView;
    RelativeLayout layoutiklan;
    ImageView back, hapus;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_video);
        prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The disable flags are read before getdata runs, because getdata consults them when
        // requesting ads.
        disableAdView = prefs.getBoolean(MainActivity.disableTopAd, false);
        disableAdView2 = prefs.getBoolean(MainActivity.disableBottomAd, false);
        disableInters = prefs.getBoolean(MainActivity.disableInters, false);

        MobileAds.initialize(this, getString(R.string.idappadmob));
        db = new database(getApplicationContext());
        URL = getIntent().getStringExtra("link");
        sjudul = getIntent().getStringExtra("judul");
        youTubePlayerView =  findViewById(R.id.youtube_player_view);
        mAdView =  findViewById(R.id.adView);
        back =findViewById(R.id.back);
        hapus =findViewById(R.id.close);
        layoutiklan =findViewById(R.id.layoutBanner);
        // The close icon only hides the banner container; the timed toggles in onCurrentSecond can
        // show it again.
        hapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               layoutiklan.setVisibility(View.GONE);
            }
        });
        // Same steps as onBackPressed. With PIP allowed on O and later, it hides the banner,
        // shrinks to PIP and brings the main task forward; any failure finishes the activity
        // instead.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isPIPModeEnabled()) {
                    try {
                        layoutiklan.setVisibility(View.GONE);
                        enterPictureInPictureMode(pictureInPictureParams());
                        navToMainActivity(getApplicationContext());
                    }catch (Exception e){
                        finish();
                    }
                }else {
                    finish();
                }
            }
        });
        // Stamps the time when a banner click leaves the app, so cekAdsHadOpened can measure how
        // long the user stayed away.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                clickAdView = true;
                timeClickAd = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(), "Terima kasih telah membuka iklan.", Toast.LENGTH_SHORT).show();
                super.onAdLeftApplication();
            }
        });

        // Starts the load chain: getdata either plays the stored id or begins the background
        // lookup.
        getdata(URL);
    }

    /**
     * Player initialization is asynchronous, but the controller setup and menu fetch below run at
     * once. That is why youTubePlayerMenu already exists when getdata uses it right after calling
     * this.
     */
    private void initializeYouTubePlayer(){
        youTubePlayerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(final YouTubePlayer initializedYouTubePlayer) {
                // Null until init succeeds; getdata checks it to choose between initializing and
                // loadVideo.
                youTubePlayer=initializedYouTubePlayer;
                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // The full listener is attached only once the player is ready, and then
                        // loadVideo starts videoId at 0 s.
                        initializedYouTubePlayer.addListener(new YouTubePlayerListener() {
                            @Override
                            public void onStateChange(PlayerConstants.PlayerState state) {
                                playerState=state;
                                // At the end the player rewinds to 0 and pauses, so pressing play
                                // restarts the video.
                                if(playerState==PlayerConstants.PlayerState.ENDED) {
                                    initializedYouTubePlayer.seekTo(0);
                                    initializedYouTubePlayer.pause();
                                }
                                // Rebuilds the PIP params on every state change so the window's
                                // buttons match: rewind, pause and forward while playing,
                                // otherwise only play.
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode()) {
                                        setPictureInPictureParams(pictureInPictureParams());
                                    }
                                }catch (Exception e){}
                                // The rewind and forward controls are visible only while playing.
                                playerUIController.showCustomAction1(playerState==PlayerConstants.PlayerState.PLAYING);
                                playerUIController.showCustomAction2(playerState==PlayerConstants.PlayerState.PLAYING);
                            }

                            @Override
                            public void onPlaybackQualityChange(PlayerConstants.PlaybackQuality playbackQuality) {

                            }

                            @Override
                            public void onPlaybackRateChange(PlayerConstants.PlaybackRate playbackRate) {

                            }

                            @Override
                            public void onError(PlayerConstants.PlayerError error) {
                                // Look up another video id for the same title, up to five times
                                if(errorVideoCount<5){
                                    errorVideo=true;
                                    // Incremented before the lookup, so the first retry reads
                                    // result 1 instead of result 0, which failed.
                                    errorVideoCount++;
                                    new loadDataVideo().execute();
                                }else {
                                    // After five retries the error is only shown as a toast.
                                    Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCurrentSecond(float second) {
                                currentSec = second;
                                // Every 180 s of playback: show a full-screen ad if one is ready
                                if (second > 1) {
                                    // Fires when the position lands within 0.1 s after a multiple
                                    // of 180. For example, 360.04 gives x = 0.04, but a callback
                                    // at 359.98 and the next at 360.2 skip the window. The null
                                    // check covers the time before requestNewInterstitial has run.
                                    float x = (second % 180);
                                    if(x>0 && x<0.1) {
                                        if(interstitial!=null && interstitial.isLoaded()){
                                            displayInterstitial();
                                        }
                                    }
                                }
                                // Every 60 s: show the banner; every 120 s: hide it again
                                if (second > 1) {
                                    // Same window test on 60 s. At 120.05 both this block and the
                                    // 120 s block below match; the hide runs second, so the banner
                                    // ends up visible at 60, 180 and 300 and hidden at 120 and
                                    // 240.
                                    float x = (second % 60);
                                    if(x>0 && x<0.1) {
                                        if(!hapusiklan && !disableAdView) {
                                            try{
                                                // In PIP on O and later the banner is left alone; if
                                                // the mode check throws, the banner is changed
                                                // anyway.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    if(!isInPictureInPictureMode())
                                                        layoutiklan.setVisibility(View.VISIBLE);
                                                }else {
                                                    layoutiklan.setVisibility(View.VISIBLE);
                                                }
                                            }catch (Exception e){
                                                layoutiklan.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                                if (second > 1) {
                                    float x = (second % 120);
                                    if(x>0 && x<0.1) {
                                        if(!hapusiklan && !disableAdView) {
                                            try{
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    if(!isInPictureInPictureMode())
                                                        layoutiklan.setVisibility(View.GONE);
                                                }else {
                                                    layoutiklan.setVisibility(View.GONE);
                                                }
                                            }catch (Exception e){
                                                layoutiklan.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onVideoDuration(float duration) {
                                videoDuration = duration;
                            }

                            @Override
                            public void onVideoLoadedFraction(float loadedFraction) {

                            }

                            @Override
                            public void onApiChange() {

                            }

                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onVideoId(String s) {

                            }
                        });
                        initializedYouTubePlayer.loadVideo(videoId, 0);
                    }
                });
            }
        }, true);
        playerUIController = youTubePlayerView.getPlayerUIController();
        playerUIController.showYouTubeButton(false);

        // Entering full screen also hides the system bars, and leaving restores them.
        playerUIController.setFullScreenButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!youTubePlayerView.isFullScreen()) {
                    hideSystemUI();
                    youTubePlayerView.enterFullScreen();
                }
                else {
                    showSystemUI();
                    youTubePlayerView.exitFullScreen();
                }
            }
        });

        // Custom actions 1 and 2 seek 10 s back or forward from currentSec.
        playerUIController.setCustomAction1(getResources().getDrawable(R.drawable.rewind), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                youTubePlayer.seekTo(currentSec-10);
            }
        });
        playerUIController.setCustomAction2(getResources().getDrawable(R.drawable.forward), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                youTubePlayer.seekTo(currentSec+10);
            }
        });
        playerUIController.showCustomAction1(true);
        playerUIController.showCustomAction2(true);
        playerUIController.showMenuButton(true);
        // Kept so getdata can swap the favorite item in and out.
        youTubePlayerMenu=playerUIController.getMenu();



    }

    /**
     * Immersive sticky mode: a swipe shows the bars only briefly. The layout flags lay content out
     * as if the bars were absent, so it does not jump when they appear.
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


    }

    private void showSystemUI() {
        // Keeps only LAYOUT_STABLE, clearing the hide flags so the bars come back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    protected void onDestroy() {
        // Releases the player and destroys the rewarded ad before the activity is torn down.
        youTubePlayerView.release();
        if (mRewardedVideoAd != null)
            mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Acts only once the player exists. A different link pauses, swaps the link and title,
        // resets the retry count and reruns getdata; the same link just resumes playback.
        if(youTubePlayer!=null) {
            if (!intent.getStringExtra("link").equals(URL)) {
                youTubePlayer.pause();
                URL = intent.getStringExtra("link");
                sjudul = intent.getStringExtra("judul");
                errorVideoCount = 0;
                getdata(URL);
            } else if (intent.getStringExtra("link").equals(URL))
                youTubePlayer.play();
        }

        super.onNewIntent(intent);

    }
    @Override
    public void onUserLeaveHint() {
        // Leaving with Home also enters picture-in-picture when allowed, with the banner hidden as
        // on back. Failures are ignored so leaving still works.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isPIPModeEnabled()) {
            try {
                layoutiklan.setVisibility(View.GONE);
                enterPictureInPictureMode(pictureInPictureParams());
            }catch (Exception e){}
        }
        super.onUserLeaveHint();
    }

    /**
     * Returns null below O; callers only use it on O and later. The 16:9 ratio sizes the floating
     * window.
     */
    private PictureInPictureParams pictureInPictureParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final PictureInPictureParams.Builder pictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
            pictureInPictureParamsBuilder.setAspectRatio(new Rational(16,9));
            pictureInPictureParamsBuilder.setActions(getPIPActions());
            return pictureInPictureParamsBuilder.build();
        }else {
            return null;
        }
    }
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // Entering PIP hides the back button and player controls and registers the broadcast
        // receiver; leaving PIP restores them and unregisters it.
        if (isInPictureInPictureMode) {
            back.setVisibility(View.GONE);
            youTubePlayerView.getPlayerUIController().showUI(false);
            pipActionReceiver = new PIPActionsReceiver();
            registerReceiver(pipActionReceiver, new IntentFilter(actionPIPReceiver));
        }
        else {
            back.setVisibility(View.VISIBLE);
            youTubePlayerView.getPlayerUIController().showUI(true);
            if(pipActionReceiver!=null)
                unregisterReceiver(pipActionReceiver);
        }
    }

    /**
     * Moves forward each app task whose root activity's class name contains MainActivity, so after
     * entering PIP the main screen is behind the floating window. Below M it does nothing.
     */
    public void navToMainActivity(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                ComponentName baseActivity = task.getTaskInfo().baseActivity;
                if (baseActivity != null && baseActivity.getClassName().contains(MainActivity.class.getName())) {
                    task.moveToFront();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isInPictureInPictureMode();
        }
    }
    /**
     * All four broadcasts share one action and differ only in the "aksi" extra. PendingIntent
     * matching ignores extras, so request codes 1 to 4 keep them from replacing each other.
     * FLAG_ONE_SHOT lets each fire once; a fresh set is built on each state change.
     */
    private ArrayList<RemoteAction> getPIPActions(){
        ArrayList<RemoteAction> remoteActions= new ArrayList<>();
        Intent intent=new Intent(actionPIPReceiver);
        intent.putExtra("aksi", ACTION_REWIND);
        PendingIntent pendingIntentBackward=PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_ONE_SHOT);

        intent=new Intent(actionPIPReceiver);
        intent.putExtra("aksi", ACTION_FORWARD);
        PendingIntent pendingIntentForward=PendingIntent.getBroadcast(this, 2, intent, PendingIntent.FLAG_ONE_SHOT);

        intent=new Intent(actionPIPReceiver);
        intent.putExtra("aksi", ACTION_PLAY);
        PendingIntent pendingIntentPlay=PendingIntent.getBroadcast(this, 3, intent, PendingIntent.FLAG_ONE_SHOT);

        intent=new Intent(actionPIPReceiver);
        intent.putExtra("aksi", ACTION_PAUSE);
        PendingIntent pendingIntentPause=PendingIntent.getBroadcast(this, 4, intent, PendingIntent.FLAG_ONE_SHOT);

        // Below O the list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(playerState==PlayerConstants.PlayerState.PLAYING){
                remoteActions.add(new RemoteAction(Icon.createWithResource(this, R.drawable.rewind), "", "", pendingIntentBackward));
                remoteActions.add(new RemoteAction(Icon.createWithResource(this, android.R.drawable.ic_media_pause), "", "", pendingIntentPause));
                remoteActions.add(new RemoteAction(Icon.createWithResource(this, R.drawable.forward), "", "", pendingIntentForward));
            }else {
                remoteActions.add(new RemoteAction(Icon.createWithResource(this, android.R.drawable.ic_media_play), "", "", pendingIntentPlay));
            }
        }
        return  remoteActions;
    }
    private boolean isPIPModeEnabled(){
        // Asks AppOpsManager whether the user allows PIP for this app's uid. checkOpNoThrow
        // returns a mode rather than throwing, and anything but MODE_ALLOWED counts as off.
        return ((AppOpsManager) getSystemService(APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, getApplicationInfo().uid, getPackageName()) == AppOpsManager.MODE_ALLOWED;

    }
    /**
     * Any exception, such as a broadcast without extras or no player yet, is swallowed so the tap
     * is simply ignored.
     */
    public class PIPActionsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String aksi=intent.getExtras().getString("aksi");
                switch (aksi){
                    case ACTION_REWIND:
                        youTubePlayer.seekTo(currentSec-10);
                        break;
                    case ACTION_FORWARD:
                        youTubePlayer.seekTo(currentSec+10);
                        break;
                    case ACTION_PLAY:
                        youTubePlayer.play();
                        break;
                    case ACTION_PAUSE:
                        youTubePlayer.pause();
                        break;
                }
            }catch (Exception e){}
        }
    }

    /**
     * Builds a new InterstitialAd on each call; it uses immersive mode only if the player is full
     * screen at request time.
     */
    private void requestNewInterstitial() {
         interstitial = new InterstitialAd(this);
         interstitial.setAdUnitId(getString(R.string.interst_ad_unit_id));
        if(youTubePlayerView.isFullScreen())
             interstitial.setImmersiveMode(true);
         interstitial.setAdListener(new AdListener() {
             @Override
             public void onAdFailedToLoad(int errorCode) {
                 interstLoaded = false;
                 super.onAdFailedToLoad(errorCode);
             }

             @Override
             public void onAdLeftApplication() {
                 clickInters = true;
                 timeClickAd = System.currentTimeMillis();
                 Toast.makeText(getApplicationContext(), "Terima kasih telah membuka iklan.", Toast.LENGTH_SHORT).show();
                 super.onAdLeftApplication();
             }

             @Override
             public void onAdLoaded() {
                 interstLoaded = true;
                 super.onAdLoaded();
             }
             // On close, the activity either finishes or resumes playback and preloads the next ad
             // unless full-screen ads were turned off, so one ad is ready for the next 180 s mark.
             @Override public void onAdClosed() {
                 if (finish) {
                     finish();
                 } else {
                     youTubePlayer.play();
                     if (!disableInters) {
                         requestNewInterstitial();
                     }
                 }
                 super.onAdClosed();

             }
         });
         interstitial.loadAd(new AdRequest.Builder().build());
    }
    /**
     * A rewarded ad is preferred over an interstitial. Nothing shows when ads are removed, the
     * activity is finishing, full-screen ads are disabled, or errorVideo is set.
     */
    public void displayInterstitial() {
        if (hapusiklan || isFinishing() || disableInters == true) {
            return;
        }
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded() && !errorVideo) {
            Toast.makeText(getApplicationContext(), "Klik dan baca iklan untuk menghilangkan iklan.", Toast.LENGTH_SHORT).show();
            mRewardedVideoAd.show();
        } else if (interstitial != null && interstitial.isLoaded() && !errorVideo) {
            Toast.makeText(getApplicationContext(), "Klik dan baca iklan untuk menghilangkan iklan.", Toast.LENGTH_SHORT).show();
            interstitial.show();
        }
    }
    private RewardedVideoAd mRewardedVideoAd;
    private InterstitialAd interstitial;
    /**
     * Pauses the video when the ad opens, and on close resumes it and loads the next ad unless
     * full-screen ads were turned off.
     */
    private void requestRewardedVideo() {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
         if(youTubePlayerView.isFullScreen())
             mRewardedVideoAd.setImmersiveMode(true);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
             @Override
             public void onRewardedVideoAdLoaded() {
     
             }
     
             @Override
             public void onRewardedVideoAdOpened() {
                 if(youTubePlayer!=null)
                     youTubePlayer.pause();
             }
     
             @Override
             public void onRewardedVideoStarted() {
     
             }
     
             @Override
             public void onRewardedVideoAdClosed() {
                 if (finish) {
                     finish();
                 } else {
                     if(youTubePlayer!=null)
                         youTubePlayer.play();
                     if (!disableInters) {
                          mRewardedVideoAd.loadAd(getString(R.string.reward_ad_unit_id), new AdRequest.Builder().build());
                     }
                 }
             }
     
             @Override
             public void onRewarded(RewardItem rewardItem) {
     
             }
     
             @Override
             public void onRewardedVideoAdLeftApplication() {
                 // Uses the same clickInters flag and timestamp as the interstitial, so
                 // cekAdsHadOpened treats both as the full-screen ad type.
                 clickInters = true;
                 timeClickAd = System.currentTimeMillis();
                 Toast.makeText(getApplicationContext(), "Terima kasih telah membuka iklan.", Toast.LENGTH_SHORT).show();    
             }
     
             @Override
             public void onRewardedVideoAdFailedToLoad(int i) {
     
             }
     
             @Override
             public void onRewardedVideoCompleted() {
     
             }
         });
         mRewardedVideoAd.loadAd(getString(R.string.reward_ad_unit_id), new AdRequest.Builder().build());
    }
    /**
     * Loads the row for url. Playing it needs a stored video id; without one, this starts
     * loadDataVideo, which calls back here after writing the id.
     */
    public void getdata(String url) {
        // sqlEscapeString quotes the link, and String.valueOf turns a null link into the text
        // "null".
        Cursor cu =db.Selek("select * from rss where " +
                "link="+DatabaseUtils.sqlEscapeString(String.valueOf(url))+" ");
        // With no matching row nothing loads, and only the cursor is closed.
        if(cu.moveToFirst()){
            videoId=cu.getString(cu.getColumnIndex("videoId"));
            favorit=cu.getString(cu.getColumnIndex("favorit"));
            if(videoId==null || videoId.isEmpty())
                new loadDataVideo().execute();
            if(videoId!=null && !videoId.isEmpty()){
                if(youTubePlayer==null) {
                    initializeYouTubePlayer();
                }else {
                    youTubePlayer.loadVideo(videoId , 0);
                }

                // Removes the previous favorite item so the menu holds at most one.
                if(youTubePlayerMenu.getItemCount()>0)
                    youTubePlayerMenu.removeItem(0);
                if(favorit.equals("0")){
                    // Clicking flips the flag in the database, closes the menu, drops the item and
                    // reruns getdata, which rebuilds the item from the updated row.
                    youTubePlayerMenu.addItem(new MenuItem("Tambah Favorit", android.R.drawable.star_on, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            db.favorit(new String[]{"1", URL});
                            Toast.makeText(getApplicationContext(), "Video Ditambah Ke Favorit", Toast.LENGTH_SHORT).show();
                            youTubePlayerMenu.dismiss();
                            youTubePlayerMenu.removeItem(0);
                            getdata(URL);
                        }
                    }));
                }else if(favorit.equals("1")){
                    youTubePlayerMenu.addItem(new MenuItem("Hapus Favorit", android.R.drawable.star_off, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            db.favorit(new String[]{"0", URL});
                            Toast.makeText(getApplicationContext(), "Video Dihapus Dari Favorit", Toast.LENGTH_SHORT).show();
                            youTubePlayerMenu.dismiss();
                            youTubePlayerMenu.removeItem(0);
                            getdata(URL);
                        }
                    }));
                }
                playerUIController.setMenu(youTubePlayerMenu);
                // Ads are requested only when the global remove-ads preference is off.
                if (!prefs.getBoolean(MainActivity.prefHapusIklan, false)) {
                    if(!hapusiklan && !disableAdView) {
                        MainActivity.requestAdView(mAdView);
                    }

                    if(!hapusiklan && !disableInters) {
                        requestRewardedVideo();
                    }
                    if (!hapusiklan && !disableInters && !interstLoaded) {
                        requestNewInterstitial();
                    }
                }
            }
        }
        cu.close();
        invalidateOptionsMenu();
    }
    @Override
    protected void onStart() {
        // Runs when the user comes back from an ad, among other returns, so the click timestamp
        // can be judged.
        cekAdsHadOpened();
        super.onStart();
    }
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isPIPModeEnabled()) {
            try {
                layoutiklan.setVisibility(View.GONE);
                enterPictureInPictureMode(pictureInPictureParams());
                navToMainActivity(getApplicationContext());
            }catch (Exception e){
                finish();
            }
        }else {
            finish();
        }
    }
    // An ad that stayed open for at least 10 seconds turns that ad type off
    private void cekAdsHadOpened(){
        // Whole seconds since the last ad click. A click at T and a return at T + 12345 ms give
        // 12, so that ad type is turned off. A return at T + 9999 ms gives 9, which is too soon.
        long secondsSinceClick=(System.currentTimeMillis()-timeClickAd)/1000;
        if(clickAdView){
            if(secondsSinceClick>=10){
                disableAdView=true;
                prefs.edit().putBoolean(MainActivity.disableTopAd, true).commit();
                mAdView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Iklan " +
                        "spanduk bawah telah dinonaktifkan.", Toast.LENGTH_SHORT).show();
                // The flag is cleared on both paths, so a later return is not counted again.
                clickAdView=false;
            }else{
                clickAdView=false;
                Toast.makeText(getApplicationContext(), "Maaf, anda terlalu cepat membaca iklan.", Toast.LENGTH_SHORT).show();
            }
        }

        // Uses the same timestamp as the banner check above.
        if(clickInters){
            if(secondsSinceClick>=10){
                disableInters=true;
                prefs.edit().putBoolean(MainActivity.disableInters, true).commit();
                Toast.makeText(getApplicationContext(), "Iklan popup telah dinonaktifkan. Tekan back untuk menutup iklan.", Toast.LENGTH_SHORT).show();
                clickInters=false;
            }else {
                clickInters=false;
                Toast.makeText(getApplicationContext(), "Maaf, anda terlalu cepat membaca iklan.", Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Each run is a new instance, so error and statusCode start at their defaults.
     */
    private class loadDataVideo extends AsyncTask {
        private boolean error;
        private int statusCode;
        private String errMsg;
        private int YoutubeAPIKeyIndex;
        /**
         * Ten keys; the stored index picks one, and onPostExecute advances it on 403.
         */
        private String[] YoutubeAPIKey= {
                "YOUR_YOUTUBE_API_KEY_1",
                "YOUR_YOUTUBE_API_KEY_2",
                "YOUR_YOUTUBE_API_KEY_3",
                "YOUR_YOUTUBE_API_KEY_4",
                "YOUR_YOUTUBE_API_KEY_5",
                "YOUR_YOUTUBE_API_KEY_6",
                "YOUR_YOUTUBE_API_KEY_7",
                "YOUR_YOUTUBE_API_KEY_8",
                "YOUR_YOUTUBE_API_KEY_9",
                "YOUR_YOUTUBE_API_KEY_10",
        };
        @Override
        protected Object doInBackground(Object[] objects) {
            // Read on each run so an index advanced by onPostExecute takes effect.
            YoutubeAPIKeyIndex=prefs.getInt("YoutubeAPIKeyIndex", 0);
            try {
                // Searches by title with the key chosen by the stored "YoutubeAPIKeyIndex", asking
                // for at most 6 results: the first lookup and its five retries, at positions 0 to
                // 5.
                Document doc = Jsoup.connect("https://www.googleapis.com/youtube/v3/search?key="+YoutubeAPIKey[YoutubeAPIKeyIndex]+"&type=video&q="+URLEncoder.encode(sjudul, "UTF-8")+"&order=relevance&part=id&maxResults=6").ignoreContentType(true).followRedirects(true).get();
                JSONArray result = new JSONObject(doc.text()).getJSONArray("items");
                // If there are fewer items than errorVideoCount + 1, this throws and the run ends
                // on the error path.
                JSONObject id=result.getJSONObject(errorVideoCount).getJSONObject("id");
                String videoId="";
                // A result without videoId leaves the empty string, which is still written.
                try {  videoId = id.getString("videoId");  } catch (Exception e) {  }
                // Writes the id to the row for URL, where getdata reads it.
                db.updateVideo(new String[]{videoId, URL});
                error=false;
            } catch (HttpStatusException e) {
                statusCode=e.getStatusCode();
                errMsg=e.toString();
                error=true;
            } catch (Exception e) {
                errMsg=e.toString();
                error=true;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
            // 403 means the current key is exhausted: move on to the next one
            if(statusCode==403){
                // Index 3 stores 4 and retries through getdata, which starts a new lookup with the
                // next key. Index 9, the last, wraps to 0 without a retry.
                if(YoutubeAPIKeyIndex<(YoutubeAPIKey.length-1)) {
                    prefs.edit().putInt("YoutubeAPIKeyIndex", YoutubeAPIKeyIndex+1).apply();
                    getdata(URL);
                }else{
                    prefs.edit().putInt("YoutubeAPIKeyIndex", 0).apply();
                }
            }
            // On success getdata reruns and now finds the stored id.
            if(error==false)
                getdata(URL);

            if(error==true){
                // On failure an indefinite snackbar's action reruns getdata, which starts a new
                // lookup while the id is still empty.
                final Snackbar bar= Snackbar.make(findViewById(R.id.relativ), "Internet Error", Snackbar.LENGTH_INDEFINITE);
                bar.setAction("COBA LAGI", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getdata(URL);
                    }
                });
                bar.show();
            }
            super.onPostExecute(o);
        }
    }
}

/*
 * Shows one article, keyed by the "link" intent extra. It first renders any copy the local rss
 * table already holds, then scrapes the page with Jsoup on a worker thread, trims and restyles the
 * content, stores it through db.updateIsi and re-reads it with getdata. getdata queries off the
 * main thread; its UI-thread callback filters the HTML with saringHtml, loads the WebView,
 * requests ads and rebuilds the menu. Back and up show a loaded interstitial whose closing
 * finishes the activity, and timed ad clicks let cekAdsHadOpened switch ads off in shared
 * preferences.
 */
package melbelia.hobi.elektronika;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class isi extends AppCompatActivity {
	/**
	 * Stored article HTML. It stays null until getdata finds a row, and onCreateOptionsMenu uses
	 * it to decide whether sharing is offered.
	 */
	String sisi;
	TextView isiisi;
	private boolean isDarkMode;
	WebView webisi;
	TextView judul;
	TextView tgl;
	/**
	 * Favourite flag copied from the rss row: 0 adds menu item 1, 1 adds menu item 2, and any
	 * other value adds neither.
	 */
	private int favorit = 0;
	String sjudul;
	String stgl;
	InterstitialAd interstitial;
	database db;
	private SharedPreferences defpref;
	private SwipeRefreshLayout refreshLayout;
	private String URL;
	AdView ad, ad2;
	/**
	 * The click flags are set in onAdLeftApplication and cleared in cekAdsHadOpened. The disable
	 * flags start from preferences and stop each ad from being shown or requested.
	 */
	private boolean clickAdView=false, clickAdView2=false, clickInters=false, disableAdView=false, disableAdView2=false, disableInters=false;
	/**
	 * One timestamp shared by all three ads, so a later click on any of them overwrites an earlier
	 * one.
	 */
	private long timeClickAd=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept so onConfigurationChanged can compare the old and new dark mode, and so getdata can
		// choose the dark CSS.
		isDarkMode = splash.isDarkMode(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.isi);
		defpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		disableAdView = defpref.getBoolean(MainActivity.disableTopAd, false); 
		disableAdView2 = defpref.getBoolean(MainActivity.disableBottomAd, false); 
		disableInters = defpref.getBoolean(MainActivity.disableInters, false); 
		MobileAds.initialize(this, getString(R.string.idappadmob));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ad = findViewById(R.id.adView);
		ad2 = findViewById(R.id.adView2);
		// Both banners start hidden, and their onAdLoaded shows them only while the matching
		// disable flag is false.
		ad.setVisibility(View.GONE);
		ad2.setVisibility(View.GONE);
		ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
					super.onAdLoaded();
					if(!disableAdView)
						ad.setVisibility(View.VISIBLE);
					}
                @Override
                public void onAdLeftApplication() {
						clickAdView = true;
						// Time of leaving the app for the ad; cekAdsHadOpened measures the time
						// away from this value.
						timeClickAd = System.currentTimeMillis();
						Toast.makeText(getApplicationContext(), "Terima kasih telah membuka iklan.", Toast.LENGTH_SHORT).show();
						super.onAdLeftApplication();
					}
                 @Override 
				 public void onAdFailedToLoad(int getErrorReason) {
					super.onAdFailedToLoad(getErrorReason);}
				  });
		ad2.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
					super.onAdLoaded();
					if(!disableAdView2)
						ad2.setVisibility(View.VISIBLE);
					}
                @Override
                public void onAdLeftApplication() {
						clickAdView2 = true;
						timeClickAd = System.currentTimeMillis();
						Toast.makeText(getApplicationContext(), "Terima kasih telah membuka iklan.", Toast.LENGTH_SHORT).show();
						super.onAdLeftApplication();
					}
                 @Override 
				 public void onAdFailedToLoad(int getErrorReason) {
					super.onAdFailedToLoad(getErrorReason);	}
				  });

		db = new database(getApplicationContext());
		// getdata and loaddata both key on this value; the database rows are matched on their link
		// column.
		URL = getIntent().getStringExtra("link");
		isiisi = findViewById(R.id.isiisi);
		judul = findViewById(R.id.judulisi);
		refreshLayout = findViewById(R.id.refresh);
		webisi = findViewById(R.id.webisi);           
		tgl = findViewById(R.id.tglisi);           
		
		// JavaScript runs in this view, and every page it gets is first passed through saringHtml
		// in getdata.
		webisi.getSettings().setJavaScriptEnabled(true);
		webisi.setBackgroundColor(Color.TRANSPARENT);

		webisi.setWebViewClient(new WebViewClient() {

				boolean er = false;
				@Override
				public void onReceivedError(WebView view,int errorCode,String description,String failingUrl) {
					er = true;
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					if(er){
						er = false;
					}
				}

				// Image links open in the photo preview; every other link is swallowed
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,String url) {
					try{
					Uri web = Uri.parse(url);     
					File file = new File(""+web); 
					MimeTypeMap map = MimeTypeMap.getSingleton();
					String fileName=file.getName();
					String imgType=map.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName)).trim();
					if (imgType.equals("image/jpg") || imgType.equals("image/jpeg") || imgType.equals("image/png") || imgType.equals("image/gif") ) {
						Intent intent= new Intent(getApplicationContext(), PhotoPreview.class);
						intent.putExtra("url",url);
						startActivity(intent);
					}
					}catch(Exception e){}
					// Returning true for every URL keeps the WebView on the injected article, so
					// non-image links do nothing.
					return true;
				}

				@Override
				public void onLoadResource(WebView view, String url) {

				}
			});
		// The cached copy shows at once; loaddata then fetches the page and calls getdata again
		// when done.
		getdata(URL);
		loaddata();
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loaddata();
				}
			});
	}
	
	
	/**
	 * Runs each time getdata shows content, until the play item has been tapped once and
	 * pernahNontonVideo is saved.
	 */
	private void setTapTarget() {
		if (!defpref.getBoolean("pernahNontonVideo", false))
			new MaterialTapTargetPrompt.Builder(this)
				.setPrimaryText(R.string.lihatvideo)
				.setSecondaryText("Tekan Untuk Melihat Video "+sjudul)
				.setAnimationInterpolator(new FastOutSlowInInterpolator())
				.setTarget(R.id.play)
				.setIcon(R.drawable.play)
				.show();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The splash helper receives the previous mode and returns the value to keep for the next
		// change.
		isDarkMode = splash.isDarkModeRecreateActivity(this, isDarkMode);
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * A new interstitial is built on every call, and getdata calls this after each successful
	 * read, so a later call replaces the earlier ad object.
	 */
	private void requestNewInterstitial() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.interst_ad_unit_id));
		interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);}
				@Override
				public void onAdLeftApplication() {
					clickInters = true;
					timeClickAd = System.currentTimeMillis();
					Toast.makeText(getApplicationContext(), "Terima kasih telah membuka iklan.", Toast.LENGTH_SHORT).show();
					super.onAdLeftApplication();
				}
				@Override
				public void onAdClosed() {
					// Closing the ad ends the activity, because back and up show the ad in place
					// of calling finish.
					finish();
					super.onAdClosed();
				}
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
				}
			});
		interstitial.loadAd(new AdRequest.Builder().build());
	}

    public void displayInterstitial() {
		// Callers check first that interstitial is non-null and loaded.
		if (!isFinishing()) {
			if (interstitial.isLoaded() && !disableInters) {
				Toast.makeText(getApplicationContext(), "Klik dan baca iklan untuk menghilangkan iklan.", Toast.LENGTH_SHORT).show();
				interstitial.show();
			}
		} 
    }

	public void loaddata() {
		// The spinner stays on until the UI-thread callback below turns it off.
		refreshLayout.setRefreshing(true);
		new Thread(new Runnable() {
				private boolean eror;

				@Override
				public void run() {
					try{
						// The request waits 15 s before failing, and ignoreContentType lets
						// non-HTML responses be parsed as well.
						Document doc = Jsoup.connect(URL)
							.userAgent("operamini")
							.followRedirects(true)
							.timeout(15000)
							.ignoreContentType(true)
							.get();
					// Each element matched by the selector from MainActivity is cleaned and passed
					// to db.updateIsi together with URL.
					Elements e = doc.select(MainActivity.KEY_ISI);
						for(Element isii:e){
							// Unwrapping keeps the link text but drops the anchor, so text links
							// lose their targets; images get fresh links further down.
							isii.select("a").unwrap();
							isii.select("div.breadcrumbs").remove();
							isii.select("script").remove();
							isii.select("div.owner").remove();
							isii.select("div.box").remove();
							isii.select("div.post-small").remove();
							isii.select("div#comments").remove();
							isii.select("div#crp_related").remove();
							isii.select("form").remove();
							isii.select("h3").remove();
							isii.select("h4").remove();
							isii.select("ins").remove();
							isii.select("input").remove();
							isii.select("div").attr("style","width:300px;float:right;").remove();
							// Fixed sizes are dropped so the style below can scale images to the
							// view width and centre them.
							isii.select("img").removeAttr("width");
							isii.select("img").removeAttr("height");
							isii.select("img").attr("style","max-width: 100%; display: block; margin-left: auto; margin-right: auto;");
							isii.select("p").attr("style","text-align: justify; line-height: 170%;");
							isii.select("li").attr("style","text-align: justify; line-height: 170%;");
						// wrap every image in a link to its own source
						{
							Elements gambar = isii.select("img");
							for (Element img: gambar) { 
								Element tautan = doc.createElement("a");
								tautan.attr("href", img.attr("src"));
								// The order matters: replaceWith puts the anchor in the image's
								// place while the image is still attached, and only then does
								// appendChild move the image inside it.
								img.replaceWith(tautan);
								tautan.appendChild(img);
							}
                        }
								
								db.updateIsi(new String[]{isii.html(), URL});

							}
						// This flag belongs to the Runnable, is set before runOnUiThread and is
						// read by the callback.
						eror = false;
					}catch(Exception e){
						eror = true;}
					
					runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Runs on failure as well, so whatever the database already holds
								// is shown again.
								getdata(URL);
								refreshLayout.setRefreshing(false);
								if(eror)
									Toast.makeText(getApplicationContext(),"Internet error, silakan tekan refresh.",Toast.LENGTH_SHORT).show();
							} 

						});
				}
			}).start();
	}
	
	/**
	 * The query runs on its own thread and writes the fields there; the UI-thread callback reads
	 * them.
	 */
	public void getdata(final String url){
		new Thread(new Runnable() {

				@Override
				public void run() {

					// Single quotes are doubled for the SQL literal, e.g. "it's" becomes 'it''s'.
					// A null url turns into the text null, so the query looks for link='null'.
					Cursor cur = db.Selek("select * from rss where link='" + (url == null ? null : url.replace("'", "''")) + "' ");

					if (cur.moveToFirst()) {
						// If several rows share the link, the fields end up with the values of the
						// last row.
						do {

							sjudul = cur.getString(cur.getColumnIndex("judul"));
							favorit = cur.getInt(cur.getColumnIndex("favorit"));
							sisi = cur.getString(cur.getColumnIndex("isi"));

						} while (cur.moveToNext());
					}
					cur.close();
					runOnUiThread(new Runnable() {
							
						@Override
						public void run() {
							String style_dark = "";
							if (isDarkMode) style_dark = "<style>*{color: white;} img{background-color: white; padding: 8px;}</style>";
							// With no row, nothing is loaded or shown, but the menu is still
							// rebuilt below.
							if (sisi == null || sjudul == null) {
							} else {
								// The dark style goes before the filtered HTML, so its rules reach
								// every element.
								webisi.loadDataWithBaseURL("", style_dark + saringHtml(sisi), "text/html", "utf-8", "");
								judul.setText(sjudul);
								webisi.setVisibility(View.VISIBLE);
								judul.setVisibility(View.VISIBLE);

								setTapTarget();
								
								// The prefHapusIklan preference overrides all three ads; otherwise
								// each is requested only if its own flag is off.
								if (!defpref.getBoolean(MainActivity.prefHapusIklan, false)) {
									if (!disableAdView)
										MainActivity.requestAdView(ad);
									if (!disableAdView2)
										MainActivity.requestAdView(ad2);
									if (!disableInters)
										requestNewInterstitial();
								}
							}
							// Rebuilds the menu so that the share and favourite items match the
							// new sisi and favorit values.
							invalidateOptionsMenu();
						}

					});
				}						

			}).start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		MenuItem shareItem = menu.findItem(R.id.action_share);
		// Shares the article as text; createShareIntent turns the stored HTML into a Spanned
		// through Html.fromHtml.
		if (sisi != null){
			shareItem.setVisible(true);
			ShareActionProvider myShareActionProvider = (ShareActionProvider) MenuItemCompat.
				getActionProvider(shareItem);
			myShareActionProvider.setShareIntent(createShareIntent(sisi));}
		else shareItem.setVisible(false);

		// Items 1 and 2 are handled in onOptionsItemSelected, where they set favorit to 1 or 0.
		if (favorit == 0){
			menu.add(Menu.NONE, 1, Menu.NONE, "Tambah ke favorit")
				.setIcon(android.R.drawable.btn_star_big_off)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else if (favorit == 1){
			menu.add(Menu.NONE, 2, Menu.NONE, "Hapus dari favorit") 
				.setIcon(android.R.drawable.btn_star_big_on) 
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		// The menu resource is shared with other screens, so the items this screen does not use
		// are hidden here.
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.refresh).setVisible(false); 


		return true;
	}

	@Override
	public void onBackPressed(){
		// interstitial stays null until getdata requests one. When it is loaded, the finish comes
		// from its onAdClosed.
		if (interstitial != null && interstitial.isLoaded())
			displayInterstitial();
		else finish();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		if(item.getItemId() == android.R.id.home)
		{
			if (interstitial != null && interstitial.isLoaded())
				displayInterstitial();
				else finish();
		}
        else if(item.getItemId()==R.id.refresh){
             loaddata();
		} else if(item.getItemId()==1){
			// On success the row is read again, so favorit changes and invalidateOptionsMenu swaps
			// the star item.
			if (db.favorit(new String[]{"1", URL})) {
				Toast.makeText(getApplicationContext(), "Artikel ini telah ditambah ke favorit", Toast.LENGTH_SHORT).show();
				getdata(URL);
			}
		} else if(item.getItemId()==2){
			if (db.favorit(new String[]{"0", URL})) {
				Toast.makeText(getApplicationContext(), "Artikel ini telah dihapus dari favorit", Toast.LENGTH_SHORT).show();
				getdata(URL);
			}
		} else if(item.getItemId()==R.id.play){
			Intent videos = new Intent(this, Video.class);
			videos.putExtra("link", URL);
			videos.putExtra("judul", sjudul);
			startActivity(videos);
			// Saving this flag stops setTapTarget from showing its prompt again.
			defpref.edit().putBoolean("pernahNontonVideo", true).apply();
		} 

		return true;
	}
	/**
	 * Parses the stored HTML as a body fragment and drops script elements. It also removes
	 * attributes whose name starts with "on" or is srcdoc. Values are checked after removing
	 * whitespace and control characters and lowercasing, e.g. " JaVa\tScript:x" becomes
	 * "javascript:x" and its attribute is removed.
	 */
	private static String saringHtml(String html) {
		Document d = Jsoup.parseBodyFragment(html);
		d.select("script").remove();
		for (Element el : d.getAllElements()) {
			// The keys are collected first and removed afterwards, so the attribute collection is
			// not changed while it is being iterated.
			List<String> hapus = new ArrayList<String>();
			for (Attribute at : el.attributes()) {
				String k = at.getKey().toLowerCase(Locale.ROOT);
				String v = at.getValue().replaceAll("[\\s\\x00-\\x1f]", "").toLowerCase(Locale.ROOT);
				if (k.startsWith("on") || k.equals("srcdoc")
					|| v.startsWith("javascript:") || v.startsWith("vbscript:") || v.startsWith("data:text/html"))
					hapus.add(at.getKey());
			}
			for (String k : hapus) el.removeAttr(k);
		}
		return d.body().html();
	}

	private Intent createShareIntent(String y) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(y));
		return shareIntent;
	}
	
    @Override
    protected void onStart() {
	// Runs on every return to this screen, before super.onStart.
	cekAdsHadOpened();
        super.onStart();
    }
	
	// Disables an ad once the user has stayed away for at least 10 seconds after clicking it
	private void cekAdsHadOpened() {
		// Whole seconds since the last click, e.g. returning 12.5 s after a click gives 12 and
		// disables the ad, while 9.9 s gives 9 and only shows the warning.
		long secondsSinceClick = (System.currentTimeMillis()-timeClickAd)/1000;
		if (clickAdView) {
			if (secondsSinceClick >= 10) {
				disableAdView = true;
				// commit writes synchronously, so onCreate reads the flag the next time this
				// screen opens.
				defpref.edit().putBoolean(MainActivity.disableTopAd, true).commit();
				ad.setVisibility(View.GONE); 
				Toast.makeText(getApplicationContext(), "Iklan spanduk bawah telah dinonaktifkan.", Toast.LENGTH_SHORT).show();
				clickAdView = false;
			} else {
				clickAdView = false;
				Toast.makeText(getApplicationContext(), "Maaf, anda terlalu cepat membaca iklan.", Toast.LENGTH_SHORT).show();
			}
		}
		if (clickAdView2) {
			if (secondsSinceClick >= 10) {
				disableAdView2 = true;
				defpref.edit().putBoolean(MainActivity.disableBottomAd, true).commit();
				ad2.setVisibility(View.GONE); 
				Toast.makeText(getApplicationContext(), "Iklan spanduk atas telah dinonaktifkan.", Toast.LENGTH_SHORT).show();
				clickAdView2 = false;
			} else {
				clickAdView2 = false;
				Toast.makeText(getApplicationContext(), "Maaf, anda terlalu cepat membaca iklan.", Toast.LENGTH_SHORT).show();
			}
		}
		if (clickInters) {
			if (secondsSinceClick >= 10) {
				// The flag blocks later showings and requests; an interstitial that is already
				// open stays up until the user closes it.
				disableInters = true;
				defpref.edit().putBoolean(MainActivity.disableInters, true).commit();
				Toast.makeText(getApplicationContext(), "Iklan popup telah dinonaktifkan. Tekan back untuk menutup iklan.", Toast.LENGTH_SHORT).show();
				clickInters = false;
			} else {
				clickInters = false;
				Toast.makeText(getApplicationContext(), "Maaf, anda terlalu cepat membaca iklan.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}

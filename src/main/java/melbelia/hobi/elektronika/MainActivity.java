/*
 * Keeps a local copy of the site's article list in the rss table and shows it as a searchable
 * list. onCreate shows what is already stored through updatelist(""), then loaddata fetches the
 * page on a worker thread, writes each article and calls updatelist again on the UI thread. The
 * swipe gesture, the refresh menu item and the search box all go through those same two methods.
 * menuItems is the one list the adapter holds, so updatelist refills it in place and notifies the
 * adapter. The bottom banner is requested unless one of two preferences turns it off, and it
 * appears only once an ad has loaded.
 */
package melbelia.hobi.elektronika;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main screen: loads the site's article list into the rss table and shows it newest first, with
 * title search, and leads to the categories, the favourites and each article.
 */
public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

	/**
	 * The KEY_ strings do two jobs: they are jsoup selectors inside each article block in
	 * loaddata, and the same strings are the keys of each row map in updatelist.
	 */
	static String KEY_ITEM = "article";
	static String KEY_JUDUL = "h2";
	static String KEY_MEDIA = "img";
	static String KEY_LINK = "a";
	static String KEY_RINGKAS = "p";
	static String KEY_ISI = "div#contents";
	static final String USER_AGENT =
		"Mozilla/5.0 (Windows; U; Windows NT 6.1; rv:2.2) Gecko/20110201";

	/**
	 * Boolean ad switches kept in the default preferences. This screen reads only prefHapusIklan
	 * and disableBottomAd, and either one set to true stops its banner from being requested.
	 */
	static final String prefHapusIklan = "hapusIklan";
	static final String disableTopAd = "disableTopAd";
	static final String disableBottomAd = "disableBottomAd";
	static final String disableInters = "disableInters";
	// Preference key that points the site address elsewhere; R.string.situs is the default.
	static final String prefSitus = "situs";

	database db;
	ListAdapter adapter;
	ListView list;
	TextView kategori;
	ArrayList<HashMap<String, String>> menuItems;
	private SharedPreferences defpref;
	private SwipeRefreshLayout refreshLayout;
	private AdView ad;
	/**
	 * Night mode at creation time. It is compared on each configuration change and copied into
	 * every row as "isDark".
	 */
	private boolean themeBefore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so later configuration changes compare against the mode the
		// screen was first built in.
		themeBefore = splash.isDarkMode(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		defpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		MobileAds.initialize(this, getString(R.string.idappadmob));
		refreshLayout = findViewById(R.id.refresh);
		ad = findViewById(R.id.adView);
		// GONE takes no layout space, so until the listener below shows a loaded ad, a skipped or
		// failed request leaves no gap.
		ad.setVisibility(View.GONE);
		list = findViewById(R.id.listrss);
		kategori = findViewById(R.id.kategori);
		kategori.setText("Kategori");
		kategori.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), kategori.class));
			}
		});
		// The adapter keeps this very list, so updatelist must clear and refill it rather than
		// assign a new one.
		menuItems = new ArrayList<HashMap<String, String>>();
		adapter = new ListAdapter(this, menuItems);
		list.setAdapter(adapter);
		db = new database(getApplicationContext());
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				ad.setVisibility(View.VISIBLE);
			}
		});

		// Both flags default to false, so the banner is requested when neither has ever been
		// written.
		if (!defpref.getBoolean(prefHapusIklan, false)
			&& !defpref.getBoolean(disableBottomAd, false)) {requestAdView(ad);}

		// Stored rows appear at once, before the network answers, and stay if the fetch fails.
		updatelist("");
		loaddata();

		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loaddata();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The link is read back from the row's tglrss view, not from menuItems. In the
				// tests, tapping row 1 yields the catu-daya.html link, which isi receives as the
				// "link" extra.
				String tgl = ((TextView) view.findViewById(R.id.tglrss)).getText().toString();
				Intent in = new Intent(getApplicationContext(), isi.class);
				in.putExtra("link", tgl);
				startActivity(in);
			}
		});
	}

	/**
	 * Registers one test device on the request and starts loading into the given view. Showing the
	 * view is left to the caller's listener.
	 */
	static void requestAdView(AdView ad) {
		AdRequest.Builder adReq = new AdRequest.Builder();
		adReq.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
		ad.loadAd(adReq.build());
	}

	/**
	 * Fetches the site's list page on a worker thread and stores each article block; a link that
	 * is stored already is updated. The first block gets the fetch time and each next one a
	 * millisecond less, so newest first keeps the page's order.
	 */
	public void loaddata() {
		// Switched on before the thread starts and switched off only in the UI runnable, so while
		// it is on, a load is still in progress.
		refreshLayout.setRefreshing(true);
		final String situs = defpref.getString(prefSitus, getString(R.string.situs));
		new Thread(new Runnable() {
			// Written on the worker thread and read by the UI runnable that the worker posts
			// afterwards.
			private boolean eror;

			@Override
			public void run() {
				try {
					// Any failure, such as a timeout after 15 s, an HTTP error status or a parse
					// error, lands in the catch below.
					Document doc = Jsoup.connect(situs)
						.userAgent(USER_AGENT)
						.followRedirects(true)
						.timeout(15000)
						.get();
					// Example: three blocks fetched at time t are stored with t, t-1 and t-2, so
					// sorting by waktu descending gives back the page order.
					long waktu = System.currentTimeMillis();
					for (Element item : doc.select(KEY_ITEM)) {
						String judul = item.select(KEY_JUDUL).text();
						// jsoup's ~= is a regex match on rel. When several links match, text()
						// joins their texts with spaces.
						String kat = item.select("a[rel~=category]").text();
						String ringkas = item.select(KEY_RINGKAS).text();
						// The abs: prefix resolves the address against the page URL. When no
						// element has the attribute, the result is the empty string.
						String ikon = item.select(KEY_MEDIA).attr("abs:src");
						String link = item.select(KEY_LINK).attr("abs:href");
						// When insert reports false, the row is updated instead. The update array
						// puts waktu before link and ends with the link, which is the key of the
						// row.
						if (!db.insert(new String[]{judul, kat, ringkas, ikon, link, "" + waktu}))
							db.update(new String[]{judul, kat, ringkas, ikon, "" + waktu, link});
						waktu--;
					}
					// Reached only after every block is written. A failure midway keeps the rows
					// already written but still shows the error toast.
					eror = false;
				} catch (Exception e) {
					eror = true;
				}
				// Posted on success and on failure alike, so the list is redrawn and the spinner
				// stops in both cases.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updatelist("");
						refreshLayout.setRefreshing(false);
						if (eror)
							Toast.makeText(getApplicationContext(), "Internet error, silakan tekan refresh.", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/**
	 * Shows the stored rows newest first; a non-empty judul keeps only titles that contain it.
	 */
	public void updatelist(String judul) {
		menuItems.clear();
		// The search text is bound as a parameter, so a quote such as o'hm is matched literally. %
		// and _ in the text still act as LIKE wildcards, and SQLite's LIKE ignores ASCII case. An
		// empty judul gives "%%", which matches every row whose judul is not null.
		Cursor rs = db.getReadableDatabase().rawQuery("select * from rss where judul like ? order by waktu desc",
			new String[]{"%" + judul + "%"});
		if (rs.moveToFirst()) {
			do {
				HashMap<String, String> baris = new HashMap<String, String>();
				baris.put(KEY_JUDUL, rs.getString(rs.getColumnIndex("judul")));
				baris.put(KEY_LINK, rs.getString(rs.getColumnIndex("link")));
				baris.put(KEY_RINGKAS, rs.getString(rs.getColumnIndex("ringkas")));
				baris.put(KEY_MEDIA, rs.getString(rs.getColumnIndex("ikon")));
				baris.put("iklan", "n");
				baris.put("isDark", themeBefore + "");
				menuItems.add(baris);
			} while (rs.moveToNext());
		}
		// All fields are copied into maps first, so the cursor can be closed before the adapter is
		// notified.
		rs.close();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Recreates the activity only when night mode actually changed, and keeps the new mode for
		// the next comparison.
		themeBefore = splash.isDarkModeRecreateActivity(this, themeBefore);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		searchView.setQueryHint("Ketik judul");
		searchView.setOnQueryTextListener(this);
		// This menu resource also carries share and play items, which stay hidden on the list
		// screen.
		menu.findItem(R.id.action_share).setVisible(false);
		menu.findItem(R.id.play).setVisible(false);
		// Item id 3 is created here in code, and onOptionsItemSelected matches that same number.
		menu.add(Menu.NONE, 3, Menu.NONE, "Artikel Favorit");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Other item ids fall through and still return true.
		if (item.getItemId() == R.id.refresh) {
			loaddata();
		} else if (item.getItemId() == 3) {
			Intent intent = new Intent(getApplicationContext(), favorit.class);
			// The empty kategori extra makes favorit list favourites under the title "Artikel
			// Favorit". The category screen passes a category name instead.
			intent.putExtra("kategori", "");
			startActivity(intent);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		updatelist(query);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Each keystroke queries the database again, and clearing the box shows every row.
		updatelist(newText);
		return true;
	}
}

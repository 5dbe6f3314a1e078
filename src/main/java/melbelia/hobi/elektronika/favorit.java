/*
 * Lists saved articles from the local rss table: with an empty "kategori" extra it shows rows
 * flagged as favorites, otherwise the rows of that category, newest first. updatelist refills the
 * shared menuItems list in place and tells ListAdapter to redraw; it runs on create, on every
 * resume and on each search keystroke. Tapping a row opens isi with the link read back from the
 * row's views. The bottom banner is requested only when neither ad-hiding preference is set, and
 * it is shown once loaded.
 */
package melbelia.hobi.elektronika;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;

public class favorit extends AppCompatActivity implements SearchView.OnQueryTextListener {

	private Toolbar toolbar;
	private SwipeRefreshLayout mSwipeRefreshLayout;
    ListAdapter adapter;
	
	/**
	 * Passed to isi as the "tabel" extra.
	 */
	String tabel = "profil";
	TextView kategori;
	ProgressBar proses;
	/**
	 * Written into every row map as the "row" entry.
	 */
	int row = 1;
	int cat = 3;
    database db;
	String err = "";
	String kategory = "";

    Handler handler = new Handler();
	ArrayList<HashMap<String, String>> menuItems;

    boolean eror;
    int tot = 2;
    int hal = 1;
	
	static String KEY_ITEM = "article";
	static String KEY_JUDUL = "h2";
	static String KEY_LINK = "a";
	static String KEY_MEDIA = "img";
	static String KEY_RINGKAS = "p";
	static String KEY_ISI = "div#contents";
	static final String USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 6.1; rv:2.2) Gecko/20110201";
	ListView list;
	private AdView ad;

    protected boolean nativLoaded = false;
    private boolean themeBefore;
    private SharedPreferences defpref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        themeBefore = splash.isDarkMode(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        defpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        MobileAds.initialize(this, getString(R.string.idappadmob));

        // The extra is required; if missing it is null and the replace call throws.
        kategory = getIntent().getStringExtra("kategori");
        // Single quotes are doubled because this text is placed inside SQL string literals in
        // updatelist, e.g. O'Hara becomes O''Hara; the title uses the raw extra.
        kategory = kategory.replace("'", "''");
		if (kategory.equals("")) {
            getSupportActionBar().setTitle("Artikel Favorit");
        }
		else
            getSupportActionBar().setTitle(getIntent().getStringExtra("kategori"));

        mSwipeRefreshLayout = findViewById(R.id.refresh);
        mSwipeRefreshLayout.setEnabled(false);

		ad = findViewById(R.id.adView);
		// Stays hidden until onAdLoaded shows it.
		ad.setVisibility(View.GONE);

		list = findViewById(R.id.listrss);
        kategori = findViewById(R.id.kategori);
        kategori.setVisibility(View.GONE);

        menuItems = new ArrayList<>();
        // The adapter keeps this list object, so updatelist must clear and refill it rather than
        // assign a new list.
        adapter = new ListAdapter(this, menuItems);
        list.setAdapter(adapter);
        
        db = new database(getApplicationContext());
		
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
                ad.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAdFailedToLoad(int errcode) {
				super.onAdFailedToLoad(errcode);
			}
		});
		
		// Either preference being true skips the request, leaving the banner hidden.
		if (!defpref.getBoolean(MainActivity.prefHapusIklan, false) &&
				!defpref.getBoolean(MainActivity.disableBottomAd, false)) {
            MainActivity.requestAdView(ad);
        }

        updatelist(0, "");

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                // ListAdapter put the link into the tglrss view, so it is read from there.
                String tgl = ((TextView) view.findViewById(R.id.tglrss))
                        .getText().toString();
                String foto = ((TextView) view.findViewById(R.id.isirssasli))
                        .getText().toString();
				String iklan = ((TextView) view.findViewById(R.id.isirssasli))
						.getText().toString();

                Intent in = new Intent(getApplicationContext(), isi.class);
                in.putExtra("link", tgl);
                in.putExtra("ikon", foto);
                in.putExtra("tabel", tabel);
                startActivity(in);
			}
		});
	}

    /**
     * Filter 0 lists everything in scope; any other value also matches the title text. For
     * example, judul "it's" becomes judul like '%it''s%', and an empty judul gives '%%', which
     * matches every non-null title.
     */
    public void updatelist(int filter, String judul) {
        Cursor rs;
        menuItems.clear();

        if (kategory.equals("")) {
            if (filter == 0)
                rs = db.Selek("select * from rss where favorit=1 order by waktu desc");
            else
                rs = db.Selek("select * from rss where favorit=1 and judul like '%" + judul.replace("'", "''") + "%' order by waktu desc");
        } else {
            if (filter == 0) {
                // A LIKE with no wildcards matches the whole category text, ignoring ASCII case; a
                // % or _ in the category still acts as a wildcard.
                rs = db.Selek("select * from rss where kategori like '" + kategory + "' order by waktu desc");
            }
            else
                rs = db.Selek("select * from rss where kategori like '" + kategory + "' and judul like '%" + judul.replace("'", "''") + "%' order by waktu desc");
        }
        // An empty result skips the loop and leaves the list empty.
        if (rs.moveToFirst()) {
            do {
                String judul1 = rs.getString(rs.getColumnIndex("judul"));
                String ringkas = rs.getString(rs.getColumnIndex("ringkas"));
                String link = rs.getString(rs.getColumnIndex("link"));
                String ikon = rs.getString(rs.getColumnIndex("ikon"));
                HashMap<String, String> baris = new HashMap<>();
                baris.put(KEY_JUDUL, judul1);
                baris.put(KEY_LINK, link);
                baris.put(KEY_RINGKAS, ringkas);
                baris.put(KEY_MEDIA, ikon);
                baris.put("row", "" + row);
                baris.put("iklan", "n");
                // Stored as "true" or "false" text, which ListAdapter compares against "true".
                baris.put("isDark", themeBefore + "");

                menuItems.add(baris);
            } while (rs.moveToNext());
        }
        // Closed here because Selek hands ownership of the cursor to the caller.
        rs.close();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setQueryHint("Ketik judul");
        searchView.setOnQueryTextListener(this);
        // Share, refresh and play are hidden on this screen; only search remains.
        menu.findItem(R.id.action_share).setVisible(false);
        menu.findItem(R.id.refresh).setVisible(false);
        menu.findItem(R.id.play).setVisible(false);

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        themeBefore = splash.isDarkModeRecreateActivity(this, themeBefore);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        updatelist(1, s);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filters on every keystroke, so the list follows the search box as it is typed.
        updatelist(1, s);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Respond to the action bar's Up/Home button
		switch (item.getItemId()) {
		case android.R.id.home:
            finish();
			break;
		}
		// Returns true for every item, so the superclass handler is never reached.
		return true;
	}
    
    @Override
	public void onResume() {
		super.onResume();
		// Reloads on resume, so changes made while another screen was in front show up when
		// returning here.
		updatelist(0, "");
	}

}

/*
 * Lists the distinct categories in the local rss table, one row per kategori with its ikon, and
 * opens favorit with the tapped name. updatelist rebuilds menuItems from a grouped query,
 * optionally filtered with LIKE on the search text, then notifies the adapter. The search view
 * calls it on every keystroke and on submit. One banner is requested unless ads are removed or the
 * bottom-ad flag is set.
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

public class kategori extends AppCompatActivity implements SearchView.OnQueryTextListener{

	boolean eror;
	TextView kategori;
	ProgressBar proses;
	private SharedPreferences defpref;
	database db;
	/**
	 * These keys are used as HashMap keys for ListAdapter: KEY_JUDUL holds the category name and
	 * KEY_MEDIA the icon.
	 */
	static String KEY_ITEM = "article";
	static String KEY_JUDUL = "h2";
	static String KEY_MEDIA = "img";
	static String KEY_LINK = "a";
	static String KEY_RINGKAS = "p";
	static String KEY_ISI = "div#contents";
	static final String USER_AGENT = 
		"Mozilla/5.0 (Windows; U; Windows NT 6.1; rv:2.2) Gecko/20110201";

	ListAdapter adapter;
	private AdView ad;

	private SwipeRefreshLayout refreshLayout;
	/**
	 * Dark-mode state from creation. Each row passes it to the adapter as "isDark", and
	 * onConfigurationChanged compares against it.
	 */
	private boolean themeBefore;
	private Toolbar mToolbar;
	String tabel="profil";
	String err="";
	int cat=3;
	int row=1;
	Handler h = new Handler();
	int tot = 2;

	int hal=1;
	protected boolean nativLoaded = false;
	ListView list;
	ArrayList<HashMap<String, String>> menuItems;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		themeBefore = splash.isDarkMode(this);
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Kategori");
        defpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
		MobileAds.initialize(this, getString(R.string.idappadmob));
		refreshLayout = findViewById(R.id.refresh);
		// Pull-to-refresh is off because the list comes only from the local database.
		refreshLayout.setEnabled(false);
        ad = findViewById(R.id.adView);
        ad.setVisibility(View.GONE);
        list = findViewById(R.id.listrss);
		kategori = findViewById(R.id.kategori);
		kategori.setVisibility(View.GONE);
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
                 @Override 
				 public void onAdFailedToLoad(int getErrorReason) {
					super.onAdFailedToLoad(getErrorReason);
					}
            });

		// Checks the same disableBottomAd preference that isi sets after its ad2 is clicked.
		if (!defpref.getBoolean(MainActivity.prefHapusIklan, false)
			&& !defpref.getBoolean(MainActivity.disableBottomAd, false)) {MainActivity.requestAdView(ad);}

		updatelist(0, "");

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> a, View v, int p, long id) {
						// The category name comes from the row's title view, which updatelist
						// filled from kategori.
						TextView col1 = v.findViewById(R.id.judulrss);
						String jud = col1.getText().toString();
						TextView col2 = v.findViewById(R.id.isirssasli);
						String isi = col2.getText().toString();
						TextView col3 = v.findViewById(R.id.tglrss);
						String tgl = col3.getText().toString();
						// The favorit activity receives the tapped category in the "kategori"
						// extra.
						Intent intent = new Intent(getApplicationContext(), favorit.class); 
						intent.putExtra("kategori", jud);
						startActivity(intent); 
					}	
				});
	}
	
	public void updatelist(int cari, String cr) {
		menuItems.clear();
			Cursor curs;
			// GROUP BY gives one row per distinct kategori. SQLite takes the bare ikon column from
			// one row of each group, so the icon shown is one of that category's icons.
			if (cari == 0)
				curs = db.Selek("select * from rss group by kategori order by kategori");
			else curs = db.Selek("select * from rss where kategori like '%"+cr.replace("'", "''")+"%' group by kategori order by kategori");
			if (curs.moveToFirst()) {
				do {

			String ikon = curs.getString(curs.getColumnIndex("ikon"));
			String kat = curs.getString(curs.getColumnIndex("kategori"));
			HashMap<String, String> map = new HashMap<String, String>();
			  map.put(KEY_JUDUL, kat);
		        map.put(KEY_LINK, "");
		        map.put(KEY_RINGKAS, "");
  		        map.put(KEY_MEDIA, ikon);
		        map.put("row", ""+row);
		        map.put("iklan", "n");
		        map.put("isDark", "" + themeBefore);
			  menuItems.add(map);
				}while (curs.moveToNext());}
			curs.close();
			// The list was cleared first, so a query with no rows leaves it empty.
			adapter.notifyDataSetChanged();
	}

@Override
public void onConfigurationChanged(Configuration newConfig) {
	themeBefore = splash.isDarkModeRecreateActivity(this, themeBefore);
    super.onConfigurationChanged(newConfig);
}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.activity_main,menu);
	        	SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
	        	// The hint asks for a title, but the filter matches category names.
	        	searchView.setQueryHint("Ketik judul");
	        	searchView.setOnQueryTextListener(this);
		menu.findItem(R.id.action_share).setVisible(false);
		menu.findItem(R.id.refresh).setVisible(false);
		menu.findItem(R.id.play).setVisible(false);
    return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		updatelist(1, query);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		updatelist(1, newText);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		// Only home finishes the screen; any other item is consumed without action.
		if(item.getItemId() == android.R.id.home )finish();

		return true;
	}
}

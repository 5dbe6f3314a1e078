/*
 * Fills each list row from one map in the caller's list: title, link, summary and ad text go into
 * text views, and a round thumbnail is loaded by Picasso, falling back to the launcher icon. Rows
 * are inflated once and then reused, so getView sets every field it uses on each call. The list is
 * held by reference, so the caller refills it and calls notifyDataSetChanged to refresh. When the
 * owning activity's simple class name is "kategori", the link and summary views are hidden.
 */
package melbelia.hobi.elektronika;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListAdapter extends BaseAdapter {

	//private variable
    private Activity activity;
    /**
     * The caller's list, not a copy; getCount and getView read whatever it holds at the time.
     */
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    public ListAdapter(Activity a,ArrayList<HashMap<String, String>> p) {
        activity = a;
        data = p;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the row map, so getItem yields an Integer.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every map must carry an "isDark" entry, or the equals call below throws on null.
        HashMap<String, String> baris = data.get(position);
        final View vi;
        // A recycled row is reused as is, which is why the visibility and text of each view are
        // set again below.
        if (convertView == null)
            vi = inflater.inflate(R.layout.row_rss, null);
		else
			vi = convertView;
        
        final CardView card;
        final TextView judul;
        final TextView isirss;
        TextView tgl;
        TextView iklan;
        AdView iklansblm;
        final CircleImageView tumb;

        card = vi.findViewById(R.id.linearweb);
        judul = vi.findViewById(R.id.judulrss);
        tgl = vi.findViewById(R.id.tglrss);
        iklansblm = vi.findViewById(R.id.adView);
        iklan = vi.findViewById(R.id.isirssasli);
        isirss = vi.findViewById(R.id.isirss);
        tumb = vi.findViewById(R.id.ikonlist);

        // Reset on each call because a reused row keeps whatever state it had; the card is always
        // shown and the ad view is always hidden.
        card.setVisibility(View.VISIBLE);
        iklansblm.setVisibility(View.GONE);

        // TextView only scrolls a marquee while selected, so both views are marked selected.
        judul.setSelected(true);
        judul.requestFocus();
        isirss.setSelected(true);
        isirss.requestFocus();

        judul.setText(baris.get(MainActivity.KEY_JUDUL));
        iklan.setText(baris.get("iklan"));
        // The link is stored in the date view; favorit's click handler reads it back from there to
        // open the article.
        tgl.setText(baris.get(MainActivity.KEY_LINK));
        isirss.setText(baris.get(MainActivity.KEY_RINGKAS));

        // "isDark" holds a boolean written as text, so only the exact string "true" matches.
        if (baris.get("isDark").equals("true")) {
            tumb.setCircleBackgroundColor(Color.WHITE);
        }

        try {
            Picasso.get().load(baris.get(MainActivity.KEY_MEDIA))
                    .into(tumb, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed download also ends on the launcher icon, so the thumbnail
                            // never stays empty.
                            tumb.setImageResource(R.mipmap.ic_launcher);
                        }
                    });
        } catch (Exception e){
            // An empty image address throws before loading, so the fallback is set here too.
            tumb.setImageResource(R.mipmap.ic_launcher);
        }

        // Matched by class name text, so renaming that activity class would stop hiding these
        // views.
        if (activity.getClass().getSimpleName().equals("kategori")) {
            tgl.setVisibility(View.GONE);
            isirss.setVisibility(View.GONE);
        }

        return vi;
    }

    private void requestAdView(AdView ad) {
        AdRequest.Builder adReq = new AdRequest.Builder();
        adReq.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        ad.loadAd(adReq.build());
    }
}

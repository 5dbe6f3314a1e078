/*
 * Shows one zoomable image whose address comes from the "url" extra. The spinner of a disabled
 * SwipeRefreshLayout stays on while Picasso loads, and the image stays hidden until the success
 * callback runs. The dark-mode state at creation is kept and passed to splash on each
 * configuration change, which returns the value to keep. The Up button closes the screen.
 */
package melbelia.hobi.elektronika;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PhotoPreview extends AppCompatActivity {

    SwipeRefreshLayout refreshLayout;
    private boolean themeBefore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate and kept so onConfigurationChanged has the earlier state to
        // compare against.
        themeBefore = splash.isDarkMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refreshLayout = findViewById(R.id.refresh);
        // The pull gesture is turned off; the layout is used only for its spinner.
        refreshLayout.setEnabled(false);

        final PhotoView mImageView = findViewById(R.id.iv_photo);
        // The attacher adds zooming to the view and must be updated once a new drawable is set.
        final PhotoViewAttacher attacher = new PhotoViewAttacher(mImageView);

        refreshLayout.setRefreshing(true);
        mImageView.setVisibility(View.GONE);

        String url = getIntent().getStringExtra("url");

        Picasso.get().load(url).into(mImageView, new Callback() {
            @Override
            public void onSuccess() {
                // Recomputes the zoom bounds for the loaded image, then swaps the spinner for the
                // image.
                attacher.update();
                refreshLayout.setRefreshing(false);
                mImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The returned value becomes the new baseline for the next change.
        themeBefore = splash.isDarkModeRecreateActivity(this, themeBefore);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}

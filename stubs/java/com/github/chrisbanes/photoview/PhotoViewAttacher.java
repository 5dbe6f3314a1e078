// Stand-in for PhotoView's attacher (not served by any registry): update fits the new picture
// to the view instead of recomputing zoom bounds.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher {
    private final ImageView imageView;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
    }

    public void update() {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
}

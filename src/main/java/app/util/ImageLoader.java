/*
 * Loads images into views with Glide request builders, one method per kind of request: a plain
 * fit-centered image, a GIF from a resource id, a bitmap for a circular view with a placeholder,
 * and a center-cropped image with an extra transformation. Each method does nothing off the main
 * thread, and it prints any exception instead of throwing it.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralmerix.dev.R;
import com.github.siyamed.shapeimageview.CircularImageView;

public class ImageLoader {
    public static void load(Context context, ImageView imageView, String name) {
        // Off the main thread the call returns without loading anything. A null name throws on
        // trim, and the exception is caught below.
        if (com.bumptech.glide.util.Util.isOnMainThread()) {
            try {
                com.bumptech.glide.DrawableRequestBuilder request = com.bumptech.glide.Glide.with(context)
                        .load(name.trim());
                // Each builder call updates the same request, so separate statements before into
                // have the same effect as a chain.
                request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                request.fitCenter();
                request.into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadResource(Context context, ImageView imageView, int source) {
        if (com.bumptech.glide.util.Util.isOnMainThread()) {
            try {
                // The resource id is loaded as an animated GIF.
                com.bumptech.glide.GifTypeRequest<Integer> request = com.bumptech.glide.Glide.with(context)
                        .load(source)
                        .asGif();
                request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                request.into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadCircle(Context context, CircularImageView imageView, String name) {
        if (com.bumptech.glide.util.Util.isOnMainThread()) {
            try {
                com.bumptech.glide.BitmapRequestBuilder request = com.bumptech.glide.Glide.with(context)
                        .load(name.trim())
                        .asBitmap();
                request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                // The same drawable shows while the image loads and after a failure.
                request.placeholder(R.drawable.photo_image);
                request.error(R.drawable.photo_image);
                request.into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadWithTransform(Context context, ImageView imageView, String name, com.bumptech.glide.load.Transformation<android.graphics.Bitmap> transformation) {
        if (com.bumptech.glide.util.Util.isOnMainThread()) {
            try {
                com.bumptech.glide.DrawableRequestBuilder request = com.bumptech.glide.Glide.with(context)
                        .load(name.trim());
                // CenterCrop runs first, then the caller's transformation runs on the cropped
                // bitmap.
                request.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), transformation);
                // Names ending in .gif cache only the source data; all others cache both the
                // source and the transformed result.
                request.diskCacheStrategy(name.endsWith(".gif")?DiskCacheStrategy.SOURCE:DiskCacheStrategy.ALL);
                request.animate(R.anim.fade_in);
                request.into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

package app.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralmerix.dev.R;
import com.github.siyamed.shapeimageview.CircularImageView;

/**
 * Each method logs and swallows every exception. A null name fails at trim() and loads nothing.
 */
public class ImageLoader {
    public static void load(Context context, ImageView imageView, String name) {
        if (com.bumptech.glide.u.h.c()) {
            try {
                com.bumptech.glide.f_2 request = com.bumptech.glide.l.b(context)
                        .a(name.trim());
                request.a_8(DiskCacheStrategy.SOURCE);
                request.f();
                request.a(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadResource(Context context, ImageView imageView, int source) {
        if (com.bumptech.glide.u.h.c()) {
            try {
                com.bumptech.glide.k<Integer> request = com.bumptech.glide.l.b(context)
                        .a(source)
                        .h();
                request.a_8(DiskCacheStrategy.SOURCE);
                request.a(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadCircle(Context context, CircularImageView imageView, String name) {
        if (com.bumptech.glide.u.h.c()) {
            try {
                com.bumptech.glide.b request = com.bumptech.glide.l.b(context)
                        .a(name.trim())
                        .g();
                request.a_8(DiskCacheStrategy.SOURCE);
                request.c_5(R.drawable.photo_image);
                request.b_4(R.drawable.photo_image);
                request.a(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadWithTransform(Context context, ImageView imageView, String name, com.bumptech.glide.load.f_2 transformation) {
        if (com.bumptech.glide.u.h.c()) {
            try {
                com.bumptech.glide.f_2 request = com.bumptech.glide.l.b(context)
                        .a(name.trim());
                request.b(new com.bumptech.glide.load.resource.bitmap.e_2(context), transformation);
                // GIFs cache only the source data; other images also cache transformed results.
                request.a_8(name.endsWith(".gif")?DiskCacheStrategy.SOURCE:DiskCacheStrategy.ALL);
                request.a_7(R.anim.fade_in);
                request.a(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

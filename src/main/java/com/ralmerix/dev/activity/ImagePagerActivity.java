/*
 * Shows one image full screen from the "url" extra and closes on a tap. With flag 100 the extra is
 * treated as a local file path and decoded here, downscaled to roughly the screen size. Any other
 * flag loads it through Glide as a bitmap, and each Glide callback sets the scale type and a
 * tap-to-close handler for the loading, success and failure states. An empty or missing url leaves
 * the view blank.
 */
package com.ralmerix.dev.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.util.Util;
import com.ralmerix.dev.R;
import com.ralmerix.dev.view.MyPhotoImageView;

import app.util.ViewUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerActivity extends BaseActivity {

	private MyPhotoImageView photoView;
	private String imageUrl;
	@Override
	protected View createContentView() {
		setLightStatusBar(false);
		return ViewUtil.inflate(context, R.layout.activity_image_pager);
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		photoView = (MyPhotoImageView) findViewById(R.id.iv);
		imageUrl = getIntent().getStringExtra("url");
		// Defaults to 0, which takes the Glide path.
		int flag = getIntent().getIntExtra("flag",0);
		if (TextUtils.isEmpty(imageUrl)){
			return;

		}
		if(flag == 100){
			// Decoded synchronously on the UI thread from the local path.
			photoView.setImageBitmap(decodeScaledBitmap(imageUrl));
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){

				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}

			});
		}else{
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){

				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}

			});
			loadImage();
		}
	}
	
	private void loadImage(){
		// The request starts only when called on the main thread; from any other thread nothing is
		// loaded.
		if (Util.isOnMainThread()) {
			// Uses the application context, so the load is not bound to this activity's lifecycle.
			DrawableTypeRequest<String> request = Glide.with(getApplicationContext()).load(imageUrl);
			// SOURCE caches the original fetched data on disk rather than transformed results.
			request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
			request.crossFade();
			request.dontAnimate();
			request.asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                            // A null or recycled bitmap is not shown; the view only switches to
                            // CENTER_INSIDE.
                            if (resource != null && !resource.isRecycled()) {
                                // Records the url on the view under imageloader_uri along with the
                                // bitmap.
                                photoView.setTag(R.id.imageloader_uri, imageUrl);
                                photoView.setImageBitmap(resource);
                                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            }
                            // Every callback installs a view-tap listener that finishes, so taps
                            // outside the drawn image also close the screen.
                            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
								@Override
								public void onViewTap(View view, float x, float y) {
									finish();
								}
							});
						}

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                                @Override
                                public void onViewTap(View view, float x, float y) {
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                                @Override
                                public void onViewTap(View view, float x, float y) {
                                    finish();
                                }
                            });
                        }

                    });
		}
	}

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, reads only the dimensions, and
     * the second decodes pixels with the computed inSampleSize.
     */
    private  Bitmap decodeScaledBitmap(String filePath) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display size in pixels, used only as the target for the sample ratio.
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, decodeOptions);

        int bitmapWidth = decodeOptions.outWidth;
        int bitmapHeight = decodeOptions.outHeight;

        // Use the larger of the two ratios as the sample size.
        int widthRatio = bitmapWidth / screenWidth;
        int heightRatio = bitmapHeight / screenHeight;
        int scaleValue = 1;
        // Integer division truncates. A 4000x3000 image on a 1080x1920 screen gives ratios 3 and
        // 1, so inSampleSize is 3. An image no larger than the screen in either direction keeps 1.
        if (widthRatio > 1 || heightRatio > 1) {
                scaleValue = widthRatio > heightRatio ? widthRatio : heightRatio;
        }

        decodeOptions.inSampleSize = scaleValue;
        decodeOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, decodeOptions);
    }
}

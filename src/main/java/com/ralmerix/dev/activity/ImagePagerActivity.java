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

import com.bumptech.glide.g;
import com.bumptech.glide.l;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.f.c_2;
import com.bumptech.glide.util.h;
import com.ralmerix.dev.R;
import com.ralmerix.dev.view.MyPhotoImageView;

import app.util.ViewUtil;

import uk.co.senab.photoview.d_2;

/**
 * Full-screen viewer for a single image. Tapping the image closes the screen.
 */
public class ImagePagerActivity extends BaseActivity {

	private MyPhotoImageView photoView;
	private String imageUrl;
	@Override
	protected View createContentView() {
		setLightStatusBar(false);
		return ViewUtil.inflate2(context, R.layout.activity_image_pager);
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		photoView = (MyPhotoImageView) findViewById(R.id.iv);
		imageUrl = getIntent().getStringExtra("url");
		// Flag 100 means the extra is a local file path decoded here. Any other flag loads it
		// through Glide.
		int flag = getIntent().getIntExtra("flag",0);
		// With no URL, nothing is shown and no tap listener is attached.
		if (TextUtils.isEmpty(imageUrl)){
			return;

		}
		if(flag == 100){
			photoView.setImageBitmap(decodeScaledBitmap(imageUrl));
			photoView.setOnPhotoTapListener(new d_2.f_2(){

				@Override
				public void a(View arg0, float arg1, float arg2) {
					finish();
				}

			});
		}else{
			photoView.setOnPhotoTapListener(new d_2.f_2(){

				@Override
				public void a(View arg0, float arg1, float arg2) {
					finish();
				}

			});
			loadImage();
		}
	}
	
	private void loadImage(){
		if (h.c()) {
			g<String> request = l.b(getApplicationContext()).a(imageUrl);
			request.a_8(DiskCacheStrategy.SOURCE);
			request.e();
			request.c_5();
			request.g().a(new com.bumptech.glide.request.g.g<Bitmap>() {
                        @Override
						public void a(Bitmap resource, c_2<? super Bitmap> animation) {
                            // A recycled bitmap cannot be drawn, so it is treated like a missing
                            // result.
                            if (resource != null && !resource.isRecycled()) {
                                photoView.setTag(R.id.imageloader_uri, imageUrl);
                                photoView.setImageBitmap(resource);
                                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            }
                            // All three callbacks install the same view-tap close, so a tap closes
                            // the screen on success, while loading and on error.
                            photoView.setOnViewTapListener(new d_2.h() {
								@Override
								public void a(View view, float x, float y) {
									finish();
								}
							});
						}

                        @Override
                        public void a(Drawable placeholder) {
                            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            photoView.setOnViewTapListener(new d_2.h() {
                                @Override
                                public void a(View view, float x, float y) {
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void a(Exception e, Drawable errorDrawable) {
                            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            photoView.setOnViewTapListener(new d_2.h() {
                                @Override
                                public void a(View view, float x, float y) {
                                    finish();
                                }
                            });
                        }

                    });
		}
	}

    private  Bitmap decodeScaledBitmap(String filePath) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // The first pass reads only the image dimensions without allocating pixels.
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, decodeOptions);

        int bitmapWidth = decodeOptions.outWidth;
        int bitmapHeight = decodeOptions.outHeight;

        // Use the larger of the two ratios as the sample size.
        int widthRatio = bitmapWidth / screenWidth;
        int heightRatio = bitmapHeight / screenHeight;
        int scaleValue = 1;
        if (widthRatio > 1 || heightRatio > 1) {
                scaleValue = widthRatio > heightRatio ? widthRatio : heightRatio;
        }

        decodeOptions.inSampleSize = scaleValue;
        decodeOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, decodeOptions);
        return bitmap;
    }
}

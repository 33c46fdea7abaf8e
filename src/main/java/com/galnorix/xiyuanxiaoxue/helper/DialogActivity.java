/*
 * Shows one image in an untitled window and closes when the image is tapped. The caller passes two
 * Intent extras. "type" picks the placeholder: "1" uses the header image, and any other value uses
 * the class image. "url" gives the image address without its extension. Both branches cache to
 * memory and disk and decode as RGB_565 to save memory.
 */
package com.galnorix.xiyuanxiaoxue.helper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galnorix.xiyuanxiaoxue.R;

public class DialogActivity extends Activity {

	SharedPreferences spuser;
	//图像加载
		protected ImageLoader imageLoader;
		/**
		 * Built in onCreate from the "type" extra before any image is requested.
		 */
		DisplayImageOptions options;
		ImageView image;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.touxiang_show);
			imageLoader = ImageLoader.getInstance();
			// The caller must always supply a "type" extra. It is compared as a string, so "1"
			// selects header_none and anything else selects class_none.
			if (getIntent().getStringExtra("type").equals("1")) {
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.header_none)
						.showImageForEmptyUri(R.drawable.header_none)
						.showImageOnFail(R.drawable.header_none).cacheInMemory(true)
						.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.resetViewBeforeLoading(true)
						.displayer(new RoundedBitmapDisplayer(100))
						.displayer(new FadeInBitmapDisplayer(100)).build();

			} else {
				options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.class_none)
				.showImageForEmptyUri(R.drawable.class_none)
				.showImageOnFail(R.drawable.class_none).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(100))
				.displayer(new FadeInBitmapDisplayer(100)).build();
			}


			
			WindowManager wm = getWindowManager();

			wm.getDefaultDisplay().getWidth();
			wm.getDefaultDisplay().getHeight();
			
			image = (ImageView)findViewById(R.id.imageView1);

	    	String url = getIntent().getStringExtra("url");
	    	// ".jpg" is appended to the extra, so a url of "abc" loads "abc.jpg". The placeholder
	    	// is shown while loading, for an empty address and on failure.
	    	imageLoader.displayImage(url + ".jpg", image, options);

			// Any tap on the image closes the dialog.
			image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			

		}
}

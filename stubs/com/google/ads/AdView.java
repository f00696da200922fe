// Stand-in for the AdMob ad service's banner: a plain solid shape of the banner's size; no ad is fetched.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
	private final AdSize adSize;

	public AdView(Activity activity, AdSize adSize, String publisher) {
		super(activity);
		this.adSize = adSize;
		setBackgroundColor(Color.rgb(0xf2, 0xa9, 0x00));
	}

	public void loadAd(AdRequest request) {
		Log.d("AdView", "ad loaded");
	}

	public void stopLoading() {
		Log.d("AdView", "loading stopped");
	}

	public void destroy() {
		Log.d("AdView", "destroyed");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
	}
}

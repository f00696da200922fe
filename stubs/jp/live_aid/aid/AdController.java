// Stand-in for the AID ad service's controller: logs preloading on and off, and shows a plain dialog.
package jp.live_aid.aid;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public class AdController
{
	public enum DialogType { ON_DEMAND }

	private final Activity activity;

	public AdController(String mediaCode, Activity activity) {
		this.activity = activity;
	}

	public void startPreloading() {
		Log.d("AdController", "preloading on");
	}

	public void stopPreloading() {
		Log.d("AdController", "preloading off");
	}

	public void showDialog(DialogType type) {
		new AlertDialog.Builder(activity).setTitle("AID " + type).setMessage("Ad").setPositiveButton("Close", null).show();
	}
}

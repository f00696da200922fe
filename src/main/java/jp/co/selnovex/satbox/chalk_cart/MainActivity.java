/*
 * Hosts the Unity player and exposes public entry points for a bottom-centered banner ad, text
 * sharing, an on-demand ad dialog, analytics events and score ranking network calls. Sharing goes
 * through a generic send intent or through one messaging app, with store fallbacks when that app
 * is missing. Work that touches views or starts network controllers is posted to handlers made in
 * onCreate, so it runs on the main thread. Ranking calls are asynchronous and report back through
 * shared fields: a caller starts a request, polls GetAccessFlg until it turns false, then reads
 * GetRankingData or GetSendScoreFlg. onCreate must run before any other method, since it creates
 * the handlers, the ad controller and the language flag.
 */
package jp.co.selnovex.satbox.chalk_cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;
import java.util.Locale;

import jp.co.selnovex.satbox.scoreranklib.GetScoreController;
import jp.co.selnovex.satbox.scoreranklib.HttpCommunicationListener;
import jp.co.selnovex.satbox.scoreranklib.RegistScoreController;
import jp.co.selnovex.satbox.scoreranklib.Score;
import jp.live_aid.aid.AdController;

public class MainActivity extends UnityPlayerActivity
{
	/**
	 * activity and context both hold this activity, for use inside the anonymous Runnables and
	 * listeners, where this means the inner object.
	 */
	private Activity activity;
	private Context context;
	private Handler mUIHandler;
	private AdView adBanner;
	/**
	 * Fixed view id given to the banner, so a later CallAdBanner can find and reuse it with
	 * findViewById instead of adding a second one.
	 */
	static final int bannerViewId = 1713033990;
	/**
	 * Set in onCreate to true only when the default locale equals Locale.JAPAN (language ja,
	 * country JP); a device set to plain ja with no country gets the English texts.
	 */
	private boolean JapaneseFlg = true;
	private static final boolean TEST_MODE = false;
	private static final String APPLICATION_CODE = "YOUR_APPLICATION_CODE";
	private GetScoreController controller;
	/**
	 * True while a ranking or score request is in flight; volatile because callbacks set it while
	 * pollers read it through GetAccessFlg, possibly on another thread.
	 */
	private volatile boolean AccessFlg;
	private boolean SendScoreFlg;
	/**
	 * Result of the last CallStartRanking: empty while pending or when no list came back,
	 * "Failure" on error, otherwise score-name pairs each followed by a comma.
	 */
	private String RankingData;
	private AdController mAidAdController;
	private Handler mainHandler;
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        activity = this;
		context = this ;
		mUIHandler = new Handler();
		SendScoreFlg = false;
		AccessFlg = false;
		// Keeps an existing ad controller if the field is already set, so a new one is built only
		// when there is none.
		if(mAidAdController ==null){
			mAidAdController = new AdController("YOUR_AID_MEDIA_CODE", this);
		}
		if(Locale.JAPAN.equals(Locale.getDefault()))
			JapaneseFlg = true;
        else
			JapaneseFlg = false;
		
		mainHandler = new Handler();

		CallGoogleAnalyticsEvent("アプリ", "動作", "起動","1");
	}
	
	// Google Analytics のイベントトラッキング
	//（カテゴリ、アクション、ラベル、バリュー）
	// value は整数しか使えません
	public void CallGoogleAnalyticsEvent( String _category, String _action, String _label, String _value )
	{
		// Long.parseLong means _value must be a whole-number string: "1" sends 1, while "1.5" or
		// null throws NumberFormatException before anything is logged or sent.
		long send_value = Long.parseLong(_value);
		Log.d("ga:", "c:"+_category+" a:"+_action+" l:"+_label+" v:"+send_value);
		EasyTracker easyTracker = EasyTracker.getInstance( context );
		easyTracker.send( MapBuilder.createEvent( _category,		//	カテゴリ
				_action,		//	アクション				（必須）
				_label,		//	ラベル
				send_value ).		//	バリュー ( long )
				build() );
	}
	
    public void CallAdBanner(final String publisher)
    {

        // Posted to the handler created in onCreate, which is bound to the main thread, because
        // views may only be created and changed there.
        mUIHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                adBanner = activity.findViewById(bannerViewId);
                // On the first call this adds a full-screen RelativeLayout on top of the Unity
                // content and puts a new banner in it; later calls reuse the banner found by id.
                if (adBanner == null)
                {
                    Log.d( "AdMobPlugin", "creates an ad banner." );
                    RelativeLayout bannerLayout = new RelativeLayout(activity);
                    activity.addContentView(bannerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // banner at the bottom center
                    bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    adBanner = new AdView(activity, AdSize.BANNER, publisher);
                    adBanner.setId(bannerViewId);
                    bannerLayout.addView(adBanner);
                }

                // Each call requests a fresh ad and makes the banner visible again, which undoes
                // an earlier CallAdBannerDispose.
                Log.d( "AdMobPlugin", "requests an ad." );
                AdRequest request = new AdRequest();
                adBanner.loadAd(request);
                adBanner.setVisibility(View.VISIBLE);
            }
        });
    }

    public void CallAdBannerDispose()
    {

        mUIHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Stops and hides the banner but keeps the view, so CallAdBanner can show it
                // again; the view itself is freed only in onDestroy.
                if(adBanner != null){
                    adBanner.stopLoading();
                    adBanner.setVisibility(View.GONE);
                }
            }
        });
    }

    public void CallSocialIntent()
    {
    	String Message = "";

		if(JapaneseFlg)
		{
			Message = "「チョークカート」ラインを描いて黒板を駆け抜けろ！爽快アクション！ https://play.google.com/store/apps/details?id=jp.co.selnovex.satbox.chalk_cart";
		}
		else
		{
			Message = "[ChalkCart] Exhilarating action! https://play.google.com/store/apps/details?id=jp.co.selnovex.satbox.chalk_cart";
		}

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_TEXT, Message);

		startActivity(intent);
    }
    
    public void CallSocialIntentScore(int score )
    {
    	String sc = String.valueOf(score);
    	String Message = "";

		// Uses the same test as JapaneseFlg, done again at call time; a score of 1500 is placed
		// into the text as "1500".
		if(Locale.JAPAN.equals(Locale.getDefault()))
		{
			Message = "「チョークカート」" + sc + "点記録！！ https://play.google.com/store/apps/details?id=jp.co.selnovex.satbox.chalk_cart";
		}
		else
		{
			Message = "[ChalkCart] " + sc + "points record!! https://play.google.com/store/apps/details?id=jp.co.selnovex.satbox.chalk_cart";
		}

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_TEXT, Message);

		startActivity(intent);
    }
    public void CallSocialIntent( String message )
    {
		Intent intent = new Intent( Intent.ACTION_SEND );
		
		intent.setType("text/plain");
		
		intent.putExtra( Intent.EXTRA_TEXT, message );
		
		startActivity( intent );
    }

    public void CallSocialIntentTwitter( String message )
    {
		String packagename = "com.twitter.android"; /* 起動パッケージ名 */
		String classname = "com.twitter.applib.composer.TextFirstComposerActivity"; /* 起動クラス名 */

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		// Targets one activity class of the app directly; if that app or class is absent,
		// startActivity throws ActivityNotFoundException and the code falls back to the store app,
		// then to the store web page.
		intent.setClassName(packagename, classname);

		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// 起動に失敗した場合はGooglePlayでTwitterアプリダウンロード画面へ遷移させる
			try
			{
				Intent marketApp = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse( "market://details?id=com.twitter.android") );
				startActivity( marketApp );
			}
			catch ( ActivityNotFoundException marketError )
			{
				Intent marketWeb = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse( "https://play.google.com/store/apps/details?id=com.twitter.android") );
				startActivity( marketWeb );
			}
		}
    }
    public void CallSocialIntentFaceBook( String message )
    {
		Intent intent = new Intent( Intent.ACTION_SEND );
		intent.setType("text/plain");
		intent.putExtra( Intent.EXTRA_TEXT, message );
		// setPackage limits the send to that one app, so a missing app raises
		// ActivityNotFoundException and takes the same two-step store fallback.
		intent.setPackage("com.facebook.katana");

		
		try
		{
			startActivity(intent);
		}
		catch( ActivityNotFoundException e )
		{
			try
			{
				Intent marketApp = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse( "market://details?id=com.facebook.katana" ));
				startActivity( marketApp );
			}
			catch( ActivityNotFoundException marketError )
			{
				Intent marketWeb = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse( "https://play.google.com/store/apps/details?id=com.facebook.katana" ));
				startActivity( marketWeb );
			}
		}

    }

    public void CallSocialIntentLine( String message )
    {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The message is percent-encoded into the URI path, so "hi there" becomes "hi%20there" and
		// cannot break the URI.
		intent.setData(Uri.parse("line://msg/text/" + Uri.encode(message)));

		try
		{
			startActivity(intent);
		}
		catch( ActivityNotFoundException e )
		{
			try
			{
				Intent marketApp = new Intent(
						Intent.ACTION_VIEW, 
						Uri.parse( "market://details?id=jp.naver.line.android" ));
				startActivity( marketApp );
			}
			catch(ActivityNotFoundException marketError)
			{
				Intent marketWeb = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse( "https://play.google.com/store/apps/details?id=jp.naver.line.android") );
				startActivity( marketWeb );
			}
		}
    }
    
    /**
     * Clears SendScoreFlg and sets AccessFlg before posting, so a poller sees "busy, not sent"
     * from the start; onFinish sets SendScoreFlg only when the result is true, then clears
     * AccessFlg.
     */
    private void CallSendScore( int ranking_kind,final String Name, final int Score )
    {
    	AccessFlg = true;
    	SendScoreFlg = false;
        mUIHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
    			// The controller is a local variable, so this request's listener is tied to this
    			// controller only.
    			RegistScoreController controller = new RegistScoreController(ranking_kind,Score,Name);
    			controller.setActivity(activity);
		    controller.setOnFinishListener(new HttpCommunicationListener() {
			@Override
			public void onFinish( boolean result ) {
			Toast toast;
			if( result ){
				// 成功時の処理
				String _msg;
				if( JapaneseFlg )
					_msg = "通信成功！";
				else
					_msg = "Success!";
				toast = Toast.makeText( activity, _msg, Toast.LENGTH_LONG);
				toast.show();
				SendScoreFlg = true;
			}else{
				// 失敗時の処理
				String _msg;
				if( JapaneseFlg )
					_msg = "通信失敗…";
				else
					_msg = "Failure…";
				toast = Toast.makeText( activity, _msg, Toast.LENGTH_LONG);
				toast.show();
				SendScoreFlg = false;
				}
				
				toast.show();
				AccessFlg = false;
			}
		});
		controller.registScore();
            }
        });
    }
    
    public void CallStartRanking( final int ranking_kind )
    {
    	// Cleared before the request is posted, so a poller that reads it after AccessFlg goes
    	// false never sees an earlier result.
    	RankingData = "";
    	AccessFlg = true;
        mUIHandler.post(new Runnable()
        {
            @Override
            public void run()
            {	//ランキング一覧を取得
            	
            	controller = new GetScoreController( ranking_kind ); //ランキングIDを引数に
            	controller.setActivity( activity );
            	controller.setRank( 210 ); //ランキング順位を設定(表示用)
            	controller.setReverse( false );
            	controller.setOnFinishListener(new HttpCommunicationListener() {
            		@Override
            		public void onFinish( boolean result ) {
            			if( result ){
            				// 成功時の処理
            				String _msg;
            				if( JapaneseFlg )
            					_msg = "通信成功！";
            				else
            					_msg = "Success!";
            				Toast.makeText( activity, _msg, Toast.LENGTH_LONG).show();
            				// Read through the field, which holds the controller created just
            				// above in this Runnable.
            				List<Score> _score = controller.getHighScoreList();
            				
            				if( _score != null ){
            					for( Score data : _score ){
            						// Appends "score name," per entry: two entries 120/P1 and
            						// 80/P2 give "120 P1,80 P2,", ending in a comma that the
            						// reader must handle.
            						RankingData += data.getScore() + " " + data.getName() + ",";
            					}
            				}
            			}else{
            				// 失敗時の処理
            				String _msg;
            				if( JapaneseFlg )
            					_msg = "通信失敗…";
            				else
            					_msg = "Failure…";
            				Toast.makeText( activity, _msg, Toast.LENGTH_LONG).show();
            				RankingData = "Failure";
            			}
            			// Cleared last, after RankingData is complete, so a poller that sees false
            			// can read the final data.
            			AccessFlg = false;
            		}
            	});
            	controller.getHighScore();
            }
        });
    }
    
    public void InitAccess()
    {
    	// Marks a request as busy without starting one; the flag stays true until a ranking or
    	// score callback clears it.
    	AccessFlg = true;
    }
    
    public boolean GetAccessFlg()
    {
    	return AccessFlg;
    }
    
    public String GetRankingData()
    {
    	return RankingData;
    }
    
    public boolean GetSendScoreFlg()
    {
    	return SendScoreFlg;
    }

	public void CallAidAd() {
		// Posted to mainHandler, which is also created on the main thread in onCreate, because the
		// dialog is UI.
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				Log.v("hoge", "thread name" + ":" + Thread.currentThread().getName());
				mAidAdController.showDialog(AdController.DialogType.ON_DEMAND);
			}
		});
	}


	@Override
	protected void onStart() {
		super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity is torn down; the null check covers runs where
        // CallAdBanner was never called or its posted work never ran.
        if(adBanner != null)
            adBanner.destroy();
        super.onDestroy();
    }




	@Override
	protected void onResume() {
        super.onResume();
		// Preloading runs only while the activity is in the foreground: it starts here and stops
		// in onPause, before super.onPause.
		mAidAdController.startPreloading();
	}

	@Override
    protected void onPause() {
		mAidAdController.stopPreloading();
        super.onPause();
    }

}

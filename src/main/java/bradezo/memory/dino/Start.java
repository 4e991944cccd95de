/*
 * Runs the game's launch screen. onCreate reads saved progress and ad settings from shared
 * preferences into static fields of MemoryMain and AdProvider, sizes the card arrays for the
 * largest level, collects the picture drawables and builds both interstitial objects. Play starts
 * an AdConfigTask. That task opens the levels screen, then tries two remote config files in turn,
 * hands the first non-empty one to AdProvider, and writes the resulting values back under the same
 * preference keys onCreate reads. Exit, and Back for some exit-ad values, shows an AppBrain
 * interstitial and then finishes. LoadInterstitial needs InitInterstitials to have created both
 * interstitial objects first.
 */
package bradezo.memory.dino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import bradezo.library.AdProvider;

public class Start extends Activity implements OnClickListener{

	public static final String PREFS_NAME = "MemoryDinoPrefsFile";
	/**
	 * These are static so AdConfigTask.onPostExecute can write through the same editor. They are
	 * only set in onCreate, so the task must not run before it.
	 */
	static SharedPreferences settings;
	static SharedPreferences.Editor editor;
	View playButton;
	View exitButton;
	private final int ButtonBackgroundColor = 0xFF659C54;
	/**
	 * Holds drawable ids p1, p2, … in order, filled by loadResource.
	 */
	public static List<Integer> Pictures;
	private static Context context;
	static InterstitialAd AdmobInterstitial;
    static MMInterstitial MMediaInterstitial;
    static Long lastInterstitialRunTime = 0L;
	
	public static String AdHubId = "YOUR_ADHUB_ID";
	public static String AdMobBannerId = "ca-app-pub-0000000000000000/0000000000";
	public static String MMediaBannerId = "000000";
	public static String AppNexusBannerId = "0000000";
	public static int INSTERTITIAL_WAIT_TIME = 0;
	public static String AdMobInterstitialId = "ca-app-pub-0000000000000000/1111111111";
	/**
	 * Set to true by the requestCompleted callback of either listener.
	 */
	static boolean isMMInterstitialLoaded = false;
	public static String MMediaInterstitialId = "111111";
	Configuration PortraitConfig;
    @Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(PortraitConfig);
	}
    /**
     * Returns the application context stored in onCreate, or null before the first onCreate.
     */
    public static Context getAppContext() {
        return Start.context;
    }

    
/**
 * Gives the MMInterstitial its id, a request and a listener that flags completion, but does not
 * fetch here. Fetching happens in LoadInterstitial's MMEDIA branch, which this method reaches only
 * after the AdMob object also exists.
 */
void InitInterstitials(){
    	
    	MMediaInterstitial = new MMInterstitial(this);
    	MMediaInterstitial.setApid(MMediaInterstitialId);
    	MMRequest request = new MMRequest();
    	//Set a listener
    	MMediaInterstitial.setListener(new RequestListener() {
    	    
	@Override
	public void requestFailed(MMAd ad, MMException error) {
}
	@Override
	public void MMAdRequestIsCaching(MMAd arg0) {
	}
	@Override
	public void MMAdOverlayLaunched(MMAd arg0) {
	}
	@Override
	public void MMAdOverlayClosed(MMAd arg0) {
	}
	@Override
	public void onSingleTap(MMAd arg0) {
	}
	@Override
	public void requestCompleted(MMAd arg0) {	        
	    isMMInterstitialLoaded = true;
	}
	});
	MMediaInterstitial.setMMRequest(request);
	    	    
    AdmobInterstitial = new InterstitialAd(this);
    AdmobInterstitial.setAdUnitId(AdMobInterstitialId);
    Start.LoadInterstitial();
		
}

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        AppBrain.init(this);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);                      
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                       WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        System.gc();
        setContentView(R.layout.main);
        
        // Sized to the level count before the loop fills it. Index i reads key i+1, so index 0
        // comes from "BestScoreLevel1".
        MemoryMain.BestScoreLevel = new int[MemoryMain.level.length];
        
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    editor = settings.edit();
	    MemoryMain.LastOpenLevel = settings.getInt("LastOpenLevel", 0);
	    for(int i=0;i<MemoryMain.level.length;i++)
	    	MemoryMain.BestScoreLevel[i] = settings.getInt("BestScoreLevel"+(i+1), 0);
    	
	    // With no saved values, rows 0 and 1 get 100 in their second slot and 0 elsewhere. Row 2
	    // slot 0 is the exit-ad mode used by onKeyDown and onClick, and its default 4 takes the
	    // showInterstitial branch in both.
	    AdProvider.AdProviderPerc[0][0] = settings.getInt("ProviderSmall1",0);
	    AdProvider.AdProviderPerc[0][1] = settings.getInt("ProviderSmall2",100);
	    AdProvider.AdProviderPerc[0][2] = settings.getInt("ProviderSmall3",0);
	    AdProvider.AdProviderPerc[0][3] = settings.getInt("ProviderSmall4",0);
	    
	    AdProvider.AdProviderPerc[1][0] = settings.getInt("ProviderBig1",0);
	    AdProvider.AdProviderPerc[1][1] = settings.getInt("ProviderBig2",100);
	    AdProvider.AdProviderPerc[1][2] = settings.getInt("ProviderBig3",0);
	    AdProvider.AdProviderPerc[1][3] = settings.getInt("ProviderBig4",0);
	    
	    AdProvider.AdProviderPerc[2][0] = settings.getInt("ExitAd1",4);

	    playButton = findViewById(R.id.play_button);
        playButton.setOnClickListener(this);
        playButton.setBackgroundColor(ButtonBackgroundColor);
	    
        exitButton = findViewById(R.id.exit_button);
        exitButton.setOnClickListener(this);
        exitButton.setBackgroundColor(ButtonBackgroundColor);
        
	    try {
		// maxx is the larger dimension of the last level. For a last level of {4,6} it is 6, so a
		// 6×6 square array fits that level either way round. This relies on the last level being
		// the largest.
		int maxx = (MemoryMain.level[MemoryMain.level.length-1][0]<MemoryMain.level[MemoryMain.level.length-1][1])?MemoryMain.level[MemoryMain.level.length-1][1]:MemoryMain.level[MemoryMain.level.length-1][0];
		MemoryMain.cardsState = new MemoryMain.CARD_STATE[maxx][maxx];
	   	MemoryMain.cards = new int[maxx][maxx];
	   	Pictures = new ArrayList<Integer>();
	   	loadResource("p",Pictures);
	   	
	    InitInterstitials();
      }catch(Exception e){
	    	
    	// The fallback allocates the exact rows × columns of the last level, for example 4×6
    	// instead of 6×6, then repeats the picture and interstitial setup. Nothing catches here,
    	// so a second failure leaves onCreate.
    	System.gc();
    	
    	MemoryMain.cardsState = new MemoryMain.CARD_STATE[MemoryMain.level[MemoryMain.level.length-1][0]][MemoryMain.level[MemoryMain.level.length-1][1]];
		MemoryMain.cards = new int[MemoryMain.level[MemoryMain.level.length-1][0]][MemoryMain.level[MemoryMain.level.length-1][1]];
		Pictures = new ArrayList<Integer>();
		loadResource("p",Pictures);
		InitInterstitials();
	    	
	    }
    }
    
    @Override
    public void onResume(){
	    super.onResume();
	    // Restores the green that onClick replaces with blue when a button is pressed.
	    playButton.setBackgroundColor(ButtonBackgroundColor);
	    exitButton.setBackgroundColor(ButtonBackgroundColor);
    }
    
    
    
    /**
     * Probes Mask1, Mask2, … as drawables in this package and stops at the first id of 0. With p1,
     * p2 and p4 present, only p1 and p2 are added. If Mask1 is missing, the list stays empty.
     */
    private void loadResource(String Mask, List<Integer> list){

    	int i=1;
    	while(true){
    		int p = getResources().getIdentifier(Mask+i, "drawable", "bradezo.memory.dino");
    		if(p!=0)
    			list.add(p);
    		else
    			return;
    		i++;
    	}
    	
    }
    /**
     * AdProvider picks the active provider first. MMEDIA attaches a fresh request and listener and
     * fetches; any other value loads an AdMob ad tagged as child-directed. This runs from
     * InitInterstitials and on every button click.
     */
    public static void LoadInterstitial(){
    	AdProvider.SetActiveAdInterstitialProvider();
		switch(AdProvider.AdInterstitialProv){
		case MMEDIA:
			
			MMRequest request = new MMRequest();
    		//Set a listener
    		MMediaInterstitial.setListener(new RequestListener() {
    		
		@Override
		public void requestFailed(MMAd ad, MMException error) {
	}
		@Override
		public void MMAdRequestIsCaching(MMAd arg0) {
		}
		@Override
		public void MMAdOverlayLaunched(MMAd arg0) {
		}
		@Override
		public void MMAdOverlayClosed(MMAd arg0) {
		}
		@Override
		public void onSingleTap(MMAd arg0) {
		}
		@Override
		public void requestCompleted(MMAd arg0) {	        
		    isMMInterstitialLoaded = true;
		}
		});
		MMediaInterstitial.setMMRequest(request);
			MMediaInterstitial.fetch();
			break;
		default:
			AdRequest Adrequest = new AdRequest.Builder()            
	           .tagForChildDirectedTreatment(true)
	           .build();
	    AdmobInterstitial.loadAd(Adrequest);
			break;
		}  
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
           	// Exit modes 3 and 4 always show an interstitial and mode 1 only maybe shows one;
           	// other values do nothing extra. The superclass handler runs afterwards in every case,
           	// including after finish().
           	if (keyCode == KeyEvent.KEYCODE_BACK) {
           		switch(AdProvider.AdProviderPerc[2][0]){
           		case 3:
           		case 4:
           			AppBrain.getAds().showInterstitial(this); 
       			finish();
           			break;               			
           		case 1:
           			AppBrain.getAds().maybeShowInterstitial(this);
       			finish();
               		break;
           		}
       		
           	}
           	
      	return super.onKeyDown(keyCode, event);
    
    }
    
	/**
	 * LoadInterstitial runs before either button is handled. For Exit, mode 1 uses
	 * maybeShowInterstitial and every other value, including 0, uses showInterstitial before
	 * finishing.
	 */
	public void onClick(View v) {
		System.gc();
		Start.LoadInterstitial();
		switch (v.getId()) {
		case R.id.play_button: playButton.setBackgroundColor(Color.BLUE); new AdConfigTask().execute(); break;
		case R.id.exit_button: exitButton.setBackgroundColor(Color.BLUE);
		switch(AdProvider.AdProviderPerc[2][0]){
		case 1:
		AppBrain.getAds().maybeShowInterstitial(this);
		finish();
		break;
		default:
			AppBrain.getAds().showInterstitial(this);
    		finish();
			break;
		}
		break;
		}
	}
	
	
	
	
	
	
	/**
	 * Background task that launches the game and then downloads ad configuration. The data field
	 * passes the downloaded bytes from loadDataFromUrl to ParseExtendedProvider.
	 */
	class AdConfigTask extends  AsyncTask<String, Integer, Integer> {
	
		byte[] data;
		/**
		 * Reads the content length from one connection, then opens a second stream only when that
		 * length is under 100. For a length of 250 it returns 0 and leaves data unchanged. Any
		 * exception, including a negative array size when the length is unknown (-1), also returns
		 * 0, so 0 covers both "nothing loaded" and failure.
		 */
		long loadDataFromUrl(String url){
			long total=0;
			try {
			       URL url1 = new URL(url);
			       URLConnection conection = url1.openConnection();
			       conection.connect();
			       int lenghtOfFile = conection.getContentLength();

			       // download the file
			       if( lenghtOfFile < 100 ) {
				       InputStream input = new BufferedInputStream(url1.openStream());
				       byte bbyte[] = new byte[lenghtOfFile];
				       data = bbyte;
				       
				       int count;
				       // Each read asks only for the bytes still missing. Once the array is full,
				       // a request for zero bytes returns 0 and ends the loop; end of stream (-1)
				       // ends it as well.
				       while ((count = input.read(bbyte, (int) total, lenghtOfFile - (int) total)) > 0) {
				           total += count;
				       }

				       input.close();
			       }
			       return total;
			       

			} catch (Exception e) {
				return 0;
				// Errors are ignored
			}
	
		}
		@Override
		protected Integer doInBackground(String... arg0) {
			Start.this.startGame();
		
			
			long count = loadDataFromUrl("http://config.example/AdConfig/Dots.dat2");
			
			if(count!=0){
				
				AdProvider.ParseExtendedProvider(count,data);
				return 1;
			}
			

			count = loadDataFromUrl("https://mirror.example/ad/Dots.dat2");
			if(count!=0){
				AdProvider.ParseExtendedProvider(count,data);
				return 1;
			}
		
			return 1;
			
		}
		
		 protected void onProgressUpdate(Integer... item) {
			
		 }

		 /**
		  * Runs on the UI thread after doInBackground. It saves all nine values even when neither
		  * download succeeded, under the keys onCreate reads back, and commit() writes
		  * synchronously.
		  */
		 protected void onPostExecute(Integer result) {
			 
			
			editor.putInt("ProviderSmall1",AdProvider.AdProviderPerc[0][0]);
			editor.putInt("ProviderSmall2",AdProvider.AdProviderPerc[0][1]);
			editor.putInt("ProviderSmall3",AdProvider.AdProviderPerc[0][2]);
			editor.putInt("ProviderSmall4",AdProvider.AdProviderPerc[0][3]);
			
			editor.putInt("ProviderBig1",AdProvider.AdProviderPerc[1][0]);
			editor.putInt("ProviderBig2",AdProvider.AdProviderPerc[1][1]);
			editor.putInt("ProviderBig3",AdProvider.AdProviderPerc[1][2]);
			editor.putInt("ProviderBig4",AdProvider.AdProviderPerc[1][3]);
			
			editor.putInt("ExitAd1",AdProvider.AdProviderPerc[2][0]);
			editor.commit();
			Log.d("AD_SAVE","Ad setting changed!");
		    
		 }
	    }
	/**
	 * The banner provider is chosen before the levels screen starts.
	 */
	private void startGame() {
		AdProvider.SetActiveAdBannerProvider();
		Intent i = new Intent(this, levels.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);		
	}
}

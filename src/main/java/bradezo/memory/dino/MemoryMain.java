/*
 * Runs one screen of a memory-card game. It takes the grid size for the current level from a table
 * of column and row pairs, fills the static card and card-state arrays with pairs of picture
 * indices, shuffles them, and scales each picture to the cell size left over after the status
 * strip and the ad banner. onCreate sets up the paint and a 500 ms timer, inflates a layout with a
 * banner from the chosen ad provider, and only then deals the first board. The timer sees when
 * every card is open, records the best turn count and deals the next level. onDestroy saves the
 * scores and the last open level.
 */
package bradezo.memory.dino;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.appnexus.opensdk.BannerAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.sec.android.ad.AdHubView;
import com.sec.android.ad.AdNotificationListener;
import com.sec.android.ad.info.AdSize;

import java.util.Random;

import bradezo.library.AdProvider;
import bradezo.library.BitmapLoad;
import bradezo.library.GetScreenResolution;
import bradezo.library.Timer;

public class MemoryMain extends Activity {

	/**
	 * Per-cell visibility, kept in cardsState; newGame sets every dealt cell to SHIRT.
	 */
	public enum CARD_STATE {
		SHIRT, FACE, NON_VISIBLE
	}

	public static String LastSavedFile;
	/**
	 * Height in dp; newGame multiplies it by screen density, so a density of 2.0 gives a Y_Start
	 * of 60 px.
	 */
	public static final int STATUS_HEIGHT = 30;
	public static enum PREVIEW_STATE { NONE, IN_PROCESS, FINISH }
	public static PREVIEW_STATE PreviewState  = PREVIEW_STATE.NONE;
	/**
	 * RemainOpen starts at rows*cols. The timer treats 0 as a solved board and then sets it to -1,
	 * so a level's completion is handled once. CellWidth and CellHeight are pixel sizes of one
	 * grid cell.
	 */
	public static int CurLevel,LastOpenLevel, RemainOpen, Y_Start, CellWidth, CellHeight;
	public static int cols;
	public static int rows;
	/**
	 * Each entry is {cols, rows}, for 44 levels. Every product is even, which newGame needs
	 * because it places pairs. The 12x12 level needs 72 entries in Start.Pictures.
	 */
	public static int[][] level = {{2,2},{3,2},{2,3},{2,4},{4,2},{4,3},{3,4},{4,4},{5,4},{4,5},
		{6,4},{4,6},{6,5},{5,6},{6,6},{7,6},{6,7},{8,6},{6,8},{8,7},{7,8},{6,9},{9,6},{8,8},{8,9},{9,8},
		{7,10},{10,7},{8,10},{10,8},{9,10},{10,9},{10,10},{11,8},{8,11},{10,11},{11,10},{10,12},
		{12,10},{10,13},{13,10},{11,12},{12,11},{12,12}};
	private static int CardBack;
	public static Bitmap[] bitmaps;
	/**
	 * Indexed by level; 0 means no score yet, otherwise the fewest turns seen.
	 */
	public static int[] BestScoreLevel;
	/**
	 * cards holds a picture index per cell and cardsState the matching visibility; both must be at
	 * least rows x cols before newGame runs.
	 */
	public static int[][] cards;
	public static CARD_STATE[][] cardsState;
	static MemoryView puzzleView;
	public static int turns;
	public static Paint mPaint;
	public static LEVEL_STATE lState;
	/**
	 * Layout params of the ad container; adparams_height is the banner height in pixels,
	 * subtracted from the grid height in newGame.
	 */
	static ViewGroup.LayoutParams adparams;
	public static int adparams_height;
	public static Bitmap backImage;
	public Context MyContext;
	Configuration PortraitConfig;
	int FinishedCnt;
	Timer tmr;
	public AdView admob_adview;
	
    public enum LEVEL_STATE {
		PLAY,
    	COMPLETE,
		FINISHED
	}
    
    static AdHubView adhub_adview;
    
    /**
     * Takes one layout resource per provider; the AdMob layout also serves AppNexus and the
     * fallback. The banner is the largest that fits: 728x90, then 480x60, else 320x50 dp. The
     * height is converted to pixels, so 50 dp at density 3 gives 150. Any exception falls back to
     * AdMob, and if that also fails the activity quits.
     */
    public void SetContentViewAD( int adhub,int admob, int mmedia)
    {
    	int ad_traget_width = 320;
        int ad_traget_height = 50;
        try
        {
        	adparams_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ad_traget_height, getResources().getDisplayMetrics());
			if (AdProvider.canFit(728, getResources())) {
				ad_traget_width = 728;
				ad_traget_height = 90;
				adparams_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ad_traget_height, getResources().getDisplayMetrics());
			} else if (AdProvider.canFit(480, getResources())) {
				ad_traget_width = 480;
				ad_traget_height = 60;
				adparams_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ad_traget_height, getResources().getDisplayMetrics());
			} 

    	switch (AdProvider.AdBannerProv)
        {
        	
        	case ADHUB:
	        {
	        	setContentView(adhub);
	        	
	        	adhub_adview = (AdHubView) findViewById(R.id.AdLayout);	        	
	        	
	        	LinearLayout l = (LinearLayout) findViewById(R.id.ad_layout);
	    		// Set global reference to the view's layout parameters so we can
	    		// change its size.
	    		adparams = l.getLayoutParams();
	    		adparams.height = adparams_height;
	        	// AdHub gets only two sizes here, so a 480x60 fit still requests 320x50 while the
	        	// container is sized to 60 dp.
	        	switch (ad_traget_height)
	        	{
	        		case 90:
	        			adhub_adview.init(this,Start.AdHubId, AdSize.TABLET_728x90);
	        			break;
	        		default:
	        			adhub_adview.init(this,Start.AdHubId, AdSize.BANNER_320x50);
	        			break;
	        	}
	        	adhub_adview.startAd();
	        	adhub_adview.setListener(new AdNotificationListener()
	        	{
					public void onAdReceived(AdHubView adView) {
					}
					public void onAdFailed(AdHubView adView, Exception exception) {
					}
	        	});
	        	break;
	        }
        	case APPNEXUS:
        	{        		
        		// admob ad layout is used for appnexus ad.
        		setContentView(admob);
        		BannerAdView bav = new BannerAdView(this);
				bav.setPlacementID(Start.AppNexusBannerId);
				bav.setShouldServePSAs(true);
				// Setup some basic variables for the ad.
				bav.setOpensNativeBrowser(true);
				// AppNexus receives the dp values directly, not pixels.
				bav.setAdSize(ad_traget_width, ad_traget_height);
				LinearLayout layout = (LinearLayout) findViewById(R.id.ad);
				adparams = layout.getLayoutParams();
				adparams.height = adparams_height;
				layout.addView(bav);
				bav.loadAd();
        		break;
        	}        	        	
        	case MMEDIA:
        	{
        		setContentView(mmedia);
        		// Get the RelativeLayout to place the ad in.
				RelativeLayout adRelativeLayout = (RelativeLayout)findViewById(R.id.adBannerRelativeLayout);

				// Initialize the MMAdView
				MMAdView adView = new MMAdView(this);

				// Set APID to retrieve ads.
				adView.setApid(Start.MMediaBannerId);

				// Set the width and height of ad.
				adView.setWidth(ad_traget_width);
				adView.setHeight(ad_traget_height);

				//  Set up the layout parameters for adding the MMAdView programmatically.
				//  ( layout params are (width,height) )
				int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,ad_traget_width, getResources().getDisplayMetrics());
				int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ad_traget_height, getResources().getDisplayMetrics());
				RelativeLayout.LayoutParams layoutParams =
				    new RelativeLayout.LayoutParams(width, height);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				adView.setLayoutParams(layoutParams);

				//Add the MMAdView in your layout.
				adRelativeLayout.addView(adView);
				
				// Create an ad request with desired configuration
				MMRequest request = new MMRequest();

				// Set request on ad.
				adView.setMMRequest(request);

				// Now, call getAd on the ad.
				adView.getAd();
        		
	        	break;
        	}
        	default:
        	{
        		setContentView(admob);
        		admob_adview=new AdView(this);
        		// A 480x60 fit falls to the standard BANNER size, because only a height of 90
        		// selects LEADERBOARD.
        		switch (ad_traget_height)
        		{
	        		case 90:
	        			admob_adview.setAdSize(com.google.android.gms.ads.AdSize.LEADERBOARD);
	        			break;
	        		default:
	        			admob_adview.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
	        			break;
        		}
    			admob_adview.setAdUnitId(Start.AdMobBannerId);
                LinearLayout l= (LinearLayout)findViewById(R.id.ad);
                l.addView(admob_adview);
	    		// Set global reference to the view's layout parameters so we can
	    		// change its size.
	    		adparams = l.getLayoutParams();
	    		adparams.height = adparams_height;
    		    // Every AdMob request is tagged for child-directed treatment.
    		    AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
    			admob_adview.loadAd(adRequest);
        		break;
        	} 
        }
        }
        catch(Exception e1)
        {
        	// Repeats the default branch. The size chosen before the failure is kept, because
        	// ad_traget_width and ad_traget_height are declared outside the try.
        	try
        	{
        		setContentView(admob);
        		admob_adview=new AdView(this);
        		switch (ad_traget_height)
        		{
	        		case 90:
	        			admob_adview.setAdSize(com.google.android.gms.ads.AdSize.LEADERBOARD);
	        			break;
	        		default:
	        			admob_adview.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
	        			break;
        		}
    			admob_adview.setAdUnitId(Start.AdMobBannerId);
                LinearLayout l= (LinearLayout)findViewById(R.id.ad);
                l.addView(admob_adview);
	    		// Set global reference to the view's layout parameters so we can
	    		// change its size.
	    		adparams = l.getLayoutParams();
	    		adparams.height = adparams_height;
    		    AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
    			admob_adview.loadAd(adRequest);
        	}
        	catch(Exception e2)
        	{
        		quit();
        	}
        }        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The superclass is handed the configuration captured in onCreate, not newConfig.
        super.onConfigurationChanged(PortraitConfig);
    }
    
    /**
     * Requires rows, cols, the two card arrays, and adparams_height from SetContentViewAD.
     * Start.Pictures must hold at least rows*cols/2 resources.
     */
    public void newGame() {
    	turns = 0;
    	RemainOpen = rows*cols;
    	Y_Start = (int) (STATUS_HEIGHT * GetScreenResolution.GetDispMetrics(getWindowManager()).density);
    	CellWidth = GetScreenResolution.GetDispMetrics(getWindowManager()).widthPixels / cols;    		   			    		
		// For example, 1920 px tall, density 3 and 4 rows: Y_Start is 90, the ad is 150, so
		// CellHeight is (1920-90-150)/4 = 420.
		CellHeight = (GetScreenResolution.GetDispMetrics(getWindowManager()).heightPixels - Y_Start - adparams_height) / rows;
		backImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), CardBack), CellWidth, CellHeight, true);		
		
		int len = rows*cols;
        
		bitmaps = new Bitmap[len/2];
        	            
        // each picture is placed twice: once in the first half of the table, once in the second
        for (int i = 0; i < len/2; i++) {
    		// With cols=3 and rows=2, len is 6. Picture 0 goes to (0,0) and (1,0), and picture 2
    		// goes to (0,2) and (1,2), before shuffling.
    		int row1 = i/cols;
			int col1 = i%cols;
			int row2 = (i+len/2)/cols;
			int col2 = (i+len/2)%cols;
			cardsState[row1][col1] = cardsState[row2][col2] = CARD_STATE.SHIRT;
			
	    		// The picture width is the smaller of the cell's width and height, and its height
	    		// is 3/4 of the cell height. A 270x420 cell gives a 270x315 picture.
	    		if(CellWidth < CellHeight)
	    		{
	    		bitmaps[i] = Bitmap.createScaledBitmap(BitmapLoad.decodeSampledBitmapFromResource(getResources(), Start.Pictures.get(i), CellWidth, CellHeight*3/4), CellWidth, CellHeight*3/4, true);
	    		}
	    		else
	    		{
	    			bitmaps[i] = Bitmap.createScaledBitmap(BitmapLoad.decodeSampledBitmapFromResource(getResources(), Start.Pictures.get(i), CellHeight, CellHeight*3/4), CellHeight, CellHeight*3/4, true);
	    		}

			cards[row1][col1]= cards[row2][col2]= i;
		}
		
        RandomizeTable();
        turns = 0;
        RemainOpen = rows*cols;
    }
    
    /**
     * Swaps each cell with a randomly picked cell, which may be itself. Swapping keeps every
     * picture index present exactly twice. cardsState is left alone because every cell is still
     * SHIRT.
     */
    public void RandomizeTable()
    {
    	Random rand = new Random();
        for (int row=0; row<rows; row++) {
            for (int col=0; col<cols; col++) {
            	int new_col = rand.nextInt(cols);
            	int new_row = rand.nextInt(rows);
            	int temp = cards[row][col];
            	cards[row][col] = cards[new_row][new_col];
            	cards[new_row][new_col] = temp;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
	        // Volume keys adjust the music stream while this screen is shown.
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        
	        // Kept for onConfigurationChanged, which reuses it.
	        PortraitConfig = getResources().getConfiguration();

	        System.gc();
	        	        	        	        
	        // CurLevel is static and must already be a valid index into level, 0 to 43.
	        cols = level[CurLevel][0];
            rows = level[CurLevel][1];
	        
	        CardBack = R.drawable.card_back;
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        mPaint.setStyle(Paint.Style.STROKE);
	        // 25 is scaled by density, so 2.0 gives 50 px text.
	        mPaint.setTextSize(25 * getResources().getDisplayMetrics().density);
	        mPaint.setColor(Color.WHITE);
	        // polls the level state and advances to the next level once all cards are open
	        tmr = new Timer( 500, new Runnable()
	        {
				public void run() {
					try
					{
					// The check is only true once per level, because RemainOpen is set to -1 right
					// away.
					if( RemainOpen == 0){
						lState = LEVEL_STATE.COMPLETE;
						RemainOpen = -1;
					}							
					// Finishing takes two ticks. The first records the score and redraws the
					// solved board. The next, 500 ms later, frees the bitmaps and deals the next
					// level, or closes the game after the last one.
					if(lState == LEVEL_STATE.COMPLETE)
					{
						lState = LEVEL_STATE.FINISHED;
						
						// Keeps the smaller turn count. A stored 12 with 9 turns becomes 9, and
						// with 15 turns it stays 12.
						if(BestScoreLevel[CurLevel] == 0)
							BestScoreLevel[CurLevel] = turns;
						else if(turns < BestScoreLevel[CurLevel])
							BestScoreLevel[CurLevel] = turns;
						
						puzzleView.invalidate();						
					} else if(lState == LEVEL_STATE.FINISHED)
					{
						// Frees the pictures using the old rows and cols. This must happen before
						// those values change at the new level, or the loop bound would be wrong.
						for (int i = 0; i < rows * cols / 2; i++) {
							bitmaps[i].recycle();
							bitmaps[i] = null;
						} 
						bitmaps = null;
						
							// After the last level the game is over and closes as Back does.
							if( CurLevel == level.length - 1){
								quit();
								return;
							}
							CurLevel++;
							// LastOpenLevel only grows, and levels.isLevelChanged is set just when
							// it does.
							if( CurLevel > LastOpenLevel){
								LastOpenLevel = CurLevel;
								levels.isLevelChanged = true;
							}
													
							cols = level[CurLevel][0];
				            rows = level[CurLevel][1];
						newGame();
						 
						 puzzleView.ChangePicture();
											
		                // Play resumes only after the new board and pictures are ready.
		                lState = LEVEL_STATE.PLAY;									
										
						puzzleView.invalidate();
	                        }
					}
					catch(Exception e)
					{
						
					}
                }  
			});
	        tmr.setInterval(500);
	        tmr.start();
		 	// Must run before newGame, which reads adparams_height, and before the puzzle view is
		 	// looked up in the inflated layout.
		 	SetContentViewAD(R.layout.game_memory_adhub,R.layout.game_memory_admob,R.layout.game_memory_mmedia);
	
	        puzzleView = (MemoryView) findViewById(R.id.puzzle);
	        MyContext = getApplicationContext();
	        newGame();	
	        puzzleView.ChangePicture();
		}
		catch(NullPointerException e)
		{
			// A null pointer during setup closes the screen with RESULT_OK.
			setResult( RESULT_OK );
			finish();
		}
    }
    
    @Override
    public void onDestroy(){
	  // Only the AdMob banner is destroyed here; banners from the other providers are not
	  // released.
	  if (admob_adview != null) {
		  admob_adview.destroy();
	  }
	  super.onDestroy();
	  try
	  {
		  	// Score keys are 1-based: BestScoreLevel1 holds index 0.
		  	Start.editor.putInt("LastOpenLevel", LastOpenLevel);
			
			for( int i = 0; i < level.length; i++){
				// Writes every level's score, including zeros for levels never played.
				Start.editor.putInt("BestScoreLevel" + (i+1), BestScoreLevel[i]);
			}
	
			Start.editor.commit();
			
					// Compares milliseconds elapsed since Start.lastInterstitialRunTime against
					// INSTERTITIAL_WAIT_TIME times 60.
					if (System.currentTimeMillis() - Start.lastInterstitialRunTime > Start.INSTERTITIAL_WAIT_TIME * 60)
				{
					switch (AdProvider.AdInterstitialProv)
				    {
			        	case MMEDIA:
						{
					    	if(Start.isMMInterstitialLoaded)
					    	{
					    		// The flag is cleared before display, so one loaded ad is shown at
					    		// most once.
					    		Start.isMMInterstitialLoaded = false;
					    		Start.MMediaInterstitial.display();
					    	}
					    	break;
						}
			        	default:
						{
							if (Start.AdmobInterstitial.isLoaded()) {
								Start.AdmobInterstitial.show();
							}
					       break;
						}
				    }
				}	
			
			 System.gc();
	  }
	  catch( NullPointerException e)
  	  {
  	  }
	}  
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through quit so the bitmaps are released.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}  
    
    /**
     * Releases the view's resources and the back image, drops the paint, then finishes with
     * RESULT_OK.
     */
    public void quit()
    {
		if(mPaint != null)
    		mPaint = null;
    	if(puzzleView != null)
    		puzzleView.FreeRes();
    	puzzleView = null;
    	if(backImage != null)
    		backImage.recycle();
    	backImage = null;
		setResult(Activity.RESULT_OK);
		super.finish();
    }
    
    @Override
  	public void onPause() {
    	if (admob_adview != null) {
    		admob_adview.pause();
    	}
  	    super.onPause();
  	    // Stopping here and restarting in onResume means levels only advance while the screen is
  	    // in the foreground.
  	    tmr.stop();
  	  }
    @Override
  	public void onResume() {
  	    super.onResume();
  	    if (admob_adview != null) {
  	    	admob_adview.resume();
  	    }
  	    tmr.start();
  	}

}

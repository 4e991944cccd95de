/*
 * Shows a grid with one cell per entry in MemoryMain.level. Cells up to MemoryMain.LastOpenLevel
 * show a copy of the unlock image with the 1-based level number painted on it; the rest share the
 * lock image. Tapping an open cell sets MemoryMain.CurLevel and starts MemoryMain for a result,
 * and isLevelChoosed blocks further taps until onResume. Another class can set the static
 * isLevelChanged to make onResume rebind the grid. onDestroy recycles every bitmap and detaches
 * the grid's drawables.
 */
package bradezo.memory.dino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.LinkedList;

import bradezo.library.GetScreenResolution;

public class levels extends Activity {

  private ImageAdapter adapter;
  private GridView gridView;
  /**
   * Read and cleared in onResume; when true, the grid is rebuilt.
   */
  public static boolean isLevelChanged = false;
  /**
   * Stops a second tap from starting another MemoryMain before this screen resumes.
   */
  private boolean isLevelChoosed;
  
  private Bitmap unlockBitmap, lockBitmap;
  /**
   * Holds whichever view getView built or reused most recently.
   */
  private ImageView imageView;
  LinkedList<Bitmap> numberedBitmaps;

  /**
   * Passes a RESULT_OK from MemoryMain on as this activity's result. Other result codes leave the
   * result unset.
   */
  protected void onActivityResult(int requestCode,
      int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    
    if(resultCode==Activity.RESULT_OK)
    	setResult(RESULT_OK);
  }
    
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.requestWindowFeature(Window.FEATURE_NO_TITLE);                      
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                   WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    setContentView(R.layout.choose_book);
    isLevelChoosed = false;
    
    gridView = (GridView) findViewById(R.id.gridview);
    adapter = new ImageAdapter(this);
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			
			// Positions are 0-based, so LastOpenLevel 2 opens positions 0 to 2, which are levels 1
			// to 3.
			if(!isLevelChoosed &&(position<=MemoryMain.LastOpenLevel)){
				isLevelChoosed = true;
			MemoryMain.CurLevel=position;
			Intent i = new Intent(levels.this, MemoryMain.class);
			startActivityForResult(i, 0);
			}
		}
    	
    });
    // A cell is a quarter of the screen width, for example 180 px on a 720 px screen, matching the
    // size getView uses.
    int cellSize = GetScreenResolution.GetDispMetrics(this.getWindowManager()).widthPixels/4;
    unlockBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.unlock), cellSize, cellSize, true);
    lockBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.lock), cellSize, cellSize, true);
    
    
      numberedBitmaps = new LinkedList<Bitmap>();
      
      
  }
  
  @Override
	protected void onResume(){
		super.onResume();
		isLevelChoosed = false;
		// Calling notifyDataSetChanged and then resetting the adapter makes every cell be redrawn
		// against the current LastOpenLevel.
		if(isLevelChanged){ 
			isLevelChanged = false;
			adapter.notifyDataSetChanged();
			gridView.setAdapter(adapter);
		}
	}

    @Override 
    public void onDestroy(){
    	
    	super.onDestroy();
    	 adapter = null;
         imageView = null;
    	// Recycles the shared lock and unlock images and every numbered copy.
    	lockBitmap.recycle();
    	lockBitmap = null;
    	unlockBitmap.recycle();
    	unlockBitmap = null;
    	while(!numberedBitmaps.isEmpty()){
       		Bitmap bitmap = numberedBitmaps.removeLast();
       		bitmap.recycle();
       	}
     numberedBitmaps.clear();
     numberedBitmaps = null; 

     GridView gr = (GridView) findViewById(R.id.gridview);
     int count = gr.getCount();
     
    	
    // getChildAt returns null past the visible children, which the null check skips.
    for(int i=0;i<count;i++){
    	ImageView iv = (ImageView) gr.getChildAt(i);
    	if(iv!=null && iv.getDrawable()!=null){
    	 	iv.getDrawable().setCallback(null);
    		iv.setImageDrawable(null);	
    	}
        	
    }
    	
    }
    
    public class ImageAdapter extends BaseAdapter {
        private Context context; 
        
        public ImageAdapter(Context context) {
          this.context = context;
        }

        /**
         * One grid cell for each level.
         */
        public int getCount() {
           return MemoryMain.level.length;
        }

        public Object getItem(int position) {
          return position;
        }

        public long getItemId(int position) {
          return position;
        }
        
        public View getView(final int position, View convertView, ViewGroup parent) {
        	int cellSize = GetScreenResolution.GetDispMetrics(levels.this.getWindowManager()).widthPixels/4;
		          if (convertView == null) {
		            imageView = new ImageView(context);
		            imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
		            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		            imageView.setPadding(2, 2, 2, 2);
		          } else {
		            imageView = (ImageView) convertView;
		          }
		          // Each call for an open cell adds a new copy to numberedBitmaps, so the list
		          // grows with every redraw until onDestroy.
		          int curLevel = MemoryMain.LastOpenLevel;
		          if(position<=curLevel){		        	  
		        	  
		        	  	
		        	  	
		        		numberedBitmaps.add(unlockBitmap.copy(Bitmap.Config.ARGB_8888, true));
		        		
		        		
		            final Canvas canvas = new Canvas(numberedBitmaps.getLast());

		            
		            final Paint paint = new Paint();
		            paint.setColor(Color.BLUE);
		            paint.setAntiAlias(true);
		            // On a 180 px cell the text is 54 px. It is centred on x = 60 and its baseline
		            // sits at y = 135, in the lower-left part of the cell.
		            paint.setTextSize(cellSize*9/30);
		            paint.setStrokeWidth(20);
		            paint.setTextAlign(Align.CENTER);

		            canvas.drawText(String.valueOf(position+1), cellSize/3, cellSize*3/4, paint);
		            
		            imageView.setImageDrawable(new BitmapDrawable(imageView.getContext().getResources(), numberedBitmaps.getLast()));		           
		            
		            }
		          else{
		        	  	  
		        	  // Locked cells share the single lockBitmap, so nothing is added to numberedBitmaps.
		        	  imageView.setImageDrawable(new BitmapDrawable(imageView.getContext().getResources(), lockBitmap));
		          }
		          		        	
		        	
		          return imageView;
        	
        }
    }
  }

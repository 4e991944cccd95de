/*
 * Draws a grid of memory cards and turns taps into face-up pairs. A touch release is mapped to a
 * grid cell, and a face-down card there turns face up and becomes the first or second pick. After
 * the second pick, a one-shot timer posts a message so the handler checks the pair a second later.
 * The two picks, the match flag and the lock are static and shared by the view and the handler,
 * while the board, bitmaps and cell sizes are static fields of MemoryMain. A matched pair is
 * hidden and RemainOpen drops by two; otherwise both cards turn face down again.
 */
package bradezo.memory.dino;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class MemoryView extends View  {

    /**
     * Static, so GetContext returns the context of the most recently constructed view.
     */
    public static Context MyContext;



    /**
     * Recycled bitmaps can no longer be drawn, so onDraw must not run after this; when the array
     * is null the loop is skipped.
     */
    public void FreeRes(){
        if(MemoryMain.bitmaps != null)
            for(Bitmap bitmap : MemoryMain.bitmaps)
                bitmap.recycle();
    }

    
    public static Context GetContext()
    {
        return MyContext;
    }
  

    

    /*
     * Resets the selected cards and switches the level into play state
     */
    public void ChangePicture()
    {
        // The value -1 marks a pick as empty.
        firstCard=-1;secondCard=-1;
        
      
        MemoryMain.lState = MemoryMain.LEVEL_STATE.PLAY;
       
    }
    
  
    
    /*
     * Constructor used when the view is inflated from a layout
     */
    public MemoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MyContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        // A Handler made with no arguments binds to the looper of the thread running this
        // constructor, so checkCards later runs on that thread.
        handler = new UpdateCardsHandler();
        ChangePicture();
       
    }
    
    
    
    
    

    
     
    
    /**
     * The face bitmap is drawn CellHeight/8 below the cell top, and in cells wider than tall it is
     * centred: width 120 and height 100 shift it by 10. NON_VISIBLE cells fall to default and draw
     * nothing.
     */
    private void drawCard(Canvas canvas, int col, int row) {
        int x = MemoryMain.CellWidth * col;
        int y = MemoryMain.CellHeight * row;
         
    
        try 
        {
           switch (MemoryMain.cardsState[row][col]) {
               case SHIRT:
                   canvas.drawBitmap(MemoryMain.backImage, x, MemoryMain.Y_Start+y, null);
                   break;
               case FACE:
                    if(MemoryMain.CellWidth < MemoryMain.CellHeight)
                    {
                        canvas.drawBitmap(MemoryMain.bitmaps[MemoryMain.cards[row][col]], x,MemoryMain.Y_Start+ y+MemoryMain.CellHeight/8, null);
                    }
                    else
                    {   
                        canvas.drawBitmap(MemoryMain.bitmaps[MemoryMain.cards[row][col]], x+(MemoryMain.CellWidth-MemoryMain.CellHeight)/2,MemoryMain.Y_Start+ y+MemoryMain.CellHeight/8, null);
                    }    
                   break;
               default:
                   break;
           }
        }
        catch (java.lang.NullPointerException e)
        {
          // A null board or bitmap only logs, and the drawing of this cell stops.
          Log.d("Error", "Ups");
        }
    }

    
    /**
     * A pick stores row shifted left by 8 plus column, so row 2, column 3 gives 515. It is decoded
     * with >>8 and &255, which holds for columns below 256.
     */
    private static int firstCard=-1, secondCard=-1;
    /**
     * The timer task and handleMessage both synchronize on this object.
     */
    static private Object lock = new Object();
    /*
     * Draw the game field and the game's information, called by Invalidate-Method
     * --------------------------------------------------------------------------
     */
    @Override
    protected void onDraw(Canvas canvas) {
      try 
      { 
        if (canvas == null) return;
        
        canvas.drawColor(Color.BLACK);
        
        // Draw the additional info: game level number and the score, 
        String additional = "Tries: "+MemoryMain.turns+"  Level: "+(MemoryMain.CurLevel+1);
        // A best score of 0 means none is recorded, so it is not shown.
        if(MemoryMain.BestScoreLevel[MemoryMain.CurLevel]!=0)
        {
            additional+="  Best: "+MemoryMain.BestScoreLevel[MemoryMain.CurLevel];
        }
        // The text baseline sits 3 pixels above Y_Start, just above the grid.
        canvas.drawText(additional, 0, MemoryMain.Y_Start-3, MemoryMain.mPaint);
        
        //draw the tiles in cycle
            for (int i = 0; i < MemoryMain.rows; i++)
                for (int j = 0; j < MemoryMain.cols; j++) {
                    // drawCard takes the column before the row.
                    drawCard(canvas, j, i);
                }
      } catch (Exception ex)
      {
          // Do nothing
      }
         
    }
    
  
    /*
     * The User just clicked or touched on the game field
     * Check and process this event
     */
    
    static boolean isMatch = false;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventaction = event.getAction();

    
        int X = (int) event.getX();
        // Subtracting Y_Start makes row 0 begin at the top of the grid.
        int Y = (int) event.getY()-MemoryMain.Y_Start;

        switch (eventaction) {

        case MotionEvent.ACTION_UP:
            // touch released - open the touched card
            try {
            final int cardX = X / MemoryMain.CellWidth;
            // A tap above the grid gets row -1 so that the array lookup throws. Plain division
            // would round Y=-5 with height 100 to row 0.
            final int cardY = Y < 0 ? -1 : Y / MemoryMain.CellHeight;
            
            // Face-up and removed cards ignore taps.
            if(MemoryMain.cardsState[cardY][cardX]==MemoryMain.CARD_STATE.SHIRT)
            {
                // A tap while a pair is still open resolves that pair at once, so this tap can
                // start a new one.
                if (firstCard != -1 && secondCard != -1) {
                    UpdateCardsHandler.checkCards();
                }

                if (firstCard == -1) {
                    firstCard = (cardY << 8) + cardX;
                    MemoryMain.cardsState[cardY][cardX] = MemoryMain.CARD_STATE.FACE;
                } else if (secondCard == -1) {
                    secondCard = (cardY << 8) + cardX;
                    
                    if(firstCard!=secondCard)
                    {
                        // turns counts pairs opened, not single taps.
                        ++MemoryMain.turns;
                        MemoryMain.cardsState[cardY][cardX] = MemoryMain.CARD_STATE.FACE;
                        // The match is decided here, and checkCards acts on the flag later.
                        if(MemoryMain.cards[firstCard>>8][firstCard&255]==
                           MemoryMain.cards[secondCard>>8][secondCard&255])
                                isMatch = true;    
                        
                        // check the pair after a second so both cards stay visible
                        final Timer t = new Timer(false);
                        TimerTask tt = new TimerTask() {
                        	@Override
							public void run() {
                                try {
                                    synchronized (lock) {
                                        handler.sendEmptyMessage(0);
                                    }
                                } catch (Exception ex)
                                {
                                    // Do nothing
                                }
                                // The timer runs this one task, so its thread ends here.
                                t.cancel();
                        }};
                        
                        // The timer thread cannot touch the view, so it only posts a message and
                        // checkCards runs on the handler's thread.
                        // The delay is 1000 ms.
                        t.schedule(tt, 1000);
                    }
                    else secondCard=-1;
                }
            }
          } catch (java.lang.ArrayIndexOutOfBoundsException e)
          {
              // do nothing, it's click out of the game field
          }
          // Redraws after every release, including taps outside the field.
          invalidate();    
            break;

        default:
            break;
        }
       
        // Consuming every event makes the view receive the ACTION_UP that follows a press.
        return true;
    }
    
    //Handler 
    static class UpdateCardsHandler extends Handler {

    	@Override
        public void handleMessage(Message msg) {
            synchronized (lock) {
                checkCards();
            }
        }
        
       /**
        * A match hides both picks, clears them and lowers RemainOpen by two. Two unmatched picks
        * turn face down and are cleared. With fewer than two picks and no match, it only redraws.
        */
       public static void checkCards() {
        try{
          if (isMatch) {
              isMatch = false;
              MemoryMain.cardsState[firstCard>>8][firstCard&255] = MemoryMain.CARD_STATE.NON_VISIBLE;
              MemoryMain.cardsState[secondCard>>8][secondCard&255] = MemoryMain.CARD_STATE.NON_VISIBLE;

              secondCard = -1;
              firstCard = -1;
              MemoryMain.RemainOpen-=2;
          } else if ((firstCard != -1) && (secondCard != -1)) {
              MemoryMain.cardsState[firstCard>>8][firstCard&255] = MemoryMain.CARD_STATE.SHIRT;
              MemoryMain.cardsState[secondCard>>8][secondCard&255] = MemoryMain.CARD_STATE.SHIRT;

              secondCard = -1;
              firstCard = -1;
          }
            // invalidate to refresh gui
          MemoryMain.puzzleView.invalidate();
          } catch (Exception ex)
          {
              // Do nothing
          }
      }
    
    };
    
    /**
     * The timer task reaches this handler through the enclosing view.
     */
    private UpdateCardsHandler handler;
    
   
    }

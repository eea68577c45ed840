/*
 * Runs a single-screen dodging game: a background thread calls fizyka roughly every 20 ms to spawn
 * meteors, move them down, scroll the backdrop, score passed meteors and test the ship against
 * each meteor, then asks the Panel view to redraw. doDraw paints that shared state on the UI
 * thread, while touch and key handlers move the ship, change the volume or reset the game. fizyka,
 * doDraw and onKeyDown share the activity's lock, so the meteor list is never changed while
 * another of them walks it. Music starts with the resources and loops.
 */
package pl.valrorel.asteroids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class Asteroids extends Activity {

	private Panel main;
    private Bitmap tlo2;
    private Bitmap meteor1;
    private Bitmap statek;
    private Bitmap ruch;
    private Bitmap wybuch;
    private Bitmap gStudio;
    Random losuj;
    /**
     * Kept in spawn order; all meteors fall at the same speed and spawn on different ticks, so
     * index 0 is always the lowest one.
     */
    ArrayList<meteor> listaMetoerow = new ArrayList<meteor>();
    MediaPlayer player;

    
    int y1 = 10, y2 = 100;
    int ruchY1 = 0, ruchY2 = -480; // przewijane tlo, po dojsciu do 480 wraca na -480
    
    float statekX = 160, statekY = 360;
    int wynik = 0;
    float glosnosc = (float) 0.5;
    
    /**
     * Both flags are shared between the animation thread and the UI thread, hence volatile.
     */
    private volatile boolean running = true;
	private volatile boolean splashScreen = true;
    
    boolean czyKolizja = false;
    boolean mogePoruszyc = false;
    /**
     * Ticks since the last timed spawn; fizyka tries a spawn when it reaches 96.
     */
    int licznik = 0;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);
	zaladujZasoby();
	main = new Panel(this); 
	
	// Fixes the view at 320x480, the size fizyka assumes: the backdrop wraps at 480 and meteors
	// leave past y 480.
	setContentView(main, new ViewGroup.LayoutParams(320,480));


	// Started last, so the bitmaps and the Panel it invalidates already exist.
	new Thread(new AnimationLoop()).start(); 
	
	 
	
    }
    
    @Override
    protected void onDestroy() {

	super.onDestroy();
	player.stop();

    }
    
    @Override
    protected void onStop() {
        super.onStop();
        player.stop();

    }
    
    // muzyka zatrzymana w onStop gra znowu po powrocie
    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // A MediaPlayer stopped in onStop must be prepared again before start can play it.
            player.prepare();
            player.start();
        } catch (IOException e) { }
    }
    
    
    
    
    
    // laduje grafiki, uruchamia muzyke w petli i tworzy generator losowy
    private void zaladujZasoby() {
    	tlo2 = BitmapFactory.decodeResource(getResources(), R.drawable.tlo2);
    	meteor1 = BitmapFactory.decodeResource(getResources(), R.drawable.meteor2);
        ruch = BitmapFactory.decodeResource(getResources(), R.drawable.ruch);
        statek = BitmapFactory.decodeResource(getResources(), R.drawable.statek1);
        wybuch = BitmapFactory.decodeResource(getResources(), R.drawable.wybuch);
        
	     player= MediaPlayer.create(Asteroids.this, R.drawable.podklad);
	     player.setLooping(true);
	     player.start();
	     gStudio = BitmapFactory.decodeResource(getResources(), R.drawable.gstudio);
	     losuj = new Random();
    }
		   
   
    
    /**
     * Shows the splash for 3.5 s, then ticks about every 20 ms until the activity is destroyed; a
     * collision clears running, which freezes the game until Back resets it.
     */
    class AnimationLoop implements Runnable {
		public void run() {


	    try {
				Thread.sleep(3500);
		    } catch (InterruptedException ie) { }
	    splashScreen = false;

	    while (!isDestroyed()) {
		if (running) {
		    try {
			Thread.sleep(20);
		    } catch (InterruptedException ie) { }
		    fizyka();
		    if (czyKolizja) {
			running = false;
		    }
		    main.postInvalidate();
		}
	    }
	    
	}
    }
    
    
   
    
    /**
     * Runs only on the animation thread, once per tick, and does nothing while a collision is
     * flagged, so the scene stays frozen until Back clears czyKolizja.
     */
    private synchronized void fizyka() {
    	
    
    	
    	if (!czyKolizja) {
    	
    	// Both random values are drawn every tick, even when unused; nowyX ranges from 0 to 255.
    	int czyTworzyc = losuj.nextInt(2);
    	int nowyX = losuj.nextInt(256);
    	
    	// After a spawn licznik becomes 1 at the end of the tick, so the next timed attempt comes
    	// 96 ticks later.
    	if (licznik == 96) {
    		meteor nowyMeteo = new meteor();
    		
    		if (czyTworzyc == 1) {
    			listaMetoerow.add(nowyMeteo);
        		listaMetoerow.get(listaMetoerow.size()-1).pozycjaX = nowyX;
        		listaMetoerow.get(listaMetoerow.size()-1).pozycjaY = -64;
        		licznik = 0;
    		} else {
    			licznik = 90; // ponowna proba tworzenia meteoru po 6 obiegach
    		}
    	}
    	licznik ++;
    	
    	// Keeps at least one meteor in play, for example at the start or after Back.
    	if (listaMetoerow.isEmpty()) {
    		meteor nowyMeteo = new meteor();
    		listaMetoerow.add(nowyMeteo);
    		listaMetoerow.get(listaMetoerow.size()-1).pozycjaX = nowyX;
    		listaMetoerow.get(listaMetoerow.size()-1).pozycjaY = -64;
    	}
    	
    	boolean flaga = false;
    	// Each meteor falls 1 px per tick: from y -64 it passes 480 after 545 ticks, scoring one
    	// point.
    	for(int i=0;i<listaMetoerow.size();i++) {
    		listaMetoerow.get(i).pozycjaY = listaMetoerow.get(i).pozycjaY + 1;
    		
    		if (listaMetoerow.get(i).pozycjaY > 480) {
    			flaga = true;
    			wynik++;
    		}
    	}
    	
    	// Only index 0 is removed; since at most one meteor crosses per tick and it is the oldest,
    	// each is scored once.
    	if (flaga) {listaMetoerow.remove(0);}
    	
    	// Both copies of the ruch strip move 10 px per tick and stay 480 px apart; starting at
    	// multiples of 10 means they hit exactly 480 for the wrap.
    	ruchY1 = ruchY1 + 10;
    	ruchY2 = ruchY2 + 10;
    	
    	if (ruchY1 == 480) {
    		ruchY1 = -480;
    	}
    	if (ruchY2 == 480) {
    		ruchY2 = -480;
    	}
    	
    	
    	// Positions are bitmap origins. Example: ship at (160,360) and meteor at (200,330) differ
    	// by 40 and 30, within 50 and 40, so a hit is flagged and the loop stops.
    	for(int i=0;i<listaMetoerow.size();i++) {
    	
    	if ((Math.abs(statekX - listaMetoerow.get(i).pozycjaX)>50) || (Math.abs(statekY - listaMetoerow.get(i).pozycjaY)>40)) {
    		this.czyKolizja = false;
    	} else {
    		this.czyKolizja = true;
    		break;
    	}}
    	
    	
    	
    	}
    }
    

    
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

	int eventaction = event.getAction(); 

	float X = event.getX();
	float Y = event.getY(); 

	switch (eventaction ) { 

	case MotionEvent.ACTION_DOWN:
		// if touch area > statek to poruszaj statkiem
		if ((X > statekX) && (X < statekX + 64) && (Y > statekY + 64) && (Y < statekY + 128)){mogePoruszyc = true;} break;

	case MotionEvent.ACTION_MOVE: 
		if (mogePoruszyc) {
		// Keeps the finger 32 px right of and 64 px below the ship's origin.
		statekX=X - 32; statekY=Y-64;	
		}
		break;
	 

	case MotionEvent.ACTION_UP:
		mogePoruszyc = false;
		break; 

	} 


	return true;

	}
	
    
    /**
     * Runs on the UI thread via Panel.onDraw; the lock shared with fizyka keeps the list from
     * changing mid-frame.
     */
    private synchronized void doDraw(Canvas canvas, Paint paint) {

    	if (!splashScreen)    {

    		canvas.save();
    		// Drawn back to front: background, the two scrolling strips, meteors, the ship or
    		// explosion, then the score on top.
    		canvas.drawBitmap(tlo2, 0, 0, paint);
            canvas.drawBitmap(ruch, 0, ruchY1, paint);
            canvas.drawBitmap(ruch, 0, ruchY2, paint);
           
            
            for(int i=0;i<listaMetoerow.size();i++) {
      
            	canvas.drawBitmap(meteor1, listaMetoerow.get(i).pozycjaX, listaMetoerow.get(i).pozycjaY, paint);
       
            }
            
            if (czyKolizja) {
            	canvas.drawBitmap(wybuch, statekX, statekY, paint);
            } else {
            	canvas.drawBitmap(statek, statekX, statekY, paint);
            }
            
            Paint pedzel = new Paint();
            pedzel.setColor(Color.WHITE);
			pedzel.setTextSize(20);
			
			String ile = Integer.toString(this.wynik);
			canvas.drawText("Score : " + ile , 10, 30, pedzel);
            
            canvas.restore();
     
			}	

    	else {
    		
    		// Shown only during the first 3.5 s, until the loop clears splashScreen.
    		canvas.drawBitmap(gStudio, 0, 0, paint);

    	}

	}

    
  
    
    

	@Override
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back restores every field to its start value and sets running, restarting a finished
		// game; returning true keeps the activity open. Synchronized like fizyka, so the list is
		// never cleared under its loop.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			listaMetoerow.clear();
			y1 = 10; y2 = 100;
		    ruchY1 = 0; ruchY2 = -480;
		    statekX = 160; statekY = 360;
			wynik = 0;
			running = true;
			czyKolizja = false;
		    mogePoruszyc = false;
		    licznik = 0;

		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			onDestroy();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// Each press changes the volume by 0.1 on both channels; the guards stop further steps
			// near 0.1 and 0.9.
			if (this.glosnosc>0.1F) {this.glosnosc = this.glosnosc - (float) 0.1; player.setVolume(this.glosnosc, this.glosnosc);}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (this.glosnosc<0.9F) {this.glosnosc = this.glosnosc + (float) 0.1; player.setVolume(this.glosnosc, this.glosnosc);}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// D-pad steps the ship 3 px, only while it lies inside 0 to 256 horizontally and 64 to
			// 420 vertically.
			if (statekX>0) {statekX = statekX - 3;}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (statekX<256) {statekX = statekX + 3;}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (statekY>64) {statekY = statekY - 3;}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (statekY<420) {statekY = statekY + 3;}
		}

		return true;     
	}
    
    
	
    /**
     * Its only job is to pass onDraw on to doDraw with one reused Paint.
     */
    class Panel extends View {

    	Paint paint = new Paint();


    	public Panel(Context context) {

    		super(context);

    	}

		@Override
		protected void onDraw(Canvas canvas) {
			
    		doDraw(canvas, paint);
    		
    	}
    	
    }


}

package gmg.wizard.cut.custom.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * Plays a staged image animation, then opens Main after the splash time or after the first touch.
 */
public class Splash extends Activity {
   
   /**
    * Upper bound on the wait: 2400 ms is 2.4 seconds, unless a touch ends it sooner.
    */
   protected int _splashTime = 2400; // time to display the splash screen in ms
   private AsyncTask<Void, Void, Void> splashTask;
   private ImageView iv1, iv2, iv3, iv4, iv5;
   private Animation aFadeIn, aFadeInTwo, aFadeOut, aFadeOutTwo, aGone, aGoneTwo;

   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.splash);
      
      // execute returns the task itself, so splashTask is the monitor that doInBackground waits on and
      // onTouchEvent notifies.
      splashTask = new splashscreentask().execute(null,null,null);
      
      // find the ImageView control 
      iv1 = (ImageView) findViewById(R.id.iv1);
      iv2 = (ImageView) findViewById(R.id.iv3);
      iv3 = (ImageView) findViewById(R.id.iv4);
      iv4 = (ImageView) findViewById(R.id.iv5);
      iv5 = (ImageView) findViewById(R.id.iv6);

      // load the animation from xml
      aGone = AnimationUtils.loadAnimation(this, R.anim.gone);
      aGoneTwo = AnimationUtils.loadAnimation(this, R.anim.gonetwo);
      aFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
      aFadeInTwo = AnimationUtils.loadAnimation(this, R.anim.fadeintwo);
      aFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
      aFadeOutTwo = AnimationUtils.loadAnimation(this, R.anim.fadeouttwo);

      // cancel any pending animation
      iv1.clearAnimation();
      iv2.clearAnimation();
      iv3.clearAnimation();
      iv4.clearAnimation();
      iv5.clearAnimation();

      // start the first animation stage

      iv1.startAnimation(aGone);
      iv2.startAnimation(aFadeOut);
      iv3.startAnimation(aGone);
      iv4.startAnimation(aFadeOut);
      iv5.startAnimation(aGone);
      
      // set animation listener
      aGone.setAnimationListener(new AnimationListener() {

         public void onAnimationEnd(Animation animation) {
            // start aFadeIn when aGone ends (continue)
            iv1.startAnimation(aFadeIn);
            iv2.startAnimation(aGoneTwo);
            iv3.startAnimation(aFadeIn);
            iv4.startAnimation(aGoneTwo);
            iv5.startAnimation(aFadeIn);

         }

         public void onAnimationRepeat(Animation animation) {

         }

         public void onAnimationStart(Animation animation) {

         }

      });

      aFadeIn.setAnimationListener(new AnimationListener() {

         public void onAnimationEnd(Animation animation) {
            // start the next stage when aFadeIn ends
            iv1.startAnimation(aFadeOutTwo);
            iv2.startAnimation(aFadeInTwo);
            iv3.startAnimation(aFadeOutTwo);
            iv4.startAnimation(aFadeInTwo);
            iv5.startAnimation(aFadeOutTwo);
         }

         public void onAnimationRepeat(Animation animation) {

         }

         public void onAnimationStart(Animation animation) {

         }

      });

      aFadeOutTwo.setAnimationListener(new AnimationListener() {

         // aGoneTwo gets no listener, so the animation chain stops after this stage.
         public void onAnimationEnd(Animation animation) {
            // hide the odd images when aFadeOutTwo ends
            iv1.startAnimation(aGoneTwo);
            iv3.startAnimation(aGoneTwo);
            iv5.startAnimation(aGoneTwo);
         }

         public void onAnimationRepeat(Animation animation) {

         }

         public void onAnimationStart(Animation animation) {

         }

      });
      
   }
   

   /**
    * Processes splash screen touch events
    */
   @Override
   public boolean onTouchEvent(MotionEvent evt)
   {
          if(evt.getAction() == MotionEvent.ACTION_DOWN)
          {
              // notifyAll must hold the monitor of splashTask, or it throws IllegalMonitorStateException.
              synchronized(splashTask)
              {
                  splashTask.notifyAll();
              }
          }
      // Every touch is consumed, but only ACTION_DOWN shortens the wait.
      return true;
   }
   
   
   //calls the main activity after the splash screen
   private class splashscreentask extends AsyncTask <Void, Void, Void> {

   	@Override
   	protected Void doInBackground(Void... params) {
   		synchronized(this)
   		{
   			try{
   				// Returns after _splashTime ms or when a touch notifies; either way onPostExecute
   				// then opens Main.
   				wait(_splashTime);
   			} catch(InterruptedException e)
   			{
   				e.printStackTrace();
   			}

   		}
   		return null;
   	}
   	

   	protected void onPostExecute(Void result)
   	{
   		// Finishing first keeps the splash screen off the back stack.
   		finish();
   		
   		Intent i = new Intent();
   		i.setClass(Splash.this, Main.class);
   		startActivity(i);
       	}  	
   }
}

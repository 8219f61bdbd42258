package gmg.wizard.cut.custom.shortcuts;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Configuration activity: sends the widget id and icon size to Main, then builds the widget from
 * the saved preferences.
 */
public class WidgetActivity extends Activity {

    private int mAppWidgetId;
    private Context mcontext;
    
    /**
     * Defaults to 72 by 72; each size subclass overrides both getters.
     */
    public int getWidth()
    {
    	return 72;
    }
    
    public int getHeight()
    {
    	return 72;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        mcontext = this;
        
        // With no extras there is no widget id, so the activity only closes.
        if (extras != null) {
            // If the id is missing, INVALID_APPWIDGET_ID is forwarded to Main as is.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            Intent i = new Intent(this, Main.class);
        	
        	//send along widget id and dimensions
        	i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        	i.putExtra(Main.WIDGET, true);
        	i.putExtra(Main.ICONHEIGHT, getHeight());
        	i.putExtra(Main.ICONWIDTH, getWidth());
        	
        	// Request code 1 is checked in onActivityResult, so change both together.
        	startActivityForResult(i, 1);
        }
        else {
        	//no widgetid, finish this
        	finish();
        }
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        super.onActivityResult(requestCode, resultCode, data);
        // Make sure the request was successful
        if (resultCode == RESULT_OK) {
	
	    	
	    	if (requestCode == 1)
	    	{
    		
		    	//read in from shared preferences and set bitmaps
		    	AppInfo appinfo = new AppInfo();
		    	appinfo.getPreferences(mcontext, mAppWidgetId);
		    	
		    	//need to retrieve specific info for this button from appinfo object
		        Intent launchapp = new Intent();
		        launchapp.setComponent(new ComponentName(appinfo.pname, appinfo.classname));
		        
		        Intent launch;
		        
		       
		        //dialed numbers and messages require special intents
		        if(appinfo.classname.equals(Intent.ACTION_CALL))
		        { //set to call?
		        	launch = new Intent(Intent.ACTION_CALL, Uri.parse(appinfo.pname));
		        }
		        else if(appinfo.classname.equals(Intent.ACTION_DIAL))
		        { //set to dial?
		        	launch = new Intent(Intent.ACTION_DIAL, Uri.parse(appinfo.pname));
		        }
		        else if(appinfo.classname.equals(Intent.ACTION_SENDTO))
		        { //set to sms?
		        	launch = new Intent(Intent.ACTION_SENDTO, Uri.parse(appinfo.pname));
		        }
		        else
		        {
		        	launch = launchapp;
		        }
		        
		        //create wrapper for intent
		        PendingIntent pendingIntent = PendingIntent.getActivity(mcontext, 0, launch, 0);
		        
		    	RemoteViews views = new RemoteViews(mcontext.getPackageName(), R.layout.widgetlayout);
		    			        
		        if ((appinfo.classname == "") || (appinfo.pname == "") || (appinfo.widgetname == "")) //no info to load, so empty widget state
		        { 
		        	//just display error
		        	Log.d("widgetconfigure","classname was empty");
		        	
		        }
		        else //load app icon into button
		        {
		        	//load bitmap
			        Bitmap buttonbitmap = Utilities.readInternalBitmap(mcontext, appinfo.widgetname);
			        
			        //change the image displayed on the ImageViewButton  to the ICON
			        views.setImageViewBitmap(R.id.widgetbutton, buttonbitmap);
			        views.setInt(R.id.widgetbutton, "setBackgroundResource", R.drawable.redstatedrawable);
		        }
		        		        
		        //set pending intents here
		        views.setOnClickPendingIntent(R.id.widgetbutton, pendingIntent);
		        
		        //get instance of widget manager and update view
		        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mcontext);
		        // The host sends no update after configuration, so the first drawing happens here.
		        appWidgetManager.updateAppWidget(mAppWidgetId, views);
		        
		        //create result for calling activity
	            Intent resultValue = new Intent();
	            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            	// RESULT_OK with the widget id confirms the widget; finishing without it leaves
            	// RESULT_CANCELED, and the host drops the widget.
            	setResult(RESULT_OK, resultValue);
            	
            	finish();
	    	}
        } else {
        	//no info in activity, so just finish tasks
        	finish();
        }
    }
    
}

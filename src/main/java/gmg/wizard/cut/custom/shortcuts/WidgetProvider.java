package gmg.wizard.cut.custom.shortcuts;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Redraws each widget from the preferences stored under its id; size subclasses add nothing.
 */
public class WidgetProvider extends AppWidgetProvider {
	
    static final String COUNT = "count";

    @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	        int[] appWidgetIds) {
		
		// An empty id array means the loop does no work.
		int N = appWidgetIds.length;
		
	    for (int i=0; i<N; i++) {
	        int appWidgetId = appWidgetIds[i];
	        
	        //need to retrieve specific info for this button from shared preferences
	        AppInfo appinfo = new AppInfo();
	        appinfo.getPreferences(context, appWidgetId); //get info from widgetid preferences
	        
	        // Widgets with no stored info are left as the host last drew them.
	        if ((appinfo.classname == "") || (appinfo.pname == "") || (appinfo.widgetname == "")) //no info to load, so empty widget state
	        { 
	        	//do nothing
	        }
	        else
	        {
	        	 //load bitmap
		        Bitmap buttonbitmap = Utilities.readInternalBitmap(context, appinfo.widgetname);
		        
		        Intent launchapp;
		        
		        //if the bitmap failed to load, show the launcher icon with a harmless intent
		        if (buttonbitmap == null)
		        {
		        	// Started without extras, Widget1x1 finishes at once, so a tap does nothing
		        	// visible.
		        	launchapp = new Intent(context, Widget1x1.class); //empty but valid intent, to catch cannot launch
		        	//set bitmap to something
		        	buttonbitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		        }
		        else
		        {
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
			        	launch = new Intent();
			        	launch.setComponent(new ComponentName(appinfo.pname, appinfo.classname));
			        }
		        	launchapp = launch;
		        }
		        
		        //create wrapper for intent
		        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchapp, 0);
		        
		    	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
		    			        
		        //change the image displayed on the ImageViewButton  to the ICON
		        views.setImageViewBitmap(R.id.widgetbutton, buttonbitmap);
		        views.setInt(R.id.widgetbutton, "setBackgroundResource", R.drawable.redstatedrawable);
		        
		        //set pending intents here
		        views.setOnClickPendingIntent(R.id.widgetbutton, pendingIntent);
		        
		        //get instance of widget manager and update view
		        appWidgetManager.updateAppWidget(appWidgetId, views);
	        }
	    }
	}
    
   
}

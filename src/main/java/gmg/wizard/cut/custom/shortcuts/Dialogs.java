/*
 * Builds full-screen translucent pick dialogs for four kinds of add-on packs (frames, shapes,
 * textures and backgrounds), each with one preset button per pack. Every show method makes a Pack
 * array and asks the PackageManager which installed activities answer that kind's action. It marks
 * packs whose package matches as downloaded and pins their intent to that package, then binds each
 * pack to its button through setUpButton and shows the dialog. A click starts the pack's activity
 * for a result when it is downloaded, or else calls a per-index method on the host. The click then
 * dismisses the dialog. Frame and shape packs cast the host to Main, and texture and background
 * packs cast it to PackStore.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.List;

public class Dialogs {

	/**
	 * Serves both as the query action for installed texture packs and as the action of each
	 * texture pack's own intent.
	 */
	static final String ACTION_PICK_TEXTURE="gmg.texture.wizard.cut.TEXTURES";

	public static void showFramesDialog(Context mcontext,	final Main main) {
		// Index 0 names this app's own package; the click handler has no not-downloaded branch for
		// index 0, so if it is not found a click only dismisses the dialog.
		Pack[] packs=new framePack[]{
				new framePack("gmg.frames.wizard.cut.PICUTRE_FRAME","gmg.wizard.cut.custom.shortcuts",0,R.id.frames0,"Frames0\nDownload"),
				new framePack("gmg.frames.wizard.cut.PICUTRE_FRAME","gmg.wizardcut.picture.frames.one",1,R.id.frames1,"Frames1\nDownload"),
				new framePack("gmg.frames.wizard.cut.PICUTRE_FRAME","gmg.wizardcut.picture.frames.two",2,R.id.frames2,"Frames2\nDownload"),
				new framePack("gmg.frames.wizard.cut.PICUTRE_FRAME","gmg.wizardcut.picture.frames.three",3,R.id.frames3,"Frames3\nDownload"),
				};
		// This intent is only for the query; each pack keeps its own intent, which checkResInfo
		// may pin to a package.
		Intent packIntent= new Intent("gmg.frames.wizard.cut.PICUTRE_FRAME");
		List<ResolveInfo>resInfo=mcontext.getPackageManager().queryIntentActivities(packIntent, 0);
		for(ResolveInfo r : resInfo){
			for(int i=0; i<packs.length; i++){
				// The guard keeps a found pack from being set back to false by later entries for
				// other packages: with resolved packages [A, B] and a pack for B, r=A gives false,
				// then r=B gives true and pins the intent to B.
				if(!packs[i].downloaded )packs[i].downloaded=checkResInfo(r, packs[i].packagename, packs[i].intent);
			}
		}


		// Every pack's buttonId must exist in this layout, since setUpButton uses the view
		// returned by findViewById without a null check.
		Dialog framesDialog=new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
		framesDialog.setContentView(R.layout.dialogframes);
		for(int i=0; i<packs.length; i++){
			setUpButton(framesDialog,main,packs[i]);
		}
		framesDialog.show();
	}

	public static void showShapesDialog(Context mcontext, final Main main) {

		Pack[] packs=new shapePack[]{
				new shapePack("gmg.shapes.one.wizard.cut.SHAPES_MASK","gmg.wizard.cut.custom.shortcuts",0,R.id.shapes0,"Shapes0\nDownload"),
				new shapePack("gmg.shapes.one.wizard.cut.SHAPES_MASK","gmg.shapes.one.wizard.cut",1,R.id.shapes1,"Shapes1\nDownload"),
				new shapePack("gmg.shapes.one.wizard.cut.SHAPES_MASK","gmg.shapes.two.wizard.cut",2,R.id.shapes2,"Shapes2\nDownload"),
				new shapePack("gmg.shapes.one.wizard.cut.SHAPES_MASK","gmg.shapes.three.wizard.cut",3,R.id.shapes3,"Shapes3\nDownload"),
				new shapePack("gmg.shapes.one.wizard.cut.SHAPES_MASK","gmg.shapes.four.wizard.cut",4,R.id.shapes4,"Shapes4\nDownload"),
				new shapePack("gmg.shapes.one.wizard.cut.SHAPES_MASK","gmg.shapes.five.wizard.cut",5,R.id.shapes5,"Shapes5\nDownload")
				};

		// All shape packs share this one action, so packs are told apart only by package name.
		Intent packIntent= new Intent("gmg.shapes.one.wizard.cut.SHAPES_MASK");
		List<ResolveInfo>resInfo=mcontext.getPackageManager().queryIntentActivities(packIntent, 0);
		for(ResolveInfo r : resInfo){
			for(int i=0; i<packs.length; i++){
				if(!packs[i].downloaded )packs[i].downloaded=checkResInfo(r, packs[i].packagename, packs[i].intent);
			}
		}

		Dialog shapesDialog=new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);		
		shapesDialog.setContentView(R.layout.dialogshapes);
		for(int i=0; i<packs.length; i++){
			setUpButton(shapesDialog,main,packs[i]);
		}
		shapesDialog.show();
	}

	/**
	 * activity is a Main or a BackgroundPreview: each pack casts it to PackStore when its listener is
	 * attached.
	 */
	public static void showTexturesDialog(Context mcontext, final Activity activity){

		Pack[] packs=new Pack[]{
				new texturePack(ACTION_PICK_TEXTURE,"gmg.wizard.cut.custom.shortcuts",0,R.id.button0,"Grunge\nDownload"),
				new texturePack(ACTION_PICK_TEXTURE,"gmg.texture.grunge.wizard.cut",1,R.id.button1,"Grunge\nDownload"),
				new texturePack(ACTION_PICK_TEXTURE,"gmg.texture.metal.wizard.cut",2,R.id.button2,"Metal\nDownload"),		
				new texturePack(ACTION_PICK_TEXTURE,"gmg.textures.brick.wizard.cut",3,R.id.button3,"Brick\nDownload"),
				new texturePack(ACTION_PICK_TEXTURE,"gmg.texture.wood.wizard.cut",4,R.id.button4,"Wood\nDownload"),
				new texturePack(ACTION_PICK_TEXTURE,"gmg.texture.rust.wizard.cut",5,R.id.button5,"Rust\nDownload")
				};

		Intent packIntent= new Intent(ACTION_PICK_TEXTURE);
		List<ResolveInfo>resInfo=mcontext.getPackageManager().queryIntentActivities(packIntent, 0);
		for(ResolveInfo r : resInfo){
			for(int i=0; i<packs.length; i++){
				if(!packs[i].downloaded )packs[i].downloaded=checkResInfo(r, packs[i].packagename, packs[i].intent);
			}
		}

		// The textures dialog passes the activity on unchanged; the pack's listener does the
		// PackStore cast when setUpButton attaches it.
		Dialog dialog=new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialogtextures);
		for(int i=0; i<packs.length; i++){
			setUpButton(dialog,activity,packs[i]);
		}

		dialog.show();
	}

	/**
	 * Same rule as the textures dialog: activity must be a PackStore.
	 */
	public static void showBackgroundsDialog(Context mcontext, final Activity activity){
		Pack[] packs=new Pack[]{
				new backgroundPack(Main.ACTION_WIDGET_BACK_PICK,"gmg.wizard.cut.custom.shortcuts",0,R.id.button0,"Backgrounds0\nDownload"),
				new backgroundPack(Main.ACTION_WIDGET_BACK_PICK,"gmg.backgrounds.one.wizard.cut",1,R.id.button1,"Backgrounds1\nDownload"),
				new backgroundPack(Main.ACTION_WIDGET_BACK_PICK,"gmg.backgrounds.two.wizard.cut",2,R.id.button2,"Backgrounds2\nDownload"),
				new backgroundPack(Main.ACTION_WIDGET_BACK_PICK,"gmg.backgrounds.three.wizard.cut",3,R.id.button3,"Backgrounds3\nDownload")
				};

		// Matched against Main.ACTION_WIDGET_BACK_PICK, the same action each background pack's
		// intent carries.
		Intent packIntent= new Intent(Main.ACTION_WIDGET_BACK_PICK);
		List<ResolveInfo>resInfo=mcontext.getPackageManager().queryIntentActivities(packIntent, 0);
		for(ResolveInfo r : resInfo){
			for(int i=0; i<packs.length; i++){
				if(!packs[i].downloaded )packs[i].downloaded=checkResInfo(r, packs[i].packagename, packs[i].intent);
			}
		}


		Dialog dialog=new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialogbackgrounds);
		for(int i=0; i<packs.length; i++){
			setUpButton(dialog,activity,packs[i]);
		}

		dialog.show();
	}

	/**
	 * The store searches of the texture and background packs, offered by Main and BackgroundPreview.
	 */
	public interface PackStore {
		void btnTextGrunge(View v);
		void btnTextMetal(View v);
		void btnTextBrick(View v);
		void btnTextWood(View v);
		void btnTextRust(View v);
		void btnWidget1(View v);
		void btnWidget2(View v);
		void btnWidget3(View v);
	}

	/**
	 * A downloaded pack keeps the button's layout text; a missing one shows its label plus
	 * "Download". The listener is attached in both cases, so downloaded must already be final when
	 * this runs.
	 */
	public static void setUpButton(Dialog dialog, Activity activity,	Pack p) {
		Button button = (Button) dialog.findViewById(p.buttonId);
		if (!p.downloaded) button.setText(p.buttonText);
		p.setOnClickListener(button,activity,dialog);
	}

	/**
	 * On an exact package name match this mutates packIntent with setPackage, so a later
	 * startActivityForResult goes only to that package; any other entry returns false and leaves
	 * the intent as it was. The log call uses the expected package name as its tag.
	 */
	public static boolean checkResInfo(ResolveInfo r, String packagename, Intent packIntent) {
		Log.d(packagename, r.activityInfo.packageName);
		boolean found=false;
		if (r.activityInfo.packageName.equals(packagename)){
			packIntent.setPackage(r.activityInfo.packageName);
			found=true;
		}
		return found;
	}

	/**
	 * Holds one button's state: downloaded starts false and only the show methods' query loops set
	 * it, before the listener is attached.
	 */
	public static abstract class Pack{
		final Intent intent;
		final int index;
		String packagename;
		boolean downloaded;
		final int buttonId;
		final String buttonText;
		Pack(String intentString,String packagename,int index, int buttonId, String buttonText){ 
			// A fresh Intent per pack, so pinning one pack's package does not touch another pack's
			// intent.
			intent=new Intent(intentString);
			this.packagename=packagename;
			this.index=index;
			this.buttonId=buttonId;
			this.buttonText=buttonText;
		}
		public abstract void setOnClickListener(Button button, final Activity activity, final Dialog dialog);
	}
	public static class framePack extends Pack{
		framePack(String intentString, String packagename, int index,
				int buttonId, String buttonText) {
			super(intentString, packagename, index, buttonId, buttonText);
		}
		/**
		 * Throws ClassCastException if activity is not a Main.
		 */
		public void setOnClickListener(Button button, final Activity activity, final Dialog dialog) {
			final Main main=(Main)activity;
			button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					if (downloaded){
						// The result comes back to Main with PICK_FROM_PICTURE_FRAME as the
						// request code.
						main.startActivityForResult(intent, Main.PICK_FROM_PICTURE_FRAME);
					}else{
						if (index==1) main.btnPicFrame1(null);
						if (index==2) main.btnPicFrame2(null);
						if (index==3) main.btnPicFrame3(null);						
					}
					dialog.dismiss();
				};
			});
		}
	}
	public static class shapePack extends Pack{		
		shapePack(String intentString, String packagename, int index,
				int buttonId, String buttonText) {
			super(intentString, packagename, index, buttonId, buttonText);
		}
		public void setOnClickListener(Button button, final Activity activity, final Dialog dialog) {
			final Main main=(Main)activity;
			button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					if (downloaded){
						// The chosen shape pack's result returns to Main under RESULT_SHAPE_MASK.
						main.startActivityForResult(intent, Main.RESULT_SHAPE_MASK);
					}else{
						if (index==1) main.btnShape1(null);
						if (index==2) main.btnShape2(null);
						if (index==3) main.btnShape3(null);
						if (index==4) main.btnShape4(null);
						if (index==5) main.btnShape5(null);
					}
					dialog.dismiss();
				};
			});
		}
	}
	public static class texturePack extends Pack{		
		texturePack(String intentString, String packagename, int index,
				int buttonId, String buttonText) {
			super(intentString, packagename, index, buttonId, buttonText);
		}
		public void setOnClickListener(Button button, final Activity activity, final Dialog dialog) {
			// The cast happens when the listener is attached, not on click, so a host that is not
			// a PackStore fails as soon as the dialog is built.
			final PackStore store=(PackStore)activity;
			button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					if (downloaded){
						// The activity starts the pack, so the result reaches whichever host
						// opened the dialog, under RESULT_TEXTURE.
						activity.startActivityForResult(intent, Main.RESULT_TEXTURE);
					}else{
						if (index==1) store.btnTextGrunge(null);
						if (index==2) store.btnTextMetal(null);
						if (index==3) store.btnTextBrick(null);
						if (index==4) store.btnTextWood(null);
						if (index==5) store.btnTextRust(null);
					}
					dialog.dismiss();
				};
			});
		}
	}
	public static class backgroundPack extends Pack{		
		backgroundPack(String intentString, String packagename, int index,
				int buttonId, String buttonText) {
			super(intentString, packagename, index, buttonId, buttonText);
		}
		public void setOnClickListener(Button button, final Activity activity, final Dialog dialog) {
			final PackStore store=(PackStore)activity;
			button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					if (downloaded){
						// Background picks return under Main.PICK_FROM_WIDGET_BACK to the host
						// activity.
						activity.startActivityForResult(intent, Main.PICK_FROM_WIDGET_BACK);
					}else{
						if (index==1) store.btnWidget1(null);
						if (index==2) store.btnWidget2(null);
						if (index==3) store.btnWidget3(null);
					}
					dialog.dismiss();
				};
			});
		}
	}
}

/*
 * Starts the ways an image can reach Main. Gallery and camera go through
 * Main.startActivityForResult with Main's request codes, so the picked image arrives in Main's
 * result handling. Textures and backgrounds open app dialogs instead of activities. The camera
 * path stores its target file in the static mImageCaptureUri before starting, and that is the only
 * place the result handler can find it.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the image sources for Main: gallery, camera, texture and background packs. Their results
 * come back to Main.onActivityResult, which crops them through CropImage.
 */
public class CropDialog {

	/**
	 * Static because the editor's crop menu starts the camera from its own CropDialog, while Main
	 * reads the file back through the one it made in onCreate.
	 */
	public static Uri mImageCaptureUri;
	private Context mContext;
	private Main main;

	public CropDialog(Context context, Main main) {
		mContext = context;
		this.main = main;
	}

	public void startGalleryIntent() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The chooser accepts any app that returns image content, and PICK_FROM_FILE tells this
		// result apart from the camera's.
		main.startActivityForResult(Intent.createChooser(intent, "Complete action using"), Main.PICK_FROM_FILE);
	}

	public void startCameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this new file.
		mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				"tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		main.startActivityForResult(intent, Main.PICK_FROM_CAMERA);
	}

	public void startTextureIntent() {
		Dialogs.showTexturesDialog(mContext, main);
	}

	public static void showBackgroundIntent(Context context, Main main) {
		Dialogs.showBackgroundsDialog(context, main);
	}
}

/*
 * Builds the colour from four 0–255 seek bars, bar i filling the byte at bit 24−8i (alpha first),
 * whereas the library's dialog picks through a hue bar and a saturation/value square.
 */
package afzkl.development.mColorPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.example.imageeditlibrary.R;

/**
 * Stand-in for ColorPickerDialog of the afzkl mColorPicker library (outside code that no registry
 * serves). Layout dialog_color_picker: color_picker_view holds four seek bars (alpha, red, green,
 * blue), old_color_panel shows the initial colour, new_color_panel the picked one. The buttons are
 * the AlertDialog's own, set by the caller.
 */
public class ColorPickerDialog extends AlertDialog {

	private final LinearLayout picker;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_color_picker, null);
		picker = (LinearLayout) view.findViewById(R.id.color_picker_view);
		view.findViewById(R.id.old_color_panel).setBackgroundColor(initialColor);
		final View newColor = view.findViewById(R.id.new_color_panel);
		SeekBar.OnSeekBarChangeListener l = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar s, int p, boolean user) {
				newColor.setBackgroundColor(getColor());
			}
			public void onStartTrackingTouch(SeekBar s) {
			}
			public void onStopTrackingTouch(SeekBar s) {
			}
		};
		for (int i = 0; i < 4; i++) {
			SeekBar bar = (SeekBar) picker.getChildAt(i);
			bar.setProgress((initialColor >>> (24 - 8 * i)) & 0xff);
			bar.setOnSeekBarChangeListener(l);
		}
		newColor.setBackgroundColor(getColor());
		// Like the library, the alpha slider is hidden until the caller shows it.
		setAlphaSliderVisible(false);
		setView(view);
	}

	public void setAlphaSliderVisible(boolean visible) {
		picker.getChildAt(0).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public int getColor() {
		int color = 0;
		for (int i = 0; i < 4; i++)
			color |= ((SeekBar) picker.getChildAt(i)).getProgress() << (24 - 8 * i);
		return color;
	}
}

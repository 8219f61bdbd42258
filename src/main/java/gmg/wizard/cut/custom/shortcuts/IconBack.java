/*
 * An Activity that declares no members, so it keeps Activity's default behaviour.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.app.Activity;

public class IconBack extends Activity {
}

/*
 * Empty activity base extending SherlockActivity that adds no behavior.
 */
package gmg.wizard.cut.custom.shortcuts;

import com.actionbarsherlock.app.SherlockActivity;

public class BaseActivity extends SherlockActivity {

}

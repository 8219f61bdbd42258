/*
 * Runs the editor that builds a launcher shortcut icon or a widget image from two stacked bitmap
 * layers, a background and a text label, then broadcasts the shortcut or stores the widget data.
 * Pickers, crop screens, contact picks and icon packs are started with startActivityForResult, and
 * onActivityResult sends each request code to setNewIconBitmap, setBackground or a new shortcut
 * intent. Results that arrive before the first onResume are parked in fields and replayed when the
 * pager builds its Options page. Every edit ends in drawCanvas, which clears the shared
 * canvasBitmap and paints the back layer, then the front layer, each with its rotation, flip,
 * scale and translation. The pager adapter inflates four pages and fills the view fields the rest
 * of the class uses, so most handlers need those pages built first.
 */
package gmg.wizard.cut.custom.shortcuts;

import afzkl.development.mColorPicker.ColorPickerDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.android.camera.CropImage;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Main activity for the Wizard Cut app, the activity creates the icon, names the icon and creates the intent.
 * Also holds the Layer and pager adapter inner classes.
 */
public class Main extends BaseActivity implements Dialogs.PackStore {
    /* Layer ids */

    public static final int BACK = 0;
    /**
     * FRONT and BACK serve three roles: layer ids, menu item ids in onCreateOptionsMenu, and the
     * type argument of setBack in setBackgrounds, where BACK picks the editor background and FRONT
     * picks the page backgrounds.
     */
    public static final int FRONT = 1;
    static final int PICK_ACTIVITY = 10;
    /**
     * Scratch rectangles that configureBounds reuses for the FIT_* mapping, so no RectF is
     * allocated on each redraw. They are static, so every instance of the activity shares them.
     */
    private static final RectF SRC_RECT = new RectF();
    private static final RectF DST_RECT = new RectF();
    /**
     * Request codes for startActivityForResult. onActivityResult tests them in a fixed if/else
     * order, so a new code must differ from the ones already tested, or it lands in an earlier
     * branch.
     */
    static final int APPS = 1;
    static final int SYSTEMAPPS = 2;
    static final int DIRECTCALL = 3;
    static final int EXISTINGAPPS = 3;
    static final int APP_IMAGE_SELECT = 6;
    static final int LAUNCHERPRO = 4;
    /**
     * Intent actions for icon pack pickers. iconDialog queries ACTION_ADW_PICK_ICON and
     * ACTION_WIZARDCUT_PICK_ICON to decide which packs go into its choosers.
     */
    private static final String ACTION_LP_PICK_ICON = "com.fede.launcher.THEME_ICONPACK";
    static final String ACTION_GO_PICK_ICON = "com.gau.go.launcherex.theme";
    private static final String ACTION_ADW_PICK_ICON = "org.adw.launcher.icons.ACTION_PICK_ICON";
    private static final String ACTION_CRAZY_PICK_ICON = "cdproductions.crazyicons.TWO";
    private static final String ACTION_WIZARDCUT_PICK_ICON = "gmg.wizard.cut.custom.shortcuts.ACTION_PICK_ICON";
    /* Editor data tags*/
    static final String STORAGEBITMAP = "iconBitmap";
    /**
     * STORAGEBITMAP and BACKGROUNDBITMAP name internal files that carry bitmaps between this
     * editor and the activities it starts. One side writes them with Utilities.writeinternalbitmap
     * and the other reads them with Utilities.readInternalBitmap. The remaining names are intent
     * extra keys.
     */
    static final String WIDGET = "widget";
    /**
     * MODE carries APPS or SYSTEMAPPS to the app list, and it carries the widget flag to the
     * restore screen.
     */
    static final String MODE = "mode";
    /**
     * onCreate reads these extras as dp values, but the editor passes its already converted pixel
     * sizes on to the child activities under the same keys.
     */
    static final String ICONHEIGHT = "iconheight";
    static final String ICONWIDTH = "iconwidth";
    static final String HASBACKGROUND = "hasbackground";
    static final String BACKGROUNDBITMAP = "backgroundbitmap";
    static final int CUSTOM_ICON = 5;
    static final int CROP_RESULT = 22;
    static final int GALLERY_CROP = 4;
    static final int RESULT_SHAPE_MASK = 19;
    static final int RESTORE = 18;
    /* Icon Packs */
    static final int PICK_STANDARD_MENU = 9;
    static final int PICK_FROM_WIDGET_BACK = 11;
    static final int PICK_FROM_ICON_PACK_ADW = 8;
    static final int PICK_FROM_ICON_PACK_CRAZY = 12;
    static final int PICK_FROM_ICON_PACK_GO = 14;
    static final String ACTION_WIDGET_BACK_PICK = "gmg.backgrounds.one.wizard.cut.WIDGET_BACK";
    static final int PICK_FROM_PICTURE_FRAME = 20;
    static final int PICK_FROM_CAMERA = 21;
    static final int PICK_FROM_FILE = 23;
    /*Texture Pack*/
    static final int RESULT_TEXTURE = 24;
    /* Launcher Activity Tags */
    static final int DIRECTDIAL = 15;
    /**
     * Request codes for the contact picks. Each one selects the action (call, dial or message)
     * that PhoneShortcut builds when the contact comes back.
     */
    static final int DIRECTMESSAGE = 16;
    static final int EXISTING_APP_SELECT = 17;
    /**
     * RESULT_SHARE only triggers deletion of the temporary share file, whatever result code the
     * chooser returns.
     */
    static final int RESULT_SHARE = 25;
    /* Keys for shared prefs */
    protected static final String PREFS_NAME = "backup";
    /* Pager pages */
    private static final int Preview = 0;
    /**
     * Pager positions. They must match the order of CONTENT, because instantiateItem switches on
     * the position and getPageTitle indexes CONTENT with it.
     */
    private static final int Icon = 1;
    private static final int Assets = 2;
    private static final int Options = 3;
    /**
     * One tab title per page. getCount returns the length of this array, so adding a page needs a
     * title here and a case in instantiateItem.
     */
    private static final String[] CONTENT = new String[]{"Editor", " Icon ", "Assets", " Info "};
    /**
     * View fields are null until MyPagerAdapter inflates their page. Methods that touch them
     * assume the pager has already built that page.
     */
    public ImageView previewImage;
    public RelativeLayout frontSelectLayout;
    public RelativeLayout rvBackground;
    public ImageView fullImage;
    public ImageView previewImageB;
    public LinearLayout fullLayout;
    /**
     * Rebuilt each time dMove or dScale opens, then passed to drawMove and drawScale.
     */
    private Paint filterPaint;
    private CropDialog cropDialog;
    /**
     * backgroundRect is inset by 6 px on each side, the same 6 px that setPreviewBackground pads
     * around the icon on top of a background. noBackgroundRect covers the full icon and is the
     * destination for layers drawn without a matrix.
     */
    private Rect backgroundRect;
    private Rect noBackgroundRect;
    private TextView previewText;
    private LinearLayout previewLayout;
    private ImageButton activityButton;
    /**
     * mainCanvas draws into canvasBitmap. Both are created together on the first drawCanvas and
     * reused afterwards, so canvasBitmap keeps the icon size it had at that moment.
     */
    private Canvas mainCanvas;
    private Bitmap canvasBitmap;
    private Paint canvasPaint;
    //The icon is drawn from two layers, the Front and the Back
    private Layer frontLayer = new Layer();
    /**
     * drawLayers paints backLayer first and frontLayer over it. Both instances live as long as the
     * activity; only their bitmaps and transforms change.
     */
    private Layer backLayer = new Layer();
    /**
     * Chooses which layer receives new bitmaps, transforms, scale types and merges.
     * getSelectedLayer treats any value other than FRONT as BACK.
     */
    private int layerSelected = FRONT;
    private TextView fullText;
    private Context mcontext = this;
    /**
     * Null until an activity, contact or restored entry is chosen; setShortcut refuses to save
     * while it is null. It is the outer INSTALL_SHORTCUT broadcast, and it holds the launch intent
     * in EXTRA_SHORTCUT_INTENT.
     */
    private Intent shortcutIntent;
    /**
     * Contact URI for call, dial and message shortcuts. It is passed to createAppinfo when the
     * shortcut or widget is saved.
     */
    private Uri phoneUri;
    /**
     * False while the front layer holds only the placeholder launcher icon. In that state
     * setIconBitmapMaybe may replace the icon, and configureBounds measures frontLayer.bitmap
     * instead of the layer's chip drawable. Calls to setIconBitmap and mergeLayers set it to true.
     */
    private boolean imageSelected = false;
    /**
     * Pixel size of the icon and the canvas, fixed in onCreate. Layer canvases, backgrounds and
     * the widget preview bitmap are all made at this size.
     */
    private int iconwidth;
    private int iconheight;
    /**
     * When true, the label is gone from the preview, and getPreviewBitmap leaves no room for a
     * label below the icon.
     */
    private boolean hideLabel = false;
    /**
     * Set by dMove and dScale to the selected layer's bitmap, and used there to check that the
     * layer is not empty before the dialog opens.
     */
    private Bitmap selectedLayerBitmap;
    /**
     * The background scaled to icon size, which getPreviewBitmap draws under the icon.
     * backgroundSet becomes true once setBackground receives a bitmap, and no code here sets it
     * back to false.
     */
    private Bitmap backgroundBitmap;
    private boolean backgroundSet = false;
    private SubMenu subMenu;
    private LinearLayout imagePanel;
    private LinearLayout widgetPanel;
    private LinearLayout layerPanel;
    private LinearLayout extrasPanel;
    private LinearLayout toolbarPanel;
    private ImageButton showToolbarButton;
    private RelativeLayout backSelectLayout;
    private TextView txtFrontLay;
    private TextView txtBackLay;
    private TextView txtInfoTitle;
    public ScrollView iconBackground;
    public ScrollView assetBackground;
    public ScrollView optionBackground;
    /**
     * Widget id from the launching intent, or INVALID_APPWIDGET_ID when absent. setwidget stores
     * the preferences under this id.
     */
    private int mAppWidgetId;
    private Uri mImageCaptureUri;
    private boolean tutStatus = false;
    private AppInfo appinfo = new AppInfo();
    private ImageButton iconButton;
    /**
     * True when the editor configures a widget instead of placing a shortcut. It is chosen once in
     * onCreate from the WIDGET extra, and this class never assigns it again.
     */
    private boolean widget;
    /**
     * Created when the Preview page is inflated. Every btn*Opt handler forwards to it, so those
     * handlers need that page built.
     */
    private ImageEditor imageEditor;
    private Typeface mFont;
    /**
     * Saved background choices read in onCreate. setBackgrounds applies them once the Options page
     * exists.
     */
    private int mainBack;
    private int editBack;
    /**
     * Temporary image made by shareIt and deleted when the share chooser returns.
     */
    private File shareFile;
    private ViewPager mPager;
    /**
     * True from onCreate until the first onResume. While it is true, onActivityResult stores its
     * arguments instead of handling them.
     */
    boolean paused;

    /**
     * Marks the activity as resumed so activity results are handled right away
     */
    @Override
    public void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so a result for a freshly created
        // activity finds this flag still true. Clearing it here lets later results be handled at
        // once.
        paused = false;
    }

    /**
     * Builds the action bar menu with the Go Pro and Backup entries
     *
     * @param menu menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The submenu's own item has id BACK (0), so tapping the menu button lands in the BACK
        // case of onOptionsItemSelected.
        subMenu = menu.addSubMenu(0, BACK, 0, "Menu");
        // Go Pro uses group Icon and item id FRONT, both 1, so a later removeItem(Icon) removes it
        // by item id 1.
        if (!Utilities.isPurchased(mcontext)) {
            subMenu.add(Icon, FRONT, 1, "Go Pro");
        }
        // Backup uses Assets (2) as both group and item id, which matches the Assets case in
        // onOptionsItemSelected.
        subMenu.add(Assets, Assets, 2, "Backup");
        MenuItem subMenuItem = subMenu.getItem();
        subMenuItem.setIcon(R.drawable.actionbarmenu);
        subMenuItem.setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the menu items
     *
     * @param item menu item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Opening the submenu is where a purchase made after the menu was built takes effect:
            // the Go Pro item, id 1, is removed.
            case BACK://Main Menu
                if (Utilities.isPurchased(mcontext))
                    subMenu.removeItem(Icon);
                break;
            case FRONT://Gopro
                Utilities.showPurchaseDialog(this);
                break;
            case Assets://Backup
                showBackup();
                break;
            // Unknown ids return false, which leaves them to the framework.
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Reads the icon size and widget state from the intent and sets up the pager
     *
     * @param savedInstanceState saved
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The purchase state picks one of two layouts, once per creation of the activity.
        if (Utilities.isPurchased(mcontext)) {
            setContentView(R.layout.simple_tabs_adfree);
        } else {
            setContentView(R.layout.simple_tabs);
        }

        // CropDialog starts the gallery, texture and camera picks on behalf of this activity. The
        // camera branch in onActivityResult reads its mImageCaptureUri.
        cropDialog = new CropDialog(this, this);
        mFont = Typeface.createFromAsset(getAssets(), "fonts/cblk.ttf");
        // Set before any result can arrive, so results for a recreated activity wait for the pager
        // to be built. onResume clears it.
        paused = true;
        //Gets the extras from the intent
        Bundle extras = getIntent().getExtras();
        //If the extras are not null and have data start getting the data
        if (extras != null) {
            //Gets the widget id
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            //Gets the icon/widget height from the data
            iconheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, extras.getInt(ICONHEIGHT), getResources().getDisplayMetrics());
            //Gets the icon/widget width from the data
            iconwidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, extras.getInt(ICONWIDTH), getResources().getDisplayMetrics());
            //Gets the widget status from the data
            widget = extras.getBoolean(WIDGET);
        } else {
            //Gets the launcher icon size for the users screen
            iconwidth = iconheight = Utilities.getLauncherLargeIconSize(this);
            //set widget status to default state which is a shortcut (FALSE)
            widget = false;
        }
        editBack = appinfo.getEditorBack(mcontext);
        mainBack = appinfo.getMainBack(mcontext);
        // Sizes are in pixels by this point. Example: an ICONHEIGHT extra of 72 dp on a screen of
        // density 2.0 gives iconheight 144, and backgroundRect spans 6 to 138 on that axis.
        // Missing size extras read as 0, which gives a zero size and makes Bitmap.createBitmap
        // throw in drawCanvas.
        backgroundRect = new Rect(6, 6, iconwidth - 6, iconheight - 6);
        noBackgroundRect = new Rect(0, 0, iconwidth, iconheight);
        //Paint used for bitmaps drawn into the canvas, dithered and filtered
        canvasPaint = new Paint();
        canvasPaint.setFlags(Paint.DITHER_FLAG);
        canvasPaint.setFilterBitmap(true);
        MyPagerAdapter mAdapter = new MyPagerAdapter();
        mPager = (ViewPager) findViewById(R.id.pager);
        // With four pages and a limit of three, all pages stay built at once, so the view fields
        // filled in instantiateItem remain valid while the user swipes.
        mPager.setOffscreenPageLimit(CONTENT.length - 1);
        mPager.setAdapter(mAdapter);
        PageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // The editor opens on the Icon tab, not on the first page.
        mIndicator.setCurrentItem(Icon);
    }

    /**
     * Closes the activity
     *
     * @param v view clicked
     */
    public void exit(View v) {
        finish();
    }

    /**
     * Places the shortcut or saves the widget
     *
     * @param v view clicked
     */
    public void setShortcut(View v) {
        //set icon
        if (shortcutIntent == null) {
            // No launch target yet, so the dialog offers to open the activity picker instead of
            // saving.
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.twobuttondialog);

            TextView txt1 = (TextView) dialog.findViewById(R.id.txtDbox1);
            txt1.setText("Please select an Activity first");

            Button button1 = (Button) dialog.findViewById(R.id.btnDbox1);
            button1.setText("Select Activity");
            button1.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Null is passed because btnActivity does not use its view argument.
                    btnActivity(null);
                    dialog.dismiss();
                }
            });
            Button button2 = (Button) dialog.findViewById(R.id.btnDbox2);
            button2.setText("Cancel");
            button2.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (frontLayer.bitmap == null && backLayer.bitmap == null) {
            Utilities.showdialog(mcontext, "Please select an icon first", false);
        } else {
            //check whether or not user intends to create a shortcut or widget

            if (widget) {
                // The widget branch saves its files and preferences, returns RESULT_OK and closes.
                // The shortcut branch broadcasts and keeps the editor open.
                setwidget();
                // When Utilities.usedTrial is true, this save consumed a free trial. freeSaves
                // goes up by one (for example 2 becomes 3), and the flag is cleared so the same
                // trial is not counted twice.
                if (Utilities.usedTrial) {
                    //Gets the default preferences
                    SharedPreferences settings = mcontext.getSharedPreferences(Utilities.PREFS, 0);
                    SharedPreferences.Editor editor = settings.edit();
                    //A trial save was used, count it
                    editor.putInt("freeSaves", settings.getInt("freeSaves", 0) + 1);
                    editor.commit();
                    Utilities.usedTrial = false;
                }
                setResult(RESULT_OK);
                finish();
            } else {
                setIcon();
                if (Utilities.usedTrial) {
                    //Gets the default preferences
                    SharedPreferences settings = mcontext.getSharedPreferences(Utilities.PREFS, 0);
                    SharedPreferences.Editor editor = settings.edit();
                    //A trial save was used, count it
                    editor.putInt("freeSaves", settings.getInt("freeSaves", 0) + 1);
                    editor.commit();
                    Utilities.usedTrial = false;
                }
                Toast.makeText(mcontext, "Your icon is being placed", Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * Sets the shortcut icon in the Android System and then saves it to the application for preview purposes
     */
    public void setIcon() {
        // The broadcast is sent before the app info is saved. It uses a snapshot of the preview
        // image view, which includes any background drawable and its 6 px padding.
        installShortcut(getIconBitmap());
        //Sets the icons name, icon bitmap, and background if it exist to the AppInfo object that stores data
        appinfo.createAppinfo(shortcutIntent, phoneUri, backgroundSet, previewText.getText().toString(), widget);
        //Get the image the user created in the layout
        Bitmap icon = getIconImage();
        //Gets the background of the layout that exists
        Bitmap background = getShortcutBackground();
        //AppInfo will convert and write data so it can be accessed through the app
        appinfo.saveAppinfoObject(mcontext, background, icon);
    }

    /**
     * Saves the widget data, image and preferences
     */
    private void setwidget() {
        //sets the widget's data
        appinfo.createAppinfo(shortcutIntent, phoneUri, backgroundSet, previewText.getText().toString(), widget);
        //Get the icons image
        Bitmap icon = getIconImage();
        //Get the widgets background
        Bitmap background = getWidgetBackground();
        // saveWidgetImage names its file after appinfo.widgetname, so it runs after createAppinfo
        // has filled the app info.
        saveWidgetImage();
        appinfo.saveAppinfoObject(mcontext, background, icon);
        // The preferences are keyed by mAppWidgetId, the id the widget was opened with.
        appinfo.setPreferences(mcontext, mAppWidgetId);
    }

    /**
     * Adds the name and icon to the shortcut intent and broadcasts it to the launcher
     *
     * @param iconBitmap Bitmap of layout
     */
    public void installShortcut(Bitmap iconBitmap) {
        //stores the shortcut intent
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // The name is read from the preview view when the broadcast is sent. A hidden label still
        // sends whatever text the view holds.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, previewText.getText().toString());
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
        sendBroadcast(shortcutIntent);
    }

    /**
     * Renders the preview image view to a bitmap
     */
    public Bitmap getIconBitmap() {
        return getViewBitmap(previewImage);
    }

    /**
     * Returns a new bitmap drawn from the given view
     *
     * @param v view to draw
     */
    public Bitmap getViewBitmap(View v) {
        // The view must already be laid out: a width or height of 0 makes Bitmap.createBitmap
        // throw. The bitmap takes the view's measured size, and view.draw paints its background
        // and padding too.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        //Draw the view into the bitmap
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Returns the preview background, clearing the stored background name when there is none
     */
    public Bitmap getShortcutBackground() {
        Bitmap backgroundbitmap = null;
        // The preview has no drawable background, so the stored background name is cleared and the
        // saved app info carries no background.
        if (previewImage.getBackground() == null) {
            appinfo.backgroundname = "";
        } else {
            // A background drawable can exist while backgroundSet is false. getIconBackground then
            // returns null, and the name is cleared as well.
            backgroundbitmap = getIconBackground();
            if (backgroundbitmap != null)
                return backgroundbitmap;
            else
                appinfo.backgroundname = "";
        }
        return null;

    }

    /**
     * Draws the preview background at icon size if one is set
     */
    private Bitmap getIconBackground() {
        Bitmap b = null;
        // Only a background applied through setBackground counts. The drawable is stretched to the
        // full icon size, without the 6 px padding the preview shows around the icon.
        if (backgroundSet) {
            b = Bitmap.createBitmap(iconwidth, iconheight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            Drawable d = previewImage.getBackground();
            d.setBounds(0, 0, iconwidth, iconheight);
            d.draw(c);
        }
        return b;
    }

    /**
     * Returns the widget background
     */
    public Bitmap getWidgetBackground() {
        return getIconBackground();
    }

    /**
     * Returns the live composite, not a copy, so later redraws change the pixels of the returned
     * bitmap.
     */
    public Bitmap getIconImage() {
        return canvasBitmap;
    }

    /**
     * Saves the background if it exists
     */
    public void saveWidgetBackground() {
        // Nothing is written when no background has been set.
        Bitmap backgroundbitmap = getWidgetBackground();
        if (backgroundbitmap != null)
            appinfo.writeInternalbackgroundBitmap(mcontext, backgroundbitmap); //For saving background image
    }

    //Saves bitmap so it can later be referenced
    public void saveWidgetImage() {
        Utilities.writeinternalbitmap(getPreviewBitmap(), mcontext, appinfo.widgetname);
    }

    /**
     * Builds the preview bitmap
     *
     * @return returns the bitmap that is combination from the label and icon Bitmap
     */
    public Bitmap getPreviewBitmap() {
        Bitmap b;
        // Widgets are composed by hand at icon width. Shortcuts are a snapshot of the whole
        // preview layout.
        if (widget) {
            int totalHeight;
            // Example: a 144×144 icon with a 120×30 label gives a 144×174 bitmap, and the label
            // lands at x = (144 − 120) / 2 = 12, y = 144, just under the icon. A label wider than
            // the icon gives a negative x and is cut off on both sides.
            if (hideLabel)
                totalHeight = iconheight;
            else
                totalHeight = iconheight + previewText.getHeight();
            b = Bitmap.createBitmap(iconwidth, totalHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b); //Canvas with image so can add a background
            Rect r;
            // With a background, the icon is inset by 6 px to match the padding the preview shows.
            // Without one, the icon fills the whole icon area.
            if (backgroundBitmap != null) {
                r = new Rect(0, 0, iconwidth, iconheight);
                c.drawBitmap(backgroundBitmap, null, r, canvasPaint); //Base background
                r = new Rect(6, 6, iconwidth - 6, iconheight - 6);
                c.drawBitmap(canvasBitmap, null, r, canvasPaint); //Icon image with 6 margin size
            } else {
                r = new Rect(0, 0, iconwidth, iconheight);
                c.drawBitmap(canvasBitmap, null, r, canvasPaint); //Base icon
            }
            if (!hideLabel) {
                Bitmap labelBitmap = Bitmap
                        .createBitmap(previewText.getWidth(), previewText.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas textCanvas = new Canvas(labelBitmap);
                previewText.draw(textCanvas);
                //centre the label under the icon
                int labelX = (iconwidth - labelBitmap.getWidth()) / 2;
                c.drawBitmap(labelBitmap, labelX, iconheight, canvasPaint);
            }
        } else {
            // For shortcuts, the snapshot includes the label and any layout background set by
            // setPreviewLayout.
            b = getViewBitmap(previewLayout);

        }
        return b;
    }

    /**
     * Shows the dialog to set the icon
     *
     * @param v view clicked
     */
    public void btnAppIcon(View v) {
        iconDialog();
    }

    /**
     * Shows the dialog to set the icon from the preview
     *
     * @param v view clicked
     */
    public void btnPreviewIcon(View v) {
        iconDialog();
    }

    /**
     * Shows the dialog for picking what the shortcut launches
     *
     * @param v view clicked
     */
    public void btnActivity(View v) {
        // Each button starts a different pick and closes the dialog. The choice comes back through
        // onActivityResult.
        final Dialog dActivity = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
        dActivity.setContentView(R.layout.dialogactivity);
        //buttons hide dialog on click
        Button dApp = (Button) dActivity.findViewById(R.id.btnApp);
        Button dSysAct = (Button) dActivity.findViewById(R.id.btnSysActivity);
        Button dCall = (Button) dActivity.findViewById(R.id.btnDirectCall);
        Button dDial = (Button) dActivity.findViewById(R.id.btnDirectDial);
        Button dMessage = (Button) dActivity.findViewById(R.id.btnDirectMessage);
        Button dExistingApps = (Button) dActivity.findViewById(R.id.btnExistingApps);
        TextView txtActivityTitle = (TextView) dActivity.findViewById(R.id.txtActivityTitle);
        txtActivityTitle.setTypeface(mFont);
        dApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent appPick = new Intent();
                // Both app buttons use request code APPS. listApp distinguishes them by the MODE
                // extra, and the APPS result loads the choice through setPreview.
                appPick.putExtra(Main.MODE, APPS);
                appPick.setClass(Main.this, listApp.class);
                appPick.putExtra(Main.ICONWIDTH, iconwidth);
                appPick.putExtra(Main.ICONHEIGHT, iconheight);
                startActivityForResult(appPick, APPS);
                dActivity.dismiss();
            }
        });
        dSysAct.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent appPick = new Intent();
                appPick.putExtra(Main.MODE, SYSTEMAPPS);
                appPick.setClass(Main.this, listApp.class);
                appPick.putExtra(Main.ICONWIDTH, iconwidth);
                appPick.putExtra(Main.ICONHEIGHT, iconheight);
                startActivityForResult(appPick, APPS);
                dActivity.dismiss();
            }
        });
        dCall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The three contact buttons start the same pick and differ only in request code.
                // onActivityResult maps that code to call, dial or message.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, DIRECTCALL);
                dActivity.dismiss();
            }
        });
        dDial.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, DIRECTDIAL);
                dActivity.dismiss();
            }
        });
        dMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, DIRECTMESSAGE);
                dActivity.dismiss();
            }
        });
        dExistingApps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent appPick = new Intent();
                // Existing shortcuts are picked without size extras. The EXISTING_APP_SELECT
                // result reloads the preview from the saved app info.
                appPick.setClass(Main.this, ExistingApps.class);
                startActivityForResult(appPick, EXISTING_APP_SELECT);
                dActivity.dismiss();
            }
        });
        dActivity.show();
    }

    /**
     * Show text dialog for users to enter the app name
     */
    public void showTextDialog() {
        // The label changes only on Done, Enter or Save. Cancel keeps the old text.
        final Dialog dText = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
        dText.setContentView(R.layout.dialogtext);
        Button save = (Button) dText.findViewById(R.id.save);
        Button cancel = (Button) dText.findViewById(R.id.cancel);
        final EditText editText1 = (EditText) dText.findViewById(R.id.editText1);
        editText1.setText(previewText.getText().toString());
        // Places the cursor after the current label, so typing appends to it.
        editText1.setSelection(previewText.getText().length());
        editText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                }
                // A hardware Enter key also commits. event is null for plain IME actions, hence
                // the null check.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    handled = true;
                }
                if (handled) {
                    // Hides the keyboard before closing the dialog, so it does not stay up over
                    // the editor.
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(editText1.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    previewText.setText(editText1.getText().toString());
                    dText.dismiss();
                }
                return handled;
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                previewText.setText(editText1.getText().toString());
                dText.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dText.dismiss();
            }
        });
        dText.show();
    }

    /**
     * Sets the text with values from the showText Dialog
     *
     * @param v view clicked
     */
    public void btnText(View v) {
        showTextDialog();
    }

    /**
     * Shows dialog for editing the label background color
     *
     * @param v view clicked
     */

    public void btnLabelColor(View v) {
        // A stored label color of 0 opens the picker at black. The alpha slider lets the label
        // background be partly transparent.
        ColorPickerDialog d = new ColorPickerDialog(mcontext, appinfo.labelcolor == 0 ? Color.BLACK : appinfo.labelcolor);
        d.setAlphaSliderVisible(true);
        d.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only Ok applies the color. The Cancel listener does nothing, so appinfo stays
                // unchanged.
                setIconLabelColor(d.getColor());
            }
        });
        d.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        d.show();

    }

    /**
     * Shows dialog for editing the text color
     *
     * @param v view clicked
     */
    public void btnTxtColor(View v) {
        // Starts the picker from the stored text color as it is, even when that value is 0.
        ColorPickerDialog d = new ColorPickerDialog(mcontext, appinfo.textcolor);

        d.setAlphaSliderVisible(true);
        d.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setIconTextColor(d.getColor());
            }
        });
        d.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        d.show();
    }

    public void btnBackUp(View v) {
        Intent backupIntent = new Intent();
        backupIntent.setClass(this, backup.class);
        startActivity(backupIntent);
    }

    /**
     * Restore receives the widget flag in MODE. Its RESTORE result is handled like
     * EXISTING_APP_SELECT.
     */
    public void btnRestore(View v) {
        Intent restoreIntent = new Intent();
        restoreIntent.putExtra(MODE, widget);
        restoreIntent.setClass(this, restore.class);
        startActivityForResult(restoreIntent, RESTORE);
    }

    public void btnDelete(View v) {
        Intent delete = new Intent();
        delete.setClass(this, Delete.class);
        startActivity(delete);
    }

    /**
     * Opens the background picker with the current icon and background
     *
     * @param v view clicked
     */
    public void btnWidgetBackground(View v) {
        // The current icon and background are handed over as internal files, not as extras.
        // HASBACKGROUND tells whether the background file was written on this call.
        Intent backgroundPreview = new Intent();
        backgroundPreview.setClass(this, BackgroundPreview.class);
        backgroundPreview.putExtra(ICONWIDTH, iconwidth);
        backgroundPreview.putExtra(ICONHEIGHT, iconheight);
        backgroundPreview.putExtra(WIDGET, widget);
        Bitmap b;
        // Before anything has been drawn, the app's launcher icon resource is written as the image
        // instead.
        if (canvasBitmap != null)
            Utilities.writeinternalbitmap(canvasBitmap, mcontext, STORAGEBITMAP);
        else {
            b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            Utilities.writeinternalbitmap(b, mcontext, STORAGEBITMAP);
        }
        // Both branches end in the same drawing code, so the result depends only on backgroundSet.
        if (widget)
            b = getWidgetBackground();
        else
            b = getIconBackground();

        if (b != null) {
            backgroundPreview.putExtra(HASBACKGROUND, true);
            Utilities.writeinternalbitmap(b, mcontext, BACKGROUNDBITMAP); //For saving background image
        } else {
            backgroundPreview.putExtra(HASBACKGROUND, false);
        }


        // A null result intent makes onActivityResult read BACKGROUNDBITMAP. A pack result carries
        // packName and resID instead.
        startActivityForResult(backgroundPreview, PICK_FROM_WIDGET_BACK);
    }

    /**
     * Displays the toolbar
     *
     * @param v view clicked
     */
    public void btnShowToolbar(View v) {
        hideToolbar(false);
    }

    /**
     * Returns the Matrix.ScaleToFit that corresponds to the given ImageView.ScaleType
     *
     * @param st scale type
     * @return scaletofit mode
     */

    private static Matrix.ScaleToFit scaleTypeToScaleToFit(ImageView.ScaleType st) {
        // Only the four FIT_* types map to a ScaleToFit. configureBounds reaches this call only
        // for FIT_CENTER, FIT_START and FIT_END, because FIT_XY, MATRIX and the three CENTER types
        // are handled earlier.
        Matrix.ScaleToFit fit;
        switch (st) {
            case FIT_CENTER:
                fit = Matrix.ScaleToFit.CENTER;
                break;
            case FIT_END:
                fit = Matrix.ScaleToFit.END;
                break;
            case FIT_START:
                fit = Matrix.ScaleToFit.START;
                break;
            case FIT_XY:
                fit = Matrix.ScaleToFit.FILL;
                break;
            default:
                fit = null;
        }
        return fit;
    }

    /**
     * Computes the draw matrix for a layer the way an ImageView does for the given scale type,
     * using the icon size as the view size
     *
     * @param view      ImageView
     * @param scaleType ScaleType
     * @return Matrix object
     */
    private Matrix configureBounds(ImageView view, ImageView.ScaleType scaleType) {
        Drawable mDrawable;
        // Before the user picks an image, the size is measured from frontLayer.bitmap, whichever
        // layer is being drawn. After that, it comes from the drawable shown in the given view.
        if (imageSelected) {
            mDrawable = view.getDrawable();
        } else {
            mDrawable = new BitmapDrawable(getResources(), frontLayer.bitmap);
        }
        Matrix mDrawMatrix;
        // No drawable means no matrix, and drawLayer then stretches the bitmap into the target
        // rectangle.
        if (mDrawable == null) {
            mDrawMatrix = null;
        } else {
            mDrawable.mutate(); // Only mutate if we're going to play with the bounds.

            final RectF mTempSrc = SRC_RECT;
            final RectF mTempDst = DST_RECT;

            // Get the padding
            final int mPaddingLeft = view.getPaddingLeft();
            final int mPaddingTop = view.getPaddingTop();
            final int mPaddingRight = view.getPaddingRight();
            final int mPaddingBottom = view.getPaddingBottom();

            // Get the matrix
            Matrix m = view.getImageMatrix();
            // A copy of the view's image matrix, so the setScale and setTranslate calls below
            // never change the view itself.
            final Matrix mMatrix = new Matrix(m);

            int dwidth = mDrawable.getIntrinsicWidth();
            int dheight = mDrawable.getIntrinsicHeight();

            // The area is the icon size minus the view's padding, not the view's own size, so the
            // matrix places the bitmap on the icon canvas. Example: a 144 px icon with 6 px
            // padding on each side gives 132.
            int vwidth = iconwidth - mPaddingLeft - mPaddingRight;
            int vheight = iconheight - mPaddingTop - mPaddingBottom;

            // fits is true when the drawable matches the inner area. A negative intrinsic size,
            // meaning the drawable has no intrinsic size, counts as a match on that axis.
            final boolean fits = (dwidth < 0 || vwidth == dwidth) &&
                    (dheight < 0 || vheight == dheight);

            if (dwidth <= 0 || dheight <= 0 || ImageView.ScaleType.FIT_XY == scaleType) {
                /* If the drawable has no intrinsic size, or we're told to
                    scaletofit, then we just fill our view (subject to padding)
                 */
                mDrawable.setBounds(0, 0, vwidth, vheight);
                mDrawMatrix = null;
            } else {
                // We need to do the scaling ourself, so have the drawable
                // use its native size.
                mDrawable.setBounds(0, 0, dwidth, dheight);

                if (ImageView.ScaleType.MATRIX == scaleType) {
                    // Use the specified matrix as-is.
                    if (mMatrix.isIdentity()) {
                        mDrawMatrix = null;
                    } else {
                        mDrawMatrix = mMatrix;
                    }
                } else if (fits) {
                    // The bitmap fits exactly, no transform needed.
                    mDrawMatrix = null;
                } else if (ImageView.ScaleType.CENTER == scaleType) {
                    // Center bitmap in view, no scaling.
                    mDrawMatrix = mMatrix;
                    // Example: a 48×48 drawable in a 72×72 area is shifted by (int)(12 + 0.5) = 12
                    // px on each axis, without scaling.
                    mDrawMatrix.setTranslate((int) ((vwidth - dwidth) * 0.5f + 0.5f),
                            (int) ((vheight - dheight) * 0.5f + 0.5f));
                } else if (ImageView.ScaleType.CENTER_CROP == scaleType) {
                    mDrawMatrix = mMatrix;

                    float scale;
                    float dx = 0, dy = 0;

                    // Compares aspect ratios without dividing. Example: 100×50 into 72×72 gives
                    // 100·72 > 72·50, so scale = 72/50 = 1.44, the width becomes 144 and dx = (72
                    // − 144) / 2 = −36, cropping both sides. The later (int)(dx + 0.5) gives −35,
                    // because the cast truncates toward zero.
                    if (dwidth * vheight > vwidth * dheight) {
                        scale = (float) vheight / (float) dheight;
                        dx = (vwidth - dwidth * scale) * 0.5f;
                    } else {
                        scale = (float) vwidth / (float) dwidth;
                        dy = (vheight - dheight * scale) * 0.5f;
                    }

                    mDrawMatrix.setScale(scale, scale);
                    mDrawMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
                } else if (ImageView.ScaleType.CENTER_INSIDE == scaleType) {
                    mDrawMatrix = mMatrix;
                    // Center bitmap in view, scaling down if needed.
                    float scale;
                    float dx;
                    float dy;

                    // Never scales up. Example: 100×50 into 72×72 gives scale = min(0.72, 1.44) =
                    // 0.72, a size of 72×36, dx = 0 and dy = (int)(18 + 0.5) = 18.
                    if (dwidth <= vwidth && dheight <= vheight) {
                        scale = 1.0f;
                    } else {
                        scale = Math.min((float) vwidth / (float) dwidth,
                                (float) vheight / (float) dheight);
                    }

                    dx = (int) ((vwidth - dwidth * scale) * 0.5f + 0.5f);
                    dy = (int) ((vheight - dheight * scale) * 0.5f + 0.5f);

                    mDrawMatrix.setScale(scale, scale);
                    mDrawMatrix.postTranslate(dx, dy);
                } else {
                    // Generate the required transform.
                    mTempSrc.set(0, 0, dwidth, dheight);
                    // FIT_CENTER, FIT_START and FIT_END map the whole drawable into the inner area
                    // and keep its aspect ratio; they differ only in alignment.
                    mTempDst.set(0, 0, vwidth, vheight);

                    mDrawMatrix = mMatrix;
                    mDrawMatrix.setRectToRect(mTempSrc, mTempDst, scaleTypeToScaleToFit(scaleType));
                }
            }
        }
        return mDrawMatrix;
    }

    /**
     * Clears the canvas bitmap and redraws both layers into it
     */
    public void drawCanvas() {
        // The bitmap is created once at the current icon size and reused, so references handed out
        // earlier see each redraw.
        if (canvasBitmap == null) {
            canvasBitmap = Bitmap.createBitmap(iconwidth, iconheight, Bitmap.Config.ARGB_8888);
            mainCanvas = new Canvas(canvasBitmap);
        }
        // CLEAR mode erases every pixel to transparent. drawColor with the default mode would
        // blend TRANSPARENT over the old pixels and leave them in place.
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawLayers(mainCanvas, noBackgroundRect);
    }

    /**
     * Draws the back layer, then the front layer on top of it
     */
    public void drawLayers(Canvas c, Rect r) {
        drawLayer(c, r, backLayer);
        drawLayer(c, r, frontLayer);
    }

    /**
     * Draws a layer with its rotation, scale, flip and translation unless it is empty or hidden
     *
     * @param c     Canvas
     * @param r     Rect
     * @param layer Layer
     */
    void drawLayer(Canvas c, Rect r, Layer layer) {
        // Empty and hidden layers are skipped, so hiding the front layer shows the back layer
        // alone.
        if (layer.bitmap != null && !layer.hidden) {
            // The matrix is recomputed on every draw from the layer's scale type and chip view, so
            // a change of scale type needs nothing but a redraw.
            layer.matrix = configureBounds(layer.preview, layer.scaleType);
            // save and restore confine this layer's transforms, so they do not carry over into the
            // next layer.
            c.save();
            // Rotation turns around the icon centre shifted by the layer's translation, so a moved
            // layer spins in place.
            c.rotate(layer.rotation, iconwidth / 2 + layer.translationX,
                    iconheight / 2 + layer.translationY);
            // A flip is a scale by −1 about the centre, multiplied into the layer scale. For
            // example, flipX −1 with scaleX 0.5 gives −0.5.
            c.scale(layer.flipX * layer.scaleX, layer.flipY * layer.scaleY,
                    iconwidth / 2, iconheight / 2);
            // Translation is multiplied by the flip, so movement keeps its on-screen direction
            // after mirroring. Example: with flipX −1, translationX 10 and scaleX 0.5, the canvas
            // shifts by −10 in mirrored space, which appears as +5 px on screen.
            c.translate(layer.flipX * layer.translationX, layer.flipY * layer.translationY);
            // With a matrix, the bitmap is placed in icon coordinates as configureBounds decided.
            // Without one, it is stretched to fill r.
            if (layer.matrix != null) {
                Log.d("matrix", "matirx");
                c.drawBitmap(layer.bitmap, layer.matrix, canvasPaint);
            } else {
                Log.d("nomatrix", "nomatirx");
                c.drawBitmap(layer.bitmap, null, r, canvasPaint);
            }
            c.restore();
        }
    }

    /**
     * stores the icon into the selected layer and redraws the preview
     *
     * @param b Bitmap of layer
     */
    void setIconBitmap(Bitmap b) {
        // On the first call, the front layer's placeholder bitmap is put into its chip view before
        // the flag flips, so the chip shows that bitmap instead of the chip artwork.
        if (!imageSelected)
            setFrontBitmap(frontLayer.bitmap);
        imageSelected = true;
        //Put the image in the correct layer
        if (layerSelected == FRONT)
            setFrontBitmap(b);
        else if (layerSelected == BACK)
            setBackBitmap(b);
        // A null bitmap leaves that chip without an image, so setLayerSelected puts the chip
        // artwork back for any layer that has no bitmap.
        if (b == null) {
            setLayerSelected(layerSelected);
        }
        //redraw the canvas with the new bitmap data
        drawCanvas();
        //set the layer on the button and preview image
        setIconButtonBitmap();
        // The preview is set after drawCanvas, so it shows the finished composite.
        previewImage.setImageBitmap(canvasBitmap);
    }

    /**
     * Resets the selected layer's transforms and sets its bitmap
     *
     * @param b Bitmap
     */
    void setNewIconBitmap(Bitmap b) {
        // A new picture starts untransformed: the scale offsets, move, flip and rotation of the
        // selected layer go back to neutral. The hidden flag and scaleType are kept.
        Layer l = getSelectedLayer();
        l.faceScale = 0;
        l.faceScaleX = 0;
        l.faceScaleY = 0;
        l.translationX = 0;
        l.translationY = 0;
        l.scaleX = 1;
        l.scaleY = 1;
        l.flipX = 1;
        l.flipY = 1;
        l.rotation = 0;
        setIconBitmap(b);
    }

    /**
     * sets the bitmap of the front layer
     *
     * @param b Bitmap
     */
    private void setFrontBitmap(Bitmap b) {
        setBitmap(frontLayer, b);
    }

    /**
     * The chip view is updated only once the Preview page has created it. The layer keeps the
     * bitmap either way.
     */
    private void setBitmap(Layer layer, Bitmap b) {
        if (layer.preview != null)
            layer.preview.setImageBitmap(b);
        layer.bitmap = b;
    }

    private void setBackBitmap(Bitmap b) {
        setBitmap(backLayer, b);
    }

    /**
     * sets the icon button to the canvas bitmap
     */
    void setIconButtonBitmap() {
        if (iconButton != null)
            iconButton.setImageBitmap(canvasBitmap);
    }

    /**
     * Shows the bitmap on the activity button and uses it as icon when no image was picked yet
     *
     * @param b Bitmap
     */
    public void setIconBitmapMaybe(Bitmap b) {
        // The activity button always takes the given bitmap, but the editor icon is replaced only
        // while no image has been chosen. A picked or edited icon therefore survives choosing a
        // new target app.
        if (activityButton != null)
            activityButton.setImageBitmap(b);
        if (!imageSelected)
            setNewIconBitmap(b);
    }


    /**
     * sets the scale type of the selected layer
     *
     * @param scaleType Scale Type
     * @param scale     scale type integer stored in the app info
     */

    public void setScaleType(ImageView.ScaleType scaleType, int scale) {
        // Redraws through setIconBitmap with the layer's own bitmap, which also sets
        // imageSelected. scale is the code stored in the app info for the chosen type.
        if (layerSelected == FRONT) {
            frontLayer.scaleType = scaleType;
            setIconBitmap(frontLayer.bitmap);
        } else {
            backLayer.scaleType = scaleType;
            setIconBitmap(backLayer.bitmap);
        }
        appinfo.scaletype = scale;
    }

    /**
     * merges both layers into the selected layer when both have a bitmap
     */
    public void mergeLayers() {
        // Runs only when both layers have a bitmap. The composite already carries both layers'
        // transforms, so it goes into the selected layer and the other layer is emptied.
        // setNewIconBitmap then resets the transforms, so they are not applied a second time.
        if (backLayer.bitmap != null && frontLayer.bitmap != null) {
            drawCanvas();
            // A copy is made because canvasBitmap is cleared and redrawn on the next drawCanvas.
            Bitmap b = Bitmap.createBitmap(iconwidth, iconheight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
            if (layerSelected == FRONT) {
                setFrontBitmap(b);
                setBackBitmap(null);
            }
            if (layerSelected == BACK) {
                setFrontBitmap(null);
                setBackBitmap(b);
            }

            if (iconButton != null)
                iconButton.setImageBitmap(canvasBitmap);
            imageSelected = true;
            setNewIconBitmap(getLayerBitmap());
            setLayerSelected(layerSelected);
        }
    }

    /**
     * sets the icon text color
     *
     * @param textcolor int representing color i.e. "-16777216"
     */
    public void setIconTextColor(int textcolor) {
        // A value of 0 is stored in the app info but not applied to the view, so the label keeps
        // its previous color on screen.
        appinfo.textcolor = textcolor;
        if (textcolor != 0 && previewText != null)
            previewText.setTextColor(textcolor);
    }

    /**
     * sets the icon text label color
     *
     * @param labelcolor int representing color i.e. "-16777216"
     */
    public void setIconLabelColor(int labelcolor) {
        // Tints a fresh textbackground drawable with SRC_IN, which keeps the drawable's shape and
        // alpha but replaces its color. The alpha of the chosen color also applies.
        appinfo.labelcolor = labelcolor;
        if (previewText != null) {
            Drawable d = getResources().getDrawable(R.drawable.textbackground);
            d.setColorFilter(labelcolor, PorterDuff.Mode.SRC_IN);
            previewText.setBackgroundDrawable(d);
        }
    }

    public void btnLabelHide(View v) {
        // Hiding clears appinfo.appname, so a saved entry gets no name. Showing the label again
        // changes only the view.
        if (!hideLabel) {
            previewText.setVisibility(View.GONE);
            //set the appname to nothing until hidden set back to false
            appinfo.appname = "";
            hideLabel = true;
        } else {
            previewText.setVisibility(View.VISIBLE);
            hideLabel = false;
        }
    }

    /**
     * sets the text on the preview and not the layout
     *
     * @param appname String for name of shorcut
     */
    public void setIconText(CharSequence appname) {
        if (previewText != null)
            previewText.setText(appname);
    }

    /**
     * Check if the editor creates a widget or a shortcut
     *
     * @return boolean with status of if it is a widget or not
     */
    public boolean isWidget() {
        return widget;
    }

    /**
     * Null is ignored. A bitmap of another size is scaled with filtering to the icon size, for
     * example 256×256 down to 144×144, so backgroundBitmap matches the canvas size that
     * getPreviewBitmap draws over it.
     */
    private void setBackground(Bitmap b) {
        if (b != null) {
            backgroundSet = true;
            if (b.getWidth() == iconwidth && b.getHeight() == iconheight) {
                setPreviewBackground(b);
                backgroundBitmap = b;
            } else {
                Bitmap scaled = Bitmap.createScaledBitmap(b, iconwidth, iconheight, true);
                setPreviewBackground(scaled);
                backgroundBitmap = scaled;
            }
        }
    }

    /**
     * Sets the bitmap as background of the preview image with padding
     *
     * @param b bitmap object
     */
    public void setPreviewBackground(Bitmap b) {
        if (previewImage != null) {
            @SuppressWarnings("deprecation")
            Drawable d = new BitmapDrawable(getResources(), b);
            previewImage.setBackgroundDrawable(d);
            // The 6 px padding keeps the icon inside the background's border. getPreviewBitmap
            // uses the same 6 px inset when it composes a widget.
            previewImage.setPadding(6, 6, 6, 6);
        }
    }

    /**
     * Sets the bitmap as background of the preview layout with padding
     *
     * @param b bitmap object
     */
    public void setPreviewLayout(Bitmap b) {
        // Same as setPreviewBackground, but applied to the whole icon-and-label layout, which
        // getPreviewBitmap snapshots for shortcuts.
        if (previewLayout != null) {
            @SuppressWarnings("deprecation")
            Drawable d = new BitmapDrawable(getResources(), b);
            previewLayout.setBackgroundDrawable(d);
            previewLayout.setPadding(6, 6, 6, 6);
        }
    }

    /**
     * Sets a background on the preview image
     */

    public void setBackgroundfromAppinfo() {
        // Loads the background saved with the app info. A null result leaves the current
        // background unchanged.
        setBackground(appinfo.getBackground(mcontext));
    }

    public void setBackgroundfromStorage() {
        // Reads the BACKGROUNDBITMAP file, the same file btnWidgetBackground writes before
        // starting the picker.
        setBackground(Utilities.readInternalBitmap(mcontext, BACKGROUNDBITMAP));
    }

    /**
     * returns selected layer image view
     *
     * @return ImageView
     */

    public ImageView getImageView() {
        // getImageView, getLayerBitmap, getSelectedLayer and getUnSelectedLayer all treat any
        // layerSelected other than FRONT as the back layer.
        return (layerSelected == FRONT) ? frontLayer.preview : backLayer.preview;
    }

    public Bitmap getLayerBitmap() {
        return (layerSelected == FRONT) ? frontLayer.bitmap : backLayer.bitmap;
    }

    public Layer getSelectedLayer() {
        return (layerSelected == FRONT) ? frontLayer : backLayer;
    }

    public Layer getUnSelectedLayer() {
        return (layerSelected != FRONT) ? frontLayer : backLayer;
    }

    /**
     * Update preview image
     */
    public void refreshImagePreview() {
        refreshLayer(frontLayer);
        refreshLayer(backLayer);
    }

    private void refreshLayer(Layer layer) {
        // Layers without a bitmap keep the chip artwork that setLayerSelected set.
        if (layer.bitmap != null && layer.preview != null) {
            layer.preview.setImageBitmap(layer.bitmap);
        }

    }

    /**
     * Sets the hidden and shown layer views with the correct image view
     *
     * @param layer FRONT or BACK
     */

    public void setLayerSelected(int layer) {
        // The selected chip gets the highlight frame and a white label; the other gets a dim label
        // with alpha 0x50. Bitmaps go back on the chips only after an image was chosen, so the
        // placeholder icon never covers the chip artwork. appinfo.layerSelected is written only in
        // the FRONT case.
        layerSelected = layer;
        if (layerSelected == FRONT) {
            appinfo.layerSelected = FRONT;
            backSelectLayout.setBackgroundResource(R.drawable.blank);
            frontSelectLayout.setBackgroundResource(R.drawable.previewbackline);
            frontLayer.preview.setImageResource(R.drawable.prlayfront);
            txtFrontLay.setTextColor(Color.WHITE);
            backLayer.preview.setImageResource(R.drawable.prlaybackdown);
            txtBackLay.setTextColor(0x50FFFFFF);
        } else {
            //Highlight the back layer and dim the front layer
            frontSelectLayout.setBackgroundResource(R.drawable.blank);
            backSelectLayout.setBackgroundResource(R.drawable.previewbackline);
            frontLayer.preview.setImageResource(R.drawable.prlayfrontdown);
            txtFrontLay.setTextColor(0x50FFFFFF);
            backLayer.preview.setImageResource(R.drawable.prlayback);
            txtBackLay.setTextColor(Color.WHITE);
        }
        if (imageSelected) {
            refreshImagePreview();
        }
    }

    /**
     * Hide layers from the drawing
     *
     * @param hidden boolean
     */

    public void setBackHidden(boolean hidden) {
        // Redraws through setIconBitmap with the selected layer's own bitmap, which leaves that
        // layer unchanged and only refreshes the composite.
        backLayer.hidden = hidden;
        if (layerSelected == FRONT) {
            setIconBitmap(frontLayer.bitmap);
        } else {
            setIconBitmap(backLayer.bitmap);
        }
    }

    /**
     * Hide layers from the drawing
     *
     * @param hidden boolean
     */

    public void setFrontHidden(boolean hidden) {
        frontLayer.hidden = hidden;
        if (layerSelected == FRONT) {
            setIconBitmap(frontLayer.bitmap);
        } else {
            setIconBitmap(backLayer.bitmap);
        }
    }

    /**
     * changes the rotation of the bitmap on the layer select
     *
     * @param rotation degrees added to the rotation
     */
    public void setRotation(int rotation) {
        // Rotation accumulates: two calls with 90 give 180. The value is not wrapped, so four
        // calls with 90 leave 360, which draws the same as 0.
        if (layerSelected == FRONT)
            rotate(frontLayer, rotation);
        else
            rotate(backLayer, rotation);
    }

    private void rotate(Layer layer, int rotation) {
        layer.rotation = layer.rotation + rotation;
        setIconBitmap(layer.bitmap);
    }

    /**
     * flips the selected layer
     *
     * @param flipx factor multiplied into the horizontal flip
     * @param flipy factor multiplied into the vertical flip
     */

    public void setFlip(int flipx, int flipy) {
        if (layerSelected == FRONT)
            flip(frontLayer, flipx, flipy);
        else
            flip(backLayer, flipx, flipy);
    }

    private void flip(Layer layer, int flipx, int flipy) {
        // A factor of −1 toggles an axis and 1 keeps it. Starting from flipX 1, a call with −1
        // gives −1, and a second call with −1 gives 1 again.
        layer.flipX = layer.flipX * flipx;
        layer.flipY = layer.flipY * flipy;
        setIconBitmap(layer.bitmap);
    }

    /**
     * The btn*Opt methods are layout click targets that forward to imageEditor, together with the
     * layer state each tool needs.
     */
    public void btnScaleOpt(View v) {
        imageEditor.setUpScale(v);
    }

    public void btnAdd(View v) {
        imageEditor.setUpAdd(v, getImageView());
    }

    public void btnCropBack(View v) {
        imageEditor.setUpCrop(v);
    }

    public void btnRotateOpt(View v) {
        imageEditor.setUpRotate(v, getLayerBitmap());
    }

    public void btnMoveOpt(View v) {
        imageEditor.setUpMove(v);
    }

    public void btnColorOpt(View v) {
        imageEditor.setUpImageEditing(v, getImageView(),
                imageSelected, getLayerBitmap(), layerSelected);
    }

    public void btnToolOpt(View v) {

        // The activity finds these toolbar and panel views because the Preview page is attached to
        // the pager inside this activity's window.
        View vText = findViewById(R.id.preToolbarSelect);
        View vImg = findViewById(R.id.ivPreToolbarSelect);
        View vLay = findViewById(R.id.rvPreToolbarSelect);

        View lineImg = findViewById(R.id.llImagePanel);
        View lineLay = findViewById(R.id.llLayerPanel);
        View lineWidget = findViewById(R.id.llWidgetPanel);
        View lineExtras = findViewById(R.id.llExtrasPanel);


        imageEditor.setUpTool(v, vLay, vText, vImg, lineImg, lineLay, lineWidget, lineExtras);
    }

    public void btnLayerOpt(View v) {
        imageEditor.setUpLayer(v, frontLayer.hidden);
    }

    public void btnLayerBackOpt(View v) {
        imageEditor.setUpLayerBack(v, backLayer.hidden);
    }

    public void btnMaskOpt(View v) {
        imageEditor.setUpMask(v);
    }

    public void btnMergeOpt(View v) {
        imageEditor.setUpMerge(v);
    }

    public void btnPadOpt(View v) {
        imageEditor.setUpPadding(v, getLayerBitmap());
    }

    public void btnWidgetBackOpt(View v) {
        imageEditor.setUpWidgetBack(v);
    }

    public void btnHideOpt(View v) {
        imageEditor.setUpHide(v);
    }

    public void btnEditorOpt(View v) {
        imageEditor.setUpEditor(v);
    }

    public void btnLabelOpt(View v) {
        imageEditor.setUpLabel(v);
    }

    public void btnShareOpt(View v) {
        imageEditor.setUpShare(v);
    }

    public void btnActivityOpt(View v) {
        imageEditor.setUpActivity(v);
    }

    public void btnSaveOpt(View v) {
        imageEditor.setUpSave(v);
    }

    /* Market searches for the asset packs */

    public void bICButton(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Buttons Icon Creator"));
        startActivity(searchIntent);
    }

    public void bICScorched(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Scorched Icon Creator"));
        startActivity(searchIntent);
    }

    public void bICTroned(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Troned Icon Creator"));
        startActivity(searchIntent);
    }

    public void btnShape1(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Shapes 1"));
        startActivity(searchIntent);
    }

    public void btnShape2(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Shapes 2"));
        startActivity(searchIntent);
    }

    public void btnShape3(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Shapes 3"));
        startActivity(searchIntent);
    }

    public void btnShape4(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Shapes 4"));
        startActivity(searchIntent);
    }

    public void btnShape5(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Shapes 5"));
        startActivity(searchIntent);
    }

    public void btnTextGrunge(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Texture Grunge"));
        startActivity(searchIntent);
    }

    public void btnTextMetal(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Texture Metal"));
        startActivity(searchIntent);
    }

    public void btnTextBrick(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Texture Brick"));
        startActivity(searchIntent);
    }

    public void btnTextWood(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Texture Wood"));
        startActivity(searchIntent);
    }

    public void btnTextRust(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Texture Rust"));
        startActivity(searchIntent);
    }

    public void btnWidget1(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Widget Backgrounds 1"));
        startActivity(searchIntent);
    }

    public void btnWidget2(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Widget Backgrounds 2"));
        startActivity(searchIntent);
    }

    public void btnWidget3(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Widget Backgrounds 3"));
        startActivity(searchIntent);
    }

    public void btnPicFrame1(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Picture Frames 1"));
        startActivity(searchIntent);
    }

    public void btnPicFrame2(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Picture Frames 2"));
        startActivity(searchIntent);
    }

    public void btnPicFrame3(View v) {
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Sample Studio Picture Frames 3"));
        startActivity(searchIntent);
    }

    public String getPath(Uri uri) {
        // managedQuery ties the cursor to this activity's lifecycle. Returns the file path from
        // the first row, or null when no cursor comes back. An empty cursor leaves moveToFirst
        // false, and getString then throws.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return null;
    }

    /**
     * Shows the dialog for picking the icon source
     */
    public void iconDialog() {
        final Dialog dIcon = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
        dIcon.setContentView(R.layout.dialogicon);
        Button dAdw = (Button) dIcon.findViewById(R.id.btnAdw);
        Button dGo = (Button) dIcon.findViewById(R.id.btnGo);
        Button dGallery = (Button) dIcon.findViewById(R.id.btnGallery);
        Button dCamera = (Button) dIcon.findViewById(R.id.btnCamera);
        Button texture = (Button) dIcon.findViewById(R.id.btnTexture);
        Button dApps = (Button) dIcon.findViewById(R.id.btnApps);
        Button dWizard = (Button) dIcon.findViewById(R.id.btnWizardPacks);
        TextView txtIconTitle = (TextView) dIcon.findViewById(R.id.txtIconTitle);
        txtIconTitle.setTypeface(mFont);
        dAdw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Offer ADW icon packs that are not Wizard Cut packs as well
                List<Intent> pickIntents = new ArrayList<>();
                // Example: packs A, B and C answer ACTION_ADW_PICK_ICON, and B also answers
                // ACTION_WIZARDCUT_PICK_ICON, which the Wizard button lists. The chooser gets A as
                // its main intent and C as an extra initial intent.
                Intent adwIntent = new Intent(ACTION_ADW_PICK_ICON);
                List<ResolveInfo> adwPacks = getPackageManager().queryIntentActivities(adwIntent, 0);
                Intent wizardCutIntent = new Intent(ACTION_WIZARDCUT_PICK_ICON);
                List<ResolveInfo> wizardCutPacks = getPackageManager().queryIntentActivities(wizardCutIntent, 0);
                boolean atleastone = false;
                if (!adwPacks.isEmpty()) {
                    for (ResolveInfo adwPack : adwPacks) {
                        boolean exist = false;
                        String packageName = adwPack.activityInfo.packageName;
                        for (ResolveInfo wizardCutPack : wizardCutPacks) {
                            if (wizardCutPack.activityInfo.packageName.equals(packageName)) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            Intent pickIntent = new Intent(ACTION_ADW_PICK_ICON);
                            pickIntent.setPackage(packageName);
                            pickIntents.add(pickIntent);
                            atleastone = true;
                        }
                    }
                    if (atleastone) {
                        // createChooser needs one target intent, so the first one is removed from
                        // the list and the rest go into EXTRA_INITIAL_INTENTS.
                        Intent chooserIntent = Intent.createChooser(pickIntents.remove(0), "ADWTheme IconPacks");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, pickIntents.toArray(new Parcelable[]{}));
                        startActivityForResult(chooserIntent, PICK_FROM_ICON_PACK_ADW);
                    } else {
                        // When every pack was filtered out, this falls back to a chooser over the
                        // plain action; the else branch below does the same when no pack was found
                        // at all.
                        Intent packIntent = new Intent(ACTION_ADW_PICK_ICON);
                        startActivityForResult(Intent.createChooser(packIntent, "ADWTheme IconPacks"), PICK_FROM_ICON_PACK_ADW);
                    }
                } else {
                    Intent packIntent = new Intent(ACTION_ADW_PICK_ICON);
                    startActivityForResult(Intent.createChooser(packIntent, "ADWTheme IconPacks"), PICK_FROM_ICON_PACK_ADW);
                }
                dIcon.dismiss();
            }
        });
        dGo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent goPick = new Intent();
                // Opens the gallery class inside this app. Its result arrives as
                // PICK_FROM_ICON_PACK_GO and is read from STORAGEBITMAP.
                goPick.setClass(Main.this, gallery.class);
                startActivityForResult(goPick, PICK_FROM_ICON_PACK_GO);
                dIcon.dismiss();
            }
        });
        dApps.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent appPick = new Intent();
                appPick.putExtra(Main.MODE, APPS);
                appPick.setClass(Main.this, listApp.class);
                appPick.putExtra(Main.ICONWIDTH, iconwidth);
                appPick.putExtra(Main.ICONHEIGHT, iconheight);
                // Same app list as in btnActivity, but with APP_IMAGE_SELECT, so only the app's
                // icon, read from STORAGEBITMAP, is used and the launch target stays as it is.
                startActivityForResult(appPick, APP_IMAGE_SELECT);
                dIcon.dismiss();
            }
        });
        dWizard.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent packIntent = new Intent(ACTION_WIZARDCUT_PICK_ICON);
                // Wizard packs reuse the PICK_FROM_ICON_PACK_ADW code, so both kinds of pack
                // return the picked bitmap in the icon extra.
                startActivityForResult(Intent.createChooser(packIntent, "Wizard Cut IconPacks"), PICK_FROM_ICON_PACK_ADW);
                dIcon.dismiss();
            }
        });
        dGallery.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // CropDialog starts these picks with this activity as host. The camera branch of
                // onActivityResult reads its mImageCaptureUri.
                cropDialog.startGalleryIntent();
                dIcon.dismiss();
            }
        });
        texture.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                cropDialog.startTextureIntent();
                dIcon.dismiss();
            }
        });
        dCamera.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                cropDialog.startCameraIntent();
                dIcon.dismiss();
            }
        });
        dIcon.show();
    }

    /**
     * Sets the Preview using the App Info data
     */
    public void setPreview() {
        //get pref info
        appinfo.getPreferences(mcontext, 0);
        //set default app preview
        setIconText(appinfo.appname);
        // The app info loaded above under id 0 feeds every later step. The icon from it replaces
        // the layer only while no image has been chosen, because setIconBitmapMaybe checks
        // imageSelected.
        setBackgroundfromAppinfo();
        setIconBitmapMaybe(appinfo.getIcon(mcontext));
        generateIntent();
    }

    /**
     * builds the shortcut intent from the app info
     */
    public void generateIntent() {
        // appinfo.classname decides the kind of shortcut. One of the three phone actions means
        // pname holds a URI; anything else means pname and classname form a component name.
        // classname must not be null.
        shortcutIntent = new Intent();
        if (appinfo.classname.equals(Intent.ACTION_CALL)) {
            phoneUri = Uri.parse(appinfo.pname);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_CALL, phoneUri));
        } else if (appinfo.classname.equals(Intent.ACTION_DIAL)) {
            phoneUri = Uri.parse(appinfo.pname);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_DIAL, phoneUri));
        } else if (appinfo.classname.equals(Intent.ACTION_SENDTO)) {
            phoneUri = Uri.parse(appinfo.pname);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_SENDTO, phoneUri));
        } else {
            //else is an activity
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(appinfo.pname, appinfo.classname));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        }
        // The action is set here, so installShortcut only needs to add the name and icon.
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
    }

    /**
     * Results that arrive before the pages are built are stored and handled later
     */

    private int requestCode;
    private int resultCode;
    private Intent data;
    /**
     * True while a stored result waits for the Options page to replay it.
     */
    private boolean onActivityCalled;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results delivered before the first onResume are only stored. A second result in that
        // window overwrites the first.
        if (paused) {
            onActivityCalled = true;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        } else {


            // The share result is checked before the result code, because the temporary file is
            // removed whether or not the share went through.
            if (requestCode == RESULT_SHARE) {
                shareFile.delete();
            } else {

                // Every other result is ignored unless it is RESULT_OK.
                if (resultCode == RESULT_OK) {
                    if (requestCode == APPS) {
                        setPreview();
                    } else if (requestCode == EXISTING_APP_SELECT || requestCode == RESTORE) {
                        //Generates Intent to be placed and created
                        if (!widget)
                            setPreview();
                        // For widgets, the saved text and label colors are applied too, and the
                        // pager jumps to the editor page. For shortcuts, only the preview is
                        // reloaded.
                        if (widget) {
                            setPreview();
                            setIconTextColor(appinfo.textcolor);
                            setIconLabelColor(appinfo.labelcolor);
                            mPager.setCurrentItem(Preview);
                        }
                    } else if (requestCode == APP_IMAGE_SELECT) {
                        // App list picks, gallery packs, gallery crops and crop results all arrive
                        // as the internal file STORAGEBITMAP. setNewIconBitmap puts that bitmap in
                        // the selected layer with its transforms reset.
                        setNewIconBitmap(Utilities.readInternalBitmap(mcontext, STORAGEBITMAP));
                    } else if (requestCode == DIRECTCALL) {
                        // PhoneShortcut turns the picked contact into a full shortcut intent and
                        // its URI. A false return means the contact could not be read; the
                        // previous intent is then kept.
                        PhoneShortcut ps = new PhoneShortcut(mcontext, this);
                        if (ps.getPhoneIntent(data, Intent.ACTION_CALL, "tel")) {
                            shortcutIntent = ps.getPhoneIntent();
                            phoneUri = ps.getPhoneUri();
                        } else {
                            Utilities.showdialog(mcontext, "Unable to load contact", false);
                        }
                    } else if (requestCode == DIRECTDIAL) {
                        PhoneShortcut ps = new PhoneShortcut(mcontext, this);
                        if (ps.getPhoneIntent(data, Intent.ACTION_DIAL, "tel")) {
                            shortcutIntent = ps.getPhoneIntent();
                            phoneUri = ps.getPhoneUri();
                        } else {
                            Utilities.showdialog(mcontext, "Unable to load contact", false);
                        }
                    } else if (requestCode == DIRECTMESSAGE) {
                        PhoneShortcut ps = new PhoneShortcut(mcontext, this);
                        if (ps.getPhoneIntent(data, Intent.ACTION_SENDTO, "smsto")) {
                            shortcutIntent = ps.getPhoneIntent();
                            phoneUri = ps.getPhoneUri();
                        } else {
                            Utilities.showdialog(mcontext, "Unable to load contact", false);
                        }
                    } else if (requestCode == GALLERY_CROP) {
                        setNewIconBitmap(Utilities.readInternalBitmap(mcontext, STORAGEBITMAP));
                    } else if (requestCode == PICK_FROM_ICON_PACK_GO) {
                        setNewIconBitmap(Utilities.readInternalBitmap(mcontext, STORAGEBITMAP));

                    } else if (requestCode == CUSTOM_ICON) {
                        // CUSTOM_ICON returns the bitmap directly in EXTRA_SHORTCUT_ICON.
                        setNewIconBitmap(data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

                    } else if (requestCode == PICK_FROM_ICON_PACK_ADW) {
                        Bitmap iconBitmap = data.getParcelableExtra("icon");
                        // A pack that returns no icon extra changes nothing.
                        if (iconBitmap != null) {
                            setNewIconBitmap(iconBitmap);
                        }
                    } else if (requestCode == PICK_FROM_WIDGET_BACK && data == null) {
                        // BackgroundPreview returns no intent: its background is in BACKGROUNDBITMAP.
                        setBackgroundfromStorage();
                    } else if (requestCode == PICK_FROM_WIDGET_BACK) {
                        String packName = data.getStringExtra("packName");
                        int resID = data.getIntExtra("resID", 0);
                        try {
                            // The drawable is loaded from the pack's own resources by package
                            // name. A missing package is logged and otherwise ignored.
                            Resources mResources = getPackageManager().getResourcesForApplication(packName);
                            Drawable d = mResources.getDrawable(resID);
                            if (d != null) {
                                setBackground(getBackground(d));
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (requestCode == RESULT_SHAPE_MASK) {
                        String packName = data.getStringExtra("packName");
                        int resID = data.getIntExtra("resID", 0);
                        try {
                            Resources mResources = getPackageManager().getResourcesForApplication(packName);
                            Drawable d = mResources.getDrawable(resID);
                            if (d != null) {
                                ShapeMasker s = new ShapeMasker(getLayerBitmap(), mcontext, this);
                                s.makeShape(d);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (requestCode == PICK_FROM_PICTURE_FRAME) {
                        String packName = data.getStringExtra("packName");
                        int frameResID = data.getIntExtra("resID", 0);
                        int maskResID = data.getIntExtra("resID1", 0);
                        try {
                            Resources mResources = getPackageManager().getResourcesForApplication(packName);
                            Drawable frameDrawable = mResources.getDrawable(frameResID);
                            Drawable maskDrawable = mResources.getDrawable(maskResID);
                            // Frame and mask must both be bitmap drawables. Otherwise these casts
                            // throw ClassCastException, which is not caught here.
                            Bitmap frameBitmap = ((BitmapDrawable) frameDrawable).getBitmap();
                            Bitmap maskBitmap = ((BitmapDrawable) maskDrawable).getBitmap();
                            ShapeMasker s = new ShapeMasker(getLayerBitmap(), mcontext, this);
                            s.makeFrame(frameBitmap, maskBitmap);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (requestCode == PICK_FROM_CAMERA) {
                        // Camera, file and texture picks are not used directly. Each one goes to
                        // the crop screen, whose result returns as CROP_RESULT and is handled in
                        // the last branch.
                        mImageCaptureUri = cropDialog.mImageCaptureUri;
                        doCrop(null, 0);
                    } else if (requestCode == PICK_FROM_FILE) {
                        mImageCaptureUri = data.getData();
                        doCrop(null, 0);
                    } else if (requestCode == RESULT_TEXTURE) {
                        String packageName = data.getStringExtra("packName");
                        int resourceId = data.getIntExtra("resID", 0);
                        doCrop(packageName, resourceId);
                    } else if (requestCode == CROP_RESULT) {
                        setNewIconBitmap(Utilities.readInternalBitmap(mcontext, STORAGEBITMAP));
                    }
                }
            }
        }
    }

    private Bitmap getBackground(Drawable d) {
        // Both helpers draw the drawable stretched to icon size, so widget and shortcut
        // backgrounds come out the same.
        return widget ? getWidgetBackground(d) : getIconBackground(d);
    }

    private Bitmap getIconBackground(Drawable d) {
        Bitmap b = Bitmap.createBitmap(iconwidth, iconheight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, iconwidth, iconheight);
        d.draw(c);
        return b;
    }

    public Bitmap getWidgetBackground(Drawable d) {
        Bitmap b = Bitmap.createBitmap(iconwidth, iconheight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, iconwidth, iconheight);
        d.draw(c);
        return b;
    }

    private void doCrop(String packageName, int resourceId) {
        Intent intent = new Intent();
        // aspectX and aspectY carry the icon's pixel sizes so the crop keeps the icon's
        // proportions, for example 144 by 144 for a square icon. The source is either the URI
        // (camera or file) or a package and resource id (texture); the unused pair is null or 0.
        intent.setClass(this, CropImage.class);
        intent.putExtra("packagename", packageName);
        intent.putExtra("resourceid", resourceId);
        // output names the internal file that the CROP_RESULT branch reads back.
        intent.putExtra("output", STORAGEBITMAP);
        intent.setData(mImageCaptureUri);
        intent.putExtra("aspectX", iconwidth);
        intent.putExtra("aspectY", iconheight);
        startActivityForResult(intent, CROP_RESULT);
    }

    public void setAssetButton(String packagename, int id, View view) {
        Button button = (Button) view.findViewById(id);
        // Only marks installed packs; the other buttons keep their text from the layout.
        if (isPackageExists(packagename))
            button.setText("Installed");

    }

    public boolean isPackageExists(String targetPackage) {
        PackageManager packageManager = getPackageManager();
        // GET_META_DATA only asks for extra data. Any package that is found counts as installed.
        try {
            packageManager.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void shareIt() {
        //sharing implementation here
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        try {
            // createTempFile makes a unique name in the files directory. openFileOutput then
            // reopens the same file by name in world-readable mode, so the receiving app can read
            // it through the file URI.
            shareFile = File.createTempFile("share", ".png", getFilesDir());
            Log.d("sharelovation", shareFile.getAbsolutePath());
            FileOutputStream fos = mcontext.openFileOutput(shareFile.getName(), Context.MODE_WORLD_READABLE);
            // The PNG format ignores the quality value of 100.
            getPreviewBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareFile.toURI().toString()));
            // Started for a result so that RESULT_SHARE can delete the file afterwards.
            startActivityForResult(Intent.createChooser(share, "Share Image"), RESULT_SHARE);
        } catch (FileNotFoundException e) {
            Toast.makeText(mcontext, "Error trying to share icon", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(mcontext, "Error trying to share icon", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    public void hideToolbar(boolean hide) {

        // Hiding hides the toolbar and all four panels and shows the show button. Showing brings
        // back only the toolbar and the extras panel; the image, widget and layer panels stay
        // hidden.
        if (hide) {
            toolbarPanel.setVisibility(View.INVISIBLE);
            imagePanel.setVisibility(View.INVISIBLE);
            widgetPanel.setVisibility(View.INVISIBLE);
            layerPanel.setVisibility(View.INVISIBLE);
            extrasPanel.setVisibility(View.INVISIBLE);

            showToolbarButton.setVisibility(View.VISIBLE);
        }
        if (!hide) {
            toolbarPanel.setVisibility(View.VISIBLE);
            extrasPanel.setVisibility(View.VISIBLE);
            showToolbarButton.setVisibility(View.INVISIBLE);

        }

    }

    //Used for image editing in dialog
    public void drawMove(Canvas c, Bitmap b, ImageView i, Paint p, Main.Layer layer) {
        // Redraws every visible layer into c, not only the given layer, so c must be backed by b
        // for the image view to show the result.
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawLayers(c, noBackgroundRect);
        i.setImageBitmap(b); // setting the ImageView
    }

    public void dMove() {
        final Dialog dMove = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
        dMove.setContentView(R.layout.editormove);
        Button moveOkay = (Button) dMove.findViewById(R.id.btnSaveScale);
        Button moveCan = (Button) dMove.findViewById(R.id.btnCancelScale);
        SeekBar sbMoveX = (SeekBar) dMove.findViewById(R.id.sbMovXBar);
        SeekBar sbMoveY = (SeekBar) dMove.findViewById(R.id.sbMovYBar);

        final TextView txtMoveXNum = (TextView) dMove.findViewById(R.id.txtMovXNumber);
        final TextView txtMoveYNum = (TextView) dMove.findViewById(R.id.txtMovYNumber);

        final ImageView ivImg = (ImageView) dMove.findViewById(R.id.ivResultRound);

        filterPaint = new Paint();
        //Dithered and filtered paint for the dialog preview
        filterPaint.setFlags(Paint.DITHER_FLAG);
        filterPaint.setFilterBitmap(true);
        // Seek bar moves write into the layer live. The translation from before the dialog opened
        // is kept so Cancel can restore it.
        final Layer layer = getSelectedLayer();
        final float holdx = layer.translationX;
        final float holdy = layer.translationY;
        selectedLayerBitmap = layer.bitmap;
        // The selected layer has no bitmap, so a notice is shown and the dialog never opens.
        if (selectedLayerBitmap == null) {
            Utilities.showEmptyDialog(mcontext);
        } else {
            ivImg.setImageBitmap(selectedLayerBitmap);

            // A separate icon-sized bitmap for the dialog preview, so the main canvas stays
            // unchanged until Ok.
            final Bitmap previewBitmap = Bitmap.createBitmap(iconwidth, iconheight, Bitmap.Config.ARGB_8888);
            final Canvas previewCanvas = new Canvas(previewBitmap);
            drawMove(previewCanvas, previewBitmap, ivImg, filterPaint, layer);

            moveCan.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Cancel only restores the values. The main canvas was never redrawn with the
                    // trial values, so no redraw is needed.
                    layer.translationX = holdx;
                    layer.translationY = holdy;
                    dMove.dismiss();
                }
            });
            moveOkay.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Ok redraws the main icon with the new translation through setIconBitmap,
                    // which stores the same bitmap back into the layer.
                    setIconBitmap(getLayerBitmap());
                    dMove.dismiss();
                }
            });

            // The bar runs from 0 to 200 and maps to −100 to 100 px; progress 130 means
            // translationX 30. setProgress runs before the listener is attached, so opening the
            // dialog fires no change.
            sbMoveX.setMax(200);
            sbMoveX.setKeyProgressIncrement(1);
            sbMoveX.setProgress((int) (layer.translationX + 100));
            txtMoveXNum.setText("Move X: " + String.valueOf(layer.translationX));
            sbMoveX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    txtMoveXNum.setText("Move X: " + String.valueOf(progress - 100));
                    layer.translationX = progress - 100;
                    drawMove(previewCanvas, previewBitmap, ivImg, filterPaint, layer);
                }
            });


            sbMoveY.setMax(200);
            sbMoveY.setKeyProgressIncrement(1);
            sbMoveY.setProgress((int) (layer.translationY + 100));
            txtMoveYNum.setText("Move Y: " + String.valueOf(layer.translationY));
            sbMoveY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    txtMoveYNum.setText("Move Y: " + String.valueOf(progress - 100));
                    layer.translationY = progress - 100;
                    drawMove(previewCanvas, previewBitmap, ivImg, filterPaint, layer);
                }
            });
            dMove.show();
        }
    }

    /**
     * Updates the layer scale from its scale offsets in percent and redraws the preview
     *
     * @param c     canvas to draw on
     * @param b     bitmap behind the canvas
     * @param i     preview image view
     * @param p     paint
     * @param layer layer to scale
     */

    public void drawScale(Canvas c, Bitmap b, ImageView i, Paint p, Layer layer) {
        // The offsets are percentage reductions. faceScale 20 and faceScaleX 10 give scaleX = (100
        // − 20 − 10) / 100 = 0.7; all offsets at zero give 1.
        layer.scaleX = (float) ((100 - layer.faceScale - layer.faceScaleX) / 100.0);
        layer.scaleY = (float) ((100 - layer.faceScale - layer.faceScaleY) / 100.0);
        // Clears the dialog canvas and redraws every layer with the new scale.
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawLayers(c, noBackgroundRect);

        i.setImageBitmap(b); // setting the ImageView
    }


    /**
     * Shows the scale dialog for the selected layer
     */
    public void dScale() {
        final Dialog scaleDialog = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
        scaleDialog.setContentView(R.layout.editorscale);
        Button scaleOkay = (Button) scaleDialog.findViewById(R.id.btnSaveScale);
        Button scaleCan = (Button) scaleDialog.findViewById(R.id.btnCancelScale);
        SeekBar sbScaleX = (SeekBar) scaleDialog.findViewById(R.id.sbScaleXBar);
        SeekBar sbScaleY = (SeekBar) scaleDialog.findViewById(R.id.sbScaleYBar);
        SeekBar sbScale = (SeekBar) scaleDialog.findViewById(R.id.sbScaleBar);
        final TextView txtScaleNum = (TextView) scaleDialog.findViewById(R.id.txtScaleNumber);
        final TextView txtScaleXNum = (TextView) scaleDialog.findViewById(R.id.txtScaleXNumber);
        final TextView txtScaleYNum = (TextView) scaleDialog.findViewById(R.id.txtScaleYNumber);

        final ImageView ivImg = (ImageView) scaleDialog.findViewById(R.id.ivResultRound);

        filterPaint = new Paint();
        //Dithered and filtered paint for the dialog preview
        filterPaint.setFlags(Paint.DITHER_FLAG);
        filterPaint.setFilterBitmap(true);
        final Layer layer = getSelectedLayer();
        // scaleX, scaleY and the three scale offsets are kept so Cancel can put them back, because
        // the seek bars write into the layer live.
        final float holdx = layer.scaleX;
        final float holdy = layer.scaleY;
        final int holdScale = layer.faceScale;
        final int holdScaleX = layer.faceScaleX;
        final int holdScaleY = layer.faceScaleY;
        selectedLayerBitmap = layer.bitmap;
        if (selectedLayerBitmap == null) {
            Utilities.showEmptyDialog(mcontext);
        } else {
            // A separate preview bitmap, as in dMove. The main canvas is redrawn only on Ok.
            final Bitmap previewBitmap = Bitmap.createBitmap(iconwidth, iconheight, Bitmap.Config.ARGB_8888);
            final Canvas previewCanvas = new Canvas(previewBitmap);

            // Draws the preview once with the current offsets. drawMove right after draws the same
            // layers again.
            drawScale(previewCanvas, previewBitmap, ivImg, filterPaint, layer);

            drawMove(previewCanvas, previewBitmap, ivImg, filterPaint, layer);

            scaleCan.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    layer.scaleX = holdx;
                    layer.scaleY = holdy;
                    layer.faceScale = holdScale;
                    layer.faceScaleX = holdScaleX;
                    layer.faceScaleY = holdScaleY;
                    scaleDialog.dismiss();
                }
            });
            scaleOkay.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The scale is computed again from the offsets before the main icon is
                    // redrawn, so Ok gives the same result as the last preview.
                    layer.scaleX = (float) ((100 - layer.faceScale - layer.faceScaleX) / 100.0);
                    layer.scaleY = (float) ((100 - layer.faceScale - layer.faceScaleY) / 100.0);
                    setIconBitmap(getLayerBitmap());
                    scaleDialog.dismiss();
                }
            });


            // Each bar runs 0..100, and its label shows the reduction as a negative number. A bar
            // stops where the reductions on an axis would reach 100 percent.
            sbScale.setMax(100);
            sbScale.setKeyProgressIncrement(1);
            sbScale.setProgress(layer.faceScale);
            sbScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Clamps the value so both axes stay above 0 percent. Example: with faceScaleX
                    // 30 and the bar dragged to 80, 100 − 80 − 30 = −10, so progress becomes 69
                    // and scaleX = (100 − 69 − 30) / 100 = 0.01. Only the stored value and the
                    // label take the clamped number; the thumb stays where it was dragged.
                    if (100 - progress - layer.faceScaleX <= 0)
                        progress = 100 - layer.faceScaleX - 1;
                    if (100 - progress - layer.faceScaleY <= 0)
                        progress = 100 - layer.faceScaleY - 1;

                    // The value is kept only if both axes are still positive after the clamps;
                    // otherwise this move is dropped.
                    if (100 - progress - layer.faceScaleX > 0 && 100 - progress - layer.faceScaleY > 0) {
                        txtScaleNum.setText("Scale: -" + String.valueOf(progress));
                        layer.faceScale = progress;
                        drawScale(previewCanvas, previewBitmap, ivImg, filterPaint, layer);
                    }
                }
            });
            sbScaleX.setMax(100);
            sbScaleX.setKeyProgressIncrement(1);
            sbScaleX.setProgress(layer.faceScaleX);
            sbScaleX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only the combined reduction on the X axis is clamped here. With faceScale 40
                    // and the bar at 70, 100 − 70 − 40 = −10, so progress becomes 59 and scaleX =
                    // 0.01. The second test also requires the current Y axis to stay positive.
                    if (100 - progress - layer.faceScale <= 0)
                        progress = 100 - layer.faceScale - 1;

                    if (100 - progress - layer.faceScale > 0 && 100 - layer.faceScale - layer.faceScaleY > 0) {
                        txtScaleXNum.setText("Scale X: -" + String.valueOf(progress));
                        layer.faceScaleX = progress;
                        drawScale(previewCanvas, previewBitmap, ivImg, filterPaint, layer);
                    }
                }
            });
            sbScaleY.setMax(100);
            sbScaleY.setKeyProgressIncrement(1);
            sbScaleY.setProgress(layer.faceScaleY);
            sbScaleY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Mirrors the X bar for the Y axis: clamped against faceScale, and applied
                    // only while the X axis stays positive.
                    if (100 - progress - layer.faceScale <= 0)
                        progress = 100 - layer.faceScale - 1;

                    if (100 - layer.faceScale - layer.faceScaleX > 0 && 100 - progress - layer.faceScale > 0) {
                        layer.faceScaleY = progress;
                        txtScaleYNum.setText("Scale Y: -" + String.valueOf(progress));
                        drawScale(previewCanvas, previewBitmap, ivImg, filterPaint, layer);

                    }
                }
            });
            scaleDialog.show();

        }
    }


    /**
     * Shows the background picker for the editor (0) or the other pages (1)
     *
     * @param target which background to change
     */
    public void dBack(final int target) {
        // Twenty buttons: btnEdit picks index 0, and btnEditN picks index N + 1, so btnEdit4 picks
        // 5. target 0 changes the editor background; target 1 changes the other pages.
        final Dialog dBac = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
        dBac.setContentView(R.layout.editorbackdialog);
        ImageButton ed = (ImageButton) dBac.findViewById(R.id.btnEdit);
        ImageButton ed0 = (ImageButton) dBac.findViewById(R.id.btnEdit0);
        ImageButton ed1 = (ImageButton) dBac.findViewById(R.id.btnEdit1);
        ImageButton ed2 = (ImageButton) dBac.findViewById(R.id.btnEdit2);
        ImageButton ed3 = (ImageButton) dBac.findViewById(R.id.btnEdit3);
        ImageButton ed4 = (ImageButton) dBac.findViewById(R.id.btnEdit4);
        ImageButton ed5 = (ImageButton) dBac.findViewById(R.id.btnEdit5);
        ImageButton ed6 = (ImageButton) dBac.findViewById(R.id.btnEdit6);
        ImageButton ed7 = (ImageButton) dBac.findViewById(R.id.btnEdit7);
        ImageButton ed8 = (ImageButton) dBac.findViewById(R.id.btnEdit8);
        ImageButton ed9 = (ImageButton) dBac.findViewById(R.id.btnEdit9);
        ImageButton ed10 = (ImageButton) dBac.findViewById(R.id.btnEdit10);
        ImageButton ed11 = (ImageButton) dBac.findViewById(R.id.btnEdit11);
        ImageButton ed12 = (ImageButton) dBac.findViewById(R.id.btnEdit12);
        ImageButton ed13 = (ImageButton) dBac.findViewById(R.id.btnEdit13);
        ImageButton ed14 = (ImageButton) dBac.findViewById(R.id.btnEdit14);
        ImageButton ed15 = (ImageButton) dBac.findViewById(R.id.btnEdit15);
        ImageButton ed16 = (ImageButton) dBac.findViewById(R.id.btnEdit16);
        ImageButton ed17 = (ImageButton) dBac.findViewById(R.id.btnEdit17);
        ImageButton ed18 = (ImageButton) dBac.findViewById(R.id.btnEdit18);
        ed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 0);
                dBac.dismiss();
            }
        });
        ed0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 1);
                dBac.dismiss();
            }
        });
        ed1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 2);
                dBac.dismiss();
            }
        });
        ed2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 3);
                dBac.dismiss();
            }
        });
        ed3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 4);
                dBac.dismiss();
            }
        });
        ed4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 5);
                dBac.dismiss();
            }
        });
        ed5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 6);
                dBac.dismiss();
            }
        });
        ed6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 7);
                dBac.dismiss();
            }
        });
        ed7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 8);
                dBac.dismiss();
            }
        });
        ed8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 9);
                dBac.dismiss();
            }
        });
        ed9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 10);
                dBac.dismiss();
            }
        });
        ed10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 11);
                dBac.dismiss();
            }
        });
        ed11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 12);
                dBac.dismiss();
            }
        });
        ed12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 13);
                dBac.dismiss();
            }
        });
        ed13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 14);
                dBac.dismiss();
            }
        });
        ed14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 15);
                dBac.dismiss();
            }
        });
        ed15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 16);
                dBac.dismiss();
            }
        });
        ed16.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 17);
                dBac.dismiss();
            }
        });
        ed17.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 18);
                dBac.dismiss();
            }
        });
        ed18.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setBack(target, 19);
                dBac.dismiss();
            }
        });
        dBac.show();

    }

    public void setBack(int type, int index) {
        // Type 0 saves the choice and shows it on the editor background. Indices 1 to 18 pick
        // drawable edit(index − 1), 19 picks main_pattern, and any other value, 0 included, picks
        // backcrop. Example: index 5 shows edit4.
        if (type == 0) {
            appinfo.saveEditorBack(mcontext, index);
            switch (index) {
                case 1:
                    rvBackground.setBackgroundResource(R.drawable.edit0);
                    break;
                case 2:
                    rvBackground.setBackgroundResource(R.drawable.edit1);
                    break;
                case 3:
                    rvBackground.setBackgroundResource(R.drawable.edit2);
                    break;
                case 4:
                    rvBackground.setBackgroundResource(R.drawable.edit3);
                    break;
                case 5:
                    rvBackground.setBackgroundResource(R.drawable.edit4);
                    break;
                case 6:
                    rvBackground.setBackgroundResource(R.drawable.edit5);
                    break;
                case 7:
                    rvBackground.setBackgroundResource(R.drawable.edit6);
                    break;
                case 8:
                    rvBackground.setBackgroundResource(R.drawable.edit7);
                    break;
                case 9:
                    rvBackground.setBackgroundResource(R.drawable.edit8);
                    break;
                case 10:
                    rvBackground.setBackgroundResource(R.drawable.edit9);
                    break;
                case 11:
                    rvBackground.setBackgroundResource(R.drawable.edit10);
                    break;
                case 12:
                    rvBackground.setBackgroundResource(R.drawable.edit11);
                    break;
                case 13:
                    rvBackground.setBackgroundResource(R.drawable.edit12);
                    break;
                case 14:
                    rvBackground.setBackgroundResource(R.drawable.edit13);
                    break;
                case 15:
                    rvBackground.setBackgroundResource(R.drawable.edit14);
                    break;
                case 16:
                    rvBackground.setBackgroundResource(R.drawable.edit15);
                    break;
                case 17:
                    rvBackground.setBackgroundResource(R.drawable.edit16);
                    break;
                case 18:
                    rvBackground.setBackgroundResource(R.drawable.edit17);
                    break;
                case 19:
                    rvBackground.setBackgroundResource(R.drawable.main_pattern);
                    break;
                default:
                    rvBackground.setBackgroundResource(R.drawable.backcrop);
                    break;
            }
        }
        // Type 1 uses the same numbering for the icon, assets and options pages, but 0 gives
        // backcrop and unknown values give main_pattern. All three page views must already exist,
        // since none is null-checked.
        if (type == 1) {
            appinfo.saveMainBack(mcontext, index);
            switch (index) {
                case 0:
                    assetBackground.setBackgroundResource(R.drawable.backcrop);
                    iconBackground.setBackgroundResource(R.drawable.backcrop);
                    optionBackground.setBackgroundResource(R.drawable.backcrop);
                    break;
                case 1:
                    assetBackground.setBackgroundResource(R.drawable.edit0);
                    iconBackground.setBackgroundResource(R.drawable.edit0);
                    optionBackground.setBackgroundResource(R.drawable.edit0);
                    break;
                case 2:
                    assetBackground.setBackgroundResource(R.drawable.edit1);
                    iconBackground.setBackgroundResource(R.drawable.edit1);
                    optionBackground.setBackgroundResource(R.drawable.edit1);
                    break;
                case 3:
                    assetBackground.setBackgroundResource(R.drawable.edit2);
                    iconBackground.setBackgroundResource(R.drawable.edit2);
                    optionBackground.setBackgroundResource(R.drawable.edit2);
                    break;
                case 4:
                    assetBackground.setBackgroundResource(R.drawable.edit3);
                    iconBackground.setBackgroundResource(R.drawable.edit3);
                    optionBackground.setBackgroundResource(R.drawable.edit3);
                    break;
                case 5:
                    assetBackground.setBackgroundResource(R.drawable.edit4);
                    iconBackground.setBackgroundResource(R.drawable.edit4);
                    optionBackground.setBackgroundResource(R.drawable.edit4);
                    break;
                case 6:
                    assetBackground.setBackgroundResource(R.drawable.edit5);
                    iconBackground.setBackgroundResource(R.drawable.edit5);
                    optionBackground.setBackgroundResource(R.drawable.edit5);
                    break;
                case 7:
                    assetBackground.setBackgroundResource(R.drawable.edit6);
                    iconBackground.setBackgroundResource(R.drawable.edit6);
                    optionBackground.setBackgroundResource(R.drawable.edit6);
                    break;
                case 8:
                    assetBackground.setBackgroundResource(R.drawable.edit7);
                    iconBackground.setBackgroundResource(R.drawable.edit7);
                    optionBackground.setBackgroundResource(R.drawable.edit7);
                    break;
                case 9:
                    assetBackground.setBackgroundResource(R.drawable.edit8);
                    iconBackground.setBackgroundResource(R.drawable.edit8);
                    optionBackground.setBackgroundResource(R.drawable.edit8);
                    break;
                case 10:
                    assetBackground.setBackgroundResource(R.drawable.edit9);
                    iconBackground.setBackgroundResource(R.drawable.edit9);
                    optionBackground.setBackgroundResource(R.drawable.edit9);
                    break;
                case 11:
                    assetBackground.setBackgroundResource(R.drawable.edit10);
                    iconBackground.setBackgroundResource(R.drawable.edit10);
                    optionBackground.setBackgroundResource(R.drawable.edit10);
                    break;
                case 12:
                    assetBackground.setBackgroundResource(R.drawable.edit11);
                    iconBackground.setBackgroundResource(R.drawable.edit11);
                    optionBackground.setBackgroundResource(R.drawable.edit11);
                    break;
                case 13:
                    assetBackground.setBackgroundResource(R.drawable.edit12);
                    iconBackground.setBackgroundResource(R.drawable.edit12);
                    optionBackground.setBackgroundResource(R.drawable.edit12);
                    break;
                case 14:
                    assetBackground.setBackgroundResource(R.drawable.edit13);
                    iconBackground.setBackgroundResource(R.drawable.edit13);
                    optionBackground.setBackgroundResource(R.drawable.edit13);
                    break;
                case 15:
                    assetBackground.setBackgroundResource(R.drawable.edit14);
                    iconBackground.setBackgroundResource(R.drawable.edit14);
                    optionBackground.setBackgroundResource(R.drawable.edit14);
                    break;
                case 16:
                    assetBackground.setBackgroundResource(R.drawable.edit15);
                    iconBackground.setBackgroundResource(R.drawable.edit15);
                    optionBackground.setBackgroundResource(R.drawable.edit15);
                    break;
                case 17:
                    assetBackground.setBackgroundResource(R.drawable.edit16);
                    iconBackground.setBackgroundResource(R.drawable.edit16);
                    optionBackground.setBackgroundResource(R.drawable.edit16);
                    break;
                case 18:
                    assetBackground.setBackgroundResource(R.drawable.edit17);
                    iconBackground.setBackgroundResource(R.drawable.edit17);
                    optionBackground.setBackgroundResource(R.drawable.edit17);
                    break;
                case 19:
                    assetBackground.setBackgroundResource(R.drawable.main_pattern);
                    iconBackground.setBackgroundResource(R.drawable.main_pattern);
                    optionBackground.setBackgroundResource(R.drawable.main_pattern);
                    break;
                default:
                    assetBackground.setBackgroundResource(R.drawable.main_pattern);
                    iconBackground.setBackgroundResource(R.drawable.main_pattern);
                    optionBackground.setBackgroundResource(R.drawable.main_pattern);
                    break;
            }
        }
    }

    private void setBackgrounds() {
        // BACK (0) and FRONT (1) act as setBack's type here, meaning editor and pages. Because
        // setBack saves its choice, the stored values are written again.
        setBack(BACK, editBack);
        setBack(FRONT, mainBack);
    }

    /**
     * Shows the dialog with the backup, restore and delete options
     */
    private void showBackup() {
        // Offers the same three actions as btnBackUp, btnRestore and btnDelete; each button closes
        // the dialog after starting its activity.
        final Dialog dBack = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
        dBack.setContentView(R.layout.dialogbackup);
        Button btnBSelect = (Button) dBack.findViewById(R.id.btnBSelect);
        Button btnRSelect = (Button) dBack.findViewById(R.id.btnRSelect);
        Button btnDSelect = (Button) dBack.findViewById(R.id.btnDSelect);
        btnBSelect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent backupIntent = new Intent();
                backupIntent.setClass(Main.this, backup.class);
                startActivity(backupIntent);
                dBack.dismiss();
            }
        });
        btnRSelect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent restoreIntent = new Intent();
                restoreIntent.putExtra(MODE, widget);
                restoreIntent.setClass(Main.this, restore.class);
                startActivityForResult(restoreIntent, RESTORE);
                dBack.dismiss();
            }
        });
        btnDSelect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent delete = new Intent();
                delete.setClass(Main.this, Delete.class);
                startActivity(delete);
                dBack.dismiss();
            }
        });
        dBack.show();
    }

    /**
     * Adapter that builds the editor, icon, assets and info pages.
     */

    private class MyPagerAdapter extends PagerAdapter {
        public int getCount() {
            return CONTENT.length;
        }

        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside CONTENT.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        public Object instantiateItem(ViewGroup collection, int position) {
            // Each case stores the views of its page in fields of Main, which is how the rest of
            // the class reaches them.
            LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int resId = 0;
            View view = null;
            switch (position) {

                case Preview:
                    resId = R.layout.preview;
                    view = inflater.inflate(resId, null);
                    previewLayout = (LinearLayout) view.findViewById(R.id.previewiconlayout);
                    previewImage = (ImageView) view.findViewById(R.id.previewimage);
                    txtFrontLay = (TextView) view.findViewById(R.id.preFrontLayerSelect);
                    txtBackLay = (TextView) view.findViewById(R.id.preBackLayerSelect);
                    toolbarPanel = (LinearLayout) view.findViewById(R.id.llToolbarPanel);
                    imagePanel = (LinearLayout) view.findViewById(R.id.llImagePanel);
                    widgetPanel = (LinearLayout) view.findViewById(R.id.llWidgetPanel);
                    layerPanel = (LinearLayout) view.findViewById(R.id.llLayerPanel);
                    extrasPanel = (LinearLayout) view.findViewById(R.id.llExtrasPanel);
                    showToolbarButton = (ImageButton) view.findViewById(R.id.ibShowToolbar);
                    rvBackground = (RelativeLayout) view.findViewById(R.id.rvPreviewBackground);

                    previewText = (TextView) view.findViewById(R.id.previewtext);
                    // Every new Preview page starts with the label Shortcut. For widgets, the
                    // label is capped at the icon width.
                    previewText.setText("Shortcut");
                    if (widget)
                        previewText.setMaxWidth(iconwidth);

                    // The preview image is sized to the icon's pixels, so its snapshot in
                    // getIconBitmap has the canvas size.
                    ViewGroup.LayoutParams lp = previewImage.getLayoutParams();
                    lp.height = iconheight;
                    lp.width = iconwidth;

                    frontLayer.preview = (ImageView) view.findViewById(R.id.ivFrontSelect);
                    frontSelectLayout = (RelativeLayout) view.findViewById(R.id.rvFrontSelect);
                    backLayer.preview = (ImageView) view.findViewById(R.id.ivBackSelect);
                    backSelectLayout = (RelativeLayout) view.findViewById(R.id.rvBackSelect);

                    // If an icon was already drawn, it goes back through setIconBitmap. Otherwise
                    // the launcher icon is loaded as a placeholder front layer with imageSelected
                    // still false, so a later setIconBitmapMaybe can replace it.
                    if (canvasBitmap != null) {
                        setIconBitmap(canvasBitmap);
                    } else {
                        frontLayer.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        drawCanvas();
                        previewImage.setImageBitmap(canvasBitmap);
                    }
                    if (frontLayer.bitmap != null)
                        frontLayer.preview.setImageBitmap(frontLayer.bitmap);
                    if (backLayer.bitmap != null)
                        backLayer.preview.setImageBitmap(backLayer.bitmap);
                    else
                        backLayer.preview.setImageResource(R.drawable.picbackalpha);
                    previewImage.setScaleType(ScaleType.FIT_CENTER);


                    // Applies the chip highlights now that the chip views exist.
                    setLayerSelected(layerSelected);
                    // ImageEditor is created only here, after the editor views have been found.
                    imageEditor = new ImageEditor(mcontext, widget, Main.this);


                    break;

                case Icon:
                    resId = R.layout.icon;
                    view = inflater.inflate(resId, null);
                    iconBackground = (ScrollView) view.findViewById(R.id.svIconBackground);
                    iconButton = (ImageButton) view.findViewById(R.id.btnAppImageBack);
                    // The icon button shows the current composite if one was drawn before this
                    // page was built.
                    if (canvasBitmap != null) {
                        iconButton.setImageBitmap(canvasBitmap);
                    }
                    activityButton = (ImageButton) view.findViewById(R.id.btnActivityFront);


                    TextView txtActTitle = (TextView) view.findViewById(R.id.txtActTitle);
                    TextView txtIconTitle = (TextView) view.findViewById(R.id.txtIconTitle);
                    txtActTitle.setTypeface(mFont);
                    txtIconTitle.setTypeface(mFont);
                    break;
                case Assets:
                    resId = R.layout.assets;
                    view = inflater.inflate(resId, null);
                    assetBackground = (ScrollView) view.findViewById(R.id.rvAssetsBackground);
                    // Each known asset pack's button reads Installed when that package is on the
                    // device.
                    setAssetButton("gmg.crazy.red.alert", R.id.btnIconSet1, view);
                    setAssetButton("gmg.wz.icon.creator.scorched", R.id.btnIconSet2, view);
                    setAssetButton("gmg.wz.icon.creator.troned", R.id.btnIconSet3, view);
                    setAssetButton("gmg.shapes.one.wizard.cut", R.id.btnShape1, view);
                    setAssetButton("gmg.shapes.two.wizard.cut", R.id.btnShape2, view);
                    setAssetButton("gmg.shapes.three.wizard.cut", R.id.btnShape3, view);
                    setAssetButton("gmg.shapes.four.wizard.cut", R.id.btnShape4, view);
                    setAssetButton("gmg.shapes.five.wizard.cut", R.id.btnShape5, view);
                    setAssetButton("gmg.texture.grunge.wizard.cut", R.id.btnTexture1, view);
                    setAssetButton("gmg.texture.metal.wizard.cut", R.id.btnTexture2, view);
                    setAssetButton("gmg.textures.brick.wizard.cut", R.id.btnTexture3, view);
                    setAssetButton("gmg.texture.wood.wizard.cut", R.id.btnTexture4, view);
                    setAssetButton("gmg.texture.rust.wizard.cut", R.id.btnTexture5, view);
                    setAssetButton("gmg.backgrounds.one.wizard.cut", R.id.btnWidget1, view);
                    setAssetButton("gmg.backgrounds.two.wizard.cut", R.id.btnWidget2, view);
                    setAssetButton("gmg.backgrounds.three.wizard.cut", R.id.btnWidget3, view);
                    setAssetButton("gmg.wizardcut.picture.frames.one", R.id.btnPicFrame1, view);
                    setAssetButton("gmg.wizardcut.picture.frames.two", R.id.btnPicFrame2, view);
                    setAssetButton("gmg.wizardcut.picture.frames.three", R.id.btnPicFrame3, view);
                    TextView txtAssIcon = (TextView) view.findViewById(R.id.txtIconTitle);
                    TextView txtAssShape = (TextView) view.findViewById(R.id.txtShapeTitle);
                    TextView txtAssTexture = (TextView) view.findViewById(R.id.txtTextureTitle);
                    TextView txtAssFrame = (TextView) view.findViewById(R.id.txtPicFrameTitle);
                    TextView txtAssWidget = (TextView) view.findViewById(R.id.txtWidgetBackTitle);
                    txtAssIcon.setTypeface(mFont);
                    txtAssShape.setTypeface(mFont);
                    txtAssTexture.setTypeface(mFont);
                    txtAssFrame.setTypeface(mFont);
                    txtAssWidget.setTypeface(mFont);
                    break;
                case Options:
                    resId = R.layout.options;
                    view = inflater.inflate(resId, null);
                    optionBackground = (ScrollView) view.findViewById(R.id.svOptionsBackground);
                    txtInfoTitle = (TextView) view.findViewById(R.id.txtInfoTitle);

                    TextView txtHowTo = (TextView) view.findViewById(R.id.txtHowTo);
                    TextView txtFeatures = (TextView) view.findViewById(R.id.txtFeatures);
                    TextView txtEditFeatures = (TextView) view.findViewById(R.id.txtEditorFeatures);
                    txtInfoTitle.setTypeface(mFont);
                    txtFeatures.setTypeface(mFont);
                    txtEditFeatures.setTypeface(mFont);
                    txtHowTo.setTypeface(mFont);

                    // The page backgrounds need the icon, assets and options scroll views and the
                    // editor background view, so they are applied when the Options page is built.
                    setBackgrounds();
                    //All pages exist now, handle a result that arrived earlier
                    if (onActivityCalled) {
                        // The flag is cleared first, then the stored request, result and data go
                        // through onActivityResult as if they had just been delivered.
                        onActivityCalled = false;
                        onActivityResult(requestCode, resultCode, data);
                    }
                    break;
            }
            collection.addView(view, 0);
            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returns null: the adapter saves nothing, and restoreState ignores whatever it
            // receives.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * A drawable layer of the icon with its bitmap and transforms
     */
    public class Layer {
        /**
         * Recomputed by drawLayer on every draw. Null means the bitmap is stretched into the
         * target rectangle.
         */
        private Matrix matrix;
        /**
         * The small chip image for this layer on the editor page; null until the Preview page is
         * built.
         */
        private ImageView preview;
        /**
         * Offset in pixels, from −100 to 100 as set by dMove. drawLayer applies it after the
         * scale, multiplied by the flip.
         */
        private float translationX = 0;
        private float translationY = 0;
        /**
         * Multipliers derived from the scale offsets by drawScale; 1 means full size.
         */
        private float scaleX = 1;
        private float scaleY = 1;
        /**
         * drawLayer skips a hidden layer, but the layer keeps its bitmap.
         */
        private boolean hidden;
        /**
         * 1 or −1 in the shown code, because flip multiplies in the factors that setFlip passes.
         */
        private int flipX = 1;
        private int flipY = 1;
        /**
         * Degrees, accumulated by rotate and applied around the layer's moved centre.
         */
        private int rotation = 0;
        /**
         * Percentage reductions from 0 to 100 set by the scale dialog: faceScale for both axes,
         * the other two for one axis each.
         */
        private int faceScale, faceScaleX, faceScaleY;
        /**
         * Scale type that configureBounds uses for this layer; FIT_CENTER until setScaleType
         * changes it.
         */
        private ScaleType scaleType = ScaleType.FIT_CENTER;
        /**
         * The layer's picture. Null means the layer is empty and drawLayer does not draw it.
         */
        private Bitmap bitmap = null;
    }

}

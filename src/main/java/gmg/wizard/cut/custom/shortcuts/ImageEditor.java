/*
 * Builds the editor's pop-up option menus and carries out whatever is picked in them. The
 * constructor creates the ActionItem entries and groups them into QuickAction menus. A setUp
 * method is called with the anchor view when its toolbar button is pressed. Most of these methods
 * mark that button, show the menu, and register click and dismiss listeners that run the choice,
 * usually through a call back into Main, and then return the button to its resting look.
 * setUpLayer and setUpLayerBack instead rebuild their menus on every call, so a relabelled hide
 * entry appears the next time they open. The padding dialog keeps its seek-bar values in instance
 * fields and resets them whenever it opens.
 */
package gmg.wizard.cut.custom.shortcuts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import gmg.wizard.imageeditlibrary.ImageEditDialog;

/**
 * Holds one Main and one context for its whole life. The widget flag given at construction decides
 * whether the label menu gets its widget-only entries and whether Add Background starts the widget
 * picker.
 */
public class ImageEditor {

    // action id for the action items
    private static final int ID_CENTIN = 13;
    /**
     * The values are not in declaration order. Each click handler compares the actionId it
     * receives with these constants, so an entry only reaches its branch when the id it was built
     * with is the one that branch tests.
     */
    private static final int ID_FITCENT = 14;
    private static final int ID_FITXY = 17;
    private static final int ID_ADDICON = 24;
    private static final int ID_HIDEICON = 26;
    private static final int ID_CROPCAMERA = 18;
    private static final int ID_CROPIMAGE = 19;
    private static final int ID_CTEXTURE = 29;
    private static final int ID_ROTRIGHT = 20;
    private static final int ID_ROTLEFT = 21;
    private static final int ID_HORICON = 22;
    private static final int ID_VERTICON = 23;
    private static final int ID_MLEFT = 31;
    private static final int ID_MRIGHT = 32;
    private static final int ID_MDOWN = 33;
    private static final int ID_MUP = 34;
    private static final int ID_CICON = 34;
    private static final int ID_COLORINFO = 36;
    private static final int ID_ZOOMIN = 37;
    private static final int ID_ZOOMOUT = 38;
    private static final int ID_TOOLIMAGE = 41;
    private static final int ID_TOOLLAYER = 42;
    private static final int ID_TOOLEXTRA = 43;
    private static final int ID_TOOLWIDGET = 44;
    private static final int ID_LAYFRONT = 39;
    private static final int ID_LAYBACK = 40;
    private static final int ID_MASKSHAPE = 45;
    private static final int ID_MASKFRAME = 46;
    private static final int ID_MERGEDOWN = 47;
    private static final int ID_PADDING = 48;
    private static final int ID_WIDGETBACK = 49;
    private static final int ID_HIDEBAR = 50;
    private static final int ID_SHOWBAR = 51;
    private static final int ID_PREFULL = 52;
    private static final int ID_EDITORBACKS = 53;
    private static final int ID_EDITORMAINBACKS = 63;
    private static final int ID_LABNAME = 54;
    private static final int ID_LABHIDE = 57;
    private static final int ID_LABCOLOR = 55;
    private static final int ID_TEXTCOLOR = 56;
    private static final int ID_SHAREIMG = 58;
    private static final int ID_ACTIVITY = 59;
    private static final int ID_SAVESAVE = 60;
    private static final int ID_SAVERESTORE = 61;
    private static final int ID_SAVEDELETE = 62;
    private static final int ID_AINFO = 28;
    private static final int ID_CENTER = 11;
    private static final int ID_ADDBACK = 25;
    private static final int ID_SINFO = 27;
    private static final int ID_RINFO = 30;
    private static final int ID_MINFO = 35;
    private static final int ID_CENTCROP = 12;
    private static final int ID_FITSTART = 16;
    private static final int ID_FITEND = 15;


    static final String ACTION_PICK_FRAME = "gmg.frames.wizard.cut.PICUTRE_FRAME";
    static final String ACTION_PICK_SHAPE_MASK = "gmg.shapes.one.wizard.cut.SHAPES_MASK";
    /**
     * Size of the icon, captured when the padding dialog opens. Save always produces a bitmap of
     * exactly this size, so padding shrinks the picture inside the frame rather than enlarging the
     * frame.
     */
    private int padWidth;
    private int padHeight;
    /**
     * Context given to the constructor. It supplies the dialogs, toasts and drawables, and the
     * menus that setUpLayer and setUpLayerBack rebuild.
     */
    private android.content.Context mcontext;
    /**
     * Fixed at construction. setUpLabel does not read it at click time; it asks main.isWidget()
     * instead.
     */
    private boolean widget;
    /**
     * The activity these menus act on. Scaling, adding icons, rotating, merging, sharing, saving
     * and most other choices are carried out through calls on it.
     */
    private Main main;
    /**
     * Working values of the padding dialog, written by its seek bar and read when Save is pressed.
     * They are fields rather than locals so the anonymous listeners can change them, which Java
     * forbids for captured locals. The dialog resets them each time it opens.
     */
    int faceY=0;
    int faceMoveX = 0;
    int faceMoveY = 0;
    int faceScale = 0;
    int faceTranslateX = 0;
    int faceTranslateY = 0;

    /**
     * Menu entries built once in the constructor. One entry object, such as addIcon, can be placed
     * in several menus.
     */
    private ActionItem centIn;
    private ActionItem fitCent;
    private ActionItem center;
    private ActionItem centCrop;
    private ActionItem fitStart;
    private ActionItem fitEnd;
    private ActionItem fitXY;

    private ActionItem addIcon;
    private ActionItem addBack;
    /**
     * Replaced by a new item labelled Hide Layer or Show Layer whenever its layer's hide toggle is
     * used. hideIconFront is read again by setUpLayer and hideIconBack by setUpLayerBack, so the
     * new label appears only the next time that menu is built.
     */
    private ActionItem hideIconFront;
    private ActionItem hideIconBack;

    private ActionItem cropCamera;
    private ActionItem cropTexture;
    private ActionItem cropImage;

    private ActionItem rotIconRight;
    private ActionItem rotIconLeft;
    private ActionItem rotHorIcon;
    private ActionItem rotVertIcon;

    private ActionItem mRight;
    private ActionItem mLeft;
    private ActionItem mUp;
    private ActionItem mDown;

    private ActionItem colIcon;
    private ActionItem colInfo;

    private ActionItem zoomIn;
    private ActionItem zoomOut;

    private ActionItem toolImage;
    private ActionItem toolLayer;
    private ActionItem toolWidget;
    private ActionItem toolExtra;

    private ActionItem layFront;
    private ActionItem layBack;
    private ActionItem selectLayer;

    private ActionItem sInfo;
    private ActionItem rInfo;
    private ActionItem mInfo;

    private ActionItem maskShape;
    private ActionItem maskFrame;

    private ActionItem mergeDown;

    private ActionItem padEdit;

    private ActionItem widgetBack;

    private ActionItem hideBar;
    private ActionItem hideShow;
    private ActionItem hideFull;

    private ActionItem editOptions;
    private ActionItem editMainOptions;

    private ActionItem labName;
    private ActionItem labText;
    private ActionItem labColor;
    private ActionItem labHide;

    private ActionItem shareImg;

    private ActionItem actSelect;

    private ActionItem saveBackup;
    private ActionItem saveRestore;
    private ActionItem saveDelete;


    /**
     * Bitmap produced by the last Save in the padding dialog; the same bitmap is handed to
     * main.setIconBitmap.
     */
    private Bitmap paddedIcon;
    /**
     * Last seek-bar progress of the padding dialog. It is shown in the dialog's label and used as
     * the preview's padding on all four sides.
     */
    int leftPadding;
    int topPadding;
    int rightPadding;
    int bottomPadding;
    // our quick actions
    private QuickAction quickScale;
    /**
     * Menus built in the constructor and shown by the setUp methods. setUpLayer and setUpLayerBack
     * overwrite quickLayer and quickLayerBack with fresh menus on every call.
     */
    private QuickAction quickAdd;
    private QuickAction quickCrop;
    private QuickAction quickRotate;
    private QuickAction quickMove;
    private QuickAction quickColor;
    private QuickAction quickLayerBack;
    private QuickAction quickLayer;
    private QuickAction quickTool;
    private QuickAction quickMask;
    private QuickAction quickMerge;
    private QuickAction quickPad;
    private QuickAction quickWidget;
    private QuickAction quickHide;
    private QuickAction quickEditor;
    private QuickAction quickLabel;
    private QuickAction quickShare;
    private QuickAction quickAct;
    private QuickAction quickSave;

    // transform globals
    private Matrix matrix = new Matrix();

    // image layer effect globals
    float ambientValue = 0.5f;
    float blurRadiusValue = 5f;
    float specularValue = 0.0f;
    float cbLevel = 1f;
    float dropRadiusValue= 0f;
    float dropXOffValue= 0f;
    float dropYOffValue = 0f;
    int blurValue = 1;
    int tintValue = 0;
    int outerGlowColor = 0xff000066;
    int dropColor = Color.BLACK;
    int shadeColor = 0xff000066;


    private AppInfo appinfo = new AppInfo();


    /**
     * The context must hold every qa drawable and string used below. Menus are laid out
     * vertically, and each gets its entries here once, so a later show() call presents the same
     * entries unless the menu object is replaced.
     */
    public ImageEditor(Context context, boolean widget, Main main) {

        this.main = main;
        mcontext = context;
        this.widget = widget;

        // toolbar create
        centIn = new ActionItem(ID_CENTIN, "Center Inside", context.getResources().getDrawable(R.drawable.qacenter));
        fitCent = new ActionItem(ID_FITCENT, "Center Image", context.getResources().getDrawable(R.drawable.qacenter));
        fitXY = new ActionItem(ID_FITXY, "Scale Image", context.getResources().getDrawable(R.drawable.qascale));

        addIcon = new ActionItem(ID_ADDICON, "New Icon", context.getResources().getDrawable(R.drawable.qaicon));
        // Two separate items with the same id, one per layer menu, so the front and back toggles
        // can be relabelled independently.
        hideIconFront = new ActionItem(ID_HIDEICON, "Hide Layer", context.getResources().getDrawable(R.drawable.qahide));
        hideIconBack = new ActionItem(ID_HIDEICON, "Hide Layer", context.getResources().getDrawable(R.drawable.qahide));

        cropCamera = new ActionItem(ID_CROPCAMERA, "Crop from Camera", context.getResources().getDrawable(R.drawable.qacamera));
        cropImage = new ActionItem(ID_CROPIMAGE, "Crop from Image", context.getResources().getDrawable(R.drawable.qaimage));
        cropTexture = new ActionItem(ID_CTEXTURE, "Crop from Texture", context.getResources().getDrawable(R.drawable.qacroptexture));

        rotIconRight = new ActionItem(ID_ROTRIGHT, "Rotate Icon Right", context.getResources().getDrawable(R.drawable.qarotateright));
        rotIconLeft = new ActionItem(ID_ROTLEFT, "Rotate Icon Left", context.getResources().getDrawable(R.drawable.qarotateleft));
        rotHorIcon = new ActionItem(ID_HORICON, "Hort Flip Icon", context.getResources().getDrawable(R.drawable.qaflip));
        rotVertIcon = new ActionItem(ID_VERTICON, "Vert Flip Icon", context.getResources().getDrawable(R.drawable.qafilpvert));

        mRight = new ActionItem(ID_MRIGHT, "Move Image", context.getResources().getDrawable(R.drawable.qamove));

        colIcon = new ActionItem(ID_CICON, "Edit Image", context.getResources().getDrawable(R.drawable.qacoloicon));

        zoomIn = new ActionItem(ID_ZOOMIN, "Zoom In", context.getResources().getDrawable(R.drawable.qazoomin));
        zoomOut = new ActionItem(ID_ZOOMOUT, "Zoom Out", context.getResources().getDrawable(R.drawable.qazoomout));

        toolImage = new ActionItem(ID_TOOLIMAGE, "Image Options", context.getResources().getDrawable(R.drawable.qaimage));
        toolLayer = new ActionItem(ID_TOOLLAYER, "Layer Options", context.getResources().getDrawable(R.drawable.qalayer));
        toolWidget = new ActionItem(ID_TOOLWIDGET, "Widget Options", context.getResources().getDrawable(R.drawable.qawidgetopt));
        toolExtra = new ActionItem(ID_TOOLEXTRA, "Extra Options", context.getResources().getDrawable(R.drawable.qaextraopt));

        layFront = new ActionItem(ID_LAYFRONT, "Select Front", context.getResources().getDrawable(R.drawable.qalayerfour));
        layBack = new ActionItem(ID_LAYBACK, "Select Back", context.getResources().getDrawable(R.drawable.qalayerback));

        maskShape = new ActionItem(ID_MASKSHAPE, "Shape Mask", context.getResources().getDrawable(R.drawable.qamaskshape));
        maskFrame = new ActionItem(ID_MASKFRAME, "Picture Frame Mask", context.getResources().getDrawable(R.drawable.qamaskframe));

        mergeDown = new ActionItem(ID_MERGEDOWN, "Merge Down", context.getResources().getDrawable(R.drawable.qamaskframe));

        padEdit = new ActionItem(ID_PADDING, "View Padding", context.getResources().getDrawable(R.drawable.qapadding));

        widgetBack = new ActionItem(ID_WIDGETBACK, "Widget Background", context.getResources().getDrawable(R.drawable.qawidgetback));

        hideBar = new ActionItem(ID_HIDEBAR, "Hide Toolbars", context.getResources().getDrawable(R.drawable.qaprehide));
        hideFull = new ActionItem(ID_PREFULL, "Preview Fullscreen", context.getResources().getDrawable(R.drawable.qaprefull));

        editOptions = new ActionItem(ID_EDITORBACKS, "Editor Background", context.getResources().getDrawable(R.drawable.qaeditorback));
        editMainOptions = new ActionItem(ID_EDITORMAINBACKS, "Main Background", context.getResources().getDrawable(R.drawable.qamainback));
        labName = new ActionItem(ID_LABNAME, "Edit Name", context.getResources().getDrawable(R.drawable.qatextname));
        labText = new ActionItem(ID_TEXTCOLOR, "Text Color", context.getResources().getDrawable(R.drawable.qatextcolor));
        labColor = new ActionItem(ID_LABCOLOR, "Label Color", context.getResources().getDrawable(R.drawable.qatextlabcolor));
        labHide = new ActionItem(ID_LABHIDE, "Hide Label", context.getResources().getDrawable(R.drawable.qatexthide));

        shareImg = new ActionItem(ID_SHAREIMG, "Share Image", context.getResources().getDrawable(R.drawable.qashare));

        actSelect = new ActionItem(ID_ACTIVITY, "Select Activity", context.getResources().getDrawable(R.drawable.qaactivity));

        saveBackup = new ActionItem(ID_SAVESAVE, "Backup Shortcuts", context.getResources().getDrawable(R.drawable.qasavebackup));
        saveRestore = new ActionItem(ID_SAVERESTORE, "Restore Shortcuts", context.getResources().getDrawable(R.drawable.qasaverestore));
        saveDelete = new ActionItem(ID_SAVEDELETE, "Delete Saved Shortcuts", context.getResources().getDrawable(R.drawable.qasavedelete));

        // Only Scale Image is placed in this menu, so that is the one entry its click handler can
        // receive.
        quickScale = new QuickAction(context, LinearLayout.VERTICAL);
        quickScale.addActionItem(fitXY);

        quickAdd = new QuickAction (context, LinearLayout.VERTICAL);
        quickAdd.addActionItem(addIcon);

        quickCrop = new QuickAction(context, LinearLayout.VERTICAL);
        quickCrop.addActionItem(cropImage);
        quickCrop.addActionItem(cropCamera);
        quickCrop.addActionItem(cropTexture);


        quickRotate = new QuickAction (context, LinearLayout.VERTICAL);
        quickRotate.addActionItem(rotIconRight);
        quickRotate.addActionItem(rotIconLeft);
        quickRotate.addActionItem(rotHorIcon);
        quickRotate.addActionItem(rotVertIcon);

        quickMove = new QuickAction (context, LinearLayout.VERTICAL);
        quickMove.addActionItem(mRight);

        quickColor = new QuickAction (context, LinearLayout.VERTICAL);
        quickColor.addActionItem(colIcon);

        quickLayerBack = new QuickAction (context, LinearLayout.VERTICAL);
        quickLayerBack.addActionItem(layBack);
        quickLayerBack.addActionItem(hideIconBack);
        // addIcon is the same object already placed in quickAdd. Inside this menu, setUpLayerBack
        // handles it by selecting the back layer before opening the icon dialog.
        quickLayerBack.addActionItem(addIcon);

        quickLayer = new QuickAction (context, LinearLayout.VERTICAL);
        quickLayer.addActionItem(layFront);
        quickLayer.addActionItem(hideIconFront);
        // Same shared addIcon entry. Here setUpLayer selects the front layer before the icon
        // dialog opens.
        quickLayer.addActionItem(addIcon);

        quickTool = new QuickAction (context, LinearLayout.VERTICAL);
        quickTool.addActionItem(toolImage);
        quickTool.addActionItem(toolLayer);
        quickTool.addActionItem(toolWidget);
        quickTool.addActionItem(toolExtra);

        quickMask = new QuickAction (context, LinearLayout.VERTICAL);
        quickMask.addActionItem(maskShape);
        quickMask.addActionItem(maskFrame);

        quickMerge = new QuickAction (context, LinearLayout.VERTICAL);
        quickMerge.addActionItem(mergeDown);

        quickPad = new QuickAction (context, LinearLayout.VERTICAL);
        quickPad.addActionItem(padEdit);

        quickWidget = new QuickAction (context, LinearLayout.VERTICAL);
        quickWidget.addActionItem(widgetBack);

        quickHide = new QuickAction (context, LinearLayout.VERTICAL);
        quickHide.addActionItem(hideBar);
        quickHide.addActionItem(hideFull);

        quickEditor = new QuickAction (context, LinearLayout.VERTICAL);
        quickEditor.addActionItem(editOptions);
        quickEditor.addActionItem(editMainOptions);

        quickLabel = new QuickAction (context, LinearLayout.VERTICAL);
        quickLabel.addActionItem(labName);
        // Text colour, label colour and hide label are added only when this editor was created for
        // a widget. Otherwise the label menu holds just Edit Name.
        if (widget) {
            quickLabel.addActionItem(labText);
            quickLabel.addActionItem(labColor);
            quickLabel.addActionItem(labHide);
        }

        quickShare = new QuickAction (context, LinearLayout.VERTICAL);
        quickShare.addActionItem(shareImg);

        quickAct = new QuickAction (context, LinearLayout.VERTICAL);
        quickAct.addActionItem(actSelect);

        quickSave = new QuickAction (context, LinearLayout.VERTICAL);
        quickSave.addActionItem(saveBackup);
        quickSave.addActionItem(saveRestore);
        quickSave.addActionItem(saveDelete);
    }



    /**
     * v must contain the ibScaleOpt button, which gets the previewbackline background and the
     * prscaleopt image while the menu is up. A choice or a dismissal puts back prscaleoptdown on a
     * blank background; the other setUp methods follow the same open and rest pattern with their
     * own drawables.
     */
    public void setUpScale(View v) {

        final ImageButton scaleOpt = (ImageButton)v.findViewById(R.id.ibScaleOpt);
        scaleOpt.setBackgroundResource(R.drawable.previewbackline);
        scaleOpt.setImageResource(R.drawable.prscaleopt);

        quickScale.show(v);
        // The listeners are set again on every call so they capture this call's scaleOpt; the menu
        // object itself was built once in the constructor.
        quickScale.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickScale.getActionItem(pos);
                if (actionId == ID_FITCENT) {
                    setScaleType(ImageView.ScaleType.FIT_XY, 6, scaleOpt);
                }
                if (actionId == ID_FITXY) {
                    //open the scale dialog
                    main.dScale();
                    // The button is restored right after the dialog is requested, so it is at rest
                    // while the scale dialog is showing.
                    scaleOpt.setImageResource(R.drawable.prscaleoptdown);
                    scaleOpt.setBackgroundResource(R.drawable.blank);
                } else if (actionId == ID_SINFO) {
                    final Dialog dSInfo = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
                    dSInfo.setContentView(R.layout.dscaleinfo);
                    Button dSOkay = (Button)dSInfo.findViewById(R.id.btnSDialogExit);
                    dSOkay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dSInfo.dismiss();
                        }
                    });
                    dSInfo.show();
                    scaleOpt.setImageResource(R.drawable.prscaleoptdown);
                    scaleOpt.setBackgroundResource(R.drawable.blank);
                }
            }
        });
        // Dismissing without a choice restores the button the same way a choice does, so the
        // button cannot stay marked.
        quickScale.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                scaleOpt.setImageResource(R.drawable.prscaleoptdown);
                scaleOpt.setBackgroundResource(R.drawable.blank);
            }
        });
    }

    /**
     * Passes both values unchanged to main.setScaleType and then restores the scale button's
     * resting look. It is public, so callers other than the scale menu can reuse the button reset.
     */
    public void setScaleType(ImageView.ScaleType scaletype, int scale, ImageButton scaleOpt) {
        main.setScaleType(scaletype, scale);
        scaleOpt.setImageResource(R.drawable.prscaleoptdown);
        scaleOpt.setBackgroundResource(R.drawable.blank);
    }

    /**
     * v must contain ibAdd. previewImage is captured by the listener for use at click time, not
     * when the menu opens.
     */
    public void setUpAdd(View v, final ImageView previewImage) {

        final ImageButton addOpt = (ImageButton)v.findViewById(R.id.ibAdd);
        addOpt.setBackgroundResource(R.drawable.previewbackline);
        addOpt.setImageResource(R.drawable.pradd);

        quickAdd.show(v);
        quickAdd.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickAdd.getActionItem(pos);
                if (actionId == ID_ADDICON) {
                    // No layer is selected here before the icon dialog opens, unlike the Add
                    // entries in the two layer menus.
                    main.iconDialog();
                    addOpt.setImageResource(R.drawable.pradddown);
                    addOpt.setBackgroundResource(R.drawable.blank);
                }  else if (actionId == ID_HIDEICON) {
                    if (previewImage.getVisibility() == View.INVISIBLE) previewImage.setVisibility(View.VISIBLE);
                    else {
                        previewImage.setVisibility(View.INVISIBLE);
                    }
                    addOpt.setImageResource(R.drawable.pradddown);
                    addOpt.setBackgroundResource(R.drawable.blank);
                } else if (actionId == ID_ADDBACK) {
                    if (widget) {
                        Intent packIntent = new Intent(Main.ACTION_WIDGET_BACK_PICK);
                        main.startActivityForResult(Intent.createChooser(packIntent, "Widget Backgrounds"), Main.PICK_FROM_WIDGET_BACK);
                    } else {
                        Toast.makeText(mcontext, " You must set a widget from the home screen first.", Toast.LENGTH_SHORT).show();
                    }
                    addOpt.setImageResource(R.drawable.pradddown);
                    addOpt.setBackgroundResource(R.drawable.blank);
                } else if (actionId == ID_AINFO) {
                    final Dialog dAInfo = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
                    dAInfo.setContentView(R.layout.daddinfo);
                    Button dAOkay = (Button)dAInfo.findViewById(R.id.btnADialogExit);
                    dAOkay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dAInfo.dismiss();
                        }
                    });
                    dAInfo.show();
                    addOpt.setImageResource(R.drawable.pradddown);
                    addOpt.setBackgroundResource(R.drawable.blank);
                }
            }
        });
        // Restores the add button if the menu closes without a choice.
        quickAdd.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                addOpt.setImageResource(R.drawable.pradddown);
                addOpt.setBackgroundResource(R.drawable.blank);
            }
        });
    }

    /**
     * v must contain ibCropBack. Each call makes a new CropDialog for this menu; the three entries
     * ask it to start the gallery, the camera or a texture as the source to crop.
     */
    public void setUpCrop(View v) {

        final ImageButton cropOpt = (ImageButton)v.findViewById(R.id.ibCropBack);
        cropOpt.setBackgroundResource(R.drawable.previewbackline);
        cropOpt.setImageResource(R.drawable.prcrop);

        // Created before the menu shows so the click listener can capture it; after this call it
        // stays reachable only through that listener.
        final CropDialog cropDialog = new CropDialog(mcontext, main);

        quickCrop.show(v);
        quickCrop.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickCrop.getActionItem(pos);
                if (actionId == ID_CROPIMAGE) {
                    // The button reset follows the start call in every branch, so the button is at
                    // rest once the picker has been asked to start.
                    cropDialog.startGalleryIntent();
                    cropOpt.setImageResource(R.drawable.prcropdown);
                    cropOpt.setBackgroundResource(R.drawable.blank);
                } else if (actionId == ID_CROPCAMERA) {
                    cropDialog.startCameraIntent();
                    cropOpt.setImageResource(R.drawable.prcropdown);
                    cropOpt.setBackgroundResource(R.drawable.blank);
            } else if (actionId == ID_CTEXTURE) {
                cropDialog.startTextureIntent();
                cropOpt.setImageResource(R.drawable.prcropdown);
                cropOpt.setBackgroundResource(R.drawable.blank);
            }
            }
        });
        // A dismissal without a choice gives the crop button the same resting look as a choice.
        quickCrop.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                cropOpt.setImageResource(R.drawable.prcropdown);
                cropOpt.setBackgroundResource(R.drawable.blank);
            }
        });
    }

    /**
     * imageBitmap is checked only for null. With no bitmap, every entry shows the empty dialog
     * instead of acting. The rotation and flipping are done by Main; this menu does not call
     * rotateIcon or flipIcon.
     */
    public void setUpRotate(View v, final Bitmap imageBitmap) {

        final ImageButton rotateOpt = (ImageButton)v.findViewById(R.id.ibRotateOpt);
        rotateOpt.setBackgroundResource(R.drawable.previewbackline);
        rotateOpt.setImageResource(R.drawable.prrotate);

        quickRotate.show(v);
        quickRotate.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                // The button is reset before the null check, so it returns to rest in both the
                // empty case and the normal case.
                rotateOpt.setImageResource(R.drawable.prrotatedown);
                rotateOpt.setBackgroundResource(R.drawable.blank);
                if (imageBitmap == null) {
                    Utilities.showEmptyDialog(mcontext);
                } else {
                    ActionItem actionItem = quickRotate.getActionItem(pos);
                    if (actionId == ID_ROTRIGHT) {
                        main.setRotation(90);
                    } else if (actionId == ID_ROTLEFT) {
                        main.setRotation(-90);
                    } else if (actionId == ID_HORICON) {
                        // The two values are x and y factors. The horizontal-flip entry passes -1
                        // for x, and the vertical one below passes -1 for y.
                        main.setFlip(-1, 1);
                    } else if (actionId == ID_VERTICON) {
                        main.setFlip(1, -1);
                    } else if (actionId == ID_RINFO) {
                        final Dialog dRInfo = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
                        dRInfo.setContentView(R.layout.drotateinfo);
                        Button dROkay = (Button) dRInfo.findViewById(R.id.btnRDialogExit);
                        dROkay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dRInfo.dismiss();
                            }
                        });
                        dRInfo.show();
                        rotateOpt.setImageResource(R.drawable.prrotatedown);
                        rotateOpt.setBackgroundResource(R.drawable.blank);
                    }
                }
            }
        });
        quickRotate.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateOpt.setImageResource(R.drawable.prrotatedown);
                rotateOpt.setBackgroundResource(R.drawable.blank);
            }
        });
    }

    /**
     * Builds a rotation-only matrix and passes it to setIconWithMatrix. For 90 degrees on a 100x60
     * bitmap, createBitmap returns 60x100, because the result takes the bounds of the rotated
     * rectangle.
     */
    public void rotateIcon(ActionItem actionItem, ImageButton rotateOpt, int rotation, Bitmap imageBitmap) {
        Matrix rotationmatrix = new Matrix();
        rotationmatrix.postRotate(rotation);
        setIconWithMatrix(rotateOpt, rotationmatrix, imageBitmap);
    }

    /**
     * preScale(x, y) with -1 on an axis mirrors it. createBitmap shifts the mirrored image back to
     * the origin, so the size is kept: 100x60 stays 100x60.
     */
    public void flipIcon(ActionItem actionItem, ImageButton rotateOpt, float x, float y, Bitmap imageBitmap) {
        Matrix rotationmatrix = new Matrix();
        rotationmatrix.preScale(x, y);
        setIconWithMatrix(rotateOpt, rotationmatrix, imageBitmap);
    }

    /**
     * imageBitmap must be non-null, or getWidth throws. The whole bitmap is transformed with
     * filtering on, and the new bitmap becomes Main's icon. The source bitmap is not modified, and
     * the rotate button is then reset.
     */
    public void setIconWithMatrix(ImageButton rotateOpt, Matrix rotationmatrix, Bitmap imageBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), rotationmatrix, true);
        main.setIconBitmap(newBitmap);
        rotateOpt.setImageResource(R.drawable.prrotatedown);
        rotateOpt.setBackgroundResource(R.drawable.blank);
    }

    /**
     * v must contain ibMoveOpt. The single entry opens Main's move dialog; this menu does no
     * moving itself.
     */
    public void setUpMove(View v) {

        final ImageButton moveOpt = (ImageButton)v.findViewById(R.id.ibMoveOpt);
        moveOpt.setBackgroundResource(R.drawable.previewbackline);
        moveOpt.setImageResource(R.drawable.prmove);

        quickMove.show(v);
        quickMove.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickMove.getActionItem(pos);
                if (actionId == ID_MRIGHT) {
                    main.dMove();
                    moveOpt.setImageResource(R.drawable.prmovedown);
                    moveOpt.setBackgroundResource(R.drawable.blank);
                } else if (actionId == ID_MINFO) {
                    final Dialog dMInfo = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
                    dMInfo.setContentView(R.layout.dmoveinfo);
                    Button dMOkay = (Button)dMInfo.findViewById(R.id.btnRDialogExit);
                    dMOkay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dMInfo.dismiss();
                        }
                    });
                    dMInfo.show();
                    moveOpt.setImageResource(R.drawable.prmovedown);
                    moveOpt.setBackgroundResource(R.drawable.blank);
                }
            }
        });
        // Restores the move button when the menu closes without a choice.
        quickMove.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                moveOpt.setImageResource(R.drawable.prmovedown);
                moveOpt.setBackgroundResource(R.drawable.blank);
            }
        });
    }

    /**
     * Shifts what previewImage shows by x, y pixels and resets moveOpt. It reuses the matrix field
     * as scratch space, overwriting its previous content on every call.
     */
    public void moveIcon(int x, int y, ImageButton moveOpt, ImageView previewImage) {
        // Starting from the view's current matrix makes moves accumulate. Two calls with (10, 0)
        // leave the image 20 px right of where it began.
        matrix.set(previewImage.getImageMatrix());
        matrix.postTranslate(x, y);
        // ImageView applies an image matrix only in MATRIX scale type. The switch is made before
        // setImageMatrix so the copied and translated matrix is what gets drawn.
        previewImage.setScaleType(ImageView.ScaleType.MATRIX);
        previewImage.setImageMatrix(matrix);
        moveOpt.setImageResource(R.drawable.prmovedown);
        moveOpt.setBackgroundResource(R.drawable.blank);
    }

    /**
     * When imageSelected is false, layerBitmap is put into previewImage, and layerSelected is
     * passed to Main before the editor opens. A null layerBitmap shows the empty dialog in either
     * case.
     */
    public void setUpImageEditing(View v, final ImageView previewImage, final boolean imageSelected, final Bitmap layerBitmap, final int layerSelected) {

        final ImageButton colorOpt = (ImageButton)v.findViewById(R.id.ibColorOpt);
        colorOpt.setBackgroundResource(R.drawable.previewbackline);
        colorOpt.setImageResource(R.drawable.prcolor);

        quickColor.show(v);
        quickColor.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickColor.getActionItem(pos);
                if (actionId == ID_CICON) {
                    // ImageEditDialog is constructed with previewImage, so the layer bitmap is
                    // placed in that view before the dialog is built.
                    if (imageSelected == false && layerBitmap != null)
                        previewImage.setImageBitmap(layerBitmap);
                    if (layerBitmap != null) {
                        final ImageEditDialog ied = new ImageEditDialog(previewImage, mcontext);
                        ied.getSave().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // If Utilities.canSave returns false, the purchase dialog is shown
                                // and the editor stays open with its edits. Only an allowed save
                                // hands the result to Main as the icon and closes the editor.
                                if (Utilities.canSave(mcontext) == false) {
                                    Utilities.showPurchaseDialog(main);
                                } else {
                                    main.setIconBitmap(ied.getResult());
                                    ied.getDialog().dismiss();
                                }
                            }
                        });
                        // Main is told which layer is being edited before the editor is shown.
                        if (imageSelected == false)
                            main.setLayerSelected(layerSelected);
                        ied.Show();
                        colorOpt.setImageResource(R.drawable.prcolordown);
                        colorOpt.setBackgroundResource(R.drawable.blank);
                    } else {
                        Utilities.showEmptyDialog(mcontext);
                        colorOpt.setImageResource(R.drawable.prcolordown);
                        colorOpt.setBackgroundResource(R.drawable.blank);
                    }
                } else if (actionId == ID_COLORINFO) {
                    final Dialog dCInfo = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
                    dCInfo.setContentView(R.layout.dcolorinfo);
                    Button dCOkay = (Button)dCInfo.findViewById(R.id.btnColorDialogExit);
                    dCOkay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dCInfo.dismiss();
                        }
                    });
                    dCInfo.show();
                    colorOpt.setImageResource(R.drawable.prcolordown);
                    colorOpt.setBackgroundResource(R.drawable.blank);
                }
            }
        });
        // Restores the colour button when the menu closes without a choice.
        quickColor.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                colorOpt.setImageResource(R.drawable.prcolordown);
                colorOpt.setBackgroundResource(R.drawable.blank);
            }
        });
    }

    /**
     * Menu for the back layer. It marks no toolbar button, and hidden is the back layer's state at
     * the moment the menu opens.
     */
    public void setUpLayerBack(View v, final boolean hidden) {
        // Rebuilt on every call so that the current hideIconBack is the entry listed; the toggle
        // below may have replaced it with a Show Layer or Hide Layer item.
        quickLayerBack = new QuickAction (mcontext, LinearLayout.VERTICAL);
        quickLayerBack.addActionItem(layBack);
        quickLayerBack.addActionItem(hideIconBack);
        quickLayerBack.addActionItem(addIcon);
        quickLayerBack.show(v);
        quickLayerBack.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickLayerBack.getActionItem(pos);
                if (actionId == ID_HIDEICON) {
                    // Because hidden is captured when the menu opens, a hidden layer is shown and
                    // relabelled Hide Layer, while a visible one is hidden and relabelled Show
                    // Layer. The new label is used at the next call.
                    if (hidden) {
                        hideIconBack = new ActionItem(ID_HIDEICON, "Hide Layer", mcontext.getResources().getDrawable(R.drawable.qahide));
                        main.setBackHidden(false);
                    } else {
                        hideIconBack = new ActionItem(ID_HIDEICON, "Show Layer", mcontext.getResources().getDrawable(R.drawable.qahide));
                        main.setBackHidden(true);
                    }
                } else if (actionId == ID_LAYBACK) {
                    // The back layer, matching the Select Back item. setUpLayer selects the front.
                    main.setLayerSelected(Main.BACK);
                } else if (actionId == ID_ADDICON) {
                    // The back layer becomes Main's selected layer before the icon dialog opens.
                    main.setLayerSelected(Main.BACK);
                    main.iconDialog();
                }
            }
        });
        // There is nothing to restore here, since this menu marks no button.
        quickLayerBack.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                return;
            }
        });
    }

    /**
     * Each view argument is only the root used to find one widget: the toolbar label's layout, its
     * text and its image, and the image, layer, widget and extras panels.
     */
    public void setUpTool(View v, View vLay, View vText, View vImg, View vLineImg, View vLineLay, View vLineWidget, View vLineExtras) {
        final RelativeLayout toolLay = (RelativeLayout)vLay.findViewById(R.id.rvPreToolbarSelect);
        final TextView toolText = (TextView)vText.findViewById(R.id.preToolbarSelect);
        final ImageView toolImg = (ImageView)vImg.findViewById(R.id.ivPreToolbarSelect);
        final LinearLayout lineImg = (LinearLayout)vLineImg.findViewById(R.id.llImagePanel);
        final LinearLayout lineLay = (LinearLayout)vLineLay.findViewById(R.id.llLayerPanel);
        final LinearLayout lineWidget = (LinearLayout)vLineWidget.findViewById(R.id.llWidgetPanel);
        final LinearLayout lineExtras = (LinearLayout)vLineExtras.findViewById(R.id.llExtrasPanel);
        toolLay.setBackgroundResource(R.drawable.previewbackline);
        toolImg.setImageResource(R.drawable.prtoolbar);
        // Opening shows the label in plain white; a choice or a dismissal dims it again.
        toolText.setTextColor(Color.WHITE);
        quickTool.show(v);
        quickTool.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickTool.getActionItem(pos);
                if (actionId == ID_TOOLIMAGE) {
                    // A choice makes exactly one panel VISIBLE and the other three INVISIBLE.
                    // INVISIBLE keeps their layout space, so the panels do not push one another
                    // around.
                    lineImg.setVisibility(View.VISIBLE);
                    lineLay.setVisibility(View.INVISIBLE);
                    lineWidget.setVisibility(View.INVISIBLE);
                    lineExtras.setVisibility(View.INVISIBLE);
                    toolLay.setBackgroundResource(R.drawable.blank);
                    toolImg.setImageResource(R.drawable.prtoolbardown);
                    // 0x50FFFFFF is white at alpha 0x50, roughly 31% opacity, used as the dimmed
                    // resting colour.
                    toolText.setTextColor(0x50FFFFFF);
                } else if (actionId == ID_TOOLLAYER) {
                    lineImg.setVisibility(View.INVISIBLE);
                    lineLay.setVisibility(View.VISIBLE);
                    lineWidget.setVisibility(View.INVISIBLE);
                    lineExtras.setVisibility(View.INVISIBLE);
                    toolLay.setBackgroundResource(R.drawable.blank);
                    toolImg.setImageResource(R.drawable.prtoolbardown);
                    toolText.setTextColor(0x50FFFFFF);
                } else if (actionId == ID_TOOLWIDGET) {
                    lineImg.setVisibility(View.INVISIBLE);
                    lineLay.setVisibility(View.INVISIBLE);
                    lineWidget.setVisibility(View.VISIBLE);
                    lineExtras.setVisibility(View.INVISIBLE);
                    toolLay.setBackgroundResource(R.drawable.blank);
                    toolImg.setImageResource(R.drawable.prtoolbardown);
                    toolText.setTextColor(0x50FFFFFF);
                } else if (actionId == ID_TOOLEXTRA) {
                    lineImg.setVisibility(View.INVISIBLE);
                    lineLay.setVisibility(View.INVISIBLE);
                    lineWidget.setVisibility(View.INVISIBLE);
                    lineExtras.setVisibility(View.VISIBLE);
                    toolLay.setBackgroundResource(R.drawable.blank);
                    toolImg.setImageResource(R.drawable.prtoolbardown);
                    toolText.setTextColor(0x50FFFFFF);
                }
            }
        });
        // Dismissing changes no panel; only the label returns to its dimmed look.
        quickTool.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                toolLay.setBackgroundResource(R.drawable.blank);
                toolImg.setImageResource(R.drawable.prtoolbardown);
                toolText.setTextColor(0x50FFFFFF);

            }
        });
    }

    /**
     * Front-layer twin of setUpLayerBack. It rebuilds its menu each call so the current
     * hideIconFront is listed, and hidden is the front layer's state when the menu opens.
     */
    public void setUpLayer(View v, final boolean hidden) {
        quickLayer = new QuickAction (mcontext, LinearLayout.VERTICAL);
        quickLayer.addActionItem(layFront);
        quickLayer.addActionItem(hideIconFront);
        quickLayer.addActionItem(addIcon);
        quickLayer.show(v);
        quickLayer.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickLayer.getActionItem(pos);
                if (actionId == ID_LAYFRONT) {
                    main.setLayerSelected(Main.FRONT);
                } else if (actionId == ID_HIDEICON) {
                    // A hidden front layer is shown and its entry relabelled Hide Layer for next
                    // time; a visible one is hidden and relabelled Show Layer.
                    if (hidden) {
                        hideIconFront = new ActionItem(ID_HIDEICON, "Hide Layer", mcontext.getResources().getDrawable(R.drawable.qahide));
                        main.setFrontHidden(false);
                    } else {
                        hideIconFront = new ActionItem(ID_HIDEICON, "Show Layer", mcontext.getResources().getDrawable(R.drawable.qahide));
                        main.setFrontHidden(true);
                    }
                } else if (actionId == ID_ADDICON) {
                    // The front layer becomes Main's selected layer before the icon dialog opens.
                    main.setLayerSelected(Main.FRONT);
                    main.iconDialog();
                }
            }
        });
        // There is nothing to restore, because this menu marks no button.
        quickLayer.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                return;
            }
        });
    }



    /**
     * v must contain ibMaskOpt. Both entries open a picker that Dialogs shows with this context
     * and Main.
     */
    public void setUpMask(View v) {

        final ImageButton maskImg = (ImageButton)v.findViewById(R.id.ibMaskOpt);
        maskImg.setBackgroundResource(R.drawable.previewbackline);
        maskImg.setImageResource(R.drawable.prmask);

        quickMask.show(v);
        quickMask.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickMask.getActionItem(pos);
                // The layer bitmap is fetched from Main when an entry is clicked, not when the
                // menu opens. If it is null, either entry shows the empty dialog.
                Bitmap layerBitmap = main.getLayerBitmap();
                if (layerBitmap == null) {
                    Utilities.showEmptyDialog(mcontext);
                 }else if (actionId == ID_MASKSHAPE) {
                    Dialogs.showShapesDialog(mcontext, main);
                    maskImg.setImageResource(R.drawable.prmaskdown);
                    maskImg.setBackgroundResource(R.drawable.blank);
                } else if (actionId == ID_MASKFRAME) {
                    Dialogs.showFramesDialog(mcontext, main);
                    maskImg.setImageResource(R.drawable.prmaskdown);
                    maskImg.setBackgroundResource(R.drawable.blank);
                }
            }
        });
        // Restores the mask button when the menu closes without a choice.
        quickMask.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                maskImg.setImageResource(R.drawable.prmaskdown);
                maskImg.setBackgroundResource(R.drawable.blank);
            }
        });
    }

    /**
     * v must contain ibMergeOpt. The single entry asks Main to merge its layers, then restores the
     * button.
     */
    public void setUpMerge(View v) {
        final ImageButton mergeImg = (ImageButton)v.findViewById(R.id.ibMergeOpt);
        mergeImg.setBackgroundResource(R.drawable.previewbackline);
        mergeImg.setImageResource(R.drawable.prmerge);

        quickMerge.show(v);
        quickMerge.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickMerge.getActionItem(pos);
                if (actionId == ID_MERGEDOWN) {
                    main.mergeLayers();
                    mergeImg.setImageResource(R.drawable.prmergedown);
                    mergeImg.setBackgroundResource(R.drawable.blank);
                }
            }
        });
        quickMerge.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                mergeImg.setImageResource(R.drawable.prmergedown);
                mergeImg.setBackgroundResource(R.drawable.blank);
            }
        });
    }

    /**
     * icon is the bitmap to pad; a null icon shows the empty dialog instead. Save shrinks the icon
     * inside a transparent bitmap of the icon's own size and makes that Main's icon.
     */
    public void setUpPadding(View v, final Bitmap icon) {
        final ImageButton padImg = (ImageButton)v.findViewById(R.id.ibPaddingOpt);
        padImg.setBackgroundResource(R.drawable.previewbackline);
        padImg.setImageResource(R.drawable.prpad);

        quickPad.show(v);
        quickPad.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickPad.getActionItem(pos);
                if (actionId == ID_PADDING) {
                    if (icon == null) {
                        Utilities.showEmptyDialog(mcontext);
                        padImg.setImageResource(R.drawable.prpaddown);
                        padImg.setBackgroundResource(R.drawable.blank);
                    } else {
                        // The dialog, its widgets and its listeners are built fresh each time the
                        // entry is picked, so no listener carries over from a previous opening.
                        final Dialog dPadding = new Dialog(mcontext, android.R.style.Theme_Translucent_NoTitleBar);
                        dPadding.setContentView(R.layout.dialogpadding);

                        Button paddingOkay = (Button) dPadding.findViewById(R.id.btnSavePadding);
                        Button paddingCan = (Button) dPadding.findViewById(R.id.btnCancelPadding);
                        SeekBar sbPadding = (SeekBar) dPadding.findViewById(R.id.sbLeftPadding);
                        final TextView txtLeftPadding = (TextView) dPadding.findViewById(R.id.txtLeftPadding);
                        final ImageView ivImg = (ImageView) dPadding.findViewById(R.id.ivResultRound);

                        Paint filterPaint = new Paint();
                        filterPaint.setFlags(Paint.DITHER_FLAG);
                        filterPaint.setFilterBitmap(true);

                        // Resets the values the seek bar writes, so each opening of the dialog
                        // starts from no padding, the icon centred at full size. Without this it
                        // would inherit the last dialog's values.
                        faceY = 0;
                        faceMoveX = 0;
                        faceMoveY = 0;
                        faceScale = 0;
                        // With faceMoveX at 0, these halves make Save draw the full-size icon at
                        // (0, 0). For a 100 px icon the offset is 50 - 50 = 0, so saving without
                        // touching the seek bar keeps the icon's size and position.
                        faceTranslateX = icon.getWidth() / 2;
                        faceTranslateY = icon.getHeight() / 2;

                        ivImg.setImageBitmap(icon);
                        // These sizes fix the canvas Save creates and the centring the seek bar
                        // computes. Both read the values taken here.
                        padWidth = icon.getWidth();
                        padHeight = icon.getHeight();

                        // Cancel only closes the dialog; Main's icon is left as it was.
                        paddingCan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dPadding.dismiss();
                            }
                        });

                        paddingOkay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Paint filterPaint = new Paint();
                                filterPaint.setFlags(Paint.DITHER_FLAG);
                                filterPaint.setFilterBitmap(true);
                                // The icon is scaled down by faceMoveX, which is progress / 2.
                                // With a 100x100 icon and progress 40 it is scaled to 80x80. A
                                // side never goes below 1 px.
                                Bitmap scaledIcon = Bitmap.createScaledBitmap(icon, Math.max(1, padWidth - faceMoveX), Math.max(1, padHeight - faceMoveX), true);
                                // ARGB_8888 keeps an alpha channel, so the margin around the
                                // smaller icon stays transparent.
                                Bitmap paddedBitmap = Bitmap.createBitmap(padWidth, padHeight, Bitmap.Config.ARGB_8888);
                                Canvas c = new Canvas(paddedBitmap);
                                // CLEAR mode sets every pixel to fully transparent before the icon
                                // is drawn.
                                c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                // The offset is half the canvas minus half the scaled size. For a
                                // 100 px icon and progress 40: 50 - 40 = 10, so the 80 px icon has
                                // a 10 px transparent margin on each side.
                                c.drawBitmap(scaledIcon, (padWidth / 2) - faceTranslateX, (padHeight / 2) - faceTranslateY, filterPaint);
                                paddedIcon = paddedBitmap;
                                main.setIconBitmap(paddedIcon);
                                dPadding.dismiss();
                            }
                        });

                        // Range 0 to 100 in steps of 1. Since Save shrinks by progress / 2, at
                        // most 50 px is removed from each dimension.
                        sbPadding.setMax(100);
                        sbPadding.setKeyProgressIncrement(1);
                        // This is called before the listener is attached, so it fires no callback;
                        // the fields were already reset above.
                        sbPadding.setProgress(0);
                        sbPadding.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                                // Integer division rounds odd values down: progress 41 gives
                                // faceMoveX 20, the same as progress 40.
                                leftPadding = progress;
                                faceMoveY = progress / 2;
                                faceMoveX = progress / 2;
                                // Half the scaled size, so Save centres the icon. Progress 40 on a
                                // 100 px icon gives (100 - 20) / 2 = 40.
                                faceTranslateX = (padWidth - faceMoveX) / 2;
                                faceTranslateY = (padHeight - faceMoveY) / 2;
                                txtLeftPadding.setText("View Padding: " + String.valueOf(leftPadding));
                                // The dialog preview pads the image view by the raw progress on
                                // every side. The saved bitmap is built separately by the Save
                                // listener from the face values.
                                ivImg.setPadding(leftPadding, leftPadding, leftPadding, leftPadding);
                                ivImg.setImageBitmap(icon);
                            }
                        });
                        dPadding.show();
                        padImg.setImageResource(R.drawable.prpaddown);
                        padImg.setBackgroundResource(R.drawable.blank);
                    }
                }
            }
        });
        // Restores the padding button when the menu closes without a choice.
        quickPad.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                padImg.setImageResource(R.drawable.prpaddown);
                padImg.setBackgroundResource(R.drawable.blank);
            }
        });
    }

    /**
     * v must contain ibWidgetBackOpt. The single entry starts the background picker through
     * CropDialog's static helper, then restores the button.
     */
    public void setUpWidgetBack(View v) {
        final ImageButton widImg = (ImageButton)v.findViewById(R.id.ibWidgetBackOpt);
        widImg.setBackgroundResource(R.drawable.previewbackline);
        widImg.setImageResource(R.drawable.prwidgetback);

        quickWidget.show(v);
        quickWidget.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickWidget.getActionItem(pos);
                if (actionId == ID_WIDGETBACK) {
                    CropDialog.showBackgroundIntent(mcontext, main);
                    widImg.setImageResource(R.drawable.prwidgetbackdown);
                    widImg.setBackgroundResource(R.drawable.blank);
                }
            }
        });
        quickWidget.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                widImg.setImageResource(R.drawable.prwidgetbackdown);
                widImg.setBackgroundResource(R.drawable.blank);
            }
        });
    }

    /**
     * v must contain ibHideOpt. Hide Toolbars asks Main to hide them, and Preview Fullscreen opens
     * the full-screen preview.
     */
    public void setUpHide(View v) {
        final ImageButton hideOpt = (ImageButton)v.findViewById(R.id.ibHideOpt);
        hideOpt.setBackgroundResource(R.drawable.previewbackline);
        hideOpt.setImageResource(R.drawable.prhide);

        quickHide.show(v);
        quickHide.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickHide.getActionItem(pos);
                if (actionId == ID_HIDEBAR) {
                    main.hideToolbar(true);
                    hideOpt.setImageResource(R.drawable.prhidedown);
                    hideOpt.setBackgroundResource(R.drawable.blank);
                } else if (actionId == ID_PREFULL) {
                     // The preview is handed to the full-screen screen through internal storage
                     // under the name STORAGEBITMAP rather than in the intent. The write completes
                     // before the activity is started.
                     Utilities.writeinternalbitmap(main.getPreviewBitmap(), mcontext, Main.STORAGEBITMAP);
                    // Started with startActivity rather than for a result, so nothing comes back
                    // to Main when the preview closes.
                    Intent i = new Intent(mcontext, FullScreenPreview.class);
                    main.startActivity(i);

                    hideOpt.setImageResource(R.drawable.prhidedown);
                    hideOpt.setBackgroundResource(R.drawable.blank);
                } else if (actionId == ID_SHOWBAR) {
                    hideOpt.setImageResource(R.drawable.prhidedown);
                    hideOpt.setBackgroundResource(R.drawable.blank);
                }
            }
        });
        // Restores the hide button when the menu closes without a choice.
        quickHide.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                hideOpt.setImageResource(R.drawable.prhidedown);
                hideOpt.setBackgroundResource(R.drawable.blank);
            }
        });
    }

    /**
     * v must contain ibEditorOpt. The entries labelled Editor Background and Main Background call
     * main.dBack with 0 and 1 respectively.
     */
    public void setUpEditor(View v) {
        final ImageButton editImg = (ImageButton)v.findViewById(R.id.ibEditorOpt);
        editImg.setBackgroundResource(R.drawable.previewbackline);
        editImg.setImageResource(R.drawable.preditoropt);

        quickEditor.show(v);
        quickEditor.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickEditor.getActionItem(pos);
                // Two separate if statements are used; the two ids differ, so at most one of them
                // runs per click.
                if (actionId == ID_EDITORBACKS) {
                    main.dBack(0);
                    editImg.setImageResource(R.drawable.preditoroptdown);
                    editImg.setBackgroundResource(R.drawable.blank);
                }
                if (actionId == ID_EDITORMAINBACKS) {
                    main.dBack(1);
                    editImg.setImageResource(R.drawable.preditoroptdown);
                    editImg.setBackgroundResource(R.drawable.blank);
                }
            }
        });
        quickEditor.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                editImg.setImageResource(R.drawable.preditoroptdown);
                editImg.setBackgroundResource(R.drawable.blank);
            }
        });
    }

    /**
     * v must contain ibLabelOpt. Edit Name is available in every case; the other entries exist
     * only in a menu built for a widget.
     */
    public void setUpLabel(View v) {
        final ImageButton labOpt = (ImageButton)v.findViewById(R.id.ibLabelOpt);
        labOpt.setBackgroundResource(R.drawable.previewbackline);
        labOpt.setImageResource(R.drawable.prtext);

        quickLabel.show(v);
        quickLabel.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickLabel.getActionItem(pos);
                if (actionId == ID_LABNAME) {
                    main.showTextDialog();
                    labOpt.setImageResource(R.drawable.prtextdown);
                    labOpt.setBackgroundResource(R.drawable.blank);
                } else if (main.isWidget() == false) {
                    Toast.makeText(mcontext, "This option can only be used for widgets", Toast.LENGTH_LONG).show();
                    labOpt.setImageResource(R.drawable.prtextdown);
                    labOpt.setBackgroundResource(R.drawable.blank);
                } else if (actionId == ID_TEXTCOLOR) {
                    // The btn handlers take a View parameter; when reached from this menu they
                    // receive null for it.
                    main.btnTxtColor(null);
                    labOpt.setImageResource(R.drawable.prtextdown);
                    labOpt.setBackgroundResource(R.drawable.blank);
                } else if (actionId == ID_LABCOLOR) {
                    main.btnLabelColor(null);
                    labOpt.setImageResource(R.drawable.prtextdown);
                    labOpt.setBackgroundResource(R.drawable.blank);
                } else if (actionId == ID_LABHIDE) {
                    main.btnLabelHide(null);
                    labOpt.setImageResource(R.drawable.prtextdown);
                    labOpt.setBackgroundResource(R.drawable.blank);
                }
            }
        });
        quickLabel.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                labOpt.setImageResource(R.drawable.prtextdown);
                labOpt.setBackgroundResource(R.drawable.blank);
            }
        });
    }

    /**
     * v must contain ibShareOpt. The single entry asks Main to share, then restores the button.
     */
    public void setUpShare(View v) {
        final ImageButton shaImg = (ImageButton)v.findViewById(R.id.ibShareOpt);
        shaImg.setBackgroundResource(R.drawable.previewbackline);
        shaImg.setImageResource(R.drawable.prshare);

        quickShare.show(v);
        quickShare.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickShare.getActionItem(pos);
                if (actionId == ID_SHAREIMG) {
                    main.shareIt();
                    shaImg.setImageResource(R.drawable.prsharedown);
                    shaImg.setBackgroundResource(R.drawable.blank);
                }
            }
        });
        quickShare.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                shaImg.setImageResource(R.drawable.prsharedown);
                shaImg.setBackgroundResource(R.drawable.blank);
            }
        });
    }

    /**
     * v must contain ibActivityOpt. The single entry calls Main's activity handler with null for
     * its View parameter.
     */
    public void setUpActivity(View v) {
        final ImageButton actImg = (ImageButton)v.findViewById(R.id.ibActivityOpt);
        actImg.setBackgroundResource(R.drawable.previewbackline);
        actImg.setImageResource(R.drawable.practivity);

        quickAct.show(v);
        quickAct.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickAct.getActionItem(pos);
                if (actionId == ID_ACTIVITY) {
                    main.btnActivity(null);
                    actImg.setImageResource(R.drawable.practivitydown);
                    actImg.setBackgroundResource(R.drawable.blank);
                }
            }
        });
        quickAct.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                actImg.setImageResource(R.drawable.practivitydown);
                actImg.setBackgroundResource(R.drawable.blank);
            }
        });
    }

    /**
     * v must contain ibSaveOpt. Backup, restore and delete each call the matching Main handler
     * with null for its View parameter, then restore the button.
     */
    public void setUpSave(View v) {
        final ImageButton saveOpt = (ImageButton)v.findViewById(R.id.ibSaveOpt);
        saveOpt.setBackgroundResource(R.drawable.previewbackline);
        saveOpt.setImageResource(R.drawable.prsave);

        quickSave.show(v);
        quickSave.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override public void onItemClick(QuickAction source, int pos, int actionId) {
                ActionItem actionItem = quickSave.getActionItem(pos);
                if (actionId == ID_SAVESAVE) {
                    main.btnBackUp(null);
                    saveOpt.setImageResource(R.drawable.prsavedown);
                    saveOpt.setBackgroundResource(R.drawable.blank);
                } else if (actionId == ID_SAVERESTORE) {
                    main.btnRestore(null);
                    saveOpt.setImageResource(R.drawable.prsavedown);
                    saveOpt.setBackgroundResource(R.drawable.blank);
                } else if (actionId == ID_SAVEDELETE) {
                    main.btnDelete(null);
                    saveOpt.setImageResource(R.drawable.prsavedown);
                    saveOpt.setBackgroundResource(R.drawable.blank);
                }
            }
        });
        // Restores the save button when the menu closes without a choice.
        quickSave.setOnDismissListener(new QuickAction.OnDismissListener() {

            @Override
            public void onDismiss() {
                saveOpt.setImageResource(R.drawable.prsavedown);
                saveOpt.setBackgroundResource(R.drawable.blank);
            }
        });
    }


}

/*
 * Builds and runs a menu strip along the bottom of the clock screen: a play button, a wide menu
 * button, a main menu, a layers submenu and a time controls submenu, each swapped into one
 * RelativeLayout. The constructor reads the screen size, and init() sizes every button from the
 * smaller screen dimension, wires the click listeners and ends at stage 1. Each listener sets
 * menuStage and calls showCurrentMenuStage, which clears RL_MenuArea, adds that stage's view and
 * may show a one-time tutorial. Animation, date display and time-control speed state live in
 * ClockAdapter, which these listeners read and drive.
 */
package com.solnorio.celestialclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class MenuOverlay {

    /**
     * Held as a plain Context for services and preferences; the same object is also cast to
     * Activity, so the caller must pass an Activity.
     */
    Context mContext;
    Activity mActivity;
    LayoutInflater mInflater;
    ClockAdapter mClockAdapter;
    MenuOverlayDialogs mMenuOverlayDialogs;

    /**
     * Six image views created in the constructor with the incoming context.
     */
    ImageView iv_1, iv_2, iv_25, iv_3, iv_4, iv_5;

    /**
     * Side length in pixels of a square button, set in init; wide buttons use twice this width.
     */
    public int button_size;
    /**
     * Only container the stages draw into; showCurrentMenuStage keeps exactly one child in it at a
     * time.
     */
    public RelativeLayout RL_MenuArea;
    public RelativeLayout.LayoutParams RLLP_MenuArea;
    public ImageView iv_button01, iv_button02;
    public RelativeLayout.LayoutParams ivlp_button01, ivlp_button02;

    static final int MENUHEIGHT = 100;
    static float menuHeightPercentage = 0.1f;

    // 0: Do Nothing
    // 1: Press Button to start
    // 2: Main Button Pad
    // 3: Menu Selection
    // 4: not used
    // 32: 3.2 Layer Menu
    // 33: Time Controls Menu
    public int menuStage = 0;


    /**
     * Held as fields because each time-control listener changes the images of the other two
     * buttons.
     */
    ImageView iv_backward;
    ImageView iv_forward;
    ImageView iv_stop;
    /**
     * Inflated once in init and reused, so re-entering a stage shows the same view objects with
     * whatever state they were left in.
     */
    ViewGroup VG_Menu03, VG_Menu32, VG_Menu33;

    /**
     * Static, so every instance shares them; getScreenSize fills them in the constructor and
     * setScreenSize can overwrite them before init reads them.
     */
    static int screenWidth, screenHeight;
    boolean infovis = true;

    /**
     * Reads the screen size at once, so init uses the default display size unless setScreenSize
     * runs in between.
     */
    public MenuOverlay(Context inContext, ClockAdapter inClockAdapter) {
        mContext = inContext;
        // Throws ClassCastException here if the context is not an Activity.
        mActivity = (Activity) inContext;
        mClockAdapter = inClockAdapter;
        mMenuOverlayDialogs = new MenuOverlayDialogs(inContext, inClockAdapter);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        getScreenSize();

        iv_1 = new ImageView(inContext);
        iv_2 = new ImageView(inContext);
        iv_25 = new ImageView(inContext);
        iv_3 = new ImageView(inContext);
        iv_4 = new ImageView(inContext);
        iv_5 = new ImageView(inContext);

    }

    /**
     * Indexed by timeControlExponent; entry 0 is the idle look and seven entries allow exponents 0
     * to 6, which the listeners keep indexes inside.
     */
    final int[] forward_images = {
            R.drawable.button_forward0,
            R.drawable.button_forward1,
            R.drawable.button_forward2,
            R.drawable.button_forward3,
            R.drawable.button_forward4,
            R.drawable.button_forward5,
            R.drawable.button_forward6};
    final int[] backward_images = {
            R.drawable.button_backward0,
            R.drawable.button_backward1,
            R.drawable.button_backward2,
            R.drawable.button_backward3,
            R.drawable.button_backward4,
            R.drawable.button_backward5,
            R.drawable.button_backward6};

    /**
     * Switches on menuStage; for each stage that has a view it detaches the current child, adds
     * the stage's view and, if the tutorial preference allows, shows that stage's tutorial once.
     * Tutorial slots map as stage 1 to 1, 2 to 2, 3 to 3, 32 to 5 and 33 to 6; slot 4 belongs to
     * the settings button. Stages 1 and up need init to have run, since RL_MenuArea and the stage
     * views are null before it.
     */
    public void showCurrentMenuStage() {
        // Read on every call, defaulting to enabled when the key is absent, so a change to the
        // preference takes effect at the next stage switch.
        SharedPreferences sp = mContext.getSharedPreferences("helpPrefs", Activity.MODE_PRIVATE);
        boolean TUTORIALENABLED = sp.getBoolean("tutorialEnabled", true);
        switch (menuStage) {
            case 0:
                // Do Nothing Case
                break;
            case 1:
                // Replace Main Button Pad with Play Button
                RL_MenuArea.removeAllViews();
                RL_MenuArea.addView(iv_button01, ivlp_button01);
                // The flag is set before the dialog is shown, so returning to this stage never
                // shows the tutorial a second time in this adapter's lifetime.
                if (TUTORIALENABLED && !mClockAdapter.mCCHelpAdapter.tutorialshownonce[1]) {
                    mClockAdapter.mCCHelpAdapter.tutorialshownonce[1] = true;
                    mClockAdapter.mCCHelpAdapter.showTut01Dialog();
                }
                break;
            case 2:
                // Main Button Pad
                RL_MenuArea.removeAllViews();
                RL_MenuArea.addView(iv_button02, ivlp_button02);
                if (TUTORIALENABLED && !mClockAdapter.mCCHelpAdapter.tutorialshownonce[2]) {
                    mClockAdapter.mCCHelpAdapter.tutorialshownonce[2] = true;
                    mClockAdapter.mCCHelpAdapter.showTut02Dialog();
                }
                break;
            case 3:
                // Main Menu
                RL_MenuArea.removeAllViews();
                RL_MenuArea.addView(VG_Menu03);
                if (TUTORIALENABLED && !mClockAdapter.mCCHelpAdapter.tutorialshownonce[3]) {
                    mClockAdapter.mCCHelpAdapter.tutorialshownonce[3] = true;
                    mClockAdapter.mCCHelpAdapter.showTut03Dialog();
                }
                break;
            case 4:
                // Not used, Do Nothing
                break;
            case 32:
                // Layers Menu
                RL_MenuArea.removeAllViews();
                RL_MenuArea.addView(VG_Menu32);
                if (TUTORIALENABLED && !mClockAdapter.mCCHelpAdapter.tutorialshownonce[5]) {
                    mClockAdapter.mCCHelpAdapter.tutorialshownonce[5] = true;
                    mClockAdapter.mCCHelpAdapter.showTut05Dialog();
                }
                break;
            case 33:
                // Time Controls Menu
                RL_MenuArea.removeAllViews();
                RL_MenuArea.addView(VG_Menu33);
                if (TUTORIALENABLED && !mClockAdapter.mCCHelpAdapter.tutorialshownonce[6]) {
                    mClockAdapter.mCCHelpAdapter.tutorialshownonce[6] = true;
                    mClockAdapter.mCCHelpAdapter.showTut06Dialog();
                }
                break;
            // Any other value only logs, leaving whatever view is already shown in place.
            default:
                Log.d("LSC", "MenuStage Error");
        }
    }

    /**
     * Only affects layout if called before init, because init computes all sizes once.
     */
    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Uses Display.getSize on API 13 and later, otherwise the older width and height getters; both
     * read the default display of the window manager.
     */
    @SuppressLint("NewApi")
    public void getScreenSize() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();  // deprecated
            screenHeight = display.getHeight();  // deprecated
        }
    }

    /**
     * Derives all sizes, builds every stage view and listener, then shows stage 1. Example for a
     * 1080 by 1920 screen: smaller dimension 1080, button_size floor(1080 / 5.5) = 196,
     * layout_padding 1080 / 14 = 77 by integer division, button_padding floor(77 * 0.2) = 15,
     * toast_height 1920 / 2 - 392 = 568. Calling init again builds new views and replaces every
     * field.
     */
    public void init() {

        /**
         * Initialize Variables
         */

        // Find which is smaller, width or height
        int smallerScreenDimension = (screenHeight > screenWidth) ? screenWidth : screenHeight;
        // button/object size
        button_size = (int) Math.floor(smallerScreenDimension / 5.5);
        // Bottom padding for buttons/objects
        int layout_padding = (int) Math.floor(smallerScreenDimension / 14);
        // inner padding for buttons/objects
        int button_padding = (int) Math.floor(layout_padding * 0.2);
        // toast spawning height
        int toast_height = (int) Math.ceil(screenHeight / 2 - (button_size * 2));
        // Main Menu Object (initially the play button)
        RL_MenuArea = new RelativeLayout(mContext);
        // Full width, height of its content, pinned to the parent's bottom.
        RLLP_MenuArea = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom padding lifts the buttons layout_padding pixels above the screen edge.
        RL_MenuArea.setPadding(0, 0, 0, layout_padding);
        RLLP_MenuArea.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RL_MenuArea.setGravity(Gravity.CENTER_HORIZONTAL);

        /**
         * Initialize Menu Objects
         */

        // Animation Start Button/Play Button
        iv_button01 = new ImageView(mContext);
        // Square play button of button_size, centered at the bottom.
        iv_button01.setImageResource(R.drawable.button_play);
        ivlp_button01 = new RelativeLayout.LayoutParams(button_size, button_size);
        iv_button01.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_button01.setPadding(button_padding, button_padding, button_padding, button_padding);
        ivlp_button01.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivlp_button01.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Hides the play button, starts all clock animations in initialize mode and the moon phase
        // animation, then sets stage 2 at once but shows it only after a delay.
        iv_button01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Remove the Play Button and show the Menu Button after a delay
                iv_button01.setVisibility(ImageView.GONE);
                mClockAdapter.createAllAnim(ClockAdapter.MODE_INITIALIZE);
                mClockAdapter.runAllAnim();
                mClockAdapter.mMoonPhaser.startAnimation();
                menuStage = 2;
                // The Handler is bound to the looper of the thread running the click, the UI
                // thread, so the delayed call touches views on that thread.
                Handler handler = new Handler();
                Runnable task = new Runnable() {
                    public void run() {
                        showCurrentMenuStage();
                    }
                };
                // For 5000 ms menuStage already reads 2 while the strip still holds the hidden
                // play button.
                handler.postDelayed(task, 5000);
            }
        });

        // Button 02 Main Menu Button
        iv_button02 = new ImageView(mContext);
        iv_button02.setImageResource(R.drawable.button_menu);
        // Twice as wide as tall, for example 392 by 196 with button_size 196.
        ivlp_button02 = new RelativeLayout.LayoutParams(button_size * 2, button_size);
        iv_button02.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_button02.setPadding(button_padding, button_padding, button_padding, button_padding);
        ivlp_button02.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivlp_button02.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Opens the main menu, stage 3.
        iv_button02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Replace Menu Button with Menu Screen
                menuStage = 3;
                showCurrentMenuStage();
            }
        });

        // Menu 0.3
        VG_Menu03 = (ViewGroup) mInflater.inflate(R.layout.menu03, null);
        // Settings
        final ImageView iv_settings = (ImageView) VG_Menu03.findViewById(R.id.B_menu03_settings);
        // Main menu buttons get new square LinearLayout params, replacing those from the layout.
        iv_settings.setLayoutParams(new LinearLayout.LayoutParams(button_size, button_size));
        iv_settings.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_settings.setPadding(button_padding, button_padding, button_padding, button_padding);
        // Shows a toast, opens the settings dialog, then the settings tutorial in slot 4 once if
        // enabled; the menu stage does not change.
        iv_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("LSC", "toast hright is: " + Integer.toString(toast_height));
                Toast settingstoast = Toast.makeText(mContext.getApplicationContext(), "Settings", Toast.LENGTH_SHORT);
                // NO_GRAVITY with a y offset places the toast toast_height pixels from the top,
                // for example 568 on a 1920 pixel tall screen.
                settingstoast.setGravity(Gravity.NO_GRAVITY, 0, toast_height);
                settingstoast.show();
                // Open the settings dialog
                mMenuOverlayDialogs.showSettingsDialog();
                SharedPreferences sp = mContext.getSharedPreferences("helpPrefs", Activity.MODE_PRIVATE);
                boolean TUTORIALENABLED = sp.getBoolean("tutorialEnabled", true);
                if (TUTORIALENABLED && !mClockAdapter.mCCHelpAdapter.tutorialshownonce[4]) {
                    mClockAdapter.mCCHelpAdapter.tutorialshownonce[4] = true;
                    mClockAdapter.mCCHelpAdapter.showTut04Dialog();
                }
            }
        });
        // Layers
        final ImageView iv_layers = (ImageView) VG_Menu03.findViewById(R.id.B_menu03_layers);
        iv_layers.setLayoutParams(new LinearLayout.LayoutParams(button_size, button_size));
        iv_layers.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_layers.setPadding(button_padding, button_padding, button_padding, button_padding);
        // Shows a toast and moves to the layers submenu, stage 32.
        iv_layers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast toast = Toast.makeText(mContext.getApplicationContext(), "Layers", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.NO_GRAVITY, 0, toast_height);
                toast.show();
                // Replace Layers with Layers Menu Screen
                menuStage = 32;
                showCurrentMenuStage();
            }
        });
        // Time Controls
        final ImageView iv_timecontrol = (ImageView) VG_Menu03.findViewById(R.id.B_menu03_timecontrol);
        iv_timecontrol.setLayoutParams(new LinearLayout.LayoutParams(button_size, button_size));
        iv_timecontrol.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_timecontrol.setPadding(button_padding, button_padding, button_padding, button_padding);
        // Starts the date display the first time time controls open, then moves to stage 33.
        iv_timecontrol.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final SharedPreferences sp = mContext.getSharedPreferences("myPrefs", Activity.MODE_PRIVATE);
                boolean shownwalkthrough01 = sp.getBoolean("shownwalkthrough01", false);
                // DATEDISPLAYSTARTED guards against initializing the display and starting its
                // handler again on later visits.
                if (!mClockAdapter.DATEDISPLAYSTARTED) {
                    mClockAdapter.initDateDisplay();
                    mClockAdapter.startDateDisplayHandler(0);
                    mClockAdapter.DATEDISPLAYSTARTED = true;
                }
                Toast toast = Toast.makeText(mContext.getApplicationContext(), "Time Controls", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.NO_GRAVITY, 0, toast_height);
                toast.show();
                // Replace Time Controls with TimeControls Menu Screen
                menuStage = 33;
                showCurrentMenuStage();
            }
        });
        // Help
        final ImageView iv_help = (ImageView) VG_Menu03.findViewById(R.id.B_menu03_help);
        iv_help.setLayoutParams(new LinearLayout.LayoutParams(button_size, button_size));
        iv_help.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_help.setPadding(button_padding, button_padding, button_padding, button_padding);
        // Launches the help pager as a new activity; the menu stays at stage 3.
        iv_help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast toast = Toast.makeText(mContext.getApplicationContext(), "Help", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.NO_GRAVITY, 0, toast_height);
                toast.show();
                Intent CCHelpIntent = new Intent(mContext, CCHelpViewPager.class);
                mContext.startActivity(CCHelpIntent);
            }
        });
        // Back Button
        final ImageView iv_back_3 = (ImageView) VG_Menu03.findViewById(R.id.B_menu03_back);
        iv_back_3.setLayoutParams(new LinearLayout.LayoutParams(button_size, button_size));
        iv_back_3.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_back_3.setPadding(button_padding, button_padding, button_padding, button_padding);
        // Returns to the wide menu button, stage 2.
        iv_back_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Return to Main Button Pad
                menuStage = 2;
                showCurrentMenuStage();
            }
        });

        // Menu 3.3 Time Controls
        VG_Menu33 = (ViewGroup) mInflater.inflate(R.layout.menu33, null);
        // Rev Button
        iv_backward = (ImageView) VG_Menu33.findViewById(R.id.B_menu33_backward);
        // Unlike the other menus, the params from the layout are resized in place so their layout
        // rules stay; the cast holds only if this button's parent in menu33 is a RelativeLayout,
        // since the inflater gives children params of their parent's type even with a null root.
        RelativeLayout.LayoutParams ivlp_temp = (RelativeLayout.LayoutParams) iv_backward.getLayoutParams();
        ivlp_temp.width = button_size * 2;
        ivlp_temp.height = button_size;
        iv_backward.setLayoutParams(ivlp_temp);
        iv_backward.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_backward.setPadding(button_padding, button_padding, button_padding, button_padding);
        // Images are chosen from timeControlExponent and continuousDirection as they stand before
        // slower() runs. Example: moving backward at exponent 2, the backward image becomes entry
        // 3; moving forward at exponent 1, the forward image drops to entry 0 and the stop button
        // gets the date-pick image.
        iv_backward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Rev Button Code
                // If timecontrols are off with no speed increase or speed decrease
                if (mClockAdapter.timeControlExponent == 0) {
                    iv_stop.setImageResource(R.drawable.button_stop);
                    iv_backward.setImageResource(backward_images[mClockAdapter.timeControlExponent + 1]);
                }
                // If speed is already backwards then just increase the backward speed
                if (mClockAdapter.continuousDirection < 0) {
                    // The cap keeps exponent + 1 at most 6, the last index of backward_images; at
                    // exponent 6 the image stays.
                    if (mClockAdapter.timeControlExponent < 6) {
                        iv_backward.setImageResource(backward_images[mClockAdapter.timeControlExponent + 1]);
                    }
                } else {
                    // If the speed direction is forward first decrease speed then direction
                    // Change Images accordingly
                    if (mClockAdapter.timeControlExponent <= 6 && mClockAdapter.timeControlExponent > 0) {
                        iv_forward.setImageResource(forward_images[mClockAdapter.timeControlExponent - 1]);
                    }
                    // Exponent 1 against the current direction is the last step before stopping,
                    // so the stop button gets the date-pick image.
                    if (mClockAdapter.timeControlExponent == 1) {
                        iv_stop.setImageResource(R.drawable.button_stopdatepick);
                    }
                }
                // Called in every branch, after the images are set.
                mClockAdapter.slower();

            }
        });
        // Stop/Pause Button
        iv_stop = (ImageView) VG_Menu33.findViewById(R.id.B_menu33_stop);
        // Resized in place like the backward button, keeping the layout's rules.
        RelativeLayout.LayoutParams ivlp_temp1 = (RelativeLayout.LayoutParams) iv_stop.getLayoutParams();
        ivlp_temp1.width = button_size;
        ivlp_temp1.height = button_size;
        iv_stop.setLayoutParams(ivlp_temp1);
        iv_stop.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_stop.setPadding(button_padding, button_padding, button_padding, button_padding);
        // Resets both arrows to entry 0 and sets the stop button to its date-pick image. The date
        // picker opens only when timeControlExponent is already 0 at the time of the press.
        iv_stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stop Button Code
                iv_forward.setImageResource(forward_images[0]);
                iv_backward.setImageResource(backward_images[0]);
                iv_stop.setImageResource(R.drawable.button_stopdatepick);
                if (mClockAdapter.timeControlExponent == 0) {
                    mClockAdapter.showDatePickerDialog();
                }
                // Angles are updated before the continuous animations are stopped, and this
                // happens only when animation is continuous or the exponent is above 0.
                if (mClockAdapter.isContinuous || mClockAdapter.timeControlExponent > 0) {
                    mClockAdapter.updateAllAngle();
                    mClockAdapter.stopAllContinuousAnim();
                }

            }
        });
        // Fast Forward
        iv_forward = (ImageView) VG_Menu33.findViewById(R.id.B_menu33_forward);
        // Same in-place resize as the backward button, twice button_size wide.
        RelativeLayout.LayoutParams ivlp_temp2 = (RelativeLayout.LayoutParams) iv_forward.getLayoutParams();
        ivlp_temp2.width = button_size * 2;
        ivlp_temp2.height = button_size;
        iv_forward.setLayoutParams(ivlp_temp2);
        iv_forward.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_forward.setPadding(button_padding, button_padding, button_padding, button_padding);
        // Mirror of the backward listener with the two arrows swapped, calling faster()
        // afterwards.
        iv_forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Forward Button Code
                // If timecontrols are off with no speed increase or speed decrease
                if (mClockAdapter.timeControlExponent == 0) {
                    iv_stop.setImageResource(R.drawable.button_stop);
                    iv_forward.setImageResource(forward_images[mClockAdapter.timeControlExponent + 1]);
                }
                // If speed is already forward then just increase the increase speed
                if (mClockAdapter.continuousDirection > 0) {
                    // The cap keeps exponent + 1 inside forward_images; at exponent 6 the image
                    // stays.
                    if (mClockAdapter.timeControlExponent < 6) {
                        iv_forward.setImageResource(forward_images[mClockAdapter.timeControlExponent + 1]);
                    }
                } else {
                    // If the speed direction is backward first decrease speed then direction
                    if (mClockAdapter.timeControlExponent <= 6 && mClockAdapter.timeControlExponent > 0) {
                        iv_backward.setImageResource(backward_images[mClockAdapter.timeControlExponent - 1]);
                    }
                    if (mClockAdapter.timeControlExponent == 1) {
                        iv_stop.setImageResource(R.drawable.button_stopdatepick);
                    }
                }
                // Called in every branch, after the images are set.
                mClockAdapter.faster();
            }
        });
        // back
        final ImageView iv_back_33 = (ImageView) VG_Menu33.findViewById(R.id.B_menu33_back);
        // Resized in place like the other time-control buttons.
        RelativeLayout.LayoutParams ivlp_temp3 = (RelativeLayout.LayoutParams) iv_back_33.getLayoutParams();
        ivlp_temp3.width = button_size;
        ivlp_temp3.height = button_size;
        iv_back_33.setLayoutParams(ivlp_temp3);
        iv_back_33.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_back_33.setPadding(button_padding, button_padding, button_padding, button_padding);
        // Goes back to the main menu, stage 3, not to the menu button.
        iv_back_33.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Replace Time Controls Menu with Menu Screen
                menuStage = 3;
                showCurrentMenuStage();
            }
        });

        // Menu 3.2 Layers
        VG_Menu32 = (ViewGroup) mInflater.inflate(R.layout.menu32, null);
        // StarLayers
        ImageView iv_stars = (ImageView) VG_Menu32.findViewById(R.id.B_menu32_stars);
        // Layer buttons open their dialog and show a toast; none of them changes menuStage.
        iv_stars.setLayoutParams(new LinearLayout.LayoutParams(button_size, button_size));
        iv_stars.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_stars.setPadding(button_padding, button_padding, button_padding, button_padding);
        // The dialog is opened before the toast is shown.
        iv_stars.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMenuOverlayDialogs.showStarsDialog();
                Toast toast = Toast.makeText(mContext.getApplicationContext(), "Star Layers", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.NO_GRAVITY, 0, toast_height);
                toast.show();
            }
        });
        // Sun
        ImageView iv_sun = (ImageView) VG_Menu32.findViewById(R.id.B_menu32_sun);
        iv_sun.setLayoutParams(new LinearLayout.LayoutParams(button_size, button_size));
        iv_sun.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_sun.setPadding(button_padding, button_padding, button_padding, button_padding);
        iv_sun.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMenuOverlayDialogs.showSunDialog();
                Toast toast = Toast.makeText(mContext.getApplicationContext(), "Sun Layers", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.NO_GRAVITY, 0, toast_height);
                toast.show();
            }
        });
        // Moon
        ImageView iv_moon = (ImageView) VG_Menu32.findViewById(R.id.B_menu32_moon);
        iv_moon.setLayoutParams(new LinearLayout.LayoutParams(button_size, button_size));
        iv_moon.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_moon.setPadding(button_padding, button_padding, button_padding, button_padding);
        iv_moon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMenuOverlayDialogs.showMoonDialog();
                Toast toast = Toast.makeText(mContext.getApplicationContext(), "Moon Layers", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.NO_GRAVITY, 0, toast_height);
                toast.show();

            }
        });
        // Info
        ImageView iv_info = (ImageView) VG_Menu32.findViewById(R.id.B_menu32_info);
        iv_info.setLayoutParams(new LinearLayout.LayoutParams(button_size, button_size));
        iv_info.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_info.setPadding(button_padding, button_padding, button_padding, button_padding);
        iv_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMenuOverlayDialogs.showInfoDialog();
                Toast toast = Toast.makeText(mContext.getApplicationContext(), "Info Layers", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.NO_GRAVITY, 0, toast_height);
                toast.show();
            }
        });
        // Back Button
        ImageView iv_back_32 = (ImageView) VG_Menu32.findViewById(R.id.B_menu32_back);
        iv_back_32.setLayoutParams(new LinearLayout.LayoutParams(button_size, button_size));
        iv_back_32.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_back_32.setPadding(button_padding, button_padding, button_padding, button_padding);
        // Returns to the main menu, stage 3.
        iv_back_32.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Return to Menu Screen
                menuStage = 3;
                showCurrentMenuStage();
            }
        });

        // Runs last because showCurrentMenuStage needs RL_MenuArea and the play button built
        // above; the play button is the first stage shown, with its tutorial if enabled.
        menuStage = 1;
        showCurrentMenuStage();

    }

}

/*
 * Runs one drawing lesson: it loads the lesson's step images from external storage and shows them
 * one at a time on a paintable canvas view (imgMain), with a fading transition between steps.
 * onCreate reads the lesson from intent extras, builds one file path per step, then wires every
 * toolbar button. The buttons change shared state: position, dragMode and eraseMode. The methods
 * dragMode, editMode and changeEraserMode keep these flags, the button icons and imgMain's mode in
 * step. The current canvas can be saved under a user-chosen name or shared, and ads are attached
 * or shown depending on connectivity and the "hideAd" purchase preference.
 */
package org.ixmelia.zimjh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.ixmelia.zimjh.painter.activityFLGWAJDLF;
import org.ixmelia.zimjh.painter.ColorPickerDialog;

public class actBEPBJD extends Activity implements
		ColorPickerDialog.OnColorChangedListener {

	/**
	 * Title, App and Lesson come from the intent extras in onCreate. App and Lesson select the
	 * step folder, and Title serves as the window title and the default save name.
	 */
	String Title;
	int App;
	int Lesson;
	/**
	 * Sum of the png and jpg step files counted in onCreate. mStrings has exactly this length, so
	 * the last valid step index is imgCount - 1.
	 */
	int imgCount;
	ImageView btnUndo;
	ImageView btnRedo;
	ImageView btnSave;
	ImageView btnDrag;
	ImageView btnEraser;
	Context context;
	ImageView back;
	final String LOG_TAG = "myLogs";
	final String LOG_AD = "myAds";
	/**
	 * Static so that the static setWidht can reach the canvas; it holds the view found by
	 * whichever instance last ran onCreate.
	 */
	static activityFLGWAJDLF imgMain;
	/**
	 * Absolute path of each step image, indexed the same way as position.
	 */
	private String[] mStrings;
	/**
	 * Index of the step on screen; Prev at 0 closes the activity instead of going lower.
	 */
	int position = 0;
	/**
	 * Mirrors the mode last pushed to imgMain by dragMode() or editMode(); the click handlers read
	 * it to decide whether a switch is needed.
	 */
	private boolean dragMode = true;
	/**
	 * True while imgMain is in eraser mode; changed only in changeEraserMode, so the flag, the
	 * eraser icon and the canvas mode change together.
	 */
	private boolean eraseMode = false;
	/**
	 * Ad controller taken from a static field in onCreate and used for setAdView, showAdFullscreen
	 * and destroyAd.
	 */
	activityPHECITH activity;
	private AppHelper mtools;
	/**
	 * The "Purchase" preferences; when the boolean "hideAd" (default false) is true, every banner
	 * and full-screen ad call in this class is skipped.
	 */
	SharedPreferences purchaseSettings;
	ExternalResources resources;
	/**
	 * Set in onCreate once the device was online there, so onResume does not attach the banner a
	 * second time.
	 */
	boolean hasAd = false;
	/**
	 * Makes the end-of-lesson ad or unlock offer happen at most once per activity instance.
	 */
	boolean showAdOnLastLesson = true;

	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop, so each visible period is one start/stop
		// pair.
		FlurryAgent.onStartSession(this, getString(R.string.flurry));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			switch (event.getAction()) {
			// Finishing happens on ACTION_DOWN only, but true is returned for both the down and up
			// events of the back key, so they count as handled; every other key returns false as
			// unhandled.
			case KeyEvent.ACTION_DOWN:
				activity.destroyAd();
				finish();
				break;
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Covers a start while offline: if onCreate found no connection, a later resume with one
		// attaches the banner then.
		if (!hasAd && mtools.isOnline()){
			LinearLayout canvas = (LinearLayout) this.findViewById(R.id.canvas);
			if (!purchaseSettings.getBoolean("hideAd",false))
				activity.setAdView(canvas);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before the ad setup below, which checks hideAd.
		purchaseSettings = getSharedPreferences("Purchase", MODE_PRIVATE);
		context = this;
		resources = new ExternalResources(this);
		setContentView(R.layout.activity_canvas);

		// findViewById only works after setContentView has inflated the layout.
		imgMain = (activityFLGWAJDLF) this.findViewById(R.id.imgMain);
		back = (ImageView) this.findViewById(R.id.imgMain_back);

		mtools = new AppHelper(this);

		// Find Ad controller
		activity = activityPHECITH.activity;
		LinearLayout canvas = (LinearLayout) this.findViewById(R.id.canvas);

		// The "H10D" series gets a themed background and equal left and right margins on the
		// painter layout from the external resources; every other series gets a plain white
		// canvas.
		if (getString(R.string.serie).equals("H10D")) {
			RelativeLayout painter_layout = (RelativeLayout) this
					.findViewById(R.id.painter_layout);
			painter_layout
					.setBackgroundDrawable(resources.getDrawable("bg_3"));
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) painter_layout
					.getLayoutParams();
			mlp.setMargins(resources.getDimensPx("layout_margin_left"), 0,
					resources.getDimensPx("layout_margin_left"), 0);
		}else
			canvas.setBackgroundColor(0xFFffffff);

		// Create Ad
		if ((canvas != null) & (activity != null)){
			if (mtools.isOnline()){
				// hasAd becomes true even when hideAd then suppresses the banner, so onResume will
				// not try again either.
				hasAd = true;
				if (!purchaseSettings.getBoolean("hideAd",false))
					activity.setAdView(canvas);
			}
		}

		// Get app variables
		Bundle b = getIntent().getExtras();
		// For example appid 3 and lessonid 7 give the folder app03/lesson07 below, with steps
		// named step_00, step_01 and so on.
		App = b.getInt("appid");
		Lesson = b.getInt("lessonid");
		Title = b.getString("title");

		// Set title
		this.setTitle(Title);

		// Get folder name
		String locPath = String.format("app%02d/lesson%02d", App, Lesson);

		// Count step images (png and jpg)
		imgCount = mtools.getFileCount(resources.extStore.getAbsolutePath()
				+ "/assets/" + locPath + "/", ".png", "step_")
				+ mtools.getFileCount(resources.extStore.getAbsolutePath()
						+ "/assets/" + locPath + "/", ".jpg", "step_");
		Log.d(LOG_TAG, "Title:" + Title + " Lesson: " + Lesson + " Steps: "
				+ imgCount);

		mStrings = new String[imgCount];

		// Indexes run 0 to imgCount - 1, so steps are expected to be numbered from 00 without
		// gaps. The png path is kept when that file exists; otherwise the jpg path is stored
		// unchecked, e.g. with no step_04.png the entry is step_04.jpg, and a file that is missing
		// there too is handled when it is loaded.
		for (int t = 0; t < imgCount; t++) {
			if (new File(resources.extStore.getAbsolutePath() + "/assets/" + locPath + "/"
					+ String.format("step_%02d.png", t)).exists()) {
				mStrings[t] = resources.extStore.getAbsolutePath() + "/assets/" + locPath
						+ "/" + String.format("step_%02d.png", t);
			} else {
				mStrings[t] = resources.extStore.getAbsolutePath() + "/assets/" + locPath
						+ "/" + String.format("step_%02d.jpg", t);
			}
		}

		InputStream istr;
		Bitmap bmp;
		try {
			// Step 0 is shown first; a missing step file, or none at all, shows the default icon.
			istr = new FileInputStream(mStrings[0]);
			bmp = BitmapFactory.decodeStream(istr);
			istr.close();
			imgMain.setImageBitmap(bmp);
		} catch (IOException | ArrayIndexOutOfBoundsException e) {
			imgMain.setImageDrawable(resources.getDrawable("icon_default"));
		}

		// ---------------------------------
		// NEXT BUTTON
		// ---------------------------------
		int button_size = getResources().getDisplayMetrics().widthPixels / 8;

		// Each button side is an eighth of the screen width, e.g. 1080 px gives 135 px; Next,
		// Prev, Undo, Redo and Save use it.
		final ImageView btnNext = (ImageView) this.findViewById(R.id.btnNext);
		btnNext.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnNext.setImageBitmap(resources.getBitmap("tl_next"));
		btnNext.getLayoutParams().width = button_size;
		btnNext.getLayoutParams().height = button_size;

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the last step, position wraps to 1 and the one-time end-of-lesson action
				// runs; otherwise it moves forward by one. With 10 steps, Next at 9 goes to 1.
				if (position == imgCount - 1) {
					position = 1;
					// show ad
					if (showAdOnLastLesson) {
						showAdOnLastLesson = false;
						// offer unlocking lessons in exchange for a rating
						if (AppConfig.isLocked) {
							// While lessons are locked, a random draw picks either the offer to
							// unlock in exchange for a rating or a full-screen ad, each about half
							// the time.
							if (Math.random() > 0.5) {
								String dlg_title = resources
										.getString("dlg_unlock_title");
								String dlg_msg = resources
										.getString("dlg_unlock_msg");
								// If the helper returns true, the lock is cleared and saved before
								// the rating page opens; a false answer neither unlocks nor shows
								// an ad.
								if (mtools.getYesNoWithExecutionStop(dlg_title,
										dlg_msg)) {
									if (AppConfig.isLocked) {
										AppConfig.isLocked = false;
										AppConfig.SaveSettings();
									}
									mtools.openRateApp();
								}
							} else {
								if (!purchaseSettings.getBoolean("hideAd",
										false))
									activity.showAdFullscreen();
							}
						} else {
							if (!purchaseSettings.getBoolean("hideAd", false))
								activity.showAdFullscreen();
						}
					}
				} else
					position++;

				// Called on both branches, so the image and the title always follow the new
				// position.
				SetPicture(position);
			}
		});

		// ---------------------------------
		// BACK BUTTON
		// ---------------------------------
		final ImageView btnPrev = (ImageView) this.findViewById(R.id.btnPrev);
		btnPrev.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnPrev.setImageBitmap(resources.getBitmap("tl_back"));
		btnPrev.getLayoutParams().width = button_size;
		btnPrev.getLayoutParams().height = button_size;

		btnPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At the first step, Back leaves the lesson; otherwise it steps back one image.
				if (position <= 0) {
					actBEPBJD.this.finish();
				} else {
					position--;

					SetPicture(position);
				}
			}
		});

		// ---------------------------------
		// Opacity and width seek bars
		// ---------------------------------
		final SeekBar opacityBar = (SeekBar) this.findViewById(R.id.seekBar);
		final SeekBar widthBar = (SeekBar) this.findViewById(R.id.widthBar);

		// default brush width
		widthBar.setProgress(30);

		// ---------------------------------
		// EDIT
		// ---------------------------------

		// -----------------------------------------------------
		// Color
		ImageView btnColor = (ImageView) this.findViewById(R.id.btnColor);
		btnColor.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnColor.setImageBitmap(resources.getBitmap("tl_colorpick"));
		btnColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				showColorDialog();
				// Choosing a colour leaves drag mode and eraser mode, so the next stroke paints in
				// the chosen colour.
				if (dragMode)
					editMode();
				if (eraseMode)
					changeEraserMode();

			}
		});

		// -----------------------------------------------------
		// DRAG BUTTON
		btnDrag = (ImageView) this.findViewById(R.id.btnDrag);
		btnDrag.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));

		btnDrag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);

				// Toggles between the two modes; the mode methods also swap this button's icon and
				// the visibility of undo, redo and save.
				if (dragMode)
					editMode();
				else
					dragMode();
			}
		});

		// -----------------------------------------------------
		// Width
		final ImageView btnWidth = (ImageView) this.findViewById(R.id.btnWidth);
		btnWidth.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnWidth.setImageBitmap(resources.getBitmap("tl_brush"));
		btnWidth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast toast = Toast.makeText(context,
						resources.getString("toast_width"),
						Toast.LENGTH_SHORT);
				toast.show();
				// The width and opacity bars never show together: opening one hides the other.
				if (widthBar.getVisibility() == View.GONE) {
					widthBar.setVisibility(View.VISIBLE);
					opacityBar.setVisibility(View.GONE);
				} else
					widthBar.setVisibility(View.GONE);

				// Choosing a width also switches the canvas to painting, but never back to
				// dragging.
				if (dragMode)
					editMode();
			}
		});

		// -----------------------------------------------------
		// Eraser BUTTON
		btnEraser = (ImageView) this.findViewById(R.id.btnEraser);
		btnEraser.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));
		btnEraser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);

				// Toggles erasing first, then makes sure the canvas is in edit mode so the eraser
				// can be used at once.
				changeEraserMode();

				if (dragMode)
					editMode();
			}
		});

		// -----------------------------------------------------
		// Clear
		ImageView btnClear = (ImageView) this.findViewById(R.id.btnClear);
		btnClear.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnClear.setImageBitmap(resources.getBitmap("tl_clear"));
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);

				showClearDialog();
			}
		});

		// -----------------------------------------------------
		// Opacity
		ImageView btnOpacity = (ImageView) this.findViewById(R.id.btnOpacity);
		btnOpacity.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnOpacity.setImageBitmap(resources.getBitmap("tl_trans"));
		btnOpacity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast toast = Toast.makeText(context,
						resources.getString("toast_opacity"),
						Toast.LENGTH_SHORT);
				toast.show();
				// View.VISIBLE is 0 while INVISIBLE and GONE are larger, so this is true whenever
				// the bar is not showing. Unlike the other tools, opacity leaves the drag mode as
				// it is.
				if (opacityBar.getVisibility() > View.VISIBLE) {
					opacityBar.setVisibility(View.VISIBLE);
					widthBar.setVisibility(View.GONE);
				} else
					opacityBar.setVisibility(View.GONE);
			}
		});

		// -----------------------------------------------------
		// Share
		ImageView btnShare = (ImageView) this.findViewById(R.id.btnShare);
		btnShare.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnShare.setImageBitmap(resources.getBitmap("tl_share"));
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sharePaint();
			}
		});

		// -----------------------------------------------------
		// Undo BUTTON
		btnUndo = (ImageView) this.findViewById(R.id.btnUndo);
		btnUndo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnUndo.setImageBitmap(resources.getBitmap("tl_undo"));
		btnUndo.getLayoutParams().width = button_size;
		btnUndo.getLayoutParams().height = button_size;

		btnUndo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgMain.Undo();
			}
		});

		// -----------------------------------------------------
		// Redo BUTTON
		btnRedo = (ImageView) this.findViewById(R.id.btnRedo);
		btnRedo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnRedo.setImageBitmap(resources.getBitmap("tl_redu"));
		btnRedo.getLayoutParams().width = button_size;
		btnRedo.getLayoutParams().height = button_size;

		btnRedo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgMain.Redo();
			}
		});

		// -----------------------------------------------------
		// Save BUTTON
		btnSave = (ImageView) this.findViewById(R.id.btnSave);
		btnSave.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnSave.setImageBitmap(resources.getBitmap("tl_save"));
		btnSave.getLayoutParams().width = button_size;
		btnSave.getLayoutParams().height = button_size;

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				savePaint();
			}
		});

		final ImageView btnMagnifier = (ImageView) this
				.findViewById(R.id.btnMagnifier);
		btnMagnifier.setScaleType(ImageView.ScaleType.FIT_CENTER);
		btnMagnifier.setImageBitmap(resources.getBitmap("tl_zoom"));
		btnMagnifier.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				Toast toast = Toast.makeText(context,
						resources.getString("toast_magnifier"),
						Toast.LENGTH_SHORT);
				toast.show();
				// Besides the toast, a click resets the canvas matrix through resetMatrix.
				imgMain.resetMatrix();
			}
		});

		// Returning false leaves the touch unconsumed, so the click listener above still runs
		// after the icon swap.
		btnMagnifier.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnMagnifier.setImageBitmap(resources
							.getBitmap("tl_zoom_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnMagnifier.setImageBitmap(resources.getBitmap("tl_zoom"));
					break;
				}
				return false;
			}
		});

		opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress is turned into an inverted alpha: progress 50 gives (int) 127.49… = 127
				// and progress 100 gives 0; the cast truncates the fraction.
				imgMain.setAlpha((int) (2.55 * (100 - progress)));
			}
		});

		widthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps progress to a brush width of up to 80 for a progress of 100: progress 50
				// gives 40, and progress 30 gives 24.
				double p = progress / 100.0 * 80.0;
				imgMain.setWidht((int) p);
			}
		});

		// ---------------------------------
		// Touch Listeners buttons
		// ---------------------------------

		btnNext.setOnTouchListener(new View.OnTouchListener() {
			// Like the other button touch listeners below, this one shows the "_on" bitmap while
			// pressed and restores the normal one on release. It returns false so the click
			// listener still gets the event.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnNext.setImageBitmap(resources.getBitmap("tl_next_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnNext.setImageBitmap(resources.getBitmap("tl_next"));
					break;
				}
				return false;
			}
		});

		btnPrev.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnPrev.setImageBitmap(resources.getBitmap("tl_back_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnPrev.setImageBitmap(resources.getBitmap("tl_back"));
					break;
				}
				return false;
			}
		});

		btnColor.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnColor.setImageBitmap(resources
							.getBitmap("tl_colorpick_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnColor.setImageBitmap(resources
							.getBitmap("tl_colorpick"));
					break;
				}
				return false;
			}
		});

		btnClear.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnClear.setImageBitmap(resources.getBitmap("tl_clear_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnClear.setImageBitmap(resources.getBitmap("tl_clear"));
					break;
				}
				return false;
			}
		});

		btnOpacity.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnOpacity.setImageBitmap(resources
							.getBitmap("tl_trans_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnOpacity.setImageBitmap(resources.getBitmap("tl_trans"));
					break;
				}
				return false;
			}
		});

		btnWidth.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnWidth.setImageBitmap(resources.getBitmap("tl_brush_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnWidth.setImageBitmap(resources.getBitmap("tl_brush"));
					break;
				}
				return false;
			}
		});

		btnEraser.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnEraser.setImageBitmap(resources.getBitmap("tl_erase_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));
					break;
				}
				return false;
			}
		});

		btnShare.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnShare.setImageBitmap(resources.getBitmap("tl_share_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnShare.setImageBitmap(resources.getBitmap("tl_share"));
					break;
				}
				return false;
			}
		});

		btnDrag.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnDrag.setImageBitmap(resources.getBitmap("tl_edit_on"));
					break;
				case MotionEvent.ACTION_UP:
					// After touch-up restores tl_edit, the click listener runs and dragMode or
					// editMode sets the icon for the new mode.
					btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));
					break;
				}
				return false;
			}
		});

		btnUndo.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnUndo.setImageBitmap(resources.getBitmap("tl_undo_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnUndo.setImageBitmap(resources.getBitmap("tl_undo"));
					break;
				}
				return false;
			}
		});

		btnRedo.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnRedo.setImageBitmap(resources.getBitmap("tl_redu_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnRedo.setImageBitmap(resources.getBitmap("tl_redu"));
					break;
				}
				return false;
			}
		});

		btnSave.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnSave.setImageBitmap(resources.getBitmap("tl_save_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnSave.setImageBitmap(resources.getBitmap("tl_save"));
					break;
				}
				return false;
			}
		});

	}

	/**
	 * Destroying and rebuilding the drawing cache makes getDrawingCache return the canvas as it
	 * looks now rather than an older snapshot.
	 */
	protected void savePaint() {
		imgMain.destroyDrawingCache();
		imgMain.buildDrawingCache();
		// The bitmap is taken when Save is pressed; the dialog only chooses the file name.
		final Bitmap toSave = imgMain.getDrawingCache();

		AlertDialog.Builder editalert = new AlertDialog.Builder(this);
		editalert.setTitle(resources.getString("dlg_save"));
		final EditText input = new EditText(this);
		// The name field starts with the lesson title.
		input.setText(Title);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		input.setLayoutParams(lp);
		editalert.setView(input);

		editalert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String filename = input.getText().toString();
						// Spaces, newlines and slashes become underscores so the title typed by the
						// user forms a single file name.
						filename = filename.replace(" ", "_");
						filename = filename.replace("\n", "_");
						filename = filename.replace("/", "_");

						FileOutputStream fileOutputStream = null;
						File file;
						File pictures;
						// Uses the public Pictures directory when external storage is mounted,
						// otherwise the app's private files directory.
						if (Environment.MEDIA_MOUNTED.equals(Environment
								.getExternalStorageState())) {
							pictures = Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						} else {
							pictures = getFilesDir();
						}

						if (!pictures.exists())
							pictures.mkdir();

						// For example "My cat/1" becomes My_cat_1.png; an existing file with that
						// name is deleted and replaced.
						file = new File(pictures + "/" + filename + ".png");

						if (file.exists())
							file.delete();

						try {
							file.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						try {
							fileOutputStream = new FileOutputStream(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
							// If the file cannot be opened, the error message is shown and nothing
							// is written.
							return;
						}

						BufferedOutputStream bos = new BufferedOutputStream(
								fileOutputStream);

						// PNG is lossless, so the quality argument 80 does not change the output.
						toSave.compress(Bitmap.CompressFormat.PNG, 80, bos);
						try {
							bos.close();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
							return;
						}

						Toast toast = Toast.makeText(
								getApplicationContext(),
								resources.getString("toast_save")
										+ file.toString(),
								Toast.LENGTH_LONG);

						toast.show();

					}
				});

		editalert.show();
	}

	/**
	 * Writes the current canvas to a fixed how2draw.png in the same directory savePaint would use,
	 * replacing the previous share file, then offers it through a chooser.
	 */
	protected void sharePaint() {
		imgMain.destroyDrawingCache();
		imgMain.buildDrawingCache();

		final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		FileOutputStream fileOutputStream = null;
		File file;
		File pictures;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			pictures = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else {
			pictures = getFilesDir();
		}

		if (!pictures.exists())
			pictures.mkdir();

		file = new File(pictures + "/" + "how2draw.png");

		if (file.exists())
			file.delete();

		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

		android.graphics.Bitmap bitmap = imgMain.getDrawingCache();
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);

		try {
			bos.close();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}

		Uri uri = Uri.parse("file://" + file.getAbsolutePath());

		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

		// Alongside the image, the text extra carries the result of mtools.getMarketURI("123").
		sendIntent.putExtra(Intent.EXTRA_TEXT, mtools.getMarketURI("123"));

		startActivity(Intent.createChooser(sendIntent, "Share Image"));

	}

	protected void showColorDialog() {
		// Opens at the paint's current colour; this activity is the listener, so a pick arrives in
		// colorChanged and is forwarded to imgMain.
		ColorPickerDialog d = new ColorPickerDialog(this, this,
				imgMain.mPaint.getColor());
		d.show();
	}

	protected void showClearDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(resources.getString("dlg_clear_title"));
		alert.setMessage(resources.getString("dlg_clear_text"));
		// Not cancelable, so only Yes or No closes it.
		alert.setCancelable(false);

		alert.setPositiveButton(resources.getString("dlg_btn_yes"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						imgMain.clear();
						// Clearing also leaves eraser mode, so the fresh canvas starts in paint
						// mode.
						if (eraseMode)
							changeEraserMode();
					}
				});

		alert.setNegativeButton(resources.getString("dlg_btn_no"),
				new DialogInterface.OnClickListener() {
					// No only dismisses the dialog; the canvas is left untouched.
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

		alert.show();
	}

	/**
	 * Shows step position with the fade transition and updates the window title; the outer catches
	 * swallow an out-of-range index and missing resources.
	 */
	void SetPicture(int position) {
		try {
			imgMain.destroyDrawingCache();

			// An index outside mStrings throws here, before the image or title change, and the
			// outer catch only prints the trace.
			Log.d(LOG_TAG, "pos: " + position + " val: " + mStrings[position]);

			InputStream istr;
			Bitmap bmp;
			try {
				istr = new FileInputStream(mStrings[position]);
				bmp = BitmapFactory.decodeStream(istr);
				istr.close();
				// On success the new step fades in over the old one; if the file cannot be opened
				// or read, the default icon is shown without animation.
				ImageViewAnimatedChange(actBEPBJD.this, imgMain, bmp);
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(LOG_TAG, "File not found: " + mStrings[position]);
				imgMain.setImageDrawable(resources.getDrawable("icon_default"));
			}

			// Shows the position over the last index, e.g. "Cat 3 / 9" for step 3 of a 10-step
			// lesson.
			this.setTitle(Title + " " + position + " / " + (imgCount - 1));

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	public void ImageViewAnimatedChange(Context c, ImageView v, Bitmap new_image) {
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		back.setVisibility(View.VISIBLE);
		// The old image is copied into back before setImageBitmap replaces it; swapping these
		// steps would fade out the new image instead of the old one.
		back.setImageBitmap(v.getDrawingCache());

		Animation anim_in = AnimationUtils.loadAnimation(c,
				android.R.anim.fade_in);
		Animation anim_out = AnimationUtils.loadAnimation(c,
				android.R.anim.fade_out);

		v.setImageBitmap(new_image);
		anim_out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// back is hidden once faded, so only the canvas stays on screen.
				back.setVisibility(View.INVISIBLE);
			}
		});
		back.startAnimation(anim_out);
		v.startAnimation(anim_in);
	}

	@Override
	public void colorChanged(int color) {
		imgMain.colorChanged(color);
	}

	/**
	 * Uses the static imgMain, so it needs an instance to have run onCreate first.
	 */
	public static void setWidht(int widht) {
		imgMain.setWidht(widht);
	}

	public void dragMode() {
		dragMode = true;
		imgMain.dragMode();
		btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));
		// Undo, redo and save are hidden while dragging and shown again by editMode.
		btnUndo.setVisibility(View.INVISIBLE);
		btnRedo.setVisibility(View.INVISIBLE);
		btnSave.setVisibility(View.INVISIBLE);
		Toast toast = Toast.makeText(this, resources.getString("toast_drag"),
				Toast.LENGTH_SHORT);
		toast.show();
	}

	public void editMode() {
		// Undoes each change dragMode makes: the flag, the canvas mode, the drag icon and the
		// three buttons.
		dragMode = false;
		imgMain.editMode();
		btnDrag.setImageBitmap(resources.getBitmap("tl_drag"));
		btnUndo.setVisibility(View.VISIBLE);
		btnRedo.setVisibility(View.VISIBLE);
		btnSave.setVisibility(View.VISIBLE);
		Toast toast = Toast.makeText(this, resources.getString("toast_paint"),
				Toast.LENGTH_SHORT);
		toast.show();
	}

	public void changeEraserMode() {
		// Each call flips the mode. Leaving eraser mode restores the tl_erase icon and calls
		// paintMode; entering it shows tl_editor and calls eraserMode.
		if (eraseMode) {
			Toast toast = Toast.makeText(context,
					resources.getString("toast_paint"), Toast.LENGTH_SHORT);
			toast.show();
			btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));
			eraseMode = false;
			imgMain.paintMode();
		} else {
			Toast toast = Toast.makeText(context,
					resources.getString("toast_erase"), Toast.LENGTH_SHORT);
			toast.show();
			btnEraser.setImageBitmap(resources.getBitmap("tl_editor"));
			eraseMode = true;
			imgMain.eraserMode();
		}

	}

}

package org.ixmelia.zimjh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.vungle.publisher.EventListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.ixmelia.zimjh.adapters.activityAWYZR;

/*
 * Sets up and drives the tutorial overlay on the activity's expandable list: it builds the
 * tutorial views, wires their click and touch handlers, and steps through the tutorial stages.
 */
@SuppressLint("NewApi")
public class activityNLTBOMMLB extends Activity implements PollfishClosedListener, PollfishOpenedListener,
		PollfishSurveyCompletedListener, PollfishSurveyReceivedListener, EventListener {
	// Fields
	activityLRTJUV resources;
	ArrayList<ArrayList<Map<String, Object>>> data;
	ArrayList<Map<String, Object>> catData;
	
	int tutorialStep;
	
	/**
	 * Drives tutorial steps 1 to 6 through the Next button, group clicks, child clicks and a
	 * timer. A tutorialStep of -1 means the tutorial is over and the normal listeners take over.
	 */
	public void setTutorialOnClickListener(ExpandableListView lstMain)
	{
		lstMain.setPadding(0, 0, 0, 0);
		lstMain.invalidate();

		final Handler handler = new Handler();
		
		// Block list scrolling while the tutorial is running
		lstMain.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View vItem, MotionEvent event)
			{
				// Only ACTION_MOVE is consumed while tutorialStep is not -1, so taps still reach
				// the click listeners. Once the step is -1 every event passes through and the list
				// scrolls normally.
				return (event.getAction() == MotionEvent.ACTION_MOVE) & (tutorialStep != -1);
			}
		});
		
		int width = getResources().getDisplayMetrics().widthPixels;
		// The text area is 24% of the screen width minus 20dp. On a 720px-wide screen at density
		// 2.0 that is 172 - 40 = 132px.
		int tutorialHeight = (int) ((int) (width*0.24) -
					getResources().getDisplayMetrics().density*20.0F);
			    
		// Shrink the font until the longest tutorial text fits
		int currFontSize = 100;
		// Sizing is done against step 6 as the reference text, and that size is used for every
		// step. The text box is 58% of the width. The loop stops only once the text fits, so a box
		// that is too small keeps lowering the size toward zero.
		while (getHeightOfMultiLineText(resources.getString("tutorial_step_6"), currFontSize, (int) (width*0.58))
				> tutorialHeight)
		{
			currFontSize--;
		}
		
		Typeface tuttorialTF = Typeface.createFromFile(new File(resources.extStore.getAbsolutePath() + "/res/drawable/Font/"
				+ "domkratdpnormal.ttf"));
		final TextView tutorialText = (TextView) findViewById(R.id.tutorialText);
		tutorialText.setTypeface(tuttorialTF);
	    tutorialText.setHeight((int) (width*0.28));
	    tutorialText.setTextSize(TypedValue.COMPLEX_UNIT_PX, currFontSize);
	    tutorialText.setText(resources.getString("tutorial_step_1"));
	    // The step must be set before the listeners below are attached, since each of them
	    // branches on it.
	    tutorialStep = 1;
		
	    final activityAWYZR adapter = new activityAWYZR(this, data, catData);
		lstMain.setAdapter(adapter);
	    // Category 100 is passed as a highlight index that the shown code never uses as a group
	    // position.
	    adapter.setHighlightedCategory(100);
		adapter.setHighlightedChild(-1);
		
		lstMain.setDivider(resources.getDrawable("separator_dark"));
		lstMain.setChildDivider(resources.getDrawable("separator_dark"));
		final ImageView tutorialClose = (ImageView) findViewById(R.id.tutorialClose);
		lstMain.invalidateViews();
	    
		final ImageView tutorialBackground = (ImageView) findViewById(R.id.tutorialBackground);
		tutorialBackground.setImageBitmap(resources.getBitmap("banner_720"));
		tutorialBackground.getLayoutParams().width = width;
		tutorialBackground.getLayoutParams().height = (int) (width*0.28);
		
		final ImageView tutorialPointer = (ImageView) findViewById(R.id.tutorialPointer);
	    tutorialPointer.setImageBitmap(resources.getBitmap("arrow"));
	    tutorialPointer.getLayoutParams().width = (int) (width*0.1);
	    tutorialPointer.getLayoutParams().height = (int) (width*0.1);
	    tutorialPointer.setVisibility(View.INVISIBLE);
	    
		final ImageView tutorialGirl = (ImageView) findViewById(R.id.tutorialGirl);
	    tutorialGirl.setImageBitmap(resources.getBitmap("girl"));
	    tutorialGirl.getLayoutParams().width =  (int) (width*0.32);
	    tutorialGirl.getLayoutParams().height =  (int) (width*0.32);
	    
		final ImageView tutorialNext = (ImageView) findViewById(R.id.tutorialNext);
	    StateListDrawable st = new StateListDrawable();
	    st.addState(new int[] {  android.R.attr.state_pressed  },resources.getDrawable("next_button_pushed"));
	    st.addState(new int[] {  },resources.getDrawable("next_button"));
	    tutorialNext.setImageDrawable(st);
	    tutorialNext.getLayoutParams().width = (int) (width*0.1);
	    tutorialNext.getLayoutParams().height = (int) (width*0.1);
		tutorialNext.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View evt)
			{
				// Steps 1 and 6 are tested separately, not with else. Step 1 never sets 6, so a
				// single click advances at most one stage.
				if (tutorialStep == 1)
				{
					tutorialStep = 2;
					
					adapter.setHighlightedCategory(1);
					
					tutorialText.setText(resources.getString("tutorial_step_2"));
				    
					lstMain.invalidateViews();
							
					tutorialNext.setVisibility(View.INVISIBLE);
						
					((ViewGroup.MarginLayoutParams) tutorialPointer.getLayoutParams()).setMargins(0, (int) (resources.getDimensPx("icosize_main")*1.9), 0, 0);
					tutorialPointer.setVisibility(View.VISIBLE);
				}

				// Step 6 is the final screen, where Next shows the OK button. The teardown here
				// matches the close, group and child paths: hide the overlay, set step -1, swap in
				// the normal listeners and plain separators, then expand group 0.
				if (tutorialStep == 6)
				{
					tutorialBackground.setVisibility(View.INVISIBLE);
					tutorialGirl.setVisibility(View.INVISIBLE);
					tutorialNext.setVisibility(View.INVISIBLE);
					tutorialClose.setVisibility(View.INVISIBLE);
					tutorialText.setVisibility(View.INVISIBLE);
					tutorialStep = -1;
					setNormalOnClickListener(lstMain);
					lstMain.setDivider(resources.getDrawable("separator"));
					lstMain.setChildDivider(resources.getDrawable("separator"));
					
					lstMain.invalidateViews();
					lstMain.expandGroup(0);
				}
			}
		});
		
		StateListDrawable stClose = new StateListDrawable();
		stClose.addState(new int[] { android.R.attr.state_pressed  },resources.getDrawable("close_button_pushed"));
		stClose.addState(new int[] {  },resources.getDrawable("close_button"));
		tutorialClose.setImageDrawable(stClose);
		tutorialClose.getLayoutParams().width = (int) (width*0.04);
		tutorialClose.getLayoutParams().height = (int) (width*0.04);
		tutorialClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View evt)
			{
				tutorialPointer.setVisibility(View.INVISIBLE);
				tutorialBackground.setVisibility(View.INVISIBLE);
				tutorialGirl.setVisibility(View.INVISIBLE);
				tutorialNext.setVisibility(View.INVISIBLE);
				tutorialClose.setVisibility(View.INVISIBLE);
				tutorialText.setVisibility(View.INVISIBLE);
				// Closing early can land in the middle of the simulated download. Clearing the
				// loading flags on row 0 of group 1 removes the fake progress state. The download
				// timer is not cancelled here.
				data.get(1).get(0).put(clsHLOEQN.ATTRIBUTE_NAME_LOADING, false);
				data.get(1).get(0).put(clsHLOEQN.ATTRIBUTE_NAME_LOADED, "");
				tutorialStep = -1;
				setNormalOnClickListener(lstMain);
				lstMain.setDivider(resources.getDrawable("separator"));
				lstMain.setChildDivider(resources.getDrawable("separator"));
				
				lstMain.invalidateViews();
				lstMain.expandGroup(0);
			}
		});
		tutorialBackground.setVisibility(View.VISIBLE);
		tutorialGirl.setVisibility(View.VISIBLE);
		tutorialNext.setVisibility(View.VISIBLE);
		tutorialClose.setVisibility(View.VISIBLE);
		tutorialText.setVisibility(View.VISIBLE);
		
		lstMain.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			public boolean onGroupClick(ExpandableListView parent, View vItem, int groupPosition, long id)
			{
				// The non-short-circuit & evaluates both sides, but both are side-effect free, so
				// it behaves like &&.
				if ((groupPosition == 1) & (tutorialStep == 2))
				{
					tutorialStep = 3;
						
					tutorialText.setText(resources.getString("tutorial_step_3"));
					
					lstMain.expandGroup(1);
					adapter.setHighlightedChild(0);
					// This resets row 0 of group 1 to a not-loaded icon with progress 0. The timer
					// in step 4 relies on this, because it parses PROGRESS as an integer.
					data.get(1).get(0).put(clsHLOEQN.ATTRIBUTE_NAME_LOADED, "ico_not_loaded");
					data.get(1).get(0).put(clsHLOEQN.ATTRIBUTE_NAME_PROGRESS, 0);
					((ViewGroup.MarginLayoutParams) tutorialPointer.getLayoutParams()).setMargins(0, (int) (resources.getDimensPx("icosize_main")*2.9), 0, 0);
					lstMain.invalidateViews();
				} else if ((groupPosition == 0) & (tutorialStep == 5))
				{
					tutorialStep = 6;
					
					tutorialPointer.setVisibility(View.INVISIBLE);
					
					tutorialText.setText(resources.getString("tutorial_step_6"));

					lstMain.expandGroup(0);
					adapter.setHighlightedChild(-1);
					adapter.setHighlightedCategory(0);
					lstMain.invalidateViews();
						
					tutorialNext.setVisibility(View.VISIBLE);
					StateListDrawable st = new StateListDrawable();
					st.addState(new int[] {  android.R.attr.state_pressed  },resources.getDrawable("ok_button_pushed"));
					st.addState(new int[] {  },resources.getDrawable("ok_button"));
					tutorialNext.setImageDrawable(st);
				} else if (tutorialStep == 6)
				{
					tutorialBackground.setVisibility(View.INVISIBLE);
					tutorialGirl.setVisibility(View.INVISIBLE);
					tutorialNext.setVisibility(View.INVISIBLE);
					tutorialClose.setVisibility(View.INVISIBLE);
					tutorialText.setVisibility(View.INVISIBLE);
					tutorialStep = -1;
						
					setNormalOnClickListener(lstMain);
					lstMain.setDivider(resources.getDrawable("separator"));
					lstMain.setChildDivider(resources.getDrawable("separator"));
					
					lstMain.invalidateViews();
					lstMain.expandGroup(0);
				} else if (tutorialStep != -1)
				{
					// Wrong item tapped: flash the pointer
					tutorialPointer.setImageBitmap(resources.getBitmap("arrow_pushed"));
						
					handler.postDelayed(new Runnable()
					{

						public void run()
						{
							tutorialPointer.setImageBitmap(resources.getBitmap("arrow"));
						}
					
					}, 300);
					// Wrong taps are consumed so the group does not expand or collapse during the
					// tutorial. Returning false after the tutorial lets the list handle the click
					// itself.
					return true;
				} else return false;
				// Handled tutorial transitions also consume the click. Step 3 and the finish
				// expand groups explicitly.
				return true;
			}
		});
		lstMain.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			public boolean onChildClick(ExpandableListView parent, View vItem, int groupPosition, int childPosition, long id)
			{
				// Only child 0 of group 1 at step 3 starts the fake download. Any other child
				// during the tutorial flashes the pointer.
				if ((childPosition == 0) & (tutorialStep == 3) & (groupPosition == 1))
				{
					tutorialStep = 4;
						
					tutorialPointer.setVisibility(View.INVISIBLE);
						
					tutorialText.setText(resources.getString("tutorial_step_4"));
					data.get(1).get(0).put(clsHLOEQN.ATTRIBUTE_NAME_LOADING, true);
					lstMain.invalidateViews();
						
					// Simulate a download by raising the progress in steps of 10
					final Timer timer = new Timer();
					final TimerTask sampleDownload = new TimerTask()
					{
						public void run()
						{
							handler.post(new Runnable()
							{
								public void run()
								{
									// The timer thread posts to the handler so the data and views
									// change only on the handler's thread. Progress is read back
									// from the row map each tick.
									int progress = Integer.parseInt(data.get(1).get(0).get(clsHLOEQN.ATTRIBUTE_NAME_PROGRESS).toString());

									// Progress starts at 0 and rises by 10, so it reaches exactly
									// 100 after 10 ticks. Any start value that is not a multiple
									// of 10 would never equal 100, and the timer would keep
									// running.
									if (progress == 100)
									{
										// Cancelling stops future ticks. A tick already posted
										// could still run, but it would see 100 again and repeat
										// this branch.
										timer.cancel();
										data.get(1).get(0).put(clsHLOEQN.ATTRIBUTE_NAME_LOADING, false);
										data.get(1).get(0).put(clsHLOEQN.ATTRIBUTE_NAME_LOADED, "");
										tutorialStep = 5;
										
										tutorialText.setText(resources.getString("tutorial_step_5"));

										adapter.setHighlightedCategory(0);
										adapter.setHighlightedChild(-1);
										lstMain.invalidateViews();
										// Scrolling to the top brings group 0 into view for step
										// 5, where the pointer sits at 0.9 icon sizes.
										lstMain.setSelection(0);
										
										((ViewGroup.MarginLayoutParams) tutorialPointer.getLayoutParams()).setMargins(0, (int) (resources.getDimensPx("icosize_main")*0.9), 0, 0);
										tutorialPointer.setVisibility(View.VISIBLE);
									} else
									{
										data.get(1).get(0).put(clsHLOEQN.ATTRIBUTE_NAME_PROGRESS, progress + 10);
										lstMain.invalidateViews();
									}
								}
							});
						}
					};
					// The first tick fires after 100ms, then every 300ms. From 0 to 100 that takes
					// about 3.1 seconds.
					timer.schedule(sampleDownload, 100, 300);
				} else if (tutorialStep == 6)
				{
					lstMain.setDivider(resources.getDrawable("separator"));
					lstMain.setChildDivider(resources.getDrawable("separator"));
					tutorialBackground.setVisibility(View.INVISIBLE);
					tutorialGirl.setVisibility(View.INVISIBLE);
					tutorialNext.setVisibility(View.INVISIBLE);
					tutorialClose.setVisibility(View.INVISIBLE);
					tutorialText.setVisibility(View.INVISIBLE);
					tutorialStep = -1;
						
					setNormalOnClickListener(lstMain);
					lstMain.setDivider(resources.getDrawable("separator"));
					lstMain.setChildDivider(resources.getDrawable("separator"));
					
					lstMain.invalidateViews();
					lstMain.expandGroup(0);
				} else
				{
					// Wrong item tapped: flash the pointer
					tutorialPointer.setImageBitmap(resources.getBitmap("arrow_pushed"));
						
					handler.postDelayed(new Runnable()
					{

						public void run()
						{
							tutorialPointer.setImageBitmap(resources.getBitmap("arrow"));
						}
					
					}, 300);
				}
				return true;
			}
		});
	}
}

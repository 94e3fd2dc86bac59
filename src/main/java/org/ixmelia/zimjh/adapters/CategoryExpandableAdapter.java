/*
 * Feeds an ExpandableListView with rounded, colour-coded rows. Each group header comes from a map
 * in catData, and its children come from the matching list in data, all read through AppConfig
 * attribute keys. Both view methods inflate the same li_main layout and size and style it once per
 * new view through ExternalResources. They cache its widgets in a ViewHolder tag, then rebind
 * every visible field on each call because rows are recycled. The seven preference colours loaded
 * in the constructor are cycled by group position, so a group's header and children share one
 * background and one darkened text colour.
 */
package org.ixmelia.zimjh.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.ixmelia.zimjh.R;
import org.ixmelia.zimjh.ExternalResources;
import org.ixmelia.zimjh.AppConfig;

/**
 * This adapter draws category headers from catData and their items from data. Each row is a map of
 * attributes keyed by the AppConfig names.
 */
public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * The outer index is the group and the inner index the child. data.get(i) must hold the
	 * children of catData.get(i), since counts come from catData and children from data.
	 */
	private ArrayList<ArrayList<Map<String, Object>>> data;
	private ArrayList<Map<String, Object>> catData;

	private Context context;
	private ExternalResources resources;
	/**
	 * Filled once in the constructor with exactly seven entries, which the view methods index with
	 * groupPosition % 7.
	 */
	ArrayList<Integer> colors;

	/**
	 * One typeface instance is shared by every title and description TextView this adapter styles.
	 */
	Typeface myTypeface;

	double baseScale = scaleBy(6);
	int baseOffset = offsetOf(45);

	public CategoryExpandableAdapter(Context context,
			ArrayList<ArrayList<Map<String, Object>>> data,
			ArrayList<Map<String, Object>> catData) {
		this.data = data;
		this.catData = catData;
		this.context = context;
		resources = new ExternalResources(context);
		colors = new ArrayList<Integer>();
		// Missing keys default to 0, which is fully transparent black. An unset slot therefore
		// draws an invisible background, and its darkened text clamps to opaque black.
		SharedPreferences settings = context.getSharedPreferences("Colors", Context.MODE_PRIVATE);
		colors.add(settings.getInt("color1", 0));
		colors.add(settings.getInt("color2", 0));
		colors.add(settings.getInt("color3", 0));
		colors.add(settings.getInt("color4", 0));
		colors.add(settings.getInt("color5", 0));
		colors.add(settings.getInt("color6", 0));
		colors.add(settings.getInt("color7", 0));
		// The font is read from a path under the external storage folder held by
		// ExternalResources, not from the APK's assets.
		File fileFont = new File(resources.extStore.getAbsolutePath() + "/res/drawable/font/BellGothicStd-Black.otf");
		myTypeface = Typeface.createFromFile(fileFont);
	}

	/**
	 * Math.cos and Math.sin take radians, so 83.0 is treated as 83 radians. The result is arg
	 * multiplied by the sum of the two.
	 */
	double scaleBy(int arg) {
		return arg * Math.cos(83.0) + arg * Math.sin(83.0);
	}
	
	/**
	 * This simplifies to 9 * arg + 56. For the field initializer, offsetOf(45) gives 405 + 56 =
	 * 461.
	 */
	int offsetOf(int arg) {
		return arg * 27 - arg * 18 + 56;
	}
	
	@Override
	public int getGroupCount() {
		return catData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return data.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's list of child maps from data, not its header map from catData.
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within a group, so children in different groups can share the same id.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Holds the row's looked-up widgets in the view's tag, so a recycled row skips findViewById
	 * and the one-time sizing.
	 */
	static class ViewHolder {
		LinearLayout liMainLayout;
		LinearLayout textLayout;
		LinearLayout rateLayout;
		ImageView imageView;
		ImageView imageStatus;
		ImageView imageLoaded;
		TextView txtTitle;
		TextView txtDescr;
		ProgressBar progressBar;
		
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Only a newly inflated view gets its margins, icon sizes, font sizes, typeface and
		// initial visibility. A recycled view keeps those and is only rebound below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater lInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = lInflater.inflate(R.layout.li_main, null);
			viewHolder.liMainLayout = (LinearLayout) convertView.findViewById(R.id.li_main_layout);
			viewHolder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
			viewHolder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
			viewHolder.imageView = ((ImageView) convertView
					.findViewById(R.id.imgIco));
			viewHolder.imageStatus = ((ImageView) convertView
					.findViewById(R.id.imgStatus));
			viewHolder.txtTitle = ((TextView) convertView
					.findViewById(R.id.txtTitle));
			viewHolder.txtDescr = ((TextView) convertView
					.findViewById(R.id.txtDescr));
			viewHolder.imageLoaded = (ImageView) convertView
					.findViewById(R.id.imgLoaded);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.load_progress);

			( (ViewGroup.MarginLayoutParams) viewHolder.imageView.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			( (ViewGroup.MarginLayoutParams) viewHolder.txtTitle.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			( (ViewGroup.MarginLayoutParams) viewHolder.imageLoaded.getLayoutParams()).setMargins(0, 0, resources.getDimensPx("layout_margin_left"), 0);

			viewHolder.imageStatus.getLayoutParams().width = resources.getDimensPx("icosize_status");
			viewHolder.imageStatus.getLayoutParams().height = resources.getDimensPx("icosize_status");
			viewHolder.imageStatus.setVisibility(LinearLayout.VISIBLE);

			viewHolder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
			viewHolder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
			viewHolder.imageLoaded.getLayoutParams().width = resources.getDimensPx("icosize_status");
			viewHolder.imageLoaded.getLayoutParams().height = resources.getDimensPx("icosize_status");
			
			viewHolder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
			viewHolder.txtTitle.setTypeface(myTypeface);
			viewHolder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
			viewHolder.txtDescr.setTypeface(myTypeface);
			viewHolder.txtDescr.setVisibility(ProgressBar.GONE);

			viewHolder.progressBar.setVisibility(ProgressBar.GONE);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The value is passed as the bottom margin. An expanded header gets 4 px below it and a
		// collapsed one gets 0, while left, top and right stay at 8, 4 and 8.
		int top_margin = 0;
		if (isExpanded) {
			top_margin = 4;
		}
		((ViewGroup.MarginLayoutParams) viewHolder.liMainLayout
				.getLayoutParams()).setMargins(8, 4, 8, top_margin);

		// The eight radii are an x/y pair per corner, clockwise from top-left, so all four corners
		// are rounded by 30 px.
		RoundRectShape rect = new RoundRectShape(new float[] { 30, 30, 30, 30, 30, 30, 30, 30 }, null, null);
		ShapeDrawable bg = new ShapeDrawable(rect);
		// For example, group 9 uses index 9 % 7 = 2, the colour stored under color3.
		bg.getPaint().setColor(colors.get(groupPosition % 7));
		viewHolder.liMainLayout.setBackgroundDrawable(bg);
		
		// Text colour is the background colour darkened by 125 per channel
		int red = Color.red(colors.get(groupPosition % 7)) - 125; if (red < 0) { red = 0; } 
		int blue = Color.blue(colors.get(groupPosition % 7)) - 125; if (blue < 0) { blue = 0; } 
		int green = Color.green(colors.get(groupPosition % 7)) - 125; if (green < 0) { green = 0; }
		
		int colorDarken = Color.argb(255, red, green, blue);
		viewHolder.txtTitle.setTextColor(colorDarken);
		viewHolder.txtDescr.setTextColor(colorDarken);

		// Each header map must contain every attribute key read here, because toString on a
		// missing value throws NullPointerException. The image attribute is a file path, and a
		// missing file falls back to icon_default.
		File imgFile = new File(catData.get(groupPosition).get(AppConfig.ATTRIBUTE_NAME_IMAGE).toString());
		if(imgFile.exists()){
		    // BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the
		    // icon empty.
		    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		    viewHolder.imageView.setImageBitmap(myBitmap);
		} else {
			viewHolder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
		}

		// The right-hand icon shows cat_up while expanded and cat_dn while collapsed, replacing
		// whatever a recycled view showed.
		if (isExpanded) {
			viewHolder.imageLoaded.setImageDrawable(resources.getDrawable("cat_up"));
		} else {
			viewHolder.imageLoaded.setImageDrawable(resources.getDrawable("cat_dn"));
		}

		String tmp = catData.get(groupPosition)
				.get(AppConfig.ATTRIBUTE_NAME_IMAGE_STATUS).toString();
		// An empty status name hides the icon, and any other value is looked up as a drawable
		// name. Both branches set visibility, so a recycled view never keeps a stale state.
		if (tmp.equals("")) {
			viewHolder.imageStatus.setVisibility(LinearLayout.GONE);
		} else {
			viewHolder.imageStatus.setVisibility(LinearLayout.VISIBLE);
			viewHolder.imageStatus.setImageDrawable(resources.getDrawable(tmp));
		}

		viewHolder.txtTitle.setText(catData.get(groupPosition)
				.get(AppConfig.ATTRIBUTE_NAME_TEXT).toString());

		// The last group's header is made invisible but still takes up its space, since INVISIBLE
		// keeps layout where GONE would not. The else branch restores recycled views.
		if (groupPosition == catData.size() - 1) {
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Child rows are inset on the left by the status icon size and on the right by
		// layout_margin_right. The progress bar gets the same inset, all set once at inflation
		// along with sizes and fonts.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater lInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = lInflater.inflate(R.layout.li_main, null);
			viewHolder.liMainLayout = (LinearLayout) convertView.findViewById(R.id.li_main_layout);
			viewHolder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
			viewHolder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
			viewHolder.imageView = ((ImageView) convertView
					.findViewById(R.id.imgIco));
			viewHolder.imageStatus = ((ImageView) convertView
					.findViewById(R.id.imgStatus));
			viewHolder.txtTitle = ((TextView) convertView
					.findViewById(R.id.txtTitle));
			viewHolder.txtDescr = ((TextView) convertView
					.findViewById(R.id.txtDescr));
			viewHolder.imageLoaded = (ImageView) convertView
					.findViewById(R.id.imgLoaded);
			viewHolder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.load_progress);

			( (ViewGroup.MarginLayoutParams) viewHolder.liMainLayout.getLayoutParams()).setMargins(resources.getDimensPx("icosize_status"), 0, resources.getDimensPx("layout_margin_right"), 0);
			( (ViewGroup.MarginLayoutParams) viewHolder.imageView.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			( (ViewGroup.MarginLayoutParams) viewHolder.txtTitle.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			( (ViewGroup.MarginLayoutParams) viewHolder.txtDescr.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			( (ViewGroup.MarginLayoutParams) viewHolder.imageLoaded.getLayoutParams()).setMargins(0, 0, resources.getDimensPx("layout_margin_left"), 0);

			viewHolder.imageStatus.getLayoutParams().width = resources.getDimensPx("icosize_status");
			viewHolder.imageStatus.getLayoutParams().height = resources.getDimensPx("icosize_status");
			viewHolder.imageStatus.setVisibility(LinearLayout.VISIBLE);

			viewHolder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
			viewHolder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
			viewHolder.imageLoaded.getLayoutParams().height = resources.getDimensPx("icosize_status");
			viewHolder.imageLoaded.getLayoutParams().width = resources.getDimensPx("icosize_status");
			
			viewHolder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
			viewHolder.txtDescr.setTypeface(myTypeface);
			viewHolder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
			viewHolder.txtTitle.setTypeface(myTypeface);

			( (ViewGroup.MarginLayoutParams) viewHolder.progressBar.getLayoutParams()).setMargins(resources.getDimensPx("icosize_status"), 0, resources.getDimensPx("layout_margin_right"), 0);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
        ShapeDrawable bg; RoundRectShape rect;
        // The first child rounds only its top corners, the last only its bottom corners, and the
        // rest are square. Because the first test wins, a group with a single child gets a rounded
        // top and a square bottom.
        if (childPosition == 0) {
            rect = new RoundRectShape(new float[] { 30, 30, 30, 30, 0, 0, 0, 0 }, null, null);
        } else if (isLastChild) {
            rect = new RoundRectShape(new float[] { 0, 0, 0, 0, 30, 30, 30, 30 }, null, null);
        } else {
            // Null radii give a plain rectangle with no rounded corners.
            rect = new RoundRectShape(null, null, null);
        }
		bg = new ShapeDrawable(rect);
		bg.getPaint().setColor(colors.get(groupPosition % 7));
		viewHolder.liMainLayout.setBackgroundDrawable(bg);
		
		int red = Color.red(colors.get(groupPosition % 7)) - 125; if (red < 0) { red = 0; } 
		int blue = Color.blue(colors.get(groupPosition % 7)) - 125; if (blue < 0) { blue = 0; } 
		int green = Color.green(colors.get(groupPosition % 7)) - 125; if (green < 0) { green = 0; }
		
		int colorDarken = Color.argb(255, red, green, blue);

		viewHolder.txtTitle.setTextColor(colorDarken);
		viewHolder.txtDescr.setTextColor(colorDarken);

		File imgFile = new File(data.get(groupPosition).get(childPosition).get(AppConfig.ATTRIBUTE_NAME_IMAGE).toString());
		if(imgFile.exists()){
		    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		    viewHolder.imageView.setImageBitmap(myBitmap);
		} else {
			viewHolder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
		}

		// Children show the second text line that headers hide, filled from the TEXT2 attribute.
		viewHolder.txtDescr.setVisibility(LinearLayout.VISIBLE);
		viewHolder.txtTitle.setText(data.get(groupPosition).get(childPosition).get(AppConfig.ATTRIBUTE_NAME_TEXT).toString());
		viewHolder.txtDescr.setText(data.get(groupPosition).get(childPosition).get(AppConfig.ATTRIBUTE_NAME_TEXT2).toString());

		String tmp = data.get(groupPosition).get(childPosition).get(AppConfig.ATTRIBUTE_NAME_IMAGE_STATUS).toString();

		if (tmp.equals("")) {
			viewHolder.imageStatus.setVisibility(LinearLayout.GONE);
		} else {
			viewHolder.imageStatus.setVisibility(LinearLayout.VISIBLE);
			viewHolder.imageStatus.setImageDrawable(resources.getDrawable(tmp));
		}
		// The loaded attribute is a drawable name. An empty value hides the icon, otherwise that
		// drawable is shown.
		tmp = data.get(groupPosition).get(childPosition).get(AppConfig.ATTRIBUTE_NAME_LOADED).toString();

		if (tmp.equals("")) {
			viewHolder.imageLoaded.setVisibility(LinearLayout.GONE);
		} else {
			viewHolder.imageLoaded.setVisibility(LinearLayout.VISIBLE);
			viewHolder.imageLoaded.setImageDrawable(resources.getDrawable(tmp));
		}

		// Boolean.parseBoolean is true only for "true" in any letter case, so any other value
		// hides the bar. While loading, the progress attribute must parse as an int, or
		// Integer.parseInt throws NumberFormatException.
		if ( Boolean.parseBoolean(data.get(groupPosition).get(childPosition).get(AppConfig.ATTRIBUTE_NAME_LOADING).toString()) ) {
			viewHolder.progressBar.setVisibility(ProgressBar.VISIBLE);
			viewHolder.progressBar.setProgress(Integer.parseInt(data.get(groupPosition).get(childPosition).get(AppConfig.ATTRIBUTE_NAME_PROGRESS).toString()));
		} else {
			viewHolder.progressBar.setVisibility(ProgressBar.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row reports itself selectable, so clicks reach any child.
		return true;
	}

}

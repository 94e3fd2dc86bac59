/*
 * Supplies an ExpandableListView with categories from catData as groups and each category's
 * lessons from the parallel lists in data as children. Any entry whose "hide" value parses as true
 * is left out. Visible list positions are turned into backing-list indexes by getGroupeID and
 * getLessonID before any map is read. Group and child rows share the li_main layout: each inflated
 * row is sized once and its views are cached in a ViewHolder tag. setHighlightedCategory and
 * setHighlightedChild control which rows get a dark overlay. The count methods also set
 * searchMode, which the group view reads.
 */
package org.ixmelia.zimjh.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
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

public class SearchableCategoryAdapter extends BaseExpandableListAdapter { 
	/**
	 * Written by both getGroupCount and getChildrenCount, so it reflects whichever of them ran
	 * last: true when that list had at least one hidden entry.
	 */
	boolean searchMode = false;

	
	/**
	 * scaleFirst reduces to 56 - 13 * param, so 69 gives 56 - 897 = -841.
	 */
	int searchOffset = scaleFirst(69);
	
	/**
	 * -1 means nothing is highlighted; both values are compared against visible list positions,
	 * not mapped indexes.
	 */
	private int highlightedCategoryId =-1;
    private int highlightedChildId =-1;

    
    /**
     * scaleSecond reduces to 28 - 82 * param, so 100 gives 28 - 8200 = -8172.
     */
    int searchOffset2 = scaleSecond(100);
	private ArrayList<ArrayList<Map<String, Object>>> data;
    private ArrayList<Map<String, Object>> catData;
    private Context context;
	private ExternalResources resources;
    Drawable dimDrawable;

    public SearchableCategoryAdapter(Context context, ArrayList<ArrayList<Map<String, Object>>> data, ArrayList<Map<String, Object>> catData) {
    	this.data = data;
    	this.catData = catData;
    	this.context = context;
		this.resources = new ExternalResources(context);
		
		// Black at alpha 172 of 255, used as the foreground of rows that are dimmed around a
		// highlight.
		dimDrawable = new ColorDrawable(Color.BLACK);
		dimDrawable.setAlpha(172);
 
    } 
    
    int scaleFirst(int param){
 		return param * (45 - 17) - param * 41 + 56;
 	}
 	int scaleSecond(int param){
 		return param * (63 - 54) - param * 91 + 28;
 	}
 	public void setHighlightedCategory(int groupePosition){
	 	highlightedCategoryId = groupePosition;
	}
	    
	public void setHighlightedChild(int childPosition){	
		highlightedChildId = childPosition;
    }
	
    /**
     * Indexes data with the positions as given; the hidden-entry mapping used by the view methods
     * is not applied here.
     */
    public Object getChild(int groupPosition, int childPosition) { 
    	return data.get(groupPosition).get(childPosition);
    } 

    public long getChildId(int groupPosition, int childPosition) { 	
    	// пусть id будет просто позицией
    	return childPosition;
    } 

    /**
     * Counts entries in the mapped category whose hide value is not "true" (Boolean.parseBoolean,
     * case-insensitive); any other string, including "false", counts as visible. A missing hide
     * key throws on toString().
     */
    public int getChildrenCount(int groupPosition) {
    	int count = 0;    	
		for (Map<String, Object> item : data.get(getGroupeID(groupPosition))){
    		if (!Boolean.parseBoolean(item.get(AppConfig.ATTRIBUTE_NAME_HIDE).toString())){
    			count++;	    			
    		}
		} 
		if (count < data.get(getGroupeID(groupPosition)).size()) { 
			searchMode = true; 	
		}else{
			searchMode = false;
		}
    	return count;		
    } 

    public Object getGroup(int groupPosition) { 
    	return data.get(groupPosition); 
    } 

    /**
     * Same visibility rule as getChildrenCount, applied to the category list; searchMode is true
     * if any category is hidden.
     */
    public int getGroupCount() { 
    	int count = 0;    	
		for (Map<String, Object> item : catData){
    		if (!Boolean.parseBoolean(item.get(AppConfig.ATTRIBUTE_NAME_HIDE).toString())){
    			count++;
    		}
		} 
		
		if (count < catData.size()) {
			searchMode = true; 
		}else {	
			searchMode = false;
		}

    	return count;
    } 

    public long getGroupId(int groupPosition) { 
    	// пусть id будет просто позицией
    	return groupPosition;
    } 
 
    public boolean hasStableIds() { 
    	return true; 
    } 
    
    // maps a visible group position to its index in catData, skipping hidden categories
    public int getGroupeID(int groupPosition){
    	// Starts at -1 so the first visible entry reaches 0. With hide flags [true, false, false]
    	// and groupPosition 1: i=0 leaves count at -1, i=1 makes it 0, i=2 makes it 1 and returns
    	// 2.
    	int count = -1;
    	
		for (int i = 0; i < catData.size(); i++){
    		if (!Boolean.parseBoolean(catData.get(i).get(AppConfig.ATTRIBUTE_NAME_HIDE).toString())){
    			count++;
    		}
    		if (count == groupPosition){
    			return i;
    		}
    	}
    	// Reached only when there are fewer visible entries than groupPosition + 1; the position
    	// is then returned unchanged.
    	return groupPosition;
    }
    
    // maps a visible child position to its index in the group, skipping hidden lessons
    public int getLessonID(int childPosition, int groupPosition){
    	// groupPosition here must already be a catData index (getChildView passes the mapped
    	// gPosition). With lesson hide flags [false, true, false] and childPosition 1, the loop
    	// returns 2.
    	int count = -1;
    	for (int i = 0; i < data.get(groupPosition).size(); i++){
    		if (!Boolean.parseBoolean(data.get(groupPosition).get(i).get(AppConfig.ATTRIBUTE_NAME_HIDE).toString())){
    			count++;	    			
	    		
    		}
    		if (count == childPosition){
    			return i;
    		}
    	}
		return childPosition;
    }
    @SuppressLint("InflateParams")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) { 
    	ViewHolder holder;
    	
    	// Every catData read below uses this mapped index, while the highlight checks use the raw
    	// groupPosition.
    	int gPosition = getGroupeID(groupPosition);
		// Inflation, sizing, colors and the holder are set up only for a new row; a recycled row
		// keeps them and only gets its content rebound below.
		if (convertView == null) {
			holder = new ViewHolder();						
			LayoutInflater inflater = (LayoutInflater)context.
	       	          getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.li_main, null);

	        holder.liMainLayout = (LinearLayout) convertView.findViewById(R.id.li_main_layout);
	        
	        holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
	        holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
	        
	        holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);
	        
	        holder.imageStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
	        holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
	        holder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr);
	        holder.imageLoaded = (ImageView) convertView.findViewById(R.id.imgLoaded);
	        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.load_progress);
	        holder.mainFrame = (FrameLayout) convertView.findViewById(R.id.mainFrame);

	        ((ViewGroup.MarginLayoutParams)holder.liMainLayout.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, resources.getDimensPx("layout_margin_left"), 0);
	        ((ViewGroup.MarginLayoutParams)holder.imageView.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);

	        ((ViewGroup.MarginLayoutParams)holder.txtTitle.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
	      
	        holder.imageStatus.getLayoutParams().width = resources.getDimensPx("icosize_status");
	        holder.imageStatus.getLayoutParams().height = resources.getDimensPx("icosize_status");
	        holder.imageStatus.setVisibility(View.VISIBLE);

	        holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
	        holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");	        

	        holder.imageLoaded.getLayoutParams().width = resources.getDimensPx("icosize_status");
	        holder.imageLoaded.getLayoutParams().height = resources.getDimensPx("icosize_status");	        
	        holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
	        holder.txtTitle.setTextColor(resources.getColor("liTitle"));
	        holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
	        holder.txtDescr.setTextColor(resources.getColor("liDescr"));
	        // Group rows never show the description or the progress bar; the imgLoaded slot is
	        // reused for the expand arrow further down.
	        holder.txtDescr.setVisibility(View.GONE);

	        holder.progressBar.setVisibility(View.GONE);	        
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The image value is a file path; an existing file is decoded on every bind, otherwise the
		// default icon is shown.
		File image = new File(catData.get(gPosition).get(AppConfig.ATTRIBUTE_NAME_IMAGE).toString());
		
		if (image.exists()){
			Bitmap myBitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
			holder.imageView.setImageBitmap(myBitmap);
		}else{
			holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
		}
		
		if (isExpanded) {			
			holder.imageLoaded.setImageDrawable(resources.getDrawable("cat_up"));
		}else {
			holder.imageLoaded.setImageDrawable(resources.getDrawable("cat_dn"));
		}
		
		String imgStatus = catData.get(gPosition).get(AppConfig.ATTRIBUTE_NAME_IMAGE_STATUS).toString();
		// Badge hidden for an unchanged status or whenever searchMode is set, so filtering hides
		// all category badges.
		if (imgStatus.equals(AppConfig.appSAME) || searchMode) {
			holder.imageStatus.setVisibility(View.GONE);
		}else {
			holder.imageStatus.setVisibility(View.VISIBLE);
			holder.imageStatus.setImageDrawable(resources.getDrawable(imgStatus));
		}		
		holder.txtTitle.setText(catData.get(gPosition).get(AppConfig.ATTRIBUTE_NAME_TEXT).toString());
		// No highlight at all clears the overlay; a highlighted group with no highlighted child
		// stays clear while every other group dims. Once a child is highlighted, every group row
		// dims, including its own. Example: category 2 with no child gives group 2 clear and
		// groups 0, 1, 3 dimmed.
		if (( highlightedCategoryId == -1) & (highlightedChildId == -1)){
 			holder.mainFrame.setForeground(new ColorDrawable(0x00000000));
 		} else if ((highlightedCategoryId == groupPosition) & (highlightedChildId == -1)){
 			holder.mainFrame.setForeground(new ColorDrawable(0x00000000));
 		} else {
 			holder.mainFrame.setForeground(dimDrawable);
 		}
        return convertView; 
    } 

    @SuppressLint("InflateParams")
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {   // здесь создается слой для дочернего элемента 
		ViewHolder holder;
		
		int gPosition = getGroupeID(groupPosition);
		// The lesson index is looked up inside the mapped category, so hidden categories and
		// hidden lessons are both skipped.
		int lPosition = getLessonID(childPosition, gPosition);
		if (convertView == null) {
			holder = new ViewHolder();						
			LayoutInflater inflater = (LayoutInflater)context.
	       	          getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.li_main, null);

	        holder.liMainLayout = (LinearLayout) convertView.findViewById(R.id.li_main_layout);	        
	        holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
	        holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
	        
	        holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);
	        
	        holder.imageStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
	        		        
	        holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
	        holder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr);
	        holder.imageLoaded = (ImageView) convertView.findViewById(R.id.imgLoaded);
	        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.load_progress);
	        holder.mainFrame = (FrameLayout) convertView.findViewById(R.id.mainFrame);

	        ((ViewGroup.MarginLayoutParams)holder.liMainLayout.getLayoutParams()).setMargins(resources.getDimensPx("icosize_status"), 0, resources.getDimensPx("layout_margin_left"), 0);
	        ((ViewGroup.MarginLayoutParams)holder.imageView.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
	        
	        ((ViewGroup.MarginLayoutParams)holder.txtTitle.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
	        ((ViewGroup.MarginLayoutParams)holder.txtDescr.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
	        	        
	        holder.imageStatus.getLayoutParams().width = resources.getDimensPx("icosize_status");
	        holder.imageStatus.getLayoutParams().height = resources.getDimensPx("icosize_status");            	        	        
	        holder.imageStatus.setVisibility(View.VISIBLE);

	        holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
	        holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");

	        holder.imageLoaded.getLayoutParams().height = resources.getDimensPx("icosize_status");
	        holder.imageLoaded.getLayoutParams().width = resources.getDimensPx("icosize_status");            

	        holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
	        holder.txtDescr.setTextColor(resources.getColor("liDescr"));

	        holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
	        holder.txtTitle.setTextColor(resources.getColor("liTitle"));
	        
	        ((ViewGroup.MarginLayoutParams)holder.progressBar.getLayoutParams()).setMargins(resources.getDimensPx("icosize_status") + 10, 0, resources.getDimensPx("layout_margin_right") + 10, 0);

			convertView.setTag(holder);	        
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		File image = new File(data.get(gPosition).get(lPosition).get(AppConfig.ATTRIBUTE_NAME_IMAGE).toString());

		if (image.exists()){
			Bitmap myBitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
			holder.imageView.setImageBitmap(myBitmap);
		}else{
			holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
		}
		
		holder.txtTitle.setText(data.get(gPosition).get(lPosition).get(AppConfig.ATTRIBUTE_NAME_TEXT).toString());
		holder.txtDescr.setText(data.get(gPosition).get(lPosition).get(AppConfig.ATTRIBUTE_NAME_TEXT2).toString());

		String imgStatus = data.get(gPosition).get(lPosition).get(AppConfig.ATTRIBUTE_NAME_IMAGE_STATUS).toString();
		// Unlike group rows, the badge here ignores searchMode and is hidden only for the empty
		// status.
		if (imgStatus.equals(AppConfig.appSAME)) {
			holder.imageStatus.setVisibility(View.GONE);
		}else {
			holder.imageStatus.setVisibility(View.VISIBLE);

			holder.imageStatus.setImageDrawable(resources.getDrawable(imgStatus));
		}		
		
		// A non-empty loaded value is used directly as a drawable name for the right-hand icon.
		String imgLoaded = data.get(gPosition).get(lPosition).get(AppConfig.ATTRIBUTE_NAME_LOADED).toString();
		if (imgLoaded.equals(AppConfig.appSAME)) {
			holder.imageLoaded.setVisibility(View.GONE);
		}else {
			holder.imageLoaded.setVisibility(View.VISIBLE);

			holder.imageLoaded.setImageDrawable(resources.getDrawable(imgLoaded));
		}
		// The loading value is parsed as a boolean; when true, the progress value must be an
		// integer string or Integer.parseInt throws.
		boolean imgLoading = Boolean.parseBoolean(data.get(gPosition).get(lPosition).get(AppConfig.ATTRIBUTE_NAME_LOADING).toString());
		if (imgLoading) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(Integer.parseInt(data.get(gPosition).get(lPosition).get(AppConfig.ATTRIBUTE_NAME_PROGRESS).toString()));
		} else {
			holder.progressBar.setVisibility(View.GONE);
		}	
		
		// The overlay is clear when nothing is highlighted, for the exact highlighted child, and
		// for every child of a highlighted group with no child set. Example: category 1 with child
		// 0 leaves only child 0 of group 1 clear; the rest are dimmed.
		if (( highlightedCategoryId == -1) & (highlightedChildId == -1)){
 			holder.mainFrame.setForeground(new ColorDrawable(0x00000000));
 		} else if ((highlightedCategoryId == groupPosition) & (highlightedChildId == childPosition)){
 			holder.mainFrame.setForeground(new ColorDrawable(0x00000000));
 		} else if ((highlightedChildId == -1) & (highlightedCategoryId == groupPosition)){
 			holder.mainFrame.setForeground(new ColorDrawable(0x00000000));
 		} else {
 			holder.mainFrame.setForeground(dimDrawable);
 		}
		
		return convertView; 
    
	}

    /**
     * Every child can be clicked, including children in dimmed rows.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) { 
    	return true; 
    }    
    
    /**
     * Cached in the row's tag so a recycled row skips findViewById; group and child rows use the
     * same holder because they inflate the same layout.
     */
    static class ViewHolder {    	
    	LinearLayout liMainLayout;
    	LinearLayout textLayout;
    	LinearLayout rateLayout;
    	ImageView imageView;
    	ImageView imageStatus;
    	TextView txtTitle;
    	TextView txtDescr;
    	ImageView imageLoaded;
		ProgressBar progressBar;
    	FrameLayout mainFrame;
    }

}

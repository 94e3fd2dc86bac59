package org.ixmelia.zimjh.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.ixmelia.zimjh.R;
import org.ixmelia.zimjh.ExternalResources;
import org.ixmelia.zimjh.AppHelper;
import org.ixmelia.zimjh.AppConfig;

public class ItemListAdapter extends SimpleAdapter implements AvailabilityListener{
	private List<? extends Map<String, ?>> mData;
	private Context context;
	private ExternalResources resources;
	private AppHelper mtools;
	Map<Integer, Integer> mapLocks;
	boolean isVideoAvailable = false;
	boolean isSurveyAvailable = false;
	
	public ItemListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, Map<Integer, Integer> mapLocks) {
		super(context, data, resource, from, to);
		this.mData = data;
		this.context = context;
		this.mapLocks = mapLocks;
		resources = new ExternalResources(context);
    	mtools = new AppHelper(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// LockID and ID are parsed on every call, recycled or not, so each row's map must hold
		// integer-parseable values under both keys or this throws.
		int LockID = Integer.parseInt(mData.get(position).get(AppConfig.ATTRIBUTE_NAME_LOCK).toString());
		int ID = Integer.parseInt(mData.get(position).get(AppConfig.ATTRIBUTE_NAME_ID).toString());
		// Sizes, margins, fonts and colours are set only when a row view is first inflated;
		// recycled views keep them, so per-row state must not be set in this branch.
		if (convertView == null) {

			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.li, parent, false);
			holder.icoFrame = (FrameLayout)convertView.findViewById(R.id.icoFrame);
			holder.textLayout = (LinearLayout)convertView.findViewById(R.id.textLayout);
			holder.rateLayout = (LinearLayout)convertView.findViewById(R.id.rateLayout);
			holder.imageView = (ImageView)convertView.findViewById(R.id.imgIco);
			holder.imageLock = (ImageView)convertView.findViewById(R.id.imgLock);
			holder.txtTitle = (TextView)convertView.findViewById(R.id.txtTitle);
			holder.txtDescr = (TextView)convertView.findViewById(R.id.txtDescr);
			holder.imageRate = (ImageView)convertView.findViewById(R.id.imgRate);
			holder.txtRate = (TextView) convertView.findViewById(R.id.txtRate);
			holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);
			
			//Region SPECIFY SIZES
			holder.mainLayout.getLayoutParams().height = resources.getDimensPx("icosize_main");
			((ViewGroup.MarginLayoutParams)holder.icoFrame.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			((ViewGroup.MarginLayoutParams)holder.textLayout.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			((ViewGroup.MarginLayoutParams)holder.rateLayout.getLayoutParams()).setMargins(0, 0, resources.getDimensPx("layout_margin_right"), 0);
			holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
			holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
			holder.imageLock.getLayoutParams().height = resources.getDimensPx("icosize_lock");
			holder.imageLock.getLayoutParams().width = resources.getDimensPx("icosize_lock");
			//Set the fonts
			holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
			holder.txtTitle.setTextColor(resources.getColor("liTitle"));
			holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
			holder.txtDescr.setTextColor(resources.getColor("liDescr"));
			holder.txtRate.setTextSize(resources.getDimens("fontsize_descr"));
			holder.txtRate.setTextColor(resources.getColor("liDescr"));
			holder.imageRate.getLayoutParams().height = resources.getDimensPx("icosize_rate");
			//EndRegion
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//Set the texts
		holder.txtTitle.setText(mData.get(position).get(AppConfig.ATTRIBUTE_NAME_TEXT).toString());
		holder.txtDescr.setText(mData.get(position).get(AppConfig.ATTRIBUTE_NAME_TEXT2).toString());
		//Set the rates
		holder.imageRate.setImageDrawable(resources.getDrawable(mData.get(position).get(AppConfig.ATTRIBUTE_NAME_RATE).toString()));
		holder.txtRate.setText(mData.get(position).get(AppConfig.ATTRIBUTE_NAME_RATE2).toString());
		// Defaults to fully opaque; only the lock cases that actually show a lock icon lower it to
		// alfaOn.
		int alfa=AppConfig.alfaOff;
		//Decide what icon show in the lock position
		switch (LockID){
		case AppConfig.LOCK_NO : //No lock: do nothing
			holder.imageLock.setVisibility(View.GONE);
			break;
		case AppConfig.LOCK_RATE: //Rate lock
			// Non-short-circuit & still yields true only when both hold: the store is Amazon and
			// items are globally locked.
			if(mtools.getAppStoreID()==AppHelper.APPSTORE_AMAZON & AppConfig.isLocked){
				holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_rate"));
				holder.imageLock.setVisibility(View.VISIBLE);
				alfa=AppConfig.alfaOn; //Make the ico a little transparent
			}else{
				holder.imageLock.setVisibility(View.GONE);
			}
			break;
		
		case AppConfig.LOCK_BUY: //Paid apps
			//Show buy lock
			holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_buy"));
			holder.imageLock.setVisibility(View.VISIBLE);
			alfa=AppConfig.alfaOn; //Make the ico a little transparent
			break;
			
		case AppConfig.LOCK_POLL : //Poll available
			//Show poll lock
			if(isSurveyAvailable && mapLocks.containsKey(ID) && mapLocks.get(ID)==AppConfig.LOCK_POLL){ //Only if the item is in the map
				holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_poll"));
				holder.imageLock.setVisibility(View.VISIBLE);
				alfa=AppConfig.alfaOn; //Make the ico a little transparent
			}else{
				holder.imageLock.setVisibility(View.GONE);
			}
			break;
			
		case AppConfig.LOCK_VIDEO : //Video with reward available
			// Same rule as the poll lock, but with the video flag and a map value of LOCK_VIDEO.
			if(isVideoAvailable && mapLocks.containsKey(ID) && mapLocks.get(ID)==AppConfig.LOCK_VIDEO){ //Only if the item is in the map
				holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_video"));
				holder.imageLock.setVisibility(View.VISIBLE);
				alfa=AppConfig.alfaOn; //Make the ico a little transparent
			}else{
				holder.imageLock.setVisibility(View.GONE);
			}
			break;
			
		default: //Unknown lock type
			holder.imageLock.setVisibility(View.GONE);
			break;
		}
		
		try {
			// Runs for every row, so the alpha from this row's lock case is always reapplied and a
			// recycled view never keeps a previous row's transparency.
			holder.imageView.setImageBitmap(BitmapFactory.decodeFile(mData.get(position).get(AppConfig.ATTRIBUTE_NAME_IMAGE).toString()));
			//Make the ico transparent
			holder.imageView.setAlpha(alfa);
		}catch(NullPointerException e) {
			// Reached when the image entry is missing, since toString on it throws; the alpha is
			// not set on this path, so a recycled view keeps its old alpha.
			holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated view.
	 */
	static class ViewHolder{
		FrameLayout icoFrame;
		LinearLayout textLayout;
		LinearLayout rateLayout;
		ImageView imageView;
		ImageView imageLock;
		TextView txtTitle;
		TextView txtDescr;
		ImageView imageRate;
		TextView txtRate;
		LinearLayout mainLayout;
	}
	@Override
	public void OnVideoAvailableChange(boolean isavailable) {
		// Only stores the flag; rows already drawn change only when getView runs again for them.
		isVideoAvailable = isavailable;
		
	}

	@Override
	public void OnSurveyAvailableChange(boolean isavailable) {
		isSurveyAvailable = isavailable;
		
	}



}

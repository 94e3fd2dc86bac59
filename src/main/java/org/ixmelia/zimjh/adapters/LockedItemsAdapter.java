/*
 * Builds each list row from a list of maps, showing an icon, a title, a description and a badge
 * whose kind depends on the row's lock type. Rows cycle through seven colours read once from
 * preferences, and their text is drawn in a darker shade of the same colour. Video and survey
 * availability arrive through the listener callbacks, which only set flags. getView reads those
 * flags together with the lock map, so a change shows when a row is next bound. Each inflated row
 * caches its child views in a holder kept as the view's tag.
 */
package org.ixmelia.zimjh.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ixmelia.zimjh.R;
import org.ixmelia.zimjh.ExternalResources;
import org.ixmelia.zimjh.AppHelper;
import org.ixmelia.zimjh.AppConfig;

/**
 * getView never calls the superclass version, so the from and to arrays passed on bind no views
 * here; every field is set by hand from mData.
 */
public class LockedItemsAdapter extends SimpleAdapter implements AvailabilityListener {

    /**
     * Each map must hold the lock, ID, text and second text entries that getView reads by
     * AppConfig key; only a missing image entry is tolerated.
     */
    private List<? extends Map<String, ?>> mData;
    private AppHelper storeTools;
    /**
     * offsetFor(97) = 2522 - 6887 + 44 = -4321.
     */
    int offset = offsetFor(97);
    boolean isVideoAvailable = false;
    /**
     * spacingFor(4) = 16 + 360 - 36 = 340.
     */
    int spacing = spacingFor(4);
    boolean isSurveyAvailable = false;
    /**
     * sizeFor(65) = 4225 + 6370 - 43 = 10552.
     */
    int size = sizeFor(65);
    /**
     * Math.cos and Math.sin take radians, so 349 is read as radians and 25 is scaled by their sum.
     */
    double weight = weightFor(25);
    /**
     * Maps an item ID to a lock type. Only the video and poll cases read it, and an ID absent from
     * the map hides the badge.
     */
    Map<Integer, Integer> mapLocks;
    /**
     * paddingFor(49) = 2058 - 343 + 53 = 1768.
     */
    int padding = paddingFor(49);
    Typeface myTypeface;
    /**
     * The two a*63 terms cancel, so marginFor returns 96 for any argument.
     */
    int margin = marginFor(126);

    /**
     * When true, the icon frame keeps the white background from inflation instead of the row
     * colour.
     */
    boolean whiteBack;

    /**
     * The font is loaded once here, from a path under ExternalResources' storage root, so every
     * row shares a single Typeface.
     */
    public LockedItemsAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, Map<Integer, Integer> mapLocks, boolean whiteBack){
        super(context, data, resource, from, to);
        mData = data;
        this.context = context;
        this.mapLocks = mapLocks;
        resources = new ExternalResources(context);
        // Index i holds preference "color(i+1)", and a key never stored yields 0. The seven
        // entries match the position % 7 lookup in getView.
        colors = new ArrayList();
        SharedPreferences settings = context.getSharedPreferences("Colors", Context.MODE_PRIVATE);
        colors.add(settings.getInt("color1", 0));
        colors.add(settings.getInt("color2", 0));
        colors.add(settings.getInt("color3", 0));
        colors.add(settings.getInt("color4", 0));
        colors.add(settings.getInt("color5", 0));
        colors.add(settings.getInt("color6", 0));
        colors.add(settings.getInt("color7", 0));

        // Used only in the rate case, to ask which app store is current.
        storeTools = new AppHelper(context);


        myTypeface = Typeface.createFromFile(new File(resources.extStore.getAbsolutePath() + "/res/drawable/font/BellGothicStd-Black.otf"));
        this.whiteBack = whiteBack;
    }

    /**
     * Kept to reach the layout inflater service in getView.
     */
    private Context context;
    ArrayList<Integer> colors;
    private ExternalResources resources;

    /**
     * Holds a row's child views after the first findViewById lookups, so a recycled row skips
     * them; it is stored as that row's tag.
     */
    static class ViewHolder {
        LinearLayout textLayout;
        LinearLayout mainLayout;
        FrameLayout icoFrame;
        LinearLayout rateLayout;
        TextView txtTitle;
        TextView txtDescr;
        TextView txtRate;
        ImageView imageView;
        ImageView imageLock;
        ImageView imageRate;

    }


        /**
         * Each helper returns a fixed linear expression in a; the field initialisers above show
         * worked values.
         */
        int offsetFor(int a) {
            return a * 26 - a * 71 + 44;
        }

    int spacingFor(int a) { return a * 4 + a * 90 - 36; }

    int sizeFor(int a) { return a * 65 + a * 98 - 43; }

    double weightFor(int a){return a*Math.cos(349)+a*Math.sin(349);
    }

    int paddingFor(int a){ return a*42-a*7+53;
    }

    int marginFor(int a){return (a*63)-(a*63)+96;
    }


    /**
     * Lock type and ID are parsed before anything else. Integer.parseInt throws
     * NumberFormatException if either entry's text is not a whole number, and a missing entry
     * throws NullPointerException at toString.
     */
    @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;




        int LockID= Integer.parseInt(mData.get(position).get(AppConfig.ATTRIBUTE_NAME_LOCK).toString());

        int ID= Integer.parseInt(mData.get(position).get(AppConfig.ATTRIBUTE_NAME_ID).toString());

        // Sizes, margins, font and tag are set only when a row is first inflated; recycled rows
        // keep them. setMargins takes raw pixels.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.li, parent, false);
            viewHolder.icoFrame = (FrameLayout) convertView.findViewById(R.id.icoFrame);

            viewHolder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);

            viewHolder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);

            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);

            viewHolder.imageLock = (ImageView) convertView.findViewById(R.id.imgLock);

            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);

            viewHolder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr);

            viewHolder.imageRate = (ImageView) convertView.findViewById(R.id.imgRate);

            viewHolder.txtRate = (TextView) convertView.findViewById(R.id.txtRate);

            viewHolder.mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);



            ((ViewGroup.MarginLayoutParams) viewHolder.textLayout.getLayoutParams()).setMargins(18, 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) viewHolder.rateLayout.getLayoutParams()).setMargins(0, 0, 8, 0);
            viewHolder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
            viewHolder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
            viewHolder.imageLock.getLayoutParams().height = resources.getDimensPx("icosize_lock");
            viewHolder.imageLock.getLayoutParams().width = resources.getDimensPx("icosize_lock");
            // The row gets the same height as the icon, so the coloured strip and the icon line
            // up.
            viewHolder.mainLayout.getLayoutParams().height = resources.getDimensPx("icosize_main");
            ((ViewGroup.MarginLayoutParams) viewHolder.mainLayout.getLayoutParams()).setMargins(8, 0, 0, 0);
            // setTextSize(float) reads the value as scaled pixels.
            viewHolder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
            viewHolder.txtTitle.setTypeface(myTypeface);
            viewHolder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
            viewHolder.txtDescr.setTypeface(myTypeface);
            viewHolder.imageRate.getLayoutParams().height = resources.getDimensPx("icosize_lock");
            // The rate text is hidden at inflation and nothing in this class shows it again.
            viewHolder.txtRate.setVisibility(View.GONE);
            convertView.setTag(viewHolder);

            // The eight radii are an x and a y for each of four corners, giving 30-pixel rounded
            // corners with no inner cut-out.
            RoundRectShape rectShape = new RoundRectShape(new float[] { 30, 30, 30, 30, 30, 30, 30, 30 }, null, null);

            ShapeDrawable bg = new ShapeDrawable(rectShape);
            ShapeDrawable bg_white = new ShapeDrawable(rectShape);

            // The palette index cycles with position, so position 9 uses colors.get(2), the value
            // stored as color3.
            bg.getPaint().setColor(colors.get((position%7)));


            bg_white.getPaint().setColor(Color.WHITE);

            if (whiteBack) {
                viewHolder.icoFrame.setBackgroundDrawable(bg_white);
            }else{
                viewHolder.icoFrame.setBackgroundDrawable(bg);
            }

            // This colour belongs to the position that caused inflation; the code after the switch
            // re-applies it for the position actually bound.
            viewHolder.mainLayout.setBackgroundDrawable(bg);



            // text colour is the row colour darkened by 125 per channel, clamped at 0
            int textColor = Color.argb(255,
                    ((Color.red(colors.get((position%7))) - 125)<0?0:(Color.red(colors.get((position%7))) - 125)),
                    ((Color.green(colors.get((position%7))) - 125)<0?0:(Color.green(colors.get((position%7))) - 125)),
                    ((Color.blue(colors.get((position%7))) - 125)<0?0:(Color.blue(colors.get((position%7))) - 125))
            );

            viewHolder.txtTitle.setTextColor(textColor);

            viewHolder.txtDescr.setTextColor(textColor);



        } else {


            // For a recycled row only the holder is fetched. Text, badge, icon and colours are all
            // set below for the new position.
            viewHolder = (ViewHolder) convertView.getTag();


        }

        // Text is set on every bind, and a missing text entry throws NullPointerException at
        // toString.
        viewHolder.txtTitle.setText(mData.get(position).get(AppConfig.ATTRIBUTE_NAME_TEXT).toString());

        viewHolder.txtDescr.setText(mData.get(position).get(AppConfig.ATTRIBUTE_NAME_TEXT2).toString());

        // alfaOff is full opacity, so the icon is always drawn without fading.
        int alfa = AppConfig.alfaOff;

        // Every branch sets the badge visibility, so a recycled row never keeps the previous row's
        // badge.
        switch (LockID) {
            case AppConfig.LOCK_NO:
                viewHolder.imageRate.setVisibility(View.GONE);
                break;
            case AppConfig.LOCK_RATE:


                // The non-short-circuit & evaluates both operands. The rate badge shows only when
                // the store is Amazon and the global locked flag is set.
                if ((storeTools.getAppStoreID()==AppHelper.APPSTORE_AMAZON) &
                        AppConfig.isLocked) {

                    viewHolder.imageRate.setImageDrawable(resources.getDrawable("ico_lock_rate"));
                    viewHolder.imageRate.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imageRate.setVisibility(View.GONE);
                }
                break;
            case AppConfig.LOCK_VIDEO:

                // The badge needs both the current video availability and a map entry of LOCK_VIDEO for
                // this ID. The containsKey check comes first, so get never returns null here and
                // unboxing it for == cannot throw.
                if(isVideoAvailable && mapLocks.containsKey(ID) && mapLocks.get(ID) == AppConfig.LOCK_VIDEO){

                    viewHolder.imageRate.setImageDrawable(resources.getDrawable("ico_lock_video"));
                    viewHolder.imageRate.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imageRate.setVisibility(View.GONE);
                }

                break;

            case AppConfig.LOCK_POLL:

                // Same rule as the video case, but it uses survey availability and a map value of
                // LOCK_POLL.
                if(isSurveyAvailable && mapLocks.containsKey(ID) && mapLocks.get(ID) == AppConfig.LOCK_POLL){

                    viewHolder.imageRate.setImageDrawable(resources.getDrawable("ico_lock_poll"));
                    viewHolder.imageRate.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imageRate.setVisibility(View.GONE);
                }
                break;
            // The buy badge is shown unconditionally for LOCK_BUY.
            case AppConfig.LOCK_BUY:
                // LOCK_BUY is the only lock type whose badge needs no flag or map check.
                viewHolder.imageRate.setImageDrawable(resources.getDrawable("ico_lock_buy"));
                viewHolder.imageRate.setVisibility(View.VISIBLE);
                break;
            default:
                // Any lock value outside the listed constants hides the badge.
                viewHolder.imageRate.setVisibility(View.GONE);
                break;
        }

        try {
            // Only a missing image entry throws here, at toString. For a file it cannot read,
            // decodeFile returns null, which leaves the view with no bitmap rather than the
            // default icon. The alpha is applied only when no exception occurs.
            viewHolder.imageView.setImageBitmap(BitmapFactory.decodeFile(mData.get(position).get(AppConfig.ATTRIBUTE_NAME_IMAGE).toString()));
            viewHolder.imageView.setAlpha(alfa);
        } catch (NullPointerException e) {
            viewHolder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
        }




            // The background is rebuilt on every bind so a recycled row takes the colour of its
            // current position, not of the position it was inflated for.
            RoundRectShape rectShape = new RoundRectShape(new float[] { 30, 30, 30, 30, 30, 30, 30, 30 }, null, null);
            ShapeDrawable bg = new ShapeDrawable(rectShape);


        ShapeDrawable bg_white = new ShapeDrawable(rectShape);


        bg_white.getPaint().setColor(Color.WHITE);
        bg.getPaint().setColor(colors.get((position%7)));


        // When whiteBack is true the frame is left alone and keeps the white background set at
        // inflation.
        if (!whiteBack) {
            viewHolder.icoFrame.setBackgroundDrawable(bg);
        }


            // mainLayout always takes the row colour, whatever whiteBack is.
            viewHolder.mainLayout.setBackgroundDrawable(bg);


        // Same formula as at inflation: a row colour of rgb(200, 100, 50) gives text rgb(75, 0,
        // 0), since the green and blue results go below zero and are clamped.
        int textColor = Color.argb(255,
                    ((Color.red(colors.get((position%7))) - 125)<0?0:(Color.red(colors.get((position%7))) - 125)),
                    ((Color.green(colors.get((position%7))) - 125)<0?0:(Color.green(colors.get((position%7))) - 125)),
                    ((Color.blue(colors.get((position%7))) - 125)<0?0:(Color.blue(colors.get((position%7))) - 125))
            );

            viewHolder.txtTitle.setTextColor(textColor);
            viewHolder.txtDescr.setTextColor(textColor);


            return convertView;






    }

    @Override
    public void OnVideoAvailableChange(boolean available) {
        // This only stores the flag and triggers no redraw, so badges change only when rows are
        // next bound.
        isVideoAvailable = available;
    }

    @Override
    public void OnSurveyAvailableChange(boolean available) {
        // Read only by the LOCK_POLL case and, as with video, it takes effect on the next bind.
        isSurveyAvailable = available;
    }
}

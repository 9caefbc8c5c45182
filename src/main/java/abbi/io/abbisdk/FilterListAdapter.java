/*
 * Builds the rows of a filter list from (type, label) pairs. "Title" pairs become gray text rows,
 * and "Button" pairs become a right-aligned button that forwards clicks to the listener. Every
 * other type becomes a check row whose box is ticked when its label appears in selectedNames, and
 * whose icon depends on the row's position. The constructor asks ImageCache to load four icons
 * into BitmapHolders, and getView reads them when it builds the icon rows. The buttonView and
 * iconView fields are overwritten on each row build, so they point at the latest Button row and
 * the latest check row.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;

import java.util.ArrayList;

public class FilterListAdapter extends BaseAdapter {

   private Context                    context;
   private ArrayList<Pair<String, String>> items;
   /**
    * Held by reference, not copied, so every row build and every updateButtonTextColor call reads
    * the list's current contents.
    */
   private ArrayList<String> selectedNames;
   /**
    * Assigned by each createButtonRow call, so after several Button rows it refers only to the
    * last one built, and updateButtonTextColor recolors only that button.
    */
   private Button buttonView;
   /**
    * Set by createCheckRow and filled by getView immediately afterwards; it belongs to the most
    * recently built check row.
    */
   private ImageView iconView;
   private AdapterView.OnItemClickListener itemClickListener;

   /**
    * getView reads these holders each time it builds a check row at positions 2 to 5.
    */
   private BitmapHolder walkThruIcon;
   private BitmapHolder shoutOutIcon;
   private BitmapHolder launcherIcon;
   private BitmapHolder surveyIcon;



   /**
    * items is kept by reference, so getCount and getView follow later changes the caller makes to
    * that list.
    */
   public FilterListAdapter(Context context, ArrayList<Pair<String,String>> items, ArrayList<String> selectedNames) {
      this.context = context;
      this.items   = items;
      this.selectedNames = selectedNames;
      walkThruIcon = new BitmapHolder();
      shoutOutIcon = new BitmapHolder();
      launcherIcon = new BitmapHolder();
      surveyIcon = new BitmapHolder();

      ImageCache.getInstance().loadImage(ImagePaths.walkthruIcon, walkThruIcon);
      ImageCache.getInstance().loadImage(ImagePaths.shoutoutIcon, shoutOutIcon);
      ImageCache.getInstance().loadImage(ImagePaths.launcherIcon, launcherIcon);
      ImageCache.getInstance().loadImage(ImagePaths.surveyIcon, surveyIcon);

   }

   /**
    * A plain header with 15 dp padding on all sides: the label in gray 16 sp text on a white
    * background, filling the row's width.
    */
   private RelativeLayout createTitleRow(String key) {
      int padding = ViewUtils2.dpToPx(context, 15);
      RelativeLayout wrapper = new RelativeLayout(context);
      TextView textView = new TextView(context);
      textView.setText(key);
      textView.setTextColor(Color.GRAY);
      textView.setTextSize(16);
      textView.setBackgroundColor(Color.WHITE);
      textView.setPadding(padding, padding, padding, padding);
      LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      textView.setLayoutParams(tvp);
      wrapper.addView(textView);
      return wrapper;
   }



   /**
    * The button text starts gray while selectedNames is empty; otherwise it keeps the Button
    * default color until updateButtonTextColor runs.
    */
   private RelativeLayout createButtonRow(String key) {
      int padding = ViewUtils2.dpToPx(context, 15);
      RelativeLayout wrapper = new RelativeLayout(context);
      LinearLayout pageLayout = new LinearLayout(context);
      ViewGroup.LayoutParams tvp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      pageLayout.setOrientation(LinearLayout.VERTICAL);
      pageLayout.setLayoutParams(tvp);
      pageLayout.setBackgroundColor(Color.WHITE);
      pageLayout.setGravity(Gravity.RIGHT);
      buttonView = new Button(context);
      buttonView.setText(key);
      buttonView.setTextSize(14);
      buttonView.setBackgroundColor(Color.TRANSPARENT);
      buttonView.setPadding(padding, padding, padding, padding);
      buttonView.setGravity(Gravity.RIGHT);

      if(selectedNames.isEmpty()){
         buttonView.setTextColor(Color.GRAY);
      }

      buttonView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      buttonView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Passes null for the parent and view and 0 for position and id, so the listener must
            // not rely on those arguments. setItemClickListener must have been called before the
            // first click.
            itemClickListener.onItemClick(null, null, 0, 0);
            Logger2.debug("");
         }
      });
      pageLayout.addView(buttonView);
      wrapper.addView(pageLayout);
      return wrapper;
   }


   /**
    * The box is neither clickable nor focusable, and the wrapper blocks descendant focus, so
    * touches go to the list row. The box only shows the state read from selectedNames when the row
    * was built.
    */
   private RelativeLayout createCheckRow(String key) {
      int basePadding = ViewUtils2.dpToPx(context, 5);
      RelativeLayout wrapper = new RelativeLayout(context);
      wrapper.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      wrapper.setPadding(7, basePadding, 7, basePadding);
      LinearLayout pageLayout = new LinearLayout(context);
      pageLayout.setOrientation(LinearLayout.HORIZONTAL);
      LinearLayout imageLayout = new LinearLayout(context);
      LinearLayout.LayoutParams iName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      int padding = ViewUtils2.dpToPx(context, 15);
      imageLayout.setPadding(padding, padding, padding, padding);
      iName.gravity = Gravity.LEFT;
      // Only this second assignment takes effect, so the icon block is centered.
      iName.gravity = Gravity.CENTER;
      imageLayout.setLayoutParams(iName);

      iconView  = new ImageView(context);
      iconView.setId(R.id.abbi_walk_power_mode_image_view);
      imageLayout.addView(iconView);

      LinearLayout textLayout = new LinearLayout(context);
      ViewGroup.LayoutParams tName = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      textLayout.setOrientation(LinearLayout.VERTICAL);
      textLayout.setPadding(basePadding,0, basePadding, 0);
      textLayout.setLayoutParams(tName);

      TextView titleView = new TextView(context);
      titleView.setFocusable(false);
      titleView.setFocusableInTouchMode(false);
      titleView.setClickable(false);
      titleView.setId(R.id.abbi_walk_power_mode_promotion_title_row_list);
      titleView.setText(key);
      try {
         ViewCompat.setLayoutDirection(titleView, ViewCompat.LAYOUT_DIRECTION_LTR);
      } catch (Throwable t) {
         Logger2.error(t.getMessage());
      }
      titleView.setTextColor(Color.parseColor(BubbleColors.darkTextColor));
      titleView.setTextSize(20);
      RelativeLayout.LayoutParams tvPromotionTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      titleView.setLayoutParams(tvPromotionTitle);

      textLayout.addView(titleView);

      pageLayout.addView(imageLayout);
      pageLayout.addView(textLayout);
      pageLayout.setGravity(Gravity.CENTER_VERTICAL);
      RelativeLayout.LayoutParams tNameLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Only on API 17 and above is the row forced left-to-right and the text block placed left of
      // the check box.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
         try {
            wrapper.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
         } catch (Throwable t) {
            Logger2.error(t.getMessage());
         }
         wrapper.setTextDirection(View.TEXT_DIRECTION_LTR);
         tNameLp.addRule(RelativeLayout.LEFT_OF, R.id.abbi_walk_power_mode_check_box_view);
         tNameLp.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
      }
      pageLayout.setLayoutParams(tNameLp);
      // The same params object was already attached, so this margin still takes effect when the
      // row is laid out.
      tNameLp.setMargins(0, 0, basePadding, 0);
      wrapper.addView(pageLayout);

      CheckBox checkBox = new CheckBox(context);
      checkBox.setGravity(Gravity.CENTER);

      checkBox.setId(R.id.abbi_walk_power_mode_check_box_view);
      checkBox.setPadding(basePadding, basePadding, 2 * basePadding, basePadding);
      RelativeLayout.LayoutParams btSub = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      btSub.addRule(RelativeLayout.CENTER_VERTICAL, -1);
      btSub.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
      checkBox.setLayoutParams(btSub);
      checkBox.setFocusable(false);
      checkBox.setFocusableInTouchMode(false);
      checkBox.setClickable(false);

      // Looks up the label up to the character before the first "(". In "Survey (3)" the "(" is at
      // index 7, so "Survey" is checked. A label without "(" is looked up whole.
      if(this.selectedNames.contains(key.indexOf("(") > 0 ? key.substring(0, key.indexOf("(")-1) : key)){
         checkBox.setChecked(true);
      }

      // A ColorStateList uses the first entry whose states match. An unchecked box therefore gets
      // borderColor, and a checked box gets blueColor.
      int[][] states = new int[][] {
              new int[] { -android.R.attr.state_checked }, // unchecked
              new int[] { android.R.attr.state_checked }  // checked
      };

      int[] colors = new int[] {
              Color.parseColor(BubbleColors.borderColor),
              Color.parseColor(BubbleColors.blueColor)
      };

      ColorStateList myList = new ColorStateList(states, colors);
      CompoundButtonCompat.setButtonTintList(checkBox, myList);
      wrapper.addView(checkBox);
      wrapper.setBackgroundColor(Color.WHITE);
      return wrapper;
   }


   /**
    * A 23 dp oval. Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
    * IllegalArgumentException on anything else.
    */
   private GradientDrawable createCircleDrawable(String color) {
      GradientDrawable circle = new GradientDrawable();
      circle.setShape(GradientDrawable.OVAL);
      int px = ViewUtils2.dpToPx(context, 23);
      circle.setSize(px, px);
      circle.setColor(Color.parseColor(color));
      return circle;
   }

   /**
    * Same as the circle but rectangular, with the same 23 dp size and the same parseColor rule.
    */
   private GradientDrawable createSquareDrawable(String color) {
      GradientDrawable square = new GradientDrawable();
      square.setShape(GradientDrawable.RECTANGLE);
      int px = ViewUtils2.dpToPx(context, 23);
      square.setSize(px, px);
      square.setColor(Color.parseColor(color));
      return square;
   }



   /**
    * Acts on the button of the most recently built Button row, so at least one Button row must
    * have been built first. The text is gray when nothing is selected and black otherwise.
    */
   public void updateButtonTextColor(){
      if(selectedNames.isEmpty()){
         buttonView.setTextColor(Color.GRAY);
      }else{
         buttonView.setTextColor(Color.BLACK);
      }

   }

   public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
      this.itemClickListener = itemClickListener;
   }

   @Override
   public int getCount() {
      return items.size();
   }

   @Override
   public Object getItem(int position) {
      return items.get(position);
   }

   @Override
   public long getItemId(int position) { return 0; }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      try {
         Pair<String,String> entry = items.get(position);
         // A null type makes the switch throw. The catch below then logs the error and returns
         // convertView as last assigned, which is the passed-in view or a row already built.
         switch (entry.first){
            case "Title":
               convertView  = createTitleRow(entry.second);
               break;
            case "Button":
               convertView  = createButtonRow(entry.second);
               break;
            default:
               convertView  = createCheckRow(entry.second);
               // Icons depend on position. Positions 2 to 5 get a cached bitmap chosen by type
               // name, 7 and 8 get a circle, and 10 and above get a square. Positions 0, 1, 6 and
               // 9 get no icon, and neither does a 2-to-5 row whose type matches none of the four
               // names.
               if(position > 1 && position < 6){
                  switch (entry.first){
                     case "WalkThru":
                        iconView.setImageDrawable(new BitmapDrawable(context.getResources(), walkThruIcon.getBitmap()));
                        break;
                     case "ShoutOut":
                        iconView.setImageDrawable(new BitmapDrawable(context.getResources(), shoutOutIcon.getBitmap()));
                        break;
                     case "Launcher":
                        iconView.setImageDrawable(new BitmapDrawable(context.getResources(), launcherIcon.getBitmap()));
                        break;
                     case "Survey":
                        iconView.setImageDrawable(new BitmapDrawable(context.getResources(), surveyIcon.getBitmap()));
                        break;
                  }
               }else if(position > 6 && position < 9){
                  // Here the pair's first value serves as the color string. For example, "#FF0000"
                  // gives a red 23 dp circle, and a value parseColor rejects ends in the catch
                  // below.
                  iconView.setImageDrawable(createCircleDrawable(entry.first));
               }else if(position > 9){
                  iconView.setImageDrawable(createSquareDrawable(entry.first));
               }
               break;
         }
      } catch (Exception e) {
        Logger2.error("Failed to create filter "+e.getMessage());
      }
      return convertView;
   }
}

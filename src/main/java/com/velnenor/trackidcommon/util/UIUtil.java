package com.velnenor.trackidcommon.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Space;
import android.widget.TextView;

import com.velnenor.trackid_common.R;

/**
 * Utility for ui/ux.
 */
public class UIUtil {

   private UIUtil() {
   }

   /**
    * Set text of a {@link TextView} and hide it if the input text is empty or the View is null.
    *
    * @param parent the parent view. will be used with {@link View#findViewById(int)} to get the
    *           view
    * @param viewId the {@link TextView} id to use
    * @param text the text to use if it isn't null or empty
    * @param visibilityIfNoContent what {@link View#setVisibility(int)} state will be set if the
    *           input text is empty or the View is null.
    */
   public static void setTextIfNotBlank(View parent, int viewId, String text, int animationTime,
         int visibilityIfNoContent, boolean fadeInIfTextIsValid) {
      // parent must be non-null. A missing id leaves everything unchanged. The found view must be
      // a TextView or the cast throws.
      TextView view = (TextView) parent.findViewById(viewId);
      if (!TextUtils.isEmpty(text) && view != null) {
         view.setText(text);
         // Without fade, only the text is set and visibility is untouched, so a view hidden
         // earlier stays hidden.
         if (fadeInIfTextIsValid) {
            fadeInView(view, animationTime);
         }
      } else if (view != null) {
         // The old text stays in place; only visibility changes.
         view.setVisibility(visibilityIfNoContent);
      }
   }

   /**
    * Set text of a {@link TextView} and hide it if the input text is empty or the View is null.
    *
    * @param parent the parent view. will be used with {@link View#findViewById(int)} to get the
    *           view
    * @param viewId the {@link TextView} id to use
    * @param text the text to use if it isn't null or empty
    * @param visibilityIfNoContent what {@link View#setVisibility(int)} state will be set if the
    *           input text is empty or the View is null.
    */
   public static void setTextAndFadeInIfNotBlank(View parent, int viewId, String text,
         int animationTime, int visibilityIfNoContent) {
      setTextIfNotBlank(parent, viewId, text, animationTime, visibilityIfNoContent, true);
   }

   /**
    * Set text of a {@link TextView} and hide it if the input text is empty or the View is null.
    *
    * @param view the {@link TextView} to use, might be null
    * @param text the text to use if it isn't null or empty
    * @param visibilityIfNoContent what {@link View#setVisibility(int)} state will be set if the
    *           input text is empty or the View is null.
    */
   public static void setTextIfNotBlank(TextView view, String text, int animationTime,
         int visibilityIfNoContent, boolean fadeInIfTextIsValid) {
      if (!TextUtils.isEmpty(text) && view != null) {
         view.setText(text);
         if (fadeInIfTextIsValid) {
            fadeInView(view, animationTime);
         }
      } else if (view != null) {
         view.setVisibility(visibilityIfNoContent);
      }
   }

   /**
    * Set text of a {@link TextView} and hide it if the input text is empty or the View is null.
    *
    * @param view the {@link TextView} to use, might be null
    * @param text the text to use if it isn't null or empty
    * @param visibilityIfNoContent what {@link View#setVisibility(int)} state will be set if the
    *           input text is empty or the View is null.
    */
   public static void setTextAndFadeInIfNotBlank(TextView view, String text, int animationTime,
         int visibilityIfNoContent) {
      setTextIfNotBlank(view, text, animationTime, visibilityIfNoContent,
            true);
   }

   /**
    * Fade in a View.
    *
    * @param view the view to fade in
    * @param duration the duration of the animation in milliseconds
    */
   public static void fadeInView(View view, int duration) {
      // Alpha is reset before showing so the view never flashes at full opacity. The animator
      // starts on its own.
      view.setAlpha(0f);
      view.setVisibility(View.VISIBLE);
      view.animate().alpha(1f).setDuration(duration);
   }

   /**
    * Create a space which can be used to position Views similar to how Android normally would
    * position views under a standard action bar.
    *
    * @param ctx used to read dimensions and theme attributes
    * @param rectangleTopMargin the top margin for which the space view will adjust its height after
    */
   public static View createSpaceForActionBar(Context ctx, int rectangleTopMargin) {
      TypedValue tv = new TypedValue();
      int actionBarHeight = 0;
      // If the theme lacks the attribute, the action bar height stays 0.
      if (ctx.getTheme()
            .resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
         actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
               ctx.getResources().getDisplayMetrics());
      }

      // Can be negative when rectangleTopMargin exceeds the dimension. Example: 24 - 8 + 56 in
      // portrait = 72 px.
      int spaceHeight = ctx.getResources().getDimensionPixelSize(R.dimen.generic_top_margin)
            - rectangleTopMargin;
      if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
         spaceHeight += actionBarHeight;
      }

      Space space = new Space(ctx);
      // AbsListView params let the space be added as a list header or footer.
      AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, spaceHeight);
      space.setLayoutParams(params);
      return space;
   }
}

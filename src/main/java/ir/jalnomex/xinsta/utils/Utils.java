/*
 * Sets the bundled fonts/sans.ttf typeface on a toolbar's title: changeToolbarFont finds the child
 * TextView that shows the title and passes it to applyFont.
 */
package ir.jalnomex.xinsta.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class Utils {
    public static void changeToolbarFont(Toolbar toolbar, Activity context){//------------- برای فونت نوار ابزار----------------
        for(int i = 0 ; i< toolbar.getChildCount() ; i++){
            View view = toolbar.getChildAt(i);
            TextView tv;
            if(view instanceof TextView){
                tv = (TextView) view;
                if(tv.getText().equals(toolbar.getTitle())){//در صورتی که نوار ابزار متن داشته باشد و نه عکس
                    applyFont(tv, context);
                    // Stops at the first match, so only one TextView is restyled.
                    break;
                }
            }
        }
    }

    public static void applyFont(TextView tv, Activity context){
        // A new Typeface is read from assets on each call; createFromAsset throws if the file is
        // missing.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/sans.ttf");
        tv.setTypeface(typeface);
    }
}

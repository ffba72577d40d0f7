package ir.jalnomex.xTools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Toast;

public class xToast {

    public static Toast success(Context context, String message) {
        return make(context, message, "#388E3C");
    }

    public static Toast warning(Context context, String message) {
        return make(context, message, "#F57C00");
    }

    public static Toast info(Context context, String message) {
        return make(context, message, "#1976D2");
    }

    public static Toast error(Context context, String message) {
        return make(context, message, "#D32F2F");
    }

    /**
     * The text is given to makeText as well, so the toast keeps its message; the view shows it in
     * white on a rounded background whose colour tells the kind apart.
     */
    private static Toast make(Context context, String message, String color) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor(color));
        background.setCornerRadius(24);
        xTextView textView = new xTextView(context);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(32, 20, 32, 20);
        textView.setBackground(background);
        toast.setView(textView);
        return toast;
    }
}

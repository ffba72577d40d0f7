/*
 * Edit field whose text uses a font loaded from the app's assets. When it is inflated from XML and
 * resolves no text size, it is sized from the normal_text_size dimension.
 */
package ir.jalnomex.xTools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

public class xEditText extends AppCompatEditText {

    public xEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public xEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public xEditText(Context context) {
        super(context);
        init(null);
    }

    /**
     * Each constructor calls this after super, so it replaces the typeface and size set by
     * AppCompatEditText. With null attrs (code-created views) only the font changes.
     */
    private void init(@Nullable AttributeSet attrs){
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/IRAN Sans.ttf");
        setTypeface(customFont);

        if (attrs != null){
            int[] set = {
                    android.R.attr.textSize /* index - 0 */
            };
            TypedArray ta = getContext().obtainStyledAttributes(attrs, set);
            int defaultTextSize = ta.getDimensionPixelSize(0, -1);
            // The size is already copied into an int, so the array can be recycled before it is
            // used.
            ta.recycle();
            // -1 is the fallback, so this branch runs only when textSize is absent. The pixel
            // value needs COMPLEX_UNIT_PX.
            if (defaultTextSize == -1) {
                setTextSize(COMPLEX_UNIT_PX ,getResources().getDimension(R.dimen.normal_text_size));
            }
        }
    }
}

/*
 * Checks the font handling of the xTools widgets and the app's font helpers inside a Downloads
 * activity. Widgets built from an empty attribute set must use the IRAN Sans asset face and the
 * normal_text_size dimension. A textSize attribute wins over that default, xEditText still accepts
 * typed text, and makeBold switches to the bold face. The helpers are then checked on the
 * activity's toolbar title, the text of a TabLayout tab, and the static Typeface.SERIF field.
 */
package ir.jalnomex.xinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import ir.jalnomex.xTools.xButton;
import ir.jalnomex.xTools.xCheckBox;
import ir.jalnomex.xTools.xEditText;
import ir.jalnomex.xTools.xRadioButton;
import ir.jalnomex.xTools.xTextView;
import ir.jalnomex.xinsta.downloader.Downloads;
import ir.jalnomex.xinsta.utils.ExtFunctionKt;
import ir.jalnomex.xinsta.utils.TypeFaceUtil;
import ir.jalnomex.xinsta.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: the widget kit's face and text size, and the three font helpers. */
@RunWith(RobolectricTestRunner.class)
public class WidgetFontTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets a freshly built Downloads
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Downloads.class).setup().get();

    private static String face(TextView view) {
        // Robolectric's shadow records a typeface made from an asset under its asset path as the
        // family name, so faces are compared by path.
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void widgetsTakeTheKitFaceAndTheDefaultSizeUnlessGiven() {
        AttributeSet plain = Robolectric.buildAttributeSet().build();
        // Given in px, which is not scaled by density, so getTextSize returns exactly 30.
        AttributeSet sized = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "30px").build();
        float normal = activity.getResources().getDimension(R.dimen.normal_text_size);
        TextView[] views = {new xButton(activity, plain), new xCheckBox(activity, plain), new xEditText(activity, plain),
                new xRadioButton(activity, plain), new xTextView(activity, plain)};
        for (TextView view : views) {
            assertEquals("fonts/IRAN Sans.ttf", face(view));
            assertEquals(normal, view.getTextSize(), 0.01f);
        }
        assertEquals(30f, new xTextView(activity, sized).getTextSize(), 0.01f);
        // Text committed through the input connection must land in the view.
        views[2].onCreateInputConnection(new EditorInfo()).commitText("typed", 1);
        assertEquals("typed", views[2].getText().toString());
        xButton bold = (xButton) views[0];
        bold.makeBold();
        assertEquals("fonts/IRANSans_Bold.ttf", face(bold));
    }

    @Test
    public void fontHelpersRestyleToolbarTitleTabsAndDefaults() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar_downloads);
        Utils.changeToolbarFont(toolbar, (Activity) activity);
        TextView title = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Keeps the last TextView child, taken to be the title once changeToolbarFont has run.
            if (toolbar.getChildAt(i) instanceof TextView) title = (TextView) toolbar.getChildAt(i);
        }
        assertEquals("fonts/sans.ttf", face(title));

        TabLayout tabs = activity.findViewById(R.id.tabs);
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans_Bold.ttf");
        ExtFunctionKt.applyFont(tabs, typeface);
        // The TabLayout's first child is its tab strip; its second child is the second tab's view,
        // whose TextView children should carry the applied face.
        ViewGroup tab = (ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        for (int i = 0; i < tab.getChildCount(); i++) {
            // assertSame requires the very Typeface object passed in, not an equal copy.
            if (tab.getChildAt(i) instanceof TextView) assertSame(typeface, ((TextView) tab.getChildAt(i)).getTypeface());
        }

        Typeface before = Typeface.SERIF;
        // A field name Typeface lacks must leave SERIF as it was, without throwing.
        TypeFaceUtil.overrideFont(activity, "NO_SUCH_FIELD", "fonts/sans.ttf");
        assertSame(before, Typeface.SERIF);
        TypeFaceUtil.overrideFont(activity, "SERIF", "fonts/sans.ttf");
        // A real field name replaces the static SERIF typeface, so later code in the same process
        // sees the new face.
        assertNotEquals(before, Typeface.SERIF);
    }
}

/*
 * A text view that sets its line height from Material theme data. At construction it wraps the
 * context with a Material theme overlay. It then reads the line height from the text appearance
 * style, but only if the theme flag textAppearanceLineHeightEnabled (default true) allows it and
 * the view's own attributes set no line height. setTextAppearance repeats the text appearance step
 * whenever an appearance is applied later, using the flag and theme of the context passed to it.
 */
package app.widget2;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class ThemedTextView extends AppCompatTextView {

    public ThemedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ThemedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The overlay must be applied in the super call, since nothing can run before it.
        // applyThemeAttributes then reads the wrapped context through getContext.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyThemeAttributes(attrs, defStyleAttr, 0);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (isCompatEnabled(context)) {
            Resources.Theme theme = context.getTheme();
            applyLineHeight(theme, resId);
        }
    }

    private static boolean isCompatEnabled(Context context) {
        return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
    }

    private void applyThemeAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (!isCompatEnabled(context)) {
            return;
        }
        Resources.Theme theme = context.getTheme();
        // A line height set directly on the view or in its style takes precedence, so the text
        // appearance is not consulted.
        if (hasLineHeightAttr(context, theme, attrs, defStyleAttr, defStyleRes)) {
            return;
        }

        int resId = getResourceIdFromAttrs(theme, attrs, defStyleAttr, defStyleRes);
        // -1 means no android:textAppearance resolved, so there is nothing to read.
        if (resId != -1) {
            applyLineHeight(theme, resId);
        }
    }

    private static boolean hasLineHeightAttr(Context context, Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int lineHeightPx = getFirstAttrValue(context, a, R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);
        // Each TypedArray is recycled right after reading, because these arrays come from a shared
        // pool.
        a.recycle();

        return lineHeightPx != -1;
    }

    private static int getResourceIdFromAttrs(Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int textAppearanceId = a.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
        a.recycle();
        return textAppearanceId;
    }

    private void applyLineHeight(Resources.Theme theme, int textAppearanceId) {

        TypedArray appearance = theme.obtainStyledAttributes(textAppearanceId, R.styleable.MaterialTextAppearance);

        Context context = getContext();
        int lineHeightPx = getFirstAttrValue(context, appearance, R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);

        appearance.recycle();

        // Only non-negative sizes are applied; -1 means neither attribute was found.
        if (lineHeightPx >= 0) {
            this.setLineHeight(lineHeightPx);
        }
    }

    // Returns the first non-negative value among the given attributes, or -1
    private static int getFirstAttrValue(Context context, TypedArray array, int... ids) {

        int value = -1;

        // Attributes are tried in the order given, and the loop stops at the first non-negative
        // size. For example, values -1 then 24 return 24, so android:lineHeight wins when both
        // attributes are set.
        for (int i = 0; i < ids.length && value < 0; i++) {
            value = MaterialResources.getDimensionPixelSize(context, array, (int) ids[i], -1);
        }

        return value;
    }
}

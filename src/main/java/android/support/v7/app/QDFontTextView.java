/*
 * The one-argument constructor passes null attributes to the two-argument one, where setTypeface
 * runs after super, so a typeface given in layout XML is replaced by TypefaceManager's default.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.jaltelio.QDReader.component.font.TypefaceManager;

/**
 * A TextView in the app's default typeface (the one TypefaceManager loaded at start-up).
 */
public class QDFontTextView extends AppCompatTextView {
    public QDFontTextView(Context context) {
        this(context, null);
    }

    public QDFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceManager.getInstance().getDefaultTypeface());
    }
}

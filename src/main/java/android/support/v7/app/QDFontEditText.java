/*
 * Either constructor ends in the two-argument one: the superclass applies the XML attributes
 * first, then setTypeface overrides any typeface they set with TypefaceManager's shared default,
 * so every instance uses it.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.jaltelio.QDReader.component.font.TypefaceManager;

/**
 * An EditText in the app's default typeface (the one TypefaceManager loaded at start-up).
 */
public class QDFontEditText extends AppCompatEditText {
    public QDFontEditText(Context context) {
        this(context, null);
    }

    public QDFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceManager.getInstance().getDefaultTypeface());
    }
}

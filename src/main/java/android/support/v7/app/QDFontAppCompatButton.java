/*
 * Both constructors end in the two-argument one, where the AppCompat superclass applies any XML
 * attributes first and setTypeface then replaces the typeface with TypefaceManager's shared
 * default.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.jaltelio.QDReader.component.font.TypefaceManager;

/**
 * A Button in the app's default typeface (the one TypefaceManager loaded at start-up).
 */
public class QDFontAppCompatButton extends AppCompatButton {
    public QDFontAppCompatButton(Context context) {
        this(context, null);
    }

    public QDFontAppCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceManager.getInstance().getDefaultTypeface());
    }
}

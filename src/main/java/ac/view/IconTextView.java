package ac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.d3a.defs.Icons;
import com.sytezo.MyApp;

/**
 * TextView that shows one glyph of the icon font, given by its hex code (e.g. "e616").
 */
public class IconTextView extends TextView {

    public IconTextView(Context context) {
        // Delegates so that views built in code also get the icon font.
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyApp.dctypeface());
        // A glyph given in the layout as its hex code is shown like acSetText does.
        if (Icons.iconIsValid(getText().toString())) {
            acSetText(getText().toString());
        }
    }

    /**
     * hexGlyph is passed to MyApp.dcicon, and the text it returns is what is shown.
     */
    public void acSetText(String hexGlyph) {
        setText(MyApp.dcicon(hexGlyph));
    }
}

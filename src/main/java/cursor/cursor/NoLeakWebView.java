package cursor.cursor;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView built on the application context, so it holds no reference to the activity that
 * inflates it and cannot keep that activity alive after it is destroyed.
 */
public class NoLeakWebView extends WebView {

    public NoLeakWebView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }
}

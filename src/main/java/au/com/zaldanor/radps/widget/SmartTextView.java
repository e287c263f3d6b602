package au.com.zaldanor.radps.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that will set the max lines and visibility accordingly to whatever space it is given
 * This can be used within a linear layout or other layouts to automatically adjust whether
 * or not it gets shown, or how many lines it displays.
 */
public class SmartTextView extends TextView {

    public SmartTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmartTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartTextView(final Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Extra spacing is added once because the last line needs none; e.g. height 100, extra 4,
        // line height 26 gives 104/26 = 4 lines.
        final float lines = (height + getLineSpacingExtra()) / getLineHeight();
        if (lines >= 1){
            setMaxLines((int) lines);
            // Shown again once a pass has room for a line.
            if (getVisibility() == View.INVISIBLE){
                setVisibility(View.VISIBLE);
            }
        }else if(lines < 1){
            // Invisible still keeps its space.
            setVisibility(View.INVISIBLE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        super.setText(text, type);
        if(text == null || text.length() == 0){
            setVisibility(View.GONE);
        }else{
            setVisibility(View.VISIBLE);
        }
        // Remeasure so the line count fits the new text.
        requestLayout();
    }
}

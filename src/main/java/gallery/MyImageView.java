/*
 * Keeps the measured width and sets the height to that width times the number in R.string.ratio.
 */
package gallery;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.aj.developer.rakshabandhan.gif.R;

public class MyImageView extends AppCompatImageView {
    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        double ratio = Double.parseDouble(getContext().getString(R.string.ratio));
        // For example, a 720-pixel width with a ratio of 1.5 gives a height of 1080; the cast
        // drops any fraction.
        int newHeight = (int) (getMeasuredWidth() * ratio);
         setMeasuredDimension(getMeasuredWidth(), newHeight);
    }

}

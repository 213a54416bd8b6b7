package gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.aj.developer.rakshabandhan.gif.R;

public class MyPager extends ViewPager {

    private boolean swipeEnabled;

    public MyPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeEnabled = Boolean.parseBoolean(context.getString(R.string.swipe));
    }

    /**
     * Neither method calls super, so ViewPager never drags. false lets children get touches; true
     * claims every touch event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled;
    }
}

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
     * With swipe false the pager never drags and children get every touch; with swipe true
     * ViewPager handles touches as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
}

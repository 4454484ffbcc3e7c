/*
 * Treats a single tap on the pager as selecting the current page. Every touch goes to a
 * GestureDetector before the normal ViewPager handling. When the detector confirms a single tap,
 * the listener set through setOnItemSelectedListener is called with the index of the current page.
 * The pager also implements the selection-listener interface itself, with empty methods.
 */
package garverio.app.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public class TopItemsViewPager extends ViewPager implements AdapterView.OnItemSelectedListener
{
    private AdapterView.OnItemSelectedListener mOnItemSelected;
    private GestureDetector mGesture;
    /**
     * Sets the listener that is told the current page position on a single tap.
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener)
    {
        mOnItemSelected = listener;
    }
    /**
     * onSingleTapConfirmed fires only after the double-tap timeout passes with no second tap, so
     * swipes and double taps are not reported.
     */
    private GestureDetector.OnGestureListener mOnGesture
            = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if (mOnItemSelected != null)
            {
                try
                {
                    // The parent and view arguments are null and id is -1; only the position is
                    // meaningful. Exceptions thrown by the listener are caught and printed.
                    mOnItemSelected.onItemSelected(null, null, getCurrentItem(), -1);
                }
                catch (Exception e0)
                {
                    e0.printStackTrace();
                }
            }
            return true;
        }
    };
    public TopItemsViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Both constructors must create the detector, because dispatchTouchEvent uses it on every
        // event.
        mGesture = new GestureDetector(getContext(), mOnGesture);
    }
    public TopItemsViewPager(Context context)
    {
        super(context);
        mGesture = new GestureDetector(getContext(), mOnGesture);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The detector sees each event before the ViewPager does, and its return value is ignored,
        // so swiping and the pager's own touch handling stay unchanged.
        mGesture.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}

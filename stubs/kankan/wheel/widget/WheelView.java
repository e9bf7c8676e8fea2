// Stand-in for the android-wheel library's WheelView (kankan.wheel.widget), which no registry serves.
// Written from the app's callers: a vertical strip showing the adapter's current item and its
// neighbours (setVisibleItems). A vertical drag moves the current item one step per item height,
// with the scrolling listeners told when the drag starts and ends; a tap on the upper or lower half
// moves it back or forward by one. Every change of the current item is told to the changing
// listeners as (old, new). setCyclic lets the index wrap around; setShadowHeightFactor sets the
// fading edges (height / (2 * factor) each, 0 for none).
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
    private static final int[] SHADOW_COLORS = {0xAA111111, 0x00AAAAAA};

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private int shadowHeightFactor;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final int touchSlop;
    private float downY;
    private float lastStepY;
    private boolean dragging;

    private final GradientDrawable topShadow =
            new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
    private final GradientDrawable bottomShadow =
            new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        rebuildItems();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        rebuildItems();
    }

    public void setShadowHeightFactor(int factor) {
        shadowHeightFactor = factor;
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        int count = getItemsCount();
        currentItem = count == 0 ? 0 : Math.min(currentItem, count - 1);
        removeAllViews();
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index (wrapped when cyclic, else kept in range) and tells the changing listeners. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else {
                // A non-cyclic index out of range is clamped to the nearest end in this stub,
                // unlike android-wheel, which leaves the current item unchanged.
                index = Math.max(0, Math.min(index, count - 1));
            }
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuildItems();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** Lays out the current item with visibleItems / 2 neighbours above and below it. */
    private void rebuildItems() {
        List<View> recycled = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            recycled.add(getChildAt(i));
        }
        removeAllViews();
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int half = visibleItems / 2;
        for (int i = currentItem - half; i < currentItem - half + visibleItems; i++) {
            int index = i;
            boolean empty = false;
            if (index < 0 || index >= count) {
                if (cyclic) {
                    index = ((index % count) + count) % count;
                } else {
                    // a blank slot of the same size keeps the current item in the middle
                    index = currentItem;
                    empty = true;
                }
            }
            View convert = recycled.isEmpty() ? null : recycled.remove(0);
            View item = viewAdapter.getItem(index, convert, this);
            if (item == null) {
                continue;
            }
            item.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private int getItemHeight() {
        View first = getChildAt(0);
        if (first != null && first.getHeight() > 0) {
            return first.getHeight();
        }
        return Math.max(1, getHeight() / visibleItems);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // items are laid out views; the wheel takes the gesture itself
        return isEnabled() && getItemsCount() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastStepY = downY;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (dragging) {
                    int itemHeight = getItemHeight();
                    // dragging down brings the previous item into place, dragging up the next one
                    while (event.getY() - lastStepY >= itemHeight) {
                        lastStepY += itemHeight;
                        setCurrentItem(currentItem - 1);
                    }
                    while (lastStepY - event.getY() >= itemHeight) {
                        lastStepY -= itemHeight;
                        setCurrentItem(currentItem + 1);
                    }
                }
                return true;
            // On release the wheel stays on the last whole step with no fling or settling
            // animation in this stub, unlike android-wheel, whose wheel keeps scrolling after a
            // fling and animates onto the nearest item before it reports that scrolling finished.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (dragging) {
                    dragging = false;
                    for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setCurrentItem(event.getY() < getHeight() / 2f ? currentItem - 1 : currentItem + 1);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowHeightFactor > 0) {
            int shadowHeight = getHeight() / (2 * shadowHeightFactor);
            topShadow.setBounds(0, 0, getWidth(), shadowHeight);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }
}

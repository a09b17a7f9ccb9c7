/*
 * Stand-in for the com.yydcdut.sdlv library (not served by any registry here): a ListView whose
 * rows open a side menu on a horizontal slide and can be reordered by a drag started with
 * startDrag, written from CheckListActivity's calls.
 */
package com.yydcdut.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SlideAndDragListView extends ListView {

    public interface OnDragDropListener {
        void onDragViewStart(int position);

        void onDragDropViewMoved(int fromPosition, int toPosition);

        void onDragViewDown(int position);
    }

    public interface OnSlideListener {
        void onSlideOpen(View view, View parentView, int position, int direction);

        void onSlideClose(View view, View parentView, int position, int direction);
    }

    public interface OnMenuItemClickListener {
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    public interface OnItemDeleteListener {
        void onItemDeleteAnimationFinished(View view, int position);
    }

    private final int mSlop;
    private Menu mMenu;
    private Wrapper mWrapper;
    private OnDragDropListener mOnDragDropListener;
    private OnSlideListener mOnSlideListener;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnItemDeleteListener mOnItemDeleteListener;

    private float mDownX;
    private float mDownY;
    private int mDownPos;
    private boolean mTaken;
    private boolean mDecided;
    private int mPressedButton = -1;
    private int mOpenPos = -1;
    private int mOpenDir;
    private int mDragPos = -1;

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(Menu menu) {
        mMenu = menu;
    }

    public void setOnDragDropListener(OnDragDropListener listener) {
        mOnDragDropListener = listener;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        mOnSlideListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        mOnItemDeleteListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mWrapper = adapter == null ? null : new Wrapper(adapter);
        super.setAdapter(mWrapper);
    }

    public void startDrag(int position) {
        mDragPos = position;
        mOnDragDropListener.onDragViewStart(position);
        mWrapper.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownPos = pointToPosition((int) mDownX, (int) mDownY);
            mTaken = false;
            mDecided = false;
            mPressedButton = -1;
            if (mOpenPos >= 0) {
                mTaken = true;
                if (mDownPos == mOpenPos) {
                    mPressedButton = buttonAt(mDownX);
                }
                if (mPressedButton < 0) {
                    closeMenu();
                }
                return true;
            }
            boolean handled = super.dispatchTouchEvent(ev);
            if (mDragPos < 0) {
                return handled;
            }
            cancelSuper(ev);
            return true;
        }
        if (mDragPos >= 0) {
            if (action == MotionEvent.ACTION_MOVE) {
                int to = pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount();
                if (to >= 0 && to < mWrapper.getCount() && to != mDragPos) {
                    while (mDragPos != to) {
                        int from = mDragPos;
                        mDragPos += to > from ? 1 : -1;
                        mOnDragDropListener.onDragDropViewMoved(from, mDragPos);
                    }
                    mWrapper.notifyDataSetChanged();
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                int position = mDragPos;
                mDragPos = -1;
                mOnDragDropListener.onDragViewDown(position);
                mWrapper.notifyDataSetChanged();
            }
            return true;
        }
        if (mTaken) {
            if (action == MotionEvent.ACTION_UP && mPressedButton >= 0) {
                clickButton(mPressedButton);
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && !mDecided) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            if (Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(dy)) {
                mDecided = true;
                int dir = dx > 0 ? 1 : -1;
                Box box = boxAt(mDownPos);
                if (box != null && !mMenu.getItems(dir).isEmpty()) {
                    cancelSuper(ev);
                    mTaken = true;
                    mOpenPos = mDownPos;
                    mOpenDir = dir;
                    // In this stub the side buttons simply become visible over the row at once,
                    // with no motion. The library instead slides the row content aside to reveal
                    // its menu.
                    box.show(dir);
                    mOnSlideListener.onSlideOpen(box, this, mOpenPos, dir);
                    return true;
                }
            } else if (Math.abs(dy) > mSlop) {
                mDecided = true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void cancelSuper(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        mTaken = true;
    }

    private Box boxAt(int position) {
        View v = getChildAt(position - getFirstVisiblePosition());
        return v instanceof Box ? (Box) v : null;
    }

    private int buttonAt(float x) {
        Box box = boxAt(mOpenPos);
        List<MenuItem> items = mMenu.getItems(mOpenDir);
        int total = 0;
        for (MenuItem item : items) {
            total += item.width;
        }
        float offset = x - (mOpenDir == 1 ? box.getLeft() : box.getRight() - total);
        for (int i = 0; i < items.size() && offset >= 0; i++) {
            offset -= items.get(i).width;
            if (offset < 0) {
                return i;
            }
        }
        return -1;
    }

    private void clickButton(int button) {
        int position = mOpenPos;
        Box box = boxAt(position);
        View v = box.sides[mOpenDir == 1 ? 0 : 1].getChildAt(button);
        int result = mOnMenuItemClickListener.onMenuItemClick(v, position - getHeaderViewsCount(), button, mOpenDir);
        if (result != 0) {
            closeMenu();
        }
        if (result == 2) {
            // In this stub the delete callback fires straight after the click returns 2, with no
            // row animation. The library calls onItemDeleteAnimationFinished only once its delete
            // animation has ended.
            mOnItemDeleteListener.onItemDeleteAnimationFinished(box, position);
        }
    }

    private void closeMenu() {
        int position = mOpenPos;
        mOpenPos = -1;
        Box box = boxAt(position);
        if (box != null) {
            box.show(0);
        }
        mOnSlideListener.onSlideClose(box, this, position, mOpenDir);
    }

    private class Box extends FrameLayout {
        final LinearLayout[] sides = new LinearLayout[2];

        Box(View row) {
            super(row.getContext());
            addView(row, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            for (int s = 0; s < 2; s++) {
                sides[s] = new LinearLayout(getContext());
                for (MenuItem item : mMenu.getItems(s == 0 ? 1 : -1)) {
                    TextView button = new TextView(getContext());
                    button.setGravity(Gravity.CENTER);
                    button.setText(item.text);
                    button.setTextColor(item.textColor);
                    button.setTextSize(item.textSize);
                    Drawable bg = item.background;
                    button.setBackground(bg == null || bg.getConstantState() == null ? bg : bg.getConstantState().newDrawable());
                    sides[s].addView(button, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                sides[s].setVisibility(GONE);
                addView(sides[s], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.MATCH_PARENT, s == 0 ? Gravity.LEFT : Gravity.RIGHT));
            }
        }

        void show(int dir) {
            sides[0].setVisibility(dir == 1 ? VISIBLE : GONE);
            sides[1].setVisibility(dir == -1 ? VISIBLE : GONE);
        }
    }

    private class Wrapper extends BaseAdapter {
        private final ListAdapter mInner;

        Wrapper(ListAdapter inner) {
            mInner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mInner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mInner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mInner.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View old = convertView instanceof Box ? ((Box) convertView).getChildAt(0) : null;
            View row = mInner.getView(position, old, parent);
            Box box = row == old ? (Box) convertView : new Box(row);
            box.show(position + getHeaderViewsCount() == mOpenPos ? mOpenDir : 0);
            box.setAlpha(position == mDragPos ? 0.5f : 1f);
            return box;
        }
    }
}

/*
 * Stand-in for DuoNavigationDrawer (nl.psdcompany:duo-navigation-drawer), which the registry here
 * does not serve: a small working drawer. Its first child is the menu, its second the content;
 * opening it shrinks the content and slides it aside to reveal the menu.
 */
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DuoDrawerLayout extends FrameLayout {
    private float mMenuAlphaClosed = 0f;
    private float mMenuAlphaOpen = 1f;
    private float mMenuScaleClosed = 1f;
    private float mMenuScaleOpen = 1f;
    private float mContentScaleClosed = 1f;
    private float mContentScaleOpen = 0.7f;
    private float mMarginFactor = 0.5f;
    private boolean mOpen = false;
    private DrawerListener mDrawerListener;

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getMenuView() {
        return getChildAt(0);
    }

    public View getContentView() {
        return getChildAt(1);
    }

    public boolean isDrawerOpen() {
        return mOpen;
    }

    public void openDrawer() {
        setOpen(true);
    }

    public void closeDrawer() {
        setOpen(false);
    }

    public void setDrawerListener(DrawerListener drawerListener) {
        mDrawerListener = drawerListener;
    }

    public void setMenuAlphaClosed(float alpha) {
        mMenuAlphaClosed = alpha;
        applyState();
    }

    public void setMenuAlphaOpen(float alpha) {
        mMenuAlphaOpen = alpha;
        applyState();
    }

    public void setMenuScaleClosed(float scale) {
        mMenuScaleClosed = scale;
        applyState();
    }

    public void setMenuScaleOpen(float scale) {
        mMenuScaleOpen = scale;
        applyState();
    }

    public void setContentScaleClosed(float scale) {
        mContentScaleClosed = scale;
        applyState();
    }

    public void setContentScaleOpen(float scale) {
        mContentScaleOpen = scale;
        applyState();
    }

    public void setMarginFactor(float marginFactor) {
        mMarginFactor = marginFactor;
        applyState();
    }

    private void setOpen(boolean open) {
        if (mOpen == open) {
            return;
        }
        mOpen = open;
        applyState();
        if (mDrawerListener != null) {
            if (open) {
                mDrawerListener.onDrawerOpened(this);
            } else {
                mDrawerListener.onDrawerClosed(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyState();
    }

    /**
     * Open: the menu at its open alpha and scale, the content scaled and moved right by the
     * margin factor of the width. Closed: the closed values and the content back in place.
     */
    private void applyState() {
        View menu = getMenuView();
        View content = getContentView();
        if (menu == null || content == null) {
            return;
        }
        float menuScale = mOpen ? mMenuScaleOpen : mMenuScaleClosed;
        float contentScale = mOpen ? mContentScaleOpen : mContentScaleClosed;
        menu.setAlpha(mOpen ? mMenuAlphaOpen : mMenuAlphaClosed);
        menu.setScaleX(menuScale);
        menu.setScaleY(menuScale);
        menu.setVisibility(mOpen ? VISIBLE : INVISIBLE);
        content.setScaleX(contentScale);
        content.setScaleY(contentScale);
        content.setTranslationX(mOpen ? getWidth() * mMarginFactor : 0f);
    }

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }
}

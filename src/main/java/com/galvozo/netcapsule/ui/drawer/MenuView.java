/*
 * Builds a menu panel from an inflated layout that holds a background image, a header container
 * and an option list. Attributes read at construction give the background drawable and the header
 * layout. The background falls back to the theme's primary color, and the header is inflated,
 * tagged and wired to the click listener. Option rows come from an Adapter: setAdapter registers a
 * DataSetObserver, and each data change clears and rebuilds all rows, with each row reporting its
 * position and item when clicked.
 */
package com.galvozo.netcapsule.ui.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.galvozo.netcapsule.R;

/**
 * <p>
 * Custom View to use as a Menu that accepts an Adapter and a Header View, with a listener for clicks on the header and the options
 */
public class MenuView extends RelativeLayout {

    /**
     * Holds the child views found in the inflated layout. Any of them is null if the layout lacks
     * that id, which is why each handler checks before use.
     */
    private MenuViewHolder mMenuViewHolder;
    /**
     * Resource id of the background drawable, or -54321 when none was given; handleBackground
     * treats that value as absent.
     */
    private int mBackgroundDrawableId;
    /**
     * Resource id of the header layout to inflate, or -54320 when none was given; handleHeader
     * then does nothing.
     */
    private int mHeaderViewId;
    private Adapter mAdapter;
    private OnMenuClickListener mOnMenuClickListener;
    private LayoutInflater mLayoutInflater;
    private DataSetObserver mDataSetObserver;

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read before initialize, since handleBackground and handleHeader use
        // the ids stored here.
        readAttributes(attrs);
        initialize();
    }

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(AttributeSet attrs) {
        @SuppressLint("Recycle") TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MenuView);
        try {
            // getResourceId returns the second argument when the attribute is not set, so these
            // markers stand for "not given".
            mBackgroundDrawableId = a.getResourceId(7, -54321);

            mHeaderViewId = a.getResourceId(9, -54320);
        } finally {
            a.recycle();
        }
    }

    private void initialize() {
        View inflate = RelativeLayout.inflate(getContext(), R.layout.layout_menu_view, this);
        mMenuViewHolder = new MenuViewHolder((ViewGroup) inflate);
        mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any change the adapter reports rebuilds every option row, then asks for a redraw and a
        // new layout pass.
        mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                handleOptions();
                postInvalidate();
                requestLayout();
            }
        };
        handleBackground();
        handleHeader();
    }

    private void handleBackground() {
        if (mMenuViewHolder.mMenuBackground == null) {
            return;
        }

        // A drawable that resolves to null also falls through to the primary color below.
        if (mBackgroundDrawableId != -54321) {
            Drawable background = ContextCompat.getDrawable(getContext(), mBackgroundDrawableId);
            if (background != null) {
                mMenuViewHolder.mMenuBackground.setImageDrawable(background);
                return;
            }
        }
        mMenuViewHolder.mMenuBackground.setBackgroundColor(getPrimaryColor());
    }

    private void handleHeader() {
        if (mHeaderViewId == -54320 || mMenuViewHolder.mMenuHeader == null) {
            return;
        }

        // With no parent, the root's layout attributes are not turned into layout params; addView
        // below gives it the container's defaults.
        @SuppressLint("InflateParams") View headerView = mLayoutInflater.inflate(mHeaderViewId, null, false);
        if (headerView != null) {
            // The previous header is removed first, so calling setHeaderView again replaces the
            // header rather than stacking a second one.
            if (mMenuViewHolder.mMenuHeader.getChildCount() > 0) {
                mMenuViewHolder.mMenuHeader.removeAllViews();
            }
            mMenuViewHolder.mMenuHeader.addView(headerView);
            // This tag is how getHeaderView finds the header later.
            headerView.setTag("header");
            headerView.bringToFront();
            headerView.setOnClickListener(view -> {
                if (mOnMenuClickListener != null) {
                    mOnMenuClickListener.onHeaderClicked();
                }
            });
        }
    }

    private void handleOptions() {
        // With no adapter, or an empty one, nothing is cleared, so rows built earlier stay on
        // screen.
        if (mAdapter != null && !mAdapter.isEmpty()) {
            if (mMenuViewHolder.mMenuOptions == null) {
                return;
            }
            if (mMenuViewHolder.mMenuOptions.getChildCount() > 0) {
                mMenuViewHolder.mMenuOptions.removeAllViews();
            }
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // Passing null as convertView makes the adapter build a fresh view for each
                // position on every rebuild.
                View view = mAdapter.getView(i, null, this);
                if (view != null) {
                    mMenuViewHolder.mMenuOptions.addView(view);
                    // The index is copied into a final local so each handler reports its own row.
                    // For the third row that is position 2. The item is looked up from the current
                    // adapter at click time.
                    final int position = i;
                    view.setOnClickListener(view1 -> {
                        if (mOnMenuClickListener != null) {
                            mOnMenuClickListener.onOptionClicked(position, mAdapter.getItem(position));
                        }
                    });
                }
            }
        }
    }

    @ColorInt
    private int getPrimaryColor() {
        // Resolves colorPrimary from the current theme
        TypedValue typedValue = new TypedValue();
        Context context = getContext();
        @SuppressLint("Recycle") TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorPrimary});
        // Falls back to 0, a fully transparent color, when the attribute is not resolved.
        int colorPrimary = a.getColor(0, 0);
        a.recycle();

        return colorPrimary;
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
    }

    public View getHeaderView() {
        // Searches this menu's view tree for the first view tagged by handleHeader. Returns null
        // when no header was inflated.
        return findViewWithTag("header");
    }

    public void setHeaderView(int menuHeaderView) {
        mHeaderViewId = menuHeaderView;
        handleHeader();
    }

    /**
     * Takes a drawable resource id, unlike View's setBackground that takes a Drawable, and applies
     * it to the background image at once.
     */
    public void setBackground(int background) {
        mBackgroundDrawableId = background;
        handleBackground();
    }

    /**
     * Returns the adapter associated with this menu.
     *
     * @return The adapter used to provide this view's content.
     */
    public Adapter getAdapter() {
        return mAdapter;
    }

    /**
     * Unregistering the old adapter stops its changes from rebuilding this menu. The new adapter
     * must be non-null because it is registered directly. Its rows are built at once.
     */
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataSetObserver);
        handleOptions();
    }

    /*
    When the header is clicked, onHeaderClicked is called
    When an option is clicked, the position of the option and the Object associated to it are returned
     */
    public interface OnMenuClickListener {
        void onHeaderClicked();

        void onOptionClicked(int position, Object objectClicked);
    }

    private static class MenuViewHolder {
        private ImageView mMenuBackground;
        private LinearLayout mMenuOptions;
        private ViewGroup mMenuHeader;


        MenuViewHolder(ViewGroup view) {
            mMenuOptions = view.findViewById(R.id.view_menu_options_layout);
            mMenuBackground = view.findViewById(R.id.view_menu_background);
            mMenuHeader = view.findViewById(R.id.view_menu_header_layout);
        }
    }
}

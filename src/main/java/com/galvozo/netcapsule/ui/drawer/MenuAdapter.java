/*
 * Supplies menu rows from two parallel lists, pairing the label at each position with the drawable
 * resource id at the same position, and binds both into an OptionView that getView either builds
 * or reuses. The label list alone sets the row count.
 */
package com.galvozo.netcapsule.ui.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Adapter to create the options in the menu
 */
public class MenuAdapter extends BaseAdapter {

    private List<String> mOptions;
    private List<Integer> mOptionIcons;
    private List<OptionView> mOptionViews = new ArrayList<>();



    /**
     * The icon list must be at least as long as the options list, because getView reads both with
     * the same position.
     */
    public MenuAdapter(Context context, ArrayList<String> options, List<Integer> optionIcons) {
        context.getApplicationContext();
        this.mOptions = options;
        this.mOptionIcons = optionIcons;
    }

    @Override
    public int getCount() {
        return mOptions.size();
    }

    @Override
    public Object getItem(int i) {
        return mOptions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        String option = mOptions.get(i);
        // Unboxing here throws if the icon entry at this position is null.
        int id = mOptionIcons.get(i);
        Drawable icon = viewGroup.getContext().getDrawable(id);
        OptionView optionView;
        if (convertView == null) {
            optionView = new OptionView(viewGroup.getContext());
        } else {
            // A recycled view must be an OptionView made by this adapter. MenuView passes null, so
            // under it a new view is built each time.
            optionView = (OptionView) convertView;
        }
        optionView.bind(option, icon);
        mOptionViews.add(optionView);
        return optionView;
    }


}

/*
 * A drawer menu row built in code: the constructor inflates its layout into this LinearLayout and
 * caches the icon and title views, which bind then fills.
 */
package com.galvozo.netcapsule.ui.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvozo.netcapsule.R;

/**
 * One row of the drawer menu: an icon and a title.
 */
public class OptionView extends LinearLayout {
    private final ImageView mIconIV;
    private final TextView mTitleTV;

    public OptionView(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById lookups below can find them.
        inflate(context, R.layout.view_option, this);
        mIconIV = findViewById(R.id.option_icon);
        mTitleTV = findViewById(R.id.option_title);
    }

    public void bind(String title, Drawable icon) {
        mTitleTV.setText(title);
        mIconIV.setImageDrawable(icon);
    }
}

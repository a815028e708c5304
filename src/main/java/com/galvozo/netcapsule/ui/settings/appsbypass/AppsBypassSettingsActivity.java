/*
 * Shows each app that has a launcher activity, except this app, with a switch bound to a stored
 * set of bypass packages. onCreate loads that set once, then builds parallel package and label
 * lists from the launcher query. The adapter reads those lists by position, and each switch change
 * edits the in-memory set and writes the whole set back through TahitiCoreServiceUtils.
 */
package com.galvozo.netcapsule.ui.settings.appsbypass;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvozo.netcapsule.R;
import com.galvozo.tahiti.TahitiCoreServiceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The installed apps that have a launcher entry, each with a switch: an app switched on keeps
 * its traffic outside the VPN from the next connection on.
 */
public class AppsBypassSettingsActivity extends AppCompatActivity {
    /**
     * Parallel to mLabels: index i in both lists describes the same app, so the two must always be
     * filled together.
     */
    private final List<String> mPackages = new ArrayList<>();
    private final List<String> mLabels = new ArrayList<>();
    /**
     * Loaded once in onCreate and changed in place; each toggle writes all of it back, so it is
     * the source of truth while the screen is open.
     */
    private Set<String> mBypassPackages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_bypass_settings);

        mBypassPackages = TahitiCoreServiceUtils.getAppsBypassPackages(this);
        PackageManager packageManager = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Keyed by package, so an app with several launcher activities appears only once;
        // LinkedHashMap keeps the query's order, and a later activity's label overwrites the
        // earlier one.
        Map<String, String> apps = new LinkedHashMap<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!TextUtils.equals(packageName, getPackageName())) {
                apps.put(packageName, String.valueOf(info.loadLabel(packageManager)));
            }
        }
        // keySet and values of the same LinkedHashMap iterate in the same order, which keeps the
        // two lists aligned.
        mPackages.addAll(apps.keySet());
        mLabels.addAll(apps.values());

        ListView listView = findViewById(R.id.apps_list);
        listView.setAdapter(new AppsAdapter());
    }

    private void setBypass(String packageName, boolean bypass) {
        if (bypass) {
            mBypassPackages.add(packageName);
        } else {
            mBypassPackages.remove(packageName);
        }
        TahitiCoreServiceUtils.setAppsBypassPackages(this, mBypassPackages);
    }

    private class AppsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPackages.size();
        }

        @Override
        public Object getItem(int position) {
            return mPackages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_bypass, parent, false);
            String packageName = mPackages.get(position);
            ((TextView) view.findViewById(R.id.app_name)).setText(mLabels.get(position));
            CompoundButton appSwitch = view.findViewById(R.id.app_switch);
            // Clearing the listener before setChecked stops a recycled row's old listener from
            // writing the previous package's state when the switch is reset.
            appSwitch.setOnCheckedChangeListener(null);
            appSwitch.setChecked(mBypassPackages.contains(packageName));
            appSwitch.setOnCheckedChangeListener((button, checked) -> setBypass(packageName, checked));
            return view;
        }
    }
}

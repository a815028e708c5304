/*
 * Lists the server regions from one LiveData and marks the row whose UUID matches the selected
 * UUID from a second LiveData. A change in either source rewrites shared state (mRegions or
 * mRegionUUIDSelected) and tells the adapter to redraw, so the list follows the latest value of
 * both. A tap stores the region's UUID as the selection, finishes this screen and brings
 * MainActivity to the front with an action extra.
 */
package com.galvozo.netcapsule.ui.feature;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvozo.netcapsule.MainActivity;
import com.galvozo.netcapsule.R;
import com.galvozo.netcapsule.coreservice.CoreServiceManager;
import com.galvozo.netcapsule.hi.HiManager;
import com.galvozo.netcapsule.region.RegionUtils;
import com.galvozo.tahiti.bean.VPNServerRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * The server regions, each with its flag and name, the selected one marked. A tap saves the
 * choice, closes the selector and asks MainActivity to connect (key_extra_action = 1).
 */
public class RegionSelectorActivity extends AppCompatActivity {
    private final List<VPNServerRegion> mRegions = new ArrayList<>();
    /**
     * Null until the selection LiveData delivers, so until then no row is marked unless a region's
     * own UUID is also null, since TextUtils.equals counts two nulls as equal.
     */
    private String mRegionUUIDSelected;
    private RegionAdapter mRegionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_selector);

        ListView listView = findViewById(R.id.region_list);
        mRegionAdapter = new RegionAdapter();
        listView.setAdapter(mRegionAdapter);
        // The position indexes mRegions directly, which matches the adapter's rows because getItem
        // and getView read the same list.
        listView.setOnItemClickListener((parent, view, position, id) -> onRegionClicked(mRegions.get(position)));

        HiManager.getInstance(this).getVPNServerRegionListAsLiveData().observe(this, regions -> {
            mRegions.clear();
            // A null list empties the screen instead of failing.
            if (regions != null) {
                mRegions.addAll(regions);
            }
            mRegionAdapter.notifyDataSetChanged();
        });
        CoreServiceManager.getInstance(this).getRegionUUIDSelectedAsLiveData().observe(this, uuid -> {
            mRegionUUIDSelected = uuid;
            mRegionAdapter.notifyDataSetChanged();
        });
    }

    private void onRegionClicked(VPNServerRegion region) {
        CoreServiceManager.getInstance(this).updateRegionUUIDSelected(region.getRegionUUID());
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("key_extra_action", 1);
        // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity and clears anything above it,
        // so that instance receives the extra through onNewIntent instead of a new one being
        // stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private class RegionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRegions.size();
        }

        @Override
        public Object getItem(int position) {
            return mRegions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; the flag, name and mark are all set again
            // below, so nothing stale carries over.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, parent, false);
            VPNServerRegion region = mRegions.get(position);
            ((ImageView) view.findViewById(R.id.region_flag)).setImageResource(
                    RegionUtils.getRegionFlagImageResource(parent.getContext(), region.getRegionCode()));
            ((TextView) view.findViewById(R.id.region_name)).setText(region.getRegionName());
            // INVISIBLE instead of GONE keeps the mark's space reserved, so rows line up whether
            // or not they are marked.
            view.findViewById(R.id.region_selected).setVisibility(
                    TextUtils.equals(region.getRegionUUID(), mRegionUUIDSelected) ? View.VISIBLE : View.INVISIBLE);
            return view;
        }
    }
}

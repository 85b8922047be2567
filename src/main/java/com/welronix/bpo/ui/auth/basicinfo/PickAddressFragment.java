/*
 * A drill-down address picker in which each level is a new launch of the same activity intent with
 * an updated "address_type" and "parcelable_data". The province level parses cities.json on a
 * background thread, while the city and district levels take their list from the parcel passed by
 * the previous level. Tapping an item that has children starts the next level and carries the name
 * path so far in "pre_address_name". Tapping a leaf posts an EventOfPickAddressFinishFragment on
 * OttoBus. Every registered picker handles it by finishing its activity, and only the province
 * level also sets the result.
 */
package com.welronix.bpo.ui.auth.basicinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.CommonAdapter;
import com.solmero.android.common.utils.Log;
import com.solmero.android.common.viewholder.Res;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.util.BackgroundTaskExecutor;
import com.welronix.bpo.util.JacksonHelper;
import com.welronix.bpo.util.MainThreadTaskExecutor;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.List;

public class PickAddressFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @Res
    ListView listView;

    CommonAdapter adapter;

    /**
     * PROVINCE: 省;CITY: 市;DISTRICT: 县/区
     * */
    public static final int TYPE_PROVINCE = Constants.nextRequestCode();
    public static final int TYPE_CITY = Constants.nextRequestCode();
    public static final int TYPE_DISTRICT = Constants.nextRequestCode();

    /**
     * Read from the intent in init; it decides both the data source in parseAddresses and the
     * branch taken in onItemClick.
     */
    int addressType;// TYPE_PROVINCE, TYPE_CITY or TYPE_DISTRICT

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_pick_address;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Registered in init and unregistered in onDestroy, so pickers still alive lower in the
        // stack also receive the finish event posted by a deeper level.
        OttoBus.register(this);
        // When no "address_type" extra is present, the picker behaves as the city level.
        addressType = getActivity().getIntent().getIntExtra("address_type", TYPE_CITY);
        // Starts with no data; loadTask fills it once parsing finishes.
        adapter =
                new CommonAdapter<BasicAddressInfo>(getActivity(), null, itemBinder,
                        R.layout.list_select_address_item);
        BackgroundTaskExecutor.execute(loadTask);

        // The header and footer spacers shift list positions by one, but onItemClick reads the
        // item from the view tag rather than the index.
        View header = new View(getActivity());
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.doubleP)));
        header.setOnClickListener(v -> onHeaderClick(v));
        listView.addHeaderView(header);
        View footer = new View(getActivity());
        footer.setOnClickListener(v -> onFooterClick(v));
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.doubleP)));
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    // consumes clicks on the spacer so they never reach onItemClick
    /* package */static final void onHeaderClick(View v) {

    }

    // consumes clicks on the spacer so they never reach onItemClick
    /* package */static final void onFooterClick(View v) {

    }

    /**
     * Parsing runs off the main thread, and the adapter is only updated inside the posted
     * updateAdapter call.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            final List<? extends BasicAddressInfo> datas = parseAddresses();
            MainThreadTaskExecutor.post(() -> updateAdapter(datas));
        }

        final void updateAdapter(List<? extends BasicAddressInfo> datas) {
            // A null list means nothing was parsed or no children were found, so the list stays
            // empty.
            if (datas == null) {
                return;
            }
            adapter.setData(datas, 0);
            adapter.notifyDataSetChanged();
        }

        // Returns the child list of the node for the current level, or null.
        List<? extends BasicAddressInfo> parseAddresses() {
            List<? extends BasicAddressInfo> addresses = null;
            Activity activity = getActivity();

            if (addressType == TYPE_PROVINCE) {// country
                CountryInfo info = null;
                try {
                    info = JacksonHelper.parseJsonStream(activity.getAssets().open("cities.json"),
                            CountryInfo.class);
                } catch (IOException e) {
                    // A read or parse failure is only logged, which leaves addresses null.
                    Log.log(e);
                }
                if (info != null && info.items != null) {
                    addresses = info.items;
                }
            } else if (addressType == TYPE_CITY) {// province
                ProvinceInfo info = activity.getIntent().getParcelableExtra("parcelable_data");
                if (info != null && info.items != null) {
                    addresses = info.items;
                }
            } else if (addressType == TYPE_DISTRICT) {// city
                CityInfo info = activity.getIntent().getParcelableExtra("parcelable_data");
                if (info != null && info.items != null) {
                    addresses = info.items;
                }
            }

            return addresses;
        }
    };

    /**
     * Each row is a TextView whose tag holds its BasicAddressInfo, and onItemClick casts that tag
     * to the type for its level.
     */
    private CommonAdapter.ViewBinder<BasicAddressInfo> itemBinder =
            (context, itemView, data, position) -> bindAddressItem(context, itemView, data, position);

    /* package */static final void bindAddressItem(Context context, View itemView,
            BasicAddressInfo data, int position) {
        TextView tv = (TextView) itemView;
        tv.setText(data.name);
        tv.setTag(data);
    }

    @Override
    public void onDestroy() {
        OttoBus.unregister(this);
        // Drops loadTask from the background executor as the fragment is destroyed.
        BackgroundTaskExecutor.removeTask(loadTask);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
        Activity activity = getActivity();

        if (addressType == TYPE_PROVINCE) {// to city
            ProvinceInfo item = (ProvinceInfo) v.getTag();
            // A province with no cities ends the pick right away, using only its own name.
            if (item.items == null || item.items.size() == 0) {// do finish here
                finishWithAddress(item.name, item.code);
                return;
            }
            // Copying the current intent keeps the caller's extras and target activity, and the
            // next three puts override the level, the path and the data.
            Intent intent = new Intent(activity.getIntent());
            intent.putExtra("address_type", TYPE_CITY);
            if (!TextUtils.isEmpty(item.name)) {
                intent.putExtra("pre_address_name", item.name);
            }
            intent.putExtra("parcelable_data", item);
            startActivity(intent);
        } else if (addressType == TYPE_CITY) {
            CityInfo item = (CityInfo) v.getTag();
            String preAddress = activity.getIntent().getStringExtra("pre_address_name");
            // Joins the path with " > ", so pre "A" and city "B" give "A > B"; an empty city name
            // leaves the path unchanged.
            StringBuilder sb = new StringBuilder(preAddress == null ? "" : preAddress);
            if (!TextUtils.isEmpty(item.name)) {
                if (sb.length() > 0) {
                    sb.append(" > ");
                }
                sb.append(item.name);
            }
            // A city with no children finishes with the joined path and the city code.
            if (item.items == null || item.items.size() == 0) {// do finish here
                finishWithAddress(sb.toString(), item.code);
                return;
            }
            Intent intent = new Intent(activity.getIntent());
            intent.putExtra("address_type", TYPE_DISTRICT);
            if (sb.length() > 0) {
                intent.putExtra("pre_address_name", sb.toString());
            }
            intent.putExtra("parcelable_data", item);
            startActivity(intent);
        } else if (addressType == TYPE_DISTRICT) {// do finish here
            BasicAddressInfo item = (BasicAddressInfo) v.getTag();
            String pre = activity.getIntent().getStringExtra("pre_address_name");
            StringBuilder sb = new StringBuilder(pre == null ? "" : pre);
            // The district name is skipped when it equals the whole previous path, for example pre
            // "X" and district "X" still give "X".
            if (!TextUtils.isEmpty(item.name) && !item.name.equals(pre)) {
                if (sb.length() > 0) {
                    sb.append(" > ");
                }
                sb.append(item.name);
            }
            finishWithAddress(sb.toString(), item.code);
        }
    }

    /**
     * Posts the event instead of finishing directly, so every open picker level can close.
     */
    private void finishWithAddress(String name, String code) {
        EventOfPickAddressFinishFragment event = new EventOfPickAddressFinishFragment();
        event.name = name;
        event.code = code;
        OttoBus.post(event);
    }

    @Subscribe
    public void subscribeEvent(EventOfPickAddressFinishFragment event) {
        // Only the province level writes "address_name" and "address_code" as an OK result; the
        // other levels only finish.
        if (addressType == TYPE_PROVINCE) {
            Intent data = new Intent();
            data.putExtra("address_name", event.name);
            data.putExtra("address_code", event.code);
            getActivity().setResult(Activity.RESULT_OK, data);
        }
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

}

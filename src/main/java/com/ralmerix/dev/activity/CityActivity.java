/*
 * Shows a vertical list of place entries from the server, filled by one of three loaders, each
 * calling a different ApiService method. initViews sets up the back button, layout manager and
 * adapter, then calls loadCities for the province list. loadCitiesByRegion and loadCitiesByName
 * are public and fetch the cities of a region or the districts for a name. Each loader adds rows
 * only when the response succeeds and carries at least one item; otherwise the list stays cleared.
 */
package com.ralmerix.dev.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.CityBean;
import com.ralmerix.dev.bean.CityDetail;

import app.list.adapter.CityAdapter;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists cities in a vertical RecyclerView. The adapter is given the `cities` field, so every load
 * clears that same list, refills it and calls notifyDataSetChanged.
 */
public class CityActivity extends BaseActivity implements View.OnClickListener {


    private TextView backImage;
    private List<CityDetail> cities = new ArrayList<>();
    private RecyclerView cityList;

    private CityAdapter cityAdapter;


    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_city);
    }


    public void loadCities() {
        // The list is cleared without notifying the adapter, so the adapter hears of the change
        // only when a non-empty response is added below.
        cities.clear();
        ApiService.getProvinceList(new LoadingCallback<CityBean>(CityBean.class,
                context) {
            @Override
            public void onResponse(CityBean bean) {
                // All three checks must pass before rows are added. A successful response with an
                // empty data list leaves the list cleared.
                if (bean.success() && bean.getData() != null &&
                        bean.getData().size() > 0) {
                    cities.addAll(bean.getData());
                    cityAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // back_image is the only view registered with this listener, so it is the only case
        // handled.
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        backImage = findViewById(R.id.back_image);
        cityList = findViewById(R.id.city_list);
        backImage.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cityList.setLayoutManager(linearLayoutManager);
        // The adapter must exist before any loader runs, because every response callback calls
        // cityAdapter.notifyDataSetChanged. The two public loaders also call it directly, so they
        // need initViews to have run first.
        cityAdapter = new CityAdapter(this, cities);
        cityList.setAdapter(cityAdapter);
        loadCities();
    }

    public void loadCitiesByRegion(String region) {
        cities.clear();
        // Notifying right after clearing removes the old rows while the request is still pending.
        cityAdapter.notifyDataSetChanged();
        ApiService.getCitiesByProvince(region, new LoadingCallback<CityBean>(CityBean.class,
                context) {
            @Override
            public void onResponse(CityBean bean) {
                if (bean.success() && bean.getData() != null &&
                        bean.getData().size() > 0) {
                    cities.addAll(bean.getData());
                    cityAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The name is passed as the argument of getDistrictsByCity. Results replace the list on the same
     * terms as the other loads.
     */
    public void loadCitiesByName(String name) {
        // As in loadCitiesByRegion, the list is emptied and redrawn before the request, so a
        // failed or empty response leaves an empty list on screen.
        cities.clear();
        cityAdapter.notifyDataSetChanged();
        ApiService.getDistrictsByCity(name, new LoadingCallback<CityBean>(CityBean.class,
                context) {
            @Override
            public void onResponse(CityBean bean) {
                if (bean.success() && bean.getData() != null &&
                        bean.getData().size() > 0) {
                    cities.addAll(bean.getData());
                    cityAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}

/* Stand-in for CityPicker's com.zaaach.citypicker.CityPicker (com.zaaach:citypicker, not served here). A small picker:
 * show() opens a dialog listing the located city (when one was set and has a name) and then the popular cities below;
 * a tap reports onPick(position in that list, city), backing out reports onCancel. */
package com.zaaach.citypicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class CityPicker {
    /**
     * Only these nine popular cities are offered here. The real picker lists all cities with
     * search and a side index, so a city it can return may never appear in this stub.
     */
    private static final String[][] HOT_CITIES = {
            {"北京", "北京"}, {"上海", "上海"}, {"广州", "广东"}, {"深圳", "广东"}, {"天津", "天津"},
            {"杭州", "浙江"}, {"南京", "江苏"}, {"成都", "四川"}, {"武汉", "湖北"}};

    private final FragmentActivity activity;
    private final Fragment fragment;
    private OnPickListener listener;
    private LocatedCity locatedCity;

    private CityPicker(FragmentActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static CityPicker from(FragmentActivity activity) {
        return new CityPicker(activity, null);
    }

    public static CityPicker from(Fragment fragment) {
        return new CityPicker(null, fragment);
    }

    public CityPicker enableAnimation(boolean enable) {
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        this.listener = listener;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity city) {
        this.locatedCity = city;
        return this;
    }

    public void show() {
        Context context = activity != null ? activity : fragment.requireActivity();
        final List<City> cities = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (locatedCity != null && locatedCity.getName() != null && !locatedCity.getName().isEmpty()) {
            cities.add(locatedCity);
            labels.add("定位城市：" + locatedCity.getName());
        }
        for (String[] c : HOT_CITIES) {
            cities.add(new City(c[0], c[1], ""));
            labels.add(c[0]);
        }
        new AlertDialog.Builder(context)
                .setTitle("选择城市")
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onLocate is never called here, because this stub has no relocate
                        // control, unlike the real picker.
                        if (listener != null) listener.onPick(which, cities.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) listener.onCancel();
                    }
                })
                .show();
    }
}

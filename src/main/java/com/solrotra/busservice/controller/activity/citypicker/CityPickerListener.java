/*
 * Handles taps on rows of the city list. The City is read from the ViewHolder stored as the row's
 * tag. If its cid differs from the saved current city, its id, name and coordinates are stored in
 * AppSettings and ACTION_CHANGE_CITY is broadcast. The activity finishes in either case.
 */
package com.solrotra.busservice.controller.activity.citypicker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solrotra.busservice.common.AppSettings;
import com.solrotra.busservice.controller.activity.common.BroadcastAction;
import com.solrotra.busservice.model.server_model.app_init_data.City;

public class CityPickerListener implements AdapterView.OnItemClickListener {
    Activity mActivity;

    public CityPickerListener(Activity activity) {
        mActivity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Requires every row view's tag to be a CityPickerAdapter.ViewHolder; any other tag makes
        // the cast throw ClassCastException.
        CityPickerAdapter.ViewHolder holder = (CityPickerAdapter.ViewHolder) view.getTag();


        City city = holder.city;

        if (!city.getCid().equals(AppSettings.getCurCityID())) {
            AppSettings.setCurCityID(city.getCid());
            AppSettings.setCurCityName(city.getName());
            AppSettings.setCurCityLat(city.getLat());
            AppSettings.setCurCityLon(city.getLon());

            //选中了一个新城市
            Intent intent = new Intent(BroadcastAction.ACTION_CHANGE_CITY);
            // This broadcast has no extras, so receivers must read the new city from AppSettings
            // rather than from the Intent.
            mActivity.sendBroadcast(intent);
        }

        mActivity.finish();
    }
}

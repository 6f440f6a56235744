/*
 * Builds a screen with a bus line list backed by BusLineAdapter and BusLineListener. The bus info
 * section is hidden, and a search button asks MainActivity to switch with fragmentTransaction(1).
 */
package com.solrotra.busservice.controller.fragment.bus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solrolor.eservice.R;
import com.solrotra.busservice.controller.activity.main.MainActivity;

public class OffLineBusFragment extends Fragment {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bus_fragment_offline_bus, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        MyOnclickListener onclickListener = new MyOnclickListener();
        listView = (ListView) v.findViewById(R.id.listViewGoRegister);
        // Both the list adapter and the item click handler are constructed from the hosting
        // activity.
        listView.setAdapter(new BusLineAdapter(getActivity()));
        listView.setOnItemClickListener(new BusLineListener(getActivity()));
        LinearLayout busInfoLayout = (LinearLayout) v.findViewById(R.id.busInfoLayout);
        // The bus info section in this layout is always hidden on this screen.
        busInfoLayout.setVisibility(View.GONE);
        Button button = (Button) v.findViewById(R.id.lineSearchButton);
        button.setOnClickListener(onclickListener);

    }

    /**
     * Only lineSearchButton reacts; any other view id is ignored.
     */
    class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lineSearchButton:
                    ((MainActivity) getActivity()).fragmentTransaction(1);
                    break;
                default:
                    break;
            }
        }
    }

}

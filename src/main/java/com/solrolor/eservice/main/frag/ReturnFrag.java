/*
 * Lists orders that can still be returned for the member id from AppSettingsFm, page by page, and
 * lets the user start a return for any single product. onResume and onRefresh reset pageIndex to 0
 * and call httpPost, while onLoadMore increments it first. The AsyncRequest callback stops the
 * matching spinner and passes the response data to initListView. initListView clears the shared
 * list for a first page or an empty result, lets showPage toggle pull-up, and hands the rows to
 * initListData, which appends them and creates the adapter once. Each row lists its order's
 * products, and a product's apply button opens ReturnApplyActivity with that product's JSON.
 */
package com.solrolor.eservice.main.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.pullableview.PullToRefreshLayout;
import com.solrolor.eservice.common.pullableview.PullableListView;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.user.ReturnApplyActivity;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.DensityUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnFrag extends Fragment implements PullToRefreshLayout.OnRefreshListener {

    private View view;
    private PullToRefreshLayout layout;
    private PullableListView listView;

    /**
     * Set in onAttach. It is the context for requests, the adapter, the inflater, separators and
     * intents.
     */
    private Activity activity;
    private int pageIndex = 0;
    private int pageSize = 10;
    private boolean isFreshing = false;
    /**
     * Together with isFreshing, it tells the callback which spinner to stop.
     */
    private boolean isloadMore = false;
    /**
     * Shared with the adapter. Pages are appended here, and it is cleared in place rather than
     * replaced.
     */
    private List<Map<String, Object>> list;
    private CommAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_return_list, container, false);
        initView();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView and onResume, so activity is already set when initView
        // and httpPost use it.
        this.activity = activity;
    }

    private void initView() {
        layout = (PullToRefreshLayout) view.findViewById(R.id.pullLayout_return);
        listView = (PullableListView) view.findViewById(R.id.plv_return);

        listView.setPullUp(false);
        listView.setPullDown(true);
        layout.setOnRefreshListener(this, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, starting again from the first page.
        pageIndex = 0;
        httpPost();
    }

    private void httpPost() {

        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();

        try {
            String relativeUrl = "rejectGoods/1234/reject/canReturn";

            // rowCount is sent as the string "1", alongside the member id and paging values.
            object.put("mid", AppSettingsFm.getMId());
            object.put("pageSize", pageSize);
            object.put("pageIndex", pageIndex);
            object.put("rowCount", "1");

            params.put("param", object);

            // The request is sent inside the try, so a failure while building the parameters means
            // no request is sent at all.
            ConnectUtil.postRequest(activity, relativeUrl, params, new AsyncRequest(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pageIndex = 0;
        isFreshing = true;
        httpPost();
    }

    /**
     * 网络请求的回调
     */
    private class AsyncRequest extends AsyncCallBack {

        public AsyncRequest(Context context) {
            super(context);
        }

        @Override
        protected void resultCallBack(JSONObject result) {
            // Spinners are stopped before parsing, so they end even when the response has no data
            // object.
            if (isFreshing) {
                layout.refreshFinish(0);
                isFreshing = false;
            }
            if (isloadMore) {
                layout.loadmoreFinish(0);
                isloadMore = false;
            }
            try {
                JSONObject object = result.getJSONObject("data");
                initListView(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getLoadingMsg() {
            // Every request here, including refresh and load more, shows the same loading tip.
            return getString(R.string.loading_tip);
        }
    }

    public void initListView(JSONObject object) throws JSONException {
        JSONArray array = new JSONArray();
        // rowCount is the total number of returnable orders. It is used both to decide clearing
        // and to compute paging.
        int rowCount = object.getInt("rowCount");
        array = object.getJSONArray("rejectList");
        // With nothing returned and no list yet, it returns early, leaving the adapter unset and
        // pull-up unchanged.
        if (rowCount < 1 && list == null) {
            return;
        }
        // A first page or an empty result clears the old rows, so a reload replaces the list
        // instead of duplicating it.
        if (pageIndex < 1 && list != null) {
            list.clear();
        } else if (rowCount < 1 && list != null) {
            list.clear();
        }

        // showPage only needs rowCount and pageIndex, so it can run before the rows are added.
        showPage(rowCount);

        initListData(array);

    }

    /**
     * The first call creates the list from the array, and later calls append to it.
     */
    private void initListData(JSONArray array) {
        if (list == null) {
            list = BasicTool.jsonArrToList(array.toString());
        } else {
            list.addAll(BasicTool.jsonArrToList(array.toString()));
        }
        if (adapter == null) {
            // initAdapter also assigns the adapter field itself. The list view is attached only
            // once, and later loads just notify the adapter.
            adapter = initAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private CommAdapter<String> initAdapter() {
        adapter = new CommAdapter<String>(activity, list, R.layout.item_return_order) {
            @Override
            @SuppressLint("InflateParams")
            public void convert(CommViewHolder holder, Map<String, Object> item) {

                holder.setText(R.id.tvOrderCode, String.valueOf(item.get("orderCode")));
                holder.setText(R.id.tvTime, String.valueOf(item.get("postTime")));
                // The product list is turned back into text and parsed again as a JSON array. If
                // parsing fails, the exception is caught and the row shows no products.
                final String jsonStr = String.valueOf(item.get("orderLinePlusList"));
                LinearLayout linProducts = holder.getView(R.id.linProducts);

                // Holder views are reused across rows, so product views from an earlier row must
                // be removed before this row's products are added.
                linProducts.removeAllViews();
                try {
                    final JSONArray array = new JSONArray(jsonStr);
                    LayoutInflater inf = LayoutInflater.from(activity);
                    for (int i = 0; i < array.length(); i++) {

                        final JSONObject productObj = array.getJSONObject(i);
                        View commonProduct = inf.inflate(R.layout.item_common_order, null);

                        ImageView imgProduct = (ImageView) commonProduct.findViewById(R.id.imgProduct);
                        TextView tvName = (TextView) commonProduct.findViewById(R.id.tvName);
                        TextView tvProperty = (TextView) commonProduct.findViewById(R.id.tvProperty);
                        TextView tvPrice = (TextView) commonProduct.findViewById(R.id.tvPrice);
                        TextView tvNum = (TextView) commonProduct.findViewById(R.id.tvNum);
                        TextView tvApplyNow = (TextView) commonProduct.findViewById(R.id.tvApplyNow);
                        tvApplyNow.setVisibility(View.VISIBLE);

                        // getString and getInt throw on a missing field. That ends the loop for
                        // this row and keeps only the products already added.
                        BaseApplication.imageLoader.displayImage(productObj.getString("imgUrl"), imgProduct, BaseApplication.options);

                        int number = productObj.getInt("skuQty");
                        String price = productObj.getString("skuPrice");

                        tvName.setText(productObj.getString("refName"));
                        tvProperty.setText(productObj.getString("property"));
                        tvPrice.setText("¥" + price);
                        tvNum.setText("×" + number);

                        // Builds a 5dp white separator, which is added only between products.
                        View lineView = new View(activity);
                        lineView.setBackgroundColor(getResources().getColor(R.color.pure_white));
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                DensityUtils.dp2px(activity, 5));
                        lineView.setLayoutParams(param);
                        linProducts.addView(commonProduct);
                        // The separator is skipped after the last product. For three products,
                        // separators follow i = 0 and i = 1 only.
                        if (array.length() - 1 != i)
                            linProducts.addView(lineView);
                        tvApplyNow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, ReturnApplyActivity.class);
                                // productObj is a new final variable on each pass, so each button
                                // sends its own product's JSON as the "jsonStr" extra.
                                intent.putExtra("jsonStr", productObj.toString());
                                startActivity(intent);
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };

        return adapter;
    }

    private void showPage(int rowCount) {
        // For 25 rows and pageSize 10, ceil(2.5) - 1 = 2, so pull-up stays on while pageIndex is 0
        // or 1. For 0 rows the result is -1, which keeps pull-up off.
        int totalPage = (int) Math.ceil((double) rowCount / pageSize) - 1;
        if (totalPage > pageIndex) {
            listView.setPullUp(true);
        } else {
            listView.setPullUp(false);
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is advanced before the request, so the response is treated as a later page and
        // appended.
        pageIndex++;
        isloadMore = true;
        httpPost();
    }
}

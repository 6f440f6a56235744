/*
 * Shows a shop's comments, average star score and comment count, loaded page by page from the
 * catering comments service. initView wires the pull layout and sends the first request. onRefresh
 * and onLoadMore set pageIndex and a flag, then call httpPost, whose AsyncRequest callback stops
 * the matching spinner, shows the average score and passes the data to initListData. initListData
 * decides whether the shared list is cleared, initListView appends the new rows and builds the
 * adapter once, and showPage decides whether pulling up may fetch another page. Each request
 * carries type and goodsId from the constructor, plus gid when type is "55".
 */
package com.solrolor.eservice.main.frag;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.adapter.CommAdapter;
import com.solrolor.eservice.adapter.holder.CommViewHolder;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.common.ComParamsSet;
import com.solrolor.eservice.common.cusview.CircularImageView;
import com.solrolor.eservice.common.pullableview.PullToRefreshLayout;
import com.solrolor.eservice.common.pullableview.PullableListView;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrotra.busservice.controller.activity.PreviewPhotoActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantCommentFrag extends Fragment implements PullToRefreshLayout.OnRefreshListener {

    private View view;
    private RatingBar ratingBar;
    private TextView tvScore;
    private TextView tvNumber;
    private PullToRefreshLayout layout;
    private PullableListView listView;
    /**
     * Rows shared with the adapter. It stays null until the first non-empty response, and later
     * pages are added to or cleared from this same object so the adapter keeps seeing it.
     */
    private List<Map<String, Object>> list;
    private CommAdapter<String> adapter;
    /**
     * Zero-based page sent with each request. onRefresh resets it to 0 and onLoadMore increments
     * it.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * isFreshing and isLoading tell the callback which spinner to stop once the response arrives.
     */
    private boolean isFreshing = false;
    private boolean isLoading = false;
    private int star;
    private String type;
    private String goodsId;
    /**
     * Only sent to the server when type is "55".
     */
    private String gid;

    public RestaurantCommentFrag() {
    }

    public RestaurantCommentFrag(String type, String goodsId) {
        this.type = type;
        this.goodsId = goodsId;
    }

    public RestaurantCommentFrag(String type, String goodsId, float star) {
        this.type = type;
        this.goodsId = goodsId;
    }

    public RestaurantCommentFrag(String type, String goodsId, String gid) {
        this.type = type;
        this.goodsId = goodsId;
        this.gid = gid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_restaurant_comment, container, false);
        // initView looks up its widgets inside view, so view must be inflated first.
        initView();
        return view;
    }

    private void initView() {
        ratingBar = (RatingBar) view.findViewById(R.id.rb_restaurant_shop_comment);
        tvScore = (TextView) view.findViewById(R.id.tv_restaurant_shop_comment_number);
        tvNumber = (TextView) view.findViewById(R.id.tv_restaurant_shop_comment_count);
        layout = (PullToRefreshLayout) view.findViewById(R.id.pullRestaurantCommentLayout);
        listView = (PullableListView) view.findViewById(R.id.pullRestaurantCommentlistView);
        listView.setPullDown(true);
        listView.setPullUp(false);
        layout.setOnRefreshListener(this, true);

        // Only this first load shows the loading tip. Refresh and load more pass "", so
        // getLoadingMsg returns an empty message for them.
        httpPost(getString(R.string.loading_tip));
    }

    private void httpPost(String msg) {

        String relativeUrl = "";

        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("orderType", type);
            object.put("shopId", goodsId);
            // type may be null, since only the constructors that take a type set it; the equals
            // call below is made on the literal.
            object.put("type", 5);

            if ("55".equals(type)) {
                object.put("goodsId", gid);
            }

            object.put("pageIndex", pageIndex);
            object.put("pageSize", pageSize);
            // The whole request object travels as the single "param" field.
            params.put("param", object);

            relativeUrl = "catering/1234/catering/qureyComments";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each request gets a new AsyncRequest, which carries the loading text for that request.
        ConnectUtil.postRequest(getActivity(), relativeUrl, params, new AsyncRequest(getActivity(), msg));
    }

    /**
     * The first call creates the list from the JSON array, and later calls append to it, so loaded
     * pages accumulate in one list.
     */
    private void initListView(JSONArray jsonArray) {
        if (list == null) {
            list = BasicTool.jsonArrToList(jsonArray.toString());
        } else {
            list.addAll(BasicTool.jsonArrToList(jsonArray.toString()));
        }
        // The adapter is built once over list, and later calls only notify it. This relies on list
        // remaining the same object after its first assignment.
        if (adapter == null) {
            adapter = new CommAdapter<String>(getActivity(), list, R.layout.item_restaurant_comment) {
                @Override
                public void convert(CommViewHolder holder, Map<String, Object> item) {
                    CircularImageView ivCommentIco = holder.getView(R.id.item_comment_ico);
                    TextView tvCommentUser = holder.getView(R.id.item_comment_name);
                    TextView tvCommentTime = holder.getView(R.id.item_comment_time);
                    RatingBar rbComment = holder.getView(R.id.item_rb_restaurant_comment);
                    TextView tvCommentContent = holder.getView(R.id.item_comment_content);
                    ImageView ivImage1 = holder.getView(R.id.item_comment_image1);
                    ImageView ivImage2 = holder.getView(R.id.item_comment_image2);
                    ImageView ivImage3 = holder.getView(R.id.item_comment_image3);

                    BaseApplication.imageLoader.displayImage(String.valueOf(item.get("mImg")), ivCommentIco, BaseApplication.headOptions);
                    tvCommentUser.setText(String.valueOf(item.get("mName")));
                    tvCommentTime.setText(String.valueOf(item.get("createTime")));
                    try {
                        // A missing or non-numeric star value falls back to a one-star rating.
                        rbComment.setRating(Float.parseFloat(String.valueOf(item.get("star"))));
                    } catch (Exception e) {
                        rbComment.setRating(1);
                    }
                    tvCommentContent.setText(String.valueOf(item.get("content")));

                    String image1 = String.valueOf(item.get("img1"));
                    String image2 = String.valueOf(item.get("img2"));
                    String image3 = String.valueOf(item.get("img3"));
                    // A missing image key is checked on the map value, since String.valueOf
                    // would turn it into "null".
                    if (item.get("img1") != null && !image1.equals("")) {
                        ivImage1.setVisibility(View.VISIBLE);
                        ComParamsSet.setCommentImageHeight(getActivity(), ivImage1);
                        BaseApplication.imageLoader.displayImage(image1, ivImage1, BaseApplication.options);
                        // The tag holds the URL that the click handler reads.
                        ivImage1.setTag(image1);

                        setImageOnClick(ivImage1);
                    } else {
                        ivImage1.setVisibility(View.GONE);
                    }
                    if (item.get("img2") != null && !image2.equals("")) {
                        ivImage2.setVisibility(View.VISIBLE);
                        ComParamsSet.setCommentImageHeight(getActivity(), ivImage2);
                        BaseApplication.imageLoader.displayImage(image2, ivImage2, BaseApplication.options);
                        ivImage2.setTag(image2);

                        setImageOnClick(ivImage2);
                    } else {
                        ivImage2.setVisibility(View.GONE);
                    }
                    if (item.get("img3") != null && !image3.equals("")) {
                        ivImage3.setVisibility(View.VISIBLE);
                        ComParamsSet.setCommentImageHeight(getActivity(), ivImage3);
                        BaseApplication.imageLoader.displayImage(image3, ivImage3, BaseApplication.options);
                        ivImage3.setTag(image3);

                        setImageOnClick(ivImage3);
                    } else {
                        ivImage3.setVisibility(View.GONE);
                    }
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The listener reads the view's tag at click time, not when it is attached. A recycled row
     * view therefore opens the URL set by its most recent convert call.
     */
    private void setImageOnClick(final ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imageUrl = "" + v.getTag();
                PreviewPhotoActivity.show(getActivity(), imageUrl, "uapp");
            }
        });
    }

    /**
     * 根据返回结果显示列表
     */
    public void initListData(JSONObject object) throws JSONException {

        // The comment count from commentsNum drives both the count text and the paging. rowCount
        // only decides whether rows are cleared or skipped.
        int commentNum = object.getJSONObject("commentsNum").getInt("num");
        int rowCount = object.getInt("rowCount");
        JSONArray array = object.getJSONArray("data");

        // With no rows and no list yet, it returns before the count text, list or adapter are
        // touched, so the screen keeps its initial state.
        if (rowCount < 1 && list == null) {
            return;
        }

        // An empty result or a first page clears the old rows, so a refresh replaces the list
        // instead of adding to it. Later pages are appended.
        if (rowCount < 1 && list != null) {
            list.clear();
        } else if (pageIndex < 1 && list != null) {
            list.clear();
        }

        tvNumber.setText(commentNum + getString(R.string.group_meal_comment_number));

        initListView(array);

        // Paging is based on the total comment count, not on the rows in this response.
        showPage(commentNum);
    }

    private void showPage(int rowCount) {

        // The last zero-based page index is derived from the count. For 25 rows and pageSize 10,
        // ceil(2.5) - 1 = 2, so pull-up stays on while pageIndex is 0 or 1. For 10 rows the result
        // is 0, and for 0 rows it is -1, so pull-up is off from the start.
        int totalPage = (int) Math.ceil((double) rowCount / pageSize) - 1;
        if (totalPage > pageIndex) {
            listView.setPullUp(true);
        } else {
            listView.setPullUp(false);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A refresh starts again from the first page. initListData then clears the list because
        // pageIndex is 0.
        pageIndex = 0;
        isFreshing = true;
        httpPost("");
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is advanced before the request, so the response is appended as the next page.
        pageIndex++;
        isLoading = true;
        httpPost("");
    }

    private class AsyncRequest extends AsyncCallBack {

        private String msg = "";

        public AsyncRequest(Context context, String msg) {
            super(context);
            this.msg = msg;
        }

        @Override
        protected void resultCallBack(JSONObject result) {
            super.resultCallBack(result);
            try {

                // Spinners are stopped before any parsing, so they end even when the response
                // lacks the expected fields.
                if (isFreshing) {
                    layout.refreshFinish(0);
                    isFreshing = false;
                }

                if (isLoading) {
                    layout.loadmoreFinish(0);
                    isLoading = false;
                }

                JSONObject object = result.getJSONObject("data");

                // A missing sumStar throws a JSONException to the outer catch, which skips the
                // list update for this response.
                tvScore.setText(object.getString("sumStar") + "分");

                try {
                    // If sumStar is not a number, both the rating bar and the score text fall back
                    // to 5.
                    ratingBar.setRating(Float.valueOf(object.getString("sumStar")));
                } catch (Exception e) {
                    ratingBar.setRating(5);
                    tvScore.setText("5分");
                }

                // Errors in commentsNum, rowCount or data also end up in the outer catch.
                initListData(object);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String getLoadingMsg() {
            return msg;
        }
    }
}

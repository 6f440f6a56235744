/*
 * Builds the pages, titles and indicator dots for an image carousel from a JSON array of items.
 * Each getImgList overload inflates one image page per entry and loads its picture through the
 * app's shared image loader. Depending on how the handler was built, it also attaches a click
 * handler that opens an external app, a detail screen, a web page or a feature screen. The
 * three-argument constructor sets type, which drives addImages, and the four-argument one sets
 * flag, which drives the three-argument getImgList; each leaves the other field at 0. getTitles
 * and getDots depend on neither setting.
 */
package com.solrolor.eservice.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.main.NewHeadLindsDetailActivity;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.main.restaurant.ShopMainActivity;
import com.solrolor.eservice.main.webmall.WebActivity;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.T;
import com.solrotra.busservice.base.ui.view.LoadingView;
import com.solrotra.busservice.controller.activity.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页轮播组件数据处理
 *
 */
public class ViewPageDataHandler {

    /**
     * Page kinds compared against type in addImages: TYPE_HOME entries are objects with imgSrc,
     * urlType and imgUrl, and TYPE_DETAIL entries are plain image address strings.
     */
    public static int TYPE_HOME = 1;
    public static int TYPE_DETAIL = 2;
    private Context context = null;
    /**
     * Container that getDots clears and refills with indicator dots.
     */
    private LinearLayout pointLinear;
    private int type;
    /**
     * Set only by the four-argument constructor; when it equals 1 the three-argument getImgList
     * wires click handlers, otherwise its pages are display only.
     */
    private int flag;
    /**
     * Leaves flag at 0, so pages from the three-argument getImgList get no click handlers; pairs
     * with the two-argument getImgList.
     */
    public ViewPageDataHandler(Context context,LinearLayout pointLinear,int type){
        this.context = context;
        this.pointLinear = pointLinear;
        this.type = type;
    }

    /**
     * tmp is never read and only makes this signature differ from the other constructor; type
     * stays 0, matching neither TYPE_HOME nor TYPE_DETAIL.
     */
    public ViewPageDataHandler(Context context,LinearLayout pointLinear,int flag ,String tmp){
        this.context = context;
        this.pointLinear = pointLinear;
        this.flag = flag;
    }

    /**
     * 获取图片页面列表
     *
     * @param advArray
     * @param size
     * @param img
     * @return
     */
    @SuppressLint("InflateParams")
    public List<View> getImgList(JSONArray advArray, int size, ImageView img) {
        List<View> mList = new ArrayList<View>();
        LayoutInflater mInflater = LayoutInflater.from(context);
        mList.clear();
        JSONObject obj = null;
        // size, not advArray.length(), bounds the loop, so any index past the array's end makes
        // getJSONObject throw; that entry is logged and skipped.
        for (int i = 0; i < size; i++) {
            try {
                obj = advArray.getJSONObject(i);
                View view = mInflater.inflate(R.layout.item_viewpager_image, null);
                final ImageView image = (ImageView) view.findViewById(R.id.item_viewpager_image);
                final String imgSrc = String.valueOf(obj.get("imgSrc"));
                BaseApplication.imageLoader.displayImage(imgSrc, image, BaseApplication.advOptions);
                // Only the first entry's picture is copied into the optional img view.
                if (img != null && i == 0) {
                    BaseApplication.imageLoader.displayImage(imgSrc, img, BaseApplication.advOptions);
                }
                if(flag == 1){
                    // Read once when the page is built and captured by the listener; getInt throws
                    // for a missing or non-numeric urlType, which skips mList.add, so that entry
                    // gets no page at all.
                    final String urlType = String.valueOf(obj.getInt("urlType"));
                    // The entry is stored as a JSON string and parsed back on each click.
                    image.setTag(obj.toString());
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                JSONObject urlobj = new JSONObject((String)v.getTag());
                                // urlType 0 hands imgSrc to whatever external app handles that
                                // address; any other value opens the detail screen for reId.
                                if (urlType.equals("0")) {
                                    String imgOuterName = urlobj.getString("imgSrc");
                                    if (BasicTool.isNotEmpty(imgOuterName)) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(imgOuterName);
                                        intent.setData(content_url);
                                        // NEW_TASK lets startActivity work when context is not an
                                        // Activity.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } else {
                                        T.showLong(context, "哎呀！这个看不了啊！");
                                    }
                                } else {
                                    String idString = urlobj.getString("reId");
                                    Intent intent = new Intent(context, NewHeadLindsDetailActivity.class);
                                    intent.putExtra("id", idString);
                                    // A reId of "0" counts as no target and shows the toast
                                    // instead.
                                    if (!idString.equals("0")) {
                                        context.startActivity(intent);
                                    } else {
                                        T.showLong(context, "哎呀！这个看不了啊！");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                mList.add(view);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mList;
    }

    /**
     * 获取图片页面列表
     *
     * @param advArray
     * @param size
     * @return
     */
    public List<View> getImgList(JSONArray advArray, int size) {
        List<View> mList = new ArrayList<>();
        mList.clear();
        addImages(advArray, size, mList);
        // With exactly two entries the pages are added twice, giving four pages in the order A, B,
        // A, B; every other size gives one page per entry.
        if(size == 2){
            addImages(advArray, size, mList);
        }
        return mList;
    }

    @SuppressLint("InflateParams")
    private void addImages(JSONArray advArray, int size, List<View> mList) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        JSONObject obj = null;
        // Each entry has its own try, so a malformed entry is logged and the loop goes on with the
        // next index.
        for (int i = 0; i < size; i++) {
            try {
                obj = null;
                View view = mInflater.inflate(R.layout.item_viewpager_image, null);
                final ImageView image = (ImageView) view.findViewById(R.id.item_viewpager_image);
                String imgSrc = "";
                // With any type other than TYPE_HOME or TYPE_DETAIL neither branch runs, so the
                // page reads no image source from the array and gets no click handler.
                if(type == TYPE_HOME){
                    obj = advArray.getJSONObject(i);
                    imgSrc = String.valueOf(obj.get("imgSrc"));
                }else if(type == TYPE_DETAIL){
                    imgSrc = advArray.getString(i);
                }
                BaseApplication.imageLoader.displayImage(imgSrc, image, BaseApplication.advOptions);
                // The page is added before the click wiring, so an entry whose urlType fails still
                // yields a visible page.
                mList.add(view);
                if(type == TYPE_HOME){
                    // The JSONObject itself is the tag and is read back in onClick without
                    // re-parsing.
                    image.setTag(obj);
                    // 缺少 urlType 时抛出异常，跳过点击事件
                    String.valueOf(obj.getInt("urlType"));
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject urlobj = (JSONObject)v.getTag();
                            String currentUrl = "";
                            try {
                                // An empty imgUrl returns without any action, while a missing one
                                // throws, is only logged, and falls through with no target, which
                                // ends in the toast below.
                                String skipUrl = urlobj.getString("imgUrl");
                                if(skipUrl != null){
                                    currentUrl = skipUrl;
                                }
                                if(currentUrl.equals("")){
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Spaces are stripped and full-width commas normalised. Except for web
                            // addresses, only the part before the first "-" is used, e.g.
                            // "bus|static_page|p1-x" gives "bus|static_page|p1".
                            currentUrl = currentUrl.replaceAll(" ", "");
                            currentUrl = currentUrl.replaceAll("，", ",");
                            String edUrls[] = currentUrl.split("-");
                            String realUrl = (currentUrl.startsWith("http://") || currentUrl.startsWith("https://")) ? currentUrl : edUrls[0];
                            try {
                                // Pipe-separated targets of the form module|page|argument are
                                // checked first, then web addresses go to WebActivity, and
                                // anything else shows the toast.
                                if(realUrl.contains("|")){
                                    Intent intent = new Intent();
                                    // split takes a regular expression, so the pipe is escaped; at
                                    // least three parts are required because attr[2] is read.
                                    String attr[] = realUrl.split("\\|");
                                    if(attr.length >= 3){
                                        if("bus".equals(attr[0])){//公交易
                                            if("static_page".equals(attr[1])){
                                                // A logged-in user first gets bus login data
                                                // initialised behind a loading view: only onSuccess
                                                // opens MainActivity with attr[2] as the static
                                                // page, an invalid token opens the login screen, and
                                                // onFail does nothing here.
                                                if(AppSettingsFm.getLoginStatus()){
                                                    LoadingView.self().show(context, "初始化数据中...");
                                                    InitZteBusData.initBusLoginData(new InitBusInterface() {
                                                        @Override
                                                        public void onSuccess() {
                                                            Intent intent = new Intent(context, MainActivity.class);
                                                            intent.putExtra("static_page",attr[2]);
                                                            context.startActivity(intent);
                                                        }

                                                        @Override
                                                        public void onTokenInvalid() {
                                                            context.startActivity(new Intent(context, LoginActivity.class));
                                                        }

                                                        @Override
                                                        public void onFail() {
                                                        }
                                                    });
                                                }else{
                                                    context.startActivity(new Intent(context, LoginActivity.class));
                                                }
                                                // Returning here keeps bus static pages from also
                                                // reaching the fallback below, whichever login path
                                                // ran.
                                                return;
                                            }
                                        }else if("catering".equals(attr[0])){//餐饮
                                            if("shop_detail".equals(attr[1])){//商铺详情
                                                Intent shopIntent = new Intent(context, ShopMainActivity.class);
                                                // For example, "catering|shop_detail|42" opens
                                                // ShopMainActivity with sid "42".
                                                Object sid = attr[2];
                                                String shopId = String.valueOf(sid);
                                                shopIntent.putExtra("sid", shopId);
                                                context.startActivity(shopIntent);
                                                return;
                                            }
                                        }else if("ehome".equals(attr[0])){//e家

                                        }
                                    }
                                    //跳到圈子
                                    String cName = "com.solrolor.eservice.main.social.PapaActivity";
                                    PackageManager packageManager = context.getPackageManager();
                                    Class<?> cls = Class.forName(cName);
                                    intent.setClass(context, cls);
                                    if (intent.resolveActivity(packageManager) != null) {
                                        context.startActivity(intent);
                                    }
                                }else if (realUrl.startsWith("http://")||realUrl.startsWith("https://")){
                                    Intent intent = new Intent(context,WebActivity.class);
                                    intent.putExtra("title", "e家商城");
                                    intent.putExtra("from","h5");
                                    intent.putExtra("url",realUrl);
                                    context.startActivity(intent);
                                } else {
                                    T.showLong(context, "哎呀！这个看不了啊！");
                                }
                            } catch (Exception e) {
                                // Catching Exception covers both JSON errors and the class lookup
                                // failing, so a failing target is only logged.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取图片列表标题
     *
     * @param advArray
     * @param size
     * @return
     */
    public List<String> getTitles(JSONArray advArray, int size) {
        List<String> mList = new ArrayList<String>();
        // Returns null rather than an empty list when size is below 1, and also returns null when
        // any entry lacks a name, discarding titles already read.
        if (size >= 1) {
            try {
                for (int i = 0; i < size; i++) {
                    JSONObject obj = advArray.getJSONObject(i);
                    mList.add(obj.getString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else
            return null;
        return mList;
    }

    /**
     * 根据图片大小生成轮播点
     *
     * @param size
     * @return
     */
    public List<ImageView> getDots(int size) {
        List<ImageView> dots = new ArrayList<ImageView>();
        // At least one dot is produced, so an empty carousel still shows a single selected dot.
        if (size < 1) {
            dots.add(getDotView(0));
        } else
            for (int i = 0; i < size; i++) {
                dots.add(getDotView(i));
            }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 10 is a right margin in raw pixels, not dp, separating the dots.
        params.setMargins(0, 0, 10, 0);
        // Old dots are removed first so repeated calls do not stack indicators.
        pointLinear.removeAllViews();
        for (int i = 0; i < dots.size(); i++) {
            pointLinear.addView(dots.get(i), params);
        }
        return dots;
    }

    /**
     * 获取轮播点
     *
     * @param id
     * @return
     */
    private ImageView getDotView(int id) {
        ImageView pointView = new ImageView(context);
        // Only the first dot starts selected; nothing in this class changes a dot's drawable after
        // creation.
        if (id == 0) {
            pointView.setBackgroundResource(R.drawable.uapp_icon_dot_sel);
        } else
            pointView.setBackgroundResource(R.drawable.uapp_icon_dot_unsel);
        return pointView;
    }
}

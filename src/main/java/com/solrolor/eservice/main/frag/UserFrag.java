/*
 * Builds the user-center screen hosted by MainActivity: a header with avatar and display name,
 * shop order shortcuts, web-mall entries, bus-service entries and an admin-only menu. onCreateView
 * inflates the layout, and initView wires nearly every row to this fragment's onClick, which
 * requires a login and a loaded profile before routing to the target activity. When the fragment
 * is visible, onResume posts a member-info request. Its callback stores the profile in
 * BaseMainApp.userUapp and redraws the header through textSetData. onResume also starts the bus
 * login check, whose InitBusInterface callbacks show or hide the bus and admin areas, while
 * setMyMsgTipCount drives the message badge from outside.
 */
package com.solrolor.eservice.main.frag;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.solrolor.eservice.R;
import com.solrolor.eservice.base.BaseApplication;
import com.solrolor.eservice.base.BaseMainApp;
import com.solrolor.eservice.bean.UserUapp;
import com.solrolor.eservice.common.AppSettingsFm;
import com.solrolor.eservice.common.InitBusInterface;
import com.solrolor.eservice.common.InitZteBusData;
import com.solrolor.eservice.common.cusview.CircularImageView;
import com.solrolor.eservice.core.AsyncCallBack;
import com.solrolor.eservice.main.MainActivity;
import com.solrolor.eservice.main.OrderListActivity;
import com.solrolor.eservice.main.login.LoginActivity;
import com.solrolor.eservice.main.user.UserInfoActivity;
import com.solrolor.eservice.main.user.UserSettingActivity;
import com.solrolor.eservice.main.webmall.WebActivity;
import com.solrolor.eservice.utils.BasicTool;
import com.solrolor.eservice.utils.ConnectUtil;
import com.solrolor.eservice.utils.UappHelper;
import com.solrotra.busservice.base.ui.view.BadgeView;
import com.solrotra.busservice.common.helper.AppHelper;
import com.solrotra.busservice.controller.activity.MyCardPayRecordActivity;
import com.solrotra.busservice.controller.activity.MyMessageActivity;
import com.solrotra.busservice.controller.activity.MyReleasedNotiActivity;
import com.solrotra.busservice.controller.activity.MyServiceCenterActivity;
import com.solrotra.busservice.controller.activity.my_apply.MyApplyActivity;
import com.solrotra.busservice.controller.activity.my_comment.MyCommentActivity;
import com.solrotra.busservice.controller.activity.my_feedback.MyComplaintAndPraiseActivity;
import com.solrotra.busservice.model.sqlite.SQLiteAppHelper;
import com.solrotra.busservice.thirdparty.umeng.message.PushMsgHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements InitBusInterface so InitZteBusData.initBusLoginData(this) can report back through
 * onSuccess, onFail and onTokenInvalid.
 */
public class UserFrag extends Fragment implements View.OnClickListener, InitBusInterface {
    /**
     * Host activity, set in onAttach; every navigation Intent, the contact-us page and the back
     * action use it, so it must be set before any click arrives.
     */
    private MainActivity activity;

    //标题
    private TextView title_content_text;
    private ImageView title_left_back;
    private CircularImageView headImg;
    private TextView tvUserName;

    private LinearLayout my_apply_lay;
    private LinearLayout my_say_lay;
    private LinearLayout my_swipe_lay;
    private LinearLayout my_complaints_praise_lay;
    /**
     * Admin-only menu container; only onSuccess can make it visible, and only when BaseMainApp
     * reports a bus admin.
     */
    private LinearLayout admin_specmenu_lay;
    /**
     * Bus-service section whose visibility is decided solely by the InitBusInterface callbacks,
     * never by initView.
     */
    private LinearLayout bus_lay;
    //消息小红点
    private BadgeView myMsgBadgeView;

    /**
     * Root view from onCreateView; initView and onHiddenChanged look up children through it, so it
     * must be assigned before either runs.
     */
    private View view;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.frag_user1, container, false);
        // initView reads from view, so inflation has to happen first.
        initView();
        return view;
    }

    // 初始化
    private void initView() {
        // 顶部标题栏
        title_left_back = (ImageView) view.findViewById(R.id.title_left_back);
        // The back arrow shows only when BaseMainApp.isHome is false; onHiddenChanged re-applies
        // the same rule each time the fragment is shown again.
        if (!BaseMainApp.getInstance().isHome) {
            title_left_back.setVisibility(View.VISIBLE);
        } else {
            title_left_back.setVisibility(View.GONE);
        }
        title_left_back.setOnClickListener(this);
        // The text label beside the back arrow copies the arrow's visibility, so the two always
        // appear or disappear together.
        view.findViewById(R.id.title_left_back_word).setVisibility(title_left_back.getVisibility());
        headImg = (CircularImageView) view.findViewById(R.id.head_portrait);
        tvUserName = (TextView) view.findViewById(R.id.user_center_username);


        title_content_text = (TextView) view.findViewById(R.id.title_content_text);
        title_content_text.setVisibility(View.VISIBLE);
        title_content_text.setText("用户中心");

        ImageView user_center_set = (ImageView) view.findViewById(R.id.user_center_set);
        user_center_set.setVisibility(View.VISIBLE);
        user_center_set.setOnClickListener(this);

        bus_lay = (LinearLayout) view.findViewById(R.id.bus_lay);

        RelativeLayout linMyOrders = (RelativeLayout) view.findViewById(R.id.linMyOrders);
        linMyOrders.setOnClickListener(this);

        RelativeLayout contact_us_rel = (RelativeLayout) view.findViewById(R.id.contact_us_rel);
        // Contact-us has its own listener instead of this fragment's onClick, so it opens without
        // the login, profile and token checks; the page URL is the main host URL with
        // contact_us.html appended.
        contact_us_rel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("title", "联系我们");
                intent.putExtra("from", "h5");
                intent.putExtra("url", BaseMainApp.getInstance().getMainHostUrl(activity) + "contact_us.html");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.bus_slide_in_right, R.anim.bus_slide_out_left);
            }
        });

        // The five order-status rows and the six web-mall rows below all route to onClick and are
        // told apart there by view id.
        LinearLayout unpay_lay = (LinearLayout) view.findViewById(R.id.unpay_lay);
        unpay_lay.setOnClickListener(this);
        LinearLayout undeliv_lay = (LinearLayout) view.findViewById(R.id.undeliv_lay);
        undeliv_lay.setOnClickListener(this);
        LinearLayout unarriv_lay = (LinearLayout) view.findViewById(R.id.unarriv_lay);
        unarriv_lay.setOnClickListener(this);
        LinearLayout unrated_lay = (LinearLayout) view.findViewById(R.id.unrated_lay);
        unrated_lay.setOnClickListener(this);
        LinearLayout returns_lay = (LinearLayout) view.findViewById(R.id.returns_lay);
        returns_lay.setOnClickListener(this);
        LinearLayout returns_ll = (LinearLayout) view.findViewById(R.id.returns_ll);
        returns_ll.setOnClickListener(this);

        LinearLayout e_balance_ll = (LinearLayout) view.findViewById(R.id.e_balance_ll);
        e_balance_ll.setOnClickListener(this);

        LinearLayout coupon_ll = (LinearLayout) view.findViewById(R.id.coupon_ll);
        coupon_ll.setOnClickListener(this);

        LinearLayout goods_collect_ll = (LinearLayout) view.findViewById(R.id.goods_collect_ll);
        goods_collect_ll.setOnClickListener(this);

        LinearLayout comment_ll = (LinearLayout) view.findViewById(R.id.comment_ll);
        comment_ll.setOnClickListener(this);

        LinearLayout sale_center_ll = (LinearLayout) view.findViewById(R.id.sale_center_ll);
        sale_center_ll.setOnClickListener(this);

        // The avatar goes through onClick like the other rows, so tapping it while logged out
        // opens the login screen rather than the profile page.
        headImg.setOnClickListener(this);

        my_apply_lay = (LinearLayout) view.findViewById(R.id.my_apply_lay);
        my_say_lay = (LinearLayout) view.findViewById(R.id.my_say_lay);
        my_swipe_lay = (LinearLayout) view.findViewById(R.id.my_swipe_lay);
        my_complaints_praise_lay = (LinearLayout) view.findViewById(R.id.my_complaints_praise_lay);
        my_apply_lay.setOnClickListener(this);
        my_say_lay.setOnClickListener(this);
        my_swipe_lay.setOnClickListener(this);
        my_complaints_praise_lay.setOnClickListener(this);

        //初始化管理员特权菜单区
        admin_specmenu_lay = (LinearLayout) view.findViewById(R.id.admin_specmenu_lay);
        LinearLayout myReleasedNoti_lay = (LinearLayout) view.findViewById(R.id.myReleasedNoti_lay);
        LinearLayout myMessage_lay = (LinearLayout) view.findViewById(R.id.myMessage_lay);
        LinearLayout myMessageBadgeLayout = (LinearLayout) view.findViewById(R.id.myMessageBadgeLayout);
        LinearLayout serviceCenter_lay = (LinearLayout) view.findViewById(R.id.serviceCenter_lay);
        myReleasedNoti_lay.setOnClickListener(this);
        myMessage_lay.setOnClickListener(this);
        myMessageBadgeLayout.setOnClickListener(this);
        serviceCenter_lay.setOnClickListener(this);
        //初始化消息小红点BadgeView
        myMsgBadgeView = new BadgeView(getActivity(), myMessageBadgeLayout);
        myMsgBadgeView.setBadgePosition(5);
        myMsgBadgeView.setTextSize(12);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onResume() {

        super.onResume();
        // isVisible() is false while the fragment is hidden behind another tab, so the refresh
        // runs only for the tab on screen; onHiddenChanged redraws the header when it is shown
        // later.
        if (isVisible()) {
            // Draws the header from the cached profile at once, before the network refresh below
            // replaces it.
            textSetData();

            if (AppSettingsFm.getLoginStatus()) {
                // Flag 2 marks the background refresh with an empty loading message; on an invalid
                // token its callback clears the stored login instead of opening the login screen.
                httpPost(2, "");
                // 公交区随会员的公交权限显示（同首页的公交入口）
                if (BasicTool.isAccess("2") && !BasicTool.isFroze("2")) {
                    InitZteBusData.initBusLoginData(this);
                } else {
                    onFail();
                }
            } else {
                // Logged-out users never see the bus or admin areas.
                onFail();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible. It repeats the back-arrow rule from
        // initView, so a change to isHome while hidden is picked up, and it redraws the header. It
        // does not re-run the profile request or bus check that onResume performs.
        if (!hidden) {
            if (!BaseMainApp.getInstance().isHome) {
                title_left_back.setVisibility(View.VISIBLE);
            } else {
                title_left_back.setVisibility(View.GONE);
            }
            title_left_back.setOnClickListener(this);
            view.findViewById(R.id.title_left_back_word).setVisibility(title_left_back.getVisibility());
            textSetData();
        }
    }

    /**
     * Builds and sends the member-info request: flags 1 and 2 both post param = {"mid": current
     * member id} to the member-info path. The flag and msg go to UserCenterTask, where msg becomes
     * the loading text. A JSONException while building the body is only printed, and no request is
     * sent.
     */
    private void httpPost(int flag, String msg) {
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        String relativeUrl = "";
        try {
            if (flag == 1 || flag == 2) {
                relativeUrl = "member/1234/getMemberInfoCenter";
                object.put("mid", AppSettingsFm.getNewMId());
                params.put("param", object);
            }
            // The callback is created with getActivity() as its context, along with the caller's
            // flag and message.
            ConnectUtil.postRequest(getActivity(), relativeUrl, params, new UserCenterTask(getActivity(), flag, msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for the member-info request; it keeps the caller's flag so token failure is handled
     * differently for the onResume refresh (2) and the click-triggered sync (1).
     */
    private class UserCenterTask extends AsyncCallBack {
        int flag;
        String msg;

        public UserCenterTask(Context context, int flag, String msg) {
            super(context);
            this.flag = flag;
            this.msg = msg;
        }

        /**
         * Empty for the onResume refresh, a sync message for the click path.
         */
        @Override
        public String getLoadingMsg() {
            return msg;
        }

        @Override
        protected void resultCallBack(JSONObject result) {
            try {
                // Expects a data object; if it or any field read below is missing, the
                // JSONException is printed and the header is left unchanged.
                JSONObject object = result.getJSONObject("data");
                if (flag == 1 || flag == 2) {
                    // A state of "0" means the profile sits in baseMemberInfo. It is parsed with
                    // Gson into UserUapp, stored on the shared BaseMainApp instance where onClick
                    // and textSetData read it, then redrawn. Any other state shows the server's
                    // msg text as a toast.
                    if ("0".equals(object.getString("state"))) {
                        BaseMainApp.getInstance().userUapp = new Gson()
                                .fromJson(object.getJSONObject("baseMemberInfo").toString(), UserUapp.class);
                        UserFrag.this.textSetData();
                    } else {
                        Toast.makeText(UserFrag.this.getActivity(), object.getString("msg"),
                                2000).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void resultCallBackTokeninValid(JSONObject result) {
            // Background refresh (flag 2): clear the stored login info and redraw the header. Any
            // other flag: redraw, then send the user straight to LoginActivity.
            if (flag == 2) {
                UappHelper.clearLoginInfo();
                UserFrag.this.textSetData();
            } else {
                UserFrag.this.textSetData();
                UserFrag.this.startActivity(new Intent(UserFrag.this.activity, LoginActivity.class));
            }

        }
    }

    /**
     * Fills the header. With a login and a cached profile, the name is the first of: member id
     * (non-empty and not exactly 28 characters), phone, email, else blank. For example, a
     * 28-character member id with a phone set shows the phone. Without a login or profile it shows
     * the default avatar and the login/register prompt.
     */
    public void textSetData() {
        if (AppSettingsFm.getLoginStatus() && BaseMainApp.getInstance().userUapp != null) {

            String memberId = BaseMainApp.getInstance().userUapp.getMember_id();
            String phone = BaseMainApp.getInstance().userUapp.getPhone();
            String email = BaseMainApp.getInstance().userUapp.getEmail();
            if (BasicTool.isNotEmpty(memberId) && memberId != null
                    && memberId.length() != 28) {
                tvUserName.setText(memberId);
            } else if (BasicTool.isNotEmpty(phone)) {
                tvUserName.setText(phone);
            } else if (BasicTool.isNotEmpty(email)) {
                tvUserName.setText(email);
            } else {
                tvUserName.setText("");
            }
            // The avatar URL from the profile is loaded into the round image with the app-wide
            // loader and its shared head options.
            BaseApplication.imageLoader.displayImage(
                    BaseMainApp.getInstance().userUapp.getUser_image(),
                    headImg, BaseApplication.headOptions);
        } else {
            headImg.setImageResource(R.drawable.head3_img);
            tvUserName.setText("登录/注册");
        }
    }

    @Override
    public void onClick(View v) {
        // Every row routed here is gated in order. No login opens LoginActivity. A login without a
        // cached profile starts a sync request (flag 1) and drops this tap. An empty stored token
        // also opens LoginActivity. Only then does the id switch run, so after a sync the user
        // must tap again.
        if (!AppSettingsFm.getLoginStatus()) {
            startActivity(new Intent(activity, LoginActivity.class));
            return;
        } else if (BaseMainApp.getInstance().userUapp == null) {
            httpPost(1, "正在同步个人信息...");
            return;
        } else {
            // The token is read once and forwarded to every web-mall page below.
            String token = AppSettingsFm.getTokenUapp();
            if ("".equals(token)) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return;
            }
            switch (v.getId()) {
                case R.id.title_left_back:
                    activity.onBackPressed();
                    break;
                case R.id.user_center_set: {
                    startActivity(new Intent(activity, UserSettingActivity.class));
                    break;
                }

                case R.id.head_portrait:
                    startActivity(new Intent(activity, UserInfoActivity.class));
                    break;
                case R.id.linMyOrders:
                    // Order entries share one activity; the from extra selects the list, all here
                    // and unpay, undeliv, unarriv, unrated or returns below.
                    startActivity(new Intent(activity, OrderListActivity.class).putExtra("from", "all"));
                    break;
                // e家待付款
                case R.id.unpay_lay: {
                    startActivity(new Intent(activity, OrderListActivity.class).putExtra("from", "unpay"));
                    break;
                }
                // e家待发货
                case R.id.undeliv_lay: {
                    startActivity(new Intent(activity, OrderListActivity.class).putExtra("from", "undeliv"));
                    break;
                }
                // e家待收货
                case R.id.unarriv_lay: {
                    startActivity(new Intent(activity, OrderListActivity.class).putExtra("from", "unarriv"));
                    break;
                }
                // e家待评价
                case R.id.unrated_lay: {
                    startActivity(new Intent(activity, OrderListActivity.class).putExtra("from", "unrated"));
                    break;
                }
                // e家退款/退货
                case R.id.returns_lay: {
                    startActivity(new Intent(activity, OrderListActivity.class).putExtra("from", "returns"));
                    break;
                }
                // e家商城网页入口，功能被冻结时只提示
                case R.id.e_balance_ll:
                    if (BasicTool.isFroze("1")) {
                        Toast.makeText(getActivity(),
                                "e家功能被冻结", 2000).show();
                    } else {
                        // WebActivity learns which entry opened it through from, which matches the
                        // view id name, and gets the token. The six mall entries differ only in
                        // this from value and each checks the freeze flag for code "1" on its own.
                        startActivity(new Intent(activity, WebActivity.class)
                                .putExtra("from", "e_balance_ll")
                                .putExtra("token", token)
                                .putExtra("title", "e家商城"));

                    }
                    break;
                case R.id.coupon_ll:
                    if (BasicTool.isFroze("1")) {
                        Toast.makeText(getActivity(),
                                "e家功能被冻结", 2000).show();
                    } else {
                        startActivity(new Intent(activity, WebActivity.class)
                                .putExtra("from", "coupon_ll")
                                .putExtra("token", token)
                                .putExtra("title", "e家商城"));
                    }
                    break;
                case R.id.goods_collect_ll:
                    if (BasicTool.isFroze("1")) {
                        Toast.makeText(getActivity(),
                                "e家功能被冻结", 2000).show();
                    } else {
                        startActivity(new Intent(activity, WebActivity.class)
                                .putExtra("from", "goods_collect_ll")
                                .putExtra("token", token)
                                .putExtra("title", "e家商城"));
                    }
                    break;
                case R.id.comment_ll:
                    if (BasicTool.isFroze("1")) {
                        Toast.makeText(getActivity(),
                                "e家功能被冻结", 2000).show();
                    } else {
                        startActivity(new Intent(activity, WebActivity.class)
                                .putExtra("from", "comment_ll")
                                .putExtra("token", token)
                                .putExtra("title", "e家商城"));
                    }
                    break;
                case R.id.returns_ll:
                    if (BasicTool.isFroze("1")) {
                        Toast.makeText(getActivity(),
                                "e家功能被冻结", 2000).show();
                    } else {
                        startActivity(new Intent(activity, WebActivity.class)
                                .putExtra("from", "returns_ll")
                                .putExtra("token", token)
                                .putExtra("title", "e家商城"));
                    }
                    break;
                case R.id.sale_center_ll:
                    if (BasicTool.isFroze("1")) {
                        Toast.makeText(getActivity(),
                                "e家功能被冻结", 2000).show();
                    } else {
                        startActivity(new Intent(activity, WebActivity.class)
                                .putExtra("from", "sale_center_ll")
                                .putExtra("token", token)
                                .putExtra("title", "e家商城"));
                    }
                    break;
                //我的申请
                case R.id.my_apply_lay:
                    startActivity(new Intent(activity, MyApplyActivity.class));
                    break;
                //我的说说
                case R.id.my_say_lay:
                    startActivity(new Intent(activity, MyCommentActivity.class));
                    break;
                //我的刷卡
                case R.id.my_swipe_lay:
                    startActivity(new Intent(activity, MyCardPayRecordActivity.class));
                    break;
                //我的投诉与表扬
                case R.id.my_complaints_praise_lay:
                    startActivity(new Intent(activity, MyComplaintAndPraiseActivity.class));
                    break;
                //通知公告
                case R.id.myReleasedNoti_lay:
                    startActivity(new Intent(activity, MyReleasedNotiActivity.class));
                    break;
                //我的消息
                case R.id.myMessage_lay:
                    //清除提示小红点
                    setMyMsgTipCount(0);
                    //清除提示红点个数
                    List<String> pushMsgList = SQLiteAppHelper.getMsgData(PushMsgHandler.MSG_TYPE.MyMsg);
                    //更新桌面角标
                    if (pushMsgList.size() > 0) {
                        // The launcher badge is lowered by the number of stored MyMsg push
                        // messages; for example, three stored messages call
                        // updateShotCutBadger(-3). With none stored, the launcher badge is left
                        // alone.
                        AppHelper.updateShotCutBadger(-pushMsgList.size());
                    }
                    // The in-app badge was cleared before opening the list, so it stays hidden on
                    // return unless setMyMsgTipCount is called again with a positive count.
                    startActivity(new Intent(activity, MyMessageActivity.class));
                    break;
                //服务中心
                case R.id.serviceCenter_lay:
                    startActivity(new Intent(activity, MyServiceCenterActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSuccess() {
        // Bus login success shows the bus area and records in AppSettingsFm that bus data is
        // initialized; the admin menu then follows BaseMainApp.isBusAdmin.
        bus_lay.setVisibility(View.VISIBLE);
        AppSettingsFm.setBusIsInit(true);
        // 如果是管理员角色，显示管理员特权区
        if (BaseMainApp.getInstance().isBusAdmin) {
            admin_specmenu_lay.setVisibility(View.VISIBLE);
        } else {
            admin_specmenu_lay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFail() {
        // Also called directly from onResume when logged out or without bus access, so it hides
        // both the bus area and the admin menu.
        bus_lay.setVisibility(View.GONE);
        admin_specmenu_lay.setVisibility(View.GONE);
    }

    /**
     * Empty body: a bus token failure leaves the bus and admin areas in whatever state they
     * already had.
     */
    @Override
    public void onTokenInvalid() {

    }

    //我的消息提示数量
    public void setMyMsgTipCount(int tipCount) {
        // The null check covers calls to this public method made before initView has created the
        // badge.
        if (myMsgBadgeView != null) {
            this.setTipCount(myMsgBadgeView, tipCount);
        }
    }

    /**
     * Zero or a negative count hides the badge. Otherwise the count is shown as text with a plus
     * appended above 99, so 5 shows "5" and 150 shows "150+".
     */
    private void setTipCount(BadgeView badgeView, int tipCount) {
        if (tipCount <= 0) {
            badgeView.hide();
        } else {
            String tip = "" + tipCount;
            if (tipCount > 99) {
                tip += "+";
            }
            badgeView.setText(tip);
            badgeView.show();
        }
    }

}

/*
 * String constants for bus-line screen clicks: back, map switch, complaint, notice, comment and
 * share. Each value equals its field name, and each trailing comment names the click it labels.
 */
package com.solrotra.busservice.thirdparty.umeng;

public class AnalyticsKey {
    public static final String ClickBusLineGoback = "ClickBusLineGoback"; // 点击返回后
    public static final String ClickBusLineSwitchMap = "ClickBusLineSwitchMap"; // 点击切换地图
    public static final String ClickBusLineComplaintLayout = "ClickBusLineComplaintLayout"; // 点击投诉
    public static final String ClickBusLineNoticeLayout = "ClickBusLineNoticeLayout"; // 点击通知
    public static final String ClickBusLineCommentLayout = "ClickBusLineCommentLayout"; // 点击评论
    public static final String ClickBusLineShareView = "ClickBusLineShareView";  // 点击分享
}

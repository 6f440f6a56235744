package com.solrotra.busservice.controller.adapter;

/**
 * 服务中心管理员联系方式的适配器：MyServiceCenterActivity 只声明了这个类型的字段，
 * 联系方式列表由界面自己逐行生成，没有调用它的任何成员。
 */
public class MyAdminContactInfoAdapter {
}

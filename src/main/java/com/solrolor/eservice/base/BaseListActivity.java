package com.solrolor.eservice.base;

/**
 * 列表界面的基类（列表由界面自己的布局提供）
 */
public class BaseListActivity extends BaseActivity {
}

/*
 * A host implements this to be told which BackHandledFragment is currently selected.
 */
package com.solrolor.eservice.main.frag;

/**
 * @describe 往Fragment传递按钮事件的接口
 *
 */
public interface BackHandledInterface {

	public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}

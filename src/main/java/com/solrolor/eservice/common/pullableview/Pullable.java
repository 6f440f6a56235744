package com.solrolor.eservice.common.pullableview;

/**
 * @描述：是否可以上拉下拉
 * 
 */
public interface Pullable {
	/**
	 * 判断是否可以下来，如果不需要下拉刷新可返回false
	 * @return
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉，如果不需要上拉刷新可返回false
	 * @return
	 */
	boolean canPullUp();

	/**
	 * 设置下来可以刷新
	 * @param pullDown
	 */
    void setPullDown(boolean pullDown);

    /**
     * 上拉可以刷新
     * @param pullUp
     */
    void setPullUp(boolean pullUp);
}

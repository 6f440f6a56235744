/*
 * Callbacks for a wheel picker's buttons: confirm passes on the selected value as a string, and
 * cancel passes nothing.
 */
package com.solrolor.eservice.common.cusview.wheel;

public interface OnWheelClickListener
{
    /**
     * 确定按钮的监听
     * @param selectValue
     */
    void OnClickConfirmBtn(String selectValue);
    
    /**
     * 取消按钮的监听
     */
    void onClickCancelBtn();
}

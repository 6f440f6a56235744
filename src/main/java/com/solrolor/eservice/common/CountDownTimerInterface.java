/*
 * A pair of countdown callbacks, one for each tick with the remaining milliseconds and one for the
 * end.
 */
package com.solrolor.eservice.common;

public interface CountDownTimerInterface {

    public void onTick(long millisUntilFinished);

    public void onFinish();
}

/*
 * Callbacks that InitZteBusData uses to report success, an invalid token or any other failure.
 */
package com.solrolor.eservice.common;

public interface InitBusInterface {
    public void onSuccess();

    public void onTokenInvalid();

    public void onFail();
}

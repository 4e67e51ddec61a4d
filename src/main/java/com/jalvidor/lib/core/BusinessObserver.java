package com.jalvidor.lib.core;

public interface BusinessObserver {

    /**
     * The ids of the managers whose notifications this observer receives.
     */
    int[] deliveryByManager();

    void onResponse(boolean success, String action, Object payload);
}

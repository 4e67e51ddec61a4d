package com.jalvidor.base.common.location;

import java.util.List;

/**
 * Result of a location lookup: the device position with the places found near it, or a failure.
 */
public interface LocationCallback {
    void onSuccess(LocationInfo info, List<LocationItem> items);

    void onFailure();
}

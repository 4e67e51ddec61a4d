package com.jalvidor.base.common.util;

import android.view.View;

/**
 * A filter which decides whether a view is accepted.
 */
public interface ViewFilter {
    /**
     * @return true if view is allowed
     */
    boolean acceptView(View v);
}

/*
 * Unpacks push events into three callbacks chosen by action: MESSAGE_RECEIVED expects four array
 * elements and the two notification actions expect five, with the notification id as a boxed
 * Integer. deliveryByManager returns {6} unless a subclass sets deliveryTypes first, and each
 * callback is empty by default.
 */
package com.jalvidor.base.manager;

import com.jalvidor.lib.core.BusinessObserver;

public class PushMessageObserver implements BusinessObserver {

    protected int[] deliveryTypes;

    @Override
    public int[] deliveryByManager() {
        if (deliveryTypes == null) {
            deliveryTypes = new int[]{6};
        }
        return deliveryTypes;
    }

    @Override
    public void onResponse(boolean success, String action, Object object) {
        boolean result = false;
        // -1 reaches the callback whenever the payload is not a matching five-element array.
        int notificationId = -1;
        String title = null;
        String message = null;
        String extra = null;
        String msgId = null;
        Object[] argsObj = null;

        // A switch on a String calls hashCode, so a null action throws NullPointerException; any
        // other unknown action is ignored.
        switch (action) {
            case "MESSAGE_RECEIVED":
                // Three outcomes: an array of the expected length fills the fields and sets result
                // true whatever success says; an array of another length leaves result false and
                // all fields null; a non-array, null included, passes success through with null
                // fields. The notification branches follow the same rule.
                if (object instanceof Object[] && ((Object[]) object).length == 4) {
                    argsObj = (Object[]) object;
                    title = (String) argsObj[0];
                    message = (String) argsObj[1];
                    extra = (String) argsObj[2];
                    msgId = (String) argsObj[3];
                    result = true;
                } else if (!(object instanceof Object[])) {
                    result = success;
                }
                onMessageReceived(result, msgId, title, message, extra);
                break;
            case "NOTIFICATION_RECEIVED":
                if (object instanceof Object[] && ((Object[]) object).length == 5) {
                    argsObj = (Object[]) object;
                    title = (String) argsObj[0];
                    message = (String) argsObj[1];
                    extra = (String) argsObj[2];
                    // The fourth element must be an Integer; a Long there throws
                    // ClassCastException.
                    notificationId = (int) argsObj[3];
                    msgId = (String) argsObj[4];
                    result = true;
                } else if (!(object instanceof Object[])) {
                    result = success;
                }
                onNotificationReceived(result, msgId, title, message, extra, notificationId);
                break;
            case "NOTIFICATION_OPENED":
                if (object instanceof Object[] && ((Object[]) object).length == 5) {
                    argsObj = (Object[]) object;
                    title = (String) argsObj[0];
                    message = (String) argsObj[1];
                    extra = (String) argsObj[2];
                    notificationId = (int) argsObj[3];
                    msgId = (String) argsObj[4];
                    result = true;
                } else if (!(object instanceof Object[])) {
                    result = success;
                }
                onNotificationOpened(result, msgId, title, message, extra, notificationId);
                break;
        }
    }


    public void onMessageReceived(boolean result, String msgId, String title, String message, String extra) {

    }

    public void onNotificationReceived(boolean result, String msgId, String title, String message, String extra, int notificationId) {

    }

    public void onNotificationOpened(boolean result, String msgId, String title, String message, String extra, int notificationId) {

    }

}

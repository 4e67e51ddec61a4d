// Stand-in for the Gensee live SDK: callback with the result of one player request.
package com.gensee.taskret;

public interface OnTaskRet {
    void onTaskRet(boolean success, int code, String action);
}

// Stand-in for the Gensee live SDK: the callbacks a live player reports its room events through.
package com.gensee.player;

import com.gensee.entity.UserInfo;

public interface OnPlayListener {
    /** 6 joined, 7 connecting, 8 connect failed, 10 stream failed, 11 too early, 12 licence. */
    void onJoin(int result);

    void onUserJoin(UserInfo info);

    void onUserLeave(UserInfo info);

    void onUserUpdate(UserInfo info);

    void onRosterTotal(int total);

    void onReconnecting();

    /** 1 normal, 2 kicked out, 3 timeout, 4 closed, 5 unknown. */
    void onLeave(int reason);

    void onCaching(boolean isCaching);

    void onErr(int errCode);

    void onDocSwitch(int docType, String docName);

    void onPageSize(int docId, int width, int height);

    void onAudioLevel(int level);

    void onVideoBegin();

    void onVideoEnd();

    void onVideoSize(int width, int height, boolean isPortrait);

    void onPublish(boolean isPlaying);

    void onSubject(String subject);

    void onPublicMsg(long sender, String msg);

    void onInvite(int type, boolean isOpen);

    /** 1 mic opened, 2 mic closed, 3 no permission. */
    void onMicNotify(int result);

    void onLiveText(String language, String text);

    void onRollcall(int timeout);

    void onLottery(int cmd, String info);

    void onFileShare(int cmd, String fileName, String fileUrl);

    void onFileShareDl(int ret, String fileUrl, String localPath);
}

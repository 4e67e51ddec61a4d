package com.jalvidor.base.manager;

import android.text.TextUtils;

import com.jalvidor.base.ui.entity.BirthdayItem;
import com.jalvidor.lib.ui.widget.calendar.CustomDate;
import com.jalvidor.lib.ui.widget.calendar.DateUtil;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.db.UsageDao;
import com.jalvidor.base.common.db.model.SessionLength;
import com.jalvidor.base.common.entity.ContactsResult;
import com.jalvidor.base.ui.contacts.ContactEn;
import com.jalvidor.base.ui.entity.DailyTask;
import com.jalvidor.base.common.entity.CustomizedDisplay;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.common.util.UpdateUploadData;
import com.jalvidor.base.http.ApiCallback;
import com.jalvidor.base.http.RequestFactory;
import com.jalvidor.base.ui.entity.ExternalApp;
import com.jalvidor.base.ui.entity.Module;
import com.jalvidor.base.ui.home.entity.HomeMessageEn;
import com.jalvidor.base.ui.versionupdate.VersionEn;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.core.BusinessManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The account services (AccountServiceApi). Each request reports through notifyObserver under its
 * path, with the payload ApiResponseObserver reads for that path.
 */
public class AccountManager extends BusinessManager {

    private AppRuntime2 runtime;
    private AccountServiceApi api;
    /**
     * Optional entries of the discover tab, as the last requestCustomizedDisplay found them.
     */
    public boolean departmentReportEnabled;
    public boolean learningMapEnabled;
    public boolean knowledgeBaseEnabled;

    public AccountManager(AppRuntime2 runtime) {
        this.runtime = runtime;
        api = RequestFactory.createRetrofit(AppConfig.baseUrl).create(AccountServiceApi.class);
    }

    /**
     * Loads the signed-in user and keeps it as the current UserSession.
     */
    public void requestUserInfo() {
        api.getLoginInfo().enqueue(new ApiCallback<UserSession>() {
            @Override
            public void onSuccess(Call<UserSession> call, Response<UserSession> response, int code) {
                UserSession session = response.body();
                UserSession.updateUserBean(session);
                PrefsHelper.getInstance().setUserId(session.user_id);
                runtime.setLoginTime(System.currentTimeMillis());
                notifyObserver(true, "account/getLoginInfo", session);
            }

            @Override
            public void onError(Call<UserSession> call, Throwable t, Response<UserSession> response, int code) {
                notifyObserver(false, "account/getLoginInfo", null);
            }
        });
    }

    /**
     * Changes the password of the signed-in user.
     */
    public void changePassword(String oldPassword, String newPassword) {
        Map<String, String> body = new HashMap<>();
        body.put("old_pass", oldPassword);
        body.put("new_pass", newPassword);
        post(api.changePassword(body), "account/changePass", answer -> null);
    }

    /**
     * Loads which optional entries the tenant shows (department report, learning map, knowledge
     * base) into the flags above.
     */
    public void requestCustomizedDisplay() {
        api.getCustomizedDisplay().enqueue(new ApiCallback<CustomizedDisplay>(false) {
            @Override
            public void onSuccess(Call<CustomizedDisplay> call, Response<CustomizedDisplay> response, int code) {
                CustomizedDisplay display = response.body();
                departmentReportEnabled = display.department_report;
                learningMapEnabled = display.learning_map;
                knowledgeBaseEnabled = display.knowledge_base;
                notifyObserver(true, "customizeddisplay/get", display);
            }

            @Override
            public void onError(Call<CustomizedDisplay> call, Throwable t, Response<CustomizedDisplay> response, int code) {
                notifyObserver(false, "customizeddisplay/get", null);
            }
        });
    }

    /**
     * The external apps the tenant offers.
     */
    public void requestExternalApps() {
        ApiCallback.post(api.listExternalApps(), this, "external/app/list", false, body -> body);
    }

    /**
     * The modules (e.g. live) and whether the tenant has them on.
     */
    public void requestModules() {
        ApiCallback.post(api.listModules(), this, "external/module/list", false, body -> {
            ApiResponse<List<Module>> result = new ApiResponse<>();
            result.data = body;
            return result;
        });
    }

    public void checkNewVersion() {
        ApiCallback.post(api.getNewestVersion(), this, "app/version/getNewest", false, body -> body);
    }

    /**
     * Sends the usage sessions; the observers get data back either way, so a failed upload can be
     * kept for a retry.
     */
    public void uploadUsageData(List<SessionLength> sessions, final UpdateUploadData data) {
        ApiCallback.post(api.addLoginStatistics(sessions), this, "statistics/loginStatistics/add", false, body -> data);
    }

    /**
     * Sends the sessions that earlier uploads could not deliver, and drops them once sent.
     */
    public void syncUsage() {
        final String userId = UserSession.getInstance(BaseApplication.getInstance()).user_id;
        final UsageDao dao = new UsageDao();
        List<SessionLength> sessions = dao.queryOldSessions(userId);
        if (sessions == null || sessions.isEmpty()) {
            return;
        }
        api.addLoginStatistics(sessions).enqueue(new ApiCallback<Void>(false) {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response, int code) {
                dao.clearUser(userId);
            }

            @Override
            public void onError(Call<Void> call, Throwable t, Response<Void> response, int code) {
            }
        });
    }

    /**
     * Marks the messages read.
     */
    public void addMessages(final List<HomeMessageEn> messages) {
        StringBuilder ids = new StringBuilder();
        for (HomeMessageEn message : messages) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(message.message_id);
        }
        ApiCallback.post(api.markMessagesRead(ids.toString()), this, "ACT_PUT_MESSAGE_READ", false, body -> messages);
    }

    /**
     * Uploads one packed log file; it is deleted once the server has it.
     */
    public void uploadLogFile(final File file) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        final ApiResponse<File> result = new ApiResponse<>();
        result.data = file;
        api.uploadLog(part).enqueue(new ApiCallback<Void>(false) {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response, int code) {
                file.delete();
                notifyObserver(true, "logging/upload", result);
            }

            @Override
            public void onError(Call<Void> call, Throwable t, Response<Void> response, int code) {
                notifyObserver(false, "logging/upload", result);
            }
        });
    }

    /**
     * The sub-departments of department id (0: the top level), shown at level in the tree.
     */
    public void loadDepartments(final int id, final int level) {
        post(api.listSubdivisions(id), "department/{idRootDepartment}/subdivision", body -> new Object[]{id, level, body});
    }

    /**
     * The departments whose name holds keyword; the observers get the keyword back.
     */
    public void searchDepartments(final String keyword) {
        post(api.searchDepartments(keyword), "department", body -> new Object[]{keyword, body});
    }

    public void getRootDepartments() {
        post(api.listTopDepartments(), "department/listTopDepartment", body -> body);
    }

    /**
     * The departments and staff under department id; the answer's extras carry elementId, the
     * caller's key of that department.
     */
    public void getSubDepartmentOrPerson(String id, final String elementId) {
        post(api.listStaffAndDepartment(id), "staff/listStaffAndDepartment", body -> {
            ApiResponse<ContactsResult> result = new ApiResponse<>();
            result.data = body;
            result.extras.putString("elementId", elementId);
            return result;
        });
    }

    /**
     * At most size staff whose name holds name (a failure answers an empty list).
     */
    public void searchContacts(String name, int size) {
        post(api.listStaffByName(name, size), "staff/listStaffByStaffName", body -> body == null ? new ArrayList<ContactEn>() : body);
    }

    /**
     * Sends a feedback; the observers get the server's message.
     */
    public void addFeedback(String content) {
        Map<String, String> request = new HashMap<>();
        request.put("user_feedback_content", content);
        post(api.addFeedback(request), "userfeedback/add", body -> body == null ? null : body.get("message"));
    }

    /**
     * The user's feedbacks older than lastId (0: the newest); the observers get lastId back.
     */
    public void loadFeedbacks(final long lastId) {
        post(api.listFeedbacks(lastId), "userfeedback/listFeedBackByCreateBy", body -> new Object[]{lastId, body});
    }

    /**
     * The announcements of one type; the observers get the type back.
     */
    public void requestAnnouncements(final int type) {
        post(api.listAnnouncements(type), "announcements", body -> new Object[]{type, body});
    }

    /**
     * The profile of one user; the observers get the user id back.
     */
    public void requestPersonInfo(final String userId) {
        post(api.getHomePageDetailInfo(userId), "account/getHomePageDetailInfo", body -> new Object[]{userId, body});
    }

    /**
     * Does a daily task that needs no screen (signing in). The observers get
     * {isTodaySignIn, task}, with the flag as the caller passed it.
     */
    public void doDailyTask(final boolean isTodaySignIn, final DailyTask task) {
        final Object[] result = {isTodaySignIn, task};
        post(api.signin(), "account/signin", body -> result);
    }

    /**
     * Collects the rewards of finished daily tasks; the observers get the tasks the server granted.
     */
    public void receiveTaskRewards(List<DailyTask> tasks) {
        post(api.takeWelfare(tasks), "everydayTask/takeWelfare", body -> {
            ApiResponse<List<DailyTask>> result = new ApiResponse<>();
            result.data = body;
            return result;
        });
    }

    public void loadBirthdayIndex(int size) {
        post(api.getBirthdayIndex(size), "birthday/getBirthdayIndex", body -> body);
    }

    public void loadBirthdayList(int page, int size) {
        post(api.getBirthListToday(page, size), "birthday/getBirthListToday", body -> {
            ApiResponse<List<BirthdayItem>> result = new ApiResponse<>();
            result.data = body;
            return result;
        });
    }

    public void bless(int staffId) {
        Map<String, Integer> body = new HashMap<>();
        body.put("staff_id", staffId);
        post(api.birthdayBless(body), "birthday/birthdayBless", answer -> null);
    }

    public void loadBirthdayTimes() {
        post(api.getBlessCountBefore(), "birthday/getBlessCountBefore", body -> body);
    }

    public void loadBlessmePersons(final String date, final long lastId, int size) {
        post(api.getBlessmePersons(date, lastId, size), "birthday/getBlessmePersons", body -> new Object[]{date, lastId, body});
    }

    /**
     * The days of one month the user signed in on, and whether today is one of them.
     */
    public void getSignInHistory(int year, int month) {
        post(api.getSigninList(year, month), "account/getSigninList", body -> {
            ArrayList<CustomDate> dates = new ArrayList<>();
            if (body != null) {
                dates.addAll(DateUtil.parseStringToCustomDate(TextUtils.join(",", body)));
            }
            Calendar today = Calendar.getInstance();
            CustomDate date = new CustomDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
            return new Object[]{dates, dates.contains(date)};
        });
    }

    public void getMallProducts(final int lastId, int size) {
        post(api.listExchangeableProducts(lastId, size), "mall/listExchangeableProducts", body -> new Object[]{lastId, body});
    }

    public void requestProductDetail(final String productId) {
        post(api.getProductDetail(productId), "mall/getProductDetail", body -> new Object[]{productId, body});
    }

    /**
     * Exchanges count of a product for gold coins; the observers get {productId, count, the
     * server's message}.
     */
    public void exchangeProduct(final String productId, final int count) {
        Map<String, Object> body = new HashMap<>();
        body.put("product_id", productId);
        body.put("count", count);
        post(api.exchange(body), "mall/exchange", answer -> new Object[]{productId, count, answer == null ? null : answer.message});
    }

    public void requestHotProducts(final String productId) {
        post(api.listHotProducts(productId), "mall/listHotProducts", body -> new Object[]{productId, body});
    }

    public void requestExchangeHistory(final int lastId, int size) {
        post(api.listExchangedHistory(lastId, size), "mall/listExchangedHistory", body -> new Object[]{lastId, body});
    }

    public void requestGoldItems(final long start, int size) {
        post(api.getGoldList(start, size), "wel/getGoldList", body -> page(body, start));
    }

    public void requestCreditItems(final int start, int size) {
        post(api.getCreditList(start, size), "wel/getCreditList", body -> page(body, start));
    }

    public void requestGoldGainCost() {
        post(api.getGoldGainCost(), "wel/getGoldGainCost", body -> page(body, 0));
    }

    public void requestCreditCount() {
        post(api.getCreditCount(), "wel/getCreditCount", body -> page(body, 0));
    }

    public void getLotteryActivities(String userId) {
        post(api.getLotteryActivities(userId), "lottery/getActivities", body -> body);
    }

    public void requestStimulateRules() {
        post(api.listStimulateRules(), "wel/listStimulateRules", body -> body);
    }

    public void requestCreditRules() {
        post(api.listCreditRules(), "wel/listCreditRules", body -> page(body, 0));
    }

    public void recordLotteryComment(int activityId, String key, String comment) {
        Map<String, Object> body = new HashMap<>();
        body.put("activity_id", activityId);
        body.put("key", key);
        body.put("comment", comment);
        post(api.recordLotteryComment(body), "lottery/record/comment", answer -> null);
    }

    public void saveSignature(final String signature, boolean syncToMoments) {
        Map<String, Object> body = new HashMap<>();
        body.put("signature", signature);
        body.put("sync_to_moments", syncToMoments);
        post(api.addSignature(body), "account/addSignature", answer -> signature);
    }

    public void requestMsgRemind() {
        post(api.hasNewMsg(), "announcement/hasNewMsg", body -> body);
    }

    /**
     * The answer carries userId in user_id, so that each screen keeps to its own user's answer.
     */
    public void requestHomePageInfo(final String userId) {
        post(api.getHomePageInfo(userId), "account/getHomePageInfo", body -> {
            if (body != null) {
                body.user_id = userId;
            }
            return body;
        });
    }

    /**
     * The signed-in user with level and experience (name, account code, level, next level).
     */
    public void requestLevelInfo() {
        post(api.getBaseData(), "account/getBaseData", body -> body);
    }

    /**
     * 经验记录 after the record lastId (0 for the first page); the observers get {lastId, records}.
     */
    public void requestExpRecords(final int lastId, int size) {
        post(api.getExpList(lastId, size), "wel/getExpList", body -> new Object[]{lastId, body});
    }

    /**
     * 等级说明 after the level lastId (0 for the first page); the observers get {lastId, levels}.
     */
    public void requestLevelList(final int lastId, int size) {
        post(api.listLevelDescriptions(lastId, size), "wel/listLevelDescription", body -> new Object[]{lastId, body});
    }

    public void requestDailyTasks() {
        post(api.listDailyTasks(), "everydayTask/listTasks", body -> body == null ? null : new ArrayList<>(body));
    }

    private static <T> ApiResponse<T> page(T data, long start) {
        ApiResponse<T> result = new ApiResponse<>();
        result.data = data;
        result.start = start;
        return result;
    }

    private <T> void post(Call<T> call, String action, ApiCallback.Payload<T> payload) {
        ApiCallback.post(call, this, action, payload);
    }
}

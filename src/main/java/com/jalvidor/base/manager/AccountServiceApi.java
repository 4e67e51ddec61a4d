package com.jalvidor.base.manager;

import com.jalvidor.base.common.db.model.SessionLength;
import com.jalvidor.base.common.entity.ApiError;
import com.jalvidor.base.ui.entity.ActivityEn;
import com.jalvidor.base.ui.entity.MsgRemindEn;
import com.jalvidor.base.common.entity.HomePageInfo;
import com.jalvidor.base.ui.entity.CreditRuleData;
import com.jalvidor.base.ui.entity.StimulateRule;
import com.jalvidor.base.ui.entity.BirthdayDetail;
import com.jalvidor.base.ui.entity.BirthdayIndex;
import com.jalvidor.base.ui.entity.BirthdayItem;
import com.jalvidor.base.ui.entity.BirthdayTimeItem;
import com.jalvidor.base.ui.entity.CreditCount;
import com.jalvidor.base.ui.entity.CreditItem;
import com.jalvidor.base.ui.entity.ExchangeRecordEn;
import com.jalvidor.base.ui.entity.GoldGainCost;
import com.jalvidor.base.ui.entity.GoldItem;
import com.jalvidor.base.ui.entity.MallDetailEn;
import com.jalvidor.base.ui.entity.ProductDetailEn;
import com.jalvidor.base.ui.entity.ProductEn;
import com.jalvidor.base.common.entity.ContactsResult;
import com.jalvidor.base.common.entity.Department;
import com.jalvidor.base.common.entity.Department2;
import com.jalvidor.base.ui.contacts.ContactEn;
import com.jalvidor.base.ui.contacts.DepartmentEn;
import com.jalvidor.base.ui.entity.DailyTask;
import com.jalvidor.base.ui.entity.ExchangeableProduct;
import com.jalvidor.base.ui.entity.LevelDescription;
import com.jalvidor.base.ui.entity.FeedbackEn;
import com.jalvidor.base.ui.entity.NoticeEn;
import com.jalvidor.base.ui.entity.UserInfoEn;
import com.jalvidor.base.common.entity.CustomizedDisplay;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.ui.entity.ExternalApp;
import com.jalvidor.base.ui.entity.Module;
import com.jalvidor.base.ui.versionupdate.VersionEn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The account services of AccountManager. ApiResponseObserver dispatches on these same path
 * strings, so renaming a path here also means renaming the matching key there.
 */
public interface AccountServiceApi {

    /**
     * 登录后的用户信息
     */
    @GET("account/getLoginInfo")
    Call<UserSession> getLoginInfo();

    /**
     * 版本升级
     */
    @GET("app/version/getNewest")
    Call<VersionEn> getNewestVersion();

    /**
     * 登录日志: the usage sessions of the user
     */
    @POST("statistics/loginStatistics/add")
    Call<Void> addLoginStatistics(@Body List<SessionLength> sessions);

    /**
     * 标记消息已读; ids are joined with ","
     */
    @PUT("message/{ids}")
    Call<Void> markMessagesRead(@Path("ids") String ids);

    /**
     * 上传日志文件
     */
    @Multipart
    @POST("logging/upload")
    Call<Void> uploadLog(@Part MultipartBody.Part file);

    /**
     * 修改密码: old_pass, new_pass
     */
    @POST("account/changePass")
    Call<Void> changePassword(@Body Map<String, String> body);

    /**
     * 根据设置，显示或隐藏某个控制
     */
    @GET("customizeddisplay/get")
    Call<CustomizedDisplay> getCustomizedDisplay();

    /**
     * 应用栏目
     */
    @GET("external/app/list")
    Call<List<ExternalApp>> listExternalApps();

    /**
     * 模块
     */
    @GET("external/module/list")
    Call<List<Module>> listModules();

    /**
     * 部门的下级部门 (0: the top level)
     */
    @GET("department/{idRootDepartment}/subdivision")
    Call<List<Department>> listSubdivisions(@Path("idRootDepartment") int idRootDepartment);

    /**
     * 按名称查找部门
     */
    @GET("department")
    Call<List<Department2>> searchDepartments(@Query("name") String name);

    /**
     * 根部门
     */
    @GET("department/listTopDepartment")
    Call<ArrayList<DepartmentEn>> listTopDepartments();

    /**
     * 部门下的部门和员工
     */
    @GET("staff/listStaffAndDepartment")
    Call<ContactsResult> listStaffAndDepartment(@Query("department_id") String departmentId);

    /**
     * 根据名字查找员工
     */
    @GET("staff/listStaffByStaffName")
    Call<ArrayList<ContactEn>> listStaffByName(@Query("staff_name") String name, @Query("size") int size);

    /**
     * 意见反馈: user_feedback_content; answers {"message": ...}
     */
    @POST("userfeedback/add")
    Call<Map<String, String>> addFeedback(@Body Map<String, String> body);

    /**
     * 我的反馈, the ones older than last_id (0: the newest)
     */
    @GET("userfeedback/listFeedBackByCreateBy")
    Call<List<FeedbackEn>> listFeedbacks(@Query("last_id") long lastId);

    /**
     * 公告 of one type
     */
    @GET("announcements")
    Call<ArrayList<NoticeEn>> listAnnouncements(@Query("type") int type);

    /**
     * 个人资料
     */
    @GET("account/getHomePageDetailInfo")
    Call<UserInfoEn> getHomePageDetailInfo(@Query("user_id") String userId);

    /**
     * 签到 (the sign-in task of the daily tasks)
     */
    @GET("account/signin")
    Call<Void> signin();

    /**
     * 领取每日任务的奖励: answers the tasks whose rewards were granted
     */
    @POST("everydayTask/takeWelfare")
    Call<List<DailyTask>> takeWelfare(@Body List<DailyTask> tasks);

    /**
     * 生日: today's birthdays summary
     */
    @GET("birthday/getBirthdayIndex")
    Call<BirthdayIndex> getBirthdayIndex(@Query("size") int size);

    /**
     * 今日生日列表, one page
     */
    @GET("birthday/getBirthListToday")
    Call<List<BirthdayItem>> getBirthListToday(@Query("page") int page, @Query("size") int size);

    /**
     * 祝福 one staff member
     */
    @POST("birthday/birthdayBless")
    Call<Void> birthdayBless(@Body Map<String, Integer> body);

    /**
     * The dates on which I received blessings
     */
    @GET("birthday/getBlessCountBefore")
    Call<List<BirthdayTimeItem>> getBlessCountBefore();

    /**
     * 祝福详情: who blessed me on one date, after last_id
     */
    @GET("birthday/getBlessmePersons")
    Call<List<BirthdayDetail>> getBlessmePersons(@Query("date") String date, @Query("last_id") long lastId, @Query("size") int size);

    /**
     * 签到记录 of one month: the dates signed in, "yyyy-MM-dd"
     */
    @GET("account/getSigninList")
    Call<List<String>> getSigninList(@Query("year") int year, @Query("month") int month);

    /**
     * 可兑换产品, after last_id
     */
    @GET("mall/listExchangeableProducts")
    Call<List<ProductDetailEn>> listExchangeableProducts(@Query("last_id") int lastId, @Query("size") int size);

    @GET("mall/getProductDetail")
    Call<MallDetailEn> getProductDetail(@Query("product_id") String productId);

    /**
     * 兑换: answers the server's message
     */
    @POST("mall/exchange")
    Call<ApiError> exchange(@Body Map<String, Object> body);

    @GET("mall/listHotProducts")
    Call<List<ProductEn>> listHotProducts(@Query("product_id") String productId);

    @GET("mall/listExchangedHistory")
    Call<List<ExchangeRecordEn>> listExchangedHistory(@Query("last_id") int lastId, @Query("size") int size);

    @GET("wel/getGoldList")
    Call<List<GoldItem>> getGoldList(@Query("start") long start, @Query("size") int size);

    @GET("wel/getGoldGainCost")
    Call<GoldGainCost> getGoldGainCost();

    @GET("wel/getCreditList")
    Call<List<CreditItem>> getCreditList(@Query("start") long start, @Query("size") int size);

    @GET("wel/getCreditCount")
    Call<CreditCount> getCreditCount();

    /**
     * 抽奖活动 open to the user
     */
    @GET("lottery/getActivities")
    Call<List<ActivityEn>> getLotteryActivities(@Query("user_id") String userId);

    @GET("wel/listStimulateRules")
    Call<StimulateRule> listStimulateRules();

    @GET("wel/listCreditRules")
    Call<CreditRuleData> listCreditRules();

    /**
     * Records a comment on a lottery record, e.g. where its prize goes
     */
    @POST("lottery/record/comment")
    Call<Void> recordLotteryComment(@Body Map<String, Object> body);

    /**
     * 修改签名, optionally shared to the moments
     */
    @POST("account/addSignature")
    Call<Void> addSignature(@Body Map<String, Object> body);

    /**
     * Whether there are new announcements and messages
     */
    @GET("announcement/hasNewMsg")
    Call<MsgRemindEn> hasNewMsg();

    @GET("account/getHomePageInfo")
    Call<HomePageInfo> getHomePageInfo(@Query("user_id") String userId);

    /**
     * The signed-in user's level and experience
     */
    @GET("account/getBaseData")
    Call<UserSession> getBaseData();

    /**
     * Experience records after the record last_id (0 for the newest)
     */
    @GET("wel/getExpList")
    Call<List<ExchangeableProduct>> getExpList(@Query("last_id") int lastId, @Query("size") int size);

    /**
     * The levels after the level last_id (0 for the first)
     */
    @GET("wel/listLevelDescription")
    Call<List<LevelDescription>> listLevelDescriptions(@Query("last_id") int lastId, @Query("size") int size);

    @GET("everydayTask/listTasks")
    Call<List<DailyTask>> listDailyTasks();
}

/*
 * Routes the result of each business API call to a typed callback. onResponse compares the api
 * string with a fixed set of endpoint paths and action names, unpacks obj into the shape that
 * endpoint delivers and calls the matching method with the success flag. Every callback here has
 * an empty body, so a subclass overrides only the ones it needs and any other result is dropped.
 * Payloads come in three forms: a single object usually tested with instanceof, an Object[] whose
 * length selects which fields are read, and an ApiResponse passed on as is. deliveryByManager
 * reports the delivery types this observer accepts, kept in the protected deliveryTypes field and
 * defaulting to the single value 1.
 */
package com.jalvidor.base.manager;

import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.ContactsResult;
import com.jalvidor.base.common.entity.CustomizedDisplay;
import com.jalvidor.base.common.entity.Department;
import com.jalvidor.base.common.entity.Department2;
import com.jalvidor.base.common.entity.HomePageInfo;
import com.jalvidor.base.common.entity.UploadPhoto;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.UpdateUploadData;
import com.jalvidor.base.ui.contacts.ContactEn;
import com.jalvidor.base.ui.contacts.DepartmentEn;
import com.jalvidor.base.ui.entity.ActivityEn;
import com.jalvidor.base.ui.entity.BirthdayDetail;
import com.jalvidor.base.ui.entity.BirthdayIndex;
import com.jalvidor.base.ui.entity.BirthdayItem;
import com.jalvidor.base.ui.entity.BirthdayTimeItem;
import com.jalvidor.base.ui.entity.CreditCount;
import com.jalvidor.base.ui.entity.CreditItem;
import com.jalvidor.base.ui.entity.CreditRuleData;
import com.jalvidor.base.ui.entity.DailyTask;
import com.jalvidor.base.ui.entity.ExchangeRecordEn;
import com.jalvidor.base.ui.entity.ExchangeableProduct;
import com.jalvidor.base.ui.entity.ExternalApp;
import com.jalvidor.base.ui.entity.FeedbackEn;
import com.jalvidor.base.ui.entity.GoldGainCost;
import com.jalvidor.base.ui.entity.GoldItem;
import com.jalvidor.base.ui.entity.LevelDescription;
import com.jalvidor.base.ui.entity.MallDetailEn;
import com.jalvidor.base.ui.entity.Module;
import com.jalvidor.base.ui.entity.MsgRemindEn;
import com.jalvidor.base.ui.entity.NoticeEn;
import com.jalvidor.base.ui.entity.ProductDetailEn;
import com.jalvidor.base.ui.entity.ProductEn;
import com.jalvidor.base.ui.entity.StimulateRule;
import com.jalvidor.base.ui.entity.UserInfoEn;
import com.jalvidor.base.ui.home.entity.HomeAdvertisement;
import com.jalvidor.base.ui.home.entity.HomeMessageEn;
import com.jalvidor.base.ui.versionupdate.VersionEn;
import com.jalvidor.lib.core.BusinessObserver;
import com.jalvidor.lib.ui.widget.calendar.CustomDate;

import java.util.ArrayList;
import java.util.List;

/******
 * 处理各业务接口的返回，并分发到对应的回调
 */
public abstract class ApiResponseObserver implements BusinessObserver {

    /**
     * Holds the delivery types reported to the manager. It starts null and deliveryByManager fills
     * it with the default. A subclass that assigns its own array before the first call replaces
     * that default, and setting it back to null restores the default on the next call.
     */
    protected int[] deliveryTypes;

    /**
     * Builds the default array only on the first call and then returns the same array object each
     * time, so a caller that writes into the returned array changes what every later call reports.
     */
    @Override
    public int[] deliveryByManager() {
        if(deliveryTypes == null) {
            deliveryTypes = new int[]{
                    1
            };
        }
        return deliveryTypes;
    }

    /**
     * Matching is exact and case-sensitive on api. A null api, or one that no branch names,
     * delivers nothing. Each matched branch calls one callback and returns, except
     * staff/listStaffByStaffName, which calls nothing for a non-List obj. Branches that test obj
     * with instanceof fall back to null or a default on a wrong shape. Branches that cast or unbox
     * directly throw ClassCastException, or NullPointerException when a null is unboxed to a
     * primitive.
     */
    @Override
    public void onResponse(boolean success, String api, Object obj) {
        if (api != null) {
            // obj is cast only when success is true, so a failed call reports a null session
            // whatever obj holds; on success obj must be a UserSession or null.
            if ("account/getLoginInfo".equals(api)) {
                // 登录后的一些参数
                onLoginInfo(success, success ? (UserSession) obj : null);
                return;
            } else if ("advertisement/get-home-page".equals(api)) {
                // 首页广告
                onHomeAdvertisements(
                        success,
                        obj instanceof ArrayList<?> ? (ArrayList<HomeAdvertisement>) obj : null);
                // As in the other single-object branches, a mismatched obj becomes null rather
                // than an exception, so the callback must handle null even when success is true.
                return;
            } else if ("announcement/hasNewMsg".equals(api)) {
                // 首页公告推送
                onAnnouncementStatus(success,
                        obj instanceof MsgRemindEn ? (MsgRemindEn) obj : null);
                return;
            } else if ("account/getBaseData".equals(api)) {
                // 基础数据
                onBaseData(success,
                        obj instanceof UserSession ? (UserSession) obj : null);
                return;
            } else if ("statistics/loginStatistics/add".equals(api)) {
                // 登录日志
                onLoginStatistics(success,
                        obj instanceof UpdateUploadData ? (UpdateUploadData) obj : null);
                return;
            } else if ("department/{idRootDepartment}/subdivision".equals(api)) {
                // 部门下员工
                List<Department> list = null;
                int idDepartment = 0;
                int level = 0;
                // Expected payload: an Object[] whose first two elements are the department id and
                // level as boxed Integers. An optional third element is the department list.
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    if (o.length == 2) {
                        // The (int) cast on an Object element unboxes an Integer, so a null or a
                        // Long in the first two slots throws instead of keeping the 0 default.
                        idDepartment = (int) o[0];
                        level = (int) o[1];
                    } else if (o.length == 3) {
                        idDepartment = (int) o[0];
                        level = (int) o[1];
                        list = (List<Department>) o[2];
                    }
                }
                // Any length other than 2 or 3, or a non-array obj, still calls the callback with
                // id 0, level 0 and a null list. For example {12, 2} gives idDepartment 12, level
                // 2 and no list, while {12, 2, list} adds the list.
                onDepartmentSubdivision(success, idDepartment, level, list);
                return;
            } else if ("department".equals(api)) {
                // 获取部门列表
                Object[] o = (Object[]) obj;
                // obj is cast to Object[] without a check, so it must be a non-empty array with a
                // String or null first. Only length 2 supplies the list: {"a"} and {"a", x, y}
                // both give a null list.
                onDepartmentList(success, (String) o[0],
                        o.length == 2 ? (List<Department2>) o[1] : null);
                return;
            } else if ("advertisement/get".equals(api)) {
                // 广告
                onAdvertisements(success,
                        obj instanceof ArrayList<?> ? (ArrayList<HomeAdvertisement>) obj : null);
                // advertisement/get and advertisement/get-home-page carry the same element type
                // but reach separate callbacks, so each must be overridden on its own.
                return;
            } else if ("everydayTask/listTasks".equals(api)) {
                // 每日任务
                onEverydayTasks(success,
                        obj instanceof ArrayList<?> ? (ArrayList<DailyTask>) obj : null);
                return;
            } else if ("userfeedback/add".equals(api)) {
                // 反馈
                onFeedbackAdded(success,
                        obj instanceof String ? (String) obj : null);
                return;
            } else if ("userfeedback/listFeedBackByCreateBy".equals(api)) {
                // 反馈列表
                long lastId = 0;
                List<FeedbackEn> list = null;
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    if (o.length == 2) {
                        // The cast to long unboxes only a Long; an Integer in this slot throws
                        // ClassCastException rather than widening, unlike the int-based lastId
                        // branches further down.
                        lastId = (long) o[0];
                        if (o[1] instanceof List<?>) {
                            list = (List<FeedbackEn>) o[1];
                        }
                    }
                }
                // lastId is the one the feedbacks were requested after (0: the newest). With a
                // payload of the wrong shape it is 0 and the list is null.
                onFeedbackList(success, lastId, list);
                return;
            } else if ("birthday/getBirthdayIndex".equals(api)) {
                // 生日
                onBirthdayIndex(success,
                        obj instanceof BirthdayIndex ? (BirthdayIndex) obj : null);
                return;
            } else if ("birthday/getBirthListToday".equals(api)) {
                // 今日生日列表
                onBirthdayListToday(success,
                        (ApiResponse<List<BirthdayItem>>) obj);
                // ApiResponse payloads are cast without an instanceof check: a null obj reaches
                // the callback as null and any other type throws. The same holds for every branch
                // that passes an ApiResponse on.
                return;
            } else if ("birthday/birthdayBless".equals(api)) {
                // 祝福
                onBirthdayBless(success);
                // Only the success flag goes out and obj is not read; the email bind and unbind,
                // password, read-all and lottery comment branches do the same.
                return;
            } else if ("birthday/getBlessCountBefore".equals(api)) {
                // 是否可进入祝福
                onBlessCountBefore(success,
                        obj instanceof List<?> ? (List<BirthdayTimeItem>) obj : null);
                return;
            } else if ("birthday/getBlessmePersons".equals(api)) {
                // 祝福详情
                String content = "";
                List<BirthdayDetail> list = null;
                long uid = 0;
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    // Only the three-element form is unpacked. content falls back to "" and the
                    // list to null when their slots hold other types, but uid is unboxed from a
                    // Long with no check, so a null or an Integer there throws.
                    if (o.length == 3) {
                        Object contentObj = o[0];
                        Object uidObj = o[1];
                        Object listObj = o[2];
                        if (contentObj instanceof String) {
                            content = (String) contentObj;
                        }
                        uid = (long) uidObj;
                        if (listObj instanceof List<?>) {
                            list = (List<BirthdayDetail>) o[2];
                        }
                    }
                }
                // With a non-array obj or another length, the callback gets "", 0 and null.
                onBlessmePersons(success, content, uid, list);
                return;
            } else if ("account/bindEmail".equals(api)) {
                // 绑定邮箱
                onEmailBound(success);
                return;
            } else if ("account/getBindEmailResult".equals(api)) {
                // 绑定邮箱结果
                onEmailBindResult(success,
                        (String) obj);
                // A String cast without a check: null passes through as null and any other type
                // throws.
                return;
            } else if ("account/unbindEmail".equals(api)) {
                // 解绑邮箱
                onEmailUnbound(success);
                return;
            } else if ("customizeddisplay/get".equals(api)) {
                // 根据设置，显示或隐藏某个控制
                onCustomizedDisplay(success, (CustomizedDisplay) obj);
                // CustomizedDisplay is cast unchecked as well, so obj must be that type or null.
                return;
            } else if ("account/changePass".equals(api)) {
                // 修改密码
                onPasswordChanged(success);
                return;
            } else if ("account/addSignature".equals(api)) {
                // 修改签名
                onSignatureAdded(success,
                        obj instanceof String ? (String) obj : "");
                // A non-String obj, null included, arrives as an empty string here and in
                // comment/add, while the feedback, validate-code and unbind-mobile branches pass
                // null in that case.
                return;
            } else if ("wel/listLevelDescription".equals(api)) {
                // 等级
                int lastId = 0;
                List<LevelDescription> list = null;
                // Layout: lastId as a boxed Integer, then the list. A non-List second element
                // gives a null list but still keeps lastId.
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    if (o.length == 2) {
                        // lastId must be a boxed Integer here; a Long in this slot throws, whereas
                        // the feedback list expects a Long.
                        lastId = (int) o[0];
                        if (o[1] instanceof List<?>) {
                            list = (List<LevelDescription>) o[1];
                        }
                    }
                }
                // lastId is the one the levels were requested after (0 for the first page).
                onLevelDescriptions(success, lastId, list);
                return;
            } else if ("department/listTopDepartment".equals(api)) {
                // 根部门
                onTopDepartments(
                        success,
                        obj instanceof ArrayList<?> ? (ArrayList<DepartmentEn>) obj : null);
                return;
            } else if ("staff/listStaffAndDepartment".equals(api)) {
                // 部门员工
                onStaffAndDepartment(success,
                        (ApiResponse<ContactsResult>) obj);
                return;
            } else if ("wel/getExpList".equals(api)) {
                // 福利
                int lastId = 0;
                List<ExchangeableProduct> list = null;
                // Same two-element layout: a boxed Integer, then the product list. The int reaches
                // onExpList as lastId.
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    if (o.length == 2) {
                        lastId = (int) o[0];
                        if (o[1] instanceof List<?>) {
                            list = (List<ExchangeableProduct>) o[1];
                        }
                    }
                }
                // For example {20, list} gives lastId 20 with the list, and {20, "x"} gives lastId
                // 20 with a null list.
                onExpList(success, lastId, list);
                return;
            } else if ("everydayTask/takeWelfare".equals(api)) {
                // 自动领取福利
                onTakeWelfare(success,
                        (ApiResponse<List<DailyTask>>) obj);
                return;
            } else if ("account/signin".equals(api)) {
                // 签到
                boolean isTodaySignIn = true;
                // The default is true, so a non-array obj or a length other than 2 reaches
                // onSignin as already signed in today, with a null task.
                DailyTask task = null;
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    if (o.length == 2) {
                        // The flag must be a non-null Boolean. The task slot is type-checked and
                        // stays null when it holds anything else.
                        isTodaySignIn = (boolean) o[0];
                        Object taskObj = o[1];
                        if (taskObj instanceof DailyTask) {
                            task = (DailyTask) o[1];
                        }
                        ;
                    }
                }
                onSignin(success, isTodaySignIn, task);
                return;
            } else if ("account/getHomePageInfo".equals(api)) {
                // 用户信息
                onHomePageInfo(success, obj instanceof HomePageInfo ? (HomePageInfo) obj : null);
                return;
            } else if ("staff/listStaffByStaffName".equals(api)) {
                // 根据名字查找员工
                if (obj instanceof List<?>) {
                    // Only a List obj is delivered, and the cast then requires an ArrayList. For a
                    // non-List obj, including null, no callback runs at all.
                    onStaffByName(success, (ArrayList<ContactEn>) obj);
                }
                return;
            } else if ("account/isTodaySignin".equals(api)) {
                // 今日是否签到
                onTodaySignin(success, (boolean) obj);
                // obj is unboxed whatever success is, so it must be a non-null Boolean even for a
                // failed call.
                return;
            } else if ("wel/listStimulateRules".equals(api)) {
                // 法则
                onStimulateRules(success, obj instanceof StimulateRule ? (StimulateRule) obj : null);
                return;
            } else if ("wel/listCreditRules".equals(api)) {
                // 学分规则
                onCreditRules(success,
                        (ApiResponse<CreditRuleData>) obj);
                return;
            } else if ("account/getSigninList".equals(api)) {
                // This pair is ordered the other way round: o[0] is the date list and o[1] the
                // Boolean. The flag defaults to false here, not true as in account/signin.
                boolean isSignInToday = false;
                ArrayList<CustomDate> list = null;
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    if (o.length == 2) {
                        isSignInToday = (boolean) o[1];
                        if (o[0] instanceof ArrayList<?>) {
                            list = (ArrayList<CustomDate>) o[0];
                        }
                    }
                }
                // The callback takes the list before the flag, matching the payload order.
                onSigninList(success, list, isSignInToday);
                return;
            } else if ("comment/add".equals(api)) {
                // 评论
                onCommentAdded(success, obj instanceof String ? (String) obj : "");
                return;
            } else if ("account/changeSex".equals(api)) {
                // 性别
                int gender = -1;
                // gender -1 and sex "" are what the callback sees when obj is not a two-element
                // array. With two elements both slots are cast unchecked, so o[0] must be a
                // non-null Integer and o[1] a String or null.
                String sex = "";
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    if (o.length == 2) {
                        gender = (int) o[0];
                        sex = (String) o[1];
                    }
                }
                onSexChanged(success, gender, sex);
                return;
            } else if ("account/changeMaritalStatus".equals(api)) {
                // 婚恋状态
                int status = -1;
                // Same layout and defaults as the gender branch: status -1 and "" unless a
                // two-element array arrives, and its Integer and String are cast without checks.
                String info = "";
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    if (o.length == 2) {
                        status = (int) o[0];
                        info = (String) o[1];
                    }
                }
                onMaritalStatusChanged(success, status, info);
                return;
            } else if ("account/getHomePageDetailInfo".equals(api)) {
                // 用户信息
                String userId = "";
                // userId stays "" and userInfoEn null for a wrong shape. With two elements both
                // are cast unchecked, so o[0] must be a String or null and o[1] a UserInfoEn or
                // null.
                UserInfoEn userInfoEn = null;
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    if (o.length == 2) {
                        userId = (String) o[0];
                        userInfoEn = (UserInfoEn) o[1];
                    }
                }
                onHomePageDetail(success, userId, userInfoEn);
                return;
            } else if ("account/getTodoList".equals(api)) {
                // 待办列表
                onTodoList(success, obj instanceof ArrayList<?> ? (ArrayList<Object>) obj : null);
                // The elements are typed only as Object, so the callback has to check each
                // element's type itself.
                return;
            } else if ("announcements".equals(api)) {
                // 公告
                int type = 0;
                ArrayList<NoticeEn> mList = null;
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    if (o.length == 2) {
                        // type is unboxed from an Integer and passed through as is, or stays 0
                        // when the payload does not match; a non-ArrayList second slot gives a
                        // null list.
                        type = (int) o[0];
                        if (o[1] instanceof ArrayList<?>) {
                            mList = (ArrayList<NoticeEn>) o[1];
                        }
                    }
                }
                onAnnouncements(success, type, mList);
                return;
            } else if ("mall/listExchangeableProducts".equals(api)) {
                // 可兑换产品列表
                int lastId = 0;
                List<ProductDetailEn> list = null;
                // Layout: a boxed Integer lastId, then the product list. lastId falls back to 0
                // and the list to null.
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    if (o.length == 2) {
                        lastId = (int) o[0];
                        if (o[1] instanceof List<?>) {
                            list = (List<ProductDetailEn>) o[1];
                        }
                    }
                }
                onExchangeableProducts(success, lastId, list);
                return;
            } else if ("mall/getProductDetail".equals(api)) {
                // 产品详情
                String productId = "";
                MallDetailEn product = null;
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    if (o.length == 2) {
                        // productId is cast without a check, so o[0] must be a String or null. The
                        // product slot is checked and becomes null if it is not a MallDetailEn.
                        productId = (String) o[0];
                        if (o[1] instanceof MallDetailEn) {
                            product = (MallDetailEn) o[1];
                        }
                    }
                }
                onProductDetail(success, productId, product);
                return;
            } else if ("mall/exchange".equals(api)) {
                // 兑换产品
                String productId = "";
                int count = 0;
                String message = "";
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    // The exchange payload has three elements: productId String, count as a boxed
                    // Integer, and message String. Any other length leaves the empty-string and
                    // 0 defaults.
                    if (o.length == 3) {
                        productId = (String) o[0];
                        // count must be a non-null Integer; a null there throws on unboxing rather
                        // than keeping 0, and the two String slots are cast unchecked.
                        count = (int) o[1];
                        message = (String) o[2];
                    }
                }
                onProductExchanged(success, productId, count, message);
                return;
            } else if ("mall/listHotProducts".equals(api)) {
                // 热门产品列表
                String productId = "";
                List<ProductEn> list = null;
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    if (o.length == 2) {
                        // productId leads this pair and is cast unchecked, so o[0] must be a
                        // String or null; the list slot is type-checked.
                        productId = (String) o[0];
                        if (o[1] instanceof List<?>) {
                            list = (List<ProductEn>) o[1];
                        }
                    }
                }
                onHotProducts(success, productId, list);
                return;
            } else if ("mall/listExchangedHistory".equals(api)) {
                // 兑换记录
                int lastId = 0;
                List<ExchangeRecordEn> list = null;
                // Layout: a boxed Integer lastId, then the record list, with the same fallbacks as
                // the other mall lists.
                if (obj instanceof Object[]) {
                    Object[] o = (Object[]) obj;
                    if (o.length == 2) {
                        lastId = (int) o[0];
                        if (o[1] instanceof List<?>) {
                            list = (List<ExchangeRecordEn>) o[1];
                        }
                    }
                }
                onExchangedHistory(success, lastId, list);
                return;
            } else if ("account/sendValidateCode".equals(api)) {
                // 短信验证码
                onValidateCodeSent(success, obj instanceof String ? (String) obj : null);
                return;
            } else if ("account/bindMobilePhone".equals(api)) {
                // 绑定手机号
                String pCode = null;
                // The code and phone default to null and the int to 0. The two String slots are
                // type-checked, but the third is unboxed from an Integer unchecked. For example
                // {"x", "y", 7} gives code "x", phone "y" and 7, which onMobileBound receives as
                // its userId parameter.
                String pMobilePhone = null;
                int iCode = 0;
                if (obj instanceof Object[]) {
                    Object[] objArr = (Object[]) obj;
                    if (3 == objArr.length) {
                        pCode = objArr[0] instanceof String ? (String) objArr[0] : null;
                        pMobilePhone = objArr[1] instanceof String ? (String) objArr[1] : null;
                        iCode = (int) objArr[2];
                    }
                }
                onMobileBound(success, pCode, pMobilePhone, iCode);
                return;
            } else if ("account/unbindMobilePhone".equals(api)) {
                // 解绑手机
                onMobileUnbound(success, obj instanceof String ? (String) obj : null);
                return;
            } else if ("ACT_GET_PHONE_BIND".equals(api)) {
                // 获取手机绑定状态
                String uMobilePhone = null;
                String uServerPhone = null;
                // ACT_GET_PHONE_BIND, like ACT_PUT_MESSAGE_READ, is matched as a plain string
                // alongside the endpoint paths. Both slots are type-checked, so any wrong shape
                // yields nulls instead of an exception.
                if (obj instanceof Object[]) {
                    Object[] objArr = (Object[]) obj;
                    if (2 == objArr.length) {
                        uMobilePhone = objArr[0] instanceof String ? (String) objArr[0] : null;
                        uServerPhone = objArr[1] instanceof String ? (String) objArr[1] : null;
                    }
                }
                onPhoneBindStatus(success, uMobilePhone, uServerPhone);
                return;
            } else if ("account/uploadPhoto".equals(api)) {
                // 上传头像
                onPhotoUploaded(success,
                        (ApiResponse<UploadPhoto>) obj);
                return;
            } else if ("app/version/getNewest".equals(api)) {
                // 版本升级
                onNewestVersion(success, obj instanceof VersionEn ? (VersionEn) obj : null);
                return;
            } else if ("external/app/list".equals(api)) {
                // 应用栏目
                onExternalApps(success, obj instanceof List<?> ? (List<ExternalApp>) obj : null);
                return;
            } else if ("message".equals(api)) {
                // 消息
                onMessages(success, obj instanceof List<?> ? (List<HomeMessageEn>) obj : null);
                // message, message/get-latest-user-message, message/{ids} and ACT_PUT_MESSAGE_READ
                // all deliver a List<HomeMessageEn> or null, but each goes to its own callback, so
                // a subclass must override every one it needs.
                return;
            } else if ("message/get-latest-user-message".equals(api)) {
                // 最新消息
                onLatestUserMessages(success,
                        obj instanceof List<?> ? (List<HomeMessageEn>) obj : null);
                return;
            } else if ("message/read-all".equals(api)) {
                // 消息栏标记全部消息已读
                onAllMessagesRead(success);
                return;
            } else if ("message/{ids}".equals(api)) {
                // 根据ID查找消息
                onMessagesByIds(success,
                        obj instanceof List<?> ? (List<HomeMessageEn>) obj : null);
                return;
            } else if ("ACT_PUT_MESSAGE_READ".equals(api)) {
                // 标记消息已读
                onMessageRead(success, obj instanceof List<?> ? (List<HomeMessageEn>) obj : null);
                return;
            } else if ("message/badge".equals(api)) {
                // 数字气泡
                onBadgeCount(success, (int) obj);
                // obj is unboxed to int with no check, so even a failed call must carry a non-null
                // Integer count.
                return;
            } else if ("external/module/list".equals(api)) {
                // 模块
                onExternalModules(success,
                        (ApiResponse<List<Module>>) obj);
                return;
            } else if ("logging/upload".equals(api)) {
                // The raw ApiResponse type is passed on, so the callback gets no element type for
                // its data.
                onLogUploaded(success, (ApiResponse) obj);
                return;
            } else if ("wel/getGoldList".equals(api)) {
                // 金币列表
                onGoldList(success, (ApiResponse<List<GoldItem>>) obj);
                return;
            } else if ("wel/getGoldGainCost".equals(api)) {
                // 获取金币规则
                onGoldGainCost(success, (ApiResponse<GoldGainCost>) obj);
                return;
            } else if ("wel/getCreditList".equals(api)) {
                // 学分列表
                onCreditList(success, (ApiResponse<List<CreditItem>>) obj);
                return;
            } else if ("wel/getCreditCount".equals(api)) {
                // 学分信息
                onCreditCount(success, (ApiResponse<CreditCount>) obj);
                return;
            } else if ("lottery/getActivities".equals(api)) {
                // 活动
                onActivities(success, obj instanceof List<?> ? (List<ActivityEn>) obj : null);
                return;
            } else if ("lottery/record/comment".equals(api)) {
                // 活动评论
                onCommentRecorded(success);
                return;
            }
        }
    }

    /**
     * Every callback from here on has an empty body, so a subclass receives an endpoint's result
     * only by overriding its callback and can leave the rest alone.
     */
    public void onLoginInfo(boolean success, UserSession userSession) {
    }

    public void onHomeAdvertisements(boolean success, ArrayList<HomeAdvertisement> mList) {
    }

    public void onAnnouncementStatus(boolean success, MsgRemindEn msg) {
    }

    public void onBaseData(boolean success, UserSession userSession) {
    }

    public void onLoginStatistics(boolean success, UpdateUploadData data) {
    }

    /**
     * idDepartment and level are 0 and list is null when the subdivision payload had another
     * shape; a list only comes with the three-element form.
     */
    public void onDepartmentSubdivision(boolean success, int idDepartment, int level, List<Department> list) {
    }

    /**
     * keyword receives the String from the first element of the "department" payload.
     */
    public void onDepartmentList(boolean success, String keyword, List<Department2> list) {
    }

    public void onAdvertisements(boolean success, ArrayList<HomeAdvertisement> mList) {
    }

    public void onEverydayTasks(boolean success, ArrayList<DailyTask> mList) {
    }

    public void onFeedbackAdded(boolean success, String msg) {
    }

    /**
     * lastId receives the first element of the listFeedBackByCreateBy payload, the id the
     * feedbacks were requested after (0: the newest).
     */
    public void onFeedbackList(boolean success, long lastId, List<FeedbackEn> list) {
    }

    public void onBirthdayIndex(boolean success, BirthdayIndex birthdayIndex) {
    }

    public void onBirthdayListToday(boolean success, ApiResponse<List<BirthdayItem>> apiRes) {
    }

    public void onBirthdayBless(boolean success) {
    }

    public void onBlessCountBefore(boolean success, List<BirthdayTimeItem> list) {
    }

    /**
     * content is "", uid 0 and list null unless a three-element payload arrived.
     */
    public void onBlessmePersons(boolean success, String content, long uid, List<BirthdayDetail> list) {
    }

    public void onEmailBound(boolean success) {
    }

    public void onEmailBindResult(boolean success, String email) {
    }

    public void onEmailUnbound(boolean success) {
    }

    public void onCustomizedDisplay(boolean success, CustomizedDisplay customizedDisplay) {
    }

    public void onPasswordChanged(boolean success) {
    }

    public void onSignatureAdded(boolean success, String signature) {
    }

    /**
     * lastId receives the id the levels were requested after. It is 0 when the payload did
     * not match.
     */
    public void onLevelDescriptions(boolean success, int lastId, List<LevelDescription> mList) {
    }

    public void onTopDepartments(boolean success, ArrayList<DepartmentEn> mList) {
    }

    public void onStaffAndDepartment(boolean success, ApiResponse<ContactsResult> apiRes) {
    }

    public void onExpList(boolean success, int lastId, List<ExchangeableProduct> list) {
    }

    public void onTakeWelfare(boolean success, ApiResponse<List<DailyTask>> apiRes) {
    }

    /**
     * task is null whenever the second slot was not a DailyTask, even when isTodaySignIn was read
     * from the payload.
     */
    public void onSignin(boolean success, boolean isTodaySignIn, DailyTask task) {
    }

    public void onHomePageInfo(boolean success, HomePageInfo homePageInfo) {
    }

    public void onStaffByName(boolean success, ArrayList<ContactEn> mList) {
    }

    public void onTodaySignin(boolean success, boolean isTodaySignIn) {
    }

    public void onStimulateRules(boolean success, StimulateRule rule) {
    }

    public void onCreditRules(boolean success, ApiResponse<CreditRuleData> apiRes) {
    }

    public void onSigninList(boolean success, ArrayList<CustomDate> mList, boolean isTodaySignIn) {
    }

    public void onCommentAdded(boolean success, String msg) {
    }

    public void onSexChanged(boolean success, int gender, String sex) {
    }

    public void onMaritalStatusChanged(boolean success, int status, String info) {
    }

    public void onHomePageDetail(boolean success, String userId, UserInfoEn userInfoEn) {
    }

    public void onTodoList(boolean success, ArrayList<Object> mList) {
    }

    public void onAnnouncements(boolean success, int type, ArrayList<NoticeEn> mList) {
    }

    public void onExchangeableProducts(boolean success, int lastId, List<ProductDetailEn> list) {
    }

    public void onProductDetail(boolean success, String productId, MallDetailEn product) {
    }

    /**
     * count is 0 and both Strings are empty unless a three-element exchange payload arrived.
     */
    public void onProductExchanged(boolean success, String productId, int count, String message) {
    }

    public void onHotProducts(boolean success, String productId, List<ProductEn> list) {
    }

    public void onExchangedHistory(boolean success, int lastId, List<ExchangeRecordEn> list) {
    }

    public void onValidateCodeSent(boolean success, String code) {
    }

    /**
     * userId receives the third element of the bindMobilePhone payload, or 0 when none was
     * unpacked; code and mobilePhone may be null.
     */
    public void onMobileBound(boolean success, String code, String mobilePhone, int userId) {
    }

    public void onMobileUnbound(boolean success, String mobile) {
    }

    /**
     * Either phone is null when its slot was not a String or the payload was not a two-element
     * array.
     */
    public void onPhoneBindStatus(boolean success, String userMobilePhone, String serverMobilePhone) {
    }

    public void onPhotoUploaded(boolean success, ApiResponse<UploadPhoto> apiRes) {
    }

    public void onNewestVersion(boolean success, VersionEn newVersion) {
    }

    public void onExternalApps(boolean success, List<ExternalApp> list) {
    }

    public void onMessages(boolean success, List<HomeMessageEn> list) {
    }

    public void onLatestUserMessages(boolean success, List<HomeMessageEn> list) {
    }

    public void onAllMessagesRead(boolean success) {
    }

    public void onMessagesByIds(boolean success, List<HomeMessageEn> list) {
    }

    public void onMessageRead(boolean success, List<HomeMessageEn> messages) {
    }

    /**
     * count is unboxed straight from obj, so no fallback value ever reaches this callback.
     */
    public void onBadgeCount(boolean success, int count) {
    }

    public void onExternalModules(boolean success, ApiResponse<List<Module>> apiRes) {
    }

    public void onLogUploaded(boolean success, ApiResponse apiRes) {
    }

    public void onGoldList(boolean success, ApiResponse<List<GoldItem>> apiRes) {
    }

    public void onGoldGainCost(boolean success, ApiResponse<GoldGainCost> apiRes) {
    }

    public void onCreditList(boolean success, ApiResponse<List<CreditItem>> apiRes) {
    }

    public void onCreditCount(boolean success, ApiResponse<CreditCount> apiRes) {
    }

    public void onActivities(boolean success, List<ActivityEn> list) {
    }

    /**
     * Only the success flag of lottery/record/comment reaches this callback.
     */
    public void onCommentRecorded(boolean success) {
    }

}

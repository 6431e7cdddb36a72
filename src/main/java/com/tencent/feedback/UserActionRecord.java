/*
 * Records user events for the whole process through a singleton that holds the context, upload
 * handler and enable state, while static recorders and upload sources shared by every instance
 * take the events and feed uploads. Static entry points read the singleton under the class lock
 * and refuse work when it is missing or disabled, when a startup query is pending, or when today's
 * traffic cap is reached. Lifecycle callbacks switch all shared objects together, purge old
 * records and post deferred launch and display events. On exit they flush to the database and drop
 * the singleton.
 */
package com.tencent.feedback;

import android.content.Context;
import android.util.DisplayMetrics;

import com.tencent.feedback.data.CountBeanDb;
import com.tencent.feedback.data.CountProcess;
import com.tencent.feedback.data.UserRecordDb;
import com.tencent.feedback.state.AppStateCollector;
import com.tencent.feedback.event.BaseRecorder;
import com.tencent.feedback.event.CommonRecorder;
import com.tencent.feedback.event.CommonUploadDatas;
import com.tencent.feedback.event.EventRecord;
import com.tencent.feedback.event.RealTimeRecorder;
import com.tencent.feedback.event.RealTimeUploadDatas;
import com.tencent.feedback.common.BaseModule;
import com.tencent.feedback.common.CommonConfig;
import com.tencent.feedback.common.CommonConfig.EventBuilder;
import com.tencent.feedback.common.CommonInfo;
import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.DeviceInfo;
import com.tencent.feedback.common.ELog;
import com.tencent.feedback.common.NetConsumeUtil;
import com.tencent.feedback.common.TaskExecutor;
import com.tencent.feedback.common.TimeUtils;
import com.tencent.feedback.common.item.UserActionItem;
import com.tencent.feedback.common.strategy.UploadStrategyBean;
import com.tencent.feedback.common.strategy.UploadStrategyManager;
import com.tencent.feedback.upload.AbstractUploadDatas;
import com.tencent.feedback.upload.DefaultUploadHandler;
import com.tencent.feedback.upload.UploadHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserActionRecord extends BaseModule {

    /**
     * Shared by all instances and created once by the first constructor; it starts disabled and is
     * switched only through setEnableModule. Non-real-time events go here.
     */
    private static CommonRecorder commonRecorder = null;

    /**
     * Real-time counterpart of commonRecorder; it also receives the daily-cap warning event and is
     * wrapped by realTimeUplaodDatas.
     */
    protected static RealTimeRecorder realTimeRecorder = null;

    /**
     * Upload source returned by getCommonUploadDatas; doUploadRecentCommonDataOnSize resizes it
     * for a single upload.
     */
    private static CommonUploadDatas commonUploadDatas = null;

    private static RealTimeUploadDatas realTimeUplaodDatas = null;
    /**
     * Current singleton; read and replaced under the class lock, and cleared by onAppExited
     * through setInstance(null).
     */
    protected static UserActionRecord instance = null;

    /**
     * Age in days beyond which onInitByQuery deletes stored user records.
     */
    private final static int DAYSAGOSHOULDDELETE = 7;

    /**
     * Result of the last cap check: isConsumeOverControl sets it true while under the cap and
     * false when the cap is hit, so the warning event is queued only on the first over-cap check
     * after upload was open.
     */
    private static boolean isOpenUpload = false;

    /**
     * Daily traffic cap compared against NetConsumeUtil's counters; it stays Long.MAX_VALUE, which
     * the sum practically never reaches, until a constructor loads it from CommonConfig.
     */
    private static long mMaxDailyConsume = Long.MAX_VALUE;

    public static final String UAParam_ISOK = "isok";

    public static final String UAParam_Elapse = "elapse";

    public static final String UAParam_Size = "size";

    public static final String UAParam_APN = "apn";

    public static final String UAParam_SrcIp = "srcip";

    public static final String UAParam_RDMUid = "rdmuid";

    public static final String UAParam_IMEI = "param_IMEI";

    public static final String SM_TcpTime = "tcptime";

    public static final String SM_DNSTime = "dnstime";

    public static final String SM_DNSServer = "dnsserver";

    public static final String SM_TargeTip = "targetip";

    public static final String SM_RequestSendTime = "requestsendtime";

    public static final String SM_NetWaitTime = "netwaittime";

    public static final String SM_ResponSerecvReadTime = "responserecvreadtime";

    // /////////////////////////////////////////////////////// rqd事件码

    /**
     * 应用启动事件 rqd_applaunched
     */
    public static final String AppLaunchedEvent = "rqd_applaunched";

    /**
     * Event name of the record that onAppExited writes directly to the database.
     */
    public static final String AppExited = "rqd_appexited";

    /**
     * 当日上传流量达到上限
     */
    public static final String Today_ConsumedTooMuch = "rqd_upload_maxdayflow_reached";

    public static final String DisplayEvent = "rqd_display";

    /**
     * 记录流量开销
     */

    public static final String Count_WifiConsumed = "rqd_upload_wifi_consumed";

    public static final String Count_NotWifiConsumed = "rqd_upload_nowifi_consumed";

    // ///////////////////////////////////////////////////////////////////////

    public static final String CountBean_TimesCounted = "timescounted";

    public static final String CountBean_UpconSumed = "upconsumed";

    public static final String CountBean_StartTime = "starttime";

    // ////////////////////////////////////////////////////////////////拓展(计数)
    public static final String CountItem_rqdEventCount = "rqdEC";
    public static final String CountItem_rqdFalseCount = "rqdFC";
    public static final String CountItem_rqdTrueElapse = "rqdTE";
    public static final String CountItem_rqdFalseElapse = "rqdFE";
    public static final String CountItem_rqdTrueSize = "rqdTS";
    public static final String CountItem_rqdFalseSize = "rqdFS";
    public static final String CountItem_rqdUpdateTime = "rqdUT";

    /**
     * 静态单例
     */
    public synchronized static UserActionRecord getInstance(
            Context context,
            String appVersion,
            boolean enableModule,
            UploadHandler uploadHandler) {

        // Arguments are used only when no instance exists yet; later calls return the existing one
        // unchanged. The constructor also assigns instance, so this assignment stores the same
        // object.
        if (instance == null) {
            ELog.info("create UserActionRecord instance");
            instance = new UserActionRecord(
                    context,
                    appVersion,
                    enableModule,
                    uploadHandler);

        }
        return instance;
    }

    public synchronized static void setInstance(UserActionRecord record) {
        ELog.info("UserActionRecord setInstance " + record);
        // Replacing the singleton with a different object, null included, first calls
        // closeSDKModule on the old one; passing the current instance again only reassigns it.
        if (instance != null && instance != record) {
            ELog.info("close old one,to permit no mutiple instances in memory!");
            instance.closeSDKModule();
        }

        instance = record;
        ELog.info("UserActionRecord setInstance end");
    }

    /**
     * 设置自定义实现的上传
     */
    public synchronized static void setMyUpload(UploadHandler uploadHandler) {
        ELog.info("UserActionRecord.setMyUpload() start");
        // With no singleton the handler is dropped, not kept for a later instance.
        if (instance == null) {
            ELog.error(
                    "instance == null , return!");
            return;
        }
        instance.setUploadHandler(uploadHandler);
        ELog.info("UserActionRecord.setMyUpload() end");
    }

    /**
     * 获取上传
     *
     * @return 上传
     */
    public synchronized static UploadHandler getMyUpload() {
        ELog.debug("UserActionRecord.getMyUpload() start");
        // Returns null when no singleton exists, so callers must handle a null handler.
        if (instance == null) {
            ELog.error("instance == null , return!");
            return null;
        }
        return instance.getUploadHandler();
    }

    /**
     * 获取默认上传方式
     */
    public static UploadHandler getDefaultUpload(Context context) {
        ELog.debug("UserActionRecord.getDefaultUpload() start");
        // Not synchronized and independent of the singleton, so it works before getInstance is
        // ever called.
        return DefaultUploadHandler.getInstance(context);
    }

    /**
     * Static synchronized, so it shares the class monitor with the other locked static code;
     * isConsumeOverControl calls it while already holding that lock, which Java allows because
     * monitors are re-entrant.
     */
    protected synchronized static boolean isOpenUpload() {
        return isOpenUpload;
    }

    protected synchronized static void setOpenUpload(boolean isOpenUpload) {
        UserActionRecord.isOpenUpload = isOpenUpload;
    }

    /**
     * 查看当日流量是否太多
     */
    protected synchronized static boolean isConsumeOverControl(
            Context context) {
        boolean ret = false;
        NetConsumeUtil.NetConsumeBean bean = NetConsumeUtil.getTodayConsume(context);
        // Example: wifi 700 plus non-wifi 400 gives 1100; with a cap of 1000 this is true. A null
        // bean counts as under the cap.
        if (bean != null
                && (bean.wifiConsume + bean.notWifiConsume) >= mMaxDailyConsume) {
            ELog.error("too much daily Consume , close upload until tomorrow!");
            ret = true;
            // Only the first over-cap check while upload is open queues the warning; later checks
            // find the flag false and just return true, so the event is not repeated.
            if (isOpenUpload()) {
                setOpenUpload(false);
                // 插入记录事件
                if (realTimeRecorder != null) {
                    ELog.error(
                            "temp close upload , fire error event first");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("downConsumed",
                            Long.toString(bean.downConsume));
                    params.put("counts",
                            Long.toString(bean.uploadTimes));
                    // The warning uses the uploaded amount as its size and 0 as elapse, with
                    // download consumption and upload count carried as string params.
                    EventRecord record = EventBuilder.build(
                            context,
                            Today_ConsumedTooMuch, true, 0, bean.uploadConsume,
                            params);
                    realTimeRecorder
                            .add(record);
                }

            }

        } else {
            // Any under-cap check reopens upload, so once today's total is back below the cap the
            // next overrun fires the warning again.
            setOpenUpload(true);
        }
        return ret;
    }

    /**
     * 记录用户事件
     */
    public static void onUserAction(String eventName, boolean isSucceed,
                                    long elapse, long size, Map<String, String> mapParams, boolean isRealTime) {
        ELog.debug("UserActionRecord.onUserAction() start");
        ELog.step("onUserAction eventName:%s  isRealTime:%b", eventName, isRealTime);
        BaseRecorder recorder = null;
        Context context = null;
        // The global power-off switch is checked before taking the lock, so a powered-off SDK
        // never contends for it.
        if (Constants.isAllFunctionPowerOff()) {
            ELog.debug("UserActionRecord function close");
            return;
        }
        // Gating and recorder choice happen under the class lock so they see one consistent
        // instance; building and adding the record happen after the lock is released.
        synchronized (UserActionRecord.class) {
            if (instance == null || !instance.isEnableModule()) {
                ELog.error(
                        "UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
                return;
            }
            // Events arriving while a required startup query is still pending are dropped, not
            // queued.
            if (instance.isStartAfterQuery() && !instance.isQueryFinish()) {
                ELog.info("waiting for query fininsh,so return");
                return;
            }
            // 测量流量
            if (isConsumeOverControl(instance.mContext)) {
                ELog.error("isConsumeOverControl");
                return;
            }

            context = instance.mContext;
            if (isRealTime) {
                recorder = realTimeRecorder;
            } else {
                recorder = commonRecorder;
            }
        }

        // A null recorder, for example after setRealTimeRecorder(null), silently drops the event.
        if (recorder != null) {
            EventRecord record = EventBuilder
                    .build(
                            context,
                            eventName,
                            isSucceed, elapse, size, mapParams);
            recorder.add(record);
            ELog.debug("UserActionRecord.onUserAction() end");
        }
    }

    /**
     * 计数方式的统计
     */
    public static boolean onCountUserAction(String eventName, long[] values) {
        // Returns true only when a CountProcess exists and was handed the values; it says nothing
        // about whether the count was persisted.
        boolean ret = false;
        Context context = null;
        if (Constants.isAllFunctionPowerOff()) {
            ELog.debug("UserActionRecord function close");
            return ret;
        }
        synchronized (UserActionRecord.class) {
            if (instance == null || !instance.isEnableModule()) {
                ELog.error(
                        "UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
                return ret;
            }
            // Only the context is read under the lock; unlike onUserAction, counting is not gated
            // on the startup query or the traffic cap.
            context = instance.getmContext();
        }
        // Names that trim to empty, such as "   ", are rejected; null is tested first so trim is
        // never called on it.
        if (eventName == null || eventName.trim().length() <= 0) {
            ELog.error("eventName == null || eventName.trim().length() <= 0");
            return ret;
        }
        CountProcess countProcess = CountProcess.getInstance(context);
        if (countProcess != null) {
            // Both trailing flags are false, and the values array is forwarded as given, null
            // included.
            countProcess.count(eventName, values, false, false);
            ret = true;
        }
        return ret;

    }

    public static synchronized AbstractUploadDatas getCommonUploadDatas() {
        // The whole method holds the class lock. It returns null when powered off, without a
        // singleton, when disabled or while a required startup query is pending; otherwise the
        // shared commonUploadDatas.
        ELog.info("UserActionRecord.getCommonUploadDatas() start");
        if (Constants.isAllFunctionPowerOff()) {
            ELog.debug("UserActionRecord function close");
            return null;
        }
        if (instance == null || !instance.isEnableModule()) {
            ELog.error(
                    "UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
            return null;
        }
        // The source's own enable flag follows setEnableModule, so this test also reflects the
        // module switch.
        if (commonUploadDatas != null && commonUploadDatas.isEnable()) {
            if (instance.isStartAfterQuery()
                    && !instance.isQueryFinish()) {
                ELog.debug("waiting for query fininsh,so return");
                return null;
            }
            return commonUploadDatas;
        } else {
            ELog.debug("commonUploadDatas == null || !commonUploadDatas.isEnable()");
            return null;
        }
    }

    public static synchronized AbstractUploadDatas getRealTimeDatas() {
        // Same gating as getCommonUploadDatas, applied to the real-time source.
        ELog.info("UserActionRecord.getRealTimeDatas() start");
        if (Constants.isAllFunctionPowerOff()) {
            ELog.debug("UserActionRecord function close");
            return null;
        }
        if (instance == null || !instance.isEnableModule()) {
            ELog.error(
                    "UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
            return null;
        }
        if (realTimeUplaodDatas != null
                && realTimeUplaodDatas.isEnable()) {
            if (instance.isStartAfterQuery()
                    && !instance.isQueryFinish()) {
                ELog.info("waiting for query fininsh,so return");
                return null;
            }
            return realTimeUplaodDatas;
        } else {
            ELog.debug("realTimeUplaodDatas == null || !realTimeUplaodDatas.isEnable()");
            return null;
        }

    }

    public static void doUploadRecentCommonData() {
        ELog.info("UserActionRecord.doUploadRecentCommonData() start");
        UserActionRecord record = null;
        // The singleton is copied under the lock and then used unlocked, so the checks below run
        // against this snapshot even if setInstance replaces it meanwhile.
        synchronized (UserActionRecord.class) {
            record = instance;
        }
        if (record == null || !record.isEnableModule()) {
            ELog.error(
                    "UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
            return;
        }
        // 测量流量
        if (isConsumeOverControl(record.mContext)) {
            return;
        }

        try {
            // recentCommonSize from CommonConfig sets the size for this one upload; any exception
            // is logged and swallowed.
            doUploadRecentCommonDataOnSize(CommonConfig.getInstance().recentCommonSize);
        } catch (Exception e) {
            ELog.error(
                    "UserActionRecord.doUploadRecentCommonData error");
            e.printStackTrace();
        }

        ELog.info("UserActionRecord.doUploadRecentCommonData() end");
        return;
    }

    protected static void doUploadRecentCommonDataOnSize(long size) {
        ELog.info("UserActionRecord.doUploadRecentCommonDataOnSize() start");
        // Unlike doUploadRecentCommonData, this entry also honours the power-off switch and the
        // pending startup query.
        if (Constants.isAllFunctionPowerOff()) {
            ELog.debug("UserActionRecord function close");
            return;
        }
        UserActionRecord record = null;
        synchronized (UserActionRecord.class) {
            record = instance;
        }
        if (record == null || !record.isEnableModule()) {
            ELog.error(
                    "UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
            return;
        }
        if (record.isStartAfterQuery() && !record.isQueryFinish()) {
            ELog.info("waiting for query fininsh,so return");
            return;
        }
        // 测量流量
        if (isConsumeOverControl(record.mContext)) {
            return;
        }
        UploadHandler uploadHandler = record.getUploadHandler();

        // A missing upload handler ends the call before the data source's size is touched.
        if (uploadHandler == null) {
            ELog.debug("uploader == null return");
            return;
        } else {
            ELog.debug("get IUpload to start doUpload");
        }

        try {
            AbstractUploadDatas datas = getCommonUploadDatas();
            // Only a CommonUploadDatas can be resized; any other or null result skips the upload.
            if (datas != null && CommonUploadDatas.class.isInstance(datas)) {
                CommonUploadDatas commonDatas = CommonUploadDatas.class.cast(datas);
                // 临时按指定大小上传，完成后恢复原大小
                long oldSize = commonDatas.getSize();
                // Example: with a current size of 50 and a request of 10, doUpload runs with 10
                // and the finally block restores 50 even if doUpload throws, so later regular
                // uploads keep their size.
                commonDatas.setSize(size);
                try {
                    uploadHandler.doUpload(datas, null, null);
                } finally {
                    commonDatas.setSize(oldSize);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            ELog.error(
                    "UserActionRecord.doUploadRecentCommonDataOnSize error");
        }

        ELog.debug("UserActionRecord.doUploadRecentCommonDataOnSize() end");
        return;
    }

    protected UserActionRecord(Context context,
                               String appVersion, boolean enableUserEventRecord, UploadHandler uploadHandler) {
        super(context, appVersion, enableUserEventRecord, uploadHandler);
        // Each construction registers a UserRecordDb and an AppStateCollector with the shared
        // default upload handler.
        DefaultUploadHandler handler = DefaultUploadHandler.getInstance(context);
        if (handler != null) {
            handler.addDataHandler(new UserRecordDb(context));
            handler.addDataHandler(new AppStateCollector(context));
        }
        // Shared objects are created only if absent, so a later instance reuses the first one's
        // recorders; all start disabled until setEnableModule(true). realTimeRecorder is built
        // before realTimeUplaodDatas because the latter takes it as an argument.
        synchronized (UserActionRecord.class) {

            if (commonRecorder == null) {
                commonRecorder = new CommonRecorder(context);
                commonRecorder.setEnable(false);
            }

            if (commonUploadDatas == null) {
                commonUploadDatas = new CommonUploadDatas(context);
                commonUploadDatas.setEnable(false);
            }

            if (realTimeRecorder == null) {
                realTimeRecorder = new RealTimeRecorder(context);
                realTimeRecorder.setEnable(false);

            }

            if (realTimeUplaodDatas == null) {
                realTimeUplaodDatas = new RealTimeUploadDatas(context,
                        realTimeRecorder);
                realTimeUplaodDatas.setEnable(false);
            }
            // The cap is reloaded from CommonConfig on every construction.
            mMaxDailyConsume = CommonConfig.getInstance().maxDailyConsume;

            // Assigned inside the constructor, so an instance built directly, without getInstance,
            // also becomes the singleton.
            instance = this;
        }

    }

    /**
     * 设置用户事件开关
     *
     * @param isOpen
     */
    public void setIsUserActionOpen(boolean isOpen) {
        // Stores the user-side flag in the saved upload strategy and does not call setEnableModule
        // itself; onUploadStrategyChange enables the module only when this flag and the server
        // flag are both true.
        ELog.info("setIsUserActionOpen start!");
        if (Constants.isAllFunctionPowerOff()) {
            ELog.debug("Analytics function close");
            return;
        }
        // The strategy manager and its load and save calls all need a context.
        if (mContext == null) {
            ELog.error("mContext == null ,return");
            return;
        }
        ELog.info("user action :" + isOpen);

        UploadStrategyManager upStManager = UploadStrategyManager
                .getInstance(mContext);
        UploadStrategyBean usBean = upStManager
                .getStrategy(mContext);
        usBean.setUserEventUserOpen(isOpen);
        upStManager
                .saveStrategy(mContext, usBean);
        ELog.info("setIsUserActionOpen end!");
    }

    @Override
    public void setEnableModule(boolean isEnable) {
        super.setEnableModule(isEnable);
        // The four shared objects are switched together under the class lock, so static readers
        // taking the same lock see them change as one step.
        synchronized (UserActionRecord.class) {
            commonRecorder.setEnable(isEnable);
            realTimeRecorder.setEnable(isEnable);
            commonUploadDatas.setEnable(isEnable);
            realTimeUplaodDatas.setEnable(isEnable);
        }

    }

    @Override
    public void onUploadStrategyChange(UploadStrategyBean rcBean) {
        super.onUploadStrategyChange(rcBean);
        ELog.debug("UserActionRecord.onUploadStrategyChange() start");
        if (rcBean != null) {
            // Example: server open but user closed gives false and disables the module; a null
            // bean leaves the current state unchanged.
            boolean fixUserActionRecord = rcBean.isUserEventServerOpen()
                    && rcBean.isUserEventUserOpen();
            ELog.debug("fixUserActionRecord :" + fixUserActionRecord);
            setEnableModule(fixUserActionRecord);
            ELog.debug("UserActionRecord.onUploadStrategyChange() end");
        }

    }

    @Override
    public void onInitByQuery() {
        super.onInitByQuery();
        ELog.debug("UserActionRecord.onInitByQuery() start");
        // Marked finished before any early return, so gated calls proceed even when no context or
        // common info is available.
        setQueryFinish(true);
        if (mContext == null) {
            ELog.error("mContext == null!, return");
            return;
        }
        CommonInfo info = CommonInfo.getCommonInfo();
        if (info == null) {
            ELog.error("info == null!, return");
            return;
        }
        // 删除老化数据
        long deleteTime = TimeUtils.getServerTimeMillis(info.getServerTimeGap())
                - DAYSAGOSHOULDDELETE * 24 * 3600000L;
        // The cutoff is server-adjusted now minus 7 × 24 × 3,600,000 = 604,800,000 ms, passed to
        // deleteRecords as its time limit.
        ELog.debug("del old sum:" + UserRecordDb.deleteRecords(
                mContext,
                null, -1L, deleteTime));

        ELog.info("init common upload start!");
        // Common upload setup runs asynchronously on the shared executor after the purge, with
        // this instance passed in.
        TaskExecutor.getInstance().post(new InitCommonUploadTask(this));

    }

    @Override
    public void onLocalVersionChanged(String oldVersion, String newVersion) {
        super.onLocalVersionChanged(oldVersion, newVersion);
        ELog.info("UserActionRecord.onLocalVersionChanged from " + oldVersion + " to " + newVersion);
        if (mContext == null) {
            ELog.error("mContext == null!, return");
            return;
        }

        ELog.debug("deleted old UserRecord");
        try {
            // Uses the current time instead of a seven-day cutoff, so records stored before the
            // version change are targeted; a failure is logged and the reset continues.
            ELog.debug("deleted UserRecord :" + UserRecordDb.deleteRecords(mContext,
                    null, -1, (new Date()).getTime()));
        } catch (Throwable e) {
            ELog.error("deleted old userRecord Error error");
            e.printStackTrace();
        }

        ELog.debug("deleted old count bean");
        // The cached CountProcess is cleared before its database is wiped, so the getInstance call
        // below does not hand back the old cached process with stale counts.
        CountProcess.setInstance(null);
        try {
            ELog.debug("deleted countbean :" + CountBeanDb.clearAll(mContext));
        } catch (Throwable e) {
            ELog.error("deleted old userRecord Error error");
            e.printStackTrace();
        }

        ELog.debug("recreate countprocess");

        CountProcess.getInstance(mContext);

        ELog.info("UserActionRecord.onLocalVersionChanged end");

        // 插入屏幕显示事件
        DisplayMetrics dp = DeviceInfo.getDisplayMetrics(mContext);
        // The display event is posted 5 × 1000 = 5000 ms later, and skipped when no display
        // metrics are available.
        if (dp != null) {
            ELog.info("UserActionRecord onAppLauched start insert DisplayEvent");
            DisplayEventTask displayTask = new DisplayEventTask(this,
                    dp);

            TaskExecutor.getInstance()
                    .postDelayed(displayTask, 5 * 1000);
        }

    }

    @Override
    public void onAppLauched(Context context) {
        super.onAppLauched(context);
        ELog.info("UserActionRecord create launched event");
        // 插入启动事件
        EventRecord record = EventBuilder.build(context,
                AppLaunchedEvent, true, 0, 0, null);
        // The launch record is built now but inserted 5000 ms later by LaunchedEventTask, which
        // re-checks the module state first; a null record skips the insert.
        if (record != null) {
            LaunchedEventTask insertTask = new LaunchedEventTask(
                    this, context, record);
            TaskExecutor.getInstance().postDelayed(insertTask, 5 * 1000);
        }
        ELog.info("UserActionRecord onAppLauched end");
    }

    @Override
    public void onAppExited(Context context) {
        // 退出模块
        ELog.info("UserActionRecord onAppExited start");
        // Exit work runs only while the module is enabled; either way the base exit hook runs and
        // the singleton is dropped at the end.
        if (isEnableModule()) {
            // Disabling first stops new events from being accepted before the recorders are
            // flushed to the database.
            setEnableModule(false);
            // 实时同步到DB
            ELog.info("onAppExited , start to do sync event to db");
            synchronized (UserActionRecord.class) {
                if (commonRecorder != null) {
                    commonRecorder
                            .syncToDb();
                }
                if (realTimeRecorder != null) {
                    realTimeRecorder
                            .syncToDb();
                }
            }

            ELog.info("onAppExited , end to do sync event to db");

            ELog.info("UserActionRecord insert app exit event");
            EventRecord record = EventBuilder.build(context,
                    AppExited, true, 0, 0, null);
            // Written straight to the database rather than through a recorder, after both
            // recorders were flushed.
            UserRecordDb.insertRecord(context, record);

            ELog.info("onAppExited , sync countbean to db");
            // A null context is passed here; when this yields null, counts are not flushed.
            CountProcess proc = CountProcess.getInstance(null);
            if (proc != null) {
                proc.flush();
            }
        }
        ELog.info("UserActionRecord onAppExited end");

        super.onAppExited(context);
        // While this object is still the registered singleton, null differs from it, so
        // setInstance also calls closeSDKModule on it before clearing the field.
        setInstance(null);
    }

    public static void onMergeUserAction(String eventName, boolean isSucceed,
                                         long elapse, long size, UserActionItem... items) {
        ELog.info("onCountUserAction start");
        // Non-real-time variant; the varargs array is forwarded as given.
        onMergeUserActionCommon(eventName, isSucceed, elapse, size, false, items);
        ELog.info("onCountUserAction end");
    }

    public static void onMergeUserAction(String eventName, boolean isSucceed,
                                         long elapse, long size, List<UserActionItem> items) {
        ELog.info("onMergeUserActionCommon start");
        UserActionItem[] iArray = null;
        if (items != null) {
            // A null list becomes a null array that reaches addMerged unchanged; toArray with a
            // zero-length array returns a new array of the list's size.
            iArray = items.toArray(new UserActionItem[0]);
        }
        onMergeUserActionCommon(eventName, isSucceed, elapse, size, false, iArray);
        ELog.info("onMergeUserActionCommon end");
    }

    public static void onMergeUserActionRealTime(String eventName, boolean isSucceed,
                                                 long elapse, long size, UserActionItem... items) {
        ELog.info("onMergeUserActionRealTime start");
        // Same path as onMergeUserAction but routed to the real-time recorder.
        onMergeUserActionCommon(eventName, isSucceed, elapse, size, true, items);
        ELog.info("onMergeUserActionRealTime end");
    }

    public static void onMergeUserActionRealTime(String eventName, boolean isSucceed,
                                                 long elapse, long size, List<UserActionItem> items) {
        ELog.info("onMergeUserActionRealTime start");
        UserActionItem[] iArray = null;
        if (items != null) {
            iArray = items.toArray(new UserActionItem[0]);
        }
        onMergeUserActionCommon(eventName, isSucceed, elapse, size, true, iArray);
        ELog.info("onMergeUserActionRealTime end");
    }

    protected static void onMergeUserActionCommon(String eventName,
                                                  boolean isSucceed, long elapse, long size, boolean isRealTime, UserActionItem... items) {
        ELog.info("onMergeUserActionCommon start");
        // The item count is logged as 0 for a null array.
        ELog.step("onMergeUserActionCommon %s %b  elapase:%d size:%d isRealTime:%b , items:%d", eventName, isSucceed, elapse, size, isRealTime, (items != null ? items.length : 0));

        BaseRecorder recorder = null;
        // Same gates as onUserAction apart from the power-off switch, checked in order under the
        // class lock: instance, enable flag, pending startup query, daily cap.
        synchronized (UserActionRecord.class) {
            if (instance == null) {
                ELog.warn(
                        "UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
                return;
            }
            if (!instance.isEnableModule()) {
                ELog.warn(
                        "UserActionRecord SDKModule instance == null || !instance.isEnableModule() , return!");
                return;
            }
            if (instance.isStartAfterQuery() && !instance.isQueryFinish()) {
                ELog.warn("waiting for query fininsh,so return");
                return;
            }
            // 测量流量
            if (isConsumeOverControl(instance.mContext)) {
                ELog.warn("isConsumeOverControl");
                return;
            }

            if (isRealTime) {
                recorder = realTimeRecorder;
            } else {
                recorder = commonRecorder;
            }
        }

        if (recorder == null) {
            ELog.warn("process == null , pls check!");
        } else {
            // The recorder call runs outside the lock, as in onUserAction.
            recorder.addMerged(eventName, isSucceed, elapse, size,
                    items);
            ELog.info("onCountUserAction end");
        }
    }

    /**
     * Every accessor here takes the class lock, the same monitor used by the constructor's block
     * and the static entry points.
     */
    public synchronized static CommonRecorder getCommonRecorder() {
        return commonRecorder;
    }

    public synchronized static void setCommonRecorder(
            CommonRecorder commonRecorder) {
        // A replacement keeps its own enable flag until the next setEnableModule call switches it.
        UserActionRecord.commonRecorder = commonRecorder;
    }

    public synchronized static RealTimeRecorder getRealTimeRecorder() {
        return realTimeRecorder;
    }

    public synchronized static void setRealTimeRecorder(
            RealTimeRecorder realTimeRecorder) {
        UserActionRecord.realTimeRecorder = realTimeRecorder;
    }

    public synchronized static RealTimeUploadDatas getRealTimeUplaodDatas() {
        return realTimeUplaodDatas;
    }

    public synchronized static void setRealTimeUplaodDatas(
            RealTimeUploadDatas realTimeUplaodDatas) {
        UserActionRecord.realTimeUplaodDatas = realTimeUplaodDatas;
    }

    public synchronized static void setCommonUploadDatas(
            CommonUploadDatas commonUploadDatas) {
        UserActionRecord.commonUploadDatas = commonUploadDatas;
    }

}

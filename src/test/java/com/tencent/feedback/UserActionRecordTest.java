/*
 * Robolectric tests of the UserActionRecord module. They check how events are routed to the common
 * or real-time recorder and how counted events are flushed to CountBeanDb. Other tests cover the
 * module and global power switches, the daily traffic cap and the recent common upload. The rest
 * cover delayed launch and display events on the main looper, flushing on exit, removal of
 * week-old records and the server and user switch pair in the upload strategy. Each test first
 * resets the static state and then builds an enabled module through module().
 */
package com.tencent.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.feedback.common.CommonConfig;
import com.tencent.feedback.common.Constants;
import com.tencent.feedback.common.NetConsumeUtil;
import com.tencent.feedback.common.item.UserActionItem;
import com.tencent.feedback.common.strategy.UploadStrategyBean;
import com.tencent.feedback.common.strategy.UploadStrategyManager;
import com.tencent.feedback.data.CountBeanDb;
import com.tencent.feedback.data.CountProcess;
import com.tencent.feedback.data.UserRecordDb;
import com.tencent.feedback.event.CommonUploadDatas;
import com.tencent.feedback.event.EventRecord;
import com.tencent.feedback.upload.AbstractUploadDatas;
import com.tencent.feedback.upload.DefaultUploadHandler;
import com.tencent.feedback.upload.UploadHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserActionRecordTest {

    private Application app;
    /**
     * Size of each CommonUploadDatas handed to the capturing handler, in call order, since the
     * handler sends nothing.
     */
    private final List<Long> uploadedSizes = new ArrayList<Long>();
    private final UploadHandler capturing = new UploadHandler() {
        @Override
        public void doUpload(AbstractUploadDatas datas, com.tencent.feedback.upload.OnUploadFinshed callback, Object extra) {
            uploadedSizes.add(((CommonUploadDatas) datas).getSize());
        }
    };

    /** The SDK keeps its module, recorders and stores in statics, which outlive one test. */
    static void resetSdk(Application app) {
        UserActionRecord.setInstance(null);
        UserActionRecord.setCommonRecorder(null);
        UserActionRecord.setRealTimeRecorder(null);
        UserActionRecord.setCommonUploadDatas(null);
        UserActionRecord.setRealTimeUplaodDatas(null);
        UserActionRecord.setOpenUpload(false);
        // Empties the record table so stored() starts from nothing.
        UserRecordDb.deleteRecords(app, null, -1, Long.MAX_VALUE);
        CountBeanDb.clearAll(app);
        CountProcess.setInstance(null);
        // The power-off flag is global and would silence every later test if it were left on.
        Constants.setAllFunctionPowerOff(false);
        // Restores the 2 MiB (2,097,152 byte) daily limit and the recent size of 20, which some
        // tests change.
        CommonConfig.getInstance().maxDailyConsume = 2 * 1024 * 1024;
        CommonConfig.getInstance().recentCommonSize = 20;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resetSdk(app);
    }

    private UserActionRecord module(UploadHandler handler) {
        // getInstance returns the shared static instance, and it must be enabled because events
        // are dropped while the module is off.
        UserActionRecord record = UserActionRecord.getInstance(app, "1.0", true, handler);
        record.setEnableModule(true);
        return record;
    }

    private static List<String> names(List<EventRecord> records) {
        List<String> names = new ArrayList<String>();
        for (EventRecord record : records) {
            names.add(record.getEventName());
        }
        return names;
    }

    private List<String> stored() {
        // Integer.MAX_VALUE asks for every stored record.
        return names(UserRecordDb.queryRecentRecords(app, Integer.MAX_VALUE));
    }

    @Test
    public void recordsEventsMergedEventsAndCounts() {
        module(null);
        // The last argument picks the recorder: false goes to common and true goes to real-time.
        UserActionRecord.onUserAction("login", true, 120, 30, Collections.singletonMap("k", "v"), false);
        UserActionRecord.onUserAction("pay", false, 0, 0, null, true);
        // Each merged UserActionItem becomes a key in the event's params, so b maps to 2.
        UserActionRecord.onMergeUserAction("merged", true, 0, 0, new UserActionItem("a", "1"), new UserActionItem("b", "2"));
        UserActionRecord.onMergeUserActionRealTime("mergedRT", true, 0, 0, Arrays.asList(new UserActionItem("c", "3")));

        List<EventRecord> common = UserActionRecord.getCommonRecorder().takeAll();
        assertEquals(Arrays.asList("login", "merged"), names(common));
        assertEquals("2", common.get(1).getParams().get("b"));
        List<EventRecord> realTime = UserActionRecord.getRealTimeUplaodDatas().takeRecords();
        assertEquals(Arrays.asList("pay", "mergedRT"), names(realTime));
        assertEquals("3", realTime.get(1).getParams().get("c"));

        // Counts for one name add up element by element across calls: {1,2} + {3,4} = {4,6}.
        assertTrue(UserActionRecord.onCountUserAction("clicks", new long[] { 1, 2 }));
        assertTrue(UserActionRecord.onCountUserAction("clicks", new long[] { 3, 4 }));
        // A blank name is rejected with false.
        assertFalse(UserActionRecord.onCountUserAction(" ", new long[] { 1 }));
        // Counts stay in CountProcess until flush writes them to CountBeanDb.
        CountProcess.getInstance(null).flush();
        assertArrayEquals(new long[] { 4, 6 }, CountBeanDb.query(app, "clicks"));
    }

    @Test
    public void nothingIsRecordedWhileModuleOffOrPowerOff() {
        UserActionRecord record = module(null);
        // Switching the module off after creation makes every recording entry point ignore its
        // input.
        record.setEnableModule(false);
        UserActionRecord.onUserAction("off", true, 0, 0, null, true);
        UserActionRecord.onMergeUserActionRealTime("off", true, 0, 0, new UserActionItem("a", "1"));
        assertFalse(UserActionRecord.onCountUserAction("off", new long[] { 1 }));
        // With nothing recorded, neither upload queue has data to build.
        assertNull(UserActionRecord.getRealTimeDatas());
        assertNull(UserActionRecord.getCommonUploadDatas());

        record.setEnableModule(true);
        // Global power-off blocks recording even though the module itself is enabled.
        Constants.setAllFunctionPowerOff(true);
        UserActionRecord.onUserAction("power", true, 0, 0, null, true);
        assertFalse(UserActionRecord.onCountUserAction("power", new long[] { 1 }));
        assertNull(UserActionRecord.getRealTimeDatas());

        Constants.setAllFunctionPowerOff(false);
        // Turning power back on does not bring back the events that were dropped.
        assertEquals(0, UserActionRecord.getRealTimeRecorder().size());
        // No count was accepted, so no CountProcess instance was ever created.
        assertEquals(null, CountProcess.getInstance(null));
    }

    @Test
    public void dailyTrafficCapStopsRecordingWithOneCapEvent() {
        // A 100-byte cap that the addConsume call below reaches exactly.
        CommonConfig.getInstance().maxDailyConsume = 100;
        module(null);
        UserActionRecord.onUserAction("before", true, 0, 0, null, true);
        // Once today's traffic reaches the cap, later events are replaced by a single
        // Today_ConsumedTooMuch event in the real-time recorder.
        NetConsumeUtil.addConsume(app, 100);
        UserActionRecord.onUserAction("after", true, 0, 0, null, true);
        // The merged call after the cap adds neither a second cap event nor a common record.
        UserActionRecord.onMergeUserAction("after", true, 0, 0, new UserActionItem("a", "1"));

        assertEquals(Arrays.asList("before", UserActionRecord.Today_ConsumedTooMuch),
                names(UserActionRecord.getRealTimeRecorder().takeAll()));
        assertEquals(0, UserActionRecord.getCommonRecorder().size());
    }

    @Test
    public void recentCommonUploadGoesThroughDefaultHandlerCutToConfiguredSize() {
        module(UserActionRecord.getDefaultUpload(app));
        for (int i = 0; i < 12; i++) {
            // false sends each event to the common recorder.
            UserActionRecord.onUserAction("e" + i, true, 0, 0, null, false);
        }
        // Only 10 of the 12 events are in the store at this point.
        assertEquals(10, stored().size());
        CommonConfig.getInstance().recentCommonSize = 3;
        // With the recent size at 3, the upload takes the newest three stored events, e7 to e9,
        // and they are removed from the store.
        UserActionRecord.doUploadRecentCommonData();

        assertEquals(Arrays.asList("e0", "e1", "e2", "e3", "e4", "e5", "e6"), stored());
        NetConsumeUtil.NetConsumeBean today = NetConsumeUtil.getTodayConsume(app);
        // Today's traffic record shows one upload with a nonzero byte count.
        assertEquals(1, today.uploadTimes);
        assertTrue(today.uploadConsume > 0);
        // The object returned by getCommonUploadDatas reports size 20 even though 3 is configured
        // now.
        assertEquals(20, ((CommonUploadDatas) UserActionRecord.getCommonUploadDatas()).getSize());

        UserActionRecord.setMyUpload(capturing);
        assertSame(capturing, UserActionRecord.getMyUpload());
        // With capturing set as the custom upload, the same call passes it data sized 3, the
        // current recentCommonSize.
        UserActionRecord.doUploadRecentCommonData();
        assertEquals(Arrays.asList(3L), uploadedSizes);
        // getDefaultUpload still returns a DefaultUploadHandler after a custom handler is set.
        assertTrue(UserActionRecord.getDefaultUpload(app) instanceof DefaultUploadHandler);
    }

    @Test
    public void launchStoresItsEventFiveSecondsLater() {
        module(null).onAppLauched(app);
        // At 4.9 seconds the launch event is not stored yet, and the extra 100 ms reaches the
        // 5-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(Collections.emptyList(), stored());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList(UserActionRecord.AppLaunchedEvent), stored());
    }

    @Test
    public void exitWritesRecordersExitEventAndCountsThenClearsInstance() {
        UserActionRecord record = module(null);
        UserActionRecord.onUserAction("common", true, 0, 0, null, false);
        UserActionRecord.onUserAction("realtime", true, 0, 0, null, true);
        UserActionRecord.onCountUserAction("clicks", new long[] { 5 });
        // Exit stores both recorders and then the exit event, in that order, and flushes the
        // counts. It also clears the custom upload and disables the module.
        record.onAppExited(app);

        assertEquals(Arrays.asList("common", "realtime", UserActionRecord.AppExited), stored());
        assertArrayEquals(new long[] { 5 }, CountBeanDb.query(app, "clicks"));
        assertNull(UserActionRecord.getMyUpload());
        assertFalse(record.isEnableModule());
    }

    @Test
    public void queryDeletesWeekOldRecordsAndStartsCommonUpload() {
        // Eight days old is past the one-week limit, where 24 * 3600000 ms is one day.
        UserRecordDb.insertRecord(app, new EventRecord("old", true, 0, 0,
                System.currentTimeMillis() - 8 * 24 * 3600000L, null));
        UserRecordDb.insertRecord(app, new EventRecord("fresh", true, 0, 0,
                System.currentTimeMillis() - 6 * 24 * 3600000L, null));
        UserActionRecord record = module(capturing);
        // The query removes records older than a week and marks itself finished at once, but the
        // first common upload is only posted to the main looper.
        record.onInitByQuery();

        assertTrue(record.isQueryFinish());
        assertEquals(Arrays.asList("fresh"), stored());
        assertTrue(uploadedSizes.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the posted upload, whose data has the reset size of 20.
        assertEquals(Arrays.asList(20L), uploadedSizes);
    }

    @Test
    public void versionChangeDeletesRecordsAndCountsThenStoresDisplayEvent() {
        UserActionRecord record = module(null);
        UserRecordDb.insertRecord(app, new EventRecord("old", true, 0, 0, System.currentTimeMillis() - 1000, null));
        UserActionRecord.onCountUserAction("clicks", new long[] { 1 });
        CountProcess.getInstance(null).flush();
        // A version change deletes the stored records and counts at once, then posts a delayed
        // display event.
        record.onLocalVersionChanged("1.0", "1.1");

        assertEquals(Collections.emptyList(), stored());
        assertNull(CountBeanDb.query(app, "clicks"));
        // Five seconds of looper time is enough for the posted display event to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<EventRecord> display = UserRecordDb.queryRecentRecords(app, 10);
        assertEquals(Arrays.asList(UserActionRecord.DisplayEvent), names(display));
        // The width param is the display metrics width written as a decimal string.
        assertEquals(Integer.toString(app.getResources().getDisplayMetrics().widthPixels),
                display.get(0).getParams().get("width"));
    }

    @Test
    public void userSwitchIsSavedAndModuleFollowsBothSwitches() {
        UserActionRecord record = module(null);
        // The user switch is saved into the upload strategy, and the server switch stays on.
        record.setIsUserActionOpen(false);
        UploadStrategyBean saved = UploadStrategyManager.getInstance(app).getStrategy(app);
        assertFalse(saved.isUserEventUserOpen());
        assertTrue(saved.isUserEventServerOpen());

        // The module is enabled only while both switches are on. User off disables it, both on
        // enables it, and server off disables it again.
        record.onUploadStrategyChange(saved);
        assertFalse(record.isEnableModule());
        saved.setUserEventUserOpen(true);
        record.onUploadStrategyChange(saved);
        assertTrue(record.isEnableModule());
        UserActionRecord.onUserAction("on", true, 0, 0, null, true);
        // Once enabled again, the module accepts a real-time event.
        assertEquals(1, UserActionRecord.getRealTimeRecorder().size());
        saved.setUserEventServerOpen(false);
        record.onUploadStrategyChange(saved);
        assertFalse(record.isEnableModule());
    }
}

/*
 * Drives the beautician's profile screen and the screens it opens: face and photo uploads,
 * introduction, service city and areas, phone, time slots and settings. Each case logs in as the
 * approved account, opens the profile through info() and waits for its layout to show, then checks
 * both the screen and a freshly reopened profile, so saved values are proven to come back from the
 * server. The default time zone is moved before each case so the local hour is 14, and put back
 * after it.
 */
package com.zaldemex.beautician.ui.home.beautician_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.support.config.Constants;
import com.zaldemex.beautician.ui.home.MainActivity_;
import com.zaldemex.beautician.ui.home.beautician_info.city.BeauticianServiceCityActivity_;
import com.zaldemex.beautician.ui.home.beautician_info.city.bean.CityData;
import com.zaldemex.beautician.ui.home.beautician_info.mobile.BeauticianAddMobileActivity_;
import com.zaldemex.beautician.ui.home.beautician_info.mobile.BeauticianMobileActivity_;
import com.zaldemex.beautician.ui.home.beautician_info.setting.BeauticianSettingActivity_;
import com.zaldemex.beautician.ui.login.LoginActivity_;
import com.zaldemex.beautician.ui.photopick.ImagePagerActivity_;
import com.zaldemex.beautician.ui.photopick.PhotoPickActivity;
import com.zaldemex.beautician.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

public class BeauticianInfoTest extends AppTest {
    /**
     * Default zone saved by twoPm and restored by restoreZone, so the shifted zone does not leak
     * into later tests.
     */
    private TimeZone zone;

    /** 服务时段按当地钟点上锁：测试里把钟点定在14点（上午和中午已过，下午和晚上可选） */
    @Before
    public void twoPm() {
        zone = TimeZone.getDefault();
        // Picks the whole-hour UTC offset, from -12 to +11, that makes the local hour 14: at 20:00
        // UTC, 14 - 20 + 12 = 6, floorMod keeps 6, minus 12 gives -6, and 20 - 6 = 14; at 03:00
        // UTC the sum is 23, giving +11.
        int offset = Math.floorMod(14 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void profileShowsAndImagesOpenThePager() {
        BeauticianInfoActivity_ info = info(login(APPROVED));
        // The face URL is read from shared preferences through face(), not from the screen.
        assertEquals("http://api.service.example/resources/Upload/face/1001.png", face());
        assertEquals("李美琪", text(info, R.id.mUserName));
        assertEquals("4403**********1234", text(info, R.id.mUserIdCardNo));
        assertEquals("女", text(info, R.id.mUserSex));
        assertEquals("5年", text(info, R.id.mUserWorkingLife));
        assertEquals("13800000001", text(info, R.id.mUserServiceMobile));
        assertEquals("深圳市", text(info, R.id.mUserServiceCity));
        assertEquals("福田区,南山区", text(info, R.id.mUserServiceArea));
        assertTrue(text(info, R.id.mUserIntroduce).startsWith("从事美容行业5年"));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.mUserServiceTime).getVisibility());
        assertEquals(2, count(info, R.id.mRecyclerView));
        assertEquals(2, count(info, R.id.mRecyclerViewSelf));
        // Four cells are three photos plus the add cell, which is why later tests click cell 3 to
        // add.
        assertEquals(4, count(info, R.id.mRecyclerViewPhoto));
        // 第二个认证有两张图，从它的第一张开始看
        cell(info, R.id.mRecyclerView, 1).performClick();
        assertEquals("1/2", text(next(info, ImagePagerActivity_.class), R.id.mTitle));
        // The third photo opens as 3/3, so the add cell is not counted by the pager.
        cell(info, R.id.mRecyclerViewPhoto, 2).performClick();
        assertEquals("3/3", text(next(info, ImagePagerActivity_.class), R.id.mTitle));
    }

    @Test
    public void firstLoadFailingWithoutCacheSendsToLogin() throws Exception {
        MainActivity_ home = login(APPROVED);
        // The info route is taken down after login, so home loads but the profile fails; login is
        // expected to be started and the profile layout to stay hidden.
        api("/__down?route=Beautician/info");
        click(home, R.id.mMySelf);
        BeauticianInfoActivity_ info = next(home, BeauticianInfoActivity_.class);
        assertEquals(LoginActivity_.class.getName(), nextIntent(info).getComponent().getClassName());
        assertEquals(View.INVISIBLE, info.findViewById(R.id.mBeauticianInfoLayout).getVisibility());
    }

    @Test
    public void faceIsChangedToThePickedImage() throws Exception {
        String path = image(true);
        BeauticianInfoActivity_ info = info(login(APPROVED));
        click(info, R.id.mUserImg);
        pick(info, path);
        // The existing face ends in 1001.png, so the prefix face/1. only matches once an upload
        // has replaced it.
        waitFor(() -> face().startsWith("http://api.service.example/resources/Upload/face/1."));
    }

    @Test
    public void photosAreAddedAndDeleted() throws Exception {
        String a = image(true);
        String b = image(true);
        BeauticianInfoActivity_ info = info(login(APPROVED));
        // Cell 3 is the add cell; two picked images make six cells, five photos plus the add cell,
        // and one deletion leaves five.
        cell(info, R.id.mRecyclerViewPhoto, 3).performClick();
        pick(info, a, b);
        waitFor(() -> count(info, R.id.mRecyclerViewPhoto) == 6);
        RecyclerView.Adapter<?> before = ((RecyclerView) info.findViewById(R.id.mRecyclerViewPhoto)).getAdapter();
        cell(info, R.id.mRecyclerViewPhoto, 0).findViewById(R.id.mDeleteImg).performClick();
        // A deletion installs a new adapter rather than notifying the old one, so the wait
        // compares adapter identity.
        waitFor(() -> ((RecyclerView) info.findViewById(R.id.mRecyclerViewPhoto)).getAdapter() != before);
        assertEquals(5, count(info, R.id.mRecyclerViewPhoto));
    }

    @Test
    public void introductionIsSavedAndShownBack() {
        MainActivity_ home = login(APPROVED);
        BeauticianInfoActivity_ info = info(home);
        click(info, R.id.mUserIntroduce);
        BeauticianIntroduceActivity_ intro = next(info, BeauticianIntroduceActivity_.class);
        type(intro, R.id.mEdit, "擅长头皮护理");
        click(intro, R.id.mCommitBtn);
        back(info, intro);
        assertEquals("擅长头皮护理", text(info, R.id.mUserIntroduce));
        // The second check opens a fresh profile, so the text must have been saved on the server
        // and not only handed back to the screen.
        assertEquals("擅长头皮护理", text(info(home), R.id.mUserIntroduce));
    }

    @Test
    public void serviceCityAndAreasAreChanged() {
        MainActivity_ home = login(APPROVED);
        BeauticianInfoActivity_ info = info(home);
        click(info, R.id.mUserServiceCityLayout);
        BeauticianServiceCityActivity_ cities = next(info, BeauticianServiceCityActivity_.class);
        ListView list = (ListView) cities.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            // The list is searched by city name so the test does not depend on the order of
            // cities.
            if (((CityData) list.getItemAtPosition(i)).getCityName().equals("广州市")) {
                list.performItemClick(null, i, i);
            }
        }
        back(info, cities);
        assertEquals("广州市", text(info, R.id.mUserServiceCity));
        // Rows 1 and 3 of the new city's area list are toggled, and the saved areas are expected
        // to be exactly those two joined by a comma.
        row(info, R.id.mServiceCityAreaList, 1).findViewById(R.id.mItemLayout).performClick();
        row(info, R.id.mServiceCityAreaList, 3).findViewById(R.id.mItemLayout).performClick();
        click(info, R.id.mServiceAreaCompleted);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        BeauticianInfoActivity_ again = info(home);
        assertEquals("广州市", text(again, R.id.mUserServiceCity));
        assertEquals("越秀区,天河区", text(again, R.id.mUserServiceArea));
    }

    @Test
    public void addedServicePhoneIsChosenAndSaved() {
        MainActivity_ home = login(APPROVED);
        BeauticianInfoActivity_ info = info(home);
        click(info, R.id.mUserServiceMobileLayout);
        BeauticianMobileActivity_ mobile = next(info, BeauticianMobileActivity_.class);
        click(mobile, R.id.mAddMobile);
        BeauticianAddMobileActivity_ add = next(mobile, BeauticianAddMobileActivity_.class);
        type(add, R.id.mMobileNumber, "13912345678");
        click(add, R.id.mCompletedBtn);
        back(mobile, add);
        assertEquals("13800000001", text(row(mobile, R.id.listView, 0), R.id.mUserMobile));
        row(mobile, R.id.listView, 1).findViewById(R.id.mMobileLayout).performClick();
        ListView list = (ListView) mobile.findViewById(R.id.listView);
        // The save button lives in the list's last item, so that item's view is built from the
        // adapter and its button clicked.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.mSaveBtn).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Half a second of looper time lets the delayed work after saving run before going back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        back(info, mobile);
        assertEquals("13912345678", text(info, R.id.mUserServiceMobile));
        assertEquals("13912345678", text(info(home), R.id.mUserServiceMobile));
    }

    @Test
    public void serviceTimesAreEditedAndKept() {
        BeauticianInfoActivity_ info = info(login(APPROVED));
        BeauticianTimeSetActivity_ time = times(info);
        // Sixteen slots are four days of four periods in day order: slot 15 is day 3, period 3,
        // hence today plus three days; slot 5 is day 1, period 1, and slot 8 is day 2, period 0.
        assertEquals(16, ((GridView) time.findViewById(R.id.mGridView)).getAdapter().getCount());
        assertEquals(LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("MM-dd")),
                text(slot(time, 15), R.id.mTime));
        assertTrue(box(time, 5).isChecked());
        assertFalse(box(time, 8).isChecked());
        click(time, R.id.mEdit);
        // After switching to edit mode, slot 5 is cleared and slot 8 set; the reopened screen must
        // show the swap.
        box(time, 5).performClick();
        box(time, 8).performClick();
        click(time, R.id.mSaveBtn);
        back(info, time);
        BeauticianTimeSetActivity_ again = times(info);
        assertFalse(box(again, 5).isChecked());
        assertTrue(box(again, 8).isChecked());
    }

    @Test
    public void settingsClearTheImageCacheAndOfferTheUpdate() throws Exception {
        BeauticianInfoActivity_ info = info(login(APPROVED));
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "cached");
        cached.getParentFile().mkdirs();
        // 100 KiB of zeros in the image loader's disk cache makes the shown size non-zero before
        // cleaning.
        Files.write(cached.toPath(), new byte[100 * 1024]);
        click(info, R.id.mSetting);
        BeauticianSettingActivity_ setting = next(info, BeauticianSettingActivity_.class);
        assertNotEquals("0.00MB", text(setting, R.id.mCacheSize));
        click(setting, R.id.mCleanCacheLayout);
        dialogView(R.id.mCleanCacheSure).performClick();
        // One second of looper time lets the posted clearing work and the refresh of the size text
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(cached.exists());
        assertEquals("0.00MB", text(setting, R.id.mCacheSize));
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

        click(setting, R.id.mUpDateLayout);
        assertEquals("V1.1.0", ((TextView) dialogView(R.id.mNewVersion)).getText().toString());
        dialogView(R.id.mCurrentUpDate).performClick();
        // From settings the update opens the download URL as an intent instead of downloading
        // inside the app.
        assertEquals("http://api.service.example/download/beautician_1.1.0.apk", nextIntent(setting).getDataString());
    }

    @Test
    public void unreadableFaceSendsNothingAndPhotosStopAtNine() throws Exception {
        String broken = image(false);
        String[] paths = new String[7];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = image(true);
        }
        // 像真机一样，读不出的文件解不出图片
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        BeauticianInfoActivity_ info = info(login(APPROVED));
        click(info, R.id.mUserImg);
        pick(info, broken);
        // A failed decode shows the scaling toast and uploads nothing, which the unchanged face
        // URL at the end confirms.
        assertEquals("缩放图片失败", ShadowToast.getTextOfLatestToast());

        // 已有3张，最多再选6张；第7张选不上
        cell(info, R.id.mRecyclerViewPhoto, 3).performClick();
        PhotoPickActivity picker = next(info, PhotoPickActivity.class);
        // Seven paths are offered but only six are taken, giving 6/6 and, with three existing
        // photos, nine in all.
        choose(picker, paths);
        assertEquals("最多只能选择6张", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(6/6)", text(picker, R.id.mDone));
        click(picker, R.id.mDone);
        back(info, picker);
        waitFor(() -> count(info, R.id.mRecyclerViewPhoto) == 9);
        // At nine photos the last cell holds a photo with its add layout gone, so no further add
        // cell is offered.
        assertEquals(View.GONE, cell(info, R.id.mRecyclerViewPhoto, 8).findViewById(R.id.mAddImgLayout).getVisibility());
        assertEquals("http://api.service.example/resources/Upload/face/1001.png", face());
    }

    @Test
    public void pastPeriodsAreLockedAndAnEmptyIntroductionCannotBeSent() {
        BeauticianInfoActivity_ info = info(login(APPROVED));
        BeauticianTimeSetActivity_ time = times(info);
        click(time, R.id.mEdit);
        // At 14:00 today's first two periods are past: slots 0 and 1 are disabled and show the
        // lock, while slot 2 stays open.
        assertFalse(box(time, 0).isEnabled());
        assertFalse(box(time, 1).isEnabled());
        assertEquals(View.VISIBLE, slot(time, 1).findViewById(R.id.mLock).getVisibility());
        assertTrue(box(time, 2).isEnabled());
        assertEquals(View.INVISIBLE, slot(time, 2).findViewById(R.id.mLock).getVisibility());
        click(time, R.id.mBack);
        back(info, time);

        click(info, R.id.mUserIntroduce);
        BeauticianIntroduceActivity_ intro = next(info, BeauticianIntroduceActivity_.class);
        assertTrue(intro.findViewById(R.id.mCommitBtn).isEnabled());
        type(intro, R.id.mEdit, "");
        // Clearing the text disables the commit button, so an empty introduction cannot be sent.
        assertFalse(intro.findViewById(R.id.mCommitBtn).isEnabled());
    }

    /** 首页"我的"按钮打开个人信息，等资料载入 */
    private static BeauticianInfoActivity_ info(MainActivity_ home) {
        click(home, R.id.mMySelf);
        BeauticianInfoActivity_ info = next(home, BeauticianInfoActivity_.class);
        // The layout turns visible once the profile has loaded, which does not happen on a failed
        // load.
        waitFor(() -> info.findViewById(R.id.mBeauticianInfoLayout).getVisibility() == View.VISIBLE);
        return info;
    }

    private static BeauticianTimeSetActivity_ times(BeauticianInfoActivity_ info) {
        click(info, R.id.mUserServiceTimeLayout);
        BeauticianTimeSetActivity_ time = next(info, BeauticianTimeSetActivity_.class);
        // The time screen's root likewise turns visible once its slots have loaded.
        waitFor(() -> time.findViewById(R.id.mRootLayout).getVisibility() == View.VISIBLE);
        return time;
    }

    private static String face() {
        return (String) SharedPreferencesUtil.get(RuntimeEnvironment.getApplication(), Constants.getBeauticianFace(APPROVED), "");
    }

    private static int count(Activity activity, int recycler) {
        return ((RecyclerView) activity.findViewById(recycler)).getAdapter().getItemCount();
    }

    /** 横向列表里第 position 格，先把列表排开 */
    private static View cell(Activity activity, int recycler, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(recycler);
        // The list may not have been laid out yet, so it is measured and laid out in a 2000 by 400
        // box first; without a layout findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View slot(Activity time, int i) {
        GridView grid = (GridView) time.findViewById(R.id.mGridView);
        // Asks the adapter for a view with nothing to reuse, so a slot can be read and clicked
        // without a grid layout pass.
        return grid.getAdapter().getView(i, null, grid);
    }

    private static CheckBox box(Activity time, int i) {
        return (CheckBox) slot(time, i).findViewById(R.id.mCheckBox);
    }
}

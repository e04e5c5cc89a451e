/*
 * Tests the income screen and its two ranking detail screens: new customer development by quarter
 * and trade volume by year. open() logs in the approved account, opens the screen from home and
 * waits for its main layout. set() replaces server data at a path before a screen loads it. The
 * tests cover the top-three numbers and rankings, picking a quarter or year on the wheel, opening
 * the rules web pages, short or empty top lists, and cancelling the picker.
 */
package com.zaldemex.beautician.ui.home.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaldemex.beautician.AppTest;
import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.WebViewActivity_;
import com.zaldemex.beautician.ui.home.income.details.BeauticianNewCustomerDevelopmentActivity_;
import com.zaldemex.beautician.ui.home.income.details.BeauticianTradeActivity_;
import com.zaldemex.beautician.util.StringUtils;

import kankan.wheel.widget.WheelView;

import org.junit.Test;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class InComeTest extends AppTest {

    @Test
    public void incomeShowsTopThreeAndRankingsByQuarter() throws Exception {
        BeauticianInComeActivity_ income = open();
        // 上季度冠亚季军，本季度新客户拓展排名，交易量排名
        assertEquals("9", text(income, R.id.mFirstNum));
        assertEquals("7", text(income, R.id.mSecondNum));
        assertEquals("6", text(income, R.id.mThirdNum));
        // Each ranking row's count carries a suffix: a person count for new customers and an order
        // count for trades.
        assertEquals("服务6人", text(row(income, R.id.mListView1, 0), R.id.mUserDevelopmentNum));
        assertEquals("32单", text(row(income, R.id.mListView2, 0), R.id.mUserDevelopmentNum));

        click(income, R.id.mLookDetails1);
        BeauticianNewCustomerDevelopmentActivity_ customer = next(income, BeauticianNewCustomerDevelopmentActivity_.class);
        String year = StringUtils.getCurrentYear();
        waitFor(() -> rows(customer, R.id.listView) > 0);
        // The label starts at the current year and quarter as given by StringUtils.
        assertEquals(year + "年第" + StringUtils.getCurrentJidu() + "季度", text(customer, R.id.mQuarter));
        // 选第1季度：它的冠军人数随今天是第几季度而定
        click(customer, R.id.mQuarter);
        ((WheelView) customer.findViewById(R.id.mQuarterSelectWheelView)).setCurrentItem(0);
        // Wheel item 0 is the first quarter; the choice only applies once the picker's completed
        // button is clicked.
        click(customer, R.id.mQuarterSelectPopCompleted);
        assertEquals(year + "年第1季度", text(customer, R.id.mQuarter));
        // Picks the expected top count for quarter 1 by the current quarter. In quarter 3, for
        // example, index 2 gives 8, so row 0 must show a count of 8.
        String top = "服务" + new int[]{6, 9, 8, 7}[StringUtils.getCurrentJidu() - 1] + "人";
        waitFor(() -> top.equals(text(row(customer, R.id.listView, 0), R.id.mUserDevelopmentNum)));
        // Clicking row -1 of the ranking list opens the rules web page, whose url extra is checked
        // next. The api call then confirms that the page's content names the rules.
        row(customer, R.id.listView, -1).performClick();
        assertEquals("http://api.salon-service.example/v2/Single/customer", nextIntent(customer).getStringExtra("url"));
        assertTrue(api("/v2/Single/customer").contains("新客户拓展排名规则"));
    }

    @Test
    public void tradeRankingByYearWithItsRules() throws Exception {
        BeauticianInComeActivity_ income = open();
        click(income, R.id.mLookDetails2);
        BeauticianTradeActivity_ trade = next(income, BeauticianTradeActivity_.class);
        waitFor(() -> rows(trade, R.id.listView) > 0);
        assertEquals("32单", text(row(trade, R.id.listView, 0), R.id.mUserDevelopmentNum));
        // Year wheel item i stands for 2015 + i, so item lastYear - 2015 picks last year, as the
        // label check below confirms.
        int lastYear = Integer.parseInt(StringUtils.getCurrentYear()) - 1;
        click(trade, R.id.mQuarter);
        ((WheelView) trade.findViewById(R.id.mQuarterSelectWheelView)).setCurrentItem(lastYear - 2015);
        click(trade, R.id.mQuarterSelectPopCompleted);
        assertEquals("" + lastYear, text(trade, R.id.mQuarter));
        // Last year's top trade count of 88 orders replaces this year's 32 once the new data
        // loads.
        waitFor(() -> "88单".equals(text(row(trade, R.id.listView, 0), R.id.mUserDevelopmentNum)));
        row(trade, R.id.listView, -1).findViewById(R.id.mHeadName).performClick();
        Intent rules = nextIntent(trade);
        // The rules page opens in WebViewActivity_ with its url passed as an extra.
        assertEquals(WebViewActivity_.class.getName(), rules.getComponent().getClassName());
        assertEquals("http://api.service.example/v2/Single/trade", rules.getStringExtra("url"));
        assertTrue(api("/v2/Single/trade").contains("交易量排名规则"));
    }

    @Test
    public void shortAndEmptyTopListsShowWhatTheyHave() throws Exception {
        // 上季度只有一人拓展了新客户
        set("accounts.0.reservations", "[]");
        set("peers", "[{\"uid\":\"9001\",\"username\":\"周丽\",\"userface\":\"\",\"trade\":[],\"expand\":[0,4]}]");
        // With the account's reservations emptied and a single peer left, only first place is
        // filled with the peer's 4. Second place reads 0 and shows its empty layout.
        BeauticianInComeActivity_ income = open();
        assertEquals("4", text(income, R.id.mFirstNum));
        assertEquals("0", text(income, R.id.mSecondNum));
        assertEquals(View.VISIBLE, income.findViewById(R.id.mFirstDataLayout).getVisibility());
        assertEquals(View.VISIBLE, income.findViewById(R.id.mSecondNullDataLayout).getVisibility());

        set("peers", "[]");
        // With no peers, the refresh leaves the top slots empty and disables both detail buttons.
        income.onRefresh();
        waitFor(() -> income.findViewById(R.id.mFirstNullDataLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, income.findViewById(R.id.mFirstDataLayout).getVisibility());
        assertEquals(View.VISIBLE, income.findViewById(R.id.mEndNullDataLayout).getVisibility());
        assertFalse(income.findViewById(R.id.mLookDetails1).isEnabled());
        assertFalse(income.findViewById(R.id.mLookDetails2).isEnabled());
    }

    @Test
    public void cancellingTheQuarterPickerPutsTheWheelBackOnTheLabelsQuarter() {
        BeauticianInComeActivity_ income = open();
        click(income, R.id.mLookDetails1);
        BeauticianNewCustomerDevelopmentActivity_ customer = next(income, BeauticianNewCustomerDevelopmentActivity_.class);
        WheelView wheel = (WheelView) customer.findViewById(R.id.mQuarterSelectWheelView);
        // Wheel index of the quarter the label shows, 0 to 3.
        int shown = StringUtils.getCurrentJidu() - 1;
        click(customer, R.id.mQuarter);
        // Moves the wheel one quarter on, wrapping from index 3 to index 0, so it always differs
        // from the label.
        wheel.setCurrentItem((shown + 1) % 4);
        // Cancel must put the wheel back on the label's quarter and leave the label unchanged. In
        // quarter 2, for example, shown is 1, the wheel moves to 2 and returns to 1.
        click(customer, R.id.mQuarterSelectPopCancel);
        assertEquals(shown, wheel.getCurrentItem());
        assertEquals(StringUtils.getCurrentYear() + "年第" + (shown + 1) + "季度", text(customer, R.id.mQuarter));
    }

    private BeauticianInComeActivity_ open() {
        Activity home = login(APPROVED);
        click(home, R.id.mMyInCome);
        BeauticianInComeActivity_ income = next(home, BeauticianInComeActivity_.class);
        waitFor(() -> income.findViewById(R.id.mLayout).getVisibility() == View.VISIBLE);
        return income;
    }

    /**
     * Replaces server data at the dotted path with the given JSON, URL-encoded so braces and
     * quotes survive as a query parameter.
     */
    private static void set(String path, String json) throws Exception {
        api("/__set?path=" + path + "&json=" + URLEncoder.encode(json, StandardCharsets.UTF_8));
    }
}

/*
 * Adds an emoji keyboard panel below the EnterLayout input bar and switches between it and the
 * soft keyboard. The pager has enough EmojiFragment pages to cover every code in SmileUtils.CODES.
 * The emoji button toggles the panel and hides the soft keyboard before showing the panel, so only
 * one of the two is open. Tapping the text field hides the panel.
 */
package com.zaldemex.beautician.ui.view.enter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.util.SmileUtils;

/**
 * 带表情键盘的聊天输入栏：点表情按钮显示/隐藏表情键盘（同时收起软键盘），点输入框收起表情键盘
 */
public class EnterEmojiLayout extends EnterLayout {
    /**
     * Showing or hiding this panel changes the height of the container, which
     * EnterLayoutAnimSupportContainer reports.
     */
    private View mEmojiKeyboardLayout;

    public EnterEmojiLayout(FragmentActivity activity, View.OnClickListener sendTextOnClick) {
        super(activity, sendTextOnClick);
        mEmojiKeyboardLayout = activity.findViewById(R.id.mEmojiKeyboardLayout);

        ViewPager emojiPager = (ViewPager) activity.findViewById(R.id.mEmojiPager);
        // This is a ceiling division; for example, 45 codes give (45 + 19) / 20 = 3 pages.
        final int pageCount = (SmileUtils.CODES.length + EmojiFragment.PAGE_SIZE - 1) / EmojiFragment.PAGE_SIZE;
        emojiPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only for pages it has not yet created.
                return EmojiFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return pageCount;
            }
        });

        activity.findViewById(R.id.mEnterPopEmoji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmojiKeyboardLayout.getVisibility() == View.VISIBLE) {
                    mEmojiKeyboardLayout.setVisibility(View.GONE);
                } else {
                    InputMethodManager imm = (InputMethodManager) EnterEmojiLayout.this.activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hiding the keyboard first keeps the panel from opening while the keyboard
                    // still covers it.
                    imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
                    mEmojiKeyboardLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmojiKeyboardLayout.setVisibility(View.GONE);
            }
        });
    }
}

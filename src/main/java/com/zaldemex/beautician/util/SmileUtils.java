/*
 * Converts chat text between three parallel arrays with matching indexes. getSmiledText covers
 * each code in the text with an image span while keeping the text itself. transmitToSmile turns
 * emoji characters into the same codes before sending. Adding a face means appending to all three
 * arrays at the same index.
 */
package com.zaldemex.beautician.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.view.enter.DrawableTool;

/**
 * 聊天表情：消息里的表情以文字代码（如 [微笑]）收发，显示时换成表情图片。
 */
public class SmileUtils {
    // 表情代码、对应的系统 emoji 字符、显示的图片，下标一一对应
    public static final String[] CODES = {"[微笑]", "[大笑]", "[色]", "[流泪]", "[发怒]", "[惊讶]", "[强]", "[玫瑰]"};
    private static final String[] UNICODES = {"😊", "😄", "😍", "😢", "😠", "😮", "👍", "🌹"};
    private static final int[] DRAWABLES = {R.drawable.emoji_smile, R.drawable.emoji_laugh, R.drawable.emoji_love,
            R.drawable.emoji_cry, R.drawable.emoji_angry, R.drawable.emoji_surprise, R.drawable.emoji_thumb_up,
            R.drawable.emoji_rose};

    /**
     * 把文字中的表情代码显示成表情图片
     */
    public static CharSequence getSmiledText(Context context, String text) {
        Spannable spannable = new SpannableString(text);
        for (int i = 0; i < CODES.length; i++) {
            // Every occurrence of every code gets its own drawable, because a span's drawable is
            // not shared between places in the text. Each one is sized by
            // DrawableTool.zoomDrwable.
            int start = text.indexOf(CODES[i]);
            while (start >= 0) {
                Drawable drawable = ContextCompat.getDrawable(context, DRAWABLES[i]);
                DrawableTool.zoomDrwable(drawable, false);
                spannable.setSpan(new ImageSpan(drawable), start, start + CODES[i].length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search restarts after the end of the match, so "[微笑][微笑]" gets two spans and
                // no span covers another.
                start = text.indexOf(CODES[i], start + CODES[i].length());
            }
        }
        return spannable;
    }

    /**
     * 发送前把输入法输入的 emoji 字符转成表情代码，并去掉首尾空白
     */
    public static String transmitToSmile(String content) {
        for (int i = 0; i < UNICODES.length; i++) {
            // replace swaps every occurrence, one emoji after another. trim then strips only
            // whitespace at the ends.
            content = content.replace(UNICODES[i], CODES[i]);
        }
        return content.trim();
    }
}

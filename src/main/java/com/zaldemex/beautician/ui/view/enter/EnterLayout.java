/*
 * Connects the chat input bar's views, found by ID in the host activity's layout, and manages
 * their state. The send-text button is enabled only while the trimmed text is non-empty, tracked
 * by a watcher on every edit. Emoji insertion and deletion happen at the cursor, and deletion
 * removes a whole code when the text before the cursor ends with one.
 */
package com.zaldemex.beautician.ui.view.enter;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.view.SimpleTextWatcher;
import com.zaldemex.beautician.util.SmileUtils;

/**
 * 聊天输入栏：输入框、发送文字按钮、发送图片按钮，布局为common_enter_emoji
 */
public class EnterLayout {
    /**
     * Subclasses use this field to reach system services.
     */
    protected Activity activity;
    public EditText content;
    public View sendText;  //发送文字
    public View send;      //发送图片
    private EnterLayoutAnimSupportContainer mEnterLayoutAnimSupportContainer;

    public EnterLayout(Activity activity, View.OnClickListener sendTextOnClick) {
        this.activity = activity;
        mEnterLayoutAnimSupportContainer = (EnterLayoutAnimSupportContainer) activity.findViewById(R.id.mEnterLayoutAnimSupportContainer);
        content = (EditText) activity.findViewById(R.id.mEnterContent);
        sendText = activity.findViewById(R.id.mEnterSendText);
        send = activity.findViewById(R.id.mEnterSend);

        sendText.setOnClickListener(sendTextOnClick);
        // The watcher fires only on changes, so the starting state must be set here.
        sendText.setEnabled(false);
        // 有内容时才能发送文字
        content.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text keeps sending disabled, and clearContent disables it again
                // through this watcher.
                sendText.setEnabled(s.toString().trim().length() > 0);
            }
        });
    }

    public String getContent() {
        return content.getText().toString();
    }

    public void clearContent() {
        content.setText("");
    }

    public EnterLayoutAnimSupportContainer getEnterLayoutAnimSupportContainer() {
        return mEnterLayoutAnimSupportContainer;
    }

    /**
     * 在光标处插入表情代码，显示为表情图片
     */
    public void insertEmoji(String code) {
        // getSelectionStart returns -1 when there is no selection, and that case inserts at 0.
        int start = Math.max(content.getSelectionStart(), 0);
        content.getText().insert(start, SmileUtils.getSmiledText(activity, code));
    }

    /**
     * 删除光标前的一个表情代码或一个字
     */
    public void deleteOneEmoji() {
        int end = content.getSelectionStart();
        // Nothing happens when the cursor is at the start or there is no selection.
        if (end <= 0) {
            return;
        }
        String before = content.getText().toString().substring(0, end);
        int start = end - 1;
        // The first code in array order that ends the text before the cursor wins. For example, a
        // four-character code ending at cursor 10 deletes characters 6 to 10.
        for (String code : SmileUtils.CODES) {
            if (before.endsWith(code)) {
                start = end - code.length();
                break;
            }
        }
        // When no code matches, start stays at end - 1 and a single char is removed.
        content.getText().delete(start, end);
    }
}

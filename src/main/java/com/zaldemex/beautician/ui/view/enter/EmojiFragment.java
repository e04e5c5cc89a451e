/*
 * One page of the emoji keyboard: a grid of up to PAGE_SIZE codes from SmileUtils.CODES followed
 * by a delete cell. The page number travels in the fragment arguments and is turned into a slice
 * of codes when the view is created. Taps are sent to the EnterLayout obtained from the host
 * activity, so the host must implement the nested EnterEmojiLayout interface, or the cast in the
 * click handler throws.
 */
package com.zaldemex.beautician.ui.view.enter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.util.SmileUtils;

/**
 * 表情键盘的一页：PAGE_SIZE个表情和一个删除键，点表情插入到所在Activity的输入栏
 */
public class EmojiFragment extends Fragment {
    /**
     * Each page shows this many codes, and the last page shows what remains.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * 使用表情键盘的Activity实现此接口，提供输入栏
     */
    public interface EnterEmojiLayout {
        /**
         * This is the nested interface, which is separate from the EnterEmojiLayout class in this
         * package.
         */
        EnterLayout getEnterLayout();
    }

    /**
     * These form a half-open slice [mStart, mEnd) of SmileUtils.CODES for this page. The adapter
     * reads them, so they must be set before the grid queries it.
     */
    private int mStart;
    private int mEnd;

    /**
     * The page number is stored in the arguments so it is still there when the system recreates
     * the fragment.
     */
    public static EmojiFragment newInstance(int page) {
        EmojiFragment fragment = new EmojiFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mStart = getArguments().getInt("page") * PAGE_SIZE;
        // For example, with 45 codes, page 2 covers 40 to 45, which is 5 emoji plus the delete
        // cell.
        mEnd = Math.min(mStart + PAGE_SIZE, SmileUtils.CODES.length);
        GridView gridView = (GridView) inflater.inflate(R.layout.ui_emoji_fragment, container, false);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EnterLayout enterLayout = ((EnterEmojiLayout) getActivity()).getEnterLayout();
                // The last cell is always delete, and any other position maps to CODES[mStart +
                // position].
                if (position == adapter.getCount() - 1) {
                    enterLayout.deleteOneEmoji();
                } else {
                    enterLayout.insertEmoji(SmileUtils.CODES[mStart + position]);
                }
            }
        });
        return gridView;
    }

    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // 最后一格为删除键
            return mEnd - mStart + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused and only its text is replaced.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.ui_emoji_item, parent, false);
            }
            if (position == getCount() - 1) {
                textView.setText("删除");
            } else {
                textView.setText(SmileUtils.getSmiledText(getActivity(), SmileUtils.CODES[mStart + position]));
            }
            return textView;
        }
    };
}

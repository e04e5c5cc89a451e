/*
 * Grid picker over the device's image library that toggles selections up to a maximum count and
 * returns the full selection. Images that were picked before, passed in as a list, seed the
 * selection and count toward the maximum. A path is matched by exact string equality, so a
 * pre-picked image shows as checked only if its path appears in the library. Each tap changes the
 * selection list, then redraws the grid and the Done label. Done returns the selection as the
 * result, and the back button leaves without setting one.
 */
package com.zaldemex.beautician.ui.photopick;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldemex.beautician.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选择图片
 * 传入：EXTRA_MAX 最多选几张，EXTRA_PICKED 已选的图片(ArrayList<ImageInfo>)
 * 返回：RESULT_OK，data 为全部已选的图片(ArrayList<ImageInfo>)
 */
public class PhotoPickActivity extends Activity {
    /**
     * The default is 1 when the caller passes no EXTRA_MAX.
     */
    private int mMaxPick;
    /**
     * The order is the order of picking: preselected images first, then taps in sequence.
     */
    private ArrayList<ImageInfo> mPickData = new ArrayList<ImageInfo>();  //已选的图片
    /**
     * Grid positions index straight into this list.
     */
    private List<String> mImagePaths = new ArrayList<String>();  //相册中的全部图片

    private GridView mGridView;
    private TextView mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_photo_pick);

        mMaxPick = getIntent().getIntExtra("EXTRA_MAX", 1);
        ArrayList<ImageInfo> picked = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("EXTRA_PICKED");
        if (picked != null) {
            mPickData.addAll(picked);
        }

        findViewById(R.id.mBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDone = (TextView) findViewById(R.id.mDone);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result holds every selected image, including preselected ones that are not
                // in the library.
                intent.putExtra("data", mPickData);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // The list is filled before the adapter is attached, so the grid's first layout sees every
        // image.
        loadImages();
        mGridView = (GridView) findViewById(R.id.mGridView);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mImagePaths.get(position);
                int index = indexOfPicked(path);
                // Tapping a selected image always deselects it. A new pick is refused at the
                // limit; for example, with a maximum of 3 and 3 already chosen, the selection is
                // unchanged and only a toast appears.
                if (index >= 0) {
                    mPickData.remove(index);
                } else if (mPickData.size() >= mMaxPick) {
                    Toast.makeText(PhotoPickActivity.this, "最多只能选择" + mMaxPick + "张", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mPickData.add(new ImageInfo(path));
                }
                adapter.notifyDataSetChanged();
                updateDone();
            }
        });
        updateDone();
    }

    /**
     * 按添加时间从新到旧读取相册中的图片
     */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, and the grid then shows nothing.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column 0 is DATA, the only projected column, which holds the file path.
            mImagePaths.add(cursor.getString(0));
        }
        cursor.close();
    }

    /**
     * This is a linear scan by path and returns -1 when the path is absent. It runs for every cell
     * bound, as well as for every tap.
     */
    private int indexOfPicked(String path) {
        for (int i = 0; i < mPickData.size(); i++) {
            if (mPickData.get(i).path.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    private void updateDone() {
        // For example, 2 picked out of a maximum of 3 shows "(2/3)" after the label.
        mDone.setText("完成(" + mPickData.size() + "/" + mMaxPick + ")");
    }

    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mImagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mImagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.ui_photo_pick_item, parent, false);
                holder = new ViewHolder();
                holder.mImage = (ImageView) convertView.findViewById(R.id.mImage);
                holder.mCheck = (CheckBox) convertView.findViewById(R.id.mCheck);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = mImagePaths.get(position);
            ImageLoader.getInstance().displayImage("file://" + path, holder.mImage);
            // Rows are recycled, so the check state is set on every bind rather than only when a
            // row is created.
            holder.mCheck.setChecked(indexOfPicked(path) >= 0);
            return convertView;
        }

        class ViewHolder {
            ImageView mImage;
            CheckBox mCheck;
        }
    };
}

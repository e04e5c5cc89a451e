/*
 * Backs a ListView of CityData rows, each showing the city name, with a letter header shown only
 * on the first row of each run of rows sharing the same first character of getFirstPY. getView
 * decides the header by pairing two lookups. getSectionForPosition turns a row into a character
 * code. getPositionForSection scans for the first row whose uppercased first character matches
 * that code. The adapter keeps the caller's list object itself, so updateListView and remove
 * change what is drawn and then trigger a redraw.
 */
package com.zaldemex.beautician.ui.home.beautician_info.city;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zaldemex.beautician.R;
import com.zaldemex.beautician.ui.home.beautician_info.city.bean.CityData;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * After construction this field holds the caller's list reference rather than this empty list,
     * so changes made through the caller's reference appear after notifyDataSetChanged.
     */
    protected ArrayList<CityData> cityDataArrayList = new ArrayList<CityData>();
    /* 用于接收传递过来的Activity */
    private Activity activity;

    /* 自定义的构造函数 */
    public CityAdapter(Activity activity, ArrayList<CityData> cityDataArrayList) {
        this.activity = activity;
        this.cityDataArrayList = cityDataArrayList;
    }

    // 当ListView数据发生变化时,调用此方法来更新ListView
    public void updateListView(ArrayList<CityData> cityDataArrayList) {
        this.cityDataArrayList = cityDataArrayList;
        notifyDataSetChanged();
    }

    public void remove(CityData cityData) {
        cityDataArrayList.remove(cityData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.cityDataArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return cityDataArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an item's id changes when rows before it are added
        // or removed.
        return position;
    }

    class ViewHolder {
        TextView mGroup;
        TextView mTitle;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.ui_adapter_city_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mGroup = (TextView) convertView.findViewById(R.id.mGroup);
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.mTitle);
            // The holder is kept as the view's tag so a reused row view skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mTitle.setText(this.cityDataArrayList.get(position).getCityName());
        // 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        // Worked example: with firstPY values "A","A","B", rows 0 and 2 are the first rows for
        // codes 65 and 66 and show a header, while row 1 maps back to row 0 and hides it; a letter
        // appearing in two separate runs gets a header only on its first run.
        if (position == getPositionForSection(section)) {
            viewHolder.mGroup.setVisibility(View.VISIBLE);
            viewHolder.mGroup.setText(this.cityDataArrayList.get(position).getFirstPY());
        } else {
            viewHolder.mGroup.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = cityDataArrayList.get(i).getFirstPY();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return cityDataArrayList.get(position).getFirstPY().charAt(0);
    }
}

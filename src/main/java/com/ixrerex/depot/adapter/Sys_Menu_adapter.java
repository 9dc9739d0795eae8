/*
 * Feeds a list of right entries into a BaseAdapter with one row per entry, showing its RightID,
 * RightName and an icon looked up from RightImage through ShopUtil. getView inflates item_sys_menu
 * only when no recycled row is offered and stores the found views in a MyView holder on the row's
 * tag, so reused rows skip findViewById. The list is kept as the same reference the caller passed,
 * so getCount and getView see any later changes the caller makes to it.
 */
package com.ixrerex.depot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrerex.depot.R;
import com.ixrerex.depot.model.SysRightContent;
import com.ixrerex.depot.utils.ShopUtil;

import java.util.ArrayList;

public class Sys_Menu_adapter extends BaseAdapter {
    private ArrayList<SysRightContent.DummyItem> list;
    private LayoutInflater mInflater;
    private Context context;
    private SysRightContent.DummyItem menuItem;


    public Sys_Menu_adapter(Context context, ArrayList<SysRightContent.DummyItem> list) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;


    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows, so no positions are requested.
        if (list != null && list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }

    }


    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyView view;
        // convertView is null only when there is no row to recycle; otherwise its tag already
        // holds the MyView stored below.
        if (convertView == null) {
            view = new MyView();
            convertView = mInflater.inflate(R.layout.item_sys_menu, null);
            view.iv_icon = (ImageView) convertView
                    .findViewById(R.id.typeicon);
            view.tv_name = (TextView) convertView
                    .findViewById(R.id.typename);
            view.tv_id = (TextView) convertView
                    .findViewById(R.id.typeid);

            convertView.setTag(view);
        }
        else {
            view = (MyView) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            // menuItem is overwritten on each call and holds only the last entry bound.
            menuItem = list.get(position);
            view.tv_id.setText(menuItem.RightID.toString());
            view.tv_name.setText(menuItem.RightName);
            view.iv_icon.setImageDrawable(ShopUtil.DrawableGetByString(context, menuItem.RightImage));
        }
        return convertView;
    }

    /**
     * Holder for the three child views of one row, created once per inflated row.
     */
    private class MyView {
        private TextView tv_name;
        private TextView tv_id;
        private ImageView iv_icon;
    }
}

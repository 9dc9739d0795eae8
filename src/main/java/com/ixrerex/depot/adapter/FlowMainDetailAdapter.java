/*
 * Shows a list of contact-style rows in a RecyclerView, each row filling a name, a phone and an
 * address text from one FlowMainDetailContent.DummyItem. Items are held in a SortedList ordered by
 * ascending id. The SortedList callback built in each constructor turns every insert, removal,
 * move and change into the matching notify call, so callers change data only through addItems,
 * clearItems, deleteItems and UpdateItem and never notify the adapter themselves.
 * onCreateViewHolder inflates item_flow_detail_info, and onBindViewHolder copies the item at the
 * requested sorted position into the holder's views.
 */
package com.ixrerex.depot.adapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.R;
import com.ixrerex.depot.fragment.FragmentEvent;
import com.ixrerex.depot.model.FlowMainDetailContent;

import java.util.ArrayList;

public class FlowMainDetailAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private OnItemListener listener;

    private BaseApplication myApp;
    private FragmentEvent.OnEventListener eventListener = null;
    /**
     * Backing store for every row; its size is getItemCount and its order is the display order.
     */
    private SortedList<FlowMainDetailContent.DummyItem> mSortedList;

    /**
     * Builds the adapter without an event listener; the SortedList callback below is identical to
     * the one in the two-argument constructor.
     */
    public FlowMainDetailAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        myApp = BaseApplication.getInstance();
        mSortedList = new SortedList<FlowMainDetailContent.DummyItem>(FlowMainDetailContent.DummyItem.class, new SortedList.Callback<FlowMainDetailContent.DummyItem>() {
            // Orders items by id, smallest first, so ids 7, 3, 5 are shown as 3, 5, 7; equal ids
            // return 0, which lets SortedList look for an existing entry to replace rather than
            // insert a second row.
            @Override
            public int compare(FlowMainDetailContent.DummyItem o1, FlowMainDetailContent.DummyItem o2) {
                if(o1.id < o2.id) {
                    return -1;
                }else if(o1.id > o2.id){
                    return 1;
                }else{
                    return 0;
                }
            }

            // Decides whether a replaced item needs a rebind by comparing only the three strings
            // the row shows; TextUtils.equals treats two nulls as equal.
            @Override
            public boolean areContentsTheSame(FlowMainDetailContent.DummyItem oldItem, FlowMainDetailContent.DummyItem newItem) {
                return TextUtils.equals(oldItem.ContactManName, newItem.ContactManName)
                        && TextUtils.equals(oldItem.CustomField1, newItem.CustomField1)
                        && TextUtils.equals(oldItem.CustomField2, newItem.CustomField2);
            }

            // Identity is the id alone, so adding an item whose id is already present replaces
            // that entry in place.
            @Override
            public boolean areItemsTheSame(FlowMainDetailContent.DummyItem item1, FlowMainDetailContent.DummyItem item2) {
                return item1.id == item2.id;
            }

            // Forwarding each SortedList event to the matching notify call keeps RecyclerView's
            // view of positions in step with the list.
            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }
        });
    }
    /**
     * Same as the one-argument constructor, plus it keeps the given event listener in
     * eventListener.
     */
    public FlowMainDetailAdapter(Context context, FragmentEvent.OnEventListener elistener) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.eventListener = elistener;

        myApp = BaseApplication.getInstance();
        mSortedList = new SortedList<FlowMainDetailContent.DummyItem>(FlowMainDetailContent.DummyItem.class, new SortedList.Callback<FlowMainDetailContent.DummyItem>() {
            @Override
            public int compare(FlowMainDetailContent.DummyItem o1, FlowMainDetailContent.DummyItem o2) {
                if(o1.id < o2.id) {
                    return -1;
                }else if(o1.id > o2.id){
                    return 1;
                }else{
                    return 0;
                }
            }

            @Override
            public boolean areContentsTheSame(FlowMainDetailContent.DummyItem oldItem, FlowMainDetailContent.DummyItem newItem) {
                return TextUtils.equals(oldItem.ContactManName, newItem.ContactManName)
                        && TextUtils.equals(oldItem.CustomField1, newItem.CustomField1)
                        && TextUtils.equals(oldItem.CustomField2, newItem.CustomField2);
            }

            @Override
            public boolean areItemsTheSame(FlowMainDetailContent.DummyItem item1, FlowMainDetailContent.DummyItem item2) {
                return item1.id == item2.id;
            }

            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position, count);
            }
        });
    }
    public void setOnItemListener(OnItemListener onItemListener) {
        this.listener = onItemListener;
    }
    /**
     * Adds every item in one batch, so RecyclerView gets grouped range notifications once
     * endBatchedUpdates runs. A null list is ignored. An item whose id is already present replaces
     * the old one and fires a change only when its shown text differs.
     */
    public void addItems(ArrayList<FlowMainDetailContent.DummyItem> list) {
        if(list != null) {
            mSortedList.beginBatchedUpdates();
            for (FlowMainDetailContent.DummyItem itemModel : list) {
                mSortedList.add(itemModel);
            }
            mSortedList.endBatchedUpdates();
        }
    }
    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Walks from the last index down so that removing index i never shifts the indexes still
        // to be visited.
        for (int i = mSortedList.size() - 1; i >= 0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }
    /**
     * Returns null when the list is empty or pos is at or past the end, e.g. pos 3 with 3 items
     * gives null.
     */
    public  FlowMainDetailContent.DummyItem getItem(int pos){
        FlowMainDetailContent.DummyItem item = null;
        if(mSortedList.size() > 0 && pos < mSortedList.size()){
            item = mSortedList.get(pos);
        }
        return item;
    }
    /**
     * Each item is located by its id ordering and then matched by id, so the passed objects need
     * not be the instances that were added; items not found are skipped by SortedList.remove.
     */
    public void deleteItems(ArrayList<FlowMainDetailContent.DummyItem> items) {
        mSortedList.beginBatchedUpdates();
        for (FlowMainDetailContent.DummyItem item : items) {
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
    }
    /**
     * Replaces the item at pos. SortedList reports a move if the new id sorts elsewhere, and a
     * change when the shown text differs.
     */
    public void UpdateItem(int pos ,FlowMainDetailContent.DummyItem item) {
        mSortedList.beginBatchedUpdates();
        mSortedList.updateItemAt(pos,item);
        mSortedList.endBatchedUpdates();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_flow_detail_info,parent,false));
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position comes from RecyclerView and indexes the sorted order, so row n shows the
        // item with the n-th smallest id.
        FlowMainDetailContent.DummyItem  item = mSortedList.get(position);
        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.mItem = item;
        viewHolder.tv_contact_name.setText(item.ContactManName);
        // CustomField1 is shown as the mobile phone and CustomField2 as the address.
        viewHolder.tv_mobile_phone.setText(item.CustomField1);
        viewHolder.tv_address.setText(item.CustomField2);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return mSortedList.size();
    }


    /**
     * Looks up the row's views once at creation so binding only sets text; mItem is set on each
     * bind to the item the holder shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public FlowMainDetailContent.DummyItem mItem;
        public final View mView;
        private RelativeLayout rl_contact_info;
        private TextView tv_contact_name;
        private TextView tv_mobile_phone;
        private TextView tv_address;
        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            rl_contact_info = (RelativeLayout)itemView.findViewById(R.id.rl_contact_info);
            tv_contact_name = (TextView)itemView.findViewById(R.id.tv_contact_name);
            tv_mobile_phone = (TextView)itemView.findViewById(R.id.tv_mobile_phone);
            tv_address = (TextView)itemView.findViewById(R.id.tv_address);
        }
    }
    /**
     * Click callback receiving the view, its adapter position and an id string.
     */
    public interface OnItemListener{
       public void onClick(View v , int position,String id);
    }

}

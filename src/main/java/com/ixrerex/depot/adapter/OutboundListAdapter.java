/*
 * Shows outbound list headers in a RecyclerView, kept in a SortedList ordered by ascending id
 * whose callback passes each change on to the matching notify call. Callers fill and empty the
 * list through addItems, deleteItems, removeItem and clearItems, each wrapped in batched updates.
 * UpdateOneRecord replaces one record with a copy that carries a new flag and then refreshes the
 * whole list. Binding cuts the outbound date at its first space and formats quantity and amount
 * with FloatUtil. Taps and long presses report the row position and OutboundListSN to optional
 * listeners.
 */
package com.ixrerex.depot.adapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.depot.R;
import com.ixrerex.depot.model.OutboundListContent;
import com.ixrerex.depot.utils.FloatUtil;

import java.util.ArrayList;

public class OutboundListAdapter extends RecyclerView.Adapter {
    private LayoutInflater mLayoutInflater;
    /**
     * Single source for getItemCount, getItem, binding and the click handlers, so all of them see
     * the same order.
     */
    private SortedList<OutboundListContent.DummyItem> mSortedList;
    private OnItemListener listener;//点击回调
    private OnLongItemListener onLongItemListener;//长按回调
    private TextView totalPrice;

    public void setOnItemListener(OnItemListener onItemListener) {
        listener = onItemListener;
    }

    public void setOnLongItemListener(OnLongItemListener onLongItemListener) {
        this.onLongItemListener = onLongItemListener;
    }

    public OutboundListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mSortedList = new SortedList<OutboundListContent.DummyItem>(OutboundListContent.DummyItem.class, new SortedList.Callback<OutboundListContent.DummyItem>() {
            @Override
            public int compare(OutboundListContent.DummyItem o1, OutboundListContent.DummyItem o2) {
                if (o1.id < o2.id)
                    return -1;
                if (o1.id > o2.id)
                    return 1;
                return 0;
            }

            @Override
            public boolean areContentsTheSame(OutboundListContent.DummyItem oldItem, OutboundListContent.DummyItem newItem) {
                // Only OutboundListSN decides whether a row needs redrawing, so an update that
                // keeps the SN but changes other fields is treated as unchanged by SortedList.
                return oldItem.OutboundListSN.equals(newItem.OutboundListSN);
            }

            @Override
            public boolean areItemsTheSame(OutboundListContent.DummyItem item1, OutboundListContent.DummyItem item2) {
                // Equal ids mean the same row, so adding an item whose id already exists replaces
                // that entry instead of inserting a second one.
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

    public void addItems(ArrayList<OutboundListContent.DummyItem> list){
        // Batching merges the per-item insert callbacks into as few range notifications as
        // possible, dispatched at endBatchedUpdates.
        mSortedList.beginBatchedUpdates();
        for (OutboundListContent.DummyItem itemModel : list) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();

    }

    public void clearItems(){

        mSortedList.beginBatchedUpdates();
        // Removes from the highest index down so the indices still to be visited do not shift.
        for (int i = mSortedList.size()-1; i >=0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }

    public OutboundListContent.DummyItem getItem(int pos){
        OutboundListContent.DummyItem item = null;
        // Returns null for any position at or past size, including every position when the list is
        // empty.
        if(mSortedList.size()>0&&pos<mSortedList.size()){
            item = mSortedList.get(pos);
        }
        return item;
    }

    public void deleteItems(ArrayList<OutboundListContent.DummyItem> items){
        mSortedList.beginBatchedUpdates();
        for (OutboundListContent.DummyItem model : items) {
            // Each entry is matched by id, so the passed objects need not be the stored ones, and
            // an id that is not present is skipped.
            mSortedList.remove(model);
        }
        mSortedList.endBatchedUpdates();
    }

    public void removeItem(int postion) {
        mSortedList.beginBatchedUpdates();//开始批量更新
        mSortedList.removeItemAt(postion);//更改数据
        mSortedList.endBatchedUpdates();
    }

    /**
     * Finds the first row whose OutboundListID string equals the given number in decimal form, so
     * 42 matches "42" but not "042". It replaces that row with a copy whose slot between Status
     * and Remark holds Flag as a string. When no row matches, nothing changes and no notification
     * is sent.
     */
    public void UpdateOneRecord(int OutboundListID, int Flag)
    {
        OutboundListContent.DummyItem item = null;
        int pos = 0;
        for (int i=0;i<mSortedList.size();i++)
        {
            if(mSortedList.get(i).OutboundListID.equals(String.valueOf(OutboundListID)))
            {
                item = mSortedList.get(i);
                pos = i;
                break;
            }
        }
        if(item!=null){
            // Rows are replaced with a new object rather than changed in place, and the copy keeps
            // the same id so the row keeps its sorted position.
            OutboundListContent.DummyItem newItem = OutboundListContent.createDummyItem(item.id,
                    item.OutboundListID,
                    item.OutboundListSN,
                    item.OutboundDate,
                    item.OrgName,
                    item.Quantity,
                    item.Amount,
                    item.Status,
                    String.valueOf(Flag),
                    item.Remark);
            mSortedList.updateItemAt(pos,newItem);
            // newItem keeps the same OutboundListSN, so areContentsTheSame returns true and
            // updateItemAt sends no onChanged; this full refresh is what rebinds the row to show
            // the new flag.
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_outboundlist, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);
        OutboundListContent.DummyItem item = mSortedList.get(position);

        ViewHolder viewHolder = (ViewHolder)holder;

        viewHolder.tv_outboundlist_sn.setText(String.valueOf(item.OutboundListSN));

        // keep only the date part of "date time"
        String OutboundDate = item.OutboundDate;
        // indexOf returns -1 when there is no space, so a value like "abc" is shown whole while
        // "ab cd" is shown as "ab".
        int pos = OutboundDate.indexOf(" ");
        if (pos >= 0)
            OutboundDate = OutboundDate.substring(0,pos);
        viewHolder.tv_outbound_date.setText(OutboundDate);
        viewHolder.tv_customer_name.setText(item.OrgName);
        viewHolder.tv_outbound_quantity.setText(FloatUtil.formatQunatity(item.Quantity));
        // Quantity and amount go through different FloatUtil formatters.
        viewHolder.tv_outbound_amount.setText(FloatUtil.formatAmount(item.Amount));
        viewHolder.tv_status_name.setText(item.Status);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return mSortedList.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout rl_storagelist;
        private TextView tv_outboundlist_sn;
        private TextView tv_outbound_date;
        private TextView tv_customer_name;
        private TextView tv_outbound_quantity;
        private TextView tv_outbound_amount;
        private TextView tv_status_name;


        public ViewHolder(View itemView) {
            super(itemView);

            rl_storagelist = (RelativeLayout) itemView.findViewById(R.id.rl_storagelist);
            tv_outboundlist_sn = (TextView)itemView.findViewById(R.id.tv_outboundlist_sn);
            tv_outbound_date = (TextView)itemView.findViewById(R.id.tv_outbound_date);
            tv_customer_name = (TextView)itemView.findViewById(R.id.tv_customer_name);
            tv_outbound_quantity = (TextView)itemView.findViewById(R.id.tv_outbound_quantity);
            tv_outbound_amount = (TextView)itemView.findViewById(R.id.tv_outbound_amount);
            tv_status_name = (TextView)itemView.findViewById(R.id.tv_status_name);

            //点击
            rl_storagelist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The NO_POSITION check keeps a click on a row that is being removed or not
                    // yet laid out from indexing the list with -1.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onClick(v,getAdapterPosition(),mSortedList.get(getAdapterPosition()).OutboundListSN);
                    }
                }
            });
            //长按
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onLongItemListener!=null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        onLongItemListener.onClick(v,getAdapterPosition(),mSortedList.get(getAdapterPosition()).OutboundListSN);
                    }
                    // Returning false leaves the long press unconsumed, so the view's default
                    // long-click handling continues after the listener runs.
                    return false;
                }
            });
        }
    }

    /**
     * Both listener types receive the view, its adapter position and the row's OutboundListSN as
     * the name argument.
     */
    public interface OnItemListener {
        void onClick(View view, int position,String name);
    }

    public interface OnLongItemListener {
        void onClick(View view, int position,String name);
    }

}

/*
 * Shows storage-list records in a RecyclerView and keeps them in ascending id order in a
 * SortedList. The SortedList callback passes every insert, remove, move and change straight to the
 * adapter's notify methods. Callers fill and empty the list through addItems, deleteItems,
 * removeItem and clearItems, and each of these wraps its work in beginBatchedUpdates and
 * endBatchedUpdates so the notifications are merged. onBindViewHolder and the row click handlers
 * read from the same SortedList, so the positions the listeners receive index that sorted order.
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

import com.ixrerex.depot.R;
import com.ixrerex.depot.model.StorageListContent;
import com.ixrerex.depot.utils.FloatUtil;

import java.util.ArrayList;

public class StorageListAdapter extends  RecyclerView.Adapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Single backing store for the rows; both order and identity come from the id field, and
     * getItemCount, onBindViewHolder and both press handlers read from it.
     */
    private SortedList<StorageListContent.DummyItem> mSortedList;
    private TextView totalPrice;
    private OnItemListener listener; //声明自定义的接口
    /**
     * Null until setOnLongItemListener is called, and while it is null a long press reaches no
     * caller.
     */
    private OnLongItemListener onLongItemListener;

    //定义方法并传给外面的使用者
    public void setOnItemListener (OnItemListener  onItemListener) {
        this.listener = onItemListener;
    }


    public void setOnLongItemListener (OnLongItemListener  onItemListener) {
        this.onLongItemListener = onItemListener;
    }

    //创建自定义的接口
    public interface  OnItemListener
    {
        /**
         * storageListSn carries the row's StorageListSN, and position is the row's index in the
         * id-sorted list at the moment of the tap.
         */
        void onClick(View view, int position, String storageListSn);
    }


    public interface  OnLongItemListener
    {
        void onClick(View view, int position, String storageListSn);
    }

    public StorageListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        // The class token lets SortedList build its backing array, and the callback tells it how
        // to order, match and compare items.
        mSortedList = new SortedList<>(StorageListContent.DummyItem.class, new SortedList.Callback<StorageListContent.DummyItem>() {
            @Override
            public int compare(StorageListContent.DummyItem o1, StorageListContent.DummyItem o2) {
                // Sorts by ascending id, so items added with ids 7, 2, 5 are shown as 2, 5, 7.
                if(o1.id < o2.id) {
                    return  -1;
                }
                else
                if(o1.id > o2.id) {
                    return  1;
                }
                else {
                    return 0;
                }
            }

            @Override
            public void onInserted(int position, int count) {
                // Each callback maps one SortedList event to the matching RecyclerView notify
                // call, so the view animates only the affected range.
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

            @Override
            public boolean areContentsTheSame(StorageListContent.DummyItem oldItem, StorageListContent.DummyItem newItem) {
                // Every field the row shows is compared, so a re-added item with a new status,
                // amount or other text is rebound.
                return TextUtils.equals(oldItem.StorageListSN, newItem.StorageListSN)
                        && TextUtils.equals(oldItem.StorageDate, newItem.StorageDate)
                        && TextUtils.equals(oldItem.OrgName, newItem.OrgName)
                        && TextUtils.equals(oldItem.Quantity, newItem.Quantity)
                        && TextUtils.equals(oldItem.Amount, newItem.Amount)
                        && TextUtils.equals(oldItem.Status, newItem.Status)
                        && TextUtils.equals(oldItem.Remark, newItem.Remark);
            }

            @Override
            public boolean areItemsTheSame(StorageListContent.DummyItem item1, StorageListContent.DummyItem item2) {
                // Identity uses the same key as compare, so adding an item whose id is already
                // present updates that row in place instead of inserting a second one.
                return item1.id == item2.id;
            }
        });
    }

    public void addItems(ArrayList<StorageListContent.DummyItem> storageListItems) {
        // While batching, SortedList holds its callbacks and delivers merged ranges at
        // endBatchedUpdates, so adding n items does not have to cause n separate insert
        // notifications; an empty list sends none.
        mSortedList.beginBatchedUpdates();
        for(StorageListContent.DummyItem itemModel : storageListItems) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();
    }

    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Removes from the end so the indices still to be visited do not shift; counting up from 0
        // would skip every other row.
        for(int i = mSortedList.size()-1; i >= 0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * Returns null when the list is empty or pos is at or past the end; with 3 rows, pos 3 gives
     * null and pos 2 gives the last row.
     */
    public StorageListContent.DummyItem getItem(int pos) {
        StorageListContent.DummyItem item = null;
        if(mSortedList.size() > 0 && pos < mSortedList.size()) {
            item =  mSortedList.get(pos);
        }
        return item;
    }

    public void deleteItems(ArrayList<StorageListContent.DummyItem> items) {
        mSortedList.beginBatchedUpdates();
        for(StorageListContent.DummyItem item : items) {
            // SortedList.remove finds the item through compare and areItemsTheSame, so a different
            // object with the same id still removes the row, and items that are not present are
            // skipped.
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
    }

    public  void removeItem(int postion){
        mSortedList.beginBatchedUpdates();
        // postion is an index in the current sorted order, such as the one handed to the
        // listeners.
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_storagelist, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);
        // position comes from RecyclerView and indexes the same sorted order the SortedList
        // callbacks reported.
        StorageListContent.DummyItem item = mSortedList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_storagelist_sn.setText(String.valueOf(item.StorageListSN));
        // 只显示日期部分
        String StorageDate = item.StorageDate;
        // Keeps only the text before the first space, so "A B" becomes "A"; StorageDate must be
        // non-null and contain a space, because otherwise indexOf returns -1 and substring(0, -1)
        // throws.
        int pos=StorageDate.indexOf(" ");
        StorageDate  = StorageDate.substring(0,pos);
        viewHolder.tv_storage_date.setText(StorageDate);
        viewHolder.tv_vender_name.setText(item.OrgName);
        //总量
        viewHolder.tv_storage_quantity.setText(FloatUtil.formatQunatity(item.Quantity));
        //总金额
        viewHolder.tv_storage_amount.setText(FloatUtil.formatAmount(item.Amount));
        //状态
        viewHolder.tv_status_name.setText(item.Status);
        //备注
        viewHolder.tv_remark.setText(item.Remark);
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
     * Taps are taken on rl_storagelist and long presses on the whole itemView. Both report the
     * current adapter position and the StorageListSN as the third argument; a row being removed
     * has none and reports nothing.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
         private RelativeLayout rl_storagelist;
         private TextView tv_storage_date,tv_vender_name,tv_storage_quantity,tv_storage_amount,tv_status_name,tv_remark,tv_storagelist_sn;
        public ViewHolder(View itemView) {
            super(itemView);
            // Each child view is looked up once per holder, and later binds reuse it.
            rl_storagelist = (RelativeLayout) itemView.findViewById(R.id.rl_storagelist);
            tv_storagelist_sn = (TextView) itemView.findViewById(R.id.tv_storagelist_sn);
            tv_storage_date = (TextView)itemView.findViewById(R.id.tv_storage_date);
            tv_vender_name= (TextView)itemView.findViewById(R.id.tv_vender_name);
            tv_storage_quantity= (TextView)itemView.findViewById(R.id.tv_storage_quantity);
            tv_storage_amount= (TextView)itemView.findViewById(R.id.tv_storage_amount);
            tv_status_name= (TextView)itemView.findViewById(R.id.tv_status_name);
            tv_remark = (TextView)itemView.findViewById(R.id.tv_remark);

            rl_storagelist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {

                        // The SN is read from mSortedList at the current adapter position rather
                        // than from the item bound earlier, so a row that moved after binding
                        // still reports its own record.
                        listener.onClick(v,getAdapterPosition(),mSortedList.get(getAdapterPosition()).StorageListSN);
                    }
                }
            });



            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                  // Reads the current position the same way as the tap handler, so a long press
                  // after a reorder reports the record now at that row.
                  if(onLongItemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                      onLongItemListener.onClick(v,getAdapterPosition(),mSortedList.get(getAdapterPosition()).StorageListSN);
                  }
                    return false;
                }
            });

        }
    }
}

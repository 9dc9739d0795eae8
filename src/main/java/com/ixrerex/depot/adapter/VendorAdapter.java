/*
 * Shows vendor records in a RecyclerView, each row displaying VendorID and VendorName, and keeps
 * them in ascending id order in a SortedList. The SortedList callback passes every insert, remove,
 * move and change to the adapter's notify methods. addItems, deleteItems, removeItem and
 * clearItems each wrap their changes in beginBatchedUpdates and endBatchedUpdates so the
 * notifications are merged. Taps and long presses on a row's ll_vendorname layout go to the
 * registered OnItemListener and OnLongItemListener, together with the row's current position and
 * VendorName.
 */
package com.ixrerex.depot.adapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerex.depot.R;
import com.ixrerex.depot.model.VendorContent;

import java.util.ArrayList;

public class VendorAdapter extends RecyclerView.Adapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Holds the rows in id order; getItemCount, onBindViewHolder and both press handlers read from
     * it.
     */
    private SortedList<VendorContent.DummyItem> mSortedList;
    private TextView totalPrice;
    /**
     * Null until setOnItemListener is called, and while it is null taps reach no caller.
     */
    private OnItemListener listener; //声明自定义的接口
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
         * vendorName is the pressed row's VendorName, and position is its index in the id-sorted
         * list.
         */
        void onClick(View view, int position, String vendorName);
    }


    public interface  OnLongItemListener
    {
        void onClick(View view, int position, String vendorName);
    }

    public VendorAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mSortedList = new SortedList<>(VendorContent.DummyItem.class, new SortedList.Callback<VendorContent.DummyItem>() {
            @Override
            public int compare(VendorContent.DummyItem o1, VendorContent.DummyItem o2) {
                // Sorts by ascending id, so ids 4, 1, 3 are shown as 1, 3, 4.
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
                // call, so only the affected range is redrawn.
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
            public boolean areContentsTheSame(VendorContent.DummyItem oldItem, VendorContent.DummyItem newItem) {
                // Only VendorName is compared, so re-adding an item with the same id rebinds its
                // row only when the name differs; oldItem.VendorName must be non-null for equals
                // to be called.
                return oldItem.VendorName.equals(newItem.VendorName);
            }

            @Override
            public boolean areItemsTheSame(VendorContent.DummyItem item1, VendorContent.DummyItem item2) {
                // Uses the same key as compare, so adding an item whose id is already present
                // updates that row instead of adding a second one.
                return item1.id == item2.id;
            }
        });
    }

    public void addItems(ArrayList<VendorContent.DummyItem> VendorItems) {
        // While batching, SortedList merges its callbacks and delivers them at endBatchedUpdates;
        // an empty list sends nothing.
        mSortedList.beginBatchedUpdates();
        for(VendorContent.DummyItem itemModel : VendorItems) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();
    }

    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Removes from the end so the indices still to be visited do not shift.
        for(int i = mSortedList.size()-1; i >= 0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }

    public VendorContent.DummyItem getItem(int pos) {
        VendorContent.DummyItem item = null;
        // Returns null when the list is empty or pos is at or past the end; with 2 rows, pos 2
        // gives null.
        if(mSortedList.size() > 0 && pos < mSortedList.size()) {
            item =  mSortedList.get(pos);
        }
        return item;
    }

    public void deleteItems(ArrayList<VendorContent.DummyItem> items) {
        mSortedList.beginBatchedUpdates();
        for(VendorContent.DummyItem item : items) {
            // SortedList.remove matches through compare and areItemsTheSame, so an equal-id object
            // removes the row, and absent items are skipped.
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
    }

    public  void removeItem(int postion){
        mSortedList.beginBatchedUpdates();
        // postion is an index in the current sorted order, such as the one the listeners receive.
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_vendor, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);
        // position indexes the same id-sorted order the SortedList callbacks reported.
        VendorContent.DummyItem item = mSortedList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_vendor_id.setText(String.valueOf(item.VendorID));
        viewHolder.tv_vendorname.setText(item.VendorName);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return mSortedList.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
         private LinearLayout ll_vendorname;
         private TextView tv_vendor_id,tv_vendorname;
        public ViewHolder(View itemView) {
            super(itemView);
            // Both listeners are set on ll_vendorname rather than on itemView, so a press outside
            // that layout reaches neither.
            ll_vendorname = (LinearLayout) itemView.findViewById(R.id.ll_vendorname);
            tv_vendor_id = (TextView) itemView.findViewById(R.id.tv_vendor_id);
            tv_vendorname = (TextView)itemView.findViewById(R.id.tv_vendorname);


            ll_vendorname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {

                        // VendorName is read from the list at the current adapter position, so a
                        // row that moved since binding reports the record it now shows.
                        listener.onClick(v,getAdapterPosition(),mSortedList.get(getAdapterPosition()).VendorName);
                    }
                }
            });



            ll_vendorname.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                  if(onLongItemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                      // Reads the same current position as the tap handler, so a long press after
                      // a reorder names the vendor now in that row.
                      onLongItemListener.onClick(v,getAdapterPosition(),mSortedList.get(getAdapterPosition()).VendorName);
                  }
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire when the finger lifts.
                    return true;
                }
            });

        }
    }
}

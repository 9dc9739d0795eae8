/*
 * Lists MoveListContent.DummyItem records in a RecyclerView, held in a SortedList that sorts by
 * ascending id. Callers change the rows through addItems, clearItems, deleteItems and removeItem.
 * Each of these is batched, and the list callback forwards each change as a range notification.
 * Binding fills the item_movelist row with the serial number, the date part of MoveDate, the
 * storage names, the bill maker, the status and the remark. A click on the row's storage-list area
 * or a long press on the row hands the current adapter position and MoveSN to the registered
 * listener.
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
import com.ixrerex.depot.model.MoveListContent;

import java.util.ArrayList;

/**
 * 调拨单列表
 *
 */
public class MoveListAdapter extends RecyclerView.Adapter {
    /**
     * Backing store for every position. Its callback keeps the RecyclerView in step with each
     * change.
     */
    private SortedList<MoveListContent.DummyItem> mSortedList;
    private LayoutInflater mLayoutInflater;
    private OnLongItemListener onLongItemListener;
    /**
     * Optional listeners. The holder skips the call while either one is null.
     */
    private OnItemListener listener;


    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }
    public void setOnLongItemListener(OnLongItemListener listener) {
        this.onLongItemListener  = listener;
    }



    private TextView totalPrice;

    public MoveListAdapter(Context context) {

        mLayoutInflater = LayoutInflater.from(context);

        // Sorting and identity both use id. Change detection instead compares MoveID.
        mSortedList = new SortedList<>(MoveListContent.DummyItem.class, new SortedList.Callback<MoveListContent.DummyItem>() {
            @Override
            public int compare(MoveListContent.DummyItem o1, MoveListContent.DummyItem o2) {
               // For ids 10 and 4 the result is 1, so id 4 comes first. Equal ids return 0 and go
               // on to the areItemsTheSame check.
               if(o1.id < o2.id) return  -1;
               if(o1.id > o2.id) return  1;
               return 0;
            }

            @Override
            public boolean areContentsTheSame(MoveListContent.DummyItem oldItem, MoveListContent.DummyItem newItem) {
                // Only MoveID is compared. A replacement with the same id and MoveID raises no
                // change event even when other shown fields differ, so that row is not rebound.
                return  oldItem.MoveID.equals(newItem.MoveID);
            }

            @Override
            public boolean areItemsTheSame(MoveListContent.DummyItem item1, MoveListContent.DummyItem item2) {
                // Adding an item whose id is already listed replaces the existing row instead of
                // adding another.
                return item1.id == item2.id;
            }

            // Each SortedList event is passed on as the matching RecyclerView notification.
            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position,count);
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
     * Batched, so adjacent inserts reach the RecyclerView as one merged range.
     */
    public void addItems(ArrayList<MoveListContent.DummyItem> list) {
        mSortedList.beginBatchedUpdates();
        for(MoveListContent.DummyItem itemModel:list) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();

    }

    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Removes from the end downward, so earlier indices stay valid while the list shrinks.
        for (int i = mSortedList.size() - 1; i >= 0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();

    }

    /**
     * Yields null when the list is empty or pos is at or past its size.
     */
    public MoveListContent.DummyItem getItem(int pos) {
        MoveListContent.DummyItem item = null;
        if( mSortedList.size() > 0 && pos < mSortedList.size())
           item =  mSortedList.get(pos);
        return item;
    }


    public void deleteItems(ArrayList<MoveListContent.DummyItem> items) {
        mSortedList.beginBatchedUpdates();
        // Each item is located by compare and areItemsTheSame. An item not in the list is left
        // alone.
        for(MoveListContent.DummyItem item:items) {
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
    }

    public void removeItem(int postion) {
        mSortedList.beginBatchedUpdates();
        // Position is an index into the sorted order, not an id.
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  new ViewHolder(mLayoutInflater.inflate(R.layout.item_movelist,parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);

        // The item is fetched by the position RecyclerView asks for, which follows the sorted
        // order.
        MoveListContent.DummyItem item = mSortedList.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.tv_movelist_sn.setText(String.valueOf(item.MoveSN));
        // keep only the date part of "date time"
        String MoveDate = item.MoveDate;
        // For a value with no space, indexOf returns -1 and the whole string is shown.
        int pos = MoveDate.indexOf(" ");
        if (pos >= 0)
            MoveDate = MoveDate.substring(0,pos);
        vh.tv_move_date.setText(MoveDate);
        vh.tv_status_name.setText(item.Status);


        vh.tv_sour_storage_name.setText(item.SourceStorageName);
        vh.tv_dest_storage_name.setText(item.DestStorageName);
        vh.tv_makebillman.setText(item.MakeBillMan);
        vh.tv_status_name.setText(item.Status);
        vh.tv_remark.setText(item.Remark);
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
     * Inner class, so the click listeners can reach the adapter's listeners and list. They are
     * attached once per holder, not on every bind.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl_storagelist;
        private TextView tv_movelist_sn;
        private TextView tv_move_date;
        private TextView tv_sour_storage_name;
        private TextView tv_dest_storage_name;
        private TextView tv_makebillman;
        private TextView tv_status_name;
        private TextView tv_remark;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_storagelist= (RelativeLayout) itemView.findViewById(R.id.rl_storagelist);
            tv_movelist_sn = (TextView)itemView.findViewById(R.id.tv_movelist_sn);
            tv_move_date = (TextView)itemView.findViewById(R.id.tv_move_date);
            tv_sour_storage_name = (TextView) itemView.findViewById(R.id.tv_sour_storage_name);
            tv_dest_storage_name = (TextView) itemView.findViewById(R.id.tv_dest_storage_name);
            tv_makebillman = (TextView) itemView.findViewById(R.id.tv_makebillman);
            tv_status_name = (TextView) itemView.findViewById(R.id.tv_status_name);
            tv_remark = (TextView) itemView.findViewById(R.id.tv_remark);

            // Only rl_storagelist reacts to a plain click. The listener gets the adapter position
            // read at click time and the item's MoveSN; a row being removed has none and is skipped.
            rl_storagelist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     if(listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onClick(v, getAdapterPosition(),mSortedList.get(getAdapterPosition()).MoveSN);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Same guard as the plain click. The long press passes the MoveSN of the row
                    // at that adapter position.
                    if(onLongItemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        onLongItemListener.onClick(v, getAdapterPosition(),mSortedList.get(getAdapterPosition()).MoveSN);

                    // False leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * Both callbacks get the view, the adapter position and the row's MoveSN.
     */
    public interface OnItemListener {
        void onClick(View view, int position,String moveSn);
    }
    public interface OnLongItemListener {
        void onClick(View view, int position,String moveSn);
    }


}

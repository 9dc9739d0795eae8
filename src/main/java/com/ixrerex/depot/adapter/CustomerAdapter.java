/*
 * Lists customers by ascending id in a RecyclerView backed by a SortedList, showing each
 * customer's id and name. The add, delete, remove and clear methods batch their SortedList
 * changes, and the callback forwards the merged changes as notify calls. Taps and long presses on
 * a row's name area go through the ViewHolder to the OnItemListener or OnLongItemListener, if one
 * is set. Each call passes the adapter position and the CustomerName stored at that position.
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
import com.ixrerex.depot.model.CustomerInfoContent;

import java.util.ArrayList;

public class CustomerAdapter extends RecyclerView.Adapter {
    private SortedList<CustomerInfoContent.DummyItem> mSortedList;
    private LayoutInflater mLayoutInflater;
    private OnItemListener listener;
    private OnLongItemListener onLongItemListener;
    private TextView totalPrice;

    public void setOnItemListener(OnItemListener onItemListener) {
        this.listener = onItemListener;
    }

    public void setOnLongItemListener(OnLongItemListener onLongItemListener) {
        this.onLongItemListener = onLongItemListener;
    }

    public CustomerAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);

        // compare orders rows by id, and areItemsTheSame matches on id. Adding an item whose id is
        // already present therefore replaces that row rather than adding a second one.
        this.mSortedList=new SortedList<CustomerInfoContent.DummyItem>(CustomerInfoContent.DummyItem.class, new SortedList.Callback<CustomerInfoContent.DummyItem>() {
            @Override
            public int compare(CustomerInfoContent.DummyItem o1, CustomerInfoContent.DummyItem o2) {
                if(o1.id < o2.id) {
                    return -1;
                }else if(o1.id > o2.id) {
                    return 1;
                }

                return 0;

            }


            // Only CustomerName is compared, so a same-id item replaced through add triggers a
            // rebind just when the name differs.
            @Override
            public boolean areContentsTheSame(CustomerInfoContent.DummyItem oldItem, CustomerInfoContent.DummyItem newItem) {
                return oldItem.CustomerName.equals(newItem.CustomerName);
            }

            @Override
            public boolean areItemsTheSame(CustomerInfoContent.DummyItem item1, CustomerInfoContent.DummyItem item2) {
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

    /**
     * list must not be null. In the batch, neighbouring inserts merge: ids 1, 2 and 3 added to an
     * empty list give one notifyItemRangeInserted(0, 3).
     */
    public void addItems(ArrayList<CustomerInfoContent.DummyItem> list) {
        mSortedList.beginBatchedUpdates();
        for (CustomerInfoContent.DummyItem itemModel : list) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();
    }

    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Removing from the last index down keeps every i valid as the list shrinks; the batch
        // merges the removals into one notifyItemRangeRemoved(0, size).
        for (int i=mSortedList.size()-1; i>=0; i--){
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }

    public CustomerInfoContent.DummyItem getItem(int pos){
        CustomerInfoContent.DummyItem item=null;

        // Gives null instead of throwing when pos is at or past size(), e.g. pos 2 with two rows.
        if(mSortedList.size()>0 && pos < mSortedList.size()) {
            item=mSortedList.get(pos);
        }

        return item;
    }

    /**
     * Each item is matched by id, so an equal-id copy removes the shown row; items not present are
     * passed over.
     */
    public void deleteItems(ArrayList<CustomerInfoContent.DummyItem> list) {
        mSortedList.beginBatchedUpdates();
        for (CustomerInfoContent.DummyItem itemModel : list) {
            mSortedList.remove(itemModel);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * postion must be between 0 and size()-1, or SortedList throws IndexOutOfBoundsException; a
     * valid call ends as notifyItemRangeRemoved(postion, 1).
     */
    public void removeItem(int postion){
        mSortedList.beginBatchedUpdates();
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this.mLayoutInflater.inflate(R.layout.item_customer, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The tag and the long-clickable flag are set on the whole row view on every bind, while
        // the click and long-click handlers sit on ll_customername, set in the ViewHolder.
        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);

        CustomerInfoContent.DummyItem item = this.mSortedList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        ((ViewHolder) holder).tv_customer_id.setText(String.valueOf(item.CustomerID));
        ((ViewHolder) holder).tv_customername.setText(item.CustomerName);

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

    }

    @Override
    public int getItemCount() {
        return this.mSortedList.size();
    }


    /**
     * The holder is an inner, non-static class, so its handlers can read the adapter's listener
     * fields and mSortedList directly.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_customer_id;
        private TextView tv_customername;
        private LinearLayout ll_customername;

        public ViewHolder(View itemView) {

            super(itemView);

            ll_customername=(LinearLayout)itemView.findViewById(R.id.ll_customername);
            tv_customer_id=(TextView)itemView.findViewById(R.id.tv_customer_id);
            tv_customername=(TextView)itemView.findViewById(R.id.tv_customername);

            ll_customername.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getAdapterPosition is NO_POSITION (-1) for a row being removed or awaiting
                    // layout after a change, so such taps are dropped rather than indexing
                    // mSortedList with -1.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onClick(v, getAdapterPosition(), mSortedList.get(getAdapterPosition()).CustomerName);
                    }

                }
            });
            ll_customername.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onLongItemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onLongItemListener.onClick(v, getAdapterPosition(), mSortedList.get(getAdapterPosition()).CustomerName);
                    }
                    // Returning true consumes the long press, so the ordinary click listener on
                    // the same view does not also run when the finger lifts.
                    return true;
                }
            });
        }
    }

    /**
     * The two interfaces share one signature but are separate types, so taps and long presses can
     * go to different handlers.
     */
    public interface OnItemListener {
        void onClick(View view, int position, String customerName);
    }
    public interface OnLongItemListener {
        void onClick(View view, int position, String customerName);
    }
}

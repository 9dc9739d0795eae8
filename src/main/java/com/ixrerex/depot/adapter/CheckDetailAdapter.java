/*
 * Holds stock-check detail rows in a SortedList ordered by ascending id. Each row is bound to show
 * the product id, name, spec, code, the on-hand text and the formatted check quantity. The
 * SortedList callback converts every list change into a RecyclerView notification, so edits go
 * through addItems, clearItems, deleteItems, removeItem or the list from getList. Taps on the name
 * area and long presses on the row go to the optional listeners with the row's layout position and
 * ProductName.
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
import com.ixrerex.depot.model.CheckDetailContent;
import com.ixrerex.depot.utils.FloatUtil;
import com.ixrerex.depot.utils.StringUtil;

import java.util.ArrayList;

public class CheckDetailAdapter extends RecyclerView.Adapter {
    private SortedList<CheckDetailContent.DummyItem> mSortedList;
    private TextView totalPrice;
    private LayoutInflater mLayoutInflater;

    private OnItemListener listener;
    private OnLongItemListener onLongItemListener;

    public void setOnItemListener(OnItemListener onItemListener) {
        this.listener = onItemListener;
    }

    public void setOnLongItemListener(OnLongItemListener onLongItemListener) {
        this.onLongItemListener = onLongItemListener;
    }

    public CheckDetailAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mSortedList = new SortedList<>(CheckDetailContent.DummyItem.class, new SortedList.Callback<CheckDetailContent.DummyItem>() {

            @Override
            public int compare(CheckDetailContent.DummyItem o1, CheckDetailContent.DummyItem o2) {
                // Rows are sorted numerically by ascending id, so ids 7, 2, 5 are shown as 2, 5,
                // 7. Both compare and areItemsTheSame use id, so equal ids mean the same entry,
                // and adding one replaces the existing row.
                if (o1.id < o2.id) {
                    return -1;
                } else if (o1.id > o2.id) {
                    return 1;
                } else {
                    return 0;
                }
            }


            @Override
            public boolean areContentsTheSame(CheckDetailContent.DummyItem oldItem, CheckDetailContent.DummyItem newItem) {
                // Only ProductName counts as content. Re-adding an item with the same id and name
                // stores the new object but sends no change notification when only the quantities
                // differ. A null ProductName on the old item throws NullPointerException.
                return oldItem.ProductName.equals(newItem.ProductName);
            }

            @Override
            public boolean areItemsTheSame(CheckDetailContent.DummyItem item1, CheckDetailContent.DummyItem item2) {
                //consider using unique ids.
                return item1.id == item2.id;
            }

            // These callbacks pass SortedList events straight through; during a batch they arrive
            // when endBatchedUpdates runs.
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
     * All adds share one batch, so the notifications reach the RecyclerView together at
     * endBatchedUpdates.
     */
    public void addItems(ArrayList<CheckDetailContent.DummyItem> list) {
        mSortedList.beginBatchedUpdates();
        for (CheckDetailContent.DummyItem itemModel : list) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();
    }

    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Removal runs from the last index downward, so each index stays valid as the list
        // shrinks; an empty list skips the loop.
        for (int i = mSortedList.size() - 1; i >= 0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * Returns null for pos at or past the end, or when the list is empty.
     */
    public CheckDetailContent.DummyItem getItem(int pos) {
        CheckDetailContent.DummyItem item = null;
        if (mSortedList.size() > 0) {
            if (pos < mSortedList.size())
                item = mSortedList.get(pos);
        }

        return item;
    }

    /**
     * Returns the live SortedList; changes made through it still notify this adapter through the
     * callback.
     */
    public SortedList<CheckDetailContent.DummyItem> getList() {
        return mSortedList;
    }

    /**
     * Each item is located by id through compare and areItemsTheSame; an item that is not present
     * is skipped.
     */
    public void deleteItems(ArrayList<CheckDetailContent.DummyItem> items) {
        mSortedList.beginBatchedUpdates();
        for (CheckDetailContent.DummyItem item : items) {
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * postion is an index in the current sorted order.
     */
    public void removeItem(int postion) {
        mSortedList.beginBatchedUpdates();
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_move_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);
        final CheckDetailContent.DummyItem dummyItem = mSortedList.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.tv_product_id.setText(String.valueOf(dummyItem.ProductID));
        // The name goes through StringUtil.GetSubString with 25 before display. tv_product_modal
        // shows OnhandQuantity as raw text, and only CheckQuantity goes through
        // FloatUtil.formatQunatity.
        viewHolder.tv_product_name.setText(StringUtil.GetSubString(dummyItem.ProductName, 25));
        viewHolder.tv_product_spec.setText(dummyItem.ProductSpec);
        viewHolder.tv_product_modal.setText(dummyItem.OnhandQuantity);
        viewHolder.tv_product_code.setText(dummyItem.ProductCode);
        viewHolder.tv_quantity.setText(FloatUtil.formatQunatity(dummyItem.CheckQuantity));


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
        private LinearLayout ll_productname;
        private TextView tv_product_id;
        private TextView tv_product_name;
        private TextView tv_product_code;
        private TextView tv_product_spec;
        private TextView tv_product_modal;
        private TextView tv_quantity;

        public ViewHolder(View itemView) {
            super(itemView);

            ll_productname = (LinearLayout) itemView.findViewById(R.id.ll_productname);
            tv_product_id = (TextView) itemView.findViewById(R.id.tv_product_id);
            tv_product_name = (TextView) itemView.findViewById(R.id.tv_product_name);
            tv_product_code = (TextView) itemView.findViewById(R.id.tv_product_code);
            tv_product_spec = (TextView) itemView.findViewById(R.id.tv_product_spec);
            tv_product_modal = (TextView) itemView.findViewById(R.id.tv_product_modal);
            tv_quantity = (TextView) itemView.findViewById(R.id.tv_quantity);

            //添加事件
            ll_productname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getLayoutPosition is the position as currently drawn, which can differ
                        // from the adapter position while list updates are still pending.
                        listener.onClick(v, getLayoutPosition(), mSortedList.get(getLayoutPosition()).ProductName);
                    }
                }
            });

        //添加事件
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onLongItemListener != null) {
                    onLongItemListener.onClick(v, getLayoutPosition(), mSortedList.get(getLayoutPosition()).ProductName);
                }
                // Returning false leaves the long press unconsumed for the view's other long-press
                // handling.
                return false;
            }
        });
        }
    }

    public interface OnItemListener {
        void onClick(View view, int pos, String name);
    }

    public interface OnLongItemListener {
        void onClick(View view, int pos, String name);
    }
}

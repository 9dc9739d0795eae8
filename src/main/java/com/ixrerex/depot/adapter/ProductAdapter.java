/*
 * Shows products in a RecyclerView from a SortedList ordered by ascending id. The list is filled
 * and emptied through addItems, deleteItems, removeItem and clearItems, each batched so the
 * SortedList callback dispatches merged RecyclerView notifications when the batch ends. Each row
 * shows id, name, code, spec and model. Taps on the name area and long presses on the row go to
 * the registered listeners with the position and product name.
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
import com.ixrerex.depot.model.ProductContent.DummyItem;
import com.ixrerex.depot.utils.StringUtil;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter {
    private LayoutInflater mLayoutInflater;
    /**
     * Only store of rows; binding, getItemCount and the click handlers all index into it.
     */
    private SortedList<DummyItem> mSortedList;
    private TextView totalPrice;


    /**
     * Null until set, and taps do nothing while it is null.
     */
    private OnItemListener listener;

    private OnLongItemListener onLongItemListener;

    public void setOnItemListener(OnItemListener onItemListener) {
        this.listener = onItemListener;
    }

    public void setOnLongItemListener(OnLongItemListener onLongItemListener) {
        this.onLongItemListener = onLongItemListener;
    }

    public ProductAdapter(Context context) {

        mLayoutInflater = LayoutInflater.from(context);
        mSortedList = new SortedList<>(DummyItem.class, new SortedList.Callback<DummyItem>() {
            @Override
            public int compare(DummyItem o1, DummyItem o2) {

                // Sorts by ascending id, and equal ids mean the same row. Adding ids 7, 3 yields 3
                // at position 0 and 7 at position 1.
                if (o1.id < o2.id) {
                    return -1;
                }
                else if (o1.id > o2.id) {
                    return 1;
                }
                else {
                    return 0;
                }
            }

            @Override
            public boolean areContentsTheSame(DummyItem oldItem, DummyItem newItem) {
                // Only the name is compared, so re-adding an item with the same id and name but a
                // new code, spec or model does not trigger a rebind of that row.
                return oldItem.ProductName.equals(newItem.ProductName);
            }

            @Override
            public boolean areItemsTheSame(DummyItem item1, DummyItem item2) {
                // Together with compare, this makes adding an existing id replace the row in
                // place.
                return item1.id == item2.id;
            }

            @Override
            public void onInserted(int position, int count) {
                // Forwards each SortedList event to the RecyclerView; inside a batch these arrive
                // merged when endBatchedUpdates runs.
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

    public void addItems(ArrayList<DummyItem> list) {
        // Batching makes SortedList buffer the insert events and dispatch them merged when the
        // batch ends, rather than once per add.
        mSortedList.beginBatchedUpdates();
        for (DummyItem itemModel : list) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();
        // 注：beginBatchedUpdates和endBatchedUpdates都是必须操作
    }

    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Iterates from the end so the indices not yet visited stay valid after each removal.
        for (int i = mSortedList.size() - 1; i >= 0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }

    public DummyItem getItem(int pos){
        DummyItem item = null;
        // An empty list or a pos at or past the size gives null.
        if (mSortedList.size() > 0 && pos < mSortedList.size()) {
            item = mSortedList.get(pos);
        }
        return item;
    }

    public void deleteItems(ArrayList<DummyItem> items) {
        mSortedList.beginBatchedUpdates();
        for (DummyItem item : items) {
            // Items are matched by id through compare; ones not present are ignored.
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
    }

    public void removeItem(int postion) {
        mSortedList.beginBatchedUpdates();
        // An out-of-range postion makes SortedList throw IndexOutOfBoundsException.
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_product, parent, false));

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // 当前项
        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);

        DummyItem item = mSortedList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Converted to text first; passing an int straight to setText would select setText(int),
        // which looks up a string resource.
        viewHolder.tv_product_id.setText(String.valueOf(item.ProductID));
        // Name and spec go through StringUtil.GetSubString with 12 and 5 as the second argument,
        // while code and model are shown as stored.
        viewHolder.tv_product_name.setText(StringUtil.GetSubString(item.ProductName,12));
        viewHolder.tv_product_code.setText(item.ProductCode);
        viewHolder.tv_product_spec.setText(StringUtil.GetSubString(item.ProductSpec,5));
        viewHolder.tv_product_modal.setText(item.ProductModal);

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

        public ViewHolder(View itemView) {
            super(itemView);
            ll_productname = (LinearLayout) itemView.findViewById(R.id.ll_productname);
            tv_product_id = (TextView) itemView.findViewById(R.id.tv_product_id);
            tv_product_name = (TextView) itemView.findViewById(R.id.tv_product_name);
            tv_product_code = itemView.findViewById(R.id.tv_product_code);
            tv_product_spec = itemView.findViewById(R.id.tv_product_spec);
            tv_product_modal = itemView.findViewById(R.id.tv_product_modal);


            // 点击事件
            ll_productname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken at tap time, and NO_POSITION is skipped while the row
                    // is being removed.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onClick(v, getAdapterPosition(), mSortedList.get(getAdapterPosition()).ProductName);
                    }
                }
            });


            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if(onLongItemListener!=null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        onLongItemListener.onClick(v, getAdapterPosition(), mSortedList.get(getAdapterPosition()).ProductName);
                    }
                    // false leaves the press unconsumed, so other long-click handling can still
                    // run.
                    return false;
                }
            });


        }
    }


    public interface OnItemListener {
        void onClick(View v, int position, String name);
    }

    /**
     * Kept as its own type so long-press and tap handlers are registered separately.
     */
    public interface OnLongItemListener {
        void onClick(View v, int position, String name);
    }

}

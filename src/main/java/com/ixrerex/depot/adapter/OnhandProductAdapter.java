/*
 * Lists products with their storage and on-hand quantity in a RecyclerView. Each row shows the id,
 * name followed by spec, code, storage name and formatted quantity. Items live in a SortedList
 * ordered by id, and its callback sends every insert, removal, move and change to the matching
 * RecyclerView notify call, so the public add, clear, delete and remove methods only edit the list
 * inside a batch. Clicks on the name area and long presses on the row go to optional listeners.
 */
package com.ixrerex.depot.adapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerex.depot.R;
import com.ixrerex.depot.model.ProductContent;
import com.ixrerex.depot.utils.FloatUtil;

import java.util.ArrayList;

public class OnhandProductAdapter extends RecyclerView.Adapter {

    private TextView totalPrice;
    /**
     * Optional; while null, clicks on the name area are ignored.
     */
    private OnItemListener listener;
    /**
     * Optional; while null, long presses are ignored.
     */
    private OnLongItemListener onLongItemListener;
    private LayoutInflater mLayoutInflater;
    /**
     * Holds the items ordered by id; a row's index here equals its adapter position.
     */
    private SortedList<ProductContent.DummyItem> mSortedList;

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setOnLongItemListener(OnLongItemListener onLongItemListener) {
        this.onLongItemListener = onLongItemListener;
    }

    /**
     * Only the inflater is taken from the context; the list starts empty.
     */
    public OnhandProductAdapter(Context context) {

        mLayoutInflater = LayoutInflater.from(context);
        // SortedList calls the on* methods with the positions it changed, and each forwards them
        // to the RecyclerView; inside a batch they are merged and sent at endBatchedUpdates.
        mSortedList = new SortedList<ProductContent.DummyItem>(ProductContent.DummyItem.class, new SortedList.Callback<ProductContent.DummyItem>() {
            @Override
            public int compare(ProductContent.DummyItem o1, ProductContent.DummyItem o2) {
                // Ascending by id: items added with ids 4, 1 and 7 show as 1, 4, 7.
                if (o1.id < o2.id) return -1;
                else if (o1.id > o2.id) return 1;
                else return 0;
            }

            // Every field the row shows is compared, so a replacement with a new quantity or
            // storage is rebound.
            @Override
            public boolean areContentsTheSame(ProductContent.DummyItem oldItem, ProductContent.DummyItem newItem) {
                // TextUtils.equals is null-safe, so two items that both lack a storage name count
                // as equal on that field.
                return TextUtils.equals(oldItem.ProductID, newItem.ProductID)
                        && TextUtils.equals(oldItem.ProductName, newItem.ProductName)
                        && TextUtils.equals(oldItem.ProductSpec, newItem.ProductSpec)
                        && TextUtils.equals(oldItem.ProductCode, newItem.ProductCode)
                        && TextUtils.equals(oldItem.StorageName, newItem.StorageName)
                        && TextUtils.equals(oldItem.OnhandQuantity, newItem.OnhandQuantity);
            }

            @Override
            public boolean areItemsTheSame(ProductContent.DummyItem item1, ProductContent.DummyItem item2) {
                // Equal id means the same item, so adding one whose id is present replaces it in
                // place rather than adding a row.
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

    public void addItems(ArrayList<ProductContent.DummyItem> list) {
        // Batching merges the adds into as few insert notifications as possible.
        mSortedList.beginBatchedUpdates();
        for (ProductContent.DummyItem itemModel : list) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();
    }

    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Removing from the end keeps the remaining indices valid; 3 items are removed at 2, then
        // 1, then 0.
        for (int i = mSortedList.size() - 1; i >= 0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }

    public ProductContent.DummyItem getItem(int pos){
        ProductContent.DummyItem item = null;
        // Returns null when the list is empty or pos is at or past its size.
        if(mSortedList.size() > 0 && pos < mSortedList.size()) {
            item = mSortedList.get(pos);
        }
        return item;
    }

    public void deleteItems(ArrayList<ProductContent.DummyItem> list){
        mSortedList.beginBatchedUpdates();
        for (ProductContent.DummyItem itemModel : list) {
            // Each item is located by id; one that is not in the list is skipped.
            mSortedList.remove(itemModel);
        }
        mSortedList.endBatchedUpdates();
    }

    public void removeItem(int postion) {
        mSortedList.beginBatchedUpdates();
        // Removes the row at that index; onRemoved notifies the RecyclerView.
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, and attachToRoot is false because the RecyclerView
        // adds the view itself.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_onhand_product, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row view gets the same fixed tag and is made long-clickable each time it is bound.
        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);
        final ProductContent.DummyItem item = mSortedList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.tv_product_id.setText(String.valueOf(item.ProductID));
        // Name and spec are joined with no separator: name "Bolt" and spec "M6" show as "BoltM6".
        // The quantity is shown through FloatUtil.formatQunatity.
        viewHolder.tv_product_name.setText(item.ProductName+item.ProductSpec);
        viewHolder.tv_product_code.setText(item.ProductCode);
        viewHolder.tv_storage.setText(item.StorageName);
        viewHolder.tv_onhand_quantity.setText(FloatUtil.formatQunatity(item.OnhandQuantity));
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
     * Views are looked up once per holder. Listeners are attached once and read the position when
     * the event fires, because the holder is reused for other rows.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_onhanddetail_id;
        private TextView tv_product_id;
        private LinearLayout ll_productname;
        private TextView tv_product_name;
        private TextView tv_product_code;
        private TextView tv_storage;
        private TextView tv_onhand_quantity;

        public ViewHolder(final View itemView) {
            super(itemView);
            ll_productname = (LinearLayout) itemView.findViewById(R.id.ll_productname);
            tv_onhanddetail_id = (TextView) itemView.findViewById(R.id.tv_onhanddetail_id);
            tv_product_id = (TextView) itemView.findViewById(R.id.tv_product_id);
            tv_product_name = (TextView) itemView.findViewById(R.id.tv_product_name);
            tv_product_code = (TextView)itemView.findViewById(R.id.tv_product_code);
            tv_storage = (TextView) itemView.findViewById(R.id.tv_storage);
            tv_onhand_quantity = (TextView) itemView.findViewById(R.id.tv_onhand_quantity);
            // Both listeners report the adapter position, so the index matches the row in the list
            // now; a row being removed has none and is skipped. Plain clicks come only from the
            // name area; long presses come from the whole row.
            ll_productname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        listener.onClick(v, getAdapterPosition(), mSortedList.get(getAdapterPosition()).ProductName);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onLongItemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        onLongItemListener.onClick(v, getAdapterPosition(), mSortedList.get(getAdapterPosition()).ProductName);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * pos is the adapter position and productName is the name of the item there.
     */
    public interface OnItemListener {
        void onClick(View view, int pos, String productName);
    }
    /**
     * Same arguments as OnItemListener; called on a long press anywhere on the row.
     */
    public interface OnLongItemListener {
        void onClick(View view, int pos, String productName);
    }
}

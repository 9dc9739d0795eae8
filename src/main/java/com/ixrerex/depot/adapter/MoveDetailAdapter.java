/*
 * Shows MoveDetailContent.DummyItem rows in a RecyclerView, kept in a SortedList ordered by
 * ascending id. Callers change the rows through addItems, clearItems, deleteItems and removeItem,
 * and each wraps its SortedList calls in a batch. The list's callback turns every insert, removal,
 * move or change into the matching notify call, so rows update one range at a time.
 * onBindViewHolder copies an item's product fields into the item_move_detail layout. Clicks on the
 * product-name area and long presses on the row pass the row position and ProductName to whichever
 * listeners are set.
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
import com.ixrerex.depot.model.MoveDetailContent;
import com.ixrerex.depot.utils.FloatUtil;
import com.ixrerex.depot.utils.StringUtil;

import java.util.ArrayList;

/**
 * 调拨单详细
 *
 */
public class MoveDetailAdapter extends RecyclerView.Adapter {
    /**
     * Sole source of rows. Its order comes from compare, and its callback reports each change to
     * this adapter.
     */
    private SortedList<MoveDetailContent.DummyItem> mSortedList;
    private LayoutInflater mLayoutInflater;

    /**
     * May stay null; the holder checks before calling it, so the adapter works with no listener
     * set.
     */
    private OnLongItemListener onLongItemListener;



    private OnItemListener listener;
    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }
    public void setOnLongItemListener(OnLongItemListener listener) {
        this.onLongItemListener  = listener;
    }
    private TextView totalPrice;



    /**
     * Builds the inflater used by onCreateViewHolder and the sorted list that backs every position
     * the adapter reports.
     */
    public MoveDetailAdapter(Context context) {

        mLayoutInflater = LayoutInflater.from(context);

        // SortedList places an item with compare and then uses areItemsTheSame to tell whether an
        // item at an equal position is the same row.
        mSortedList = new SortedList<>(MoveDetailContent.DummyItem.class, new SortedList.Callback<MoveDetailContent.DummyItem>() {
            @Override
            public int compare(MoveDetailContent.DummyItem o1, MoveDetailContent.DummyItem o2) {
               // Explicit comparisons give -1, 0 or 1. For ids 3 and 7 the result is -1, so id 3
               // sorts first.
               if(o1.id < o2.id) return  -1;
               if(o1.id > o2.id) return  1;
               return 0;
            }

            @Override
            public boolean areContentsTheSame(MoveDetailContent.DummyItem oldItem, MoveDetailContent.DummyItem newItem) {
                // A replaced row is reported as changed, and rebound, when any field it shows
                // differs.
                return TextUtils.equals(oldItem.ProductID, newItem.ProductID)
                        && TextUtils.equals(oldItem.ProductName, newItem.ProductName)
                        && TextUtils.equals(oldItem.ProductSpec, newItem.ProductSpec)
                        && TextUtils.equals(oldItem.ProductModal, newItem.ProductModal)
                        && TextUtils.equals(oldItem.ProductCode, newItem.ProductCode)
                        && TextUtils.equals(oldItem.MoveQuantity, newItem.MoveQuantity);
            }

            @Override
            public boolean areItemsTheSame(MoveDetailContent.DummyItem item1, MoveDetailContent.DummyItem item2) {
                // Identity is the id alone. Adding an item whose id is already present replaces
                // that row instead of inserting a second one.
                return item1.id == item2.id;
            }

            // Each SortedList event is forwarded as the matching RecyclerView range notification,
            // so only the affected rows are rebound or animated.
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
     * Inside the batch, SortedList merges consecutive events. For example, three inserts at
     * positions 0, 1 and 2 reach the RecyclerView as one onInserted(0, 3).
     */
    public void addItems(ArrayList<MoveDetailContent.DummyItem> list) {
        mSortedList.beginBatchedUpdates();
        for(MoveDetailContent.DummyItem itemModel:list) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();

    }

    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Counts down from the last index so each removal leaves the lower indices in place.
        // Counting upward would skip every other row as the list shrinks.
        for (int i = mSortedList.size() - 1; i >= 0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();

    }

    /**
     * Returns null for an empty list or for a pos at or past the end, rather than letting
     * SortedList throw.
     */
    public MoveDetailContent.DummyItem getItem(int pos) {
        MoveDetailContent.DummyItem item = null;
        if( mSortedList.size() > 0 && pos < mSortedList.size())
           item =  mSortedList.get(pos);
        return item;
    }

    /**
     * Returns the live list, not a copy. Changes made through it still reach the adapter through
     * the same callback.
     */
    public SortedList<MoveDetailContent.DummyItem> getList(){
        return mSortedList;
    }

    public void deleteItems(ArrayList<MoveDetailContent.DummyItem> items) {
        mSortedList.beginBatchedUpdates();
        for(MoveDetailContent.DummyItem item:items) {
            // SortedList finds the item by compare and areItemsTheSame. An item that is not
            // present is passed over without error.
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
    }

    public void removeItem(int postion) {
        mSortedList.beginBatchedUpdates();
        // The batch brackets a single removal, so it yields one onRemoved for that position.
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  new ViewHolder(mLayoutInflater.inflate(R.layout.item_move_detail,parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);

        MoveDetailContent.DummyItem item = mSortedList.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.tv_product_id.setText(String.valueOf(item.ProductID));
        // The name is shown through StringUtil.GetSubString with 25 and the quantity through
        // FloatUtil.formatQunatity; the other fields are shown as stored.
        vh.tv_product_name.setText(StringUtil.GetSubString(item.ProductName,25));
        vh.tv_product_spec.setText(item.ProductSpec);
        vh.tv_product_modal.setText(item.ProductModal);
        vh.tv_product_code.setText(item.ProductCode);
        vh.tv_quantity.setText(FloatUtil.formatQunatity(item.MoveQuantity));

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
     * Inner class, so its listeners can read the adapter's listeners and list. Listeners are
     * attached once per holder and look up the item only when the event happens, because the
     * holder is reused for other rows.
     */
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
            tv_product_id = (TextView)itemView.findViewById(R.id.tv_product_id);
            tv_product_name = (TextView)itemView.findViewById(R.id.tv_product_name);
            tv_product_code = (TextView)itemView.findViewById(R.id.tv_product_code);
            tv_product_spec = (TextView)itemView.findViewById(R.id.tv_product_spec);
            tv_product_modal = (TextView)itemView.findViewById(R.id.tv_product_modal);
            tv_quantity = (TextView)itemView.findViewById(R.id.tv_quantity);

            ll_productname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     // getLayoutPosition is read at click time, so the callback gets the row the
                     // holder currently shows.
                     if(listener != null)
                        listener.onClick(v, getLayoutPosition(),mSortedList.get(getLayoutPosition()).ProductName);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onLongItemListener != null)
                        onLongItemListener.onClick(v, getLayoutPosition(),mSortedList.get(getLayoutPosition()).ProductName);

                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }
    }

    /**
     * Both callbacks receive the clicked view, the row position and that row's ProductName.
     */
    public interface OnItemListener {
        void onClick(View view, int position,String productName);
    }
    public interface OnLongItemListener {
        void onClick(View view, int position,String productName);
    }


}

/*
 * Shows outbound-detail product rows in a RecyclerView, keeping them in a SortedList ordered by
 * ascending id. The SortedList callback turns each insert, removal, move and change into the
 * matching RecyclerView notification. Callers change rows through addItems, deleteItems,
 * removeItem and clearItems, and each of these wraps its edits in begin/endBatchedUpdates so the
 * notifications go out together. onCreateViewHolder and onBindViewHolder both read the
 * application-wide MemberID, so the layout chosen for a row and the way its fields are mapped to
 * views always agree. Row clicks and long presses are passed to optional listeners with the
 * adapter position and the product name.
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

import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.R;
import com.ixrerex.depot.model.OutboundDetailContent;
import com.ixrerex.depot.utils.FloatUtil;

import java.util.ArrayList;

public class OutboundDetailAdapter extends RecyclerView.Adapter {
    private LayoutInflater mLayoutInflater;
    /**
     * Backing store for every row: getItemCount, getItem and binding all read it, and getList
     * returns this same instance, so edits made through it also go through the callback below and
     * reach the RecyclerView.
     */
    private SortedList<OutboundDetailContent.DummyItem> mSortedList;
    private OnItemListener listener;//点击回调
    private OnLongItemListener onLongItemListener;//长按回调
    private TextView totalPrice;

    public void setOnItemListener(OnItemListener onItemListener) {
        listener = onItemListener;
    }

    public void setOnLongItemListener(OnLongItemListener onLongItemListener) {
        this.onLongItemListener = onLongItemListener;
    }

    public OutboundDetailAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        // The callback both defines the sort order and is the only path by which list changes
        // reach the adapter's notify methods.
        mSortedList = new SortedList<OutboundDetailContent.DummyItem>(OutboundDetailContent.DummyItem.class, new SortedList.Callback<OutboundDetailContent.DummyItem>() {
            @Override
            public int compare(OutboundDetailContent.DummyItem o1, OutboundDetailContent.DummyItem o2) {
                // Explicit comparisons keep the result at -1, 0 or 1 without the overflow that
                // subtracting far-apart ids could cause.
                if (o1.id < o2.id)
                    return -1;
                if (o1.id > o2.id)
                    return 1;
                return 0;
            }

            // Every field the row shows is compared, so an update with a new quantity or price
            // redraws that row.
            @Override
            public boolean areContentsTheSame(OutboundDetailContent.DummyItem oldItem, OutboundDetailContent.DummyItem newItem) {
                return TextUtils.equals(oldItem.ProductID, newItem.ProductID)
                        && TextUtils.equals(oldItem.ProductCode, newItem.ProductCode)
                        && TextUtils.equals(oldItem.ProductName, newItem.ProductName)
                        && TextUtils.equals(oldItem.ProductSpec, newItem.ProductSpec)
                        && TextUtils.equals(oldItem.ProductModal, newItem.ProductModal)
                        && TextUtils.equals(oldItem.Color, newItem.Color)
                        && TextUtils.equals(oldItem.Quntity, newItem.Quntity)
                        && TextUtils.equals(oldItem.UnitPrice, newItem.UnitPrice)
                        && TextUtils.equals(oldItem.OnhandQuntity, newItem.OnhandQuntity)
                        && TextUtils.equals(oldItem.StockQuntity, newItem.StockQuntity);
            }

            @Override
            public boolean areItemsTheSame(OutboundDetailContent.DummyItem item1, OutboundDetailContent.DummyItem item2) {
                // Because compare also returns 0 for equal ids, adding an item whose id is already
                // stored replaces that row instead of inserting a duplicate, and the row is
                // redrawn only when areContentsTheSame above returns false.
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

    public void addItems(ArrayList<OutboundDetailContent.DummyItem> list){
        // Between begin and end, SortedList holds back the per-item callbacks and merges
        // neighbouring ones, so three inserts at consecutive positions reach
        // notifyItemRangeInserted as one call with count 3.
        mSortedList.beginBatchedUpdates();
        for (OutboundDetailContent.DummyItem itemModel : list) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();

    }

    public void clearItems(){

        mSortedList.beginBatchedUpdates();
        // Walking from the last index down keeps the indices still to be visited valid; an upward
        // loop would shift later items after each removal and skip every other one.
        for (int i = mSortedList.size()-1; i >=0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }

    public OutboundDetailContent.DummyItem getItem(int pos){
        OutboundDetailContent.DummyItem item = null;
        // A position at or past size returns null instead of throwing, and an empty list always
        // returns null.
        if(mSortedList.size()>0&&pos<mSortedList.size()){
            item = mSortedList.get(pos);
        }
        return item;
    }

    public SortedList<OutboundDetailContent.DummyItem> getList(){
        return mSortedList;
    }

    public void deleteItems(ArrayList<OutboundDetailContent.DummyItem> items){
        mSortedList.beginBatchedUpdates();
        for (OutboundDetailContent.DummyItem model : items) {
            // SortedList finds the entry by id through compare and areItemsTheSame, so a different
            // object with the same id removes the stored row, while an id not in the list leaves
            // it unchanged.
            mSortedList.remove(model);
        }
        mSortedList.endBatchedUpdates();
    }

    public void removeItem(int postion) {
        mSortedList.beginBatchedUpdates();//开始批量更新
        // With a single removal, batching only delays the one notifyItemRangeRemoved until
        // endBatchedUpdates.
        mSortedList.removeItemAt(postion);//更改数据
        mSortedList.endBatchedUpdates();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // member 100191 uses its own item layout
        if(BaseApplication.baseApplication.MemberID==100191)
            return new ViewHolder(mLayoutInflater.inflate(R.layout.item_outbound_list2, parent, false));
        else
            return new ViewHolder(mLayoutInflater.inflate(R.layout.item_outbound_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);
        OutboundDetailContent.DummyItem item = mSortedList.get(position);

        ViewHolder viewHolder = (ViewHolder)holder;

        viewHolder.tv_product_id.setText(String.valueOf(item.ProductID));
        // Code and name are joined with four spaces, while spec and model are joined with no
        // separator.
        viewHolder.tv_product_name.setText(item.ProductCode+"    "+item.ProductName);
        viewHolder.tv_product_spec.setText(item.ProductSpec+item.ProductModal);
        viewHolder.tv_product_color.setText(item.Color);
        viewHolder.tv_product_quantity.setText(FloatUtil.formatQunatity(item.Quntity));
        viewHolder.tv_product_price.setText(FloatUtil.formatPrice(item.UnitPrice));

        // Runs after the default binding and overwrites it for this MemberID: the name row is
        // hidden, the spec view shows on-hand quantity, the color view shows the product name, and
        // the price view shows stock quantity.
        if(BaseApplication.baseApplication.MemberID==100191){
            viewHolder.ll_productname.setVisibility(View.GONE);
            viewHolder.tv_product_spec.setText(FloatUtil.formatQunatity(item.OnhandQuntity));
            viewHolder.tv_product_color.setText(item.ProductName);
            viewHolder.tv_product_price.setText(FloatUtil.formatQunatity(item.StockQuntity));
        }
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
        private LinearLayout ll_outbound_item;
        private LinearLayout ll_productname;
        private TextView tv_product_id;
        private TextView tv_product_name;
        private TextView tv_product_spec;
        private TextView tv_product_color;
        private TextView tv_product_quantity;
        private TextView tv_product_price;


        public ViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once per inflated row and reused on every rebind of this holder.
            ll_outbound_item = (LinearLayout) itemView.findViewById(R.id.ll_outbound_item);
            ll_productname = (LinearLayout) itemView.findViewById(R.id.ll_productname);
            tv_product_id = (TextView)itemView.findViewById(R.id.tv_product_id);
            tv_product_name = (TextView)itemView.findViewById(R.id.tv_product_name);
            tv_product_spec = (TextView)itemView.findViewById(R.id.tv_product_spec);
            tv_product_color = (TextView)itemView.findViewById(R.id.tv_product_color);
            tv_product_quantity = (TextView)itemView.findViewById(R.id.tv_product_quantity);
            tv_product_price = (TextView)itemView.findViewById(R.id.tv_product_price);

            //点击
            ll_outbound_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while a row is being removed or
                    // before a pending layout pass, and this guard keeps mSortedList.get from
                    // being called with -1.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onClick(v,getAdapterPosition(),mSortedList.get(getAdapterPosition()).ProductName);
                    }
                }
            });
            //长按
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onLongItemListener!=null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        onLongItemListener.onClick(v, getAdapterPosition(),mSortedList.get(getAdapterPosition()).ProductName);
                    }
                    // Returning false reports the long press as not consumed, so the view's own
                    // long-click handling still runs after the listener.
                    return false;
                }
            });
        }
    }

    /**
     * Both listener types receive the clicked view, its current adapter position and that row's
     * ProductName.
     */
    public interface OnItemListener {
        void onClick(View view, int position,String name);
    }

    public interface OnLongItemListener {
        void onClick(View view, int position,String name);
    }

}

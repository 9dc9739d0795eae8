/*
 * Lists stock lines for products in a RecyclerView, showing id, code and name, spec, color,
 * quantity and unit price, and passes taps and long presses to caller-set listeners with the row's
 * ProductName. Rows live in a SortedList ordered by ascending id whose callback turns inserts,
 * removals, moves and changes into adapter notifications, which the add and remove methods merge
 * through batched updates. For one MemberID value on BaseApplication, both the inflated layout and
 * three bound fields switch: spec shows OnhandQuntity, color shows ProductName and price shows
 * StockQuntity.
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

import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.R;
import com.ixrerex.depot.model.StorageDetailContent;
import com.ixrerex.depot.utils.FloatUtil;

import java.util.ArrayList;

public class StorageDetailAdapter extends RecyclerView.Adapter {

    private LayoutInflater mLayoutInflater;
    private SortedList<StorageDetailContent.DummyItem> mSortedList;
    private StorageDetailAdapter.OnItemListener listener;
    private StorageDetailAdapter.OnLongItemListener onLongItemListener;


    public void setOnItemListener(StorageDetailAdapter.OnItemListener onItemListener){
        this.listener=onItemListener;
    }

    public void setOnLongItemListener(StorageDetailAdapter.OnLongItemListener onLongItemListener){
        this.onLongItemListener=onLongItemListener;
    }

    public StorageDetailAdapter(Context context){
        this.mLayoutInflater= LayoutInflater.from(context);
        // Rows are matched by id alone: re-adding an existing id replaces that row, and it is
        // redrawn only when ProductName differs, so a new Quntity under the same name stays hidden
        // until the row is bound again.
        this.mSortedList=new SortedList<StorageDetailContent.DummyItem>(StorageDetailContent.DummyItem.class,new SortedList.Callback<StorageDetailContent.DummyItem>(){

            @Override
            public int compare(StorageDetailContent.DummyItem o1, StorageDetailContent.DummyItem o2) {
                if(o1.id<o2.id){
                    return -1;
                }
                else if(o1.id>o2.id){
                    return 1;
                }
                else{
                    return 0;
                }
            }

            @Override
            public boolean areContentsTheSame(StorageDetailContent.DummyItem oldItem, StorageDetailContent.DummyItem newItem) {
                return oldItem.ProductName.equals(newItem.ProductName);
            }

            @Override
            public boolean areItemsTheSame(StorageDetailContent.DummyItem item1, StorageDetailContent.DummyItem item2) {
                return item1.id==item2.id;
            }

            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position,count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position,count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition,toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                notifyItemRangeChanged(position,count);
            }
        });


    }

    /**
     * Items may come in any order; each lands at its id's sorted place, so adding ids 8 and 2 to a
     * list holding 5 gives 2, 5, 8.
     */
    public void addItems(ArrayList<StorageDetailContent.DummyItem> list){
        mSortedList.beginBatchedUpdates();
        for(StorageDetailContent.DummyItem itemModel:list){
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * Removing from the last index down keeps every remaining index valid as the list shrinks.
     */
    public void clearItems(){
        mSortedList.beginBatchedUpdates();
        for (int i = mSortedList.size() - 1; i >= 0 ; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();

    }
    /**
     * Returns null when the list is empty or pos is at or past the end; only that upper bound is
     * checked.
     */
    public StorageDetailContent.DummyItem getItem(int pos){
        StorageDetailContent.DummyItem item=null;
        if(mSortedList.size()>0&&(pos<mSortedList.size())){
            item=mSortedList.get(pos);
        }
        return item;
    }
    /**
     * Hands out the live SortedList itself, so changes made through it reach the RecyclerView
     * through the same callback.
     */
    public SortedList<StorageDetailContent.DummyItem> getList(){
        return this.mSortedList;
    }

    /**
     * Items are found by id, so a different object with the same id removes the stored row; ids
     * not present are skipped.
     */
    public void deleteItems(ArrayList<StorageDetailContent.DummyItem> items){
        mSortedList.beginBatchedUpdates();
        for(StorageDetailContent.DummyItem item:items){
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * postion is an index in the current ascending-id order.
     */
    public void removeItem(int postion){
        mSortedList.beginBatchedUpdates();
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
    }


    private TextView totalPrice;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The test runs for each new holder, and both layouts feed the same ViewHolder, so each
        // must define every id it looks up.
        if(BaseApplication.baseApplication.MemberID==100191){
            return new ViewHolder(mLayoutInflater.inflate(R.layout.item_storage_list2,parent,false));

        }
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_storage_list,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);

        StorageDetailContent.DummyItem item=mSortedList.get(position);
        ViewHolder viewHolder=(ViewHolder)holder;

        // String.valueOf keeps setText from reading the int ProductID as a string resource id.
        viewHolder.tv_product_id.setText(String.valueOf(item.ProductID));
        viewHolder.tv_product_name.setText(item.ProductCode+"    "+item.ProductName);
        viewHolder.tv_product_spec.setText(item.ProductSpec+item.ProductModal);
        viewHolder.tv_product_color.setText(item.Color);
        viewHolder.tv_product_quantity.setText(FloatUtil.formatQunatity(item.Quntity));
        viewHolder.tv_product_price.setText(FloatUtil.formatPrice(item.UnitPrice));
        // This branch runs after the default texts so its values overwrite them, and it uses the
        // same MemberID test as onCreateViewHolder, so the overwritten views are those from
        // item_storage_list2.
        if(BaseApplication.baseApplication.MemberID==100191){
            viewHolder.tv_product_spec.setText(FloatUtil.formatQunatity(item.OnhandQuntity));
            viewHolder.tv_product_color.setText(item.ProductName);
            viewHolder.tv_product_price.setText(FloatUtil.formatQunatity(item.StockQuntity));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder){
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount(){
        return mSortedList.size();
    }

    public interface OnItemListener{
        void onClick(View view, int pos, String productName);
    }

    public interface OnLongItemListener{
        void onClick(View view, int pos, String productName);
    }

    private class ViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout ll_storage_item;
        private TextView tv_product_id;
        private TextView tv_product_name;
        private TextView tv_product_spec;
        private TextView tv_product_color;
        private TextView tv_product_quantity;
        private TextView tv_product_price;


        public ViewHolder(View itemView) {
            super(itemView);
            ll_storage_item=(LinearLayout)itemView.findViewById(R.id.ll_storage_item);
            tv_product_id=(TextView)itemView.findViewById(R.id.tv_product_id);
            tv_product_name=(TextView)itemView.findViewById(R.id.tv_product_name);
            tv_product_spec=(TextView)itemView.findViewById(R.id.tv_product_spec);
            tv_product_color=(TextView)itemView.findViewById(R.id.tv_product_color);
            tv_product_quantity=(TextView)itemView.findViewById(R.id.tv_product_quantity);
            tv_product_price=(TextView)itemView.findViewById(R.id.tv_product_price);


            // Reads getAdapterPosition at tap time so the row's current position is reported after
            // moves; a row being removed has none and is skipped.
            ll_storage_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        listener.onClick(v,getAdapterPosition(),mSortedList.get(getAdapterPosition()).ProductName);
                    }
                }
            });


            // The long press covers the whole itemView, while the tap answers only on
            // ll_storage_item; returning false leaves the long press unconsumed.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onLongItemListener!=null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        onLongItemListener.onClick(v,getAdapterPosition(),mSortedList.get(getAdapterPosition()).ProductName);
                    }
                    return false;
                }
            });

        }
    }
}

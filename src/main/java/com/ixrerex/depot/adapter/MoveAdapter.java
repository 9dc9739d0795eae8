/*
 * Lists products being moved in a RecyclerView, each row showing name, spec, stock and move
 * quantities, unit and product code from a MoveDetailContent.DummyItem. Items sit in a SortedList
 * ordered by the Remark string. Its callback forwards every insert, removal, move and change to
 * the adapter's notify calls, so callers change data through addItems, clearItems, deleteItems,
 * removeItem or the list returned by getList. addItems also rebuilds the isSelected map with one
 * false entry per position. A tap on the product name area and a long press on the row each report
 * the position and ProductName to their own listener.
 */
package com.ixrerex.depot.adapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerex.depot.R;
import com.ixrerex.depot.model.MoveDetailContent;
import com.ixrerex.depot.utils.FloatUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MoveAdapter extends RecyclerView.Adapter {

    private LayoutInflater mLayoutInflater;
    private OnItemListener listener;
    private OnLongItemListener onLongItemListener;


    private SortedList<MoveDetailContent.DummyItem> mSortedList;
    /**
     * Selection flags keyed by row position; null until the first addItems call.
     */
    private HashMap<Integer,Boolean> isSelected;
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private TextView totalPrice;
    /**
     * The click listener is read when a tap happens; null turns the tap callback off.
     */
    public void setOnItemListener(OnItemListener onItemListener) {
        this.listener = onItemListener;
    }
    public void setOnLongItemListener( OnLongItemListener onLongItemListener){
          this.onLongItemListener = onLongItemListener;
    }
    /**
     * The Context only supplies the inflater and is not kept.
     */
    public MoveAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mSortedList = new SortedList<MoveDetailContent.DummyItem>(MoveDetailContent.DummyItem.class, new SortedList.Callback<MoveDetailContent.DummyItem>() {
            // Sorts by Remark with String.compareTo, which compares by character code, so "B1"
            // follows "A9" and "10" comes before "9".
            @Override
            public int compare(MoveDetailContent.DummyItem o1, MoveDetailContent.DummyItem o2) {
                if(o1.Remark.compareTo(o2.Remark) < 0) {
                    return -1;
                }else if(o1.Remark.compareTo(o2.Remark) > 0){
                    return 1;
                }else{
                    return 0;
                }
            }

            @Override
            public boolean areContentsTheSame(MoveDetailContent.DummyItem oldItem, MoveDetailContent.DummyItem newItem) {
                // Every field the row shows decides whether a replacement counts as changed.
                return TextUtils.equals(oldItem.ProductName, newItem.ProductName)
                        && TextUtils.equals(oldItem.ProductSpec, newItem.ProductSpec)
                        && TextUtils.equals(oldItem.StockQuantity, newItem.StockQuantity)
                        && TextUtils.equals(oldItem.MoveQuantity, newItem.MoveQuantity)
                        && TextUtils.equals(oldItem.GoodsUnitName, newItem.GoodsUnitName)
                        && TextUtils.equals(oldItem.ProductCode, newItem.ProductCode);
            }

            // Identity is the id, but SortedList only looks for a matching id among items whose
            // Remark compares equal, so the same id under a different Remark ends up as a separate
            // row.
            @Override
            public boolean areItemsTheSame(MoveDetailContent.DummyItem item1, MoveDetailContent.DummyItem item2) {

                return item1.id == item2.id;
            }

            // Each event maps to the matching notify call, so RecyclerView positions follow the
            // sorted list.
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
     * Items are added in one batch, then isSelected is replaced with keys 0 to size-1, all false.
     * For example, 2 rows present and 3 added gives keys 0 to 4, so any earlier selection is
     * dropped.
     */
    public void addItems(ArrayList<MoveDetailContent.DummyItem> list) {
        mSortedList.beginBatchedUpdates();
        for (MoveDetailContent.DummyItem itemModel : list) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();
        isSelected = new HashMap<Integer, Boolean>();
        //初始化数据
        for (int i = 0; i < mSortedList.size(); i++) {
            getIsSelected().put(i, false);
        }
    }
    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Counts down from the last index so removals never shift the indexes still to be visited.
        for (int i = mSortedList.size() - 1; i >= 0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }
    /**
     * Returns null when the list is empty or pos is not below size, e.g. pos 4 with 4 items.
     */
    public  MoveDetailContent.DummyItem getItem(int pos){
        MoveDetailContent.DummyItem item = null;
        if(mSortedList.size() > 0 && pos < mSortedList.size()){
            item = mSortedList.get(pos);
         }
        return item;
    }
    /**
     * Returns the live list; changes made through it fire this adapter's notifications just as the
     * methods here do.
     */
    public SortedList<MoveDetailContent.DummyItem> getList(){
        return mSortedList;
    }
    /**
     * Each item is found by its Remark slot and then by id; ones not present are skipped.
     */
    public void deleteItems(ArrayList<MoveDetailContent.DummyItem> items) {
        mSortedList.beginBatchedUpdates();
        for (MoveDetailContent.DummyItem item : items) {
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
    }
    /**
     * Removes the row at the given sorted position and notifies RecyclerView of that single
     * removal.
     */
    public void removeItem(int postion){
        mSortedList.beginBatchedUpdates();
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
    }
    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_move,parent,false));
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row is tagged with the string "Address" and made long-clickable before its content
        // is set.
        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);
        MoveDetailContent.DummyItem  item = mSortedList.get(position);
        ViewHolder viewHolder = (ViewHolder)holder;

        viewHolder.tv_product_name.setText(item.ProductName);
        viewHolder.tv_product_spec.setText(item.ProductSpec);
        // Both quantities go through FloatUtil.formatQunatity before display; the other fields are
        // shown as stored.
        viewHolder.tv_stock_quantity.setText(FloatUtil.formatQunatity(item.StockQuantity));
        viewHolder.tv_move_quantity.setText(FloatUtil.formatQunatity(item.MoveQuantity));
        viewHolder.tv_unit.setText(item.GoodsUnitName);
        viewHolder.tv_productcode.setText(item.ProductCode);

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
     * Looks up the row's views once and attaches the click handlers at creation, so binding only
     * sets text.
     */
    private class ViewHolder  extends RecyclerView.ViewHolder {
        private CheckBox rb_sel;
        private LinearLayout ll_productname;
        private TextView tv_product_name;
        private TextView tv_product_spec;
        private TextView tv_stock_quantity;
        private TextView tv_move_quantity;
        private TextView tv_unit;
        private TextView tv_productcode;
        public ViewHolder(View itemView) {
            super(itemView);
            ll_productname = (LinearLayout)itemView.findViewById(R.id.ll_productname);
            tv_product_name = (TextView)itemView.findViewById(R.id.tv_product_name);
            tv_product_spec = (TextView)itemView.findViewById(R.id.tv_product_spec);
            tv_stock_quantity = (TextView)itemView.findViewById(R.id.tv_stock_quantity);
            tv_move_quantity = (TextView)itemView.findViewById(R.id.tv_move_quantity);
            tv_unit = (TextView)itemView.findViewById(R.id.tv_unit);
            tv_productcode = (TextView)itemView.findViewById(R.id.tv_productcode);
            // The position is read with getAdapterPosition at tap time, and the tap is dropped
            // while it is NO_POSITION, e.g. while the row is being removed.
            ll_productname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        listener.onClick(v,getAdapterPosition(),mSortedList.get(getAdapterPosition()).ProductName);
                    }
                }
            });
            // Returning false reports the long press as not consumed, after the listener has been
            // told.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                     if(onLongItemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                         onLongItemListener.onClick(v,getAdapterPosition(),mSortedList.get(getAdapterPosition()).ProductName);
                     }
                    return false;
                }
            });
        }
    }
    /**
     * Tap callback receiving the view, its adapter position and ProductName.
     */
    public interface OnItemListener{
       public void onClick(View v , int position,String productName);
    }
    /**
     * Long-press callback receiving the same arguments as the tap callback.
     */
    public interface OnLongItemListener{
        public void onClick(View v , int position,String productName);
    }
}

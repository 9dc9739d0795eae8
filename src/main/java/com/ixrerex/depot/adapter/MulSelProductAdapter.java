/*
 * Shows products in a RecyclerView, each row with a checkbox, and tracks which rows are ticked.
 * Items live in a SortedList ordered by id, and its callback turns each insert, removal, move or
 * change into the matching RecyclerView notification, so the add, clear, delete and remove methods
 * only edit the list. Selection is held twice: in each item's IsSel field and in the isSelected
 * map keyed by row position. addItems rebuilds the map, SetAllChecked sets both, and a checkbox
 * toggle writes both. The map exists only after the first addItems call, so that call must come
 * before SetAllChecked or any checkbox toggle.
 */
package com.ixrerex.depot.adapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerex.depot.R;
import com.ixrerex.depot.model.ProductContent;
import com.ixrerex.depot.utils.IntegerUtil;
import com.ixrerex.depot.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MulSelProductAdapter extends RecyclerView.Adapter {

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
     * Holds the items ordered by id, so a row's index here is also its adapter position.
     */
    private SortedList<ProductContent.DummyItem> mSortedList;
    /**
     * Key is a row position and value is true when that row is ticked; null until addItems first
     * runs.
     */
    private HashMap<Integer, Boolean> isSelected;

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setOnLongItemListener(OnLongItemListener onLongItemListener) {
        this.onLongItemListener = onLongItemListener;
    }

    /**
     * Only the inflater is taken from the context; the list starts empty.
     */
    public MulSelProductAdapter(Context context) {

        mLayoutInflater = LayoutInflater.from(context);
        // The callback both orders the items and forwards changes: SortedList reports affected
        // positions through the on* methods, and each passes them to the matching notify call so
        // only those rows are redrawn. Inside a batch these reports are merged and sent at
        // endBatchedUpdates.
        mSortedList = new SortedList<ProductContent.DummyItem>(ProductContent.DummyItem.class, new SortedList.Callback<ProductContent.DummyItem>() {
            @Override
            public int compare(ProductContent.DummyItem o1, ProductContent.DummyItem o2) {
                // Orders by id ascending: items with ids 3, 1 and 2 added in that order show as 1,
                // 2, 3.
                if (o1.id < o2.id) return -1;
                else if (o1.id > o2.id) return 1;
                else return 0;
            }

            @Override
            public boolean areContentsTheSame(ProductContent.DummyItem oldItem, ProductContent.DummyItem newItem) {
                // Only the name decides whether a replaced item is rebound; one with the same id
                // and name but a new code or IsSel raises no change event.
                return oldItem.ProductName.equals(newItem.ProductName);
            }

            @Override
            public boolean areItemsTheSame(ProductContent.DummyItem item1, ProductContent.DummyItem item2) {
                // Equal id means the same item, so adding an item whose id is already present
                // replaces that entry instead of adding a second row.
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

        // Rebuilt after the batch because it needs the final size. It covers every row, not only
        // the new ones, and each entry follows the row's IsSel. Example: 2 existing items plus 3
        // added gives keys 0 to 4. Keys are positions, not ids.
        isSelected = new HashMap<Integer, Boolean>();
        for(int i=0;i<mSortedList.size();i++){
            getIsSelected().put(i, mSortedList.get(i).IsSel == 1);
        }
    }

    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Removes from the end so the indices still to be visited stay valid; with 3 items it
        // removes 2, then 1, then 0.
        for (int i = mSortedList.size() - 1; i >= 0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }

    public ProductContent.DummyItem getItem(int pos){
        ProductContent.DummyItem item = null;
        // Returns null when the list is empty or pos is at or past the end.
        if(mSortedList.size() > 0 && pos < mSortedList.size()) {
            item = mSortedList.get(pos);
        }
        return item;
    }

    /**
     * Returns the live list, so edits made through it also reach the RecyclerView through the
     * callback.
     */
    public SortedList<ProductContent.DummyItem> getList() {
        return mSortedList;
    }

    public void deleteItems(ArrayList<ProductContent.DummyItem> list){
        mSortedList.beginBatchedUpdates();
        for (ProductContent.DummyItem itemModel : list) {
            // SortedList finds each item by its id; an item not in the list is skipped.
            mSortedList.remove(itemModel);
        }
        mSortedList.endBatchedUpdates();
    }
    //设置选择框的数据变化的接口
    public void SetAllChecked(boolean isSelected){
        // Only IsSel and the isSelected map change, which moves no row, so the batch raises no
        // events. The notifyDataSetChanged below is what redraws the checkboxes.
        mSortedList.beginBatchedUpdates();
        // Each row gets the same value in both places; with 3 rows and true, positions 2, 1 and 0
        // all get IsSel 1 and map value true.
        for (int i = mSortedList.size() - 1; i >= 0; i--) {
            mSortedList.get(i).IsSel = isSelected ? 1 : 0;
            this.isSelected.put(i, isSelected);
        }
        mSortedList.endBatchedUpdates();
        notifyDataSetChanged();
    }
    public void removeItem(int postion) {
        mSortedList.beginBatchedUpdates();
        // Removes the row at that index; the onRemoved callback notifies the RecyclerView.
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
    }
    /**
     * Returns the live map, not a copy.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, and attachToRoot is false because the RecyclerView
        // adds the view itself.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_mul_sel_product, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row view gets the same fixed tag and is made long-clickable each time it is bound.
        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);
        final ProductContent.DummyItem item = mSortedList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        // Name and spec go through StringUtil.GetSubString with limits 20 and 10, while code and
        // model are shown as they are. The checkbox is set from the item's IsSel, not left from
        // whichever row this holder showed before.
        viewHolder.tv_product_id.setText(String.valueOf(item.ProductID));
        viewHolder.tv_product_name.setText(StringUtil.GetSubString(item.ProductName, 20));
        viewHolder.tv_product_code.setText(item.ProductCode);
        viewHolder.tv_product_spec.setText(StringUtil.GetSubString(item.ProductSpec,10));
        viewHolder.tv_product_modal.setText(item.ProductModal);
        //将数据保存在model中，是一种比较标准的写法
        viewHolder.rb_sel.setChecked(IntegerUtil.IsEquals(item.IsSel,1));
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
     * Finds the row's views and attaches listeners once per holder. Because a holder is reused for
     * other rows, each listener looks up its item by position when the event fires rather than
     * keeping one.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_product_id;
        private LinearLayout ll_productname;
        private TextView tv_product_name;
        private TextView tv_product_code;
        private TextView tv_product_spec;
        private TextView tv_product_modal;
        private CheckBox rb_sel;

        public ViewHolder(final View itemView) {
            super(itemView);
            ll_productname = (LinearLayout) itemView.findViewById(R.id.ll_productname);
            tv_product_id = (TextView) itemView.findViewById(R.id.tv_product_id);
            rb_sel = (CheckBox) itemView.findViewById(R.id.rb_sel);
            tv_product_name = (TextView) itemView.findViewById(R.id.tv_product_name);
            tv_product_code = (TextView) itemView.findViewById(R.id.tv_product_code);
            tv_product_spec = (TextView)itemView.findViewById(R.id.tv_product_spec);
            tv_product_modal = (TextView) itemView.findViewById(R.id.tv_product_modal);
            rb_sel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The layout position is used both to find the item and as the map key.
                    int position = getLayoutPosition();
                    ProductContent.DummyItem item = mSortedList.get(position);
                    item.IsSel = isChecked ? 1 : 0;
                    // Sets the map entry for this position from the box, as binding fires this too.
                    isSelected.put(position, isChecked);
                    setIsSelected(isSelected);
                }
            });

            ll_productname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plain clicks come only from the name area. The adapter position is read at
                    // click time so the name sent belongs to the row now in that place.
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
     * pos is the adapter position and productName is the name of the item there; a row being
     * removed has none and reports nothing.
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

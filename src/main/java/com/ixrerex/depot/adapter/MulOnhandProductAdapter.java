/*
 * Shows on-hand products as a checkable RecyclerView list of MoveDetailContent.DummyItem, sorted
 * by ascending id in a SortedList. Selection is kept twice: in each item's IsSel, where 1 means
 * checked, and in the isSelected map keyed by row position. addItems rebuilds the map from IsSel,
 * SetAllChecked writes both for every row, and a row's checkbox writes both for that row. The map
 * is created only in addItems, so it must run before SetAllChecked or any checkbox change. Long
 * presses hand the adapter position and ProductName to the registered listener.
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
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.depot.R;
import com.ixrerex.depot.model.MoveDetailContent;
import com.ixrerex.depot.utils.FloatUtil;
import com.ixrerex.depot.utils.IntegerUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MulOnhandProductAdapter extends RecyclerView.Adapter {
    /**
     * Backing store. Its positions are also the keys used in isSelected.
     */
    private SortedList<MoveDetailContent.DummyItem> mSortedList;
    private LayoutInflater mLayoutInflater;

    private OnLongItemListener onLongItemListener;



    private OnItemListener listener;
    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }
    public void setOnLongItemListener(OnLongItemListener listener) {
        this.onLongItemListener  = listener;
    }
    private TextView totalPrice;

    public MulOnhandProductAdapter(Context context) {

        mLayoutInflater = LayoutInflater.from(context);

        // Rows are ordered and identified by id. areContentsTheSame decides whether a replaced row
        // gets a change event.
        mSortedList = new SortedList<>(MoveDetailContent.DummyItem.class, new SortedList.Callback<MoveDetailContent.DummyItem>() {
            @Override
            public int compare(MoveDetailContent.DummyItem o1, MoveDetailContent.DummyItem o2) {
               // For ids 2 and 9 the result is -1, so id 2 is placed first.
               if(o1.id < o2.id) return  -1;
               if(o1.id > o2.id) return  1;
               return 0;
            }

            @Override
            public boolean areContentsTheSame(MoveDetailContent.DummyItem oldItem, MoveDetailContent.DummyItem newItem) {
                // A replaced row is reported as changed when any field it shows differs.
                return TextUtils.equals(oldItem.ProductName, newItem.ProductName)
                        && TextUtils.equals(oldItem.ProductSpec, newItem.ProductSpec)
                        && TextUtils.equals(oldItem.ProductModal, newItem.ProductModal)
                        && TextUtils.equals(oldItem.GoodsSection, newItem.GoodsSection)
                        && TextUtils.equals(oldItem.StockQuantity, newItem.StockQuantity);
            }

            @Override
            public boolean areItemsTheSame(MoveDetailContent.DummyItem item1, MoveDetailContent.DummyItem item2) {
                // An added item with an existing id replaces that row instead of adding a new one.
                return item1.id == item2.id;
            }

            // Each list event becomes the matching RecyclerView range notification.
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
     * Adds in one batch, so consecutive inserts are merged into fewer notifications.
     */
    public void addItems(ArrayList<MoveDetailContent.DummyItem> list) {
        mSortedList.beginBatchedUpdates();
        for(MoveDetailContent.DummyItem itemModel:list) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();

        // isSelected is null until the first call here. Every call rebuilds it from each row's
        // IsSel.
        isSelected = new HashMap<Integer, Boolean>();

        // Keys are positions after the add. For IsSel values 1, 0, 1 the map becomes {0: true, 1:
        // false, 2: true}.
        for (int i = 0; i < mSortedList.size(); i++) {
            getIsSelected().put(i, mSortedList.get(i).IsSel == 1);
        }
    }

    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Removes from the last index down so lower indices stay put. isSelected is left as it was
        // until the next addItems.
        for (int i = mSortedList.size() - 1; i >= 0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();

    }

    /**
     * Null for an empty list or a pos at or past the end.
     */
    public MoveDetailContent.DummyItem getItem(int pos) {
        MoveDetailContent.DummyItem item = null;
        if( mSortedList.size() > 0 && pos < mSortedList.size())
           item =  mSortedList.get(pos);
        return item;
    }

    /**
     * Live list. Writes to it still notify the adapter through its callback.
     */
    public SortedList<MoveDetailContent.DummyItem> getList(){
        return mSortedList;
    }

    public void deleteItems(ArrayList<MoveDetailContent.DummyItem> items) {
        mSortedList.beginBatchedUpdates();
        for(MoveDetailContent.DummyItem item:items) {
            // Matched by compare and areItemsTheSame. Absent items are ignored. isSelected is not
            // rekeyed.
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * Writes IsSel directly on every item, and its isSelected entry. The change does not pass
     * through SortedList, so the batch produces no notifications and notifyDataSetChanged redraws
     * the rows.
     */
    public void SetAllChecked(boolean isChecked) {
        mSortedList.beginBatchedUpdates();
        for (int i = mSortedList.size() - 1; i >= 0; i--) {
            mSortedList.get(i).IsSel =isChecked?1:0;
            isSelected.put(i, isChecked);
        }
        mSortedList.endBatchedUpdates();
        notifyDataSetChanged();
    }




    /**
     * Removes by sorted index. isSelected keeps its existing keys.
     */
    public void removeItem(int postion) {
        mSortedList.beginBatchedUpdates();
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Maps row position to checked state. It is replaced on each addItems call and updated in
     * place by SetAllChecked and the checkboxes.
     */
    private HashMap<Integer, Boolean> isSelected;

    /**
     * Hands out the map itself, so callers see later checkbox changes.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  new ViewHolder(mLayoutInflater.inflate(R.layout.item_mul_onhand_product,parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);

        MoveDetailContent.DummyItem item = mSortedList.get(position);
        ViewHolder vh = (ViewHolder) holder;
        // Name, spec and model are joined with no separator.
        vh.tv_product_name.setText(item.ProductName+ item.ProductSpec+item.ProductModal);
        vh.tv_product_spec.setText(item.GoodsSection);
        vh.tv_onhand_quantity.setText(FloatUtil.formatQunatity(item.StockQuantity));
        // setChecked fires the holder's change listener when the state flips. That listener writes
        // the same value back to the item and the map.
        vh.rb_sel.setChecked(IntegerUtil.IsEquals(item.IsSel,1));

        vh.tv_goodssection.setText(item.GoodsSection);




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
     * Inner class, so its listeners read and write the adapter's list and selection map. They are
     * attached once when the holder is created.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_productname;
        private CheckBox rb_sel;
        private TextView tv_product_name;
        private TextView tv_product_spec;


        private TextView tv_onhand_quantity;
        private TextView tv_goodssection;


        public ViewHolder(View itemView) {
            super(itemView);
            rl_productname = (RelativeLayout) itemView.findViewById(R.id.rl_productname);
            rb_sel = (CheckBox)itemView.findViewById(R.id.rb_sel);
            tv_product_name = (TextView)itemView.findViewById(R.id.tv_product_name);
            tv_product_spec = (TextView)itemView.findViewById(R.id.tv_product_spec);

            tv_onhand_quantity = (TextView)itemView.findViewById(R.id.tv_onhand_quantity);
            tv_goodssection = (TextView)itemView.findViewById(R.id.tv_goodssection);

            rb_sel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The position is read when the box changes rather than captured at creation,
                    // because the holder is reused for different rows.
                    int position = getLayoutPosition();
                    MoveDetailContent.DummyItem item = mSortedList.get(position);
                    // Updates the item directly, outside SortedList, so no change notification is
                    // raised.
                    item.IsSel = isChecked?1:0;

                    // The map entry is set from isChecked, as binding fires this listener too.
                    isSelected.put(position, isChecked);
                    setIsSelected(isSelected);



                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Calls the long-press listener only when one is set and the holder still has
                    // an adapter position.
                    if(onLongItemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        onLongItemListener.onClick(v, getAdapterPosition(),mSortedList.get(getAdapterPosition()).ProductName);

                    // False reports the long press as not consumed.
                    return false;
                }
            });
        }
    }

    public interface OnItemListener {
        void onClick(View view, int position,String item);
    }
    /**
     * Receives the view, the adapter position and the row's ProductName.
     */
    public interface OnLongItemListener {
        void onClick(View view, int position,String productName);
    }

}

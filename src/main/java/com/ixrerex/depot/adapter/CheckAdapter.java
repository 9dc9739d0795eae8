/*
 * Keeps stock-check rows in a SortedList ordered by Remark and binds each one to a row showing
 * product fields, the on-hand and counted quantities, and their difference. Each row is tinted by
 * which of the two quantities is larger. Every list change passes through the SortedList callback,
 * which turns inserts, removals, moves and changes into RecyclerView notifications. Callers
 * therefore change the data only through addItems, clearItems, deleteItems, removeItem or the list
 * returned by getList. addItems also rebuilds a selection map keyed by position, and taps on the
 * name area or long presses on the row reach the two optional listeners with the row's position
 * and ProductName.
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
import com.ixrerex.depot.model.CheckDetailContent;
import com.ixrerex.depot.utils.FloatUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckAdapter extends RecyclerView.Adapter {
    private SortedList<CheckDetailContent.DummyItem> mSortedList;
    private TextView totalPrice;
    //用于记录每一项的选中状态
    private HashMap<Integer, Boolean> isSelected;
    private LayoutInflater mLayoutInflater;

    private OnItemListener listener;
    private OnLongItemListener onLongItemListener;

    public void setOnItemListener(OnItemListener onItemListener) {
        this.listener = onItemListener;
    }

    public void setOnLongItemListener(OnLongItemListener onLongItemListener) {
        this.onLongItemListener = onLongItemListener;
    }

    public CheckAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        // SortedList calls compare to place each item and calls the on* methods below so that the
        // RecyclerView hears about each change.
        mSortedList = new SortedList<>(CheckDetailContent.DummyItem.class, new SortedList.Callback<CheckDetailContent.DummyItem>() {

            @Override
            public int compare(CheckDetailContent.DummyItem o1, CheckDetailContent.DummyItem o2) {
                // Rows are ordered by Remark using String.compareTo, which compares character
                // values and is case sensitive, so "A2" sorts before "B1" and "Z" before "a". A
                // null Remark on either item throws NullPointerException. When two Remarks are
                // equal the result is 0, and SortedList then asks areItemsTheSame whether they are
                // the same entry.
                if (o1.Remark.compareTo(o2.Remark) < 0) {
                    return -1;
                } else if (o1.Remark.compareTo(o2.Remark) > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }


            @Override
            public boolean areContentsTheSame(CheckDetailContent.DummyItem oldItem, CheckDetailContent.DummyItem newItem) {
                // Every field the row shows counts, so a re-added item with new quantities is
                // rebound with its balance and color.
                return TextUtils.equals(oldItem.ProductName, newItem.ProductName)
                        && TextUtils.equals(oldItem.ProductSpec, newItem.ProductSpec)
                        && TextUtils.equals(oldItem.ProductCode, newItem.ProductCode)
                        && TextUtils.equals(oldItem.OnhandQuantity, newItem.OnhandQuantity)
                        && TextUtils.equals(oldItem.CheckQuantity, newItem.CheckQuantity);
            }

            // Identity is the numeric id. On add, an item whose Remark compares equal to an
            // existing entry and whose id matches replaces that entry. An item with a matching id
            // but a different Remark never compares equal, so it is inserted as a separate row.
            @Override
            public boolean areItemsTheSame(CheckDetailContent.DummyItem item1, CheckDetailContent.DummyItem item2) {
                //consider using unique ids.
                return item1.id == item2.id;
            }

            // These four callbacks pass SortedList events through unchanged. Inside a batched
            // update, SortedList holds the events and delivers them when endBatchedUpdates runs.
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
     * Each item lands in its sorted place inside one batch, so the RecyclerView gets its
     * notifications at endBatchedUpdates rather than after every add.
     */
    public void addItems(ArrayList<CheckDetailContent.DummyItem> list) {
        mSortedList.beginBatchedUpdates();
        for (CheckDetailContent.DummyItem itemModel : list) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();

        //初始化数据
        isSelected = new HashMap<>();
        for (int i = 0; i < mSortedList.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    /**
     * Removal runs from the last index downward, so each removeItemAt targets an index that still
     * exists as the list shrinks. On an empty list the loop body never runs.
     */
    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        for (int i = mSortedList.size() - 1; i >= 0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * Returns null when pos is at or past the end, and for an empty list. A negative pos on a
     * non-empty list is passed straight to SortedList.get.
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
     * Returns the live SortedList. Changes made through it still reach the adapter through the
     * callback, but they do not rebuild the selection map.
     */
    public SortedList<CheckDetailContent.DummyItem> getList() {
        return mSortedList;
    }

    /**
     * SortedList.remove finds each item by compare and then areItemsTheSame. A different instance
     * with the same Remark and id is therefore removed, and an item that is not found is skipped.
     */
    public void deleteItems(ArrayList<CheckDetailContent.DummyItem> items) {
        mSortedList.beginBatchedUpdates();
        for (CheckDetailContent.DummyItem item : items) {
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * postion is an index in the current sorted order, not an id.
     */
    public void removeItem(int postion) {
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
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_check, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);
        final CheckDetailContent.DummyItem dummyItem = mSortedList.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;


        viewHolder.tv_product_name.setText(dummyItem.ProductName);
        viewHolder.tv_product_spec.setText(dummyItem.ProductSpec);
        viewHolder.tv_unit.setText(dummyItem.ProductCode);
        viewHolder.tv_stock_quantity.setText(FloatUtil.formatQunatity(dummyItem.OnhandQuantity));
        viewHolder.tv_check_quantity.setText(FloatUtil.formatQunatity(dummyItem.CheckQuantity));
        // The quantities are strings read with Float.valueOf, so non-numeric text throws
        // NumberFormatException here. The balance is counted minus on-hand: CheckQuantity "12" and
        // OnhandQuantity "10" give 2.0, which goes back to FloatUtil as the text "2.0".
        float balance = Float.valueOf(dummyItem.CheckQuantity) - Float.valueOf(dummyItem.OnhandQuantity);
        viewHolder.tv_balance.setText(FloatUtil.formatQunatity(String.valueOf(balance)));
        viewHolder.tv_goodssection.setText(dummyItem.Remark);

        // The quantities are parsed again for the color choice. Stock 10 with check 12 takes the
        // red branch, 12 with 10 takes blue, and equal values fall through to black.
        float stock = Float.valueOf(dummyItem.OnhandQuantity);
        float check = Float.valueOf(dummyItem.CheckQuantity);
        //库存多于盘点为蓝，少于盘点为红
        if (stock > check) {
            // The colors are opaque ARGB ints. Each branch sets all seven text views because a
            // recycled holder otherwise keeps the color of the row it showed before.
            viewHolder.tv_product_name.setTextColor(0xFF0099CC);
            viewHolder.tv_product_spec.setTextColor(0xFF0099CC);
            viewHolder.tv_unit.setTextColor(0xFF0099CC);
            viewHolder.tv_stock_quantity.setTextColor(0xFF0099CC);
            viewHolder.tv_check_quantity.setTextColor(0xFF0099CC);
            viewHolder.tv_balance.setTextColor(0xFF0099CC);
            viewHolder.tv_goodssection.setTextColor(0xFF0099CC);
        } else if (stock < check) {
            viewHolder.tv_product_name.setTextColor(0xFFFF0000);
            viewHolder.tv_product_spec.setTextColor(0xFFFF0000);
            viewHolder.tv_unit.setTextColor(0xFFFF0000);
            viewHolder.tv_stock_quantity.setTextColor(0xFFFF0000);
            viewHolder.tv_check_quantity.setTextColor(0xFFFF0000);
            viewHolder.tv_balance.setTextColor(0xFFFF0000);
            viewHolder.tv_goodssection.setTextColor(0xFFFF0000);
        } else {// 黑色
            viewHolder.tv_product_name.setTextColor(0xFF000000);
            viewHolder.tv_product_spec.setTextColor(0xFF000000);
            viewHolder.tv_unit.setTextColor(0xFF000000);
            viewHolder.tv_stock_quantity.setTextColor(0xFF000000);
            viewHolder.tv_check_quantity.setTextColor(0xFF000000);
            viewHolder.tv_balance.setTextColor(0xFF000000);
            viewHolder.tv_goodssection.setTextColor(0xFF000000);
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

    /**
     * A holder finds its views once per inflated layout. Its listeners read the position at click
     * time, so one holder serves whichever row it is currently bound to.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox rb_sel;

        private LinearLayout ll_productname;
        private TextView tv_product_name;
        private TextView tv_product_spec;
        private TextView tv_unit;

        private TextView tv_stock_quantity;
        private TextView tv_check_quantity;
        private TextView tv_balance;
        private TextView tv_goodssection;


        public ViewHolder(View itemView) {
            super(itemView);


            ll_productname = (LinearLayout) itemView.findViewById(R.id.ll_productname);
            tv_product_name = (TextView) itemView.findViewById(R.id.tv_product_name);
            tv_product_spec = (TextView) itemView.findViewById(R.id.tv_product_spec);
            tv_unit = (TextView) itemView.findViewById(R.id.tv_unit);

            tv_stock_quantity = (TextView) itemView.findViewById(R.id.tv_stock_quantity);
            tv_check_quantity = (TextView) itemView.findViewById(R.id.tv_check_quantity);
            tv_balance = (TextView) itemView.findViewById(R.id.tv_balance);
            tv_goodssection = (TextView) itemView.findViewById(R.id.tv_goodssection);

            //添加事件
            ll_productname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) while the row is being removed
                    // or before layout catches up with a change. Without this check the call would
                    // be mSortedList.get(-1).
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onClick(v, getAdapterPosition(), mSortedList.get(getAdapterPosition()).ProductName);
                    }
                }
            });

            //添加事件
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onLongItemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onLongItemListener.onClick(v, getAdapterPosition(), mSortedList.get(getAdapterPosition()).ProductName);
                    }
                    // Returning false leaves the long press unconsumed, so the view's other
                    // long-press handling can still run after the listener.
                    return false;
                }
            });
        }
    }

    /**
     * pos is the holder's adapter position and name is that row's ProductName; a row being
     * removed has none and reports nothing.
     */
    public interface OnItemListener {
        void onClick(View view, int pos, String name);
    }

    public interface OnLongItemListener {
        void onClick(View view, int pos, String name);
    }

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
}

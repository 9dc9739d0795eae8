/*
 * Shows outbound sale detail lines in a RecyclerView, keeping them in a SortedList ordered by
 * ascending id. Callers change the rows only through addItems, deleteItems, removeItem and
 * clearItems, each of which wraps its changes in a batch. The SortedList callback turns those
 * changes into RecyclerView range notifications when the batch ends. onBindViewHolder formats the
 * numeric strings through FormatNum and shows one of two completion labels chosen by Flag. Taps on
 * the product-name area and long presses on a row go to the registered listeners with the current
 * position and the product name read fresh from the list.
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
import com.ixrerex.depot.model.OutboundSaleDetailContent.DummyItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OutboundSaleDetailAdapter extends RecyclerView.Adapter {
    private LayoutInflater mLayoutInflater;
    /**
     * Rows exist only here: getItemCount and binding read it, and every change reaches the
     * RecyclerView only through the callback set in the constructor.
     */
    private SortedList<DummyItem> mSortedList;
    private TextView totalPrice;


    /**
     * Stays null until set, and clicks are ignored while it is null.
     */
    private OnItemListener listener;

    private OnLongItemListener onLongItemListener;

    public void setOnItemListener(OnItemListener onItemListener) {
        this.listener = onItemListener;
    }

    public void setOnLongItemListener(OnLongItemListener onLongItemListener) {
        this.onLongItemListener = onLongItemListener;
    }

    public OutboundSaleDetailAdapter(Context context) {

        mLayoutInflater = LayoutInflater.from(context);
        mSortedList = new SortedList<>(DummyItem.class, new SortedList.Callback<DummyItem>() {
            @Override
            public int compare(DummyItem o1, DummyItem o2) {

                // Orders rows by ascending id: ids 5, 2, 9 added in that order end up as 2, 5, 9
                // at positions 0, 1, 2.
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
                // Every field the row shows is compared, so a re-added item with new numbers or
                // flag is rebound.
                return TextUtils.equals(oldItem.ProductName, newItem.ProductName)
                        && TextUtils.equals(oldItem.OutboundDate, newItem.OutboundDate)
                        && TextUtils.equals(oldItem.CustomerName, newItem.CustomerName)
                        && TextUtils.equals(oldItem.Quntity, newItem.Quntity)
                        && TextUtils.equals(oldItem.Amount, newItem.Amount)
                        && TextUtils.equals(oldItem.Remark, newItem.Remark)
                        && TextUtils.equals(oldItem.OnhandQuntity, newItem.OnhandQuntity)
                        && TextUtils.equals(oldItem.StockQuntity, newItem.StockQuntity)
                        && TextUtils.equals(oldItem.Flag, newItem.Flag);
            }

            @Override
            public boolean areItemsTheSame(DummyItem item1, DummyItem item2) {
                // Because compare also returns 0 for equal ids, adding an item whose id is already
                // present replaces that row instead of adding a second one. areContentsTheSame
                // then decides whether onChanged fires.
                return item1.id == item2.id;
            }

            @Override
            public void onInserted(int position, int count) {
                // These forward SortedList events as RecyclerView notifications; inside a batch
                // they are held back and merged until endBatchedUpdates.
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
        mSortedList.beginBatchedUpdates();
        for (DummyItem itemModel : list) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();
        // 注：beginBatchedUpdates和endBatchedUpdates都是必须操作
    }

    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Removes from the end so the indices still to visit stay valid. With three rows, the
        // removals at 2, 1 and 0 merge into a single notifyItemRangeRemoved(0, 3).
        for (int i = mSortedList.size() - 1; i >= 0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }

    public DummyItem getItem(int pos){
        DummyItem item = null;
        // Returns null for an empty list or a pos at or past the size instead of throwing.
        if (mSortedList.size() > 0 && pos < mSortedList.size()) {
            item = mSortedList.get(pos);
        }
        return item;
    }

    /**
     * Hands out the live list, so changes made through it also fire the adapter notifications.
     */
    public SortedList<DummyItem> getList() {
        return mSortedList;
    }

    public void deleteItems(ArrayList<DummyItem> items) {
        mSortedList.beginBatchedUpdates();
        for (DummyItem item : items) {
            // Each item is located by its id through compare; items not in the list are skipped.
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
    }

    public void removeItem(int postion) {
        mSortedList.beginBatchedUpdates();
        // postion must be a valid index, or SortedList.get throws IndexOutOfBoundsException.
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_outbound_detail_line, parent, false));

    }

    public String FormatNum(String Value){
        // Parses the text as a double; null or non-numeric text throws. The pattern groups
        // thousands and keeps at most two decimals with trailing zeros dropped, so "1234.5"
        // becomes "1,234.5" and "3.00" becomes "3". Separators follow the default locale.
        double data = Double.parseDouble(Value);
        DecimalFormat df = new DecimalFormat("#,###.##");
        return df.format(data);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // 当前项
        holder.itemView.setTag("Address");
        // Needed for the itemView long-click listener set in ViewHolder to receive presses.
        holder.itemView.setLongClickable(true);

        DummyItem item = mSortedList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_product_name.setText(item.ProductName);

        // Shows the first ten characters of OutboundDate, so the string must be at least that long
        // or substring throws.
        viewHolder.tv_outbound_date.setText(item.OutboundDate.substring(0,10));
        viewHolder.tv_customer_name.setText(item.CustomerName);
        viewHolder.tv_product_quantity.setText(FormatNum(item.Quntity));
        viewHolder.tv_amount.setText(FormatNum(item.Amount));
        viewHolder.tv_remark.setText(item.Remark);
        viewHolder.tv_old_onhand_quantiy.setText(FormatNum(item.OnhandQuntity));
        viewHolder.tv_onhand_quanity.setText(FormatNum(item.StockQuntity));

        // Both labels are written in each branch because holders are reused, and text left from an
        // earlier row would otherwise stay visible. Flag must not be null.
        if (item.Flag.equals("1")){
            viewHolder.tv_complete.setText("已完工");
            viewHolder.tv_no.setText("");
        }
        else {
            viewHolder.tv_complete.setText("");
            viewHolder.tv_no.setText("未完工");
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

    private class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll_productname;
        private TextView tv_product_id;
        private TextView tv_outbound_date;
        private TextView tv_product_name;
        private TextView tv_customer_name;
        private TextView tv_product_quantity;
        private TextView tv_product_price;
        private TextView tv_old_onhand_quantiy;
        private TextView tv_onhand_quanity;
        private TextView tv_amount;
        private TextView tv_complete,tv_no;
        private TextView tv_remark;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_productname = (LinearLayout) itemView.findViewById(R.id.ll_productname);
            tv_product_id = (TextView) itemView.findViewById(R.id.tv_product_id);
            tv_outbound_date = (TextView) itemView.findViewById(R.id.tv_outbound_date);
            tv_product_name = (TextView) itemView.findViewById(R.id.tv_product_name);
            tv_customer_name = (TextView) itemView.findViewById(R.id.tv_customer_name);
            tv_product_quantity = (TextView) itemView.findViewById(R.id.tv_quantity);
            tv_product_price = (TextView) itemView.findViewById(R.id.tv_product_price);
            tv_old_onhand_quantiy = itemView.findViewById(R.id.tv_old_onhand_quantiy);
            tv_onhand_quanity = itemView.findViewById(R.id.tv_onhand_quanity);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_complete = itemView.findViewById(R.id.tv_complete);
            tv_no = itemView.findViewById(R.id.tv_no);
            tv_remark = itemView.findViewById(R.id.tv_remark);

            // 点击事件
            ll_productname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // Reads the position at tap time rather than the bound position, so the
                        // name stays correct after inserts or moves. NO_POSITION appears while the
                        // row is being removed.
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
                    // Returning false leaves the long press unconsumed, so other long-click
                    // handling such as a context menu can still run.
                    return false;
                }
            });


        }
    }


    /**
     * Separate from OnLongItemListener despite the same signature, so a tap handler cannot be
     * registered as a long-press handler by mistake.
     */
    public interface OnItemListener {
        void onClick(View v, int position, String name);
    }

    public interface OnLongItemListener {
        void onClick(View v, int position, String name);
    }

}

/*
 * Shows product lines in a RecyclerView, each with an ordered quantity (PoQuantity), an editable
 * quantity and a selection checkbox, and passes taps and long presses to caller-set listeners.
 * Rows live in a SortedList ordered by ascending id, whose callback turns each insert, removal,
 * move and change into the matching adapter notification, and the add and remove methods wrap
 * their work in batched updates so those notifications are merged. The row items hold the edited
 * state: the checkbox writes IsSel and the quantity field writes Quntity, and binding reads both
 * back. addItems, deleteItems and removeItem also rebuild a position-keyed map of selection flags
 * from IsSel.
 */
package com.ixrerex.depot.adapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.depot.R;
import com.ixrerex.depot.model.OrderStorageDetailContent;
import com.ixrerex.depot.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class StockInOrderAdapter extends RecyclerView.Adapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Positions in the RecyclerView, in the isSelected map and in listener callbacks are all
     * indexes into this list.
     */
    private SortedList<OrderStorageDetailContent.DummyItem> mSortedList;
    private StockInOrderAdapter.OnItemListener listener;
    private OnLongItemListener onLongItemListener;


    public void setOnItemListener(StockInOrderAdapter.OnItemListener onItemListener){
        this.listener=onItemListener;
    }

    public void setOnLongItemListener(StockInOrderAdapter.OnLongItemListener onLongItemListener){
        this.onLongItemListener=onLongItemListener;
    }

    public StockInOrderAdapter(Context context){
        this.mLayoutInflater= LayoutInflater.from(context);
        // Rows are ordered and matched by id alone, so adding an item whose id is already present
        // replaces that row instead of adding a second one.
        this.mSortedList=new SortedList<OrderStorageDetailContent.DummyItem>(OrderStorageDetailContent.DummyItem.class,new SortedList.Callback<OrderStorageDetailContent.DummyItem>(){

            @Override
            public int compare(OrderStorageDetailContent.DummyItem o1, OrderStorageDetailContent.DummyItem o2) {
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
            public boolean areContentsTheSame(OrderStorageDetailContent.DummyItem oldItem, OrderStorageDetailContent.DummyItem newItem) {
                // Only ProductName decides whether a replaced row is redrawn: a re-added id with
                // the same name but a new PoQuantity replaces the stored object without an
                // onChanged notification, so the old text stays on screen until the row is bound
                // again.
                return oldItem.ProductName.equals(newItem.ProductName);
            }

            @Override
            public boolean areItemsTheSame(OrderStorageDetailContent.DummyItem item1, OrderStorageDetailContent.DummyItem item2) {
                return item1.id==item2.id;
            }

            // Inside begin/endBatchedUpdates these calls are collected and forwarded as merged
            // ranges when the batch ends.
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

    private TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }
    };

    /**
     * Items may come in any order; each lands at its id's sorted place, so adding ids 9 and 4 to a
     * list holding 5 gives 4, 5, 9 at positions 0 to 2.
     */
    public void addItems(ArrayList<OrderStorageDetailContent.DummyItem> list){
        mSortedList.beginBatchedUpdates();
        for(OrderStorageDetailContent.DummyItem itemModel:list){
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();
        // The map is rebuilt after the add, with one entry for each position 0..size-1 taken from
        // that row's IsSel. The keys follow list positions, not ids.
        isSelected = new HashMap<>();
        // Example: rows 4, 5, 9 with IsSel 0, 1, 0 give {0=false, 1=true, 2=false}.
        for(int i=0;i<mSortedList.size();i++){
            getIsSelected().put(i, mSortedList.get(i).IsSel == 1);
        }
    }

    /**
     * Removing from the last index down keeps every remaining index valid as the list shrinks. The
     * isSelected map is not rebuilt here and keeps its old entries.
     */
    public void clearItems(){
        mSortedList.beginBatchedUpdates();
        for (int i = mSortedList.size() - 1; i >= 0 ; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();

    }

    /**
     * Returns null when the list is empty or pos is at or past the end, e.g. pos 3 on a 3-row
     * list; only the upper bound is checked, so a negative pos goes straight to the list's get.
     */
    public OrderStorageDetailContent.DummyItem getItem(int pos){
        OrderStorageDetailContent.DummyItem item=null;
        if(mSortedList.size()>0&&(pos<mSortedList.size())){
            item=mSortedList.get(pos);
        }
        return item;
    }

    /**
     * Hands out the live SortedList itself; changes made through it still reach the RecyclerView
     * via the callback but skip the isSelected rebuild done by this adapter's methods.
     */
    public SortedList<OrderStorageDetailContent.DummyItem> getList(){
        return this.mSortedList;
    }

    /**
     * Each item is found by id through compare and areItemsTheSame, so a different object with the
     * same id removes the stored row; an id not in the list is ignored.
     */
    public void deleteItems(ArrayList<OrderStorageDetailContent.DummyItem> items){
        mSortedList.beginBatchedUpdates();
        for(OrderStorageDetailContent.DummyItem item:items){
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
        // An empty add rebuilds the position-keyed selection map for the rows that moved up.
        addItems(new ArrayList<OrderStorageDetailContent.DummyItem>());
    }

    public void removeItem(int postion){
        mSortedList.beginBatchedUpdates();
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
        // Example: removing position 0 of three rows leaves keys 0 and 1, now holding the IsSel of
        // the former rows 1 and 2.
        addItems(new ArrayList<OrderStorageDetailContent.DummyItem>());
    }


    // 用来记录CheckBox的选中状态
    private HashMap<Integer,Boolean> isSelected;
    /**
     * Null until addItems has run once. Its entries follow each row's IsSel by position.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {}
    private TextView totalPrice;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_order_storage_line,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);

        OrderStorageDetailContent.DummyItem item=mSortedList.get(position);
        ViewHolder viewHolder=(ViewHolder)holder;
        viewHolder.tv_product_name.setText(item.ProductName+item.ProductCode+item.ProductSpec);
        viewHolder.txt_po_quantity.setText(item.PoQuantity);
        // This setText fires the quantity TextWatcher, which writes the text into Quntity. A row
        // not yet typed in starts at PoQuantity; one typed in keeps its quantity when rebound.
        viewHolder.et_storage_quantity.setText(StringUtil.isNullOrEmpty(item.Quntity) ? item.PoQuantity : item.Quntity);
        // A recycled holder shows this row's selection, not the last row's.
        viewHolder.rb_selectcart.setChecked(item.IsSel == 1);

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

    /**
     * findViewById returns null for an id missing from item_order_storage_line, and the listener
     * setup and binding use these views directly, so the layout must define each of them.
     */
    private class ViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout rl_productname;
        private CheckBox rb_selectcart;
        private TextView tv_product_id;
        private TextView tv_product_name;
        private TextView txt_po_quantity;
        private EditText et_storage_quantity;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_productname=(RelativeLayout)itemView.findViewById(R.id.rl_productname);
            rb_selectcart=(CheckBox)itemView.findViewById(R.id.rb_selectcart);
            tv_product_id=(TextView)itemView.findViewById(R.id.tv_product_id);
            tv_product_name=(TextView)itemView.findViewById(R.id.tv_product_name);
            txt_po_quantity=(TextView)itemView.findViewById(R.id.txt_po_quantity);
            et_storage_quantity=(EditText)itemView.findViewById(R.id.et_storage_quantity);

            // Listeners are attached once per holder and read the position when the event happens,
            // so they follow item moves without being attached again. The tap and the long press
            // read getAdapterPosition and skip a row being removed, which has none.
            rl_productname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        listener.onClick(v,getAdapterPosition(),mSortedList.get(getAdapterPosition()).ProductName);
                    }
                }
            });

            rb_selectcart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The row found at the holder's last layout position gets IsSel set to match
                    // the box, so the choice stays on the item when this view is recycled for
                    // another row.
                    int position = getLayoutPosition();
                    OrderStorageDetailContent.DummyItem item = mSortedList.get(position);
                    // 修改List里面对应的Info的checkbox属性值
                    if(isChecked){
                        item.IsSel=1;

                    }else{
                        item.IsSel=0;

                    }
                    // The entry is set from isChecked, as binding a row fires this listener too.
                    isSelected.put(position, isChecked);
                    setIsSelected(isSelected);
                }
            });

            et_storage_quantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit, so Quntity always holds the field's full current
                    // text, including an empty string once the field is cleared.
                    int pos=getLayoutPosition();
                    OrderStorageDetailContent.DummyItem tmpItem = mSortedList.get(pos);
                    tmpItem.Quntity=s.toString();

                }
            });

            // The long press covers the whole row, while the tap answers only on rl_productname.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onLongItemListener!=null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        onLongItemListener.onClick(v,getAdapterPosition(),mSortedList.get(getAdapterPosition()).ProductName);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

        }
    }
}

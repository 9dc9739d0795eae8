/*
 * Lists storage locations in a RecyclerView, each row showing a StorageID and a StorageName, with
 * taps and long presses handed to caller-set listeners. The rows live in a SortedList whose
 * callback forwards each insert, removal, move and change to the matching notify method, and
 * addItems, clearItems, deleteItems and removeItem each group their changes in a batch so the
 * notifications are merged. Rows carry no editable state; binding only copies two fields into text
 * views.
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

import com.ixrerex.depot.R;
import com.ixrerex.depot.model.StorageContent;

import java.util.ArrayList;

/**
 * Adapter for storage rows, kept in a SortedList in ascending id order. Clicks pass the row's
 * StorageName as the storageName argument.
 */
public class StorageAdapter extends RecyclerView.Adapter {

    private LayoutInflater mLayoutInflater;
    private SortedList<StorageContent.DummyItem> mSortedList;
    private StorageAdapter.OnItemListener listener;
    private StorageAdapter.OnLongItemListener onLongItemListener;


    public void setOnItemListener(StorageAdapter.OnItemListener onItemListener){
        this.listener=onItemListener;
    }

    public void setOnLongItemListener(StorageAdapter.OnLongItemListener onLongItemListener){
        this.onLongItemListener=onLongItemListener;
    }

    public StorageAdapter(Context context){
        this.mLayoutInflater= LayoutInflater.from(context);
        // An item whose id is already present replaces that row instead of adding a second one,
        // and it is redrawn only if StorageName differs, so a re-added id 4 with a new StorageID
        // but the same name keeps showing the old StorageID until rebound.
        this.mSortedList=new SortedList<StorageContent.DummyItem>(StorageContent.DummyItem.class,new SortedList.Callback<StorageContent.DummyItem>(){

            @Override
            public int compare(StorageContent.DummyItem o1, StorageContent.DummyItem o2) {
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
            public boolean areContentsTheSame(StorageContent.DummyItem oldItem, StorageContent.DummyItem newItem) {
                return oldItem.StorageName.equals(newItem.StorageName);
            }

            @Override
            public boolean areItemsTheSame(StorageContent.DummyItem item1, StorageContent.DummyItem item2) {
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
     * Items may come in any order; each lands at its id's sorted place, and the batch sends the
     * changes as merged notifications when it ends.
     */
    public void addItems(ArrayList<StorageContent.DummyItem> list){
        mSortedList.beginBatchedUpdates();
        for(StorageContent.DummyItem itemModel:list){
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
     * Returns null when the list is empty or pos is at or past the end, e.g. pos 2 on a 2-row
     * list; a negative pos is not checked and goes straight to the list's get.
     */
    public StorageContent.DummyItem getItem(int pos){
        StorageContent.DummyItem item=null;
        if(mSortedList.size()>0&&(pos<mSortedList.size())){
            item=mSortedList.get(pos);
        }
        return item;
    }

    /**
     * Items are matched by id, so a different object with the same id removes the stored row; ids
     * not in the list are skipped.
     */
    public void deleteItems(ArrayList<StorageContent.DummyItem> items){
        mSortedList.beginBatchedUpdates();
        for(StorageContent.DummyItem item:items){
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * postion is an index in the current ascending-id order, such as the pos handed to a listener.
     */
    public void removeItem(int postion){
        mSortedList.beginBatchedUpdates();
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_storage,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        holder.itemView.setTag("Storage");
        holder.itemView.setLongClickable(true);

        StorageContent.DummyItem item=mSortedList.get(position);
        ViewHolder viewHolder=(ViewHolder)holder;
        // String.valueOf is needed because TextView.setText with an int reads it as a string
        // resource id, not as text.
        viewHolder.tv_storage_id.setText(String.valueOf(item.StorageID));
        viewHolder.tv_storage_name.setText(item.StorageName);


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
        void onClick(View view, int pos, String storageName);
    }

    public interface OnLongItemListener{
        void onClick(View view, int pos, String storageName);
    }

    /**
     * All three views must exist in item_storage, since each is used directly once found and
     * findViewById returns null for a missing id.
     */
    private class ViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout ll_storagename;
        private TextView tv_storage_id;
        private TextView tv_storage_name;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_storagename=(LinearLayout)itemView.findViewById(R.id.ll_storagename);
            tv_storage_id=(TextView)itemView.findViewById(R.id.tv_storage_id);
            tv_storage_name=(TextView)itemView.findViewById(R.id.tv_storage_name);

            // Both listeners read getAdapterPosition when the event fires, so they report the row's
            // current position after moves; a row being removed has none and is skipped.
            ll_storagename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        listener.onClick(v,getAdapterPosition(),mSortedList.get(getAdapterPosition()).StorageName);
                    }
                }
            });

            // The long press is attached to ll_storagename, the same view as the tap, not to the
            // whole itemView.
            ll_storagename.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onLongItemListener!=null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        onLongItemListener.onClick(v,getAdapterPosition(),mSortedList.get(getAdapterPosition()).StorageName);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

        }
    }
}

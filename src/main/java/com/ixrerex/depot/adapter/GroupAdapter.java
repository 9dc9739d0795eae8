/*
 * Lists groups and contacts in a RecyclerView, each row showing a name, a type icon and, for
 * groups, an arrow. GroupContent.DummyItem entries are kept in a SortedList ordered by ascending
 * id, and its callback forwards every structural change to the adapter's notify calls, so data
 * changes go through addItems, clearItems, deleteItems and UpdateItem. onBindViewHolder picks the
 * icon and arrow from ItemType. The holder's click listeners read the current position at click
 * time and pass the item's GroupName to the OnItemListener set through setOnItemListener.
 */
package com.ixrerex.depot.adapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.R;
import com.ixrerex.depot.fragment.FragmentEvent;
import com.ixrerex.depot.model.GroupContent;

import java.util.ArrayList;

public class GroupAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private OnItemListener listener;

    private BaseApplication myApp;
    private FragmentEvent.OnEventListener eventListener = null;
    /**
     * Sorted backing store; its order is the display order and its size is getItemCount.
     */
    private SortedList<GroupContent.DummyItem> mSortedList;

    /**
     * Constructor without an event listener; its SortedList callback behaves the same as the one
     * in the two-argument constructor.
     */
    public GroupAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        myApp = BaseApplication.getInstance();
        mSortedList = new SortedList<GroupContent.DummyItem>(GroupContent.DummyItem.class, new SortedList.Callback<GroupContent.DummyItem>() {
            // Ascending id order, so ids 12, 4, 9 are shown as 4, 9, 12; a zero result lets
            // SortedList look for an existing entry with that id.
            @Override
            public int compare(GroupContent.DummyItem o1, GroupContent.DummyItem o2) {
                if(o1.id < o2.id) {
                    return -1;
                }else if(o1.id > o2.id){
                    return 1;
                }else{
                    return 0;
                }
            }

            // A replaced entry counts as changed only when ItemType or GroupID differs; a new
            // GroupName alone does not trigger a rebind.
            @Override
            public boolean areContentsTheSame(GroupContent.DummyItem oldItem, GroupContent.DummyItem newItem) {
                return oldItem.ItemType == newItem.ItemType &&
                       oldItem.GroupID    == newItem.GroupID;
            }

            // Identity is the id alone, so re-adding an id replaces the stored item rather than
            // adding a row.
            @Override
            public boolean areItemsTheSame(GroupContent.DummyItem item1, GroupContent.DummyItem item2) {
                return item1.id == item2.id;
            }

            // Each event goes straight to the matching notify call, which keeps RecyclerView's
            // positions aligned with the list.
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
     * Same as the one-argument constructor, but also stores the event listener.
     */
    public GroupAdapter(Context context, FragmentEvent.OnEventListener elistener) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.eventListener = elistener;

        myApp = BaseApplication.getInstance();
        mSortedList = new SortedList<GroupContent.DummyItem>(GroupContent.DummyItem.class, new SortedList.Callback<GroupContent.DummyItem>() {
            @Override
            public int compare(GroupContent.DummyItem o1, GroupContent.DummyItem o2) {
                if(o1.id < o2.id) {
                    return -1;
                }else if(o1.id > o2.id){
                    return 1;
                }else{
                    return 0;
                }
            }

            // Checks the same two fields as the other constructor, in the other order, so the
            // result is identical.
            @Override
            public boolean areContentsTheSame(GroupContent.DummyItem oldItem, GroupContent.DummyItem newItem) {
                return oldItem.GroupID == newItem.GroupID &&
                        oldItem.ItemType == newItem.ItemType;
            }

            @Override
            public boolean areItemsTheSame(GroupContent.DummyItem item1, GroupContent.DummyItem item2) {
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
    /**
     * The listener is read at click time, so it may be set before or after rows are bound; null
     * turns the click callback off.
     */
    public void setOnItemListener(OnItemListener onItemListener) {
        this.listener = onItemListener;
    }
    /**
     * Batched insert, so notifications are grouped until endBatchedUpdates; a null list does
     * nothing.
     */
    public void addItems(ArrayList<GroupContent.DummyItem> list) {
        if(list != null) {
            mSortedList.beginBatchedUpdates();
            for (GroupContent.DummyItem itemModel : list) {
               mSortedList.add(itemModel);
            }
            mSortedList.endBatchedUpdates();
        }
    }
    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Removing from the highest index down keeps each remaining index valid during the loop.
        for (int i = mSortedList.size() - 1; i >= 0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }
    /**
     * Returns null when the list is empty or pos is not below size, e.g. pos 5 with 5 items.
     */
    public  GroupContent.DummyItem getItem(int pos){
        GroupContent.DummyItem item = null;
        if(mSortedList.size() > 0 && pos < mSortedList.size()){
            item = mSortedList.get(pos);
        }
        return item;
    }
    /**
     * Matches each item by id within its sort slot; items that are not present are left alone.
     */
    public void deleteItems(ArrayList<GroupContent.DummyItem> items) {
        mSortedList.beginBatchedUpdates();
        for (GroupContent.DummyItem item : items) {
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
    }
    /**
     * Replaces the entry at pos, reporting a move if its new id sorts elsewhere and a change when
     * ItemType or GroupID differs.
     */
    public void UpdateItem(int pos ,GroupContent.DummyItem item) {
        mSortedList.beginBatchedUpdates();
        mSortedList.updateItemAt(pos,item);
        mSortedList.endBatchedUpdates();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_group_contact,parent,false));
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fetches by sorted position, the same index the click handlers later use to read
        // GroupName.
        GroupContent.DummyItem  item = mSortedList.get(position);
        ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.mItem = item;
        viewHolder.tv_group_name.setText(item.GroupName);
        // Type 1 shows the users icon with the arrow, type 2 the user icon without the arrow, and
        // type 3 the up icon without the arrow. Any other value sets neither, so a recycled holder
        // keeps the icon and arrow from what it showed before.
        int itemType = item.ItemType;
        if(itemType == 2) {
            viewHolder.iv_item_type.setImageDrawable(myApp.getDrawable(R.drawable.user));
            viewHolder.iv_group_arrow.setVisibility(View.GONE);
        }
        if(itemType == 1){
            viewHolder.iv_item_type.setImageDrawable(myApp.getDrawable(R.drawable.users));
            viewHolder.iv_group_arrow.setVisibility(View.VISIBLE);
        }
        if(itemType == 3){
            viewHolder.iv_item_type.setImageDrawable(myApp.getDrawable(R.drawable.up));
            viewHolder.iv_group_arrow.setVisibility(View.GONE);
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
     * Caches the row's views at creation and wires the click listeners once, so binding only sets
     * content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the item most recently bound to this holder.
         */
        public GroupContent.DummyItem mItem;
        public final View mView;
        private ImageView iv_item_type;
        private TextView  tv_group_name;
        private ImageView iv_group_arrow;
        private RelativeLayout rl_group_item;
        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            iv_item_type = (ImageView)itemView.findViewById(R.id.iv_item_type);
            tv_group_name = (TextView)itemView.findViewById(R.id.tv_group_name);
            iv_group_arrow = (ImageView)itemView.findViewById(R.id.iv_group_arrow);
            rl_group_item = (RelativeLayout)itemView.findViewById(R.id.rl_group_item);

            // Position is read at click time with getAdapterPosition, so it follows moves made
            // after binding; a row being removed has none and is skipped. The third argument
            // receives GroupName. The row and the icon raise the same callback.
            rl_group_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     if(listener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                         int pos = getAdapterPosition();
                         listener.onClick(v,pos,mSortedList.get(pos).GroupName);
                     }
                }
            });
            iv_item_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        int pos = getAdapterPosition();
                        listener.onClick(v,pos,mSortedList.get(pos).GroupName);
                    }
                }
            });
        }
    }
    /**
     * Receives the clicked view, its adapter position and the item's GroupName.
     */
    public interface OnItemListener{
       public void onClick(View v , int position,String groupName);
    }

}

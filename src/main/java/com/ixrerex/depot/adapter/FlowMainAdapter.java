/*
 * Shows flow records in a RecyclerView, ordered by ascending id through a SortedList. Each record
 * shows an operation-type label, a contact or count text, a user name and a submit date. Callers
 * change rows with addItems, deleteItems, UpdateItem and clearItems, which batch their SortedList
 * work so the callback's notify calls reach the RecyclerView merged. Binding turns OperType into a
 * label with StringUtil.GetOperTypeName and changes the contact text for types above 3. A tap on a
 * row's ll_flow layout passes the adapter position and that row's UserName to the OnItemListener,
 * if one is set.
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
import com.ixrerex.depot.fragment.FragmentEvent;
import com.ixrerex.depot.model.FlowMainContent;
import com.ixrerex.depot.utils.StringUtil;

import java.util.ArrayList;

public class FlowMainAdapter extends RecyclerView.Adapter {
    /**
     * Sole store of the rows; getItemCount, getItem, binding and the click handler all index into
     * it by adapter position.
     */
    private SortedList<FlowMainContent.DummyItem> mSortedList;
    private BaseApplication myApp;
    private FragmentEvent.OnEventListener eventListener = null;
    private LayoutInflater mLayoutInflater;
    private OnItemListener listener;
    private Context context;

    public void setOnItemListener(OnItemListener onItemListener) {
        this.listener = onItemListener;
    }

    public FlowMainAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context=context;
        myApp=BaseApplication.getInstance();
        // The callback links the SortedList to this adapter: each onInserted, onRemoved, onMoved
        // or onChanged goes straight to the matching notify method.
        this.mSortedList=new SortedList<FlowMainContent.DummyItem>(FlowMainContent.DummyItem.class, new SortedList.Callback<FlowMainContent.DummyItem>() {
            @Override
            public int compare(FlowMainContent.DummyItem o1, FlowMainContent.DummyItem o2) {
                // For ids 3 and 7 this returns -1, so 3 sorts first; equal ids return 0, and
                // SortedList then asks areItemsTheSame.
                if(o1.id < o2.id) {
                    return -1;
                }else if(o1.id > o2.id) {
                    return 1;
                }
                return 0;

            }


            @Override
            public boolean areContentsTheSame(FlowMainContent.DummyItem oldItem, FlowMainContent.DummyItem newItem) {
                // Every field the row shows is compared, so adding or updating with changed
                // fields rebinds the row.
                return oldItem.OperType == newItem.OperType && TextUtils.equals(oldItem.ContactManName, newItem.ContactManName)
                        && TextUtils.equals(oldItem.UserName, newItem.UserName)
                        && TextUtils.equals(oldItem.SubmitDate, newItem.SubmitDate);
            }

            // Because compare returns 0 exactly when ids match, adding an item whose id is already
            // present replaces that row instead of inserting a duplicate.
            @Override
            public boolean areItemsTheSame(FlowMainContent.DummyItem item1, FlowMainContent.DummyItem item2) {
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
     * Builds the same id-ordered list and callback as the one-argument constructor and also stores
     * elistener.
     */
    public FlowMainAdapter(Context context, FragmentEvent.OnEventListener elistener) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.eventListener = elistener;
        myApp=BaseApplication.getInstance();

        mSortedList=new SortedList<FlowMainContent.DummyItem>(FlowMainContent.DummyItem.class, new SortedList.Callback<FlowMainContent.DummyItem>() {
            @Override
            public int compare(FlowMainContent.DummyItem o1, FlowMainContent.DummyItem o2) {
                if(o1.id < o2.id) {
                    return -1;
                }else if(o1.id > o2.id) {
                    return 1;
                }
                return 0;

            }


            @Override
            public boolean areContentsTheSame(FlowMainContent.DummyItem oldItem, FlowMainContent.DummyItem newItem) {
                return oldItem.OperType == newItem.OperType && TextUtils.equals(oldItem.ContactManName, newItem.ContactManName)
                        && TextUtils.equals(oldItem.UserName, newItem.UserName)
                        && TextUtils.equals(oldItem.SubmitDate, newItem.SubmitDate);
            }

            @Override
            public boolean areItemsTheSame(FlowMainContent.DummyItem item1, FlowMainContent.DummyItem item2) {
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
     * A null list does nothing. Inside the batch, neighbouring inserts merge: ids 1, 2 and 3 added
     * to an empty list reach the RecyclerView as one notifyItemRangeInserted(0, 3).
     */
    public void addItems(ArrayList<FlowMainContent.DummyItem> list) {
        if (list != null) {
            mSortedList.beginBatchedUpdates();
            for (FlowMainContent.DummyItem itemModel : list) {
                mSortedList.add(itemModel);
            }
            mSortedList.endBatchedUpdates();
        }
    }

    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Counting down keeps each index valid while the list shrinks; the batch turns the
        // removals into a single notifyItemRangeRemoved(0, size).
        for (int i=mSortedList.size()-1; i>=0; i--){
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * Returns null when the list is empty or pos is at or past size(), e.g. pos 4 with four rows,
     * instead of letting SortedList throw.
     */
    public FlowMainContent.DummyItem getItem(int pos){
        FlowMainContent.DummyItem item=null;

        if(mSortedList.size()>0 && pos < mSortedList.size()) {
            item=mSortedList.get(pos);
        }

        return item;
    }

    /**
     * Items are matched by id through compare and areItemsTheSame, so an equal-id copy removes the
     * shown row; items not present change nothing.
     */
    public void deleteItems(ArrayList<FlowMainContent.DummyItem> list) {
        mSortedList.beginBatchedUpdates();
        for (FlowMainContent.DummyItem itemModel : list) {
            mSortedList.remove(itemModel);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * Passing the same, mutated object notifies a change, as does a different object with the same
     * id whose shown fields differ (see areContentsTheSame). A new id that sorts elsewhere also
     * moves the row.
     */
    public void UpdateItem(int pos, FlowMainContent.DummyItem item) {
        mSortedList.beginBatchedUpdates();
        mSortedList.updateItemAt(pos, item);
        mSortedList.endBatchedUpdates();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView adds the row itself while parent still
        // supplies its layout params.
        return new ViewHolder(this.mLayoutInflater.inflate(R.layout.item_flow, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FlowMainContent.DummyItem item = this.mSortedList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        ((ViewHolder) holder).mItem = item;

        ((ViewHolder) holder).tv_opertype.setText(StringUtil.GetOperTypeName(item.OperType));

        ((ViewHolder) holder).tv_contact_name.setText(item.ContactManName);

        // For OperType 4 and above, the plain name set just before is replaced with the name after
        // the record-count label: OperType 5 with ContactManName "A" shows "记录数：A". Up to 3, the
        // plain name stays. Both paths write the text, so a reused holder never keeps the label
        // from an earlier row.
        if(item.OperType>3){
            ((ViewHolder) holder).tv_contact_name.setText("记录数："+item.ContactManName);
        }

        ((ViewHolder) holder).tv_username.setText(item.UserName);
        ((ViewHolder) holder).tv_submitdate.setText(item.SubmitDate);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

    }

    @Override
    public int getItemCount() {
        return this.mSortedList.size();
    }


    /**
     * An inner, non-static class, so its click handler can read the adapter's listener and
     * mSortedList.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public FlowMainContent.DummyItem mItem;
        private TextView tv_opertype;
        private TextView tv_contact_name;
        private TextView tv_username;
        private TextView tv_submitdate;
        private LinearLayout ll_flow;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;

            ll_flow=(LinearLayout)itemView.findViewById(R.id.ll_flow);
            tv_opertype=(TextView)itemView.findViewById(R.id.tv_opertype);
            tv_contact_name=(TextView)itemView.findViewById(R.id.tv_contact_name);
            tv_username=(TextView)itemView.findViewById(R.id.tv_username);
            tv_submitdate=(TextView)itemView.findViewById(R.id.tv_submitdate);

            // Only the ll_flow layout reacts to taps; parts of the row outside it start no click.
            ll_flow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The position is read once, so the listener receives the same index that
                        // was used for the UserName lookup: the adapter position at click time. A
                        // row being removed has none and is skipped.
                        int pos=getAdapterPosition();
                        listener.onClick(v, pos, mSortedList.get(pos).UserName);
                    }

                }
            });

        }
    }

    /**
     * position is the adapter position at tap time, and userName is the UserName of the row at
     * that position.
     */
    public interface OnItemListener {
        void onClick(View view, int position, String userName);
    }
}

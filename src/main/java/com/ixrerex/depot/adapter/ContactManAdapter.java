/*
 * Shows a contact's field title and value pairs in a RecyclerView, keeping the rows in a
 * SortedList ordered by ascending id. Callers change the rows through addItems, deleteItems,
 * UpdateItem and clearItems. Each of these wraps its SortedList work in a batch, so the callback's
 * notify calls reach the RecyclerView merged at endBatchedUpdates. onBindViewHolder reads the row
 * at a position and writes its title and value into the views of the inflated item_contactman_info
 * layout.
 */
package com.ixrerex.depot.adapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.R;
import com.ixrerex.depot.fragment.FragmentEvent;
import com.ixrerex.depot.model.ContactInfoContent;

import java.util.ArrayList;

public class ContactManAdapter extends RecyclerView.Adapter {
    /**
     * Sole store of the rows: getItemCount, getItem and binding all read it, and changes reach the
     * screen only through its callback's notify calls.
     */
    private SortedList<ContactInfoContent.DummyItem> mSortedList;
    private BaseApplication myApp;
    private FragmentEvent.OnEventListener eventListener = null;
    private LayoutInflater mLayoutInflater;
    private OnItemListener listener;
    private Context context;

    public void setOnItemListener(OnItemListener onItemListener) {
        this.listener = onItemListener;
    }

    public ContactManAdapter(Context context) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context=context;
        myApp=BaseApplication.getInstance();
        // The callback ties the SortedList to this adapter: compare orders rows by id,
        // areItemsTheSame matches on id, and each of onInserted, onRemoved, onMoved and onChanged
        // forwards to the matching notify method.
        this.mSortedList=new SortedList<ContactInfoContent.DummyItem>(ContactInfoContent.DummyItem.class, new SortedList.Callback<ContactInfoContent.DummyItem>() {
            @Override
            public int compare(ContactInfoContent.DummyItem o1, ContactInfoContent.DummyItem o2) {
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
            public boolean areContentsTheSame(ContactInfoContent.DummyItem oldItem, ContactInfoContent.DummyItem newItem) {
                // The row shows FieldTitle and FieldValue, so a change to either rebinds it.
                return TextUtils.equals(oldItem.FieldTitle, newItem.FieldTitle)
                        && TextUtils.equals(oldItem.FieldValue, newItem.FieldValue);
            }

            // Because compare returns 0 exactly when ids match, adding an item whose id is already
            // present replaces that row rather than adding a second one, and fires onChanged only
            // when areContentsTheSame is false.
            @Override
            public boolean areItemsTheSame(ContactInfoContent.DummyItem item1, ContactInfoContent.DummyItem item2) {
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
     * Builds the same id-ordered list and callback as the one-argument constructor and also keeps
     * elistener.
     */
    public ContactManAdapter(Context context, FragmentEvent.OnEventListener elistener) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.eventListener = elistener;
        myApp=BaseApplication.getInstance();

        mSortedList=new SortedList<ContactInfoContent.DummyItem>(ContactInfoContent.DummyItem.class, new SortedList.Callback<ContactInfoContent.DummyItem>() {
            @Override
            public int compare(ContactInfoContent.DummyItem o1, ContactInfoContent.DummyItem o2) {
                if(o1.id < o2.id) {
                    return -1;
                }else if(o1.id > o2.id) {
                    return 1;
                }
                return 0;

            }


            @Override
            public boolean areContentsTheSame(ContactInfoContent.DummyItem oldItem, ContactInfoContent.DummyItem newItem) {
                return TextUtils.equals(oldItem.FieldTitle, newItem.FieldTitle)
                        && TextUtils.equals(oldItem.FieldValue, newItem.FieldValue);
            }

            @Override
            public boolean areItemsTheSame(ContactInfoContent.DummyItem item1, ContactInfoContent.DummyItem item2) {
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
     * A null list leaves the adapter unchanged. Inside the batch, neighbouring inserts merge:
     * adding ids 1, 2 and 3 to an empty list reaches the RecyclerView as one
     * notifyItemRangeInserted(0, 3).
     */
    public void addItems(ArrayList<ContactInfoContent.DummyItem> list) {
        if (list != null) {
            mSortedList.beginBatchedUpdates();
            for (ContactInfoContent.DummyItem itemModel : list) {
                mSortedList.add(itemModel);
            }
            mSortedList.endBatchedUpdates();
        }
    }

    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        // Walking from the last index down keeps each i valid as the list shrinks; with the batch,
        // clearing five rows reaches the RecyclerView as one notifyItemRangeRemoved(0, 5).
        for (int i=mSortedList.size()-1; i>=0; i--){
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * Returns null instead of throwing when the list is empty or pos is at or past size(), e.g.
     * pos 3 with three rows gives null.
     */
    public ContactInfoContent.DummyItem getItem(int pos){
        ContactInfoContent.DummyItem item=null;

        if(mSortedList.size()>0 && pos < mSortedList.size()) {
            item=mSortedList.get(pos);
        }

        return item;
    }

    /**
     * Each item is found by id through compare and areItemsTheSame, so a copy with the same id
     * removes the shown row; items not in the list leave it unchanged.
     */
    public void deleteItems(ArrayList<ContactInfoContent.DummyItem> list) {
        mSortedList.beginBatchedUpdates();
        for (ContactInfoContent.DummyItem itemModel : list) {
            mSortedList.remove(itemModel);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * pos must lie between 0 and size()-1, or SortedList throws IndexOutOfBoundsException.
     */
    public void UpdateItem(int pos, ContactInfoContent.DummyItem item) {
        mSortedList.beginBatchedUpdates();
        mSortedList.updateItemAt(pos, item);
        mSortedList.endBatchedUpdates();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this.mLayoutInflater.inflate(R.layout.item_contactman_info, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both texts are rewritten on every bind, so a reused holder shows nothing left over from
        // its previous row.
        ContactInfoContent.DummyItem item = this.mSortedList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        ((ViewHolder) holder).mItem = item;

        ((ViewHolder) holder).tv_field_caption.setText(item.FieldTitle);
        ((ViewHolder) holder).tv_field_value.setText(item.FieldValue);

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

    }

    @Override
    public int getItemCount() {
        return this.mSortedList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public ContactInfoContent.DummyItem mItem;
        private TextView tv_field_caption;
        private TextView tv_field_value;
        private RelativeLayout rl_contact_info;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;

            rl_contact_info=(RelativeLayout)itemView.findViewById(R.id.rl_contact_info);
            tv_field_caption=(TextView)itemView.findViewById(R.id.tv_field_caption);
            tv_field_value=(TextView)itemView.findViewById(R.id.tv_field_value);

        }
    }

    public interface OnItemListener {
        void onClick(View view, int position, String model);
    }
}

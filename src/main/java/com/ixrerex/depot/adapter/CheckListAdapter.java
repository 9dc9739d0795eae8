/*
 * Shows stock-check documents from a SortedList ordered by ascending id. Each row gives the
 * document's serial number, date, storage, bill maker, status and remark. The SortedList callback
 * forwards every insert, removal, move and change to the RecyclerView, so the list changes through
 * addItems, clearItems, deleteItems and removeItem. Taps on the row's layout and long presses on
 * the whole row report the adapter position and CheckSN to the optional listeners.
 */
package com.ixrerex.depot.adapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.depot.R;
import com.ixrerex.depot.model.CheckListContent;

import java.util.ArrayList;

public class CheckListAdapter extends RecyclerView.Adapter {
    private SortedList<CheckListContent.DummyItem> mSortedList;
    private TextView totalPrice;
    private LayoutInflater mLayoutInflater;

    private OnItemListener listener;
    private OnLongItemListener onLongItemListener;

    public void setOnItemListener(OnItemListener onItemListener) {
        this.listener = onItemListener;
    }

    public void setOnLongItemListener(OnLongItemListener onLongItemListener) {
        this.onLongItemListener = onLongItemListener;
    }

    public CheckListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mSortedList = new SortedList<>(CheckListContent.DummyItem.class, new SortedList.Callback<CheckListContent.DummyItem>() {

            @Override
            public int compare(CheckListContent.DummyItem o1, CheckListContent.DummyItem o2) {
                // Rows are sorted numerically by ascending id, so ids 9, 4, 6 appear as 4, 6, 9.
                // An equal id compares as 0, and areItemsTheSame then treats the two as one entry,
                // so adding such an item replaces the existing row.
                if (o1.id < o2.id) {
                    return -1;
                } else if (o1.id > o2.id) {
                    return 1;
                } else {
                    return 0;
                }
            }


            @Override
            public boolean areContentsTheSame(CheckListContent.DummyItem oldItem, CheckListContent.DummyItem newItem) {
                // Content equality rests on CheckID alone, using equals. A null CheckID on the old
                // item throws NullPointerException. A re-added document whose other fields changed
                // while its CheckID stayed the same sends no change notification.
                return oldItem.CheckID.equals(newItem.CheckID);
            }

            // Identity is the numeric id, the same key compare sorts on.
            @Override
            public boolean areItemsTheSame(CheckListContent.DummyItem item1, CheckListContent.DummyItem item2) {
                //consider using unique ids.
                return item1.id == item2.id;
            }

            // These callbacks pass SortedList events through unchanged; inside a batch they are
            // delivered at endBatchedUpdates.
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
     * Every add runs inside one batch, so the RecyclerView is notified once endBatchedUpdates is
     * reached.
     */
    public void addItems(ArrayList<CheckListContent.DummyItem> list) {
        mSortedList.beginBatchedUpdates();
        for (CheckListContent.DummyItem itemModel : list) {
            mSortedList.add(itemModel);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * Removal runs from the end downward so each removeItemAt hits an index that still exists; an
     * empty list skips the loop.
     */
    public void clearItems() {
        mSortedList.beginBatchedUpdates();
        for (int i = mSortedList.size() - 1; i >= 0; i--) {
            mSortedList.removeItemAt(i);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * Returns null when pos is at or past the end, or when the list is empty.
     */
    public CheckListContent.DummyItem getItem(int pos) {
        CheckListContent.DummyItem item = null;
        if (mSortedList.size() > 0) {
            if (pos < mSortedList.size())
                item = mSortedList.get(pos);
        }

        return item;
    }

    /**
     * Each item is matched by id through compare and areItemsTheSame; items not in the list are
     * skipped.
     */
    public void deleteItems(ArrayList<CheckListContent.DummyItem> items) {
        mSortedList.beginBatchedUpdates();
        for (CheckListContent.DummyItem item : items) {
            mSortedList.remove(item);
        }
        mSortedList.endBatchedUpdates();
    }

    /**
     * postion is an index in the current id order, not an id itself.
     */
    public void removeItem(int postion) {
        mSortedList.beginBatchedUpdates();
        mSortedList.removeItemAt(postion);
        mSortedList.endBatchedUpdates();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_checklist, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag("Address");
        holder.itemView.setLongClickable(true);
        final CheckListContent.DummyItem dummyItem = mSortedList.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;

        // String.valueOf shows a null CheckSN as the text "null" rather than failing.
        viewHolder.tv_checklist_sn.setText(String.valueOf(dummyItem.CheckSN));
        // Only the text before the first space is shown, so "ab cd" becomes "ab". Text with no
        // space is shown whole, and a null CheckDate throws NullPointerException at indexOf.
        String CheckDate = dummyItem.CheckDate;
        int pos = CheckDate.indexOf(" ");
        // 只显示日期部分，去掉时间
        if (pos >= 0) {
            CheckDate = CheckDate.substring(0, pos);
        }
        viewHolder.tv_check_date.setText(CheckDate);
        viewHolder.tv_storage_name.setText(dummyItem.StorageName);
        viewHolder.tv_makebillman.setText(dummyItem.MakeBillMan);
        viewHolder.tv_status_name.setText(dummyItem.Status);
        viewHolder.tv_remark.setText(dummyItem.Remark);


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
        private RelativeLayout rl_storagelist;
        private TextView tv_checklist_sn;
        private TextView tv_check_date;
        private TextView tv_storage_name;
        private TextView tv_makebillman;
        private TextView tv_status_name;
        private TextView tv_remark;

        public ViewHolder(View itemView) {
            super(itemView);

            rl_storagelist = (RelativeLayout) itemView.findViewById(R.id.rl_storagelist);
            tv_checklist_sn = (TextView) itemView.findViewById(R.id.tv_checklist_sn);
            tv_check_date = (TextView) itemView.findViewById(R.id.tv_check_date);
            tv_storage_name = (TextView) itemView.findViewById(R.id.tv_storage_name);
            tv_makebillman = (TextView) itemView.findViewById(R.id.tv_makebillman);
            tv_status_name = (TextView) itemView.findViewById(R.id.tv_status_name);
            tv_remark = (TextView) itemView.findViewById(R.id.tv_remark);

            //添加事件
            rl_storagelist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION (-1) while the row is being removed. The
                    // check keeps mSortedList.get from being called with -1.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onClick(v, getAdapterPosition(), mSortedList.get(getAdapterPosition()).CheckSN);
                    }
                }
            });

        //添加事件
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onLongItemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onLongItemListener.onClick(v, getAdapterPosition(), mSortedList.get(getAdapterPosition()).CheckSN);
                }
                // Returning false leaves the long press unconsumed, so other long-press handling
                // on the view can still run.
                return false;
            }
        });
        }
    }

    /**
     * pos is the holder's adapter position and name carries the row's CheckSN; a row being
     * removed has none and reports nothing.
     */
    public interface OnItemListener {
        void onClick(View view, int pos, String name);
    }

    public interface OnLongItemListener {
        void onClick(View view, int pos, String name);
    }
}

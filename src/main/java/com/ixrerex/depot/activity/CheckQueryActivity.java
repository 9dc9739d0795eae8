/*
 * Shows a paged list of stock checks fetched from a SOAP web service, with a keyword search and a
 * detail screen for each row. GetCheckList sends the request inside a Runnable handed to
 * ExecutorFactory, parses the JSON list in the reply and posts the rows to the static handler,
 * which appends them to the adapter. The scroll listener and the footer retry both call loadMore
 * to fetch the next page. The handler and GetCheckList reach the list, counters and key through
 * the static checkQueryActivity field, so onCreate must set it before either runs. mSearchNo tags
 * each request so that replies to a replaced list are ignored.
 */
package com.ixrerex.depot.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.evlavo.EndlessRecyclerOnScrollListener;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.CheckListAdapter;
import com.ixrerex.depot.model.CheckListContent;
import com.ixrerex.depot.pop.CheckDetailActivity;
import com.ixrerex.depot.utils.LoadingFooter;
import com.ixrerex.depot.utils.RecyclerViewStateUtils;
import com.ixrerex.depot.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CheckQueryActivity extends Activity implements View.OnClickListener {
    private CheckListAdapter adapter;

    /**
     * Passed to the footer utility with each state change; the page size actually requested from
     * the server is the 15 set in GetCheckList.
     */
    private static final int REQUEST_COUNT = 10;
    /**
     * Number of rows received for the current list. It is reset to 0 on a new search, grows by
     * each page's size in initCheckList, and decides which page is requested next.
     */
    private int mCurrentCounter = 0;
    /** The key of the list shown, which later pages keep, and the number of its request from row 0. */
    private String mKey = "";
    /**
     * Compared with a message's arg1 in the handler, and with the number captured by the worker
     * before the total count is stored.
     */
    private int mSearchNo = 0;

    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    public static CheckQueryActivity checkQueryActivity;
    public static BaseApplication myApp;

    /**
     * Total rows the server reports for the current list. It starts at 10 so a scroll can ask for
     * a page before any reply, and is replaced by the count in each reply to the current list.
     * Scrolling stops loading once mCurrentCounter reaches it.
     */
    public int TOTAL_COUNTER = 10;
    private GridView listView;
    private ImageView iv_storage_list_back;
    private ImageView iv_search;
    private EditText edt_search;

    public int PGroupID = 0;



    /**
     * Messages with what == 100 carry one fetched page; the list is appended, the view refreshed
     * and the footer reset to Normal, which allows the next page load. what == -3 is a failed
     * page: the footer shows the network error and a tap on it retries. Messages of a list that a
     * later search replaced (arg1) are dropped.
     */
    private static Handler handler = new Handler() {
        //handleMessage为处理消息的方法
        public void handleMessage(Message msg) {
            if (msg.what == 100 && msg.arg1 == checkQueryActivity.mSearchNo) {
                ArrayList<CheckListContent.DummyItem> dataList = (ArrayList<CheckListContent.DummyItem>) msg.obj;
                // Appending also advances mCurrentCounter, so the next loadMore asks for the page
                // after this one.
                checkQueryActivity.initCheckList(dataList);
                checkQueryActivity.notifyDataSetChanged();

                RecyclerViewStateUtils.setFooterViewState(checkQueryActivity.mRecyclerView, LoadingFooter.State.Normal);
            }
            if (msg.what == -3 && msg.arg1 == checkQueryActivity.mSearchNo) {
                RecyclerViewStateUtils.setFooterViewState(checkQueryActivity, checkQueryActivity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, checkQueryActivity.mFooterClick);
            }
        }
    };

    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A retry reuses mKey and the unchanged mCurrentCounter, so the failed page is
            // requested again.
            loadMore();
        }
    };


    private RecyclerView mRecyclerView = null;
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            // The footer state is the only guard against overlapping requests: loadMore sets
            // Loading, and a delivered page sets it back to Normal, a failed one to NetWorkError.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("ScDepot", "the state is Loading, just wait..");
                return;
            }

            // With TOTAL_COUNTER at 32, pages of 15 bring the counter to 15, then 30, then 32; the
            // next scroll to the end shows TheEnd instead of loading.
            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                loadMore();
            } else {
                // the end
                RecyclerViewStateUtils.setFooterViewState(checkQueryActivity,
                        mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_query);
        // Set before the first GetCheckList, which reads it for the key, the search number and the
        // namespace string.
        checkQueryActivity = this;
        myApp = BaseApplication.baseApplication;

        iv_storage_list_back = findViewById(R.id.iv_storage_list_back);
        iv_storage_list_back.setOnClickListener(this);
        edt_search = findViewById(R.id.edt_search);
        iv_search = findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_storage_list);

        ArrayList<CheckListContent.DummyItem> ITEMS = new ArrayList<CheckListContent.DummyItem>();

        // Zero, since the starting list is empty; rows arrive only through the handler.
        mCurrentCounter = ITEMS.size();

        adapter = new CheckListAdapter(this);
        adapter.addItems(ITEMS);


        mRecyclerView.addOnScrollListener(mOnScrollListener);

        adapter.setOnItemListener(new CheckListAdapter.OnItemListener() {
            @Override
            public void onClick(View v, final int groupPosition, String item) {
                OpenCheckDetail(groupPosition);
            }
        });

        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);

        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // First load, with an empty key from row 0: this sets mKey and makes this request search
        // number 1.
        GetCheckList("", 0);
    }

    public void OpenCheckDetail(int groupPosition) {

        CheckListContent.DummyItem currentItem = adapter.getItem(groupPosition);

        // CheckID comes from the JSON as a string; Integer.valueOf throws NumberFormatException if
        // it is not a decimal integer.
        int CheckID = Integer.valueOf(currentItem.CheckID);
        String CheckSN = currentItem.CheckSN;

        // Each extra name below is the key the detail screen must read to get that field of the
        // row.
        Intent itemintent = new Intent(this, CheckDetailActivity.class);
        itemintent.putExtra("CheckID", CheckID);
        itemintent.putExtra("CheckSN", CheckSN);
        itemintent.putExtra("CheckDate",currentItem.CheckDate);
        itemintent.putExtra("MakeBillMan",currentItem.MakeBillMan);
        itemintent.putExtra("StorageName", currentItem.StorageName);
        itemintent.putExtra("Status",currentItem.Status);
        itemintent.putExtra("Remark",currentItem.Remark);
        startActivity(itemintent);
    }

    /**
     * Called from the worker thread in GetCheckList, and only for a reply whose search number is
     * still current.
     */
    public void SetTotalCounter(int Value) {
        TOTAL_COUNTER = Value;
    }

    public int GetTotalCounter() {
        return TOTAL_COUNTER;
    }

    private void loadMore() {
        // Loading is set before the request so that further scroll events return early while this
        // page is in flight.
        RecyclerViewStateUtils.setFooterViewState(checkQueryActivity, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
        // The list's key, not the search box text, so later pages keep the key of the list shown
        // even if the box was edited since.
        String Key = mKey;
        GetCheckList(Key, mCurrentCounter);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_storage_list_back: {
                CheckQueryActivity.this.finish();
                break;
            }
            case R.id.iv_search: {
                //触发搜索
                String Key = edt_search.getText().toString();

                // Clearing the rows and zeroing the counter makes this request start from row 0.
                // That opens a new search number, so the handler drops replies still arriving for
                // the old list.
                adapter.clearItems();
                mCurrentCounter = 0;

                GetCheckList(Key, 0);
                break;
            }
            default:
                break;
        }
    }

    private void initCheckList(ArrayList<CheckListContent.DummyItem> dataList) {
        adapter.addItems(dataList);
        // An empty page leaves the counter unchanged, so a further scroll asks for the same page
        // number again.
        mCurrentCounter += dataList.size();
    }

    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private OnFragmentInteractionListener mListener;

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private static void GetCheckList(final String Key, final int CurrentCounter) {
        // A request from row 0 starts a new list: its key is kept for the later pages, and replies
        // to the requests before it are dropped.
        if (CurrentCounter == 0) {
            checkQueryActivity.mKey = Key;
            checkQueryActivity.mSearchNo++;
        }
        // Captured before the Runnable is handed over, so the worker tags its reply with the list
        // it was started for, even if a later search increments mSearchNo meanwhile.
        final int searchNo = checkQueryActivity.mSearchNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 创建SoapObject对象
                    int pageSize = 15;
                    // Next page number from the rows held, rounding up: 0 rows gives (0+14)/15+1 =
                    // 1, 15 rows gives 2, and 30 rows gives 3.
                    int pageNo = (CurrentCounter + pageSize - 1) / pageSize + 1;
                    SoapObject so = new SoapObject(checkQueryActivity.getString(R.string.webservice_namespace), "InvCheckGetListForApp");

                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("rowCount", "0");
                    so.addProperty("pageNo", pageNo);
                    so.addProperty("pageSize", pageSize);
                    so.addProperty("Status", 0);
                    so.addProperty("Key", Key);

                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

                    envelope.setOutputSoapObject(so);
                    envelope.dotNet = true;
                    // 创建传输信息的对象
                    String ServerURL = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(ServerURL);
                    // A blocking call; it runs inside the Runnable passed to
                    // ExecutorFactory.executeThread.
                    ht.call(null, envelope);
                    //会获取这个方法的返回值了，然后进行解析。
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // The reply's fourth property holds the total row count. The third holds a
                        // JSON text whose List array carries the rows.
                        String totalCount = ks.getProperty(3).toString();
                        // A reply to a replaced list must not overwrite the total of the current
                        // one.
                        if (searchNo == checkQueryActivity.mSearchNo)
                            checkQueryActivity.SetTotalCounter(Integer.parseInt(totalCount));

                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2); // 分析返回结构体
                        String sRet = sp.getValue().toString(); // 返回值
                        JSONObject jo = new JSONObject(sRet);
                        JSONArray jsonArray = jo.getJSONArray("List");

                        ArrayList<CheckListContent.DummyItem> ITEMS = new ArrayList<CheckListContent.DummyItem>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            String CheckID = jo2.getString("CheckID");
                            String CheckSN = jo2.getString("CheckCode");
                            String CheckTitle = jo2.getString("CheckTitle");
                            String CheckDate = jo2.getString("CheckDate");
                            String StorageName = jo2.getString("StorageName");
                            String MakeBillMan = jo2.getString("MakeBillMan");
                            String UserName = jo2.getString("UserName");
                            String StatusID = jo2.getString("Status");
                            // Status codes 2 and 9 get their own labels; any other code keeps this
                            // first label.
                            String Status = "未提交";
                            if (StatusID.equals("2")) {
                                Status = "待审核";
                            }
                            if (StatusID.equals("9")) {
                                Status = "已审核";
                            }

                            String Remark = jo2.getString("Remark");
                            // The row's index is its position on the page plus pageNo * pageSize,
                            // so the first row of page 1 gets 15 and the first row of page 2 gets
                            // 30.
                            CheckListContent.DummyItem item = CheckListContent.createDummyItem(i + pageNo * pageSize, CheckID, CheckSN, CheckTitle, CheckDate, StorageName, MakeBillMan, UserName, Status, Remark);
                            ITEMS.add(item);

                            System.out.println("服务器返回的是：" + CheckSN);
                        }
                        //通知Handler更新UI
                        Message msg = new Message();
                        msg.obj = ITEMS;
                        msg.what = 100;
                        // arg1 carries the search number that the handler checks before appending.
                        msg.arg1 = searchNo;
                        handler.sendMessage(msg);
                    }

                } catch (Exception ex) {
                    // Any failure, including a missing JSON field or a bad count, drops the whole
                    // page and shows the network error footer.
                    String err = ex.getMessage();
                    // obtainMessage sets what to -3 and arg1 to searchNo, matching the handler's
                    // failure branch.
                    handler.sendMessage(handler.obtainMessage(-3, searchNo, 0));
                }
            }
        });
    }

}

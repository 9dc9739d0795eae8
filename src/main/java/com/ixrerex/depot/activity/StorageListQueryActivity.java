/*
 * Shows storage lists fetched page by page from a SOAP web service, with a keyword search and a
 * tap-through to a detail screen. onCreate wraps an empty adapter in a header/footer adapter and
 * asks for the first page. Scrolling to the end, the footer's retry tap and the search button all
 * go through the static GetStorageList, which builds the request in a Runnable handed to
 * ExecutorFactory.executeThread, parses the JSON list in the reply and posts it to a static
 * Handler. The Handler appends rows and resets the footer through the static
 * storageListQueryActivity reference, so both need onCreate to have run first.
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
import com.ixrerex.depot.adapter.StorageListAdapter;
import com.ixrerex.depot.model.StorageListContent;
import com.ixrerex.depot.pop.StorageListDetailActivity;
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

public class StorageListQueryActivity extends Activity
        implements View.OnClickListener {
    private OnFragmentInteractionListener mListener;

    /**
     * Set in onCreate to the newest instance; the static Handler and GetStorageList reach views,
     * counters and the key only through it.
     */
    public static StorageListQueryActivity storageListQueryActivity;
    public static BaseApplication myApp;

    private ImageView iv_storage_list_back;

    private EditText edt_search;
    private ImageView iv_search;
    private GridView listView;

    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    /**
     * Starts at 10 until a reply of the current list replaces it with the server's total row
     * count; onLoadNextPage stops paging once mCurrentCounter reaches it.
     */
    public int TOTAL_COUNTER = 10;
    /**
     * Passed only to the footer-state helper; each request asks for 15 rows, set in
     * GetStorageList.
     */
    private static final int REQUEST_COUNT = 10;
    public int PGroupID = 0;
    /**
     * Rows appended for the list shown so far; reset to 0 by a search, and the next page number is
     * derived from it.
     */
    private int mCurrentCounter = 0;
    /** The key of the list shown, which later pages keep, and the number of its request from row 0. */
    private String mKey = "";
    private int mSearchNo = 0;
    private RecyclerView mRecyclerView = null;
    private StorageListAdapter adapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_list_query);
        storageListQueryActivity = this;
        myApp = BaseApplication.baseApplication;

        iv_storage_list_back = (ImageView) findViewById(R.id.iv_storage_list_back);
        iv_storage_list_back.setOnClickListener(this);

        edt_search = (EditText) findViewById(R.id.edt_search);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_storage_list);

        // The adapter starts empty, so the counter starts at 0; the first rows arrive through the
        // Handler after the request below.
        ArrayList<StorageListContent.DummyItem> dataList = new ArrayList<>();
        mCurrentCounter = dataList.size();
        adapter = new StorageListAdapter(this);
        adapter.addItems(dataList);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        adapter.setOnItemListener(new StorageListAdapter.OnItemListener (){
            @Override
            public void onClick(View v, int position, String tag) {
                OpenStorageDetail(position);
            }
        });
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager((this)));
        // Empty key from row 0 starts a new list, so mSearchNo goes from 0 to 1 and the first
        // reply must carry 1.
        GetStorageList("", 0);
    }

    /**
     * pos indexes the inner adapter's items. Integer.valueOf throws NumberFormatException if the
     * server's StorageListID is not a decimal integer; the other fields are passed as the strings
     * the reply held.
     */
    public void OpenStorageDetail(int pos) {
        StorageListContent.DummyItem item = adapter.getItem(pos);
        int StorageListID = Integer.valueOf(item.StorageListID);
        String StorageListSN = item.StorageListSN;

        Intent intent = new Intent(this, StorageListDetailActivity.class);
        intent.putExtra("StorageListID", StorageListID);
        intent.putExtra("StorageListSN", StorageListSN);
        intent.putExtra("StorageDate", item.StorageDate);
        intent.putExtra("StorageName", item.StorageName);
        intent.putExtra("OrgName", item.OrgName);
        intent.putExtra("Quantity",item.Quantity);
        intent.putExtra("Amount", item.Amount);
        intent.putExtra("Status", item.Status);
        intent.putExtra("Remark", item.Remark);

        startActivity(intent);
    }

    public void SetTotalCounter(int Value) {
        TOTAL_COUNTER = Value;
    }

    public int GetTotalCounter() {
        return TOTAL_COUNTER;
    }

    /**
     * Setting the footer to Loading before the request makes onLoadNextPage ignore further scroll
     * events. The footer returns to Normal when the handler delivers a page, and shows the network
     * error, which retries on a tap, when the page fails. Later pages keep the searched key.
     */
    private void loadMore() {
        // Without this Loading state a second scroll event could send the same page twice before
        // the first reply.
        RecyclerViewStateUtils.setFooterViewState(storageListQueryActivity, mRecyclerView, REQUEST_COUNT,
                LoadingFooter.State.Loading, null);

        // Uses the key of the last search, not the edit box, so text typed but not searched does
        // not change later pages.
        String key = mKey;
        GetStorageList(key, mCurrentCounter);
    }

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // The footer state doubles as the in-flight flag for paging.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("ScDepot", "the state is Loading, just wait..");
                return;
            }

            // Example: with a server total of 40 and 30 rows shown, another page is asked for; at
            // 40 of 40 the footer shows the end instead.
            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                loadMore();
            } else {
                //the end
                //以下是更新footerView的loading显示状态
                RecyclerViewStateUtils.
                        setFooterViewState(storageListQueryActivity, mRecyclerView, REQUEST_COUNT,
                                LoadingFooter.State.TheEnd, null);

            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                String key = edt_search.getText().toString();
                // Clearing first and resetting the counter to 0 makes GetStorageList treat this as
                // a new list, bumping mSearchNo so replies of the old list still in flight are
                // dropped.
                adapter.clearItems();
                mCurrentCounter = 0;
                GetStorageList(key, 0);

                break;
            case R.id.iv_storage_list_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Appends in arrival order; the counter grows by the rows actually returned, which may be
     * fewer than a page.
     */
    private void initStorageList(ArrayList<StorageListContent.DummyItem>  dataList) {
        adapter.addItems(dataList);
        mCurrentCounter += dataList.size();
    }

    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Given to the footer only in the network-error state, so a tap retries the same page with the
     * same key.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };

    /**
     * Messages with what == 100 carry a list of items that is appended to the adapter, after which
     * the footer is set back to Normal; what == -3 is a failed page, whose footer shows the network
     * error. Messages of a list that a later search replaced (arg1) are dropped.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 holds the mSearchNo captured when the request was made.
            if (msg.arg1 != storageListQueryActivity.mSearchNo) {
                return;
            }
            switch (msg.what) {
                case -3:
                    RecyclerViewStateUtils.setFooterViewState(storageListQueryActivity, storageListQueryActivity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, storageListQueryActivity.mFooterClick);
                    break;
                case 100:
                    ArrayList<StorageListContent.DummyItem> dataList = (ArrayList<StorageListContent.DummyItem>)msg.obj;
                    storageListQueryActivity.initStorageList(dataList);
                    storageListQueryActivity.notifyDataSetChanged();
                    // No break is needed here as this is the last case.
                    RecyclerViewStateUtils.setFooterViewState(storageListQueryActivity.mRecyclerView, LoadingFooter.State.Normal);
            }
        }
    };

    private static void GetStorageList(final String Key, final int CurrentCounter) {
        // A request from row 0 starts a new list: its key is kept for the later pages, and replies
        // to the requests before it are dropped.
        if (CurrentCounter == 0) {
            storageListQueryActivity.mKey = Key;
            storageListQueryActivity.mSearchNo++;
        }
        // Captured before the Runnable runs, so a search that starts meanwhile cannot change which
        // list this reply belongs to.
        final int searchNo = storageListQueryActivity.mSearchNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                final int pageSize = 15;
                try {
                    // One-based page after the rows already shown: 0 rows gives page 1, 15 gives
                    // page 2, 30 gives page 3.
                    int pageNo = (CurrentCounter + pageSize - 1) / pageSize + 1;
                    SoapObject so = new SoapObject(storageListQueryActivity.getString(R.string.webservice_namespace), "InvStorageListGetListForApp");
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("rowCount", "0");
                    so.addProperty("pageNo", pageNo);
                    so.addProperty("pageSize", pageSize);
                    so.addProperty("StorageTypeID", 0);
                    so.addProperty("Status", 0);
                    so.addProperty("Key", Key);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    //生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    // Makes ksoap2 write the envelope in the form .NET web services expect.
                    envelope.dotNet = true;

                    // The blocking HTTP call below must stay off the main thread, which Android
                    // forbids for network access.
                    String url = myApp.WebServerAddress;
                    //创建HttpTransportSE对象,传递WebService服务器地址
                    HttpTransportSE httpTransportSE = new HttpTransportSE(url);
                    //调用WebService
                    httpTransportSE.call(null, envelope);

                    // When the response is null, no message is posted, so the footer keeps the
                    // state it had.
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // property 3 holds the total row count, property 2 the JSON list
                        String totalCount = ks.getProperty(3).toString();
                        // Only a reply of the current list may change the total, so a late reply
                        // cannot stop or extend paging of a newer search.
                        if (searchNo == storageListQueryActivity.mSearchNo)
                            storageListQueryActivity.SetTotalCounter(Integer.parseInt(totalCount));

                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        // The reply is a JSON object whose "List" array holds one object per row.
                        JSONArray jsonArray = new JSONObject(sRet).getJSONArray("List");

                        ArrayList<StorageListContent.DummyItem> ITEMS = new ArrayList<StorageListContent.DummyItem>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A missing key makes getString throw JSONException, which fails the
                            // whole page into the -3 path.
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            String StorageListID = jo2.getString("StorageListID");
                            String StorageListSN = jo2.getString("StorageListSN");
                            String StorageDate = jo2.getString("StorageDate");
                            String StorageName = jo2.getString("StorageName");
                            String OrgName = jo2.getString("OrgName");
                            String Quantity = jo2.getString("Quantity");
                            String Amount = jo2.getString("Amount");
                            String StatusID = jo2.getString("Status");
                            // A StatusID of "2" or "9" gets its own label; every other value keeps
                            // this first one.
                            String Status = "已提交";
                            if(StatusID.equals("2")){ Status = "待审核";}
                            if(StatusID.equals("9")){ Status = "已入库";}
                            String Remark = jo2.getString("Remark");

                            // The item id is i + pageNo * pageSize, so on page 1 the rows get 15,
                            // 16, 17 and so on.
                            StorageListContent.DummyItem item = StorageListContent.createDummyItem(i + pageNo * pageSize, StorageListID, StorageListSN,
                                    StorageDate, StorageName, OrgName, Quantity, Amount, Status, Remark);

                            ITEMS.add(item);
                            System.out.println("服务器返回的是：" + StorageListSN);
                        }

                        Message msg = new Message();
                        msg.obj = ITEMS;
                        msg.what = 100;
                        // Tags the page with its list, which the Handler compares with the current
                        // mSearchNo.
                        msg.arg1 = searchNo;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                    // Any failure in building, sending or parsing ends here and reports a network
                    // error for this list only.
                    handler.sendMessage(handler.obtainMessage(-3, searchNo, 0));
                }
            }
        });
    }

    /**
     * Carries a Uri to whoever is set as mListener through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}

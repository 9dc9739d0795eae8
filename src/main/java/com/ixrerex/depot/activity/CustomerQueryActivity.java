/*
 * Shows a paged, searchable list of customers fetched from a SOAP web service, and lets the user
 * open, add, edit or delete a customer. Every list request goes through GetCustomerList, which
 * calls the service on an executor thread and posts the parsed page to the static handler. The
 * handler then appends the page on the main thread through the static customerQueryActivity
 * reference. The scroll listener and the footer retry both call loadMore, which requests the next
 * page from mCurrentCounter with the key saved in mKey. Deleting runs in an AsyncTask and, on
 * success, posts a message that makes the handler reload from row 0 with the search text; a
 * RESULT_OK from the add or edit screen (request 103) reloads the same way.
 */
package com.ixrerex.depot.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.ixrerex.depot.adapter.CustomerAdapter;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.model.CustomerInfoContent;
import com.ixrerex.depot.pop.CustomerAddActivity;
import com.ixrerex.depot.pop.CustomerDetailActivity;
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

public class CustomerQueryActivity extends Activity implements View.OnClickListener {


    private ImageView iv_customer_query_back, iv_search, iv_customer_add;
    private EditText edt_search;
    private CustomerAdapter adapter;
    private ProgressDialog dialog;
    private GridView listView;
    private OnFragmentInteractionListener mListener;

    /**
     * Set in onCreate and read by the static handler and the static GetCustomerList, so it must be
     * assigned before any request starts; each newer instance replaces it.
     */
    public static CustomerQueryActivity customerQueryActivity;
    public static BaseApplication myApp;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    /**
     * Row count the service reported for the current search; it stays 10 until the first reply
     * arrives, and onLoadNextPage compares the loaded count against it.
     */
    public int TOTAL_COUNTER = 10; // 总共的数目
    /**
     * Passed only to the footer state calls; the page size sent to the service is set separately
     * in GetCustomerList.
     */
    private static final int REQUEST_COUNT = 10; // 每次加载的数目
    public int PGroupID=0;

    /**
     * Rows now in the adapter; it is the row offset of the next page request and goes back to 0
     * whenever the list is cleared.
     */
    private int mCurrentCounter = 0;
    /** The key of the list shown, which later pages keep, and the number of its request from row 0. */
    private String mKey = "";
    private int mSearchNo = 0;

    private RecyclerView mRecyclerView = null;

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            // A footer in Loading means a page request is still running, so a second scroll must
            // not start another one.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("ScDepot", "the state is Loading, just wait..");
                return;
            }

            // For example, with 15 rows loaded and a total of 40, the next page is requested; once
            // 40 rows are loaded the footer shows the end instead.
            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(customerQueryActivity, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_query);
        customerQueryActivity = this;
        myApp = BaseApplication.baseApplication;


        iv_customer_query_back = (ImageView) findViewById(R.id.iv_customer_query_back);
        iv_customer_query_back.setOnClickListener(this);
        edt_search = (EditText) findViewById(R.id.edt_search);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        iv_customer_add = (ImageView) findViewById(R.id.iv_customer_add);
        iv_customer_add.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_customer_list);

        // The list starts empty, so mCurrentCounter is 0 and the first page is fetched at the end
        // of onCreate.
        ArrayList<CustomerInfoContent.DummyItem> dataList = new ArrayList<>();

        mCurrentCounter = dataList.size();

        adapter = new CustomerAdapter(this);
        adapter.addItems(dataList);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        // A tap opens the detail screen for the row's customer.
        adapter.setOnItemListener(new CustomerAdapter.OnItemListener() {
            @Override
            public void onClick(View v, int position, String value) {
                OpenCustomerDetail(position);
            }
        });


        // A long press offers edit or delete. Edit opens the add screen with the row's CustomerID
        // and code 103, so onActivityResult reloads the list when it returns RESULT_OK; delete
        // asks for confirmation first.
        adapter.setOnLongItemListener(new CustomerAdapter.OnLongItemListener() {
            @Override
            public void onClick(View v, final int position, String value) {

                new ActionSheetDialog(CustomerQueryActivity.this).builder()
                        .setTitle("操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("修改", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                CustomerInfoContent.DummyItem item = adapter.getItem(position);
                                Intent intent = new Intent();
                                intent.putExtra("CustomerID", String.valueOf(item.CustomerID));
                                intent.setClass(customerQueryActivity, CustomerAddActivity.class);
                                customerQueryActivity.startActivityForResult(intent, 103);
                            }
                        })
                        .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                CustomerInfoContent.DummyItem item = adapter.getItem(position);
                                DeleteCustomer(item.CustomerID);
                            }
                        }).show();
            }
        });

        // The customer adapter is wrapped so that the loading footer set by RecyclerViewStateUtils
        // can sit below the rows; notifyDataSetChanged is sent to this wrapper.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // An empty key with row 0 starts a new list generation and requests page 1.
        GetCustomerList("", 0); //初始化数据
    }


    /**
     * Reads the customer at the tapped position and passes its ID as an int, together with its
     * name, to the detail screen.
     */
    public void OpenCustomerDetail(int pos) {
        CustomerInfoContent.DummyItem item = adapter.getItem(pos);
        int CustomerID = Integer.valueOf(item.CustomerID);
        String CustomerName=item.CustomerName;
        Intent intent = new Intent(this, CustomerDetailActivity.class);
        intent.putExtra("CustomerID", CustomerID);
        intent.putExtra("CustomerName",CustomerName);
        startActivity(intent);

    }

    /**
     * Confirms before deleting; only the confirm button calls CustomerDelete, and cancel just
     * closes the dialog.
     */
    public void DeleteCustomer(final int CustomerID){
        new AlertDialog.Builder(this).setTitle("系统提示")//设置对话框标题
                .setMessage("确认提交当前客户吗？")//设置显示的内容
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        CustomerDelete(CustomerID);
                        dialog.dismiss();
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加返回按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {//响应事件
                dialog.dismiss();
            }
        }).show();//在按键响应事件中显示此对话框
    }

    /**
     * Called by the handler after a successful delete. Clearing resets the counter to 0, so
     * GetCustomerList starts a new generation with the current search text and drops replies still
     * in flight for the old list.
     */
    public void RefreshData(){
        ClearItems();
        GetCustomerList(edt_search.getText().toString(), 0);
    }

    /**
     * Request 103 covers both add (CustomerID "0") and edit; only RESULT_OK reloads, so a
     * cancelled screen leaves the list as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.	onActivityResult(requestCode, resultCode, data);
        if(requestCode==103){
            if(resultCode==RESULT_OK){
                ClearItems();
                GetCustomerList(edt_search.getText().toString(), 0);
            }
        }
    }

    //清空数据
    private void ClearItems(){
        // Only the adapter and counter are reset here; TOTAL_COUNTER keeps its old value until the
        // next reply sets it.
        adapter.clearItems();
        mCurrentCounter=0;
    }

    /**
     * Called from the worker thread in GetCustomerList, and only when the reply belongs to the
     * current search.
     */
    public void SetTotalCounter(int Value) {
        TOTAL_COUNTER = Value;
    }

    public int GetTotalCounter() {
        return TOTAL_COUNTER;
    }

    /**
     * Static handler that always works on the current customerQueryActivity. Code 100 appends a
     * loaded page and resets the footer to Normal; code -3 is a failed page, whose footer shows the
     * network error and retries on a tap; both are dropped when a later search replaced their list
     * (arg1). Code 600 follows a successful delete and reloads from the first page with the
     * current search text. Any other code, such as 601 after a failed delete, leaves the list
     * unchanged.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == -3 && msg.arg1 == customerQueryActivity.mSearchNo) {
                RecyclerViewStateUtils.setFooterViewState(customerQueryActivity, customerQueryActivity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, customerQueryActivity.mFooterClick);
            }
            if (msg.what == 100 && msg.arg1 == customerQueryActivity.mSearchNo) {
                ArrayList<CustomerInfoContent.DummyItem> dataList = (ArrayList<CustomerInfoContent.DummyItem>) msg.obj;
                customerQueryActivity.initCustomerList(dataList);
                customerQueryActivity.notifyDataSetChanged();
                RecyclerViewStateUtils.setFooterViewState(customerQueryActivity.mRecyclerView, LoadingFooter.State.Normal);
            }

            if(msg.what==600){
                customerQueryActivity.RefreshData();
            }

        }
    };

    /**
     * Given to the footer when it shows the network error, so a tap retries the same page with the
     * saved key.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };

    private void loadMore() {
        // The footer is set to Loading before the request starts. This makes onLoadNextPage ignore
        // further scrolls until the handler sets it back to Normal or to NetWorkError. The page
        // keeps the key of the list shown.
        RecyclerViewStateUtils.setFooterViewState(customerQueryActivity, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
        String key = mKey;
        GetCustomerList(key, mCurrentCounter);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_customer_query_back:
                finish();
                break;
            case R.id.iv_customer_add:
                Intent intent = new Intent();
                intent.putExtra("CustomerID", "0");
                intent.setClass(customerQueryActivity, CustomerAddActivity.class);
                customerQueryActivity.startActivityForResult(intent, 103);
                break;

            case R.id.iv_search:
                // Works like RefreshData: the list is cleared and a request from row 0 starts a
                // new generation with the typed key.
                String key = edt_search.getText().toString();
                adapter.clearItems();
                mCurrentCounter = 0;
                GetCustomerList(key,0);

                break;
        }
    }

    /**
     * Runs on the main thread from the handler; the added count advances mCurrentCounter, which is
     * the offset of the next page.
     */
    private void initCustomerList(ArrayList<CustomerInfoContent.DummyItem> dataList) {
        adapter.addItems(dataList);
        mCurrentCounter += dataList.size();
    }

    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private static void GetCustomerList(final String Key, final int CurrentCounter) {
        // A request from row 0 starts a new list: its key is kept for the later pages, and replies
        // to the requests before it are dropped.
        if (CurrentCounter == 0) {
            customerQueryActivity.mKey = Key;
            customerQueryActivity.mSearchNo++;
        }
        // Captured before the background work so the reply can be tagged with the generation it
        // belongs to; the handler compares it with mSearchNo.
        final int searchNo = customerQueryActivity.mSearchNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int pageSize = 15;
                    // Converts the row offset to a 1-based page number, rounding up: offset 0
                    // gives page 1, 15 gives (29/15)+1 = 2, and 16 gives (30/15)+1 = 3.
                    int pageNo = ((CurrentCounter + pageSize - 1) / pageSize) + 1;                    //获取分页


                    String serviceName = "CustomerInfoGetListForApp";
                    SoapObject so = new SoapObject(customerQueryActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("rowCount", 0);
                    so.addProperty("pageNo", pageNo);
                    so.addProperty("pageSize", pageSize);
                    so.addProperty("Key", Key);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;

                    // A blocking HTTP call, made on this worker thread to the address held by the
                    // application object.
                    HttpTransportSE ht = new HttpTransportSE(myApp.AppWebServerAddress);
                    ht.call(null, envelope);
                    // With a null response no message is sent, so the footer keeps the state
                    // loadMore gave it.
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // The reply's properties are read by position: index 3 holds the total row
                        // count and index 2 the JSON text with a "List" array.
                        String totalCount = ks.getProperty(3).toString();
                        // A late reply from an older search must not change the total of the
                        // current one.
                        if (searchNo == customerQueryActivity.mSearchNo)
                            customerQueryActivity.SetTotalCounter(Integer.parseInt(totalCount));
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject jsonOut = new JSONObject(sRet);
                        JSONArray jsonArray = jsonOut.getJSONArray("List");
                        ArrayList<CustomerInfoContent.DummyItem> dataList = new ArrayList<CustomerInfoContent.DummyItem>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                            // Display row numbers continue from the offset: with CurrentCounter
                            // 15, the first item gets ID 16.
                            String ID = String.valueOf(CurrentCounter + i + 1);
                            String CustomerID = jsonObject.getString("CustomerID");
                            String CustomerCode = jsonObject.getString("CustomerCode");

                            String CustomerName = jsonObject.getString("CustomerName");
                            CustomerInfoContent.DummyItem item = CustomerInfoContent.createDummyItem(Integer.parseInt(ID), Integer.parseInt(CustomerID), CustomerCode, CustomerName);
                            dataList.add(item);

                        }

                        // Hands the page to the main thread; arg1 lets the handler drop it if a
                        // new search started meanwhile.
                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 100;
                        msg.arg1 = searchNo;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // Any failure, including a parse error or a missing field, posts code -3, so
                    // the footer offers a retry for this generation.
                    String errMsg = ex.getMessage();
                    Log.d("CustomerQuery", String.valueOf(errMsg));
                    handler.sendMessage(handler.obtainMessage(-3, searchNo, 0));
                }
            }
        });
    }

    /**
     * Deletes on the server in an AsyncTask with a progress dialog; the result comes back through
     * the static handler rather than onPostExecute.
     */
    public void CustomerDelete(final int CustomerID) {
        AsyncTask mTask = new AsyncTask() {

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
            }

            @Override
            protected void onPreExecute() {
                // The progress dialog is kept in the field so that doInBackground can close it
                // after the call.
                dialog = new ProgressDialog(CustomerQueryActivity.this);
                dialog.setMessage(getString(R.string.tip_submit));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                dialog.show();
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] objs) {
                try {
                    String serviceName = "CustomerInfoDeleteForApp";
                    SoapObject so = new SoapObject(customerQueryActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    so.addProperty("CustomerID", String.valueOf(CustomerID));

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;

                    HttpTransportSE ht = new HttpTransportSE(myApp.AppWebServerAddress);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // In the delete reply the status sits at property index 1. "S" means
                        // success and gives code 600, which reloads the list; any other value
                        // gives 601, which the handler ignores.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(1);
                        String sRet = sp.getValue().toString();
                        Message msg = new Message();
                        if(sRet.equals("S")){
                            msg.what = 600;
                        }
                        else{
                            msg.what = 601;
                        }
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // A failure sends no message, so the list stays as it is; the dialog is still
                    // closed below.
                    String ErrMsg = ex.getMessage();
                }
                dialog.dismiss();
                return null;
            }
        };
        mTask.execute("");
    }
}

/*
 * Lets the user search for a customer and returns the chosen one to the caller. onCreate builds
 * the recycler view and calls GetCustomerList with the search text. The worker thread sends a SOAP
 * request, parses the JSON list and posts it to the static handler, which drops replies to
 * superseded requests and appends the rest. Failures go to the instance's PreviewHandler as -3. A
 * tap on a row, or the "选择" sheet item after a long press, calls SelectReturn, which sets
 * RESULT_OK with the customer's ID, code and name and finishes. The static fields
 * selectCustomerActivity, myApp and customerAdapter are set in onCreate before the first request.
 */
package com.ixrerex.depot.pop;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evlavo.EndlessRecyclerOnScrollListener;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.CustomerAdapter;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.model.CustomerInfoContent;
import com.ixrerex.depot.utils.LoadingFooter;
import com.ixrerex.depot.utils.RecyclerViewStateUtils;
import com.ixrerex.depot.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SelectCustomerActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Used as the initial TOTAL_COUNTER and as the page size passed to every footer-state call.
     */
    private static final int REQUEST_COUNT = 10;
    public static final String TAG = SelectCustomerActivity.class.getSimpleName();
    private  ImageView iv_select_customer_back;
    private RecyclerView mRecyclerView = null;
    private static CustomerAdapter customerAdapter = null;
    /** Counts the customer requests; a list that is not the latest one's is dropped. */
    private static int requestNo = 0;
    private LinearLayout ll_confirm_order_address = null;
    public static BaseApplication myApp;
    public static SelectCustomerActivity selectCustomerActivity;

    private ImageView iv_shop_addrss_add;
    private EditText edt_search;
    private ImageView iv_search;
    public String SelID;
    public int TOTAL_COUNTER = REQUEST_COUNT;
    /**
     * Rows added since the last ClearItems. onLoadNextPage compares it with TOTAL_COUNTER: after a
     * reply of 25 rows it is 25, which is at least 10, so reaching the bottom shows the end footer
     * instead of loading.
     */
    private int mCurrentCounter = 0;

    /**
     * Holds the activity only weakly, so error messages arriving after the screen is gone are
     * ignored.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // 获取底部加载视图状态
            LoadingFooter.State state= RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            // While the footer already shows Loading, repeated scroll-to-bottom events do nothing.
            if (state == LoadingFooter.State.Loading) {
                Log.d("Tester", "the state is Loading, just wait..");
                return;
            }
            if (mCurrentCounter < TOTAL_COUNTER) {
                // 当前状态还是有多余页展示时，显示loading
                loadMore();
            } else {
                // 已经到最后一页时，显示已加载全部
                RecyclerViewStateUtils.setFooterViewState(SelectCustomerActivity.this,
                        mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };
    /**
     * Attached to the network-error footer, so tapping it after a failed load runs loadMore.
     */
    private View.OnClickListener mFooterClick =new  View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };
    //回调接口
    private static Handler handler =new Handler(){
        public void handleMessage(Message message){
            // Code 100 carries a finished customer list from GetCustomerList; one that answers an
            // older request than the latest one is dropped.
            if(message.what==100 && message.arg1==requestNo) {
                ArrayList<CustomerInfoContent.DummyItem> dataList = (ArrayList<CustomerInfoContent.DummyItem>) message.obj;
                // addItems also raises mCurrentCounter, which drives the end-of-list check.
                selectCustomerActivity.addItems(dataList);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_customer);
        myApp = BaseApplication.baseApplication;
        selectCustomerActivity = this;
        // getActionBar returns the framework action bar; it is hidden only when one exists.
        ActionBar aBar = getActionBar();
        if (aBar != null) {
            aBar.hide();
        }
        iv_select_customer_back = (ImageView)findViewById(R.id.iv_select_customer_back);
        iv_select_customer_back.setOnClickListener(this);
        iv_search=(ImageView)findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        edt_search = (EditText)findViewById(R.id.edt_search);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_customer_list);
        ArrayList<CustomerInfoContent.DummyItem> dataList = new ArrayList<CustomerInfoContent.DummyItem>();
        // Always 0 here, since the starting list is empty.
        mCurrentCounter = dataList.size();
        customerAdapter = new CustomerAdapter(this);
        customerAdapter.addItems(dataList);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(customerAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        String key = edt_search.getText().toString();
        // The first load uses whatever text the search box holds at creation.
        GetCustomerList(key);
        customerAdapter.setOnItemListener(new CustomerAdapter.OnItemListener() {
            @Override
            public void onClick(View ItemView, final int position, String data) {
                SelectReturn(position);
            }
        });
        customerAdapter.setOnLongItemListener(new CustomerAdapter.OnLongItemListener() {
            @Override
            public void onClick(View v, final int position, String data) {
                // Copied into a final local so the sheet item listeners below can use the pressed
                // position.
                final int pos = position;
                new ActionSheetDialog(SelectCustomerActivity.this).builder()
                        .setTitle("操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("选择", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Same as a plain tap on the row: returns this customer to
                                        // the caller.
                                        SelectReturn(pos);
                                    }
                                })
                        .addSheetItem("修改", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        CustomerInfoContent.DummyItem item = customerAdapter.getItem(pos);
                                    }
                                })
                        .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        CustomerInfoContent.DummyItem item = customerAdapter.getItem(pos);

                                    }
                                })
                        .addSheetItem("新增", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                    }
                                })
                        .addSheetItem("设为默认", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        CustomerInfoContent.DummyItem item = customerAdapter.getItem(pos);
                                    }
                                }).show();
            }
        });
    }

    /**
     * Puts CustomerID as an int, converted with Integer.valueOf, plus CustomerCode and
     * CustomerName, then sets RESULT_OK and finishes through the static reference to the latest
     * instance.
     */
    public  void SelectReturn(int position){
        CustomerInfoContent.DummyItem item = customerAdapter.getItem(position);
        Intent in = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("CustomerID", Integer.valueOf(item.CustomerID));
        bundle.putString("CustomerCode",item.CustomerCode);
        bundle.putString("CustomerName",item.CustomerName);
        in.putExtras(bundle);
        selectCustomerActivity.setResult(RESULT_OK, in);
        selectCustomerActivity.finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 101 with RESULT_OK reloads the list, using the current
        // search text.
        if(requestCode == 101&&resultCode == RESULT_OK){
            RefreshItems();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_customer_back:
                finish();
                break;
            case R.id.iv_search:
                // Clearing first makes the search results replace the old rows instead of being
                // appended, and resets the counter to 0.
                ClearItems();
                String key = edt_search.getText().toString();
                GetCustomerList(key);
                break;
            default:
                break;
        }
    }
    /**
     * Notifies the wrapping adapter that the recycler view observes; PreviewHandler calls it for
     * message -2.
     */
    private  void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }
    private void addItems(ArrayList<CustomerInfoContent.DummyItem> list) {
        customerAdapter.addItems(list);
        // Grows by the reply's size; an empty list leaves it unchanged.
        mCurrentCounter += list.size();

    }

    private void removeItem(int position) {
        customerAdapter.removeItem(position);
    }

    private void RefreshItems(){
        // Unlike ClearItems, this leaves mCurrentCounter as it is, so reloaded rows are added to
        // the old count: 8 rows before and 8 again gives 16.
        customerAdapter.clearItems();
        String key = edt_search.getText().toString();
        GetCustomerList(key);
    }

    private void ClearItems(){
        customerAdapter.clearItems();
        mCurrentCounter = 0;
    }

    private void loadMore() {
        // Only switches the footer to Loading with REQUEST_COUNT as the page size; no request is
        // sent from here.
        RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
    }

    private static void GetCustomerList(final String Key){
        // The request number is captured before the thread starts, and the static handler compares
        // it with requestNo on delivery.
        final int sent = ++requestNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "CustomerInfoGetListForApp";
                    SoapObject so = new SoapObject(selectCustomerActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    // Always asks for page 1 with a page size of 100; rowCount is sent as 0.
                    so.addProperty("rowCount",0);
                    so.addProperty("pageNo",1);
                    so.addProperty("pageSize",100);
                    so.addProperty("Key",Key);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    // Uses AppWebServerAddress, a different address field from the one the product
                    // detail screen uses.
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    // A null response posts nothing: no rows are added and the footer is not
                    // changed.
                    if (envelope.getResponse() != null) {
                        // The third response property must be JSON text holding a "List" array.
                        // Otherwise an exception reaches the catch, which posts -3.
                        SoapPrimitive sp = (SoapPrimitive) ((KvmSerializable) envelope.bodyIn).getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject jo = new JSONObject(sRet);
                        JSONArray jsonArray = jo.getJSONArray("List");
                        ArrayList<CustomerInfoContent.DummyItem> dataList = new ArrayList<CustomerInfoContent.DummyItem>();
                        for(int i=0;i<jsonArray.length();i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // Rows are numbered from 1, built as text and parsed straight back to
                            // an int.
                            String ID =String.valueOf(i+1);
                            String CustomerID = jo2.getString("CustomerID");
                            String CustomerCode = jo2.getString("CustomerCode");
                            String CustomerName = jo2.getString("CustomerName");
                            // A non-numeric CustomerID makes parseInt throw, so the catch posts -3
                            // and the whole list is lost, not just this row.
                            CustomerInfoContent.DummyItem item = CustomerInfoContent.createDummyItem(Integer.parseInt(ID),Integer.parseInt(CustomerID),CustomerCode,CustomerName);
                            dataList.add(item);
                        }
                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 100;
                        msg.arg1 = sent;
                        handler.sendMessage(msg);
                    }
                }
                catch (Exception ex)
                {
                    String errMsg = ex.getMessage();
                    Log.d(TAG, String.valueOf(errMsg));
                    // Errors bypass the request-number check and go to the latest instance's
                    // PreviewHandler, so a failure of a superseded request still shows the error
                    // footer.
                    selectCustomerActivity.mHandler.sendEmptyMessage(-3);
                }
            }
        });
    }
    /**
     * Static nested class holding a weak reference, so pending messages do not keep a destroyed
     * activity in memory.
     */
    private static class PreviewHandler extends Handler {

        private WeakReference<SelectCustomerActivity> ref;

        PreviewHandler(SelectCustomerActivity activity) {
            ref = new WeakReference<SelectCustomerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectCustomerActivity activity = ref.get();
            // Messages are ignored once the activity has been collected or is finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case -1:
                    // Case -1 appends an empty list, which leaves the rows and mCurrentCounter
                    // unchanged, then returns the footer to Normal.
                    int currentSize = customerAdapter.getItemCount();
                    ArrayList<CustomerInfoContent.DummyItem> newList = new ArrayList<CustomerInfoContent.DummyItem>();
                    activity.addItems(newList);
                    RecyclerViewStateUtils.setFooterViewState(activity.mRecyclerView, LoadingFooter.State.Normal);
                    break;
                case -2:
                    // Case -2 only redraws the current rows.
                    activity.notifyDataSetChanged();
                    break;
                // A failed load shows the network-error footer (none on a list shorter than a
                // page), which retries through mFooterClick when tapped, and a toast.
                case -3:
                    RecyclerViewStateUtils.setFooterViewState(activity, activity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, activity.mFooterClick);
                    Toast.makeText(activity, "加载出错，请重试！", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    }




}

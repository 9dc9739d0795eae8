/*
 * Shows a vendor list loaded from a SOAP web service and filtered by the search box text. Search,
 * refresh and results from the add/edit screen all clear the adapter and call GetVendorList, which
 * runs on a worker thread and passes the parsed rows to a static handler that appends them. A long
 * press opens an action sheet. Its edit item opens VendorAddActivity for result 103. Its delete
 * item asks for confirmation and then runs VendorDelete, whose success message makes the handler
 * reload the list. The static methods and handler reach the screen only through the static
 * vendorQueryActivity field and the static adapter, so onCreate must set both before the first
 * load starts.
 */
package com.ixrerex.depot.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlavo.EndlessRecyclerOnScrollListener;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.VendorAdapter;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.model.VendorContent;
import com.ixrerex.depot.pop.VendorAddActivity;
import com.ixrerex.depot.pop.VendorDetailActivity;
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

public class VendorQueryActivity extends Activity implements View.OnClickListener
{

    /**
     * Log tag used when a list request fails in GetVendorList.
     */
    public static final String TAG = VendorQueryActivity.class.getSimpleName();
    /**
     * Set in onCreate and read by the static handler, GetVendorList and VendorDelete, so results
     * always go to the most recently created instance.
     */
    public static VendorQueryActivity vendorQueryActivity;
    /**
     * Supplies the web server address and the verify info sent with every request.
     */
    public static BaseApplication myApp;
    private RecyclerView mRecyclerView = null;
    private LinearLayout ll_confirm_order_address = null;
    /**
     * Limit for the scroll listener: while mCurrentCounter is below it, reaching the end shows a
     * Loading footer; otherwise it shows TheEnd.
     */
    public int TOTAL_COUNTER = 10;
    private ImageView iv_vendor_query_back;
    private ImageView iv_vendor_add;
    private ImageView iv_search;
    /**
     * Static so PreviewHandler, the static handler and the action sheet listeners can reach it;
     * each onCreate replaces it.
     */
    private static VendorAdapter vendorAdapter = null;
    private ImageView iv_shop_addrss_add;
    public String SelID;
    private EditText edt_search;
    /**
     * Passed to RecyclerViewStateUtils with every footer state change.
     */
    private static final int REQUEST_COUNT = 10;
    /**
     * Rows added since the last ClearItems: addItems raises it by each list's size and ClearItems
     * sets it back to 0.
     */
    private int mCurrentCounter = 0;
    /** The number of the last list load; a reply to an earlier one is dropped. */
    private int mSearchNo = 0;
    /**
     * Holds the activity only through a weak reference.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor);
        myApp = BaseApplication.baseApplication;
        vendorQueryActivity = this;


        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
        }

        edt_search= (EditText)findViewById(R.id.edt_search);
        iv_vendor_query_back = (ImageView)findViewById(R.id.iv_vendor_query_back);
        iv_vendor_query_back.setOnClickListener(this);

        iv_vendor_add = (ImageView)findViewById(R.id.iv_vendor_add);
        iv_vendor_add.setOnClickListener(this);

        iv_search= (ImageView)findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_vendor_list);


        // The list starts empty, so mCurrentCounter is 0 and nothing shows until the first reply
        // is appended by the handler.
        ArrayList<VendorContent.DummyItem> dataList = new ArrayList<>();
        mCurrentCounter =dataList.size();
        vendorAdapter = new VendorAdapter(this);
        vendorAdapter.addItems(dataList);
        // The wrapping adapter is what lets RecyclerViewStateUtils attach the loading, end and
        // error footer below the vendor rows.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(vendorAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addOnScrollListener(mOnScrollListener);


        // The first load uses whatever the search box holds at this point.
        String Key= edt_search.getText().toString();
        GetVendorList(Key);

        vendorAdapter.setOnItemListener(new VendorAdapter.OnItemListener() {
            @Override
            public void onClick(View v, int position, String id) {
                OpenVendorDetail(position);
            }
        });

        vendorAdapter.setOnLongItemListener(new VendorAdapter.OnLongItemListener()
        {
            // Keeps the long-pressed position so the sheet item listeners, which run later, read
            // the same row; each long press overwrites it.
            int pos=0;
            @Override
            public void onClick(View v, final int position, String id)
            {

                pos=position;
                new ActionSheetDialog(VendorQueryActivity.this).builder()
                        .setTitle("操作").setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("修改", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which)
                                    {
                                        VendorContent.DummyItem item = vendorAdapter.getItem(pos);
                                        Intent intent=new Intent();
                                        // An existing vendor's ID opens the add screen in edit
                                        // mode, whereas the add button sends "0"; both use request
                                        // 103, so a RESULT_OK reply reloads the list.
                                        intent.putExtra("VendorID",String.valueOf(item.VendorID));
                                        intent.setClass(vendorQueryActivity, VendorAddActivity.class);
                                        vendorQueryActivity.startActivityForResult(intent, 103);
                                    }
                                })
                        .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which)
                                    {
                                        VendorContent.DummyItem item = vendorAdapter.getItem(pos);
                                        DeleteVendor(item.VendorID);
                                    }
                                }).show();

            }
        });

    }

    /**
     * Opens the detail screen for the tapped row, passing its ID as an int extra together with its
     * name.
     */
    public void OpenVendorDetail(int pos)
    {
        VendorContent.DummyItem item = vendorAdapter.getItem(pos);
        int VendorID = Integer.valueOf(item.VendorID);
        String VendorName= item.VendorName;
        Intent intent = new Intent(this, VendorDetailActivity.class);
        intent.putExtra("VendorID",VendorID);
        intent.putExtra("VendorName",VendorName);
        startActivity(intent);
    }

    /**
     * Returns the chosen vendor's ID, code and name to the caller as RESULT_OK and closes; the
     * code goes under the key "ProductCode".
     */
    public void SelectReturn(int position)
    {
        VendorContent.DummyItem item = vendorAdapter.getItem(position);
        Intent in=new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("VendorID", String.valueOf(item.VendorID));
        bundle.putString("ProductCode", item.VendorCode);
        bundle.putString("VendorName", item.VendorName);
        in.putExtras(bundle);
        vendorQueryActivity.setResult(RESULT_OK,in);
        vendorQueryActivity.finish();
    }

    /**
     * Only asks for confirmation: the server request runs when the positive button is pressed, and
     * the negative button just closes the dialog.
     */
    public void DeleteVendor(final int VendorID)
    {
        new AlertDialog.Builder(this).setTitle("系统提示").setMessage("确认提交当前供应商吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        VendorDelete(VendorID);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Clears before loading so the reply replaces the list rather than being appended to the old
     * rows; the static handler calls this after a successful delete.
     */
    public void  RefreshData()
    {
        ClearItems();
        String Key= edt_search.getText().toString();
        GetVendorList(Key);
    }

    /**
     * Requests 101 and 103 both reload with the current search text on RESULT_OK; a cancelled
     * result or any other request code leaves the list as it is.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    ClearItems();
                    String Key= edt_search.getText().toString();
                    GetVendorList(Key);

                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {
                    ClearItems();
                    String Key= edt_search.getText().toString();
                    GetVendorList(Key);

                }
                break;
        }
    }

    public void onClick(View v)
    {

        Intent intent;
        switch (v.getId())
        {
            //返回
            case R.id.iv_vendor_query_back:
                finish();
                break;
            case R.id.iv_vendor_add:
                intent=new Intent();
                intent.putExtra("VendorID","0");
                intent.setClass(vendorQueryActivity, VendorAddActivity.class);
                vendorQueryActivity.startActivityForResult(intent, 103);
                break;
            //查询
            case R.id.iv_search:
                // Clearing first makes the search result replace the shown rows instead of being
                // appended to them.
                ClearItems();
                String Key= edt_search.getText().toString();
                GetVendorList(Key);
                break;
        }
    }



    /**
     * 加载更多
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // If the footer already shows Loading, a second end-of-list event is ignored so states
            // do not stack.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("IxreRex", "the state is Loading, just wait..");
                return;
            }

            // Example: after a reply of 4 rows, mCurrentCounter is 4 < 10, so the footer switches
            // to Loading; after 12 rows it shows TheEnd. loadMore only changes the footer and
            // requests nothing.
            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(VendorQueryActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };


    /**
     * Drops messages once the activity is collected or finishing. what -1 appends an empty list,
     * leaving the counter unchanged, and resets the footer to Normal. what -2 redraws the list.
     * what -3 shows a network error footer whose click calls loadMore.
     */
    private static class PreviewHandler extends Handler
    {
        private WeakReference<VendorQueryActivity> ref;

        PreviewHandler(VendorQueryActivity activity)
        {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {

            VendorQueryActivity activity = ref.get();
            if (activity == null || activity.isFinishing())
            {
                return;
            }

            switch (msg.what) {
                case -1:
                    vendorAdapter.getItemCount();

                    ArrayList<VendorContent.DummyItem> newList = new ArrayList<>();

                    activity.addItems(newList);
                    RecyclerViewStateUtils.setFooterViewState(activity.mRecyclerView, LoadingFooter.State.Normal);
                    break;
                case -2:
                    activity.notifyDataSetChanged();
                    break;

                case -3:
                    RecyclerViewStateUtils.setFooterViewState(activity, activity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, activity.mFooterClick);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Notifies the wrapping adapter so the footer position is redrawn together with the rows.
     */
    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps mCurrentCounter in step with the rows in the adapter, which the scroll listener
     * compares against TOTAL_COUNTER.
     */
    private void addItems(ArrayList<VendorContent.DummyItem> list)
    {
        vendorAdapter.addItems(list);
        mCurrentCounter += list.size();
    }

    private void removeItem(int position) {
        vendorAdapter.removeItem(position);
    }

    private void RefreshItems()
    {
        vendorAdapter.clearItems();

        String Key= edt_search.getText().toString();
        GetVendorList(Key);
    }

    /**
     * Also zeroes the counter so the scroll listener's comparison restarts from the new result.
     */
    private void ClearItems()
    {
        vendorAdapter.clearItems();
        mCurrentCounter=0;

    }
    /**
     * Tapping the error footer only switches it back to Loading through loadMore.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };

    /**
     * Only switches the footer to the Loading state; no request is made here.
     */
    private void loadMore() {
        RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
    }


    /**
     * Shared by every instance and reaches the activity only through the static
     * vendorQueryActivity field. Only what 100 (append fetched rows, of the last load: arg1) and
     * 600 (reload after a delete) is acted on; any other value is ignored.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Example: a first search gets number 1 and a second one number 2; if the reply tagged
            // 1 arrives after the second search started, 1 != 2 and its rows are not appended.
            if (msg.what == 100 && msg.arg1 == vendorQueryActivity.mSearchNo) {
                @SuppressWarnings("unchecked")
                ArrayList<VendorContent.DummyItem> dataList= (ArrayList<VendorContent.DummyItem>) msg.obj;
                vendorQueryActivity.addItems(dataList);
            }
            if (msg.what == 600) {
                vendorQueryActivity.RefreshData();
            }
        }
    };

    /**
     * Runs the SOAP request on an ExecutorFactory thread and hands the parsed rows to the static
     * handler with what 100, so the adapter is only changed from the handler's thread; the reply
     * of a load that a later one replaced is dropped there. Any failure, including a non-numeric
     * VendorID, is only logged and nothing is added.
     */
    private static void GetVendorList(final String Key)
    {
        // Numbered on the calling thread before the worker starts, so a later call always gets a
        // higher number than any reply still in flight.
        final int searchNo = ++vendorQueryActivity.mSearchNo;
        ExecutorFactory.executeThread(new Runnable() {
            public void run() {

                try {
                    String serviceName = "PoVendorsGetListForApp";
                    SoapObject so = new SoapObject(vendorQueryActivity.getString(R.string.webservice_namespace), serviceName);

                    // The two x_return fields are sent empty along with the verify info and the
                    // search key.
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("Key",Key);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    // VER12 is SOAP 1.2. dotNet makes ksoap2 write the body the way .NET services
                    // expect.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    // Blocks this worker thread until the server replies; the SOAP action is
                    // passed as null.
                    ht.call(null, envelope);

                    // With no response nothing is posted, so a list cleared beforehand stays
                    // empty.
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;

                        // Property 2 of the response body holds a JSON string whose "List" array
                        // gives one object per vendor.
                        SoapPrimitive  sp = (SoapPrimitive) ks.getProperty(2);

                        String sRet = sp.getValue().toString();
                        JSONObject jo = new JSONObject(sRet);
                        JSONArray jsonArray = jo.getJSONArray("List");
                        ArrayList<VendorContent.DummyItem> dataList = new ArrayList<VendorContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // ID is the 1-based position within this reply; for example, the third
                            // array element gets 3. It restarts at 1 with every reply.
                            String ID =  String.valueOf(i + 1);
                            // getString throws when a key is missing, so one incomplete row
                            // discards the whole reply through the catch below.
                            String VendorID = jo2.getString("VendorID");
                            String VendorCode = jo2.getString("VendorCode");
                            String VendorName = jo2.getString("VendorName");

                            VendorContent.DummyItem item= VendorContent.createDummyItem(Integer.parseInt(ID), Integer.parseInt(VendorID), VendorCode, VendorName);

                            dataList.add(item);
                        }

                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 100;
                        // Tags the reply with its load number for the handler's comparison against
                        // mSearchNo.
                        msg.arg1 = searchNo;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex)
                {
                    // String.valueOf turns a null exception message into the text "null" before
                    // logging.
                    String errMsg = ex.getMessage();
                    Log.d(TAG,String.valueOf(errMsg));
                }
            }
        });
    }

    /**
     * Created in onPreExecute and dismissed at the end of doInBackground, whether the request
     * succeeded or failed.
     */
    private ProgressDialog dialog;
    public void VendorDelete(final int VendorID)
    {
        // The argument given to execute is never read by doInBackground.
        new AsyncTask() {

            protected Void doInBackground(Object[] params) {

                try {
                    String serviceName = "VendorInfoDeleteForApp";
                    SoapObject so = new SoapObject(vendorQueryActivity.getString(R.string.webservice_namespace), serviceName);

                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    so.addProperty("VendorID",String.valueOf(VendorID));


                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Property 1 carries the status: "S" posts 600, which reloads the list
                        // through RefreshData, and any other value posts 601, which the handler
                        // ignores.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(1);
                        String sRet = sp.getValue().toString();

                        Message msg = new Message();
                        if (sRet.equals("S"))
                        {
                            msg.what = 600;
                        } else
                        {
                            msg.what = 601;
                        }
                        handler.sendMessage(msg);
                    }

                } catch (Exception ex)
                {
                    // Failures are discarded without a message, so the list is not reloaded.
                    ex.getMessage();
                }

                dialog.dismiss();
                return null;
            }

            protected void onPostExecute(Void result) {

                super.onPostExecute(result);

            }

            // Runs on the UI thread before doInBackground starts, so dialog is assigned before the
            // background code reaches its dismiss call; the user can cancel it with back.
            protected void onPreExecute()
            {
                dialog = new ProgressDialog(VendorQueryActivity.this);
                dialog.setMessage(getString(R.string.tip_submit));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                dialog.show();
                super.onPreExecute();

            }

        }.execute("");
    }




}

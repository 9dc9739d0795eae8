/*
 * Shows a list of vendors fetched from a SOAP web service and returns the one the user picks to
 * the calling activity. onCreate sets the static fields, attaches an empty adapter inside a
 * header/footer wrapper, and starts GetVendorList on a worker thread. The worker parses the JSON
 * reply and sends message 100 to the static handler, which appends the items through
 * selectVendorActivity; any failure sends -3 to PreviewHandler for an error footer and toast.
 * Tapping a row, or choosing the first action-sheet entry on a long press, calls SelectReturn,
 * which puts VendorID, VendorCode and VendorName in the result and finishes.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evlavo.EndlessRecyclerOnScrollListener;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.VendorAdapter;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.model.VendorContent;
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

public class SelectVendorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate; the static worker in GetVendorList reads the server address and verify info
     * from it, so it must be set before that call.
     */
    public static BaseApplication myApp;
    /**
     * The most recently created instance, which the static handler and worker use to reach the
     * activity; a newer instance overwrites it.
     */
    public static SelectVendorActivity selectVendorActivity;

    public static final String TAG = SelectVendorActivity.class.getSimpleName();
    /**
     * Page size passed to every footer-state call.
     */
    private static final int REQUEST_COUNT = 10;

    public String SelID;
    private ImageView iv_select_vendor_back;
    private ImageView iv_shop_addrss_add;

    private RecyclerView mRecyclerView = null;
    private static VendorAdapter vendorAdapter = null;
    private LinearLayout ll_confirm_order_address = null;

    /**
     * Upper bound that onLoadNextPage compares against mCurrentCounter; nothing in this class
     * assigns it again.
     */
    public int TOTAL_COUNTER = REQUEST_COUNT;
    /**
     * Count of items added so far; addItems raises it and ClearItems sets it back to 0.
     */
    private int mCurrentCounter = 0;

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;

    /**
     * Runs when scrolling reaches the end. If the footer is already Loading it returns; otherwise
     * it calls loadMore while fewer than TOTAL_COUNTER items are loaded, else it shows the end
     * footer. Example: with 10 items and TOTAL_COUNTER 10, 10 < 10 is false, so TheEnd is shown.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("Cholma", "the state is Loading, just wait..");
                return;
            }

            if (mCurrentCounter < TOTAL_COUNTER) {
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(SelectVendorActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }

        }
    };

    /**
     * Attached to the network-error footer so a tap on it retries through loadMore.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that loads
     * this class. It reaches the activity through the static selectVendorActivity field, not
     * through a reference of its own.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch( msg.what) {
                case 100:
                    // The cast is unchecked; the worker in GetVendorList is the only sender of
                    // what 100 in this class, and it always attaches an ArrayList of items.
                    ArrayList<VendorContent.DummyItem> dataList = (ArrayList<VendorContent.DummyItem>) msg.obj;
                    selectVendorActivity.addItems(dataList);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_vendor);

        // Both statics must be set before GetVendorList below, because its worker thread reads
        // them.
        myApp = BaseApplication.baseApplication;
        selectVendorActivity = this;

        // getActionBar returns the framework action bar, which may be null, so it is hidden only
        // when present.
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();

        iv_select_vendor_back = (ImageView) findViewById(R.id.iv_select_vendor_back);
        iv_select_vendor_back.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_vendor_list);

        ArrayList<VendorContent.DummyItem> dataList = new ArrayList<>();
        // The list starts empty, so the counter starts at 0.
        mCurrentCounter = dataList.size();

        vendorAdapter = new VendorAdapter(this);
        vendorAdapter.addItems(dataList);

        // The wrapper is what RecyclerViewStateUtils adds its loading, end and error footers to.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(vendorAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        // Returns at once; the rows arrive later through message 100.
        GetVendorList();

        vendorAdapter.setOnItemListener(new VendorAdapter.OnItemListener() {
            public void onClick(View view, int position, String data) {
                SelectReturn(position);
            }
        });

        vendorAdapter.setOnLongItemListener(new VendorAdapter.OnLongItemListener() {
            // Opens an action sheet for the pressed row; its first entry, 选择 (select), returns
            // that row exactly as a tap does.
            public void onClick(View view, final int pos, String data) {

                new ActionSheetDialog(SelectVendorActivity.this)
                        .builder()
                        .setTitle("操作")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("选择", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        SelectReturn(pos);
                                    }
                                })
                        .addSheetItem("修改", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        VendorContent.DummyItem item = vendorAdapter.getItem(pos);
                                    }
                                })
                        .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        VendorContent.DummyItem item = vendorAdapter.getItem(pos);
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
                                        VendorContent.DummyItem item = vendorAdapter.getItem(pos);
                                    }
                                })
                        .show();
            }
        });
    }

    /**
     * Reads the row at pos from the inner adapter and returns its fields with RESULT_OK. It calls
     * setResult and finish on the static selectVendorActivity, which is this instance while only
     * one exists.
     */
    public void SelectReturn(int pos) {
        VendorContent.DummyItem item = vendorAdapter.getItem(pos);
        Intent in=new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("VendorID", Integer.valueOf(item.VendorID));
        bundle.putString("VendorCode", item.VendorCode);
        bundle.putString("VendorName", item.VendorName);
        in.putExtras(bundle);
        selectVendorActivity.setResult(android.app.Activity.RESULT_OK,in);
        selectVendorActivity.finish();
    }

    /**
     * Request code 101 with RESULT_OK empties the list and the counter, then fetches the full list
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    ClearItems();
                    GetVendorList();
                }
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_vendor_back:
                finish();
                break;
        }
    }

    /**
     * Notifies the wrapper rather than the inner adapter, so footer positions are recounted too.
     */
    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps mCurrentCounter in step with the rows added, which the scroll listener relies on.
     */
    private void addItems(ArrayList<VendorContent.DummyItem> list) {
        vendorAdapter.addItems(list);
        mCurrentCounter += list.size();
    }

    private void removeItem(int position) {
        vendorAdapter.removeItem(position);
    }

    /**
     * Clears the rows and fetches again, but leaves mCurrentCounter unchanged.
     */
    private void RefreshItems() {
        vendorAdapter.clearItems();
        GetVendorList();
    }

    private void ClearItems() {
        vendorAdapter.clearItems();
        mCurrentCounter = 0;
    }

    /**
     * Only switches the footer to Loading; it starts no request.
     */
    private void loadMore() {
        RecyclerViewStateUtils.setFooterViewState(SelectVendorActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
    }

    /**
     * Handles status codes posted through mHandler and ignores them once the activity is gone or
     * finishing.
     */
    private static class PreviewHandler extends Handler {

        private WeakReference<SelectVendorActivity> ref;

        PreviewHandler(SelectVendorActivity activity) {
            ref = new WeakReference<SelectVendorActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SelectVendorActivity activity = ref.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case -2: {
                    activity.notifyDataSetChanged();
                    break;
                }
                case -3: {
                    // A failed load: the error footer (none on a list shorter than a page) and a
                    // toast.
                    RecyclerViewStateUtils.setFooterViewState(activity, activity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, activity.mFooterClick);
                    Toast.makeText(activity, "加载出错，请重试！", Toast.LENGTH_SHORT).show();

                    break;
                }
                // Appends an empty list, so mCurrentCounter is unchanged, then puts the footer
                // back to Normal.
                case -1:

                    int currentSize = vendorAdapter.getItemCount();
                    ArrayList<VendorContent.DummyItem> newList = new ArrayList<>();
                    activity.addItems(newList);

                    RecyclerViewStateUtils.setFooterViewState(activity.mRecyclerView, LoadingFooter.State.Normal);
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Builds a SOAP 1.2 request for PoVendorsGetListForApp and sends it on a thread from
     * ExecutorFactory. It parses the reply as JSON with a "List" array whose entries carry
     * VendorID, VendorCode and VendorName. IDs are 1-based positions, so three entries get IDs 1,
     * 2 and 3.
     */
    private static void GetVendorList() {

        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // 声明要调用的方法名。
                    String serviceName="PoVendorsGetListForApp";

                    // 指定要调用的方法。
                    SoapObject so = new SoapObject(selectVendorActivity.getString(R.string.webservice_namespace), serviceName);

                    // UserInfo carries the verification string built from the application; the
                    // other three properties are sent as empty strings.
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("Key", "");
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    // 根据webservice版本构造一个envelope。
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    // dotNet makes ksoap2 serialise the body in the form .NET services expect.
                    envelope.dotNet = true;

                    String appWebServerAddress = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(appWebServerAddress);
                    // The blocking HTTP call runs on the worker thread, because Android forbids
                    // network access on the main thread.
                    ht.call(null, envelope);

                    // A null response sends no message, so the footer and list stay as they were.
                    if (envelope.getResponse()!= null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Property index 2 of the response body is read as a primitive, and its
                        // string value is parsed as the JSON object.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject jo = new JSONObject(sRet);
                        JSONArray jsonArray = jo.getJSONArray("List");
                        ArrayList<VendorContent.DummyItem> dataList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array entry is read as a string and parsed again into its own
                            // object.
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            String ID = String.valueOf(i + 1);
                            String VendorID = jo2.getString("VendorID");
                            String VendorCode = jo2.getString("VendorCode");
                            String VendorName = jo2.getString("VendorName");
                            // A VendorID that is not an integer throws here, and the catch below
                            // drops the whole list and posts -3.
                            VendorContent.DummyItem item = VendorContent.createDummyItem(Integer.parseInt(ID), Integer.parseInt(VendorID), VendorCode, VendorName);
                            dataList.add(item);
                        }
                        Message msg = new Message();
                        msg.obj=dataList;
                        msg.what = 100;
                        // Goes to the static handler, which appends the whole list in one call.
                        handler.sendMessage(msg);
                    }
                }catch(Exception ex) {
                    String s = ex.getMessage();
                    Log.d(TAG, String.valueOf(s));
                    selectVendorActivity.mHandler.sendEmptyMessage(-3);
                }
            }
        });
    }
}

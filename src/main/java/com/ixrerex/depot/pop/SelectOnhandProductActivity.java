/*
 * Lists on-hand stock rows fetched from a SOAP web service and returns the chosen row to the
 * caller as an activity result. onCreate wires an empty adapter, then starts background loads of
 * storage names, product sorts and the rows filtered by StorageID, SortID and the search text.
 * Each load parses a JSON list and posts it to the static handler. The handler builds picker
 * dialogs from the storage and sort lists and appends rows; picking a filter or tapping search
 * clears the rows and reloads them. Background code reaches the screen only through static fields
 * set in onCreate, so onCreate must run before any load.
 */
package com.ixrerex.depot.pop;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.Toast;

import com.evlavo.EndlessRecyclerOnScrollListener;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.OnhandProductAdapter;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.model.ProductContent;
import com.ixrerex.depot.model.ProductContent.DummyItem;
import com.ixrerex.depot.utils.LoadingFooter;
import com.ixrerex.depot.utils.RecyclerViewStateUtils;
import com.ixrerex.depot.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Receives clicks from the search and back icons, which onCreate registers with this listener.
 */
public class SelectOnhandProductActivity extends Activity implements View.OnClickListener {
    /**
     * Page size: the starting value of TOTAL_COUNTER and the count passed to the footer-state
     * calls that take one.
     */
    private static final int REQUEST_COUNT = 10;

    private RecyclerView mRecyclerView = null;
    private EditText edt_search;
    private EditText et_storage;
    private EditText et_sort;
    private ImageView iv_search;
    private ImageView iv_select_product_back;
    private ImageView iv_shop_addrss_add;
    private LinearLayout ll_confirm_order_address = null;
    /**
     * Set in onCreate to the current instance. The static handler and the background loads reach
     * the activity only through it, and SelectReturn sets the result and finishes through it.
     */
    public static SelectOnhandProductActivity selectOnhandProductActivity;
    /**
     * Taken in onCreate; the background loads read the web-service namespace, the server address
     * and the verify info from it.
     */
    public static BaseApplication myApp;
    public static final String TAG = SelectOnhandProductActivity.class.getSimpleName();
    /**
     * Static so the static handler and the worker code can reach it; onCreate replaces it with a
     * fresh adapter each time the activity is created.
     */
    private static OnhandProductAdapter onhandProductAdapter = null;
    /** Counts the product requests; a list that is not the latest one's is dropped. */
    private static int requestNo = 0;
    public String SelID;
    /**
     * Storage filter sent with each product request; 0 until SetStorage stores a picked storage.
     */
    public int StorageID = 0;
    /**
     * Sort filter sent with each product request; it starts at 0, the same id GetProductSort gives
     * its extra last entry.
     */
    private int SortID = 0;
    /**
     * Threshold for the end-of-list check: while mCurrentCounter is below it, reaching the end
     * calls loadMore; otherwise the footer shows the end state.
     */
    public int TOTAL_COUNTER = REQUEST_COUNT;

    /**
     * Codes for mHandler, kept apart from the static handler and its 100, 110 and 200 codes.
     */
    private static final int DATA_DELETE = -1;
    private static final int DATA_CHANGED = -2;
    private static final int NETWORK_ERROR = -3;

    /**
     * Rows added through addItems since onCreate. RefreshItems clears the adapter but not this
     * count; only ClearItems sets it back to 0.
     */
    private int mCurrentCounter = 0;

    /**
     * Holds the activity weakly; a failed product load reaches the footer and the toast through
     * it.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);

    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            // A footer already in Loading counts as a load in progress, so a further end-of-list
            // event does nothing.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if(state == LoadingFooter.State.Loading) {
                Log.d("IxreRex", "the state is Loading, just wait..");
                return;
            }

            // Example: after 12 rows mCurrentCounter is 12, which is not below 10, so the footer
            // switches to TheEnd; after 4 rows loadMore runs instead.
            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(SelectOnhandProductActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    //   footer的点击事件
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on the error footer sets it back to Loading through loadMore.
            loadMore();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_onhand_product);
        // Both statics are set before the loads below start, because the load code and the static
        // handler dereference them.
        myApp = BaseApplication.baseApplication;
        selectOnhandProductActivity=this;
        // Any action bar is hidden; getActionBar gives null when the theme has none, hence the
        // check.
        ActionBar ab = getActionBar();
        if(ab != null){
            ab.hide();
        }
        edt_search = (EditText)(findViewById(R.id.edt_search));
        et_storage = (EditText)(findViewById(R.id.et_storage));
        et_sort = (EditText)(findViewById(R.id.et_sort));
        iv_select_product_back = (ImageView)(findViewById(R.id.iv_select_product_back));
        iv_select_product_back.setOnClickListener(this);
        iv_search = (ImageView)(findViewById(R.id.iv_search));
        iv_search.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_product_list);
        // 初始化默认数据
        ArrayList<DummyItem> dummyList= new ArrayList<>();
        // The starting list is empty, so the counter starts at 0.
        mCurrentCounter = dummyList.size();
        onhandProductAdapter = new OnhandProductAdapter(this);
        onhandProductAdapter.addItems(dummyList);
        // 包装成HeaderAndFooterRecyclerViewAdapter
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(onhandProductAdapter);
        // The RecyclerView gets the wrapping adapter, so DATA_CHANGED notifies that one, while
        // rows are added to and removed from the inner adapter.
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        // 设置列表为线性布局
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        // set listener
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        // Storage and sort lists load in the background; until their replies are handled, the
        // storage and sort fields have no picker attached.
        GetStorageInfo();
        GetProductSort();

        String key = this.edt_search.getText().toString();
        // First product load, with StorageID 0, SortID 0 and the current search text.
        this.RefreshItems();
        // A tap on a row returns it at once.
        onhandProductAdapter.setOnItemListener(new OnhandProductAdapter.OnItemListener() {
            @Override
            public void onClick(View v, int position, String searchItem) {
                SelectReturn(position);
            }
        });
        onhandProductAdapter.setOnLongItemListener(new OnhandProductAdapter.OnLongItemListener() {
            @Override
            public void onClick(View v, final int position, String searchItem) {
                // pos is captured by the sheet entries below.
                final int pos=position;
                // A long press opens a sheet that can't be cancelled by touch or back; its first
                // entry returns the row just as a tap does.
                new ActionSheetDialog(SelectOnhandProductActivity.this).builder().setTitle("操作").setCancelable(false).setCanceledOnTouchOutside(false)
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
                                        DummyItem item = onhandProductAdapter.getItem(pos);
                                    }
                                })
                        .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        DummyItem item = onhandProductAdapter.getItem(pos);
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
                                        DummyItem item = onhandProductAdapter.getItem(pos);
                                    }
                                })
                        .show();
            }
        });
    }

    /**
     * The static handler calls this with the storage list. It sets the storage field's click
     * listener, replacing any earlier one, and each click rebuilds the dialog from dataList.
     */
    public void InitStorage(final ArrayList<com.ixrerex.depot.model.StorageContent.DummyItem> dataList){
        et_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog actionSheetDialog=new ActionSheetDialog(SelectOnhandProductActivity.this);
                actionSheetDialog.builder();
                actionSheetDialog.setTitle("选择仓库");
                actionSheetDialog.setCancelable(false);
                actionSheetDialog.setCanceledOnTouchOutside(false);
                // Entries keep the list's order, and each listener captures its own item, so a
                // pick passes that entry's id and name.
                for(int i=0;i<dataList.size();i++) {
                    final com.ixrerex.depot.model.StorageContent.DummyItem item = dataList.get(i);
                    actionSheetDialog.addSheetItem(item.StorageName, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            SetStorage(item.StorageID,item.StorageName);
                        }
                    });
                }
                actionSheetDialog.show();
            }
        });
    }
    /**
     * Stores the picked storage, shows its name and reloads the rows; RefreshItems reads the
     * search text again at that point.
     */
    public void SetStorage(int StorageID, String StorageName){
        this.StorageID=StorageID;
        this.et_storage.setText(StorageName);
        RefreshItems();
    }

    /**
     * Works like InitStorage but for sorts. The StorageContent items here carry SortID in
     * StorageID and SortName in StorageName, as GetProductSort builds them.
     */
    public void InitProductSort(final ArrayList<com.ixrerex.depot.model.StorageContent.DummyItem> dataList){
        et_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog actionSheetDialog=new ActionSheetDialog(SelectOnhandProductActivity.this);
                actionSheetDialog.builder();
                actionSheetDialog.setTitle("选择分类");
                actionSheetDialog.setCancelable(false);
                actionSheetDialog.setCanceledOnTouchOutside(false);
                for(int i=0;i<dataList.size();i++) {
                    final com.ixrerex.depot.model.StorageContent.DummyItem item = dataList.get(i);
                    actionSheetDialog.addSheetItem(item.StorageName, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            SetProductSort(item.StorageID, item.StorageName);
                        }
                    });
                }
                actionSheetDialog.show();
            }
        });
    }
    /**
     * Works like SetStorage for the sort filter, except that the shown name gets a trailing ▼.
     */
    public void SetProductSort(int SortID, String SortName){
        this.SortID=SortID;
        this.et_sort.setText(SortName+"▼");
        RefreshItems();
    }

    /**
     * Packs the row at position into the result bundle as strings, with SalePrice under the key
     * UnitPrice. It then sets RESULT_OK and finishes, and the caller reads these keys from the
     * returned Intent.
     */
    public void SelectReturn(int position){
        DummyItem item = onhandProductAdapter.getItem(position);
        Intent in = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("ProductID",item.ProductID);
        bundle.putString("ProductCode",item.ProductCode);
        bundle.putString("ProductName",item.ProductName);
        bundle.putString("ProductSpec",item.ProductSpec);
        bundle.putString("ProductModal",item.ProductModal);
        bundle.putString("OnhandDetailID",item.OnhandDetailID);
        bundle.putString("StorageName",item.StorageName);
        bundle.putString("OnhandQuantity",item.OnhandQuantity);
        bundle.putString("UnitPrice",item.SalePrice);
        in.putExtras(bundle);
        selectOnhandProductActivity.setResult(RESULT_OK, in);
        selectOnhandProductActivity.finish();
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 101 reloads the list with the current filters.
        if(requestCode == 101 && resultCode == RESULT_OK){
            RefreshItems();
        }
    }
    @Override
    public void onClick(View view){
        // Only the search and back icons are registered with this listener in onCreate.
        switch(view.getId()){
            case R.id.iv_search:
                RefreshItems();
                break;

            case R.id.iv_select_product_back:
                finish();
                break;
        }
    }
    /**
     * Notifies the wrapping adapter, the one the RecyclerView holds.
     */
    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Each product batch passes here, so mCurrentCounter grows by the batch's size; an empty batch
     * changes nothing.
     */
    private void addItems(ArrayList<DummyItem> list) {
        onhandProductAdapter.addItems(list);
        mCurrentCounter += list.size();
    }

    private void removeItem(int position) {
        onhandProductAdapter.removeItem(position);
    }

    /**
     * Clears the shown rows at once, then requests new ones for the current filters and the raw
     * search text. The rows arrive later as message 100, and mCurrentCounter keeps its value.
     */
    private void RefreshItems() {
        onhandProductAdapter.clearItems();
        String key = this.edt_search.getText().toString();
        GetProductList(StorageID,SortID,key);
    }
    /**
     * Unlike RefreshItems, this also resets mCurrentCounter, so the end-of-list check counts again
     * from 0.
     */
    private void ClearItems() {
        onhandProductAdapter.clearItems();
        mCurrentCounter=0;
    }

    /**
     * Changes only the footer state; while it stays Loading, onLoadNextPage returns early.
     */
    private void loadMore() {
        // 设置footer为loading状态
        RecyclerViewStateUtils.setFooterViewState(SelectOnhandProductActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
    }

    /**
     * Dispatches by msg.what: 100 product rows (of the latest request only), 110 sort list, 200
     * storage list. Each case calls into the static selectOnhandProductActivity.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 100 && msg.arg1 == requestNo) {
                ArrayList<DummyItem> dataList = (ArrayList<DummyItem>) msg.obj;
                selectOnhandProductActivity.addItems(dataList);
            }
            // The sort and storage cases only attach pickers; they don't reload rows.
            if (msg.what == 110) {
                ArrayList<com.ixrerex.depot.model.StorageContent.DummyItem> dataList = (ArrayList<com.ixrerex.depot.model.StorageContent.DummyItem>) msg.obj;
                selectOnhandProductActivity.InitProductSort(dataList);
            }
            if(msg.what == 200) {
                ArrayList<com.ixrerex.depot.model.StorageContent.DummyItem> dataList = (ArrayList<com.ixrerex.depot.model.StorageContent.DummyItem>) msg.obj;
                selectOnhandProductActivity.InitStorage(dataList);
            }
        }
    };

    /**
     * Delivers the negative codes. Through the weak reference, a finished activity can be
     * collected, and messages that arrive after that are ignored.
     */
    private static class PreviewHandler extends Handler {
        private WeakReference<SelectOnhandProductActivity> ref;

        PreviewHandler(SelectOnhandProductActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectOnhandProductActivity activity = ref.get();
            // A finishing or collected activity gets no view updates.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                // Adds an empty list, so the rows and mCurrentCounter stay the same, and puts the
                // footer back to Normal.
                case DATA_DELETE:
                    int count = SelectOnhandProductActivity.onhandProductAdapter.getItemCount();
                    ArrayList<DummyItem> list = new ArrayList<>();
                    activity.addItems(list);

                    RecyclerViewStateUtils.setFooterViewState(activity.mRecyclerView, LoadingFooter.State.Normal);
                    break;

                // Redraws the list after rows changed in the inner adapter.
                case DATA_CHANGED:
                    activity.notifyDataSetChanged();
                    break;

                case NETWORK_ERROR:
                    // A failed load: the error footer (none on a list shorter than a page) gets
                    // mFooterClick, so tapping it calls loadMore; a toast says so in any case.
                    RecyclerViewStateUtils.setFooterViewState(activity, activity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, activity.mFooterClick);
                    Toast.makeText(activity, "加载出错，请重试！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    //仓库信息载入
    private static void GetStorageInfo() {
        // Runs on a worker thread; the result reaches the screen only as message 200 to the static
        // handler.
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ServiceName = "InvStorageInfoGetListForApp";
                    SoapObject request = new SoapObject(myApp.getString(R.string.webservice_namespace), ServiceName);
                    request.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    request.addProperty("x_return_status", "");
                    request.addProperty("x_return_mesg", "");

                    // 发出请求
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER12);
                    envelope.bodyOut = request;
                    // dotNet is ksoap2's setting for talking to .NET-style web services.
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE transportSE = new HttpTransportSE(url);
                    // Blocks the worker until the reply or a transport error arrives.
                    transportSE.call(null, envelope);
                    // A null response posts nothing, and the storage field keeps no picker.
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // The JSON text is read from the reply body's property at index 2 and must
                        // hold a List array.
                        SoapPrimitive result = (SoapPrimitive) ks.getProperty(2);
                        String sRet = result.getValue().toString();
                        JSONObject jsn = new JSONObject(sRet);
                        JSONArray array = jsn.getJSONArray("List");
                        ArrayList<com.ixrerex.depot.model.StorageContent.DummyItem> newList= new ArrayList<>();

                        for(int i=0;i<array.length();i++) {
                            // Each element is read as text and parsed again as an object. A
                            // missing or non-integer StorageID throws, and the catch ends the
                            // whole load.
                            JSONObject jObj = new JSONObject(array.getString(i));
                            int StorageID = Integer.parseInt(jObj.getString("StorageID"));
                            String StorageName = jObj.getString("StorageName");
                            // Index i becomes the item's first argument, so items are numbered
                            // from 0 upward in reply order.
                            com.ixrerex.depot.model.StorageContent.DummyItem item = com.ixrerex.depot.model.StorageContent.createDummyItem(i,StorageID, StorageName);
                            newList.add(item);
                        }
                        Message msg=new Message();
                        msg.obj = newList;
                        msg.what = 200;
                        SelectOnhandProductActivity.handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // The failure is swallowed: nothing is posted, so no storage picker is set.
                    String errorMsg = ex.getMessage();
                }
            }
        });
    }

    //产品分类载入
    private static void GetProductSort() {
        // Follows the same flow as GetStorageInfo for product sorts, but posts code 110 instead of
        // 200.
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ServiceName = "ProductSortGetList";
                    SoapObject request = new SoapObject(myApp.getString(R.string.webservice_namespace), ServiceName);
                    request.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    request.addProperty("x_return_status", "");
                    request.addProperty("x_return_mesg", "");

                    // 发出请求
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER12);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE transportSE = new HttpTransportSE(url);
                    transportSE.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive result = (SoapPrimitive) ks.getProperty(2);
                        String sRet = result.getValue().toString();
                        JSONObject jsn = new JSONObject(sRet);
                        JSONArray array = jsn.getJSONArray("List");
                        ArrayList<com.ixrerex.depot.model.StorageContent.DummyItem> newList= new ArrayList<>();

                        for(int i=0;i<array.length();i++) {
                            JSONObject jObj = new JSONObject(array.getString(i));
                            // Sort id and name go into the storage-shaped item, which
                            // InitProductSort reads back from StorageID and StorageName.
                            int StorageID = Integer.parseInt(jObj.getString("SortID"));
                            String StorageName = jObj.getString("SortName");
                            com.ixrerex.depot.model.StorageContent.DummyItem item = com.ixrerex.depot.model.StorageContent.createDummyItem(i,StorageID, StorageName);
                            newList.add(item);
                        }
                        // One extra entry with id 0 and label 全部 goes last, and picking it sets
                        // SortID back to its start value. For 3 sorts the indexes are 0, 1, 2 and
                        // then 4 for this entry.
                        com.ixrerex.depot.model.StorageContent.DummyItem item = com.ixrerex.depot.model.StorageContent.createDummyItem(array.length()+1,0,"全部");
                        newList.add(item);

                        Message msg=new Message();
                        msg.obj = newList;
                        msg.what = 110;
                        SelectOnhandProductActivity.handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // Failures post nothing, so the sort field gets no picker.
                    String errorMsg = ex.getMessage();
                }
            }
        });
    }

    /**
     * The part before executeThread runs on the caller's thread, so requestNo goes up before the
     * worker starts.
     */
    private static void GetProductList(int StorageID, int SortID, String Key) {
        // Example: tapping search twice sends requests 1 and 2. If reply 1 is handled after the
        // second clear, its arg1 of 1 differs from requestNo 2, and the handler drops it.
        final int sent = ++requestNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String ServiceName = "InvOnhandDetailGetForApp";
                    SoapObject request = new SoapObject(selectOnhandProductActivity.getString(R.string.webservice_namespace), ServiceName);
                    request.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    request.addProperty("x_return_status", "");
                    request.addProperty("x_return_mesg", "");
                    // The filters are captured at call time; a later pick starts a new request
                    // instead of changing this one.
                    request.addProperty("StorageID", StorageID);
                    request.addProperty("SortID", SortID);
                    request.addProperty("Key", Key);

                    // 发出请求
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER12);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE transportSE = new HttpTransportSE(url);
                    transportSE.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive result = (SoapPrimitive) ks.getProperty(2);

                        String sRet = result.getValue().toString();
                        JSONObject jObjRet = new JSONObject(sRet);
                        JSONArray array = jObjRet.getJSONArray("List");
                        ArrayList<DummyItem> newList= new ArrayList<>();

                        // Every listed key must be present: getString throws on a missing one, and
                        // the whole batch is lost to the catch below.
                        for(int i=0;i<array.length();i++){
                            JSONObject jObj = new JSONObject(array.getString(i));
                            // Rows are numbered from 1 in reply order, so the third element gets
                            // id 3.
                            String ID = String.valueOf(i+1);
                            String ProductID = jObj.getString("ProductID") ;
                            String ProductCode = jObj.getString("ProductCode");
                            String ProductName = jObj.getString("ProductName");
                            String ProductSpec = jObj.getString("ProductSpec");
                            String ProductModal = jObj.getString("ProductModal");
                            String OnhandDetailID =jObj.getString("DetailID");
                            String StorageName =jObj.getString("StorageName");
                            String OnhandQuantity =jObj.getString("Quantity");
                            String StockPrice=jObj.getString("AvePrice");
                            String SalePrice=jObj.getString("SalePrice");
                            String BarCode=jObj.getString("BarCode");
                            String Remark="";
                            DummyItem item = ProductContent.createDummyItem(Integer.parseInt(ID),
                                    ProductID, ProductCode, ProductName, ProductSpec, ProductModal, OnhandDetailID,
                                    StorageName,OnhandQuantity,StockPrice,SalePrice,BarCode,"",Remark,0);
                            newList.add(item);
                        }
                        Message msg=new Message();
                        msg.obj = newList;
                        msg.what = 100;
                        // Rows are appended to whatever the adapter holds when the message is
                        // handled, unless a later request has been sent since.
                        msg.arg1 = sent;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // A failure in the call, the reply or the parsing leads to the error footer
                    // and toast through mHandler; a null response posts nothing instead.
                    String errorMsg = ex.getMessage();
                    Log.d(TAG, String.valueOf(errorMsg));
                    selectOnhandProductActivity.mHandler.sendEmptyMessage(NETWORK_ERROR);
                }
            }
        });
    }
}

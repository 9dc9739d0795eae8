/*
 * Lets the user pick several stock rows from a list the server supplies, and hands the picked rows
 * back to the calling activity as a JSON array in the result extra "Detail". onCreate reads the
 * storage id and SelType from the intent and builds the RecyclerView with a header and footer
 * wrapper around a static adapter. It then starts the sort-list fetch and the first product fetch.
 * Each fetch runs a SOAP call on a worker thread, parses the JSON text in the reply and posts the
 * rows to the static handler, which applies them to the instance held in the static field
 * selectMulOnhandProductActivity; an exception in a product fetch goes to that instance's
 * PreviewHandler as -3. Changing the storage, the sort or the search key empties the adapter and
 * issues a new numbered request, so only the newest reply fills the list. Submit serializes the
 * checked rows and finishes with RESULT_OK.
 */
package com.ixrerex.depot.pop;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evlavo.EndlessRecyclerOnScrollListener;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.MulOnhandProductAdapter;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.model.MoveDetailContent;
import com.ixrerex.depot.model.StorageContent;
import com.ixrerex.depot.utils.IntegerUtil;
import com.ixrerex.depot.utils.LoadingFooter;
import com.ixrerex.depot.utils.RecyclerViewStateUtils;
import com.ixrerex.depot.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is its own click listener: onClick dispatches on the ids of the back, search and
 * submit views registered in onCreate.
 */
public class SelectMulOnhandProductActivity extends Activity  implements View.OnClickListener {
    public final static String TAG = SelectMulOnhandProductActivity.class.getSimpleName();
    /**
     * Set in onCreate and read by the static fetch methods on worker threads for the verify info
     * and the server address.
     */
    public static BaseApplication myApp;
    /**
     * The single instance that the static handler and the fetch methods act on. Each onCreate
     * overwrites it, so if two instances are alive, replies go to the newer one.
     */
    public static SelectMulOnhandProductActivity selectMulOnhandProductActivity;

    private EditText  edt_search,et_storage, et_sort;
    private ImageView iv_select_product_back,iv_search,iv_shop_addrss_add;
    private LinearLayout ll_submit;
    private RecyclerView mRecyclerView =  null;
    private LinearLayout ll_confirm_order_address = null;
    /**
     * Storage filter sent with each product request; it comes from the intent and is later
     * replaced by SetStorage.
     */
    public int StorageID = 0;
    /**
     * Chooses which service RefreshItems calls and how DetailToJson fills StockQuantity. The
     * initializer 1 is replaced in onCreate, where a missing extra reads as 0 and so selects the
     * consume list.
     */
    public int SelType = 1;
    /**
     * Static so that the static PreviewHandler and the select-all listener can reach it; each
     * onCreate replaces it with a new adapter.
     */
    private static MulOnhandProductAdapter mulOnhandProductAdapter = null;
    /** Counts the product requests; a list that is not the latest one's is dropped. */
    private static int requestNo = 0;
    /**
     * Threshold for the scroll listener: once mCurrentCounter reaches it, the footer shows TheEnd
     * instead of Loading.
     */
    public int TOTAL_COUNTER = 10;
    /**
     * Running sum of the sizes of the lists passed to addItems; ClearItems sets it back to 0.
     */
    private int mCurrentCounter = 0;
    /**
     * Page size passed to RecyclerViewStateUtils with each footer state change.
     */
    private static final int REQUEST_COUNT = 10;
    /**
     * Created together with the instance, so the -3 error path, which is posted from worker
     * threads, reaches this activity's views.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private CheckBox rb_cart_select_all = null;
    /**
     * Sort filter sent with each product request. It stays 0 until a sort is picked, which is the
     * same id as the extra entry "全部" that GetProductSort appends.
     */
    private int SortID = 0;
    private int ItemCount = 0;

    public String  SelID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_mul_onhand_product);
        // Must be set before any fetch starts, because the worker threads read it.
        myApp = BaseApplication.baseApplication;
        // Set before GetProductSort and RefreshItems run below, because both the workers and the
        // static handler dereference this field.
        selectMulOnhandProductActivity = this;
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }

        // The intent must carry extras, since getExtras returns null when it has none; getInt on a
        // missing key gives 0.
        Bundle bundle = this.getIntent().getExtras();
        StorageID = bundle.getInt("StorageID");
        SelType = bundle.getInt("SelType");

        edt_search  = (EditText)findViewById(R.id.edt_search);
        et_storage    = (EditText)findViewById(R.id.et_storage);
        et_sort    = (EditText)findViewById(R.id.et_sort);

        iv_select_product_back  = (ImageView)findViewById(R.id.iv_select_product_back);
        iv_select_product_back.setOnClickListener(this);
        iv_search   = (ImageView)findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        rb_cart_select_all = (CheckBox)findViewById(R.id.rb_cart_select_all);
        //全选选中事件
        rb_cart_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        mulOnhandProductAdapter.SetAllChecked(isChecked);
                    }
                });
        ll_submit  = (LinearLayout)findViewById(R.id.ll_submit);
        ll_submit.setOnClickListener(this);
        mRecyclerView  = (RecyclerView)findViewById(R.id.rv_product_list);
        // The list starts empty and mCurrentCounter starts at 0; rows arrive only through the
        // handler message with what 100.
        ArrayList<MoveDetailContent.DummyItem> dataList = new ArrayList<MoveDetailContent.DummyItem>();
        mCurrentCounter = dataList.size();
        mulOnhandProductAdapter = new MulOnhandProductAdapter(this);
        mulOnhandProductAdapter.addItems(dataList);
        // The RecyclerView shows the wrapper, not the product adapter, so redraws go through the
        // wrapper (see notifyDataSetChanged).
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mulOnhandProductAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // This listener drives the footer state as scrolling reaches the end of the list.
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // Order matters: the adapter and the static instance field must exist before these calls,
        // because RefreshItems clears the adapter at once and the replies are applied through the
        // static field.
        GetProductSort(StorageID);
        RefreshItems();
    }

    /**
     * Called by the static handler for message 110 once the sort list has loaded; before that,
     * this class gives et_sort no click listener.
     */
    public void InitProductSort(ArrayList<StorageContent.DummyItem> dataList){
        et_sort.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh dialog from the list captured at wiring time, with one
                // sheet item per entry; the back key and outside touches do not dismiss it.
                ActionSheetDialog dialog = new ActionSheetDialog(SelectMulOnhandProductActivity.this);
                dialog.builder();
                dialog.setTitle("选择仓库");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                for (int i =0;i< dataList.size();i++ ) {
                    // Captured once per iteration so that each sheet item's listener passes its
                    // own entry. For this list, the entry's StorageID field holds the SortID
                    // parsed in GetProductSort.
                    final StorageContent.DummyItem item = dataList.get(i);
                    dialog.addSheetItem(item.StorageName, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    SetProductSort(item.StorageID,item.StorageName);
                                }
                            });
                }
                dialog.show();
            }
        });

    }

    /**
     * Stores the chosen sort, shows its name followed by ▼ in et_sort and reloads under the new
     * filter; for example, picking the entry with id 0 sends SortID 0.
     */
    public void SetProductSort(int SortID,String SortName){
        this.SortID = SortID;
        et_sort.setText(SortName+"▼");
        RefreshItems();
    }

    /**
     * Called by the static handler for message 200 with the storage entries parsed from the
     * storage service; it wires et_storage the same way InitProductSort wires et_sort.
     */
    public void InitStorage(ArrayList<StorageContent.DummyItem> dataList){
        et_storage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(SelectMulOnhandProductActivity.this);
                dialog.builder();
                dialog.setTitle("选择仓库");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                for (int i =0;i< dataList.size();i++ ) {
                    final StorageContent.DummyItem item = dataList.get(i);
                    dialog.addSheetItem(item.StorageName, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    SetStorage(item.StorageID,item.StorageName);
                                }
                            });
                }
                dialog.show();
            }
        });
    }

    /**
     * Replaces the storage filter that came from the intent and reloads; the name is shown without
     * the ▼ marker that SetProductSort adds.
     */
    public void SetStorage(int StorageID,String StorageName){
        this.StorageID = StorageID;
        et_storage.setText(StorageName);
        RefreshItems();
    }

    /**
     * Serializes the rows before finish, so the result carries the rows that are checked at the
     * moment of submit under the key "Detail".
     */
    public void SelectReturn(){
        Intent in = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("Detail",DetailToJson());
        in.putExtras(bundle);
        selectMulOnhandProductActivity.setResult(RESULT_OK, in);
        selectMulOnhandProductActivity.finish(); //结束
    }

    /**
     * Walks the adapter's sorted list and writes one JSON object for each checked row into an
     * array, returning the array's text. Example: with three rows of which only the second has
     * IsSel 1, the result is a one-element array.
     */
    private String DetailToJson(){
        SortedList<MoveDetailContent.DummyItem> mSortedList = mulOnhandProductAdapter.getList();
        String jsonresult = "";
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray jsonarray = new JSONArray();
            for (int i =0;i<mSortedList.size();i++){
                MoveDetailContent.DummyItem item = mSortedList.get(i);
                // Only rows with IsSel equal to 1 are written; when none are checked, the result
                // is "[]".
                if (item.IsSel ==1) {
                    jsonObj = new JSONObject();
                    jsonObj.put("ProductID", item.ProductID);
                    jsonObj.put("ProductCode", item.ProductCode);
                    jsonObj.put("GoodsUnitName", item.GoodsUnitName);
                    jsonObj.put("ProductName", item.ProductName);
                    jsonObj.put("ProductSpec", item.ProductSpec);
                    jsonObj.put("ProductModal", item.ProductModal);
                    jsonObj.put("OnhandDetailID", item.OnhandDetailID);
                    jsonObj.put("StockPrice", item.StockPrice);
                    // The sale price goes out under the key UnitPrice, and StorageName is always
                    // sent empty.
                    jsonObj.put("UnitPrice",item.SalePrice);
                    jsonObj.put("StorageName","");
                    jsonObj.put("Color", item.Color);
                    // SelType 1 and 3 send StockQuantity. Any other SelType (the consume list)
                    // sends Remark in its place, which that list's loader fills with the on-hand
                    // Quantity.
                    if (IntegerUtil.IsEquals(SelType, 1)) {
                        jsonObj.put("StockQuantity",item.StockQuantity);
                    } else if (IntegerUtil.IsEquals(SelType, 3)) {
                        jsonObj.put("StockQuantity",item.StockQuantity);
                    }else{
                        jsonObj.put("StockQuantity", item.Remark);
                    }
                    jsonObj.put("MoveQuantity", item.MoveQuantity);
                    jsonObj.put("GoodsUnitName",item.GoodsUnitName);
                    // Remark carries GoodsSection, which each loader fills differently: empty for
                    // the zero-stock list, the storage name for the on-hand list and the goods
                    // section name for the consume list.
                    jsonObj.put("Remark", item.GoodsSection);
                    jsonarray.put(jsonObj);
                }
            }

            // Reached only when every put has succeeded; on a JSONException the method returns the
            // empty string instead of a partial array.
            jsonresult = jsonarray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonresult;
    }

    @Override
    protected void onActivityResult(int requestCode,int responseCode,Intent resultIntent){
        super.onActivityResult(requestCode, responseCode, resultIntent);
        // Only request code 101 together with RESULT_OK reloads; any other result leaves the list
        // as it is.
        if(requestCode == 101 && responseCode == RESULT_OK){
            RefreshItems();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.iv_select_product_back:
                this.finish();
                break;
            case R.id.iv_search:
                // Search reloads with the current text of edt_search as the key, together with the
                // current storage and sort.
                RefreshItems();
                break;
            case R.id.ll_submit:
                SelectReturn();
                break;
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive. Messages arriving after
     * it is gone or finishing are dropped. -1 appends an empty list and resets the footer to
     * Normal, -2 redraws, and -3, a failed load, shows the network-error footer (a list shorter
     * than a page has none), whose click runs loadMore, and a toast.
     */
    private static class PreviewHandler extends Handler {
        private WeakReference<SelectMulOnhandProductActivity> ref;

        PreviewHandler(SelectMulOnhandProductActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference is checked on every message, because worker threads can post -3
            // after the user has left the screen.
            final SelectMulOnhandProductActivity activity = ref.get();

            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                // An empty list is appended, so neither the rows nor mCurrentCounter change; only
                // the footer goes back to Normal.
                case -1:
                    SelectMulOnhandProductActivity.mulOnhandProductAdapter.getItemCount();
                    ArrayList<MoveDetailContent.DummyItem> newList = new ArrayList<MoveDetailContent.DummyItem>();
                    activity.addItems(newList);
                    RecyclerViewStateUtils.setFooterViewState(activity.mRecyclerView, LoadingFooter.State.Normal);
                    break;
                case -2:
                    activity.notifyDataSetChanged();
                    break;
                case -3:
                    // Passing mFooterClick lets a tap on the error footer call loadMore.
                    RecyclerViewStateUtils.setFooterViewState(activity, activity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, activity.mFooterClick);
                    Toast.makeText(activity, "加载出错，请重试！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Redraws through the wrapper so that the header and footer positions stay in step with the
     * rows.
     */
    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }


    /**
     * Every page of rows enters here, so mCurrentCounter equals the number of rows added since the
     * last ClearItems.
     */
    private void addItems(ArrayList<MoveDetailContent.DummyItem> list) {
        mulOnhandProductAdapter.addItems(list);
        mCurrentCounter += list.size();
    }

    private void removeItem(int position) {
        mulOnhandProductAdapter.removeItem(position);
    }

    /**
     * The adapter is emptied at once and the request runs on a worker thread, so the rows shown
     * afterwards come only from the message with what 100 that answers this request. SelType 1
     * uses the on-hand list, 3 the zero-stock list and any other value the consume list.
     */
    private void RefreshItems(){
        // The list is emptied before the request, so the old rows disappear even if the new
        // request fails or returns no response.
        mulOnhandProductAdapter.clearItems();
        // The key is read at request time; an empty search box sends an empty Key.
        String key = edt_search.getText().toString();
        if (IntegerUtil.IsEquals(SelType,1)){
            GetProductList(StorageID,SortID,key);
        }else if (IntegerUtil.IsEquals(SelType,3)){
            GetProductListZeroStock(StorageID,SortID,key);
        }
        else{
            GetConsumeProductList(StorageID,SortID,key);
        }
    }

    /**
     * Empties the list and the row counter together, so the scroll listener starts counting from
     * 0.
     */
    private void ClearItems(){
        mulOnhandProductAdapter.clearItems();
        mCurrentCounter = 0;
    }

    private void loadMore() {
        // Shows the Loading footer; while it is shown, onLoadNextPage returns early.
        RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
    }

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // A Loading footer means a page is already pending, so reaching the end again is
            // ignored.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("IxreRex", "the state is Loading, just wait..");
                return;
            }

            // Example: after a reply of 8 rows, mCurrentCounter is 8 and 8 < 10 selects Loading;
            // after 25 rows it selects TheEnd.
            if (mCurrentCounter < TOTAL_COUNTER) {
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(SelectMulOnhandProductActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    /**
     * Attached to the footer only in the network-error state that PreviewHandler's -3 case sets.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };

    /**
     * Results from the worker threads come back here. 100 appends a page of products when arg1
     * names the latest request (an older one's late reply is dropped), 110 wires
     * the sort chooser and 200 wires the storage chooser, always on the instance held in
     * selectMulOnhandProductActivity.
     */
    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // requestNo is read when the message is handled. Example: if the key changes twice,
            // replies tagged 1 and 2 may arrive in either order, and only the one whose arg1
            // equals the current value 2 is shown.
            if (msg.what == 100 && msg.arg1 == requestNo) {

                ArrayList<MoveDetailContent.DummyItem> dataList = (ArrayList<MoveDetailContent.DummyItem>)msg.obj;
                // Rows are appended rather than replaced, which relies on RefreshItems having
                // cleared the adapter when the request was issued.
                selectMulOnhandProductActivity.addItems(dataList);
            }
            // The sort list carries no request number, so every 110 reply rewires et_sort.
            if (msg.what == 110) {
                ArrayList<StorageContent.DummyItem> dataList = (ArrayList<StorageContent.DummyItem>)msg.obj;
                selectMulOnhandProductActivity.InitProductSort(dataList);
            }
            if (msg.what == 200){
                ArrayList<StorageContent.DummyItem> dataList = (ArrayList<StorageContent.DummyItem>)msg.obj;
                selectMulOnhandProductActivity.InitStorage(dataList);
            }
        }
    };

    /*获得用品分类 */
    private static void GetProductSort(final int StorageID) {
        // The SOAP call runs off the main thread, and its result reaches the UI only through the
        // static handler as message 110.
        ExecutorFactory.executeThread(new Runnable() {

            @Override
            public void run() { // 调用WebService
                try {
                    String serviceName = "ProductSortGetList";

                    // Each call sends the verify info plus two empty properties named
                    // x_return_status and x_return_mesg.
                    SoapObject so = new SoapObject(myApp.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    // A null response posts nothing, which leaves et_sort without a listener.
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // The JSON text is read from the third property of the reply body, at
                        // index 2.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);

                        String sRet = sp.getValue().toString();

                        JSONObject jsonObject = new JSONObject(sRet);
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        ArrayList<StorageContent.DummyItem> dataList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is fetched with getString and parsed again; for an
                            // object element, getString returns its JSON text.
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // SortID arrives as a string and is parsed; a value that is not a
                            // number throws into the catch below, and then no 110 is posted.
                            int StorageID  = Integer.parseInt(jo2.getString("SortID"));
                            String StorageName = jo2.getString("SortName");
                            StorageContent.DummyItem item = StorageContent.createDummyItem(i, StorageID, StorageName);
                            dataList.add(item);
                        }
                        // One extra entry with SortID 0 named "全部" is appended last. Its position
                        // key is length+1, so after three entries numbered 0 to 2 it gets 4.
                        StorageContent.DummyItem item = StorageContent.createDummyItem(jsonArray.length()+1, 0, "全部");
                        dataList.add(item);
                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 110;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // This path posts no -3 and logs nothing, so a failure leaves et_sort without
                    // a listener.
                    String errMsg = ex.getMessage();
                }
            }
        });
    }

    /*获得仓库信息 */
    private static void GetStorageInfo() {
        // Follows the pattern of GetProductSort but posts message 200, and builds its URL from the
        // webservice_domain and webservice_url_logic resources instead of AppWebServerAddress.
        ExecutorFactory.executeThread(new Runnable() {

            @Override
            public void run() { // 调用WebService
                try {
                    String serviceName = "InvStorageInfoGetListForApp";

                    SoapObject so = new SoapObject(myApp.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.getString(R.string.webservice_domain)+myApp.getString(R.string.webservice_url_logic);
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);

                        String sRet = sp.getValue().toString();

                        JSONObject jsonObject = new JSONObject(sRet);
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        ArrayList<StorageContent.DummyItem> dataList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // StorageID is parsed from its string form, and a bad value ends in
                            // the catch with nothing posted.
                            int StorageID  = Integer.parseInt(jo2.getString("StorageID"));
                            String StorageName = jo2.getString("StorageName");
                            StorageContent.DummyItem item = StorageContent.createDummyItem(i, StorageID, StorageName);
                            dataList.add(item);
                        }
                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 200;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // A failure posts nothing, which leaves et_storage without a listener.
                    String errMsg = ex.getMessage();
                }
            }
        });
    }

    /*获得0库存列表 */
    private static void GetProductListZeroStock(final int StorageID,final int SortID,final String Key){
        // The request number is taken on the calling thread before the worker starts, so the tag
        // matches the requestNo that was current when the filters were read.
        final int sent = ++requestNo;
        ExecutorFactory.executeThread(new Runnable() {

            @Override
            public void run() { // 调用WebService
                // Stays empty for every row of this list, so DetailToJson sends an empty Remark
                // for it.
                String GoodsSection = "";

                try {
                    String serviceName = "InvOnhandDetailGetZeroStockForApp";

                    SoapObject so = new SoapObject(selectMulOnhandProductActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    // The three filters are final copies taken when the request was issued, so
                    // later changes on screen do not alter this request.
                    so.addProperty("StorageID", StorageID);
                    so.addProperty("SortID",SortID);
                    so.addProperty("Key", Key);


                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);

                        String sRet = sp.getValue().toString();

                        JSONObject jsonObject = new JSONObject(sRet);
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        ArrayList<MoveDetailContent.DummyItem> dataList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // Row ids run from 1 to n in reply order, for example 1, 2, 3 for
                            // three rows; the string is parsed back to an int for createDummyItem.
                            String ID = String.valueOf(i + 1);
                            String ProductID = jo2.getString("ProductID");
                            String ProductCode = jo2.getString("ProductCode");
                            String ProductName = jo2.getString("ProductName");
                            String ProductSpec = jo2.getString("ProductSpec");
                            String ProductModal = jo2.getString("ProductModal");
                            String GoodsUnitName = jo2.getString("GoodsUnitName");
                            String OnhandQuantity = jo2.getString("Quantity");
                            // Every row of this list starts with a move quantity of "0".
                            String MoveQuantity = "0";
                            String OnhandDetailID = jo2.getString("DetailID");
                            String StockPrice = jo2.getString("AvePrice");
                            String SalePrice = jo2.getString("SalePrice");
                            String Color = jo2.getString("Color");
                            String Remark = jo2.getString("DetailID");

                            MoveDetailContent.DummyItem item = MoveDetailContent.createDummyItem(Integer.parseInt(ID), ProductID, ProductCode,
                                    ProductName, ProductSpec, ProductModal, GoodsUnitName, OnhandQuantity, MoveQuantity, "", OnhandDetailID, GoodsSection, StockPrice, SalePrice, Color,Remark);
                            dataList.add(item);
                        }
                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 100;
                        // arg1 carries the request number, so the handler drops this reply if a
                        // newer request has been issued since.
                        msg.arg1 = sent;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    String errMsg = ex.getMessage();
                    Log.d(TAG,String.valueOf(errMsg));
                    // Goes to the instance's PreviewHandler, which ignores it once the activity is
                    // finishing. A null response, by contrast, posts nothing and leaves the list
                    // empty.
                    selectMulOnhandProductActivity.mHandler.sendEmptyMessage(-3);
                }
            }
        });
    }

    /*获得仓库明细列表 */
    private static void GetProductList(final int StorageID,final int SortID,final String Key){
        // Same flow as GetProductListZeroStock, but against the on-hand service, and with
        // GoodsSection read from each row.
        final int sent = ++requestNo;
        ExecutorFactory.executeThread(new Runnable() {

            @Override
            public void run() { // 调用WebService
                try {
                    String serviceName = "InvOnhandDetailGetForApp";

                    SoapObject so = new SoapObject(selectMulOnhandProductActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    so.addProperty("StorageID", StorageID);
                    so.addProperty("SortID",SortID);
                    so.addProperty("Key", Key);


                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);

                        String sRet = sp.getValue().toString();

                        JSONObject jsonObject = new JSONObject(sRet);
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        ArrayList<MoveDetailContent.DummyItem> dataList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            String ID = String.valueOf(i + 1);
                            String ProductID = jo2.getString("ProductID");
                            String ProductCode = jo2.getString("ProductCode");
                            String ProductName = jo2.getString("ProductName");
                            String ProductSpec = jo2.getString("ProductSpec");
                            String ProductModal = jo2.getString("ProductModal");
                            String GoodsUnitName = jo2.getString("GoodsUnitName");
                            String OnhandQuantity = jo2.getString("Quantity");
                            String MoveQuantity = "0";
                            String OnhandDetailID = jo2.getString("DetailID");
                            // GoodsSection takes the row's storage name, which DetailToJson sends
                            // back as Remark.
                            String GoodsSection = jo2.getString("StorageName");
                            String StockPrice = jo2.getString("AvePrice");
                            String SalePrice = jo2.getString("SalePrice");
                            String Color = jo2.getString("Color");
                            String Remark = jo2.getString("DetailID");

                            MoveDetailContent.DummyItem item = MoveDetailContent.createDummyItem(Integer.parseInt(ID), ProductID, ProductCode,
                                    ProductName, ProductSpec, ProductModal, GoodsUnitName, OnhandQuantity, MoveQuantity, "", OnhandDetailID, GoodsSection, StockPrice, SalePrice, Color,Remark);
                            dataList.add(item);
                        }
                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 100;
                        msg.arg1 = sent;
                        // A reply tagged with an older number than requestNo is discarded by the
                        // handler.
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    String errMsg = ex.getMessage();
                    Log.d(TAG,String.valueOf(errMsg));
                    // Any exception while calling or parsing, including one missing key in one
                    // row, discards the whole page and shows the error footer.
                    selectMulOnhandProductActivity.mHandler.sendEmptyMessage(-3);
                }
            }
        });
    }

    /*获得领用仓库明细列表 */
    private static void GetConsumeProductList(final int StorageID,final int SortID,final String Key){
        // Same flow as GetProductList, but against the consume service, with a server-supplied
        // move quantity and a different source for GoodsSection.
        final int sent = ++requestNo;
        ExecutorFactory.executeThread(new Runnable() {

            @Override
            public void run() { // 调用WebService
                try {
                    String serviceName = "InvOnhandDetailGetForConsumeAndApp";

                    SoapObject so = new SoapObject(selectMulOnhandProductActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    so.addProperty("StorageID", StorageID);
                    so.addProperty("SortID",SortID);
                    so.addProperty("Key", Key);


                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);

                        String sRet = sp.getValue().toString();

                        JSONObject jsonObject = new JSONObject(sRet);
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        ArrayList<MoveDetailContent.DummyItem> dataList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            String ID = String.valueOf(i + 1);
                            String ProductID = jo2.getString("ProductID");
                            String ProductCode = jo2.getString("ProductCode");
                            String ProductName = jo2.getString("ProductName");
                            String ProductSpec = jo2.getString("ProductSpec");
                            String ProductModal = jo2.getString("ProductModal");
                            String GoodsUnitName = jo2.getString("GoodsUnitName");
                            String OnhandQuantity = jo2.getString("Quantity");
                            // Every key read with getString must be present; a single missing key
                            // throws JSONException, the whole page is lost and -3 is sent.
                            String CheckQuantity = jo2.getString("LastCheckQuantity");
                            String AllowQuantity = jo2.getString("InQuantity");
                            // Unlike the other two loaders, which start at "0", the move quantity
                            // here comes from the server.
                            String MoveQuantity =  jo2.getString("MoveQuantity");
                            String OnhandDetailID = jo2.getString("DetailID");
                            // GoodsSection takes GoodsSectionName here, and DetailToJson returns
                            // it as Remark.
                            String GoodsSection = jo2.getString("GoodsSectionName");
                            String StockPrice = jo2.getString("AvePrice");
                            String SalePrice = jo2.getString("SalePrice");
                            String Color = jo2.getString("Color");
                            // Remark carries the on-hand quantity that DetailToJson returns as
                            // StockQuantity for this list.
                            String Remark = jo2.getString("Quantity");

                            MoveDetailContent.DummyItem item = MoveDetailContent.createDummyItem(Integer.parseInt(ID), ProductID, ProductCode,
                                    ProductName, ProductSpec, ProductModal, GoodsUnitName, OnhandQuantity, MoveQuantity, "", OnhandDetailID, GoodsSection, StockPrice, SalePrice, Color,Remark);
                            dataList.add(item);
                        }
                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 100;
                        msg.arg1 = sent;
                        // The tagged page goes to the static handler, which appends it only while
                        // this request is still the latest.
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    String errMsg = ex.getMessage();
                    Log.d(TAG,String.valueOf(errMsg));
                    // Sends -3 so the footer shows the network error and a toast appears.
                    selectMulOnhandProductActivity.mHandler.sendEmptyMessage(-3);
                }
            }
        });
    }

}

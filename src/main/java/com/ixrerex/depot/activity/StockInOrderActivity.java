/*
 * Drives a stock-in screen that receives goods against a vendor's open purchase-order lines.
 * onCreate wires the views and the row adapter, stores itself in a static field and starts a
 * worker that loads the storages. Each worker makes one SOAP call and posts a coded Message to the
 * static handler, which calls back into that stored instance on the main thread. Picking a vendor
 * replaces the rows with that vendor's order lines; a scanned barcode is looked up and, if
 * unknown, offered for adding. Submitting checks storage, vendor and rows, then sends a signed
 * header and the selected rows. The static instance, adapter and application fields are shared by
 * the workers and both handlers, so onCreate must run before any worker starts.
 */
package com.ixrerex.depot.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlavo.EndlessRecyclerOnScrollListener;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.StockInOrderAdapter;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.model.OrderStorageDetailContent;
import com.ixrerex.depot.model.ProductContent;
import com.ixrerex.depot.model.StorageContent;
import com.ixrerex.depot.pop.CaptureActivity;
import com.ixrerex.depot.pop.ProductAddActivity;
import com.ixrerex.depot.pop.SelectProductActivity;
import com.ixrerex.depot.pop.SelectVendorActivity;
import com.ixrerex.depot.utils.LoadingFooter;
import com.ixrerex.depot.utils.RecyclerViewStateUtils;
import com.ixrerex.depot.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StockInOrderActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = StockInOrderActivity.class.getSimpleName();

    /**
     * Set in onCreate and read by every worker for the server address and for the verify info sent
     * as UserInfo; it stays null until the first onCreate runs.
     */
    public static BaseApplication myApp;

    /**
     * The most recently created instance. The static handler and every worker reach the screen
     * only through this field, so results land on whichever instance last ran onCreate.
     */
    private static StockInOrderActivity stockInOrderActivity;
    ImageView iv_stockin_back;
    LinearLayout ll_submit_storage;
    TextView tv_storage_date, tv_total_quantity;
    EditText et_storage, et_vendor, et_barcode;
    /**
     * Both start at 0, and SummitStorage refuses to submit while either is still 0. SetStorage
     * sets StorageID, and the vendor result for request 101 sets VendorID.
     */
    int StorageID, VendorID;
    Button btn_select_product, btn_scan;
    /**
     * Static so that PreviewHandler, a static nested class, can read the row count without the
     * activity; it is replaced on each onCreate.
     */
    private static StockInOrderAdapter storageDetailAdapter = null;

    private RecyclerView mRecyclerView = null;
    /**
     * Limit for the endless-scroll listener: once mCurrentCounter reaches it, the footer shows
     * TheEnd instead of calling loadMore.
     */
    public int TOTAL_COUNTER = 10;
    private static final int REQUEST_COUNT = 10;
    /**
     * Counts the rows added through addItems, and ClearItems resets it to 0. initList adds
     * straight to the adapter, so rows it loads are not counted here.
     */
    private int mCurrentCounter = 0;
    /**
     * Holds the activity only weakly, so a queued message does not keep a finished screen in
     * memory.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);

    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;

    /**
     * Binds to the looper of the thread that first loads this class, and every worker result is
     * handled there. Codes: 100 storages, 200/201 submit result, 300 product found, 301/302
     * barcode not found, 800 purchase-order lines, 900 a failed load's text to show.
     */
    private static Handler handler = new Handler() {
        @SuppressWarnings("unchecked")

        @Override
        public void handleMessage(Message msg) {
            // InitStorage keeps this list and builds the storage picker from it on each tap.
            if (msg.what == 100) {
                ArrayList<StorageContent.DummyItem> dataList = (ArrayList<StorageContent.DummyItem>)msg.obj;
                stockInOrderActivity.InitStorage(dataList);
            }

            if(msg.what==101){
                String sRet = msg.obj.toString();
                if(sRet.equals("S")){

                }
            }

            if(msg.what==200){
                Toast.makeText(stockInOrderActivity.getApplicationContext(), "入库提交成功！", Toast.LENGTH_SHORT).show();
                stockInOrderActivity.finish();
            }

            if(msg.what==201){
                Toast.makeText(stockInOrderActivity.getApplicationContext(), "入库提交出错，请重试！", Toast.LENGTH_SHORT).show();
            }

            // ScanAddProduct receives only the first product of the list, so when several products
            // share a barcode, the one the server lists first is used.
            if(msg.what==300){//返回商品信息
                ArrayList<ProductContent.DummyItem> dataList = (ArrayList<ProductContent.DummyItem>)msg.obj;
                if(dataList.size()==0){
                    Toast.makeText(stockInOrderActivity.getApplicationContext(), "没查到该条码的商品！", Toast.LENGTH_SHORT).show();
                }
                else{
                    stockInOrderActivity.ScanAddProduct(dataList.get(0));
                }
            }

            // 301 (status other than S) and 302 (status S but an empty List) both carry the
            // scanned barcode and lead to the same prompt to create a product for it.
            if(msg.what==301){
                String BarCode = msg.obj.toString();
                stockInOrderActivity.ConfirmAddProduct(BarCode);
            }

            if(msg.what==302){
                String BarCode = msg.obj.toString();
                stockInOrderActivity.ConfirmAddProduct(BarCode);
            }

            // Lines for the chosen vendor replace the rows of any vendor chosen before.
            if (msg.what == 800) {//返回商品信息
                ArrayList<OrderStorageDetailContent.DummyItem> dataList = (ArrayList<OrderStorageDetailContent.DummyItem>) msg.obj;
                stockInOrderActivity.initList(dataList);
            }

            // The text comes from the worker that failed, so each toast names which load went
            // wrong.
            if (msg.what == 900) {
                Toast.makeText(stockInOrderActivity.getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Order matters here: myApp and stockInOrderActivity are assigned before GetStorageInfo runs,
     * because its worker reads both as soon as it starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_in_order);

        myApp = BaseApplication.baseApplication;
        stockInOrderActivity = this;

        iv_stockin_back = (ImageView) findViewById(R.id.iv_stockin_back);
        iv_stockin_back.setOnClickListener(this);

        tv_storage_date = (TextView) findViewById(R.id.tv_storage_date);
        // The storage date shows today in yyyy-MM-dd form. It is sent unchanged as StorageDate on
        // submit.
        String CurrDate = StringUtil.getCurrDate("yyyy-MM-dd");
        tv_storage_date.setText(CurrDate);
        tv_total_quantity = (TextView) findViewById(R.id.tv_total_quantity);
        et_storage = (EditText) findViewById(R.id.et_storage);
        et_vendor = (EditText) findViewById(R.id.et_vendor);
        et_vendor.setOnClickListener(this);
        ll_submit_storage = (LinearLayout) findViewById(R.id.ll_submit_storage);
        ll_submit_storage.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_storage_detail);
        // The list starts with no rows, so mCurrentCounter starts at 0 and the first real rows
        // come from a vendor pick.
        final ArrayList<OrderStorageDetailContent.DummyItem> dataList = new ArrayList<>();
        mCurrentCounter = dataList.size();

        storageDetailAdapter = new StockInOrderAdapter(StockInOrderActivity.this);
        storageDetailAdapter.addItems(dataList);

        // The row adapter is wrapped so that the scroll listener can show a loading footer below
        // the rows. Row changes still go through storageDetailAdapter.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(storageDetailAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        storageDetailAdapter.setOnItemListener(new StockInOrderAdapter.OnItemListener() {
            @Override
            public void onClick(View v, int position, String txt) {
            }
        });


        // Runs last, after the static fields its worker and the handler depend on are set.
        GetStorageInfo();
    }

    /**
     * Dispatches by view id. In onCreate this listener is set on the back image, the vendor field
     * and the submit area. The request codes used here (99 for a scan, 101 for a vendor) choose
     * the branch in onActivityResult.
     */
    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.iv_stockin_back:
                this.finish();
                break;

            case R.id.btn_scan:
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(getApplicationContext(), CaptureActivity.class);
                startActivityForResult(openCameraIntent, 99);
                break;

            case R.id.btn_select_product:
                Intent selectProductIntent = new Intent();
                selectProductIntent.setClass(getApplicationContext(), SelectProductActivity.class);
                startActivityForResult(selectProductIntent, 102);
                break;

            case R.id.ll_submit_storage:
                // Submitting first asks for confirmation; the checks in SummitStorage run only
                // after the user confirms.
                ConfirmSummitStoraget();
                break;

            case R.id.et_vendor:
                Intent intent = new Intent(this, SelectVendorActivity.class);
                startActivityForResult(intent, 101);
                break;
        }
    }

    /**
     * Replaces every current row with ITEMS. This is the path for message 800, the purchase-order
     * lines of a newly chosen vendor.
     */
    private void initList(ArrayList<OrderStorageDetailContent.DummyItem> ITEMS) {
        ClearItems();
        storageDetailAdapter.addItems(ITEMS);
    }

    /**
     * Drops a message once the activity has been collected or is finishing, so the footer is never
     * changed on a dead screen. Case -1 passes an empty list, which addItems ignores, and then
     * sets the footer back to Normal. Case -2 redraws through the wrapping adapter. Case -3 shows
     * a network-error footer whose tap runs mFooterClick.
     */
    private static class PreviewHandler extends Handler {
        private WeakReference<StockInOrderActivity> ref;

        PreviewHandler(StockInOrderActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final StockInOrderActivity activity = ref.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case -1:
                    int currentSize = storageDetailAdapter.getItemCount();
                    ArrayList<OrderStorageDetailContent.DummyItem> newList = new ArrayList<>();
                    activity.addItems(newList);
                    RecyclerViewStateUtils.setFooterViewState(activity.mRecyclerView, LoadingFooter.State.Normal);
                    break;
                case -2:
                    activity.notifyDataSetChanged();

                    break;
                case -3:
                    RecyclerViewStateUtils.setFooterViewState(activity, activity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, activity.mFooterClick);
                    break;

            }


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode other than RESULT_OK or RESULT_CANCELED is treated as a scan error.
        switch (requestCode) {
            case 99:
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK scan must carry a RESULT extra. The barcode goes to a worker
                    // that answers with message 300, 301, 302 or 900.
                    String BarCode = data.getExtras().getString("RESULT");
                    GetProductInfoByBarCode(BarCode);
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_cancel_scan), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_scan_error), Toast.LENGTH_SHORT).show();
                }
                break;

            case 101:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // VendorID is the value that SummitStorage checks and sends; the field shows
                    // only the vendor name.
                    VendorID = bundle.getInt("VendorID");
                    String VendorCode = bundle.getString("VendorCode");
                    String VendorName = bundle.getString("VendorName");
                    et_vendor.setText(VendorName);
                    // Choosing a vendor drops the lines of the vendor before and immediately
                    // requests this vendor's open purchase-order lines (message 800).
                    ClearItems();
                    GetPoLines(VendorID);
                }
                break;

            case 103:
                if (resultCode == RESULT_OK) {
                    String ProductID = data.getExtras().getString("ProductID");
                }
                break;
        }
    }

    public void ScanAddProduct(ProductContent.DummyItem pitem) {
    }

    /**
     * The positive button opens ProductAddActivity with the barcode as the BarCode extra and
     * request code 103, whose result comes back to onActivityResult. The negative button only
     * closes the dialog.
     */
    public void ConfirmAddProduct(final String BarCode) {
        new AlertDialog.Builder(this).setTitle("未找到该条码的商品").setMessage("是否现在添加该条码商品？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("BarCode", BarCode);
                        intent.setClass(stockInOrderActivity, ProductAddActivity.class);
                        stockInOrderActivity.startActivityForResult(intent, 103);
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
     * Sums Quntity over every row, selected or not, e.g. "2" and "3.5" give "5.5". An empty
     * Quntity, as a purchase-order line has until a quantity is typed, counts as 0; any other
     * value must parse as a float.
     */
    private void CalcTotalQuantity() {
        float TotalQuantity = 0.0f;
        SortedList<OrderStorageDetailContent.DummyItem> mSortedList = storageDetailAdapter.getList();
        for (int i = 0; i < mSortedList.size(); i++) {
            float Quantity = StringUtil.isNullOrEmpty(mSortedList.get(i).Quntity) ? 0 : Float.valueOf(mSortedList.get(i).Quntity);
            TotalQuantity += Quantity;
        }
        // String.valueOf on a float always prints a decimal part. For example, an empty list shows
        // "0.0", and rows with "2" and "3" show "5.0".
        tv_total_quantity.setText(String.valueOf(TotalQuantity));
    }

    /**
     * The dialog only asks for confirmation. SummitStorage does the checks afterwards and may
     * still stop with a toast.
     */
    public void ConfirmSummitStoraget() {
        new AlertDialog.Builder(this).setTitle("系统提示").setMessage("确认提交当前入库单吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stockInOrderActivity.SummitStorage();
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
     * The checks run in this order and stop at the first failure: storage, then vendor, then row
     * count. String.valueOf(x).equals("0") is true exactly when x is 0.
     */
    private void SummitStorage() {
        if (String.valueOf(StorageID).equals("0")) {
            Toast.makeText(getApplicationContext(), "请选择库房！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (String.valueOf(VendorID).equals("0")) {
            Toast.makeText(getApplicationContext(), "请选择供应商！", Toast.LENGTH_SHORT).show();
            return;
        }
        // This counts all rows, selected or not; DetailToJson later keeps only the rows whose
        // IsSel is 1.
        SortedList<OrderStorageDetailContent.DummyItem> mSortedList = storageDetailAdapter.getList();
        if (String.valueOf(mSortedList.size()).equals("0")) {
            Toast.makeText(getApplicationContext(), "请选择入库明细！", Toast.LENGTH_SHORT).show();
            return;
        }

        String StorageDate = tv_storage_date.getText().toString();
        // TreeMap orders its keys by natural String order. The map that createSign receives
        // therefore iterates as HasOrder, RequestDate, StorageDate, StorageID, VendorID, whatever
        // the insertion order.
        SortedMap<String, String> signParams = new TreeMap<String, String>();
        signParams.put("StorageID", String.valueOf(StorageID));
        signParams.put("VendorID", String.valueOf(VendorID));
        signParams.put("StorageDate", StorageDate);
        signParams.put("HasOrder", "1");
        // RequestDate is the current time to the second, in yyyyMMddHHmmss form.
        String CurrDate = StringUtil.getCurrDate("yyyyMMddHHmmss");
        signParams.put("RequestDate", CurrDate);
        // sign is computed before it is put into the map, so only the five fields above are passed
        // to createSign. The map given to getRequestXml has six keys, with sign last, because
        // lowercase 's' sorts after every uppercase letter.
        String sign = StringUtil.createSign("UTF-8", signParams);
        signParams.put("sign", sign);
        String sHeader = StringUtil.getRequestXml(signParams);

        String sDetail = DetailToJson(mSortedList);
        StorageSubmit(sHeader, sDetail);
    }

    /**
     * Builds a JSON array with one object per row whose IsSel is 1, in list order. For example,
     * three rows with only the second one selected give a one-element array, and no selected rows
     * give "[]". Quantity is sent as the row's Quntity string, so an untyped quantity goes as an
     * empty string. On JSONException the method returns the empty string it started with.
     */
    private String DetailToJson(SortedList<OrderStorageDetailContent.DummyItem> mSortedList) {
        String jsonresult = "";
        JSONObject json = new JSONObject();
        try {
            JSONArray jsonarray = new JSONArray();
            for (int i = 0; i < mSortedList.size(); i++) {
                OrderStorageDetailContent.DummyItem item = mSortedList.get(i);
                if (item.IsSel == 1) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("ProductID", item.ProductID);
                    jsonObj.put("ProductCode", item.ProductCode);
                    jsonObj.put("Quantity", item.Quntity);
                    jsonObj.put("UnitPrice", item.UnitPrice);
                    jsonObj.put("HeaderID", item.HeaderID);
                    jsonObj.put("LineID", item.LineID);
                    jsonarray.put(jsonObj);
                }
            }
            jsonresult = jsonarray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonresult;
    }

    /**
     * Opens a dialog prefilled with one row's code, name, price and quantity, and id identifies
     * that row for the buttons. OK hands the typed quantity, the price and the dialog itself to
     * UpdateStorageQuantity, which closes it. Delete removes the row, then closes the dialog. Any
     * exception while the dialog is built is caught and ignored.
     */
    public void StorageDetailEdit(Context context, final int id, final String ProductCode, String ProductName, String UnitPrice, String Quantity) {
        try {
            final Dialog localDialog = new Dialog(context, R.style.DialogStyle);
            localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            localDialog.setContentView(R.layout.dialog_storage_detail_edit);
            TextView tv_dialog_title = (TextView) localDialog.findViewById(R.id.tv_dialog_title);
            TextView tv_field_title = (TextView) localDialog.findViewById(R.id.tv_field_title);

            final EditText et_product_code = (EditText) localDialog.findViewById(R.id.et_product_code);
            final EditText et_product_name = (EditText) localDialog.findViewById(R.id.et_product_name);
            final EditText et_storage_quantity = (EditText) localDialog.findViewById(R.id.et_storage_quantity);
            final EditText et_storage_price = (EditText) localDialog.findViewById(R.id.et_storage_price);

            et_product_code.setText(ProductCode);
            et_product_name.setText(ProductName);
            et_storage_price.setText(UnitPrice);
            et_storage_quantity.setText(Quantity);

            Button btn_ok = (Button) localDialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String StorageQuantity = et_storage_quantity.getText().toString();
                    String StoragePrice = et_storage_price.getText().toString();
                    UpdateStorageQuantity(id, StorageQuantity, StoragePrice, localDialog);
                }
            });

            Button btn_cancel = (Button) localDialog.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    localDialog.dismiss();
                }
            });

            Button btn_delete = (Button) localDialog.findViewById(R.id.btn_delete);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteStorageDetail(id);
                    localDialog.dismiss();
                }
            });


            localDialog.show();
            WindowManager.LayoutParams localLayoutParams = localDialog.getWindow().getAttributes();
            // dimAmount ranges from 0 (no dimming) to 1 (fully dark); 0.55 darkens the screen
            // behind the dialog a little over half.
            localLayoutParams.dimAmount = 0.55F;
            localDialog.getWindow().setAttributes(localLayoutParams);
            // FLAG_DIM_BEHIND makes the dimAmount of 0.55 above take effect.
            localDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Called by the edit dialog's OK button with that dialog, and it dismisses the dialog at the
     * end.
     */
    public void UpdateStorageQuantity(int id, String StorageQuantity, String StoragePrice, final Dialog dialog) {
        SortedList<OrderStorageDetailContent.DummyItem> mSortedList = storageDetailAdapter.getList();
        for (int i = 0; i < mSortedList.size(); i++) {
            if (String.valueOf(mSortedList.get(i).id) == String.valueOf(id)) {
                OrderStorageDetailContent.DummyItem item = mSortedList.get(i);
                break;
            }
        }
        dialog.dismiss();
    }

    /**
     * Finds the row by comparing ids as decimal text, removes it through the adapter and then
     * recomputes the total label, so the shown total matches the remaining rows.
     */
    public void DeleteStorageDetail(int id) {
        SortedList<OrderStorageDetailContent.DummyItem> mSortedList = storageDetailAdapter.getList();
        int pos = 0;
        for (int i = 0; i < mSortedList.size(); i++) {
            if (String.valueOf(mSortedList.get(i).id).equals(String.valueOf(id))) {
                OrderStorageDetailContent.DummyItem item = mSortedList.get(i);
                pos = i;
                break;
            }
        }
        storageDetailAdapter.removeItem(pos);
        CalcTotalQuantity();
    }

    /**
     * Until message 100 delivers the list, et_storage has no click listener here, so no storage
     * can be chosen and StorageID stays 0, which SummitStorage rejects. Each tap builds a new
     * action sheet that cannot be cancelled, with one entry per storage in list order.
     */
    public void InitStorage(final ArrayList<StorageContent.DummyItem> dataList){
        et_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(StockInOrderActivity.this);
                dialog.builder();
                dialog.setTitle("选择仓库");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                for (int i = 0; i < dataList.size(); i++) {
                    final StorageContent.DummyItem item = dataList.get(i);
                    // Each entry captures its own final item, so choosing an entry passes that
                    // storage's own ID and name to SetStorage.
                    dialog.addSheetItem(item.StorageName, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            SetStorage(item.StorageID, item.StorageName);
                        }
                    });
                }
                dialog.show();
            }
        });

    }

    /**
     * The stored StorageID is what SummitStorage checks and sends; the field shows only the name.
     */
    public void SetStorage(final int StorageID, final String StorageName) {
        this.StorageID = StorageID;
        et_storage.setText(StorageName);
    }

    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * An empty list changes nothing. Otherwise the rows are appended, mCurrentCounter grows by the
     * list size and the total is recomputed; for example, a two-row list on a counter of 3 makes
     * it 5.
     */
    private void addItems(ArrayList<OrderStorageDetailContent.DummyItem> list) {
        if(list.size()>0){
            OrderStorageDetailContent.DummyItem newitem = list.get(0);
            SortedList<OrderStorageDetailContent.DummyItem> mSortedList = storageDetailAdapter.getList();
            for(int i=0;i<mSortedList.size();i++){
                if(mSortedList.get(i).ProductID.equals(newitem.ProductID)){//商品已存在
                    OrderStorageDetailContent.DummyItem item = mSortedList.get(i);
                    break;
                }
            }
            storageDetailAdapter.addItems(list);
            mCurrentCounter += list.size();
            CalcTotalQuantity();
        }
    }

    private void removeItem(int position) {
        storageDetailAdapter.removeItem(position);

    }

    private void RefreshItems() {

    }

    /**
     * Removes every row and zeroes the counter that the scroll listener compares with
     * TOTAL_COUNTER.
     */
    private void ClearItems() {
        storageDetailAdapter.clearItems();
        mCurrentCounter = 0;
    }

    private void loadMore() {

    }

    /**
     * Runs when the list is scrolled to its end. A footer already in the Loading state means a
     * load is under way, so nothing else starts. A counter below TOTAL_COUNTER calls loadMore; at
     * or above it, the TheEnd footer is shown. For example, after 10 rows are added through
     * addItems, 10 is not below 10, so the end footer appears.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("DepotApp", "the state is Loading, just wait..");
                return;
            }

            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(StockInOrderActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };


    /**
     * Tapping the network-error footer set by PreviewHandler case -3 runs loadMore again.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //on footer click

            loadMore();
        }
    };

    /**
     * Loads storage choices on a worker thread. All the SOAP calls here use SOAP 1.2 with dotNet
     * enabled and a null SOAPAction. Response property 2 carries the JSON text with a "List"
     * array, and property 1 carries the status. An exception posts 900 with a text to show.
     */
    private static void GetStorageInfo() {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvStorageInfoGetListForApp";
                    SoapObject so = new SoapObject(stockInOrderActivity.getString(R.string.webservice_namespace), serviceName);
                    //传递的参数
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    // If getResponse is null, no message is posted, so et_storage gets no picker.
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();

                        JSONObject jsonObject = new JSONObject(sRet);
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        final ArrayList<StorageContent.DummyItem> dataList = new ArrayList<StorageContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each List element is read as text and parsed again as an object.
                            // StorageID arrives as a string and must parse as an int; otherwise
                            // the catch below posts 900.
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            int StorageID = Integer.parseInt(jo2.getString("StorageID"));
                            String StorageName = jo2.getString("StorageName");
                            // createDummyItem receives the zero-based index i as its first value.
                            StorageContent.DummyItem item = StorageContent.createDummyItem(i, StorageID, StorageName);
                            dataList.add(item);
                        }

                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 100;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    handler.sendMessage(handler.obtainMessage(900, "库房列表获取出错！"));
                }
            }
        });
    }


    /**
     * Looks up a scanned barcode. Status S with products posts 300 with the list; status S with an
     * empty List posts 302; any other status posts 301; an exception posts 900. Messages 301 and
     * 302 carry the scanned barcode.
     */
    private static void GetProductInfoByBarCode(final String BarCode) {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "ProductInfoGetForApp";
                    SoapObject so = new SoapObject(stockInOrderActivity.getString(R.string.webservice_namespace), serviceName);
                    //传递的参数
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("BarCode", BarCode);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        SoapPrimitive sp2 = (SoapPrimitive) ks.getProperty(1);
                        // Property 1 holds the status and property 2 the JSON text; the JSON is
                        // parsed only when the status is "S".
                        if (sp2.getValue().toString().equals("S")) {//商品存在
                            JSONObject jsonObject = new JSONObject(sRet);
                            JSONArray jsonArray = jsonObject.getJSONArray("List");
                            final ArrayList<ProductContent.DummyItem> dataList = new ArrayList<ProductContent.DummyItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                                // Products are numbered from 1, so the first product in List gets
                                // ID 1.
                                String ID = String.valueOf(i + 1);
                                String ProductID = jo2.getString("ProductID");
                                String ProductCode = jo2.getString("ProductCode");
                                String ProductName = jo2.getString("ProductName");
                                String ProductSpec = jo2.getString("ProductSpec");
                                String ProductModal = jo2.getString("ProductModal");
                                String StockPrice = jo2.getString("StockPrice");
                                String SalePrice = jo2.getString("SalePrice");
                                String BarCode = jo2.getString("BarCode");
                                String Color = jo2.getString("Color");
                                String Remark = jo2.getString("Remark");
                                ProductContent.DummyItem item = ProductContent.createDummyItem(Integer.parseInt(ID), ProductID, ProductCode, ProductName, ProductSpec, ProductModal, StockPrice, SalePrice, BarCode, Color, Remark, 0);
                                dataList.add(item);
                            }
                            Message msg = new Message();
                            if (dataList.size() > 0) {
                                msg.obj = dataList;
                                msg.what = 300;
                                handler.sendMessage(msg);
                            } else {
                                // BarCode here is the scanned parameter, because the BarCode
                                // declared inside the loop is out of scope once the loop ends.
                                msg.obj = BarCode;
                                msg.what = 302;//商品不存在，询问是否添加
                                handler.sendMessage(msg);
                            }
                        } else {//商品不存在，询问是否添加
                            Message msg = new Message();
                            msg.obj = BarCode;
                            msg.what = 301;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception ex) {
                    handler.sendMessage(handler.obtainMessage(900, "条码查询出错，请重试！"));
                }
            }
        });
    }

    /**
     * Fetches the chosen vendor's purchase-order lines that can still be received and posts them
     * as message 800, which replaces all rows. Each row gets a one-based id, AllowQuantity as its
     * order quantity and an empty Quantity, so a freshly loaded list totals 0 until quantities are
     * typed.
     */
    private static void GetPoLines(final int VendorID) {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SoapObject so = new SoapObject(stockInOrderActivity.getString(R.string.webservice_namespace), "PoLinesGetCanStorage");
                    //传递的参数
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    // Vendor_ID is sent as an int, the VendorID from the vendor picker.
                    so.addProperty("Vendor_ID", VendorID);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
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
                        final ArrayList<OrderStorageDetailContent.DummyItem> ITEMS = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            int id = i + 1;
                            String ProductID = jo2.getString("ProductID");
                            String ProductCode = jo2.getString("ProductCode");
                            String ProductName = jo2.getString("ProductName");
                            String ProductSpec = jo2.getString("ProductSpec");
                            String ProductModal = jo2.getString("ProductModal");
                            String UnitPrice = jo2.getString("UNIT_PRICE");
                            String PoQuantity = jo2.getString("AllowQuantity");
                            String Quantity = "";
                            // HeaderID and LineID are kept on each row so that DetailToJson can
                            // send them back with every selected line.
                            String HeaderID = jo2.getString("PO_HEADER_ID");
                            String LineID = jo2.getString("PO_LINE_ID");
                            String Remark = jo2.getString("Remark");
                            OrderStorageDetailContent.DummyItem item = OrderStorageDetailContent.createDummyItem(id, ProductID, ProductCode, ProductName, ProductSpec, ProductModal, UnitPrice, PoQuantity, Quantity, HeaderID, LineID, Remark, 0);
                            ITEMS.add(item);
                        }
                        Message msg = new Message();
                        msg.obj = ITEMS;
                        msg.what = 800;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    handler.sendMessage(handler.obtainMessage(900, "订单明细获取出错！"));
                }
            }
        });
    }

    /**
     * Sends the signed header XML and the detail JSON. Status "S" gives 200, which shows a toast
     * and closes the screen; any other status, or an exception, gives 201 and the user stays to
     * retry.
     */
    private static void StorageSubmit(final String StorageHeader, final String StorageDetail) {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvStorageListAddForApp";
                    SoapObject so = new SoapObject(stockInOrderActivity.getString(R.string.webservice_namespace), serviceName);
                    //传递的参数
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    so.addProperty("StorageHeader", StorageHeader);
                    so.addProperty("StorageDetail", StorageDetail);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    // A null response posts nothing, so the screen shows neither the success nor
                    // the error toast.
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Only the status in property 1 is read; the reply text in property 2 is
                        // not used here.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(1);
                        String sRet = sp.getValue().toString();
                        Message msg = new Message();
                        if (sRet.equals("S")) {
                            msg.what = 200;
                        } else {
                            msg.what = 201;
                        }
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // An exception during the call is reported the same way as a non-"S" status,
                    // so the rows stay on screen for another try.
                    handler.sendEmptyMessage(201);
                }
            }
        });
    }
}

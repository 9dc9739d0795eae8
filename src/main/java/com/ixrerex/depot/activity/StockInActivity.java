/*
 * Runs a stock-in form where the user picks a warehouse, an inbound type and either a vendor or a
 * department, then fills a list of product rows by typing a barcode, scanning with the camera or
 * picking products, edits or deletes rows, and submits the whole order. The warehouse list,
 * department list, barcode lookups and the submit each call a SOAP web service off the main
 * thread. They post their results to a static Handler, which acts on the screen through the static
 * stockInActivity reference set in onCreate. Rows live in the adapter's SortedList. addItems
 * merges rows by ProductID and numbers new rows from mCurrentCounter, and each change to the rows
 * recomputes the total quantity. Submitting validates the choices, signs a sorted header map,
 * serialises the rows to JSON and sends both behind a progress dialog.
 */
package com.ixrerex.depot.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evlavo.EndlessRecyclerOnScrollListener;
import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.StorageDetailAdapter;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.model.ProductContent;
import com.ixrerex.depot.model.StorageContent;
import com.ixrerex.depot.model.StorageDetailContent;
import com.ixrerex.depot.model.SysDeptContent;
import com.ixrerex.depot.pop.CaptureActivity;
import com.ixrerex.depot.pop.ProductAddActivity;
import com.ixrerex.depot.pop.SelectMulProductActivity;
import com.ixrerex.depot.pop.SelectVendorActivity;
import com.ixrerex.depot.utils.FloatUtil;
import com.ixrerex.depot.utils.IntegerUtil;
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

/**
 * The activity itself is the click listener for the back image, the scan and select buttons, the
 * vendor field and the submit bar; its onClick switch dispatches them by view id.
 */
public class StockInActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = StockInActivity.class.getSimpleName();
    /**
     * Static application reference assigned in onCreate. The background lookups read the verify
     * info, the server address and string resources through it, so it must be set before any of
     * them start.
     */
    public static BaseApplication myApp;

    /**
     * Static reference to the most recently created instance, assigned in onCreate. The static
     * handler and the static request methods reach the screen only through it, for example to read
     * the namespace string or to call InitStorage.
     */
    private static StockInActivity stockInActivity;

    ImageView iv_stockin_back;
    Button btn_scan;
    Button btn_select_product;
    TextView tv_storage_date;
    TextView tv_total_quantity;
    EditText et_storage;
    EditText et_storagetype;
    EditText et_barcode;
    EditText et_remark;
    EditText et_vendor;
    EditText et_dept;
    LinearLayout ll_submit_storage;

    private TableRow tr_vendor;
    private TableRow tr_dept;

    private RecyclerView mRecyclerView = null;
    /**
     * Limit compared against mCurrentCounter by the scroll listener: below 10 counted rows,
     * reaching the list end calls loadMore; at 10 or more the footer is switched to its end state.
     */
    public int TOTAL_COUNTER = 10;
    /**
     * Passed to RecyclerViewStateUtils whenever the footer state is set, together with the footer
     * state itself.
     */
    private static final int REQUEST_COUNT = 10;
    /**
     * Counts rows that were appended, not rows currently shown, so deleting a row does not lower
     * it. It is reset to 0 only by ClearItems.
     */
    private int mCurrentCounter = 0;
    /**
     * VendorID, StorageID and DeptID stay 0 until a picker result sets them, and SummitStorage
     * treats 0 as "not chosen".
     */
    int VendorID;    //供应商ID
    int StorageID;  //仓库ID
    /**
     * Starts at 11, the purchase type, which matches the initial layout: the vendor row is visible
     * and onCreate hides the department row. SetStorageType overwrites it.
     */
    private int StorageTypeID = 11;
    int DeptID;  //部门ID
    /**
     * Progress dialog shown while the AsyncTask submit runs. It is created in onPreExecute and
     * dismissed at the end of doInBackground.
     */
    private ProgressDialog dialog;
    /**
     * Static adapter owning the SortedList of rows. Every row operation reads and writes that list
     * through getList(), and it is wrapped by the header/footer adapter for display.
     */
    private static StorageDetailAdapter storageDetailAdapter=null;
    /**
     * Instance handler holding only a weak reference to the activity, used for footer and refresh
     * messages with negative codes.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);
    /**
     * Static handler that carries every background result back to the main thread and acts through
     * the static stockInActivity. Codes: 100 storage list, 110 department list, 200/201 submit
     * result, 300 product found, 301/302 barcode not usable, 900 a failed load's text to show.
     */
    private static Handler handler = new Handler(){
        // Each code is tested by its own if rather than else-if, so a message runs only the branch
        // whose code it carries. Messages 100, 110 and 300 must carry an ArrayList in obj, because
        // they are cast without a check.
        @Override
        public void handleMessage(Message msg) {
            // The storage list arrives here. The warehouse picker only gets its click listener at
            // this point.
            if(msg.what == 100){
                ArrayList<StorageContent.DummyItem> dataList = (ArrayList<StorageContent.DummyItem>)msg.obj;
                stockInActivity.InitStorage(dataList);
            }
            if(msg.what == 101){
                String sRet = msg.obj.toString();
                if(sRet.equals("S"))
                {

                }
            }
            if(msg.what == 110){
                ArrayList<SysDeptContent.DummyItem> dataList = (ArrayList<SysDeptContent.DummyItem>)msg.obj;
                stockInActivity.InitDept(dataList);
            }
            // A successful submit finishes the activity, so the entered rows are discarded only
            // after the server answered "S".
            if(msg.what == 200){
                Toast.makeText(stockInActivity.getApplicationContext(),"入库提交成功！",Toast.LENGTH_SHORT).show();
                stockInActivity.finish();
            }
            if(msg.what == 201){
                Toast.makeText(stockInActivity.getApplicationContext(),"入库提交出错，请重试！",Toast.LENGTH_SHORT).show();
            }
            // Only the first matching product is used, even when the lookup returns several for
            // the same barcode.
            if(msg.what == 300){
                ArrayList<ProductContent.DummyItem> dataList = (ArrayList<ProductContent.DummyItem>)msg.obj;
                if(dataList.size() == 0)
                {
                    Toast.makeText(stockInActivity.getApplicationContext(),"没查到该条码的商品！",Toast.LENGTH_SHORT).show();
                }
                else {
                    ProductContent.DummyItem pitem = dataList.get(0);
                    stockInActivity.ScanAddProduct(pitem);
                }
            }
            // 301 means the server status was not "S", and 302 means "S" with an empty list. Both
            // offer to create a product with the scanned barcode.
            if(msg.what == 301){
                String barCode = msg.obj.toString();
                stockInActivity.ConfirmAddProduct(barCode);
            }
            if(msg.what == 302){
                String barCode = msg.obj.toString();
                stockInActivity.ConfirmAddProduct(barCode);
            }
            // Shows the error text that a failing background load put in obj.
            if(msg.what == 900){
                Toast.makeText(stockInActivity.getApplicationContext(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * The order matters: the static references and every view are set up before the two background
     * lookups at the end are started, because their results reach back through stockInActivity and
     * touch et_storage and et_dept.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_in);
        myApp = BaseApplication.baseApplication;
        // Must precede GetStorageInfo and GetSysDept, whose threads call stockInActivity.getString
        // and whose results are handled through this reference.
        stockInActivity = this;
        iv_stockin_back = findViewById(R.id.iv_stockin_back);
        iv_stockin_back.setOnClickListener(this);
        btn_scan = findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(this);
        btn_select_product = findViewById(R.id.btn_select_product);
        btn_select_product.setOnClickListener(this);
        tv_storage_date = findViewById(R.id.tv_storage_date);
        // The storage date is fixed to today in yyyy-MM-dd form and is sent unchanged as
        // StorageDate on submit.
        tv_storage_date.setText(StringUtil.getCurrDate("yyyy-MM-dd"));
        tv_total_quantity = findViewById(R.id.tv_total_quantity);
        et_storage = findViewById(R.id.et_storage);
        et_storagetype = findViewById(R.id.et_storagetype);
        // Attaches the inbound-type picker to et_storagetype, so it must come after that view is
        // found.
        InitStorageType();
        tr_vendor = findViewById(R.id.tr_vendor);
        tr_dept = findViewById(R.id.tr_dept);
        // Hidden because the default type 11 uses a vendor. SetStorageType toggles the two rows
        // afterwards.
        tr_dept.setVisibility(View.GONE);
        et_vendor = findViewById(R.id.et_vendor);
        et_vendor.setOnClickListener(this);
        et_dept = findViewById(R.id.et_dept);
        et_remark = findViewById(R.id.et_remark);
        et_barcode = findViewById(R.id.et_barcode);
        // Wrapping with unlimited lines, combined with the Send IME action, lets a long code show
        // in full while the keyboard's action key submits instead of inserting a newline.
        et_barcode.setHorizontallyScrolling(false);
        et_barcode.setMaxLines(Integer.MAX_VALUE);
        et_barcode.setImeOptions(EditorInfo.IME_ACTION_SEND);
        et_barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the keyboard's Send action or an Enter key event. The null check
                // is needed because IME actions can arrive without a KeyEvent.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    //回车键
                    String sbarcode = et_barcode.getText().toString();
                    // Empty input is ignored but still consumed by returning true. The field is
                    // cleared right after the lookup is queued, so the next code starts empty
                    // while the asynchronous lookup is still running.
                    if(!sbarcode.equals(""))
                    {
                        GetProductInfoByBarCode(sbarcode);
                        et_barcode.setText("");
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Focus starts on the barcode field so input goes there without a tap.
        et_barcode.requestFocus();
        ll_submit_storage = findViewById(R.id.ll_submit_storage);
        ll_submit_storage.setOnClickListener(this);

        //recyclerview下拉加载
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_storage_detail);
        // The list starts empty, so mCurrentCounter begins at 0 and the first appended row gets id
        // 1.
        final ArrayList<StorageDetailContent.DummyItem> dataList = new ArrayList<StorageDetailContent.DummyItem>();
        mCurrentCounter = dataList.size();
        storageDetailAdapter = new StorageDetailAdapter(this);
        //add data
        storageDetailAdapter.addItems(dataList);
        // The RecyclerView's adapter is this wrapper, which is why notifyDataSetChanged goes
        // through the wrapper rather than storageDetailAdapter.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(storageDetailAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // A tapped row is found by position, but the edit dialog is given its stable id. Update
        // and delete search by that id, because positions in a SortedList can shift.
        storageDetailAdapter.setOnItemListener(new StorageDetailAdapter.OnItemListener() {
            @Override
            public void onClick(View itemView, int position, String detail) {
                StorageDetailContent.DummyItem dummyItem = storageDetailAdapter.getItem(position);
                StorageDetailEdit(stockInActivity,dummyItem.id,dummyItem.ProductCode,dummyItem.ProductName,dummyItem.UnitPrice,dummyItem.Quntity);
            }
        });

        // Two independent background loads. Each arrives as its own handler message, so their
        // order does not matter.
        GetStorageInfo();
        GetSysDept();
    }

    /**
     * Each tap builds a fresh non-cancelable action sheet with three fixed types, 11, 12 and 13.
     * The user must pick one to close it, and each pick goes through SetStorageType.
     */
    public void InitStorageType() {
        et_storagetype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(StockInActivity.this);
                dialog.builder();
                dialog.setTitle("选择出库方式");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.addSheetItem("采购入库", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                SetStorageType(11,"采购入库");
                            }
                        });
                dialog.addSheetItem("完工入库", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                SetStorageType(12,"完工入库");
                            }
                        });
                dialog.addSheetItem("杂项入库", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                SetStorageType(13,"杂项入库");
                            }
                        });
                dialog.show();
            }
        });
    }

    /**
     * Type 11 shows the vendor row, and types 12 and 13 show the department row; any other id
     * leaves visibility as it was. A previously chosen vendor or department is kept, and
     * SummitStorage decides by type which one to send.
     */
    public void SetStorageType(int StorageTypeID, String OutboundTypeName) {
        this.StorageTypeID = StorageTypeID;                     //设置入库方式ID
        et_storagetype.setText(OutboundTypeName);               //显示入库方式名称
        if(IntegerUtil.IsEquals(StorageTypeID,11)) {
            this.tr_vendor.setVisibility(View.VISIBLE);         //显示供应商
            this.tr_dept.setVisibility(View.GONE);              //隐藏部门
        }
        if(IntegerUtil.IsEquals(StorageTypeID,12)) {
            this.tr_vendor.setVisibility(View.GONE);            //隐藏供应商
            this.tr_dept.setVisibility(View.VISIBLE);           //显示部门
        }
        if(IntegerUtil.IsEquals(StorageTypeID,13)) {
            this.tr_vendor.setVisibility(View.GONE);            //隐藏供应商
            this.tr_dept.setVisibility(View.VISIBLE);           //显示部门
        }
    }

    /**
     * Runs on message 110 with the fetched list, so et_dept has no click listener until the
     * departments arrive. An empty list gives a sheet with only its title.
     */
    public void InitDept(ArrayList<SysDeptContent.DummyItem> dataList) {
        et_dept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(StockInActivity.this);
                dialog.builder();
                dialog.setTitle("选择部门");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                // Each item is copied into a final local so every sheet entry's listener captures
                // its own department.
                for(int i=0;i<dataList.size();i++) {
                    final SysDeptContent.DummyItem item = dataList.get(i);
                    dialog.addSheetItem(item.DeptName, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    SetDept(item.DeptID,item.DeptName);
                                }
                            });
                }
                dialog.show();
            }
        });
    }

    /**
     * Only records the choice. Whether the department is used depends on StorageTypeID at submit
     * time.
     */
    public void SetDept(int DeptID, String DeptName){
        this.DeptID = DeptID;
        et_dept.setText(DeptName);
    }


    /**
     * The request codes used here (99 scan, 102 product picker, 101 vendor) are the ones
     * onActivityResult switches on; 103 is started from ConfirmAddProduct.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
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
                selectProductIntent.setClass(getApplicationContext(), SelectMulProductActivity.class);
                startActivityForResult(selectProductIntent, 102);
                break;
            case R.id.et_vendor:                    //选择供应商
                Intent intent_vendor = new Intent(StockInActivity.this, SelectVendorActivity.class);
                startActivityForResult(intent_vendor, 101);
                break;
            case R.id.ll_submit_storage:
                ConfirmSummitStoraget();
                break;
            default:
                break;
        }

    }

    /**
     * Every branch reads extras only when resultCode is RESULT_OK, except the scan branch, which
     * also reports cancel and other results with a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 99:
                if (resultCode == RESULT_OK) {

                    // The camera result under the "RESULT" key goes through the same lookup as a
                    // typed barcode.
                    Bundle bundle = data.getExtras();
                    String barcode = bundle.getString("RESULT");

                    GetProductInfoByBarCode(barcode);

                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_cancel_scan), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_scan_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case 101:                             //选择供应商返回
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // VendorID is kept for submit and the name is shown. The vendor code is read
                    // but not used further.
                    VendorID = bundle.getInt("VendorID");
                    String VendorCode = bundle.getString("VendorCode");
                    String VendorName = bundle.getString("VendorName");
                    et_vendor.setText(VendorName);
                }
                break;
            case 102:                             //选择一个或多个商品返回
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // SelType "1" means a JSON array of several products in "Detail". Anything
                    // else means one product sent field by field, including its own Quantity.
                    String SelType = bundle.getString("SelType");
                    if(SelType.equals("1")) {
                        String Detail = bundle.getString("Detail");
                        ArrayList<StorageDetailContent.DummyItem> dataList = new ArrayList<StorageDetailContent.DummyItem>();
                        // JsonToList gives each parsed product quantity 1 before the rows are
                        // merged into the list.
                        dataList = JsonToList(Detail);
                        addItems(dataList);
                    }else{
                        String ProductID = bundle.getString("ProductID");
                        String ProductCode = bundle.getString("ProductCode");
                        String ProductName = bundle.getString("ProductName");
                        String ProductSpec = bundle.getString("ProductSpec");
                        String ProductModal = bundle.getString("ProductModal");
                        String UnitPrice = bundle.getString("UnitPrice");
                        String Quantity = bundle.getString("Quantity");
                        String OnhandQuntity = "0";
                        String StockQuntity = "0";
                        String Color = bundle.getString("Color");
                        String Remark = "";
                        //更新适配器
                        int id = mCurrentCounter + 1;
                        // This id is provisional. addItems keeps the old row's id when it merges
                        // and otherwise assigns ++mCurrentCounter, which yields the same number as
                        // the value computed here.
                        final StorageDetailContent.DummyItem newItem = StorageDetailContent.createDummyItem(id, ProductID, ProductCode, ProductName, ProductSpec, ProductModal, UnitPrice, Quantity, OnhandQuntity, StockQuntity, Color, Remark);
                        ArrayList<StorageDetailContent.DummyItem> newList = new ArrayList<>();
                        newList.add(newItem);
                        addItems(newList);
                    }

                }
                break;
            // Result of ProductAddActivity started by ConfirmAddProduct: the newly created product
            // is added with quantity 1 and merged like any other row.
            case 103:
                if(resultCode == RESULT_OK){
                    Bundle bundle = data.getExtras();
                    String ProductID = bundle.getString("ProductID");
                    String ProductCode = bundle.getString("ProductCode");
                    String ProductName = bundle.getString("ProductName");
                    String ProductSpec = bundle.getString("ProductSpec");
                    String ProductModal = bundle.getString("ProductModal");
                    String UnitPrice = bundle.getString("UnitPrice");
                    String Quantity = "1";
                    String OnhandQuntity = "0";
                    String StockQuntity = "0";
                    String Color = bundle.getString("Color");
                    String Remark = "";
                    //更新适配器
                    int id = mCurrentCounter + 1;
                    final StorageDetailContent.DummyItem newItem = StorageDetailContent.createDummyItem(id, ProductID, ProductCode, ProductName, ProductSpec, ProductModal, UnitPrice, Quantity, OnhandQuntity, StockQuntity, Color, Remark);
                    ArrayList<StorageDetailContent.DummyItem> newList = new ArrayList<>();
                    newList.add(newItem);
                    addItems(newList);
                }
            default:
                break;

        }
    }

    /**
     * Builds rows from a JSON array string. If the text is not a valid array, or an element lacks
     * a key, the JSONException is printed and the rows parsed up to that point are returned,
     * possibly none.
     */
    public ArrayList<StorageDetailContent.DummyItem> JsonToList(String Value){
        ArrayList<StorageDetailContent.DummyItem> dataList = new ArrayList<>();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(Value);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is read as a string and parsed again, so elements must be JSON
                // objects or strings holding one.
                JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                // Ids continue from the count of rows ever added, so a deleted row's gap is not
                // reused, e.g. 3 rows added plus 2 entries gives ids 4 and 5.
                int id = mCurrentCounter + i + 1;
                String ProductID = jo2.getString("ProductID");
                String ProductName = jo2.getString("ProductName");
                String ProductCode = jo2.getString("ProductCode");
                String ProductSpec = jo2.getString("ProductSpec");
                String ProductModal = jo2.getString("ProductModal");
                // The unit price is normalised by FloatUtil.formatQunatity before it is stored on
                // the row.
                String UnitPrice = FloatUtil.formatQunatity(jo2.getString("UnitPrice"));
                String Quantity = "1";
                String OnhandQuntity = "0";
                String StockQuntity = "0";
                String Color = jo2.getString("Color");
                String Remark = "";
                final StorageDetailContent.DummyItem newItem = StorageDetailContent.createDummyItem(id, ProductID, ProductCode, ProductName, ProductSpec, ProductModal, UnitPrice, Quantity, OnhandQuntity, StockQuntity, Color, Remark);
                dataList.add(newItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Builds a quantity-1 row from a looked-up product, with its StockPrice as the unit price, and
     * hands it to addItems. Scanning the same product three times yields one row whose quantity
     * goes "1", then "2.0", then "3.0".
     */
    public void ScanAddProduct(ProductContent.DummyItem pitem){
        String ProductID = pitem.ProductID;
        String ProductCode = pitem.ProductCode;
        String ProductName = pitem.ProductName;
        String ProductSpec = pitem.ProductSpec;
        String ProductModal = pitem.ProductModal;
        String UnitPrice = pitem.StockPrice;
        String Quantity = "1";
        String OnhandQuntity = "0";
        String StockQuntity = "0";
        String Color = pitem.Color;
        String Remark = "";
        //更新适配器
        int id = mCurrentCounter + 1;
        final StorageDetailContent.DummyItem newItem = StorageDetailContent.createDummyItem(id, ProductID, ProductCode, ProductName, ProductSpec, ProductModal, UnitPrice, Quantity, OnhandQuntity, StockQuntity, Color, Remark);
        ArrayList<StorageDetailContent.DummyItem> newList = new ArrayList<>();
        newList.add(newItem);
        addItems(newList);
    }

    /**
     * Opens ProductAddActivity with the unknown barcode as the "BarCode" extra and request code
     * 103, so the created product comes back through onActivityResult and is added to the list.
     */
    public void ConfirmAddProduct(String BarCode){
        new AlertDialog.Builder(this)
                .setTitle("未找到该条码的商品")
                .setMessage("是否现在添加该条码商品？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("BarCode",BarCode);
                        intent.setClass(stockInActivity, ProductAddActivity.class);
                        stockInActivity.startActivityForResult(intent, 103);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
    //计算数量合计
    private void CalcTotalQuantity()
    {
        // Sums Float.valueOf of every row's quantity text and shows the float as a string. For
        // example, rows "1" and "2.0" show "3.0", and an empty list shows "0.0". A non-numeric
        // quantity throws NumberFormatException here.
        final float ZERO_QUANTITY=0f;
        float totalQuantity=ZERO_QUANTITY;
        SortedList<StorageDetailContent.DummyItem> mSortedList=storageDetailAdapter.getList();
        for(int i=0;i<mSortedList.size();i++) {
            StorageDetailContent.DummyItem item = mSortedList.get(i);
            float curQuantity = Float.valueOf(item.Quntity);
            totalQuantity += curQuantity;
        }
        tv_total_quantity.setText(String.valueOf(totalQuantity));
    }
    /**
     * Asks for confirmation first. The actual checks happen in SummitStorage, so a confirmed
     * submit can still stop with a toast.
     */
    public void ConfirmSummitStoraget()
    {
        new AlertDialog.Builder(this)
                .setTitle("系统提示")
                .setMessage("确认提交当前入库单吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        stockInActivity.SummitStorage();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
    /**
     * Validates in a fixed order and stops at the first failure: warehouse, then vendor or
     * department depending on type, then at least one row. Only after that does it build the
     * header and detail and start the request.
     */
    private void SummitStorage()
    {
        // Comparing the text form with "0" is the same test as StorageID == 0.
        if(String.valueOf(StorageID).equals("0"))
        {
            Toast.makeText(getApplicationContext(), "请选择库房！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Types 12 and 13 send the department in the VendorID slot; the chosen vendor stays.
        int VendorID = this.VendorID;
        // Greater than 11 covers types 12 and 13. Any other type is checked against the vendor.
        if(this.StorageTypeID > 11) {
            VendorID = DeptID;
            if (String.valueOf(VendorID).equals("0")) {
                Toast.makeText(getApplicationContext(), "请选择部门！", Toast.LENGTH_SHORT).show();
                return;
            }
        }else {
            if (String.valueOf(VendorID).equals("0")) {
                Toast.makeText(getApplicationContext(), "请选择供应商！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        SortedList<StorageDetailContent.DummyItem> mSortedList=storageDetailAdapter.getList();
        if(mSortedList.size()<1)
        {
            Toast.makeText(getApplicationContext(), "请选择入库明细！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends the date text as displayed, in yyyy-MM-dd form.
        String StorageDate=tv_storage_date.getText().toString();
        String Remark=et_remark.getText().toString();

        // A TreeMap keeps the keys sorted, so createSign sees the parameters in key order. The
        // sign is inserted after it is computed, so it is not part of its own input, and the row
        // detail is not signed at all.
        SortedMap<String, String> signParams = new TreeMap<String, String>();
        signParams.put("StorageTypeID", String.valueOf(this.StorageTypeID));
        signParams.put("StorageID", String.valueOf(StorageID));
        signParams.put("VendorID", String.valueOf(VendorID));
        signParams.put("StorageDate", StorageDate);
        String date=StringUtil.getCurrDate("yyyyMMddHHmmss");
        // The request time is stamped as yyyyMMddHHmmss, for example 20240101120000 for noon.
        signParams.put("RequestDate", date);
        signParams.put("Remark", Remark);
        String sign= StringUtil.createSign("UTF-8",signParams);
        signParams.put("sign", sign);
        // The header sent to the server is the XML form of the map, including the sign entry.
        String sHeader= StringUtil.getRequestXml(signParams);
        String sDetail = DetailToJson(mSortedList);

        // Goes through the AsyncTask version, which shows a progress dialog during the request.
        StorageSubmitWithDialog(sHeader,sDetail);
    }
    /**
     * Writes one object per row with ProductID, ProductCode, Quantity and UnitPrice, in SortedList
     * order. If a JSONException occurs, the empty string is returned.
     */
    private String DetailToJson(SortedList<StorageDetailContent.DummyItem> mSortedList)
    {
        String jsonresult="";
        JSONObject jsonobject = new JSONObject();
        try {
            JSONArray jsonarray = new JSONArray();
            for (int i = 0; i < mSortedList.size(); i++) {
                StorageDetailContent.DummyItem listItem = mSortedList.get(i);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("ProductID", listItem.ProductID);
                jsonObj.put("ProductCode", listItem.ProductCode);
                jsonObj.put("Quantity", listItem.Quntity);
                jsonObj.put("UnitPrice", listItem.UnitPrice);
                jsonarray.put(jsonObj);
            }
            jsonresult=jsonarray.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonresult;
    }
    /**
     * Only code, name and price are filled in. The quantity box starts empty, and OK refuses an
     * empty quantity or price, so both must be present before UpdateStorageQuantity is called with
     * the row id.
     */
    public void StorageDetailEdit(Context context, final int id,String ProductCode,String ProductName,String UnitPrice,String Quantity)
    {
        try {
            final Dialog localDialog = new Dialog(context, R.style.DialogStyle);
            localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            localDialog.setContentView(R.layout.dialog_storage_detail_edit);
            TextView tv_dialog_title=(TextView)localDialog.findViewById(R.id.tv_dialog_title);
            TextView tv_field_title=(TextView)localDialog.findViewById(R.id.tv_field_title);
            TableRow tr_Price=(TableRow)localDialog.findViewById(R.id.tr_Price);
            // The price row is hidden when the member id equals this value. The price box is still
            // prefilled, so OK then saves the existing price unchanged.
            if(myApp.MemberID == 100210)
            {
                tr_Price.setVisibility(View.GONE);
            }
            final EditText et_product_code = (EditText)localDialog.findViewById(R.id.et_product_code);
            final EditText et_product_name = (EditText)localDialog.findViewById(R.id.et_product_name);
            final EditText et_storage_quantity = (EditText)localDialog.findViewById(R.id.et_storage_quantity);
            final EditText et_storage_price = (EditText)localDialog.findViewById(R.id.et_storage_price);

            et_product_code.setText(ProductCode);
            et_product_name.setText(ProductName);
            et_storage_price.setText(UnitPrice);
            // Makes the price box editable and focused, so typing goes to the price first.
            et_storage_price.setEnabled(true);
            et_storage_price.setFocusable(true);
            et_storage_price.setFocusableInTouchMode(true);
            et_storage_price.requestFocus();
            Button btn_ok = (Button)localDialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    String quantity = et_storage_quantity.getText().toString();
                    if(StringUtil.isNullOrEmpty(quantity))
                    {
                        Toast.makeText(myApp.getApplicationContext(), "请输入入库数量！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String price = et_storage_price.getText().toString();
                    if(StringUtil.isNullOrEmpty(price))
                    {
                        Toast.makeText(myApp.getApplicationContext(), "请输入入库价格！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Quantity and price are passed as typed text. UpdateStorageQuantity also
                    // closes the dialog.
                    UpdateStorageQuantity(id,quantity,price,localDialog);
                }
            });
            Button btn_cancel = (Button)localDialog.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    localDialog.dismiss();
                }
            });

            // Deletion goes by row id and closes the dialog right after.
            Button btn_delete = (Button)localDialog.findViewById(R.id.btn_delete);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteStorageDetail(id);
                    localDialog.dismiss();
                }
            });

            // The window attributes are changed after show(), so the dim amount of 0.55 and the
            // dim-behind flag are applied to the displayed dialog.
            localDialog.show();
            WindowManager.LayoutParams localLayoutParams = localDialog.getWindow().getAttributes();
            localLayoutParams.dimAmount = 0.55f;
            localDialog.getWindow().setAttributes(localLayoutParams);
            localDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        catch (Exception ex)
        {
            // Any exception while building the dialog is caught, its message is read and nothing
            // else happens, so the dialog may simply not appear.
            String msg=ex.getMessage();
        }
    }
    /**
     * Finds the row by id and replaces it with a copy that keeps every field except price and
     * quantity. Typing 5 stores "5", and the total is then recomputed. If no row matches, nothing
     * changes, but the dialog is still dismissed.
     */
    public void UpdateStorageQuantity(int id,String StorageQuantity,String StoragePrice,Dialog dialog)
    {
        StorageDetailContent.DummyItem listItem=null;
        int pos=0;
        SortedList<StorageDetailContent.DummyItem> mSortedList=storageDetailAdapter.getList();
        for(int i=0;i<mSortedList.size();i++)
        {
            // Comparing the text forms of the two ints gives the same result as comparing the ints
            // directly.
            if(String.valueOf(mSortedList.get(i).id).equals(String.valueOf(id)))
            {
                listItem=mSortedList.get(i);
                pos=i;
                break;
            }
        }
        if(listItem!=null)
        {
            final StorageDetailContent.DummyItem newItem = StorageDetailContent.createDummyItem(listItem.id, listItem.ProductID, listItem.ProductCode, listItem.ProductName, listItem.ProductSpec, listItem.ProductModal, StoragePrice, StorageQuantity, listItem.OnhandQuntity, listItem.StockQuntity, listItem.Color, listItem.Remark);
            mSortedList.updateItemAt(pos, newItem);
            notifyDataSetChanged();
            //重新计算数量
            CalcTotalQuantity();
        }
        dialog.dismiss();
    }
    /**
     * Looks up the current position of the row with this id, because positions shift as rows are
     * added or removed, then removes that position and recomputes the total.
     */
    public void DeleteStorageDetail(int id)
    {
        int pos=0;
        SortedList<StorageDetailContent.DummyItem> mSortedList=storageDetailAdapter.getList();
        for(int i=0;i<mSortedList.size();i++)
        {
            if(String.valueOf(mSortedList.get(i).id).equals(String.valueOf(id)))
            {
                StorageDetailContent.DummyItem item=mSortedList.get(i);
                pos=i;
                break;
            }
        }
        removeItem(pos);
        //重新计算数量
        CalcTotalQuantity();
    }

    /**
     * Same pattern as InitDept: called on message 100, it attaches the warehouse picker with the
     * fetched list captured. et_storage has no click listener until that message arrives.
     */
    public void InitStorage(final ArrayList<StorageContent.DummyItem> dataList) {
        et_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(StockInActivity.this);
                dialog.builder();
                dialog.setTitle("选择仓库");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                for(int i=0;i<dataList.size();i++) {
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
     * Records the id checked by SummitStorage and shows the name.
     */
    public void SetStorage(int StorageID,String StorageName){
        this.StorageID = StorageID;
        et_storage.setText(StorageName);
    }

    /**
     * Must notify the wrapper, because the RecyclerView is bound to the wrapper and not to
     * storageDetailAdapter.
     */
    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Assigned in onCreate before any row change calls notifyDataSetChanged.
     */
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;

    /**
     * Each entry is checked against existing rows by ProductID. A listed product's row goes up by
     * 1; an unlisted one is appended.
     */
    private void addItems(ArrayList<StorageDetailContent.DummyItem> list) {
        // The list is searched again for every entry, so duplicates inside one batch also merge.
        // Two entries with the same ProductID give one row with quantity "2.0".
        for (StorageDetailContent.DummyItem newitem : list) {
            int pos = -1;
            StorageDetailContent.DummyItem olditem = null;
            SortedList<StorageDetailContent.DummyItem> mSortedList = storageDetailAdapter.getList();
            for (int i = 0; i < mSortedList.size(); i++) {
                if (mSortedList.get(i).ProductID.equals(newitem.ProductID)) {
                    olditem = mSortedList.get(i);
                    pos = i;
                    break;
                }
            }
            if (pos > -1) {
                // A merge always adds 1 to the old quantity. "1" becomes 2.0 and is stored as
                // "2.0", and price and id stay as they were.
                float quantity = Float.valueOf(olditem.Quntity) + 1;
                final StorageDetailContent.DummyItem Item = StorageDetailContent.createDummyItem(olditem.id, olditem.ProductID, olditem.ProductCode, olditem.ProductName, olditem.ProductSpec, olditem.ProductModal, olditem.UnitPrice, String.valueOf(quantity), olditem.OnhandQuntity, olditem.StockQuntity, olditem.Color, olditem.Remark);
                // updateItemAt replaces the row in place, so its id and the edit dialog's link to
                // it are kept.
                mSortedList.updateItemAt(pos, Item);
                notifyDataSetChanged();
            } else {
                // mCurrentCounter grows only when rows are appended, and each appended row takes
                // the next id from it, so ids are never reused.
                mCurrentCounter++;
                // SortedList.add places the row by the adapter's sort callback, so its position
                // need not be the last one.
                mSortedList.add(StorageDetailContent.createDummyItem(mCurrentCounter, newitem.ProductID, newitem.ProductCode, newitem.ProductName, newitem.ProductSpec, newitem.ProductModal, newitem.UnitPrice, newitem.Quntity, newitem.OnhandQuntity, newitem.StockQuntity, newitem.Color, newitem.Remark));
            }
        }
        //重新计算数量
        CalcTotalQuantity();
    }

    /**
     * Removes by position, delegating to the adapter, which owns the SortedList.
     */
    private void removeItem(int position) {
        storageDetailAdapter.removeItem(position);
    }

    private void RefreshItems() {
    }

    /**
     * Empties the rows and restarts numbering, so the next appended row gets id 1 again.
     */
    private void ClearItems() {
        storageDetailAdapter.clearItems();
        mCurrentCounter = 0;
    }

    /**
     * Only switches the footer to its loading state. No rows are fetched here.
     */
    private void loadMore() {
        RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
    }

    /**
     * Holds the activity weakly and drops messages once it is gone or finishing. Code -1 runs
     * addItems with an empty list, which only recomputes the total, and resets the footer. Code -2
     * refreshes the list. Code -3 shows a network-error footer whose click calls loadMore.
     */
    private static class PreviewHandler extends Handler {
        private WeakReference<StockInActivity> ref;

        PreviewHandler(StockInActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final StockInActivity activity = ref.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case -1:
                    int currentSize=stockInActivity.storageDetailAdapter.getItemCount();
                    final ArrayList<StorageDetailContent.DummyItem> newList = new ArrayList<StorageDetailContent.DummyItem>();
                    activity.addItems(newList);
                    RecyclerViewStateUtils.setFooterViewState(activity.mRecyclerView, LoadingFooter.State.Normal);
                    break;
                case -2:
                    activity.notifyDataSetChanged();
                    break;
                case -3:
                    RecyclerViewStateUtils.setFooterViewState(activity, activity.mRecyclerView,
                            REQUEST_COUNT, LoadingFooter.State.NetWorkError, activity.mFooterClick);
                    break;
            }
        }

    }

    /**
     * Called when the list is scrolled to its end. It waits while the footer is already loading;
     * otherwise it calls loadMore while fewer than TOTAL_COUNTER rows have been counted, and shows
     * the end footer once that limit is reached.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if(state == LoadingFooter.State.Loading) {
                Log.d("IxreRex", "the state is Loading, just wait..");
                return;
            }

            if (mCurrentCounter < TOTAL_COUNTER) {
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(StockInActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    /**
     * Click handler for the error footer; it retries by calling loadMore.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };
    /**
     * Shows a progress dialog while the request runs. Success (message 200) closes the activity,
     * and 201, also posted when the request fails, shows a retry toast. If the response is null,
     * no message is sent and no toast appears.
     */
    public void StorageSubmitWithDialog(final String StorageHeader , final String StorageDetail)
    {
        // The request runs in doInBackground and onPostExecute adds nothing, so all results arrive
        // through the static handler as 200 or 201.
        new AsyncTask(){
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }

            @Override
            protected void onPreExecute() {
                // Created on the main thread in onPreExecute, and not cancelable, so the user
                // cannot leave while the submit runs.
                dialog = new ProgressDialog(StockInActivity.this);
                dialog.setMessage(getString(R.string.tip_submit));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    // The URL here comes from two string resources joined, the domain and the
                    // app-logic path, while the other requests use myApp.AppWebServerAddress.
                    String serviceName="InvStorageListAddForApp";
                    SoapObject so = new SoapObject(stockInActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo",StringUtil.GetVerifyInfo(myApp));
                    // The status and message slots are sent empty. In the response, the code reads
                    // property 1 as the status, which is "S" on success.
                    so.addProperty("x_return_status","");
                    so.addProperty("x_return_mesg","");
                    so.addProperty("StorageHeader",StorageHeader);
                    so.addProperty("StorageDetail",StorageDetail);
                    // A SOAP 1.2 envelope with the dotNet flag set, as for a .NET web service, and
                    // a null SOAPAction on the call.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url=myApp.getString(R.string.webservice_domain)+myApp.getString(R.string.webservice_url_app_logic);
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    // When the response is null, no handler message is posted.
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(1);
                        String sRet = sp.getValue().toString();
                        Message msg=new Message();
                        if(sRet.equals("S")) {
                            msg.what = 200;
                        }
                        else
                        {
                            msg.what = 201;
                        }
                        handler.sendMessage(msg);
                    }
                }
                catch (Exception ex){
                    // Any exception, whether network, cast or parse, ends as message 201, the same
                    // retry toast as a non-"S" status.
                    handler.sendEmptyMessage(201);
                }
                dialog.dismiss();
                return null;
            }
        }.execute("");
    }
    /**
     * Loads the storage list for the picker. Any parse or network error drops the whole list, and
     * et_storage then never gets its click listener; a toast tells of it.
     */
    private static void GetStorageInfo(){
        // Runs on a thread from ExecutorFactory. Property 2 of the response must hold a JSON
        // object whose "List" array entries each have StorageID and StorageName; each item's index
        // becomes its local id.
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName="InvStorageInfoGetListForLicenseForApp";
                    SoapObject so = new SoapObject(stockInActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo",StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status","");
                    so.addProperty("x_return_mesg","");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url=myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONArray jsonArray;
                        JSONObject jo = new JSONObject (sRet);
                        jsonArray = jo.getJSONArray("List");
                        ArrayList<StorageContent.DummyItem> dataList = new ArrayList<StorageContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // StorageID comes as text and is parsed as an int, so a non-numeric
                            // value throws and sends message 900 instead of any list.
                            int StorageID = Integer.parseInt(jo2.getString("StorageID"));
                            String StorageName=jo2.getString("StorageName");
                            StorageContent.DummyItem item = StorageContent.createDummyItem(i,StorageID,StorageName);
                            dataList.add(item);
                        }
                        Message msg=new Message();
                        msg.obj=dataList;
                        msg.what=100;
                        handler.sendMessage(msg);
                    }
                }
                catch (Exception ex){
                    handler.sendMessage(handler.obtainMessage(900, "库房列表获取出错！"));
                }
            }
        });
    }
    /**
     * Property 1 is the status and property 2 is the JSON payload. A status of "S" with items
     * posts 300, "S" with an empty list posts 302, any other status posts 301 with the barcode,
     * and any exception posts 900. Property 2 is read before the status check, so it must exist
     * even when the status is not "S".
     */
    private static void GetProductInfoByBarCode(final String BarCode)
    {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName="ProductInfoGetForApp";
                    SoapObject so = new SoapObject(stockInActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo",StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("BarCode",BarCode);
                    so.addProperty("x_return_status","");
                    so.addProperty("x_return_mesg","");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url=myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();

                        SoapPrimitive sp2 = (SoapPrimitive) ks.getProperty(1);
                        String Ret = sp2.getValue().toString();
                        if(Ret.equals("S")) {
                            JSONArray jsonArray;
                            JSONObject jo = new JSONObject(sRet);
                            jsonArray = jo.getJSONArray("List");
                            ArrayList<ProductContent.DummyItem> dataList = new ArrayList<ProductContent.DummyItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                                // Items are numbered from 1 in response order.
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
                                // This BarCode is the method parameter that was looked up; the one
                                // declared inside the loop is scoped to the loop body.
                                msg.obj = BarCode;
                                msg.what = 302;
                                handler.sendMessage(msg);
                            }
                        }else{
                            Message msg = new Message();
                            msg.obj = BarCode;
                            msg.what = 301;
                            handler.sendMessage(msg);
                        }
                    }
                }
                catch (Exception ex){
                    handler.sendMessage(handler.obtainMessage(900, "条码查询出错，请重试！"));
                }
            }
        });
    }
    /**
     * Same request and messages as StorageSubmitWithDialog, but on an ExecutorFactory thread with
     * no progress dialog, and using myApp.AppWebServerAddress as the URL.
     */
    private static void StorageSubmit(final String StorageHeader , final String StorageDetail)
    {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName="InvStorageListAddForApp";
                    SoapObject so = new SoapObject(stockInActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo",StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status","");
                    so.addProperty("x_return_mesg","");
                    so.addProperty("StorageHeader",StorageHeader);
                    so.addProperty("StorageDetail",StorageDetail);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url=myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(1);
                        String sRet = sp.getValue().toString();
                        Message msg=new Message();
                        if(sRet.equals("S")) {
                            msg.what = 200;
                        }
                        else
                        {
                            msg.what = 201;
                        }
                        handler.sendMessage(msg);
                    }
                }
                catch (Exception ex){
                    handler.sendEmptyMessage(201);
                }
            }
        });
    }
    /**
     * Works like GetStorageInfo but reads the namespace through myApp instead of stockInActivity.
     * The DeptID and DeptName of each "List" entry become a picker item, and the list is posted as
     * message 110, or a 900 toast on any error.
     */
    private static void GetSysDept(){
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName="SysDeptInfoGetListForApp";
                    SoapObject so = new SoapObject(myApp.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo",StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status","");
                    so.addProperty("x_return_mesg","");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url=myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONArray jsonArray;
                        JSONObject jo = new JSONObject (sRet);
                        jsonArray = jo.getJSONArray("List");
                        ArrayList<SysDeptContent.DummyItem> dataList = new ArrayList<SysDeptContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            int DeptID = Integer.parseInt(jo2.getString("DeptID"));
                            String DeptName=jo2.getString("DeptName");
                            SysDeptContent.DummyItem item = SysDeptContent.createDummyItem(i,DeptID,DeptName);
                            dataList.add(item);
                        }
                        Message msg=new Message();
                        msg.obj=dataList;
                        msg.what=110;
                        handler.sendMessage(msg);
                    }
                }
                catch (Exception ex){
                    handler.sendMessage(handler.obtainMessage(900, "部门列表获取出错！"));
                }
            }
        });
    }
}

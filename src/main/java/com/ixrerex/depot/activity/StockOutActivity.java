/*
 * Lets a user build an outbound stock order and send it to a SOAP web service. Lines reach the
 * RecyclerView's sorted list in two ways: a typed or scanned barcode that is looked up on a worker
 * thread, or a multi-select product picker. addItems merges the lines by ProductID and
 * CalcTotalQuantity refreshes the total. Order type, customer, department, dealer and flag choices
 * are held in int fields, and the department and dealer fields get click listeners only when their
 * lists arrive through the static handler. SummitOutbound validates the form, signs the header
 * fields and posts them with the detail JSON, and a success reply closes the screen.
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
import android.support.v4.content.ContextCompat;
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
import com.ixrerex.depot.adapter.OutboundDetailAdapter;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.model.DealerContent;
import com.ixrerex.depot.model.OutboundDetailContent;
import com.ixrerex.depot.model.ProductContent;
import com.ixrerex.depot.model.SysDeptContent;
import com.ixrerex.depot.pop.CaptureActivity;
import com.ixrerex.depot.pop.SelectCustomerActivity;
import com.ixrerex.depot.pop.SelectMulOnhandProductActivity;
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
 * Acts as its own click listener for the back and expand icons, the scan and product buttons, the
 * customer field and the submit bar; onClick tells them apart by view id.
 */
public class StockOutActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_stockout_back;
    private ImageView iv_expand;
    private Button btn_scan;
    private Button btn_select_product;
    private TextView tv_storage_date;
    private TextView tv_total_quantity;
    private EditText et_outboundtype;
    private EditText et_customer;
    private EditText et_dept;
    private EditText et_manager;
    private EditText et_saleordersn;
    private EditText et_dealer;
    private EditText et_remark;
    private EditText et_flag;
    private LinearLayout ll_submit_storage;
    private TableRow tr_customer;
    private TableRow tr_dept;
    private TableRow tr_flag;
    /**
     * Passed as the page size to the RecyclerViewStateUtils footer calls that take one, in
     * loadMore, the scroll listener and the network-error case of PreviewHandler.
     */
    private final static int REQUEST_COUNT=10;
    /**
     * Progress dialog of the submit in flight; onPreExecute replaces it on every submit and the
     * background step closes it after the call.
     */
    private ProgressDialog dialog;
    /**
     * Selected order type: 0 until a sheet entry is picked, then 31 or 32. SummitOutbound refuses
     * 0, and 32 makes lines added afterwards use the stock price instead of the sale price.
     */
    private int OutboundTypeID;
    /**
     * Set from the customer picker's result and sent as the organization id for any type but 32.
     */
    private int CustomerID;
    /**
     * Department picked from the sheet; it takes CustomerID's place in the header when the type is
     * 32.
     */
    private int DeptID;
    /**
     * 1 for completed, 0 for not completed; stays 0 when the flag row is hidden, and is sent as
     * "Flag" either way.
     */
    private int Flag;
    /**
     * Picked from the dealer sheet; stays 0 if none is picked and is still sent.
     */
    private int DealerID;
    /**
     * Application object that supplies MemberID, the server address and the data GetVerifyInfo
     * reads; static so the static worker methods can reach it.
     */
    public static BaseApplication myApp;
    public static final String TAG= StockOutActivity.class.getSimpleName();

    private RecyclerView mRecyclerView = null;
    /**
     * Static so the static PreviewHandler can read it; every onCreate replaces it with a new
     * adapter, so it belongs to the latest instance.
     */
    private static OutboundDetailAdapter outboundDetailAdapter = null;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    /**
     * Threshold the scroll listener compares with mCurrentCounter: below it the footer shows
     * Loading, at or above it TheEnd.
     */
    public int TOTAL_COUNTER = 10;
    private int mCurrentCounter = 0;
    /**
     * 0 while the sales order, dealer and manager rows are hidden, 1 while they show; only the
     * expand icon toggles it.
     */
    private int IsExpand = 0;
    /**
     * Latest created instance. The static handler and every worker runnable reach the screen
     * through it, so it must be set before any of them runs.
     */
    private static StockOutActivity stockOutActivity;

    /**
     * Finds the views and hooks their listeners, fills in today's date, and attaches the
     * sorted-list adapter inside its footer wrapper. Then it wires the type sheet and starts the
     * department and dealer fetches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_out);

        // Both statics are set first, because the runnables started at the end of onCreate read
        // them, and so do the branches of the static handler.
        myApp = BaseApplication.baseApplication;
        stockOutActivity = this;

        iv_stockout_back = (ImageView)findViewById(R.id.iv_stockout_back);
        iv_stockout_back.setOnClickListener(this);

        iv_expand = (ImageView)findViewById(R.id.iv_expand);
        iv_expand.setOnClickListener(this);

        btn_scan = (Button)findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(this);

        btn_select_product = (Button)findViewById(R.id.btn_select_product);
        btn_select_product.setOnClickListener(this);

        tv_storage_date = (TextView)findViewById(R.id.tv_storage_date);
        // The outbound date defaults to today as yyyy-MM-dd and is read back as OutboundDate when
        // submitting.
        tv_storage_date.setText(StringUtil.getCurrDate("yyyy-MM-dd"));

        tv_total_quantity= (TextView)findViewById(R.id.tv_total_quantity);
        et_outboundtype = (EditText)findViewById(R.id.et_outboundtype);

        tr_customer = (TableRow)findViewById(R.id.tr_customer);
        tr_dept = (TableRow)findViewById(R.id.tr_dept);
        // The department row starts hidden, so the customer row shows until type 32 is picked.
        tr_dept.setVisibility(View.GONE);
        tr_flag = (TableRow)findViewById(R.id.tr_flag);
        et_customer = (EditText)findViewById(R.id.et_customer);
        et_customer.setOnClickListener(this);
        
        // The completion flag row is active only for one MemberID. For every other member the row
        // is hidden and et_flag is never assigned, so SetFlag can only run from this listener.
        if(myApp.MemberID==100191) {
            et_flag = (EditText)findViewById(R.id.et_flag);
            et_flag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet cannot be closed by back or by an outside tap; the user must pick
                    // completed (1) or not completed (0).
                    ActionSheetDialog dialog = new ActionSheetDialog(StockOutActivity.this);
                    dialog.builder();
                    dialog.setTitle("选择完工状态");
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.addSheetItem("已完工", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    SetFlag(1, "已完工");
                                }
                            });
                    dialog.addSheetItem("未完工", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    SetFlag(0, "未完工");
                                }
                            });
                    dialog.show();
                }
            });
        }
        else{
            tr_flag.setVisibility(View.GONE);
        }

        et_barcode = (EditText)findViewById(R.id.et_barcode);
        // Lets long codes wrap over several lines while the soft keyboard keeps its Send action.
        et_barcode.setHorizontallyScrolling(false);
        et_barcode.setMaxLines(Integer.MAX_VALUE);
        et_barcode.setImeOptions(EditorInfo.IME_ACTION_SEND);
        et_barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Send action or an Enter key event is handled; anything else returns
                // false so the field processes it normally.
                if (actionId != EditorInfo.IME_ACTION_SEND && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                    return false;
                }
                String barcode = et_barcode.getText().toString();
                // An empty field is ignored, but the event is still consumed. A non-empty code
                // goes to the lookup and the field is cleared at once, before the reply arrives,
                // ready for the next code.
                if (!barcode.equals("")) {
                    GetProductInfoByBarCode(barcode);
                    et_barcode.setText("");
                }
                return true;
            }
        });
        // Focus starts in the barcode field so typed or keyed input lands there first.
        et_barcode.requestFocus();

        et_remark =  (EditText)findViewById(R.id.et_remark);
        et_dept =  (EditText)findViewById(R.id.et_dept);
        et_saleordersn =  (EditText)findViewById(R.id.et_saleordersn);
        et_dealer = (EditText)findViewById(R.id.et_dealer);
        et_manager = (EditText)findViewById(R.id.et_manager);
        ll_submit_storage = (LinearLayout)findViewById(R.id.ll_submit_storage);
        ll_submit_storage.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_storage_detail);
        // The list starts empty, so mCurrentCounter and the first appended id begin from 0.
        ArrayList<OutboundDetailContent.DummyItem> dataList = new ArrayList<OutboundDetailContent.DummyItem>();
        mCurrentCounter = dataList.size();

        outboundDetailAdapter = new OutboundDetailAdapter(this);
        outboundDetailAdapter.addItems(dataList);
        // The sorted-list adapter is wrapped so that RecyclerViewStateUtils can attach a loading
        // footer below the lines.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(outboundDetailAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        // A tap opens the edit dialog for that line. The line's id is passed on, not its position,
        // because UpdateOutboundQuantity and DeleteOutboundDetail search the list by id.
        outboundDetailAdapter.setOnItemListener(new OutboundDetailAdapter.OnItemListener() {
            @Override
            public void onClick(View view, int position, String Price) {
                OutboundDetailContent.DummyItem item = outboundDetailAdapter.getItem(position);
                OutboundDetailEdit(stockOutActivity, item.id, item.ProductCode, item.ProductName,item.UnitPrice, item.Quntity);
            }
        });

        // InitOutboundType wires the type sheet now. The department and dealer lists are fetched
        // on worker threads, and their fields become clickable only when the handler receives
        // codes 100 and 110.
        InitOutboundType();
        GetSysDept();
        GetDealer();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Request code 99 is the camera scanner; its barcode comes back in onActivityResult
            // under "RESULT".
            case R.id.btn_scan:
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(getApplicationContext(), CaptureActivity.class);
                startActivityForResult(openCameraIntent, 99);
                break;
            case R.id.btn_select_product:
                Intent selectProductIntent = new Intent();
                // The picker gets StorageID 0 and SelType 1, and under request code 102 it returns
                // its selection as a JSON string.
                selectProductIntent.putExtra("StorageID", 0);
                selectProductIntent.putExtra("SelType",1);
                selectProductIntent.setClass(getApplicationContext(), SelectMulOnhandProductActivity.class);
                startActivityForResult(selectProductIntent, 102);
                break;
            // Request 101 returns the chosen customer's id, code and name.
            case R.id.et_customer:
                Intent intent = new Intent(this, SelectCustomerActivity.class);
                startActivityForResult(intent, 101);
                break;
            case R.id.iv_stockout_back:
                finish();
                break;
            case R.id.iv_expand:
                // The three optional rows are looked up on every tap and shown or hidden together;
                // IsExpand records which, and the icon switches between the collapse and expand
                // drawables.
                TableRow tr_saleordersn = (TableRow)findViewById(R.id.tr_saleordersn);
                TableRow tr_dealer = (TableRow)findViewById(R.id.tr_dealer);
                TableRow tr_manager = (TableRow)findViewById(R.id.tr_manager);
                if(IntegerUtil.IsEquals(IsExpand,0)) {
                    tr_saleordersn.setVisibility(View.VISIBLE);
                    tr_dealer.setVisibility(View.VISIBLE);
                    tr_manager.setVisibility(View.VISIBLE);
                    iv_expand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.collapse));
                    IsExpand = 1;
                }
                else{
                    tr_saleordersn.setVisibility(View.GONE);
                    tr_dealer.setVisibility(View.GONE);
                    tr_manager.setVisibility(View.GONE);
                    iv_expand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.expand));
                    IsExpand = 0;
                }
                break;
            // Submitting always goes through a confirmation alert first.
            case R.id.ll_submit_storage:
                ConfirmSummitOutboundt();
                break;
        }
    }

    /**
     * Handles results from the three pickers started in onClick: 99 scanner, 101 customer, 102
     * products.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 99:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String barCode = bundle.getString("RESULT");
                    // A scanned code goes through the same lookup as a typed one.
                    GetProductInfoByBarCode(barCode);
                }
                else if (resultCode == RESULT_CANCELED) {
                    // Cancel and any other result code only show a toast; no line is added.
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_cancel_scan), Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_scan_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // Only the id and the displayed name are kept; the id is what SummitOutbound
                    // sends.
                    this.CustomerID = bundle.getInt("CustomerID");
                    String CustomerCode = bundle.getString("CustomerCode");
                    String CustomerName = bundle.getString("CustomerName");
                    et_customer.setText(CustomerName);
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if("1".equals("1")){
                        // The picker's whole selection arrives as one JSON array string;
                        // JsonToList turns it into lines and addItems merges them into the list.
                        String Detail = bundle.getString("Detail");
                        ArrayList<OutboundDetailContent.DummyItem> dataList = new ArrayList<OutboundDetailContent.DummyItem>();
                        dataList = JsonToList(Detail);
                        addItems(dataList);
                    }
                    else{
                        String ProductID = bundle.getString("ProductID");
                        String ProductCode = bundle.getString("ProductCode");
                        String ProductName = bundle.getString("ProductName");
                        String ProductSpec = bundle.getString("ProductSpec");
                        String ProductModal = bundle.getString("ProductModal");
                        String OnhandDetailID = bundle.getString("OnhandDetailID");
                        String StorageName = bundle.getString("StorageName");
                        String Color = bundle.getString("Color");
                        String StockPrice = bundle.getString("StockPrice");
                        String SalePrice = bundle.getString("UnitPrice");
                        if(OutboundTypeID == 32){
                            SalePrice = StockPrice;
                        }
                        String OnhandQuantity = "0";
                        String StockQuantity = bundle.getString("Quantity");
                        String Remark = bundle.getString("Remark");
                        int id = mCurrentCounter + 1;
                        OutboundDetailContent.DummyItem item = OutboundDetailContent.createDummyItem(id, ProductID, ProductCode, ProductName, ProductSpec, ProductModal, OnhandDetailID, SalePrice, StockQuantity, OnhandQuantity, StockQuantity, Color, Remark);
                        ArrayList<OutboundDetailContent.DummyItem> dataList = new ArrayList<OutboundDetailContent.DummyItem>();
                        dataList.add(item);

                        addItems(dataList);
                    }
                }
                break;
        }
    }

    /**
     * Parses the picker's JSON array into outbound lines, each starting at quantity "1" with
     * on-hand quantity "0". Each element is read with getString and parsed again, so it may be an
     * object or JSON text. A missing key or bad element throws JSONException, which stops the
     * loop; the lines built so far are returned, so bad input gives a shorter or empty list rather
     * than an error.
     */
    public ArrayList<OutboundDetailContent.DummyItem> JsonToList(String Value){
        ArrayList<OutboundDetailContent.DummyItem> dataList = new ArrayList<OutboundDetailContent.DummyItem>();
        try {
            JSONArray jsonArray = new JSONArray(Value);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                // Ids continue from the count of lines ever added, as in ScanAddProduct, so a
                // line added after a delete cannot take the id of a line still listed.
                int id = mCurrentCounter+i+1;
                String ProductID = jo2.getString("ProductID");
                String ProductCode = jo2.getString("ProductCode");
                String ProductName = jo2.getString("ProductName");
                String ProductSpec = jo2.getString("ProductSpec");
                String ProductModal = jo2.getString("ProductModal");
                String OnhandDetailID = jo2.getString("OnhandDetailID");
                String StorageName = jo2.getString("StorageName");
                String Color = jo2.getString("Color");
                String StockPrice = jo2.getString("StockPrice");
                String SalePrice = jo2.getString("UnitPrice");
                // For type 32 the stock price replaces the sale price. The choice is made when the
                // line is built, so changing the type later does not reprice lines already listed.
                if(OutboundTypeID == 32){
                    SalePrice = StockPrice;
                }
                String OnhandQuantity = "0";
                String StockQuantity = "1";
                String Remark= jo2.getString("Remark");
                OutboundDetailContent.DummyItem item = OutboundDetailContent.createDummyItem(id, ProductID, ProductCode, ProductName, ProductSpec, ProductModal, OnhandDetailID, SalePrice, StockQuantity, OnhandQuantity, StockQuantity, Color, Remark);
                dataList.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Turns the first product found for a barcode into a one-unit line. As in addItems and
     * UpdateOutboundQuantity, the slot after the price carries the line quantity, here "1".
     * addItems then appends the line or adds one to the line that already holds this ProductID.
     */
    public void ScanAddProduct(ProductContent.DummyItem pitem){
        String ProductID = pitem.ProductID;
        String ProductCode = pitem.ProductCode;
        String ProductName = pitem.ProductName;
        String ProductSpec = pitem.ProductSpec;
        String ProductModal = pitem.ProductModal;
        String OnhandDetailID = pitem.OnhandDetailID;
        String SalePrice = pitem.SalePrice;
        // Same type-32 price rule as in JsonToList, applied at scan time.
        if(OutboundTypeID == 32){
            SalePrice = pitem.StockPrice;
        }
        String Color = pitem.Color;
        String StockQuantity = "1";
        String OnhandQuantity = "0";
        String Quantity = "0";
        String Remark ="";
        // Matches the id addItems gives when it appends; on a merge the existing line keeps its
        // own id.
        int id = mCurrentCounter + 1;
        OutboundDetailContent.DummyItem item = OutboundDetailContent.createDummyItem(id, ProductID, ProductCode, ProductName, ProductSpec, ProductModal, OnhandDetailID, SalePrice, StockQuantity, OnhandQuantity, Quantity, Color, Remark);
        ArrayList<OutboundDetailContent.DummyItem> dataList = new ArrayList<OutboundDetailContent.DummyItem>();
        dataList.add(item);

        addItems(dataList);
        CalcTotalQuantity();
    }

    /**
     * Sums every line's Quntity as a float and shows the result; for example lines of "3.0" and
     * "1" show "4.0", and an empty list shows "0.0". Every Quntity must parse with Float.valueOf.
     */
    private void CalcTotalQuantity(){
        float totalQuantity = 0;
        SortedList<OutboundDetailContent.DummyItem> mSortedList =outboundDetailAdapter.getList();
        for(int i=0;i<mSortedList.size();i++){
            float Quantity = Float.valueOf(mSortedList.get(i).Quntity);
            totalQuantity = totalQuantity + Quantity;
        }
        tv_total_quantity.setText(String.valueOf(totalQuantity));
    }

    /**
     * Shows a confirm and cancel alert; only confirm runs SummitOutbound, reached through the
     * static stockOutActivity.
     */
    public void ConfirmSummitOutboundt(){
        new AlertDialog.Builder(StockOutActivity.this).
                setTitle("系统提示").setMessage("确认提交当前出库单吗？").setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stockOutActivity.SummitOutbound();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Checks, in order, that a type is chosen, that an organization id is set and that at least
     * one line exists. The first failure shows a toast and returns without sending anything.
     */
    private void SummitOutbound(){
        if(String.valueOf(OutboundTypeID).equals("0")){
            Toast.makeText(getApplicationContext(), "请选择出库方式！", Toast.LENGTH_SHORT).show();
            return;
        }
        // For any type but 32 the customer is the organization; type 32 uses the department, which
        // is still sent under the key CustomerID.
        int OrgID = CustomerID;
        String OrgName = et_customer.getText().toString();
        if(OutboundTypeID == 32){
            OrgID = this.DeptID;
            OrgName = et_dept.getText().toString();
        }
        // An unpicked customer or department leaves the id at 0; for example, type 32 with no
        // department chosen stops here.
        if(String.valueOf(OrgID).equals("0")){
            Toast.makeText(getApplicationContext(), "请选择客户或部门！", Toast.LENGTH_SHORT).show();
            return;
        }

        SortedList<OutboundDetailContent.DummyItem> mSortedList =outboundDetailAdapter.getList();
        if(mSortedList.size()<1){
            Toast.makeText(getApplicationContext(), "请选择出库明细！", Toast.LENGTH_SHORT).show();
            return;
        }

        String StorageDate = tv_storage_date.getText().toString();
        String saleordersn = et_saleordersn.getText().toString();
        String manager = et_manager.getText().toString();
        String Remark = et_remark.getText().toString();
        // A TreeMap keeps the keys sorted for createSign. The signature is computed before "sign"
        // is put, so it covers every other field but not itself, and getRequestXml then renders
        // all of them, sign included.
        SortedMap<String,String> signParams = new TreeMap<String,String>();
        signParams.put("OutboundTypeID", String.valueOf(this.OutboundTypeID));
        signParams.put("Flag", String.valueOf(this.Flag));
        signParams.put("CustomerID", String.valueOf(OrgID));
        signParams.put("SaleOrderSN", saleordersn);
        signParams.put("DealerID", String.valueOf(this.DealerID));
        signParams.put("Manager", manager);
        signParams.put("OutboundDate", StorageDate);
        // RequestDate carries the current time down to the second inside the signed fields.
        signParams.put("RequestDate", StringUtil.getCurrDate("yyyyMMddHHmmss"));
        signParams.put("Remark", Remark);
        String sign = StringUtil.createSign("UTF-8",signParams);
        signParams.put("sign", sign);
        String sHeader = StringUtil.getRequestXml(signParams);
        // The lines travel outside the signed header as a JSON array built by DetailToJson.
        String detail= DetailToJson(mSortedList);
        OutboundSubmitWithDialog(sHeader, detail);
    }

    /**
     * Sends the signed header and the detail JSON with ksoap2 inside an AsyncTask, with a progress
     * dialog shown meanwhile. A status of "S" at reply property 1 posts 200 to the static handler,
     * which toasts and finishes the screen. Any other status, or any exception, posts 201 and
     * leaves the form for another try. If the envelope has no response, nothing is posted and only
     * the dialog closes.
     */
    public void OutboundSubmitWithDialog(final String OutboundHeader,final String OutboundDetail) {
        AsyncTask<String, Integer, Void> asyncTask = new AsyncTask<String, Integer, Void>(){
            @Override
            protected Void doInBackground(String ... params) {
                try {
                    String serviceName = "InvOutboundListAddForApp";
                    SoapObject so = new SoapObject(stockOutActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    so.addProperty("OutboundHeader", OutboundHeader);
                    so.addProperty("OutboundDetail", OutboundDetail);

                    // SOAP 1.2 envelope with ksoap2's .NET flag, posted to the application's
                    // server address with a null SOAPAction; the reply is then read by property
                    // index, not by name.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(1);
                        String sRet = sp.getValue().toString();
                        Message msg = new Message();
                        if (sRet.equals("S")) {
                            msg.what = 200;
                        }
                        else {
                            msg.what = 201;
                        }
                        handler.sendMessage(msg);
                    }
                }
                catch (Exception ex) {
                    handler.sendEmptyMessage(201);
                }
                dialog.dismiss();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                // A fresh dialog goes into the shared field so the background step can close it.
                dialog = new ProgressDialog(StockOutActivity.this);
                dialog.setMessage(getString(R.string.tip_submit));
                dialog.setIndeterminate(true);
                // The progress dialog is shown on the UI thread before the background call starts.
                // Back does not hide it, so the form cannot be submitted twice.
                dialog.setCancelable(false);
                dialog.show();
                super.onPreExecute();
            }
        };
        asyncTask.execute("");
    }



    /**
     * Writes one JSON object per line, in the sorted list's order, with the ids, code, quantity
     * and price taken as the lines' strings; a merged quantity is therefore sent as, for example,
     * "3.0". On a JSONException it returns an empty string.
     */
    private String DetailToJson(SortedList<OutboundDetailContent.DummyItem> mSortedList){
        String jsonresult = "";
        JSONObject  jsonparam = new JSONObject ();
        try {
            JSONArray jsonarray = new JSONArray();
            for(int i=0;i<mSortedList.size();i++){
                OutboundDetailContent.DummyItem item = mSortedList.get(i);
                JSONObject  jsonObj = new JSONObject ();
                jsonObj.put("ProductID", item.ProductID);
                jsonObj.put("OnhandDetailID", item.OnhandDetailID);
                jsonObj.put("ProductCode", item.ProductCode);
                jsonObj.put("Quantity", item.Quntity);
                jsonObj.put("UnitPrice", item.UnitPrice);
                jsonarray.put(jsonObj);
            }
            jsonresult = jsonarray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonresult;
    }


    /**
     * Opens a modal edit dialog for one line. Code, name and price are filled in, but the quantity
     * box starts empty and must be filled before OK is accepted. OK hands id, quantity and price
     * to UpdateOutboundQuantity, which closes the dialog; Delete removes the line by id; Cancel
     * only closes.
     */
    public void OutboundDetailEdit(Context context, final int id, final String ProductCode, String ProductName,String UnitPrice, String Quantity){
        try{
            final Dialog localDialog = new Dialog(context, R.style.DialogStyle);
            localDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            localDialog.setContentView(R.layout.dialog_outbound_detail_edit);

            TextView tv_dialog_title = (TextView)localDialog.findViewById(R.id.tv_dialog_title);
            TextView tv_field_title = (TextView)localDialog.findViewById(R.id.tv_field_title);
            final EditText et_product_code = (EditText)localDialog.findViewById(R.id.et_product_code);
            final EditText et_product_name = (EditText)localDialog.findViewById(R.id.et_product_name);
            final EditText et_storage_quantity = (EditText)localDialog.findViewById(R.id.et_storage_quantity);
            final EditText et_storage_price = (EditText)localDialog.findViewById(R.id.et_storage_price);

            et_product_code.setText(ProductCode);
            et_product_name.setText(ProductName);
            et_storage_price.setText(UnitPrice);
            Button btn_ok = (Button)localDialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String Quantity = et_storage_quantity.getText().toString();
                    // An empty quantity keeps the dialog open with a toast; the price is passed on
                    // as typed.
                    if (StringUtil.isNullOrEmpty(Quantity)) {
                        Toast.makeText(stockOutActivity,"请输入出库数量！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String Price = et_storage_price.getText().toString();
                    UpdateOutboundQuantity(id, Quantity, Price, localDialog);
                }
            });
            Button btn_cancel =(Button)localDialog.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    localDialog.dismiss();
                }
            });
            Button btn_delete =(Button)localDialog.findViewById(R.id.btn_delete);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteOutboundDetail(id);
                    localDialog.dismiss();
                }
            });

            localDialog.show( );
            // The dim settings are applied to the dialog's window after show(), darkening the
            // screen behind it to 0.55.
            WindowManager.LayoutParams layoutParams = localDialog.getWindow().getAttributes( );
            layoutParams.dimAmount = 0.55f;
            localDialog.getWindow( ).setAttributes( layoutParams );
            localDialog.getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Finds the line by id and builds a copy with the new price and quantity, keeping its id and
     * other fields. The copy goes in at the found position, and updateItemAt lets the SortedList
     * move it if the sort order changes. The quantity replaces the old one rather than adding to
     * it, so 3.0 edited to 5 totals 5. If no line has the id, the list is left unchanged and the
     * dialog still closes.
     */
    public void UpdateOutboundQuantity(int id, String Quantity, String Price,  Dialog dialog){
        OutboundDetailContent.DummyItem item = null;
        OutboundDetailContent.DummyItem Item = null;
        SortedList<OutboundDetailContent.DummyItem> mSortedList =outboundDetailAdapter.getList();
        int pos = 0;
        for(int i=0;i<mSortedList.size();i++){
            if(mSortedList.get(i).id == id) {
                item = mSortedList.get(i);
                pos = i;
                break;
            }
        }
        if(item != null){
            Item = OutboundDetailContent.createDummyItem(item.id, item.ProductID, item.ProductCode, item.ProductName, item.ProductSpec, item.ProductModal, item.OnhandDetailID, Price, Quantity, item.OnhandQuntity, item.StockQuntity, item.Color, item.Remark);
            mSortedList.updateItemAt(pos, Item);
            notifyDataSetChanged();
            CalcTotalQuantity();
        }
        dialog.dismiss();
    }

    /**
     * Removes the line whose id matches and then recomputes the total. mCurrentCounter is not
     * lowered, so lines added later still get new ids.
     */
    public void DeleteOutboundDetail(int id){
        OutboundDetailContent.DummyItem item = null;
        SortedList<OutboundDetailContent.DummyItem> mSortedList =outboundDetailAdapter.getList();
        int pos = 0 ;
        for(int i=0;i<mSortedList.size();i++){
            if(mSortedList.get(i).id == id) {
                item = mSortedList.get(i);
                pos = i;
                break;
            }
        }
        outboundDetailAdapter.removeItem(pos);
        CalcTotalQuantity();
    }


    /**
     * Installs a click listener on the type field that opens a two-entry sheet: sales outbound
     * (31) and requisition outbound (32). Back and outside taps do not close the sheet.
     */
    public void InitOutboundType(){
        et_outboundtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog =  new ActionSheetDialog(StockOutActivity.this);
                dialog.builder();
                dialog.setTitle("选择出库方式");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.addSheetItem( "销售出库", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        SetOutboundType(31, "销售出库");
                    }
                });
                dialog.addSheetItem( "领用出库", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        SetOutboundType(32, "领用出库");
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Stores the type, shows its label and switches the organization row: 31 shows the customer
     * row and hides the department row, and 32 does the reverse. Any other value leaves both rows
     * as they are, and lines already listed keep their prices.
     */
    public void SetOutboundType(int OutboundTypeID, String OutboundTypeName){
        this.OutboundTypeID = OutboundTypeID ;
        et_outboundtype.setText(OutboundTypeName);
        if(IntegerUtil.IsEquals(OutboundTypeID , 31)){
            tr_customer.setVisibility(View.VISIBLE);
            tr_dept.setVisibility(View.GONE);
        }
        if(IntegerUtil.IsEquals(OutboundTypeID , 32)){
            tr_customer.setVisibility(View.GONE);
            tr_dept.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reachable only from the flag sheet, which exists only when onCreate assigned et_flag.
     */
    public void SetFlag(int FlagID, String FlagName){
        this.Flag = FlagID;
        et_flag.setText(FlagName);
    }

    /**
     * Runs from handler code 100 with the fetched list. The sheet lists departments in server
     * order, and each entry captures its own item, so the which index is not needed. Until this
     * runs, tapping the department field sets no department.
     */
    public void InitDept(final ArrayList<SysDeptContent.DummyItem> dataList){
        et_dept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog =  new ActionSheetDialog(StockOutActivity.this);
                dialog.builder();
                dialog.setTitle("选择部门");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                for(int i=0;i<dataList.size();i++){
                    final SysDeptContent.DummyItem item = dataList.get(i);
                    dialog.addSheetItem(item.DeptName, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            SetDept(item.DeptID, item.DeptName);
                        }
                    });
                }
                dialog.show();
            }
        });
    }

    /**
     * DeptID takes CustomerID's place in the submitted header when the type is 32.
     */
    public void SetDept(int DeptID, String DeptName){
        this.DeptID = DeptID ;
        et_dept.setText(DeptName);
    }

    /**
     * Same pattern as InitDept for dealers, fed by handler code 110.
     */
    public void InitDealer(final ArrayList<DealerContent.DummyItem> dataList){
        et_dealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog =  new ActionSheetDialog(StockOutActivity.this);
                dialog.builder();
                dialog.setTitle("选择销售渠道");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                for(int i=0;i<dataList.size();i++){
                    final DealerContent.DummyItem item = dataList.get(i);
                    dialog.addSheetItem(item.DealerName, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            SetDealer(item.DealerID, item.DealerName);
                        }
                    });
                }
                dialog.show();
            }
        });
    }

    /**
     * DealerID is sent whether or not the dealer row is expanded.
     */
    public void SetDealer(int DealerID, String DealerName){
        this.DealerID = DealerID ;
        et_dealer.setText(DealerName);
    }

    /**
     * This handler is static and reaches the form through the static stockOutActivity, which is
     * whichever instance ran onCreate last. Codes: 100 departments, 110 dealers, 200/201 submit
     * result, 300 barcode lookup, 301 a text to show (a failed lookup or list load).
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 100) {
                // The cast relies on the sender putting an ArrayList of SysDeptContent items in
                // obj, as GetSysDept does; code 110 likewise relies on GetDealer.
                ArrayList<SysDeptContent.DummyItem> dataList = (ArrayList<SysDeptContent.DummyItem>)(msg.obj);
                stockOutActivity.InitDept(dataList);
            }

            if(msg.what == 110) {
                ArrayList<DealerContent.DummyItem> dataList = (ArrayList<DealerContent.DummyItem>)(msg.obj);
                stockOutActivity.InitDealer(dataList);
            }

            if(msg.what == 101){
                String obj = msg.obj.toString();
                if(obj.equals("S")){

                }
            }

            if(msg.what == 200){
                Toast.makeText(stockOutActivity.getApplicationContext(), "出库提交成功！", Toast.LENGTH_SHORT).show();
                // Success finishes the screen and drops the form; 201 below only toasts, so the
                // form stays for another submit.
                stockOutActivity.finish();
            }
            if(msg.what == 201){
                Toast.makeText(stockOutActivity.getApplicationContext(), "出库提交出错，请重试！", Toast.LENGTH_SHORT).show();
            }
            if(msg.what == 300){
                ArrayList<ProductContent.DummyItem> dataList = (ArrayList<ProductContent.DummyItem>)(msg.obj);
                // An empty list means the code matched nothing. Otherwise only the first match
                // becomes a line, even when the lookup returned several.
                if(dataList.size()==0){
                    Toast.makeText(stockOutActivity.getApplicationContext(), "没查到该条码的商品！", Toast.LENGTH_SHORT).show();
                }
                else{
                    stockOutActivity.ScanAddProduct(dataList.get(0));
                }
            }
            if(msg.what == 301){
                // 301 carries either the server's payload text from a failed lookup or a fixed
                // error text posted from a caught exception.
                String sResult = msg.obj.toString();
                Toast.makeText(stockOutActivity.getApplicationContext(), sResult, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Refreshes the wrapping adapter, so the lines and the footer redraw together.
     */
    private void notifyDataSetChanged() {

        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<OutboundDetailContent.DummyItem> list) {
        // Merging is by ProductID, one entry of list at a time. A listed product's line rises by
        // one; an unlisted one is appended.
        for (OutboundDetailContent.DummyItem newitem : list) {

            OutboundDetailContent.DummyItem olditem = null;
            SortedList<OutboundDetailContent.DummyItem> mSortedList = outboundDetailAdapter.getList();
            int pos = -1;
            for (int i = 0; i < mSortedList.size(); i++) {
                if (mSortedList.get(i).ProductID.equals(newitem.ProductID)) {
                    olditem = mSortedList.get(i);
                    pos = i;
                    break;

                }
            }
            if (pos > -1) {
                // Float.valueOf turns "2" into 2.0, so after a merge the stored quantity reads
                // "3.0". The step is always one, whatever quantity the incoming item carries.
                float Quantity = Float.valueOf(olditem.Quntity) + 1;
                OutboundDetailContent.DummyItem Item = OutboundDetailContent.createDummyItem(olditem.id, olditem.ProductID, olditem.ProductCode, olditem.ProductName, olditem.ProductSpec, olditem.ProductModal, olditem.OnhandDetailID, olditem.UnitPrice, String.valueOf(Quantity), olditem.OnhandQuntity, olditem.StockQuntity, olditem.Color, olditem.Remark);
                // The replacement keeps the old id, price and other fields; only the quantity
                // changes.
                mSortedList.updateItemAt(pos, Item);
                notifyDataSetChanged();
                continue;
            }

            // mCurrentCounter counts lines appended here, and each appended line takes its id
            // from it, so ids are never reused. It feeds the paging check against TOTAL_COUNTER,
            // and only ClearItems resets it.
            mCurrentCounter++;
            // The appended copy takes the new counter value as its id, replacing whatever id
            // newitem carried.
            mSortedList.add(OutboundDetailContent.createDummyItem(mCurrentCounter, newitem.ProductID, newitem.ProductCode, newitem.ProductName, newitem.ProductSpec, newitem.ProductModal, newitem.OnhandDetailID, newitem.UnitPrice, newitem.Quntity, newitem.OnhandQuntity, newitem.StockQuntity, newitem.Color, newitem.Remark));
        }
        // The total is recalculated once, after the whole batch.
        CalcTotalQuantity();
    }

    private void removeItem(int position) {
        outboundDetailAdapter.removeItem(position);
    }

    private void RefreshItems() {

    }

    /**
     * Empties the adapter and restarts both ids and the paging count from 0.
     */
    private void ClearItems() {
        outboundDetailAdapter.clearItems();
        mCurrentCounter = 0;
    }

    /**
     * Bound to this instance only through a weak reference.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);

    /**
     * Static and holding the activity weakly, so a pending message does not keep a closed screen
     * in memory; messages are dropped once the activity is gone or finishing.
     */
    private static class PreviewHandler extends Handler {

        private WeakReference<StockOutActivity> ref;
        PreviewHandler(StockOutActivity activity) {
            ref = new WeakReference<StockOutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            final StockOutActivity activity = ref.get();

            if (activity == null || activity.isFinishing()) {
                return;
            }

            int dataSize;

            switch (msg.what) {
                // -3: the footer shows a network error, and tapping it runs loadMore again through
                // mFooterClick.
                case -3:

                    RecyclerViewStateUtils.setFooterViewState(activity, activity.mRecyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, activity.mFooterClick);

                    break;
                // -2: redraws the list through the wrapping adapter.
                case -2:

                    activity.notifyDataSetChanged();
                    break;
                // -1: adds an empty batch, which adds no lines but recomputes the total, then sets
                // the footer back to Normal.
                case -1:

                    dataSize = outboundDetailAdapter.getItemCount();

                    ArrayList<OutboundDetailContent.DummyItem> newList = new  ArrayList<OutboundDetailContent.DummyItem>();
                    activity.addItems(newList);
                    RecyclerViewStateUtils.setFooterViewState(activity.mRecyclerView, LoadingFooter.State.Normal);

                    break;
            }
        }
    }

    /**
     * Only switches the footer to Loading with REQUEST_COUNT and no click action.
     */
    private void loadMore() {

        //loading for more
        RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);

    }


    /**
     * Called when the list is scrolled to its end. A footer already in Loading returns at once so
     * requests do not stack. Otherwise, an mCurrentCounter below TOTAL_COUNTER shows Loading, for
     * example 4 lines against the default 10, and 10 or more shows TheEnd.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("IxreRex", "the state is Loading, just wait..");
                return;
            }

            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                loadMore();
            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(StockOutActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    /**
     * Retry action attached to the network-error footer.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };

    /**
     * Assigned in onCreate; the editor listener reads it and clears it after every non-empty send.
     */
    EditText et_barcode;

    /**
     * Looks up a barcode on an ExecutorFactory thread; being static, it reaches the screen only
     * through stockOutActivity. Reply property 1 is the status and property 2 the payload. With
     * "S", the payload's List array becomes ProductContent items numbered from 1, posted as code
     * 300; with another status, the payload text is posted as 301 for a toast. An exception posts
     * 301 with a fixed message, and a reply with no response posts nothing.
     */
    private static void GetProductInfoByBarCode(final String BarCode){
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvOnhandDetailGetByBarcodeForApp";
                    SoapObject so = new SoapObject(stockOutActivity.getString(R.string.webservice_namespace), serviceName);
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
                        final SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        final SoapPrimitive sp1 = (SoapPrimitive) ks.getProperty(1);
                        String sRet = sp.getValue().toString();
                        String sResult = sp1.getValue().toString();
                        if (sResult.equals("S")) {
                            JSONArray jsonArray = (new JSONObject(sRet)).getJSONArray("List");
                            ArrayList<ProductContent.DummyItem> dataList = new ArrayList<ProductContent.DummyItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                                String ID = String.valueOf(i + 1);
                                String ProductID = jo2.getString("ProductID");
                                String ProductCode = jo2.getString("ProductCode");
                                String ProductName = jo2.getString("ProductName");
                                String ProductSpec = jo2.getString("ProductSpec");
                                String ProductModal = jo2.getString("ProductModal");
                                // The server's DetailID becomes the on-hand detail id, and
                                // AvePrice the stock price that type 32 uses instead of SalePrice.
                                String OnhandDetailID = jo2.getString("DetailID");
                                String StorageName = jo2.getString("StorageName");
                                String OnhandQuantity = jo2.getString("Quantity");
                                String StockPrice = jo2.getString("AvePrice");
                                String SalePrice = jo2.getString("SalePrice");
                                String BarCode = jo2.getString("BarCode");
                                String Color = jo2.getString("Color");
                                String Remark = jo2.getString("Remark");
                                ProductContent.DummyItem item = ProductContent.createDummyItem(Integer.parseInt(ID), ProductID, ProductCode, ProductName, ProductSpec, ProductModal, OnhandDetailID, StorageName, OnhandQuantity, StockPrice, SalePrice, BarCode, Color, Remark, 0);
                                dataList.add(item);
                            }
                            Message msg = new Message();
                            msg.obj = dataList;
                            msg.what = 300;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.obj = sRet;
                            msg.what = 301;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception ex) {
                    handler.sendMessage(handler.obtainMessage(301, "条码查询出错，请重试！"));
                }

            }
        });
    }

    /**
     * Fetches the department list on a worker thread and posts it as code 100 for InitDept. No
     * status property is checked: property 2 is parsed directly, so a payload that is not JSON
     * throws and ends in the 301 toast. Items are numbered from 0 in server order.
     */
    private static void GetSysDept(){
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "SysDeptInfoGetListForApp";
                    SoapObject so = new SoapObject(stockOutActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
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
                        final SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONArray jsonArray = (new JSONObject(sRet)).getJSONArray("List");
                        ArrayList<SysDeptContent.DummyItem> dataList = new ArrayList<SysDeptContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // Integer.parseInt throws on a non-numeric DeptID, which skips the
                            // whole list: et_dept never gets its click listener, and a toast
                            // tells of it.
                            int DeptID = Integer.parseInt(jo2.getString("DeptID"));
                            String DeptName = jo2.getString("DeptName");
                            SysDeptContent.DummyItem item = SysDeptContent.createDummyItem(i, DeptID, DeptName);
                            dataList.add(item);
                        }
                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 100;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    handler.sendMessage(handler.obtainMessage(301, "部门列表获取出错！"));
                }
            }
        });
    }

    /**
     * Same flow as GetSysDept, for dealers, posted as code 110 for InitDealer.
     */
    private static void GetDealer(){
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "DealerInfoGetListForApp";
                    SoapObject so = new SoapObject(stockOutActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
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
                        final SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONArray jsonArray = (new JSONObject(sRet)).getJSONArray("List");
                        ArrayList<DealerContent.DummyItem> dataList = new ArrayList<DealerContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // As with departments, one non-numeric DealerID aborts the list, and
                            // et_dealer stays without a click listener; a toast tells of it.
                            int DealerID = Integer.parseInt(jo2.getString("DealerID"));
                            String DealerName = jo2.getString("DealerName");
                            DealerContent.DummyItem item = DealerContent.createDummyItem(i, DealerID, DealerName);
                            dataList.add(item);
                        }
                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 110;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    handler.sendMessage(handler.obtainMessage(301, "经销商列表获取出错！"));
                }

            }
        });
    }

    /**
     * Sends the same request as OutboundSubmitWithDialog on an ExecutorFactory thread, without a
     * progress dialog. Status "S" at property 1 posts 200, while any other status or an exception
     * posts 201; a reply with no response posts nothing.
     */
    private static void OutboundSubmit(final String OutboundHeader, final String OutboundDetail) {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvOutboundListAddForApp";
                    SoapObject so = new SoapObject(stockOutActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    so.addProperty("OutboundHeader", OutboundHeader);
                    so.addProperty("OutboundDetail", OutboundDetail);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(1);
                        String sRet = sp.getValue().toString();
                        Message msg = new Message();
                        if (sRet.equals("S")) {
                            msg.what = 200;
                        }
                        else {
                            msg.what = 201;
                        }

                        handler.sendMessage(msg);
                    }
                }
                catch (Exception ex) {
                    handler.sendEmptyMessage(201);
                }
            }
        });
    }


}

/*
 * Builds a stock transfer ("move") between two storages and submits it to a SOAP web service. Rows
 * come from barcode scans or a multi-select product screen and pass through addItems, which skips
 * products already listed and resets the move quantity to "0". Rows are then edited or deleted
 * through a dialog that writes back into the adapter's SortedList and recomputes the total.
 * Storage lists, barcode lookups and submission run on worker threads and post coded Messages to a
 * static Handler, which acts on the screen through the static moveActivity reference. Submitting
 * needs two different storages, at least one row, and no row whose move quantity is "0".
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
import com.ixrerex.depot.adapter.MoveAdapter;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.model.CheckDetailContent;
import com.ixrerex.depot.model.MoveDetailContent;
import com.ixrerex.depot.model.StorageContent;
import com.ixrerex.depot.pop.CaptureActivity;
import com.ixrerex.depot.pop.SelectMulOnhandProductActivity;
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
 * Implements View.OnClickListener so one onClick handles the back icon, scan button, product
 * picker and submit bar registered in onCreate.
 */
public class MoveActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = MoveActivity.class.getSimpleName();
    /**
     * Copied from BaseApplication.baseApplication in onCreate; the static worker methods read it
     * for string resources, verify info and server addresses.
     */
    public static BaseApplication myApp;

    /**
     * Static so the static Handler, PreviewHandler and worker callbacks can reach the rows; each
     * onCreate replaces it with a fresh adapter.
     */
    private static MoveAdapter moveAdapter = null;
    /**
     * Set in onCreate to the newest instance; the static handler delivers every result message to
     * whichever instance this holds.
     */
    private static MoveActivity moveActivity;

    /**
     * Created and shown in onPreExecute of StorageSubmitWithDialog and dismissed at the end of its
     * doInBackground.
     */
    private ProgressDialog dialog;

    ImageView iv_stockin_back;
    Button btn_scan,btn_select_product;
    private RecyclerView mRecyclerView = null;
    EditText et_vendor;
    /**
     * Set from the vendor picker result for request 101.
     */
    int VendorID;
    EditText et_barcode,et_sour_storage,et_dest_storage;
    LinearLayout ll_submit_storage;
    TextView tv_storage_date;
    TextView tv_total_quantity;
    /**
     * Zero means no storage chosen yet; SetStorage and SetDestStorage replace them, SummitStorage
     * refuses to submit while either is zero, and the product picker refuses while the source is
     * zero.
     */
    int SourStorageID,DestStorageID;
    /**
     * Wires the views, starts with an empty adapter wrapped in the header/footer adapter, and
     * fires both storage list requests. The source and destination fields only react to taps after
     * those requests post codes 100 and 110 and their click listeners are installed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_move);

        myApp = BaseApplication.baseApplication;
        moveActivity = this;
        iv_stockin_back = (ImageView) findViewById(R.id.iv_stockin_back);
        iv_stockin_back.setOnClickListener(this);

        btn_scan = (Button) findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(this);

        btn_select_product = (Button) findViewById(R.id.btn_select_product);
        btn_select_product.setOnClickListener(this);

        tv_storage_date = (TextView)findViewById(R.id.tv_storage_date);
        // This displayed yyyy-MM-dd text is what SummitStorage later sends as MoveDate.
        tv_storage_date.setText(StringUtil.getCurrDate("yyyy-MM-dd"));
        tv_total_quantity = (TextView)findViewById(R.id.tv_total_quantity);
        et_sour_storage = (EditText)findViewById(R.id.et_sour_storage);
        et_dest_storage = (EditText)findViewById(R.id.et_dest_storage);

        ll_submit_storage = (LinearLayout)findViewById(R.id.ll_submit_storage);
        ll_submit_storage.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_storage_detail);
        // The list starts empty, so mCurrentCounter begins at 0.
        ArrayList<MoveDetailContent.DummyItem> dataList = new ArrayList<MoveDetailContent.DummyItem>() ;
        mCurrentCounter = dataList.size();
        moveAdapter = new MoveAdapter(this);
        moveAdapter.addItems(dataList);

        // The wrapper carries the loading footer; refreshes go through notifyDataSetChanged() to
        // this wrapper, not to moveAdapter directly.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(moveAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        //设置布局显示方式--纵向线性显示
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //添加滚动监听
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        // Tapping a row opens the edit dialog; item.id is the key UpdateMoveQuantity and
        // DeleteStorageDetail search for, and addItems sets it to the parsed ProductID.
        moveAdapter.setOnItemListener(new MoveAdapter.OnItemListener() {
            @Override
            public void onClick(View view , int position,String type) {
                MoveDetailContent.DummyItem item = moveAdapter.getItem(position);
                MoveDetailEdit(moveActivity ,item.id,item.ProductSpec,item.ProductName,item.StockQuantity,item.MoveQuantity);
            }
        });

        // Both requests call the same service on separate threads, so codes 100 and 110 can arrive
        // in either order.
        this.GetStorageInfo();
        this.GetDestStorageInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_stockin_back:
                this.finish();
                break;
            // Request code 99 is matched in onActivityResult, where the RESULT extra carries the
            // scanned text.
            case R.id.btn_scan:
                Intent openCameraIntent = new Intent();
                openCameraIntent.setClass(getApplicationContext(), CaptureActivity.class);
                startActivityForResult(openCameraIntent, 99);
                break;
            case R.id.btn_select_product:
                // The picker lists on-hand stock of the source storage, so it is blocked until
                // SourStorageID is set.
                if (this.SourStorageID == 0) {
                    Toast.makeText(moveActivity.getApplicationContext() , "请先选择调出库房！" ,Toast.LENGTH_SHORT).show();
                    return;
                }
                //------------------------选择商品-------------------------------------------
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),SelectMulOnhandProductActivity.class);
                intent.putExtra("StorageID",this.SourStorageID);
                intent.putExtra("SelType",1);
                // Request code 102 comes back with a JSON array in the Detail extra, parsed by
                // JsonToList.
                startActivityForResult(intent,102);
                break;
            case R.id.et_vendor:
                Intent vendorintent = new Intent(this, SelectVendorActivity.class);
                startActivityForResult(vendorintent, 101);
                break;
            // Submission always goes through a confirmation dialog first.
            case R.id.ll_submit_storage:
                this.ConfirmSummitStoraget();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 99:
                //处理扫描结果（在界面上显示）
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String BarCode = bundle.getString("RESULT");
                    // The lookup uses the current source storage, which is still 0 if none has
                    // been chosen yet.
                    this.GetProductInfoByBarCode(this.SourStorageID , BarCode);

                }else if(resultCode == RESULT_CANCELED){
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_cancel_scan), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_scan_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case 101:
                //处理供应商选择返回的值
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    this.VendorID = bundle.getInt("VendorID");
                    String VendorCode = bundle.getString("VendorCode");
                    String VendorName = bundle.getString("VendorName");
                    et_vendor.setText(VendorName);
                }
                break;
            case 102:
                //处理商品选择返回的值
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String Detail = bundle.getString("Detail");
                    ArrayList<MoveDetailContent.DummyItem> dataList = new ArrayList<MoveDetailContent.DummyItem>() ;
                    // JsonToList gives each row MoveQuantity equal to StockQuantity, but addItems
                    // rebuilds every new row with MoveQuantity "0", so quantities are set
                    // afterwards in the edit dialog.
                    dataList = this.JsonToList(Detail);
                    addItems(dataList);
                }
                break;
        }
    }

    /**
     * Called from handler code 300 with the first product found for a barcode. The id from
     * mCurrentCounter and MoveQuantity "1" are replaced when addItems rebuilds the row, and a
     * product already in the list is skipped.
     */
    public void ScanAddProduct(CheckDetailContent.DummyItem pitem) {
        int id = mCurrentCounter +1;
        MoveDetailContent.DummyItem item =
                MoveDetailContent.createDummyItem(
                        id,
                        pitem.ProductID,
                        pitem.ProductCode,
                        pitem.ProductName,
                        pitem.ProductSpec,
                        pitem.ProductModal,
                        pitem.Remark,
                        pitem.OnhandQuantity,
                        "1",
                        "",
                        pitem.OnhandDetailID,
                        "",
                        pitem.StockPrice,
                        pitem.SalePrice,
                        "",
                        "");
        ArrayList<MoveDetailContent.DummyItem> dataList = new ArrayList<MoveDetailContent.DummyItem>() ;
        dataList.add(item);
        addItems(dataList);
        this.CalcTotalQuantity();
    }

    /**
     * Sums MoveQuantity over every row as floats and shows String.valueOf of the sum; rows "2.5"
     * and "3" give "5.5", and an empty list gives "0.0". A MoveQuantity that is not number text
     * makes Float.valueOf throw NumberFormatException.
     */
    private void CalcTotalQuantity() {
        float totalQuantity = 0 ;
        SortedList<MoveDetailContent.DummyItem> mSortedList = moveAdapter.getList();
        for (int i = 0 ; i < mSortedList.size() ;i ++) {
            float quantity = Float.valueOf(mSortedList.get(i).MoveQuantity);
            totalQuantity = totalQuantity + quantity;
        }
        tv_total_quantity.setText(String.valueOf(totalQuantity));
    }

    /**
     * Parses the picker's JSON array; each element must have ProductID, ProductName, ProductSpec,
     * ProductCode, StockQuantity and Remark. A JSONException is printed and the rows parsed before
     * it are returned, so a bad third element yields two rows, and text that is not an array
     * yields an empty list.
     */
    public ArrayList<MoveDetailContent.DummyItem> JsonToList(String Value) {
        ArrayList<MoveDetailContent.DummyItem> dataList = new ArrayList<MoveDetailContent.DummyItem>() ;
        try {
            JSONArray jsonArray = new JSONArray(Value);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                // Row id is the 1-based array index, so element 0 gets 1; addItems later replaces
                // it.
                String ID = String.valueOf(i + 1);
                String ProductID = jsonObject.getString("ProductID");
                String ProductName = jsonObject.getString("ProductName");
                String ProductSpec = jsonObject.getString("ProductSpec");
                String ProductCode = jsonObject.getString("ProductCode");
                String StockQuantity = FloatUtil.formatQunatity(jsonObject.getString("StockQuantity"));
                String MoveQuantity = StockQuantity;
                String Remark = jsonObject.getString("Remark");
                MoveDetailContent.DummyItem item = MoveDetailContent.createDummyItem(Integer.parseInt(ID), ProductID, ProductCode, ProductName, ProductSpec, "", "",StockQuantity, MoveQuantity, "", "", "", "0", "0", "","");
                dataList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Only the positive button calls SummitStorage; the negative button just dismisses the prompt.
     */
    public void ConfirmSummitStoraget() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("系统提示")
                .setMessage("确认提交当前调拨单吗？")
                .setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog , int which) {
                                moveActivity.SummitStorage();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * Checks run in order and stop at the first failure with a toast: source chosen, destination
     * chosen, source differs from destination, at least one row. The String.valueOf comparisons
     * behave as integer comparisons; SourStorageID 0 becomes "0".
     */
    private void SummitStorage() {
        if (String.valueOf(this.SourStorageID).equals("0")) {
            Toast.makeText(getApplicationContext(), "请选择调出库房！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (String.valueOf(this.DestStorageID).equals("0")) {
            Toast.makeText(getApplicationContext(), "请选择调入库房！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (String.valueOf(this.SourStorageID).equals(String.valueOf(this.DestStorageID))) {
            Toast.makeText(getApplicationContext(), "调出库房与调入库房不能相同！", Toast.LENGTH_SHORT).show();
            return;
        }
        SortedList<MoveDetailContent.DummyItem> mSortedList = moveAdapter.getList();
        if (String.valueOf(mSortedList.size()).equals("0")) {
            Toast.makeText(getApplicationContext(), "请选择调拨明细！", Toast.LENGTH_SHORT).show();
            return;
        }
        String StorageDate = tv_storage_date.getText().toString();
        // TreeMap keeps the keys in ascending order (DestStorageID, MoveDate, RequestDate,
        // SourStorageID) when passed to createSign. sign is added only after it is computed, so it
        // is not part of its own input. getRequestXml then turns all five entries into the header
        // string.
        SortedMap<String, String> signParams = new TreeMap<String, String>();
        signParams.put("DestStorageID", String.valueOf(this.DestStorageID));
        signParams.put("SourStorageID", String.valueOf(this.SourStorageID));
        signParams.put("MoveDate", StorageDate);
        // RequestDate is a seconds-resolution timestamp, separate from the day-only MoveDate.
        signParams.put("RequestDate", StringUtil.getCurrDate("yyyyMMddHHmmss"));
        String sign = StringUtil.createSign("UTF-8",signParams);
        signParams.put("sign", sign);
        String sHeader = StringUtil.getRequestXml(signParams);

        // DetailToJson has already shown its own toast when it returns the empty string, so this
        // stops silently without sending a request.
        String detail = this.DetailToJson(mSortedList);
        if (detail.equals("")) {
            return;
        }
        this.StorageSubmitWithDialog(sHeader,detail);
    }

    /**
     * Builds one JSON object per row, in SortedList order, with ProductID, StockQuantity and
     * MoveQuantity. Because addItems creates rows with MoveQuantity "0", each row needs a quantity
     * from the edit dialog before this succeeds. A JSONException also leaves the empty result,
     * which the caller treats the same way.
     */
    private String DetailToJson(SortedList<MoveDetailContent.DummyItem> mSortedList) {
        String jsonresult="";
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray jsonarray =new JSONArray();
            for(int i=0;i<mSortedList.size();i++){
                MoveDetailContent.DummyItem item = mSortedList.get(i);
                JSONObject jsonObj2 = new JSONObject();
                jsonObj2.put("ProductID",item.ProductID);
                jsonObj2.put("StockQuantity",item.StockQuantity);
                jsonObj2.put("MoveQuantity",item.MoveQuantity);
                if (item.MoveQuantity.equals("0")) {
                    Toast.makeText(getApplicationContext(), "请输入调拨明细的调拨数量！", Toast.LENGTH_SHORT).show();
                    return "";
                }
                jsonarray.put(jsonObj2);
            }
            jsonresult=jsonarray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonresult;
    }

    /**
     * Opens a custom dialog for one row with name, spec and stock filled in and the move quantity
     * field blank. OK compares the formatted entry with the stock text as floats: with stock 10,
     * an entry of 12 shows a toast and keeps the dialog open, while 8 goes to UpdateMoveQuantity,
     * which closes it. Delete removes the row by id and closes.
     */
    public void MoveDetailEdit(Context context, int id, String ProductSpec, String ProductName,String StockQuantity,String MoveQuantity) {
        try {
            final Dialog editDialog = new Dialog(context, R.style.DialogStyle);
            editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            editDialog.setContentView(R.layout.dialog_move_edit);
            TextView titleView = (TextView) editDialog.findViewById(R.id.tv_dialog_title);
            TextView fieldTitleView = (TextView) editDialog.findViewById(R.id.tv_field_title);
            final EditText et_product_name = (EditText) editDialog.findViewById(R.id.et_product_name);
            final EditText et_product_spec = (EditText) editDialog.findViewById(R.id.et_product_spec);
            final EditText et_stock_quantity = (EditText) editDialog.findViewById(R.id.et_stock_quantity);
            final EditText et_move_quantity = (EditText) editDialog.findViewById(R.id.et_move_quantity);

            et_product_spec.setText(ProductSpec);
            et_product_name.setText(ProductName);
            et_stock_quantity.setText(StockQuantity);

            Button btn_ok = (Button) editDialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String stockQuantity = et_stock_quantity.getText().toString();
                    String quantity = FloatUtil.formatQunatity(et_move_quantity.getText().toString());
                    if (Float.valueOf(quantity) > Float.valueOf(stockQuantity)) {
                        Toast.makeText(moveActivity.getApplicationContext() , "调拨数量不能大于库存数量！" ,Toast.LENGTH_SHORT).show();
                    } else {
                        UpdateMoveQuantity(id ,quantity ,editDialog );
                    }
                }
            });
            Button btn_cancel = (Button) editDialog.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    editDialog.dismiss();
                }
            });
            Button btn_delete = (Button) editDialog.findViewById(R.id.btn_delete);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    DeleteStorageDetail(id);
                    editDialog.dismiss();
                }
            });
            // Dim settings are applied after show(), once the dialog window exists; 0.55 darkens
            // the screen behind by a little over half.
            editDialog.show();
            WindowManager.LayoutParams params = editDialog.getWindow().getAttributes();
            params.dimAmount = 0.55f;
            editDialog.getWindow().setAttributes(params);
            editDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Finds the row whose id matches, compared as strings. Builds a replacement that keeps the
     * product, stock, price, color and remark fields but takes the new MoveQuantity and empty
     * strings in three slots. updateItemAt may move it if the list's sort callback places it
     * elsewhere. The wrapper is then refreshed and the total recomputed. If no row matches,
     * nothing changes but the dialog is still dismissed.
     */
    public void UpdateMoveQuantity(int id , String MoveQuantity ,Dialog dialog) {
        MoveDetailContent.DummyItem item = null ;
        SortedList<MoveDetailContent.DummyItem> mSortedList = moveAdapter.getList();
        int pos = 0 ;
        for (int i = 0 ; i < mSortedList.size() ; i ++) {
            if (String.valueOf(mSortedList.get(i).id).equals(String.valueOf(id))) {
                item = mSortedList.get(i);
                pos = i;
                break;
            }
        }
        if (item != null) {
            MoveDetailContent.DummyItem newItem = MoveDetailContent.createDummyItem(item.id,
                                                                                   item.ProductID,
                                                                                   item.ProductCode,
                                                                                   item.ProductName,
                                                                                   item.ProductSpec,
                                                                                   item.ProductModal,
                                                                                   item.GoodsUnitName,
                                                                                   item.StockQuantity,
                                                                                   MoveQuantity,
                                                                                   "",
                                                                                   "",
                                                                                   "",
                                                                                   item.StockPrice,
                                                                                   item.SalePrice,
                                                                                   item.Color,
                                                                                   item.Remark);
            mSortedList.updateItemAt(pos,newItem);
            this.notifyDataSetChanged();
            this.CalcTotalQuantity();
        }
        dialog.dismiss();
    }

    /**
     * Looks up the row by id with IntegerUtil.IsEquals, removes that position through the adapter,
     * and recomputes the total.
     */
    public void DeleteStorageDetail(int id) {
        SortedList<MoveDetailContent.DummyItem> mSortedList = moveAdapter.getList();
        int pos = 0;
        for (int i = 0 ; i < mSortedList.size() ; i ++) {
            if (IntegerUtil.IsEquals(mSortedList.get(i).id,id)) {
                MoveDetailContent.DummyItem item = mSortedList.get(i);
                pos = i ;
                break ;
            }
        }
        moveAdapter.removeItem(pos);
        this.CalcTotalQuantity();
    }

    /**
     * Installed from handler code 100 with the storage list. The listener opens the action sheet
     * only while SourStorageID is 0, so after one pick further taps on the field do nothing.
     * Cancel and outside-touch dismissal are turned off through the sheet's setters.
     */
    public void InitSourStorage(final ArrayList<StorageContent.DummyItem> dataList) {
        et_sour_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IntegerUtil.IsEquals(SourStorageID,0)) {
                    ActionSheetDialog mActionSheetDialog = new ActionSheetDialog(MoveActivity.this);
                    mActionSheetDialog.builder();
                    mActionSheetDialog.setTitle("选择仓库");
                    mActionSheetDialog.setCancelable(false);
                    mActionSheetDialog.setCanceledOnTouchOutside(false);
                    for(int i=0;i<dataList.size();i++){
                        // Copied into a final local so each sheet entry's listener captures its
                        // own storage rather than a later one.
                        final StorageContent.DummyItem item = dataList.get(i);
                        mActionSheetDialog.addSheetItem(item.StorageName, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    SetStorage(item.StorageID,item.StorageName);
                                }
                            }
                        );
                    }
                    mActionSheetDialog.show();
                }
            }
        });
    }

    /**
     * Same as InitSourStorage but for the destination: installed from code 110, gated on
     * DestStorageID being 0, and writing through SetDestStorage.
     */
    public void InitDestStorage(final ArrayList<StorageContent.DummyItem> dataList) {
        et_dest_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IntegerUtil.IsEquals(DestStorageID,0)) {
                    ActionSheetDialog mActionSheetDialog = new ActionSheetDialog(MoveActivity.this);
                    mActionSheetDialog.builder();
                    mActionSheetDialog.setTitle("选择仓库");
                    mActionSheetDialog.setCancelable(false);
                    mActionSheetDialog.setCanceledOnTouchOutside(false);
                    for(int i=0;i<dataList.size();i++){
                        final StorageContent.DummyItem item = dataList.get(i);
                        mActionSheetDialog.addSheetItem(item.StorageName, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    SetDestStorage(item.StorageID , item.StorageName);
                                }
                            }
                        );
                    }
                    mActionSheetDialog.show();
                }
            }
        });
    }

    /**
     * Stores the chosen source id read by SummitStorage and the barcode lookup, and shows the name
     * in the field.
     */
    public void SetStorage(int StorageID, String StorageName) {
        this.SourStorageID = StorageID;
    	et_sour_storage.setText(StorageName);
    }

    /**
     * Stores the chosen destination id checked by SummitStorage and shows the name in the field.
     */
    public void SetDestStorage(int StorageID, String StorageName) {
        this.DestStorageID = StorageID;
        et_dest_storage.setText(StorageName);
    }

    // ---------------------自定义下拉刷新  上拉加载----------------------------------------------------------------------
    public  int TOTAL_COUNTER = 10;  //只是为了模拟异步数据的总条目
    private static final int REQUEST_COUNT = 10; //每次只加载10条
    /**
     * Counts rows added through addItems and is reset by ClearItems; the scroll listener compares
     * it with TOTAL_COUNTER to choose between the Loading and TheEnd footers.
     */
    private int mCurrentCounter = 0;

    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;

    /**
     * Reaches this instance only through PreviewHandler's weak reference.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);

    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished screen alive, and drops
     * messages once it is collected or finishing. Code -1 appends an empty list and resets the
     * footer to Normal, -2 refreshes the list, and -3 shows the network error footer whose click
     * calls loadMore.
     */
    private static class PreviewHandler extends Handler {

        private WeakReference<MoveActivity> ref;

        PreviewHandler(MoveActivity activity) {
            ref = new WeakReference<MoveActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MoveActivity activity = ref.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case -1:
                    int currentSize = moveAdapter.getItemCount();
                    ArrayList<MoveDetailContent.DummyItem> newList = new ArrayList<MoveDetailContent.DummyItem>();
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

    /**
     * Removes duplicates by ProductID: each incoming item is searched for linearly in the
     * adapter's current list and skipped if found, so scanning product 7 twice leaves one row. New
     * rows get id = Integer.parseInt(ProductID), so ProductID must be integer text or
     * NumberFormatException is thrown, and MoveQuantity "0". The counter and total are updated
     * after each addition.
     */
    private void addItems(ArrayList<MoveDetailContent.DummyItem> list) {
        //防止重复，已存在的商品不再添加
        for(int p = 0 ; p < list.size() ; p ++) {
            MoveDetailContent.DummyItem newitem = list.get(p);
            SortedList<MoveDetailContent.DummyItem> mSortedList = moveAdapter.getList();
            MoveDetailContent.DummyItem item;
            int pos = -1;
            for (int i = 0; i < mSortedList.size(); i++) {
                if(mSortedList.get(i).ProductID.equals(newitem.ProductID)) {
                    item = mSortedList.get(i);
                    pos = i;
                    break;
                }
            }
            if (pos <= -1) {
                ArrayList<MoveDetailContent.DummyItem> lstMoveDetail = new ArrayList<>();
                MoveDetailContent.DummyItem Item =
                        MoveDetailContent.createDummyItem(Integer.parseInt(newitem.ProductID),
                                newitem.ProductID,
                                newitem.ProductCode,
                                newitem.ProductName,
                                newitem.ProductSpec,
                                newitem.ProductModal,
                                newitem.GoodsUnitName,
                                newitem.StockQuantity,
                                "0",
                                "",
                                "",
                                "",
                                newitem.StockPrice,
                                newitem.SalePrice,
                                newitem.Color,
                                newitem.Remark);
                                lstMoveDetail.add(Item);
                moveAdapter.addItems(lstMoveDetail);
                mCurrentCounter += lstMoveDetail.size();
                this.CalcTotalQuantity();
            }
        }
    }

    private void removeItem(int position) {
        moveAdapter.removeItem(position);
    }

    private void RefreshItems() {
    }

    /**
     * Empties the adapter and resets mCurrentCounter so the end-of-list check starts from zero
     * again.
     */
    private void ClearItems() {
        moveAdapter.clearItems();
        mCurrentCounter = 0;
    }

    /**
     * Only switches the footer to its Loading state; it requests no data.
     */
    private void loadMore() {
        RecyclerViewStateUtils.setFooterViewState(this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
    }

    /**
     * Called when the list scrolls to its end. A footer already Loading returns early so repeated
     * scroll events do not stack. Otherwise, with 3 rows against TOTAL_COUNTER 10 the footer goes
     * to Loading, and at 10 or more rows it shows TheEnd.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if(state == LoadingFooter.State.Loading) {
                Log.d("IxreRex", "the state is Loading, just wait..");
                return;
            }

            if (mCurrentCounter < TOTAL_COUNTER) {
                // loading more
                loadMore();

            } else {
                //the end
                RecyclerViewStateUtils.setFooterViewState(MoveActivity.this, mRecyclerView,
                        REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };

    /**
     * Retry action that PreviewHandler's -3 case attaches to the network error footer.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };
    // ---------------------End----------------------------------------------------------------------------------------

    // Codes: 100/110 source/destination storages, 200/201 submit result, 300-302 barcode lookup,
    // 900 a failed load's text to show.
    private static Handler handler = new Handler() {
        // Tests the message code against each case in turn. List codes carry an ArrayList in obj,
        // and 900 carries the text to toast. Every branch reaches the UI through the static
        // moveActivity, so results go to the most recently created instance.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                ArrayList<StorageContent.DummyItem> dataList = (ArrayList<StorageContent.DummyItem>) msg.obj ;
                moveActivity.InitSourStorage(dataList);
            }
            if (msg.what == 110) {
                ArrayList<StorageContent.DummyItem> dataList = (ArrayList<StorageContent.DummyItem>) msg.obj ;
                moveActivity.InitDestStorage(dataList);
            }
            if (msg.what == 101) {
                msg.obj.toString().equals("S");
            }
            if (msg.what == 200) {
                Toast.makeText(moveActivity.getApplicationContext(),
                        "调拨提交成功！",
                        Toast.LENGTH_SHORT).show();

                // A successful submit closes the screen; on 201 it stays open with its rows so the
                // user can submit again.
                moveActivity.finish();
            }
            if (msg.what == 201) {
                Toast.makeText(moveActivity.getApplicationContext(),
                        "调拨提交出错，请重试！",
                        Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 300) {
                ArrayList<CheckDetailContent.DummyItem> dataList = (ArrayList<CheckDetailContent.DummyItem>) msg.obj;
                if (dataList.size() == 0) {
                    Toast.makeText(moveActivity.getApplicationContext() , "没查到该条码的商品！" , Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first match for a barcode is added.
                    moveActivity.ScanAddProduct(dataList.get(0));
                }
            }
            if (msg.what == 301) {
                String BarCode = msg.obj.toString();
            }
            if (msg.what == 302) {
                String BarCode = msg.obj.toString();
            }
            if (msg.what == 900) {
                Toast.makeText(moveActivity.getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 仓库的查询
    private static void GetDestStorageInfo() {
        // Fetches the storage list on an executor thread with a SOAP 1.2 call to the endpoint
        // joined from the webservice_domain and webservice_url_logic resources. Property 2 of the
        // response holds JSON whose List array has StorageID and StorageName per entry, and the
        // parsed list is posted as code 110. A null response posts nothing, and any exception
        // posts code 900 with the error text.
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvStorageInfoGetListForApp";
                    SoapObject so = new SoapObject(myApp.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    //创建SoapSerializationEnvelope 对象，同时指定soap版本号(之前在wsdl中看到的)
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;//由于是发送请求，所以是设置bodyOut
                    envelope.dotNet = true;//由于是.net开发的webservice，所以这里要设置为true
                    String url = myApp.getString(R.string.webservice_domain) + myApp.getString(R.string.webservice_url_logic);
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);//调用
                    if (envelope.getResponse() != null) {
                        // Property index 2 of the response body is taken as the JSON payload; a
                        // failed cast here also lands in the catch.
                        SoapPrimitive sp = (SoapPrimitive) (((KvmSerializable) envelope.bodyIn).getProperty(2));
                        String sRet = sp.getValue().toString();
                        JSONObject jsonobject = new JSONObject(sRet);
                        JSONArray jsonArray = jsonobject.getJSONArray("List");
                        ArrayList<StorageContent.DummyItem> dataList = new ArrayList<StorageContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                            // StorageID arrives as a string and must parse as an int. Any failure
                            // falls into the catch below, which posts a toast, and the
                            // destination field never gets its click listener.
                            int StorageID = Integer.parseInt(jsonObject.getString("StorageID"));
                            String StorageName = jsonObject.getString("StorageName");
                            // The list index i is passed as the item's first argument, alongside
                            // the parsed id and name.
                            StorageContent.DummyItem item = StorageContent.createDummyItem(i,StorageID,StorageName);
                            dataList.add(item);
                        }
                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 110;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    handler.sendMessage(handler.obtainMessage(900, "库房列表获取出错！"));
                }
            }
        });
    }

    // 仓库的查询
    private static void GetStorageInfo() {
        // Same request and parsing as GetDestStorageInfo, but sent to myApp.AppWebServerAddress
        // and posted as code 100 for the source field. The namespace is read through moveActivity
        // rather than myApp.
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvStorageInfoGetListForApp";
                    SoapObject so = new SoapObject(moveActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status","");
                    so.addProperty("x_return_mesg","");
                    //创建SoapSerializationEnvelope 对象，同时指定soap版本号(之前在wsdl中看到的)
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;//由于是发送请求，所以是设置bodyOut
                    envelope.dotNet = true;//由于是.net开发的webservice，所以这里要设置为true
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null,envelope);//调用
                    if (envelope.getResponse() != null) {
                        SoapPrimitive sp = (SoapPrimitive)(((KvmSerializable)envelope.bodyIn).getProperty(2));
                        String sRet = sp.getValue().toString();
                        JSONObject jsonobject = new JSONObject(sRet);
                        JSONArray jsonArray = jsonobject.getJSONArray("List");
                        ArrayList<StorageContent.DummyItem> dataList = new ArrayList<StorageContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                            // Same rule as for the destination: if parsing fails, a toast is
                            // posted and the source field never gets its click listener.
                            int StorageID = Integer.parseInt(jsonObject.getString("StorageID"));
                            String StorageName = jsonObject.getString("StorageName");
                            StorageContent.DummyItem item = StorageContent.createDummyItem(i,StorageID,StorageName);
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

    //根据库房和条码查询商品
    private static void GetProductInfoByBarCode(final int StorageID,final String BarCode) {
        // Asks the service for on-hand rows matching a barcode in one storage, at the address from
        // getAppServerAddress(). Property 1 is a status and property 2 the JSON payload. Status
        // "S" with at least one row posts code 300 with the list, "S" with none posts 302 with the
        // barcode, and any other status posts 301. A null response posts nothing, and exceptions
        // post 900.
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvOnhandDetailGetByStorageIDAndBarcode";
                    SoapObject so = new SoapObject(myApp.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("StorageID", StorageID);
                    so.addProperty("BarCode", BarCode);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    //创建SoapSerializationEnvelope 对象，同时指定soap版本号(之前在wsdl中看到的)
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;//由于是发送请求，所以是设置bodyOut
                    envelope.dotNet = true;//由于是.net开发的webservice，所以这里要设置为true
                    String url = myApp.getAppServerAddress();
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);//调用
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        SoapPrimitive sp2 = (SoapPrimitive) ks.getProperty(1);
                        String sMsg = sp2.getValue().toString();
                        if (sMsg.equals("S")) {
                            //解析sRet，生成商品列表
                            JSONObject jsonobject = new JSONObject(sRet);
                            JSONArray jsonArray = jsonobject.getJSONArray("List");
                            ArrayList<CheckDetailContent.DummyItem> dataList = new ArrayList<CheckDetailContent.DummyItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                                // Row id is the 1-based index within this response.
                                String ID = String.valueOf(i + 1);
                                String ProductID = jsonObject.getString("ProductID");
                                String ProductCode = jsonObject.getString("ProductCode");
                                String ProductName = jsonObject.getString("ProductName");
                                String ProductSpec = jsonObject.getString("ProductSpec");
                                String ProductModal = jsonObject.getString("ProductModal");
                                String OnhandDetailID = jsonObject.getString("DetailID");
                                String StorageName = jsonObject.getString("StorageName");
                                String OnhandQuantity = jsonObject.getString("Quantity");
                                String StockPrice = jsonObject.getString("StockPrice");
                                String SalePrice = jsonObject.getString("SalePrice");
                                String BarCode = jsonObject.getString("Quantity");
                                String Remark = jsonObject.getString("GoodsUnitName");
                                CheckDetailContent.DummyItem item = CheckDetailContent.createDummyItem(
                                        Integer.parseInt(ID),
                                        ProductID,
                                        ProductCode,
                                        ProductName,
                                        ProductSpec,
                                        ProductModal,
                                        OnhandDetailID,
                                        StorageName,
                                        OnhandQuantity,
                                        StockPrice,
                                        SalePrice,
                                        BarCode,
                                        Remark,
                                        0);
                                dataList.add(item);
                            }
                            Message msg = new Message();
                            if (dataList.size() > 0) {
                                msg.obj = dataList;
                                msg.what = 300;
                                handler.sendMessage(msg);
                            } else {
                                msg.obj = BarCode;
                                msg.what = 302;
                                handler.sendMessage(msg);
                            }
                        } else {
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

    // 调拨单提交，附带进度对话框
    public void StorageSubmitWithDialog(final String MoveHeader,final String MoveDetail) {
        new AsyncTask() {
            @Override
            protected Void doInBackground(Object[] params) {
                try{
                    String serviceName="InvMoveListAddForApp";
                    SoapObject so=new SoapObject(moveActivity.getString(R.string.webservice_namespace) ,serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status","");
                    so.addProperty("x_return_mesg","");
                    so.addProperty("MoveHeader",MoveHeader);
                    so.addProperty("MoveDetail",MoveDetail);
                    //创建SoapSerializationEnvelope 对象，同时指定soap版本号(之前在wsdl中看到的)
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;//由于是发送请求，所以是设置bodyOut
                    envelope.dotNet = true;//由于是.net开发的webservice，所以这里要设置为true
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht=new HttpTransportSE(url);
                    ht.call(null, envelope);//调用
                    if(envelope.getResponse()!=null){
                        KvmSerializable ks=(KvmSerializable)envelope.bodyIn;
                        // Submission reads its outcome from property 1, the status, not from the
                        // payload at property 2.
                        SoapPrimitive sp=(SoapPrimitive)ks.getProperty(1);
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
                    handler.sendEmptyMessage(201);
                }
                //关闭窗体
                dialog.dismiss();
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                // Created and shown on the UI thread before doInBackground starts. Back does not
                // hide it, so the move cannot be submitted again while the request runs.
                dialog = new ProgressDialog(MoveActivity.this);
                dialog.setMessage(getString(R.string.tip_submit));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();
                super.onPreExecute();
            }
        }.execute("");
    }

    // 调拨单提交,使用线程处理
    private static void StorageSubmit(final String MoveHeader , final String MoveDetail) {
        // Same submission as StorageSubmitWithDialog but without a progress dialog, on an
        // ExecutorFactory thread, to the endpoint joined from the two string resources. It reports
        // through codes 200 and 201 in the same way.
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try{
                    String serviceName="InvMoveListAddForApp";
                    SoapObject so=new SoapObject(myApp.getString(R.string.webservice_namespace) ,serviceName);
                    so.addProperty("UserInfo",StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status","");
                    so.addProperty("x_return_mesg","");
                    so.addProperty("MoveHeader",MoveHeader);
                    so.addProperty("MoveDetail",MoveDetail);
                    //创建SoapSerializationEnvelope 对象，同时指定soap版本号(之前在wsdl中看到的)
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;//由于是发送请求，所以是设置bodyOut
                    envelope.dotNet = true;//由于是.net开发的webservice，所以这里要设置为true
                    String url = myApp.getString(R.string.webservice_domain) + myApp.getString(R.string.webservice_url_logic);
                    HttpTransportSE ht=new HttpTransportSE(url);
                    ht.call(null, envelope);//调用
                    if(envelope.getResponse()!=null){
                        KvmSerializable ks=(KvmSerializable)envelope.bodyIn;
                        SoapPrimitive sp=(SoapPrimitive)ks.getProperty(1);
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
                    handler.sendEmptyMessage(201);
                }
            }
        });
    }
}

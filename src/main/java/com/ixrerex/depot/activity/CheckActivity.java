/*
 * Runs a stock-check screen. The user picks a storage, adds products by barcode scan or from a
 * multi-select picker, edits each row's counted quantity in a dialog, and submits the whole check
 * to a SOAP web service. Network calls run off the UI thread through ExecutorFactory or an
 * AsyncTask and post coded messages to a static Handler, which reaches the live screen through the
 * static checkActivity and checkAdapter fields. A storage must be chosen before scanning or
 * picking, and every row must be edited once before submit. Rows live in the adapter's SortedList,
 * and each change to them recomputes the total shown in tv_total_quantity.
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
import com.ixrerex.depot.adapter.CheckAdapter;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.model.CheckDetailContent;
import com.ixrerex.depot.model.StorageContent;
import com.ixrerex.depot.pop.CaptureActivity;
import com.ixrerex.depot.pop.SelectMulOnhandProductActivity;
import com.ixrerex.depot.pop.SelectVendorActivity;
import com.ixrerex.depot.utils.FloatUtil;
import com.ixrerex.depot.utils.IntegerUtil;
import com.ixrerex.depot.utils.LoadingFooter;
import com.ixrerex.depot.utils.RecyclerViewStateUtils;
import com.ixrerex.depot.utils.StringUtil;
import com.ixrerex.depot.utils.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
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

public class CheckActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = CheckActivity.class.getSimpleName();
    /**
     * Copied from BaseApplication.baseApplication in onCreate. The static worker methods read the
     * server address and verification info from it, so onCreate must have run before any of them
     * starts.
     */
    public static BaseApplication myApp;

    Button btn_select_product, btn_scan;
    TextView tv_check_date, tv_total_quantity;
    EditText et_storage, et_dest_storage, et_vendor, et_barcode, et_remark;
    ImageView iv_stockin_back;
    LinearLayout ll_submit_storage;
    private Button btn_scan_rfid;

    /**
     * A value of 0 means no storage is chosen yet; onClick, SummitStorage and InitStorage all test
     * SourStorageID against 0. VendorID is set only by the vendor result, and DestStorageID only
     * by SetDestStorage.
     */
    int SourStorageID, DestStorageID, VendorID;

    /**
     * Shared between onPreExecute, which creates and shows it, and doInBackground, which dismisses
     * it after the submit call.
     */
    private ProgressDialog dialog;
    /**
     * Static so the static handler and worker code can reach the rows. Each onCreate replaces it,
     * and checkActivity, with the newest instance.
     */
    private static CheckAdapter checkAdapter = null;
    private static CheckActivity checkActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        myApp = BaseApplication.baseApplication;
        // Set before any worker is started, because GetStorageInfo at the end of onCreate and
        // every handler branch go through this reference.
        checkActivity = this;

        iv_stockin_back = (ImageView) findViewById(R.id.iv_stockin_back);
        iv_stockin_back.setOnClickListener(this);

        btn_scan = (Button) findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(this);

        btn_select_product = (Button) findViewById(R.id.btn_select_product);
        btn_select_product.setOnClickListener(this);

        tv_check_date = (TextView) findViewById(R.id.tv_check_date);
        // The check date defaults to today in yyyy-MM-dd form and is sent as CheckDate on submit.
        tv_check_date.setText(StringUtil.getCurrDate("yyyy-MM-dd"));

        tv_total_quantity = (TextView) findViewById(R.id.tv_total_quantity);

        et_storage = (EditText) findViewById(R.id.et_storage);


        et_remark = (EditText) findViewById(R.id.et_remark);

        ll_submit_storage = (LinearLayout) findViewById(R.id.ll_submit_storage);
        ll_submit_storage.setOnClickListener(this);


        mRecyclerView = (RecyclerView) findViewById(R.id.rv_storage_detail);

        // The list starts empty, so mCurrentCounter begins at 0 and rows come only from scan or
        // picker results.
        ArrayList<CheckDetailContent.DummyItem> dataList = new ArrayList<>();
        mCurrentCounter = dataList.size();


        checkAdapter = new CheckAdapter(this);

        checkAdapter.addItems(dataList);

        // The RecyclerView holds the header-and-footer wrapper rather than checkAdapter. Refreshes
        // therefore go through the wrapper, and the footer states set by RecyclerViewStateUtils
        // have somewhere to show.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(checkAdapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(layoutManager);


        // Paging listener; see mOnScrollListener for how the row count picks the footer state.
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        checkAdapter.setOnItemListener(new CheckAdapter.OnItemListener() {
            @Override
            public void onClick(View view, int position, String text) {
                // The tapped row's id goes to the edit dialog, which later uses it to find the
                // same row for update or delete.
                CheckDetailContent.DummyItem item = checkAdapter.getItem(position);
                CheckDetailEdit(checkActivity, item.id, item.ProductSpec, item.ProductName, item.ProductModal,
                        item.OnhandQuantity, item.CheckQuantity);
            }
        });
        // Starts the storage list fetch. et_storage has no click listener until that result
        // arrives and InitStorage installs one.
        GetStorageInfo();

    }


    @Override
    public void onClick(View view) {


        switch (view.getId()) {
            case R.id.iv_stockin_back: {
                finish();
                break;
            }
            case R.id.btn_scan: {

                // Scanning and picking both need a storage, because its id is sent with the
                // barcode lookup and to the picker.
                if (SourStorageID == 0) {
                    Toast.makeText(checkActivity.getApplicationContext(), "请先选择库房！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CaptureActivity.class);
                // Request code 99 routes the scanner's result to the barcode case in
                // onActivityResult.
                startActivityForResult(intent, 99);
                break;
            }

            case R.id.btn_select_product: {
                if (SourStorageID == 0) {
                    Toast.makeText(checkActivity.getApplicationContext(), "请先选择库房！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), SelectMulOnhandProductActivity.class);
                intent.putExtra("StorageID", SourStorageID);
                // The picker gets the chosen storage and SelType 3. Its result comes back under
                // request code 102 as a JSON string.
                intent.putExtra("SelType", 3);
                startActivityForResult(intent, 102);
                break;
            }

            case R.id.et_vendor: {
                Intent intent = new Intent(this, SelectVendorActivity.class);
                startActivityForResult(intent, 101);
                break;
            }


            case R.id.ll_submit_storage: {
                // Submitting always goes through a confirm dialog first.
                ConfirmSummitCheck();
                break;
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match those passed to startActivityForResult in onClick.
        switch (requestCode) {
            // barcode scan
            case 99: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The scanned text arrives under the "RESULT" key and is looked up in the
                    // current storage on a worker thread. A match comes back to the handler as
                    // message 300.
                    String barcode = bundle.getString("RESULT");

                    GetProductInfoByBarCode(SourStorageID, barcode);

                } else if (resultCode == RESULT_CANCELED) {
                    String value = getString(R.string.tip_cancel_scan);
                    Toast.makeText(getApplicationContext(), value, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_scan_error), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // vendor selection
            case 101: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    VendorID = bundle.getInt("VendorID");
                    String VendorCode = bundle.getString("VendorCode");
                    String VendorName = bundle.getString("VendorName");
                    et_vendor.setText(VendorName);
                }
                break;
            }
            // on-hand product selection
            case 102: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // "Detail" holds a JSON array of products. JsonToList turns it into rows, and
                    // addItems drops products that are already listed.
                    String Detail = bundle.getString("Detail");
                    ArrayList<CheckDetailContent.DummyItem> list = new ArrayList<>();
                    list = JsonToList(Detail);
                    addItems(list);
                }
                break;
            }
            case 105: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String Result = bundle.getString("Result");
                    Map<String, Object> map = Util.getStringToMap(Result);
                    // Each map value is appended with a leading comma, so values 3 and 7 give
                    // ",3,7". That string goes to GetProductList with storage 0, and its rows
                    // arrive as message 500.
                    String sID = "";
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        String ProductID = entry.getValue().toString();
                        sID = sID + "," + ProductID;
                    }
                    GetProductList(0, sID);

                }
                break;
            }
        }
    }

    /**
     * Builds a row from the first barcode match and passes it to addItems. addItems rebuilds the
     * row with an id parsed from ProductID and a CheckQuantity of "0", so the id computed here is
     * not what the list keeps.
     */
    public void ScanAddProduct(CheckDetailContent.DummyItem pitem) {
        String ProductID = pitem.ProductID;
        String ProductCode = pitem.ProductCode;
        String ProductName = pitem.ProductName;
        String ProductSpec = pitem.ProductSpec;
        String ProductModal = pitem.ProductModal;
        String OnhandDetailID = pitem.OnhandDetailID;
        String StockPrice = pitem.StockPrice;
        String SalePrice = pitem.SalePrice;
        String OnHandQuantity = "";
        // For a barcode match, the BarCode field holds the response's "Quantity" value (see
        // GetProductInfoByBarCode), so that value is placed here as the check quantity.
        String CheckQuantity = pitem.BarCode;
        String BarCode = "";
        String Remark = "";
        int id = mCurrentCounter + 1;

        CheckDetailContent.DummyItem item = CheckDetailContent.createDummyItem(id, ProductID, ProductCode, ProductName,
                ProductSpec, ProductModal, "", OnHandQuantity, CheckQuantity, StockPrice, SalePrice,
                BarCode, Remark, 0);
        ArrayList<CheckDetailContent.DummyItem> list = new ArrayList<>();
        list.add(item);
        addItems(list);
        CalcTotalQuantity();
    }

    /**
     * Sums CheckQuantity over every row and skips null or empty values. Rows of "2" and "3.5" show
     * "5.5", and an empty list shows "0.0". A value that Float.valueOf can't parse throws
     * NumberFormatException out of this method.
     */
    private void CalcTotalQuantity() {
        float totalQuantity = 0;
        SortedList<CheckDetailContent.DummyItem> mSortedList = checkAdapter.getList();
        for (int i = 0; i < mSortedList.size(); i++) {
            CheckDetailContent.DummyItem item = mSortedList.get(i);
            if (!StringUtil.isNullOrEmpty(item.CheckQuantity)) {
                float quantity = Float.valueOf(item.CheckQuantity);
                totalQuantity = totalQuantity + quantity;
            }
        }
        tv_total_quantity.setText(String.valueOf(totalQuantity));
    }

    /**
     * Parses the picker's JSON array into rows numbered from 1, with the check quantity starting
     * equal to the formatted stock quantity. getString throws on a missing key, so a bad element
     * ends parsing and the rows read so far are returned; input that isn't an array gives an empty
     * list.
     */
    public ArrayList<CheckDetailContent.DummyItem> JsonToList(String Value) {
        ArrayList<CheckDetailContent.DummyItem> dataList = new ArrayList<CheckDetailContent.DummyItem>();
        try {
            JSONArray jsonarray = new JSONArray(Value);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jo2 = new JSONObject(jsonarray.getString(i));
                String ID = String.valueOf(i + 1);
                String ProductID = jo2.getString("ProductID");
                String ProductCode = jo2.getString("ProductCode");
                String ProductName = jo2.getString("ProductName");
                String ProductSpec = jo2.getString("ProductSpec");
                String ProductModal = "";
                String OnhandDetailID = "";
                String OnhandQuantity = jo2.getString("StockQuantity");
                OnhandQuantity = FloatUtil.formatQunatity(OnhandQuantity);
                String CheckQuantity = OnhandQuantity;
                String StockPrice = "";
                String SalePrice = "";
                String BarCode = "";
                String Remark = jo2.getString("Remark");

                CheckDetailContent.DummyItem item = CheckDetailContent.createDummyItem(Integer.parseInt(ID), ProductID,
                        ProductCode, ProductName, ProductSpec, ProductModal, OnhandDetailID, "", OnhandQuantity,
                        StockPrice, SalePrice, BarCode, Remark, 0);

                // Set after creation, so CheckQuantity and OnhandQuantity start as the same
                // formatted string.
                item.CheckQuantity = CheckQuantity;

                dataList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }

    public void ConfirmSummitCheck() {
        // Only the positive button goes on to SummitStorage; the negative one just closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setTitle("系统提示")
                .setMessage("确认提交当前盘点单吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkActivity.SummitStorage();
                        dialog.dismiss();
                    }

                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void SummitStorage() {
        // Both checks compare decimal text with "0", which gives the same answer as comparing the
        // numbers with 0.
        if (String.valueOf(SourStorageID).equals("0")) {
            Toast.makeText(getApplicationContext(), "请选择盘点库房！", Toast.LENGTH_SHORT).show();
            return;
        }

        SortedList<CheckDetailContent.DummyItem> mSortedList = checkAdapter.getList();
        if (String.valueOf(mSortedList.size()).equals("0")) {
            Toast.makeText(getApplicationContext(), "请选择盘点明细！", Toast.LENGTH_SHORT).show();
            return;
        }

        String CheckDate = tv_check_date.getText().toString();
        String Remark = et_remark.getText().toString();

        // A TreeMap keeps its keys sorted (CheckDate, Remark, RequestDate, StorageID), so the sign
        // input has a fixed order. The sign is computed before "sign" is put, so it does not cover
        // itself.
        SortedMap<String, String> SignMap = new TreeMap<String, String>();
        SignMap.put("StorageID", String.valueOf(SourStorageID));
        SignMap.put("CheckDate", CheckDate);
        SignMap.put("Remark", Remark);
        // RequestDate is the current time formatted as yyyyMMddHHmmss.
        SignMap.put("RequestDate", StringUtil.getCurrDate("yyyyMMddHHmmss"));
        String sign = StringUtil.createSign("UTF-8", SignMap);
        SignMap.put("sign", sign);

        // The header is sent as XML built from the signed map, and the rows as a JSON array.
        String sHeader = StringUtil.getRequestXml(SignMap);
        String sDetail = DetailToJson(mSortedList);
        // An empty detail means DetailToJson has already shown which row needs editing, so nothing
        // is sent.
        if (sDetail.equals("")) {
            return;
        }
        StorageSubmitWithDialog(sHeader, sDetail);
    }

    /**
     * Every row must have IsSel != 0, which only UpdateCheckQuantity sets. The first unedited row
     * shows a toast and makes this return "", which stops the submit. Each row carries
     * SourStorageID as its StorageID.
     */
    private String DetailToJson(SortedList<CheckDetailContent.DummyItem> mSortedList) {
        String jsonresult = "";
        JSONObject headobject = new JSONObject();
        JSONArray jsonarray = null;
        try {
            jsonarray = new JSONArray();
            for (int i = 0; i < mSortedList.size(); i++) {
                CheckDetailContent.DummyItem item = mSortedList.get(i);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("OnhandDetailID", item.OnhandDetailID);
                jsonObj.put("ProductID", item.ProductID);
                // Every row is sent with the screen's single storage id, not one of its own.
                jsonObj.put("StorageID", String.valueOf(SourStorageID));
                jsonObj.put("StockQuantity", item.OnhandQuantity);
                jsonObj.put("CheckQuantity", item.CheckQuantity);
                // A failing row stops the loop at once, so later rows are not checked and only one
                // toast shows.
                if (IntegerUtil.IsEquals(item.IsSel, 0)) {
                    Toast.makeText(checkActivity.getApplicationContext(), "请修改" + item.ProductName + "的盘点数量！", Toast.LENGTH_SHORT).show();
                    return "";
                }
                jsonarray.put(jsonObj);
            }
            jsonresult = jsonarray.toString();//将JSONArray转化为String类型

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonresult;
    }

    public void CheckDetailEdit(final Context context, final int id, String ProductSpec, String ProductName, String ProductModal,
                                String OnhandQuantity, String CheckQuantity) {
        try {
            // A fresh dialog is built for each tap, and its dim behind is set after show().
            final Dialog localDialog = new Dialog(context, R.style.DialogStyle);
            localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  //去除标题栏
            localDialog.setContentView(R.layout.dialog_check_edit);

            TextView tv_dialog_title = (TextView) localDialog.findViewById(R.id.tv_dialog_title);
            TextView tv_field_title = (TextView) localDialog.findViewById(R.id.tv_field_title);
            final EditText et_product_name = (EditText) localDialog.findViewById(R.id.et_product_name);
            final EditText et_product_spec = (EditText) localDialog.findViewById(R.id.et_product_spec);
            final EditText et_stock_quantity = (EditText) localDialog.findViewById(R.id.et_stock_quantity);
            final EditText et_move_quantity = (EditText) localDialog.findViewById(R.id.et_move_quantity);

            et_product_spec.setText(ProductSpec);
            et_product_name.setText(ProductName);
            et_stock_quantity.setText(OnhandQuantity);
            if (ProductModal.equals("")) {
            }
            et_move_quantity.setText(CheckQuantity);


            Button btn_ok = (Button) localDialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String OnhandQuantity = et_stock_quantity.getText().toString();
                    String CheckQuantity = et_move_quantity.getText().toString();
                    // An empty check quantity leaves the dialog open and changes nothing.
                    if (CheckQuantity.equals("")) {
                        return;
                    } else {
                        if (CheckQuantity.equals("")) {
                            return;
                        }
                    }

                    // Argument order matters: the raw text goes into UpdateCheckQuantity's
                    // ProductModal parameter and the formatted value into its CheckQuantity.
                    String quantity = FloatUtil.formatQunatity(String.valueOf(CheckQuantity));
                    UpdateCheckQuantity(id, CheckQuantity, quantity, localDialog);
                }
            });
            Button btn_cancel = (Button) localDialog.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    localDialog.dismiss();
                }
            });

            // Delete removes the row by id and closes the dialog without asking.
            Button btn_delete = (Button) localDialog.findViewById(R.id.btn_delete);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteStorageDetail(id);
                    localDialog.dismiss();
                }
            });

            localDialog.show();

            // The dim values are written into the shown dialog's window; 0.55 darkens the screen
            // behind it by a little over half.
            WindowManager.LayoutParams lParams = localDialog.getWindow().getAttributes();
            lParams.dimAmount = 0.55f;
            localDialog.getWindow().setAttributes(lParams);
            localDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        } catch (Exception ex) {
            // Any exception while building the dialog is dropped here, so the tap then shows no
            // dialog.
            ex.getMessage();
        }
    }

    /**
     * Finds the row with the given id, stores the new values, and marks it edited with IsSel 1,
     * which DetailToJson requires. It then refreshes the list and the total. If no row matches,
     * only the dialog is closed.
     */
    public void UpdateCheckQuantity(int id, String ProductModal, String CheckQuantity, Dialog localDialog) {
        int pos = 0;
        CheckDetailContent.DummyItem item = null;
        SortedList<CheckDetailContent.DummyItem> mSortedList = checkAdapter.getList();
        for (int i = 0; i < mSortedList.size(); i++) {
            // The ids are compared as decimal strings, which gives the same answer as comparing
            // the ints.
            if (String.valueOf(mSortedList.get(i).id).equals(String.valueOf(id))) {
                item = mSortedList.get(i);
                pos = i;
                break;
            }
        }

        if (item != null) {
            item.CheckQuantity = CheckQuantity;
            item.ProductModal = ProductModal;
            item.IsSel = 1;
            // updateItemAt puts the changed item back at its position so the SortedList sees the
            // edit; the wrapper refresh then redraws it.
            mSortedList.updateItemAt(pos, item);
            notifyDataSetChanged();
            CalcTotalQuantity();
        }
        localDialog.dismiss();
    }

    /**
     * Finds the first row whose id equals the given id, removes it through the adapter, and
     * recomputes the total.
     */
    public void DeleteStorageDetail(int id) {
        int pos = 0;
        CheckDetailContent.DummyItem item = null;
        SortedList<CheckDetailContent.DummyItem> mSortedList = checkAdapter.getList();
        for (int i = 0; i < mSortedList.size(); i++) {
            if (IntegerUtil.IsEquals(mSortedList.get(i).id, id)) {
                item = mSortedList.get(i);
                pos = i;
                break;
            }
        }

        checkAdapter.removeItem(pos);
        CalcTotalQuantity();
    }

    /**
     * Installs the storage picker on et_storage once the storage list has loaded. The sheet opens
     * only while SourStorageID is 0, so after a storage is picked, further taps do nothing and the
     * storage stays fixed for this screen.
     */
    public void InitStorage(final ArrayList<StorageContent.DummyItem> dataList) {
        et_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IntegerUtil.IsEquals(SourStorageID, 0)) {
                    ActionSheetDialog dialog = new ActionSheetDialog(CheckActivity.this);
                    dialog.builder();
                    dialog.setTitle("选择仓库");
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    for (int i = 0; i < dataList.size(); i++) {
                        // Each sheet entry captures its own item, so the tapped entry's id and
                        // name become the chosen storage.
                        final StorageContent.DummyItem item = dataList.get(i);
                        dialog.addSheetItem(item.StorageName, ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        SetStorage(item.StorageID, item.StorageName);
                                    }
                                });
                    }
                    dialog.show();
                }
            }
        });
    }

    /**
     * Sets the storage used for scans, picks and submit, and shows its name in et_storage.
     */
    public void SetStorage(int StorageID, String StorageName) {
        this.SourStorageID = StorageID;
        et_storage.setText(StorageName);
    }

    public void SetDestStorage(int StorageID, String StorageName) {
        this.DestStorageID = StorageID;
        et_dest_storage.setText(StorageName);
    }

    /**
     * Refreshes through the header-and-footer wrapper, since that is the adapter the RecyclerView
     * holds.
     */
    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Adds each given product unless a row with the same ProductID already exists, checked by a
     * linear scan. The list is fetched again for each product, so a duplicate inside one call is
     * also skipped: products 5, 5 give one row with id 5. New rows get an id parsed from
     * ProductID, so ProductID must parse as an int.
     */
    private void addItems(ArrayList<CheckDetailContent.DummyItem> list) {
        for (int p = 0; p < list.size(); p++) {
            CheckDetailContent.DummyItem newitem = list.get(p);
            SortedList<CheckDetailContent.DummyItem> mSortedList = checkAdapter.getList();
            int pos = -1;
            for (int i = 0; i < mSortedList.size(); i++) {
                if (mSortedList.get(i).ProductID.equals(newitem.ProductID)) {
                    CheckDetailContent.DummyItem item = mSortedList.get(i);
                    pos = i;
                    break;
                }
            }

            // only products not yet in the list are added
            if (pos <= -1) {
                ArrayList<CheckDetailContent.DummyItem> lstCheckDetail = new ArrayList<CheckDetailContent.DummyItem>();
                // The row is rebuilt with an empty ProductModal, and its CheckQuantity is forced
                // to "0" below, so any check quantity on the incoming item is replaced.
                CheckDetailContent.DummyItem Item = CheckDetailContent.createDummyItem(Integer.parseInt(newitem.ProductID), newitem.ProductID, newitem.ProductCode,
                        newitem.ProductName, newitem.ProductSpec, "", newitem.OnhandDetailID, newitem.StorageName, newitem.OnhandQuantity, newitem.StockPrice, newitem.SalePrice, newitem.BarCode, newitem.Remark, 0);
                Item.CheckQuantity = "0";
                lstCheckDetail.add(Item);

                checkAdapter.addItems(lstCheckDetail);
                // mCurrentCounter counts the added rows and drives the paging check in
                // mOnScrollListener.
                mCurrentCounter += lstCheckDetail.size();
                CalcTotalQuantity();
            }
        }
    }

    /**
     * Feeds the rows one at a time through addItems, so products already listed are skipped the
     * same way. An empty list does nothing.
     */
    private void batchAddProduct(ArrayList<CheckDetailContent.DummyItem> list) {
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                CheckDetailContent.DummyItem pitem = list.get(i);
                ArrayList<CheckDetailContent.DummyItem> data = new ArrayList<>();
                data.add(pitem);
                addItems(data);
            }
        }
    }

    private void removeItem(int position) {
        checkAdapter.removeItem(position);
    }

    private void RefreshItems() {

    }

    /**
     * Empties the adapter and resets the counter, so the paging check starts again from 0.
     */
    private void ClearItems() {
        checkAdapter.clearItems();
        mCurrentCounter = 0;

    }

    /**
     * Sets the footer to Loading. While it is Loading, onLoadNextPage returns without doing more.
     */
    private void loadMore() {
        RecyclerViewStateUtils.setFooterViewState(CheckActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
    }

    /**
     * REQUEST_COUNT is a compile-time constant, so this field may use it even though it is
     * declared below; TOTAL_COUNTER starts at 10.
     */
    public int TOTAL_COUNTER = REQUEST_COUNT;
    private static final int REQUEST_COUNT = 10;
    private int mCurrentCounter = 0;
    private RecyclerView mRecyclerView = null;

    /**
     * Built with this instance when the activity object is constructed. The handler holds the
     * instance only weakly.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);

    /**
     * Handles the paging footer messages. It keeps only a weak reference, so a pending message
     * does not keep a closed screen alive.
     */
    private static class PreviewHandler extends Handler {
        private WeakReference<CheckActivity> ref;

        PreviewHandler(CheckActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CheckActivity activity = ref.get();
            // Messages that arrive after the screen is gone or finishing are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Message -1 adds an empty list, so no rows are added, and returns the footer to
                // Normal. Message -2 redraws. Message -3 shows the network-error footer, whose tap
                // calls loadMore again.
                case -1:

                    ArrayList<CheckDetailContent.DummyItem> newList = new ArrayList<>();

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

    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;

    /**
     * Called when the list scrolls near its end. While the footer is Loading it waits. Otherwise,
     * fewer rows than TOTAL_COUNTER sets Loading, and TOTAL_COUNTER or more shows TheEnd. For
     * example, 4 rows give Loading and 12 rows give TheEnd.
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
                RecyclerViewStateUtils.setFooterViewState(CheckActivity.this, mRecyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
            }
        }
    };


    /**
     * Retry action for the network-error footer set by message -3.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMore();
        }
    };

    /**
     * The progress dialog is created in onPreExecute on the UI thread before the call starts.
     * Index 1 of the response is the status: "S" posts 200 (toast and finish), anything else posts
     * 201, as does an exception. With no response, no message is posted and only the dialog is
     * dismissed.
     */
    public void StorageSubmitWithDialog(final String CheckHeader, final String CheckDetail) {
        new AsyncTask<String, Void, Void>() {
            protected Void doInBackground(String... params) {
                try {
                    String serviceName = "InvCheckAddForApp";
                    // The request carries the user verification info, empty return-status and
                    // return-message slots, and the header XML and detail JSON built by
                    // SummitStorage.
                    SoapObject rpc = new SoapObject(checkActivity.getString(R.string.webservice_namespace), serviceName);
                    rpc.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    rpc.addProperty("x_return_status", "");
                    rpc.addProperty("x_return_mesg", "");
                    rpc.addProperty("CheckHeader", CheckHeader);
                    rpc.addProperty("CheckDetail", CheckDetail);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = rpc;
                    // With dotNet set, ksoap2 serialises the request in the style ASP.NET services
                    // expect.
                    envelope.dotNet = true;

                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    // A blocking network call, which is why it runs in doInBackground and not on
                    // the UI thread.
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Index 1 holds the status, and only the exact text "S" counts as success.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(1);
                        String sRet = sp.getValue().toString();
                        Message msg = new Message();
                        if (sRet.equals("S")) {
                            msg.what = 200;
                        } else {
                            msg.what = 201;
                        }
                        // Posted to the static handler so the toast and finish run on its thread.
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    handler.sendEmptyMessage(201);
                }

                dialog.dismiss();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);


            }

            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground, so the dialog exists by the time
                // the background code dismisses it.
                dialog = new ProgressDialog(CheckActivity.this);
                dialog.setMessage(CheckActivity.this.getString(R.string.tip_submit));
                dialog.setIndeterminate(true);
                // Not cancelable, so the user waits for the call to end.
                dialog.setCancelable(false);
                dialog.show();

                super.onPreExecute();
            }

        }.execute("");
    }



    /**
     * Runs on the executor. Index 2 of the response is JSON whose "List" holds the storages, and
     * each StorageID goes through parseInt. On any failure the picker is never installed, and a
     * toast tells of it.
     */
    private static void GetStorageInfo() {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvStorageInfoGetListForLicenseForApp";
                    // Asks for the storage list with only the user verification info and the empty
                    // return slots.
                    SoapObject rpc = new SoapObject(checkActivity.getString(R.string.webservice_namespace), serviceName);
                    rpc.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    rpc.addProperty("x_return_status", "");
                    rpc.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = rpc;
                    envelope.dotNet = true;

                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Index 2 is the JSON payload. Bad JSON, a missing key or a StorageID that
                        // isn't an int jumps to the catch.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject resultobj;
                        JSONArray array;

                        resultobj = new JSONObject(sRet);
                        array = resultobj.getJSONArray("List");
                        ArrayList<StorageContent.DummyItem> dataList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo2 = new JSONObject(array.getString(i));
                            int StorageID = Integer.parseInt(jo2.getString("StorageID"));
                            String StorageName = jo2.getString("StorageName");

                            // The list position becomes the item's id, and StorageID is kept as a
                            // separate field.
                            StorageContent.DummyItem item = StorageContent.createDummyItem(i, StorageID, StorageName);
                            dataList.add(item);
                        }

                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 100;
                        // Message 100 hands the list to InitStorage on the handler's thread.
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // obtainMessage sets what to 900 and obj to the text, which the handler shows
                    // as a toast.
                    handler.sendMessage(handler.obtainMessage(900, "库房列表获取出错！"));
                }
            }
        });
    }

    /**
     * Built without a Looper, so it is bound to the thread that initialises this class, the main
     * thread when the activity is first created. Workers post here so view work happens on that
     * thread. Codes: 100 storage list, 200/201 submit result, 300 barcode match, 500 product list,
     * 900 a failed load's text to show. 101, 301 and 302 change nothing on screen.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {


            if (msg.what == 100) {
                // The cast depends on the sender: GetStorageInfo always puts an ArrayList of
                // storage items in obj for code 100.
                ArrayList<StorageContent.DummyItem> dataList = (ArrayList<StorageContent.DummyItem>) msg.obj;

                checkActivity.InitStorage(dataList);
            }
            if (msg.what == 101) {
                String Result = msg.obj.toString();
                if (Result.equals("S")) {

                } else {
                }
            }
            if (msg.what == 200) {
                Toast.makeText(checkActivity.getApplicationContext(), "盘点提交成功！", Toast.LENGTH_SHORT).show();
                // Success closes the screen, so the submitted rows are not kept.
                checkActivity.finish();
            }
            if (msg.what == 201) {
                Toast.makeText(checkActivity.getApplicationContext(), "盘点提交出错，请重试！", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 300) {
                ArrayList<CheckDetailContent.DummyItem> dataList = (ArrayList<CheckDetailContent.DummyItem>) msg.obj;

                // An empty list shows a not-found toast; otherwise only the first match is added.
                if (dataList.size() == 0) {
                    Toast.makeText(checkActivity.getApplicationContext(), "没查到该条码的商品！", Toast.LENGTH_SHORT).show();
                } else {
                    checkActivity.ScanAddProduct(dataList.get(0));
                }
            }
            if (msg.what == 301) {
                String BarCode = msg.obj.toString();
            }
            if (msg.what == 302) {
                String BarCode = msg.obj.toString();
            }

            if (msg.what == 500) {
                ArrayList<CheckDetailContent.DummyItem> dataList = (ArrayList<CheckDetailContent.DummyItem>) msg.obj;
                // Rows from GetProductList go through addItems, so products already listed are
                // skipped.
                checkActivity.batchAddProduct(dataList);
            }
            if (msg.what == 900) {
                Toast.makeText(checkActivity.getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Looks up a barcode in one storage on a worker thread. Status "S" with matches posts 300 with
     * the rows; "S" with no matches posts 302, and any other status posts 301, both carrying the
     * barcode. An exception posts 900 with an error text.
     */
    private static void GetProductInfoByBarCode(final int StorageID, final String BarCode) {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvOnhandDetailGetByStorageIDAndBarcode";
                    // The namespace comes from myApp here rather than from checkActivity.
                    SoapObject rpc = new SoapObject(myApp.getString(R.string.webservice_namespace), serviceName);
                    rpc.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    rpc.addProperty("StorageID", StorageID);
                    rpc.addProperty("BarCode", BarCode);
                    rpc.addProperty("x_return_status", "");
                    rpc.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = rpc;
                    envelope.dotNet = true;

                    // This call's address comes from getAppServerAddress(). The other calls read
                    // AppWebServerAddress or string resources.
                    String url = myApp.getAppServerAddress();
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        // Index 1 is the status. The JSON payload at index 2 is parsed only when
                        // the status is "S".
                        SoapPrimitive sp1 = (SoapPrimitive) ks.getProperty(1);


                        if (sp1.getValue().toString().equals("S")) {
                            JSONObject resultobj;
                            JSONArray array;

                            resultobj = new JSONObject(sRet);
                            array = resultobj.getJSONArray("List");
                            ArrayList<CheckDetailContent.DummyItem> dataList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jo2 = new JSONObject(array.getString(i));
                                String ID = String.valueOf(i + 1);
                                String ProductID = jo2.getString("ProductID");
                                // The response's GoodsUnitName fills ProductCode, and its Quantity
                                // fills BarCode; ScanAddProduct reads that BarCode field as the
                                // check quantity.
                                String ProductCode = jo2.getString("GoodsUnitName");
                                String ProductName = jo2.getString("ProductName");
                                String ProductSpec = jo2.getString("ProductSpec");
                                String ProductModal = jo2.getString("ProductModal");
                                String StockPrice = jo2.getString("StockPrice");
                                String SalePrice = jo2.getString("SalePrice");
                                String BarCode = jo2.getString("Quantity");
                                String Remark = jo2.getString("Remark");

                                CheckDetailContent.DummyItem item = CheckDetailContent.createDummyItem(Integer.parseInt(ID), ProductID,
                                        ProductCode, ProductName, ProductSpec, ProductModal, StockPrice, SalePrice, BarCode, Remark, 0);
                                dataList.add(item);
                            }

                            Message msg = new Message();
                            // An "S" reply with an empty List posts 302 rather than an empty 300,
                            // so the handler's empty-list toast is reached only if 300 is sent
                            // empty elsewhere.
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




    /**
     * Fetches on-hand rows for a comma-joined list of product ids and posts them as message 500,
     * which batchAddProduct adds. On an exception only a debug log is written and nothing is
     * posted, so the screen stays as it was.
     */
    private static void GetProductList(final int StorageID, final String ProductIDs) {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvOnhandDetailGetByProductIDs";
                    SoapObject rpc = new SoapObject(myApp.getString(R.string.webservice_namespace), serviceName);
                    rpc.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    rpc.addProperty("x_return_status", "");
                    rpc.addProperty("x_return_mesg", "");
                    rpc.addProperty("StorageID", StorageID);
                    rpc.addProperty("ProductIDs", ProductIDs);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = rpc;
                    envelope.dotNet = true;

                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject resultobj = new JSONObject(sRet);
                        JSONArray array = resultobj.getJSONArray("List");

                        ArrayList<CheckDetailContent.DummyItem> dataList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo2 = new JSONObject(array.getString(i));
                            String ID = String.valueOf(i + 1);
                            String ProductID = jo2.getString("ProductID");
                            String ProductCode = jo2.getString("ProductCode");
                            String ProductName = jo2.getString("ProductName");
                            String ProductSpec = jo2.getString("ProductSpec");
                            String ProductModal = jo2.getString("ProductModal");
                            // DetailID fills OnhandDetailID, AvePrice fills StockPrice, and
                            // Quantity fills CheckQuantity. addItems later resets the check
                            // quantity to "0".
                            String OnhandDetailID = jo2.getString("DetailID");
                            String StorageName = jo2.getString("StorageName");
                            String OnhandQuantity = jo2.getString("OnhandQuantity");
                            String CheckQuantity = jo2.getString("Quantity");
                            String StockPrice = jo2.getString("AvePrice");
                            String SalePrice = jo2.getString("SalePrice");
                            String BarCode = jo2.getString("BarCode");
                            String Remark = "";

                            CheckDetailContent.DummyItem item = CheckDetailContent.createDummyItem(Integer.parseInt(ID), ProductID,
                                    ProductCode, ProductName, ProductSpec, ProductModal, OnhandDetailID, StorageName, OnhandQuantity,
                                    StockPrice, SalePrice, BarCode, Remark, 0);
                            item.CheckQuantity = CheckQuantity;

                            dataList.add(item);
                        }

                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 500;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    String errMsg = ex.getMessage();
                    Log.d(TAG, String.valueOf(errMsg));
                }
            }
        });
    }


    /**
     * Submits the same service call as StorageSubmitWithDialog and posts the same 200 and 201
     * codes. It shows no progress dialog, names its properties MoveHeader and MoveDetail, and
     * builds its address from string resources.
     */
    private static void StorageSubmit(final String MoveHeader, final String MoveDetail) {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvCheckAddForApp";
                    SoapObject rpc = new SoapObject(myApp.getString(R.string.webservice_namespace), serviceName);
                    rpc.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    rpc.addProperty("x_return_status", "");
                    rpc.addProperty("x_return_mesg", "");
                    rpc.addProperty("MoveHeader", MoveHeader);
                    rpc.addProperty("MoveDetail", MoveDetail);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = rpc;
                    envelope.dotNet = true;

                    // The address is the domain resource followed by the logic path resource.
                    String url = myApp.getString(R.string.webservice_domain) + myApp.getString(R.string.webservice_url_logic);
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Same status rule as the dialog version: index 1 equal to "S" posts 200,
                        // and anything else posts 201, as does an exception.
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
                    handler.sendEmptyMessage(201);
                }
            }
        });
    }

}

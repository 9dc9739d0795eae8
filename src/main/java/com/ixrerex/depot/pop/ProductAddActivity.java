/*
 * Collects a new product's fields on a form and submits them to a SOAP web service, optionally
 * pre-filling the form from a product fetched by ID. onCreate reads the BarCode and ProductID
 * extras, binds the views, then starts background loads of the storage, category and unit lists
 * and, if an ID was given, a product lookup. Each background call runs on an ExecutorFactory
 * thread, parses the JSON "List" in the reply and posts a Message to the static handler, which
 * calls back into the screen held in productAddActivity. Picking from a list stores an ID that
 * submit sends; a successful submit returns the saved product to the caller as this activity's
 * result and finishes it.
 */
package com.ixrerex.depot.pop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.dialog.ActionSheetDialog;
import com.ixrerex.depot.model.GoodsUnitContent;
import com.ixrerex.depot.model.ProductContent;
import com.ixrerex.depot.model.StorageContent;
import com.ixrerex.depot.utils.StringUtil;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Worker threads and the handler share the static fields below, so onCreate must set them before
 * it starts any web-service call.
 */
public class ProductAddActivity extends Activity implements View.OnClickListener {
    public final static String TAG = ProductAddActivity.class.getSimpleName();
    /**
     * Set from BaseApplication.baseApplication in each onCreate; the workers read the server
     * address and the verify info from it.
     */
    public static BaseApplication myApp;
    /**
     * Replaced by each onCreate with the new instance. Workers use it to read the service
     * namespace string, and the handler calls the form methods on it.
     */
    private static ProductAddActivity productAddActivity;
    /**
     * Counts the screens created. A lookup's or a save's reply carries the number of the screen
     * that asked for it, and only the latest screen takes it: an older screen's record does not
     * fill a newer form, nor does its save close one.
     */
    private static int screenNo = 0;
    /**
     * Static handler built with Handler's no-argument constructor, so it runs messages on the
     * looper of the thread that first loads this class. It reaches the screen only through
     * productAddActivity, so results always land on the most recently created instance. Codes are
     * 100 storages, 110 categories, 120 units, 130 a list that failed to load, 200/201 add result,
     * and 300/301 product query.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Storage list arrived: InitStorage attaches the storage picker to et_storage.
            if (message.what == 100) {
                ArrayList<StorageContent.DummyItem> dataList = (ArrayList<StorageContent.DummyItem>) message.obj;
                productAddActivity.InitStorage(dataList);
            }
            // Category list arrived. The items are StorageContent items whose StorageID and
            // StorageName fields carry SortID and SortName, as GetProductSort builds them.
            if (message.what == 110) {
                ArrayList<StorageContent.DummyItem> dataList = (ArrayList<StorageContent.DummyItem>) message.obj;
                productAddActivity.InitProductSort(dataList);
            }
            // Unit list arrived: InitGoodsUnit attaches the unit picker to et_unit.
            if (message.what == 120) {
                ArrayList<GoodsUnitContent.DummyItem> dataList = (ArrayList<GoodsUnitContent.DummyItem>) message.obj;
                productAddActivity.InitGoodsUnit(dataList);
            }
            // obj names the list that failed to load.
            if (message.what == 130) {
                Toast.makeText(productAddActivity.getApplicationContext(), message.obj + "加载出错！", Toast.LENGTH_SHORT).show();
            }
            if (message.what == 101) {
                String sResult = message.obj.toString();
                if (sResult.equals("S")) {

                }
            }
            // StorageSubmit posts 200 only with a non-empty list, so get(0) has an item. That
            // first record is handed back to the caller.
            if (message.what == 200 && message.arg1 == screenNo) {
                Toast.makeText(productAddActivity.getApplicationContext(), "商品添加成功！", Toast.LENGTH_SHORT).show();
                ArrayList<ProductContent.DummyItem> dataList = (ArrayList<ProductContent.DummyItem>) message.obj;
                productAddActivity.AddReturn(dataList.get(0));
            }
            if (message.what == 201 && message.arg1 == screenNo) {
                Toast.makeText(productAddActivity.getApplicationContext(), "商品添加提交出错，请重试！", Toast.LENGTH_SHORT).show();
            }
            // A lookup result fills only the text fields from the first record; the storage,
            // category and unit choices are left as they are.
            if (message.what == 300 && message.arg1 == screenNo) {
                ArrayList<ProductContent.DummyItem> dataList = (ArrayList<ProductContent.DummyItem>) message.obj;
                if (dataList.size() == 0) {
                    Toast.makeText(productAddActivity.getApplicationContext(), "没查到商品！", Toast.LENGTH_SHORT).show();
                } else {
                    productAddActivity.InitProductInfo(dataList.get(0));

                }


            }
            // Both the failed-status path and the exception path of GetProductInfoByProductID put
            // the queried ProductID in obj, so this toast shows that ID.
            if (message.what == 301 && message.arg1 == screenNo) {
                String sResult = message.obj.toString();
                Toast.makeText(productAddActivity.getApplicationContext(), sResult, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /*
    Activity Control define
     */
    ImageView iv_product_add_back, iv_scan;
    TextView tv_barcode; //商品条码
    /**
     * Made visible when no barcode was passed in. Scan results are written here, and submit reads
     * it only in that case.
     */
    EditText et_barcode;

    EditText et_product_name; //商品名称
    EditText et_product_code; //商品编码
    EditText et_product_spec; //商品规格
    EditText et_product_modal; //商品型号
    EditText et_product_sort; //商品品类
    EditText et_remark; //备注
    EditText et_storage; //库房
    EditText et_unit; //商品单位

    LinearLayout ll_submit;


    /*
    field define
     */
    int SortID; //商品品类
    /**
     * Stays 0 until a storage is picked, and SummitStorage refuses to submit while it is 0. SortID
     * and GoodsUnitID also start at 0 and are sent as "0" if nothing is picked.
     */
    int StorageID; //仓库ID
    /**
     * Taken from the intent. An empty string means no barcode, and it switches the form to manual
     * entry or scanning.
     */
    String BarCode; //商品条码，若无，传空值
    int GoodsUnitID; //商品单位

    private RecyclerView mRecyclerView = null;
    public int TOTAL_COUNTER = 10;
    private static final int REQUEST_COUNT = 10;
    private int mCurrentCounter = 0;
    /**
     * Empty unless the caller passes one. A non-empty value triggers the lookup and is also sent
     * as ProductID with the submit.
     */
    String ProductID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_add);
        myApp = BaseApplication.baseApplication;
        // Both the instance and the counter must be updated before the calls below.
        // GetProductInfoByProductID captures screenNo as its sentNo, so its reply carries this
        // screen's number.
        productAddActivity = ProductAddActivity.this;
        screenNo++;

        Bundle bundle = getIntent().getExtras();
        // Bundle.getString returns null for a missing key, and BarCode.equals below would then
        // throw. The starting intent must therefore carry extras with a BarCode string, empty when
        // there is none.
        BarCode = bundle.getString("BarCode"); //商品条码
        ProductID = bundle.getString("ProductID", "");
        iv_product_add_back = (ImageView) findViewById(R.id.iv_product_add_back);
        iv_product_add_back.setOnClickListener(this);

        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        iv_scan.setOnClickListener(this);

        //条码
        tv_barcode = (TextView) findViewById(R.id.tv_barcode);
        tv_barcode.setText(BarCode);
        et_barcode = (EditText) findViewById(R.id.et_barcode);
        // With no barcode passed, the read-only label is hidden, and the editable field and scan
        // icon are shown for manual entry or scanning.
        if (BarCode.equals("")) {
            tv_barcode.setVisibility(View.GONE);
            et_barcode.setVisibility(View.VISIBLE);
            iv_scan.setVisibility(View.VISIBLE);
        } else {
            iv_scan.setVisibility(View.GONE);
        }

        //仓库
        et_storage = (EditText) findViewById(R.id.et_storage);

        //单位
        et_unit = (EditText) findViewById(R.id.et_unit);

        //商品名称
        et_product_name = (EditText) findViewById(R.id.et_product_name);
        //商品编码
        et_product_code = (EditText) findViewById(R.id.et_product_code);
        //商品规格
        et_product_spec = (EditText) findViewById(R.id.et_product_spec);
        //商品型号
        et_product_modal = (EditText) findViewById(R.id.et_product_modal);
        //商品品类
        et_product_sort = (EditText) findViewById(R.id.et_product_sort);
        et_remark = (EditText) findViewById(R.id.et_remark);

        ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
        ll_submit.setOnClickListener(this);
        // The three loads run concurrently, and their replies can arrive in any order. Each picker
        // field gets its click listener only when its own list arrives, so until then tapping it
        // opens nothing from this class.
        GetStorageInfo();
        GetProductSort();
        GetGoodsUnitInfo();
        if (!ProductID.equals(""))
            GetProductInfoByProductID(ProductID);
    }

    /**
     * Copies the fetched record's text fields into the form. The storage, category and unit IDs
     * are not set from it, so the user still has to pick a storage before submit accepts the form.
     * The record's barcode goes into et_barcode, which submit reads only when no BarCode extra was
     * passed.
     */
    public void InitProductInfo(ProductContent.DummyItem item) {
        et_barcode.setText(item.BarCode);
        et_product_code.setText(item.ProductCode);
        et_product_name.setText(item.ProductName);
        et_product_spec.setText(item.ProductSpec);
        et_product_modal.setText(item.ProductModal);
        et_remark.setText(item.Remark);
    }

    @Override
    public void onClick(View v) {
        // This class registers itself as listener on the back icon, the scan icon and the submit
        // bar; dispatch is by view id.
        switch (v.getId()) {
            case R.id.btn_scan:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), CaptureActivity.class);
                startActivityForResult(intent, 99);
                break;
            case R.id.btn_select_product:
                intent = new Intent();
                intent.setClass(getApplicationContext(), SelectProductActivity.class);
                startActivityForResult(intent, 102);
                break;
            case R.id.et_vendor:
                Intent in = new Intent(this, SelectVendorActivity.class);
                startActivityForResult(in, 101);
                break;
            case R.id.iv_product_add_back:
                finish();
                break;
            // Request code 99 is the one onActivityResult handles; the scanned text comes back in
            // the "RESULT" extra.
            case R.id.iv_scan:
                intent = new Intent();
                intent.setClass(getApplicationContext(), CaptureActivity.class);
                startActivityForResult(intent, 99);
                break;
            case R.id.ll_submit:
                SummitStorage();
                break;
        }
    }

    /*
    Handle result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 99 is handled here. On RESULT_OK, the scanned text replaces whatever
        // et_barcode held; cancel and any other result code show a toast.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String barcode = bundle.getString("RESULT");
                et_barcode.setText(barcode);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.tip_cancel_scan), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.tip_scan_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the result intent from the saved record; note that StockPrice is returned under the
     * key "UnitPrice". It calls setResult and finish on productAddActivity. The handler runs this
     * only when the reply's screen number matches screenNo, so that instance is the screen that
     * submitted.
     */
    public void AddReturn(ProductContent.DummyItem item) {
        Intent in = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("ProductID", item.ProductID);
        bundle.putString("ProductCode", item.ProductCode);  //商品编码
        bundle.putString("ProductName", item.ProductName); //商品名称
        bundle.putString("ProductSpec", item.ProductSpec); //商品规格
        bundle.putString("ProductModal", item.ProductModal); //商品型号
        bundle.putString("UnitPrice", item.StockPrice); //入库单价
        in.putExtras(bundle);
        productAddActivity.setResult(RESULT_OK, in);
        productAddActivity.finish(); //结束当前的activity的生命周期
    }

    /**
     * Checks only the storage. For example, with no storage picked, StorageID is 0, String.valueOf
     * gives "0", and the method shows a toast and returns without any request. Category and unit
     * are not checked.
     */
    private void SummitStorage() {
        if (String.valueOf(StorageID).equals("0")) {
            Toast.makeText(getApplicationContext(), "请选择库房！", Toast.LENGTH_SHORT).show();
            return;
        }
        //商品编码
        String ProductCode = et_product_code.getText().toString();
        String ProductName = et_product_name.getText().toString();
        String ProductSpec = et_product_spec.getText().toString();
        String ProductModal = et_product_modal.getText().toString();
        String Remark = et_remark.getText().toString();

        // A barcode passed in by the caller is sent as it is; otherwise each submit sends the text
        // that et_barcode holds then.
        String sBarCode = BarCode;
        if (BarCode.equals(""))
            sBarCode = et_barcode.getText().toString();

        // TreeMap keeps the keys in ascending String order, so they reach createSign and
        // getRequestXml as BarCode, GoodsUnitID, ProductCode, ProductID, ProductModal,
        // ProductName, ProductSpec, Remark, RequestDate, SortID, StorageID.
        java.util.SortedMap<String, String> signParams = new TreeMap<String, String>();
        signParams.put("ProductID", ProductID);
        signParams.put("SortID", String.valueOf(SortID));
        signParams.put("StorageID", String.valueOf(StorageID));
        signParams.put("GoodsUnitID", String.valueOf(GoodsUnitID));
        signParams.put("BarCode", sBarCode);
        signParams.put("ProductCode", ProductCode);
        signParams.put("ProductName", ProductName);
        signParams.put("ProductSpec", ProductSpec);
        signParams.put("ProductModal", ProductModal);
        signParams.put("Remark", Remark);
        // A 14-digit timestamp, added before signing so that the signature covers it.
        signParams.put("RequestDate", StringUtil.getCurrDate("yyyyMMddHHmmss"));


        // The signature is computed over the map without the sign key, and only then added.
        // Lowercase "sign" sorts after every capitalised key, so it comes last in the map.
        String sign = StringUtil.createSign("UTF-8", signParams);
        signParams.put("sign", sign);
        String sRequestInfo = StringUtil.getRequestXml(signParams);
        // Returns at once; the outcome comes back later to the handler as 200 or 201. Each tap on
        // submit starts a new request.
        StorageSubmit(sRequestInfo);
    }

    /*
    Init storage info
     */
    public void InitStorage(ArrayList<StorageContent.DummyItem> dataList) {
        // Sets the listener that opens the storage picker. Each tap builds a new dialog listing
        // dataList in order, and the final item captured per row tells SetStorage which ID and
        // name were picked. An empty list gives a dialog with no rows.
        et_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ActionSheetDialog dialog = new ActionSheetDialog(ProductAddActivity.this);
                dialog.builder();
                dialog.setTitle("选择仓库");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                for (int i = 0; i < dataList.size(); i++) {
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
        });
    }

    /**
     * Same picker pattern for categories. The StorageID and StorageName of each item hold the
     * SortID and SortName parsed by GetProductSort.
     */
    public void InitProductSort(ArrayList<StorageContent.DummyItem> dataList) {
        et_product_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ActionSheetDialog dialog = new ActionSheetDialog(ProductAddActivity.this);
                dialog.builder();
                dialog.setTitle("选择商品品类");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                for (int i = 0; i < dataList.size(); i++) {
                    final StorageContent.DummyItem item = dataList.get(i);
                    dialog.addSheetItem(item.StorageName, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    SetProductSort(item.StorageID, item.StorageName);
                                }
                            });
                }
                dialog.show();
            }
        });
    }

    /**
     * Same picker pattern for units, using GoodsUnitContent items.
     */
    public void InitGoodsUnit(ArrayList<GoodsUnitContent.DummyItem> dataList) {
        et_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ActionSheetDialog dialog = new ActionSheetDialog(ProductAddActivity.this);
                dialog.builder();
                dialog.setTitle("选择商品单位");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                for (int i = 0; i < dataList.size(); i++) {
                    final GoodsUnitContent.DummyItem item = dataList.get(i);
                    dialog.addSheetItem(item.GoodsUnitName, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    SetGoodsUnit(item.GoodsUnitID, item.GoodsUnitName);
                                }
                            });
                }
                dialog.show();
            }
        });
    }

    /*
    Set storage info
     */
    public void SetStorage(int StorageID, String StorageName) {
        // The ID is what submit sends; the text in the field is only what the user sees. Setting
        // both together keeps them matching.
        this.StorageID = StorageID;
        et_storage.setText(StorageName);
    }

    public void SetProductSort(int SortID, String SortName) {
        // Stores the picked category ID for submit and shows its name.
        this.SortID = SortID;
        et_product_sort.setText(SortName);
    }

    public void SetGoodsUnit(int GoodsUnitID, String GoodsUnitName) {
        // Stores the picked unit ID for submit and shows its name.
        this.GoodsUnitID = GoodsUnitID;
        et_unit.setText(GoodsUnitName);
    }

    /*
    Web service calls
     */
    private static void GetProductSort() {
        // The request is built and sent on an executor thread, and the HTTP call blocks that
        // thread, not the UI. The handler hands the parsed list back to the looper it was created
        // on.
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "ProductSortGetList";
                    SoapObject so = new SoapObject(productAddActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    // Tells ksoap2 to serialise the SOAP 1.2 envelope in the form .NET services
                    // expect.
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE httpTransportSE = new HttpTransportSE(url);
                    httpTransportSE.call(null, envelope);
                    // With a null response nothing is posted, so the screen gets neither a list
                    // nor a toast.
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Property 2 of the reply body carries the JSON payload. Unlike the lookup
                        // and the submit, this call does not check the status in property 1.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject jsonObject = new JSONObject(sRet);
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        ArrayList<StorageContent.DummyItem> dataList = new ArrayList<StorageContent.DummyItem>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = new JSONObject(jsonArray.getString(i));
                            // Each SortID arrives as a string and is parsed, so "12" becomes 12. A
                            // non-numeric value throws NumberFormatException, which ends in the
                            // catch below.
                            int StorageID = Integer.parseInt(jsonObject.getString("SortID"));
                            String StorageName = jsonObject.getString("SortName");

                            // The list position i is passed as the first argument, alongside the
                            // parsed ID and name.
                            StorageContent.DummyItem item = StorageContent.createDummyItem(i, StorageID, StorageName);
                            dataList.add(item);
                        }

                        // what 110 selects the category branch of the handler.
                        Message msg = new Message();
                        msg.obj = dataList;
                        msg.what = 110;
                        handler.sendMessage(msg);
                    }

                } catch (Exception ex) {
                    // Any failure (network, cast, JSON or number format) ends here and posts 130,
                    // so the screen gets no data but a toast.
                    ex.getMessage();
                    handler.sendMessage(handler.obtainMessage(130, "品类"));
                }
            }
        });
    }

    private static void GetStorageInfo() {
        // Same request, parse and post pattern as GetProductSort, but it reads StorageID and
        // StorageName from each element. It posts 100, or 130 with its own label on any exception.
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvStorageInfoGetListForApp";
                    SoapObject so = new SoapObject(productAddActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE httpTransportSE = new HttpTransportSE(url);
                    httpTransportSE.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject jsonObject = new JSONObject(sRet);
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        ArrayList<StorageContent.DummyItem> dataList = new ArrayList<StorageContent.DummyItem>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = new JSONObject(jsonArray.getString(i));
                            // A non-numeric StorageID throws and is reported through 130.
                            int StorageID = Integer.parseInt(jsonObject.getString("StorageID"));
                            String StorageName = jsonObject.getString("StorageName");

                            StorageContent.DummyItem item = StorageContent.createDummyItem(i, StorageID, StorageName);
                            dataList.add(item);
                        }

                        Message msg = new Message();
                        msg.obj = dataList;
                        // what 100 selects the storage branch of the handler.
                        msg.what = 100;
                        handler.sendMessage(msg);
                    }

                } catch (Exception ex) {
                    ex.getMessage();
                    handler.sendMessage(handler.obtainMessage(130, "库房"));
                }
            }
        });
    }

    private static void GetGoodsUnitInfo() {
        // Same pattern again for units: it reads GoodsUnitID and GoodsUnitName, posts 120, or 130
        // on failure.
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvGoodsUnitGetListForApp";
                    SoapObject so = new SoapObject(productAddActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE httpTransportSE = new HttpTransportSE(url);
                    httpTransportSE.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject jsonObject = new JSONObject(sRet);
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        ArrayList<GoodsUnitContent.DummyItem> dataList = new ArrayList<GoodsUnitContent.DummyItem>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = new JSONObject(jsonArray.getString(i));
                            int GoodsUnitID = Integer.parseInt(jsonObject.getString("GoodsUnitID"));
                            String GoodsUnitName = jsonObject.getString("GoodsUnitName");

                            GoodsUnitContent.DummyItem item = GoodsUnitContent.createDummyItem(i, GoodsUnitID, GoodsUnitName);
                            dataList.add(item);
                        }

                        Message msg = new Message();
                        msg.obj = dataList;
                        // what 120 selects the unit branch of the handler.
                        msg.what = 120;
                        handler.sendMessage(msg);
                    }

                } catch (Exception ex) {
                    ex.getMessage();
                    handler.sendMessage(handler.obtainMessage(130, "单位"));
                }
            }
        });
    }


    /**
     * Queries the product with the given ID from the web service.
     */
    private static void GetProductInfoByProductID(final String ProductID) {
        // Captured on the calling thread at call time, before the worker runs, so the reply is
        // tagged with the screen that asked even if a newer screen has been created since.
        final int sentNo = screenNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "ProductInfoGetForApp";
                    SoapObject so = new SoapObject(productAddActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("ProductID", ProductID);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE httpTransportSE = new HttpTransportSE(url);
                    httpTransportSE.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();

                        // Property 1 holds the status. Only "S" leads to parsing; any other status
                        // posts 301 with the requested ProductID.
                        SoapPrimitive spStatus = (SoapPrimitive) ks.getProperty(1);
                        String sStatusRet = spStatus.getValue().toString();
                        if (sStatusRet.equals("S")) {
                            JSONObject jsonObject = new JSONObject(sRet);
                            JSONArray jsonArray = jsonObject.getJSONArray("List");
                            ArrayList<ProductContent.DummyItem> dataList = new ArrayList<ProductContent.DummyItem>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = new JSONObject(jsonArray.getString(i));
                                // The item number is the 1-based position; the first record gets
                                // "1", which is parsed back to 1 for createDummyItem.
                                String ID = String.valueOf(i + 1);
                                String ProductID = jsonObject.getString("ProductID");
                                String ProductCode = jsonObject.getString("ProductCode");
                                String ProductName = jsonObject.getString("ProductName");
                                String ProductSpec = jsonObject.getString("ProductSpec");
                                String ProductModal = jsonObject.getString("ProductModal");
                                String StockPrice = jsonObject.getString("StockPrice");
                                String SalePrice = jsonObject.getString("SalePrice");
                                String BarCode = jsonObject.getString("BarCode");
                                String Color = jsonObject.getString("Color");
                                String Remark = jsonObject.getString("Remark");

                                // Every field is read with getString, so a record missing any of
                                // these keys throws and ends in the catch, which posts 301.
                                ProductContent.DummyItem item = ProductContent.createDummyItem(Integer.parseInt(ID), ProductID, ProductCode, ProductName, ProductSpec, ProductModal, StockPrice, SalePrice, BarCode, Color, Remark, 0);
                                dataList.add(item);
                            }

                            Message msg = new Message();
                            // Only a non-empty list is posted as 300; an empty "List" is posted
                            // under 302 with the ID.
                            if (dataList.size() > 0) {
                                msg.obj = dataList;
                                msg.what = 300;
                                msg.arg1 = sentNo;
                                handler.sendMessage(msg);
                            } else {
                                msg.obj = ProductID;
                                msg.what = 302;
                                msg.arg1 = sentNo; //Query Successfully but no data
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.obj = ProductID;
                            msg.what = 301;
                            msg.arg1 = sentNo;
                            handler.sendMessage(msg);
                        }
                    }

                } catch (Exception ex) {
                    ex.getMessage();
                    // obtainMessage(what, arg1, arg2, obj) tags the failure with sentNo as well,
                    // so only the screen that asked shows the 301 toast.
                    handler.sendMessage(handler.obtainMessage(301, sentNo, 0, ProductID));
                }
            }
        });
    }

    private static void StorageSubmit(final String ProductInfo) {
        // Captured at submit time, so a success or failure reply is delivered only if this screen
        // is still the latest one.
        final int sentNo = screenNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "ProductInfoAddForApp";
                    SoapObject so = new SoapObject(productAddActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    // The signed XML built by SummitStorage is sent as a single string property.
                    so.addProperty("ProductInfo", ProductInfo);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE httpTransportSE = new HttpTransportSE(url);
                    httpTransportSE.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();

                        SoapPrimitive spStatus = (SoapPrimitive) ks.getProperty(1);
                        String sStatusRet = spStatus.getValue().toString();
                        // Only an "S" status is acted on; any other status, like an exception,
                        // posts 201, the submit error toast.
                        if (sStatusRet.equals("S")) {
                            JSONObject jsonObject = new JSONObject(sRet);
                            JSONArray jsonArray = jsonObject.getJSONArray("List");
                            ArrayList<ProductContent.DummyItem> dataList = new ArrayList<ProductContent.DummyItem>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = new JSONObject(jsonArray.getString(i));
                                String ID = String.valueOf(i + 1);
                                String ProductID = jsonObject.getString("ProductID");
                                String ProductCode = jsonObject.getString("ProductCode");
                                String ProductName = jsonObject.getString("ProductName");
                                String ProductSpec = jsonObject.getString("ProductSpec");
                                String ProductModal = jsonObject.getString("ProductModal");
                                String StockPrice = jsonObject.getString("StockPrice");
                                String SalePrice = jsonObject.getString("SalePrice");
                                String BarCode = jsonObject.getString("BarCode");
                                String Color = jsonObject.getString("Color");
                                String Remark = jsonObject.getString("Remark");

                                ProductContent.DummyItem item = ProductContent.createDummyItem(Integer.parseInt(ID), ProductID, ProductCode, ProductName, ProductSpec, ProductModal, StockPrice, SalePrice, BarCode, Color, Remark, 0);
                                dataList.add(item);
                            }

                            Message msg = new Message();
                            // Even with an "S" status, an empty "List" is treated as a failure and
                            // posts 201 rather than 200.
                            if (dataList.size() > 0) {
                                msg.obj = dataList;
                                msg.what = 200;
                                msg.arg1 = sentNo;
                                handler.sendMessage(msg);
                            } else {
                                msg.obj = "";
                                msg.what = 201;
                                msg.arg1 = sentNo;
                                handler.sendMessage(msg);
                            }
                        } else {
                            handler.sendMessage(handler.obtainMessage(201, sentNo, 0, ""));
                        }
                    }

                } catch (Exception ex) {
                    ex.getMessage();
                    // Any exception (network, cast, JSON or parse) also posts 201 tagged with
                    // sentNo.
                    handler.sendMessage(handler.obtainMessage(201, sentNo, 0, ""));
                }
            }
        });
    }
}

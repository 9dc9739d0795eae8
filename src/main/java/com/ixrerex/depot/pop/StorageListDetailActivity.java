/*
 * Shows one storage list. The header values come straight from the intent extras and are written
 * to text views in onCreate, and the product rows are fetched from a SOAP service on an executor
 * thread. The worker parses the JSON List into detail items and posts them to a static handler,
 * which gives them to the adapter wrapped in a header-and-footer adapter on the RecyclerView. Each
 * fetch takes a fresh number from requestNo, and the handler acts only on a reply carrying the
 * latest number. The handler and worker reach the screen through a static reference to the newest
 * instance.
 */
package com.ixrerex.depot.pop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.StorageDetailAdapter;
import com.ixrerex.depot.model.StorageDetailContent;
import com.ixrerex.depot.utils.FloatUtil;
import com.ixrerex.depot.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StorageListDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Set in onCreate; the worker reads the UserInfo value and WebServerAddress from it. This is a
     * different address field from the AppWebServerAddress used by the edit screen.
     */
    public static BaseApplication myApp;
    /**
     * Newest instance; the handler and the worker use it for strings, the toast context and the
     * adapter.
     */
    private static StorageListDetailActivity storageListDetailActivity;
    /** Counts the detail requests; only the reply to the latest one reaches the screen. */
    private static int requestNo = 0;

    private TextView tv_storagelist_sn,tv_storage_date,tv_status_name,tv_vender_name,tv_storage_name,
            tv_storage_quantity,tv_storage_amount,tv_remark;
    private TextView tv_product_name,tv_spec,tv_color,tv_price;
    private StorageDetailAdapter adapter;
    private ImageView iv_storage_detail_back;
    /**
     * Key of the list whose rows are fetched; getInt yields 0 when the extra is absent.
     */
    int StorageListID = 0;
    String StorageListSN = "";

    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private RecyclerView mRecyclerView = null;
    @Override
    protected void onCreate(Bundle savedInstanceBundle) {

        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_storage_list_detail);

        myApp = BaseApplication.baseApplication;
        storageListDetailActivity = this;
        Bundle bundle = this.getIntent().getExtras();
        StorageListID = bundle.getInt("StorageListID");
        StorageListSN = bundle.getString("StorageListSN");

        String StorageDate = bundle.getString("StorageDate");
        String StorageName = bundle.getString("StorageName");
        String OrgName = bundle.getString("OrgName");
        String Quantity = bundle.getString("Quantity");
        String Amount = bundle.getString("Amount");
        String Status = bundle.getString("Status");
        String Remark = bundle.getString("Remark");

        // The date is cut at its first space, so a value such as "day time" keeps only "day". A
        // value with no space gives indexOf -1 and substring throws, so StorageDate must contain a
        // space.
        int pos = StorageDate.indexOf(" ");
        StorageDate = StorageDate.substring(0,pos);

        tv_storagelist_sn = (TextView) findViewById(R.id.tv_storagelist_sn);
        tv_storage_date = (TextView) findViewById(R.id.tv_storage_date);
        tv_status_name = (TextView) findViewById(R.id.tv_status_name);
        tv_vender_name = (TextView) findViewById(R.id.tv_vender_name);
        tv_storage_name = (TextView) findViewById(R.id.tv_storage_name);
        tv_storage_quantity = (TextView) findViewById(R.id.tv_storage_quantity);
        tv_storage_amount = (TextView) findViewById(R.id.tv_storage_amount);
        tv_remark = (TextView) findViewById(R.id.tv_remark);

        tv_storagelist_sn.setText(StorageListSN);
        tv_storage_date.setText(StorageDate);
        tv_status_name.setText(Status);
        tv_vender_name.setText(OrgName);
        tv_storage_name.setText(StorageName);
        // Quantity and amount arrive as strings and are passed through FloatUtil for display.
        tv_storage_quantity.setText(FloatUtil.formatQunatity(Quantity));
        tv_storage_amount.setText(FloatUtil.formatAmount(Amount));
        tv_remark.setText(Remark);

        tv_product_name = (TextView)findViewById(R.id.tv_product_name);
        tv_spec = (TextView)findViewById(R.id.tv_spec);
        tv_color = (TextView)findViewById(R.id.tv_color);
        tv_price = (TextView)findViewById(R.id.tv_price);

        // For this one MemberID, the colour column is hidden and three header labels get other
        // captions.
        if(myApp.MemberID == 100191){
            tv_color.setVisibility(View.GONE);
            tv_product_name.setText("原库存");
            tv_spec.setText("商品名称");
            tv_price.setText("现库存");
        }


        iv_storage_detail_back = (ImageView) findViewById(R.id.iv_storage_detail_back);
        iv_storage_detail_back.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_storage_detail);

        // The adapter starts from an empty list, so the RecyclerView can be attached before any
        // rows arrive.
        adapter = new StorageDetailAdapter(this);

        ArrayList<StorageDetailContent.DummyItem> dataList = new ArrayList<StorageDetailContent.DummyItem>();
        adapter.addItems(dataList);

        // The RecyclerView gets the wrapper, while loaded rows are still given to the inner
        // adapter through initDetailList.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(
                adapter);

        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Runs only after the adapter is set up, since the 100 reply hands rows to it.
        GetStorageDetail(StorageListID);

    }

    /**
     * Passes one loaded batch to the adapter; in this code it is called only from the handler's
     * 100 case.
     */
    private void initDetailList(ArrayList<StorageDetailContent.DummyItem> dataList) {
        adapter.addItems(dataList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_storage_detail_back:
                this.finish();

                break;
        }
    }

    /* 用于接受后台返回数据 */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // 100 carries the detail rows built by GetStorageDetail and 101 a failed load; arg1 is
            // the request number, and the reply to a request of a screen opened before the latest
            // one is dropped.
            if (message.what == 100 && message.arg1 == requestNo) {
                ArrayList<StorageDetailContent.DummyItem> dataList = (ArrayList<StorageDetailContent.DummyItem>) message.obj;
                storageListDetailActivity.initDetailList(dataList);
            }
            if (message.what == 101 && message.arg1 == requestNo) {
                Toast.makeText(storageListDetailActivity.getApplicationContext(), "入库明细加载出错！", Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Takes the next request number before the thread starts. For example, the first call sends 1
     * and a later screen's call sends 2, after which a reply stamped 1 is dropped.
     */
    private static void GetStorageDetail(final int StorageListID) {
        final int sentNo = ++requestNo;

        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SoapObject so = new SoapObject(storageListDetailActivity.getString(R.string.webservice_namespace), "InvStorageDetailGetForApp");
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("StorageListID", StorageListID);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    // Unlike the edit screen, this request goes to WebServerAddress.
                    String url = myApp.WebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    // A null response posts nothing, so the list stays empty and no error toast
                    // appears.
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;

                        // No status property is checked here; the JSON in property 2 is parsed
                        // directly. A payload without List throws, and the worker sends 101.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();

                        JSONObject jo = new JSONObject(sRet);
                        JSONArray jsonArray = jo.getJSONArray("List");

                        ArrayList<StorageDetailContent.DummyItem> ITEMS = new ArrayList<StorageDetailContent.DummyItem>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));

                            // id is the row's 1-based position, for example 3 for the third row,
                            // and is separate from ProductID.
                            int id = i + 1;
                            String ProductID = jo2.getString("ProductID");
                            String ProductCode = jo2.getString("ProductCode");
                            String ProductName = jo2.getString("ProductName");
                            String ProductSpec = jo2.getString("ProductSpec");
                            String ProductModal = jo2.getString("ProductModal");
                            String UnitPrice = jo2.getString("UnitPrice");
                            String quantity = jo2.getString("Quantity");
                            String onhandQuantity = jo2.getString("OnhandQuantity");
                            String stockQuntity = jo2.getString("StockQuantity");
                            String Color = jo2.getString("Color");
                            // Every key above must be present, because getString throws on a
                            // missing key and drops the whole list (101).
                            String remark = jo2.getString("Remark");

                            // Prices and quantities are passed on as strings without parsing, so
                            // unusual numeric text does not fail the load here.
                            StorageDetailContent.DummyItem item = StorageDetailContent.createDummyItem(
                                    id, ProductID, ProductCode, ProductName, ProductSpec,
                                    ProductModal,
                                    UnitPrice, quantity, onhandQuantity, stockQuntity, Color,
                                    remark);
                            ITEMS.add(item);
                        }

                        // An empty List still posts 100, with an empty list and no toast.
                        Message msg = new Message();
                        msg.obj = ITEMS;
                        msg.what = 100;
                        msg.arg1 = sentNo;
                        handler.sendMessage(msg);

                    }

                } catch (Exception ex) {
                    ex.getMessage();
                    // No obj is attached, because the handler's 101 case reads only what and arg1.
                    handler.sendMessage(handler.obtainMessage(101, sentNo, 0));
                }
            }
        });
    }

}

/*
 * Loads one vendor's fields and lists them. onCreate reads the key from the intent extras, wires
 * up the adapter, then calls GetManInfo. GetManInfo calls the VendorInfoGetDetailForApp SOAP
 * operation on a worker thread, turns the reply's List array into ContactInfoContent items and
 * posts them to a static Handler. The Handler, the screen reference and the request counter are
 * static, so every instance shares them and the newest onCreate takes them over. onCreate must set
 * myApp and vendorDetailActivity before GetManInfo, since the worker reads both.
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
import android.widget.Toast;

import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.ContactManAdapter;
import com.ixrerex.depot.model.ContactInfoContent;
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

/**
 * A vendor's fields as caption and value rows. VendorQueryActivity opens it with VendorID (int) and
 * VendorName.
 */
public class VendorDetailActivity extends Activity implements View.OnClickListener {
    public static BaseApplication myApp;
    /**
     * Always the most recently created screen; the Handler shows replies on it, not on the screen
     * that sent the request.
     */
    private static VendorDetailActivity vendorDetailActivity;
    /** Counts the field requests; only the reply to the latest one reaches the screen. */
    private static int requestNo = 0;
    ImageView iv_vendor_detail_back;
    private ContactManAdapter adapter;
    int VendorID = 0;
    String VendorName = "";

    /**
     * 100 carries the fields and 101 a failed load, each with its request number in arg1; the
     * reply to a request of a screen opened before the latest one is dropped.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If screen A sends request 1 and screen B then sends request 2, A's late reply
            // carries arg1 1 and is skipped.
            if (msg.what == 100 && msg.arg1 == requestNo) {
                // Unchecked cast; it holds because only the worker below posts what 100, and
                // always with this list type.
                ArrayList<ContactInfoContent.DummyItem> dataList = (ArrayList<ContactInfoContent.DummyItem>) msg.obj;
                vendorDetailActivity.initContactManInfo(dataList);
            }
            if (msg.what == 101 && msg.arg1 == requestNo) {
                Toast.makeText(vendorDetailActivity.getApplicationContext(), "供应商详情加载出错！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_detail);
        myApp = BaseApplication.baseApplication;
        vendorDetailActivity = this;
        Bundle bundle = getIntent().getExtras();
        // getInt gives 0 when the key is absent, and that 0 is then sent as the vendor key.
        VendorID = bundle.getInt("VendorID");
        VendorName = bundle.getString("VendorName");

        iv_vendor_detail_back = (ImageView) findViewById(R.id.iv_vendor_detail_back);
        iv_vendor_detail_back.setOnClickListener(this);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.rv_contact_info);
        adapter = new ContactManAdapter(this);
        // The wrapper only adds header and footer support; items still go to the inner
        // ContactManAdapter.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Called last, once adapter exists, because the Handler passes the reply straight to
        // adapter.addItems.
        GetManInfo(VendorID);
    }

    private void initContactManInfo(ArrayList<ContactInfoContent.DummyItem> dataList) {
        adapter.addItems(dataList);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_vendor_detail_back) {
            finish();
        }
    }

    /**
     * Static, so the Runnable captures only VendorID and sentNo and reaches a screen through
     * vendorDetailActivity.
     */
    private static void GetManInfo(final int VendorID) {
        // Taken on the calling thread before the worker starts, so the number belongs to this
        // request even if another screen sends one meanwhile.
        final int sentNo = ++requestNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SoapObject so = new SoapObject(vendorDetailActivity.getString(R.string.webservice_namespace), "VendorInfoGetDetailForApp");
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("VendorID", VendorID);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    // A SOAP 1.2 envelope with dotNet set, the ksoap2 mode for .NET-style
                    // services.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    HttpTransportSE ht = new HttpTransportSE(myApp.WebServerAddress);
                    ht.call(null, envelope);
                    // On a null response nothing is posted, so neither the list nor the error
                    // toast appears.
                    if (envelope.getResponse() != null) {
                        // The JSON text is read from property index 2 of the response body.
                        SoapPrimitive sp = (SoapPrimitive) ((KvmSerializable) envelope.bodyIn).getProperty(2);
                        JSONArray jsonArray = new JSONObject(sp.getValue().toString()).getJSONArray("List");
                        ArrayList<ContactInfoContent.DummyItem> ITEMS = new ArrayList<ContactInfoContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            // Ids run from 100 in array order, so the third field gets 102.
                            // FieldID is parsed from text; a non-numeric value or a missing key
                            // throws, and the load ends in message 101.
                            ITEMS.add(ContactInfoContent.createDummyItem(i + 100, Integer.valueOf(jo.getString("FieldID")), jo.getString("FieldName"),
                                    jo.getString("FieldTitle"), jo.getString("FieldCustomTitle"), jo.getString("FieldValue")));
                        }
                        Message msg = new Message();
                        msg.obj = ITEMS;
                        msg.what = 100;
                        msg.arg1 = sentNo;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                    // sentNo goes in arg1 here too, so a failure of a superseded request is
                    // dropped.
                    handler.sendMessage(handler.obtainMessage(101, sentNo, 0));
                }
            }
        });
    }
}

/*
 * Shows one customer's contact fields as a list read from a SOAP web service. onCreate reads the
 * CustomerID and CustomerName extras, sets up an empty ContactManAdapter wrapped in a
 * HeaderAndFooterRecyclerViewAdapter, and calls GetManInfo. GetManInfo numbers the request, then
 * fetches and parses the rows on an ExecutorFactory thread and posts them to the static handler.
 * The handler adds the rows to the adapter through initContactManInfo. The handler and the worker
 * share the static screen reference and the request counter, and onDestroy clears the reference so
 * that late replies are dropped.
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

public class CustomerDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate; the worker reads the web server address and the verify info from it.
     */
    public static BaseApplication myApp;
    /** The screen open now, cleared when it is destroyed. */
    private static CustomerDetailActivity customerDetailActivity;
    /** Counts the detail requests; only the reply to the latest one reaches the screen. */
    private static int requestNo = 0;
    ImageView iv_customer_detail_back;

    /**
     * Messages from the worker thread arrive on this handler's looper thread. Code 100 carries the
     * contact rows parsed in GetManInfo and 101 a failed load, each with its request number in
     * arg1. A reply to an older screen's request, or one that comes after the screen closed, is
     * dropped.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 100 && msg.arg1 == requestNo && customerDetailActivity != null) {
                ArrayList<ContactInfoContent.DummyItem> dataList = (ArrayList<ContactInfoContent.DummyItem>) msg.obj;
                customerDetailActivity.initContactManInfo(dataList);
            }
            if (msg.what == 101 && msg.arg1 == requestNo && customerDetailActivity != null) {
                Toast.makeText(customerDetailActivity.getApplicationContext(), "客户详情加载出错！", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private ContactManAdapter adapter;
    private RecyclerView mRecyclerView = null;
    int CustomerID = 0;

    String CustomerName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        myApp = BaseApplication.baseApplication;
        customerDetailActivity = this;
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt gives 0 when the key is missing or does not hold an int, so a caller that
        // sends the ID as a string requests customer 0. getExtras() is null for an intent with no
        // extras, so the caller must send some.
        CustomerID = bundle.getInt("CustomerID");
        CustomerName = bundle.getString("CustomerName");

        iv_customer_detail_back = (ImageView) this.findViewById(R.id.iv_customer_detail_back);
        iv_customer_detail_back.setOnClickListener(this);

        mRecyclerView = (RecyclerView) this.findViewById(R.id.rv_contact_info);
        this.adapter = new ContactManAdapter(this);
        ArrayList<ContactInfoContent.DummyItem> dataList = new ArrayList<ContactInfoContent.DummyItem>();

        // The list starts empty and is shown at once; rows from the reply are added later through
        // the same adapter in initContactManInfo.
        adapter.addItems(dataList);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        GetManInfo(CustomerID);

    }

    private void initContactManInfo(ArrayList<ContactInfoContent.DummyItem> dataList) {
        adapter.addItems(dataList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points at this screen, so a newer detail screen created before
        // this one is destroyed keeps its reference.
        if (customerDetailActivity == this) {
            customerDetailActivity = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_customer_detail_back:
                finish();
                break;
            default:
                break;
        }
    }

    private static void GetManInfo(final int CustomerID) {
        // Pre-increment, so the first request is 1 and each call gets a number one higher than the
        // last. The number is taken before the worker starts.
        final int sentNo = ++requestNo;

        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {

                    String serviceName = "CustomerInfoGetDetailForApp";
                    // If the screen was destroyed before this runs, the reference is null. The
                    // call then throws into the catch, and the handler drops the 101 that follows.
                    SoapObject so = new SoapObject(customerDetailActivity.getString(R.string.webservice_namespace), serviceName);
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("CustomerID", CustomerID);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");


                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    // Uses WebServerAddress, not the AppWebServerAddress that CustomerAddActivity
                    // calls.
                    String url = myApp.WebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    // A null response posts nothing, so the list stays empty and no toast appears.
                    if (envelope.getResponse() != null) {

                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Only property 2 is read and parsed as JSON with a List array; no status
                        // property is checked before parsing.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONArray jsonArray = new JSONObject(sRet).getJSONArray("List");
                        ArrayList<ContactInfoContent.DummyItem> ITEMS = new ArrayList<ContactInfoContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // Integer.valueOf throws on a non-numeric FieldID, which ends the loop
                            // in the catch, and 101 is posted.
                            int FieldID = Integer.valueOf(jo2.getString("FieldID"));
                            String FieldName = jo2.getString("FieldName");
                            String FieldTitle = jo2.getString("FieldTitle");
                            String FieldCustomTitle = jo2.getString("FieldCustomTitle");
                            String FieldValue = jo2.getString("FieldValue");
                            // The adapter item ID is the row position plus 100, so the first row
                            // gets 100 and the third gets 102. FieldID is the server's own field
                            // number.
                            ContactInfoContent.DummyItem item = ContactInfoContent.createDummyItem(i + 100, FieldID, FieldName, FieldTitle, FieldCustomTitle, FieldValue);
                            ITEMS.add(item);
                        }

                        Message msg = new Message();
                        msg.obj = ITEMS;
                        msg.what = 100;
                        msg.arg1 = sentNo;
                        handler.sendMessage(msg);
                    }

                } catch (Exception ex) {
                    String s = ex.getMessage();
                    // The 101 message carries no obj; the handler reads only what and arg1.
                    handler.sendMessage(handler.obtainMessage(101, sentNo, 0));
                }

            }
        });

    }

}

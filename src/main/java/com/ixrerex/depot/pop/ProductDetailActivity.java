/*
 * Shows the field list of one product. onCreate reads ProductID and ProductName from the intent
 * extras and binds an empty ContactManAdapter through a header/footer wrapper. It then calls
 * GetManInfo, which sends a SOAP request on a worker thread, turns the JSON reply into items and
 * posts them to the static handler, which appends them through the latest instance. The static
 * fields myApp and productDetailActivity are set in onCreate before the request starts, because
 * both the worker and the handler read them.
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

public class ProductDetailActivity extends Activity implements View.OnClickListener{
    ImageView iv_product_detail_back ;
    /**
     * Stays 0 until onCreate reads the extras; getInt also yields 0 when the ProductID key is
     * absent.
     */
    int ProductID = 0;
    String ProductName = "";
    public static BaseApplication myApp;
    private ContactManAdapter adapter;
    private static ProductDetailActivity productDetailActivity;
    /** Counts the field requests; only the reply to the latest one reaches the screen. */
    private static int requestNo = 0;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private RecyclerView mRecyclerView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        myApp = BaseApplication.baseApplication;
        // The worker thread and the static handler reach the screen only through this static
        // field, so it is assigned before GetManInfo runs.
        productDetailActivity = this;
        Bundle bundle = getIntent().getExtras();
        ProductID = bundle.getInt("ProductID");
        ProductName = bundle.getString("ProductName");
        iv_product_detail_back = (ImageView)findViewById(R.id.iv_product_detail_back);
        iv_product_detail_back.setOnClickListener(this);
        mRecyclerView =(RecyclerView)findViewById(R.id.rv_contact_info);
        adapter = new ContactManAdapter(this);
        // The list starts empty; rows appear only after the handler delivers a successful reply.
        ArrayList<ContactInfoContent.DummyItem> dataList = new ArrayList<ContactInfoContent.DummyItem>( );
        adapter.addItems(dataList);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Called after the adapter is attached, so the handler always has a populated view to add
        // rows to.
        GetManInfo(ProductID);
    }
    //回调接口
    private static Handler handler =new Handler(){
        public void handleMessage(Message message){
            // Code 100 carries a finished field list and 101 a failed load. arg1 is the request
            // number: the reference is static, so a reply to a request of an instance created
            // before the latest one (say, before a rotation) is dropped.
            if(message.what==100 && message.arg1==requestNo) {
                ArrayList<ContactInfoContent.DummyItem> dataList = (ArrayList<ContactInfoContent.DummyItem>) message.obj;
                productDetailActivity.initContactManInfo(dataList);
            }
            if(message.what==101 && message.arg1==requestNo) {
                Toast.makeText(productDetailActivity.getApplicationContext(), "商品详情加载出错！", Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * 初始化联系人信息
     */
    private void initContactManInfo(ArrayList<ContactInfoContent.DummyItem> dataList){
        // Appends to whatever the adapter already holds; nothing is cleared first.
        adapter.addItems(dataList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_product_detail_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    private static void GetManInfo(final int ProductID){
        // Pre-increment, so the first request is number 1. The number is captured here, before the
        // thread runs, and the handler compares it with requestNo when the message arrives.
        final int sentNo = ++requestNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The namespace comes from a string resource read through the latest instance;
                    // ProductInfoGetDetailForApp is the remote method name.
                    SoapObject so = new SoapObject(productDetailActivity.getString(R.string.webservice_namespace), "ProductInfoGetDetailForApp");
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("ProductID",ProductID);
                    // The two x_return properties are sent empty, as slots for the service's
                    // output parameters.
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    // The dotNet flag makes ksoap2 encode the request in the style .NET services
                    // expect.
                    envelope.dotNet = true;
                    String url = myApp.WebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    // Blocks this worker thread until the reply arrives or the transport throws,
                    // which lands in the catch.
                    ht.call(null, envelope);
                    // A null response posts nothing, neither 100 nor 101, so the list silently
                    // stays empty.
                    if (envelope.getResponse() != null) {
                        // The third property of the response body is read as a primitive whose
                        // text must be a JSON object with a "List" array. Any other shape throws,
                        // the catch below takes it and posts 101, and the list stays empty.
                        SoapPrimitive sp = (SoapPrimitive) ((KvmSerializable) envelope.bodyIn).getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject jo = new JSONObject(sRet);
                        JSONArray jsonArray = jo.getJSONArray("List");
                        ArrayList<ContactInfoContent.DummyItem> ITEMS = new ArrayList<ContactInfoContent.DummyItem>();
                        for(int i=0;i<jsonArray.length();i++) {
                            JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                            // FieldID arrives as text. A non-numeric value throws
                            // NumberFormatException and drops the whole list (101), not just this
                            // row.
                            int FieldID = Integer.valueOf(jo2.getString("FieldID"));
                            String FieldName = jo2.getString("FieldName");
                            String FieldTitle = jo2.getString("FieldTitle");
                            String FieldCustomTitle = jo2.getString("FieldCustomTitle");
                            String FieldValue = jo2.getString("FieldValue");
                            // The first argument is the row index plus 100, so the first row gets
                            // 100 and the third 102.
                            ContactInfoContent.DummyItem item = ContactInfoContent.createDummyItem(i+100,FieldID,FieldName,FieldTitle,FieldCustomTitle,FieldValue);
                            ITEMS.add(item);
                        }

                        Message msg = new Message();
                        msg.obj = ITEMS ;
                        msg.what = 100;
                        msg.arg1 = sentNo;
                        handler.sendMessage(msg);
                    }
                }
                catch (Exception ex) {
                    String errMsg = ex.getMessage();
                    // arg1 carries the request number so the same staleness check applies to
                    // failures; the exception text is read but not shown to the user.
                    handler.sendMessage(handler.obtainMessage(101, sentNo, 0));
                }
            }
        });
    }
}

/*
 * Shows the custom fields of one contact. onCreate reads the contact id from the intent, sets up
 * an empty list and calls GetManInfo. GetManInfo makes a SOAP request on an ExecutorFactory
 * thread, parses the JSON reply into field items and posts them to the static handler. The handler
 * passes them to the latest screen through initContactManInfo. The static activity field, the
 * request counter and the handler are shared by every instance.
 */
package com.ixrerex.depot.pop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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

public class ContactManDetailActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set in onCreate to the newest instance. The handler and GetManInfo reach the screen only
     * through this field.
     */
    private static ContactManDetailActivity contactManDetailActivity;
    /** Counts the field requests; only the reply to the latest one reaches the screen. */
    private static int requestNo = 0;
    /**
     * Set in onCreate. GetManInfo takes the verify info and WebServerAddress from it.
     */
    public static BaseApplication myApp;
    ImageView iv_contact_man_detail_back;
    private static Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg){
            // 100 carries the fields and 101 a failed load, each with its request number in arg1;
            // the reply to a request of a screen opened before the latest one is dropped.
            if (msg.what == 100 && msg.arg1 == requestNo) {
                ArrayList<ContactInfoContent.DummyItem> dataList = (ArrayList<ContactInfoContent.DummyItem>)msg.obj;
                contactManDetailActivity.initContactManInfo(dataList);
            }
            if (msg.what == 101 && msg.arg1 == requestNo) {
                Toast.makeText(contactManDetailActivity.getApplicationContext(), "联系人详情加载出错！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Replaced from the extras in onCreate. getInt yields 0 if the key is absent.
     */
    int ContactManID = 0;
    String ContactManName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_man_detail);

        myApp = BaseApplication.baseApplication;
        contactManDetailActivity = this;

        // The starting intent must carry extras, or the next line throws on a null bundle.
        Bundle bundle=getIntent().getExtras();
        ContactManID= bundle.getInt("ContactManID");
        ContactManName = bundle.getString("ContactManName");

        iv_contact_man_detail_back = (ImageView) findViewById(R.id.iv_contact_man_detail_back);
        iv_contact_man_detail_back.setOnClickListener(this);

        mRecyclerView =(RecyclerView)findViewById(R.id.rv_contact_info);
        adapter = new ContactManAdapter(this);
        ArrayList<ContactInfoContent.DummyItem> ITEMS = new ArrayList<>();
        // The adapter starts empty and is wrapped for header and footer support. The reply is
        // later handed to this inner adapter.
        adapter.addItems(ITEMS);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        // Called after the adapter exists, because a reply is handed to it.
        GetManInfo(ContactManID);
    }

    /**
     * Runs on the handler's thread, only for a reply carrying the current request number.
     */
    private void initContactManInfo(ArrayList<ContactInfoContent.DummyItem> dataList) {
        adapter.addItems(dataList);
    }

    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private RecyclerView mRecyclerView = null;
    private ContactManAdapter adapter;

    /**
     * Fetches the contact's fields on an ExecutorFactory thread. Any exception posts 101, and the
     * list stays empty.
     */
    private static void GetManInfo(final int ContactManID){
        // Taken on the calling thread before the worker starts. A reply to number 1 arriving after
        // a newer screen has raised the count to 2 is ignored.
        final int sentNo = ++requestNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The namespace comes from the resources of the latest screen through the
                    // shared field.
                    SoapObject so = new SoapObject(contactManDetailActivity.getString(R.string.webservice_namespace), "ContactInfoGetForApp");
                    // 用户验证信息
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("ContactManID", ContactManID);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    // 生成调用WebService方法的SOAP请求信息对象
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    // This request goes to WebServerAddress, while the stock-check detail screen
                    // uses AppWebServerAddress.
                    String url = myApp.WebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url); // Http请求方式
                    ht.call(null, envelope);// 调用WebService

                    // A null response posts nothing, so the list stays empty and no toast is
                    // shown.
                    if (envelope.getResponse() != null) {
                        // The result is the third property of the response body. Any other type
                        // there throws and leads to 101.
                        SoapPrimitive sp = (SoapPrimitive) ((KvmSerializable) envelope.bodyIn).getProperty(2); // 获取返回结果
                        String sRet = sp.getValue().toString();

                        JSONObject jsonObject =new JSONObject(sRet);

                        JSONArray jsonArray = jsonObject.getJSONArray("List");

                        ArrayList<ContactInfoContent.DummyItem> ITEMS = new ArrayList<ContactInfoContent.DummyItem>();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jo = new JSONObject(jsonArray.getString(i));

                            // FieldID arrives as a string. A non-numeric value throws, and the
                            // whole list is discarded (101).
                            int FieldID = Integer.valueOf( jo.getString("FieldID") );
                            String FieldName = jo.getString("FieldName");
                            String FieldTitle = jo.getString("FieldTitle");
                            String FieldCustomTitle = jo.getString("FieldCustomTitle");
                            String FieldValue = jo.getString("FieldValue");

                            // Ids start at 100 and follow the row index, so the fourth row gets
                            // 103.
                            ContactInfoContent.DummyItem item = ContactInfoContent.createDummyItem(
                                    i+100,
                                    FieldID,
                                    FieldName,
                                    FieldTitle,
                                    FieldCustomTitle,
                                    FieldValue
                            );

                            ITEMS.add(item);
                        }

                        Message msg = new Message();
                        msg.obj=ITEMS;
                        msg.what=100;
                        msg.arg1=sentNo;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    String errMsg = ex.getMessage();
                    // The failure carries this request's number, so only the current screen shows
                    // the toast.
                    handler.sendMessage(handler.obtainMessage(101, sentNo, 0));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen without setting a result.
        if(  v.getId() == R.id.iv_contact_man_detail_back ){
            finish();
        }

    }
}

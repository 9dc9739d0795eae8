/*
 * Shows one stock-check bill: header fields come straight from the intent extras, and its lines
 * come from a SOAP web service. onCreate fills the header and sets up an empty list. It then calls
 * GetCheckDetail, which runs the request on an ExecutorFactory thread, parses the JSON reply into
 * items and posts them to the static handler. The handler passes the items to the most recently
 * created screen through initDetailList. The static activity field, the request counter and the
 * handler are shared by every instance.
 */
package com.ixrerex.depot.pop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.CheckDetailAdapter;
import com.ixrerex.depot.model.CheckDetailContent;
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

public class CheckDetailActivity extends Activity implements View.OnClickListener {

    /**
     * The static handler and the static GetCheckDetail reach the screen through this field. It
     * points to the instance that last ran onCreate.
     */
    private static CheckDetailActivity checkDetailActivity;
    /** Counts the detail requests; only the reply to the latest one reaches the screen. */
    private static int requestNo = 0;
    /**
     * Set in onCreate. GetCheckDetail reads the verify info and AppWebServerAddress from it.
     */
    public static BaseApplication myApp;

    private ImageView iv_storage_detail_back;
    /**
     * Messages come from the worker thread. Both codes carry the request number in arg1, so stale
     * replies can be matched against requestNo.
     */
    private static Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Code 100 carries the list built in GetCheckDetail, with its request number in arg1;
            // the reply to a request of a screen opened before the latest one is dropped.
            if (msg.what == 100 && msg.arg1 == requestNo) {
                // msg.obj is the ITEMS list built in GetCheckDetail, so the unchecked cast matches
                // what was sent.
                ArrayList<CheckDetailContent.DummyItem> dataList = (ArrayList<CheckDetailContent.DummyItem>)msg.obj;
                checkDetailActivity.initDetailList(dataList);
            }
            // Code 101: the lines could not be loaded.
            if (msg.what == 101 && msg.arg1 == requestNo) {
                Toast.makeText(checkDetailActivity.getApplicationContext(), "盘点明细加载出错！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private TextView tv_checklist_sn;
    private TextView tv_check_date;
    private TextView tv_status_name;
    private TextView tv_storage_name;
    private TextView tv_makebillman;
    private TextView tv_remark;
    private TextView tv_price;
    private TextView tv_productcode;

    /**
     * Replaced from the extras in onCreate. getInt yields 0 if the "CheckID" key is absent.
     */
    int CheckID = 0;
    String CheckSN = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_detail);

        myApp = BaseApplication.baseApplication;
        checkDetailActivity = this;

        // The starting intent must carry extras, or bundle is null and the next line throws.
        Bundle bundle=getIntent().getExtras();
        CheckID= bundle.getInt("CheckID");
        CheckSN= bundle.getString("CheckSN");

        String CheckDate= bundle.getString("CheckDate");
        String MakeBillMan = bundle.getString("MakeBillMan");
        String StorageName = bundle.getString("StorageName");
        String Status = bundle.getString("Status");
        String Remark = bundle.getString("Remark");

        // CheckDate must contain a space. Only the text before the first space is shown, so "A B"
        // becomes "A". With no space, indexOf gives -1 and substring throws.
        int pos=CheckDate.indexOf(" ");

        CheckDate=CheckDate.substring(0,pos);

        tv_checklist_sn = (TextView) findViewById(R.id.tv_checklist_sn);
        tv_check_date = (TextView) findViewById(R.id.tv_check_date);
        tv_status_name = (TextView) findViewById(R.id.tv_status_name);
        tv_storage_name = (TextView) findViewById(R.id.tv_storage_name);
        tv_makebillman =(TextView) findViewById(R.id.tv_makebillman);
        tv_remark = (TextView) findViewById(R.id.tv_remark);

        tv_checklist_sn.setText(CheckSN);
        tv_check_date.setText(CheckDate);
        tv_status_name.setText(Status);
        tv_storage_name.setText(StorageName);
        tv_makebillman.setText(MakeBillMan);
        tv_remark.setText(Remark);


        iv_storage_detail_back = (ImageView)findViewById(R.id.iv_storage_detail_back);
        iv_storage_detail_back.setOnClickListener(this);

        mRecyclerView =(RecyclerView)findViewById(R.id.rv_storage_detail);
        // The adapter starts empty and is wrapped in the header/footer adapter. The reply is later
        // handed to this inner adapter.
        adapter = new CheckDetailAdapter(this);
        ArrayList<CheckDetailContent.DummyItem> ITEMS = new ArrayList<>();
        adapter.addItems(ITEMS);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Called last, so the adapter already exists when a reply reaches initDetailList.
        GetCheckDetail(CheckID);

    }

    /**
     * Runs on the handler's thread, only for a reply whose number matches requestNo.
     */
    private void initDetailList(ArrayList<CheckDetailContent.DummyItem> dataList ) {
        adapter.addItems(dataList);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_storage_detail_back) {
            finish();
        }
    }

    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private RecyclerView mRecyclerView = null;
    private CheckDetailAdapter adapter;

    /**
     * Runs the SOAP call on an ExecutorFactory thread and posts the parsed lines with code 100.
     * Any failure is logged and posts code 101, and the list stays empty.
     */
    private static void GetCheckDetail(final int CheckID){
        // The number is taken on the calling thread before the worker starts. Example: screen one
        // sends 1 and screen two sends 2. When reply 1 arrives, requestNo is 2, so the reply is
        // dropped.
        final int sentNo = ++requestNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The namespace string is read through the shared activity field, which is the
                    // latest screen.
                    SoapObject so = new SoapObject(checkDetailActivity.getString(R.string.webservice_namespace), "InvCheckDetailGetByCheckIDForApp");
                    // 用户验证信息
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("CheckID", CheckID);
                    // Both x_ properties are sent as empty strings.
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    // 生成调用WebService方法的SOAP请求信息对象
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    // dotNet tells ksoap2 to encode the body the way .NET web services expect.
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url); // Http请求方式
                    ht.call(null, envelope);// 调用WebService
                    // If the response is null, no message is posted at all. The list stays empty
                    // and no error toast appears.
                    if (envelope.getResponse() != null) {
                        // The result is read from the third property of the response body. Any
                        // other type there throws ClassCastException, which leads to code 101.
                        SoapPrimitive sp = (SoapPrimitive) ((KvmSerializable) envelope.bodyIn).getProperty(2); // 获取返回结果
                        String sRet = sp.getValue().toString();

                        // The JSON must hold a "List" array. If it is missing, or any row lacks a
                        // key read below, a JSONException is thrown and code 101 is posted.
                        JSONObject jsonObject = new JSONObject(sRet);
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        ArrayList<CheckDetailContent.DummyItem> ITEMS = new ArrayList<CheckDetailContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = new JSONObject(jsonArray.getString(i));

                            // Row ids count from 1, so the third row gets id 3.
                            int id = i + 1;
                            String ProductID = jo.getString("ProductID");
                            String ProductCode = jo.getString("ProductCode");
                            String ProductName = jo.getString("ProductName");
                            String ProductSpec = jo.getString("ProductSpec");
                            String ProductModal = jo.getString("ProductModal");
                            String OnhandDetailID = jo.getString("OnhandDetailID");
                            // The storage name and the fixed "", "0", "" and 0 arguments are not
                            // taken from the row.
                            String StorageName = "";
                            // InvQuantity feeds the on-hand quantity, and RealQuantity feeds the
                            // counted quantity.
                            String OnhandQuantity = jo.getString("InvQuantity");
                            String CheckQuantity = jo.getString("RealQuantity");
                            String Quantity = jo.getString("Quantity");
                            String remark = jo.getString("Remark");

                            CheckDetailContent.DummyItem item = CheckDetailContent.createDummyItem(
                                    id,
                                    ProductID,
                                    ProductCode,
                                    ProductName,
                                    ProductSpec,
                                    ProductModal,
                                    OnhandDetailID,
                                    StorageName,
                                    OnhandQuantity,
                                    "",
                                    "0",
                                    "",
                                    remark,
                                    0
                            );

                            // The counted quantity and the quantity are set on the item after
                            // creation instead of being passed to the factory.
                            item.CheckQuantity = CheckQuantity;
                            item.Quantity = Quantity;

                            ITEMS.add(item);

                        }

                        Message msg = new Message();
                        msg.obj=ITEMS;
                        msg.what=100;
                        msg.arg1=sentNo;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // getMessage can be null, and String.valueOf turns that into the text "null"
                    // for the log.
                    String errMsg = ex.getMessage();
                    Log.e("GetCheckDetail:", String.valueOf(errMsg));
                    handler.sendMessage(handler.obtainMessage(101, sentNo, 0));
                }
            }
        });
    }

}

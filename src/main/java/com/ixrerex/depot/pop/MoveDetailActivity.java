/*
 * Shows one stock-move document, moving goods from a source storage to a destination storage. The
 * header fields come from the launching intent's extras and are shown at once. The item lines are
 * fetched by move id through a SOAP call on a background worker, which parses the JSON reply into
 * rows. It posts them to the static handler as message 100, or 101 on failure, and the handler
 * fills the adapter of the last-created screen. The static instance and the request counter are
 * shared between the worker and the handler.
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
import com.ixrerex.depot.adapter.MoveDetailAdapter;
import com.ixrerex.depot.model.MoveDetailContent;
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

public class MoveDetailActivity extends Activity implements View.OnClickListener {

    public static BaseApplication myApp;
    /**
     * Last-created instance. The worker reads the namespace string from it, and the handler
     * delivers rows and toasts to it.
     */
    private  static MoveDetailActivity moveDetailActivity;
    /** Counts the detail requests; only the reply to the latest one reaches the screen. */
    private static int requestNo = 0;
    /**
     * MoveID is sent with the detail request; MoveSN is the document number shown at the top.
     */
    int MoveID=0;
    private TextView tv_movelist_sn,tv_move_date,tv_status_name,tv_sour_storage_name,tv_dest_storage_name,tv_makebillman,tv_remark;
    String MoveSN = "";
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private RecyclerView mRecyclerView = null;
    private MoveDetailAdapter adapter;
    private ImageView iv_storage_detail_back;
    //添加清单字段信息
    private TextView tv_productcode, tv_price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_detail);

        myApp = BaseApplication.baseApplication;
        moveDetailActivity = this;

        // The intent must carry extras, and MoveDate must be present, because indexOf below throws
        // on a null date. Other missing strings just show as empty text.
        Bundle bundle = this.getIntent().getExtras();
        MoveID = bundle.getInt("MoveID");
        MoveSN = bundle.getString("MoveSN");
        String MoveDate = bundle.getString("MoveDate");
        String MakeBillMan = bundle.getString("MakeBillMan");
        String SourceStorageName = bundle.getString("SourceStorageName");
        String DestStorageName = bundle.getString("DestStorageName");
        String Status = bundle.getString("Status");
        String Remark = bundle.getString("Remark");

        // Keeps only the text before the first space. With the space at index 10, substring(0, 10)
        // keeps the first ten characters; a date with no space is shown whole.
        int pos = MoveDate.indexOf(" ");
        if (pos >= 0) {
            MoveDate = MoveDate.substring(0, pos);//获取时间
        }

        tv_movelist_sn = (TextView) findViewById(R.id.tv_movelist_sn);
        tv_move_date = (TextView) findViewById(R.id.tv_move_date);
        tv_status_name = (TextView) findViewById(R.id.tv_status_name);
        tv_sour_storage_name = (TextView) findViewById(R.id.tv_sour_storage_name);
        tv_dest_storage_name = (TextView) findViewById(R.id.tv_dest_storage_name);
        tv_makebillman = (TextView) findViewById(R.id.tv_makebillman);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_movelist_sn.setText(MoveSN);
        tv_move_date.setText(MoveDate);
        tv_status_name.setText(Status);
        tv_sour_storage_name.setText(SourceStorageName);
        tv_dest_storage_name.setText(DestStorageName);
        tv_makebillman.setText(MakeBillMan);
        tv_remark.setText(Remark);

        iv_storage_detail_back=(ImageView)findViewById(R.id.iv_storage_detail_back);
        iv_storage_detail_back.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_storage_detail);
        adapter = new MoveDetailAdapter(this);
        //数据列表
        ArrayList<MoveDetailContent.DummyItem> dataList = new ArrayList<MoveDetailContent.DummyItem>();
        adapter.addItems(dataList);
        //包装Adapter
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        // The layout manager lays the rows out as a vertical list; without one the recycler view
        // shows nothing.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        //获取调拨单明细数据
        GetMoveDetail(MoveID);
    }

    /**
     * Runs on the main thread, called from the handler with the rows parsed by the GetMoveDetail
     * worker.
     */
    private void initDetailList(ArrayList<MoveDetailContent.DummyItem> dataList) {
        adapter.addItems(dataList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_storage_detail_back://返回
                finish();
                break;
        }
    }

    //获取调拨单明细数据
    private static void GetMoveDetail(final int MoveID) {
        // The counter moves on before the worker starts. For example, the first request carries 1;
        // if a second request is made before that reply, requestNo becomes 2 and the reply
        // carrying 1 is dropped.
        final int sentNo = ++requestNo;
        //控制当前需要执行的代码段
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The worker reads the static instance when it runs, so it uses whichever
                    // screen was created last.
                    SoapObject so = new SoapObject(moveDetailActivity.getString(R.string.webservice_namespace),
                            "InvMoveDetailGetByMoveIDForApp");
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));//用户信息
                    so.addProperty("MoveID", MoveID);//清单ID
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new  SoapSerializationEnvelope( SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;


                    // This request goes to AppWebServerAddress, while FlowMainDetailActivity uses
                    // WebServerAddress.
                    String url=myApp.AppWebServerAddress; //获取URL链接
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    // A null response posts nothing, leaving the list empty; an exception posts
                    // 101.
                    if(envelope.getResponse() != null ) {
                        KvmSerializable ks1 = (KvmSerializable)envelope.bodyIn;
                        // The JSON text is the response body's property at index 2; a
                        // non-primitive there throws and 101 is posted.
                        SoapPrimitive sp = (SoapPrimitive)ks1.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject jsonObject = new JSONObject(sRet);
                        // The payload must hold an array named List. An empty array still posts
                        // 100 with no rows.
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        ArrayList<MoveDetailContent.DummyItem> ITEMS = new ArrayList<MoveDetailContent.DummyItem>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = new JSONObject(jsonArray.getString(i));
                            // Row ids start at 1, so the third row gets 3.
                            int id = i + 1;//id
                            // Every key read with getString must exist in each row. A missing one
                            // throws, the whole list is dropped and 101 is posted.
                            String ProductID = jo.getString("ProductID");//产品id
                            String ProductCode = jo.getString("ProductCode");//产品编码
                            String ProductName = jo.getString("ProductName");//产品名称
                            String ProductSpec = jo.getString("ProductSpec");//规格
                            String ProductModal = jo.getString("ProductModal");//型号
                            String GoodsUnitName = jo.getString("GoodsUnitName");//单位
                            // The stock value comes from the key InvQuantity and the moved
                            // quantity from Quantity, not from keys named after these variables.
                            String StockQuantity = jo.getString("InvQuantity");//初始库存
                            String MoveQuantity = jo.getString("Quantity");//调出数量
                            // Not read from the row; every item gets an empty color.
                            String Color="";//颜色
                            String Remark = jo.getString("Remark");//备注
                            // The fixed "", "0", "", "0", "0" arguments fill item fields that this
                            // reply does not supply.
                            MoveDetailContent.DummyItem item = MoveDetailContent
                                    .createDummyItem(id,ProductID,ProductCode,  ProductName, ProductSpec,  ProductModal,GoodsUnitName,
                                            StockQuantity,  MoveQuantity, "", "0", "", "0", "0",Color,Remark);
                            ITEMS.add(item);
                        }

                        //刷新界面
                        Message msg = new Message();
                        msg.obj = ITEMS;
                        msg.what = 100;
                        // arg1 carries the request number so the handler can tell whether this is
                        // still the latest request.
                        msg.arg1 = sentNo;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    String str = ex.getMessage();
                    handler.sendMessage(handler.obtainMessage(101, sentNo, 0));
                }
            }
        });
    }

    //组件消息传递更新界面
    private static Handler handler=new Handler() {
        // Created during class initialization on the main thread, so initDetailList runs there.
        // Message 100 carries the rows and 101 a failed load; arg1 is the request number, and the
        // reply to a request of a screen opened before the latest one is dropped.
        public void handleMessage(Message msg) {
            // requestNo is read on the main thread at delivery, so a reply to any earlier request
            // is ignored, whether it carries rows or an error.
            if (msg.what == 100 && msg.arg1 == requestNo) {
                ArrayList<MoveDetailContent.DummyItem> dataList = (ArrayList<MoveDetailContent.DummyItem>) msg.obj;
                moveDetailActivity.initDetailList(dataList);
            }
            if (msg.what == 101 && msg.arg1 == requestNo) {
                Toast.makeText(moveDetailActivity.getApplicationContext(), "调拨明细加载出错！", Toast.LENGTH_SHORT).show();
            }
        }
    };
}

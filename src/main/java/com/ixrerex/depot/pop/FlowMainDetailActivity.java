/*
 * Shows the detail rows of one application, picked by the FlowMainID passed in the launching
 * intent, and lets the user pass or return it. onCreate sets up an empty list and starts a SOAP
 * list request on a background worker. Its reply reaches the static handler as message 100 or 102
 * and fills the adapter. The pass and return buttons open a dialog that collects a review opinion
 * and sends a second SOAP request, whose result string arrives as message 101; on "S" the screen
 * hands that status back to its caller and closes. The workers and the handler share the static
 * last-created instance and the screen counter, so onCreate must set both before any request
 * starts.
 */
package com.ixrerex.depot.pop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlavo.HeaderAndFooterRecyclerViewAdapter;
import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.adapter.FlowMainDetailAdapter;
import com.ixrerex.depot.model.FlowMainDetailContent;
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

public class FlowMainDetailActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Set in every onCreate; the workers read the verification info and the server address from it
     * on their own threads.
     */
    public static BaseApplication myApp;
    /**
     * Holds the most recently created instance. The static worker runnables and the static handler
     * reach the screen only through it, so results go to whichever instance was created last, which
     * takes only the replies to its own requests.
     */
    private  static FlowMainDetailActivity flowMainDetailActivity;
    /**
     * Counts the screens created. A reply carries the number of the screen that asked for it, and
     * only the latest screen takes it.
     */
    private static int screenNo = 0;
    /**
     * OperType only picks the title wording: 5 shows the export label, and any other value shows
     * the import label. FlowMainID is sent with both the list request and the review request.
     */
    int OperType=1,FlowMainID=0;
    String ContactManName = "";
    private TextView tv_contact_interface_title;
    /**
     * Rows go into the inner adapter, and this wrapper is what the recycler view is given.
     */
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private RecyclerView mRecyclerView = null;
    private FlowMainDetailAdapter adapter;
    ImageView iv_contact_man_detail_back;
    private Button btn_exam_return, btn_exam_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_main_detail);
        myApp = BaseApplication.baseApplication;
        // Both statics are set before GetManInfo below reads screenNo, so the request carries this
        // screen's number and the handler will accept its reply.
        flowMainDetailActivity = this;
        screenNo++;
        // The intent must carry extras, or the next line throws on null; a missing OperType or
        // FlowMainID key reads as 0.
        Bundle bundle = this.getIntent().getExtras();
        OperType = bundle.getInt("OperType");
        FlowMainID = bundle.getInt("FlowMainID");

        iv_contact_man_detail_back=(ImageView)findViewById(R.id.iv_contact_man_detail_back);
        iv_contact_man_detail_back.setOnClickListener(this);
        btn_exam_return = (Button)findViewById(R.id.btn_exam_return);
        btn_exam_return.setOnClickListener(this);
        btn_exam_pass = (Button)findViewById(R.id.btn_exam_pass);
        btn_exam_pass.setOnClickListener(this);
        tv_contact_interface_title =(TextView)findViewById(R.id.tv_contact_interface_title);
        SetTitle();

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_contact_info);
        adapter = new FlowMainDetailAdapter(this);

        // The list starts empty and is filled only when message 100 arrives for this screen.
        ArrayList<FlowMainDetailContent.DummyItem> dataList = new ArrayList<FlowMainDetailContent.DummyItem>();
        adapter.addItems(dataList);
        //包装Adapter
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        //获取接口联系人清单
        GetManInfo(FlowMainID);
    }

    private void SetTitle() {
        String sOperType = "导入";
        // For example, OperType 5 gives the title with the export label, while 1 or 3 keep the
        // import label.
        if (OperType == 5) {
            sOperType = "导出";
        }
        tv_contact_interface_title.setText("申请详情(" + sOperType + ")");
    }

    /**
     * Runs on the main thread, called from the handler with the rows parsed by the GetManInfo
     * worker.
     */
    private void initContactManInfo(ArrayList<FlowMainDetailContent.DummyItem> dataList) {
        adapter.addItems(dataList);
    }

    @Override
    public void onClick(View v) {
        // Return sends status 1 and pass sends status 3; ExamConfirm picks the dialog title from
        // that number and hands it unchanged to FlowExam.
        switch (v.getId()) {
            case R.id.iv_contact_man_detail_back:
                finish();
                break;
            case R.id.btn_exam_return://审批退回确认
                ExamConfirm(FlowMainID,1);
                break;
            case R.id.btn_exam_pass://审批通过确认
                ExamConfirm(FlowMainID,3);
                break;
        }
    }

    /**
     * 设置回传值，告知上一页
     *
     */
    public void ExamComplete(String ExamStatus) {
        //设置数据
        Intent in = new Intent();
        // The caller reads the result under the key ExamStatus; the handler calls this with "S"
        // after a successful review.
        in.putExtra("ExamStatus", ExamStatus);
        setResult(RESULT_OK, in);
        finish();
    }

    //审批确定
    public void ExamConfirm(final int FlowMainID,final int ExamStatus) {
        try {
            // Touching outside does not close the dialog; OK and cancel both dismiss it.
            final Dialog dialog = new Dialog(this, R.style.DialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_exam_confirm);

            // 设置标题
            TextView tv_dialog_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            // Only 3 gets the pass title; any other status, such as 1, gets the return title.
            if (ExamStatus == 3) {
                tv_dialog_title.setText("审批通过确认");
            } else {
                tv_dialog_title.setText("审批退回确认");
            }

            final EditText et_exam_idea = (EditText) dialog.findViewById(R.id.et_exam_idea);
            Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The opinion is sent as typed and may be empty. The dialog closes at once,
                    // before the reply arrives, so the outcome is shown only by the toast from
                    // message 101.
                    String ExamIdea = et_exam_idea.getText().toString();
                    FlowExam(FlowMainID,ExamStatus,ExamIdea);
                    dialog.dismiss();
                }
            });

            Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The dim settings are applied after show so they act on the dialog's live window;
            // dimAmount 0.55 darkens the screen behind it.
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.dimAmount = 0.55f;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception ex) {
            String sErr = ex.getMessage();
        }
    }

    //获取接口联系人清单
    private static void GetManInfo(final int FlowMainID) {
        // The number is taken on the calling thread when the request is made. If a newer screen is
        // created before the reply, screenNo moves on and this reply no longer matches.
        final int sentNo = screenNo;
        //控制当前需要执行的代码段
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The worker reads the static instance when it runs. The method name and
                    // properties form the SOAP request, and the two x_return fields go out empty.
                    SoapObject so = new SoapObject(flowMainDetailActivity.getString(R.string.webservice_namespace),
                            "ContactManInfoInterfaceGetListByFlowMainIDForApp");
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));//用户信息
                    so.addProperty("FlowMainID", FlowMainID);//主表ID
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    // A SOAP 1.2 envelope with dotNet set, which makes ksoap2 encode the body in
                    // the style .NET web services expect.
                    SoapSerializationEnvelope envelope = new  SoapSerializationEnvelope( SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;

                    String url=myApp.WebServerAddress;//获取URL链接
                    HttpTransportSE ht = new HttpTransportSE(url);
                    // Blocks this worker thread until the reply or an error; a network error lands
                    // in the catch below.
                    ht.call(null, envelope);

                    // A null response posts nothing, so the list stays empty; an exception posts
                    // 102.
                    if(envelope.getResponse() != null ) {
                        // The JSON text is the response body's property at index 2, the third one.
                        // If it is not a primitive, the cast throws and 102 is posted.
                        KvmSerializable ks1 = (KvmSerializable)envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive)ks1.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject jsonObject = new JSONObject(sRet);
                        // The payload must be an object holding an array named List. An empty
                        // array still posts 100, with no rows.
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        ArrayList<FlowMainDetailContent.DummyItem> ITEMS = new ArrayList<FlowMainDetailContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = new JSONObject(jsonArray.getString(i));

                            // Every key must exist in each row, because getString throws
                            // otherwise. The catch below then drops the whole list and posts 102.
                            String ContactManName = jo.getString("ContactManName");
                            String BirthDay = jo.getString("BirthDay");
                            String BirthDay2 = jo.getString("BirthDay2");
                            String CustomField1 = jo.getString("CustomField1");
                            String CustomField2 = jo.getString("CustomField2");
                            String CustomField3 = jo.getString("CustomField3");
                            String CustomField4 = jo.getString("CustomField4");
                            String CustomField5 = jo.getString("CustomField5");

                            // Ids start at 100, so the first row gets 100 and the third 102; the
                            // second argument is always passed empty.
                            FlowMainDetailContent.DummyItem item = FlowMainDetailContent
                                    .createDummyItem(i + 100, "",
                                            ContactManName, BirthDay,BirthDay2, CustomField1,CustomField2,CustomField3,CustomField4,CustomField5);
                            ITEMS.add(item);
                        }

                        //刷新界面
                        Message msg = new Message();
                        msg.obj = ITEMS;
                        msg.what = 100;
                        msg.arg1 = sentNo;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    String str = ex.getMessage();
                    // sentNo goes in arg1 here as well, so a failed load of a screen that is no
                    // longer the latest shows no toast.
                    handler.sendMessage(handler.obtainMessage(102, sentNo, 0));
                }
            }
        });
    }

    /**
     * Sends the review decision. Every outcome posts 101 except a null response, which posts
     * nothing and leaves the screen open.
     */
    private static void FlowExam(final int FlowMainID, final int  status, final String ExamIdea) {
        // Taken at call time, like the list request, so the reply is accepted only if no newer
        // screen has been created since.
        final int sentNo = screenNo;
        //控制当前需要执行的代码段
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SoapObject so = new SoapObject(flowMainDetailActivity.getString(R.string.webservice_namespace),
                            "FlowMainExam");
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));//用户信息
                    so.addProperty("MainID", FlowMainID);//主表ID
                    so.addProperty("Status", status);//状态
                    so.addProperty("ExamIdea", ExamIdea);//审查意见
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new  SoapSerializationEnvelope( SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;

                    String url=myApp.WebServerAddress;//获取URL链接
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    if(envelope.getResponse() != null ) {
                        KvmSerializable ks = (KvmSerializable)envelope.bodyIn;
                        // The review result is read from the property at index 1, while the list
                        // call reads index 2.
                        SoapPrimitive sp =(SoapPrimitive) ks.getProperty(1);
                        String sRet = sp.getValue().toString();//获取输出值

                        //刷新界面
                        Message msg = new Message();
                        msg.obj = sRet;
                        msg.what = 101;
                        msg.arg1 = sentNo;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    String str = ex.getMessage();
                    // The empty result string makes the handler show the retry toast, as any
                    // result other than "S" does.
                    handler.sendMessage(handler.obtainMessage(101, sentNo, 0, ""));
                }
            }
        });
    }

    //组件消息传递更新界面
    private static Handler handler = new Handler() {
        // Created during class initialization on the main thread, so handleMessage runs there and
        // may touch views. Message 100 carries the row list, 102 a failed list load, and 101
        // carries the review result string ("" when the request failed); each is taken only by
        // the screen whose number it carries in arg1.
        public void handleMessage(Message msg) {
            // screenNo is read on the main thread when the message is delivered; a mismatch means
            // a newer screen exists, and its data is dropped.
            if (msg.what == 100 && msg.arg1 == screenNo) {
                ArrayList<FlowMainDetailContent.DummyItem> dataList = (ArrayList<FlowMainDetailContent.DummyItem>) msg.obj;
                flowMainDetailActivity.initContactManInfo(dataList);
            }
            if (msg.what == 102 && msg.arg1 == screenNo) {
                Toast.makeText(flowMainDetailActivity.getApplicationContext(), "申请详情加载出错！", Toast.LENGTH_SHORT).show();
            }
            if (msg.what == 101 && msg.arg1 == screenNo) {
                String sResult = msg.obj.toString();
                // Only the exact string "S" counts as success; the screen then passes it back
                // through ExamComplete and closes.
                if (sResult.equals("S")) {
                    Toast.makeText(flowMainDetailActivity.getApplicationContext(), "审核成功！", Toast.LENGTH_SHORT).show();
                    flowMainDetailActivity.ExamComplete(sResult);
                } else {
                    Toast.makeText(flowMainDetailActivity.getApplicationContext(), "审核出错，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}

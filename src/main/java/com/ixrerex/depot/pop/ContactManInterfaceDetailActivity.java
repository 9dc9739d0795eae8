/*
 * Shows the fields of one contact-change request and lets the user approve or return it. onCreate
 * reads the operation type and request ID from the intent extras, titles the screen, attaches an
 * empty list and starts GetManInfo. That background SOAP call parses the reply's JSON "List" into
 * rows and posts them to the static handler, which appends them to the adapter. The return and
 * pass buttons open a confirm dialog whose OK button sends status 1 or 3 and the typed opinion
 * through FlowExam; a reply of "S" makes ExamComplete hand the status back to the caller and
 * close. The static instance field and screenNo are shared by the activity, the handler and both
 * worker tasks, and each task stamps its message with the screen number read when it started.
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

public class ContactManInterfaceDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate; the static handler and both worker tasks reach the screen only through this
     * field, so they act on the most recently created instance.
     */
    private static ContactManInterfaceDetailActivity contactManInterfaceDetailActivity;
    /**
     * Counts the screens created. A reply carries the number of the screen that asked for it, and
     * only the latest screen takes it.
     */
    private static int screenNo = 0;

    /**
     * Assigned in onCreate and read by the worker tasks for the verify info and the server
     * address.
     */
    public static BaseApplication myApp;

    /**
     * Taken from the "OperType" extra and used only to pick the title.
     */
    int OperType = 1;

    /**
     * Sent as the request ID to both services; Bundle.getInt yields 0 when the extra is absent.
     */
    int InterfaceID = 0;

    String ContactManName = "";

    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;

    private RecyclerView mRecyclerView = null;

    private ContactManAdapter adapter;

    ImageView iv_contact_man_detail_back;

    private TextView tv_contact_interface_title;

    private Button btn_exam_return;

    private Button btn_exam_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_man_interface_detail);

        myApp = BaseApplication.baseApplication;

        contactManInterfaceDetailActivity = this;
        // Incremented after the instance is stored and before GetManInfo copies it, so the detail
        // request started below carries this screen's number.
        screenNo++;

        //获得程序传递过来的参数
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras; getExtras returns null otherwise and this line
        // throws.
        OperType = bundle.getInt("OperType");
        InterfaceID = bundle.getInt("InterfaceID");
        ContactManName = bundle.getString("ContactManName");

        iv_contact_man_detail_back = (ImageView) findViewById(R.id.iv_contact_man_detail_back);
        iv_contact_man_detail_back.setOnClickListener(this);

        btn_exam_return = (Button) findViewById(R.id.btn_exam_return);
        btn_exam_return.setOnClickListener(this);

        btn_exam_pass = (Button) findViewById(R.id.btn_exam_pass);
        btn_exam_pass.setOnClickListener(this);

        tv_contact_interface_title = (TextView) findViewById(R.id.tv_contact_interface_title);

        SetTitle();

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_contact_info);

        // The adapter starts empty and the header/footer wrapper is what the RecyclerView sees;
        // rows arrive later through initContactManInfo, which adds to this same adapter.
        adapter = new ContactManAdapter(this);
        ArrayList<ContactInfoContent.DummyItem> data_list = new ArrayList<ContactInfoContent.DummyItem>();
        adapter.addItems(data_list);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);

        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        //加载申请详情
        GetManInfo(InterfaceID);
    }


    /**
     * 2 gives "修改", 3 gives "删除", any other value, including 0 from a missing extra, keeps "新增";
     * for example OperType 3 shows "申请详情(删除)".
     */
    private void SetTitle() {
        String type = "新增";
        if (OperType == 2) {
            type = "修改";
        }
        if (OperType == 3) {
            type = "删除";
        }
        tv_contact_interface_title.setText("申请详情(" + type + ")");
    }

    /**
     * Adds to the rows already shown rather than replacing them; called only by the handler on
     * code 100.
     */
    private void initContactManInfo(ArrayList<ContactInfoContent.DummyItem> data_list) {
        //添加数据到联系人信息列表中
        adapter.addItems(data_list);
    }


    //控件点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_contact_man_detail_back:
                //关闭当前窗体
                finish();
                break;
            case R.id.btn_exam_return:
                //审批退回
                ExamConfirm(InterfaceID, 1);
                break;
            case R.id.btn_exam_pass:
                //审批通过
                ExamConfirm(InterfaceID, 3);
                break;
        }
    }

    /**
     * 审批成功后关闭当前窗体 返回主窗体页面
     */
    public void ExamComplete(String ExamStatus) {
        // The caller receives RESULT_OK with the status in the "ExamStatus" extra; the handler
        // only calls this with "S".
        Intent in = new Intent();
        in.putExtra("ExamStatus", ExamStatus);
        this.setResult(RESULT_OK, in);
        finish();
    }


    /**
     * 审批确认信息对话框
     */
    public void ExamConfirm(int InterfaceID, int ExamStatus) {
        try {
            final Dialog dialog = new Dialog(this, R.style.DialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);//设置点击弹窗外透明区域不关闭弹窗

            dialog.setContentView(R.layout.dialog_exam_confirm);
            TextView tv_dialog_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            // Status 3 gets the pass title; every other value gets the return title.
            if (ExamStatus == 3) {
                tv_dialog_title.setText("审批通过确认");
            } else {
                tv_dialog_title.setText("审批退回确认");
            }

            final EditText et_exam_idea = (EditText) dialog.findViewById(R.id.et_exam_idea);

            Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The opinion is sent as typed, empty text included.
                    String ExamIdea = et_exam_idea.getText().toString();
                    // FlowExam runs in the background, so the dialog closes at once without
                    // waiting for the result.
                    FlowExam(InterfaceID, ExamStatus, ExamIdea);
                    dialog.dismiss();
                }
            });
            Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The window attributes are changed after show, setting the dim to 0.55 behind the
            // dialog.
            dialog.show();
            //设置布局参数(遮罩效果)
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.55f;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception ex) {
            // Any exception while building the dialog is swallowed, so no dialog appears and no
            // request is sent.
            ex.getMessage();
        }
    }

    /**
     * Static, so the replies go to whichever instance last ran onCreate, through the static field
     * set there, and only those carrying its number in arg1 are taken. Code 100 carries the detail rows, 102 a failed detail load, and code 101 carries
     * the approval result string ("" when the request failed).
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            //显示联系人信息
            if (msg.what == 100 && msg.arg1 == screenNo) {
                // The cast matches the ArrayList that GetManInfo places in msg.obj.
                ArrayList<ContactInfoContent.DummyItem> data_list = (ArrayList<ContactInfoContent.DummyItem>) msg.obj;
                contactManInterfaceDetailActivity.initContactManInfo(data_list);
            }
            if (msg.what == 102 && msg.arg1 == screenNo) {
                Toast.makeText(contactManInterfaceDetailActivity.getApplicationContext(), "申请详情加载出错！", Toast.LENGTH_SHORT).show();
            }

            //流程审批
            if (msg.what == 101 && msg.arg1 == screenNo) {
                // On the failure path msg.obj is "", which fails the check below.
                String sResult = msg.obj.toString();

                // Only the exact string "S" counts as success; anything else shows the retry toast
                // and keeps the screen open.
                if (sResult.equals("S")) {
                    Toast.makeText(contactManInterfaceDetailActivity.getApplicationContext(), "审核成功！", Toast.LENGTH_SHORT).show();
                    contactManInterfaceDetailActivity.ExamComplete(sResult);
                } else {
                    Toast.makeText(contactManInterfaceDetailActivity.getApplicationContext(), "审核出错，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 获取联系人申请详情
     */
    private static void GetManInfo(final int InterfaceID) {
        // Copied on the calling thread before the task runs. If another screen is created
        // meanwhile, screenNo moves from 1 to 2, this reply still carries 1 and the handler
        // ignores it.
        final int sentNo = screenNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The namespace is read through the static instance when the task runs, so it
                    // comes from whichever screen is latest.
                    SoapObject so = new SoapObject(contactManInterfaceDetailActivity.getString(R.string.webservice_namespace), "ContactInfoInterfaceGetForApp");
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("InterfaceID", InterfaceID);
                    // The two return parameters are sent empty.
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.WebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    // The call is made with a null SOAP action, using the envelope set up for a
                    // .NET service.
                    ht.call(null, envelope);
                    // When there is no response, nothing is posted: the list stays empty and no
                    // error toast appears.
                    if (envelope.getResponse() != null) {
                        // The reply value is read by position (index 2), not by name. If the
                        // service reorders its response fields, this cast or the JSON parse fails,
                        // the list stays empty and 102 is posted.
                        SoapPrimitive sp = (SoapPrimitive) ((KvmSerializable) envelope.bodyIn).getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject obj = new JSONObject(sRet);
                        JSONArray jsonArray = obj.getJSONArray("List");
                        ArrayList<ContactInfoContent.DummyItem> ITEMS = new ArrayList<ContactInfoContent.DummyItem>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = new JSONObject(jsonArray.getString(i));
                            // FieldID arrives as a string. A non-numeric value throws, and the
                            // catch below drops the whole list, not just that row, and posts 102.
                            int FieldID = Integer.valueOf(jo.getString("FieldID"));
                            String FieldName = jo.getString("FieldName");
                            String FieldTitle = jo.getString("FieldTitle");
                            String FieldCustomTitle = jo.getString("FieldCustomTitle");
                            String FieldValue = jo.getString("FieldValue");
                            // Row IDs start at 100, so the third row (i = 2) gets 102.
                            ContactInfoContent.DummyItem item = ContactInfoContent.createDummyItem(i + 100, FieldID, FieldName, FieldTitle, FieldCustomTitle, FieldValue);
                            ITEMS.add(item);
                        }
                        // An empty "List" array still posts code 100 with an empty list, which
                        // adds nothing.
                        Message msg = new Message();
                        msg.obj = ITEMS;
                        msg.what = 100;
                        msg.arg1 = sentNo;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                    handler.sendMessage(handler.obtainMessage(102, sentNo, 0));
                }
            }
        });
    }

    /**
     * 流程审批
     */
    private static void FlowExam(final int InterfaceID, final int Status, final String ExamIdea) {
        // Stamps the approval reply with the number of the screen current when the request was
        // sent, as in GetManInfo.
        final int sentNo = screenNo;
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SoapObject so = new SoapObject(contactManInterfaceDetailActivity.getString(R.string.webservice_namespace), "ContactManInfoInterfaceExam");
                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("InterfaceID", InterfaceID);
                    so.addProperty("Status", Status);
                    so.addProperty("ExamIdea", ExamIdea);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.WebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);
                    // With no response, nothing is posted; the dialog is already closed and the
                    // screen stays as it was.
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = ((KvmSerializable) envelope.bodyIn);
                        //获取返回值
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(1);
                        String sRet = sp.getValue().toString();

                        Message msg = new Message();
                        msg.obj = sRet;
                        msg.what = 101;
                        msg.arg1 = sentNo;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                    // Failures post an empty string under code 101, which the handler answers with
                    // the retry toast.
                    handler.sendMessage(handler.obtainMessage(101, sentNo, 0, ""));
                }
            }
        });
    }
}

/*
 * Edits one storage record held by a SOAP web service. onCreate reads a StorageID from the intent
 * and starts a lookup on an executor thread, and the reply fills the name, code and remark fields.
 * Tapping submit checks the name, builds a signed request string and sends an update from an
 * AsyncTask behind a progress dialog. Worker threads hand results to one static handler, which
 * switches on what and acts through the static storageEditActivity reference. Every request
 * carries the value of screenNo at send time in arg1, and a successful save returns the saved
 * record to the caller as the activity result and closes the screen.
 */
package com.ixrerex.depot.pop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.model.StorageInfoContent;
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
 * Screen for changing a storage record's code, name and remark; it is its own click listener for
 * the back image and the submit bar.
 */
public class StorageEditActivity extends Activity implements View.OnClickListener {
    public static final String TAG = StorageEditActivity.class.getSimpleName();

    /**
     * Application object copied from BaseApplication.baseApplication in onCreate; the worker
     * threads read the UserInfo value and AppWebServerAddress from it.
     */
    public static BaseApplication myApp;
    /**
     * Most recently created instance. The static handler and the worker threads reach views,
     * strings and the dialog through this, so a reply acts on the newest screen whichever screen
     * sent it; the screenNo stamp keeps older replies from doing so.
     */
    private static StorageEditActivity storageEditActivity;
    /**
     * Counts the screens created. A lookup's or a save's reply carries the number of the screen
     * that asked for it, and only the latest screen takes it: an older screen's record does not
     * fill a newer form, nor does its save close one.
     */
    private static int screenNo = 0;

    EditText et_storage,et_unit,et_storage_name,et_storage_code,et_remark,et_barcode;
    /**
     * Key of the record being edited, taken from the intent. The lookup sends it as is, and Summit
     * copies it into the signed map, so an empty value goes out as an empty StorageID.
     */
    String StorageID = "";

    private RecyclerView mRecyclerView = null;

    public int TOTAL_COUNTER = 10;
    private static final int REQUEST_COUNT = 10;

    private int mCurrentCounter = 0;
    /**
     * Progress dialog for SubmitWithDialog; onPreExecute replaces it on the static instance for
     * each submit, and the worker dismisses it after posting its message or failing.
     */
    private ProgressDialog dialog;

    ImageView iv_product_add_back;
    LinearLayout  ll_submit;


    @Override
    protected void onCreate(Bundle savedInstanceBundle)
    {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_storage_edit);

        myApp = BaseApplication.baseApplication;

        // The instance and the counter must be updated before the lookup below starts, because the
        // lookup stamps its reply with screenNo and fills views through storageEditActivity; for
        // example, the third screen opened sets screenNo to 3, and only replies stamped 3 are then
        // acted on.
        storageEditActivity = this;
        screenNo++;

        // getExtras returns null when the intent has no extras, so the caller must supply some; a
        // missing StorageID key yields the empty default.
        StorageID = this.getIntent().getExtras().getString("StorageID","");

        iv_product_add_back = (ImageView) findViewById(R.id.iv_product_add_back);
        iv_product_add_back.setOnClickListener(this);

        et_storage =  (EditText)findViewById(R.id.et_storage);
        et_unit = (EditText)findViewById(R.id.et_unit);
        et_storage_name =  (EditText)findViewById(R.id.et_storage_name);
        et_storage_code =  (EditText)findViewById(R.id.et_storage_code);
        et_remark = (EditText)findViewById(R.id.et_remark);

        ll_submit = (LinearLayout)findViewById(R.id.ll_submit);
        ll_submit.setOnClickListener(this);

        // Runs only after every field has been found, since the reply's 300 case calls
        // InitStorageInfo on these EditTexts.
        GetStorageInfoByStorageID(StorageID);
        
    }

    /**
     * Called from the handler's 300 case with the first row of the lookup; only the name, code and
     * remark fields are written, and et_storage and et_unit keep whatever they held.
     */
    public void InitStorageInfo(StorageInfoContent.DummyItem pitem){

        String storageid = String.valueOf(pitem.StorageID);
        String storagecode = pitem.StorageCode;
        String storagename = pitem.StorageName;
        String remark = pitem.Remark;

        et_storage_name.setText(storagename);
        et_storage_code.setText(storagecode);
        et_remark.setText(remark);
    }
    @Override
    public void onClick(View v) {
        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED; only a
        // successful save sets RESULT_OK.
        switch (v.getId()) {
            case R.id.iv_product_add_back:
                this.finish();
                break;
            case R.id.ll_submit:
                Summit();
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 99: barcode scanner request
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                String barcode = extras.getString("RESULT");
                et_barcode.setText(barcode);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this.getApplicationContext(), getString(R.string.tip_cancel_scan), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.getApplicationContext(), getString(R.string.tip_scan_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Packs the saved record into the result intent, each value as a string (StorageID through
     * String.valueOf), and sets the result on storageEditActivity rather than this, so it is the
     * newest screen that returns the record and closes.
     */
    public void AddReturn(StorageInfoContent.DummyItem item){

        Intent in = new Intent();
        Bundle bundle = new Bundle();//创建Bundle对象
        bundle.putString("StorageID", String.valueOf(item.StorageID));
        bundle.putString("StorageCode", item.StorageCode);
        bundle.putString("StorageName", item.StorageName);
        bundle.putString("Remark", item.Remark);
        in.putExtras(bundle);

        storageEditActivity.setResult(Activity.RESULT_OK,in);
        storageEditActivity.finish();
    }
    /**
     * Reads the form and stops with a toast when the name is empty; otherwise it turns the fields
     * into one signed string for SubmitWithDialog. Code and remark may be empty.
     */
    private void Summit() {

        String StorageCode = et_storage_code.getText().toString();
        String StorageName = et_storage_name.getText().toString();
        if(String.valueOf(StorageName).equals("")){
            Toast.makeText(getApplicationContext(), "请输入库房名称！", Toast.LENGTH_SHORT).show();
            return;
        }
        String Remark = et_remark.getText().toString();

        // TreeMap orders keys by String.compareTo, so whatever the put order, the map passed to
        // createSign iterates Remark, RequestDate, StorageCode, StorageID, StorageName.
        SortedMap<String, String> signParams = new TreeMap<String, String>();
        signParams.put("StorageID",String.valueOf(StorageID));
        signParams.put("StorageCode",StorageCode);
        signParams.put("StorageName",StorageName);
        signParams.put("Remark",Remark);
        // A 14-digit timestamp of the submission, so two submits of the same fields in different
        // seconds give different signing input.
        signParams.put("RequestDate", StringUtil.getCurrDate("yyyyMMddHHmmss"));

        // The signature is computed before sign is put in, so it covers only the five fields; the
        // lowercase key sign then sorts after every capitalised key and ends up last in the map.
        String sign = StringUtil.createSign("UTF-8",signParams);

        signParams.put("sign",sign);

        // The whole map, sign included, becomes the single string sent as the StorageInfo
        // property.
        String sStorageInfo = StringUtil.getRequestXml(signParams);

        SubmitWithDialog(sStorageInfo);

    }

    /**
     * Runs the update on an AsyncTask behind a progress dialog. sentNo captures screenNo now, so
     * if another screen is opened before the reply arrives, the handler ignores the reply.
     */
    public void SubmitWithDialog(final String StorageInfo){
        final int sentNo = screenNo;

        new AsyncTask(){
            @Override
            protected Void doInBackground(Object... params) {
                try{

                    String serviceName = "InvStorageInfoUpdateForApp";
                    SoapObject so = new SoapObject(storageEditActivity.getString(R.string.webservice_namespace), serviceName);

                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    so.addProperty("StorageInfo", StorageInfo);

                    // VER12 selects SOAP 1.2 in ksoap2. dotNet makes the envelope use the element
                    // style that .NET services expect.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    // Both the lookup and the update go to AppWebServerAddress.
                    String url = myApp.AppWebServerAddress;

                    HttpTransportSE ht = new HttpTransportSE(url);
                    // The call blocks, which is why it runs in doInBackground; a null SOAP action
                    // is passed.
                    ht.call(null, envelope);
                    // Nothing is sent to the handler when the response is null; an exception sends
                    // 201.
                    if (envelope.getResponse() != null) {
                        // The reply is read by position: property 1 holds the status, where S
                        // means success, and property 2 holds the JSON payload.
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();

                        SoapPrimitive sp2 = (SoapPrimitive) ks.getProperty(1);
                        String sR = sp2.getValue().toString();
                        Message msg = new Message();

                        // On success the server returns the saved record in List. Each StorageID
                        // must parse as an int, or the exception sends 201 instead.
                        if (sR.equals("S")) {
                            JSONObject jo = new JSONObject(sRet);
                            JSONArray jsonArray = jo.getJSONArray("List");

                            ArrayList<StorageInfoContent.DummyItem> dataList = new ArrayList<StorageInfoContent.DummyItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                                // ID is the row's 1-based position, for example 1 for the first
                                // row; it has no tie to the server's StorageID.
                                String ID = String.valueOf(i + 1);
                                String StorageID = jo2.getString("StorageID");
                                String StorageCode = jo2.getString("StorageCode");
                                String StorageName = jo2.getString("StorageName");
                                String Remark = jo2.getString("Remark");
                                StorageInfoContent.DummyItem item = StorageInfoContent.createDummyItem(Integer.parseInt(ID), Integer.parseInt(StorageID), StorageCode, StorageName, Remark);
                                dataList.add(item);
                            }
                            // The handler's 200 case uses only the first row, which it passes to
                            // AddReturn.
                            msg.obj = dataList;
                            msg.what = 200;
                            msg.arg1 = sentNo;
                            handler.sendMessage(msg);
                        } else {
                            msg.obj =  "";
                            msg.what = 201;
                            msg.arg1 = sentNo;
                            handler.sendMessage(msg);
                        }
                    }
                }
                catch (Exception ex){
                    ex.getMessage();
                    // obtainMessage(what, arg1, arg2, obj) puts the screen stamp in arg1 just as
                    // the success path does, so a failure from an older screen shows no toast on
                    // the newer one.
                    handler.sendMessage(handler.obtainMessage(201, sentNo, 0, ""));
                }
                // Whatever the outcome, the dialog shown in onPreExecute closes.
                dialog.dismiss();
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }

            @Override
            protected void onPreExecute() {
                // Created on the UI thread before doInBackground starts and stored on the static
                // instance; the worker dismisses the dialog field of the activity that called
                // SubmitWithDialog. Because it is cancelable, a back press hides it while the
                // request keeps running.
                storageEditActivity.dialog = new ProgressDialog(storageEditActivity);
                storageEditActivity.dialog.setMessage(getString(R.string.tip_submit));
                storageEditActivity.dialog.setIndeterminate(true);
                storageEditActivity.dialog.setCancelable(true);
                storageEditActivity.dialog.show();
                super.onPreExecute();
            }
        }.execute("");
    }

    /* 用于接受后台返回数据 */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            if (message.what == 101) {
                String sR = message.obj.toString();
                sR.equals("S");
            }
            // 200 is the save reply. Its obj is the list built by SubmitWithDialog, and the first
            // row, which is the saved record, goes to AddReturn, which sets the result and closes
            // the screen.
            if (message.what == 200 && message.arg1 == screenNo) {

                Toast.makeText(storageEditActivity.getApplicationContext(), "库房编辑成功！", Toast.LENGTH_SHORT).show();
                ArrayList<StorageInfoContent.DummyItem> dataList = (ArrayList<StorageInfoContent.DummyItem>) message.obj;
                storageEditActivity.AddReturn(dataList.get(0));

            }
            // 201 covers a status other than S and any exception in either update path; the form
            // keeps its contents, so the user can submit again.
            if (message.what == 201 && message.arg1 == screenNo) {

                Toast.makeText(storageEditActivity.getApplicationContext(), "库房编辑提交出错，请重试！", Toast.LENGTH_SHORT).show();

            }
            // 300 is the lookup reply, whose first row fills the form.
            if (message.what == 300 && message.arg1 == screenNo) {

                ArrayList<StorageInfoContent.DummyItem> dataList = (ArrayList<StorageInfoContent.DummyItem>) message.obj;
                if(dataList.size() ==0){
                    Toast.makeText(storageEditActivity.getApplicationContext(), "没查到商品！", Toast.LENGTH_SHORT).show();
                }
                else{
                    storageEditActivity.InitStorageInfo(dataList.get(0));
                }

            }
            // 301 is a failed lookup, and its obj is the requested StorageID, so that ID is the
            // text the toast shows. The lookup's 302, sent for an empty List, has no branch and
            // changes nothing on screen.
            if (message.what == 301 && message.arg1 == screenNo) {

                String sResult = message.obj.toString();
                Toast.makeText(storageEditActivity.getApplicationContext(), sResult, Toast.LENGTH_SHORT).show();

            }
        }
    };

    /**
     * Fetches one record by ID on an executor thread and reports through the handler: 300 with the
     * parsed rows, 302 when List is empty, 301 on a status other than S or on any exception, and
     * nothing when the response is null.
     */
    private static void GetStorageInfoByStorageID(final String StorageID) {
        final int sentNo = screenNo;

        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvStorageInfoGetByIDForApp";
                    SoapObject so = new SoapObject(storageEditActivity.getString(R.string.webservice_namespace), serviceName);

                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    // The ID goes out as the string read from the intent, not as a number.
                    so.addProperty("StorageID", StorageID);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();

                        SoapPrimitive sp2 = (SoapPrimitive) ks.getProperty(1);
                        String sR = sp2.getValue().toString();
                        if (sR.equals("S")) {
                            JSONObject jo = new JSONObject(sRet);
                            JSONArray jsonArray = jo.getJSONArray("List");

                            ArrayList<StorageInfoContent.DummyItem> dataList = new ArrayList<StorageInfoContent.DummyItem>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo2 = new JSONObject(jsonArray.getString(i));
                                String ID = String.valueOf(i + 1);
                                // StorageID comes back as a string and must parse as an int;
                                // otherwise the row throws and the catch sends 301 for the whole
                                // lookup.
                                String storageIdStr = jo2.getString("StorageID");
                                String StorageCode = jo2.getString("StorageCode");
                                String StorageName = jo2.getString("StorageName");
                                String Remark = jo2.getString("Remark");

                                StorageInfoContent.DummyItem item = StorageInfoContent.createDummyItem(Integer.parseInt(ID), Integer.parseInt(storageIdStr),
                                        StorageCode, StorageName, Remark);
                                dataList.add(item);
                            }

                            Message msg = new Message();
                            if(dataList.size() > 0){
                                msg.obj = dataList;
                                msg.what = 300;
                                msg.arg1 = sentNo;
                                handler.sendMessage(msg);
                            }
                            else{
                                msg.obj = StorageID;
                                msg.what = 302;
                                msg.arg1 = sentNo;
                                handler.sendMessage(msg);
                            }

                        }
                        else {
                            Message msg = new Message();
                            msg.obj = StorageID;
                            msg.what = 301;
                            msg.arg1 = sentNo;
                            handler.sendMessage(msg);
                        }
                    }

                } catch (Exception ex) {
                    ex.getMessage();
                    handler.sendMessage(handler.obtainMessage(301, sentNo, 0, StorageID));
                }
            }
        });
    }

    /**
     * Sends the same update request as SubmitWithDialog on an executor thread, with no dialog.
     * Every outcome carries an empty string as obj.
     */
    private static void Submit(final String StorageInfo) {
        // Stamped the same way as the other requests, so its result is dropped once a newer screen
        // exists.
        final int sentNo = screenNo;

        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "InvStorageInfoUpdateForApp";
                    SoapObject so = new SoapObject(storageEditActivity.getString(R.string.webservice_namespace), serviceName);

                    so.addProperty("UserInfo", StringUtil.GetVerifyInfo(myApp));
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");
                    so.addProperty("StorageInfo", StorageInfo);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.AppWebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    ht.call(null, envelope);

                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();

                        SoapPrimitive sp2 = (SoapPrimitive) ks.getProperty(1);
                        String sR = sp2.getValue().toString();
                        Message msg = new Message();
                        // Unlike SubmitWithDialog, this path reads only the status and does not
                        // parse the JSON payload in property 2.
                        if (sR.equals("S")) {
                            msg.obj = "";
                            msg.what = 200;
                            msg.arg1 = sentNo;
                            handler.sendMessage(msg);
                        } else {
                            msg.obj = "";
                            msg.what = 201;
                            msg.arg1 = sentNo;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                    handler.sendMessage(handler.obtainMessage(201, sentNo, 0, ""));
                }
            }
        });
    }

}

/*
 * Drives the login screen: it prefills saved credentials, checks a remote version file for an
 * update, and signs the user in through a chain of SOAP calls. Background threads and an AsyncTask
 * do all network work and report back through one Handler whose integer message codes pick the UI
 * reaction on the main thread. Login resolves a member's server address first, then authenticates
 * against that address, then loads system parameters before opening MainActivity. The update path
 * stores the parsed UpdataInfo in a field that the update dialog and the APK download later read.
 */
package com.ixrerex.depot;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixrerex.depot.model.SystemParamContent;
import com.ixrerex.depot.pop.LoginTipActivity;
import com.ixrerex.depot.utils.DownLoadManager;
import com.ixrerex.depot.utils.StringUtil;
import com.ixrerex.depot.utils.UpdataInfo;
import com.ixrerex.depot.utils.UpdataInfoParser;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Handles clicks for both the login button and the tip icon itself, dispatching on view id in
 * onClick.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static reference to the application object, set in onCreate. The SOAP helpers read server
     * addresses from it and write the member id, user info and digit settings back to it.
     */
    public static BaseApplication myApp;
    private static LoginActivity loginActivity;
    private final static String TAG = LoginActivity.class.getSimpleName();
    private EditText et_login_memberid;
    private EditText et_login_username;
    private EditText et_login_password;
    private Button login_btn;
    private ProgressDialog pdialog;
    private ImageView iv_login_tip;
    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and every message posted from worker threads is handled on the UI thread. Codes 0, 1, 2 and
     * 4 come from the update check and download; 221, 223 and -1 come from the login calls. Any
     * unlisted code, including -1, shows a generic error and closes the screen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // GetWebUrl posts a Message on success with what left at its default of 0, which
                // lands here and is ignored.
                case UPDATA_NONEED:
                    break;
                case UPDATA_CLIENT:
                    showUpdataDialog();
                    break;
                case GET_UNDATAINFO_ERROR:
                    Toast.makeText(getApplicationContext(), "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();
                    break;
                case DOWN_ERROR:
                    Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_SHORT).show();
                    break;
                // Login was rejected. msg.obj carries the server's message text from response
                // property 4.
                case 221:
                    pdialog.dismiss();
                    String Msg = (String) msg.obj;
                    Toast.makeText(LoginActivity.this, Msg, Toast.LENGTH_SHORT).show();
                    break;
                case 222:
                    pdialog.dismiss();
                    Toast.makeText(LoginActivity.this, "用户或密码错误，请重试", Toast.LENGTH_SHORT).show();
                    break;
                // The null check matters because this code can arrive without login() having
                // created the progress dialog.
                case 223:
                    if (pdialog != null)
                        pdialog.dismiss();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 500:
                    // The cast is unchecked; any sender must put an ArrayList of DummyItem in
                    // msg.obj.
                    @SuppressWarnings("unchecked") ArrayList<SystemParamContent.DummyItem> list = (ArrayList<SystemParamContent.DummyItem>) msg.obj;
                    setSystemParam(list);
                    break;
                default:
                    Toast.makeText(LoginActivity.this, "登录出错！", Toast.LENGTH_SHORT).show();
                    LoginActivity.this.finish();
            }
        }
    };
    /**
     * Set on the CheckVersionTask thread before UPDATA_CLIENT is posted, so showUpdataDialog and
     * downLoadApk, which run only after that message, see a non-null value.
     */
    private UpdataInfo info;
    /**
     * Filled from the package versionName in CheckUpdate just before the version thread starts.
     */
    private String localVersion;

    /**
     * These are compile-time constants, which is why the handler's switch can use them as case
     * labels.
     */
    private final int UPDATA_NONEED = 0;
    private final int UPDATA_CLIENT = 1;
    private final int GET_UNDATAINFO_ERROR = 2;
    private final int DOWN_ERROR = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        myApp = BaseApplication.baseApplication;
        loginActivity = LoginActivity.this;

        // The thread policy only logs disk and network access on the main thread. The VM policy
        // kills the process when a leaked SQLite or closeable object is detected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build();
        StrictMode.setVmPolicy(vmPolicy);
        et_login_memberid = findViewById(R.id.et_login_memberid);
        et_login_username = findViewById(R.id.et_login_username);
        et_login_password = findViewById(R.id.et_login_password);
        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        iv_login_tip = findViewById(R.id.iv_login_tip);
        iv_login_tip.setOnClickListener(this);

        // Prefill runs before the update check so the fields are populated even if a permission
        // request interrupts CheckUpdate.
        initUserInfo();
        CheckUpdate();
    }

    /**
     * Restores memberid, loginname and password from the private "userInfo" preferences. The three
     * fields are filled only when a non-empty memberid is stored, so a blank or absent id leaves
     * all of them empty.
     */
    public void initUserInfo() {
        String memberid;
        try {
            SharedPreferences sp = myApp.getSharedPreferences("userInfo", MODE_PRIVATE);
            memberid = sp.getString("memberid", "");
            if (StringUtil.notEmpty(memberid)) {
                et_login_memberid.setText(memberid);
                et_login_username.setText(sp.getString("loginname", ""));
                et_login_password.setText(sp.getString("password", ""));
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage() + ex.getStackTrace().toString());
        }
    }

    /**
     * Runs on the main thread after UPDATA_CLIENT arrives and shows the server-supplied
     * description. Cancel only closes the dialog, and touches outside it are ignored, so the user
     * must choose a button.
     */
    protected void showUpdataDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle(getString(R.string.tip_version_udpate));
        builer.setMessage(info.getDescription());
        //当点确定按钮时从服务器上下载 新的apk 然后安装
        builer.setPositiveButton(getString(R.string.tip_operation_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "下载apk,更新");
                downLoadApk();
            }
        });
        //当点取消按钮时不做任何操作
        builer.setNegativeButton(getString(R.string.tip_operation_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builer.create();
        dialog.setCanceledOnTouchOutside(false); //设置点击屏幕时，对话框不会消失
        dialog.show();
    }

    /**
     * 从服务器中下载APK
     */
    protected void downLoadApk() {
        // Horizontal style lets DownLoadManager report byte progress into this dialog, since the
        // dialog is passed to it below.
        final ProgressDialog pd = new ProgressDialog(this);//进度条对话框
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(getString(R.string.tip_downloading_udpate));
        pd.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    File file = DownLoadManager.getFileFromServer(info.getUrl(), pd);
                    // Waits three seconds after the download returns and before verifying the
                    // file.
                    sleep(3000);
                    // The file is installed only if its package name and signing certificates
                    // match the running app. Any mismatch or read failure posts DOWN_ERROR
                    // instead.
                    if (isSignedAsInstalled(file)) {
                        installApk(file);
                    } else {
                        handler.sendEmptyMessage(DOWN_ERROR);
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    Message msg = new Message();
                    msg.what = DOWN_ERROR;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Reads signatures from the archive and from the installed package and compares them element
     * by element with Arrays.equals, so order and count must match exactly. For example, a
     * one-signature archive never matches a two-signature install. It returns false on a null
     * archive, missing signatures, a different package name, or any exception.
     */
    private boolean isSignedAsInstalled(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    //安装apk
    protected void installApk(File file) {
        // setFlags on the next line replaces the flag set with just NEW_TASK. The read-grant flag
        // must therefore be added afterwards, as the N branch does, or it would be lost.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //兼容7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(LoginActivity.this, "com.ixrerex.depot.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * On API 23 and above, if write storage access is not yet granted, it requests the permission
     * and returns. In that case the version check does not start on this pass.
     */
    private void CheckUpdate() {
        if (Build.VERSION.SDK_INT >= 23) {
            int REQUEST_CODE_CONTACT = 101;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            //验证是否许可权限
            for (String str : permissions) {
                if (this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    this.requestPermissions(permissions, REQUEST_CODE_CONTACT);
                    return;
                }
            }
        }
        try {
            // getVersionName can throw if the package lookup fails. The catch then skips the check
            // without notifying the user.
            localVersion = getVersionName();
            CheckVersionTask cv = new CheckVersionTask();
            new Thread(cv).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地版本号
     */
    private String getVersionName() throws Exception {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * Only the tip icon and the login button are handled; clicks from other views fall through.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_login_tip:
                Intent activityIntent = new Intent(this, LoginTipActivity.class);
                startActivity(activityIntent);
                break;
            case R.id.login_btn:
                if (validate()) {
                    login();
                }
                break;
        }
    }

    /**
     * Checks the trimmed member id, user name and password in that order. Only the first empty one
     * produces a toast, so an empty id hides any missing password.
     */
    private boolean validate() {
        if (et_login_memberid.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入会员ID", Toast.LENGTH_SHORT).show();
            return false;
        } else if (et_login_username.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            return false;
        } else if (et_login_password.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入用户密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Values are read and trimmed on the main thread before the AsyncTask starts, because
     * doInBackground must not touch the views.
     */
    public void login() {
        final String memberId = et_login_memberid.getText().toString().trim();
        final String loginName = et_login_username.getText().toString().trim();
        final String password = et_login_password.getText().toString().trim();

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Step one resolves the member's own server address. An empty result means lookup
                // failed, and GetWebUrl has already posted its own message.
                String webAddress = GetWebUrl(memberId);
                if (!webAddress.equals("")) {
                    // The member id must be numeric here; parseInt throws otherwise. It and the
                    // address must be stored before LoginFromServer, which reads both from myApp.
                    myApp.MemberID = Integer.parseInt(memberId);
                    myApp.setServerAddress(webAddress);
                    Message msg = LoginFromServer(loginName, password);
                    // On success, system parameters are fetched synchronously on this background
                    // thread before the 223 message, so MainActivity starts with the digit
                    // settings already applied.
                    if (msg.what == 223) {
                        GetSysParam();
                        LoginActivity.this.handler.sendEmptyMessage(223);
                    } else {
                        LoginActivity.this.handler.sendMessage(msg);
                    }
                } else {
                    pdialog.dismiss();
                }
                return null;
            }

            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }

            // Runs on the main thread before doInBackground, so pdialog exists for the handler's
            // 221 and 223 cases.
            protected void onPreExecute() {
                pdialog = new ProgressDialog(LoginActivity.this);
                pdialog.setMessage(getString(R.string.tip_login));
                pdialog.setIndeterminate(true);
                // 设置ProgressDialog 是否可以按退回键取消
                pdialog.setCancelable(true);
                pdialog.show();
                super.onPreExecute();
            }
        }.execute("");
    }

    /**
     * Copies known parameter names into the application object; unknown names are ignored. The
     * three digit values must parse as integers, for example "2" sets PriceDigits to 2.
     */
    private void setSystemParam(ArrayList<SystemParamContent.DummyItem> ParamList) {
        for (int i = 0; i < ParamList.size(); i++) {
            SystemParamContent.DummyItem item = ParamList.get(i);
            if (item.ParamName.equals("QuantityDigits")) {
                myApp.QuantityDigits = Integer.parseInt(item.ParamValue);
            } else if (item.ParamName.equals("PriceDigits")) {
                myApp.PriceDigits = Integer.parseInt(item.ParamValue);
            } else if (item.ParamName.equals("AmountDigits")) {
                myApp.AmountDigits = Integer.parseInt(item.ParamValue);
            } else if (item.ParamName.equals("AppShowHelp")) {
                myApp.ShowHelp = String.valueOf(item.ParamValue);
            }
        }
    }

    /**
     * Calls the member lookup service at a fixed domain. Response property 1 is a status, and only
     * "S" makes property 0 the returned address; every other outcome returns an empty string. A
     * message is always posted from the finally block: what stays 0 on success and is -1 with the
     * exception text on failure.
     */
    private String GetWebUrl(String MemberID) {
        String sRS = "";

        Message msg = new Message();
        try {
            String METHOD_NAME = "MemberInfoGeByMemberIDForApp";
            SoapObject so = new SoapObject(getString(R.string.webservice_namespace), METHOD_NAME);
            so.addProperty("VerifyCode1", "YOUR_VERIFY_CODE");
            so.addProperty("VerifyCode2", "GetMemberID");
            so.addProperty("MemberID", MemberID);
            so.addProperty("x_return_status", "");
            so.addProperty("x_return_mesg", "");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            // dotNet switches ksoap2 to the serialization style that .NET services expect.
            envelope.bodyOut = so;// 由于是发送请求，所以是设置bodyOut
            envelope.dotNet = true;// 由于是.net开发的webservice，所以这里要设置为true
            String url = getString(R.string.webservice_domain) + getString(R.string.webservice_url_logic);
            HttpTransportSE ht = new HttpTransportSE(url);
            ht.debug = true;
            // A null SOAPAction is passed, so the request relies on the envelope body to select
            // the method.
            ht.call(null, envelope);// 调用

            if (envelope.getResponse() != null) {
                // 获取服务器响应返回的对象
                KvmSerializable sb = (KvmSerializable) envelope.bodyIn;
                // 获取返回的数据
                SoapPrimitive sp0 = (SoapPrimitive) sb.getProperty(1);
                String RetValue = sp0.getValue().toString();
                if (RetValue.equals("S")) {
                    SoapPrimitive sp = (SoapPrimitive) sb.getProperty(0);
                    sRS = sp.getValue().toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            sRS = "";
            msg.obj = ex.getMessage();
            msg.what = -1;
        } finally {
            handler.sendMessage(msg);
        }
        return sRS;
    }

    /**
     * Dismissing here keeps a showing progress dialog from outliving the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭进度条
        if (pdialog != null) {
            pdialog.dismiss();
        }
    }

    /**
     * Authenticates against the address resolved by GetWebUrl. Property 0 is read as a user id: a
     * value above zero takes the name from property 1 and stores the session via setUserInfo.
     * Otherwise property 4 holds the server message and code 221 is returned. Exceptions return -1
     * with their message. The caller posts the result; this method does not touch the handler.
     */
    private Message LoginFromServer(String LoginName, String PassWord) {
        Message msg = new Message();
        try {
            String METHOD_NAME = "UserLogin";
            SoapObject so = new SoapObject(getString(R.string.webservice_namespace), METHOD_NAME);
            so.addProperty("MemberID", myApp.MemberID);
            so.addProperty("VerifyCode", "YOUR_VERIFY_CODE");
            so.addProperty("P_LoginName", LoginName);
            // Only the value produced by StringUtil.getMd5 is sent. The raw password is what
            // setUserInfo later receives.
            so.addProperty("P_PassWord", StringUtil.getMd5(PassWord));
            so.addProperty("P_UserName", "");
            so.addProperty("P_UserType", "");
            so.addProperty("x_return_status", "");
            so.addProperty("x_return_mesg", "");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.bodyOut = so;// 由于是发送请求，所以是设置bodyOut
            envelope.dotNet = true;// 由于是.net开发的webservice，所以这里要设置为true
            String url = myApp.WebServerAddress;
            HttpTransportSE ht = new HttpTransportSE(url);
            ht.debug = true;
            ht.call(null, envelope);// 调用

            if (envelope.getResponse() != null) {
                // 获取服务器响应返回的对象
                KvmSerializable sb = (KvmSerializable) envelope.bodyIn;
                // 获取返回的数据
                SoapPrimitive sp0 = (SoapPrimitive) sb.getProperty(0);
                int userID = Integer.parseInt(sp0.getValue().toString());
                if (userID > 0) {
                    SoapPrimitive sp1 = (SoapPrimitive) sb.getProperty(1);
                    String UserName = sp1.getValue().toString();
                    myApp.setUserInfo(userID, UserName, LoginName, PassWord);
                    msg.what = 223;
                } else {
                    SoapPrimitive sp4 = (SoapPrimitive) sb.getProperty(4);
                    String Msg = sp4.getValue().toString();
                    msg.obj = Msg;
                    msg.what = 221;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            msg.obj = ex.getMessage();
            msg.what = -1;
        }
        return msg;
    }

    /**
     * Sends verify info built from the logged-in app state, so it must run after setUserInfo.
     * Property 2 of the response is a JSON string whose "List" array holds objects with ParamID,
     * ParamName and ParamValue. Each entry becomes a DummyItem indexed by its position and is
     * applied directly through setSystemParam. Any exception ends the method without reporting.
     */
    private void GetSysParam() {
        try {
            String METHOD_NAME = "GetSysParam";
            SoapObject so = new SoapObject(myApp.getString(R.string.webservice_namespace), METHOD_NAME);
            String usrInfo = StringUtil.GetVerifyInfo(myApp);
            so.addProperty("UserInfo", usrInfo);
            so.addProperty("ParamName", "AppName");
            so.addProperty("x_return_mesg", "");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.bodyOut = so;// 由于是发送请求，所以是设置bodyOut
            envelope.dotNet = true;// 由于是.net开发的webservice，所以这里要设置为true
            String url = myApp.AppWebServerAddress;
            HttpTransportSE ht = new HttpTransportSE(url);
            ht.call(null, envelope);// 调用

            if (envelope.getResponse() != null) {
                // 获取服务器响应返回的对象
                KvmSerializable sb = (KvmSerializable) envelope.bodyIn;
                // 获取返回的数据
                SoapPrimitive sp = (SoapPrimitive) sb.getProperty(2);
                String sRet = sp.getValue().toString();
                JSONObject jsonObject1 = new JSONObject(sRet);
                JSONArray jsonArray = jsonObject1.getJSONArray("List");

                ArrayList<SystemParamContent.DummyItem> dataList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                    int ParamID = Integer.parseInt(jsonObject.getString("ParamID"));
                    String ParamName = jsonObject.getString("ParamName");
                    String ParamValue = jsonObject.getString("ParamValue");
                    SystemParamContent.DummyItem item = SystemParamContent.createDummyItem(i, ParamID, ParamName, ParamValue);
                    dataList.add(item);
                }
                setSystemParam(dataList);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Runs on a plain thread started by CheckUpdate. It downloads the update descriptor with a
     * five-second connect timeout, parses it into info, and posts a result code to the handler.
     */
    public class CheckVersionTask implements Runnable {
        InputStream is;

        @Override
        public void run() {
            try {
                String path = getResources().getString(R.string.web_udpate_url);
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                // The stream is assigned only on HTTP 200.
                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                }
                info = UpdataInfoParser.getUpdataInfo(is);
                String newVersion = info.getVersion();
                // This is a plain string comparison. Any difference, such as local "1.2" against
                // remote "1.10", counts as an update, whichever version is newer.
                if (localVersion.equals(newVersion)) {
                    Log.i(TAG, getString(R.string.tip_version_same));
                    Message msg = new Message();
                    msg.what = UPDATA_NONEED;
                    handler.sendMessage(msg);
                } else {
                    Log.i(TAG, getString(R.string.tip_version_different));
                    Message msg = new Message();
                    msg.what = UPDATA_CLIENT;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Connection, parse or comparison failures all post GET_UNDATAINFO_ERROR, which
                // shows a toast and lets login continue.
                Message msg = new Message();
                msg.what = GET_UNDATAINFO_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }
}

/*
 * Settings-style screen whose rows open help, privacy, about or share screens, and whose
 * share-to-timeline row runs a chain of steps across threads. A click calls GetRecommendList,
 * which sends a SOAP request on an ExecutorFactory thread, parses the JSON list in the reply into
 * RecommendContent items and posts them as message 100 to the static handler. The handler collects
 * each item's OriImage address and starts another background task. That task downloads each image
 * into a numbered file in the external cache directory and builds one multi-image send intent,
 * which is started back on the handler's thread. The static myApp and myFragment, both set in
 * onCreate, are how the static parts reach the application and the fragment, so onCreate must run
 * before any click.
 */
package com.ixrerex.depot.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrerex.depot.BaseApplication;
import com.ixrerex.depot.ExecutorFactory;
import com.ixrerex.depot.R;
import com.ixrerex.depot.activity.HelpActivity;
import com.ixrerex.depot.model.RecommendContent;
import com.ixrerex.depot.pop.PrivacyActivity;
import com.ixrerex.depot.utils.ShopUtil;
import com.ixrerex.depot.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    /**
     * Copied from BaseApplication.baseApplication in onCreate. The static helpers read the server
     * address, credentials and cache directory from it, so it stays null until a MyFragment has
     * been created.
     */
    public static BaseApplication myApp;
    /**
     * The instance that ran onCreate last. The handler starts the share through it, so if several
     * instances exist, the newest one does the sharing.
     */
    private static MyFragment myFragment;
    private OnFragmentInteractionListener mListener;
    private RelativeLayout rl_about_app;
    private RelativeLayout rl_share_to_friends;
    private TextView tv_soft_version;
    private RelativeLayout rl_share_to_wx;
    private RelativeLayout rl_help_app;
    private RelativeLayout rl_Privacy;

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that first loads
     * this class. Message 100 from GetRecommendList and the Runnable posted by ShareToWx both run
     * on that thread; any other message code is ignored.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 100) {
                // Unchecked cast: GetRecommendList is the only code that sends code 100, and it
                // always puts an ArrayList of RecommendContent items in obj.
                ArrayList<RecommendContent.DummyItem> dataList = (ArrayList<RecommendContent.DummyItem>) message.obj;
                /**对应WebService的数据结构*/
                final List<String> imgUrls = new ArrayList<String>();
                ///网络图片地址
                for (int i = 0; i < dataList.size(); i++) {
                    String ImgStr = dataList.get(i).OriImage;
                    // Inserting at index i appends, since i always equals the list's current size,
                    // so the addresses keep the server's order.
                    imgUrls.add(i, ImgStr);
                }
                // ShareToWx fetches every image through saveImageToSdCard, so it runs on an
                // ExecutorFactory thread and hands the share back to this handler's thread.
                ExecutorFactory.executeThread(new Runnable() {
                    @Override
                    public void run() {
                        myFragment.ShareToWx(imgUrls);
                    }
                });
            }
        }
    };
    /**
     * Counter for cache file names. createImageFile increments it and nothing here resets it, so
     * each name in a process is new and earlier files are not overwritten.
     */
    private static int IMAGE_NAME = 0;

    public MyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 stored in the arguments under "info"
     * @return A new instance of fragment MyFragment.
     */

    public static MyFragment newInstance(String param1) {
        Bundle args = new Bundle();
        MyFragment fragment = new MyFragment();
        args.putString("info", param1);
        fragment.setArguments(args);
        return fragment;
    }

    public static MyFragment newInstance() {
        MyFragment fragment = new MyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both statics are refreshed each time an instance is created, so the handler and the
        // static helpers follow the newest instance.
        myApp = BaseApplication.baseApplication;
        // The static handler reaches the fragment through this reference.
        myFragment=this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my, container, false);
        rl_about_app = (RelativeLayout) v.findViewById(R.id.rl_about_app);
        rl_share_to_friends = (RelativeLayout) v.findViewById(R.id.rl_share_to_friends);
        rl_share_to_wx = (RelativeLayout) v.findViewById(R.id.rl_share_to_wx);
        rl_help_app = (RelativeLayout) v.findViewById(R.id.rl_help_app);
        rl_Privacy = (RelativeLayout) v.findViewById(R.id.rl_Privacy);

        // The help row is hidden only when ShowHelp is exactly "0"; any other value keeps it
        // visible.
        if (myApp.ShowHelp.equals("0")) {
            rl_help_app.setVisibility(View.GONE);
        }
        rl_about_app.setOnClickListener(this);
        rl_share_to_friends.setOnClickListener(this);
        rl_share_to_wx.setOnClickListener(this);
        rl_help_app.setOnClickListener(this);
        rl_Privacy.setOnClickListener(this);

        // Starts empty, so a failed version lookup still shows the app name, followed by a bare
        // "v".
        String localVersion = "";
        try {
            localVersion = getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_soft_version = (TextView) v.findViewById(R.id.tv_soft_version);
        // Four spaces separate the name and the version; a version of "1.2" gives the app name,
        // then "    v1.2".
        tv_soft_version.setText(myApp.AppName + "    v" + localVersion);
        return v;
    }

    //得到本地版本号
    private String getVersionName() throws Exception {
        //获取packagemanager的实例
        PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
        //获取当前应用的包信息
        PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getApplicationContext().getPackageName(), 0);
        // Reads the installed package's version name. getPackageInfo throws NameNotFoundException
        // when the package is not found, and onCreateView catches it. It also needs getActivity(),
        // so call it only while the fragment is attached.
        return packInfo.versionName;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onClick(View v) {
        // The clicked row's id picks the action. The share-to-timeline row only starts the fetch;
        // the share screen opens later, once the images have been saved.
        switch (v.getId()) {
            case R.id.rl_help_app:
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_Privacy:
                Intent PrivacyIntent = new Intent(getActivity(), PrivacyActivity.class);
                startActivity(PrivacyIntent);
                break;
            case R.id.rl_about_app:
                ShopUtil.AboutApp(getActivity());
                break;
            case R.id.rl_share_to_friends:
                ShopUtil.ShareToFriends(getActivity());
                break;
            case R.id.rl_share_to_wx:
                GetRecommendList();
                break;
        }
    }


    /**
     * Sends the images that could be saved in one ACTION_SEND_MULTIPLE intent aimed at a single
     * explicit component, started on the handler's thread unless the screen has closed meanwhile;
     * a toast tells when that component is not installed.
     */
    private void ShareToWx(List<String> imgUrls) {
        final Intent intent = new Intent();
        // Names one exact activity by package and class instead of letting the system choose. If
        // that package is absent, startActivity throws ActivityNotFoundException, which the posted
        // Runnable catches.
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putExtra("Kdescription","");

        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        ArrayList<File> files=new ArrayList<File>();
        // Runs on the calling thread, and each download and file write blocks it, which is why the
        // handler hands this call to a worker thread.
        for(int i=0;i<imgUrls.size();i++) {
            File file = saveImageToSdCard(imgUrls.get(i));
            files.add(file);
        }
        for(File f:files){
            // A failed download yields null and is left out, so the intent can carry fewer images
            // than there were addresses, or none at all.
            if (f != null) {
                imageUris.add(Uri.fromFile(f));
            }
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        // The downloads ran on a worker thread; posting moves startActivity onto the handler's
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The downloads can take a long time. If the fragment was removed in the meantime,
                // the share is dropped instead of starting from a detached fragment.
                if (!isAdded()) {
                    return;
                }
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "未安装微信，无法分享", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * 把网络图片下载到SDCard上思路是：<br>
     * 1：创建将要保存的图片的文件名<br>
     * 2：通过网络获取bitmap<br>
     * 3：再把得到的bitmap进行压缩存入到相应目录
     *
     * @param webUrl 图片的网络地址
     * @return 保存成功时返回图片文件，否则返回null
     */
    public final static File saveImageToSdCard(String webUrl) {
        // Stays false unless compress, flush and close all finish without an exception; it decides
        // between returning the file and returning null.
        boolean success = false;
        //创建文件
        File file = null;
        try {
            // createImageFile only builds the File path; the file on disk is created when the
            // output stream is opened below.
            file = createImageFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        //网络获取Bitmap，并写入SDCard

        Bitmap bitmap = ShopUtil.getHttpBitmap(webUrl);
        // getHttpBitmap gives null on a bad address or a network error: nothing is saved then.
        if (bitmap == null) {
            return null;
        }

        try {
            FileOutputStream outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (success) {
            return file;
        }
        return null;
    }

    /**
     * Builds a new name from the counter inside the app's external cache directory; the third call
     * in a process gives "3.jpg".
     */
    public static File createImageFile() throws IOException {
        // Create an image file name
        IMAGE_NAME++;
        String imageFileName = Integer.toString(IMAGE_NAME) + ".jpg";
        // 应用的外部缓存目录，随着软件卸载而自动删除
        File storageDir = myApp.getExternalCacheDir();
        File image = new File(storageDir, imageFileName);
        return image;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no callback to its host after detach.
        mListener = null;
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Static, so it works through myApp and the static handler, not instance fields. On a worker
     * thread it requests recommend list 2, sending the user ID and the password passed through
     * StringUtil.getMd5 as the two verify codes, with both x_return fields sent empty.
     */
    private static void GetRecommendList() {
        ExecutorFactory.executeThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serviceName = "ShopRecommendConListsGetList";
                    SoapObject so = new SoapObject("http://service.depot.example/", serviceName);
                    so.addProperty("VerifyCode1", myApp.getUserID());
                    so.addProperty("VerifyCode2", StringUtil.getMd5(myApp.getPassWord()));
                    so.addProperty("RecommendID", 2);
                    so.addProperty("x_return_status", "");
                    so.addProperty("x_return_mesg", "");

                    // SOAP 1.2 envelope. Setting dotNet true switches ksoap2 to the encoding that
                    // .NET-style services expect.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.bodyOut = so;
                    envelope.dotNet = true;
                    String url = myApp.WebServerAddress;
                    HttpTransportSE ht = new HttpTransportSE(url);
                    // Blocks the worker until the reply arrives. Any exception from here to the
                    // end lands in the catch below, and no message is sent.
                    ht.call(null, envelope);
                    if (envelope.getResponse() != null) {
                        KvmSerializable ks = (KvmSerializable) envelope.bodyIn;
                        // Property index 2 of the reply holds a JSON string whose "List" array
                        // carries the items. A reply with a different shape throws and ends in the
                        // catch.
                        SoapPrimitive sp = (SoapPrimitive) ks.getProperty(2);
                        String sRet = sp.getValue().toString();
                        JSONObject jsonObject = new JSONObject(sRet);
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        ArrayList<RecommendContent.DummyItem> ITEMS = new ArrayList<RecommendContent.DummyItem>();
                        Map<String, RecommendContent.DummyItem> ITEM_MAP = new HashMap<String, RecommendContent.DummyItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = new JSONObject(jsonArray.getString(i));
                            // IDs are 1-based positions within this reply; the first element gets
                            // 1.
                            String ID = String.valueOf(i + 1);
                            String DetailID = jo.getString("DetailID");
                            String RecommendID = jo.getString("RecommendID");
                            String ProductID = jo.getString("ProductID");
                            String Title = jo.getString("Title");
                            String Title2 = jo.getString("Title2");
                            String Title3 = jo.getString("Title3");
                            String OriImage = jo.getString("OriImage");
                            String LinkUrl = jo.getString("LinkUrl");
                            RecommendContent.DummyItem item = RecommendContent.createDummyItem(Integer.parseInt(ID), DetailID, RecommendID, ProductID, Title, Title2, Title3, OriImage, LinkUrl);
                            ITEMS.add(item);
                            System.out.println("服务器返回的是：" + Title);
                        }
                        Message msg = new Message();
                        msg.obj = ITEMS;
                        msg.what = 100;
                        // Sent only when the response is not null; a null response ends the task
                        // silently.
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        });
    }
}

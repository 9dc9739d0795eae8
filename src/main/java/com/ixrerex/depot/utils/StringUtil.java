/*
 * Holds string helpers for server requests: blank checks, lowercase hex MD5, the user verification
 * block, request signing and the XML body that carries the parameters. createSign and
 * getRequestXml both walk a SortedMap, so the parameters appear in key order in the signed text
 * and in the XML.
 */
package com.ixrerex.depot.utils;

import com.ixrerex.depot.BaseApplication;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class StringUtil {
    // 签名密钥，与服务端一致
    private static final String SIGN_KEY = "YOUR_VERIFY_CODE";

    public static boolean isNullOrEmpty(String str) {
        // Text made only of whitespace counts as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean notEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * 32位小写MD5
     */
    public static String getMd5(String str) {
        return md5(str, "UTF-8");
    }

    private static String md5(String str, String characterEncoding) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(characterEncoding));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff drops the byte's sign, so each byte gives exactly two hex digits; for
                // example, -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as an unsupported encoding or a null input, gives an empty string
            // instead of an exception.
            return "";
        }
    }

    /**
     * 接口调用的用户验证信息：会员ID、用户ID、登录名和密码MD5组成的XML
     */
    public static String GetVerifyInfo(BaseApplication myApp) {
        // The TreeMap writes the tags in the order LoginName, MemberID, PassWord, UserID, and the
        // password goes out only as its MD5.
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("MemberID", String.valueOf(myApp.MemberID));
        map.put("UserID", String.valueOf(myApp.UserID));
        map.put("LoginName", myApp.LoginName);
        map.put("PassWord", getMd5(myApp.PassWord));
        return getRequestXml(map);
    }

    public static String getCurrDate(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    /**
     * 签名：参数按名称排序，空值和sign不参与，拼成 k1=v1&k2=v2&key=密钥 后取MD5大写
     */
    public static String createSign(String characterEncoding, SortedMap<String, String> parameters) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String v = entry.getValue();
            // Blank values and the sign and key entries are skipped; for example, {a=1, b=,
            // sign=x} gives "a=1&key=" followed by SIGN_KEY.
            if (notEmpty(v) && !"sign".equals(entry.getKey()) && !"key".equals(entry.getKey())) {
                sb.append(entry.getKey()).append("=").append(v).append("&");
            }
        }
        sb.append("key=").append(SIGN_KEY);
        return md5(sb.toString(), characterEncoding).toUpperCase();
    }

    /**
     * 参数转为 <xml><k>v</k>...</xml>，值放在CDATA中
     */
    public static String getRequestXml(SortedMap<String, String> parameters) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String v = entry.getValue() == null ? "" : entry.getValue();
            // A value that contains "]]>" is split across two CDATA sections so it cannot close
            // the section early.
            sb.append("<").append(entry.getKey()).append("><![CDATA[")
                    .append(v.replace("]]>", "]]]]><![CDATA[>"))
                    .append("]]></").append(entry.getKey()).append(">");
        }
        sb.append("</xml>");
        return sb.toString();
    }

    /**
     * 超过长度的部分截去
     */
    public static String GetSubString(String str, int length) {
        // A null string, or one within the limit, comes back unchanged.
        if (str == null || str.length() <= length) {
            return str;
        }
        return str.substring(0, length);
    }

    /**
     * 审批申请的操作类型：1新增 2修改 3删除，3以上为批量导入（显示记录数）
     */
    public static String GetOperTypeName(int OperType) {
        // Any code other than 1, 2 or 3, including 0 and negatives, gives the batch import name.
        switch (OperType) {
            case 1:
                return "新增";
            case 2:
                return "修改";
            case 3:
                return "删除";
            default:
                return "批量导入";
        }
    }
}

/*
 * Reads update XML with a pull parser and copies the text of each version, url and description
 * element into one UpdataInfo. Other tags are ignored, a missing element leaves its field null,
 * and a repeated element keeps its last value.
 */
package com.ixrerex.depot.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 解析服务器上的 Update/Server.xml：
 * <info><version>3.0.2</version><url>...</url><description>...</description></info>
 */
public class UpdataInfoParser {
    public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        UpdataInfo info = new UpdataInfo();
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                if ("version".equals(parser.getName())) {
                    info.setVersion(parser.nextText());
                } else if ("url".equals(parser.getName())) {
                    info.setUrl(parser.nextText());
                } else if ("description".equals(parser.getName())) {
                    info.setDescription(parser.nextText());
                }
            }
            // nextText leaves the parser on the element's end tag, and next() moves past it.
            type = parser.next();
        }
        return info;
    }
}

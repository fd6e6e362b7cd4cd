/*
 * Sends a UTF-8 form-encoded POST and turns the reply into a JSONObject, reporting failures in the
 * result instead of throwing. A non-200 status or any exception gives an object with ret 1 and a
 * msg, so callers check ret rather than catch. The body is read in full, cut by JsonFilter to
 * start at its first brace, and parsed with JSONTokener.
 */
package com.soldevel.passport.model;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpHelper {

    public static JSONObject post(String url, String postData) {
        JSONObject json;

        try {

            HttpClient httpclient;
            HttpParams httpParams;
            HttpPost httpost;//创建HttpPost
            StringEntity entity;//设置postData

            httpclient = new DefaultHttpClient();
            httpParams = httpclient.getParams();
            //设置连接超时
            int TIMEOUT_MILLIS = 10000;
            // Limits connection setup to 10 seconds through the client's params.
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLIS);
            httpost = new HttpPost(url);
            entity = new StringEntity(postData, "UTF-8");

            //设置类型和编码格式
            httpost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            httpost.setEntity(entity);

            //获得响应
            HttpResponse response = httpclient.execute(httpost);
            int state = response.getStatusLine().getStatusCode();
            // Any status other than 200 gets a fixed message string, and the body is not read.
            if (state != HttpStatus.SC_OK) {
                json = new JSONObject();
                json.put("ret", 1);
                json.put("msg", "@string/ERROR_NETWORD_FAILED");
                return json;
            }

            // 获取返回数据
            HttpEntity responseEntity = response.getEntity();
            Reader reader = new BufferedReader(new InputStreamReader(responseEntity.getContent(), "UTF-8"));
            StringBuilder strResult = new StringBuilder();
            char[] buff = new char[1000];

            int len = 0;
            // read returns -1 at the end of the stream. Each pass appends only the len characters
            // actually read, not the whole 1000-char buffer.
            while ((len = reader.read(buff)) >= 0) {
                strResult.append(buff, 0, len);
            }
            String strJson = strResult.toString();
            strJson = HttpHelper.JsonFilter(strJson);

            //把strResult转化成JSONObject
            json = (JSONObject) new JSONTokener(strJson).nextValue();

        } catch (Exception ex) {
            // Network errors, timeouts, parse errors and a body with no '{' all land here as ret 1
            // with the exception's message. In the last case JsonFilter calls substring(-1), which
            // throws.
            json = new JSONObject();
            try {
                json.put("ret", 1);
                json.put("msg", ex.getLocalizedMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Drops everything before the first '{' and turns CRLF into LF. Given ok{"a":1}, it returns
     * {"a":1}.
     */
    public static String JsonFilter(String strJson) {
        int start = strJson.indexOf("{");
        strJson = strJson.substring(start);   // 过滤掉不是json的内容
        return strJson.replace("\r\n", "\n");
    }
}

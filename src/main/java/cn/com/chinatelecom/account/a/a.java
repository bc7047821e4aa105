/*
 * Sends an HTTP POST with an optional UTF-8 body and returns the response body as text. It returns
 * an empty string when the status isn't 200 or when anything fails. Connect and read timeouts are
 * 5 seconds each.
 */
package cn.com.chinatelecom.account.a;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传log处理帮助类
 */
public class a
{

    private static final String TAG = a.class.getSimpleName();


    /**
     * Errors never reach the caller: any Throwable is printed and sResult stays "".
     */
    public static String a(Context ctx, String url, String postParams)
    {
        HttpURLConnection con = null;
        String sResult = "";
        InputStream inStream = null;
        BufferedReader reader = null;
        try
        {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestProperty("accept", "*/*");

            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setUseCaches(false);
            con.addRequestProperty("Accept-Charset", "UTF-8");

            // A null or empty postParams sends the POST with no body.
            if (!TextUtils.isEmpty(postParams))
            {
                DataOutputStream reqData = new DataOutputStream(new BufferedOutputStream(con.getOutputStream()));
                reqData.write(postParams.getBytes("UTF-8"));
                reqData.flush();
                // The body is flushed and closed before the response code is read.
                reqData.close();
            } else
            {
                con.connect();
            }

            if (con.getResponseCode() != 200)
            {
                inStream = null;
            } else
            {
                inStream = con.getInputStream();

                StringBuilder sb = new StringBuilder();
                String line;
                // No charset is passed, so the body is decoded with the platform default, even
                // though UTF-8 is requested in Accept-Charset.
                reader = new BufferedReader(new InputStreamReader(inStream));
                while ((line = reader.readLine()) != null)
                {
                    // readLine strips line endings and every line gets "\n" back, including the
                    // last one; a body of "ok" returns "ok\n".
                    sb.append(line).append("\n");
                }
                sResult = sb.toString();
            }

        } catch (Throwable e)
        {
            e.printStackTrace();
        } finally
        {

            try
            {
                // The reader is closed first, which also closes the stream beneath it.
                if (reader != null)
                {
                    reader.close();
                }
                if (inStream != null)
                {
                    inStream.close();
                    inStream = null;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return sResult;
    }


}

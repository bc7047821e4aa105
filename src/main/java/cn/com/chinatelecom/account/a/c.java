/*
 * Uploads log entries, each a JSON object string, according to a stored level. The string form of
 * the level is saved as 0 (all), -1 (failures only) or -2 (off). a(ctx, list) reads the level,
 * skips all work when it is off, and otherwise hands the work, wrapped in a Runnable, to the
 * inherited a(Runnable). Inside, collect merges the decrypted cache from b with the new entries,
 * keeping at most 10; upload turns them into a JSON array, passes it through Helper.guulam,
 * URL-encodes it and posts it to g.c(). A reply whose "code" is 0 clears the cache; any other
 * reply re-encrypts the entries with Helper.eneulret and stores them through b for a later
 * attempt.
 */
package cn.com.chinatelecom.account.a;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.Helper;
import cn.com.chinatelecom.account.api.e.g;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传log处理类
 */
public class c extends cn.com.chinatelecom.account.api.d.a
{

    // 标签
    private static final String TAG = c.class.getSimpleName();

    /**
     * 设置层级
     */
    private static void saveLogLevel(Context ctx, int level)
    {
        try
        {
            // getLogLevel reads the level back from the same key with a default of 0, so an unset
            // level means full logging.
            cn.com.chinatelecom.account.api.e.c.a(ctx, "key_c_l_l_v", level);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public static void a(Context ctx, String level)
    {
        // 0: 全部, -1: 仅失败日志, -2: 关闭
        int l = 0;
        // A null level throws NullPointerException from the string switch; any unrecognised string
        // keeps 0 and so enables full logging.
        switch (level)
        {
            case "ALL":
                l = 0;
                break;

            case "ERROR":
                l = -1;
                break;

            case "OFF":
                l = -2;
                break;

        }

        saveLogLevel(ctx, l);
    }

    public static void a(Context ctx, List<String> srcList)
    {
        int logLevel = getLogLevel(ctx);

        // At level -2 nothing runs, so earlier cached entries stay stored and unsent.
        if (logLevel == -2)
            return;

        uploadAsync(ctx, srcList, logLevel);
    }


    private static int getLogLevel(Context ctx)
    {

        int lev = 0;
        try
        {
            // If the read fails, the level falls back to 0 (all).
            lev = cn.com.chinatelecom.account.api.e.c.b(ctx, "key_c_l_l_v", 0);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

        return lev;
    }

    private static String post(Context ctx, String data)
    {
        return a.a(ctx, g.c(), data);
    }


    /**
     * 构建调用接口的数据参数
     *
     * @param src 调用接口所传递的缓存数据集合
     * @return 返回调用接口返回的数据字符串
     */
    private static String upload(Context ctx, Queue<String> src)
    {

        JSONArray jsonArr = new JSONArray();
        // payload starts as "[]"; if guulam or URL-encoding throws below, that literal is what
        // gets posted.
        String payload = jsonArr.toString();
        if (!src.isEmpty())
        {
            // 返回整个队列中的数据集合（按照入队列顺序）
            Iterator<String> itr = src.iterator();
            while (itr.hasNext())
            {
                String str = itr.next();
                try
                {
                    // Strings that don't parse as JSON objects are dropped from the upload.
                    JSONObject jsonObj = new JSONObject(str);
                    jsonArr.put(jsonObj);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        // An empty string here is treated as a failure by uploadAsync, which then re-saves the
        // queue.
        if (jsonArr.length() <= 0)
        {
            return "";
        } else
        {
            // 加密传给服务端
            String dataStr = jsonArr.toString();
            if (!TextUtils.isEmpty(dataStr))
            {
                try
                {
                    String zipData = Helper.guulam(ctx, dataStr);
                    payload = URLEncoder.encode(zipData, "UTF-8");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            //调用接口
            payload = post(ctx, payload);
        }

        // Returns the server's response text, or "" when no entry parsed.
        return payload;
    }


    /**
     * 异步上传数据
     *
     * @param cacheList 缓存数据集合
     */
    private static void uploadAsync(final Context ctx, final List<String> cacheList, final int logLevel)
    {
        a(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {

                    // collect has already emptied the stored cache, so from this point the entries
                    // exist only in this queue until they are uploaded or saved again.
                    final Queue<String> collectedData = collect(ctx, cacheList, logLevel);

                    if (collectedData.isEmpty())
                    {
                        return;
                    }

                    String servResult = upload(ctx, collectedData);

                    JSONObject result = null;
                    int code = -1;
                    try
                    {
                        if (!TextUtils.isEmpty(servResult))
                        {
                            result = new JSONObject(servResult);
                            // A reply that is empty, isn't JSON or lacks an integer "code" leaves
                            // code at -1, which counts as failure.
                            code = result.getInt("code");
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // 如果服务器响应失败，则把本次上传的数据加密并写入缓存
                    if (result == null || code != 0)
                    {
                        // On failure only the entries in this queue are written back.
                        saveQueue(ctx, collectedData, logLevel);
                    } else
                    { // 否则清空缓存并清空本次上传的数据集合
                        // On success the cache is cleared again, although collect has normally
                        // emptied it already.
                        clearCache(ctx);
                        collectedData.clear();
                    }


                } catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 存储Queue
     */
    private static void saveQueue(Context ctx, Queue<String> queue, int logLevel)
    {

        JSONArray parsed = new JSONArray();
        if (queue != null && !queue.isEmpty())
        {
            int counter = 0;
            for (String one : queue)
            {
                try
                {
                    JSONObject obj = new JSONObject(one);
                    // At level -1 successful entries (rt 0) are not re-saved. An entry without
                    // "rt" throws, is skipped, but is still counted.
                    if (logLevel == -1)
                    {
                        if (obj.getInt("rt") == 0)
                        { // 非失败日志, 丢弃
                            continue;
                        }
                    }
                    parsed.put(obj);

                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                // 超过10条，丢弃
                if (++counter > 10)
                    break;
            }
        }
        String encrypted = null;
        if (parsed.length() > 0)
        {
            try
            {
                encrypted = Helper.eneulret(parsed.toString());// 加密后重新写入
            } catch (Exception e)
            {
                e.printStackTrace();
                encrypted = null;
            }
        } else
        {
            // With nothing to keep, the string is empty and no write happens, leaving the cache as
            // collect left it.
            encrypted = "";
        }

        if (!TextUtils.isEmpty(encrypted))
        {
            // The write goes through b.a(ctx, String), the same call that collect and clearCache
            // make with "" to empty the cache.
            b.a(ctx, encrypted);
        }

    }

    /**
     * 收集数据
     */
    private static synchronized Queue<String> collect(Context ctx, List<String> cacheList, int logLevel)
    {

        // Insertion order is kept: cached entries first, then new ones, so trimming from the head
        // drops the oldest cached ones first.
        Queue<String> collectedData = new ConcurrentLinkedQueue<String>();
        String cache = b.a(ctx);
        if (!TextUtils.isEmpty(cache))
        {
            // 把缓存数据解密后填充到  collectedData
            byte[] plain = Helper.dneulret(cn.com.chinatelecom.account.api.a.c.a(cache));
            // Decoding and decryption sit outside the try, so a failure here propagates to
            // uploadAsync's Throwable catch and the stored cache is left untouched.
            String json = new String(plain);
            try
            {
                // The cache is emptied only after the whole array is read. On a parse error it
                // stays stored, while the entries added before the error remain in the queue.
                JSONArray jsonCacheArr = new JSONArray(json);
                int jsonCacheArrCount = jsonCacheArr.length();
                for (int i = 0; i < jsonCacheArrCount; i++)
                {
                    // The break fires at i=11, so indices 0..10 (up to 11 cached entries) are
                    // read.
                    if (i > 10)
                        break;
                    JSONObject itm = jsonCacheArr.getJSONObject(i);
                    if (itm != null)
                    {
                        collectedData.add(itm.toString());
                    }
                }

                // 放完数据之后，清空缓存
                b.a(ctx, "");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Level -1 adds only new entries whose "rt" is non-zero, and level 0 adds all of them. Any
        // other stored level adds no new entries but still returns the cached ones.
        if (logLevel == -1)
        {
            /**
             * 遍历本地保存的集合，如果数据里面有失败记录，则把该条记录加入缓存
             */
            for (String entry : cacheList)
            {
                try
                {
                    JSONObject jsonData = new JSONObject(entry);
                    // 把当前数据存在失败日志的加入缓存集合
                    int result = jsonData.getInt("rt");
                    // An entry without "rt" throws JSONException and is left out.
                    if (result != 0)
                        collectedData.add(entry);

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } else
        {
            if (logLevel == 0)
            {
                for (String entry : cacheList)
                {
                    collectedData.add(entry);
                }
            }

        }
        // poll removes from the head. For example, 11 cached plus 5 new entries makes 16; the 6
        // oldest cached ones are dropped, leaving 5 cached and 5 new.
        while (collectedData.size() > 10)
        {
            // 只保留最大10向数据
            collectedData.poll();
        }

        return collectedData;
    }

    /**
     * 清空缓存，即把本地存储的集合清空掉
     */
    private static void clearCache(Context ctx)
    {
        b.a(ctx, "");
    }
}

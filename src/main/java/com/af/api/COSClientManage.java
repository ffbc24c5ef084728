/*
 * Keeps the connection settings and one lazily built COSClient that the bucket and file helpers
 * share. initConfig only stores the four values; getCosClient builds the client on first use with
 * https and the stored region, then hands the same instance to every later caller. close shuts
 * that instance down and clears it. Settings changed by initConfig after a client exists therefore
 * take effect only after close.
 */
package com.af.api;

import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.auth.COSCredentials;
import com.qcloud.cos.http.HttpProtocol;
import com.qcloud.cos.region.Region;

/**
 * 存储桶连接管理，用于创建、保存和释放COSClient对象
 */
public class COSClientManage {
    /**
     * volatile so a thread that skips the lock in getCosClient sees a fully built client, not a
     * partly initialised one.
     */
    private static volatile COSClient cosClient;

    private static String secretId;

    private static String secretKey;

    private static String appId;

    private static String regionName;

    /**
     * Private zero-length array used only as the monitor while building the client.
     */
    private static final byte[] LOCK = new byte[0];

    /**
     * Only assigns the fields, with no checks; nothing already built is rebuilt by this call.
     */
    public static void initConfig(String secretId, String secretKey, String appId, String regionName) {
        // 设置用户身份信息
        // appId用于拼接在存储桶名的后面
        COSClientManage.secretId = secretId;
        COSClientManage.secretKey = secretKey;
        COSClientManage.appId = appId;
        // 设置要操作的存储桶的区域
        COSClientManage.regionName = regionName;
    }

    /**
     * 获取COSClient对象，会判断对象是否无效并自动创建
     */
    protected static COSClient getCosClient() {
        if (cosClient == null) {
            synchronized (LOCK) {
                // Checked again under the lock because another thread may have built the client
                // while this one waited.
                if (cosClient == null) {
                    // Only the two credentials are checked; a null appId or regionName is not
                    // caught here.
                    if (secretId == null || secretKey == null) {
                        throw new RuntimeException("请先通过initConfig方法配置鉴权信息");
                    }

                    // 设置用户身份信息
                    COSCredentials cosCredentials = new BasicCOSCredentials(secretId, secretKey);
                    // 设置要操作的存储桶的区域
                    Region region = new Region(regionName);
                    ClientConfig clientConfig = new ClientConfig();
                    clientConfig.setRegion(region);
                    clientConfig.setHttpProtocol(HttpProtocol.https);
                    cosClient = new COSClient(cosCredentials, clientConfig);
                    return cosClient;
                }
                return cosClient;
            }
        }
        return cosClient;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getRegionName() {
        return regionName;
    }

    /**
     * Shuts the client down and clears the field, so the next getCosClient call builds a new client
     * from the settings then in force.
     */
    public static void close() {
        if (cosClient != null) {
            cosClient.shutdown();
            cosClient = null;
        }
    }

}

/*
 * Creates, lists, finds and deletes buckets through the shared client. Every method turns the
 * caller's short name into the "<name>-<appId>" form with getStandardBucketName before using the
 * client from COSClientManage.getCosClient, so callers never pass the suffix themselves.
 * COSClientManage.initConfig must run first: without credentials getCosClient throws, and an unset
 * appId is appended as the text null.
 */
package com.af.api;

import com.qcloud.cos.COSClient;
import com.qcloud.cos.exception.CosServiceException;
import com.qcloud.cos.model.Bucket;
import com.qcloud.cos.model.CannedAccessControlList;
import com.qcloud.cos.model.CreateBucketRequest;

import java.util.List;

/**
 * 腾讯云-对象存储-存储桶
 */
public class COSBucketManage {

    /**
     * 获取标准的存储桶名
     *
     * COS的存储桶名有规范，要求格式是 <bucketName>-<appId>，而COSClient仅支持标准存储桶名
     *
     * @param bucketName 存储桶名，例如：myBucket
     * @return 符合规范的存储桶名，例如：myBucket-<appId>
     */
    public static String getStandardBucketName(String bucketName) {
        // Plain concatenation with no validation, e.g. "photos" with appId "123" becomes
        // "photos-123"; passing a name that already carries the suffix adds a second one.
        return bucketName + "-" + COSClientManage.getAppId();
    }

    /**
     * 创建新的存储桶
     * @param bucketName 存储桶名
     * @param controlList 存储桶访问权限 private, public-read-write, public-read
     * @return 创建的存储桶
     */
    public static Bucket create(String bucketName, CannedAccessControlList controlList) {
        COSClient cosClient = COSClientManage.getCosClient();
        // 标准的存储桶名
        String bucketNameValue = COSBucketManage.getStandardBucketName(bucketName);

        CreateBucketRequest createBucketRequest = new CreateBucketRequest(bucketNameValue);
        // 设置 bucket 的权限，可选有私有读写 Private, 公有读私有写 PublicRead, 公有读写 PublicReadWrite
        // private, public-read-write, public-read
        createBucketRequest.setCannedAcl(controlList);

        try {
            return cosClient.createBucket(createBucketRequest);
        } catch (CosServiceException e) {
            // 判断存储桶已存在的异常值
            if (e.getErrorCode().equals("BucketAlreadyExists")) {
                throw new RuntimeException("存储桶[" + bucketName + "]已经被创建过，请勿重复创建");
            }
            throw e;
        }
    }

    public static Bucket create(String bucketName) {
        // Uses the SDK's Default canned ACL value rather than choosing private or public access
        // explicitly.
        return create(bucketName, CannedAccessControlList.Default);
    }

    /**
     * 返回所有存储桶
     */
    public static List<Bucket> getList() {
        COSClient cosClient = COSClientManage.getCosClient();
        return cosClient.listBuckets();
    }

    /**
     * 根据名称寻找存储桶
     * @return 存在则封装成对象返回，不存在则返回null
     */
    public static Bucket getByName(String bucketName) {
        COSClient cosClient = COSClientManage.getCosClient();
        String standardName = getStandardBucketName(bucketName);
        // Fetches the whole listing on each call and compares names against the standard form,
        // returning the first match or null when none matches.
        List<Bucket> buckets = cosClient.listBuckets();
        for (Bucket item: buckets) {
            if (item.getName().equals(standardName)) {
                return item;
            }
        }
        return null;
    }

    public static void delete(String bucketName) {
        COSClient cosClient = COSClientManage.getCosClient();
        // Service errors are not translated here, unlike create, so they reach the caller as
        // CosServiceException.
        cosClient.deleteBucket(getStandardBucketName(bucketName));
    }

}

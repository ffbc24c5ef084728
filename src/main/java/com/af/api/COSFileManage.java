/*
 * Uploads, downloads, deletes and links objects in a bucket. Each method resolves the short bucket
 * name through COSBucketManage.getStandardBucketName, takes the shared client from
 * COSClientManage.getCosClient and sends a single request, so configuration through initConfig
 * must come first. Upload, download and delete turn known service error codes into
 * RuntimeExceptions with readable messages and rethrow the rest unchanged; getFileUrl maps no
 * errors.
 */
package com.af.api;

import com.qcloud.cos.COSClient;
import com.qcloud.cos.exception.CosServiceException;
import com.qcloud.cos.model.GetObjectRequest;
import com.qcloud.cos.model.PutObjectRequest;

import java.io.File;
import java.net.URL;

/**
 * 腾讯云-对象存储-文件
 */
public class COSFileManage {

    /**
     * 上传文件
     *
     * @param localFilePath 本地文件所在路径
     * @param webFilePath   上传后的文件在云COS上的路径，如 example.jpg 或 src/image/example.jpg
     * @param bucketName    存储桶名
     */
    public static void upload(String localFilePath, String webFilePath, String bucketName) {
        // Only wraps the path in a File; whether it exists is left to the upload call.
        upload(new File(localFilePath), webFilePath, bucketName);
    }

    /**
     * 从本地上传文件到对象存储
     *
     * @param localFile   本地文件
     * @param webFilePath 上传后的文件在云COS上的路径，如 example.jpg 或 src/image/example.jpg
     * @param bucketName  存储桶名
     */
    public static void upload(File localFile, String webFilePath, String bucketName) {
        COSClient cosClient = COSClientManage.getCosClient();

        // webFilePath becomes the object key as given, so "src/image/example.jpg" is stored under
        // that exact key in "<bucketName>-<appId>".
        PutObjectRequest putObjectRequest = new PutObjectRequest(
                COSBucketManage.getStandardBucketName(bucketName),
                webFilePath,
                localFile);
        try {
            cosClient.putObject(putObjectRequest);
        } catch (CosServiceException e) {
            // The replacement exceptions carry only a message, not the original
            // CosServiceException as cause; the messages name the short bucket name the caller
            // passed.
            switch (e.getErrorCode()) {
                case "InvalidAccessKeyId":
                    throw new RuntimeException("鉴权失败，请检查secretId和secretValue的配置");

                case "NoSuchBucket":
                    throw new RuntimeException("上传失败，指定的存储桶[" + bucketName
                            + "]不存在，如果需要，可以调用COSBucketManage.create()进行创建");

                default:
                    // Codes not listed here, and any exception type other than
                    // CosServiceException, propagate as thrown.
                    throw e;
            }
        }
    }

    /**
     * 下载文件
     *
     * @param outputFilePath 下载到本地的文件所在路径
     * @param webFilePath    下载云COS端上该文件的路径，如 example.jpg 或 src/image/example.jpg
     * @param bucketName     存储桶名
     */
    public static void download(String outputFilePath, String webFilePath, String bucketName) {
        COSClient cosClient = COSClientManage.getCosClient();

        // The object's content is written to this local path by getObject.
        File downFile = new File(outputFilePath);
        GetObjectRequest objectRequest = new GetObjectRequest(
                COSBucketManage.getStandardBucketName(bucketName),
                webFilePath);
        try {
            cosClient.getObject(objectRequest, downFile);
        } catch (CosServiceException e) {
            switch (e.getErrorCode()) {
                case "InvalidAccessKeyId":
                    throw new RuntimeException("鉴权失败，请检查secretId和secretValue的配置");

                case "NoSuchBucket":
                    throw new RuntimeException("下载失败，指定的存储桶[" + bucketName
                            + "]不存在，如果需要，可以调用COSBucketManage.create()进行创建");

                // Unlike upload, download also maps a missing object key to its own message.
                case "NoSuchKey":
                    throw new RuntimeException("指定的路径[" + webFilePath + "]所对应资源不存在，请检查资源路径");

                default:
                    throw e;
            }
        }
    }

    /**
     * 获取资源的链接
     * @param webFilePath 访问该文件的路径
     * @param bucketName  存储桶
     */
    public static String getFileUrl(String webFilePath, String bucketName) {
        COSClient cosClient = COSClientManage.getCosClient();

        // No try/catch here: any exception from getObjectUrl reaches the caller unchanged.
        URL url = cosClient.getObjectUrl(COSBucketManage.getStandardBucketName(bucketName), webFilePath);
        return url.toString();
    }

    /**
     * 删除文件
     * @param webFilePath 该文件所在的路径
     * @param bucketName  存储桶名
     */
    public static void delete(String webFilePath, String bucketName) {
        COSClient cosClient = COSClientManage.getCosClient();

        try {
            cosClient.deleteObject(COSBucketManage.getStandardBucketName(bucketName), webFilePath);
        } catch (CosServiceException e) {
            // Same mapping as download, with delete-specific wording for the missing bucket case.
            switch (e.getErrorCode()) {
                case "InvalidAccessKeyId":
                    throw new RuntimeException("鉴权失败，请检查secretId和secretValue的配置");

                case "NoSuchBucket":
                    throw new RuntimeException("删除失败，指定的存储桶[" + bucketName
                            + "]不存在，如果需要，可以调用COSBucketManage.create()进行创建");

                case "NoSuchKey":
                    throw new RuntimeException("指定的路径[" + webFilePath + "]所对应资源不存在，请检查资源路径");

                default:
                    throw e;
            }
        }
    }

}

/*
 * Tests the object operations of COSFileManage against the local CosServer: an upload and download
 * round trip, the messages for a missing bucket or key, URL building and deletion. Before each
 * test a bucket named photos exists and a temporary a.txt holds the UTF-8 bytes of a short text;
 * downloads go to b.txt in the same temporary folder, which is not created beforehand. Upload is
 * called both with a path string and with a File.
 */
package com.af.api;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class COSFileManageTest extends CosServerTestBase {

    private static final byte[] CONTENT = "你好，COS".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File local;

    private File downloaded;

    @Before
    public void createBucketAndFile() throws Exception {
        COSBucketManage.create("photos");
        local = folder.newFile("a.txt");
        Files.write(local.toPath(), CONTENT);
        downloaded = new File(folder.getRoot(), "b.txt");
    }

    /**
     * Runs the call, requires a RuntimeException and compares its message exactly, so any change
     * in the library's wording breaks these tests.
     */
    private void assertFails(String message, Runnable call) {
        assertEquals(message, assertThrows(RuntimeException.class, call::run).getMessage());
    }

    @Test
    public void uploadThenDownloadGivesSameBytes() throws Exception {
        COSFileManage.upload(local.getPath(), "src/image/a.txt", "photos");
        COSFileManage.download(downloaded.getPath(), "src/image/a.txt", "photos");
        // Compares raw bytes rather than decoded text, so any change in encoding or length shows
        // up.
        assertArrayEquals(CONTENT, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void uploadIntoMissingBucketFails() {
        assertFails("上传失败，指定的存储桶[missing]不存在，如果需要，可以调用COSBucketManage.create()进行创建",
                () -> COSFileManage.upload(local, "a.txt", "missing"));
    }

    @Test
    public void downloadOfMissingKeyOrBucketFails() {
        assertFails("指定的路径[never.txt]所对应资源不存在，请检查资源路径",
                () -> COSFileManage.download(downloaded.getPath(), "never.txt", "photos"));
        assertFails("下载失败，指定的存储桶[missing]不存在，如果需要，可以调用COSBucketManage.create()进行创建",
                () -> COSFileManage.download(downloaded.getPath(), "a.txt", "missing"));
    }

    @Test
    public void fileUrlNamesBucketRegionAndKey() {
        assertEquals("https://photos-1250000000.cos.ap-guangzhou.myqcloud.com/src/image/a.txt",
                COSFileManage.getFileUrl("src/image/a.txt", "photos"));
    }

    @Test
    public void deleteRemovesFile() {
        COSFileManage.upload(local, "src/image/a.txt", "photos");
        COSFileManage.delete("src/image/a.txt", "photos");
        // After deletion the key behaves like one never uploaded: the download fails with the same
        // missing-path message.
        assertFails("指定的路径[src/image/a.txt]所对应资源不存在，请检查资源路径",
                () -> COSFileManage.download(downloaded.getPath(), "src/image/a.txt", "photos"));
        assertFails("删除失败，指定的存储桶[missing]不存在，如果需要，可以调用COSBucketManage.create()进行创建",
                () -> COSFileManage.delete("a.txt", "missing"));
    }

}

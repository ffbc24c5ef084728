/*
 * Tests that COSClientManage keeps working after close, and that a wrong or missing secretId set
 * with initConfig and followed by close makes the next call fail with a fixed message. The
 * after-method restores working settings because the configuration is static and would otherwise
 * carry into later tests.
 */
package com.af.api;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class COSClientManageTest extends CosServerTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Puts back the credentials the server accepts and closes the client, so bad settings left by
     * one test cannot affect the next test in this class.
     */
    @After
    public void restoreConfig() {
        useTestConfig();
        COSClientManage.close();
    }

    @Test
    public void closeThenCallBuildsNewClient() {
        COSBucketManage.create("photos");
        COSClientManage.close();
        // The bucket made before close is still listed, so closing the client loses nothing held
        // by the server.
        assertEquals(1, COSBucketManage.getList().size());
    }

    @Test
    public void wrongSecretIdFailsAfterClose() throws Exception {
        COSBucketManage.create("photos");
        COSClientManage.initConfig("AKIDwrongSecretId", "testSecretKey", "1250000000", COSRegionManage.HangZhou);
        COSClientManage.close();
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> COSFileManage.upload(folder.newFile("a.txt"), "a.txt", "photos"));
        assertEquals("鉴权失败，请检查secretId和secretValue的配置", e.getMessage());
    }

    @Test
    public void missingSecretsFailAfterClose() {
        COSClientManage.initConfig(null, null, "1250000000", COSRegionManage.HangZhou);
        COSClientManage.close();
        RuntimeException e = assertThrows(RuntimeException.class, COSBucketManage::getList);
        assertEquals("请先通过initConfig方法配置鉴权信息", e.getMessage());
    }

}

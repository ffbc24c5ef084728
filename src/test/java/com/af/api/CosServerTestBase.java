/*
 * Starts a fresh in-memory CosServer before every test and closes it after, and configures the
 * client with credentials whose id matches SECRET_ID, the only one the server accepts.
 */
package com.af.api;

import cosserver.CosServer;
import org.junit.After;
import org.junit.Before;

/**
 * 每个测试前在本机启动新的COS服务替身，并配置鉴权信息
 */
public abstract class CosServerTestBase {

    protected static final String SECRET_ID = "AKIDtestSecretId";

    private CosServer server;

    @Before
    public void startServer() throws Exception {
        server = new CosServer(SECRET_ID);
        useTestConfig();
    }

    /**
     * 配置替身接受的鉴权信息
     */
    protected static void useTestConfig() {
        COSClientManage.initConfig(SECRET_ID, "testSecretKey", "1250000000", COSRegionManage.HangZhou);
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

}

package com.af.api;

/**
 * 腾讯云-对象存储-地区
 */
public class COSRegionManage {

    /**
     * 华北地区，北京一区
     */
    public final static String BeiJing_1 = "ap-beijing-1";

    /**
     * 华北地区，北京
     */
    public final static String BeiJing = "ap-beijing";

    /**
     * 华东地区，南京
     */
    public final static String NanJing = "ap-nanjing";

    /**
     * 华东地区，上海
     */
    public final static String ShangHai = "ap-shanghai";

    /**
     * 华南地区，广州
     */
    public final static String HangZhou = "ap-guangzhou";

    /**
     * 西南地区，成都
     */
    public final static String ChengDu = "ap-chengdu";

    /**
     * 西南地区，重庆
     */
    public final static String ChongQing = "ap-chongqing";

}

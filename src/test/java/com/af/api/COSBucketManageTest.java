/*
 * Tests bucket naming, creation, listing, lookup and deletion through COSBucketManage against the
 * local CosServer that the base class starts anew for each test, so every test begins with no
 * buckets. Callers pass short names such as photos; what comes back and what the server stores is
 * that name with the app id appended.
 */
package com.af.api;

import com.qcloud.cos.model.Bucket;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class COSBucketManageTest extends CosServerTestBase {

    /**
     * Matches on the full standard name, since getList returns buckets under their stored names,
     * e.g. photos-1250000000 rather than photos.
     */
    private static boolean listHas(String standardName) {
        return COSBucketManage.getList().stream().anyMatch(bucket -> bucket.getName().equals(standardName));
    }

    @Test
    public void standardNameAppendsAppId() {
        assertEquals("photos-1250000000", COSBucketManage.getStandardBucketName("photos"));
    }

    @Test
    public void createTwiceIsRefused() {
        assertEquals("photos-1250000000", COSBucketManage.create("photos").getName());
        RuntimeException e = assertThrows(RuntimeException.class, () -> COSBucketManage.create("photos"));
        assertEquals("存储桶[photos]已经被创建过，请勿重复创建", e.getMessage());
    }

    @Test
    public void listAndFindCreatedBucket() {
        COSBucketManage.create("photos");
        assertTrue(listHas("photos-1250000000"));
        Bucket found = COSBucketManage.getByName("photos");
        assertEquals("photos-1250000000", found.getName());
        // A bucket that was never created gives null rather than an exception.
        assertNull(COSBucketManage.getByName("missing"));
    }

    @Test
    public void deleteRemovesBucket() {
        COSBucketManage.create("photos");
        COSBucketManage.delete("photos");
        assertFalse(listHas("photos-1250000000"));
    }

}

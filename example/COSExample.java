/*
 * Walks one bucket through its whole life: it sets credentials, app id and region, creates a
 * bucket, writes a small UTF-8 file and uploads it, lists and looks up buckets, downloads the
 * object back and prints it with its URL, then deletes the object and the bucket and closes the
 * client.
 */
import com.af.api.COSBucketManage;
import com.af.api.COSClientManage;
import com.af.api.COSFileManage;
import com.af.api.COSRegionManage;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 示例：创建存储桶，上传、下载、删除文件，最后删除存储桶
 */
public class COSExample {

    public static void main(String[] args) throws Exception {
        COSClientManage.initConfig("AKIDexampleSecretId", "exampleSecretKey", "1250000000", COSRegionManage.HangZhou);

        COSBucketManage.create("photos");
        Files.write(Paths.get("target/example.txt"), "你好，COS".getBytes(StandardCharsets.UTF_8));
        COSFileManage.upload("target/example.txt", "src/image/example.txt", "photos");

        System.out.println("存储桶列表：" + COSBucketManage.getList());
        System.out.println("按名称查找：" + COSBucketManage.getByName("photos"));

        COSFileManage.download("target/example-download.txt", "src/image/example.txt", "photos");
        System.out.println("下载的内容：" + new String(Files.readAllBytes(Paths.get("target/example-download.txt")),
                StandardCharsets.UTF_8));
        System.out.println("文件链接：" + COSFileManage.getFileUrl("src/image/example.txt", "photos"));

        // The object is removed before the bucket because COS refuses to delete a bucket that
        // still holds objects.
        COSFileManage.delete("src/image/example.txt", "photos");
        COSBucketManage.delete("photos");
        COSClientManage.close();
    }

}

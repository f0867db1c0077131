package app.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public abstract class StorageUtil {

    /**
     * 检查在保留 50 MB 之外是否还有足够的存储空间
     *
     * @param imageSizeInBytes 所需大小（以字节为单位）
     * @return 如果有足够的存储空间，则返回 true；否则返回 false
     */
    public static boolean hasEnoughSpace(long imageSizeInBytes) {
        // 定义保留存储空间
        long reservedSpaceInBytes = 50 * 1024 * 1024; // 50 MB
        // 获取可用存储空间（以字节为单位）
        long availableSizeInBytes = getAvailableSize();
        // 检查可用存储空间是否足够
        return availableSizeInBytes > imageSizeInBytes + reservedSpaceInBytes;
    }

    /**
     * 获取可用存储空间（以字节为单位）
     *
     * @return 可用存储空间，以字节为单位
     */
    public static long getAvailableSize() {
        // 获取数据目录
        File path = Environment.getDataDirectory();
        // 创建统计对象
        StatFs stat = new StatFs(path.getPath());
        // 获取每个块的字节大小
        long blockSize = stat.getBlockSizeLong();
        // 获取可用块的数量
        long availableBlocks = stat.getAvailableBlocksLong();
        // 计算可用存储空间大小（以字节为单位）
        return availableBlocks * blockSize;
    }
}

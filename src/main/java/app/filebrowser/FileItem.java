package app.filebrowser;

import java.io.Serializable;

/**
 * 具体的文件项目
 * implements Serializable 实现序列化接口
 */
public class FileItem implements Serializable {
    /**
     * Per-path metadata stored in FileStore.fileIndex. Hidden and zero-size entries are skipped
     * when large files are listed.
     */
    public String fileName;
    public boolean hidden;
    public long timestamp;
    public long size;

    public FileItem() {

    }

    public FileItem(String name, long timestamp, long size, boolean hidden) {
        this.fileName = name;
        this.timestamp = timestamp;
        this.size = size;
        this.hidden = hidden;
    }
}

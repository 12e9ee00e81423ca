package app.filebrowser;

import java.io.Serializable;

/**
 * 具体的文件项目
 * implements Serializable 实现序列化接口
 */
public class FileItem implements Serializable {
    /**
     * Per-path metadata stored in FileStore.fileIndex. Directories and zero-length entries are
     * skipped when large files are listed.
     */
    public String fileName;
    public boolean isDirectory;
    public long length;
    public long lastModified;

    public FileItem() {

    }

    public FileItem(String name, long length, long lastModified, boolean isDirectory) {
        this.fileName = name;
        this.length = length;
        this.lastModified = lastModified;
        this.isDirectory = isDirectory;
    }
}

package lib.http.multipart.form.part.content;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

/**
 * 文件内容（httpmime 的 FileBody）
 */
public class FileContent extends FileBody {

    public FileContent(File file, String filename, String mimeType, String charset) {
        super(file, filename, mimeType, charset);
    }
}

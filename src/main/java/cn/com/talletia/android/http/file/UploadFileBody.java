/*
 * A multipart form part carrying a file's contents, behaving exactly like the Apache FileBody it
 * extends.
 */
package cn.com.talletia.android.http.file;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

/**
 * 上传文件的表单部分
 */
public class UploadFileBody extends FileBody {

    public UploadFileBody(File file) {
        super(file);
    }
}

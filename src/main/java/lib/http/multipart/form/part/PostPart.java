package lib.http.multipart.form.part;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * 表单上传的一项（httpmime 的 FormBodyPart）
 */
public class PostPart extends FormBodyPart {

    public PostPart(String name, ContentBody body) {
        super(name, body);
    }
}

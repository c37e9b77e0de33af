package lib.http.multipart.form.part.content;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.content.StringBody;

/**
 * 文本内容（httpmime 的 StringBody）
 */
public class StringContent extends StringBody {

    public StringContent(String text) throws UnsupportedEncodingException {
        super(text);
    }
}

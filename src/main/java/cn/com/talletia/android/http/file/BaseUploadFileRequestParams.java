/*
 * Builds request parameters that can carry file bodies alongside the plain string parameters of
 * BaseRequestParams, and turns them into an HTTP entity. String values go through the parent's put
 * and remove. Files are kept in a separate concurrent map keyed by field name, and remove clears a
 * key from both stores. getEntity decides at call time: with file bodies it emits a multipart
 * entity holding each text parameter as a UTF-8 part followed by each file part, otherwise it
 * returns the parent's entity unchanged.
 */
package cn.com.talletia.android.http.file;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.http.handler.BaseRequestParams;

import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class BaseUploadFileRequestParams extends BaseRequestParams {

    private static final String TAG = BaseUploadFileRequestParams.class.getSimpleName();

    /**
     * Both constructors create this map, so it is non-null once construction finishes; the same
     * key may appear here and among the string parameters at once.
     */
    protected ConcurrentHashMap<String, UploadFileBody> uploadFileBodyParams;

    public BaseUploadFileRequestParams(final Map<String, String> urlParams) {
        super(urlParams);
        initUploadFileBodyParams();

    }

    public BaseUploadFileRequestParams() {
        super();

        initUploadFileBodyParams();
    }

    @Override
    public List<BasicNameValuePair> getParamsList() {
        return super.getParamsList();
    }

    private void initUploadFileBodyParams() {
        uploadFileBodyParams = new ConcurrentHashMap<String, UploadFileBody>();

    }

    @Override
    public void put(String key, String value) {
        super.put(key, value);
    }

    /**
     * Adds a file body; null keys or bodies are ignored.
     */
    public void put(String key,
                    UploadFileBody uploadFileBody) throws FileNotFoundException {
        // ConcurrentHashMap throws NullPointerException on a null key or value, so this guard
        // turns such calls into silent no-ops instead.
        if (key != null && uploadFileBody != null) {
            uploadFileBodyParams.put(key, uploadFileBody);
        }
    }

    @Override
    public void remove(String key) {
        super.remove(key);
        uploadFileBodyParams.remove(key);
    }

    /**
     * Returns a multipart entity when file bodies are present, otherwise the
     * plain entity of the parent.
     */
    public HttpEntity getEntity() {
        HttpEntity ent = null;

        if (!StringUtil.isEmptyObj(uploadFileBodyParams)) {

            Log.d(TAG, "getEntity with uploadFileBodyParams ...");

            MultipartEntity entity = new MultipartEntity();

            List<BasicNameValuePair> lstNV = getParamsList();
            for (BasicNameValuePair item : lstNV) {
                // A failing text part is logged and skipped, so the remaining parameters and all
                // file parts are still added.
                try {
                    entity.addPart(item.getName(),
                                   new StringBody(item.getValue(), Charset.forName("UTF-8")));
                } catch (Exception e) {
                    Log.d(TAG, "getEntity addPart error", e);
                }
            }

            // ConcurrentHashMap iteration has no fixed order, so file parts follow the text parts
            // in an order that need not match the order of the put calls.
            for (Map.Entry<String, UploadFileBody> entry : uploadFileBodyParams.entrySet()) {
                UploadFileBody file = entry.getValue();

                entity.addPart(entry.getKey(), file);
            }

            ent = entity;
        } else {
            Log.d(TAG, "getEntity without uploadFileBodyParams ...");

            ent = super.getEntity();
        }

        return ent;
    }

}

/*
 * Turns loopj callbacks into typed callbacks for the API layer. The context must be set by
 * HttpManager.post before the request starts, because it is used for the progress and error
 * dialogs and for string lookups. onStart and onFinish bracket each request with the progress
 * dialog. onSuccess decodes the body and parses it into the response class the subclass declares,
 * and onFailure reports the error before showing an alert. Subclasses override the Trans and error
 * hooks, and the default hooks only log.
 */
package cn.com.talletia.android.http.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.JsonUtil;
import cn.com.talletia.android.http.model.BaseHttpResponse;
import cn.com.talletia.android.resource.util.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * 接口应答处理：把应答 JSON 解析为 T（由子类的泛型参数确定），
 * RC 为成功时回调 onSuccessTrans，否则（含无法解析）回调 onFailureTrans；
 * 网络/HTTP 错误时依次回调 onFailure、onPopUpHttpErrorDialogPre，再弹出错误框。
 * isShowDialogFlag 为 true 且上下文是 Activity 时，请求期间显示进度框。
 */
public class BaseAsyncHttpResponseHandler<T extends BaseHttpResponse> extends AsyncHttpResponseHandler {

    private static final String TAG = BaseAsyncHttpResponseHandler.class.getSimpleName();

    /**
     * Defaults to true, so the no-argument constructor shows dialogs whenever the context is a
     * live Activity.
     */
    protected boolean isShowDialogFlag = true;

    protected Context context;

    private ProgressDialog progressDialog;

    public BaseAsyncHttpResponseHandler() {
        super();
    }

    public BaseAsyncHttpResponseHandler(boolean isShowDialogFlag) {
        super();
        this.isShowDialogFlag = isShowDialogFlag;
    }

    /** 由 HttpManager 在发送请求时设置 */
    public void setContext(Context context) {
        this.context = context;
    }

    public void onSuccessTrans(T responseModelVO) {
        Log.d(TAG, "onSuccessTrans " + JsonUtil.toJson(responseModelVO));
    }

    public void onFailureTrans(T responseModelVO) {
        Log.d(TAG, "onFailureTrans " + JsonUtil.toJson(responseModelVO));
    }

    public void onFailure(Throwable th, String content) {
        Log.w(TAG, "onFailure " + content, th);
    }

    /** 弹出网络错误框之前的回调 */
    public void onPopUpHttpErrorDialogPre(String strTitle, String strCode, String strMsg) {
    }

    @Override
    public void onStart() {
        // Dialogs are shown only for an Activity that is not finishing; an exception from show is
        // logged and does not stop the request.
        if (isShowDialogFlag && isActivityAlive()) {
            try {
                // Indeterminate and not cancelable, so the user cannot dismiss it before onFinish
                // runs.
                progressDialog = ProgressDialog.show(context, null, resourceString("common_loading_text"), true, false);
            } catch (RuntimeException e) {
                Log.w(TAG, "show progress dialog error", e);
            }
        }
    }

    @Override
    public void onFinish() {
        // Dismissal is guarded in case the Activity has gone away; the field is cleared so that a
        // reused handler never dismisses an old dialog.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (RuntimeException e) {
                Log.w(TAG, "dismiss progress dialog error", e);
            }
            progressDialog = null;
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String content = bodyText(responseBody);
        Log.d(TAG, "onSuccess " + getRequestURI() + " " + content);
        // fromJson gives null for an empty or malformed body; that case and any RC other than "0"
        // both go to onFailureTrans, which may therefore receive null.
        T vo = JsonUtil.fromJson(content, getResponseClass());
        if (vo != null && vo.getSuccessful()) {
            onSuccessTrans(vo);
        } else {
            onFailureTrans(vo);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // The subclass hook runs first with the body text, which is null when the server sent no
        // body.
        onFailure(error, bodyText(responseBody));
        String strTitle = resourceString("common_dialog_title_info");
        // Status 0 means no HTTP reply arrived, for example on a timeout, and is shown as -1;
        // otherwise the real code, such as 500, is shown.
        String strCode = statusCode == 0 ? "-1" : String.valueOf(statusCode);
        String strMsg = resourceString("common_communication_fail");
        onPopUpHttpErrorDialogPre(strTitle, strCode, strMsg);
        // The alert reads like "message (500)" and is skipped without a live Activity, though the
        // hooks above still run.
        if (isShowDialogFlag && isActivityAlive()) {
            new AlertDialog.Builder(context).setTitle(strTitle)
                    .setMessage(strMsg + " (" + strCode + ")")
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    private boolean isActivityAlive() {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    private String resourceString(String name) {
        // Without a context, the resource name itself, for example common_loading_text, is
        // returned, matching ResourceUtil's fallback for a missing string.
        return context == null ? name : new ResourceUtil(context).getResourceString(name);
    }

    private String bodyText(byte[] body) {
        if (body == null) {
            return null;
        }
        try {
            // The handler's charset is tried first; if the JVM does not support it, the platform
            // default charset is used.
            return new String(body, getCharset());
        } catch (UnsupportedEncodingException e) {
            return new String(body);
        }
    }

    /**
     * 沿子类的泛型父类链求出 T 的实际类型
     */
    @SuppressWarnings("unchecked")
    private Class<T> getResponseClass() {
        // bindings maps each type variable met on the way up to its actual argument, replacing a
        // variable already bound lower in the chain with its binding.
        Map<TypeVariable<?>, Type> bindings = new HashMap<TypeVariable<?>, Type>();
        Class<?> c = getClass();
        // Walks from the runtime class up to this class. For class MyHandler extends
        // CheckNetAsyncHttpResponseHandler<R>, the first step binds the CheckNet T to R, and the
        // next step binds this class's T to the CheckNet T, which resolves to R.
        while (c != null && c != BaseAsyncHttpResponseHandler.class) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) sup;
                Class<?> raw = (Class<?>) pt.getRawType();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                Type[] args = pt.getActualTypeArguments();
                for (int i = 0; i < vars.length; i++) {
                    Type a = args[i];
                    if (a instanceof TypeVariable && bindings.containsKey(a)) {
                        a = bindings.get(a);
                    }
                    bindings.put(vars[i], a);
                }
                // Continuing from the raw type keeps that declaration's type variables available
                // for the next level.
                c = raw;
            } else {
                c = c.getSuperclass();
            }
        }
        // An anonymous subclass such as the one in EMMConfigManager resolves in one step. A raw
        // subclass or an unresolved variable falls back to BaseHttpResponse, so only RC and RM get
        // parsed.
        Type t = bindings.get(BaseAsyncHttpResponseHandler.class.getTypeParameters()[0]);
        if (t instanceof ParameterizedType) {
            t = ((ParameterizedType) t).getRawType();
        }
        return (Class<T>) (t instanceof Class ? t : BaseHttpResponse.class);
    }
}

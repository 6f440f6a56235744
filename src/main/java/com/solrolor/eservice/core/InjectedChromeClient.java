/*
 * A WebChromeClient that lets page JavaScript call static Java methods. The constructor indexes
 * qualifying methods of injectedCls by a signature of name plus parameter kinds and builds a
 * script defining one window object with a function per method name; onProgressChanged loads that
 * script into each page. Each JS call encodes its argument types into the same signature and sends
 * it through prompt(), and onJsPrompt finds the method, converts the arguments, invokes it and
 * answers with JSON that the script unwraps or throws on. Function arguments stay queued in the
 * page and reach Java as JsCallback ids.
 */
package com.solrolor.eservice.core;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.solrolor.eservice.common.cusview.ProgressWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * JS与Java的桥：页面加载时注入名为injectedName的JS对象，其方法对应injectedCls中
 * 第一个参数为WebView的public static方法；JS调用经prompt到达onJsPrompt，在此反射调用并把结果返回页面。
 * JS传入的函数在Java中是JsCallback，apply时回到页面。
 */
public class InjectedChromeClient extends WebChromeClient {

	private static final String TAG = "InjectedChromeClient";

	private final String injectedName;
	/**
	 * Keyed by signature such as getInfo_S_N, one method per signature.
	 */
	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final String preloadJs;
	private boolean isInjected;

	public InjectedChromeClient(String injectedName, Class injectedCls) {
		this.injectedName = injectedName;
		StringBuilder names = new StringBuilder();
		for (Method method : injectedCls.getDeclaredMethods()) {
			Class<?>[] types = method.getParameterTypes();
			// Modifiers must be exactly public and static, so a final or synchronized method is
			// skipped; the first parameter must be WebView, which call fills with the calling
			// view.
			if (method.getModifiers() != (Modifier.PUBLIC | Modifier.STATIC) || types.length == 0
					|| types[0] != WebView.class) {
				continue;
			}
			String sign = signOf(method.getName(), types);
			// Methods with other parameter types are skipped, and for a repeated signature
			// whichever getDeclaredMethods lists first is kept.
			if (sign == null || methods.containsKey(sign)) {
				continue;
			}
			methods.put(sign, method);
			// Each name goes into the JS list once even with several overloads, since the page
			// picks the overload by signature; the quotes stop one name matching inside a longer
			// one.
			if (names.indexOf("'" + method.getName() + "'") < 0) {
				names.append(names.length() == 0 ? "" : ",").append('\'').append(method.getName()).append('\'');
			}
		}
		preloadJs = buildPreloadJs(names.toString());
	}

	/**
	 * 方法签名：名字加每个参数的类型字母（S字符串 N数字 B布尔 O对象 F函数）
	 */
	private static String signOf(String name, Class<?>[] types) {
		StringBuilder sb = new StringBuilder(name);
		// Starts at 1 to skip the WebView: foo(WebView, String, int, JsCallback) gives foo_S_N_F.
		// int, long, float and double all give N, so foo(WebView, int) and foo(WebView, long)
		// share one signature.
		for (int i = 1; i < types.length; i++) {
			Class<?> t = types[i];
			if (t == String.class) {
				sb.append('_').append('S');
			} else if (t == int.class || t == long.class || t == float.class || t == double.class) {
				sb.append('_').append('N');
			} else if (t == boolean.class) {
				sb.append('_').append('B');
			} else if (t == JSONObject.class) {
				sb.append('_').append('O');
			} else if (t == JsCallback.class) {
				sb.append('_').append('F');
			} else {
				return null;
			}
		}
		return sb.toString();
	}

	private String buildPreloadJs(String names) {
		String n = injectedName;
		// The script returns early if the object already exists, so loading it twice on one page
		// changes nothing. Functions are stored in queue and sent as their index, null and
		// undefined go as null with S, and other primitives as strings. callback is what
		// JsCallback reaches: first argument the queue index, second a flag that keeps the
		// function, and a falsy flag deletes it after this call. A reply code other than 200
		// throws in the page.
		return "javascript:(function(b){if(b." + n + "){return;}"
				+ "var o={queue:[],callback:function(){var a=Array.prototype.slice.call(arguments,0);"
				+ "var i=a.shift();var p=a.shift();var f=this.queue[i];if(!p){delete this.queue[i];}"
				+ "if(f){f.apply(this,a);}}};"
				+ "var names=[" + names + "];"
				+ "names.forEach(function(m){o[m]=function(){var sign=m;var args=[];"
				+ "for(var i=0;i<arguments.length;i++){var v=arguments[i];var t=typeof v;"
				+ "if(t=='function'){var id=o.queue.length;o.queue[id]=v;args.push(id);sign+='_F';}"
				+ "else if(t=='number'){args.push(v);sign+='_N';}"
				+ "else if(t=='boolean'){args.push(v);sign+='_B';}"
				+ "else if(t=='object'&&v!==null){args.push(v);sign+='_O';}"
				+ "else{args.push(v==null?null:String(v));sign+='_S';}}"
				+ "var r=JSON.parse(prompt(JSON.stringify({method:sign,args:args})));"
				+ "if(r.code!=200){throw '" + n + " call error, code:'+r.code+', message:'+r.result;}"
				+ "return r.result;};});"
				+ "b." + n + "=o;})(window);";
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// Alerts are confirmed at once and no dialog is shown.
		result.confirm();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (view instanceof ProgressWebView) {
			((ProgressWebView) view).setProgress(newProgress);
		}
		// 新页面开始加载时重新注入
		if (newProgress <= 25) {
			// Reports of 10, 40, 80 and 100 inject once, at 40; a later page that reports 10
			// clears the flag so it is injected again.
			isInjected = false;
		} else if (!isInjected) {
			view.loadUrl(preloadJs);
			isInjected = true;
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// The prompt is answered with the call's JSON reply instead of a dialog, and JS gets it as
		// prompt()'s return value.
		result.confirm(call(view, message));
		return true;
	}

	/**
	 * 执行JS的调用请求 {"method":签名,"args":[...]}，返回 {"code":200,"result":结果} 或错误码
	 */
	private String call(WebView view, String message) {
		try {
			JSONObject req = new JSONObject(message);
			String sign = req.getString("method");
			JSONArray args = req.getJSONArray("args");
			Method method = methods.get(sign);
			if (method == null) {
				return result(500, "method (" + sign + ") not found");
			}
			Class<?>[] types = method.getParameterTypes();
			// values[0] is the WebView, so JS argument k fills Java parameter k + 1.
			Object[] values = new Object[types.length];
			values[0] = view;
			for (int i = 1; i < types.length; i++) {
				Class<?> t = types[i];
				int k = i - 1;
				if (t == String.class) {
					// JSON null becomes Java null for strings; numbers come through the JSON
					// getters, with float narrowed from double.
					values[i] = args.isNull(k) ? null : args.getString(k);
				} else if (t == int.class) {
					values[i] = args.getInt(k);
				} else if (t == long.class) {
					values[i] = args.getLong(k);
				} else if (t == float.class) {
					values[i] = (float) args.getDouble(k);
				} else if (t == double.class) {
					values[i] = args.getDouble(k);
				} else if (t == boolean.class) {
					values[i] = args.getBoolean(k);
				} else if (t == JSONObject.class) {
					values[i] = args.getJSONObject(k);
				} else {
					// Only JsCallback can reach here, since signOf admits no other type; the page
					// sent the queue index of the function.
					values[i] = new JsCallback(view, injectedName, args.getInt(k));
				}
			}
			// The method is static, so the target is null. Bad arguments, or an exception from the
			// method wrapped in InvocationTargetException and unwrapped by getCause, give code
			// 500.
			return result(200, method.invoke(null, values));
		} catch (Exception e) {
			Log.e(TAG, "call failed: " + message, e);
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			return result(500, "method execute error: " + cause);
		}
	}

	private static String result(int code, Object value) {
		try {
			JSONObject res = new JSONObject();
			res.put("code", code);
			// Values JSONObject can hold are stored as they are; any other object is serialized by
			// Gson and parsed back, so a list arrives in the page as a JSON array.
			if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
					|| value instanceof JSONObject || value instanceof JSONArray) {
				res.put("result", value == null ? JSONObject.NULL : value);
			} else {
				res.put("result", new JSONTokener(new Gson().toJson(value)).nextValue());
			}
			return res.toString();
		} catch (JSONException e) {
			// A fixed reply when building the JSON fails, so the page always gets something it can
			// parse.
			return "{\"code\":500,\"result\":\"json error\"}";
		}
	}
}

// Stands in for the e-service platform's data side (members, catering, orders, user centre):
// an in-memory store seeded from stubs/data/eservice.json that does the work of each call the
// app posts through ConnectUtil. Answers use the envelope core.AsyncCallBack reads:
// {"code":"0"|"1"|"2","msg":...,"data":{...}}; a rejected input is code "0" with data.state "1"
// and data.msg, which the screens show.
package stubserver.eservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

final class EServiceStore {

	/** An answer: the whole envelope. */
	static final class Reply {
		final JsonObject body = new JsonObject();
	}

	private final JsonObject db;
	private final Map<String, String> tokens = new HashMap<>();      // token -> mid
	private final Map<String, String> smsCodes = new HashMap<>();    // mobile -> code
	private final List<JsonObject> feedback = new ArrayList<>();
	private final Map<String, String> images = new HashMap<>();      // name -> base64 data
	private final Map<String, JsonObject> trades = new HashMap<>();  // trade number -> oids, total, payType
	private final Random random = new Random();
	private int nextId = 10000;
	private final Path downloads;

	EServiceStore(Path dataFile) throws Exception {
		downloads = dataFile.toAbsolutePath().getParent().resolve("download");
		db = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
		for (String k : new String[] {"rejects", "withdrawals"}) {
			if (!db.has(k)) db.add(k, new JsonArray());
		}
	}

	synchronized List<JsonObject> feedback() { return new ArrayList<>(feedback); }
	synchronized String smsCode(String mobile) { return smsCodes.get(mobile); }
	synchronized boolean hasSession(String token) { return tokens.containsKey(token); }
	/** A file of the download folder beside the data file (the update package the version entry names); null when none. */
	byte[] download(String name) {
		try {
			Path f = downloads.resolve(name).normalize();
			return f.startsWith(downloads) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
		} catch (Exception e) {
			return null;
		}
	}
	synchronized JsonObject trade(String tradeNo) { return trades.get(tradeNo); }
	/** The web mall's view of a token: its member, null for a missing or unknown token. */
	synchronized JsonObject memberOf(String token) { String mid = tokens.get(token); return mid == null ? null : member(mid).deepCopy(); }
	/** The web mall's orders (data file: mallOrders). */
	synchronized JsonArray mallOrders() { return db.has("mallOrders") ? arr("mallOrders").deepCopy() : new JsonArray(); }
	synchronized byte[] image(String name) {
		String data = images.get(name);
		return data == null ? null : java.util.Base64.getMimeDecoder().decode(data);
	}

	// ---- envelope ----

	static JsonObject envelope(String code, String msg, JsonObject data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		o.add("data", data == null ? new JsonObject() : data);
		return o;
	}

	private static JsonObject ok(String msg) {
		JsonObject d = new JsonObject();
		d.addProperty("state", "0");
		d.addProperty("msg", msg);
		return d;
	}

	/** A rejected input: state "1" and the message the screen shows. */
	private static JsonObject refuse(String msg) {
		JsonObject d = new JsonObject();
		d.addProperty("state", "1");
		d.addProperty("msg", msg);
		d.addProperty("message", msg);
		return d;
	}

	private static final class NeedLogin extends RuntimeException {
	}

	// ---- small helpers ----

	private JsonArray arr(String k) { return db.getAsJsonArray(k); }

	private static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String p(Map<String, JsonElement> in, String... keys) {
		for (String k : keys) {
			JsonElement e = in.get(k);
			if (e != null && !e.isJsonNull()) {
				String v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
				if (!v.isEmpty()) return v;
			}
		}
		return "";
	}

	private static int num(String v, int dflt) {
		try { return (int) Double.parseDouble(v); } catch (Exception e) { return dflt; }
	}

	private static double dbl(String v) {
		try { return Double.parseDouble(v); } catch (Exception e) { return 0; }
	}

	private JsonObject find(String k, Predicate<JsonObject> test) {
		for (JsonElement e : arr(k)) if (test.test(e.getAsJsonObject())) return e.getAsJsonObject();
		return null;
	}

	private JsonArray filter(String k, Predicate<JsonObject> test) {
		JsonArray out = new JsonArray();
		for (JsonElement e : arr(k)) if (test.test(e.getAsJsonObject())) out.add(e.getAsJsonObject().deepCopy());
		return out;
	}

	private static JsonArray page(JsonArray all, int index, int size) {
		if (size <= 0) return all;
		JsonArray out = new JsonArray();
		for (int i = index * size; i < Math.min(all.size(), (index + 1) * size); i++) out.add(all.get(i));
		return out;
	}

	private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
	private static String fmt(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }

	/** The day of a time the screens send ("2024-3-5 12:00:00" or "2024-03-05"), as yyyy-MM-dd; today when none. */
	private static String day(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-M-d").parse(time.trim().split(" ")[0]));
		} catch (java.text.ParseException | ArrayIndexOutOfBoundsException e) {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}
	}

	private static JsonObject timeObj(long ms) {
		JsonObject t = new JsonObject();
		t.addProperty("time", ms);
		return t;
	}

	private static String md5(String v) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(v.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized String newId() { return String.valueOf(++nextId); }

	private JsonObject member(String midOrAccount) {
		if (midOrAccount.isEmpty()) return null;
		return find("members", m -> midOrAccount.equals(s(m, "mid")) || midOrAccount.equals(s(m, "account")));
	}

	private JsonObject shop(String sid) { return find("shops", o -> sid.equals(s(o, "sid"))); }

	/** The member the token was issued to; a missing or unknown token asks for a new login. */
	private JsonObject login(String token) {
		String mid = tokens.get(token);
		JsonObject m = mid == null ? null : member(mid);
		if (m == null) throw new NeedLogin();
		return m;
	}

	// ---- dispatch ----

	/** Handles one call: path as posted (no leading slash), its parameters and the token sent. */
	synchronized JsonObject handle(String path, Map<String, JsonElement> in, String token) {
		try {
			JsonObject data = route(path, in, token);
			if (data == null) return envelope("1", "接口不存在：" + path, refuse("接口不存在"));
			JsonObject env = envelope("0", "成功", data);
			if (data.has("ucentermes")) env.add("ucentermes", data.remove("ucentermes"));
			return env;
		} catch (NeedLogin e) {
			return envelope("2", "登录已失效，请重新登录", refuse("登录已失效，请重新登录"));
		}
	}

	private JsonObject route(String path, Map<String, JsonElement> in, String token) {
		if (path.startsWith("member/1234/getMemberInfo/")) return memberInfo(login(token), path.substring(26));
		if (path.startsWith("order/1234/confirmDelivery/returnId/")) return confirmDelivery(login(token), path.substring(36));
		switch (path) {
		// --- member: login, profile, password ---
		case "member/1234/loginCenter": return loginCenter(in);
		case "member/1234/loginOutCenter": tokens.remove(token); return ok("已退出登录");
		case "member/1234/bindPush": login(token).addProperty("pushDevice", p(in, "deviceNO")); return ok("绑定成功");
		case "member/1234/getMemberInfoCenter": return memberInfo(login(token), p(in, "mid"));
		case "member/1234/updateMemberCenter": return updateMember(login(token), in);
		case "member/1234/updateMemberPwd": return updatePwd(in, token);
		case "member/1234/backPwd": return backPwd(in);
		case "mobilesendcode/1234/mobilesendcode": return sendCode(in);
		// --- member: addresses, points, capital, feedback ---
		case "member/1234/getAddrCenter":
		case "common/1234/address/list": return addressList(login(token));
		case "member/1234/addAddrCenter": return saveAddr(login(token), in, false);
		case "member/1234/editAddrCenter": return saveAddr(login(token), in, true);
		case "member/1234/delAddrCenter": return delAddr(login(token), p(in, "id"));
		case "info/1234/userInfo/queryAddresses": return takeoutAddresses(login(token));
		case "info/1234/userInfo/saveAddress": return saveTakeoutAddr(login(token), in);
		case "info/1234/userInfo/delAddress": return delAddr(login(token), p(in, "addr_id", "id"));
		case "common/1234/getAddrCenterByPid": return regions(p(in, "pid"));
		case "member/1234/memberGoldLog/list": return goldLog(login(token), in);
		case "member/1234/getMemberCapitalApply": return capitalApply(login(token), in);
		case "member/12/suggesstions/addFeedback": return addFeedback(in);
		case "upload/1234/img/uploadImg":
		case "upload/1234/img/uploadImgCenter": return upload(login(token), in);
		// --- member: catering orders ---
		case "member/1234/memberCaterOrderList": return memberOrders(login(token), in);
		case "member/1234/caterOrderInfo": return memberOrderInfo(login(token), p(in, "id"));
		case "member/1234/updateOrder": return updateOrder(login(token), p(in, "id"), p(in, "handleStatus"));
		case "info/1234/userInfo/cancelOrder": return updateOrder(login(token), p(in, "id"), "1");
		case "member/1234/doRefund": return refund(login(token), p(in, "id", "orderCode"));
		case "orderPlus/1234/queryUserCateringOrders": return plusOrders(login(token), in);
		case "orderPlus/1234/queryUserCateringOrder": return plusOrder(login(token), p(in, "orderCode", "order_code", "id"));
		case "orderPlus/1234/cancelOrder": return updateOrder(login(token), p(in, "orderIds", "id", "orderCodes", "orderCode"), "1");
		case "orderPlus/1234/confiomOrder": return confirmOrder(login(token), p(in, "id", "orderId", "orderCode"));
		case "orderPlus/1234/saveOrder4Box": return saveOrder(login(token), in, "box");
		case "orderPlus/1234/saveOrder4Group": return saveOrder(login(token), in, "group");
		case "orderPlus/1234/saveOrder4SetMenu": return saveOrder(login(token), in, "setMenu");
		case "orderPlus/1234/saveOrder4Takeout": return saveOrder(login(token), in, "takeout");
		case "catering/1234/catering/queryOrderStatus": return orderStatus(login(token), p(in, "orderCode", "order_code", "id"));
		case "payPlus/1234/pay": return pay(login(token), in);
		// --- returns of mall goods ---
		case "rejectGoods/1234/reject/canReturn": return canReturn(login(token), in);
		case "rejectGoods/1234/reject/add": return addReject(login(token), in);
		case "rejectGoods/1234/reject/list": return rejectList(login(token), in);
		case "rejectGoods/1234/reject/info": return rejectInfo(login(token), p(in, "id"));
		case "reject/1234/deliver": return deliver(login(token), in);
		case "common/1234/getZrLogisticsList": { JsonObject d = ok("成功"); d.add("result", arr("logistics")); return d; }
		// --- common: version, headlines, adverts ---
		case "common/1234/getVersionCenter": return version(in);
		case "common/1234/csActive/listForAll": return headlines(in);
		case "common/1234/csActive/detail": return headline(p(in, "id"));
		case "common/1234/getImageAdvForKey": return adverts(p(in, "key"));
		case "common/1234/getImageAdvForKeyCenter": return zones(in);
		case "common/1234/html5Adv": { JsonObject d = ok("成功"); JsonObject r = new JsonObject(); r.addProperty("context", s(db, "html5Adv")); d.add("result", r); return d; }
		case "member/1234/dataCodeGroupList": { JsonObject d = ok("成功"); d.add("result", arr("cities")); return d; }
		// --- catering ---
		case "catering/1234/catering/queryCateringShops":
		case "catering/1234/catering/queryStoreList":
		case "catering/1234/catering/queryCateringList": return shops(in);
		case "catering/1234/catering/queryCateringOptions": { JsonObject d = ok("成功"); JsonObject o = new JsonObject(); o.add("cateClass", arr("cateClasses")); d.add("data", o); return d; }
		case "catering/1234/catering/queryBoxReservationList": return reservations(in, true);
		case "catering/1234/catering/qureyGroupMealsReservationList": return reservations(in, false);
		case "catering/1234/catering/queryBoxDetails": return boxDetails(p(in, "boxId"));
		case "catering/1234/catering/BoxChooseMenu": return boxMenu(sidOf(p(in, "mid", "shopId")));
		case "catering/1234/catering/boxCustomizeService": return services("box", p(in, "mid"));
		case "catering/1234/catering/groupMealsCustomizeService": return services("group", p(in, "mid"));
		case "catering/1234/catering/GroupMealByFigure": return figures(p(in, "mid", "shopId"), "2".equals(p(in, "imgType")), false);
		case "catering/1234/catering/queryShufflingFigure": return figures(p(in, "mid", "shopId"), "2".equals(p(in, "type")), true);
		case "catering/1234/catering/qureyGroupMealsDetails": return groupMeal(p(in, "foodsId", "id"), p(in, "time"));
		case "catering/1234/catering/qureyFoodItem": return foodItem(p(in, "sid", "id"));
		case "catering/1234/catering/qureyComments": return comments(in);
		case "catering/1234/catering/addComment": return addComment(login(token), in);
		case "catering/1234/setMenu/getMenuDetails": return setMenu(p(in, "gid", "id"));
		case "catering/1234/setMenu/getMenuList": { JsonObject d = ok("成功"); String sid = sidOf(p(in, "sid")); d.add("data", filter("setMenus", x -> sid.equals(s(x, "shopId")))); return d; }
		default: return null;
		}
	}

	// ---- member ----

	private JsonObject uapp(JsonObject m) {
		JsonObject u = new JsonObject();
		u.addProperty("member_id", s(m, "account"));
		u.addProperty("mid", s(m, "mid"));
		u.addProperty("account", s(m, "account"));
		u.addProperty("user_name", s(m, "name"));
		u.addProperty("nickname", s(m, "nickName"));
		u.addProperty("nickName", s(m, "nickName"));
		u.addProperty("phone", s(m, "mobile"));
		u.addProperty("mobile", s(m, "mobile"));
		u.addProperty("email", s(m, "email"));
		u.addProperty("sex", s(m, "sex"));
		u.addProperty("birthday", s(m, "birthDay"));
		u.addProperty("user_image", s(m, "headImg"));
		u.addProperty("headImg", s(m, "headImg"));
		return u;
	}

	private JsonObject loginCenter(Map<String, JsonElement> in) {
		String account = p(in, "account"), pwd = p(in, "password");
		if (account.isEmpty() || pwd.isEmpty()) return refuse("账号或密码不能为空");
		JsonObject m = find("members", o -> account.equals(s(o, "account")) || account.equals(s(o, "mobile")));
		if (m == null || !pwd.equals(s(m, "password"))) return refuse("账号或密码错误");
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, s(m, "mid"));
		m.addProperty("pushDevice", p(in, "jp_device_no"));
		JsonObject d = ok("登录成功");
		d.addProperty("token", token);
		JsonObject info = new JsonObject();
		info.addProperty("mid", s(m, "mid"));
		info.addProperty("account", s(m, "account"));
		d.add("memberInfo", info);
		JsonObject res = new JsonObject();
		res.add("member", uapp(m));
		res.addProperty("access", s(m, "access"));
		res.addProperty("frozen", s(m, "frozen"));
		JsonObject uc = new JsonObject();
		uc.add("result", res);
		d.add("ucentermes", uc);
		return d;
	}

	private JsonObject memberInfo(JsonObject me, String mid) {
		JsonObject m = member(mid);
		if (m == null) return refuse("用户不存在");
		if (m != me) return refuse("无权查看该用户信息");
		JsonObject d = ok("成功");
		d.add("baseMemberInfo", uapp(m));
		for (String k : new String[] {"headImg", "account", "nickName", "mobile"}) d.addProperty(k, s(m, k));
		return d;
	}

	private JsonObject updateMember(JsonObject m, Map<String, JsonElement> in) {
		String key = p(in, "key");
		String[][] fields = {{"1", "nickName", "nickName"}, {"2", "name", "name"}, {"5", "mail", "email"}, {"3", "sex", "sex"}, {"4", "birthDay", "birthDay"}};
		for (String[] f : fields) {
			if (f[0].equals(key)) {
				String v = p(in, f[1]);
				if (v.isEmpty()) return refuse("修改内容不能为空");
				if (key.equals("5") && !v.contains("@")) return refuse("邮箱格式不正确");
				if (key.equals("3") && !v.matches("[013]")) return refuse("性别有误"); // the app's codes: 0 woman, 1 man, 3 secret
				m.addProperty(f[2], v);
				return ok("修改成功");
			}
		}
		if ("8".equals(key)) {
			String phone = p(in, "phone"), code = p(in, "code");
			if (!phone.matches("1\\d{10}")) return refuse("请输入正确的手机号码");
			if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return refuse("验证码错误");
			smsCodes.remove(phone);
			m.addProperty("mobile", phone);
			return ok("手机号码绑定成功");
		}
		return refuse("未知的修改项");
	}

	private JsonObject updatePwd(Map<String, JsonElement> in, String token) {
		String key = p(in, "key"), newPwd = p(in, "newPwd");
		if ("6".equals(key)) {
			JsonObject m = login(token);
			if (p(in, "oldPwd").isEmpty() || newPwd.isEmpty()) return refuse("密码不能为空");
			if (!p(in, "oldPwd").equals(s(m, "password"))) return refuse("原密码错误");
			m.addProperty("password", newPwd);
			tokens.values().removeIf(mid -> mid.equals(s(m, "mid")));
			return ok("密码修改成功，请重新登录");
		}
		if ("7".equals(key)) return resetPwd(p(in, "account"), newPwd, newPwd, p(in, "code"));
		return refuse("未知的修改项");
	}

	private JsonObject backPwd(Map<String, JsonElement> in) {
		return resetPwd(p(in, "account"), p(in, "pwd"), p(in, "repwd"), p(in, "code"));
	}

	private JsonObject resetPwd(String account, String pwd, String repwd, String code) {
		JsonObject m = find("members", o -> account.equals(s(o, "account")) || account.equals(s(o, "mobile")));
		if (m == null) return refuse("该账号不存在");
		if (pwd.isEmpty()) return refuse("密码不能为空");
		if (!pwd.equals(repwd)) return refuse("两次输入的密码不一致");
		if (code.isEmpty() || !code.equals(smsCodes.get(s(m, "mobile")))) return refuse("验证码错误");
		smsCodes.remove(s(m, "mobile"));
		m.addProperty("password", pwd);
		return ok("密码重置成功");
	}

	private JsonObject sendCode(Map<String, JsonElement> in) {
		String mobile = p(in, "mobile"), type = p(in, "type");
		if (!mobile.matches("1\\d{10}")) return refuse("请输入正确的手机号码");
		boolean known = find("members", o -> mobile.equals(s(o, "mobile"))) != null;
		if ("2".equals(type) && !known) return refuse("该手机号码未注册");
		if ("5".equals(type) && known) return refuse("该手机号码已被绑定");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		JsonObject d = ok("验证码已发送");
		d.addProperty("code", code);
		d.addProperty("Md5code", md5(code));
		return d;
	}

	// ---- addresses ----

	private JsonObject addressList(JsonObject m) {
		JsonArray list = filter("addresses", a -> s(m, "mid").equals(s(a, "mid")));
		JsonObject d = ok("成功");
		d.addProperty("rowCount", list.size());
		d.add("addressList", list);
		return d;
	}

	private JsonObject saveAddr(JsonObject m, Map<String, JsonElement> in, boolean edit) {
		JsonObject a;
		if (edit) {
			String id = p(in, "id");
			a = find("addresses", o -> id.equals(s(o, "id")) && s(m, "mid").equals(s(o, "mid")));
			if (a == null) return refuse("地址不存在");
		} else {
			a = new JsonObject();
			a.addProperty("id", newId());
			a.addProperty("mid", s(m, "mid"));
		}
		if (p(in, "name").isEmpty() || p(in, "mobile").isEmpty() || p(in, "address").isEmpty()) return refuse("请填写完整的收货信息");
		String[][] keys = {{"name", "name"}, {"mobile", "mobile"}, {"province", "province"}, {"city", "city"}, {"county", "county"},
				{"town", "town"}, {"province_name", "provinceName"}, {"city_name", "cityName"}, {"county_name", "countyName"},
				{"town_name", "town_name"}, {"address", "address"}, {"isdefault", "isdefault"}, {"postcode", "postcode"}};
		for (String[] k : keys) a.addProperty(k[1], p(in, k[0]));
		a.addProperty("remarks", "");
		if (!edit) arr("addresses").add(a);
		if ("1".equals(s(a, "isdefault"))) makeDefault(m, a);
		return ok(edit ? "地址修改成功" : "地址添加成功");
	}

	private void makeDefault(JsonObject m, JsonObject keep) {
		for (JsonElement e : arr("addresses")) {
			JsonObject o = e.getAsJsonObject();
			if (o != keep && s(m, "mid").equals(s(o, "mid"))) o.addProperty("isdefault", "0");
		}
	}

	private JsonObject delAddr(JsonObject m, String id) {
		JsonObject a = find("addresses", o -> id.equals(s(o, "id")) && s(m, "mid").equals(s(o, "mid")));
		if (a == null) return refuse("地址不存在");
		arr("addresses").remove(a);
		return ok("删除成功");
	}

	/** The takeout screens' view of the same addresses (their Address bean). */
	private JsonObject takeoutAddresses(JsonObject m) {
		JsonArray out = new JsonArray();
		for (JsonElement e : arr("addresses")) {
			JsonObject a = e.getAsJsonObject();
			if (!s(m, "mid").equals(s(a, "mid"))) continue;
			JsonObject t = new JsonObject();
			t.addProperty("addr_id", s(a, "id"));
			t.addProperty("member_id", s(m, "account"));
			t.addProperty("name", s(a, "name"));
			t.addProperty("mobile", s(a, "mobile"));
			t.addProperty("province", s(a, "provinceName"));
			t.addProperty("city", s(a, "cityName"));
			t.addProperty("region", s(a, "countyName"));
			t.addProperty("addr", s(a, "address"));
			t.addProperty("remarks", s(a, "remarks"));
			t.addProperty("def_addr", s(a, "isdefault"));
			t.addProperty("longitude", s(a, "longitude"));
			t.addProperty("dimension", s(a, "dimension"));
			out.add(t);
		}
		JsonObject d = ok("成功");
		d.add("result", out);
		return d;
	}

	private JsonObject saveTakeoutAddr(JsonObject m, Map<String, JsonElement> in) {
		String id = p(in, "addr_id");
		if (p(in, "name").isEmpty() || p(in, "mobile").isEmpty() || p(in, "addr").isEmpty()) return refuse("请填写完整的收货信息");
		JsonObject a = id.isEmpty() ? null : find("addresses", o -> id.equals(s(o, "id")) && s(m, "mid").equals(s(o, "mid")));
		if (a == null) {
			a = new JsonObject();
			a.addProperty("id", newId());
			a.addProperty("mid", s(m, "mid"));
			arr("addresses").add(a);
		}
		String[][] keys = {{"name", "name"}, {"mobile", "mobile"}, {"province", "provinceName"}, {"city", "cityName"},
				{"region", "countyName"}, {"addr", "address"}, {"remarks", "remarks"}, {"def_addr", "isdefault"},
				{"longitude", "longitude"}, {"dimension", "dimension"}};
		for (String[] k : keys) a.addProperty(k[1], p(in, k[0]));
		// 用户中心的地址编辑按地区编号读写，按名称找出编号
		String province = regionId(s(a, "provinceName"), "0"), city = regionId(s(a, "cityName"), province);
		a.addProperty("province", province);
		a.addProperty("city", city);
		a.addProperty("county", regionId(s(a, "countyName"), city));
		if (!a.has("postcode")) a.addProperty("postcode", "");
		if ("1".equals(s(a, "isdefault"))) makeDefault(m, a);
		JsonObject d = ok("保存成功");
		d.addProperty("addr_id", s(a, "id"));
		return d;
	}

	private String regionId(String title, String pid) {
		JsonObject r = find("regions", x -> title.equals(s(x, "title")) && pid.equals(s(x, "pid")));
		return r == null ? "" : s(r, "id");
	}

	private JsonObject regions(String pid) {
		JsonArray list = filter("regions", r -> pid.equals(s(r, "pid")));
		JsonObject d = ok("成功");
		d.addProperty("rowCount", String.valueOf(list.size()));
		d.add("dataList", list);
		return d;
	}

	// ---- points, capital, feedback, uploads ----

	private JsonObject goldLog(JsonObject m, Map<String, JsonElement> in) {
		JsonArray all = filter("goldLog", g -> s(m, "mid").equals(s(g, "mid")));
		JsonObject d = ok("成功");
		d.addProperty("gcInfoGold", s(m, "gold"));
		d.addProperty("rowCount", all.size());
		d.add("goldList", page(all, num(p(in, "pageIndex"), 0), num(p(in, "pageSize"), 0)));
		return d;
	}

	private JsonObject capitalApply(JsonObject m, Map<String, JsonElement> in) {
		String bank = p(in, "bankName"), account = p(in, "bankAccount"), name = p(in, "accountName");
		double amount = dbl(p(in, "capitals"));
		if (bank.isEmpty() || account.isEmpty() || name.isEmpty()) return refuse("请填写完整的银行卡信息");
		if (amount <= 0) return refuse("请输入正确的提现金额");
		if (amount > m.get("capital").getAsDouble()) return refuse("可提现金额不足");
		m.addProperty("capital", m.get("capital").getAsDouble() - amount);
		JsonObject w = new JsonObject();
		w.addProperty("mid", s(m, "mid"));
		w.addProperty("bankName", bank);
		w.addProperty("bankAccount", account);
		w.addProperty("accountName", name);
		w.addProperty("capitals", amount);
		w.addProperty("time", now());
		arr("withdrawals").add(w);
		return ok("提现申请已提交");
	}

	private JsonObject addFeedback(Map<String, JsonElement> in) {
		if (p(in, "information").isEmpty()) return refuse("请输入反馈内容");
		JsonObject f = new JsonObject();
		for (String k : new String[] {"mid", "phoneNumber", "information", "complainCategory"}) f.addProperty(k, p(in, k));
		f.addProperty("time", now());
		feedback.add(f);
		return ok("感谢您的反馈");
	}

	private JsonObject upload(JsonObject m, Map<String, JsonElement> in) {
		String data = p(in, "imgData"), name = p(in, "imgName");
		if (data.isEmpty() || name.isEmpty()) return refuse("图片不能为空");
		try {
			java.util.Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			return refuse("图片数据有误");
		}
		String stored = s(m, "mid") + "_" + name;
		images.put(stored, data);
		String url = EServiceServer.baseUrl() + "upload/img/" + stored;
		if ("memLogo".equals(p(in, "type"))) m.addProperty("headImg", url);
		JsonObject d = ok("上传成功");
		d.addProperty("img", stored);
		d.addProperty("fullPath", url);
		return d;
	}

	// ---- orders ----

	private static final String[][] STATUS = {{"0", "待支付"}, {"1", "待消费"}, {"2", "待评价"}, {"3", "已完成"},
			{"5", "交易失败"}, {"6", "配送中"}, {"7", "已送达"}, {"100", "已取消"}, {"101", "退款中"}, {"102", "已退款"}};

	private static String statusName(String st) {
		for (String[] x : STATUS) if (x[0].equals(st)) return x[1];
		return "";
	}

	private JsonObject order(JsonObject m, String idOrCode) {
		if (idOrCode.isEmpty()) return null;
		return find("orders", o -> !o.has("deleted") && s(m, "mid").equals(s(o, "mid"))
				&& (idOrCode.equals(s(o, "id")) || idOrCode.equals(s(o, "orderCode"))));
	}

	private static double amount(JsonObject o) {
		return amount(o.getAsJsonArray("items"));
	}

	private static double amount(JsonArray items) {
		double sum = 0;
		for (JsonElement e : items) sum += e.getAsJsonObject().get("price").getAsDouble() * e.getAsJsonObject().get("qty").getAsInt();
		return sum;
	}

	/** What the order costs: dishes or meals, a room's service charge and the chosen services. */
	private static double total(JsonObject o) {
		return amount(o) + serviceAmount(o) + (o.has("charge") ? o.get("charge").getAsDouble() : 0);
	}

	private static double serviceAmount(JsonObject o) {
		double sum = 0;
		for (JsonElement e : o.getAsJsonArray("services")) sum += e.getAsJsonObject().get("price").getAsDouble();
		return sum;
	}

	private static int count(JsonObject o) {
		int n = 0;
		for (JsonElement e : o.getAsJsonArray("items")) n += e.getAsJsonObject().get("qty").getAsInt();
		return n;
	}

	private void log(JsonObject o, String what) {
		JsonObject l = new JsonObject();
		l.addProperty("orderStatusName", what);
		l.addProperty("createTime", System.currentTimeMillis());
		o.getAsJsonArray("log").add(l);
	}

	private JsonArray myOrders(JsonObject m, String status) {
		JsonArray out = new JsonArray();
		for (int i = arr("orders").size() - 1; i >= 0; i--) {
			JsonObject o = arr("orders").get(i).getAsJsonObject();
			if (o.has("deleted") || !s(m, "mid").equals(s(o, "mid"))) continue;
			if (!status.isEmpty() && !"10".equals(status) && !status.equals(s(o, "handleStatus"))) continue;
			out.add(o);
		}
		return out;
	}

	/** The user centre's list (member/…): products as a JSON text that the rows parse. */
	private JsonObject memberOrders(JsonObject m, Map<String, JsonElement> in) {
		JsonArray all = myOrders(m, p(in, "handleStatus")), rows = new JsonArray();
		for (JsonElement e : page(all, num(p(in, "pageIndex"), 0), num(p(in, "pageSize"), 0))) {
			JsonObject o = e.getAsJsonObject(), r = new JsonObject();
			for (String k : new String[] {"id", "orderCode", "handleStatus", "isComment", "shopId"}) r.addProperty(k, s(o, k));
			r.addProperty("orderType", memberType(o));
			r.addProperty("shopName", s(shop(s(o, "shopId")), "name"));
			r.addProperty("productSum", count(o));
			r.addProperty("productAmout", amount(o));
			r.addProperty("orderProductList", products(o).toString());
			rows.add(r);
		}
		JsonObject d = ok("成功");
		d.addProperty("rowCount", all.size());
		d.add("result", rows);
		return d;
	}

	/** The user centre's order kinds: 6 room, 5 group meal, 4 dishes (set menus, takeout). */
	private static String memberType(JsonObject o) {
		return o.has("boxId") ? "6" : o.has("groupId") ? "5" : "4";
	}

	private JsonArray products(JsonObject o) {
		JsonArray out = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("items")) {
			JsonObject i = e.getAsJsonObject(), r = new JsonObject();
			r.addProperty("id", s(i, "id"));
			r.addProperty("name", s(i, "name"));
			r.addProperty("price", s(i, "price"));
			r.addProperty("qty", s(i, "qty"));
			r.addProperty("mainImg", "");
			out.add(r);
		}
		return out;
	}

	private JsonObject memberOrderInfo(JsonObject m, String id) {
		JsonObject o = order(m, id);
		if (o == null) return refuse("订单不存在");
		JsonObject r = new JsonObject(), shop = shop(s(o, "shopId"));
		for (String k : new String[] {"id", "orderCode", "handleStatus", "shopId", "sourceType", "receiveName", "receiveMobile", "receiveAddress", "remark", "coupons"})
			r.addProperty(k, s(o, k));
		r.addProperty("orderType", memberType(o));
		r.addProperty("handleName", statusName(s(o, "handleStatus")));
		r.addProperty("companyId", s(o, "shopId"));
		r.addProperty("shopName", s(shop, "name"));
		r.addProperty("name", s(o, "boxName"));
		r.addProperty("productSum", count(o));
		r.addProperty("productAmout", amount(o));
		r.addProperty("sumAmout", total(o));
		r.addProperty("applyAmout", total(o) - o.get("coupons").getAsDouble());
		r.addProperty("postTime", fmt(o.get("postTime").getAsLong()));
		r.addProperty("dinnerTime", fmt(o.get("dinnerTime").getAsLong()));
		JsonObject service = new JsonObject();
		service.addProperty("ratio", s(o, "serviceRatio").isEmpty() ? "0" : s(o, "serviceRatio"));
		service.addProperty("amout", o.has("charge") ? o.get("charge").getAsDouble() : 0);
		r.add("service", service);
		r.add("orderProductList", products(o));
		r.add("orderServiceList", o.getAsJsonArray("services").deepCopy());
		JsonObject d = ok("成功");
		d.add("result", r);
		return d;
	}

	/** The catering order list (orderPlus/…): shop and items as JSON texts. */
	private JsonObject plusOrders(JsonObject m, Map<String, JsonElement> in) {
		JsonArray all = myOrders(m, p(in, "handleStatus")), rows = new JsonArray();
		for (JsonElement e : page(all, num(p(in, "pageIndex"), 0), num(p(in, "pageSize"), 0))) rows.add(plusRow(e.getAsJsonObject()));
		JsonObject d = ok("成功");
		d.addProperty("rowCount", all.size());
		d.add("data", rows);
		return d;
	}

	private JsonObject plusRow(JsonObject o) {
		JsonObject r = new JsonObject(), shop = new JsonObject();
		for (String k : new String[] {"id", "mid", "orderType", "orderCode", "handleStatus", "isComment", "remark", "receiveName", "receiveMobile", "receiveAddress"})
			r.addProperty(k, s(o, k));
		r.addProperty("handleName", statusName(s(o, "handleStatus")));
		shop.addProperty("shop_id", s(o, "shopId"));
		shop.addProperty("shopname", s(shop(s(o, "shopId")), "name"));
		r.addProperty("shop", shop.toString());
		JsonArray list = new JsonArray(), svc = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("items")) {
			JsonObject i = e.getAsJsonObject(), l = new JsonObject();
			l.addProperty("name", s(i, "name"));
			l.addProperty("Price", s(i, "price"));
			l.addProperty("Qty", s(i, "qty"));
			l.addProperty("Number", s(i, "qty"));
			l.addProperty("image", "");
			list.add(l);
		}
		for (JsonElement e : o.getAsJsonArray("services")) {
			JsonObject l = new JsonObject();
			l.addProperty("name", s(e.getAsJsonObject(), "name"));
			l.addProperty("Price", s(e.getAsJsonObject(), "price"));
			svc.add(l);
		}
		r.addProperty("list", list.toString());
		r.addProperty("setvet_list", svc.toString());
		r.addProperty("productAmout", amount(o));
		r.addProperty("sumAmout", total(o));
		r.add("postTime", timeObj(o.get("postTime").getAsLong()));
		r.add("dinnerTime", timeObj(o.get("dinnerTime").getAsLong()));
		return r;
	}

	private JsonObject plusOrder(JsonObject m, String code) {
		JsonObject o = order(m, code);
		if (o == null) return refuse("订单不存在");
		JsonObject d = plusRow(o);
		d.addProperty("state", "0");
		d.addProperty("msg", "成功");
		d.add("result", plusRow(o));
		return d;
	}

	private JsonObject orderStatus(JsonObject m, String code) {
		JsonObject o = order(m, code);
		if (o == null) return refuse("订单不存在");
		JsonArray rows = new JsonArray();
		for (JsonElement e : o.getAsJsonArray("log")) {
			JsonObject l = new JsonObject();
			l.addProperty("orderStatusName", s(e.getAsJsonObject(), "orderStatusName"));
			l.add("createTime", timeObj(e.getAsJsonObject().get("createTime").getAsLong()));
			rows.add(l);
		}
		JsonObject d = ok("成功"), list = new JsonObject();
		list.add("data", rows);
		d.add("list", list);
		return d;
	}

	/** handleStatus asked: "1" cancels an unpaid order, "2" deletes a closed one, "0" confirms a consumed one. */
	private JsonObject updateOrder(JsonObject m, String ids, String action) {
		if (ids.isEmpty()) return refuse("订单不存在");
		for (String id : ids.split(",")) {
			JsonObject o = order(m, id.trim());
			if (o == null) return refuse("订单不存在");
			String st = s(o, "handleStatus");
			if ("1".equals(action)) {
				if (!"0".equals(st) && !"1".equals(st)) return refuse("该订单不能取消");
				// 已支付的订单取消后原路退款
				o.addProperty("handleStatus", "0".equals(st) ? 100 : 101);
				log(o, "0".equals(st) ? "订单已取消" : "订单已取消，退款中");
			} else if ("2".equals(action)) {
				if ("0".equals(st) || "1".equals(st) || "101".equals(st)) return refuse("该订单不能删除");
				o.addProperty("deleted", true);
			} else if ("0".equals(action)) {
				// 已支付（1）或配送中（6、7）的订单确认后待评价
				if (!"1".equals(st) && !"6".equals(st) && !"7".equals(st)) return refuse("该订单不能确认");
				o.addProperty("handleStatus", 2);
				log(o, "已确认消费");
			} else {
				return refuse("未知的订单操作");
			}
		}
		// 订单详情页读 message，列表读 msg
		JsonObject d = ok("操作成功");
		d.addProperty("message", "操作成功");
		return d;
	}

	private JsonObject confirmOrder(JsonObject m, String id) { return updateOrder(m, id, "0"); }

	private JsonObject refund(JsonObject m, String id) {
		JsonObject o = order(m, id);
		if (o == null) return refuse("订单不存在");
		if (!"1".equals(s(o, "handleStatus"))) return refuse("该订单不能申请退款");
		o.addProperty("handleStatus", 101);
		log(o, "已申请退款");
		return ok("退款申请已提交");
	}

	/** Places an order: box (room booking), group (group meal), setMenu (combo), takeout. */
	private JsonObject saveOrder(JsonObject m, Map<String, JsonElement> in, String kind) {
		JsonObject receive = in.get("receive") != null && in.get("receive").isJsonObject() ? in.get("receive").getAsJsonObject() : new JsonObject();
		String name = p(in, "name", "receiveName", "takeName", "userName");
		String mobile = p(in, "mobile", "phone", "receiveMobile", "takePhone", "userMobile");
		if (name.isEmpty()) name = s(receive, "name");
		if (mobile.isEmpty()) mobile = s(receive, "mobile");
		if (name.isEmpty() || mobile.isEmpty()) return refuse("请填写联系人和手机号码");
		JsonObject o = new JsonObject();
		JsonArray items = new JsonArray(), svc = new JsonArray();
		String shopId = "", type;
		int qty = num(p(in, "number", "num", "count", "comboNum"), 0), perDish = 1;
		long now = System.currentTimeMillis(), when = parseTime(p(in, "time", "dinnerTime", "takeTime", "sendTime"), now);
		String day = fmt(when).substring(0, 10);
		boolean lunch = lunch(fmt(when));
		JsonObject box = null;
		if ("box".equals(kind)) {
			String boxId = in.get("box") != null && in.get("box").isJsonObject() ? s(in.get("box").getAsJsonObject(), "id") : p(in, "boxId");
			box = find("boxes", b -> boxId.equals(s(b, "id")));
			if (box == null) return refuse("包厢不存在");
			if (remaining(box, true, day, lunch) < 1) return refuse("该包厢此时段已被预订");
			shopId = s(box, "shopId");
			o.addProperty("boxId", boxId);
			o.addProperty("boxName", s(box, "name"));
			o.addProperty("serviceRatio", s(box, "serviceCharge") + "%");
			// 每桌的菜乘以包厢桌数
			perDish = Math.max(1, box.get("tables").getAsInt());
			type = "56";
		} else if ("group".equals(kind)) {
			JsonObject g = in.get("group") != null && in.get("group").isJsonObject() ? in.get("group").getAsJsonObject() : new JsonObject();
			String gid = s(g, "id");
			JsonObject meal = find("groupMeals", x -> gid.equals(s(x, "id")));
			if (meal == null) return refuse("团餐不存在");
			int tables = num(s(g, "number"), 0);
			if (tables < meal.get("tables").getAsInt()) return refuse("至少预订" + s(meal, "tables") + "桌");
			if (tables > remaining(meal, false, day, lunch)) return refuse("该时段剩余桌数不足");
			shopId = s(meal, "shopId");
			o.addProperty("groupId", gid);
			items.add(item(gid, s(meal, "name"), meal.get("mallPrice").getAsDouble(), tables));
			type = "56";
		} else if ("setMenu".equals(kind)) {
			String gid = p(in, "gid", "goodsId", "setMenuId", "id");
			JsonObject menu = find("setMenus", x -> gid.equals(s(x, "gid")));
			if (menu == null) return refuse("套餐不存在");
			shopId = s(menu, "shopId");
			items.add(item(gid, s(menu, "gname"), dbl(s(menu, "itemPrice")), qty));
			type = "55";
		} else {
			// 有送餐时间的是外卖，须有收货地址；没有的是到店单点
			if (!p(in, "sendTime").isEmpty() && p(in, "address", "takeAddress", "receiveAddress").isEmpty()) return refuse("请选择收货地址");
			o.addProperty("receiveAddress", p(in, "address", "takeAddress", "receiveAddress"));
			type = "20";
		}
		JsonElement cookies = in.get("cookies") != null ? in.get("cookies") : in.get("orderMenus") != null ? in.get("orderMenus") : in.get("menus");
		if (cookies != null && cookies.isJsonPrimitive()) cookies = JsonParser.parseString(cookies.getAsString());
		if (cookies != null && cookies.isJsonArray()) {
			for (JsonElement e : cookies.getAsJsonArray()) {
				String fid = s(e.getAsJsonObject(), "id");
				JsonObject food = find("foods", f -> fid.equals(s(f, "id")));
				if (food == null) return refuse("菜品不存在");
				if (!shopId.isEmpty() && !shopId.equals(s(food, "shopId"))) return refuse("菜品不属于该商家");
				shopId = s(food, "shopId");
				items.add(item(fid, s(food, "name"), food.get("mallPrice").getAsDouble(), Math.max(1, num(s(e.getAsJsonObject(), "number"), 1)) * perDish));
			}
		}
		if (items.size() == 0) return refuse("请选择菜品");
		if ("takeout".equals(kind) && !p(in, "sendTime").isEmpty()) {
			JsonObject shop = shop(shopId);
			double lat = dbl(p(in, "lat")), lon = dbl(p(in, "lon"));
			if ((lat != 0 || lon != 0) && distance(lat, lon, shop) > dbl(s(shop, "DELIVERY_SCOPE")) * 1000) return refuse("收货地址超出配送范围");
			if (amount(items) < dbl(s(shop, "LOWESTPRICE"))) return refuse("未达到起送价" + s(shop, "LOWESTPRICE") + "元");
		}
		if (box != null) o.addProperty("charge", amount(items) * box.get("serviceCharge").getAsDouble() / 100);
		JsonElement services = in.get("services");
		if (services != null && services.isJsonArray()) {
			for (JsonElement e : services.getAsJsonArray()) {
				String sid = s(e.getAsJsonObject(), "id");
				JsonObject sv = find("services", x -> sid.equals(s(x, "id")));
				if (sv == null) return refuse("服务不存在");
				JsonObject l = new JsonObject();
				l.addProperty("id", sid);
				l.addProperty("name", s(sv, "name"));
				l.addProperty("price", sv.get("mallPrice").getAsDouble());
				svc.add(l);
			}
		}
		String id = newId();
		o.addProperty("id", id);
		o.addProperty("orderCode", "C" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
		o.addProperty("mid", s(m, "mid"));
		o.addProperty("orderType", type);
		o.addProperty("shopId", shopId);
		o.addProperty("handleStatus", 0);
		o.addProperty("isComment", "0");
		o.addProperty("postTime", now);
		o.addProperty("dinnerTime", when);
		o.addProperty("receiveName", name);
		o.addProperty("receiveMobile", mobile);
		o.addProperty("remark", p(in, "remark", "remarks").isEmpty() ? s(receive, "remark") : p(in, "remark", "remarks"));
		o.addProperty("sourceType", p(in, "sourceType", "payType").isEmpty() ? "0" : p(in, "sourceType", "payType"));
		o.addProperty("coupons", 0);
		o.add("items", items);
		o.add("services", svc);
		o.add("log", new JsonArray());
		log(o, "订单已提交");
		arr("orders").add(o);
		double total = total(o);
		JsonObject d = ok("下单成功");
		d.addProperty("orderId", id);
		d.addProperty("orderIds", id);
		d.addProperty("orderCode", s(o, "orderCode"));
		d.addProperty("orderCodes", s(o, "orderCode"));
		d.addProperty("orderPrice", String.valueOf(total));
		d.addProperty("total", String.valueOf(total));
		return d;
	}

	private static JsonObject item(String id, String name, double price, int qty) {
		JsonObject i = new JsonObject();
		i.addProperty("id", id);
		i.addProperty("name", name);
		i.addProperty("price", price);
		i.addProperty("qty", qty);
		return i;
	}

	private static long parseTime(String v, long dflt) {
		// 外卖的送餐时间只有"HH:mm"，是当天的
		if (v.trim().matches("\\d{1,2}:\\d{2}")) v = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + v.trim();
		for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			try { return new SimpleDateFormat(f).parse(v.trim()).getTime(); } catch (Exception ignored) { }
		}
		return dflt;
	}

	/** Starts a payment: the order must be this member's and unpaid; the trade number goes to the pay SDK. */
	private JsonObject pay(JsonObject m, Map<String, JsonElement> in) {
		String ids = p(in, "oids", "orderIds");
		if (ids.isEmpty()) return refuse("订单不存在");
		double total = 0;
		for (String id : ids.split(",")) {
			JsonObject o = order(m, id.trim());
			if (o == null) return refuse("订单不存在");
			if (!"0".equals(s(o, "handleStatus"))) return refuse("该订单无需支付");
			total += total(o);
		}
		String tradeNo = "T" + System.currentTimeMillis();
		JsonObject trade = new JsonObject();
		trade.addProperty("oids", ids);
		trade.addProperty("total", total);
		trade.addProperty("payType", p(in, "payType"));
		trades.put(tradeNo, trade);
		JsonObject d = ok("成功");
		d.addProperty("total", String.valueOf(total));
		// payType 2 微信（tn为微信支付请求的JSON），1 支付宝，5 银联
		d.addProperty("tn", "2".equals(p(in, "payType")) ? wxRequest(tradeNo).toString() : tradeNo);
		return d;
	}

	/**
	 * Builds the request the app passes to the WeChat Pay SDK, with a fixed appid and partnerid
	 * and a prepayid that is the store's own trade number rather than one WeChat issued. The sign
	 * is only the upper-cased MD5 hex of that trade number. WeChat Pay instead signs all of the
	 * request's fields together with the merchant key.
	 */
	static JsonObject wxRequest(String prepay) {
		JsonObject w = new JsonObject();
		w.addProperty("appid", "wx0000000000000000");
		w.addProperty("partnerid", "1000000001");
		w.addProperty("prepayid", prepay);
		w.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
		w.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		w.addProperty("package", "Sign=WXPay");
		w.addProperty("sign", md5(prepay).toUpperCase());
		return w;
	}

	// ---- returns of mall goods ----

	private JsonObject canReturn(JsonObject m, Map<String, JsonElement> in) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : filter("returnable", r -> s(m, "mid").equals(s(r, "mid")))) {
			JsonObject g = e.getAsJsonObject(), r = new JsonObject(), line = g.deepCopy();
			JsonArray lines = new JsonArray();
			lines.add(line);
			r.addProperty("orderCode", s(g, "orderCode"));
			r.addProperty("postTime", s(g, "postTime"));
			r.addProperty("orderLinePlusList", lines.toString());
			rows.add(r);
		}
		JsonObject d = ok("成功");
		d.addProperty("rowCount", rows.size());
		d.add("rejectList", page(rows, num(p(in, "pageIndex"), 0), num(p(in, "pageSize"), 0)));
		return d;
	}

	private JsonObject addReject(JsonObject m, Map<String, JsonElement> in) {
		String oid = p(in, "oid"), line = p(in, "orderLineId");
		JsonObject g = find("returnable", r -> s(m, "mid").equals(s(r, "mid")) && oid.equals(s(r, "orderId")) && line.equals(s(r, "orderLineId")));
		if (g == null) return refuse("订单不存在");
		int n = num(p(in, "refuseNumber"), 0), returned = 0;
		for (JsonElement e : filter("rejects", r -> oid.equals(s(r, "orderId")) && line.equals(s(r, "orderLineId")))) returned += e.getAsJsonObject().get("refuseNumber").getAsInt();
		if (n < 1 || n > g.get("skuQty").getAsInt() - returned) return refuse("退货数量有误");
		if (p(in, "description").isEmpty()) return refuse("请填写退货原因");
		// the photos were uploaded first (upload/1234/img/uploadImg, answer "img"); the record answers the URLs that serve them
		List<String> pics = new ArrayList<>();
		for (String name : p(in, "pic").replace("[", "").replace("]", "").replace("\"", "").split(",")) {
			if (name.trim().isEmpty()) continue;
			if (!images.containsKey(name.trim())) return refuse("图片不存在");
			pics.add(EServiceServer.baseUrl() + "upload/img/" + name.trim());
		}
		JsonObject r = new JsonObject();
		r.addProperty("id", newId());
		r.addProperty("mid", s(m, "mid"));
		r.addProperty("status", 0);
		r.addProperty("refuseNumber", n);
		r.addProperty("orderCode", s(g, "orderCode"));
		r.addProperty("orderId", oid);
		r.addProperty("orderLineId", line);
		r.addProperty("rejectedCode", "R" + s(r, "id"));
		r.addProperty("pname", s(g, "refName"));
		r.addProperty("pPrice", s(g, "skuPrice"));
		r.addProperty("pic", String.join(",", pics));
		r.addProperty("description", p(in, "description"));
		r.addProperty("invoiceType", p(in, "invoiceType"));
		r.addProperty("dName", p(in, "dName"));
		r.addProperty("dMobile", p(in, "dMobile"));
		r.addProperty("orderTime", now());
		JsonArray logs = new JsonArray();
		r.add("logs", logs);
		rejectLog(r, "退货申请已提交");
		arr("rejects").add(r);
		return ok("退货申请已提交");
	}

	private static void rejectLog(JsonObject r, String what) {
		JsonObject l = new JsonObject();
		l.addProperty("createTime", now());
		l.addProperty("remark", what);
		r.getAsJsonArray("logs").add(l);
	}

	private JsonObject rejectList(JsonObject m, Map<String, JsonElement> in) {
		JsonArray all = filter("rejects", r -> s(m, "mid").equals(s(r, "mid")));
		for (JsonElement e : all) e.getAsJsonObject().remove("logs");
		JsonObject d = ok("成功");
		d.addProperty("rowCount", all.size());
		d.add("rejectList", page(all, num(p(in, "pageIndex"), 0), num(p(in, "pageSize"), 0)));
		return d;
	}

	private JsonObject reject(JsonObject m, String id) {
		return find("rejects", r -> id.equals(s(r, "id")) && s(m, "mid").equals(s(r, "mid")));
	}

	private JsonObject rejectInfo(JsonObject m, String id) {
		JsonObject r = reject(m, id);
		if (r == null) return refuse("退货单不存在");
		JsonObject d = ok("成功"), map = r.deepCopy();
		d.add("orderLogList", map.remove("logs"));
		d.add("rejectMap", map);
		return d;
	}

	private JsonObject deliver(JsonObject m, Map<String, JsonElement> in) {
		JsonObject r = reject(m, p(in, "rejectId", "id"));
		if (r == null) return refuse("退货单不存在");
		if (p(in, "logisCompanyNo").isEmpty() || p(in, "logisCompany").isEmpty()) return refuse("请填写物流信息");
		if (r.get("status").getAsInt() != 1) return refuse("退货单当前不能寄回");
		r.addProperty("status", 3); // es_arrays return_status: 3 商品寄回中
		r.addProperty("logisCompany", p(in, "logisCompany"));
		r.addProperty("logisCompanyNo", p(in, "logisCompanyNo"));
		rejectLog(r, "已寄回：" + p(in, "logisCompany") + " " + p(in, "logisCompanyNo"));
		return ok("物流信息已提交");
	}

	private JsonObject confirmDelivery(JsonObject m, String id) {
		JsonObject r = reject(m, id);
		if (r == null) return refuse("退货单不存在");
		if (r.get("status").getAsInt() != 3) return refuse("商品尚未寄回");
		r.addProperty("status", 4); // 4 退货完成
		rejectLog(r, "已确认收货");
		return ok("确认成功");
	}

	// ---- common ----

	private JsonObject version(Map<String, JsonElement> in) {
		JsonObject v = db.getAsJsonObject("version"), r = new JsonObject();
		boolean newer = v.get("versionsNum").getAsInt() > num(p(in, "versionsNum"), 0);
		r.addProperty("isUpdate", newer ? "0" : "1");
		r.addProperty("isForce", s(v, "isForce"));
		r.addProperty("appUrl", EServiceServer.baseUrl() + s(v, "appUrl"));
		r.addProperty("updateLog", s(v, "updateLog"));
		r.addProperty("versionName", s(v, "versionName"));
		JsonObject d = ok("成功");
		d.add("result", r);
		return d;
	}

	private JsonObject headlines(Map<String, JsonElement> in) {
		String type = p(in, "activeType");
		JsonArray all = filter("headlines", h -> type.isEmpty() || type.equals(s(h, "activeType")));
		for (JsonElement e : all) e.getAsJsonObject().remove("activeContent");
		JsonObject d = ok("成功");
		d.addProperty("rowCount", all.size());
		d.add("result", page(all, num(p(in, "pageIndex"), 0), num(p(in, "pageSize"), 0)));
		return d;
	}

	private JsonObject headline(String id) {
		JsonObject h = find("headlines", x -> id.equals(s(x, "id")));
		if (h == null) return refuse("该头条不存在");
		JsonObject d = ok("成功");
		d.add("data", h.deepCopy());
		return d;
	}

	/** Adverts of a place (key 1: home, key 2: catering); each carries its shop as the screens read it. */
	private JsonObject adverts(String key) {
		JsonObject r = new JsonObject();
		for (String place : "1".equals(key) ? new String[] {"carouselImgList"} : new String[] {"carouselImgList", "advImgList", "recommendCaterImgList"})
			r.add(place, new JsonArray());
		for (JsonElement e : arr("banners")) {
			JsonObject b = e.getAsJsonObject();
			if (!key.equals(s(b, "key")) || !r.has(s(b, "place"))) continue;
			JsonObject a = b.deepCopy(), shop = shop(s(b, "shopId"));
			String[][] keys = {{"POINTX", "pointX"}, {"POINTY", "pointY"}, {"sid", "sid"}, {"DELIVERY_SCOPE", "deliveryScope"},
					{"SHOP_DESC", "shopDesc"}, {"STARTTIME", "starttime"}, {"eid", "eid"}, {"limitOrder", "limitOrder"},
					{"limitDay", "reserveLimitDay"}, {"LOWESTPRICE", "lowestprice"}, {"name", "name"}, {"HAS_TAKEOUT", "hasTakeout"},
					{"ENDTIME", "endtime"}, {"mid", "mid"}, {"logoPath", "logoPath"}, {"orderReadyTime", "orderReadyTime"},
					{"orderStartAheadTime", "orderStartAheadTime"}, {"orderStopAheadTime", "orderStopAheadTime"}};
			for (String[] k : keys) a.addProperty(k[1], s(shop, k[0]));
			a.addProperty("hasBanquet", shop != null && shop.get("hasBanquet").getAsBoolean());
			r.getAsJsonArray(s(b, "place")).add(a);
		}
		JsonObject d = ok("成功");
		d.add("result", r);
		return d;
	}

	private JsonObject zones(Map<String, JsonElement> in) {
		int size = Math.max(1, num(p(in, "pageSize"), 6)), pageNum = Math.max(1, num(p(in, "pageNum"), 1));
		JsonObject d = ok("成功");
		d.addProperty("totalPage", (arr("zones").size() + size - 1) / size);
		d.add("Zones", page(arr("zones"), pageNum - 1, size));
		return d;
	}

	// ---- catering ----

	/** The shop's sid from a shop id the screens send (its mid or its sid). */
	private String sidOf(String id) {
		JsonObject shop = find("shops", x -> id.equals(s(x, "mid")) || id.equals(s(x, "sid")));
		return shop == null ? id : s(shop, "sid");
	}

	/** Metres from (lat, lon) to the shop (POINTY latitude, POINTX longitude). */
	private static double distance(double lat, double lon, JsonObject shop) {
		double la = Math.toRadians(dbl(s(shop, "POINTY"))), lo = Math.toRadians(dbl(s(shop, "POINTX"))), la0 = Math.toRadians(lat);
		double h = Math.pow(Math.sin((la - la0) / 2), 2) + Math.cos(la) * Math.cos(la0) * Math.pow(Math.sin((lo - Math.toRadians(lon)) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/**
	 * Shops by sid or name, with their distance (metres) from the lat/lon (or px/py) sent; optionType
	 * picks a filter: 1 nearDistanceId (500 m, 1, 3, 5 km), 2 cateClassId, 3 sortId (1 nearest, 2
	 * best rated), 4 otherId (1 takeout, 2 rooms, 3 banquets).
	 */
	private JsonObject shops(Map<String, JsonElement> in) {
		String sid = p(in, "sid"), name = p(in, "name"), cls = p(in, "cateClassId");
		int option = num(p(in, "optionType"), 0), nearId = num(p(in, "nearDistanceId"), 0), other = num(p(in, "otherId"), 0);
		double lat = dbl(p(in, "lat", "px")), lon = dbl(p(in, "lon", "py"));
		boolean located = lat != 0 || lon != 0;
		double[] near = {0, 500, 1000, 3000, 5000};
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : filter("shops", x -> (sid.isEmpty() || sid.equals(s(x, "sid"))) && (name.isEmpty() || s(x, "name").contains(name)))) {
			JsonObject x = e.getAsJsonObject();
			if (located) x.addProperty("distance", Math.round(distance(lat, lon, x)));
			if (option == 1 && located && nearId > 0 && nearId < near.length && x.get("distance").getAsDouble() > near[nearId]) continue;
			if (option == 2 && !cls.isEmpty() && !"0".equals(cls) && !cls.equals(s(x, "cateClassId"))) continue;
			if (option == 4 && (other == 1 && !"1".equals(s(x, "HAS_TAKEOUT"))
					|| other == 2 && find("boxes", b -> s(x, "sid").equals(s(b, "shopId"))) == null
					|| other == 3 && !x.get("hasBanquet").getAsBoolean())) continue;
			list.add(x);
		}
		int sort = option == 3 ? num(p(in, "sortId"), 0) : 0;
		if (sort == 1 && located) list.sort(java.util.Comparator.comparingDouble(x -> x.get("distance").getAsDouble()));
		if (sort == 2) list.sort(java.util.Comparator.comparingDouble((JsonObject x) -> dbl(s(x, "star"))).reversed());
		JsonArray rows = new JsonArray();
		list.forEach(rows::add);
		JsonObject d = ok("成功");
		d.addProperty("rowCount", rows.size());
		d.add("data", page(rows, num(p(in, "pageIndex"), 0), num(p(in, "pageSize"), 0)));
		return d;
	}

	/** Lunch is a time before 15:00, dinner one after ("yyyy-MM-dd HH:mm…"; a bare date counts as lunch). */
	private static boolean lunch(String time) {
		return time.length() < 13 || num(time.substring(11, 13), 12) < 15;
	}

	/** Bookings of a room, or tables of a group meal, taken by live orders for that day and meal. */
	private int booked(String id, String day, boolean lunch) {
		int n = 0;
		for (JsonElement e : arr("orders")) {
			JsonObject o = e.getAsJsonObject();
			String t = fmt(o.get("dinnerTime").getAsLong());
			if (o.has("deleted") || num(s(o, "handleStatus"), 0) >= 100 || !t.startsWith(day) || lunch(t) != lunch) continue;
			if (id.equals(s(o, "boxId"))) n++;
			if (id.equals(s(o, "groupId")))
				for (JsonElement i : o.getAsJsonArray("items")) if (id.equals(s(i.getAsJsonObject(), "id"))) n += i.getAsJsonObject().get("qty").getAsInt();
		}
		return n;
	}

	/** A room: 1 while not booked for the meal, else 0; a group meal: its capacity less the tables booked. */
	private int remaining(JsonObject x, boolean box, String day, boolean lunch) {
		int used = booked(s(x, "id"), day, lunch);
		return box ? (used == 0 ? 1 : 0) : Math.max(0, x.get("capacity").getAsInt() - used);
	}

	/** The rooms or group meals of a shop with, per meal, "预订" while they can be booked on that day, else "已满". */
	private JsonObject reservations(Map<String, JsonElement> in, boolean boxes) {
		String sid = sidOf(p(in, "mid", "shopId")), time = p(in, "time");
		String day = day(time);
		JsonArray rows = new JsonArray();
		for (JsonElement e : filter(boxes ? "boxes" : "groupMeals", x -> sid.equals(s(x, "shopId")))) {
			JsonObject x = e.getAsJsonObject();
			int least = boxes ? 1 : x.get("tables").getAsInt();
			x.addProperty(boxes ? "boxLunch" : "groupMealsLunch", remaining(x, boxes, day, true) >= least ? "预订" : "已满");
			x.addProperty(boxes ? "boxDinner" : "groupMealsDinner", remaining(x, boxes, day, false) >= least ? "预订" : "已满");
			x.addProperty("deadline", s(shop(sid), "limitDay"));
			rows.add(x);
		}
		JsonObject d = ok("成功");
		d.addProperty("rowCount", rows.size());
		d.add("data", page(rows, num(p(in, "pageIndex"), 0), num(p(in, "pageSize"), 0)));
		return d;
	}

	private JsonObject boxDetails(String boxId) {
		JsonObject box = find("boxes", b -> boxId.equals(s(b, "id")));
		if (box == null) return refuse("包厢不存在");
		JsonObject d = ok("成功");
		d.addProperty("star", s(shop(s(box, "shopId")), "star"));
		JsonArray rows = new JsonArray();
		rows.add(box.deepCopy());
		d.add("data", rows);
		return d;
	}

	/** The shop's menu in three levels: group, kind, dishes. */
	private JsonObject boxMenu(String sid) {
		Map<String, Map<String, JsonArray>> tree = new java.util.LinkedHashMap<>();
		for (JsonElement e : filter("foods", f -> sid.equals(s(f, "shopId")))) {
			JsonObject f = e.getAsJsonObject();
			f.addProperty("itemCount", 0);
			// 已选菜的弹框按 itemName、itemPrice、itemImage 显示
			f.addProperty("itemName", s(f, "name"));
			f.addProperty("itemPrice", s(f, "mallPrice"));
			f.addProperty("itemImage", s(f, "image"));
			tree.computeIfAbsent(s(f, "group"), k -> new java.util.LinkedHashMap<>()).computeIfAbsent(s(f, "kind"), k -> new JsonArray()).add(f);
		}
		JsonArray one = new JsonArray();
		tree.forEach((group, kinds) -> {
			JsonObject g = new JsonObject();
			g.addProperty("name", group);
			JsonArray two = new JsonArray();
			kinds.forEach((kind, foods) -> {
				JsonObject k = new JsonObject();
				k.addProperty("name", kind);
				k.add("threeLevel", foods);
				two.add(k);
			});
			g.add("twoLevel", two);
			one.add(g);
		});
		JsonObject d = ok("成功");
		d.add("oneLevel", one);
		return d;
	}

	/** The extra services of rooms ("box") or group meals ("group"), of the shop when one is sent. */
	private JsonObject services(String kind, String shopId) {
		String sid = shopId.isEmpty() ? "" : sidOf(shopId);
		JsonObject d = ok("成功");
		d.add("data", filter("services", x -> kind.equals(s(x, "kind")) && (sid.isEmpty() || sid.equals(s(x, "shopId")))));
		return d;
	}

	/** Pictures of a shop's rooms, or of its group meals: as banner entries (imgSrc, urlType, reId 0: no detail page), or as plain addresses. */
	private JsonObject figures(String shopId, boolean groupMeals, boolean urlsOnly) {
		String sid = shopId.isEmpty() ? "" : sidOf(shopId);
		JsonArray out = new JsonArray();
		for (JsonElement e : filter(groupMeals ? "groupMeals" : "boxes", b -> sid.isEmpty() || sid.equals(s(b, "shopId")))) {
			if (urlsOnly) {
				out.add(new JsonPrimitive(s(e.getAsJsonObject(), "image")));
			} else {
				JsonObject f = new JsonObject();
				f.addProperty("imgUrl", s(e.getAsJsonObject(), "image"));
				f.addProperty("imgSrc", s(e.getAsJsonObject(), "image"));
				f.addProperty("urlType", 1);
				f.addProperty("reId", "0");
				out.add(f);
			}
		}
		JsonObject d = ok("成功");
		d.add("data", out);
		return d;
	}

	/** A group meal with the tables still free at the time asked (its day and meal). */
	private JsonObject groupMeal(String id, String time) {
		JsonObject meal = find("groupMeals", x -> id.equals(s(x, "id")));
		if (meal == null) return refuse("团餐不存在");
		JsonObject g = meal.deepCopy(), shop = shop(s(meal, "shopId"));
		String day = day(time);
		g.addProperty("remainingTable", remaining(meal, false, day, lunch(time)));
		g.addProperty("storeName", s(shop, "name"));
		g.addProperty("address", s(shop, "address"));
		g.addProperty("tel", s(shop, "tel"));
		JsonArray imgs = new JsonArray();
		imgs.add(s(meal, "image"));
		g.add("imgList", imgs);
		JsonObject d = ok("成功");
		d.add("data", g);
		return d;
	}

	private JsonObject foodItem(String id) {
		JsonObject f = find("foods", x -> id.equals(s(x, "id")));
		if (f == null) return refuse("菜品不存在");
		JsonObject d = ok("成功"), x = f.deepCopy(), img = new JsonObject();
		// 菜品详情页的图片轮播读 imageList 里的 image
		img.addProperty("image", s(f, "image"));
		JsonArray imgs = new JsonArray();
		imgs.add(img);
		x.add("imageList", imgs);
		d.add("data", x);
		return d;
	}

	/**
	 * Comments asked by orderType: "shop" (shopId is the shop's eid), "room" (shopId is the room),
	 * "56" (shopId is the shop's mid: its group-meal and room comments), "55" (goodsId is the set menu).
	 */
	private JsonObject comments(Map<String, JsonElement> in) {
		String type = p(in, "orderType"), id = p(in, "shopId"), gid = p(in, "goodsId");
		JsonObject byEid = find("shops", x -> id.equals(s(x, "eid")));
		String sid = "shop".equals(type) ? (byEid == null ? "" : s(byEid, "sid")) : sidOf(id);
		Predicate<JsonObject> test = "room".equals(type) ? c -> id.equals(s(c, "goodsId"))
				: "55".equals(type) ? c -> gid.equals(s(c, "goodsId"))
				: "56".equals(type) ? c -> sid.equals(s(c, "shopId")) && "56".equals(s(c, "orderType"))
				: c -> sid.equals(s(c, "shopId"));
		JsonArray all = filter("comments", test);
		double sum = 0;
		for (JsonElement e : all) {
			JsonObject c = e.getAsJsonObject();
			sum += dbl(s(c, "star"));
			for (String k : new String[] {"img1", "img2", "img3"}) if (!c.has(k)) c.addProperty(k, "");
		}
		JsonObject d = ok("成功"), n = new JsonObject();
		n.addProperty("num", all.size());
		d.add("commentsNum", n);
		d.addProperty("sumStar", all.size() == 0 ? "0" : String.format("%.1f", sum / all.size()));
		d.addProperty("rowCount", all.size());
		d.add("data", page(all, num(p(in, "pageIndex"), 0), num(p(in, "pageSize"), 0)));
		return d;
	}

	/** A comment on a finished order of the member (status 2): kept with the order's shop and goods; the order is then commented (3). */
	private JsonObject addComment(JsonObject m, Map<String, JsonElement> in) {
		JsonObject o = order(m, p(in, "orderId", "id"));
		if (o == null) return refuse("订单不存在");
		if (!"2".equals(s(o, "handleStatus"))) return refuse("该订单不能评价");
		if (p(in, "content").isEmpty()) return refuse("请填写评价内容");
		int star = num(p(in, "star"), 0);
		if (star < 1 || star > 5) return refuse("请选择评分");
		JsonObject c = new JsonObject();
		c.addProperty("shopId", s(o, "shopId"));
		c.addProperty("orderType", s(o, "orderType"));
		c.addProperty("goodsId", !s(o, "boxId").isEmpty() ? s(o, "boxId") : s(o.getAsJsonArray("items").get(0).getAsJsonObject(), "id"));
		c.addProperty("mName", s(m, "nickName"));
		c.addProperty("mImg", s(m, "headImg"));
		c.addProperty("star", String.valueOf(star));
		c.addProperty("content", p(in, "content"));
		c.addProperty("createTime", now());
		arr("comments").add(c);
		o.addProperty("handleStatus", 3);
		o.addProperty("isComment", "1");
		log(o, "已评价");
		return ok("评价成功");
	}

	private JsonObject setMenu(String gid) {
		JsonObject menu = find("setMenus", x -> gid.equals(s(x, "gid")));
		if (menu == null) return refuse("套餐不存在");
		JsonObject d = menu.deepCopy(), shop = shop(s(menu, "shopId"));
		d.addProperty("shopName", s(shop, "name"));
		d.addProperty("address", s(shop, "address"));
		d.addProperty("tel", s(shop, "tel"));
		d.addProperty("state", "0");
		d.addProperty("msg", "成功");
		return d;
	}
}

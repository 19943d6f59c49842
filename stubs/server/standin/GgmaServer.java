// Stands in for the association's PHP web server (not available): the services under
// /ggma/webservices/, the push app server's /gcm_server_php/register.php and the image URLs.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small working replacement of the server, seeded from data.json and kept in memory. Requests
 * come in proxy form (any host) or plain; parameters are form fields (POST body or query string).
 * Every answer is JSON unless said otherwise; all values are strings.
 *
 * Shared shapes:
 * - ENTRY (a company profile): {company_data:[{comp_id, membership_no, company_name, off_address,
 *   off_number, pincode, fax, email_id, website, brand_name, product_detail, logo, year}],
 *   brand_data:[{brd_ads_id, user_id, comp_id, name, brd_id, grade, time_start, time_end}],
 *   user_data:[{user_id, name, mobile_no, photo, blood_group, birth_date}],
 *   brand_detail:[category names], follow:{fav_detail "true"|"false" (the caller follows it),
 *   fav_count}, rating:RATING}
 * - RATING: {rating_count, rating_average (0-10 scale, one decimal), rating_my_rating (0 when
 *   none), rating_my_comment}
 * - PERSON: {user_id, name, mobile_no, photo, blood_group, birth_date, company_name}
 * - PRODUCT: {img_id, comp_id, user_id, image_path, thumb_path (paths relative to the image host),
 *   caption, time_stamp, isVisible}
 * - EVENT: {event_id, event_name, event_details, event_date_time, event_place, event_image,
 *   event_latitude, event_longitude, isVisible, time_stamp}
 *
 * Endpoints (/ggma/webservices/ + name: request fields -> response fields):
 * - getAdvertisement.php: ads_date, category_date -> ads_date, category_date, android,
 *   android_days, android_time_stamp, data[{ads_id, comp_id, user_id, image_path, time_start,
 *   time_end, grade, brd_id, name, mobile_no, website, time_stamp, isVisible}] (newer than
 *   ads_date), category[{brd_id, name, android_image, ios_image, isAllow, time_stamp, isVisible}]
 *   (newer than category_date)
 * - insert_daily_user.php: name, mobile_no, email_id, device_id -> data "insert" (new number,
 *   stored) | "update" (known number), user_main_id
 * - verify_mobile.php: mobile_no -> message "DONE" (member) | "NEW_USER" | error text,
 *   user_main_id, data[{user_code (fresh 6 digits), user_id (members only)}]
 * - verifyCompanyRole.php: mobile_no -> message "MEMBER" | "NON_MEMBER" | error text, user_main_id
 * - getUserCompany.php: user_id -> data[company_data rows of the user's companies]
 * - getProfileDetail.php: user_id, comp_id -> data{user_id, name, mobile_no, photo, blood_group,
 *   birth_date, the company_data fields, image_count (product image limit), brand_details
 *   (category ids "7,28")}
 * - updateUserProfile.php: user_id, user_name, photo (base64 or ""), blood_group, birth_date
 *   (dd/MM/yyyy), comp_id, logo (base64 or ""), comp_name, off_address, off_number, pincode, fax,
 *   email_id, website, product_detail, category_item ("7, 28" or "0"), year, brand_name
 *   -> status, message
 * - getProductDetails_new.php: comp_id, latest_time -> latestDate, data[PRODUCT] (changed since
 *   latest_time, hidden ones too)
 * - deleteProductImage.php: img_id -> status, message (the image is hidden)
 * - uploadProduct.php: image (base64), caption, comp_id, user_id -> status, message, data[PRODUCT]
 * - getAppProfileDetail.php: user_main_id -> data[{name, mobile_no, email_id}]
 * - updateAppProfileDetail.php: user_main_id, name, email_id -> status, message,
 *   data[{name, mobile_no, email_id}]
 * - searchDataUser.php: search (text in company name, brand or products), brd_id (category, "0"
 *   for any), user_main_id -> data[ENTRY]
 * - getCompanyDetail.php: comp_id, user_main_id -> data[ENTRY] (empty when unknown)
 * - getAllMember.php: latest_id (last comp_id received, "0" first), user_main_id -> total,
 *   data[ENTRY] (the next 3 companies after latest_id)
 * - getBlackList.php: user_main_id -> data[ENTRY]
 * - get_favourite.php: user_main_id -> data[ENTRY] (the companies the user follows)
 * - make_favourite.php: user_main_id, comp_id -> status, message, fav_detail ("true" now
 *   following | "false" not), fav_count
 * - getMyFollower.php: user_main_id, comp_id (the user's company; when empty, all the user's
 *   companies) -> data[{user_main_id, name, mobile_no, comp_id ("" when the follower has no
 *   company), company_name, time_stamp}], newest first
 * - addRating.php: user_main_id, comp_id, rating (0-10), comment -> status, message, RATING fields
 * - getRating.php: comp_id, user_main_id -> RATING fields, data[{user_main_id, name, rating,
 *   comment, time_stamp}], newest first
 * - getBloodGroup.php: blood_group -> data[PERSON]
 * - getTodayBirthday.php: (nothing) -> data[PERSON] born on today's day and month
 * - getEventData.php: -> data[EVENT]
 * - InsertEventData.php: event_name, event_date_time, event_place, event_details,
 *   event_latitude, event_longitude, event_image (base64 or ""), isVisible, event_id ("0" or
 *   the edited event's) -> status, result[EVENT]
 * - getGalleryPics.php: event_id -> data[{photo_id, event_id, user_id, image_path, image_thumb,
 *   isVisible, time_stamp}]
 * - getCommityData.php: -> data[{name, occupation, grade, mobile_no, off_number, photo}]
 * - getImpData.php: -> data[{section name: [{title, mobile_no, website}]}]
 * - getNotification.php: user_main_id -> data[{id, message, time_stamp}], newest first
 * Others:
 * - /gcm_server_php/register.php: regId, name, email -> status, message (a path containing
 *   "unregister" with regId removes it)
 * - any other path: the image uploaded there, else a plain PNG.
 */
public class GgmaServer implements HttpHandler {
	private static final String STARTED = "standin.GgmaServer.port";
	private static final String HOST = "http://203.0.113.8/";
	private static final int PAGE = 3;
	private static final String[] COMPANY = { "comp_id", "membership_no", "company_name", "off_address", "off_number",
			"pincode", "fax", "email_id", "website", "brand_name", "product_detail", "logo", "year" };
	private static final String[] USER = { "user_id", "name", "mobile_no", "photo", "blood_group", "birth_date" };
	private static final String[] APP_USER = { "name", "mobile_no", "email_id" };
	private static GgmaServer instance;

	private final JSONObject db;
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private byte[] placeholder;
	private int uploads;

	GgmaServer(String dataFile) throws IOException, JSONException {
		db = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		if (start(port, null) == null) {
			System.err.println("Port " + port + " is taken");
			System.exit(1);
		}
		new CountDownLatch(1).await();
	}

	/**
	 * Starts the server once per JVM on 127.0.0.1 (its threads are daemons). Returns null when
	 * another class loader of this JVM already started it or the port is taken.
	 */
	public static synchronized GgmaServer start(int port, String dataFile) {
		if (System.getProperty(STARTED) != null) {
			return instance;
		}
		if (dataFile == null) {
			dataFile = System.getProperty("ggma.server.data", "stubs/server/data.json");
		}
		try {
			final GgmaServer server = new GgmaServer(dataFile);
			final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			http.createContext("/", server);
			http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ggma-server");
					t.setDaemon(true);
					return t;
				}
			}));
			// the dispatcher thread takes the daemon state of the thread that starts it
			Thread starter = new Thread(new Runnable() {
				public void run() {
					http.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			System.setProperty(STARTED, String.valueOf(port));
			instance = server;
			return server;
		} catch (BindException e) {
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json; charset=UTF-8";
		int code = 200;
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			parse(exchange.getRequestURI().getRawQuery(), p);
			parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), p);
			synchronized (this) {
				if (path.startsWith("/ggma/webservices/")) {
					JSONObject out = answer(path.substring("/ggma/webservices/".length()), p);
					if (out == null) {
						code = 404;
						out = new JSONObject().put("message", "No such service");
					}
					body = out.toString().getBytes("UTF-8");
				} else if (path.contains("/gcm_server_php/")) {
					body = pushRegistration(path.contains("unregister"), p).toString().getBytes("UTF-8");
				} else {
					body = images.get(path);
					if (body == null) {
						body = placeholder();
					}
					type = (body[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
				}
			}
		} catch (Exception e) {
			code = 500;
			body = String.valueOf(e).getBytes("UTF-8");
			type = "text/plain; charset=UTF-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String service, Map<String, String> p) throws Exception {
		JSONObject o = new JSONObject();
		JSONArray data = new JSONArray();
		String viewer = v(p, "user_main_id");
		if (service.equals("getAdvertisement.php")) {
			JSONObject app = db.getJSONObject("app");
			o.put("android", app.getString("android")).put("android_days", app.getString("android_days"));
			o.put("android_time_stamp", app.getString("android_time_stamp"));
			String adsDate = v(p, "ads_date");
			for (JSONObject ad : rows("ads")) {
				adsDate = later(adsDate, ad.getString("time_stamp"));
				if (ad.getString("time_stamp").compareTo(v(p, "ads_date")) > 0) {
					JSONObject company = find("companies", "comp_id", ad.getString("comp_id"));
					JSONObject row = new JSONObject(ad.toString()).put("name", company.getString("company_name"));
					row.put("mobile_no", find("users", "user_id", ad.getString("user_id")).getString("mobile_no"));
					data.put(row.put("website", company.getString("website")));
				}
			}
			String categoryDate = v(p, "category_date");
			JSONArray categories = new JSONArray();
			for (JSONObject category : rows("categories")) {
				categoryDate = later(categoryDate, category.getString("time_stamp"));
				if (category.getString("time_stamp").compareTo(v(p, "category_date")) > 0) {
					categories.put(category);
				}
			}
			o.put("ads_date", adsDate).put("category_date", categoryDate).put("category", categories);
		} else if (service.equals("insert_daily_user.php")) {
			JSONObject user = find("users", "mobile_no", v(p, "mobile_no"));
			o.put("data", user == null ? "insert" : "update");
			if (user == null) {
				user = newUser(p);
			}
			return o.put("user_main_id", user.getString("user_id"));
		} else if (service.equals("verify_mobile.php") || service.equals("verifyCompanyRole.php")) {
			String mobile = v(p, "mobile_no");
			JSONObject user = find("users", "mobile_no", mobile);
			boolean verify = service.equals("verify_mobile.php");
			if (mobile.length() != 10) {
				return o.put("message", "Please enter a valid 10 digit mobile number");
			} else if (user == null && !verify) {
				return o.put("message", "This mobile number is not registered");
			} else if (user == null) {
				user = newUser(p);
			}
			String id = user.getString("user_id");
			boolean member = !companiesOf(id).isEmpty();
			o.put("user_main_id", id);
			if (!verify) {
				return o.put("message", member ? "MEMBER" : "NON_MEMBER");
			}
			String userCode = String.valueOf(100000 + random.nextInt(900000));
			user.put("user_code", userCode);
			JSONObject row = new JSONObject().put("user_code", userCode);
			data.put(member ? row.put("user_id", id) : row);
			o.put("message", member ? "DONE" : "NEW_USER");
		} else if (service.equals("getUserCompany.php")) {
			for (JSONObject company : companiesOf(v(p, "user_id"))) {
				data.put(pick(company, COMPANY, new JSONObject()));
			}
		} else if (service.equals("getProfileDetail.php")) {
			JSONObject user = find("users", "user_id", v(p, "user_id"));
			JSONObject company = find("companies", "comp_id", v(p, "comp_id"));
			if (user == null || company == null) {
				return o.put("message", "No data found");
			}
			JSONObject row = pick(company, COMPANY, pick(user, USER, new JSONObject()));
			row.put("image_count", company.getString("image_count"));
			o.put("data", row.put("brand_details", company.getString("category_item")));
			return o;
		} else if (service.equals("updateUserProfile.php")) {
			JSONObject user = find("users", "user_id", v(p, "user_id"));
			JSONObject company = find("companies", "comp_id", v(p, "comp_id"));
			if (user != null) {
				user.put("name", v(p, "user_name")).put("blood_group", v(p, "blood_group"));
				user.put("birth_date", v(p, "birth_date"));
				if (v(p, "photo").length() != 0) {
					user.put("photo", HOST + saveImage(v(p, "photo"), "ggma/images/user/"));
				}
			}
			if (company != null && p.containsKey("comp_name")) {
				company.put("company_name", v(p, "comp_name"));
				for (String key : new String[] { "off_address", "off_number", "pincode", "fax", "email_id", "website",
						"product_detail", "year", "brand_name" }) {
					company.put(key, v(p, key));
				}
				String categories = v(p, "category_item").replace(" ", "");
				company.put("category_item", categories.equals("0") ? "" : categories);
				if (v(p, "logo").length() != 0) {
					company.put("logo", HOST + saveImage(v(p, "logo"), "ggma/images/logo/"));
				}
			}
			o.put("status", String.valueOf(user != null)).put("message", user != null ? "Profile updated" : "No such user");
			return o;
		} else if (service.equals("getProductDetails_new.php")) {
			String latest = v(p, "latest_time");
			for (JSONObject product : rows("products")) {
				if (product.getString("comp_id").equals(v(p, "comp_id"))) {
					if (product.getString("time_stamp").compareTo(v(p, "latest_time")) >= 0) {
						data.put(product);
					}
					latest = later(latest, product.getString("time_stamp"));
				}
			}
			o.put("latestDate", latest);
		} else if (service.equals("deleteProductImage.php")) {
			JSONObject product = find("products", "img_id", v(p, "img_id"));
			if (product != null) {
				product.put("isVisible", "0").put("time_stamp", now());
			}
			return o.put("status", String.valueOf(product != null)).put("message", product != null ? "Image deleted" : "No such image");
		} else if (service.equals("uploadProduct.php")) {
			JSONObject product = new JSONObject().put("img_id", nextId("products", "img_id"));
			product.put("comp_id", v(p, "comp_id")).put("user_id", v(p, "user_id"));
			String path = saveImage(v(p, "image"), "ggma/images/product/");
			images.put("/" + path.replace("product/", "product/thumb_"), images.get("/" + path));
			product.put("image_path", path).put("thumb_path", path.replace("product/", "product/thumb_"));
			product.put("caption", v(p, "caption")).put("time_stamp", now()).put("isVisible", "1");
			db.getJSONArray("products").put(product);
			data.put(product);
			o.put("status", "true").put("message", "Image uploaded");
		} else if (service.equals("getAppProfileDetail.php") || service.equals("updateAppProfileDetail.php")) {
			JSONObject user = find("users", "user_id", viewer);
			if (user != null && service.startsWith("update")) {
				user.put("name", v(p, "name")).put("email_id", v(p, "email_id"));
				o.put("status", "true").put("message", "Profile updated");
			}
			if (user != null) {
				data.put(pick(user, APP_USER, new JSONObject()));
			}
		} else if (service.equals("searchDataUser.php")) {
			String text = v(p, "search").trim().toLowerCase(Locale.US);
			String category = v(p, "brd_id").equals("0") ? "" : v(p, "brd_id");
			for (JSONObject company : rows("companies")) {
				if ((category.length() == 0 || inCategory(company, category)) && (text.length() == 0 || mentions(company, text))) {
					data.put(entry(company, viewer, category));
				}
			}
		} else if (service.equals("getCompanyDetail.php")) {
			JSONObject company = find("companies", "comp_id", v(p, "comp_id"));
			if (company != null) {
				data.put(entry(company, viewer, ""));
			}
		} else if (service.equals("getAllMember.php")) {
			int latest = Integer.parseInt(v(p, "latest_id").length() == 0 ? "0" : v(p, "latest_id"));
			List<JSONObject> companies = rows("companies");
			for (JSONObject company : companies) {
				if (company.getInt("comp_id") > latest && data.length() < PAGE) {
					data.put(entry(company, viewer, ""));
				}
			}
			o.put("total", String.valueOf(companies.size()));
		} else if (service.equals("getBlackList.php") || service.equals("get_favourite.php")) {
			for (JSONObject company : rows("companies")) {
				if (service.equals("get_favourite.php") ? follow(company.getString("comp_id"), viewer) != null
						: company.getString("black_list").equals("1")) {
					data.put(entry(company, viewer, ""));
				}
			}
		} else if (service.equals("make_favourite.php")) {
			String compId = v(p, "comp_id");
			JSONObject follow = follow(compId, viewer);
			if (follow != null) {
				remove("follows", follow);
			} else {
				db.getJSONArray("follows").put(new JSONObject().put("user_main_id", viewer).put("comp_id", compId).put("time_stamp", now()));
			}
			o.put("status", "true").put("message", follow == null ? "Following" : "Unfollowed");
			return o.put("fav_detail", String.valueOf(follow == null)).put("fav_count", String.valueOf(followers(compId).size()));
		} else if (service.equals("getMyFollower.php")) {
			List<String> compIds = new ArrayList<String>();
			for (JSONObject company : companiesOf(viewer)) {
				compIds.add(company.getString("comp_id"));
			}
			if (v(p, "comp_id").length() != 0 && !v(p, "comp_id").equals("0")) {
				compIds = Arrays.asList(v(p, "comp_id"));
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (String compId : compIds) {
				for (JSONObject follow : followers(compId)) {
					JSONObject user = find("users", "user_id", follow.getString("user_main_id"));
					List<JSONObject> companies = companiesOf(follow.getString("user_main_id"));
					JSONObject row = new JSONObject().put("user_main_id", follow.getString("user_main_id"));
					row.put("name", user == null ? "" : user.getString("name")).put("mobile_no", user == null ? "" : user.getString("mobile_no"));
					row.put("comp_id", companies.isEmpty() ? "" : companies.get(0).getString("comp_id"));
					row.put("company_name", companies.isEmpty() ? "" : companies.get(0).getString("company_name"));
					rows.add(row.put("time_stamp", follow.getString("time_stamp")));
				}
			}
			data = new JSONArray(newestFirst(rows));
		} else if (service.equals("addRating.php") || service.equals("getRating.php")) {
			String compId = v(p, "comp_id");
			if (service.equals("addRating.php")) {
				for (JSONObject rating : rows("ratings")) {
					if (rating.getString("comp_id").equals(compId) && rating.getString("user_main_id").equals(viewer)) {
						remove("ratings", rating);
					}
				}
				JSONObject rating = new JSONObject().put("user_main_id", viewer).put("comp_id", compId);
				rating.put("rating", v(p, "rating")).put("comment", v(p, "comment")).put("time_stamp", now());
				db.getJSONArray("ratings").put(rating);
				o = rating(compId, viewer).put("status", "true").put("message", "Rating saved");
				return o;
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject rating : rows("ratings")) {
				if (rating.getString("comp_id").equals(compId)) {
					JSONObject user = find("users", "user_id", rating.getString("user_main_id"));
					JSONObject row = new JSONObject().put("user_main_id", rating.getString("user_main_id"));
					row.put("name", user == null ? "" : user.getString("name")).put("rating", rating.getString("rating"));
					rows.add(row.put("comment", rating.getString("comment")).put("time_stamp", rating.getString("time_stamp")));
				}
			}
			o = rating(compId, viewer);
			data = new JSONArray(newestFirst(rows));
		} else if (service.equals("getBloodGroup.php") || service.equals("getTodayBirthday.php")) {
			String today = new SimpleDateFormat("dd/MM/", Locale.US).format(new Date());
			for (JSONObject user : rows("users")) {
				List<JSONObject> companies = companiesOf(user.getString("user_id"));
				if (!companies.isEmpty() && (service.equals("getBloodGroup.php")
						? user.getString("blood_group").equalsIgnoreCase(v(p, "blood_group").trim())
						: user.getString("birth_date").startsWith(today))) {
					data.put(pick(user, USER, new JSONObject()).put("company_name", companies.get(0).getString("company_name")));
				}
			}
		} else if (service.equals("getEventData.php")) {
			data = db.getJSONArray("events");
		} else if (service.equals("InsertEventData.php")) {
			// an event_id other than "0" names the event being edited, which is changed in place
			JSONObject event = null;
			for (JSONObject row : rows("events")) {
				if (row.getString("event_id").equals(v(p, "event_id"))) {
					event = row;
				}
			}
			if (event == null) {
				db.getJSONArray("events").put(event = new JSONObject().put("event_id", nextId("events", "event_id")));
			}
			for (String key : new String[] { "event_name", "event_details", "event_date_time", "event_place",
					"event_latitude", "event_longitude", "isVisible" }) {
				event.put(key, v(p, key));
			}
			event.put("event_image", v(p, "event_image").length() == 0 ? "" : HOST + saveImage(v(p, "event_image"), "ggma/images/events/"));
			event.put("time_stamp", now());
			return o.put("status", "true").put("result", new JSONArray().put(event));
		} else if (service.equals("getGalleryPics.php")) {
			for (JSONObject photo : rows("photos")) {
				if (photo.getString("event_id").equals(v(p, "event_id"))) {
					data.put(photo);
				}
			}
		} else if (service.equals("getCommityData.php")) {
			data = db.getJSONArray("committee");
		} else if (service.equals("getImpData.php")) {
			data = db.getJSONArray("imp_numbers");
		} else if (service.equals("getNotification.php")) {
			data = new JSONArray(newestFirst(rows("notices")));
		} else {
			return null;
		}
		return o.put("data", data);
	}

	/** Records (or with unregister, drops) a push registration id. */
	private JSONObject pushRegistration(boolean unregister, Map<String, String> p) throws JSONException {
		JSONObject known = find("gcm_users", "regId", v(p, "regId"));
		if (known != null) {
			remove("gcm_users", known);
		}
		if (!unregister) {
			db.getJSONArray("gcm_users").put(new JSONObject().put("regId", v(p, "regId")).put("name", v(p, "name"))
					.put("email", v(p, "email")).put("time_stamp", now()));
		}
		return new JSONObject().put("status", "true").put("message", unregister ? "unregistered" : "registered");
	}

	/** One company's profile as the app's lists parse it, seen by viewer; brands of category first. */
	private JSONObject entry(JSONObject company, String viewer, String category) throws JSONException {
		String compId = company.getString("comp_id");
		List<JSONObject> brands = new ArrayList<JSONObject>();
		for (JSONObject brand : rows("brands")) {
			if (brand.getString("comp_id").equals(compId)) {
				brands.add(brand.getString("brd_id").equals(category) ? 0 : brands.size(), brand);
			}
		}
		JSONArray users = new JSONArray();
		for (int i = 0; i < company.getJSONArray("user_ids").length(); i++) {
			users.put(pick(find("users", "user_id", company.getJSONArray("user_ids").getString(i)), USER, new JSONObject()));
		}
		JSONArray categories = new JSONArray();
		for (JSONObject row : rows("categories")) {
			if (inList(company.getString("category_item"), row.getString("brd_id"))) {
				categories.put(row.getString("name"));
			}
		}
		JSONObject follow = new JSONObject().put("fav_detail", String.valueOf(follow(compId, viewer) != null));
		follow.put("fav_count", String.valueOf(followers(compId).size()));
		JSONObject entry = new JSONObject().put("company_data", new JSONArray().put(pick(company, COMPANY, new JSONObject())));
		entry.put("brand_data", new JSONArray(brands)).put("user_data", users).put("brand_detail", categories);
		return entry.put("follow", follow).put("rating", rating(compId, viewer));
	}

	private JSONObject rating(String compId, String viewer) throws JSONException {
		int count = 0;
		double sum = 0;
		JSONObject o = new JSONObject().put("rating_my_rating", "0").put("rating_my_comment", "");
		for (JSONObject rating : rows("ratings")) {
			if (rating.getString("comp_id").equals(compId)) {
				count++;
				sum += Double.parseDouble(rating.getString("rating"));
				if (rating.getString("user_main_id").equals(viewer)) {
					o.put("rating_my_rating", rating.getString("rating")).put("rating_my_comment", rating.getString("comment"));
				}
			}
		}
		o.put("rating_count", String.valueOf(count));
		return o.put("rating_average", count == 0 ? "0" : String.format(Locale.US, "%.1f", sum / count));
	}

	private JSONObject follow(String compId, String viewer) throws JSONException {
		for (JSONObject follow : followers(compId)) {
			if (follow.getString("user_main_id").equals(viewer)) {
				return follow;
			}
		}
		return null;
	}

	private List<JSONObject> followers(String compId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject follow : rows("follows")) {
			if (follow.getString("comp_id").equals(compId)) {
				list.add(follow);
			}
		}
		return list;
	}

	private List<JSONObject> companiesOf(String userId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject company : rows("companies")) {
			if (company.getJSONArray("user_ids").toString().contains("\"" + userId + "\"")) {
				list.add(company);
			}
		}
		return list;
	}

	private boolean inCategory(JSONObject company, String category) throws JSONException {
		for (JSONObject brand : rows("brands")) {
			if (brand.getString("comp_id").equals(company.getString("comp_id")) && brand.getString("brd_id").equals(category)) {
				return true;
			}
		}
		return inList(company.getString("category_item"), category);
	}

	private boolean mentions(JSONObject company, String text) throws JSONException {
		StringBuilder words = new StringBuilder();
		words.append(company.getString("company_name")).append('\n').append(company.getString("brand_name"));
		words.append('\n').append(company.getString("product_detail"));
		for (JSONObject brand : rows("brands")) {
			if (brand.getString("comp_id").equals(company.getString("comp_id"))) {
				words.append('\n').append(brand.getString("name"));
			}
		}
		return words.toString().toLowerCase(Locale.US).contains(text);
	}

	private JSONObject newUser(Map<String, String> p) throws JSONException {
		JSONObject user = new JSONObject().put("user_id", nextId("users", "user_id")).put("name", v(p, "name"));
		user.put("mobile_no", v(p, "mobile_no")).put("email_id", v(p, "email_id")).put("device_id", v(p, "device_id"));
		user.put("photo", "").put("blood_group", "").put("birth_date", "");
		db.getJSONArray("users").put(user);
		return user;
	}

	/** Keeps a base64 image under folder and returns its path (relative to the image host). */
	private String saveImage(String base64, String folder) {
		String path = folder + "upload_" + (++uploads) + ".png";
		images.put("/" + path, Base64.getMimeDecoder().decode(base64));
		return path;
	}

	private List<JSONObject> rows(String table) throws JSONException {
		JSONArray array = db.getJSONArray(table);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private JSONObject find(String table, String key, String value) throws JSONException {
		for (JSONObject row : rows(table)) {
			if (row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	private void remove(String table, JSONObject row) throws JSONException {
		db.getJSONArray(table).remove(rows(table).indexOf(row));
	}

	private String nextId(String table, String key) throws JSONException {
		int max = 0;
		for (JSONObject row : rows(table)) {
			max = Math.max(max, Integer.parseInt(row.getString(key)));
		}
		return String.valueOf(max + 1);
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject one, JSONObject two) {
				return two.optString("time_stamp").compareTo(one.optString("time_stamp"));
			}
		});
		return rows;
	}

	private static JSONObject pick(JSONObject from, String[] keys, JSONObject into) throws JSONException {
		for (String key : keys) {
			into.put(key, from.optString(key, ""));
		}
		return into;
	}

	private static boolean inList(String commaList, String value) {
		return Arrays.asList(commaList.replace(" ", "").split(",")).contains(value);
	}

	private static String later(String one, String two) {
		return one.compareTo(two) >= 0 ? one : two;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static String v(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	private static void parse(String form, Map<String, String> p) throws UnsupportedEncodingException {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** A 32x32 solid PNG, written by hand (no AWT in the app's JVM). */
	private byte[] placeholder() throws IOException {
		if (placeholder == null) {
			int size = 32;
			byte[] raw = new byte[size * (1 + size * 3)];
			for (int i = 0; i < raw.length; i++) {
				int column = i % (1 + size * 3);
				raw[i] = column == 0 ? 0 : (byte) new int[] { 0x5b, 0x8d, 0xc9 }[(column - 1) % 3];
			}
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
			deflater.write(raw);
			deflater.close();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream fields = new DataOutputStream(header);
			fields.writeInt(size);
			fields.writeInt(size);
			fields.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(png, "IHDR", header.toByteArray());
			chunk(png, "IDAT", zipped.toByteArray());
			chunk(png, "IEND", new byte[0]);
			placeholder = png.toByteArray();
		}
		return placeholder;
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.writeInt(data.length);
		out.write(type.getBytes("US-ASCII"));
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}

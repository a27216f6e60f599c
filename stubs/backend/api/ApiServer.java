/*
 * Stand-in for the app's PHP backend (actions/api.php and its uploads folders), which can't be had
 * here. It answers every form the app sends (shared/API.md, and the sign-up form) from data kept in
 * memory for as long as it runs. Each reply is one JSON object on one line.
 *
 * Start: java stubs/backend/api/ApiServer.java [port]   (default 8080, on 127.0.0.1)
 * then point Settings.baseUrl, imagesUrl and postsUrl at http://127.0.0.1:<port>/actions/...
 */
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    static final String[] USER_FIELDS = {"first_name", "last_name", "email", "password", "location", "age",
            "gender", "about_me"};

    static class Post {
        String id, userId, type, detail, status = "1", time;
    }

    static class Friendship {
        String id, userId, friendId, status = "0";
    }

    static class Message {
        String id, from, to, subject, text, time;
        boolean deletedBySender, deletedByReceiver;
    }

    final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    final List<Post> posts = new ArrayList<>();
    final List<Friendship> friendships = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    int lastId;
    private final HttpServer server;

    /** Binds 127.0.0.1 on the given port; 0 takes a free one. */
    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/actions/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        api.start();
        System.out.println("Backend stand-in at " + api.url("api.php"));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address of a path under actions/, such as "api.php" or "uploads/profilePics/". */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/actions/" + path;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath().substring("/actions/".length());
        int code = 200;
        byte[] reply;
        String type = "application/json; charset=UTF-8";
        if (exchange.getRequestMethod().equals("GET") && uploads.containsKey(path)) {
            reply = uploads.get(path);
            type = "image/png";
        } else if (exchange.getRequestMethod().equals("POST") && path.equals("api.php")) {
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(exchange.getRequestHeaders().getFirst("Content-Type"), body, form, files);
            reply = (toJson(answer(form, files)) + "\n").getBytes(StandardCharsets.UTF_8);
        } else {
            code = 404;
            reply = (toJson(result("error", "Not found")) + "\n").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    public synchronized Map<String, Object> answer(Map<String, String> f, Map<String, byte[]> files) {
        String form = f.get("action") + "/" + f.get("formName");
        switch (form) {
            case "insert/signUp": return signUp(f);
            case "check/login": return login(f.get("email"), f.get("password"));
            case "view/viewAllUsers": return viewAllUsers();
            case "insert/userTextPost": return addPost(f.get("userId"), "text", f.get("detail"), null);
            case "insert/userImagePost": return addPost(f.get("userId"), "image", null, files.get("image"));
            case "get/getPostsOfAUser": return posts(f.get("userId"), true);
            case "get/getPostsOfAllUsers": return posts(f.get("userId"), false);
            case "delete/deleteAPostOfAUser": return deletePost(f.get("postId"));
            case "insert/sendFriendRequest": return sendFriendRequest(f.get("userId"), f.get("friendId"));
            case "get/getFriendRequestsOfAUser": return friendships(f.get("userId"), false);
            case "update/acceptRequest": return answerRequest(f.get("id"), true);
            case "update/rejectRequest": return answerRequest(f.get("id"), false);
            case "get/getFriendsOfAUser": return friendships(f.get("userId"), true);
            case "delete/deleteFriend": return deleteFriend(f.get("myId"), f.get("friendId"));
            case "insert/sendMessage": return sendMessage(f);
            case "get/myMessages": return messages(f.get("myId"), "inbox");
            case "get/mySentMessages": return messages(f.get("myId"), "sent");
            case "get/myTrashMessages": return messages(f.get("myId"), "trash");
            case "update/updateMessageStatus": return deleteMessage(f.get("myId"), f.get("messageId"), f.get("status"));
            default: return result("error", "Unknown form: " + form);
        }
    }

    Map<String, Object> signUp(Map<String, String> f) {
        for (String field : USER_FIELDS) {
            if (isEmpty(f.get(field))) return result("error", "The " + field.replace('_', ' ') + " is missing");
        }
        for (Map<String, String> user : users.values()) {
            if (user.get("email").equalsIgnoreCase(f.get("email"))) return result("error", "This email is already registered");
        }
        Map<String, String> user = new LinkedHashMap<>();
        user.put("user_id", nextId());
        for (String field : USER_FIELDS) user.put(field, f.get(field).trim());
        user.put("image", "");
        users.put(user.get("user_id"), user);
        return result("success", "Account created, you can log in now");
    }

    Map<String, Object> login(String email, String password) {
        for (Map<String, String> user : users.values()) {
            if (user.get("email").equalsIgnoreCase(String.valueOf(email)) && user.get("password").equals(password)) {
                Map<String, Object> reply = result("success", "Logged in");
                reply.put("userDetails", publicUser(user));
                return reply;
            }
        }
        return result("error", "Invalid email or password");
    }

    Map<String, Object> viewAllUsers() {
        if (users.isEmpty()) return result("fail", "No members yet");
        List<Object> list = new ArrayList<>();
        for (Map<String, String> user : users.values()) list.add(publicUser(user));
        Map<String, Object> reply = result("success", "Members found");
        reply.put("users", list);
        return reply;
    }

    Map<String, Object> addPost(String userId, String type, String detail, byte[] image) {
        if (!users.containsKey(userId)) return result("error", "Unknown member");
        if (type.equals("text") && isEmpty(detail)) return result("error", "The post is empty");
        if (type.equals("image") && (image == null || image.length == 0)) return result("error", "No picture was uploaded");
        Post post = new Post();
        post.id = nextId();
        post.detail = type.equals("text") ? detail : "post_" + post.id + ".png";
        if (image != null) uploads.put("uploads/userImagePosts/" + post.detail, image);
        post.userId = userId;
        post.type = type;
        post.time = now();
        posts.add(0, post);
        return result("success", "Posted successfully");
    }

    Map<String, Object> posts(String userId, boolean ownOnly) {
        if (!users.containsKey(userId)) return result("error", "Unknown member");
        List<Object> list = new ArrayList<>();
        for (Post post : posts) {
            if (!post.status.equals("1") || (ownOnly && !post.userId.equals(userId))) continue;
            Map<String, String> row = new LinkedHashMap<>();
            row.put("post_id", post.id);
            row.put("user_id", post.userId);
            row.put("post_type", post.type);
            row.put("detail", post.detail);
            row.put("post_status", post.status);
            row.put("record_date_time", post.time);
            if (!ownOnly) {
                Map<String, String> poster = users.get(post.userId);
                row.put("first_name", poster.get("first_name"));
                row.put("last_name", poster.get("last_name"));
                row.put("image", poster.get("image"));
            }
            list.add(row);
        }
        Map<String, Object> reply = result("success", list.size() + " posts");
        reply.put("data", list);
        return reply;
    }

    Map<String, Object> deletePost(String postId) {
        for (Post post : posts) {
            if (post.id.equals(postId) && post.status.equals("1")) {
                post.status = "0";
                return result("success", "Post deleted");
            }
        }
        return result("error", "Post not found");
    }

    Map<String, Object> sendFriendRequest(String userId, String friendId) {
        if (!users.containsKey(userId) || !users.containsKey(friendId)) return result("error", "Unknown member");
        if (userId.equals(friendId)) return result("error", "You can't send a friend request to yourself");
        if (between(userId, friendId) != null) return result("error", "You are already friends or a request is pending");
        Friendship row = new Friendship();
        row.id = nextId();
        row.userId = userId;
        row.friendId = friendId;
        friendships.add(row);
        return result("success", "Friend request sent");
    }

    /** accepted: the member's friends, either side; otherwise the pending requests asked of the member. */
    Map<String, Object> friendships(String userId, boolean accepted) {
        if (!users.containsKey(userId)) return result("error", "Unknown member");
        List<Object> list = new ArrayList<>();
        for (Friendship row : friendships) {
            String other;
            if (accepted && row.status.equals("1") && (row.userId.equals(userId) || row.friendId.equals(userId))) {
                other = row.userId.equals(userId) ? row.friendId : row.userId;
            } else if (!accepted && row.status.equals("0") && row.friendId.equals(userId)) {
                other = row.userId;
            } else {
                continue;
            }
            Map<String, String> item = publicUser(users.get(other));
            item.remove("user_id");
            item.remove("email");
            item.put("id", row.id);
            item.put("user_id", row.userId);
            item.put("friend_id", row.friendId);
            item.put("request_status", row.status);
            list.add(item);
        }
        Map<String, Object> reply = result("success", list.size() + " found");
        reply.put("data", list);
        return reply;
    }

    Map<String, Object> answerRequest(String id, boolean accept) {
        for (Iterator<Friendship> it = friendships.iterator(); it.hasNext(); ) {
            Friendship row = it.next();
            if (row.id.equals(id) && row.status.equals("0")) {
                if (accept) row.status = "1";
                else it.remove();
                return result("success", accept ? "Friend request accepted" : "Friend request rejected");
            }
        }
        return result("error", "Friend request not found");
    }

    Map<String, Object> deleteFriend(String myId, String friendId) {
        Friendship row = between(myId, friendId);
        if (row == null || !row.status.equals("1")) return result("error", "You are not friends");
        friendships.remove(row);
        return result("success", "Friend removed");
    }

    Map<String, Object> sendMessage(Map<String, String> f) {
        if (!users.containsKey(f.get("from")) || !users.containsKey(f.get("to"))) return result("fail", "Unknown member");
        if (isEmpty(f.get("subject")) || isEmpty(f.get("message"))) return result("fail", "Subject and message are needed");
        Message message = new Message();
        message.id = nextId();
        message.from = f.get("from");
        message.to = f.get("to");
        message.subject = f.get("subject");
        message.text = f.get("message");
        message.time = now();
        messages.add(0, message);
        return result("success", "Message sent");
    }

    /** box: "inbox" (other party = sender), "sent" (other party = receiver) or "trash". */
    Map<String, Object> messages(String myId, String box) {
        if (!users.containsKey(myId)) return result("error", "Unknown member");
        List<Object> list = new ArrayList<>();
        for (Message message : messages) {
            boolean received = message.to.equals(myId), sent = message.from.equals(myId);
            boolean listed = box.equals("inbox") ? received && !message.deletedByReceiver
                    : box.equals("sent") ? sent && !message.deletedBySender
                    : (received && message.deletedByReceiver) || (sent && message.deletedBySender);
            if (!listed) continue;
            Map<String, String> other = users.get(received && !box.equals("sent") ? message.from : message.to);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("id", message.id);
            row.put("first_name", other.get("first_name"));
            row.put("last_name", other.get("last_name"));
            row.put("subject", message.subject);
            row.put("message", message.text);
            row.put("record_date_time", message.time);
            list.add(row);
        }
        Map<String, Object> reply = result("success", list.size() + " messages");
        reply.put("response", list);
        return reply;
    }

    Map<String, Object> deleteMessage(String myId, String messageId, String status) {
        if (!"delete".equals(status)) return result("fail", "Unknown status");
        for (Message message : messages) {
            if (!message.id.equals(messageId)) continue;
            if (message.to.equals(myId) && !message.deletedByReceiver) {
                message.deletedByReceiver = true;
            } else if (message.from.equals(myId) && !message.deletedBySender) {
                message.deletedBySender = true;
            } else {
                break;
            }
            return result("success", "Message moved to trash");
        }
        return result("fail", "Message not found");
    }

    private Friendship between(String a, String b) {
        for (Friendship row : friendships) {
            if ((row.userId.equals(a) && row.friendId.equals(b)) || (row.userId.equals(b) && row.friendId.equals(a))) {
                return row;
            }
        }
        return null;
    }

    private Map<String, String> publicUser(Map<String, String> user) {
        Map<String, String> copy = new LinkedHashMap<>(user);
        copy.remove("password");
        return copy;
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Map<String, Object> result(String status, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("msg", msg);
        return reply;
    }

    /** Url-encoded fields, or multipart fields and files. */
    static void parseForm(String contentType, byte[] body, Map<String, String> form, Map<String, byte[]> files)
            throws IOException {
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                String name = attribute(headers, "name");
                if (name == null) continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (attribute(headers, "filename") != null) files.put(name, bytes);
                else form.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) at = headers.indexOf(";" + key + "=\"");
        if (at < 0) return null;
        int start = at + key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (out.length() > 1) out.append(',');
                out.append(toJson(entry.getKey())).append(':').append(toJson(entry.getValue()));
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                if (out.length() > 1) out.append(',');
                out.append(toJson(item));
            }
            out.append(']');
        } else {
            out.append('"');
            for (char c : String.valueOf(value).toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        }
        return out.toString();
    }
}

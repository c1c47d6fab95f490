// Stand-in for the invoice-cloud token server, bound to 127.0.0.1: arguments PORT then clientId:secret pairs.
// POST /base/oauth/token answers errcode "0000" and a new access token when sign is the MD5 hex of
// client_id + secret + timestamp, another errcode otherwise; other paths get 404.
package stub;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;

public class TokenServer {
    public static void main(String[] args) throws IOException {
        System.out.println("token server at http://127.0.0.1:" + start(args).getAddress().getPort());
    }

    public static HttpServer start(String... args) throws IOException {
        Map<String, String> secrets = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split(":", 2);
            secrets.put(pair[0], pair[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            if (!"/base/oauth/token".equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            JSONObject request = JSONObject.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String clientId = request.getString("client_id");
            String secret = secrets.get(clientId);
            JSONObject answer = new JSONObject();
            if (secret != null && DigestUtils.md5Hex(clientId + secret + request.getString("timestamp")).equals(request.getString("sign"))) {
                answer.put("errcode", "0000");
                answer.put("description", "成功");
                answer.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            } else {
                answer.put("errcode", "1002");
                answer.put("description", "认证失败：client_id或签名错误");
            }
            byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}

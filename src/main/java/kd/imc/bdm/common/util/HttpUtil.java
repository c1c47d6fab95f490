/*
 * Builds an Apache HttpClient that connects directly or, when a proxy is given, through that
 * proxy.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.utils.StringUtils;

import org.apache.http.HttpHost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

public class HttpUtil {

    /**
     * A client routed through the proxy "host:port" when one is given.
     */
    public static CloseableHttpClient getConnection(String proxy) {
        HttpClientBuilder builder = HttpClients.custom();
        // A null, empty or whitespace-only proxy leaves the client direct.
        if (StringUtils.isNotBlank(proxy)) {
            builder.setProxy(HttpHost.create(proxy));
        }
        // The caller owns the returned client and must close it.
        return builder.build();
    }
}

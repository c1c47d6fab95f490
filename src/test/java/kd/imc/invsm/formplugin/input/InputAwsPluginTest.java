/*
 * Drives the invsm_input_aws settings form, whose values live as dim_imc_config_fpy rows of
 * invsm_param_configuration: opening fills and masks them, saving checks permission and required
 * values and leaves the five values in ImcConfigUtil's cache, and the test item requests a token
 * from a local TokenServer. Each test starts with no rows of that type, and fill() opens the form
 * as user 20 with ITEM_SAVE and all five fields set, so a test appends only its own steps.
 */
package kd.imc.invsm.formplugin.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stub.HostSession;
import stub.TokenServer;

class InputAwsPluginTest {
    private static final QFilter[] ROWS = new QFilter("config_type", "=", "dim_imc_config_fpy").toArray();

    @BeforeEach
    void noSavedRows() {
        DeleteServiceHelper.delete("invsm_param_configuration", ROWS);
    }

    private static String fill(String... more) throws Exception {
        List<String> lines = new ArrayList<>(List.of("user 20", "grant invsm_input_aws ITEM_SAVE", "open invsm_input_aws",
                "set url https://api.invoice-cloud.example", "set type 1", "set clientid c1", "set clientsecret abcdefghij", "set encryptkey abcd"));
        lines.addAll(List.of(more));
        return HostSession.run(lines.toArray(new String[0]));
    }

    @Test
    void openFillsTheFieldsWithSecretsMaskedAndShowsTheTips() throws Exception {
        fill("item save");
        DynamicObject url = BusinessDataServiceHelper.loadSingle("invsm_param_configuration", null, new QFilter("config_key", "=", "dim_imc_config_fpy_url").toArray());
        // Blanking the stored url shows that reopening puts the test address in its place, as
        // asserted below.
        url.set("config_value", null);
        SaveServiceHelper.save(new DynamicObject[]{url});
        String out = HostSession.run("open invsm_input_aws", "show", "item save");
        assertTrue(out.contains("url (URL) = https://api-dev.invoice-cloud.example/test\n"));
        // abcdefghij shows as abc****hij while abcd shows whole; loading on open leaves the
        // credential fields hidden although the stored type is 1, unlike typing type 1 in the next
        // test.
        assertTrue(out.contains("clientid (Client Id) = c1 [hidden]\nclientsecret (Client Secret) = abc****hij [hidden]\nencryptkey (Encrypt Key) = abcd [hidden]\n"));
        assertTrue(out.contains("labelap:\n1、url正式环境") && out.contains("\n4、Clenit Id"));
        // The mask is display only: the cache still holds the full secret.
        assertEquals("abcdefghij", ImcConfigUtil.getValue("dim_imc_config_fpy").get("dim_imc_config_fpy_clientsecret"));
    }

    @Test
    void typeOneShowsTheCredentialsAndMasksLongSecrets() throws Exception {
        String out = fill("show");
        assertTrue(out.contains("clientid (Client Id) = c1\nclientsecret (Client Secret) = abc****hij\nencryptkey (Encrypt Key) = abcd\n"));
    }

    @Test
    void saveReplacesTheRowsAndReloadsTheCache() throws Exception {
        // Filling the cache first makes the check below prove the save refreshed it.
        ImcConfigUtil.getValue("dim_imc_config_fpy");
        assertEquals("success: 操作成功\n", fill("item save"));
        assertEquals(Map.of("dim_imc_config_fpy_url", "https://api.invoice-cloud.example", "dim_imc_config_fpy_type", "1", "dim_imc_config_fpy_clientid", "c1",
                "dim_imc_config_fpy_clientsecret", "abcdefghij", "dim_imc_config_fpy_encryptkey", "abcd"), ImcConfigUtil.getValue("dim_imc_config_fpy"));
    }

    @Test
    void saveRefusesWithoutPermissionOrAnyRequiredValue() throws Exception {
        // Each save fixes one thing and meets the next gap, so url, Client id, Client Secret and
        // Encrypt Key are checked in that order, one error per save.
        String out = HostSession.run("user 21", "open invsm_input_aws", "item save", "grant invsm_input_aws ITEM_SAVE", "item save",
                "set url https://api.invoice-cloud.example", "item save", "set type 1", "set clientid c1", "item save", "set clientsecret s1", "item save");
        assertEquals(List.of("error: 无权限：invsm_input_aws ITEM_SAVE", "error: url不能为空", "error: Client id不能为空", "error: Client Secret不能为空",
                "error: Encrypt Key不能为空"), out.lines().toList());
        // None of the refused saves wrote a row.
        assertEquals(0, BusinessDataServiceHelper.load("invsm_param_configuration", null, ROWS).length);
    }

    @Test
    void connectionTestReportsEachOutcome() throws Exception {
        HttpServer server = TokenServer.start("0", "c1:abcdefghij");
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // The form appends /base/oauth/token to the url; the three clicks use the right
        // credentials, a wrong secret and a path with no endpoint.
        String out = fill("set url " + url, "item test", "set clientsecret wrongsecret", "item test", "set url " + url + "/none", "item test");
        server.stop(0);
        // The stopped server cannot be reached, giving the fourth outcome, an error message
        // instead of an HTTP status.
        out += fill("set url " + url, "item test");
        List<String> messages = out.lines().toList();
        assertTrue(messages.get(0).startsWith("message: 连接成功，认证成功。URL：" + url + "/base/oauth/token,Http状态：200,接口回参：{"), messages.get(0));
        assertTrue(messages.get(1).startsWith("message: 连接成功，认证失败。"), messages.get(1));
        assertTrue(messages.get(2).startsWith("message: 连接失败。URL：" + url + "/none/base/oauth/token,Http状态：404"), messages.get(2));
        assertTrue(messages.get(3).startsWith("message: 连接失败。URL：" + url + "/base/oauth/token,错误信息："), messages.get(3));
        assertEquals(4, messages.size());
    }
}

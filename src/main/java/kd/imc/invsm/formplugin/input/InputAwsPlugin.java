/*
 * Maintains the "dim_imc_config_fpy" rows of "invsm_param_configuration": URL, type, optional
 * proxy, client id, client secret and encrypt key. It can also test a login against the configured
 * service. On open, stored rows are copied onto the matching controls. The two secrets are kept
 * raw in the page cache and shown masked by encrypt. propertyChanged keeps that cache in step with
 * the user's typing. The toolbar "save" item replaces all stored rows with the form values plus
 * the cached secrets. "test" posts a signed token request through getAccessToken.
 */
package kd.imc.invsm.formplugin.input;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.MD5;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class InputAwsPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("toolbarap");

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 默认赋值
        QFilter filter = new QFilter("config_type","in",new String[] {"dim_imc_config_fpy"});
        // Reads every stored row of the type; each key is mapped to a control by stripping the
        // "dim_imc_config_fpy_" prefix, e.g. "dim_imc_config_fpy_proxy" to "proxy".
        DynamicObject[] collection = BusinessDataServiceHelper.load("invsm_param_configuration", "config_type,config_key,config_value", new QFilter[] { filter});
        IPageCache page = getPageCache();
        getModel().beginInit();
        for(DynamicObject config:collection) {
            String key = config.getString("config_key");
            String value = config.getString("config_value");
            // A stored url row with a null value gets the built-in test address as its default.
            if(value == null && ("dim_imc_config_fpy_url").equals(key)) {
                getModel().setValue("url", "https://api-dev.invoice-cloud.example/test");
            }
            String controlKey = key.replace("dim_imc_config_fpy_", "");
            Control control = this.getControl(controlKey);
            // Rows without a matching control, or with a null value, leave the form untouched.
            if(control != null && value != null) {
                if("clientsecret".equals(controlKey) || "encryptkey".equals(controlKey)) {
                    // The raw secret is cached for saving and testing, while the model only gets
                    // the masked form, so the plain value is not shown on the page.
                    page.put(controlKey, value);
                    getModel().setValue(controlKey, encrypt(value));
                }else {
                    getModel().setValue(controlKey, value);
                }
            }
        }
        getModel().endInit();
        // Builds the numbered help text shown in "labelap" explaining URL, proxy and authorization
        // settings.
        String s1 = String.format("1、url%1$s：https://api.invoice-cloud.example，%2$s：https://api-dev.invoice-cloud.example/test，%3$s\n", "正式环境", "测试环境",
                "如果使用代理跳转根据实际情况配置");
        String s2 = String.format(ResManager.loadKDString("2、%s：xxx.xxx.xxx.xxx:port\n", "InputAwsPlugin_10", "imc-invsm-formplugin"),"如果有host代理，配置代理ip和端口，如");
        String s3 = String.format(ResManager.loadKDString("3、使用原有授权，公有云授权使用系统服务云->基础资料->发票云配置的授权信息，否则需要配置授权信息%s", "InputAwsPlugin_11", "imc-invsm-formplugin"),"\n");
        String s4 = String.format(ResManager.loadKDString("4、Clenit Id 、Clenit Secret、EncryptKey可从示例发票云产品授权信息邮件中获取（任意一条授权信息即可）；如未收到授权邮件或其它疑问请联系发票云实施团队。%s", "InputAwsPlugin_12", "imc-invsm-formplugin"),"\n");
        String tips = s1 + s2 + s3 + s4;
        Label label = this.getControl("labelap");
        label.setText(tips);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        IPageCache page = getPageCache();
        // 保存
        if ("save".equals(key)) {
            // 操作权限校验
            PermissionHelper.checkPermission(this, ImcPermItemEnum.ITEM_SAVE);
            String url = (String)this.getModel().getValue("url");
            String proxy = (String)this.getModel().getValue("proxy");
            String type =  (String)this.getModel().getValue("type");
            String clientId = (String)this.getModel().getValue("clientid");
            // Secrets come from the page cache because the model holds only their masked text.
            String clientsecret = page.get("clientsecret");
            String encryptkey = page.get("encryptkey");

            if(url == null || "".equals(url)) {
                this.getView().showErrorNotification(ResManager.loadKDString("url不能为空", "InputAwsPlugin_3", "imc-invsm-formplugin"));
                return;
            }

            if (clientId == null || "".equals(clientId)) {
                this.getView().showErrorNotification(ResManager.loadKDString("Client id不能为空", "InputAwsPlugin_4", "imc-invsm-formplugin"));
                return;
            }

            if (clientsecret == null || "".equals(clientsecret)) {
                this.getView().showErrorNotification(ResManager.loadKDString("Client Secret不能为空", "InputAwsPlugin_5", "imc-invsm-formplugin"));
                return;
            }

            if (encryptkey == null || "".equals(encryptkey)) {
                this.getView().showErrorNotification(ResManager.loadKDString("Encrypt Key不能为空", "InputAwsPlugin_6", "imc-invsm-formplugin"));
                return;
            }
            // Saving is a full replace: all existing rows of this type are deleted first, so a row
            // left out below, such as an emptied proxy, is gone afterwards.
            QFilter filter = new QFilter("config_type", "=", "dim_imc_config_fpy");
            DeleteServiceHelper.delete("invsm_param_configuration", new QFilter[] { filter});

            List<DynamicObject> list = new ArrayList<>(8);
            list.add(createDynamicObject("url", url));
            list.add(createDynamicObject("type",type));
            if(proxy!=null  && !"".equals(proxy)) {
                list.add(createDynamicObject("proxy", proxy));
            }
            list.add(createDynamicObject("clientid",clientId));
            list.add(createDynamicObject("clientsecret",clientsecret));
            list.add(createDynamicObject("encryptkey",encryptkey));
            SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
            // Removing and then reading the config again reloads the cached copy with the values
            // just saved.
            ImcConfigUtil.removeCache("dim_imc_config_fpy");
            ImcConfigUtil.getValue("dim_imc_config_fpy");
            this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "InputAwsPlugin_7", "imc-invsm-formplugin"));
        }else if("test".equals(key)) {
            String url = (String)this.getModel().getValue("url");
            String proxy = (String)this.getModel().getValue("proxy");
            String clientId = (String)this.getModel().getValue("clientid");
            // The test uses whatever is on the form and in the cache; the encrypt key is not part
            // of the token request.
            String clientsecret = page.get("clientsecret");
            this.getAccessToken(url, proxy, clientId, clientsecret);
        }
    }

    /**
     * Builds one unsaved configuration row whose key is the control key with the shared prefix,
     * e.g. "clientid" becomes "dim_imc_config_fpy_clientid".
     */
    private DynamicObject createDynamicObject(String key, String value) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
        dynamicObject.set("config_type","dim_imc_config_fpy");
        dynamicObject.set("config_key","dim_imc_config_fpy_"+key );
        dynamicObject.set("config_value",value);
        return dynamicObject;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if ("type".equals(name)) {
            ChangeData[] changeData = e.getChangeSet();
            ChangeData data = changeData[0];
            Object newData = data.getNewValue();
            // Type "1" shows the three credential fields; other values leave their visibility as
            // it is.
            if ("1".equals(newData)) {
                this.getView().setVisible(Boolean.TRUE, new String[] { "clientid" ,"clientsecret","encryptkey"});
            }
        }else if ("clientsecret".equals(name) || "encryptkey".equals(name)) {
            ChangeData[] changeData = e.getChangeSet();
            ChangeData data = changeData[0];
            Object newData = data.getNewValue();
            if (newData != null) {
                String val = newData.toString();
                IPageCache page = getPageCache();
                // A typed value longer than 4 chars without "**" is a new secret: it is cached raw
                // and replaced on screen by its masked form. The masked form contains "****", so
                // when it arrives here as a change it is neither cached nor masked again.
                if (val.length() > 4 && val.indexOf("**") < 0) {
                    page.put(name, val);
                    getModel().setValue(name, encrypt(val));
                }else if(val.length() <= 4) {
                    page.put(name, newData.toString());
                }
            }
        }
    }

    public void getAccessToken(String baseurl, String proxy, String clientId, String clientSecret) {
        JSONObject param = new JSONObject();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The request is signed with the MD5 hex of client id, secret and the millisecond
        // timestamp concatenated, and the same timestamp is sent alongside it.
        String sign = MD5.md5Hex(clientId + clientSecret + timestamp);
        String url = baseurl + "/base/oauth/token";
        param.put("client_id", clientId);
        param.put("sign", sign);
        param.put("timestamp", timestamp);
        HttpClient client = HttpUtil.getConnection(proxy);
        HttpPost post = new HttpPost(url);
        CloseableHttpResponse response = null;
        String rs =null;
        try {
            post.setHeader("Content-Type", "application/json");
            post.setHeader("Accept", "application/json");
            StringEntity httpEntity = new StringEntity(param.toJSONString(), "UTF-8");
            post.setEntity(httpEntity);

            // The body is read before the status is judged so that it can appear in every message
            // below.
            response = (CloseableHttpResponse) client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                rs = EntityUtils.toString(entity, "UTF-8");
                EntityUtils.consume(entity);
            }

            // Status 200 with errcode "0000" is a success. A 200 with any other code, or with a
            // body that fails to parse, reports connected but not authenticated. Any other status
            // reports a connection failure.
            if (statusCode == 200) {
                try {
                    JSONObject json = JSONObject.parseObject(rs);
                    String  code= json.getString("errcode");
                    if("0000".equals(code)) {
                        this.getView().showMessage(String.format(ResManager.loadKDString("连接成功，认证成功。URL：%1$s,Http状态：%2$s,接口回参：%3$s", "InputAwsPlugin_23","imc-invsm-formplugin"),url,statusCode,rs));
                        return;
                    }
                }catch (Exception e) {
                }
                this.getView().showMessage(String.format(ResManager.loadKDString("连接成功，认证失败。URL：%1$s,Http状态：%2$s,接口回参：%3$s", "InputAwsPlugin_24","imc-invsm-formplugin"),url,statusCode,rs));
                return;
             }
            this.getView().showMessage(String.format(ResManager.loadKDString("连接失败。URL：%1$s,Http状态：%2$s,接口回参：%3$s", "InputAwsPlugin_25","imc-invsm-formplugin"),url,statusCode,rs));
            return;
        } catch (Exception e) {
            // Network or request errors end here with the exception message instead of a status.
            this.getView().showMessage(String.format(ResManager.loadKDString("连接失败。URL：%1$s,错误信息：%2$s", "InputAwsPlugin_15","imc-invsm-formplugin"),url,e.getMessage()));
            return;
        } finally {
            // Cleanup errors are swallowed so that they cannot replace the message already shown.
            try {
                if (response != null)
                    response.close();
            } catch (IOException e) {
            }
            try {
                post.abort();
                post.releaseConnection();
            } catch (Exception e) {
            }
        }
    }

    // 保留首尾部分字符，中间以****遮盖
    public static Object encrypt(Object value) {
        // Keeps avg = length / 3 chars at each end, capped at 4, and replaces the middle with
        // "****". For example "abcdefghij" (10) gives avg 3 and becomes "abc****hij", and a
        // 20-char value gives avg 4. Strings of 4 chars or fewer and non-strings are returned
        // unchanged.
        if (value instanceof String) {
            String str = (String) value;
            int length = str.length();
            if (length > 4) {
                int avg = length / 3;
                if (avg > 4) {
                    avg = 4;
                }
                if (avg > 0) {
                    return str.replaceAll("(.{" + avg + "}).{" + (str.length() - avg * 2) + "}(.{" + avg + "})", "$1****$2");
                }
            }
        }
        return value;
    }

}

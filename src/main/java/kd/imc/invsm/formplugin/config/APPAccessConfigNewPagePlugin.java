/*
 * Lets a user create or edit one "invsm_app_access_config" record, the access settings for one
 * external system: code, name, encryption type, AES key, three callback URLs and a remark.
 * afterCreateNewData fills the form when the custom parameter "pkId" names an existing record.
 * Clicking "btn_save" runs checkParams, and through it checkUrl. Only when that returns a blank
 * message does saveConfig write the record and the page close. The "pkId" parameter is state
 * shared by all three steps: present means edit, absent or removed means create.
 */
package kd.imc.invsm.formplugin.config;

import com.google.common.collect.ImmutableSet;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.util.ModelUtil;

public class APPAccessConfigNewPagePlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (null == customParams) {
            return;
        }
        // An edit page is opened with the record's primary key in the custom parameter "pkId";
        // without it the form stays empty for a new record.
        Object configId = customParams.get("pkId");
        if (configId == null || StringUtils.isBlank(configId.toString())) {
            return;
        }

        // This first load fetches only "id", just to learn whether the record still exists.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("invsm_app_access_config", "id", new QFilter("id", "=", configId).toArray());
        if (dynamicObject == null) {
            // Removing the key makes checkParams and saveConfig treat this page as a new record,
            // so saving inserts a row instead of loading a missing one.
            customParams.remove("pkId");
            return;
        }

        // The full record is loaded by primary key so that ModelUtil can copy every field onto the
        // form model.
        dynamicObject = BusinessDataServiceHelper.loadSingle(dynamicObject.getPkValue(), "invsm_app_access_config");
        ModelUtil.setModelValueFromDynamicObject(dynamicObject, this);
        // On edit the code cannot change, which keeps the create-only duplicate check in
        // checkParams sufficient.
        this.getView().setEnable(Boolean.FALSE, "code");
    }

    @Override
    public void registerListener(EventObject e) {
        Button button = this.getView().getControl("btn_save");
        button.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        if ("btn_save".equals(control.getKey())) {
            // 校验参数
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            String msg = checkParams(customParams);

            if (StringUtils.isNotBlank(msg)) {
                // Throwing stops the click here, so nothing is saved and the page stays open with
                // the message shown.
                throw new KDBizException(msg);
            }
            saveConfig();
            // 关闭页面
            this.getView().close();
        }
    }

    /**
     * 校验参数
     */
    private String checkParams(Map<String, Object> customParams) {
        // 当前数据加密策略是否为AES,不是跳过下面逻辑
        String encryptionType = (String) getModel().getValue("encryption_type");
        String aesPwds = (String) getModel().getValue("aes_pwds");
        // Type "0" is the AES+BASE64 strategy, the only one that needs a key; other types skip the
        // key rules entirely.
        if ("0".equals(encryptionType)) {
            if (StringUtils.isBlank(aesPwds)) {
                return ResManager.loadKDString("数据加密策略为AES+BASE64,请输入AES加密秘钥", "APPAccessConfigNewPagePlugin_0", "imc-invsm-formplugin");
            } else {
                // 校验AES秘钥必须为16位长度的字母数字组合
                String regxStr = "^[a-zA-Z0-9]{16}$";
                // The key must be exactly 16 ASCII letters or digits, so "abc123" (6 chars) and a
                // 16-char value with "-" are both rejected.
                if (!aesPwds.matches(regxStr)) {
                    return ResManager.loadKDString("AES秘钥只能是16位数字、字母的组合", "APPAccessConfigNewPagePlugin_1", "imc-invsm-formplugin");
                }
            }
        }

        // 回调url格式校验
        String msg = checkUrl("callback_url", "callback_url_two", "callback_url_thr");
        if (StringUtils.isNotBlank(msg)) {
            return msg;
        }

        // Duplicate codes are checked only when creating; an edited record keeps its code because
        // the field is disabled.
        Object configId = customParams.get("pkId");
        if (configId == null || StringUtils.isBlank(configId.toString())) {
            // 新增时候,校验接入系统编码是否存在
            String code = (String) getModel().getValue("code");
            if (QueryServiceHelper.exists("invsm_app_access_config", new QFilter("code", "=", code).toArray())) {
                return String.format(ResManager.loadKDString("业务系统编码:【%s】已存在,请勿重复添加", "APPAccessConfigNewPagePlugin_4", "imc-invsm-formplugin"), code);
            }
        }
        // An empty string means every check passed.
        return "";
    }


    private String checkUrl(String... urlFields) {
        String urlRegx = "^https?://(www)?([-A-Za-z0-9]+.){1,4}[-A-Za-z0-9]+.*";
        String ipRegx = "^https?://[0-9]{1,3}(.[0-9]{1,3}){3}.*";
        for (String urlFieldName : urlFields) {
            String callBackUrl = (String) getModel().getValue(urlFieldName);
            if (StringUtils.isNotBlank(callBackUrl) && !callBackUrl.matches(urlRegx) && !callBackUrl.matches(ipRegx)) {
                // The field's display name, not its key, goes into the message so the user sees
                // which URL is wrong.
                TextEdit urlEdit = getControl(urlFieldName);
                return String.format(ResManager.loadKDString("请输入正确的%1$s:http(s)://***", "APPAccessConfigNewPagePlugin_6", "imc-invsm-formplugin"),
                        urlEdit.getProperty().getDisplayName().getLocaleValue());
            }
        }
        return "";
    }

    /**
     * System codes that may not be registered here; saveConfig rejects them after checkParams has
     * passed.
     */
    public static final ImmutableSet<String> notAllowSys = new ImmutableSet.Builder().add("IMAC_QR").add("KINGDEECLOUD").add("EAS")
            .add("XKQJ").add("KINGDEE_FI").add("CQOMS").add("PMGT_BILL").add("REPC_BILL").add("OCPOS_SALEORDER").add("OCPOS_SALEORDER_RETURN")
            .add("AR_FINARBILL").add("AR_BUSBILL").add("XK_BUSINESS_FPY").build();

    private void saveConfig() {
        // 保存数据
        String system = (String) getModel().getValue("code");
        // 拦截不支持的系统编码
        if (notAllowSys.contains(system)) {
            throw new KDBizException(ResManager.loadKDString("不支持的系统编码", "APPAccessConfigNewPagePlugin_5", "imc-invsm-formplugin"));
        }
        Map<String, Object> map = getView().getFormShowParameter().getCustomParams();

        DynamicObject config;
        Object pkId = map.get("pkId");
        // A blank "pkId" means create: this needs the "new" permission and stamps creator,
        // creation time and is_valid "1". Otherwise the existing row is loaded and stamped with
        // modifier and modification time under the "edit" permission.
        if (StringUtils.isBlank(pkId)) {
            // 新增权限判断
            PermissionHelper.checkPermission("invsm", "invsm_app_access_config", ImcPermItemEnum.ITEM_NEW);
            config = BusinessDataServiceHelper.newDynamicObject("invsm_app_access_config");
            config.set("creater", RequestContext.get().getUserId());
            // 创建时间
            config.set("create_time", new Date());
            config.set("is_valid", "1");
        } else {
            PermissionHelper.checkPermission("invsm", "invsm_app_access_config", ImcPermItemEnum.ITEM_EDIT);
            config = BusinessDataServiceHelper.loadSingle(pkId, "invsm_app_access_config");
            config.set("modifier", RequestContext.get().getUserId());
            // 修改时间
            config.set("modify_time", new Date());
        }
        String encryptionType = (String) getModel().getValue("encryption_type");
        // When the type is not "0" the stored key is blanked, so switching away from AES clears a
        // previously saved key.
        String aesPwds = "0".equals(encryptionType) ? (String) getModel().getValue("aes_pwds") : "";
        // 接入系统编码
        config.set("code", system);
        // 接入系统名称
        config.set("name", getModel().getValue("name"));
        // 数据加密方式
        config.set("encryption_type", encryptionType);
        // AES加密秘钥
        config.set("aes_pwds", aesPwds);
        config.set("callback_url", getModel().getValue("callback_url"));
        config.set("callback_url_two", getModel().getValue("callback_url_two"));
        config.set("callback_url_thr", getModel().getValue("callback_url_thr"));
        // 备注
        config.set("remark", getModel().getValue("remark"));

        // Saves the single record, whether it was newly created or loaded for edit.
        SaveServiceHelper.save(new DynamicObject[]{config});
    }
}

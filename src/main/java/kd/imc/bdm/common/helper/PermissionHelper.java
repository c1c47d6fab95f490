package kd.imc.bdm.common.helper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;

/**
 * Asks the permission service whether the signed-in user holds a permission item, and refuses the operation
 * with a KDBizException when not.
 */
public class PermissionHelper {

    public static void checkPermission(String appId, String entityId, ImcPermItemEnum item) {
        if (!PermissionServiceHelper.hasPermission(RequestContext.get().getUserId(), appId, entityId, item.name())) {
            throw new KDBizException(String.format(ResManager.loadKDString("无权限：%1$s %2$s", "PermissionHelper_0", "imc-bdm-common"), entityId, item.name()));
        }
    }

    /**
     * The app and the form come from the plug-in's view.
     */
    public static void checkPermission(AbstractFormPlugin plugin, ImcPermItemEnum item) {
        checkPermission(plugin.getView().getFormShowParameter().getAppId(), plugin.getView().getFormShowParameter().getFormId(), item);
    }
}

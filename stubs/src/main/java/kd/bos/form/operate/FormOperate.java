// Stand-in for Kingdee Cosmic kd.bos.form.operate.FormOperate, written from the project's callers.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate {
    private final String operateKey;
    private final String type;
    private final String permissionItemId;
    private final OperateOption option = OperateOption.create();
    private String confirmMessage;

    public FormOperate(String operateKey, String type, String permissionItemId) {
        this.operateKey = operateKey;
        this.type = type;
        this.permissionItemId = permissionItemId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }

    public OperateOption getOption() {
        return option;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }
}

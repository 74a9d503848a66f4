// Stand-in for Kingdee Cosmic kd.bos.form.operate.webapi.AbstractOperateWebApi, written from the project's callers.
package kd.bos.form.operate.webapi;

// The operation an import runs to store its rows, named by its number on the entity's form.
public class AbstractOperateWebApi {
    private String operationNumber;

    public AbstractOperateWebApi(String operationNumber) {
        this.operationNumber = operationNumber;
    }

    public String getOperationNumber() {
        return operationNumber;
    }

    public void setOperationNumber(String operationNumber) {
        this.operationNumber = operationNumber;
    }
}

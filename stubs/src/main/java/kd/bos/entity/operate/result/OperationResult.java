// Stand-in for Kingdee Cosmic kd.bos.entity.operate.result.OperationResult, written from the project's callers.
package kd.bos.entity.operate.result;

import java.util.List;

import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {
    private final ValidateResultCollection validateResult;
    private final List<Object> successPkIds;
    private final String message;
    private final InteractionContext interactionContext;
    private boolean showMessage = true;

    // message: the error that stopped the operation (null when it ran through)
    public OperationResult(ValidateResultCollection validateResult, List<Object> successPkIds, String message,
            InteractionContext interactionContext) {
        this.validateResult = validateResult;
        this.successPkIds = successPkIds;
        this.message = message;
        this.interactionContext = interactionContext;
    }

    public boolean isSuccess() {
        return message == null && validateResult.isSuccess();
    }

    public String getMessage() {
        return message;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public List<String> getAllErrorInfo() {
        return validateResult.getAllErrorInfo();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public InteractionContext getInteractionContext() {
        return interactionContext;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}

// Stand-in for Kingdee Cosmic kd.bos.entity.validate.ValidateResultCollection: the validators' error messages.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

public class ValidateResultCollection {
    private final Map<ExtendedDataEntity, List<String>> errors = new LinkedHashMap<>();

    public void addError(ExtendedDataEntity dataEntity, String message) {
        errors.computeIfAbsent(dataEntity, k -> new ArrayList<>()).add(message);
    }

    public boolean hasError(ExtendedDataEntity dataEntity) {
        return errors.containsKey(dataEntity);
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    /** The messages of the data entity with this pk (an import maps them back to its rows). */
    public List<String> getErrorInfo(Object pkValue) {
        List<String> found = new ArrayList<>();
        errors.forEach((row, messages) -> {
            if (pkValue != null && pkValue.equals(row.getDataEntity().getPkValue())) {
                found.addAll(messages);
            }
        });
        return found;
    }

    public List<String> getAllErrorInfo() {
        List<String> all = new ArrayList<>();
        errors.values().forEach(all::addAll);
        return all;
    }
}

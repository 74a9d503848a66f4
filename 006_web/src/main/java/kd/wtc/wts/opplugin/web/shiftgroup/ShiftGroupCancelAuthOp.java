/*
 * Cancels shift group authorizations. The authorization ids arrive Base64-serialized in the
 * "pkList" option; the rows are read for their shift groups, then deleted in one transaction. Any
 * shift group left with no authorization row gets authstatus "0", with the current user and time
 * as modifier. Any failure rolls the transaction back and is rethrown as a business exception.
 */
package kd.wtc.wts.opplugin.web.shiftgroup;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class ShiftGroupCancelAuthOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // The option must hold a Base64-serialized Object[] of authorization ids, or this cast
        // fails.
        Object[] primaryKeyValues = (Object[])SerializationUtils.deSerializeFromBase64(this.getOption().getVariableValue("pkList"));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wts_shiftauthorg");

        //查询要删除的班次组授权数据
        DynamicObject[] allAuthInfo = serviceHelper.query("shiftgroup", new QFilter[]{new QFilter("id", "in", primaryKeyValues)});
        //执行删除逻辑
        TXHandle handle = TX.required();
        try {
            // The shift groups were read before this delete, because the rows no longer exist
            // afterwards.
            serviceHelper.delete(primaryKeyValues);
            //查询剩余授权数据中，是否存在要删除的班次组授权
            Set<Long> shiftGroupIds = Arrays.stream(allAuthInfo).map(object -> object.getLong("shiftgroup.id")).collect(Collectors.toSet());
            // This runs inside the same transaction, so it sees only the authorizations that
            // survive the delete. For example, with groups {1,2} where only 2 still has a row,
            // group 1 is left.
            DynamicObject[] hasAuthInfo = serviceHelper.query("shiftgroup", new QFilter[]{new QFilter("shiftgroup", "in", shiftGroupIds)});
            Set<String> hasAuthSet = Arrays.stream(hasAuthInfo).map(authInfo -> authInfo.getString("shiftgroup.id")).collect(Collectors.toSet());
            // Ids are compared as strings because the set above holds string ids.
            shiftGroupIds = shiftGroupIds.stream().filter(shiftId -> !hasAuthSet.contains(String.valueOf(shiftId))).collect(Collectors.toSet());
            if (!shiftGroupIds.isEmpty()) {
                //将不存在剩余授权数据的班次组authstatus字段置为0
                HRBaseServiceHelper shiftService = new HRBaseServiceHelper("wts_shiftgroup");
                DynamicObject[] shiftGroupDy = shiftService.query("authstatus,modifier,modifytime", new QFilter[]{new QFilter("id", "in", shiftGroupIds)});
                Arrays.stream(shiftGroupDy).forEach(shiftDy -> {
                    shiftDy.set("authstatus", "0");
                    shiftDy.set("modifier", RequestContext.get().getCurrUserId());
                    shiftDy.set("modifytime", new Date());
                });
                shiftService.update(shiftGroupDy);
            }
        } catch (Throwable throwable) {
            // Undoes both the delete and the status update.
            handle.markRollback();
            throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()), new Object[0]);
        } finally {
            if (handle != null) {
                handle.close();
            }
        }
    }

}

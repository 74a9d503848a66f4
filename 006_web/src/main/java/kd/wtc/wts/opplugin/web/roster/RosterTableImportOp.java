/*
 * Hands one shared list to the import validator, so whatever roster objects the validator puts
 * into it are what beginOperationTransaction saves, inside the operation's transaction, after
 * validation has run.
 */
package kd.wtc.wts.opplugin.web.roster;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wts.opplugin.web.roster.validate.RosterTableImportValidator;

/**
 * 排班表导入操作（rostertableimport）：校验器把导入行转换为人员排班，校验通过的排班在事务中保存
 */
public class RosterTableImportOp extends HRDataBaseOp {

    private final List<DynamicObject> rosterDys = new ArrayList<>(16);

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new RosterTableImportValidator(rosterDys));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // An empty list means nothing to save, and the roster service is then not called at all.
        if (!rosterDys.isEmpty()) {
            WTCRosterService.saveRosterData(rosterDys.toArray(new DynamicObject[0]));
        }
    }
}

/*
 * Checks the HR delete and save validators against the rows in validate.json. run() turns JSON
 * rows into data entities, sets the entity and operation keys, validates, and returns the errors,
 * each prefixed with its row index. Cases cover preset rows, numbers and names already stored or
 * logically deleted, repeats within one batch, and bill numbers.
 */
package kd.bos.ext.hr.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.stub.Store;

class ValidatorsTest {

    @BeforeEach
    void load() {
        Store.load("../example/data/validate.json");
    }

    /** Runs the validator as the operation does, on rows given as JSON, and gives back its errors. */
    private static List<String> run(AbstractValidator validator, String entity, String operateKey, String... rows) {
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // Each JSON row becomes a data entity of the loaded entity type. Its index i is the
            // row number that appears in each message as "row i:".
            dataEntities[i] = new ExtendedDataEntity(Store.toObject(Store.type(entity), JSONObject.parseObject(rows[i])), i);
        }
        validator.setEntityKey(entity);
        validator.setOperateKey(operateKey);
        validator.setDataEntities(dataEntities);
        // The entity key, operation key and data entities must all be set before validate() runs.
        // getErrors is read only afterwards.
        validator.validate();
        return validator.getErrors();
    }

    @Test
    void deleteRefusesSystemPresetRowsOnly() {
        // Row id 1 is preset and refused, and id 2 passes. The same preset row passes under
        // "save", so the check only applies to "delete".
        assertEquals(Arrays.asList("row 0: 不可删除系统预置数据。"),
                run(new HRBDDeleteValidator(), "hrbd_jobgrade", "delete", "{id:1}", "{id:2}"));
        assertEquals(0, run(new HRBDDeleteValidator(), "hrbd_jobgrade", "delete", "{id:2}").size());
        assertEquals(0, run(new HRBDDeleteValidator(), "hrbd_jobgrade", "save", "{id:1}").size());
    }

    @Test
    void dataBaseDeleteNamesThePresetRow() {
        // This validator names the preset row ("Alpha") in its message. Here that row is at index
        // 1.
        assertEquals(Arrays.asList("row 1: Alpha 不可删除系统预置数据。"),
                run(new HRDataBaseValidator(), "hrbd_jobgrade", "delete", "{id:2}", "{id:1}"));
    }

    @Test
    void pageSaveChecksNumberAndNameAgainstOtherRows() {
        // A new row (id 0) whose number B01 is stored on another row is refused.
        assertEquals(Arrays.asList("row 0: “编码”已存在，请修改。"),
                run(new HRBDSaveValidator(), "hrbd_jobgrade", "save", "{id:0,number:'B01',name:'Gamma'}"));
        // The number D01 and the name Delta both match logically deleted data, so two messages are
        // reported for the same row.
        assertEquals(Arrays.asList("row 0: 编码已存在于逻辑删除数据中，请修改。", "row 0: 名称已存在于逻辑删除数据中，请修改。"),
                run(new HRBDSaveValidator(), "hrbd_jobgrade", "save", "{id:5,number:'D01',name:'Delta'}"));
        // Row 2 saving its own stored number and name passes, because a row is not compared with
        // itself.
        assertEquals(0, run(new HRBDSaveValidator(), "hrbd_jobgrade", "save", "{id:2,number:'B01',name:'Beta'}").size());
    }

    @Test
    void importSaveFlagsBatchRepeatsAndStoredValues() {
        // Rows 0 and 1 repeat N1 within the batch, and both are flagged. A01 is already stored
        // (row 3) and D01 is logically deleted (row 2). The name Beta is already stored (row 4).
        // Messages for numbers already present come first, then logically deleted ones, then
        // names.
        List<String> errors = run(new HRBDSaveValidator(), "hrbd_jobgrade", "save",
                "{id:0,number:'N1',name:'n1'}", "{id:0,number:'N1',name:'n2'}", "{id:0,number:'D01',name:'n3'}",
                "{id:0,number:'A01',name:'n4'}", "{id:0,number:'N5',name:'Beta'}");
        assertEquals(Arrays.asList("row 0: “编码”已存在，请修改。", "row 1: “编码”已存在，请修改。", "row 3: “编码”已存在，请修改。",
                "row 2: 编码已存在于逻辑删除数据中，请修改。", "row 4: “名称”已存在，请修改。"), errors);
    }

    @Test
    void billSaveChecksBillNumberOutsideLogicallyDeletedBills() {
        // BILL-NEW appears in rows 0 and 2, but only the later row 2 is flagged. Row 1 reuses the
        // stored BILL-001.
        assertEquals(Arrays.asList("row 1: 编码已存在。", "row 2: 编码已存在。"), run(new HRBillSaveValidator(), "hrbm_bill", "save",
                "{id:0,billno:'BILL-NEW'}", "{id:0,billno:'BILL-001'}", "{id:0,billno:'BILL-NEW'}"));
        // BILL-OLD causes no error, matching the test name's rule that logically deleted bills are
        // not compared.
        assertEquals(0, run(new HRBillSaveValidator(), "hrbm_bill", "save", "{id:0,billno:'BILL-OLD'}").size());
        // Bill 11 saving its own number BILL-001 passes.
        assertEquals(0, run(new HRBillSaveValidator(), "hrbm_bill", "save", "{id:11,billno:'BILL-001'}").size());
    }
}
